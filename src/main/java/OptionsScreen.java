/*
 * Edits four settings and offers three footer entries in one list driven by selectedIndex: 0 to 3
 * are settings and 4 to 6 the footer. Left and right cycle the chosen setting through its value
 * labels with wraparound. Each change immediately copies all four choices to the RaceCanvas
 * globals through applySettings, and the constructor reads those globals back so the list opens in
 * sync. The left soft key swaps between the supplied panel and MotoGP.confirmItem as the selection
 * crosses into or out of the footer.
 */
import javax.microedition.lcdui.Graphics;

public class OptionsScreen extends MenuScreen implements GameConstants {
    /**
     * One label per setting; its index is also the row used in settingValues and selectedValues.
     */
    private static final String[] settingLabels = new String[]{
            GameConstants.SHARED_INSTANCE.strings[50],
            GameConstants.SHARED_INSTANCE.strings[100],
            GameConstants.SHARED_INSTANCE.strings[101],
            GameConstants.SHARED_INSTANCE.strings[102]
    };

    private static final String[] footerLabels = new String[]{
            GameConstants.SHARED_INSTANCE.strings[54],
            GameConstants.SHARED_INSTANCE.strings[56],
            GameConstants.SHARED_INSTANCE.strings[57]
    };

    /**
     * Value labels per setting: two each for the first three and three for the last.
     * selectedValues[i] must stay below the length of row i, because paint indexes with it.
     */
    private static final String[][] settingValues = new String[][]{
            {
                    GameConstants.SHARED_INSTANCE.strings[58],
                    GameConstants.SHARED_INSTANCE.strings[59]
            },
            {
                    GameConstants.SHARED_INSTANCE.strings[60],
                    GameConstants.SHARED_INSTANCE.strings[61]
            },
            {
                    GameConstants.SHARED_INSTANCE.strings[60],
                    GameConstants.SHARED_INSTANCE.strings[61]
            },
            {
                    GameConstants.SHARED_INSTANCE.strings[64],
                    GameConstants.SHARED_INSTANCE.strings[65],
                    GameConstants.SHARED_INSTANCE.strings[66]
            }
    };

    private int[] selectedValues = new int[OptionsScreen.settingLabels.length];
    private SoftKey leftPanel;
    private SoftKey rightPanel;

    @Override
    protected final void keyPressed(int keyCode) {
        // Soft-key commands are handled first, then the arrow keys below.
        this.dispatchCommand(keyCode);
        // 6 is the last footer row: four settings plus three footer entries, counted from 0.
        if (MenuScreen.isDownKey(keyCode) && super.selectedIndex < 6) {
            super.selectedIndex++;
            // Entering the footer rows swaps the left soft key for the confirm item.
            if (super.selectedIndex == 4) {
                super.dialogs[0] = MotoGP.confirmItem;
            }
            repaint();
        }
        if (MenuScreen.isUpKey(keyCode) && super.selectedIndex > 0) {
            super.selectedIndex--;
            // Moving back up onto the last setting restores the supplied left panel.
            if (super.selectedIndex == 3) {
                super.dialogs[0] = this.leftPanel;
            }
            repaint();
        }
        if (MenuScreen.isLeftKey(keyCode) && super.selectedIndex < 4) {
            // Example: on the last setting with value 0, left gives -1, which wraps to 2.
            this.selectedValues[super.selectedIndex]--;
            if (this.selectedValues[super.selectedIndex] < 0) {
                this.selectedValues[super.selectedIndex] = OptionsScreen.settingValues[super.selectedIndex].length - 1;
            }
            this.applySettings();
            repaint();
        }
        if (MenuScreen.isRightKey(keyCode) && super.selectedIndex < 4) {
            this.selectedValues[super.selectedIndex]++;
            // Example: on a two-value setting, 1 becomes 2, which equals the length and wraps to
            // 0.
            if (this.selectedValues[super.selectedIndex] == OptionsScreen.settingValues[super.selectedIndex].length) {
                this.selectedValues[super.selectedIndex] = 0;
            }
            this.applySettings();
            repaint();
        }
        // Runs after every key press that leaves the selection on the first setting, whether or
        // not the key changed anything.
        if (super.selectedIndex == 0) {
            MotoGP.onProgress(0);
        }
    }

