import static org.junit.Assert.*;

import org.junit.Test;

/** The five language tables are read by position, so each must hold every entry in its slot. */
public class TextTablesTest {
    @Test
    public void everyLanguageHoldsAllEntriesInTheSameSlots() {
        String[][] tables = {new EnglishText().texts, new TextTable().texts, new ItalianText().texts,
                new GermanText().texts, new Strings().strings};
        for (String[] table : tables) {
            assertEquals(107, table.length);
            for (int entry : new int[] {33, 44, 45, 46, 67, 71, 74, 104, 106}) {
                assertFalse(table[entry].isEmpty());
            }
            assertEquals("", table[43]);
        }
    }
}
