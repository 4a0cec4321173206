/*
 * Moves the language list to the second row, then exits with the right soft key. The loading
 * thread must end, the state must become -1, and the MIDlet must be gone.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class LanguageExitTest {
    @Test
    public void theRightSoftKeyOnTheLanguageListEndsTheMidletAndItsLoading() {
        Game.launch();
        MotoGP game = MotoGP.instance;
        Thread loader = MotoGP.loadingThread;
        Game.key(Game.DOWN);
        Game.waitFor(() -> game.languageMenu.selectedIndex == 1);
        Game.key(Game.RIGHT_SOFT);
        Game.waitFor(() -> !loader.isAlive());
        assertEquals(-1, MotoGP.state);
        assertFalse(game.running);
        Game.waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);
    }
}
