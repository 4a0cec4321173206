/*
 * These tests exercise BestTimesScreen.insertRecord on RaceCanvas's static times and names, which
 * the test sets directly, and RaceCanvas.formatTime on times in hundredths.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The best-times table and the time format that the Grand Prix results rest on. */
public class RecordsTest {
    @Test
    public void aTimeGoesInAfterEqualOnesAndPushesTheSlowestOut() {
        RaceCanvas.checkpointTimes = new int[] {60, 70, 80};
        RaceCanvas.playerNames = new String[] {"A", "B", "C"};
        RaceCanvas.labelText = "New";
        RaceCanvas.totalScore = 90;
        // 90 is slower than all three times, so it gets no slot and returns -1.
        assertEquals(-1, BestTimesScreen.insertRecord(true));
        RaceCanvas.totalScore = 70;
        // With false, insertRecord only reports the slot, here 2, after the equal 70, and leaves
        // the table unchanged. With true, 70 goes into slot 2 and 80 drops out.
        assertEquals(2, BestTimesScreen.insertRecord(false));
        assertArrayEquals(new int[] {60, 70, 80}, RaceCanvas.checkpointTimes);
        assertEquals(2, BestTimesScreen.insertRecord(true));
        assertArrayEquals(new int[] {60, 70, 70}, RaceCanvas.checkpointTimes);
        assertArrayEquals(new String[] {"A", "B", "New"}, RaceCanvas.playerNames);
        RaceCanvas.totalScore = 10;
        // 10 beats every time, so it takes slot 0 and shifts the names down. The last name, "New",
        // falls off the end.
        assertEquals(0, BestTimesScreen.insertRecord(true));
        assertArrayEquals(new String[] {"New", "A", "B"}, RaceCanvas.playerNames);
    }

    @Test
    public void timesInHundredthsShowAsMinutesSecondsAndTenths() {
        // 12345 hundredths is 123.45 s, shown as 2 min, 03 s and tenth 4. 180012 is 1800.12 s,
        // shown as 30:00:1.
        assertEquals("2:03:4", RaceCanvas.formatTime(12345));
        assertEquals("0:06:0", RaceCanvas.formatTime(600));
        assertEquals("30:00:1", RaceCanvas.formatTime(180012));
    }
}
