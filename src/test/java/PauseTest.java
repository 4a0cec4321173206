/*
 * Pauses a Time Attack race and continues it, then restarts it and finally exits through the pause
 * menu. An interrupting screen must also bring up the pause menu.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseTest {
    static void waitForRacing() {
        Game.waitFor(() -> Game.current() == RaceCanvas.instance && !RaceCanvas.instance.paused);
    }

    @Test
    public void pausesAndContinuesRestartsOrExitsTheRace() throws Exception {
        Game.start(0);
        Game.mainMenu(1);
        Game.key(Game.LEFT_SOFT);
        Game.waitForStart();

        Game.pause();
        assertTrue(RaceCanvas.instance.paused);
        long lapStart = RaceCanvas.race.lapStartTime;
        Thread.sleep(1000);
        Game.key(Game.RIGHT_SOFT);
        waitForRacing();
        // Continuing moves lapStartTime forward by at least the paused second, so the pause does
        // not count in the lap time.
        assertTrue(RaceCanvas.race.lapStartTime - lapStart >= 1000);

        Game.choose(Game.pause(), 0);
        waitForRacing();
        int position = RaceCanvas.race.trackPosition;
        Game.waitFor(() -> RaceCanvas.race.trackPosition > position);

        // A different screen made current on the event thread stands for an interruption; the game
        // answers with its PauseScreen.
        Game.onEventThread(() -> MotoGP.display.setCurrent(new Form("Call")));
        Game.waitFor(() -> Game.current() instanceof PauseScreen);
        Game.choose((PauseScreen) Game.current(), 1);
        waitForRacing();
        assertTrue(RaceCanvas.instance.countdown > 0);
        // A restart brings back the start count and the starting track position, 285.
        assertEquals(285, RaceCanvas.race.trackPosition);

        Game.choose(Game.pause(), 3);
        assertSame(MotoGP.mainMenuCanvas, Game.current());
    }
}
