import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Runs the MIDlet in MicroEmulator without a window, with the handset's device profile, and plays
 * it through the handset's raw key codes and the forms' commands.
 */
class Game {
    static final int LEFT_SOFT = -1, RIGHT_SOFT = -4, UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62;

    /** Starts the MIDlet and waits for its language list. */
    static void launch() {
        new Thread(() -> Headless.main(new String[] {"--device", "device/device.xml", "--rms", "memory",
                "--appclassloader", "system", "MotoGP"})).start();
        // MotoGP's statics need the emulator's device, so the class is touched only once it runs.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null);
        waitFor(() -> current() instanceof LanguageMenuCanvas);
    }

    /** Starts the MIDlet in a language: 0 English, 1 French, 2 Italian, 3 German, 4 Spanish. */
    static void start(int language) {
        launch();
        for (int i = 0; i < language; i++) {
            key(DOWN);
        }
        waitFor(() -> MotoGP.instance.languageMenu.selectedIndex == language);
        key(LEFT_SOFT);
        waitFor(() -> current() == MotoGP.mainMenuCanvas && menuIdle());
    }

    static boolean menuIdle() {
        return (Integer) field(MotoGP.mainMenuCanvas, "state") == 1;
    }

    /** Opens a main menu row: 0 Quick Race, 1 Time Attack, 2 Grand Prix, 3 Options, 4 Help. */
    static void mainMenu(int row) {
        waitFor(() -> current() == MotoGP.mainMenuCanvas && menuIdle());
        while (MotoGP.mainMenuCanvas.getSelectedIndex() != row) {
            int before = MotoGP.mainMenuCanvas.getSelectedIndex();
            key(DOWN);
            waitFor(() -> MotoGP.mainMenuCanvas.getSelectedIndex() != before);
        }
        key(LEFT_SOFT);
        waitFor(() -> current() != MotoGP.mainMenuCanvas && current().isShown());
    }

    static void key(int code) {
        press(code);
        release(code);
    }

    static void press(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
    }

    static void release(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
    }

    static Displayable current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    /** Gives a form's command to the game on the event thread, as the handset's soft key does. */
    static void command(Command command) {
        Displayable screen = current();
        onEventThread(() -> MotoGP.commandListener.commandAction(command, screen));
    }

    static void onEventThread(Runnable task) {
        CountDownLatch done = new CountDownLatch(1);
        MotoGP.display.callSerially(() -> {
            task.run();
            done.countDown();
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out on " + current());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static Object field(Object target, String name) {
        try {
            Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target instanceof Class ? null : target);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Moves a menu screen's selection to a row with up and down, then presses the left soft key. */
    static void choose(MenuScreen menu, int row) {
        waitFor(() -> current() == menu);
        while (menu.getSelectedIndex() != row) {
            int before = menu.getSelectedIndex();
            key(before < row ? DOWN : UP);
            waitFor(() -> menu.getSelectedIndex() != before);
        }
        key(LEFT_SOFT);
        waitFor(() -> current() != menu && current().isShown());
    }

    /** Pauses a race with the left soft key and returns the pause menu. */
    static PauseScreen pause() {
        key(LEFT_SOFT);
        waitForShown(PauseScreen.class);
        return (PauseScreen) current();
    }

    static void waitForShown(Class<?> screen) {
        waitFor(() -> screen.isInstance(current()) && current().isShown());
    }

    /** Starts a Quick Race with the rider and track already selected and waits for its start. */
    static void quickRace() {
        mainMenu(0);
        key(LEFT_SOFT);
        waitForShown(InfoScreen.class);
        key(LEFT_SOFT);
        waitForStart();
    }

    /** Waits for the race start count to end. */
    static void waitForStart() {
        waitFor(() -> current() == RaceCanvas.instance && RaceCanvas.instance.countdown == 0);
    }

    /** Puts the player's bike at speed just short of the line, on the last lap of the race. */
    static void nearFinish() {
        onEventThread(() -> RaceCanvas.race.lapCount = RaceCanvas.race.completedLaps = RaceCanvas.instance.finishThreshold - 1);
        nearLine();
    }

    /** Puts the player's bike at speed just short of the line, as on the last metres of a lap. */
    static void nearLine() {
        onEventThread(() -> {
            Engine race = RaceCanvas.race;
            Hud hud = RaceCanvas.hud;
            race.segmentProgress = hud.segmentsPerLap - 1;
            race.currentSegment = hud.segments[race.segmentProgress];
            race.trackPosition = hud.lapLength - 40;
            race.scaledPosition = race.trackPosition << 3;
            race.headingAngle = race.segmentHeading = race.currentSegment.startHeading << 6;
            race.lean = 0;
            race.engineSpeed = 3000;
        });
    }
}
