/*
 * Rider selection drawn straight onto the screen: left and right step through ten riders with
 * wraparound, and the screen shows the rider's team lines, name, country and manufacturer. The
 * constructor starts on the rider already in RaceCanvas.savedOrder[0] and rolls opponents at once,
 * so savedOrder holds a full five-rider field as soon as the screen exists. Each later key press
 * rolls a new field.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class TeamSelectScreen extends MenuScreen implements GameConstants {
   private static final String[] captionLabels = new String[]{GameConstants.SHARED_INSTANCE.strings[44], GameConstants.SHARED_INSTANCE.strings[45], GameConstants.SHARED_INSTANCE.strings[46]};
   public static final String[] countries = new String[]{GameConstants.SHARED_INSTANCE.strings[94], GameConstants.SHARED_INSTANCE.strings[94], GameConstants.SHARED_INSTANCE.strings[95], GameConstants.SHARED_INSTANCE.strings[96], GameConstants.SHARED_INSTANCE.strings[95], GameConstants.SHARED_INSTANCE.strings[96], GameConstants.SHARED_INSTANCE.strings[96], GameConstants.SHARED_INSTANCE.strings[95], GameConstants.SHARED_INSTANCE.strings[97], GameConstants.SHARED_INSTANCE.strings[98]};
   /**
    * Some riders have two team lines, and drawCenteredLines stacks all lines of the entry.
    */
   public static final String[][] teamNames = new String[][]{{"Team Honda"}, {"Team Yamaha"}, {"Yamaha Tech 3"}, {"Team Yamaha"}, {"Antena 3", "Yamaha-d'Antin"}, {"Repsol YPF", "Honda Team"}, {"Telefonica", "Movistar"}, {"Repsol YPF", "Honda Team"}, {"Telefonica", "Movistar"}, {"Red Bull", "Yamaha WCM"}};
   public static final String[] manufacturers = new String[]{"Honda", "Yamaha", "Yamaha", "Yamaha", "Yamaha", "Honda", "Suzuki", "Honda", "Suzuki", "Yamaha"};

   protected final void keyPressed(int key) {
      this.dispatchCommand(key);
      if (MenuScreen.isRightKey(key)) {
         ++super.selectedIndex;
         // Ten riders, indices 0 to 9; stepping past either end wraps around.
         if (super.selectedIndex == 10) {
            super.selectedIndex = 0;
         }

         this.repaint();
      }

      if (MenuScreen.isLeftKey(key)) {
         --super.selectedIndex;
         if (super.selectedIndex < 0) {
            super.selectedIndex = 9;
         }

         this.repaint();
      }

      this.rollOpponents(super.selectedIndex);
   }

   // Puts the chosen rider first and fills the other slots with distinct random riders.
   private final void rollOpponents(int playerIndex) {
      RaceCanvas.savedOrder[0] = playerIndex;
      Random random = new Random();

      for(int slot = 1; slot < 5; ++slot) {
         boolean duplicate;
         do {
            duplicate = false;
            // Values from -9 to 9 are folded to 0 to 9. A value already in any earlier slot, the
            // player's included, forces another draw, so the five entries are distinct.
            RaceCanvas.savedOrder[slot] = random.nextInt() % 10;
            if (RaceCanvas.savedOrder[slot] < 0) {
               RaceCanvas.savedOrder[slot] = -RaceCanvas.savedOrder[slot];
            }

            for(int other = 0; other < slot; ++other) {
               if (RaceCanvas.savedOrder[slot] == RaceCanvas.savedOrder[other]) {
                  duplicate = true;
               }
            }
         } while(duplicate);
      }

   }

   protected final void paint(Graphics graphics) {
      super.paint(graphics);
      graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      int titleY = graphics.getFont().getHeight() + 5;
      // Team lines start just below the title row, measured in the small monospace font.
      this.drawCenteredLines(graphics, teamNames[super.selectedIndex], titleY + 3);
      int height = this.getHeight();
      // The three caption rows are placed upward from the soft-key labels.
      int y = height - SoftKey.labelHeight - 2 - graphics.getFont().getHeight() * 3 + 4 - 2;

      for(int row = 0; row < 3; ++row) {
         String value = "";
         switch(row) {
         case 0:
            value = RaceCanvas.opponentNames[super.selectedIndex];
            break;
         case 1:
            value = countries[super.selectedIndex];
            break;
         case 2:
            value = manufacturers[super.selectedIndex];
         }

         graphics.setColor(255, 128, 255);
         graphics.drawString(captionLabels[row], 2, y, 20);
         graphics.setColor(255, 255, 128);
         // Values are right-aligned 2 pixels from the edge, while captions stay at x = 2.
         graphics.drawString(value, super.screenWidth - graphics.getFont().stringWidth(value) - 2, y, 20);
         y += graphics.getFont().getHeight();
      }

   }

   public TeamSelectScreen() {
      super(GameConstants.SHARED_INSTANCE.strings[103] + GameConstants.SHARED_INSTANCE.strings[82], 1);
      // savedOrder[0] must be a valid rider index from 0 to 9, since paint uses it to index every
      // table.
      super.selectedIndex = RaceCanvas.savedOrder[0];
      this.rollOpponents(super.selectedIndex);
   }
}
