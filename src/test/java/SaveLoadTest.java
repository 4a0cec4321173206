/*
 * A Grand Prix is driven end to end through the Game helpers, using menu picks, soft keys and
 * waits on the current screen. The test first tries Load Game from the options, then plays the
 * first track and saves on the standings. It quits the second race with Yes to saving, and finally
 * reloads the record store and continues with Load Game. Between steps, clearing the in-memory
 * fields and calling openOptionStore shows that the state comes back from the record store.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class SaveLoadTest {
    @Test
    public void savesAGrandPrixAndLoadsItAtTheNextTrack() {
        Game.start(0);
        Game.mainMenu(3);
        // Option 5 opens the Load Game form, and OK returns to the options screen. The right soft
        // key then leaves that screen.
        Game.choose(MotoGP.optionsScreen, 5);
        assertEquals("Load Game", ((Form) Game.current()).getTitle());
        Game.command(MotoGP.okCommand);
        Game.waitFor(() -> Game.current() == MotoGP.optionsScreen);
        Game.key(Game.RIGHT_SOFT);

        // Save on the standings after the first track.
        Game.mainMenu(2);
        Game.key(Game.LEFT_SOFT);
        Game.waitForStart();
        Game.nearFinish();
        Game.waitFor(() -> Game.current() == MotoGP.resultScreen && MotoGP.resultScreen.isShown());
        Game.key(Game.LEFT_SOFT);
        Game.waitFor(() -> MotoGP.resultScreen.showTimes);
        Game.key(Game.RIGHT_SOFT);
        Game.waitFor(() -> Game.current() == MotoGP.instance.messageForm);
        assertEquals("Save Game", ((Form) Game.current()).getTitle());
        assertTrue(RaceCanvas.instance.hasSavedState);
        assertEquals(1, RaceCanvas.instance.savedTrack);
        // The flag is cleared by hand, so only reading the record store can set it again.
        RaceCanvas.instance.hasSavedState = false;
        RaceCanvas.instance.openOptionStore();
        assertTrue(RaceCanvas.instance.hasSavedState);
        Game.command(MotoGP.okCommand);

        // Yes to the save question when quitting the second race.
        Game.waitFor(() -> Game.current() == MotoGP.resultScreen);
        Game.key(Game.LEFT_SOFT);
        Game.waitForShown(InfoScreen.class);
        Game.key(Game.LEFT_SOFT);
        Game.waitForStart();
        // savedTrack is set to -1, so the later check for 1 can pass only if quitting with Yes
        // saves again.
        RaceCanvas.instance.savedTrack = -1;
        Game.choose(Game.pause(), 3);
        assertSame(MotoGP.saveForm, Game.current());
        Game.command(MotoGP.instance.getYesCommand());
        Game.waitFor(() -> Game.current() == MotoGP.mainMenuCanvas && Game.menuIdle());
        assertEquals(1, RaceCanvas.instance.savedTrack);

        // What the record store holds comes back at the next start, and Load Game continues it.
        RaceCanvas.instance.hasSavedState = false;
        RaceCanvas.instance.savedTrack = 0;
        RaceCanvas.instance.openOptionStore();
        assertTrue(RaceCanvas.instance.hasSavedState);
        // Mode, track and standings are zeroed first, so the values checked after Load Game must
        // come from the saved state: mode 2, track 1 and 10 points in the standings.
        RaceCanvas.mode = 0;
        RaceCanvas.trackIndex = 0;
        RaceCanvas.standings[0][1] = 0;
        Game.mainMenu(3);
        Game.choose(MotoGP.optionsScreen, 5);
        Game.waitFor(() -> Game.current() instanceof InfoScreen);
        assertEquals(2, RaceCanvas.mode);
        assertEquals(1, RaceCanvas.trackIndex);
        assertEquals(10, RaceCanvas.standings[0][1]);
        assertSame(InfoScreen.altMenuItems, ((InfoScreen) Game.current()).items);
    }
}
