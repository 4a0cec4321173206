import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

// Gestion des commandes de tous les écrans du jeu
class CommandHandler implements CommandListener {
    /**
     * The game object owns every screen and command this handler compares against.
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
                game.languageMenu.ready=true; game.setLoaded(true);
                MotoGP.display.setCurrent(MotoGP.loadingForm);
            } else if(cmd == game.getHomeCommand()){ game.shutdown(); game.notifyDestroyed(); }
        }

        /* ---------- Menu principal ---------- */
        if(scr == MotoGP.mainMenuCanvas){
            // Menu rows 0 to 2 set RaceCanvas.mode. Row 2 also restarts mode 2 at track index 0.
            // Row 3 rebuilds the options screen after a gc so the old one can be freed first.
            if(cmd == game.getConfirmCommand()){
                switch(MotoGP.mainMenuCanvas.getSelectedIndex()){
                    case 0: RaceCanvas.mode=0;
                            MotoGP.display.setCurrent(game.getResultMenu()); break;
                    case 1: RaceCanvas.mode=1;
                            MotoGP.display.setCurrent(game.getMainMenu()); break;
                    case 2: RaceCanvas.trackIndex=0; RaceCanvas.mode=2;
                            MotoGP.display.setCurrent(game.getMainMenu()); break;
                    case 3: System.gc(); MotoGP.soundManager=new OptionsScreen(MotoGP.softOkItem,MotoGP.confirmItem);
                            ((MenuScreen)MotoGP.soundManager).queueDialog(MotoGP.softOkItem);
                            ((MenuScreen)MotoGP.soundManager).queueDialog(MotoGP.backItem);
                            MotoGP.display.setCurrent(MotoGP.soundManager); break;
                    // active=true makes Back on the help form return to the main menu.
                    case 4: game.active=true; game.showHelp(); break;
                    case 5: game.shutdown(); game.notifyDestroyed(); break;
                }
            } else if(cmd == game.getHomeCommand()){ game.shutdown(); game.notifyDestroyed(); }
        }

        /* ---------- Sous-menu options ---------- */
        else if(scr == MotoGP.soundManager){
            if(cmd == game.getConfirmCommand()){
                // Only rows 4 to 6 act. Subtracting 4 maps row 4 to best times, row 5 to resume
                // and row 6 to about, so row 5 gives case 1. Other rows are ignored.
                switch(((MenuScreen)MotoGP.soundManager).getSelectedIndex()-4){  // indices 4..6
                    case 1:   /* reprendre   */
                            if(RaceCanvas.instance.restoreState()){
                                MenuScreen menu=(game.getMainMenu());
                                game.getMainMenu();
                                menu.setItems(InfoScreen.altMenuItems);
                                MotoGP.display.setCurrent(game.getMainMenu());
                            } else game.showMessage(GameConstants.SHARED_INSTANCE.strings[21],GameConstants.SHARED_INSTANCE.strings[22], MotoGP.soundManager);
                            break;
                    case 0:   /* meilleurs scores */
                            MotoGP.onProgress(1);
                            game.setScoreScreen(new BestTimesScreen(-1));
                            ((MenuScreen)game.getScoreScreen()).queueDialog(MotoGP.softOkItem);
                            ((MenuScreen)game.getScoreScreen()).queueDialog(MotoGP.backItem);
                            MotoGP.display.setCurrent(game.getScoreScreen()); break;
                    case 2:   /* À propos   */
                            System.gc();
                            game.setSettingsForm(new Form(GameConstants.SHARED_INSTANCE.strings[9]));
                            game.getSettingsForm().append(GameConstants.SHARED_INSTANCE.strings[13]);
                            game.getSettingsForm().append(GameConstants.SHARED_INSTANCE.strings[14]);
                            game.getSettingsForm().append("\n \n7-19575-73097-6");
                            game.getSettingsForm().addCommand(game.getBackCommand());
                            game.getSettingsForm().setCommandListener(game.listener);
                            MotoGP.display.setCurrent(game.getSettingsForm()); break;
                }
            } else if(cmd == game.getBackCommand()){ System.gc(); MotoGP.display.setCurrent(MotoGP.mainMenuCanvas); }
        }

        /* ---------- Form message générique ---------- */
        else if(scr == game.messageForm){
            // Any command on the message form returns to the screen saved as returnScreen.
            MotoGP.display.setCurrent(game.returnScreen);
        }

        /* ---------- Premier menu de mode (valider / retour) ---------- */
        else if (scr==game.getResultMenu()){
            if(cmd==game.getConfirmCommand()){
                game.getMainMenu().updateMenu(); MotoGP.display.setCurrent(game.getMainMenu());
            } else if(cmd==game.getBackCommand()) MotoGP.display.setCurrent(MotoGP.mainMenuCanvas);
        }

