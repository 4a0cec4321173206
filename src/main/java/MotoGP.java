/*
 * Drives the MIDlet life cycle and its staged loading. startApp at state 0 starts a thread whose
 * run shows the language menu, loads the chosen text table and rebuilds the commands in that
 * language. It then loads images, the race canvas, options, soft keys and menus, calling
 * waitAndAdvanceGauge between stages. state moves through 0, 1, 2 and 3 as loading advances, and
 * shutdown sets it to -1; the load stages check for -1 before continuing. pauseApp clears loaded
 * during state 1 so the loader blocks until setLoaded(true) wakes it.
 */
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

public class MotoGP extends MIDlet implements Runnable, GameConstants {
   LanguageMenuCanvas languageMenu;
   static Display display;
   private RaceCanvas raceCanvas;
   private PauseScreen pauseMenu;
   static MainMenuCanvas mainMenuCanvas;
   private InfoScreen trackScreen;
   private TeamSelectScreen teamSelectScreen;
   private TeamImageScreen riderScreen;
   public static Image spriteSheet;
   public static Image upDownImage;
   /**
    * Created by run and set to null by shutdown after stopping it.
    */
   private static TaskScheduler scheduler = null;
   private Form helpForm;
   static OptionsScreen optionsScreen;
   private Form aboutForm;
   private BestTimesScreen scoreScreen;
   static Form loadingForm;
   /**
    * startApp replaces the constructor's thread before starting it. It is nulled when loading
    * ends, which stops gauge updates and leaves shutdown nothing to wake.
    */
   static Thread loadingThread;
   private boolean loaded;
   private Gauge progressGauge;
   static HighScoreScreen resultScreen;
   private TextField nameField;
   /**
    * -1 until setRecordRank stores a rank.
    */
   private int recordRank = -1;
   private Form finishForm;
   boolean helpFromMainMenu;
   Form messageForm;
   /**
    * Screen that showMessage stores for the command listener to return to.
    */
   Displayable returnScreen;
   private Form quitForm;
   static Form saveForm;
   private Command softOkCommand;
   private Command softBackCommand;
   private Command backCommand;
   private Command exitCommand;
   static Command okCommand = new Command("OK", Command.OK, 1);
   private Command confirmCommand;
   private Command saveCommand;
   private Command cancelCommand;
   private Command yesCommand;
   private Command noCommand;
   /**
    * Built in createCommands from the language-specific commands and queued on the menu screens.
    */
   static SoftKey confirmItem;
   static SoftKey backItem;
   static SoftKey exitItem;
   static SoftKey softOkItem;
   static SoftKey softBackItem;
   static SoftKey okItem;
   static SoftKey saveItem;
   public static Font largeFont;
   public static Font smallFont;
   static MotoGP instance;
   static long initialFreeMemory;
   static CommandListener commandListener;
   public CommandListener listener;
   static int state = 0;
   /**
    * True until shutdown finishes once. Later calls to shutdown only set state to -1.
    */
   boolean running;

   /**
    * Labels come from whatever text SHARED_INSTANCE holds before a language is chosen; run
    * rebuilds every command afterwards. instance and display are set here for static use, and free
    * memory is sampled after a gc.
    */
   public MotoGP() {
      this.softOkCommand = new Command("", Command.OK, 1);
      this.softBackCommand = new Command("", Command.BACK, 1);
      this.backCommand = new Command(SHARED_INSTANCE.strings[2], Command.BACK, 1);
      this.exitCommand = new Command(SHARED_INSTANCE.strings[74], Command.EXIT, 1);
      this.confirmCommand = new Command(SHARED_INSTANCE.strings[75], Command.OK, 1);
      this.saveCommand = new Command(SHARED_INSTANCE.strings[5], Command.EXIT, 1);
      this.cancelCommand = new Command(SHARED_INSTANCE.strings[1], Command.EXIT, 1);
      this.yesCommand = new Command(SHARED_INSTANCE.strings[3], Command.OK, 1);
      this.noCommand = new Command(SHARED_INSTANCE.strings[4], Command.BACK, 1);
      this.listener = new CommandHandler(this);
      this.running = true;
      System.gc();
      initialFreeMemory = Runtime.getRuntime().freeMemory();
      instance = this;
      display = Display.getDisplay(this);
      loadingForm = new Form("MotoGP");
      // Non-interactive gauge with maximum 6, starting at 0. Each waitAndAdvanceGauge adds one
      // while loadingThread is set.
      this.progressGauge = new Gauge(SHARED_INSTANCE.strings[89], false, 6, 0);
      loadingForm.append(SHARED_INSTANCE.strings[90]);
      loadingForm.append(this.progressGauge);
      commandListener = this.listener;
      loadingForm.addCommand(this.exitCommand);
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

      // A shutdown that woke the loader leaves state -1, so the gauge is left alone.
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
            // shutdown sets state -1, so after the text switch run returns at the state check
            // instead of loading.
            this.shutdown();
            this.notifyDestroyed();
         }

