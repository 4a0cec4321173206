/*
 * Lets the player pick one of ten riders with left and right, wrapping at both ends, and shows
 * that rider's team line, name, country and manufacturer. Drawing goes into a fixed-size offscreen
 * image that is copied to the screen in one call. After every key press, not only the arrows,
 * rollOpponents rewrites RaceCanvas.savedOrder with the chosen rider in slot 0 and four other
 * distinct riders in slots 1 to 4. The constructor leaves selectedIndex as MenuScreen sets it.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TeamImageScreen extends MenuScreen implements GameConstants {
   Image offscreen = Image.createImage(101, 80);
   Graphics offscreenGraphics;
   private static final String[] captionLabels = new String[]{GameConstants.SHARED_INSTANCE.strings[44], GameConstants.SHARED_INSTANCE.strings[45], GameConstants.SHARED_INSTANCE.strings[46]};
   /**
    * countries, teamNames and manufacturers are parallel tables indexed by rider 0 to 9, the same
    * index used for RaceCanvas.opponentNames.
    */
   public static final String[] countries = new String[]{GameConstants.SHARED_INSTANCE.strings[94], GameConstants.SHARED_INSTANCE.strings[94], GameConstants.SHARED_INSTANCE.strings[95], GameConstants.SHARED_INSTANCE.strings[96], GameConstants.SHARED_INSTANCE.strings[95], GameConstants.SHARED_INSTANCE.strings[96], GameConstants.SHARED_INSTANCE.strings[96], GameConstants.SHARED_INSTANCE.strings[95], GameConstants.SHARED_INSTANCE.strings[97], GameConstants.SHARED_INSTANCE.strings[98]};
   public static final String[][] teamNames = new String[][]{{"Team Honda"}, {"Team Yamaha"}, {"Yamaha Tech 3"}, {"Team Yamaha"}, {"Antena 3"}, {"Repsol YPF"}, {"Telefonica"}, {"Repsol YPF"}, {"Telefonica"}, {"Red Bull"}};
   public static final String[] manufacturers = new String[]{"Honda", "Yamaha", "Yamaha", "Yamaha", "Yamaha", "Honda", "Suzuki", "Honda", "Suzuki", "Yamaha"};

   protected final void keyPressed(int key) {
      this.dispatchCommand(key);
      if (MenuScreen.isRightKey(key)) {
         ++super.selectedIndex;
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

      // Runs even when the key changed nothing, so the opponents are redrawn on every press.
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
            // nextInt() % 10 lies in -9 to 9, and negating the negatives leaves 0 to 9. Example:
            // -3 becomes 3, and if an earlier slot already holds 3, the draw repeats.
            RaceCanvas.savedOrder[slot] = random.nextInt() % 10;
            if (RaceCanvas.savedOrder[slot] < 0) {
               RaceCanvas.savedOrder[slot] = -RaceCanvas.savedOrder[slot];
            }

            // Checks every earlier slot, including the player's in slot 0, so all five entries
            // differ.
            for(int other = 0; other < slot; ++other) {
               if (RaceCanvas.savedOrder[slot] == RaceCanvas.savedOrder[other]) {
                  duplicate = true;
               }
            }
         } while(duplicate);
      }

   }

   protected final void paint(Graphics graphics) {
      // The menu frame and title go into the offscreen image through offscreenGraphics, which the
      // constructor must already have obtained.
      super.paint(this.offscreenGraphics);
      this.offscreenGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      int titleY = this.offscreenGraphics.getFont().getHeight() + 5;
      this.drawCenteredLines(this.offscreenGraphics, teamNames[super.selectedIndex], titleY + 3);
      int height = this.getHeight();
      // Three rows are stacked upward from the soft-key labels, measured with the font of the
      // screen's graphics.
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

         this.offscreenGraphics.setColor(255, 128, 255);
         this.offscreenGraphics.drawString(captionLabels[row], 2, y, 20);
         this.offscreenGraphics.setColor(255, 255, 128);
         // Values are right-aligned with a 2-pixel margin.
         this.offscreenGraphics.drawString(value, super.screenWidth - this.offscreenGraphics.getFont().stringWidth(value) - 2, y, 20);
         y += this.offscreenGraphics.getFont().getHeight();
      }

      // Copies the whole offscreen image at the top-left corner.
      graphics.drawImage(this.offscreen, 0, 0, 20);
   }

   public final void showNotify() {
      super.showNotify();
   }

   public TeamImageScreen() {
      super(GameConstants.SHARED_INSTANCE.strings[103] + GameConstants.SHARED_INSTANCE.strings[82], 1);
      this.offscreenGraphics = this.offscreen.getGraphics();
   }
}