        /* ---------- Menu avant course : départ / retour ---------- */
        else if (scr==game.getMainMenu()){
            if(cmd==game.getConfirmCommand()){
                MotoGP.getScheduler().stop();
                game.getGameState().resetRace(); game.getGameState().startRun();
                MotoGP.display.setCurrent(game.getGameState());
            } else if(cmd==game.getBackCommand()){
                // In mode 2, after at least one track, Back asks for confirmation on a wait form
                // with OK and Cancel instead of leaving at once.
                if(RaceCanvas.mode==2&&RaceCanvas.trackIndex>0){
                    System.gc(); game.setWaitForm(new Form(GameConstants.SHARED_INSTANCE.strings[17]));
                    game.getWaitForm().append(GameConstants.SHARED_INSTANCE.strings[18]);
                    game.getWaitForm().addCommand(game.getOkCommand());
                    game.getWaitForm().addCommand(game.getCancelCommand());
                    game.getWaitForm().setCommandListener(game.listener);
                    MotoGP.display.setCurrent(game.getWaitForm());
                } else MotoGP.display.setCurrent(game.getResultMenu());
            }
        }

        /* ---------- Menu options en jeu (reprendre / recommencer / aide / sortie) ---------- */
        else if(scr==game.getOptionsMenu()){
            if(cmd==game.getConfirmCommand()){
                switch(((MenuScreen)game.getOptionsMenu()).getSelectedIndex()){
                    // Row 0 resumes, row 1 restarts the race, row 2 shows help and row 3 quits.
                    // Every branch that leaves the pause menu drops it, so the next pause builds a
                    // fresh one.
                    case 0: MotoGP.getScheduler().stop();
                            game.setOptionsMenu((PauseScreen)null);
                            game.getGameState().resumeGame(); MotoGP.display.setCurrent(game.getGameState()); break;
                    case 1: game.setOptionsMenu((PauseScreen)null);
                            game.getGameState().resetRace(); game.getGameState().startRun();
                            MotoGP.display.setCurrent(game.getGameState()); break;
                    // active=false makes help's Back return to this pause menu, so the menu is
                    // kept here instead of being set to null.
                    case 2: game.active=false; game.showHelp(); break;
                    case 3: game.setOptionsMenu((PauseScreen)null);
                            // In mode 2, past the first track, quitting goes through alertForm so
                            // the run can be saved.
                            if(RaceCanvas.mode==2&&RaceCanvas.trackIndex>0) MotoGP.display.setCurrent(MotoGP.alertForm);
                            else MotoGP.display.setCurrent(MotoGP.mainMenuCanvas); break;
                }
            } else if(cmd==game.getBackCommand()){ game.setOptionsMenu((PauseScreen)null); game.getGameState().resumeGame(); MotoGP.display.setCurrent(game.getGameState()); }
        }

        /* ---------- Transition canvas → pause ---------- */
        else if(scr==game.getGameState()){
            // Any command on the race canvas opens the pause menu. A new PauseScreen is built each
            // time, the pause time is recorded and the selection is reset to row 0. The canvas is
            // marked invisible before the display switches.
            System.gc(); game.setOptionsMenu(new PauseScreen()); MotoGP.onProgress(0);
            ((MenuScreen)game.getOptionsMenu()).queueDialog(MotoGP.confirmItem);
            ((MenuScreen)game.getOptionsMenu()).queueDialog(MotoGP.backItem);
            game.getGameState().recordPauseTime();
            ((MenuScreen)game.getOptionsMenu()).selectedIndex=0;
            RaceCanvas.visible=false; MotoGP.display.setCurrent(game.getOptionsMenu());
        }

        /* ---------- Écran selectionMenu, premier panneau ---------- */
        else if(scr==MotoGP.selectionMenu&&!MotoGP.selectionMenu.showTimes){
            // OK on the first panel in mode 2 advances the track. When trackIndex reaches 3, the
            // second soft item becomes softBackItem instead of quitItem. The same screen then
            // shows its right panel.
            if(cmd==MotoGP.okCommand){
                if(RaceCanvas.mode==2){
                    RaceCanvas.trackIndex++;
                    if(RaceCanvas.trackIndex==3) ((MenuScreen)MotoGP.selectionMenu).dialogs[1]=MotoGP.softBackItem;
                    else                         ((MenuScreen)MotoGP.selectionMenu).dialogs[1]=MotoGP.quitItem;
                    MotoGP.selectionMenu.showTimes=true; MotoGP.selectionMenu.refreshLabels();
                    MotoGP.display.setCurrent(MotoGP.selectionMenu);
                } else { MotoGP.onProgress(0); MotoGP.display.setCurrent(MotoGP.mainMenuCanvas); }
            }
        }

        /* ---------- Form d'attente : OK ou retour au menu ---------- */
        else if(scr==game.getWaitForm()){
            // The wait form is dropped whatever the command, before choosing the next screen.
            game.setWaitForm((Form)null);
            if(cmd==game.getOkCommand()) MotoGP.display.setCurrent(MotoGP.alertForm);
            else                          MotoGP.display.setCurrent(game.getMainMenu());
        }

