/*
 * Draws the player's bike, its start and finish animations, spray and other bikes by clipping
 * single frames out of horizontal sprite strips. The constructor loads seven strips plus mirrored
 * versions and derives each bike frame's width from where the next frame starts. paintPlayer is
 * the per-frame entry point: it hands over to paintStart while race.controlLock is nonzero and to
 * paintFinished once the race is finished. paintEntity places other bikes. animState and
 * sprayFrame carry animation progress between calls, and all draw helpers turn a frameRects row
 * into a clip rectangle by the same rule.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteRenderer implements GameConstants {
    Image[] images;
    Image[] mirroredImages;
    /**
     * Animation counter: 0 and 1 alternate riding frames, 2 to 6 and 7 to 10 count down through
     * all2 frames, paintFinished toggles it, and paintStart leaves it at 6.
     */
    int animState = 6;
    /**
     * Cycles 0 to 3 while race.rpmLimited is set.
     */
    int sprayFrame = 0;

    // [frameIndex][0..3]: source x, frame width (rows 0-59 computed in the constructor), bottom trim, anchor x
    int[][] frameRects = {
        // m1.png / m1r.png
        {  0,  0,  8,   6},   // 0
        { 29,  0,  6,  34},   // 1
        { 54,  0,  4,  58},   // 2
        { 75,  0,  3,  79},   // 3
        { 96,  0,  1, 100},   // 4
        {113,  0,  0, 119},   // 5
        {129,  0,  0, 137},   // 6
        {145,  0,  0, 151},   // 7
        {159,  0,  0, 166},   // 8
        {175,  0,  0, 183},   // 9
        {191,  0,  1, 203},   // 10
        {208,  0,  3, 224},   // 11
        {229,  0,  4, 245},   // 12
        {250,  0,  6, 268},   // 13
        {275,  0,  8, 297},   // 14

        // m2.png / m2r.png
        {  0,  0,  0,   6},   // 15
        { 29,  0,  0,  34},   // 16
        { 54,  0,  0,  58},   // 17
        { 75,  0,  0,  79},   // 18
        { 96,  0,  0, 100},   // 19
        {113,  0,  0, 119},   // 20
        {129,  0,  0, 137},   // 21
        {145,  0,  0, 151},   // 22
        {159,  0,  0, 166},   // 23
        {175,  0,  0, 183},   // 24
        {191,  0,  0, 203},   // 25
        {208,  0,  0, 224},   // 26
        {229,  0,  0, 245},   // 27
        {250,  0,  0, 268},   // 28
        {275,  0,  0, 297},   // 29

        // m3.png / m3r.png
        {  0,  0,  6,   6},   // 30
        { 22,  0,  4,  27},   // 31
        { 41,  0,  3,  45},   // 32
        { 57,  0,  2,  61},   // 33
        { 72,  0,  1,  76},   // 34
        { 85,  0,  0,  91},   // 35
        { 98,  0,  0, 104},   // 36
        {109,  0,  0, 115},   // 37
        {121,  0,  0, 125},   // 38
        {132,  0,  0, 138},   // 39
        {144,  0,  1, 153},   // 40
        {157,  0,  2, 168},   // 41
        {173,  0,  3, 183},   // 42
        {189,  0,  4, 202},   // 43
        {208,  0,  6, 222},   // 44

         // m4.png / m4r.png
        {  0,  0,  4,   5},   // 45
        { 16,  0,  3,  21},   // 46
        { 29,  0,  2,  33},   // 47
        { 41,  0,  2,  44},   // 48  
        { 52,  0,  1,  54},   // 49
        { 62,  0,  0,  65},   // 50
        { 71,  0,  0,  75},   // 51  
        { 80,  0,  0,  82},   // 52
        { 87,  0,  0,  91},   // 53
        { 95,  0,  0,  99},   // 54
        {104,  0,  1, 110},   // 55
        {114,  0,  2, 121},   // 56
        {125,  0,  2, 132},   // 57
        {137,  0,  3, 145},   // 58
        {150,  0,  4, 161},   // 59

        // all2.png
        {  0, 20,  1,   9},   // 60
        { 20, 20,  1,  29},   // 61 
        { 40, 17,  3,  47},   // 62
        { 57, 16,  0,  63},   // 63
        { 73, 15,  6,  78},   // 64
        // spray.png
        {  0, 16,  0,   8},   // 65
        { 16, 20,  0,  26},   // 66
        { 36, 14,  0,  43},   // 67
        // f_all.png
        {  0, 24,  0,  12},   // 68
        { 24, 31,  9,  39},   // 69
        { 55, 28,  8,  70},   // 70
    };
    int[] imageHeights;
    int[] imageWidths;
    static int spriteCount = 0;

    SpriteRenderer() {
        images = new Image[7];
        mirroredImages = new Image[7];
        imageHeights = new int[7];
        imageWidths = new int[7];

        images[0] = RaceCanvas.loadImage( "/m1.png" );
        images[1] = RaceCanvas.loadImage( "/m2.png" );
        images[2] = RaceCanvas.loadImage( "/m3.png" );
        images[3] = RaceCanvas.loadImage( "/m4.png" );
        images[4] = RaceCanvas.loadImage( "/all2.png" );
        images[5] = RaceCanvas.loadImage( "/spray.png" );
        images[6] = RaceCanvas.loadImage( "/f_all.png" );

        mirroredImages[0] = RaceCanvas.loadImage( "/m1r.png" );
        mirroredImages[1] = RaceCanvas.loadImage( "/m2r.png" );
        mirroredImages[2] = RaceCanvas.loadImage( "/m3r.png" );
        mirroredImages[3] = RaceCanvas.loadImage( "/m4r.png" );
        // all2 and spray have no mirrored file, so the same images fill those slots.
        mirroredImages[4] = images[4];
        mirroredImages[5] = images[5];
        mirroredImages[6] = RaceCanvas.loadImage( "/f_allr.png" );

        for( int i = 0; i < images.length; i++ ) {
            imageHeights[i] = images[i].getHeight();
            // Widths are the image width minus 1, except strips 0 and 1, which are fixed at 303.
            imageWidths[i] = images[i].getWidth() - 1;
            if (i==0||i==1) imageWidths[i] = 303;
        }

        // A bike frame's width is the gap to the next frame's source x; e.g. frame 0 is 29-0=29
        // and frame 1 is 54-29=25. The last frame of a strip uses the strip width, so frame 14 is
        // 303-275=28. Rows 60 to 70 keep the widths written in the table.
        for( int i = 0; i < 14; i++ ) {
            frameRects[i][1] = frameRects[i+1][0] - frameRects[i][0];
        }
        frameRects[14][1] = imageWidths[0] - frameRects[14][0];

        for( int i = 15; i < 29; i++ ) {
            frameRects[i][1] = frameRects[i+1][0] - frameRects[i][0];
        }
        frameRects[29][1] = imageWidths[1] - frameRects[29][0];

        for( int i = 30; i < 44; i++ ) {
            frameRects[i][1] = frameRects[i+1][0] - frameRects[i][0];
        }
        frameRects[44][1] = imageWidths[0] - frameRects[44][0];

        for( int i = 45; i < 59; i++ ) {
            frameRects[i][1] = frameRects[i+1][0] - frameRects[i][0];
        }
        frameRects[59][1] = imageWidths[0] - frameRects[59][0];
    }

    public final void paintStart( Graphics g ) {
        // controlLock counts down the start one step per paint and picks the frame: 20 draws frame
        // 68 at y 73, 19 draws it at y 72 shifted right 1, 18 draws frame 69 at y 73, and lower
        // values draw frame 70 with y alternating 72 and 73.
        int spriteIndex = RaceCanvas.race.controlLock;
        int bobOffset = spriteIndex % 2;
        
        if( spriteIndex >= 19 ) {
            drawFrame( 6, g, 68, 73 - (20 - spriteIndex), bobOffset );
        } else if( spriteIndex < 18 ) {
            drawFrame( 6, g, 70, 73 - bobOffset, 0 );
        } else {
            drawFrame( 6, g, 69, 73 - (18 - spriteIndex) * 2, bobOffset );
        }
        
        // Example: with engineSpeed 0 the start ends once the countdown drops from 13 to 12; with
        // any other speed it runs on to 0.
        RaceCanvas.race.controlLock--;
        // The start ends when the countdown reaches 0, or once it is below 13 while engineSpeed
        // is 0.
        if( RaceCanvas.race.controlLock > 0
                && (RaceCanvas.race.engineSpeed != 0 || RaceCanvas.race.controlLock >= 13) ) return;
        
        // Clamping to 0 makes paintPlayer stop calling here; animState restarts at 6 so riding
        // begins in the all2 countdown.
        RaceCanvas.race.controlLock = 0;
        RaceCanvas.race.recenter();
        animState = 6;
    }

    public final void paintPlayer( Graphics g, int centerX ) {
        if( RaceCanvas.race.controlLock != 0 ) { paintStart( g ); return; }
        if( RaceCanvas.instance.raceFinished ) { paintFinished( g ); return; }

        // glideArc 7 means centerX 0, and 14-glideArc is 7-centerX, so centerX -7 to 7 picks
        // frames 14 down to 0 of the first strip; e.g. centerX 2 gives frame 5.
        int glideArc = 7 + centerX;
        int yPos = 73;
        if( RaceCanvas.race.gearChanged && RaceCanvas.race.lapCount > 1 ) --yPos;

        if( animState < 2 ) {
            // Example: with engineSpeed 20, state 0 becomes 1, is forced to 10, and this paint
            // uses the state-1 drawing; the next four paints show frame 61 while counting 10 down
            // to 6.
            animState++; animState %= 2;
            // Below engineSpeed 32, animState jumps to 10. It then counts down through frame 61 to
            // 6, and from 6 to 2 it only drops while engineSpeed is above 32.
            if( RaceCanvas.race.engineSpeed < 32 ) animState = 10;

            if( animState == 0 ) {
                if( glideArc == 7 && RaceCanvas.race.lapCount > 4 )
                    drawFrame( 4, g, 64, yPos, 0 );
                else drawSprite( 0, g, 14 - glideArc, yPos, 0 );
            } else {
                if( glideArc == 7 && RaceCanvas.race.lapCount > 4 ) {
                    // On state 1 the same frame is cut to its top 15 rows, and frame 22 of the
                    // second strip is drawn at offset 1, ending the paint without spray.
                    drawFrameClipped( 4, g, 64, yPos, 0, 5 );
                    drawSprite( 1, g, 22, yPos, 1 );
                    return;
                } else if( glideArc != 7 ) drawSprite( 0, g, 14 - glideArc, yPos, 0 );
                else {
                    // Centered before lap 5, frame 7 is cut to 18 rows and the rest comes from
                    // frame 22 of the second strip, 15 frames further on.
                    drawSpriteWide( 0, g, 14 - glideArc, yPos, 0, 6 );
                    drawSprite( 1, g, 14 - glideArc + 15, yPos, 0 );
                }
            }

            if( RaceCanvas.race.rpmLimited ) {
                // Spray frames run 65, 66, 67, then 66 again for sprayFrame 3, shifted by
                // -centerX.
                sprayFrame++; sprayFrame %= 4;
                if( sprayFrame == 3 ) drawFrame( 5, g, 66, 73, -centerX );
                else drawFrame( 5, g, 65 + sprayFrame, 73, -centerX );
            }
        } else if( animState <= 6 ) {
            // States 6 and 5 show frame 60, and 4 to 2 show frame 61.
            if( animState > 4 ) drawFrame( 4, g, 60, yPos, 0 );
            else               drawFrame( 4, g, 61, yPos, 0 );
            if( RaceCanvas.race.engineSpeed > 32 ) animState--;
        } else {
            if( animState >= 8 ) drawFrame( 4, g, 61, yPos, 0 );
            else                 drawFrame( 4, g, 61, yPos, 0 );
            animState--;
        }
    }

    public final void paintFinished( Graphics g ) {
        int baseline = 73;
        ++animState; animState %= 2;
        if( animState == 0 ) drawFrame( 4, g, 62, baseline, 0 );
        else                 drawFrame( 4, g, 63, baseline, 0 );
    }

    public final void paintEntity( Graphics g, Motorbike entity ) {
        int pos = entity.relativePos;
        // Only bikes with relativePos 0 to 200 are drawn.
        if( pos < 0 || pos > 200 ) return;
        int yPos = 73;
        int segIndex = Hud.indexAt( pos );
        // Example: trackCurveBase 660 and tilt 16 give 660*16>>6=165, and /165=1; with rightEdgeX
        // 50 that is 51, minus 660>>7=5 gives 46, drawn at xOff 46-50=-4.
        int horizOff = (RaceCanvas.instance.trackCurveBase[segIndex] * entity.tilt) >> 6;
        horizOff /= 165;
        horizOff += RaceCanvas.instance.rightEdgeX[segIndex];
        horizOff -= (RaceCanvas.instance.trackCurveBase[segIndex] >> 7);

        // Distance picks the strip: below 10 the first, below 90 the third, else the fourth, each
        // at frame base-(7+diff), so diff 0 picks frame 7, 37 or 52; y rises by segIndex.
        if( pos < 10 )    drawSprite( 0, g, 14 - (7 + entity.diff), yPos - segIndex, horizOff - 50 );
        else if( pos < 90 ) drawSprite( 2, g, 44 - (7 + entity.diff), yPos - segIndex, horizOff - 50 );
        else               drawSprite( 3, g, 59 - (7 + entity.diff), yPos - segIndex, horizOff - 50 );
    }

    /**
     * Nearest-neighbour scale of srcImg into dstImg, scale pixels high and w*scale/h wide, copying
     * each pixel through a 1x1 image; e.g. a 40x20 source at scale 10 gives 20 columns sampled
     * from x i*2 and y j*2.
     */
    public static final void tileImage( Image srcImg, Image dstImg, int scale ) {
        int w = srcImg.getWidth(), h = srcImg.getHeight();
        int dx = w * scale / h;
        Image temp = Image.createImage( 1, 1 );
        Graphics g = temp.getGraphics();
        Graphics dstG = dstImg.getGraphics();
        int sy = 0, sx = 0;

        for( int i = 0; i < dx; i++ ) {
            sx = i * w / dx;
            for( int j = 0; j < scale; j++ ) {
                sy = j * h / scale;
                g.drawImage( srcImg, -sx, -sy, 20 );
                dstG.drawImage( temp, i, j, 20 );
            }
        }
    }

    /**
     * The visible height drops column 2's rows from the top of the frame and ends at yPos. The
     * clip starts so the frame's anchor x lands at 50, and the strip is drawn so the frame starts
     * at the clip's left edge; e.g. frame 60 gives clipX=50-(9-0)=41 and drawX=41.
     */
    private final void drawFrame( int sprite, Graphics g, int stateId, int yPos, int xOff ) {
        int clipY = imageHeights[sprite] - frameRects[stateId][2];
        int clipX = 50 - (frameRects[stateId][3] - frameRects[stateId][0]);
        int drawX = -frameRects[stateId][0] + clipX;
        g.setClip( clipX + xOff, yPos - clipY, frameRects[stateId][1], clipY );
        g.drawImage( images[sprite], drawX + xOff, yPos - imageHeights[sprite], 20 );
    }

    /**
     * Same rule as drawFrame, but the clip is only scale*3 rows tall from the top of the visible
     * part, e.g. 15 rows for scale 5.
     */
    private final void drawFrameClipped( int sprite, Graphics g, int stateId, int yPos, int xOff, int scale ) {
        int clipY = imageHeights[sprite] - frameRects[stateId][2];
        int clipX = 50 - (frameRects[stateId][3] - frameRects[stateId][0]);
        int drawX = -frameRects[stateId][0] + clipX;
        g.setClip( clipX + xOff, yPos - clipY, frameRects[stateId][1], scale * 3 );
        g.drawImage( images[sprite], drawX + xOff, yPos - imageHeights[sprite], 20 );
    }

    /**
     * Frames 7 to 14 of each 15-frame strip come from the normal image moved right per strip, and
     * frames 0 to 6 from the mirrored image; e.g. frame 7 of strip 0 gives clipX=44 and
     * drawX=-101, and +145 draws the image at 44.
     */
    private final void drawSprite( int sprite, Graphics g, int stateId, int yPos, int xOff ) {
        int clipY = imageHeights[sprite] - frameRects[stateId][2];
        int clipX = 50 - (frameRects[stateId][3] - frameRects[stateId][0]);
        int drawX = -frameRects[stateId][0] + clipX;
        g.setClip( clipX + xOff, yPos - clipY, frameRects[stateId][1], clipY );

        if( stateId % 15 >= 7 ) {
            int x = drawX + xOff;
            // frames 7 and up of each 15-frame strip use the normal image, shifted per sprite
            if( sprite == 0 || sprite == 1 ) x += 145;
            else if( sprite == 2 ) x += 109;
            else if( sprite == 3 ) x +=  79;
            g.drawImage( images[sprite], x, yPos - imageHeights[sprite], 20 );
        } else {
            int x = drawX + xOff;
            if( sprite == 14 || sprite == 13 ) x -= 145;
            else if( sprite == 12 ) x -= 109;
            else if( sprite == 11 ) x -=  79;
            g.drawImage( mirroredImages[sprite], x, yPos - imageHeights[sprite], 20 );
        }
    }

    /**
     * Like drawSprite, but the clip is scale*3 rows tall, both branches add 145, and the test is
     * stateId>=7 rather than the frame's place in its strip; paintPlayer calls it only with frame
     * 7.
     */
    private final void drawSpriteWide( int sprite, Graphics g, int stateId, int yPos, int xOff, int scale ) {
        int clipY = imageHeights[sprite] - frameRects[stateId][2];
        int clipX = 50 - (frameRects[stateId][3] - frameRects[stateId][0]);
        int drawX = -frameRects[stateId][0] + clipX;
        g.setClip( clipX + xOff, yPos - clipY, frameRects[stateId][1], scale * 3 );
        if( stateId >= 7 )
            g.drawImage( images[sprite], drawX + xOff + 145, yPos - imageHeights[sprite], 20 );
        else
            g.drawImage( mirroredImages[sprite], drawX + xOff + 145, yPos - imageHeights[sprite], 20 );
    }
}
