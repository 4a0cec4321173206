import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A menu canvas: it draws the item labels, keeps a selection bounded by itemCount, animates arrows
 * on a timer tick and holds up to two softkey dialogs.
 */
public class MenuScreen extends Canvas implements Runnable {
	/**
	 * Read once when the instance is created, so later width changes are not picked up; paint
	 * still reads getHeight() each time.
	 */
	protected final int screenWidth = getWidth();

	int selectedIndex = 0;

	protected int itemCount;

	protected int frameTick = 0;

	protected String[] items;

	protected Object scheduledTask;

	/**
	 * Slot 1 holds priority-2 softkeys and slot 0 holds all others; these flags tell paint which
	 * slots to draw.
	 */
	boolean[] dialogActive = new boolean[2];

	SoftKey[] dialogs = new SoftKey[2];

	/**
	 * These are not final, so one assignment changes the action codes for every screen. They are
	 * the handset's arrow codes: -1 and -4 are its soft keys, which must not also move or change a
	 * selection.
	 */
	static int upAction = -59;

	static int downAction = -60;

	static int leftAction = -61;

	static int rightAction = -62;

	/**
	 * Appends a softkey.
	 * 
	 * @param sk
	 *            The SoftKey object.
	 */
	final void queueDialog(SoftKey sk) {
		// A new softkey replaces whatever sat in its slot; nothing here ever clears a flag.
		if (sk.priority == 2) {
			dialogActive[1] = true;
			dialogs[1] = sk;
		} else {
			dialogActive[0] = true;
			dialogs[0] = sk;
		}
	}

	/**
	 * This method must be called from the overriding keyPressed() method.
	 * 
	 * @param keyCode
	 *            The key's code.
	 */
	final void dispatchCommand(int keyCode) {
		if (dialogActive[1] && keyCode == -4) {
			MotoGP.commandListener.commandAction(dialogs[1].command, this);
		}
		if (dialogActive[0] && keyCode == -1) {
			MotoGP.commandListener.commandAction(dialogs[0].command, this);
		}
	}

	/**
	 * Tests if a key is the "Left" key.
	 * 
	 * @param keyCode
	 *            The keyCode of the key to be tested.
	 * @return True if it is the "Left" key, or false otherwise.
	 */
	static final boolean isLeftKey(int keyCode) {
		// Any of three codes counts as this key: the keypad digit, a raw negative device code, or
		// the shared action code.
		if (keyCode == Canvas.KEY_NUM4 || keyCode == -61 || keyCode == leftAction) {
			return true;
		}
		return false;
	}

	/**
	 * Tests if a key is the "Right" key.
	 * 
	 * @param keyCode
	 *            The keyCode of the key to be tested.
	 * @return True if it is the "Right" key, or false otherwise.
	 */
	static final boolean isRightKey(int keyCode) {
		if (keyCode == Canvas.KEY_NUM6 || keyCode == -62 || keyCode == rightAction) {
			return true;
		}
		return false;
	}

	/**
	 * Tests if a key is the "Up" key.
	 * 
	 * @param keyCode
	 *            The keyCode of the key to be tested.
	 * @return True if it is the "Up" key, or false otherwise.
	 */
	static final boolean isUpKey(int keyCode) {
		if (keyCode == Canvas.KEY_NUM2 || keyCode == -59 || keyCode == upAction) {
			return true;
		}
		return false;
	}

	/**
	 * Tests if a key is the "Down" key.
	 * 
	 * @param keyCode
	 *            The keyCode of the key to be tested.
	 * @return True if it is the "Down" key, or false otherwise.
	 */
	static final boolean isDownKey(int keyCode) {
		if (keyCode == Canvas.KEY_NUM8 || keyCode == -60 || keyCode == downAction) {
			return true;
		}
		return false;
	}

