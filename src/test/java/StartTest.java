/*
 * The MIDlet is launched and a language is chosen, with the load paused midway, and the main menu
 * must then appear in that language. The test moves the selection on the language menu and checks
 * that the exit soft key follows it. It pauses the MIDlet before confirming and checks that the
 * loading thread waits without building the main menu. After startApp it checks the state, the
 * menu labels and entries in the shared string table.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
    @Test
    public void picksALanguageThenLoadsIntoTheMainMenuInIt() throws Exception {
        Game.launch();
        LanguageMenuCanvas languages = MotoGP.instance.languageMenu;
        // Down twice then up leaves index 1 selected, and the exit item must then hold the
        // matching command from exitCommands.
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        Game.key(Game.UP);
        // The soft keys follow the selection just after it moves.
        Game.waitFor(() -> languages.selectedIndex == 1 && languages.exitItem.command == languages.exitCommands[1]);
        assertEquals("Quitt.", languages.exitItem.command.getLabel());

        // Paused, the MIDlet holds its loading until it is started again.
        Thread loader = MotoGP.loadingThread;
        // pauseApp comes before the left soft key, so the load starts while paused. The loader
        // thread must reach WAITING, with no main menu canvas yet built.
        MIDletBridge.getMIDletAccess().pauseApp();
        Game.key(Game.LEFT_SOFT);
        Game.waitFor(() -> MotoGP.getScheduler() != null && loader.getState() == Thread.State.WAITING);
        assertNull(MotoGP.mainMenuCanvas);
        // After startApp the load finishes: state is 3, the loading form is released, and the
        // labels and strings are those of the chosen language.
        MIDletBridge.getMIDletAccess().startApp();
        Game.waitFor(() -> Game.current() == MotoGP.mainMenuCanvas);
        assertEquals(3, MotoGP.state);
        assertNull(MotoGP.loadingForm);
        assertArrayEquals(new String[] {"Course rapide", "Course chrono", "Grand Prix", "Options", "Assistance"},
                (String[]) Game.field(MainMenuCanvas.class, "commandLabels"));
        assertEquals("Nom", GameConstants.SHARED_INSTANCE.strings[44]);
        assertEquals("Mei.", GameConstants.SHARED_INSTANCE.strings[106]);
    }
}
