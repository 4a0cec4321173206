/*
 * Changes all four options from the options screen and checks that the race uses them. The MIDlet
 * is then exited, the values are reset, and the options are read back from the "Options" record
 * store.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class OptionsTest {
    @Test
    public void changesTheOptionsWhichActInTheRaceAndAreKeptInTheRecordStore() throws Exception {
        Game.start(0);
        Game.mainMenu(3);
        OptionsScreen options = MotoGP.optionsScreen;
        assertTrue(RaceCanvas.soundOn && RaceCanvas.autoAccel && RaceCanvas.autoBrake);
        assertEquals(0, RaceCanvas.difficulty);
        // Right changes each of the three switches, and down moves on to the next row.
        for (int row = 0; row < 3; row++) {
            Game.key(Game.RIGHT);
            Game.key(Game.DOWN);
        }
        // Left on the difficulty row wraps it from 0 to 2.
        Game.key(Game.LEFT);
        Game.waitFor(() -> RaceCanvas.difficulty == 2);
        assertFalse(RaceCanvas.soundOn || RaceCanvas.autoAccel || RaceCanvas.autoBrake);
        Game.key(Game.RIGHT_SOFT);

        // Manual acceleration: the bike stays until the up key is held. Hard level: full bend speeds.
        Game.quickRace();
        // Segment 1 of the first circuit is a bend of speed 115; the hard level leaves it
        // unreduced, while the easy one would take 25 off.
        assertEquals(115, RaceCanvas.hud.segments[1].speedLimit);
        int start = RaceCanvas.race.trackPosition;
        Thread.sleep(500);
        // With automatic acceleration off, the bike stays at rest until up is held.
        assertEquals(0, RaceCanvas.race.engineSpeed);
        Game.press(Game.UP);
        Game.waitFor(() -> RaceCanvas.race.trackPosition > start + 20);
        Game.release(Game.UP);
        Game.choose(Game.pause(), 3);

        Game.waitFor(() -> Game.current() == MotoGP.mainMenuCanvas && Game.menuIdle());
        Game.key(Game.RIGHT_SOFT);
        Game.waitFor(() -> MotoGP.state == -1);
        // These values are overwritten before the store is read, so the read alone must bring back
        // the saved values.
        RaceCanvas.soundOn = RaceCanvas.autoAccel = RaceCanvas.autoBrake = true;
        RaceCanvas.difficulty = 0;
        RaceCanvas.optionStore = RecordStore.openRecordStore("Options", false);
        RaceCanvas.instance.openOptionStore();
        assertFalse(RaceCanvas.soundOn || RaceCanvas.autoAccel || RaceCanvas.autoBrake);
        assertEquals(2, RaceCanvas.difficulty);
    }
}