	/**
	 * Softkeys are checked before the arrows. The selection stays within 0..itemCount-1, so it
	 * never moves when itemCount is 0 or 1, and repaint runs only when the selection changes.
	 */
	protected void keyPressed(int keyCode) {
		dispatchCommand(keyCode);
		if (isDownKey(keyCode)) {
			if (selectedIndex < itemCount - 1) {
				selectedIndex++;
				repaint();
			}
		}
		if (isUpKey(keyCode)) {
			if (selectedIndex > 0) {
				selectedIndex--;
				repaint();
			}
		}
	}

	/**
	 * Implementation of the Runnable interface. Increases the animation count
	 * and invokes the repaint() method.
	 */
	public void run() {
		// Each timer call steps the tick through 0, 1, 2 and back to 0.
		frameTick++;
		if (frameTick == 3) {
			frameTick = 0;
		}
		repaint();
	}

	protected void paint(Graphics g) {
		g.setColor(0, 0, 0);
		// Clears the full width but stops one row short of the bottom.
		g.fillRect(0, 0, screenWidth, getHeight() - 1);
		g.setColor(255, 255, 0);
		g.setFont(MotoGP.largeFont);
		for (int i = 0; i < items.length; i++) {
			// Rows sit two pixels closer together than the font height, and each label is centred
			// on its own width.
			g.drawString(items[i], (screenWidth - MotoGP.largeFont.stringWidth(items[i])) / 2, i
					* (MotoGP.largeFont.getHeight() - 2), Graphics.TOP | Graphics.LEFT);
		}
		// Dialogs are drawn last so they cover the items, with slot 1 above slot 0.
		if (dialogActive[0]) {
			dialogs[0].paint(g);
		}
		if (dialogActive[1]) {
			dialogs[1].paint(g);
		}
	}

