import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * state is 0 before start, 1 while loading, 2 for the last loading step, 3 once loaded, and -1
 * after shutdown.
 */
public class MotoGP extends MIDlet implements Runnable, GameConstants {
   LanguageMenuCanvas languageMenu;
   static Display display;
   private RaceCanvas raceCanvas;
   private PauseScreen optionsMenu;
   static MainMenuCanvas mainMenuCanvas;
   private InfoScreen mainMenu;
   private TeamSelectScreen pauseMenu;
   private TeamImageScreen resultMenu;
   public static Image spriteSheet;
   public static Image upDownImage;
   private static TaskScheduler scheduler = null;
   private Form helpForm;
   static OptionsScreen soundManager;
   private Form settingsForm;
   private BestTimesScreen scoreScreen;
   static Form loadingForm;
   static Thread loadingThread;
   private boolean loaded;
   private Gauge progressGauge;
   static HighScoreScreen selectionMenu;
   private TextField nameField;
   private int pendingState = -1;
   private Form startForm;
   boolean active;
   Form messageForm;
   Displayable returnScreen;
   private Form waitForm;
   static Form alertForm;
   private Command softOkCommand;
   private Command softBackCommand;
   private Command backCommand;
   private Command homeCommand;
   static Command okCommand = new Command("OK", Command.OK, 1);
   private Command confirmCommand;
   private Command quitCommand;
   private Command exitCommand;
   private Command selectCommand;
   private Command cancelCommand;
   static SoftKey confirmItem;
   static SoftKey backItem;
   static SoftKey homeItem;
   static SoftKey softOkItem;
   static SoftKey softBackItem;
   static SoftKey okItem;
   static SoftKey quitItem;
   public static Font largeFont;
   public static Font smallFont;
   static MotoGP instance;
   static long initialFreeMemory;
   static CommandListener commandListener;
   public CommandListener listener;
   static int state = 0;
   boolean running;

   public MotoGP() {
      this.softOkCommand = new Command("", Command.OK, 1);
      this.softBackCommand = new Command("", Command.BACK, 1);
      this.backCommand = new Command(SHARED_INSTANCE.strings[2], Command.BACK, 1);
      this.homeCommand = new Command(SHARED_INSTANCE.strings[74], Command.EXIT, 1);
      this.confirmCommand = new Command(SHARED_INSTANCE.strings[75], Command.OK, 1);
      this.quitCommand = new Command(SHARED_INSTANCE.strings[5], Command.EXIT, 1);
      this.exitCommand = new Command(SHARED_INSTANCE.strings[1], Command.EXIT, 1);
      this.selectCommand = new Command(SHARED_INSTANCE.strings[3], Command.OK, 1);
      this.cancelCommand = new Command(SHARED_INSTANCE.strings[4], Command.BACK, 1);
      this.listener = new CommandHandler(this);
      this.running = true;
      // Collects garbage first, so initialFreeMemory reflects memory after collection.
      System.gc();
      initialFreeMemory = Runtime.getRuntime().freeMemory();
      instance = this;
      display = Display.getDisplay(this);
      loadingForm = new Form("MotoGP");
      // Non-interactive gauge with a maximum of 6. Each loading step advances it by one.
      this.progressGauge = new Gauge(SHARED_INSTANCE.strings[89], false, 6, 0);
      loadingForm.append(SHARED_INSTANCE.strings[90]);
      loadingForm.append(this.progressGauge);
      commandListener = this.listener;
      loadingForm.addCommand(this.homeCommand);
      loadingForm.setCommandListener(this.listener);
      loadingThread = new Thread(this);
   }

   /**
    * Blocks the loading thread while loaded is false, which pauseApp sets during loading. startApp
    * or shutdown set it true again through setLoaded, which wakes it.
    */
   public final synchronized void waitAndAdvanceGauge() {
      while(!this.loaded) {
         try {
            this.wait();
         } catch (InterruptedException e) {
         }
      }

      // After shutdown the gauge is left alone.
      if (state == -1) {
         return;
      }

      if (loadingThread != null) {
         this.progressGauge.setValue(this.progressGauge.getValue() + 1);
      }

   }

