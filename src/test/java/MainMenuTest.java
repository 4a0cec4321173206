/*
 * Walks the main menu: its selection wraps both ways, and each row opens its screen and comes
 * back. Right soft then exits, and a separate case checks the menu's timer after a stop and
 * restart.
 */
import static org.junit.Assert.*;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void slidesInThenOpensEachScreenAndExits() {
        Game.start(0);
        // Up from row 0 wraps to row 4, and down from row 4 wraps back to 0.
        Game.key(Game.UP);
        Game.waitFor(() -> MotoGP.mainMenuCanvas.getSelectedIndex() == 4);
        Game.key(Game.DOWN);
        Game.waitFor(() -> MotoGP.mainMenuCanvas.getSelectedIndex() == 0);

        // The screen each row opens, in row order: Quick Race and the two race modes begin on the
        // rider or track screen, Options, then the Help Form.
        Class<?>[] opens = {TeamImageScreen.class, InfoScreen.class, InfoScreen.class, OptionsScreen.class, Form.class};
        for (int row = 0; row < 5; row++) {
            Game.mainMenu(row);
            assertTrue(opens[row].isInstance(Game.current()));
            if (row == 1 || row == 2) {
                // Time Attack and Grand Prix set RaceCanvas.mode to their own row numbers, 1 and
                // 2.
                assertEquals(row, RaceCanvas.mode);
                // Back from the track screen goes through the rider screen.
                Game.key(Game.RIGHT_SOFT);
                Game.waitForShown(TeamImageScreen.class);
            }
            if (row == 4) {
                // Help is a Form, so it is left through its Back command rather than a raw key.
                Game.command(MotoGP.instance.getBackCommand());
            } else {
                Game.key(Game.RIGHT_SOFT);
            }
            Game.waitFor(() -> Game.current() == MotoGP.mainMenuCanvas && Game.menuIdle());
        }

        Game.key(Game.RIGHT_SOFT);
        Game.waitFor(() -> MotoGP.state == -1);
        assertFalse(MotoGP.instance.running);
    }

    @Test
    public void theMenuTimerStoppedAndStartedAgainRunsOnOneThread() throws Exception {
        TaskScheduler scheduler = new TaskScheduler();
        // A task far in the future leaves the worker thread asleep.
        scheduler.schedule(10000, () -> {});
        Thread.sleep(200);
        // Restarted before the old worker wakes to see the stop.
        synchronized (scheduler) {
            scheduler.stop();
            scheduler.start();
        }
        Set<Thread> runners = ConcurrentHashMap.newKeySet();
        scheduler.schedule(20, () -> runners.add(Thread.currentThread()));
        Thread.sleep(500);
        scheduler.stop();
        // If the old worker had kept running beside a new one, the set would hold two threads.
        assertEquals(1, runners.size());
    }
}
