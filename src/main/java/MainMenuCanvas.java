/*
 * Runs an animated main menu as a three-state machine driven by a scheduled task that calls run.
 * In state 0 the picture and the five labels slide in from the edges; state 1 animates the cursor
 * and accepts up and down keys; state 2, entered by either soft key, slides everything out and
 * then hands the stored command to the shared listener. showNotify and hideNotify own the single
 * scheduled task, and every state change reschedules or cancels it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenuCanvas extends Canvas implements Runnable, GameConstants {

	// Quick Race, Time Attack, Grand Prix, Options, Help
	private static final String[] commandLabels = {
		SHARED_INSTANCE.strings[67],
		SHARED_INSTANCE.strings[68],
		SHARED_INSTANCE.strings[69],
		SHARED_INSTANCE.strings[70],
		SHARED_INSTANCE.strings[71],
	};

    private Object scheduledTask;
	private int[] targetOffsets;
	private int[] currentOffsets;
	/**
	 * Visible width of the picture, from 0 (hidden) to menuImage's width (fully shown).
	 */
	private int sweep;
	/**
	 * 0 slide in, 1 idle, 2 slide out; any other value makes run cancel the task.
	 */
	private int state;
	private int selectedIndex;
	private SoftKey leftKey;
	private SoftKey rightKey;
	private Command pendingCommand;
	static Image bannerImage;
	private int cursorFrame;
	static Image menuImage;
	static int sweepStep;

	public void run() {
		switch(state) {
			// slide the items and the picture in
			case 0:
				int i;
				for (i = 0; i < 5; i++) {
					if (currentOffsets[i] != targetOffsets[i]) {
						break;
					}
				}
				// Everything is in place, so the task is rescheduled at the slower idle interval.
				if (i == 5 && sweep == menuImage.getWidth()) {
					state = 1;
					showNotify();
					break;
				}
				if (sweep < menuImage.getWidth()) {
					sweep += sweepStep;
					if (sweep > menuImage.getWidth()) {
						sweep = menuImage.getWidth();
					}
				}
				// Only the first item not yet in place moves, 33 px per tick, so items arrive one
				// after another from the top.
				if (i < 5) {
					currentOffsets[i] += 33;
					if (currentOffsets[i] > targetOffsets[i]) {
						currentOffsets[i] = targetOffsets[i];
					}
				}
			break;
			// idle: animate the cursor
			case 1:
				cursorFrame++;
				if (cursorFrame == 3) cursorFrame = 0;
			break;
			// slide out, then dispatch the pending command
			case 2:
				int j;
				// Items leave in reverse order, bottom one first.
				for (j = 4; j >= 0; j--) {
					if (currentOffsets[j] != 0) {
						break;
					}
				}
				if (j < 0 && sweep == 0) {
					state = 0;
					hideNotify();
					// Cancels the task before dispatching, so the canvas stays still while the
					// listener handles pendingCommand.
					commandAction();
					break;
				}
				if (sweep != 0) {
					sweep -= sweepStep;
					if (sweep < 0) {
						sweep = 0;
					}
				}
				if (j >= 0) {
					currentOffsets[j] -= 33;
					if (currentOffsets[j] < 0) {
						currentOffsets[j] = 0;
					}
				}
			break;
			default:
				hideNotify();
		}
		repaint();
	}

	private final void commandAction() {
        MotoGP.commandListener.commandAction(pendingCommand, this);
	}

	protected final void keyPressed(int keyCode) {
		// A soft key starts the slide-out from any state, including partway through the slide-in.
		if (keyCode == -4) {
			pendingCommand = rightKey.command;
			state = 2;
			showNotify();
		}
		if (keyCode == -1) {
			pendingCommand = leftKey.command;
			state = 2;
			showNotify();
		}
		if (state == 1) {
			if (MenuScreen.isDownKey(keyCode)) {
				if (selectedIndex < 4) {
					selectedIndex++;
				} else {
					selectedIndex = 0;
				}
				repaint();
			}
			if (MenuScreen.isUpKey(keyCode)) {
				if (selectedIndex > 0) {
					selectedIndex--;
				} else {
					selectedIndex = 4;
				}
				repaint();
			}
		}
	}

	protected final void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight() - 1);
		g.setColor(0xFFFF00);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE));
		g.drawString("MotoGP", getWidth() / 2, 0, Graphics.HCENTER | Graphics.TOP);
		int nextY = MotoGP.largeFont.getHeight() - 2;
		if (menuImage != null) {
			// Drawn at sweep minus its width, so it slides in from the left edge as sweep grows.
			g.drawImage(menuImage, sweep - menuImage.getWidth(), getHeight() - menuImage.getHeight() - 23, Graphics.LEFT | Graphics.TOP);
		}
		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);		
		for (int i = 0; i < 5; i++) {
			if (state == 1 && i == selectedIndex) {
				g.setColor(0xFFFF00);
			} else {
				g.setColor(0xC4FFFF);
			}
			g.setFont(font);
			g.drawString(commandLabels[i], getWidth() - currentOffsets[i], nextY, Graphics.LEFT | Graphics.TOP);
			if (state == 1 && i == selectedIndex) {
				// bannerImage holds three cursor frames side by side; the clip shows one frame and
				// the image is shifted left by cursorFrame frame widths.
				int frameWidth = bannerImage.getWidth() / 3;
				int frameHeight = 20;
				int frameX = getWidth() - currentOffsets[i] - frameWidth - 2;
				int frameY = nextY + 3;
				g.setClip(frameX, frameY, frameWidth, frameHeight);
				g.drawImage(bannerImage, frameX - cursorFrame * frameWidth, frameY, Graphics.LEFT | Graphics.TOP);
				g.setClip(0, 0, getWidth(), getHeight());
			}
			nextY += font.getHeight();
		}
		leftKey.paint(g);
		rightKey.paint(g);
	}

	public final void showNotify() {
		if (scheduledTask != null) {
			MotoGP.cancelTask(scheduledTask);
		}
		// Passes 200 while idle and 10 while sliding.
		scheduledTask = MotoGP.scheduleTask(this, state == 1 ? 200 : 10);
	}

	public final void hideNotify() {
		if (scheduledTask != null) {
			MotoGP.cancelTask(scheduledTask);
		}
		scheduledTask = null;
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	private final void layoutItems() {
		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Leaves room for one cursor frame plus 4 px to the left of the first label.
		targetOffsets[0] = getWidth() - (bannerImage.getWidth() / 3) - 4;
		int dividendOfLongest = Integer.MAX_VALUE;
		for (int i = 1; i < 5; i++) {
			// d is the largest step that still ends label i at least 2 px from the right edge. The
			// smallest d over all labels is used, giving a staircase; with t0 = 104 and d = 8, the
			// offsets are 104, 96, 88, 80 and 72.
			int d = (targetOffsets[0] - font.stringWidth(commandLabels[i]) - 2) / i;
			if (d < dividendOfLongest) dividendOfLongest = d;
		}
		// the picture's step is scaled so it finishes together with the items
		sweepStep = targetOffsets[0];
		for (int i = 1; i < 5; i++) {
			targetOffsets[i] = targetOffsets[0] - dividendOfLongest * i;
			currentOffsets[i] = 0;
			sweepStep += targetOffsets[i];
		}
		// Scales the picture's step to the total item travel; offsets summing to 440 with a 120 px
		// image give 120*33/440 = 9 px per tick.
		sweepStep = (menuImage.getWidth() * 33) / sweepStep;
	}

	public MainMenuCanvas(SoftKey leftKey, SoftKey rightKey) {
		targetOffsets = new int[5];
		currentOffsets = new int[5];
		sweep = 0;
		state = 0;
		selectedIndex = 0;
		cursorFrame = 0;
		// Both images are loaded before layoutItems, which reads their widths.
		bannerImage = RaceCanvas.loadImage("/banner.png");
		menuImage = RaceCanvas.loadImage("/main_menu.png");
		layoutItems();
		this.leftKey = leftKey;
		this.rightKey = rightKey;
	}

}