   public final void run() {
      this.languageMenu = new LanguageMenuCanvas();
      this.languageMenu.setCommandListener(this.listener);
      display.setCurrent(this.languageMenu);

      // Polls the language menu every 50 ms. The left soft key accepts and shows the loading form;
      // the right soft key ends the MIDlet.
      while(!this.languageMenu.ready) {
         if (this.languageMenu.leftSoftPressed) {
            this.languageMenu.ready = true;
            display.setCurrent(loadingForm);
         } else if (this.languageMenu.rightSoftPressed) {
            this.languageMenu.ready = true;
            this.shutdown();
            this.notifyDestroyed();
         }

         try {
            Thread.sleep(50L);
         } catch (Exception e) {
         }
      }

      // An index outside 0..4 leaves the current text table in place.
      switch (this.languageMenu.selectedIndex) {
         case 0:
            EnglishText englishText = new EnglishText();
            SHARED_INSTANCE.setLanguage(englishText.texts);
            break;
         case 1:
            TextTable textTable = new TextTable();
            SHARED_INSTANCE.setLanguage(textTable.texts);
            break;
         case 2:
            ItalianText italianText = new ItalianText();
            SHARED_INSTANCE.setLanguage(italianText.texts);
            break;
         case 3:
            GermanText germanText = new GermanText();
            SHARED_INSTANCE.setLanguage(germanText.texts);
            break;
         case 4:
            Strings textStrings = new Strings();
            SHARED_INSTANCE.setLanguage(textStrings.strings);
      }

      // Rebuild the commands with labels in the chosen language
      this.softOkCommand = new Command("", Command.OK, 1);
      this.softBackCommand = new Command("", Command.BACK, 2);
      System.out.println(SHARED_INSTANCE.strings[2]);
      this.backCommand = new Command(SHARED_INSTANCE.strings[2], Command.BACK, 2);
      this.homeCommand = new Command(SHARED_INSTANCE.strings[74], Command.EXIT, 2);
      okCommand = new Command("OK", Command.OK, 1);
      this.confirmCommand = new Command(SHARED_INSTANCE.strings[0], Command.OK, 1);
      this.quitCommand = new Command(SHARED_INSTANCE.strings[5], Command.EXIT, 2);
      this.exitCommand = new Command(SHARED_INSTANCE.strings[1], Command.EXIT, 2);
      this.selectCommand = new Command(SHARED_INSTANCE.strings[3], Command.OK, 1);
      this.cancelCommand = new Command(SHARED_INSTANCE.strings[4], Command.BACK, 2);
      System.out.println("Finished");
      // A shutdown during language selection stops loading here.
      if (state == -1) {
         return;
      } else {
         if (scheduler == null) {
            scheduler = new TaskScheduler();
         }

         // Each step waits for the app to be active before continuing, and ends the loading once
         // shutdown has set state -1.
         this.waitAndAdvanceGauge();
         if (state == -1) {
            return;
         }
         spriteSheet = RaceCanvas.loadImage("/arr_all.png");
         upDownImage = RaceCanvas.loadImage("/UpDown.png");
         this.raceCanvas = new RaceCanvas();
         this.waitAndAdvanceGauge();
         if (state == -1) {
            return;
         }
         RaceCanvas.instance.openOptionStore();
         this.waitAndAdvanceGauge();
         if (state == -1) {
            return;
         }
         this.createCommands();
         this.waitAndAdvanceGauge();
         // Needs confirmItem and homeItem, so it must come after createCommands.
         mainMenuCanvas = new MainMenuCanvas(confirmItem, homeItem);
         if (state == -1) {
            return;
         }
         state = 2;
         this.waitAndAdvanceGauge();
         if (state == -1) {
            return;
         }
         state = 3;
         // Clearing these lets shutdown skip the loading branch and frees the form before the main
         // menu appears.
         loadingThread = null;
         loadingForm = null;
         System.gc();

         try {
            Thread.sleep(100L);
         } catch (InterruptedException e) {
         }

         onProgress(0);
         RaceCanvas.instance.loadBanner();
         if (state == -1) {
            return;
         }
         display.setCurrent(mainMenuCanvas);
      }
   }

