/*
 * Plays a whole Grand Prix from the main menu through the three tracks in order. Each race is cut
 * short by jumping the bike to the line on its last lap, then the results are checked. The last
 * result screen hands over to the name form, and the best-times table is checked after a name is
 * entered.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GrandPrixTest {
    @Test
    public void racesThreeTracksWithStandingsThenEntersTheBestTimesTable() {
        Game.start(0);
        Game.mainMenu(2);
        for (int track = 0; track < 3; track++) {
            int t = track;
            Game.waitForShown(InfoScreen.class);
            assertEquals(t, RaceCanvas.trackIndex);
            Game.key(Game.LEFT_SOFT);
            Game.waitForStart();
            // nearFinish sets both lap counters to finishThreshold - 1 and places the bike 40
            // short of the line at speed, so each race ends within moments.
            Game.nearFinish();
            Game.waitFor(() -> Game.current() == MotoGP.resultScreen && !MotoGP.resultScreen.showTimes);
            Game.key(Game.LEFT_SOFT);
            Game.waitFor(() -> MotoGP.resultScreen.showTimes);
            assertEquals(t + 1, RaceCanvas.trackIndex);
            // Standings row 0 gains 10 per race, reaching 10, 20 and 30 after the three tracks.
            assertArrayEquals(new int[] {0, 10 * (t + 1)}, RaceCanvas.standings[0]);
            Game.key(Game.LEFT_SOFT);
        }
        Game.waitFor(() -> Game.current() == MotoGP.instance.getFinishForm());
        int total = RaceCanvas.totalScore;
        assertTrue(total > 0 && total < 180012);
        assertEquals(0, MotoGP.instance.getRecordRank());
        MotoGP.instance.getNameField().setString("Ann");
        Game.command(MotoGP.okCommand);
        Game.waitFor(() -> Game.current() instanceof BestTimesScreen);
        assertEquals(0, ((BestTimesScreen) Game.current()).highlightRow);
        assertArrayEquals(new String[] {"Ann", "Alex", "Max"}, RaceCanvas.playerNames);
        // The new total takes row 0, and the two earlier times move down one row.
        assertArrayEquals(new int[] {total, 180012, 186000}, RaceCanvas.checkpointTimes);
        Game.key(Game.LEFT_SOFT);
        Game.waitFor(() -> Game.current() == MotoGP.mainMenuCanvas);
    }
}
