/*
 * Opens two of the option screens, best scores and about, from the main menu. Each case ends back
 * on the idle main menu.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class OptionScreensTest {
    /**
     * The MIDlet starts once for the whole class, so each case must return to the idle main menu
     * for the next.
     */
    @BeforeClass
    public static void start() {
        Game.start(0);
    }

    @Test
    public void bestScoresListsTheThreeBestGrandPrixTimesWithNames() {
        Game.mainMenu(3);
        Game.choose(MotoGP.optionsScreen, 4);
        BestTimesScreen scores = (BestTimesScreen) Game.current();
        // Opened from the options, the table highlights no row; a fresh entry highlights its row,
        // as the Grand Prix run shows.
        assertEquals(-1, scores.highlightRow);
        assertArrayEquals(new String[] {"TimeRanking"}, scores.items);
        assertEquals("30:00:1", RaceCanvas.formatTime(RaceCanvas.checkpointTimes[0]));
        assertEquals(3, BestTimesScreen.rowCount);
        // Painting into an off-screen 101 by 80 image runs the drawing code at the screen's width
        // without needing the display.
        scores.paint(Image.createImage(101, 80).getGraphics());
        Game.key(Game.RIGHT_SOFT);
        Game.waitFor(() -> Game.current() == MotoGP.optionsScreen);
        Game.key(Game.RIGHT_SOFT);
        Game.waitFor(() -> Game.current() == MotoGP.mainMenuCanvas && Game.menuIdle());
    }

    @Test
    public void aboutShowsTheCreditsAndBackReturnsToOptions() {
        Game.mainMenu(3);
        Game.choose(MotoGP.optionsScreen, 6);
        Form about = (Form) Game.current();
        assertEquals("About", about.getTitle());
        assertEquals(3, about.size());
        Game.command(MotoGP.instance.getBackCommand());
        Game.waitFor(() -> Game.current() == MotoGP.optionsScreen);
        // The about Form is dropped once Back leaves it, so it is built again on each visit.
        assertNull(MotoGP.instance.getAboutForm());
        Game.key(Game.RIGHT_SOFT);
        Game.waitFor(() -> Game.current() == MotoGP.mainMenuCanvas && Game.menuIdle());
    }
}