    @Override
    protected final void paint(final Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, super.screenWidth, this.getHeight() - 1);
        int n = 0;
        graphics.setFont(MotoGP.smallFont);
        final int n2 = graphics.getFont().getHeight() - 1;
        for (int i = 0; i < OptionsScreen.settingLabels.length; ++i) {
            graphics.setColor(255, 0, 255);
            graphics.setFont(MotoGP.smallFont);
            graphics.drawString(OptionsScreen.settingLabels[i], 2, n, 20);
            final String s = OptionsScreen.settingValues[i][this.selectedValues[i]];
            // The sprite sheet is treated as six equal-width frames; n3 is one frame's width, and
            // the value is drawn that far from the right edge to leave room for the right arrow.
            final int n3 = MotoGP.spriteSheet.getWidth() / 6;
            final int height = MotoGP.spriteSheet.getHeight();
            final int n4 = super.screenWidth - MotoGP.smallFont.stringWidth(s) - n3;
            if (i == super.selectedIndex) {
                graphics.setColor(255, 255, 0);
            }
            graphics.drawString(s, n4, n, 20);
            if (i == super.selectedIndex) {
                // Animated arrows on both sides of the selected value, clipped from the sprite sheet.
                int frameTick = (super.frameTick > 2) ? (3 - super.frameTick + 1) : super.frameTick;
                // Each arrow is a one-frame clip window with the whole sheet shifted under it. The
                // left window shows frame frameTick and the right one frame 5 minus frameTick, so
                // frame 0 pairs with 5 and frame 2 with 3.
                graphics.setClip(n4 - n3, n + (n2 - 9) / 2 - 2, n3, height);
                graphics.drawImage(MotoGP.spriteSheet, n4 - n3 - n3 * frameTick, n + (n2 - 9) / 2 - 2, 20);
                graphics.setClip(super.screenWidth - n3, n + (n2 - 9) / 2 - 2, n3, height);
                graphics.drawImage(MotoGP.spriteSheet, super.screenWidth - n3 - n3 * (2 - frameTick) - n3 * 3, n + (n2 - 9) / 2 - 2, 20);
                // Restores the full clip so later drawing is not cut to the arrow box.
                graphics.setClip(0, 0, this.getWidth(), this.getHeight());
            }
            n += n2;
        }
        for (int j = 0; j < OptionsScreen.footerLabels.length; ++j) {
            graphics.setColor(255, 0, 255);
            // Footer rows continue the index after the four settings.
            if (j + OptionsScreen.settingLabels.length == super.selectedIndex) {
                graphics.setColor(255, 255, 0);
            }
            graphics.setFont(MotoGP.smallFont);
            if (j + OptionsScreen.settingLabels.length != super.selectedIndex) {
                graphics.drawString(OptionsScreen.footerLabels[j], (super.screenWidth - graphics.getFont().stringWidth(OptionsScreen.footerLabels[j])) / 2, n, 20);
            }
            else {
                this.drawCenteredLines(graphics, new String[]{OptionsScreen.footerLabels[j]}, n);
            }
            n += n2;
        }
        // Soft keys are painted last so they sit over the list.
        super.dialogs[0].paint(graphics);
        super.dialogs[1].paint(graphics);
    }

    private final void applySettings() {
        // Value index 0 means on for the three switches, while difficulty stores the index itself.
        RaceCanvas.soundOn = (this.selectedValues[0] == 0);
        RaceCanvas.autoAccel = (this.selectedValues[1] == 0);
        RaceCanvas.autoBrake = (this.selectedValues[2] == 0);
        RaceCanvas.difficulty = this.selectedValues[3];
    }

    public OptionsScreen(final SoftKey leftPanel, final SoftKey rightPanel) {
        super(GameConstants.SHARED_INSTANCE.strings[32], 1);
        // Inverse of applySettings, so a screen left untouched writes back the same values.
        this.selectedValues[0] = (RaceCanvas.soundOn ? 0 : 1);
        this.selectedValues[1] = (RaceCanvas.autoAccel ? 0 : 1);
        this.selectedValues[2] = (RaceCanvas.autoBrake ? 0 : 1);
        this.selectedValues[3] = RaceCanvas.difficulty;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
    }
}
