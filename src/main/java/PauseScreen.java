/*
 * Pause menu that paints the base menu screen, then draws four labels in a small monospace font
 * below a gap one large-font line tall.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class PauseScreen extends MenuScreen implements GameConstants {

    // Continue, Restart, Help, Exit
    private static final String[] labels = {
        SHARED_INSTANCE.strings[72],
        SHARED_INSTANCE.strings[73],
        SHARED_INSTANCE.strings[71],
        SHARED_INSTANCE.strings[74],
    };

    protected final void paint(Graphics g) {
        super.paint(g);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        drawMenuItems(g, labels, MotoGP.largeFont.getHeight(), 1);
    }

    public PauseScreen() {
        super("Paused", 4);
    }

}
