/*
 * A Time Attack run on track 2 is driven through the Game helpers. The test checks that the race
 * has no rivals and starts from a best time of 600. After one lap, started near the line, the best
 * must fall below 600 and match the shown lap time in tenths. On quitting, the track screen must
 * come back with the same selection and show that best.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TimeAttackTest {
    @Test
    public void keepsALapFasterThanTheTracksBestAndShowsItOnTheTrackScreen() {
        Game.start(0);
        Game.mainMenu(1);
        InfoScreen tracks = (InfoScreen) Game.current();
        Game.key(Game.LEFT);
        Game.waitFor(() -> RaceCanvas.trackIndex == 2);
        Game.key(Game.LEFT_SOFT);
        Game.waitForStart();
        assertEquals(0, RaceCanvas.instance.carCount);
        // Time Attack races alone: carCount is 0, finishThreshold is 9 and the HUD is in race
        // mode.
        assertEquals(9, RaceCanvas.instance.finishThreshold);
        assertTrue(RaceCanvas.hud.raceMode);
        Game.waitFor(() -> RaceCanvas.race.completedLaps == 0);
        assertEquals(600, RaceCanvas.bestTimes[2]);

        // One quick lap: the bike is put near the line.
        Game.nearLine();
        Game.waitFor(() -> RaceCanvas.race.completedLaps == 1);
        long best = RaceCanvas.bestTimes[2];
        assertTrue(best < 600);
        // bestTimes is in hundredths and lapTimeTenths in tenths, so the two must agree after
        // dividing by 10.
        assertEquals(best / 10, RaceCanvas.instance.lapTimeTenths);

        // Pause item 3 quits the race. Main menu item 1 must then bring back the same track screen
        // object, still on track 2.
        Game.choose(Game.pause(), 3);
        Game.mainMenu(1);
        assertSame(tracks, Game.current());
        assertEquals(2, tracks.getSelectedIndex());
        assertEquals(RaceCanvas.formatTime(best), RaceCanvas.formatTime(RaceCanvas.bestTimes[tracks.getSelectedIndex()]));
    }
}
