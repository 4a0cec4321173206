/*
 * Lists the top five riders under the title, either in finish order or, when showTimes is set,
 * from the standings table with each rider's value right-aligned. run flips blink and repaints, so
 * the player's own row appears only on alternate calls. refreshLabels must follow any change to
 * showTimes so the title matches the listing.
 */
import javax.microedition.lcdui.Graphics;

final class HighScoreScreen extends MenuScreen implements GameConstants {
   private boolean blink = false;
   public boolean showTimes = false;
   private static final String[] namesLabels = new String[]{GameConstants.SHARED_INSTANCE.strings[85] + GameConstants.SHARED_INSTANCE.strings[86]};
   private static final String[] timesLabels = new String[]{GameConstants.SHARED_INSTANCE.strings[87] + GameConstants.SHARED_INSTANCE.strings[88]};

   public final void run() {
      this.blink = !this.blink;
      this.repaint();
   }

   protected final void paint(Graphics graphics) {
      super.paint(graphics);
      // Starts below the title items, measured in the large font, then moves up 4 pixels.
      int y = MotoGP.largeFont.getHeight() * super.items.length + 5;
      y -= 4;

      for(int row = 0; row < 5; ++row) {
         graphics.setFont(MotoGP.smallFont);
         // Standings rows pair a rider index with a value, while finishOrder holds rider indices
         // directly; either index then goes through savedOrder to pick the name.
         int riderIndex = this.showTimes ? RaceCanvas.standings[row][0] : RaceCanvas.finishOrder[row];
         graphics.setColor(128, 255, 255);
         // The player's own entry is highlighted and blinks.
         if (riderIndex == 0) {
            graphics.setColor(255, 255, 0);
         }

         // Other riders are drawn on every paint; the player's row is skipped while blink is
         // false.
         if (riderIndex != 0 || this.blink) {
            graphics.drawString(new StringBuffer("").append(row + 1).append(". ").append(RaceCanvas.opponentNames[RaceCanvas.savedOrder[riderIndex]]).toString(), 2, y, 20);
            if (this.showTimes) {
               String time = Integer.toString(RaceCanvas.standings[row][1]);
               graphics.drawString(time, super.screenWidth - graphics.getFont().stringWidth(time) - 2, y, 20);
            }
         }

         y += MotoGP.smallFont.getHeight();
      }

   }

   final void refreshLabels() {
      if (this.showTimes) {
         this.setItems(timesLabels);
      } else {
         this.setItems(namesLabels);
      }

   }

   public HighScoreScreen() {
      super(namesLabels, 1);
   }
}
