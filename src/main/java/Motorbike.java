/*
 * Moves and draws one rival bike in one of two modes set by the constructor. The String
 * constructor makes a sprite bike, placed with setPosition, moved by stepSprite and drawn from
 * scaled frames. The int constructor makes a procedural bike, moved by stepPhysics and drawn
 * through the rankings object. update and render choose between the two by checking procedural
 * each frame. reset must run before stepPhysics, because nextCheckpoint stays null until then.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Motorbike implements GameConstants {

	boolean procedural = true;

	int relativePos, level, state = STATE_IDLE, tilt;

	/**
	 * distance is in whole units and distanceFrac in eighths; distance is derived as distanceFrac
	 * >> 3.
	 */
	int position, speed, diff, distance, distanceFrac, maxAccel;

	public Racer nextCheckpoint;

	/**
	 * oldRelativePos keeps the previous frame's relativePos, so stepPhysics can detect a change
	 * from negative to non-negative.
	 */
	int checkpointsPassed, lapsPassed, speedStep, oldRelativePos;

	/**
	 * frames[0] is the loaded image and frames 1 to 3 are smaller copies; fwidth and fheight cache
	 * their sizes for drawing.
	 */
	Image[] frames = new Image[4];

	int[] fwidth = new int[4];

	int[] fheight = new int[4];

	Motorbike leader;

	final void update() {
		if (procedural) {
			stepPhysics();
		} else {
			stepSprite();
		}
	}

	final void render(Graphics g) {
		if (procedural) {
			drawEntity(g);
		} else {
			drawSprite(g);
		}
	}

	Motorbike(String imageFile) {
		procedural = false;
		frames[0] = RaceCanvas.loadImage(imageFile);
		fwidth[0] = frames[0].getWidth();
		fheight[0] = frames[0].getHeight();
		for (int i = 1; i < 4; i++) {
			// Widths are 15, 10 and 5, and each height keeps the source's proportions: a 20x30
			// source gives a 15x22 frame.
			int width = 20 - i * 5;
			int height = fheight[0] * width / fwidth[0];
			frames[i] = Image.createImage(width, height);
			SpriteRenderer.tileImage(frames[0], frames[i], height);
			fwidth[i] = frames[i].getWidth();
			fheight[i] = frames[i].getHeight();
		}
	}

	private final void stepSprite() {
		relativePos = position - RaceCanvas.race.trackPosition;
		// When the bike falls behind trackPosition, controlLock is set to 20 if it is 0 and the
		// gap between tilt and lean >> 8 lies in the window on the bike's own side. The bike is
		// then moved 250 ahead and mirrored to the other side.
		if (relativePos < 0) {
			int distance = tilt - (RaceCanvas.race.lean >> 8);
			if (tilt < 0) {
				if (distance < 50 && distance > -10 && RaceCanvas.race.controlLock == 0) {
					RaceCanvas.race.controlLock = 20;
				}
			} else {
				if (distance < 10 && distance > -50 && RaceCanvas.race.controlLock == 0) {
					RaceCanvas.race.controlLock = 20;
				}
			}
			position += 250;
			tilt = -tilt;
			if (position > RaceCanvas.hud.lapLength) {
				position += 500;
			}
			return;
		}
	}

	public final void setPosition(int relativePos, int laneOffset) {
		this.position = relativePos;
		this.tilt = laneOffset;
	}

	public final void drawSprite(Graphics g) {
		int distance = Hud.indexAt(relativePos);
		// size grows with trackCurveBase at this row, and id maps a larger box to a larger frame.
		// Size 13 gives 10*13/65 = 2, so id is 2 (the 10 px frame). Size 30 gives id 0. Any size
		// below 7 gives id 4, so only a plain box is drawn.
		int size = (RaceCanvas.instance.trackCurveBase[distance] * 35 >> 6) / 165;
		int hx = (RaceCanvas.instance.trackCurveBase[distance] * tilt >> 6) / 165
				+ RaceCanvas.instance.leftEdgeX[distance] + (RaceCanvas.instance.trackCurveBase[distance] >> 7);
		g.setColor(COLOR_CYAN);
		int id = 4 - 10 * size / 65;
		if (id > 3) {
			// A positive tilt puts the box to the right of hx, otherwise to its left.
			if (tilt > 0) {
				g.fillRect(hx, BASELINE_Y - distance - size, size, size);
				g.setColor(0, 0, 0);
				g.drawRect(hx, BASELINE_Y - distance - size, size, size);
			} else {
				g.fillRect(hx - size, BASELINE_Y - distance - size, size, size);
				g.setColor(0, 0, 0);
				g.drawRect(hx - size, BASELINE_Y - distance - size, size, size);
			}
		} else {
			if (id < 0) {
				id = 0;
			}
			if (tilt > 0) {
				g.fillRect(hx, BASELINE_Y - distance - size, size, size);
				g.drawImage(frames[id], hx + (size - fwidth[id]) / 2, BASELINE_Y - distance - size
						+ (size - fheight[id]) / 2, Graphics.TOP | Graphics.LEFT);
				g.setColor(0, 0, 0);
				g.drawRect(hx, BASELINE_Y - distance - size, size, size);
			} else {
				g.fillRect(hx - size, BASELINE_Y - distance - size, size, size);
				g.drawImage(frames[id], hx - (size - fwidth[id]) / 2 - fwidth[id], BASELINE_Y - distance - size
						+ (size - fheight[id]) / 2, Graphics.TOP | Graphics.LEFT);
				g.setColor(0, 0, 0);
				g.drawRect(hx - size, BASELINE_Y - distance - size, size, size);
			}
		}
	}

	/**
	 * Constructs a procedural instance for the specified level.
	 * 
	 * @param levelIndex
	 *            The index of the level to construct it.
	 */
	Motorbike(int levelIndex) {
		procedural = true;
		level = levelIndex;
		state = STATE_IDLE + 1;
	}

	/**
	 * Resets the initial state of the player.
	 */
	public final void reset() {
		lapsPassed = 0;
		checkpointsPassed = 0;
		// For finish order 2 at difficulty 0: speedStep is 4 + 6 = 10, distance is 170 and
		// maxAccel is (205 - 30) << 4 = 2800. Unlike a checkpoint change, this value is not capped
		// at 3200.
		speedStep = RaceCanvas.finishOrder[level] * 2 + (2 - RaceCanvas.difficulty) * 3;
		distance = 280 - RaceCanvas.finishOrder[level] * 55;
		distanceFrac = distance << 3;
		// Even and odd finish orders start on opposite sides.
		if (RaceCanvas.finishOrder[level] % 2 == 0) {
			tilt = -50;
		} else {
			tilt = 50;
		}
		diff = 0;
		speed = 0;
		nextCheckpoint = RaceCanvas.hud.segments[0];
		maxAccel = 205 - speedStep * 3;
		maxAccel <<= 4;
		// A positive start means the first step cannot count as moving from behind to ahead.
		oldRelativePos = 10;
	}

	public final void stepPhysics() {
		// Straight segment: within 100 of its end, speed is pulled toward maxAccel. Farther away,
		// it gains 50 - speedStep per frame while diff is 0.
		int dz = nextCheckpoint.finishDistance - distance;
		if (nextCheckpoint.direction == 0) {
			if (dz < 100) {
				if (speed > maxAccel) {
					speed -= 60;
				} else {
					speed += 50;
					if (speed >= maxAccel) {
						speed = maxAccel - 1;
					}
				}
			} else {
				if (diff == 0) {
					speed += 50 - speedStep;
				}
				if (speed > 3200) {
					speed = 3200;
				}
			}
		} else {
			// In a curve speed never rises: above the cap it loses 80 per frame, and at exactly
			// the cap it becomes maxAccel - 1.
			if (speed > maxAccel) {
				speed -= 80;
			} else {
				if (speed >= maxAccel) {
					speed = maxAccel - 1;
				}
			}
		}
		int deltaScale = Engine.frameDelta;
		int speedPx = (speed / 20);
		// At speed 3200 with a frameDelta of 170 this adds 160 eighths, which is 20 distance
		// units.
		distanceFrac += speedPx * deltaScale / 170;
		distance = distanceFrac >> 3;
		// In a curve, diff moves one step per frame toward ±7 until the last 100 units, then
		// relaxes toward 0. On a straight within 90 of a curve, tilt and diff lean into the coming
		// direction instead.
		if (nextCheckpoint.direction != 0) {
			if (dz > 100) {
				if (nextCheckpoint.direction < 0) {
					if (diff > -7) {
						diff--;
					}
				} else {
					if (diff < 7) {
						diff++;
					}
				}
			} else {
				if (diff != 0) {
					if (diff > 0) {
						diff--;
					} else {
						diff++;
					}
				}
			}
		} else {
			if (dz < 90 && nextCheckpoint.leader.direction != 0) {
				if (nextCheckpoint.leader.direction < 0) {
					if (tilt > -60) {
						tilt--;
					}
					if (diff > -7) {
						diff--;
					}
				} else {
					if (tilt < 60) {
						tilt++;
					}
					if (diff < 7) {
						diff++;
					}
				}
			} else {
				if (diff != 0) {
					if (diff > 0) {
						diff--;
					} else {
						diff++;
					}
				}
			}
		}
		// At most one checkpoint is passed per frame.
		if (distance > nextCheckpoint.finishDistance) {
			nextCheckpoint = nextCheckpoint.leader;
			// Each checkpoint's speedLimit sets the new speed cap, never above 3200.
			maxAccel = nextCheckpoint.speedLimit - speedStep * 3;
			maxAccel <<= 4;
			if (maxAccel > 3200) {
				maxAccel = 3200;
			}
			checkpointsPassed++;
			if (checkpointsPassed >= RaceCanvas.hud.segmentsPerLap) {
				checkpointsPassed = 0;
				// Subtracting the lap length keeps distance within a single lap, and distanceFrac
				// is rebuilt from it.
				distance -= RaceCanvas.hud.lapLength;
				distanceFrac = distance << 3;
				lapsPassed++;
			}

		}
		if (lapsPassed == RaceCanvas.race.lapCount) {
			relativePos = distance - RaceCanvas.race.trackPosition;
		} else {
			// Each lap short of lapCount moves the bike back one lap length: with 3 laps, lap 1
			// and length 1000, the offset is -2000.
			relativePos = distance - RaceCanvas.race.trackPosition + (lapsPassed - RaceCanvas.race.lapCount) * RaceCanvas.hud.lapLength;
		}
		if (relativePos >= 0) {
			// On moving from behind to ahead, a bike within 20 of lean >> 8 is pushed 25 to the
			// other side. With lean 2560 (10) and tilt 15, tilt becomes -15.
			if (oldRelativePos < 0) {
				int distance = tilt - (RaceCanvas.race.lean >> 8);
				if (distance < 20 && distance > -20) {
					if (RaceCanvas.race.lean > 0) {
						tilt = (RaceCanvas.race.lean >> 8) - 25;
					} else {
						tilt = (RaceCanvas.race.lean >> 8) + 25;
					}
				}
			}
		}
		oldRelativePos = relativePos;
	}

	/**
	 * Draws a procedural (entity) player.
	 * 
	 * @param g
	 *            The Graphics instance.
	 */
	private final void drawEntity(Graphics g) {
		RaceCanvas.instance.rankings.paintEntity(g, this);
	}

}
