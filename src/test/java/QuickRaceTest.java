/*
 * Picks a rider and a track for a Quick Race, and checks that the rivals move. It then ends the
 * race at once and checks the finishing order before returning to the main menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class QuickRaceTest {
    @Test
    public void picksARiderAndATrackThenRacesTwoLapsAgainstFourRivals() {
        Game.start(0);
        Game.mainMenu(0);
        TeamImageScreen riders = (TeamImageScreen) Game.current();
        // Left from rider 0 wraps to the last, 9, and two rights pass through 0 to 1;
        // savedOrder[0] records the choice.
        Game.key(Game.LEFT);
        Game.waitFor(() -> riders.getSelectedIndex() == 9);
        Game.key(Game.RIGHT);
        Game.key(Game.RIGHT);
        Game.waitFor(() -> riders.getSelectedIndex() == 1 && RaceCanvas.savedOrder[0] == 1);
        assertEquals("M. Biaggi", RaceCanvas.opponentNames[1]);
        Game.key(Game.LEFT_SOFT);
        Game.waitForShown(InfoScreen.class);
        Game.key(Game.RIGHT);
        // Right moves from track 0 to 1, whose lap of 4005 is checked once the race starts.
        Game.waitFor(() -> RaceCanvas.trackIndex == 1);
        Game.key(Game.LEFT_SOFT);
        Game.waitForStart();
        assertEquals(4005, RaceCanvas.hud.lapLength);
        // finishThreshold is the number of laps a Quick Race takes, here 2.
        assertEquals(2, RaceCanvas.instance.finishThreshold);
        int[] rivalStart = new int[4];
        for (int i = 0; i < 4; i++) {
            rivalStart[i] = RaceCanvas.instance.cars[i].distance;
        }
        int start = RaceCanvas.race.trackPosition;
        Game.waitFor(() -> RaceCanvas.race.trackPosition > start + 100);
        for (int i = 0; i < 4; i++) {
            // Each of the four rivals has moved on from where it started.
            assertTrue(RaceCanvas.instance.cars[i].distance > rivalStart[i]);
        }

        Game.nearFinish();
        Game.waitFor(() -> Game.current() == MotoGP.resultScreen);
        assertFalse(MotoGP.resultScreen.showTimes);
        int[] order = RaceCanvas.finishOrder.clone();
        java.util.Arrays.sort(order);
        // Sorted, the order must be exactly 0 to 4: each of the five riders appears once.
        assertArrayEquals(new int[] {0, 1, 2, 3, 4}, order);
        // Placed at the line by nearFinish, entry 0 finishes first.
        assertEquals(0, RaceCanvas.finishOrder[0]);
        Game.key(Game.LEFT_SOFT);
        Game.waitFor(() -> Game.current() == MotoGP.mainMenuCanvas);
    }
}