        /* ---------- Confirmation de sauvegarde ---------- */
        else if(scr==MotoGP.alertForm){
            // If the save fails, the error message returns to alertForm so OK can be tried again.
            if(cmd==game.getOkCommand())
                if(!RaceCanvas.instance.backupState()) game.showMessage("Error","Cannot save the game", MotoGP.alertForm);
                else                                   MotoGP.display.setCurrent(MotoGP.mainMenuCanvas);
            else MotoGP.display.setCurrent(MotoGP.mainMenuCanvas);
        }

        /* ---------- Écran selectionMenu, second panneau ---------- */
        else if(scr==MotoGP.selectionMenu && MotoGP.selectionMenu.showTimes){
            if(cmd==MotoGP.okCommand){
                // Below track 3 the next race starts. At 3 the total time is shown, and a name
                // prompt is added only when getPendingState() is 0 or more.
                if(RaceCanvas.trackIndex<3){ MotoGP.onProgress(0); MotoGP.display.setCurrent(game.getMainMenu()); }
                else {
                    game.setPendingState(BestTimesScreen.insertRecord(false));
                    String score=GameConstants.SHARED_INSTANCE.strings[24]+RaceCanvas.formatTime(RaceCanvas.totalScore)+GameConstants.SHARED_INSTANCE.strings[25];
                    game.setStartForm(new Form("MotoGP"));
                    if(game.getPendingState()>=0) score+=" "+GameConstants.SHARED_INSTANCE.strings[26];
                    game.getStartForm().append(score);
                    if(game.getPendingState()>=0){
                        game.getStartForm().addCommand(game.getExitCommand());
                        // The name field is capped at 6 characters and prefilled with the last
                        // name entered.
                        game.setNameField(new javax.microedition.lcdui.TextField(":",RaceCanvas.labelText,6,javax.microedition.lcdui.TextField.ANY));
                        game.getStartForm().insert(0,game.getNameField());
                    } else { game.setNameField((javax.microedition.lcdui.TextField)null); }
                    game.getStartForm().addCommand(MotoGP.okCommand);
                    game.getStartForm().setCommandListener(this);
                    MotoGP.display.setCurrent(game.getStartForm());
                }
            } else if(cmd==game.getQuitCommand()&&RaceCanvas.trackIndex<3){
                if(!RaceCanvas.instance.backupState())
                    game.showMessage(GameConstants.SHARED_INSTANCE.strings[92],GameConstants.SHARED_INSTANCE.strings[23],MotoGP.selectionMenu);
                else
                    game.showMessage(GameConstants.SHARED_INSTANCE.strings[27],GameConstants.SHARED_INSTANCE.strings[28],MotoGP.selectionMenu);
            }
        }

        /* ---------- Form saisie du nom ---------- */
        else if(scr==game.getStartForm()){
            if(cmd==MotoGP.okCommand){
                if(game.getNameField()!=null){
                    // Newlines become spaces before trimming. A name that ends up empty is ignored
                    // and the form stays shown.
                    String newName=game.getNameField().getString().replace('\n',' ').trim();
                    if(newName.length()==0) return;
                    game.setPendingState(BestTimesScreen.insertRecord(true));
                    // The name goes into the pending slot and into labelText, which prefills the
                    // next prompt.
                    if(game.getPendingState()>=0) RaceCanvas.playerNames[game.getPendingState()]=RaceCanvas.labelText=newName;
                }
                game.setScoreScreen(new BestTimesScreen(game.getPendingState()));
                ((MenuScreen)game.getScoreScreen()).queueDialog(MotoGP.okItem);
                ((MenuScreen)game.getScoreScreen()).queueDialog(MotoGP.softBackItem);
                MotoGP.display.setCurrent(game.getScoreScreen());
            } else if(cmd==game.getExitCommand()) MotoGP.display.setCurrent(MotoGP.mainMenuCanvas);
        }

        /* ---------- Écran des meilleurs temps ---------- */
        else if(scr==game.getScoreScreen()){
            if(cmd==MotoGP.okCommand){ MotoGP.display.setCurrent(MotoGP.mainMenuCanvas); MotoGP.onProgress(0); game.setScoreScreen((BestTimesScreen)null); }
            else if(cmd==game.getBackCommand()){ MotoGP.display.setCurrent(MotoGP.soundManager); MotoGP.onProgress(0); game.setScoreScreen((BestTimesScreen)null); }
        }

        /* ---------- Form Aide ---------- */
        else if(scr ==game.getHelpForm()){
             // The help form is dropped on any command, but only Back changes the display.
             game.setHelpForm( (Form)null);
            if(cmd==game.getBackCommand()){ if(game.active) MotoGP.display.setCurrent(MotoGP.mainMenuCanvas); else MotoGP.display.setCurrent(game.getOptionsMenu()); }
        }

        /* ---------- Form d'information ---------- */
        else if(scr==game.getSettingsForm()){
            if(cmd==game.getBackCommand()){ game.setSettingsForm((Form)null); MotoGP.display.setCurrent(MotoGP.soundManager); }
        }
    }
}