         try {
            Thread.sleep(50L);
         } catch (Exception e) {
         }
      }

      // Indexes 0 to 4 pick a text table. Any other index keeps the current texts.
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
      this.exitCommand = new Command(SHARED_INSTANCE.strings[74], Command.EXIT, 2);
      // okCommand keeps the literal label OK in every language.
      okCommand = new Command("OK", Command.OK, 1);
      this.confirmCommand = new Command(SHARED_INSTANCE.strings[0], Command.OK, 1);
      this.saveCommand = new Command(SHARED_INSTANCE.strings[5], Command.EXIT, 2);
      this.cancelCommand = new Command(SHARED_INSTANCE.strings[1], Command.EXIT, 2);
      this.yesCommand = new Command(SHARED_INSTANCE.strings[3], Command.OK, 1);
      this.noCommand = new Command(SHARED_INSTANCE.strings[4], Command.BACK, 2);
      System.out.println("Finished");
      if (state == -1) {
         return;
      } else {
         // Created only when absent.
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
         // shutdown closes this store again through closeOptionStore.
         RaceCanvas.instance.openOptionStore();
         this.waitAndAdvanceGauge();
         if (state == -1) {
            return;
         }
         this.createCommands();
         this.waitAndAdvanceGauge();
         // Needs confirmItem and exitItem, so it must come after createCommands.
         mainMenuCanvas = new MainMenuCanvas(confirmItem, exitItem);
         if (state == -1) {
            return;
         }
         // From state 2 on, pauseApp no longer clears loaded.
         state = 2;
         this.waitAndAdvanceGauge();
         if (state == -1) {
            return;
         }
         // Nulling loadingThread and loadingForm ends the loading phase: waitAndAdvanceGauge and
         // shutdown both test loadingThread, and the gc can reclaim the form.
         state = 3;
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
    * on resultScreen is slot 1, which openNextScreen later replaces.
    */
   private final void createCommands() {
      confirmItem = new SoftKey(this.confirmCommand);
      backItem = new SoftKey(this.backCommand);
      exitItem = new SoftKey(this.exitCommand);
      softOkItem = new SoftKey(this.softOkCommand);
      softBackItem = new SoftKey(this.softBackCommand);
      okItem = new SoftKey(okCommand);
      saveItem = new SoftKey(this.saveCommand);
      resultScreen = new HighScoreScreen();
      resultScreen.queueDialog(okItem);
      resultScreen.queueDialog(softBackItem);
      saveForm = new Form(SHARED_INSTANCE.strings[17]);
      saveForm.append(SHARED_INSTANCE.strings[19]);
      saveForm.addCommand(this.yesCommand);
      saveForm.addCommand(this.noCommand);
      saveForm.setCommandListener(this.listener);
      // Each menu screen queues confirmItem first and backItem second.
      this.trackScreen = new InfoScreen();
      this.trackScreen.queueDialog(confirmItem);
      this.trackScreen.queueDialog(backItem);
      this.teamSelectScreen = new TeamSelectScreen();
      this.teamSelectScreen.queueDialog(confirmItem);
      this.teamSelectScreen.queueDialog(backItem);
      this.riderScreen = new TeamImageScreen();
      this.riderScreen.queueDialog(confirmItem);
      this.riderScreen.queueDialog(backItem);
   }

   /**
    * Builds a new form on every call, replacing the previous messageForm. returnTo is kept in
    * returnScreen for the listener.
    */
   final void showMessage(String title, String text, Displayable returnTo) {
      this.returnScreen = returnTo;
      this.messageForm = new Form(title);
      this.messageForm.append(text);
      this.messageForm.addCommand(okCommand);
      this.messageForm.setCommandListener(this.listener);
      display.setCurrent(this.messageForm);
   }

   /**
    * Collects garbage first, then builds a fresh help form with backCommand as its only command.
    */
   final void showHelp() {
      System.gc();
      this.helpForm = new Form(SHARED_INSTANCE.strings[8]);
      this.helpForm.append(SHARED_INSTANCE.strings[12]);
      this.helpForm.addCommand(this.backCommand);
      this.helpForm.setCommandListener(this.listener);
      display.setCurrent(this.helpForm);
   }

   /**
    * State 0 starts loading. States 1 and 2 wake a loader that pauseApp blocked. Later states
    * resume only when the race canvas is the current screen.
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
    * In state 1 the loader blocks at its next stage. Afterwards a race that is not already paused
    * records its pause time.
    */
   public final void pauseApp() {
      if (state == 1) {
         this.loaded = false;
      } else if (this.raceCanvas != null && !this.raceCanvas.paused) {
         this.raceCanvas.recordPauseTime();
      }

   }

   /**
    * state becomes -1 before the loader is woken, so the loader stops at its next check. The
    * running flag limits the cleanup to one run.
    */
   final void shutdown() {
      state = -1;
      if (!this.running) {
         return;
      }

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
    * RaceCanvas.mode 1 goes to trackScreen. Any other mode shows resultScreen without times.
    */
   final void openNextScreen(boolean flag) {
      RaceCanvas.visible = false;
      if (RaceCanvas.mode == 1) {
         onProgress(0);
         display.setCurrent(this.trackScreen);
      } else {
         onProgress(1);
         // Slot 1 of resultScreen's dialogs is set to softBackItem, and times are hidden before
         // the labels are refreshed.
         resultScreen.dialogs[1] = softBackItem;
         resultScreen.showTimes = false;
         resultScreen.refreshLabels();
         display.setCurrent(resultScreen);
      }

   }

   /**
    * Needs the scheduler that run creates and shutdown clears. cancelTask skips the call when the
    * scheduler is null.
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
   final Command getNoCommand() {
      return this.noCommand;
   }

   final Command getYesCommand() {
      return this.yesCommand;
   }

   final Command getCancelCommand() {
      return this.cancelCommand;
   }

   final Command getSaveCommand() {
      return this.saveCommand;
   }

   final Command getConfirmCommand() {
      return this.confirmCommand;
   }

   final Command getExitCommand() {
      return this.exitCommand;
   }

   final Command getBackCommand() {
      return this.backCommand;
   }

   final Form setQuitForm(Form form) {
      return this.quitForm = form;
   }

   final Form getQuitForm() {
      return this.quitForm;
   }

   final Form setFinishForm(Form form) {
      return this.finishForm = form;
   }

   final Form getFinishForm() {
      return this.finishForm;
   }

   final int setRecordRank(int value) {
      return this.recordRank = value;
   }

   final int getRecordRank() {
      return this.recordRank;
   }

   final TextField setNameField(TextField field) {
      return this.nameField = field;
   }

   final TextField getNameField() {
      return this.nameField;
   }

   /**
    * Calling notifyAll before the assignment is fine: woken waiters cannot recheck until this
    * synchronized method releases the monitor, and by then loaded holds the new value.
    */
   final synchronized boolean setLoaded(boolean value) {
      this.notifyAll();
      return this.loaded = value;
   }

   static {
      // Both fonts are fetched once, when the class loads.
      largeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
      smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   }

   final BestTimesScreen setScoreScreen(BestTimesScreen screen) {
      return this.scoreScreen = screen;
   }

   final BestTimesScreen getScoreScreen() {
      return this.scoreScreen;
   }

   final Form setAboutForm(Form form) {
      return this.aboutForm = form;
   }

   final Form getAboutForm() {
      return this.aboutForm;
   }

   final Form setHelpForm(Form form) {
      return this.helpForm = form;
   }

   final Form getHelpForm() {
      return this.helpForm;
   }

   /**
    * Null before run creates the scheduler and after shutdown clears it.
    */
   static final TaskScheduler getScheduler() {
      return scheduler;
   }

   final TeamImageScreen getRiderScreen() {
      return this.riderScreen;
   }

   final InfoScreen getTrackScreen() {
      return this.trackScreen;
   }

   final PauseScreen setPauseMenu(PauseScreen screen) {
      return this.pauseMenu = screen;
   }

   final PauseScreen getPauseMenu() {
      return this.pauseMenu;
   }

   /**
    * Null until run has built the race canvas.
    */
   final RaceCanvas getRaceCanvas() {
      return this.raceCanvas;
   }
}
