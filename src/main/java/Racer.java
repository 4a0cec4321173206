/**
 * Models one track segment, straight or curved, and moves the shared race state through it.
 * placeOnStraight or placeOnCurve sets the segment up. Each frame, advance updates heading,
 * position and lean in RaceCanvas.race and returns true once the segment is finished. computeView
 * fills the 36 row offsets of RaceCanvas.instance.curveLeft or curveRight and returns true for a
 * leftward view. A curve reads its leader's startHeading, and a straight reads its leader's curve
 * along with the direction of RaceCanvas.race.currentSegment's leader, so leader must be set
 * before either call.
 */
public class Racer {
    boolean straight;
    int radius;
    int limit;
    int damping;
    int gain;
    int[] curve;
    int speedLimit;
    int phase;
    int direction;
    int length;
    int startHeading;
    int finishDistance;
    int angle;
    Racer leader;
    private final Hud track;

    public Racer(Hud track) {
        this.track = track;
    }

    final void placeOnStraight(int length, int speedLimit) {
        straight = true;
        this.speedLimit = speedLimit;
        // On difficulty 0 the speed limit is 25 lower.
        if (RaceCanvas.difficulty == 0) {
            this.speedLimit -= 25;
        }
        direction = 0;
        this.length = length;
        angle = 0;
    }

    final void placeOnCurve(int direction, int angle, int speedLimit) {
        straight = false;
        this.speedLimit = speedLimit;
        if (RaceCanvas.difficulty == 0) {
            this.speedLimit -= 25;
        }
        this.direction = direction;
        // radius and the tuning switch below both come from the normalized direction. Only 270,
        // 450 and 800 choose tuning; any other value keeps limit, damping, gain and curve from
        // before.
        radius = track.normalizeAngle(direction);
        this.angle = angle;
        // Integer arithmetic runs left to right. With radius 450 and a normalized angle of 90: 157
        // * 450 / 25 = 2826, times 90 is 254340, divided by 360 gives 706.
        length = 157 * radius / 25 * track.normalizeAngle(angle) / 360;
        // phase is 0 below 90, 2 above 110 and 1 in between; a negative direction later adds 3,
        // giving 3 to 5.
        if (track.normalizeAngle(angle) < 90) {
            phase = 0;
        } else if (track.normalizeAngle(angle) > 110) {
            phase = 2;
        } else {
            phase = 1;
        }
        switch (track.normalizeAngle(direction)) {
            case 270 -> {
                limit = 73;
                damping = 10;
                gain = 6;
                curve = track.curve270;
            }
            case 450 -> {
                limit = 113;
                damping = 8;
                gain = 9;
                curve = track.curve450;
            }
            case 800 -> {
                // This tuning forces phase 0 whatever the angle, and limit scales with radius, for
                // example 200 when radius is 800.
                phase = 0;
                limit = radius / 4;
                damping = 6;
                gain = 16;
                curve = track.curve800;
            }
            default -> {
            }
        }
        if (this.direction < 0) {
            phase += 3;
        }
    }

    final boolean advance() {
        if (straight) {
            return moveOnStraight();
        }
        return moveInBend();
    }

    final boolean computeView() {
        if (straight) {
            return viewFromStraight();
        }
        return viewInBend();
    }

    private final boolean moveOnStraight() {
        // Distance step for this frame: half the engine speed times Engine.frameDelta, divided by
        // 170.
        final int metersPerMinute = (RaceCanvas.race.engineSpeed >> 1) * Engine.frameDelta / 170;
        // Heading is compared with the segment's startHeading after dropping six bits of
        // precision.
        RaceCanvas.race.headingDelta = (RaceCanvas.race.headingAngle >> 6) - startHeading;
        final int speedComponent = track.speedComponent(metersPerMinute, RaceCanvas.race.headingDelta);
        // scaledPosition keeps three extra bits; trackPosition is scaledPosition divided by 8.
        RaceCanvas.race.scaledPosition += speedComponent / 10;
        RaceCanvas.race.trackPosition = RaceCanvas.race.scaledPosition >> 3;
        // lateralComponent is always given a non-negative heading, and the sign is applied to lean
        // here; the result is scaled up by 256 and divided by 80.
        if (RaceCanvas.race.headingDelta > 0) {
            RaceCanvas.race.lean += (track.lateralComponent(metersPerMinute, RaceCanvas.race.headingDelta) << 8) / 80;
        }
        else {
            RaceCanvas.race.lean -= (track.lateralComponent(metersPerMinute, -RaceCanvas.race.headingDelta) << 8) / 80;
        }
        return RaceCanvas.race.trackPosition > finishDistance;
    }

    private final boolean viewFromStraight() {
        final int direction = RaceCanvas.race.currentSegment.leader.direction;
        // First view row past distanceToTarget; rows from there onward get the leader's curve
        // added.
        int segmentIndex = Hud.indexAt(RaceCanvas.race.distanceToTarget) + 1;
        if (direction < 0) {
            // Subtraction binds tighter than <<, so the whole difference is shifted by 7 and then
            // divided by 35 to give a per-row slope, with row i at slope times i.
            final int n = (50 - RaceCanvas.race.headingDelta - 8 - RaceCanvas.instance.cameraBase << 7) / 35;
            for (int i = 0; i < 36; ++i) {
                RaceCanvas.instance.curveLeft[i] = n * i;
            }
            for (int j = segmentIndex; j < 36; ++j) {
                final int n2 = Hud.segmentOffsets[j] - RaceCanvas.race.distanceToTarget;
                // The leader's curve table is sampled at half the distance beyond the target.
                RaceCanvas.instance.curveLeft[j] -= leader.curve[n2 / 2];
            }
        }
        else {
            final int n3 = (50 - RaceCanvas.race.headingDelta + 8 - RaceCanvas.instance.cameraBaseFar << 7) / 35;
            for (int k = 0; k < 36; ++k) {
                RaceCanvas.instance.curveRight[k] = n3 * k;
            }
            for (int l = segmentIndex; l < 36; ++l) {
                final int n4 = Hud.segmentOffsets[l] - RaceCanvas.race.distanceToTarget;
                RaceCanvas.instance.curveRight[l] += leader.curve[n4 / 2];
            }
        }
        return direction < 0;
    }

