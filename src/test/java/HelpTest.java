import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class HelpTest {
    @Test
    public void showsTheControlsFromTheMainMenuAndFromThePauseMenu() {
        Game.start(0);
        Game.mainMenu(4);
        Form help = (Form) Game.current();
        assertTrue(((StringItem) help.get(0)).getText().startsWith("To control your racer"));
        Game.command(MotoGP.instance.getBackCommand());
        Game.waitFor(() -> Game.current() == MotoGP.mainMenuCanvas && Game.menuIdle());

        Game.mainMenu(1);
        Game.key(Game.LEFT_SOFT);
        Game.waitForStart();
        PauseScreen pause = Game.pause();
        Game.choose(pause, 2);
        assertTrue(Game.current() instanceof Form);
        Game.command(MotoGP.instance.getBackCommand());
        Game.waitFor(() -> Game.current() == pause);
    }
}
