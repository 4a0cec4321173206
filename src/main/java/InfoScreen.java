/*
 * Shows one of three selectable options, with its description lines and a row of three label/value
 * columns. Left and right keys cycle the selection and copy it into RaceCanvas.trackIndex, except
 * in mode 2, where the selection is instead forced from trackIndex during painting. Everything is
 * drawn into an offscreen image and then copied to the screen. showNotify keeps trackIndex in
 * range and then picks the menu items for the current mode.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class InfoScreen extends MenuScreen implements GameConstants {

	/**
	 * Fixed 101x80 offscreen image, blitted at (0,0) once each paint has finished.
	 */
	Image buffer = Image.createImage(101, 80);

	Graphics bufferGraphics = buffer.getGraphics();

	private static final String[] columnLabels = { GameConstants.SHARED_INSTANCE.strings[104],
			GameConstants.SHARED_INSTANCE.strings[105], GameConstants.SHARED_INSTANCE.strings[106] };

	/**
	 * Indexed by the selection (0..2) and shown with an "m" suffix, e.g. 4242 becomes "4242m".
	 */
	public static final int[] distances = { 4242, 4005, 4933 };

	public static final String[][] optionLabels = {
			{ GameConstants.SHARED_INSTANCE.strings[34], GameConstants.SHARED_INSTANCE.strings[35] },
			{ GameConstants.SHARED_INSTANCE.strings[36], GameConstants.SHARED_INSTANCE.strings[38] },
			{ GameConstants.SHARED_INSTANCE.strings[39], GameConstants.SHARED_INSTANCE.strings[40] } };

	/**
	 * Per-column horizontal nudges in pixels, set in the constructor and added to each centred x.
	 */
	int[] columnOffsets = new int[3];

	static final String[] defaultItems = {
			String.valueOf(String.valueOf(GameConstants.SHARED_INSTANCE.strings[103]))
					.concat(String.valueOf(String.valueOf(GameConstants.SHARED_INSTANCE.strings[76]))) };
	static final String[] altMenuItems = {
			String.valueOf(String.valueOf(GameConstants.SHARED_INSTANCE.strings[77]))
					.concat(String.valueOf(String.valueOf(GameConstants.SHARED_INSTANCE.strings[76]))) };
	static final String[] notifyItems = {
			String.valueOf(String.valueOf(GameConstants.SHARED_INSTANCE.strings[79]))
					.concat(String.valueOf(String.valueOf(GameConstants.SHARED_INSTANCE.strings[76]))) };

	/**
	 * The command is dispatched first; in mode 2 the arrow keys then do nothing, so the selection
	 * stays tied to trackIndex.
	 */
	protected final void keyPressed(int keyCode) {
		super.dispatchCommand(keyCode);
		if (RaceCanvas.mode == 2) {
			return;
		}
		if (MenuScreen.isRightKey(keyCode)) {
			// Wraps around, so right from 2 goes to 0 and left from 0 goes to 2.
			if (++super.selectedIndex == 3) {
				super.selectedIndex = 0;
			}
			this.repaint();
		}

		if (MenuScreen.isLeftKey(keyCode)) {
			if (--super.selectedIndex < 0) {
				super.selectedIndex = 2;
			}
			this.repaint();
		}

		RaceCanvas.trackIndex = super.selectedIndex;
	}

	protected final void paint(Graphics g) {
		super.paint(this.bufferGraphics);
		// Read before the font switch below, so it uses the menu font: a height of 15 with one
		// item gives (15-3)*1+9 = 21.
		int top = (this.bufferGraphics.getFont().getHeight() - 3) * super.items.length + 9;
		this.bufferGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		String[] lines = optionLabels[super.selectedIndex];

		this.bufferGraphics.setColor(255, 0, 255);
		// In mode 2 the selection is overwritten from trackIndex before any text is chosen.
		if (RaceCanvas.mode == 2) {
			super.selectedIndex = RaceCanvas.trackIndex;
			lines = optionLabels[super.selectedIndex];

			// each line is centred on its own width
			for (int i = 0; i < lines.length; i++) {
				this.bufferGraphics.drawString(lines[i],
						(super.screenWidth - this.bufferGraphics.getFont().stringWidth(lines[i])) / 2,
						top + i * this.bufferGraphics.getFont().getHeight(), 20);
			}
		} else {
			super.drawCenteredLines(this.bufferGraphics, lines, top);
		}

		int height = this.getHeight();
		// Places the label row and value row just above the soft key label strip, one small-font
		// height apart.
		int rowY = height - SoftKey.labelHeight + 1 - MotoGP.smallFont.getHeight() * 2 - 3;
		// A width of 101 gives 33-pixel columns, and each string is centred within its own column.
		int columnWidth = super.screenWidth / 3;
		this.bufferGraphics.setColor(255, 196, 196);

		for (int column = 0; column < 3; column++) {
			this.bufferGraphics.drawString(columnLabels[column],
					(columnWidth - MotoGP.smallFont.stringWidth(columnLabels[column])) / 2 + column * columnWidth
							+ this.columnOffsets[column],
					rowY, 20);
		}

		rowY += MotoGP.smallFont.getHeight();

		for (int column = 0; column < 3; column++) {
			String value = "";
			switch (column) {
			case 0:
				// Mode 1 shows "9" and every other mode shows "2".
				if (RaceCanvas.mode == 1) {
					value = "9";
					break;
				}

				value = Integer.toString(2);
				break;
			case 1:
				value = String.valueOf(String.valueOf(Integer.toString(distances[super.selectedIndex]))).concat("m");
				break;
			case 2:
				value = RaceCanvas.formatTime(RaceCanvas.bestTimes[super.selectedIndex]);
				break;
			default:
				break;
			}

			this.bufferGraphics.drawString(value,
					(columnWidth - MotoGP.smallFont.stringWidth(value)) / 2 + column * columnWidth
							+ this.columnOffsets[column],
					rowY, 20);
		}

		// Anchor 20 is TOP|LEFT.
		g.drawImage(this.buffer, 0, 0, 20);
	}

	/**
	 * Each item set holds one concatenated string; mode 2 chooses between two sets by whether the
	 * track is 0.
	 */
	final void updateMenu() {
		if (RaceCanvas.mode == 2) {
			if (RaceCanvas.trackIndex == 0) {
				super.setItems(notifyItems);
			} else {
				super.setItems(altMenuItems);
			}
		} else {
			super.setItems(defaultItems);
		}
	}

	public final void showNotify() {
		// Resets values above 2, because they would overrun the three-entry arrays indexed by the
		// selection.
		if (RaceCanvas.trackIndex > 2) {
			RaceCanvas.trackIndex = 0;
		}

		this.updateMenu();
		super.showNotify();
	}

	public InfoScreen() {
		super(defaultItems, 1);
		// Starts the selection on the current track.
		super.selectedIndex = RaceCanvas.trackIndex;
		this.columnOffsets[0] = -4;
		this.columnOffsets[1] = -5;
		this.columnOffsets[2] = -1;
	}
}
