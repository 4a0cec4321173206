/**
 * Simulates the player's bike over one race. tick measures the frame time and lap clock, then
 * updatePhysics changes engineSpeed from inputs, lean, nearby bikes and automatic braking, steps
 * gearIndex, turns headingAngle by gearAssist, and moves currentSegment along its leader chain
 * while counting laps. The pairs applyShiftDown/decayShiftUp and applyShiftUp/decayShiftDown keep
 * gearAssist within -7..7, and gearAssist + 7 indexes the 15-entry tables. reset must run before
 * the first tick, because currentSegment is only set there or in updatePhysics. totalTime,
 * frameDelta and lastFrameTime are static, so every Engine shares them.
 */
class Engine implements GameConstants {
   int trackPosition;
   /**
    * Kept equal to trackPosition << 3 wherever trackPosition is set here; for example, 285 gives
    * 2280.
    */
   int scaledPosition;
   /**
    * Signed. updatePhysics clamps it to ±24320, and past ±20992 it costs speed. lean >> 8 is
    * compared with other bikes' tilt.
    */
   int lean;
   int headingAngle;
   /**
    * Clamped to -60..60. When a clamp happens, headingAngle is reset 3840 (60 << 6) to either side
    * of the segment heading.
    */
   int headingDelta;
   int carsAhead;
   Racer currentSegment;
   int segmentProgress;
   /**
    * Speed in sixteenths: engineSpeed >> 4 is the value compared with speedLimit and gearSpeeds.
    * It is capped at maxRpm while accelerating and is never negative after updatePhysics.
    */
   int engineSpeed;
   int gearIndex;
   /**
    * gearIndex rises when engineSpeed >> 4 exceeds gearSpeeds[gearIndex + 1] and falls when it is
    * below gearSpeeds[gearIndex]. The leading -1 keeps gear 0 from dropping.
    */
   final int[] gearSpeeds = new int[]{-1, 1, 107, 125, 143, 161, 180, 500, 500};
   boolean gearChanged;
   /**
    * currentSegment.finishDistance minus trackPosition. On direction 0 segments, automatic braking
    * starts below 130.
    */
   int distanceToTarget;
   int segmentHeading;
   /**
    * 3360 after reset, so engineSpeed >> 4 tops out at 210 while accelerating.
    */
   int maxRpm;
   int lapCount;
   /**
    * Starts at -1, so the first pass beyond 300 only raises it to 0 and records no lap time.
    */
   int completedLaps;
   /**
    * Any nonzero value ignores inputs, and the bike loses 96 speed per tick.
    */
   int controlLock;
   boolean timedOut;
   long lapStartTime;
   long elapsedTime;
   /**
    * Sum of finished lap times in tenths of a second (elapsedTime / 100), or 100000 after a
    * timeout.
    */
   static long totalTime;
   long lastLapTime;
   long currentTime;
   /**
    * Milliseconds between the last two ticks. It is forced to 0 when negative or above 5000.
    */
   static int frameDelta;
   boolean accelerating;
   boolean braking;
   boolean steerLeft;
   boolean steerRight;
   /**
    * Steering step in -7..7: negative while steering left, positive while steering right. At 0 no
    * turning is applied.
    */
   int gearAssist;
   long lastShiftTime;
   /**
    * Divisor or multiplier for turning, read at gearAssist + 7. The centre 0 is read only when
    * gearAssist is 0, and the turning code is skipped then.
    */
   final int[] torqueOffsets = new int[]{-4, -3, -2, -2, -1, -1, -1, 0, 1, 1, 1, 2, 2, 3, 4};
   /**
    * Milliseconds required since lastShiftTime before the next outward step: 0 at the centre,
    * growing to 400 at ±7.
    */
   final int[] shiftHoldMillis = new int[]{400, 300, 200, 200, 100, 100, 10, 0, 10, 100, 100, 200, 200, 300, 400};
   /**
    * Milliseconds between steps back toward 0 once steering is released: 10 at the outer entries,
    * 300 beside the centre.
    */
   final int[] shiftDownMillis = new int[]{10, 10, 10, 100, 100, 200, 300, 0, 300, 200, 100, 100, 10, 10, 10};
   /**
    * engineSpeed needed to hold each gearAssist step, filled by the constructor with 320 per step
    * outward (2240 at ±7).
    */
   int[] gearRpmTable = new int[15];
   /**
    * Recomputed by each updatePhysics. It is true when lean, braking or automatic braking removed
    * speed this tick.
    */
   boolean rpmLimited;
   static long lastFrameTime;

