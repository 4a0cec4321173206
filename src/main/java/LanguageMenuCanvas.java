/*
 * Draws five language names stacked and centred on a white canvas, highlights the row at
 * selectedIndex, and moves that index with two navigation key codes. Each move rebuilds both soft
 * keys from the parallel selectCommands and exitCommands arrays, so the soft-key labels follow the
 * highlighted language. The two soft-key codes only raise boolean flags, and nothing in this class
 * clears them. run only requests a repaint, so any thread or timer holding this Runnable can
 * refresh the screen through it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class LanguageMenuCanvas extends Canvas implements Runnable {

    /**
     * Raw key codes compared directly against the keyCode passed to keyPressed; they are negative
     * values, not standard game-action codes.
     */
    final static int LEFT_SOFT_KEY  = -1;
	final static int RIGHT_SOFT_KEY = -4;
	final static int SELECT_KEY = -5;
    final static int NEXT_KEY = -60;
    final static int PREVIOUS_KEY = -59;

    boolean hasTitle;
    String title;
    String englishLabel;
    String frenchLabel;
    String italianLabel;
    String germanLabel;
    String spanishLabel;
    /**
     * Ranges over 0..lastIndex and picks both the highlighted row and the entry in each command
     * array, so the arrays must keep the same order as the rows.
     */
    int selectedIndex;
    int lastIndex;

    /**
     * Layout values in pixels: row n starts at topMargin + titleHeight + lineGap*(n+1) +
     * itemHeight*n.
     */
    int topMargin;
    int pad;
    int lineGap;
    int titleHeight;

  boolean ready; 

    Font titleFont;
    Font itemFont;

    Command[] selectCommands;
    Command[] exitCommands;
    SoftKey selectItem;
    SoftKey exitItem;
    /**
     * Set to true on a soft-key press and never reset inside this class.
     */
    boolean rightSoftPressed;
    boolean leftSoftPressed;


    /**
     * Lets a scheduler or thread trigger a redraw without touching any state.
     */
    public final void run() {
        repaint();
    }

    public LanguageMenuCanvas() {
        hasTitle = false;
        title = "Language";
        englishLabel = "English";
        frenchLabel = "Fran\u00e7ais";
        italianLabel = "L'italiano";
        germanLabel = "Deutsch";
        spanishLabel = "El espa\u00f1ol";
        selectedIndex = 0;
        // Highest valid index of the five-entry label and command arrays; raising it without
        // growing those arrays would throw an ArrayIndexOutOfBoundsException on the next move.
        lastIndex = 4;
        topMargin = 4;
        pad = 2;
        lineGap = 1;
        ready = false; 
        titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        itemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

         // Entry i is the soft-key command shown while row i is highlighted.
         selectCommands = new Command[ 5 ];
         selectCommands[ 0 ] = new Command("Select",  Command.OK, 1);
         selectCommands[ 1 ] = new Command("Select",  Command.OK, 1);
         selectCommands[ 2 ] = new Command("Selez.",  Command.OK, 1);
         selectCommands[ 3 ] = new Command("Auswa.",  Command.OK, 1);
         selectCommands[ 4 ] = new Command("Selec.",  Command.OK, 1);
         // Starts on entry 0 to match the initial selectedIndex of 0.
         selectItem = new SoftKey( selectCommands[ 0 ]);

         exitCommands = new Command[ 5 ];
         exitCommands[ 0 ] = new Command("Exit",  Command.EXIT, 2);
         exitCommands[ 1 ] = new Command("Quitt.",  Command.EXIT, 2);
         exitCommands[ 2 ] = new Command("Uscire",  Command.EXIT, 2);
         exitCommands[ 3 ] = new Command("Verla.",  Command.EXIT, 2);         
         exitCommands[ 4 ] = new Command("Salir",  Command.EXIT, 2);         
         exitItem = new SoftKey( exitCommands[ 0 ]);

       // hasTitle was just set false, so the else branch runs and the list starts 2 px below the
       // top; with a 12 px item font the English row sits at y = 2 + 0 + 1 = 3.
       if(hasTitle) {
        titleHeight = titleFont.getHeight();
        } else {
            titleHeight = 0;
            topMargin = 2; // no title
        }
    }


    public final void paint(Graphics g) {

        // The whole canvas is cleared each time because every row and the highlight are redrawn
        // from scratch.
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());

        // Draw Title
        if(hasTitle) {
            g.setColor(0x0000FF);
            g.setFont(titleFont);
            g.drawString(title, getWidth()/2, pad, Graphics.HCENTER | Graphics.TOP);
        }

        g.setColor(0x000000);
        g.setFont(itemFont);


        // draw items
        g.drawString(englishLabel, getWidth()/2, topMargin + titleHeight + lineGap, Graphics.HCENTER | Graphics.TOP);   
        // Each row adds one font height plus one more lineGap; with a 12 px font, French is at 2 +
        // 0 + 2 + 12 = 16 and Spanish at 2 + 0 + 5 + 48 = 55.
        g.drawString(frenchLabel,  getWidth()/2,  topMargin + titleHeight + (lineGap*2) + itemFont.getHeight() , Graphics.HCENTER | Graphics.TOP);
        g.drawString(italianLabel,  getWidth()/2,  topMargin + titleHeight + (lineGap*3) + (itemFont.getHeight()*2) , Graphics.HCENTER | Graphics.TOP);
        g.drawString(germanLabel,  getWidth()/2,  topMargin + titleHeight + (lineGap*4) + (itemFont.getHeight()*3) , Graphics.HCENTER | Graphics.TOP);
        g.drawString(spanishLabel,  getWidth()/2,  topMargin + titleHeight + (lineGap*5) + (itemFont.getHeight()*4) , Graphics.HCENTER | Graphics.TOP);

             // highlight the selected item and redraw it on top
             switch(this.selectedIndex) {
                 // The bar starts one pixel above the row and is one pixel taller than the font,
                 // spanning the full width. Two 5 px white dashes sit at half the row height, one
                 // fifth in from each edge; on a 128 px screen they run from 25 to 30 and from 98
                 // to 103. The label is drawn again in white because the bar covered the black
                 // copy.
                 case  0:
                     g.setColor(0x0000FF);
                     g.fillRect(0, topMargin+titleHeight + lineGap -1, getWidth(),itemFont.getHeight()+1);
                     g.setColor(0xFFFFFF);
                     g.drawLine(getWidth()/5, topMargin+titleHeight + lineGap + (itemFont.getHeight()/2), (getWidth()/5)+5, topMargin+titleHeight + lineGap + (itemFont.getHeight()/2) );
                     g.drawLine( (getWidth()-(getWidth()/5))-5, topMargin + titleHeight + lineGap + (itemFont.getHeight()/2), getWidth()-(getWidth()/5), topMargin + titleHeight + lineGap + (itemFont.getHeight()/2));
                     g.drawString(englishLabel, getWidth()/2, topMargin + titleHeight + lineGap, Graphics.HCENTER | Graphics.TOP);
                     break;
                 case 1:
                     g.setColor(0x0000FF);
                     g.fillRect(0, topMargin + titleHeight + (lineGap*2) + itemFont.getHeight()-1, getWidth(), itemFont.getHeight()+1);
                     g.setColor(0xFFFFFF);
                     g.drawLine(getWidth()/5, topMargin + titleHeight + (lineGap*2) + itemFont.getHeight() + (itemFont.getHeight()/2) , (getWidth()/5)+5, topMargin + titleHeight + (lineGap*2) + itemFont.getHeight() + (itemFont.getHeight()/2) );
                     g.drawLine( (getWidth()-(getWidth()/5))-5, topMargin + titleHeight + (lineGap*2) + itemFont.getHeight() + (itemFont.getHeight()/2), getWidth()-(getWidth()/5), topMargin + titleHeight + (lineGap*2) + itemFont.getHeight() + (itemFont.getHeight()/2));
                     g.drawString(frenchLabel,  getWidth()/2,  topMargin + titleHeight + (lineGap*2) + itemFont.getHeight() , Graphics.HCENTER | Graphics.TOP);
                     break;
                 case 2:
                     g.setColor(0x0000FF);
                     g.fillRect(0, topMargin + titleHeight + (lineGap*3) + (itemFont.getHeight()*2)-1, getWidth(), itemFont.getHeight() + 1);
                     g.setColor(0xFFFFFF);
                     g.drawLine(getWidth()/5, topMargin + titleHeight + (lineGap*3) + (itemFont.getHeight()*2) + (itemFont.getHeight()/2), (getWidth()/5)+5, topMargin + titleHeight + (lineGap*3) + (itemFont.getHeight()*2) + (itemFont.getHeight()/2) );
                     g.drawLine( (getWidth()-(getWidth()/5))-5, topMargin + titleHeight + (lineGap*3) + (itemFont.getHeight()*2) + (itemFont.getHeight()/2), getWidth()-(getWidth()/5), topMargin + titleHeight + (lineGap*3) + (itemFont.getHeight()*2) + (itemFont.getHeight()/2));
                     g.drawString(italianLabel,  getWidth()/2,  topMargin + titleHeight + (lineGap*3) + (itemFont.getHeight()*2) , Graphics.HCENTER | Graphics.TOP);
                     break;
                 case 3:
                     g.setColor(0x0000FF);
                     g.fillRect(0, topMargin + titleHeight + (lineGap*4) + (itemFont.getHeight()*3)-1, getWidth(), itemFont.getHeight() + 1);
                     g.setColor(0xFFFFFF);
                     g.drawLine(getWidth()/5, topMargin + titleHeight + (lineGap*4) + (itemFont.getHeight()*3) + (itemFont.getHeight()/2), (getWidth()/5)+5, topMargin + titleHeight + (lineGap*4) + (itemFont.getHeight()*3) + (itemFont.getHeight()/2) );
                     g.drawLine( (getWidth()-(getWidth()/5))-5, topMargin + titleHeight + (lineGap*4) + (itemFont.getHeight()*3) + (itemFont.getHeight()/2), getWidth()-(getWidth()/5), topMargin + titleHeight + (lineGap*4) + (itemFont.getHeight()*3) + (itemFont.getHeight()/2));
                     g.drawString(germanLabel,  getWidth()/2,  topMargin + titleHeight + (lineGap*4) + (itemFont.getHeight()*3) , Graphics.HCENTER | Graphics.TOP);
                     break;
                 case 4:
                     g.setColor(0x0000FF);
                     g.fillRect(0, topMargin + titleHeight + (lineGap*5) + (itemFont.getHeight()*4)-1, getWidth(), itemFont.getHeight() + 1);
                     g.setColor(0xFFFFFF);
                     g.drawLine(getWidth()/5, topMargin + titleHeight + (lineGap*5) + (itemFont.getHeight()*4) + (itemFont.getHeight()/2), (getWidth()/5)+5, topMargin + titleHeight + (lineGap*5) + (itemFont.getHeight()*4) + (itemFont.getHeight()/2) );
                     g.drawLine( (getWidth()-(getWidth()/5))-5, topMargin + titleHeight + (lineGap*5) + (itemFont.getHeight()*4) + (itemFont.getHeight()/2), getWidth()-(getWidth()/5), topMargin + titleHeight + (lineGap*5) + (itemFont.getHeight()*4) + (itemFont.getHeight()/2));
                     g.drawString(spanishLabel,  getWidth()/2,  topMargin + titleHeight + (lineGap*5) + (itemFont.getHeight()*4) , Graphics.HCENTER | Graphics.TOP);
                     break;
                 // An index outside 0..4 draws no highlight.
                 default:
                     break;
             }

            // Soft keys are painted after the list so they stay on top of any highlight.
            selectItem.paint(g);
            exitItem.paint(g);
        }


    /**
     * Empty override, so releasing a key changes nothing.
     */
    public final void keyReleased(int key) {

    }

	
    public final void keyPressed(int key) {
                            System.out.println(key);
        switch(key) {
            case NEXT_KEY:
                // Stops at lastIndex with no wrap-around; a press on the last row does nothing.
                if( selectedIndex < lastIndex) {
                    selectedIndex++;

                    // New SoftKey objects are built from the commands at the new index, so both
                    // soft-key labels switch to that row's language.
                    selectItem = new SoftKey( selectCommands[ selectedIndex ] );
                    exitItem = new SoftKey( exitCommands[ selectedIndex ] );
                    // Repaints only when the index actually changed.
                    repaint();
                }
                break;
            case PREVIOUS_KEY:
                // Stops at 0 with no wrap-around.
                if( selectedIndex > 0) {
                    selectedIndex--;
                    selectItem = new SoftKey( selectCommands[ selectedIndex ] );
                    exitItem = new SoftKey( exitCommands[ selectedIndex ] );
                    repaint();
                }
                break;
 			// These only set a flag, which the loading thread in MotoGP.run reads.
 			case RIGHT_SOFT_KEY:
				rightSoftPressed = true;
				break;
			case LEFT_SOFT_KEY:
				leftSoftPressed = true;
				break;
            default:
                break; 
            }
    }

}
