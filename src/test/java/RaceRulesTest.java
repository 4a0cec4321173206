/*
 * These tests check race rules on one shared Engine, taken from a Quick Race that is started and
 * paused once before any test runs. Before each test the engine is reset and the canvas flags are
 * cleared, so every case starts on the first straight with no visible rivals and a fixed frame
 * step. Each test then sets engine or rival fields directly and calls updatePhysics, a paint
 * method or drawHud. It checks the speeds, locks, segments and caches that come out.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The race's rules, played a tick at a time on a paused Quick Race. */
public class RaceRulesTest {
    static Engine race;

    @BeforeClass
    public static void startAndPauseARace() {
        Game.start(0);
        Game.quickRace();
        Game.pause();
        // The same engine object serves every test, so any field a test changes stays changed
        // until the next reset.
        race = RaceCanvas.race;
    }

    @Before
    public void onTheFirstStraight() {
        // The reset and the flag changes run through Game.onEventThread, so they are in place
        // before the test body starts.
        Game.onEventThread(() -> {
            race.reset(false);
            RaceCanvas.instance.raceFinished = false;
            // With visibleCount at zero, no rival takes part in a tick unless a test sets one up
            // itself, as the first test does.
            RaceCanvas.instance.visibleCount = 0;
            RaceCanvas.autoAccel = false;
            RaceCanvas.autoBrake = true;
            // The expected speed drops below assume this fixed step, such as the 3 that every
            // update takes off.
            Engine.frameDelta = 100;
        });
    }

    @Test
    public void aBikeJustAheadOnTheSameLineHalvesTheSpeed() {
        Motorbike rival = RaceCanvas.instance.cars[0];
        rival.relativePos = 10;
        // The rival sits 10 ahead, and its tilt is 5 off the player's lean shifted down by 8, so
        // it counts as on the same line.
        rival.tilt = (race.lean >> 8) + 5;
        RaceCanvas.instance.firstDrawn = rival;
        RaceCanvas.instance.visibleCount = 1;
        race.engineSpeed = 2000;
        race.updatePhysics();
        // 2000 halved is 1000, and the usual 3 per update comes off after that, giving 997.
        assertEquals(1000 - 3, race.engineSpeed);
        assertEquals(6, RaceCanvas.instance.rankings.animState);

        // With the rival 30 off the line, the next update takes only the usual 3, from 997 to 994,
        // and does not halve again.
        rival.tilt = (race.lean >> 8) + 30;
        race.updatePhysics();
        assertEquals(1000 - 6, race.engineSpeed);
    }

    @Test
    public void hittingTheTracksideSignThrowsTheRiderAndStartsHimAgain() {
        Motorbike sign = RaceCanvas.instance.banner;
        // The lean is 88 shifted up by 8, and the sign is placed just behind the track position at
        // 92, so that its update counts as a hit.
        race.lean = 88 << 8;
        race.engineSpeed = 2000;
        sign.setPosition(race.trackPosition - 1, 92);
        sign.update();
        assertEquals(20, race.controlLock);
        race.updatePhysics();
        // 2000 less 48 and 96 gives 1856, taken off in the single update that follows the hit.
        assertEquals(2000 - 48 - 96, race.engineSpeed);

        Image frame = Image.createImage(101, 80);
        // Each paintPlayer call is expected to count controlLock down, and the loop ends only when
        // it reaches zero. Afterwards the rider has stopped, the lean is back at zero and the
        // sign's tilt holds the negated position.
        while (race.controlLock != 0) {
            RaceCanvas.instance.rankings.paintPlayer(frame.getGraphics(), 0);
        }
        assertEquals(0, race.engineSpeed);
        assertEquals(0, race.lean);
        assertEquals(92, -sign.tilt);
    }

    @Test
    public void autoBrakeSlowsToTheBendsSpeedNearItsStartButManualDoesNot() {
        // The bike is 100 short of the end of the current segment, and the target is 100 away.
        // With auto-brake on, one update takes 60 more than the usual 3, from 3000 to 2937. With
        // it off, the next update takes only 3, to 2934.
        race.trackPosition = race.currentSegment.finishDistance - 100;
        race.scaledPosition = race.trackPosition << 3;
        race.distanceToTarget = 100;
        race.engineSpeed = 3000;
        race.updatePhysics();
        assertEquals(3000 - 3 - 60, race.engineSpeed);
        RaceCanvas.autoBrake = false;
        race.updatePhysics();
        assertEquals(3000 - 3 - 60 - 3, race.engineSpeed);
    }

    @Test
    public void aTickTimesOnlyTheFrameSinceTheTickBefore() throws Exception {
        race.tick();
        // The 300 ms sleep falls between the first and second ticks, so a third tick right after
        // must measure only its own short gap, under 150.
        Thread.sleep(300);
        race.tick();
        race.tick();
        assertTrue(Engine.frameDelta < 150);
    }