   Engine() {
      // Thresholds grow symmetrically outwards from the centre entry (index 7)
      for(int index = 0; index < 8; ++index) {
         // For example, index 3 gives 60 << 4 = 960 at entries 10 and 4.
         int shifted = index * 20;
         this.gearRpmTable[7 + index] = shifted << 4;
         this.gearRpmTable[7 - index] = shifted << 4;
      }

   }

   /**
    * With startOnGrid the bike sits upright at 285. Otherwise finishOrder[0] picks the slot: 2
    * gives 280 - 110 = 170 and, being even, lean -12800, while odd values lean +12800.
    */
   public final void reset(boolean startOnGrid) {
      if (startOnGrid) {
         this.trackPosition = 285;
         this.lean = 0;
      } else {
         this.trackPosition = 280 - RaceCanvas.finishOrder[0] * 55;
         if (RaceCanvas.finishOrder[0] % 2 == 0) {
            this.lean = -12800;
         } else {
            this.lean = 12800;
         }
      }

      this.scaledPosition = this.trackPosition << 3;
      this.controlLock = 0;
      this.maxRpm = 3360;
      this.lapCount = 0;
      this.completedLaps = -1;
      this.headingAngle = 0;
      this.headingDelta = 0;
      this.segmentHeading = 0;
      this.gearIndex = 0;
      this.engineSpeed = 0;
      this.gearChanged = false;
      this.clearInputs();
      // Restarting from the first hud segment puts segmentProgress, distanceToTarget and lap
      // counting back at the lap start.
      this.currentSegment = RaceCanvas.hud.segments[0];
      this.distanceToTarget = this.currentSegment.finishDistance - this.trackPosition;
      this.segmentProgress = 0;
      totalTime = 0L;
      this.elapsedTime = 0L;
      this.timedOut = false;
   }

   final void clearInputs() {
      this.accelerating = false;
      this.braking = false;
      this.steerLeft = false;
      this.steerRight = false;
   }

   public final void recenter() {
      this.engineSpeed = 0;
      // On segments with direction 0 the heading snaps to the segment's startHeading in << 6 units.
      // Otherwise it uses the stored segmentHeading.
      if (this.currentSegment.direction == 0) {
         this.headingAngle = this.currentSegment.startHeading << 6;
      } else {
         this.headingAngle = this.segmentHeading;
      }

      this.headingDelta = 0;
      this.lean = 0;
   }

   /**
    * Expected once per frame. frameDelta scales the turning step, and elapsedTime feeds the time
    * limit and lap times.
    */
   public final void tick() {
      // With autoAccel, accelerating is forced on whenever the bike is not braking.
      if (RaceCanvas.autoAccel) {
         if (!this.braking) {
            this.accelerating = true;
         } else {
            this.accelerating = false;
         }
      }

      long timestamp = System.currentTimeMillis();
      frameDelta = (int)(timestamp - lastFrameTime);
      // lastFrameTime starts at 0, so the first delta is far above 5000 and becomes 0. Backward
      // clock jumps also give 0, so the turning step never jumps.
      if (frameDelta > 5000 || frameDelta < 0) {
         frameDelta = 0;
      }

      // lastFrameTime takes this tick's time, so the next frameDelta spans one frame.
      lastFrameTime = timestamp;
      this.currentTime = timestamp;
      this.elapsedTime = this.currentTime - this.lapStartTime;
      this.updatePhysics();
   }

