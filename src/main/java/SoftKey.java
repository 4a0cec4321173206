/*
 * Draws one command's label as black text on a white box along the bottom of a 101 by 80 area, on
 * the left half when the command's priority is 1 and on the right half otherwise. The shared
 * monospace font is set once in the static block, and the static labelHeight is recomputed by
 * every constructor.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class SoftKey implements GameConstants{
    public static Font font;
    Command command;
    static int labelHeight;
    int priority;

    SoftKey(Command cmd){
        command = cmd;
        priority = cmd.getPriority();
        labelHeight = font.getHeight() + 3;
    }

    final void paint(Graphics g){
        if (command.getLabel()=="") return;
        g.setClip(0, 0, 101, 80);
        g.setColor(255,255,255);
        g.setFont(font);
        if (priority == 1) {
            g.fillRect(0, 80-labelHeight, 50, labelHeight);
            g.setColor(0);
            g.drawString(command.getLabel(), 0, 80 - labelHeight + 1, 20);
        }else{
            g.fillRect(51, 80-labelHeight, 50, labelHeight);
            g.setColor(0);
            g.drawString(command.getLabel(), 100, 80 - labelHeight + 1, 24);
        }
    }

    static{
        SoftKey.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    }
}
