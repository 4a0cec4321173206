/**
 * Entries are looked up by position, so inserting or removing one shifts every later index.
 */
public final class Strings {

	final String[] strings = {
		// Etiqueta Aceptar.
		"Aceptar",
		// Etiqueta Atrás.
		"Atr\u00e1s",
		// Etiqueta Atrás.
		"Atr\u00e1s",
		// Etiqueta Sí.
		"S\u00ed",
		// Etiqueta No.
		"No",
		// Etiqueta Salvar
		"Guardar",
		// Etiqueta Ayuda
		"Ayuda",
		// Etiqueta Pausa.
		"Pausa",
		"",
		// Etiqueta Acerca de.
		"Acerca de",
		// Etiqueta Jugador.
		"Jugador",
		// Texto de ayuda.
		"En este juego para un jugador podr\u00e1s utilizar toda la velocidad, determinaci\u00f3n y habilidad de las carreras de motocicletas de alta tecnolog\u00eda. \u00a1Corre en los mejores circuitos y compite por el liderato con los mejores pilotos del mundo!",
		// Más texto de ayuda
		"Para controlar a tu piloto:\nPulsa <2 o arriba> para ACELERAR.\nPulsa <8 o abajo> para FRENAR.\nUtiliza <4 o izquierda> y <6 o derecha> para conducir.\nEmail: Support@company.example.",
		"",
		"",
		"Fin de la carrera",
		"Cronometrado",
		// Etiquetados para modo de juego "Grand Prix"
		"Grand Prix",
		// Abandonar juego
		"\u00bfEst\u00e1s seguro de que deseas salir del modo Grand Prix?",
		// Salvar juego
		"¿Deseas guardar la partida?",
		// Error C
		"Error C",
		// Cargando juego
		"Cargar partida",
		//No hay juegos guardados...
		"¡No hay partidas para cargar!",
		// Error al guardar la partida
		"No se puede guardar la partida",
		"¡Se ha completado el Grand Prix en ",
		" min!",
		"\n¡Has conseguido un récord en la Tabla de clasificación por tiempos de los pilotos más rápidos!\nEscribe tu nombre:",
		"Guardar partida",
		"Partida guardada",
		// Etiqueta Menú principal
		"Menú principal",
		"Pausa",
		"Créditos",
		"Opciones",
		"¡Adelante!",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		// Texto para listas (nombre de columna)
		"Nombre",
		"País",
		"Máquina",
		"Vueltas",
		"Longitud",
		"Mejor",
		// Etiquetas opciones
		"Sonido",
		"Aceleración",
		"Frenos",
		"Dificultad",
		"Máximas puntuaciones",
		"Créditos",
		"Cargar partida",
		"Acerca de",
		// Etiquetas de selección
		"Si",
		"No",
		"Automática",
		"Manual",
		"Automática",
		"Manual",
		"Fácil",
		"Normal",
		"Difícil",
		"Carrera rápida",
		"Contrarreloj",
		"Grand Prix",
		"Opciones",
		"Ayuda",
		// Menú de pausa
		"Continuar",
		"Reiniciar",
		"Salir",
		"Seleccionar",
		"circuito",
		"Siguiente",
		"carrera",
		"Primera",
		"carrera",
		// Selección de piloto
		"Seleccionar",
		"piloto",
		// Clasificaciones
		"Clasificación",
		"por tiempos",
		"Clasificación",
		"carrera",
		"Clasificación",
		"Grand Prix",
		// Pantalla de carga
		"Cargando :",
		// version completa
		"Versi\u00f3n completa.",
		"Error R",
		"Error",
		"Error C",

		// Nombres de países
		"Italia",
		"Japón",
		"España",
		"EE.UU.",
		"Australia",

		// Abreviaturas
		"Lon",
		"Acele.",
		"Frenos",
		"Dific.",

		"Selec. ",
		"Vue.",
		"Long.",
		"Mej.",
	};

}