   static final void onProgress(int step) {
   }

   /**
    * Wraps the commands in SoftKeys and builds the menus that use them. The second dialog queued
    * on selectionMenu is slot 1, which openNextScreen later replaces.
    */
   private final void createCommands() {
      confirmItem = new SoftKey(this.confirmCommand);
      backItem = new SoftKey(this.backCommand);
      homeItem = new SoftKey(this.homeCommand);
      softOkItem = new SoftKey(this.softOkCommand);
      softBackItem = new SoftKey(this.softBackCommand);
      okItem = new SoftKey(okCommand);
      quitItem = new SoftKey(this.quitCommand);
      selectionMenu = new HighScoreScreen();
      selectionMenu.queueDialog(okItem);
      selectionMenu.queueDialog(softBackItem);
      alertForm = new Form(SHARED_INSTANCE.strings[17]);
      alertForm.append(SHARED_INSTANCE.strings[19]);
      alertForm.addCommand(this.selectCommand);
      alertForm.addCommand(this.cancelCommand);
      alertForm.setCommandListener(this.listener);
      this.mainMenu = new InfoScreen();
      this.mainMenu.queueDialog(confirmItem);
      this.mainMenu.queueDialog(backItem);
      this.pauseMenu = new TeamSelectScreen();
      this.pauseMenu.queueDialog(confirmItem);
      this.pauseMenu.queueDialog(backItem);
      this.resultMenu = new TeamImageScreen();
      this.resultMenu.queueDialog(confirmItem);
      this.resultMenu.queueDialog(backItem);
   }

   final void showMessage(String title, String text, Displayable returnTo) {
      this.returnScreen = returnTo;
      this.messageForm = new Form(title);
      this.messageForm.append(text);
      this.messageForm.addCommand(okCommand);
      this.messageForm.setCommandListener(this.listener);
      display.setCurrent(this.messageForm);
   }

   final void showHelp() {
      System.gc();
      this.helpForm = new Form(SHARED_INSTANCE.strings[8]);
      this.helpForm.append(SHARED_INSTANCE.strings[12]);
      this.helpForm.addCommand(this.backCommand);
      this.helpForm.setCommandListener(this.listener);
      display.setCurrent(this.helpForm);
   }

   /**
    * The first call starts the loading thread. Later calls during loading only release
    * waitAndAdvanceGauge, and once loaded they resume a race that is on screen.
    */
   public final void startApp() {
      if (state == 0) {
         state = 1;
         // Shown before the thread starts, so the language menu that the thread shows comes after it.
         display.setCurrent(loadingForm);
         loadingThread = new Thread(this);
         loadingThread.start();
         this.loaded = true;
      } else if (state == 1) {
         this.setLoaded(true);
      } else if (state == 2) {
         this.setLoaded(true);
      } else if (display.getCurrent() == this.raceCanvas) {
         this.raceCanvas.resumeGame();
      }

   }

   /**
    * During loading the loading thread is held at its next step. Otherwise the pause time of a
    * running race is recorded.
    */
   public final void pauseApp() {
      if (state == 1) {
         this.loaded = false;
      } else if (this.raceCanvas != null && !this.raceCanvas.paused) {
         this.raceCanvas.recordPauseTime();
      }

   }