   protected final void updatePhysics() {
      int rpmScale = this.engineSpeed >> 4;
      // Race time limit reached
      if (this.elapsedTime > 598000) {
         RaceCanvas.instance.raceFinished = true;
         totalTime = 100000L;
         RaceCanvas.instance.shuffleRanks();
         this.timedOut = true;
      }

      this.rpmLimited = false;
      // First used as the visible-bike loop counter, then reused for engineSpeed >> 4.
      int bikeIndex;
      // Past ±20992 the lean costs 48 speed per tick, but only above 1760 (110 after >> 4). The
      // lean is then clamped to ±24320.
      if (this.lean > 0) {
         if (this.lean > 20992) {
            if (this.engineSpeed > 1760) {
               this.engineSpeed -= 48;
               this.rpmLimited = true;
            }

            if (this.lean > 24320) {
               this.lean = 24320;
            }
         }
      } else if (this.lean < -20992) {
         if (this.engineSpeed > 1760) {
            this.engineSpeed -= 48;
            this.rpmLimited = true;
         }

         if (this.lean < -24320) {
            this.lean = -24320;
         }
      }

      // Past ±60 the heading is pinned 3840 from the segment's heading, taken from startHeading on
      // direction 0 segments and from segmentHeading otherwise.
      if (this.headingDelta < -60) {
         if (this.currentSegment.direction == 0) {
            // Shift binds looser than minus, so this is (startHeading - 60) << 6. That matches
            // segmentHeading - 3840, because 60 << 6 = 3840.
            this.headingAngle = this.currentSegment.startHeading - 60 << 6;
         } else {
            this.headingAngle = this.segmentHeading - 3840;
         }

         this.headingDelta = -60;
         if (this.lean < -24320) {
            this.gearAssist = 0;
         }
      }

      if (this.headingDelta > 60) {
         if (this.currentSegment.direction == 0) {
            this.headingAngle = this.currentSegment.startHeading + 60 << 6;
         } else {
            this.headingAngle = this.segmentHeading + 3840;
         }

         this.headingDelta = 60;
         if (this.lean > 24320) {
            this.gearAssist = 0;
         }
      }

      // Halve the speed when touching a nearby bike
      Motorbike otherBike = RaceCanvas.instance.firstDrawn;

      // Walks leader links from firstDrawn for visibleCount bikes. A bike closer than 20 with
      // state 1 and tilt within 9 of lean >> 8 halves speed; for example, lean 2560 gives 10,
      // which hits tilts 1 to 19.
      for(bikeIndex = 0; bikeIndex < RaceCanvas.instance.visibleCount; ++bikeIndex) {
         if (otherBike.relativePos < 20) {
            int leanDiff = (this.lean >> 8) - otherBike.tilt;
            if (leanDiff < 10 && leanDiff > -10 && otherBike.state == 1) {
               this.engineSpeed /= 2;
               RaceCanvas.instance.rankings.animState = 6;
            }
         }

         otherBike = otherBike.leader;
      }

      // Inputs count only while the race runs and controlLock is 0. While steering, acceleration
      // adds 36 only below speedLimit << 4. Steering with no pedal leaves the speed unchanged.
      if (!RaceCanvas.instance.raceFinished && this.controlLock == 0) {
         if (this.accelerating) {
            if (!this.steerLeft && !this.steerRight) {
               this.engineSpeed += 42;
            } else if (this.engineSpeed < this.currentSegment.speedLimit << 4) {
               this.engineSpeed += 36;
            }

            if (this.engineSpeed > this.maxRpm) {
               this.engineSpeed = this.maxRpm;
            }
         } else if (this.braking) {
            this.rpmLimited = true;
            this.engineSpeed -= 80;
         } else if (!this.steerLeft && !this.steerRight) {
            this.engineSpeed -= 3;
         }

         if (this.engineSpeed < 0) {
            this.engineSpeed = 0;
         }

         // Each side either steps gearAssist outward or lets it decay. Each decay acts only on its
         // own sign, so holding left leaves decayShiftDown idle at negative values.
         if (this.steerLeft) {
            this.applyShiftDown();
         } else {
            this.decayShiftUp();
         }

         if (this.steerRight) {
            this.applyShiftUp();
         } else {
            this.decayShiftDown();
         }
      } else {
         // With the race finished or controls locked, the bike loses 96 per tick and stops
         // turning. After a finished race, the game pauses once elapsedTime passes 3000.
         this.engineSpeed -= 96;
         this.gearAssist = 0;
         if (RaceCanvas.instance.raceFinished && this.elapsedTime > 3000) {
            RaceCanvas.instance.paused = true;
         }
      }

      if (this.engineSpeed < 0) {
         this.engineSpeed = 0;
      }

      bikeIndex = this.engineSpeed >> 4;
      // On direction 0 segments braking starts within 130 of the target; while accelerating, the
      // -62 outweighs the +42 already added, for a net -20. On other segments any excess over
      // speedLimit loses 40.
      if (RaceCanvas.autoBrake) {
         if (this.currentSegment.direction == 0) {
            if (this.distanceToTarget < 130 && bikeIndex > this.currentSegment.speedLimit) {
               this.rpmLimited = true;
               if (this.accelerating) {
                  this.engineSpeed -= 62;
               } else {
                  this.engineSpeed -= 60;
               }

               bikeIndex = this.engineSpeed >> 4;
            }
         } else {
            if (bikeIndex > this.currentSegment.speedLimit) {
               this.rpmLimited = true;
               this.engineSpeed -= 40;
            }

            bikeIndex = this.engineSpeed >> 4;
         }
      }

      // At most one gear change per tick. For example, bikeIndex 108 in gear 1 exceeds
      // gearSpeeds[2] = 107 and moves to gear 2.
      this.gearChanged = false;
      if (bikeIndex > this.gearSpeeds[this.gearIndex + 1]) {
         this.gearChanged = true;
         ++this.gearIndex;
      } else if (bikeIndex < this.gearSpeeds[this.gearIndex]) {
         --this.gearIndex;
         this.gearChanged = true;
      }

      // Turn the heading in proportion to speed and elapsed frame time
      if (this.gearAssist != 0) {
         // Example: engineSpeed 2400 (bikeIndex 150) and gearAssist 3 give offset 1, then 15 * 15
         // / 10 = 22 and torqueValue = 1200 * 10 / 22 = 545. A 50 ms frame adds 545 * 50 / 2550 =
         // 10. Below bikeIndex 40 the squared term is 0, so the multiplier branch runs. The
         // offset's sign sets the direction.
         int torqueAdjust = 0;
         int rpmTenth = bikeIndex / 10;
         int torqueBase = rpmTenth * (bikeIndex / 10);
         int torqueTenth = torqueBase / 10;
         torqueAdjust = torqueTenth / this.torqueOffsets[this.gearAssist + 7];
         long torqueValue = 0L;
         if (torqueAdjust != 0) {
            torqueValue = (this.engineSpeed >> 1) * 10L / torqueAdjust;
         } else {
            torqueValue = (this.engineSpeed >> 1) * 8 * this.torqueOffsets[this.gearAssist + 7];
         }

         this.headingAngle = (int)(this.headingAngle + torqueValue * frameDelta / 2550L);
      }

      // After segmentsPerLap advances, trackPosition drops by lapLength and headingAngle moves
      // 23040 (360 << 6) toward zero.
      if (this.currentSegment.advance()) {
         ++this.segmentProgress;
         if (this.segmentProgress >= RaceCanvas.hud.segmentsPerLap) {
            ++this.lapCount;
            this.segmentProgress = 0;
            this.trackPosition -= RaceCanvas.hud.lapLength;
            this.scaledPosition = this.trackPosition << 3;
            if (this.headingAngle > 0) {
               this.headingAngle -= 23040;
            } else {
               this.headingAngle += 23040;
            }

            this.segmentHeading = 0;
            RaceCanvas.instance.banner.setPosition(this.trackPosition + 250, 92);
         }

         this.currentSegment = this.currentSegment.leader;
         // Replaces the 0 set at a lap end with the new segment's heading in << 6 units.
         this.segmentHeading = this.currentSegment.startHeading << 6;
      }

      this.distanceToTarget = this.currentSegment.finishDistance - this.trackPosition;
      // On the last segment of a lap the next segment's length is added to the target distance.
      if (this.segmentProgress == RaceCanvas.hud.segmentsPerLap - 1) {
         this.distanceToTarget += this.currentSegment.leader.length;
      }

      // Counts a lap once lapCount has risen and trackPosition passes 300. For example,
      // elapsedTime 61234 adds 612 to totalTime and restarts the lap clock.
      if (this.completedLaps < this.lapCount && this.trackPosition > 300) {
         ++this.completedLaps;
         RaceCanvas.instance.updateRace();
         if (this.completedLaps != 0) {
            this.lastLapTime = this.elapsedTime;
            totalTime += this.elapsedTime / 100L;
            this.lapStartTime = System.currentTimeMillis();
            this.elapsedTime = 0L;
         }
      }

   }

