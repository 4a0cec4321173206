/*
 * Shows a three-entry best-times table kept in ascending order. insertRecord finds where
 * RaceCanvas.totalScore belongs among RaceCanvas.checkpointTimes. When asked, it shifts later
 * entries down and writes the score with RaceCanvas.labelText. paint lists each name on the left
 * with its formatted time right-aligned, and flashes the row given at construction.
 */
import javax.microedition.lcdui.Graphics;

final class BestTimesScreen extends MenuScreen implements GameConstants {
   int highlightRow;
   static int rowCount = 3;
   static final String[] titleItems = new String[]{GameConstants.SHARED_INSTANCE.strings[83] + GameConstants.SHARED_INSTANCE.strings[84]};

   public final void paint(Graphics graphics) {
      super.paint(graphics);
      // Rows start below the title lines, measured with the font in effect before the switch to
      // the small font.
      int y = 0 + (graphics.getFont().getHeight() * titleItems.length + 6);
      graphics.setFont(MotoGP.smallFont);

      for(int row = 0; row < rowCount; ++row) {
         graphics.setColor(128, 255, 255);
         if (this.highlightRow == row) {
            if (super.frameTick == 0) {
               graphics.setColor(255, 255, 255);
            } else {
               graphics.setColor(255, 0, 255);
            }
         }

         String time = RaceCanvas.formatTime(RaceCanvas.checkpointTimes[row]);
         // x is the width minus the text width, with a top-left anchor, so the time ends flush at
         // the right edge.
         graphics.drawString(time, this.getWidth() - graphics.getFont().stringWidth(time), y + 2, 16 | 4);
         graphics.drawString(RaceCanvas.playerNames[row], 1, y + 2, 20);
         y += graphics.getFont().getHeight() + 1;
      }

   }

   // Returns the rank the current score reaches in the table, or -1; stores it when asked.
   public static final int insertRecord(boolean store) {
      int count = 3;
      int rank = -1;

      int pos;
      // Stops at the first stored time greater than the score, so a tie ranks after the older
      // entry. Example: with times {50, 70, 90}, a score of 60 gives pos 1, while a score of 95
      // gives pos 3 and so a rank of -1.
      for(pos = 0; pos < count && RaceCanvas.checkpointTimes[pos] <= RaceCanvas.totalScore; ++pos) {
      }

      if (pos < count) {
         if (store) {
            // Shifting from the bottom up drops the last entry; with pos 1, {50, 70, 90} becomes
            // {50, 60, 70} once the score is written.
            for(int i = count - 1; i > pos; --i) {
               RaceCanvas.checkpointTimes[i] = RaceCanvas.checkpointTimes[i - 1];
               RaceCanvas.playerNames[i] = RaceCanvas.playerNames[i - 1];
            }

            RaceCanvas.checkpointTimes[pos] = RaceCanvas.totalScore;
            RaceCanvas.playerNames[pos] = RaceCanvas.labelText;
         }

         rank = pos;
      }

      return rank;
   }

   /**
    * A highlightRow outside 0 to 2, such as the -1 from insertRecord, highlights no row.
    */
   public BestTimesScreen(int highlightRow) {
      super(titleItems, 1);
      this.highlightRow = highlightRow;
   }
}
