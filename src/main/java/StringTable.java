/**
 * Holds a 106-entry string table that starts out all empty. setLanguage replaces it with the
 * caller's array and then writes the language-independent entries into it. Because that array is
 * kept rather than copied, those writes also change the caller's array, and it needs at least 44
 * entries or the writes throw.
 */
public class StringTable {
	int  	size;
	String [] strings;

	public StringTable() {

		size = 106;

		strings = new String[size];

		for(int i=0;i<size;i++) {
			strings[i] = "";
		}
	}
	
	public final void setLanguage(String[] language) {
        System.out.println("Changing language");
        strings = language;
        // overwrite strings that are the same in every language
        strings[ 8 ] = strings[ 7 ];
        strings[ 13 ] = "MotoGP(TM) and \u00a9 2003 Circuit Rights Holdings. Game and Software \u00a9 2003 Acme Interactive Co. MotoGP and related logos, characters, names, and distinctive likenesses thereof are the exclusive property of Circuit Rights Holdings and/or their respective owners.";
        strings[ 14 ] = "Used under license. All Rights Reserved. Acme Interactive, Acme Mobile and the respective logos are trademarks and/or registered trademarks of Acme Interactive Co. All Rights Reserved.";
        strings[ 34 ] = "AFRICA'S";
        strings[ 35 ] = "GRAND PRIX";
        strings[ 36 ] = "GRAN PREMIO";
        strings[ 37 ] = "DE LA COMUNITAT";
        strings[ 38 ] = "VALENCIANA";
        strings[ 39 ] = "RIO";
        strings[ 40 ] = "GRAND PRIX";
        strings[ 41 ] = "Kenny";
        strings[ 42 ] = "Max";
        strings[ 43 ] = "Alex";
	}

}