    @Test
    public void aRivalLeaningToTheOtherSideIsDrawnFromTheMirroredStrip() {
        Motorbike rival = RaceCanvas.instance.cars[0];
        rival.relativePos = 50;
        rival.tilt = 0;
        // A tilt of 0 against a diff of 3 selects the mirrored strip. The check passes if any
        // pixel, masked to RGB, equals the expected colour.
        rival.diff = 3;
        Image frame = Image.createImage(101, 80);
        RaceCanvas.instance.rankings.paintEntity(frame.getGraphics(), rival);
        int[] pixels = new int[101 * 80];
        frame.getRGB(pixels, 0, 101, 0, 0, 101, 80);
        assertTrue(Arrays.stream(pixels).anyMatch(pixel -> (pixel & 0xffffff) == 0x2040c0));
    }

    @Test
    public void crossingTheEndOfTheLapWrapsToTheFirstSegment() {
        Hud hud = RaceCanvas.hud;
        // The bike starts on the last segment, 2 short of the lap length, at full heading. At
        // 3000, one update must carry it past the line, wrap it to segment 0, count lap 1 and
        // bring the heading back to zero.
        race.segmentProgress = hud.segmentsPerLap - 1;
        race.currentSegment = hud.segments[race.segmentProgress];
        race.headingAngle = race.segmentHeading = 360 << 6;
        race.trackPosition = hud.lapLength - 2;
        race.scaledPosition = race.trackPosition << 3;
        race.engineSpeed = 3000;
        race.updatePhysics();
        assertSame(hud.segments[0], race.currentSegment);
        assertEquals(1, race.lapCount);
        assertEquals(0, race.segmentProgress);
        assertTrue(race.trackPosition >= 0 && race.trackPosition < 20);
        assertEquals(0, race.headingAngle);
    }

    @Test
    public void theRaceEndsAtTheTimeLimit() {
        // One update at this elapsed time ends the race by timeout and sets the total time to
        // 100000.
        race.elapsedTime = 598001;
        race.updatePhysics();
        assertTrue(RaceCanvas.instance.raceFinished);
        assertTrue(race.timedOut);
        assertEquals(100000, Engine.totalTime);
    }

    @Test
    public void leaningPastTheRoadEdgeAtSpeedSlowsTheBike() {
        // At 90 shifted up by 8, past the road edge, one update takes 48 plus the usual 3 off,
        // 2000 to 1949, and sets rpmLimited.
        race.lean = 90 << 8;
        race.engineSpeed = 2000;
        race.updatePhysics();
        assertEquals(2000 - 48 - 3, race.engineSpeed);
        assertTrue(race.rpmLimited);
    }

    @Test
    public void theRoadAheadBendsTheWayOfTheNextBend() {
        Hud hud = RaceCanvas.hud;
        race.currentSegment = hud.segments[0];
        race.distanceToTarget = 60;
        assertTrue(hud.segments[1].direction > 0);
        assertFalse(race.currentSegment.computeView());
        // The straight-road value comes from the heading delta and cameraBaseFar shifted up by 7,
        // divided by 35 and rounded down to a multiple of 35. The bend ahead turns right, so
        // column 35 must lie beyond it.
        int straight = (50 - race.headingDelta + 8 - RaceCanvas.instance.cameraBaseFar << 7) / 35 * 35;
        assertTrue(RaceCanvas.instance.curveRight[35] > straight);

        race.currentSegment = hud.segments[5];
        race.segmentHeading = race.currentSegment.startHeading << 6;
        assertTrue(race.currentSegment.direction < 0);
        assertTrue(race.currentSegment.computeView());
        // Segment 5 bends left and computeView returns true. Here the baseline is one step per
        // column, so column 20 must fall below 20 steps.
        int baseline = (50 - race.headingDelta - 8 - RaceCanvas.instance.cameraBase << 7) / 35;
        assertTrue(RaceCanvas.instance.curveLeft[20] < baseline * 20);
    }

    @Test
    public void theHudDrawsAgainOnlyWhatChanged() {
        Hud hud = RaceCanvas.hud;
        Image frame = Image.createImage(101, 80);
        // The first draw fills the three caches. A second draw with nothing changed must keep the
        // same image objects.
        hud.drawHud(frame.getGraphics());
        Image panel = hud.panelCache, time = hud.digitCache, best = hud.textCache;
        hud.drawHud(frame.getGraphics());
        assertSame(panel, hud.panelCache);
        assertSame(time, hud.digitCache);
        // A new place and time replace the panel and text caches but leave the digit cache alone.
        // Only a change to elapsedTime redraws the digits.
        hud.setPlace(2);
        hud.setTime(50L);
        hud.drawHud(frame.getGraphics());
        assertNotSame(panel, hud.panelCache);
        assertNotSame(best, hud.textCache);
        assertSame(time, hud.digitCache);
        race.elapsedTime += 100;
        hud.drawHud(frame.getGraphics());
        assertNotSame(time, hud.digitCache);
    }
}
