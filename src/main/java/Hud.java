import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The circuit being raced, as a closed chain of Racer segments, the view tables that turn a
 * distance ahead into a road row, and the race HUD: place, lap, lap time, best lap and the start.
 */
final class Hud implements GameConstants {
    /**
     * Africa, Valencia and Rio as triples: {0, length, speed} for a straight and {radius, angle,
     * speed} for a bend, a positive radius turning right. Speeds are in engineSpeed >> 4 units; a
     * straight takes the speed of the bend it leads to, and the last one, which leads into the
     * first, top speed. The turns add up to 360 or -360, and each lap is as long as the track
     * screen's InfoScreen.distances.
     */
    private static final int[][] circuits = {
        {0, 600, 115, 270, 90, 115, 0, 200, 115, 270, 90, 115, 0, 150, 115, -270, 45, 115,
            0, 250, 150, 450, 90, 150, 0, 200, 105, 270, 135, 105, 0, 444, 210},
        {0, 450, 150, -450, 90, 150, 0, 120, 115, -270, 90, 115, 0, 150, 115, 270, 60, 115,
            0, 120, 105, -270, 120, 105, 0, 100, 150, -450, 60, 150, 0, 100, 115, -270, 60, 115,
            0, 236, 210},
        {0, 500, 185, 800, 90, 185, 0, 150, 115, 270, 90, 115, 0, 150, 150, -450, 60, 150,
            0, 100, 105, 270, 120, 105, 0, 150, 150, 450, 120, 150, 0, 226, 210},
    };

    /**
     * Distance ahead of the bike shown on road row j (drawn at y = 72 - j). RaceCanvas narrows the
     * road from 165 px at row 0 to 15 px at row 35, and a width that falls as 21 / (distance + 21)
     * puts row j at 5733 * j / (10560 - 273 * j): row 0 under the bike, row 35 at 199.
     */
    static final int[] segmentOffsets = new int[36];

    static {
        for (int j = 0; j < 36; j++) {
            segmentOffsets[j] = 5733 * j / (10560 - 273 * j);
        }
    }

    /**
     * Sideways offset of a bend at distance 2 * index ahead, in 1/128 px: a circle of radius r
     * leaves the tangent by about distance * distance / (2 * r).
     */
    static final int[] curve270 = curveTable(270);
    static final int[] curve450 = curveTable(450);
    static final int[] curve800 = curveTable(800);

    Racer[] segments;
    int segmentsPerLap;
    int lapLength;
    /**
     * True in the solo Time Attack, where there is no place to show.
     */
    boolean raceMode;
    /**
     * Place and lap, running lap time and best lap, each drawn once into an image and drawn again
     * only when it changes or after the race drops the images.
     */
    Image panelCache;
    Image digitCache;
    Image textCache;
    private int place;
    private int lap;
    private long bestTenths;
    private long shownTenths;

    private static int[] curveTable(int radius) {
        int[] table = new int[segmentOffsets[35] / 2 + 1];
        for (int i = 0; i < table.length; i++) {
            table[i] = i * i * 256 / radius;
        }
        return table;
    }

    /**
     * Lays out the circuit of RaceCanvas.trackIndex for the current difficulty and starts the lap
     * count afresh.
     */
    final void clear() {
        int[] layout = circuits[RaceCanvas.trackIndex];
        segmentsPerLap = layout.length / 3;
        segments = new Racer[segmentsPerLap];
        lapLength = 0;
        int heading = 0;
        for (int i = 0; i < segmentsPerLap; i++) {
            Racer segment = new Racer(this);
            int radius = layout[i * 3];
            if (radius == 0) {
                segment.placeOnStraight(layout[i * 3 + 1], layout[i * 3 + 2]);
            } else {
                segment.placeOnCurve(radius, layout[i * 3 + 1], layout[i * 3 + 2]);
            }
            segment.startHeading = heading;
            if (radius > 0) {
                heading += layout[i * 3 + 1];
            } else if (radius < 0) {
                heading -= layout[i * 3 + 1];
            }
            lapLength += segment.length;
            segment.finishDistance = lapLength;
            if (i > 0) {
                segments[i - 1].leader = segment;
            }
            segments[i] = segment;
        }
        segments[segmentsPerLap - 1].leader = segments[0];
        lap = 0;
    }

    /**
     * The row that shows a distance ahead: the last whose distance is not beyond it, within 0..35.
     */
    static final int indexAt(int distance) {
        int row = 35;
        while (row > 0 && segmentOffsets[row] > distance) {
            row--;
        }
        return row;
    }

    final int normalizeAngle(int value) {
        return value < 0 ? -value : value;
    }

    /**
     * v times the cosine of degrees, for -270..270.
     */
    final int speedComponent(int v, int degrees) {
        degrees = normalizeAngle(degrees);
        if (degrees > 90) {
            return -lateralComponent(v, degrees - 90);
        }
        return lateralComponent(v, 90 - degrees);
    }

    /**
     * v times the sine of degrees, for 0..180, by Bhaskara's approximation.
     */
    final int lateralComponent(int v, int degrees) {
        int p = degrees * (180 - degrees);
        return v * 4 * p / (40500 - p);
    }

    final void setTime(long bestTenths) {
        this.bestTenths = bestTenths;
        textCache = null;
    }

    final void setPlace(int place) {
        this.place = place;
        panelCache = null;
    }

    final void advanceTimer() {
        lap++;
        panelCache = null;
    }

    final void refresh() {
        panelCache = null;
        digitCache = null;
        textCache = null;
    }

    final void resetHud() {
        refresh();
    }

    final void drawHud(Graphics g) {
        if (panelCache == null) {
            String laps = (lap > 0 ? lap : 1) + "/" + RaceCanvas.instance.finishThreshold;
            panelCache = label(raceMode ? laps : place + "/" + (RaceCanvas.instance.carCount + 1) + " " + laps);
        }
        long tenths = RaceCanvas.race.elapsedTime / 100L;
        if (digitCache == null || tenths != shownTenths) {
            shownTenths = tenths;
            digitCache = label(RaceCanvas.formatTime(tenths * 10L));
        }
        if (textCache == null) {
            textCache = label(SHARED_INSTANCE.strings[106] + " " + RaceCanvas.formatTime(bestTenths * 10L));
        }
        g.drawImage(panelCache, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(digitCache, 101, 0, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(textCache, 101, digitCache.getHeight(), Graphics.TOP | Graphics.RIGHT);
    }

    private final Image label(String text) {
        Font font = MotoGP.smallFont;
        Image image = Image.createImage(font.stringWidth(text) + 2, font.getHeight());
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(0xFFFF00);
        g.setFont(font);
        g.drawString(text, 1, 0, Graphics.TOP | Graphics.LEFT);
        return image;
    }

    /**
     * The start: nothing at step -1, then 3, 2, 1 and "Go!".
     */
    final void drawCountdown(Graphics g, int step) {
        if (step < 0) {
            return;
        }
        g.setFont(MotoGP.largeFont);
        g.setColor(0xFFFF00);
        g.drawString(step < 3 ? Integer.toString(3 - step) : SHARED_INSTANCE.strings[33], 50, 30,
                Graphics.TOP | Graphics.HCENTER);
    }
}