   final void shutdown() {
      // Set first, so the loading thread stops at its next state check even if shutdown already
      // ran.
      state = -1;
      if (!this.running) {
         return;
      }

      // Setting loaded releases a loading thread blocked in waitAndAdvanceGauge.
      if (loadingThread != null) {
         this.setLoaded(true);
         loadingThread = null;
      }

      if (RaceCanvas.instance != null) {
         RaceCanvas.instance.closeOptionStore();
      }

      if (scheduler != null) {
         scheduler.stop();
      }

      scheduler = null;
      if (this.raceCanvas != null) {
         this.raceCanvas.markPaused();
      }

      this.running = false;
   }

   public final void destroyApp(boolean unconditional) {
      if (this.running) {
         this.shutdown();
      }

   }

   /**
    * RaceCanvas.mode 1 goes to mainMenu. Any other mode shows selectionMenu without times.
    */
   final void openNextScreen(boolean flag) {
      RaceCanvas.visible = false;
      if (RaceCanvas.mode == 1) {
         onProgress(0);
         display.setCurrent(this.mainMenu);
      } else {
         onProgress(1);
         selectionMenu.dialogs[1] = softBackItem;
         selectionMenu.showTimes = false;
         selectionMenu.refreshLabels();
         display.setCurrent(selectionMenu);
      }

   }

   /**
    * Only valid between run creating the scheduler and shutdown clearing it.
    */
   public static final Object scheduleTask(Runnable task, long delay) {
      return scheduler.schedule(delay, task);
   }

   public static final void cancelTask(Object task) {
      if (scheduler != null) {
         scheduler.cancel(task);
      }

   }

   /**
    * Accessors give other classes access to the private fields. The setters return the value
    * assigned.
    */
   final Command getCancelCommand() {
      return this.cancelCommand;
   }

   final Command getOkCommand() {
      return this.selectCommand;
   }

   final Command getExitCommand() {
      return this.exitCommand;
   }

   final Command getQuitCommand() {
      return this.quitCommand;
   }

   final Command getConfirmCommand() {
      return this.confirmCommand;
   }

   final Command getHomeCommand() {
      return this.homeCommand;
   }

   final Command getBackCommand() {
      return this.backCommand;
   }

   final Form setWaitForm(Form form) {
      return this.waitForm = form;
   }

   final Form getWaitForm() {
      return this.waitForm;
   }

   final Form setStartForm(Form form) {
      return this.startForm = form;
   }

   final Form getStartForm() {
      return this.startForm;
   }

   final int setPendingState(int value) {
      return this.pendingState = value;
   }

   final int getPendingState() {
      return this.pendingState;
   }

   final TextField setNameField(TextField field) {
      return this.nameField = field;
   }

   final TextField getNameField() {
      return this.nameField;
   }

   final synchronized boolean setLoaded(boolean value) {
      this.notifyAll();
      return this.loaded = value;
   }

   static {
      largeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
      smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   }

   final BestTimesScreen setScoreScreen(BestTimesScreen screen) {
      return this.scoreScreen = screen;
   }

   final BestTimesScreen getScoreScreen() {
      return this.scoreScreen;
   }

   final Form setSettingsForm(Form form) {
      return this.settingsForm = form;
   }

   final Form getSettingsForm() {
      return this.settingsForm;
   }

   final Form setHelpForm(Form form) {
      return this.helpForm = form;
   }

   final Form getHelpForm() {
      return this.helpForm;
   }

   static final TaskScheduler getScheduler() {
      return scheduler;
   }

   final TeamImageScreen getResultMenu() {
      return this.resultMenu;
   }

   final InfoScreen getMainMenu() {
      return this.mainMenu;
   }

   final PauseScreen setOptionsMenu(PauseScreen screen) {
      return this.optionsMenu = screen;
   }

   final PauseScreen getOptionsMenu() {
      return this.optionsMenu;
   }

   final RaceCanvas getGameState() {
      return this.raceCanvas;
   }
}
