/*
 * Builds each circuit without the emulator and checks the chain of segments that clear produces.
 * It also checks the static view tables and the angle helpers against their formulas.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The circuits and view tables of Hud, as the race reads them. */
public class HudTest {
    static Hud circuit(int track, int difficulty) {
        RaceCanvas.trackIndex = track;
        RaceCanvas.difficulty = difficulty;
        Hud hud = new Hud();
        hud.clear();
        return hud;
    }

    @Test
    public void eachCircuitIsAClosedChainOfStraightsAndBendsTurningOnce() {
        int[] lengths = {4242, 4005, 4933};
        for (int track = 0; track < 3; track++) {
            Hud hud = circuit(track, 1);
            int n = hud.segmentsPerLap;
            assertEquals(lengths[track], hud.lapLength);
            Racer first = hud.segments[0], last = hud.segments[n - 1];
            assertEquals(0, first.direction);
            assertEquals(0, first.startHeading);
            // The opening straight must reach at least segmentOffsets[35], 199, so the farthest
            // row seen from the start still lies on it.
            assertTrue(first.length > 310 && first.length >= Hud.segmentOffsets[35]);
            assertEquals(0, last.direction);
            // The last straight starts after one full turn, at 360 or -360.
            assertEquals(360, Math.abs(last.startHeading));
            int distance = 0;
            for (int i = 0; i < n; i++) {
                Racer segment = hud.segments[i];
                distance += segment.length;
                assertEquals(distance, segment.finishDistance);
                // The modulo wraps the last segment's leader back to segment 0, closing the loop.
                assertSame(hud.segments[(i + 1) % n], segment.leader);
                if (segment.direction != 0) {
                    assertEquals(0, segment.leader.direction);
                    assertNotNull(segment.curve);
                    // A positive direction adds the bend's angle and a negative one subtracts it,
                    // just as clear builds startHeading.
                    int turn = segment.direction > 0 ? segment.angle : -segment.angle;
                    assertEquals(segment.startHeading + turn, segment.leader.startHeading);
                } else if (i < n - 1) {
                    assertNotEquals(0, segment.leader.direction);
                    assertEquals(segment.startHeading, segment.leader.startHeading);
                    assertTrue(segment.length > 60);
                }
            }
        }
    }

    @Test
    public void theEasyLevelTakesEverySpeed25Lower() {
        Hud easy = circuit(2, 0), medium = circuit(2, 1);
        for (int i = 0; i < medium.segmentsPerLap; i++) {
            assertEquals(medium.segments[i].speedLimit - 25, easy.segments[i].speedLimit);
        }
    }

    @Test
    public void indexAtFindsTheRowThatShowsADistance() {
        assertEquals(0, Hud.segmentOffsets[0]);
        assertEquals(199, Hud.segmentOffsets[35]);
        for (int j = 1; j < 36; j++) {
            assertTrue(Hud.segmentOffsets[j] >= Hud.segmentOffsets[j - 1]);
        }
        // Below zero the loop stops at row 0; beyond 199 it never moves off row 35.
        assertEquals(0, Hud.indexAt(-50));
        assertEquals(35, Hud.indexAt(5000));
        for (int d = 0; d < 300; d++) {
            int row = Hud.indexAt(d);
            assertTrue(Hud.segmentOffsets[row] <= d);
            // The row's distance is not beyond d, and the next row's is, so the row chosen is the
            // last one that fits.
            assertTrue(row == 35 || Hud.segmentOffsets[row + 1] > d);
        }
    }

    @Test
    public void bendsLieFurtherSidewaysTheTighterTheyAre() {
        // 199 / 2 + 1 gives 100 entries, covering distances 0 to 198 in steps of 2.
        assertEquals(Hud.segmentOffsets[35] / 2 + 1, Hud.curve270.length);
        assertEquals(0, Hud.curve800[0]);
        for (int i = 1; i < Hud.curve270.length; i++) {
            assertTrue(Hud.curve270[i] >= Hud.curve450[i] && Hud.curve450[i] >= Hud.curve800[i]);
            assertTrue(Hud.curve270[i] >= Hud.curve270[i - 1]);
        }
        int far = Hud.curve270.length - 1;
        assertTrue(Hud.curve270[far] > Hud.curve450[far] && Hud.curve450[far] > Hud.curve800[far]);
        // 100 ahead on a 270 bend: 100 * 100 / 540 px, in 1/128 px.
        assertEquals(100 * 100 * 128 / 540, Hud.curve270[50], 2);
    }

    @Test
    public void speedAndLateralComponentsAreCosineAndSine() {
        Hud hud = new Hud();
        int[] degrees = {0, 30, 45, 60, 90, 120, 180, -60};
        for (int a : degrees) {
            // A tolerance of 3 in 1000 covers the approximation's error. For example,
            // speedComponent(1000, 120) takes -lateralComponent(1000, 30): p = 4500, and 4000 *
            // 4500 / 36000 = 500, giving -500. At -60 the angle folds to 60 first.
            assertEquals(1000 * Math.cos(Math.toRadians(a)), hud.speedComponent(1000, a), 3);
            // lateralComponent is only asked for angles from 0 to 180.
            if (a >= 0) {
                assertEquals(1000 * Math.sin(Math.toRadians(a)), hud.lateralComponent(1000, a), 3);
            }
        }
        assertEquals(270, hud.normalizeAngle(-270));
        assertEquals(450, hud.normalizeAngle(450));
    }
}
