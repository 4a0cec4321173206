/*
 * Pauses the MIDlet and confirms its language, then destroys it while the loader is still waiting.
 * The loader must end, and no main menu is built.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class LoadingExitTest {
    @Test
    public void closingTheMidletWhileItLoadsEndsTheLoadingThere() throws Exception {
        Game.launch();
        Thread loader = MotoGP.loadingThread;
        MIDletBridge.getMIDletAccess().pauseApp();
        Game.key(Game.LEFT_SOFT);
        // Destroying the MIDlet only once the scheduler exists and the loader is WAITING makes it
        // land mid-load.
        Game.waitFor(() -> MotoGP.getScheduler() != null && loader.getState() == Thread.State.WAITING);
        MIDletBridge.getMIDletAccess().destroyApp(true);
        Game.waitFor(() -> !loader.isAlive());
        assertEquals(-1, MotoGP.state);
        assertNull(MotoGP.mainMenuCanvas);
    }
}