   /**
    * Steering left: a positive gearAssist drops one step at once. An outward step needs
    * engineSpeed above the current entry and shiftHoldMillis elapsed. At or below the entry it
    * moves back; for example, -3 (needs 960) at speed 700 settles at -2 (640).
    */
   protected final void applyShiftDown() {
      if (this.gearAssist > 0) {
         --this.gearAssist;
         this.lastShiftTime = this.currentTime;
      } else if (this.engineSpeed > this.gearRpmTable[this.gearAssist + 7]) {
         if (this.currentTime - this.lastShiftTime > this.shiftHoldMillis[this.gearAssist + 7]) {
            --this.gearAssist;
            this.lastShiftTime = this.currentTime;
            if (this.gearAssist < -7) {
               this.gearAssist = -7;
            }
         }
      } else {
         // Stops at 0 at the latest, because the centre entry is 0 and engineSpeed is never
         // negative.
         while(this.engineSpeed < this.gearRpmTable[this.gearAssist + 7]) {
            ++this.gearAssist;
         }
      }

   }

   /**
    * Mirror of applyShiftDown for steering right: a negative gearAssist rises one step at once,
    * and outward steps clamp at 7.
    */
   protected final void applyShiftUp() {
      if (this.gearAssist < 0) {
         this.lastShiftTime = this.currentTime;
         ++this.gearAssist;
      } else if (this.engineSpeed > this.gearRpmTable[this.gearAssist + 7]) {
         if (this.currentTime - this.lastShiftTime > this.shiftHoldMillis[this.gearAssist + 7]) {
            ++this.gearAssist;
            this.lastShiftTime = this.currentTime;
            if (this.gearAssist > 7) {
               this.gearAssist = 7;
            }
         }
      } else {
         while(this.engineSpeed < this.gearRpmTable[this.gearAssist + 7]) {
            --this.gearAssist;
         }
      }

   }