    private final boolean moveInBend() {
        final int metersPerMinute = (RaceCanvas.race.engineSpeed >> 1) * Engine.frameDelta / 170;
        int n = 0;
        // Subtraction binds tighter than >>, so the difference of the two headings is shifted, not
        // segmentHeading alone.
        RaceCanvas.race.headingDelta = RaceCanvas.race.headingAngle - RaceCanvas.race.segmentHeading >> 6;
        final int speedComponent = track.speedComponent(metersPerMinute, RaceCanvas.race.headingDelta);
        if (direction > 0) {
            // The turn step grows with speed and shrinks with limit, and lean (shifted down 8 bits
            // and divided by damping) tightens or widens it. Example: speedComponent 100, limit 73
            // and no lean give 1200 / 73 = 16.
            n = speedComponent * 12 / (limit - (RaceCanvas.race.lean >> 8) / damping);
            RaceCanvas.race.segmentHeading += n;
        }
        else {
            n = speedComponent * 12 / (limit + (RaceCanvas.race.lean >> 8) / damping);
            RaceCanvas.race.segmentHeading -= n;
        }
        // Progress along a curve follows the heading turned this frame, scaled by gain over 10.
        RaceCanvas.race.scaledPosition += n * gain / 10;
        RaceCanvas.race.trackPosition = RaceCanvas.race.scaledPosition >> 3;
        if (RaceCanvas.race.headingDelta > 0) {
            RaceCanvas.race.lean += (track.lateralComponent(metersPerMinute, RaceCanvas.race.headingDelta) << 8) / 80;
        }
        else {
            RaceCanvas.race.lean -= (track.lateralComponent(metersPerMinute, -RaceCanvas.race.headingDelta) << 8) / 80;
        }
        // Finishes when the heading crosses the leader's startHeading in the direction of travel.
        // Needs leader set.
        if (direction > 0) {
            if (RaceCanvas.race.segmentHeading >> 6 > leader.startHeading) {
                return true;
            }
        }
        else if (RaceCanvas.race.segmentHeading >> 6 < leader.startHeading) {
            return true;
        }
        return false;
    }

    private final boolean viewInBend() {
        if (direction > 0) {
            // n is how far the heading is from the leader's startHeading, offset by 90. When n is
            // positive, Hud.indexAt gives the row where the curve ends; otherwise every row up to
            // 35 follows the curve.
            final int n = 90 - leader.startHeading + (RaceCanvas.race.segmentHeading >> 6);
            final int n2 = (50 - RaceCanvas.race.headingDelta + 8 - RaceCanvas.instance.cameraBaseFar << 7) / 35;
            int segmentIndex = 35;
            if (n > 0) {
                segmentIndex = Hud.indexAt(track.speedComponent(radius - 50, n));
            }
            // Row 0 is left as it was; rows 1 to segmentIndex get the ramp plus this curve's
            // profile.
            for (int i = 1; i <= segmentIndex; ++i) {
                RaceCanvas.instance.curveRight[i] = n2 * i;
                RaceCanvas.instance.curveRight[i] += this.curve[Hud.segmentOffsets[i] / 2];
            }
            // Interpolate linearly from the end of the curve to the far end of the view.
            final int n4 = ((50 - RaceCanvas.race.headingDelta + 8 + (90 - n) - RaceCanvas.instance.cameraBaseFar << 7) - RaceCanvas.instance.curveRight[segmentIndex]) / (36 - segmentIndex);
            for (int base = RaceCanvas.instance.curveRight[segmentIndex], j = segmentIndex + 1; j < 36; ++j) {
                RaceCanvas.instance.curveRight[j] = base + (j - segmentIndex) * n4;
            }
        }
        else {
            // Mirror of the right-hand case, with signs reversed and curveLeft as the target.
            final int n5 = 90 + leader.startHeading - (RaceCanvas.race.segmentHeading >> 6);
            final int n6 = (50 - RaceCanvas.race.headingDelta - 8 - RaceCanvas.instance.cameraBase << 7) / 35;
            int segmentIndex2 = 35;
            if (n5 > 0) {
                segmentIndex2 = Hud.indexAt(track.speedComponent(radius - 50, n5));
            }
            for (int k = 1; k <= segmentIndex2; ++k) {
                RaceCanvas.instance.curveLeft[k] = n6 * k;
                RaceCanvas.instance.curveLeft[k] -= this.curve[Hud.segmentOffsets[k] / 2];
            }
            final int n8 = ((50 - RaceCanvas.race.headingDelta - 8 + (-90 + n5) - RaceCanvas.instance.cameraBase << 7) - RaceCanvas.instance.curveLeft[segmentIndex2]) / (36 - segmentIndex2);
            for (int base2 = RaceCanvas.instance.curveLeft[segmentIndex2], l = segmentIndex2 + 1; l < 36; ++l) {
                RaceCanvas.instance.curveLeft[l] = base2 + (l - segmentIndex2) * n8;
            }
        }
        // True for a left bend, including direction 0.
        return direction <= 0;
    }
}
