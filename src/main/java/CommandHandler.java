/*
 * Routes every soft-key command of the game's screens through one commandAction. It picks a branch
 * by comparing the displayed screen against the screens held on the MotoGP object and its statics,
 * then sets the next screen on MotoGP.display. Static RaceCanvas.mode and trackIndex,
 * game.helpFromMainMenu and resultScreen.showTimes carry state between calls and decide where
 * Back, OK and Save lead. Several forms and menus are built when entered and set to null when
 * left, with System.gc() requested before some of these allocations. After the language-menu check
 * the branches form one else-if chain, so at most one of them runs per call.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

// Gestion des commandes de tous les écrans du jeu
class CommandHandler implements CommandListener {
    /**
     * Source of the per-game screens, commands and flags this handler reads and replaces; screens
     * shared game-wide are reached as statics on MotoGP instead.
     */
    private final MotoGP game;  // référence au jeu principal (pour callbacks)

    CommandHandler( MotoGP g ){ this.game = g; }

    /* ========================================================== */
    public final void commandAction(Command cmd, Displayable scr){

        /* ---------- LoadingForm ---------- */
        if(scr == game.languageMenu){
            // Only the command at the current selectedIndex counts as a choice. Any other language
            // command falls through with no effect.
            if(cmd == game.languageMenu.selectCommands[game.languageMenu.selectedIndex]){
                System.out.println("Language selected: "+game.languageMenu.selectedIndex);
                // Marks the menu ready and the game loaded before the loading form is shown.
                game.languageMenu.ready=true; game.setLoaded(true);
                MotoGP.display.setCurrent(MotoGP.loadingForm);
            } else if(cmd == game.getExitCommand()){ game.shutdown(); game.notifyDestroyed(); }
        }

        /* ---------- Menu principal ---------- */
        if(scr == MotoGP.mainMenuCanvas){
            if(cmd == game.getConfirmCommand()){
                // Main menu rows 0 to 5 lead to mode 0 through the rider screen, mode 1 straight
                // to the track screen, mode 2 from track 0, options, help and exit; any other
                // index does nothing.
                switch(MotoGP.mainMenuCanvas.getSelectedIndex()){
                    case 0: RaceCanvas.mode=0;
                            MotoGP.display.setCurrent(game.getRiderScreen()); break;
                    case 1: RaceCanvas.mode=1;
                            MotoGP.display.setCurrent(game.getTrackScreen()); break;
                    // Resetting trackIndex to 0 matters because Back on the track screen, quitting
                    // from pause and the result panels all test trackIndex against 0 or 3.
                    case 2: RaceCanvas.trackIndex=0; RaceCanvas.mode=2;
                            MotoGP.display.setCurrent(game.getTrackScreen()); break;
                    // A new OptionsScreen is built on every entry rather than reused, with its
                    // soft items queued OK first, then Back.
                    case 3: System.gc(); MotoGP.optionsScreen=new OptionsScreen(MotoGP.softOkItem,MotoGP.confirmItem);
                            MotoGP.optionsScreen.queueDialog(MotoGP.softOkItem);
                            MotoGP.optionsScreen.queueDialog(MotoGP.backItem);
                            MotoGP.display.setCurrent(MotoGP.optionsScreen); break;
                    // helpFromMainMenu=true makes Back on the help form return to the main menu.
                    case 4: game.helpFromMainMenu=true; game.showHelp(); break;
                    case 5: game.shutdown(); game.notifyDestroyed(); break;
                }
            } else if(cmd == game.getExitCommand()){ game.shutdown(); game.notifyDestroyed(); }
        }

        /* ---------- Sous-menu options ---------- */
        else if(scr == MotoGP.optionsScreen){
            if(cmd == game.getConfirmCommand()){
                // Subtracting 4 maps row 4 to best times, 5 to resume and 6 to about; e.g. row 5
                // gives 5-4=1, the resume case, while rows below 4 give negative values that match
                // no case.
                switch(MotoGP.optionsScreen.getSelectedIndex()-4){  // indices 4..6
                    case 1:   /* reprendre   */
                            // restoreState reports success: on true the track screen switches to
                            // altMenuItems before being shown, on false a message from strings 21
                            // and 22 is shown with the options screen passed as its last argument.
                            if(RaceCanvas.instance.restoreState()){
                                game.getTrackScreen().setItems(InfoScreen.altMenuItems);
                                MotoGP.display.setCurrent(game.getTrackScreen());
                            } else game.showMessage(GameConstants.SHARED_INSTANCE.strings[21],GameConstants.SHARED_INSTANCE.strings[22], MotoGP.optionsScreen);
                            break;
                    case 0:   /* meilleurs scores */
                            MotoGP.onProgress(1);
                            // Built with rank -1, below the 0-or-more range that record ranks take
                            // in the finish-form branch.
                            game.setScoreScreen(new BestTimesScreen(-1));
                            game.getScoreScreen().queueDialog(MotoGP.softOkItem);
                            game.getScoreScreen().queueDialog(MotoGP.backItem);
                            MotoGP.display.setCurrent(game.getScoreScreen()); break;
                    case 2:   /* À propos   */
                            System.gc();
                            // The about form is rebuilt on each visit and set to null again when
                            // its Back is handled.
                            game.setAboutForm(new Form(GameConstants.SHARED_INSTANCE.strings[9]));
                            game.getAboutForm().append(GameConstants.SHARED_INSTANCE.strings[13]);
                            game.getAboutForm().append(GameConstants.SHARED_INSTANCE.strings[14]);
                            game.getAboutForm().append("\n \n7-19575-73097-6");
                            game.getAboutForm().addCommand(game.getBackCommand());
                            // Like the quit form, it listens through game.listener rather than
                            // this handler directly.
                            game.getAboutForm().setCommandListener(game.listener);
                            MotoGP.display.setCurrent(game.getAboutForm()); break;
                }
            } else if(cmd == game.getBackCommand()){ System.gc(); MotoGP.display.setCurrent(MotoGP.mainMenuCanvas); }
        }

        /* ---------- Form message générique ---------- */
        else if(scr == game.messageForm){
            // Any command on the message form leaves it for game.returnScreen.
            MotoGP.display.setCurrent(game.returnScreen);
        }

        /* ---------- Premier menu de mode (valider / retour) ---------- */
        else if (scr==game.getRiderScreen()){
            if(cmd==game.getConfirmCommand()){
                game.getTrackScreen().updateMenu(); MotoGP.display.setCurrent(game.getTrackScreen());
            } else if(cmd==game.getBackCommand()) MotoGP.display.setCurrent(MotoGP.mainMenuCanvas);
        }

        /* ---------- Menu avant course : départ / retour ---------- */
        else if (scr==game.getTrackScreen()){
            if(cmd==game.getConfirmCommand()){
                // Starting a race stops the scheduler first, then resets and starts the run on the
                // race canvas before showing it.
                MotoGP.getScheduler().stop();
                game.getRaceCanvas().resetRace(); game.getRaceCanvas().startRun();
                MotoGP.display.setCurrent(game.getRaceCanvas());
            } else if(cmd==game.getBackCommand()){
                // In mode 2, after at least one track, Back asks for confirmation on the quit form
                // with Yes and No instead of leaving at once.
                if(RaceCanvas.mode==2&&RaceCanvas.trackIndex>0){
                    // Built fresh on each visit with Yes and No; its branch drops it again
                    // whatever the answer.
                    System.gc(); game.setQuitForm(new Form(GameConstants.SHARED_INSTANCE.strings[17]));
                    game.getQuitForm().append(GameConstants.SHARED_INSTANCE.strings[18]);
                    game.getQuitForm().addCommand(game.getYesCommand());
                    game.getQuitForm().addCommand(game.getNoCommand());
                    game.getQuitForm().setCommandListener(game.listener);
                    MotoGP.display.setCurrent(game.getQuitForm());
                } else MotoGP.display.setCurrent(game.getRiderScreen());
            }
        }

        /* ---------- Menu options en jeu (reprendre / recommencer / aide / sortie) ---------- */
        else if(scr==game.getPauseMenu()){
            if(cmd==game.getConfirmCommand()){
                // Pause rows: 0 resumes, 1 restarts the race, 2 opens help, 3 quits; every case
                // except help drops the pause menu.
                switch(game.getPauseMenu().getSelectedIndex()){
                    case 0: MotoGP.getScheduler().stop();
                            game.setPauseMenu(null);
                            game.getRaceCanvas().resumeGame(); MotoGP.display.setCurrent(game.getRaceCanvas()); break;
                    case 1: game.setPauseMenu(null);
                            game.getRaceCanvas().resetRace(); game.getRaceCanvas().startRun();
                            MotoGP.display.setCurrent(game.getRaceCanvas()); break;
                    // helpFromMainMenu=false makes help's Back return to this pause menu, so the
                    // menu is kept here instead of being set to null.
                    case 2: game.helpFromMainMenu=false; game.showHelp(); break;
                    case 3: game.setPauseMenu(null);
                            // In mode 2, past the first track, quitting goes through saveForm so
                            // the run can be saved.
                            if(RaceCanvas.mode==2&&RaceCanvas.trackIndex>0) MotoGP.display.setCurrent(MotoGP.saveForm);
                            else MotoGP.display.setCurrent(MotoGP.mainMenuCanvas); break;
                }
            } else if(cmd==game.getBackCommand()){ game.setPauseMenu(null); game.getRaceCanvas().resumeGame(); MotoGP.display.setCurrent(game.getRaceCanvas()); }
        }

        /* ---------- Transition canvas → pause ---------- */
        else if(scr==game.getRaceCanvas()){
            // Any command on the race canvas pauses it. A new PauseScreen gets confirm and back
            // items, the pause time is recorded, the cursor is set to row 0, and
            // RaceCanvas.visible is cleared before the menu is shown.
            System.gc(); game.setPauseMenu(new PauseScreen()); MotoGP.onProgress(0);
            game.getPauseMenu().queueDialog(MotoGP.confirmItem);
            game.getPauseMenu().queueDialog(MotoGP.backItem);
            game.getRaceCanvas().recordPauseTime();
            game.getPauseMenu().selectedIndex=0;
            RaceCanvas.visible=false; MotoGP.display.setCurrent(game.getPauseMenu());
        }

        /* ---------- Écran resultScreen, premier panneau ---------- */
        else if(scr==MotoGP.resultScreen&&!MotoGP.resultScreen.showTimes){
            // OK on the first panel in mode 2 advances the track. When trackIndex reaches 3, the
            // second soft item becomes softBackItem instead of saveItem. The same screen then
            // shows its right panel.
            if(cmd==MotoGP.okCommand){
                if(RaceCanvas.mode==2){
                    // Example: after the third track trackIndex goes from 2 to 3, so the panel's
                    // second soft item becomes softBackItem and Save is then refused by the
                    // trackIndex<3 test.
                    RaceCanvas.trackIndex++;
                    if(RaceCanvas.trackIndex==3) MotoGP.resultScreen.dialogs[1]=MotoGP.softBackItem;
                    else                         MotoGP.resultScreen.dialogs[1]=MotoGP.saveItem;
                    // showTimes=true routes this same screen's next command to the second-panel
                    // branch; refreshLabels updates its text first.
                    MotoGP.resultScreen.showTimes=true; MotoGP.resultScreen.refreshLabels();
                    MotoGP.display.setCurrent(MotoGP.resultScreen);
                } else { MotoGP.onProgress(0); MotoGP.display.setCurrent(MotoGP.mainMenuCanvas); }
            }
        }

        /* ---------- Form d'attente : OK ou retour au menu ---------- */
        else if(scr==game.getQuitForm()){
            // The quit form is dropped whatever the command, before choosing the next screen.
            game.setQuitForm(null);
            // Yes continues to the save prompt; any other command returns to the track screen.
            if(cmd==game.getYesCommand()) MotoGP.display.setCurrent(MotoGP.saveForm);
            else                          MotoGP.display.setCurrent(game.getTrackScreen());
        }

        /* ---------- Confirmation de sauvegarde ---------- */
        else if(scr==MotoGP.saveForm){
            // If the save fails, the error message returns to saveForm so Yes can be tried again.
            if(cmd==game.getYesCommand())
                if(!RaceCanvas.instance.backupState()) game.showMessage("Error","Cannot save the game", MotoGP.saveForm);
                else                                   MotoGP.display.setCurrent(MotoGP.mainMenuCanvas);
            else MotoGP.display.setCurrent(MotoGP.mainMenuCanvas);
        }

        /* ---------- Écran resultScreen, second panneau ---------- */
        else if(scr==MotoGP.resultScreen && MotoGP.resultScreen.showTimes){
            if(cmd==MotoGP.okCommand){
                // Below track 3 the next race starts. At 3 the total time is shown, and a name
                // prompt is added only when getRecordRank() is 0 or more.
                if(RaceCanvas.trackIndex<3){ MotoGP.onProgress(0); MotoGP.display.setCurrent(game.getTrackScreen()); }
                else {
                    // The rank from insertRecord(false) decides whether a name is asked for; the
                    // finish-form branch calls insertRecord(true) again once a name is given.
                    game.setRecordRank(BestTimesScreen.insertRecord(false));
                    // Score text is strings 24, the formatted RaceCanvas.totalScore and strings
                    // 25, with strings 26 appended when a rank of 0 or more was returned.
                    String score=GameConstants.SHARED_INSTANCE.strings[24]+RaceCanvas.formatTime(RaceCanvas.totalScore)+GameConstants.SHARED_INSTANCE.strings[25];
                    game.setFinishForm(new Form("MotoGP"));
                    if(game.getRecordRank()>=0) score+=" "+GameConstants.SHARED_INSTANCE.strings[26];
                    game.getFinishForm().append(score);
                    if(game.getRecordRank()>=0){
                        game.getFinishForm().addCommand(game.getCancelCommand());
                        // Name entry of at most 6 characters of any input, prefilled with the last
                        // name kept in RaceCanvas.labelText.
                        game.setNameField(new javax.microedition.lcdui.TextField(":",RaceCanvas.labelText,6,javax.microedition.lcdui.TextField.ANY));
                        // Inserted at index 0 so the field sits above the score text.
                        game.getFinishForm().insert(0,game.getNameField());
                    } else { game.setNameField(null); }
                    // OK is added in both cases; with no record the field is null, so OK on the
                    // finish form skips name handling and goes straight to the table.
                    game.getFinishForm().addCommand(MotoGP.okCommand);
                    // Unlike the about and quit forms, this form listens through this handler
                    // directly.
                    game.getFinishForm().setCommandListener(this);
                    MotoGP.display.setCurrent(game.getFinishForm());
                }
            } else if(cmd==game.getSaveCommand()&&RaceCanvas.trackIndex<3){
                // Save works only below track 3. Both outcomes show a message that returns to
                // resultScreen: strings 27 and 28 on success, 92 and 23 on failure.
                if(!RaceCanvas.instance.backupState())
                    game.showMessage(GameConstants.SHARED_INSTANCE.strings[92],GameConstants.SHARED_INSTANCE.strings[23],MotoGP.resultScreen);
                else
                    game.showMessage(GameConstants.SHARED_INSTANCE.strings[27],GameConstants.SHARED_INSTANCE.strings[28],MotoGP.resultScreen);
            }
        }

        /* ---------- Form saisie du nom ---------- */
        else if(scr==game.getFinishForm()){
            if(cmd==MotoGP.okCommand){
                if(game.getNameField()!=null){
                    // Newlines become spaces and the text is trimmed; an empty result returns
                    // early, leaving the form on screen for another try.
                    String newName=game.getNameField().getString().replace('\n',' ').trim();
                    if(newName.length()==0) return;
                    // The record is inserted now; a rank of 0 or more stores the name both in
                    // playerNames at that rank and in labelText, which prefills the next name
                    // field.
                    game.setRecordRank(BestTimesScreen.insertRecord(true));
                    if(game.getRecordRank()>=0) RaceCanvas.playerNames[game.getRecordRank()]=RaceCanvas.labelText=newName;
                }
                // When no field was shown, the rank is the one set in the result-panel branch.
                game.setScoreScreen(new BestTimesScreen(game.getRecordRank()));
                game.getScoreScreen().queueDialog(MotoGP.okItem);
                game.getScoreScreen().queueDialog(MotoGP.softBackItem);
                MotoGP.display.setCurrent(game.getScoreScreen());
            } else if(cmd==game.getCancelCommand()) MotoGP.display.setCurrent(MotoGP.mainMenuCanvas);
        }

        /* ---------- Écran des meilleurs temps ---------- */
        else if(scr==game.getScoreScreen()){
            // OK returns to the main menu and Back to options; both clear the score screen, so a
            // new BestTimesScreen is built on the next visit.
            if(cmd==MotoGP.okCommand){ MotoGP.display.setCurrent(MotoGP.mainMenuCanvas); MotoGP.onProgress(0); game.setScoreScreen(null); }
            else if(cmd==game.getBackCommand()){ MotoGP.display.setCurrent(MotoGP.optionsScreen); MotoGP.onProgress(0); game.setScoreScreen(null); }
        }

        /* ---------- Form Aide ---------- */
        else if(scr ==game.getHelpForm()){
             // The help form is dropped on any command, but only Back changes the screen;
             // helpFromMainMenu, set by whoever opened help, picks the main menu or the pause
             // menu.
             game.setHelpForm(null);
            if(cmd==game.getBackCommand()){ if(game.helpFromMainMenu) MotoGP.display.setCurrent(MotoGP.mainMenuCanvas); else MotoGP.display.setCurrent(game.getPauseMenu()); }
        }

        /* ---------- Form d'information ---------- */
        else if(scr==game.getAboutForm()){
            // Back drops the about form and returns to options; other commands are ignored.
            if(cmd==game.getBackCommand()){ game.setAboutForm(null); MotoGP.display.setCurrent(MotoGP.optionsScreen); }
        }
    }
}
