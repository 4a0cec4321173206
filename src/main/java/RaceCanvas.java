/*
 * Runs one race screen on a MIDP canvas. It composes each frame of a pseudo-3D road, the opponent
 * bikes, a banner and the HUD into an offscreen 101x80 image, drives the game loop, handles keys
 * and keeps race results and options. startRun or resumeGame starts run once on a new thread. From
 * then on run requeues itself with callSerially about every 50 ms until paused is set; it then
 * frees HUD caches and, after a finished race, records championship points and opens the next
 * screen. Options, best times and a championship snapshot live in record 1 of the "Options" record
 * store, written by encodeOptions and read by loadOptions in the same field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

class RaceCanvas extends Canvas implements Runnable, GameConstants {
    /**
     * Best lap per track, indexed by trackIndex and stored at ten times lapTimeTenths: resetRace
     * divides by 10 and updateRace multiplies back, so 600 gives a starting target of 60.
     */
    public static long[] bestTimes = {
        600, 600, 600
    };
    /**
     * Selects the colours and the best-time slot; encodeOptions resets any value above 2 to 0
     * before saving.
     */
    public static int trackIndex = 0;
    /**
     * Mode 1 is a solo race with no opponents and mode 2 is the championship scored by
     * recordScores; any other value runs the default four-opponent race.
     */
    static int mode = 0;
    static int difficulty = 0;
    static boolean autoBrake = true;
    static boolean autoAccel = true;
    static boolean soundOn = true;
    static int lineColor;
    static int grassColor;
    
    /**
     * Maps a place slot to a driver id, where 0 is the player; resetRace fills it and shuffleRanks
     * overwrites it when the race ends.
     */
    public static int[]   finishOrder = new int[5];
    /**
     * Championship table with one row per driver as {driver id, points}, kept sorted by
     * recordScores.
     */
    public static int[][] standings   = new int[5][2];
    
    static int totalScore;
    int         score;
    
    static int[] checkpointTimes = {
        180012, 186000, 192000
    };
    static int[] savedOrder = {
        0, 1, 2, 3, 4
    };
    static String labelText = GameConstants.SHARED_INSTANCE.strings[10];
    /**
     * Championship snapshot: backupState writes it, restoreState reads it back, and the option
     * record persists the whole group.
     */
    boolean     hasSavedState   = false;
    public int  savedScore;
    public int[] savedRanks    = new int[5];
    public int[][] savedStandings = new int[5][2];
    public int  savedDifficulty;
    public int  savedTrack;
    
    static String[] playerNames = {
        "Alex", "Max", "Phill"
    };
    
    static RaceCanvas instance;
    static Hud        hud;
    static Engine     race;
    
    /**
     * Opponent bikes; carCount (4, or 0 in solo mode) bounds every loop over them.
     */
    Motorbike[]    cars        = new Motorbike[4];
    SpriteRenderer rankings;
    Motorbike      banner;
    Image          arrowImage;
    static Image   background;
    int            carCount     = 4;
    /**
     * Completed laps that end the race: 2 normally, 9 in solo mode.
     */
    int            finishThreshold;
    long           lapTimeTenths;
    long pauseStart;
    /**
     * Starts true, so a run() before startRun only frees caches and returns.
     */
    boolean        paused      = true;
    boolean        raceFinished = false;
    static boolean visible    = true;
    /**
     * Set to 5 by resetRace and lowered once a second by tickCountdown; the race does not tick
     * while it is nonzero.
     */
    int            countdown;
    /**
     * Road width per row, scaled by 64: row 0 holds 10560 (165 px) and row 35 holds 1005 (15 px).
     */
    int[]          trackCurveBase = new int[36];
    int            cameraBase;
    int            cameraBaseFar;
    /**
     * Screen x of the road edges per row; row j is drawn at y 72 - j.
     */
    int[]          leftEdgeX   = new int[36];
    int[]          rightEdgeX  = new int[36];
    int[]          curveLeft   = new int[36];
    int[]          curveRight  = new int[36];
    Image          frame;
    Graphics       frameGraphics;
    /**
     * Length and head of the draw chain, linked through each bike's leader field from the largest
     * relativePos down.
     */
    int            visibleCount;
    Motorbike      firstDrawn;
    long memoryAtStart;
    /**
     * Kerb stripe width per road row, narrowing from 6 px near to 2 px at the horizon.
     */
    final int[] stripeWidths = {
        6, 6, 6, 6, 6, 6, 6, 5, 5, 5, 5, 5, 5, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 3, 3, 3, 2, 2, 2, 2, 2, 2
    };
    /**
     * Mirrored edges for the foreground rows below y 70; only indices 0..10 are written.
     */
    int[]          leftBars    = new int[12];
    int[]          rightBars   = new int[12];
    /**
     * Dash band state for rows -10..31, stored at row + 10 by drawDashes; drawTrack paints a kerb
     * red where it is 0 and white otherwise.
     */
    int[]          redFlags    = new int[50];
    static RecordStore optionStore = null;
    public static final String[] opponentNames = new String[] {
        "V. Rossi", "M. Biaggi", "S. Nakano", "C. Checa", "N. Abe", "A. Criville", "S. Gibernau", "T. Ukawa", "K. Roberts", "G. McCoy"
    };

    public RaceCanvas() {
        // Must be set before openOptionStore below, because loadOptions writes the snapshot fields
        // through RaceCanvas.instance.
        instance = this;
        background = loadImage("/bkg1.png");
        race       = new Engine();
        rankings   = new SpriteRenderer();
        hud        = new Hud();
        arrowImage = loadImage("/s_all.png");
        for (int i = 0; i < carCount; i++) {
            cars[i] = new Motorbike(i + 1);
        }
        for (int i = 0; i < 36; i++) {
            trackCurveBase[i] = 10560 - 273 * i;
        }
        openOptionStore();
        loadBanner();
        // paint composes every layer into this image and copies it to the screen with a single
        // drawImage.
        frame         = Image.createImage(101, 80);
        frameGraphics = frame.getGraphics();
    }

    final void loadBanner() {
        System.gc();
        banner = new Motorbike("/baner.png");
    }

    // time is given in hundredths of a second; output is m:ss:t
    public static final String formatTime(long time) {
        // Example: 12345 gives minutes 2, seconds 345 / 100 = 3 (padded to "03") and hundredths
        // 45, whose tens digit 4 is shown, so "2:03:4".
        long minutes = time / 60 / 100;
        long seconds = (time % 6000) / 100;
        long hundredths = time % 100;
        return minutes + ":" + (seconds > 9 ? "" : "0") + seconds + ":" + hundredths / 10 % 10;
    }


    public final void resetRace() {
        hud.clear();
        lapTimeTenths = bestTimes[trackIndex] / 10L;
        // Each track gets its own dash and grass colour pair; any index above 1 uses the third
        // pair.
        if (trackIndex == 0) {
            lineColor = 14926886;
            grassColor = 10827008;
        } else if (trackIndex == 1) {
            lineColor = 3336754;
            grassColor = 1351700;
        } else {
            lineColor = 1475350;
            grassColor = 3336754;
        }
        boolean soloRace;
        switch (mode) {
        case 1:
            carCount          = 0;
            soloRace          = true;
            finishThreshold   = 9;
            break;
        default:
            carCount          = 4;
            soloRace          = false;
            finishThreshold   = 2;
            // With carCount 4 the array becomes 4,3,2,1,0, so the player starts in the last slot.
            for (int i = 0; i < carCount + 1; i++) {
                finishOrder[i] = carCount - i;
            }
            for (int i = 0; i < carCount; i++) {
                cars[i].reset();
            }
            break;
        }
        race.reset(soloRace);
        hud.raceMode = soloRace;
        hud.refresh();
        raceFinished = false;
        // Here lapStartTime serves as the countdown clock; tickCountdown restarts it each second,
        // so at the end it marks the race start.
        race.lapStartTime = System.currentTimeMillis();
        // Puts the banner 250 track units ahead of the player.
        banner.setPosition(race.trackPosition + 250, 92);
        countdown  = 5;
        rankings.animState = 6;
        hud.setTime(lapTimeTenths);
    }

    public final void startRun() {
        MotoGP.onProgress(2);
        pauseAndClear();
        // Restarts the clock after the 300 ms wait in pauseAndClear, so the countdown does not
        // lose that time.
        race.lapStartTime = System.currentTimeMillis();
        Thread loopThread = new Thread(this);
        
        memoryAtStart = Runtime.getRuntime().freeMemory();
        // One physics step and bike update build the draw list before the first paint.
        race.updatePhysics();
        for (int i = 0; i < carCount; i++) {
            cars[i].update();
        }
        banner.update();
        rebuildVisibleList();
        // Cleared before the thread starts, so run takes the loop branch rather than the cleanup
        // branch.
        paused      = false;
        loopThread.start();
        loopThread = null;
    }

    public final void markPaused() {
        // The next run() sees the flag, frees the HUD caches and stops requeueing itself, which
        // ends the loop.
        paused = true;
    }

    public final void recordPauseTime() {
        // resumeGame subtracts this time, so recordPauseTime must come before resumeGame.
        pauseStart = System.currentTimeMillis();
        markPaused();
    }

    public final void resumeGame() {
        MotoGP.onProgress(2);
        hud.resetHud();
        pauseAndClear();
        // Example: a 4000 ms pause moves lapStartTime 4000 ms later, so elapsed race time leaves
        // out the pause.
        race.lapStartTime += System.currentTimeMillis() - pauseStart;
        // Resets the frame clock, so the first frame after resuming does not count the pause as
        // one long step.
        Engine.lastFrameTime = System.currentTimeMillis();
        race.currentTime = Engine.lastFrameTime;
        Thread loopThread = new Thread(this);
        memoryAtStart = Runtime.getRuntime().freeMemory();
        paused = false;
        loopThread.start();
        loopThread = null;
    }

    protected final void hideNotify() {
        // Stops the loop whenever the canvas is hidden and, while visible is set, sends the OK
        // command as if the key were pressed.
        recordPauseTime();
        if (visible) {
            MotoGP.commandListener.commandAction(MotoGP.okCommand, this);
        }
    }

    protected final void showNotify() {
        visible = true;
        // Resumes only a paused game; resumeGame relies on the pauseStart stored by hideNotify.
        if (paused) {
            resumeGame();
        }
    }

    public final void run() {
        if (paused) {
            // Drops the HUD caches so the garbage collector can free them while the race is not
            // running.
            hud.panelCache = null;
            hud.digitCache = null;
            hud.textCache = null;
            System.gc();
            if (raceFinished) {
                // Standings are updated before the next screen opens.
                recordScores();
                MotoGP.instance.openNextScreen(race.timedOut);
            }
            return;
        }
        tickCountdown();
        repaint();
        // Waits for paint to finish, so each frame is drawn before the sleep and the next tick.
        serviceRepaints();
        try {
            // Paces the loop to about 20 frames a second, the phone's rate, so frameDelta moves
            // the bike.
            Thread.sleep(50L);
        } catch (Exception e) {}
        // Requeues run on the display event thread; this repeats until paused is set.
        MotoGP.display.callSerially(this);
    }

    public final void paint(Graphics g) {
        frameGraphics.setClip(0, 0, 101, 80 + 1);
        // Row 0 gets one colour and the grass covers y 25 down; the road, dashes and background
        // drawn next go over them.
        frameGraphics.setColor(8380415);
        frameGraphics.fillRect(0, 0, 101, 1);
        frameGraphics.setColor(grassColor);
        frameGraphics.fillRect(0, 1 + 24, 101, 82 - 1 - 24);
        frameGraphics.setClip(0, 0, 101, 82);
        // drawDashes must run first because drawTrack reads the redFlags it fills.
        drawDashes(frameGraphics);
        drawTrack(frameGraphics);
        // Example: headingAngle 6400 gives -(100) - 20 = -120, which is below -100 and wraps to
        // 240.
        int headingImage = -(race.headingAngle >> 6) - 20;
        if (headingImage < -100) {
            headingImage += 360;
        }
        if (headingImage > 360) {
            headingImage -= 360;
        }
        // Anchors 20 (TOP|LEFT) and 24 (TOP|RIGHT) put two copies of the background on either side
        // of x headingImage, so the strip has no gap there.
        frameGraphics.drawImage(background, headingImage, 1, 20);
        frameGraphics.drawImage(background, headingImage, 1, 24);
        Motorbike currentBike = firstDrawn;
        // Walks the chain from the largest relativePos down, so nearer bikes are drawn over
        // farther ones; the clip is restored because a render may change it.
        for (int i = 0; i < visibleCount; i++) {
            currentBike.render(frameGraphics);
            currentBike = currentBike.leader;
            frameGraphics.setClip(0, 0, 101, 80);
        }
        rankings.paintPlayer(frameGraphics, race.gearAssist);
        frameGraphics.setClip(0, 0, 101, 80);
        hud.drawHud(frameGraphics);
        // Shows the arrow only in segment phase 0 within 250 units of the target; the next
        // segment's phase, 0 to 2, shifts the image left 20 px per step to pick a 20x20 frame.
        if (race.currentSegment.phase == 0 && race.distanceToTarget < 250) {
            frameGraphics.setClip(40, 35, 20, 20);
            int arrowSegmentIndex = race.currentSegment.leader.phase;
            if (arrowSegmentIndex <= 2) {
                frameGraphics.drawImage(arrowImage, 40 - 20 * arrowSegmentIndex, 35, 20);
            }
            frameGraphics.setClip(0, 0, 101, this.getHeight());
        }
        if (countdown != 0) {
            // Countdown 5 passes stage -1 and countdown 1 passes stage 3.
            hud.drawCountdown(frameGraphics, (4 - countdown));
        }
        // Draws the soft-key label box at the canvas bottom with string 7 in small bold monospace.
        Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        frameGraphics.setFont(smallFont);
        int lbH = smallFont.getHeight() + 2;
        frameGraphics.setColor(16777215);
        frameGraphics.fillRect(0, this.getHeight() - lbH, 40, lbH + 4);
        frameGraphics.setColor(0);
        frameGraphics.drawString(GameConstants.SHARED_INSTANCE.strings[7], 1, this.getHeight() - lbH + 1, 4 | 16);
        // Anchor 4 | 16 is LEFT|TOP, so the frame lands at the canvas origin.
        g.drawImage(frame, 0, 0, 4 | 16);
    }


    protected final void keyPressed(int keyCode) {
        // Key -1 sends the OK command.
        if (keyCode == -1) {
            MotoGP.commandListener.commandAction(MotoGP.okCommand, this);
        }
        // Keypad digits and the negative device codes set the same flags, which stay set until
        // keyReleased clears them.
        if (keyCode == Canvas.KEY_NUM4 || keyCode == -61) {
            race.steerLeft = true;
        }
        if (keyCode == Canvas.KEY_NUM6 || keyCode == -62) {
            race.steerRight = true;
        }
        if (keyCode == Canvas.KEY_NUM2 || keyCode == -59) {
            race.accelerating = true;
        }
        if (keyCode == Canvas.KEY_NUM8 || keyCode == -60) {
            race.braking = true;
        }
    }

    protected final void keyReleased(int keyCode) {
        // Mirrors keyPressed for the four driving flags; key -1 has no release action.
        if (keyCode == Canvas.KEY_NUM4 || keyCode == -61) {
            race.steerLeft = false;
        }
        if (keyCode == Canvas.KEY_NUM6 || keyCode == -62) {
            race.steerRight = false;
        }
        if (keyCode == Canvas.KEY_NUM2 || keyCode == -59) {
            race.accelerating = false;
        }
        if (keyCode == Canvas.KEY_NUM8 || keyCode == -60) {
            race.braking = false;
        }
    }

    /**
     * Places the player (id 0) at slot carsAhead, which rebuildVisibleList keeps equal to the
     * number of cars ahead. Cars ahead fill the slots above it from carsAhead-1 upward, and cars
     * behind fill from slot carCount downward. For example, with 4 cars and carsAhead 1, the
     * player is in slot 1, the car ahead is in slot 0, and the three behind are in slots 4, 3 and
     * 2.
     */
    final void shuffleRanks() {
        finishOrder[race.carsAhead] = 0;
        int aheadSlot = race.carsAhead - 1;
        int behindSlot = this.carCount;
        for (int i = 0; i < this.carCount; i++) {
            if (cars[i].relativePos > 0) {
                finishOrder[aheadSlot] = cars[i].level;
                --aheadSlot;
            } else {
                finishOrder[behindSlot] = cars[i].level;
                --behindSlot;
            }
        }
        final Random random = new Random();
        // Difficulty 0 gives 30 and difficulty 2 gives 20. nextInt() % spread can be negative, so
        // the value passed to normalizeAngle lies in -(spread-1)..spread-1.
        int spread = 30 - 5 * difficulty;
        // randomly swap neighbouring opponents, weighted by their place
        for (int j = 0; j < this.carCount; ++j) {
            int current = j;
            int next = j + 1;
            // The player's slot is never moved: a 0 in the current slot skips the step, and a 0 in
            // the next slot makes the comparison jump over it, ending the loop when that passes
            // slot carCount.
            if (finishOrder[current] != 0) {
                if (finishOrder[next] == 0) {
                    next++;
                    if (next > this.carCount) {
                        break;
                    }
                }
                int currentWeight = hud.normalizeAngle(random.nextInt() % spread);
                int nextWeight = hud.normalizeAngle(random.nextInt() % spread);
                // The place factor is 6 for slot 0 and 5 for slot 1, and so on. A car moved down
                // can be compared again at the next j, so it may fall several places in one pass.
                if ((6 - current) * currentWeight < (6 - next) * nextWeight) {
                    int swap = finishOrder[current];
                    finishOrder[current] = finishOrder[next];
                    finishOrder[next] = swap;
                }
            }
        }
    }

    private final void recordScores() {
        // Points are kept only in championship mode 2.
        if (mode != 2) {
            return;
        }
        // Points by slot: first place 10, then 7, 5, 2, and 0 for last.
        final int[] points = {
            10, 7, 5, 2, 0
        };
        if (trackIndex == 0) {
            // The first track reseeds the table: finishOrder 2,0,1,4,3 gives rows (2,10), (0,7),
            // (1,5), (4,2), (3,0).
            for (int i = 0; i < 5; ++i) {
                standings[i][0] = finishOrder[i];
                standings[i][1] = points[i];
            }
            // The first track resets score to the race time; later tracks add to it.
            score = (int) Engine.totalTime;
        } else {
            for (int i = 0; i < 5; i++) {
                int driver = standings[i][0];
                int place;
                // place is the slot where this driver finished in this race.
                for (place = 0; place < 5 && finishOrder[place] != driver; ++place) {}
                final int[] row = standings[i];
                row[1] += points[place];
            }
            int firstIndex = 0;
            int lastIndex = 4;
            // sort by points descending, ties by driver id ascending
            for (int i = 0; i < 5; ++i) {
                for (int j = i; j < 5; ++j) {
                    // Each pass moves the best remaining row into slot i. Example: drivers 3 and 1
                    // both on 12 points end up with driver 1 first.
                    if (standings[j][1] > standings[i][1] || (standings[j][1] == standings[i][1] && standings[j][0] < standings[i][0])) {
                        int swap = standings[j][1];
                        standings[j][1] = standings[i][1];
                        standings[i][1] = swap;
                        swap = standings[j][0];
                        standings[j][0] = standings[i][0];
                        standings[i][0] = swap;
                    }
                }
            }
            score += (int) Engine.totalTime;
            // After the third track, totalScore becomes ten times the summed race times.
            if (trackIndex == 2) {
                totalScore = score * 10;
            }
        }
    }


    public final void updateRace() {
        if (race.completedLaps > 0) {
            // Example: elapsedTime 5432 gives 54, which beats 60, so the HUD shows 54 and
            // bestTimes becomes 540; the last digit is dropped.
            if (race.elapsedTime / 100L < lapTimeTenths) {
                lapTimeTenths =  race.elapsedTime / 100L;
                hud.setTime(lapTimeTenths);
                bestTimes[trackIndex] = lapTimeTenths * 10L;
            }
            // shuffleRanks runs with raceFinished already true, and from then on
            // rebuildVisibleList stops updating carsAhead.
            if (race.completedLaps >= finishThreshold) {
                raceFinished = true;
                shuffleRanks();
            } else {
                hud.advanceTimer();
            }
        } else {
            hud.advanceTimer();
        }
    }

    public final void pauseAndClear() {
        // Clears the driving flags, so a key held before a pause does not stay pressed after it.
        race.clearInputs();
        System.gc();
        try {
            // Blocks the calling thread for 300 ms; both startRun and resumeGame reset the clocks
            // afterwards.
            Thread.sleep(300L);
        } catch (Exception e) {}
    }

    public final void tickCountdown() {
        // Once the countdown reaches 0, every call advances the engine, the bikes and the banner,
        // then rebuilds the draw list.
        if (countdown == 0) {
            race.tick();
            for (int i = 0; i < carCount; i++) {
                cars[i].update();
            }
            banner.update();
            rebuildVisibleList();
        } else if (System.currentTimeMillis() - race.lapStartTime > 1000) {
            --countdown;
            race.lapStartTime = System.currentTimeMillis();
        }
    }


    private final void rebuildVisibleList() {
        // Rebuilt from empty each frame. Only bikes with relativePos above 0 are counted as ahead
        // and inserted, so bikes behind are neither drawn nor counted.
        visibleCount = 0;
        int aheadCount = 0;
        for (int i = 0; i < carCount; i++) {
            if (cars[i].relativePos > 0) {
                ++aheadCount;
                insertSorted(cars[i]);
            }
        }
        // carsAhead holds the current place as a count of cars ahead, and the HUD shows it as 1
        // + aheadCount. It is frozen once the race is finished, so shuffleRanks sees the final
        // value.
        if (race.carsAhead != aheadCount && !raceFinished) {
            race.carsAhead = aheadCount;
            hud.setPlace(1 + aheadCount);
        }
        // The banner is always offered last, and insertSorted drops it when it is outside 0..200.
        insertSorted(banner);
    }

    // keeps the draw list ordered from farthest to nearest
    private final void insertSorted(Motorbike insertee) {
        int n = insertee.relativePos;
        // Positions outside 0..200 are skipped and not drawn.
        if (n < 0 || n > 200) {
            return;
        }
        if (visibleCount == 0) {
            firstDrawn = insertee;
            visibleCount      = 1;
            firstDrawn.leader = null;
            return;
        }
        Motorbike current = firstDrawn;
        Motorbike previous = firstDrawn;
        for (int i = 0; i < visibleCount; ++i) {
            // Walks down the chain to the first bike with a smaller relativePos. Example: list
            // 150, 80, 20 and insertee 100 go 150, 100, 80, 20; an equal value goes after the
            // existing one.
            if (n > current.relativePos) {
                if (i == 0) {
                    firstDrawn = insertee;
                    firstDrawn.leader = current;
                    ++visibleCount;
                    return;
                }
                previous.leader = insertee;
                insertee.leader = current;
                ++visibleCount;
                return;
            } else {
                previous = current;
                current = previous.leader;
            }
        }
        // No smaller value was found, so the insertee becomes the tail.
        previous.leader = insertee;
        ++visibleCount;
        insertee.leader = null;
    }

    protected final void updateTrackGeometry() {
        // lean shifted right by 8 moves the camera sideways.
        this.cameraBase = -32 - (race.lean >> 8);
        // The 165 offset equals the road width at row 0, so both branches put the edges in the
        // same place at row 0 when the curve offsets are 0.
        cameraBaseFar   = cameraBase + 165;
        // computeView chooses the anchor: true builds each row from the left edge plus the width,
        // false from the right edge minus the width.
        if (race.currentSegment.computeView()) {
            for (int j = 0; j < 36; ++j) {
                leftEdgeX[j]  = cameraBase + (curveLeft[j] >> 7);
                rightEdgeX[j] = leftEdgeX[j] + (trackCurveBase[j] >> 6);
            }
            for (int k = 0; k <= 10; ++k) {
                // Foreground rows k use road rows k + 2, reflected about cameraBase on the left
                // and about cameraBaseFar on the right.
                leftBars[k] = cameraBase - (curveLeft[k + 2] >> 7);
                rightBars[k] = cameraBaseFar * 2 - rightEdgeX[k + 2];
            }
        } else {
            for (int l = 0; l < 36; ++l) {
                rightEdgeX[l] = cameraBaseFar + (curveRight[l] >> 7);
                leftEdgeX[l]  = rightEdgeX[l] - (trackCurveBase[l] >> 6);
            }
            for (int i2 = 0; i2 <= 10; ++i2) {
                rightBars[i2] = cameraBaseFar - (curveRight[i2 + 2] >> 7);
                leftBars[i2]  = cameraBase * 2 - leftEdgeX[i2 + 2];
            }
        }
    }

    public final void drawTrack(final Graphics graphics) {
        this.updateTrackGeometry();
        graphics.setColor(128, 128, 128);
        // Road rows go up the screen from y 72; near rows are filled 3 px thick every third row,
        // middle rows 2 px every second row and far rows 1 px each, with row 8 covered by both of
        // the first two loops.
        for (int j = 2; j < 9; j += 3) {
            graphics.fillRect(this.leftEdgeX[j], 70 - j + 2, this.rightEdgeX[j] - this.leftEdgeX[j], 3);
        }
        for (int j = 8; j < 19; j += 2) {
            graphics.fillRect(this.leftEdgeX[j], 70 - j + 2, this.rightEdgeX[j] - this.leftEdgeX[j], 2);
        }
        for (int j = 19; j < 36; ++j) {
            graphics.fillRect(this.leftEdgeX[j], 70 - j + 2, this.rightEdgeX[j] - this.leftEdgeX[j], 1);
        }
        for (int k = 2; k <= 10; k += 3) {
            // Fills the foreground bars at y 72, 75 and 78, inset by 1 px each side.
            graphics.fillRect(this.leftBars[k] + 1, 70 + k, this.rightBars[k] - this.leftBars[k] - 2, 3);
        }
        for (int l = 0; l < 36; ++l) {
            // Kerb colour follows the dash band of the same row, so kerbs and dashes change
            // together.
            if (this.redFlags[10 + l] == 0) {
                graphics.setColor(255, 0, 0);
            } else {
                graphics.setColor(255, 255, 255);
            }
            graphics.fillRect(this.leftEdgeX[l], 70 - l + 2, this.stripeWidths[l], 1);
            graphics.fillRect(this.rightEdgeX[l] - this.stripeWidths[l], 70 - l + 2, this.stripeWidths[l], 1);
        }
        for (int i = 2; i <= 10; i += 3) {
            // redFlags[10 - i] holds the band state of dash row -i, the mirrored row below the
            // horizon.
            if (this.redFlags[10 - i] == 0) {
                graphics.setColor(255, 0, 0);
            } else {
                graphics.setColor(255, 255, 255);
            }
            graphics.fillRect(this.leftBars[i], 70 + i, 6, 3);
            graphics.fillRect(this.rightBars[i] - 6, 70 + i, 6, 3);
        }
        if (race.controlLock == 0) {
            // Start stripes are drawn only while controlLock is 0 and the point at 310 lies 0 to
            // 399 units ahead; Hud.indexAt gives the screen row, which must be 1..35.
            final int distance = 310 - race.trackPosition;
            if (distance >= 0 && distance < 400) {
                final int row = Hud.indexAt(distance);
                if (row > 0 && row < 36) {
                    drawStripes(row, graphics);
                }
            }
        }
    }

    protected final void drawStripes(final int row, final Graphics graphics) {
        graphics.setColor(255, 255, 255);
        int left = this.leftEdgeX[row];
        // Example: a road 62 px wide gives quarters of (62 - 2) / 4 = 15 and gap 15 / 3 = 5. Each
        // step fills quarters 0 and 2, then quarters 1 and 3 gap rows further, which makes a
        // checker.
        int gap = (this.rightEdgeX[row] - left - 2) / 4 / 3;
        int limit = gap;
        for (int i = 0; i < limit; i += 2) {
            int stripeRow = row - i;
            if (stripeRow < 0) {
                return;
            }
            left = this.leftEdgeX[stripeRow];
            int segWidth = (this.rightEdgeX[stripeRow] - left - 2) / 4;
            graphics.fillRect(left + 1, 75 - row + i, segWidth, 2);
            graphics.fillRect(left + segWidth * 2 + 1, 75 - row + i, segWidth, 2);
            stripeRow -= gap;
            if (stripeRow >= 0) {
                left = this.leftEdgeX[stripeRow];
                segWidth = (this.rightEdgeX[stripeRow] - left - 2) / 4;
                graphics.fillRect(left + segWidth + 1, 75 - row + gap + i, segWidth, 2);
                graphics.fillRect(left + segWidth * 3 + 1, 75 - row + gap + i, segWidth, 2);
            }
        }
    }


    public final void drawDashes(Graphics g) {
        g.setColor(lineColor);
        int y0 = -14;
        int pos = race.trackPosition;

        // Example: pos 30 gives pos % 26 = 4, so threshold starts at 16 and drawState at (30 / 26)
        // % 2 = 1. A band already open at row -10 closes with height measured from y0 = -14.
        int blanking = 26 - (pos % 26) - 6;
        int drawState = (pos / 26) % 2;
        int threshold = blanking;

        for (int i = -10; ; i++) {
            // Rows below the horizon use the mirrored, negated angle, so Hud.segmentOffsets must be
            // indexable up to 31.
            int angle = (i > 0) ? Hud.segmentOffsets[i] : -Hud.segmentOffsets[-i];
            // Each time the row offset passes the threshold, the band state flips and the
            // threshold moves 26 on. Turning on records the start row, and turning off fills the
            // rows since then.
            if (angle > threshold) {
                threshold += 26;
                if (drawState == 0) {
                    drawState = 1;
                    y0 = i;
                } else {
                    drawState = 0;
                    int h = i - y0;
                    g.fillRect(0, 70 - i - 1, 101, h);
                }
            }
            // Every row's state is stored, whether or not a band was filled there.
            redFlags[i + 10] = drawState;
            if (i == 31) break;
        }
    }


    public final boolean restoreState() {
        // With no snapshot nothing changes and the method returns false.
        if (hasSavedState) {
            score = savedScore;
            for (int i = 0; i < 5; i++) {
                savedOrder[i] = savedRanks[i];
            }
            for (int j = 0; j < 5; j++) {
                standings[j][0] = savedStandings[j][0];
                standings[j][1] = savedStandings[j][1];
            }
            difficulty = savedDifficulty;
            trackIndex = savedTrack;
            // A restored snapshot always resumes the championship.
            mode = 2;
        }
        return hasSavedState;
    }


    public final boolean backupState() {
        savedScore = score;
        for (int i = 0; i < 5; i++) {
            savedRanks[i] = savedOrder[i];
        }
        for (int j = 0; j < 5; j++) {
            savedStandings[j][0] = standings[j][0];
            savedStandings[j][1] = standings[j][1];
        }
        savedDifficulty = difficulty;
        savedTrack = trackIndex;
        hasSavedState = true;
        // The snapshot stays in memory even when saving fails; the return value reports only
        // whether the record was written.
        return saveOptions();
    }


    private void loadOptions(final byte[] buffer) {
        try {
            // Reads fields in exactly the order encodeOptions writes them, so a change to either
            // method must be made to both. An exception stops the read silently, and the fields
            // read so far keep their new values.
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(buffer));
            autoBrake = dataInputStream.readBoolean();
            autoAccel = dataInputStream.readBoolean();
            soundOn = dataInputStream.readBoolean();
            for (int i = 0; i < 3; ++i) {
                RaceCanvas.bestTimes[i] = dataInputStream.readLong();
            }
            RaceCanvas.savedOrder[0] = dataInputStream.readInt();
            RaceCanvas.trackIndex = dataInputStream.readInt();
            RaceCanvas.difficulty = dataInputStream.readInt();
            for (int j = 0; j < RaceCanvas.playerNames.length; ++j) {
                final int nameLength = dataInputStream.readInt();
                // A stored length of 0 keeps the default name.
                if (nameLength > 0) {
                    RaceCanvas.playerNames[j] = "";
                    for (int k = 0; k < nameLength; ++k) {
                        RaceCanvas.playerNames[j] += dataInputStream.readChar();
                    }
                }
            }
            for (int l = 0; l < RaceCanvas.checkpointTimes.length; ++l) {
                RaceCanvas.checkpointTimes[l] = dataInputStream.readInt();
            }
            RaceCanvas.instance.hasSavedState = dataInputStream.readBoolean();
            RaceCanvas.instance.savedScore = dataInputStream.readInt();
            for (int rank = 0; rank < 5; ++rank) {
                RaceCanvas.instance.savedRanks[rank] = dataInputStream.readInt();
            }
            for (int row = 0; row < 5; ++row) {
                RaceCanvas.instance.savedStandings[row][0] = dataInputStream.readInt();
                RaceCanvas.instance.savedStandings[row][1] = dataInputStream.readInt();
            }
            RaceCanvas.instance.savedDifficulty = dataInputStream.readInt();
            RaceCanvas.instance.savedTrack = dataInputStream.readInt();
            dataInputStream.close();
        } catch (Exception ex) {}
    }

    private byte[] encodeOptions() {
        byte[] byteArray = null;
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeBoolean(RaceCanvas.autoBrake);
            dataOutputStream.writeBoolean(RaceCanvas.autoAccel);
            dataOutputStream.writeBoolean(RaceCanvas.soundOn);
            for (int i = 0; i < 3; ++i) {
                dataOutputStream.writeLong(RaceCanvas.bestTimes[i]);
            }
            dataOutputStream.writeInt(RaceCanvas.savedOrder[0]);
            // Changes trackIndex itself as well as the saved value.
            if (RaceCanvas.trackIndex > 2) {
                RaceCanvas.trackIndex = 0;
            }
            dataOutputStream.writeInt(RaceCanvas.trackIndex);
            dataOutputStream.writeInt(RaceCanvas.difficulty);
            for (int j = 0; j < RaceCanvas.playerNames.length; ++j) {
                dataOutputStream.writeInt(RaceCanvas.playerNames[j].length());
                // Each name is its length followed by 2-byte chars, which the readChar loop in
                // loadOptions reads back.
                dataOutputStream.writeChars(RaceCanvas.playerNames[j]);
            }
            for (int k = 0; k < RaceCanvas.checkpointTimes.length; ++k) {
                dataOutputStream.writeInt(RaceCanvas.checkpointTimes[k]);
            }
            dataOutputStream.writeBoolean(RaceCanvas.instance.hasSavedState);
            dataOutputStream.writeInt(RaceCanvas.instance.savedScore);
            for (int l = 0; l < 5; ++l) {
                dataOutputStream.writeInt(RaceCanvas.instance.savedRanks[l]);
            }
            for (int row = 0; row < 5; ++row) {
                dataOutputStream.writeInt(RaceCanvas.instance.savedStandings[row][0]);
                dataOutputStream.writeInt(RaceCanvas.instance.savedStandings[row][1]);
            }
            dataOutputStream.writeInt(RaceCanvas.instance.savedDifficulty);
            dataOutputStream.writeInt(RaceCanvas.instance.savedTrack);
            // If writing throws, the method returns null, and the length access in saveOptions
            // then fails inside its try, so the save reports false.
            byteArray = byteArrayOutputStream.toByteArray();
            dataOutputStream.close();
        } catch (Exception ex) {}
        return byteArray;
    }

    final void openOptionStore() {
        try {
            // Creates the store when it does not exist; any failure leaves the defaults in place.
            optionStore = RecordStore.openRecordStore("Options", true);
            if (optionStore != null && optionStore.getNumRecords() > 0) {
                // All settings live in the single record with id 1.
                this.loadOptions(RaceCanvas.optionStore.getRecord(1));
            }
        } catch (Exception e) {
        }
    }

    public final boolean saveOptions() {
        int stored = 0;
        if (RaceCanvas.optionStore != null) {
            final byte[] encodeOptions = this.encodeOptions();
            try {
                if (RaceCanvas.optionStore.getNumRecords() == 0) {
                    // In an empty store the first added record gets id 1, which later saves
                    // overwrite.
                    RaceCanvas.optionStore.addRecord(encodeOptions, 0, encodeOptions.length);
                } else {
                    RaceCanvas.optionStore.setRecord(1, encodeOptions, 0, encodeOptions.length);
                }
                stored = 1;
            } catch (Exception ex) {}
        }
        return stored == 1;
    }

    public final void closeOptionStore() {
        if (RaceCanvas.optionStore != null) {
            try {
                // Writes the current options before closing the store.
                saveOptions();
                RaceCanvas.optionStore.closeRecordStore();
            } catch (Exception ex) {}
        }
    }

    // retries up to five times, falls back to a 1x1 image
    static final Image loadImage(final String s) {
        Image image = null;
        int loaded = 0;
        for (int i = 0; i < 5; ++i) {
            try {
                image = Image.createImage(s);
                loaded = 1;
            } catch (Exception ex) {
                loaded = 0;
            }
            if (loaded != 0) {
                break;
            }
        }
        // When all five attempts fail, a 1x1 image is returned so callers never get null.
        if (image == null) {
            image = Image.createImage(1, 1);
        }
        return image;
    }
}