	/**
	 * Centres the lines as a block and puts an animated arrow on each side of the widest line.
	 */
	protected final void drawCenteredLines(Graphics g, String[] lines, int y) {
		g.setColor(255, 255, 0);
		Font font = g.getFont();
		int width = 0;
		for (int i = 0; i < lines.length; i++) {
			if (width < font.stringWidth(lines[i])) {
				width = font.stringWidth(lines[i]);
			}
		}
		int height = lines.length * font.getHeight();
		int x = (screenWidth - width) / 2;
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], (screenWidth - font.stringWidth(lines[i])) / 2, y + i * font.getHeight(),
					Graphics.TOP | Graphics.LEFT);
		}
		// run() keeps frameTick in 0..2, so this equals frameTick; a value of 3 would map back to
		// 1.
		int realTick = frameTick > 2 ? 3 - (frameTick) + 1 : frameTick;
		// The sheet is six equal frames wide: frames 0-2 serve the left arrow and frames 3-5 the
		// right.
		int arrowWidth = MotoGP.spriteSheet.getWidth() / 6, arrowHeight = MotoGP.spriteSheet.getHeight();
		// The clip shows one frame, and shifting the image left by arrowWidth*realTick exposes
		// frame realTick. For the vertical offset, a block height of 29 gives (29 - 9) / 2 = 10.
		g.setClip(x - arrowWidth - 1, y + (height - 9) / 2, arrowWidth, arrowHeight);
		g.drawImage(MotoGP.spriteSheet, x - arrowWidth - arrowWidth * realTick - 1, y + (height - 9) / 2,
				Graphics.TOP | Graphics.LEFT);
		g.setClip(x + width + 1, y + (height - 9) / 2, arrowWidth, arrowHeight);
		// The image is shifted by 3 + (2 - realTick) frames, so realTick 0, 1, 2 shows frames 5,
		// 4, 3 and the right arrow runs mirror to the left.
		g.drawImage(MotoGP.spriteSheet, x + width + 1 - arrowWidth * (2 - realTick) - arrowWidth * 3, y + (height - 9)
				/ 2, Graphics.TOP | Graphics.LEFT);
		// Restores the full clip so later drawing is not cut to the arrow box.
		g.setClip(0, 0, getWidth(), getHeight());
	}

	/**
	 * Draws the menu items and some animation.
	 * 
	 * @param g
	 *            The Graphics object.
	 * @param items_labels
	 *            A String list containing the text of the items of the menu.
	 * @param initial_y
	 *            The initial Y position of the menu.
	 * @param margin
	 *            The space between each item.
	 */
	protected final void drawMenuItems(Graphics g, String[] items_labels, int initial_y, int margin) {
		int y = initial_y;
		for (int i = 0; i < items_labels.length; i++) {
			// The selected label is yellow and the others are magenta.
			if (i == selectedIndex) {
				g.setColor(255, 255, 0);
			} else {
				g.setColor(255, 0, 255);
			}
			int x = (screenWidth - g.getFont().stringWidth(items_labels[i])) / 2;
			g.drawString(items_labels[i], x, y, Graphics.TOP | Graphics.LEFT);
			int height = g.getFont().getHeight();
			// Same arrow drawing as drawCenteredLines, but placed around the selected label only.
			if (i == selectedIndex) {
				int realTick = frameTick > 2 ? 3 - (frameTick) + 1 : frameTick;
				int arrowWidth = MotoGP.spriteSheet.getWidth() / 6, arrowHeight = MotoGP.spriteSheet.getHeight();
				g.setClip(x - arrowWidth - 1, y + (height - 9) / 2, arrowWidth, arrowHeight);
				g.drawImage(MotoGP.spriteSheet, x - arrowWidth - arrowWidth * realTick - 1, y + (height - 9) / 2,
						Graphics.TOP | Graphics.LEFT);
				g.setClip(x + g.getFont().stringWidth(items_labels[i]) + 1, y + (height - 9) / 2, arrowWidth, arrowHeight);
				g.drawImage(MotoGP.spriteSheet, x + g.getFont().stringWidth(items_labels[i]) + 1 - arrowWidth * (2 - realTick)
						- arrowWidth * 3, y + (height - 9) / 2, Graphics.TOP | Graphics.LEFT);
				g.setClip(0, 0, getWidth(), getHeight());
				g.setColor(255, 255, 0);
			}

			// Advances by font height plus margin, so a margin of 0 stacks rows edge to edge.
			y += g.getFont().getHeight() + margin;
		}
	}

	/**
	 * Overriding implementation. Schedules the delivery of run() at 5 FPS.
	 */
	public void showNotify() {
		// Cancels any earlier schedule first so that reappearing does not leave two timers
		// ticking; 200 ms gives 5 ticks per second.
		if (scheduledTask != null) {
			MotoGP.cancelTask(scheduledTask);
		}
		scheduledTask = MotoGP.scheduleTask(this, 200L);
	}

	/**
	 * Stops the schedule for the delivery of run().
	 */
	public final void hideNotify() {
		if (scheduledTask != null) {
			MotoGP.cancelTask(scheduledTask);
		}
		scheduledTask = null;
	}

	/**
	 * Gets the index of the selected menu option.
	 * 
	 * @return The index of the selected menu option.
	 */
	public final int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Sets the items.
	 * 
	 * @param items
	 *            The items' text.
	 */
	final void setItems(String[] items) {
		this.items = items;
	}

	/**
	 * Constructs a MenuScreen instance with multiples elements.
	 * 
	 * @param items
	 *            The items text.
	 * @param num
	 *            The number of items.
	 */
	MenuScreen(String items[], int num) {
		this.items = items;
		// itemCount, not the array length, bounds the selection, and the two may differ.
		this.itemCount = num;

	}

	/**
	 * Constructs a MenuScreen instance with one item.
	 * 
	 * @param item
	 *            The item text.
	 * @param num
	 *            The number of items.
	 */
	MenuScreen(String item, int num) {
		this.items = new String[1];
		this.items[0] = item;
		// Only one label is drawn, but num still sets how far the selection can move.
		this.itemCount = num;
	}

}