   /**
    * Acts only on a negative gearAssist. It first rises while engineSpeed is below the entry,
    * returning at 0. Then -7 jumps straight to -6, and other steps rise one after shiftDownMillis:
    * 10 ms near -7, 300 ms at -1.
    */
   protected final void decayShiftUp() {
      if (this.gearAssist != 0) {
         if (this.gearAssist < 0) {
            if (this.engineSpeed < this.gearRpmTable[this.gearAssist + 7]) {
               while(this.engineSpeed < this.gearRpmTable[this.gearAssist + 7]) {
                  ++this.gearAssist;
                  if (this.gearAssist == 0) {
                     return;
                  }
               }
            }

            if (this.gearAssist == -7) {
               this.gearAssist = -6;
               this.lastShiftTime = this.currentTime;
            } else if (this.currentTime - this.lastShiftTime > this.shiftDownMillis[this.gearAssist + 7]) {
               ++this.gearAssist;
               this.lastShiftTime = this.currentTime;
            }
         }

      }
   }

   /**
    * Mirror of decayShiftUp for a positive gearAssist when right steering is released: 7 drops
    * straight to 6.
    */
   protected final void decayShiftDown() {
      if (this.gearAssist != 0) {
         if (this.gearAssist > 0) {
            if (this.engineSpeed < this.gearRpmTable[this.gearAssist + 7]) {
               while(this.engineSpeed < this.gearRpmTable[this.gearAssist + 7]) {
                  --this.gearAssist;
                  if (this.gearAssist == 0) {
                     return;
                  }
               }
            }

            if (this.gearAssist == 7) {
               this.gearAssist = 6;
               this.lastShiftTime = this.currentTime;
            } else if (this.currentTime - this.lastShiftTime > this.shiftDownMillis[this.gearAssist + 7]) {
               --this.gearAssist;
               this.lastShiftTime = this.currentTime;
            }
         }

      }
   }
}
