/*
 * Opens the controls help from the main menu and from the pause menu. Each time it leaves by Back
 * and checks which screen comes back.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

public class HelpTest {
    @Test
    public void showsTheControlsFromTheMainMenuAndFromThePauseMenu() {
        Game.start(0);
        Game.mainMenu(4);
        Form help = (Form) Game.current();
        assertTrue(((StringItem) help.get(0)).getText().startsWith("To control your racer"));
        // Back sits on the right soft key, as on the game's own screens: pressed as the window does.
        for (Object button : DeviceFactory.getDevice().getSoftButtons()) {
            if (((SoftButton) button).getName().equals("SOFT2")) {
                Game.onEventThread(() -> ((J2SEInputMethod) DeviceFactory.getDevice().getInputMethod()).buttonPressed((J2SEButton) button, '\0'));
            }
        }
        Game.waitFor(() -> Game.current() == MotoGP.mainMenuCanvas && Game.menuIdle());

        Game.mainMenu(1);
        Game.key(Game.LEFT_SOFT);
        Game.waitForStart();
        PauseScreen pause = Game.pause();
        // Row 2 of the pause menu opens the same help Form, and its Back command returns to that
        // same PauseScreen object, not to the race.
        Game.choose(pause, 2);
        assertTrue(Game.current() instanceof Form);
        Game.command(MotoGP.instance.getBackCommand());
        Game.waitFor(() -> Game.current() == pause);
    }
}
