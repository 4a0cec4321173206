/*
 * Drives a Quick Race by hand with the keys and checks the engine state after each action.
 * Braking, steering, overtaking and the final lap count are all covered.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class RaceDrivingTest {
    @Test
    public void acceleratesBrakesSteersOvertakesAndCountsLaps() throws Exception {
        Game.start(0);
        // Set before the race starts, so that engineSpeed changes only while up or down is held.
        RaceCanvas.autoAccel = false;
        Game.quickRace();
        Engine race = RaceCanvas.race;
        // The rider starts behind all four rivals.
        assertEquals(4, race.carsAhead);

        Game.press(Game.UP);
        Game.waitFor(() -> race.engineSpeed > 1500);
        Game.release(Game.UP);
        Game.press(Game.DOWN);
        Game.waitFor(() -> race.engineSpeed < 800);
        Game.release(Game.DOWN);
        int heading = race.headingAngle;
        Game.press(Game.UP);
        Game.press(Game.RIGHT);
        // Steering right while accelerating raises gearAssist and turns headingAngle upward.
        Game.waitFor(() -> race.gearAssist > 0 && race.headingAngle > heading);
        Game.release(Game.RIGHT);

        // Jumped ahead of the rivals, the rider leads; stopped, the rivals come by again.
        Game.onEventThread(() -> {
            race.trackPosition += 400;
            // scaledPosition holds the position times 8 and must move with trackPosition, or the
            // jump would be undone.
            race.scaledPosition = race.trackPosition << 3;
        });
        Game.waitFor(() -> race.carsAhead == 0);
        Game.release(Game.UP);
        Game.press(Game.DOWN);
        Game.waitFor(() -> race.carsAhead > 0);
        Game.release(Game.DOWN);

        Game.nearFinish();
        // Crossing the line on the last lap brings both lap counts to 2, the race's
        // finishThreshold.
        Game.waitFor(() -> race.lapCount == 2 && race.completedLaps == 2);
        assertTrue(RaceCanvas.instance.raceFinished);
        Game.waitFor(() -> Game.current() == MotoGP.resultScreen);
    }
}
