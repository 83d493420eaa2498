/*
 * Runs a MIDlet whose frame loop, on its own thread, picks a system state each frame and then
 * updates and repaints for it. The system state comes from, in priority order, a pending user
 * message, a running loading thread, the splash, pause, a screen fade, the menu stack, or play.
 * Key input and paint dispatch on that same shared systemState, and most changes reset it to -1 so
 * the next frame picks again. Commands are ints whose top nibble picks a target and whose low 12
 * bits carry a value, and handleCommand decodes them. A fade holds back its command until the
 * screen is covered. Options are a count byte plus option bytes in record 0, loaded lazily.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.GameData;
import unnamed.GameScreen;
import unnamed.Game;
import unnamed.Gfx;
import unnamed.KeyInput;
import unnamed.Menu;
import unnamed.Menus;
import unnamed.MoreGames;
import unnamed.ResourceLoader;
import unnamed.Sound;
import unnamed.Tables;
import unnamed.Text;
import unnamed.Undo;

public final class HG
        extends MIDlet
        implements Runnable {

    /**
     * Command targets occupy the top nibble (command & 0xf000); handleCommand switches on them and
     * passes the low 12 bits on as the value.
     */
    public static final int CMD_TARGET_SYSTEM = 0x1000;
    public static final int CMD_TARGET_LOADING = 0x2000;
    public static final int CMD_TARGET_STATE = 0x3000;
    public static final int CMD_TARGET_SET_MENU = 0x4000;
    public static final int CMD_TARGET_PUSH_MENU = 0x5000;
    public static final int CMD_TARGET_MOREGAMES = 0x6000;
    public static final int CMD_TARGET_SET_POPUP_MENU = 0x7000;
    /**
     * Lies in the system group 0x1000 with value 0x801, so handleCommand handles it in the nested
     * system switch rather than the default branch.
     */
    public static final int CMD_AFTER_APP_LOADING = 0x1801;
    /**
     * fadeMode is also added to fadeProgress each fade frame, so SCREEN_FADE_OUT counts progress
     * up and SCREEN_FADE_IN counts it down.
     */
    public static final int SCREEN_FADE_DISABLED = 0;
    public static final int SCREEN_FADE_IN = -1;
    public static final int SCREEN_FADE_OUT = 1;
    public static final int SYSTEM_STATE_MOREGAMES = 10;

    /**
     * Set by the constructor; run uses it to call destroyApp once its loop ends.
     */
    public static HG instance = null;
    /**
     * Game clock that advances 50 per unpaused frame, not wall-clock time; elapsed play time in
     * Tables is derived from differences of it.
     */
    public static int NOW = 0;
    private static Canvas canvas;
    private static Throwable lastError;
    private static LoadingThread loadThread;
    public static boolean alive;
    private static boolean paused;
    /**
     * Set to -1 to make run choose again on the next frame. run sets 0 for play, 1 for menu, 2 for
     * pause, 3 for fade, 5 for loading, 8 for splash and 9 for a user message; startApp sets 11
     * for the start screen. The values 0, 6, 7, 10 and 11 are kept by run until other code resets
     * them.
     */
    private static int systemState;
    /**
     * Game state inside play; run and handleKeyPress branch on it, for example 0 for moving the
     * cursor, 6 for rewinding moves and 8 for paging through levels.
     */
    private static int state;
    private static Image splashImage;
    private static GameScreen startScreen;
    /**
     * Counted down by 50 per play frame, and only while systemState is 0; when it reaches zero,
     * timeoutCommand is dispatched and the slot is freed.
     */
    private static int timeoutTicks;
    private static int timeoutCommand;
    private static byte fadeMode = SCREEN_FADE_DISABLED;
    private static int fadeCommand = -1;
    private static int fadeParam = -1;
    /**
     * Selects the fade effect in paintScreen: 0 draws black bars closing in from top and bottom,
     * and 1 draws a border through GameData.drawBorder.
     */
    private static int fadeDirection = 0;
    private static int fadeProgress = 0;
    private static int fadeDuration = 0;
    /**
     * Starts with two slots and grows by one slot whenever a push finds it full; menuTop is -1
     * when no menu is open.
     */
    private static Menu[] menuStack = new Menu[2];
    /**
     * Lowest stack index that paintScreen draws, found by walking down from the top to the nearest
     * cyclic menu.
     */
    private static byte firstVisibleMenu = -1;
    private static byte menuTop = -1;
    public static boolean baseResourcesAvailable;
    /**
     * Collects digit keys as 4-bit nibbles while paused; setPause clears it on every entry into
     * pause.
     */
    private static long cheatCode;
    /**
     * Polled by run while the splash is up; once it is true and loading has finished, run clears
     * the splash and dispatches CMD_AFTER_APP_LOADING.
     */
    public static boolean loadEnd = false;
    /**
     * Copied from the start screen's sound choice; CMD_AFTER_APP_LOADING turns it into command 24
     * (sound on) or 25 (sound off).
     */
    public static boolean playSound = false;
    private static String[] userMessageLines = null;
    /**
     * A value other than -1 makes run force systemState 9 on every frame until resetUserMessage
     * clears it.
     */
    private static int userMessageId = -1;
    private static boolean userMessageQuits = false;
    private static boolean userMessageDismissable = false;
    private static byte[] options = null;
    /**
     * Snapshot taken before options are edited; command 4099 restores from it and command 4098
     * discards it.
     */
    private static byte[] optionsBackup = null;
    private long spareTimestamp;
    /**
     * Stamped at the top of each frame so run can sleep for whatever is left of the 50 ms frame.
     */
    private long frameStartMillis;
    public final long FRAME_TIME;

    /**
     * Loads options from record 0 on first use and falls back to Menus.defaultOptions when the
     * record is missing or cannot be read. Later calls only index the cached array, and the index
     * is not checked beyond the array bounds.
     */
    public static byte getOption(int optionIndex) {
        if (options == null) {
            if (ResourceLoader.hasRecord(0)) {
                try {
                    int optionCount;
                    DataInputStream dis;
                    // The first byte of the record is the stored count, and the array is sized to
                    // at least nine so the fixed option indices exist. For example, a count of 5
                    // gives a nine-byte array whose bytes 5 to 8 stay zero.
                    options = new byte[(optionCount = (dis = ResourceLoader.openRecordInput(0)).readByte()) < 9 ? 9 : optionCount];
                    // Reads up to the stored count of bytes. A negative count makes read throw,
                    // which the catch below turns into the default options.
                    dis.read(options, 0, optionCount);
                } catch (Throwable t) {
                    handleError(t, "getOption(" + optionIndex + ")#read from RS");
                    // Drops any half-filled array so that the check below installs the defaults.
                    options = null;
                }
            }
            if (options == null) {
                options = Menus.defaultOptions();
            }
        }
        return options[optionIndex];
    }

    /**
     * Calls getOption first only so that the options array exists; its return value is not needed.
     */
    public static void setOption(int optionIndex, int newValue) {
        if (options == null) {
            getOption(optionIndex);
        }

        options[optionIndex] = (byte) newValue;
    }

    /**
     * Writes a count byte of 9 and then the first nine option bytes, which is the layout getOption
     * reads back. If writing fails, the options stay as they are in memory.
     */
    public static void writeOptions() {
        try {
            DataOutputStream dos;
            (dos = ResourceLoader.openRecordOutput(0)).write(9);
            dos.write(options, 0, 9);
            // Closing the records completes the write; this step is skipped when an earlier write
            // throws.
            ResourceLoader.closeRecords();
            return;
        } catch (Throwable t) {
            // a failed save is ignored
        }
    }

    /**
     * Copies the whole options array into a nine-byte buffer, so options must already be loaded;
     * command 4099 copies this snapshot back to undo edits.
     */
    public static void backupOptions() {
        if (optionsBackup == null) {
            optionsBackup = new byte[9];
        }

        System.arraycopy(options, 0, optionsBackup, 0, options.length);
    }

    /**
     * Only records the instance; all other setup waits for startApp, because the statics must be
     * reset on each real start.
     */
    public HG() {
        this.FRAME_TIME = 70L;
        this.spareTimestamp = 0L;
        this.frameStartMillis = 0L;
        instance = this;
    }

    protected final void startApp() {
        // The alive guard makes startApp run its setup only once per run of the loop. A resume
        // after a pause goes through startApp again but returns without resetting anything.
        if (!alive) {
            // All state is static, so every field is reset explicitly here instead of relying on
            // its initial value.
            alive = true;
            baseResourcesAvailable = false;
            NOW = 0;
            canvas = null;
            lastError = null;
            loadThread = null;
            paused = false;
            systemState = -1;
            state = -1;
            splashImage = null;
            timeoutTicks = 0;
            timeoutCommand = -1;
            fadeMode = SCREEN_FADE_DISABLED;
            fadeCommand = -1;
            fadeDirection = 0;
            fadeProgress = 0;
            fadeDuration = 0;
            menuStack = new Menu[2];
            firstVisibleMenu = -1;
            menuTop = -1;
            cheatCode = 0L;

            try {
                // Creates the game canvas by class name and copies its size into Gfx before any
                // drawing. If creating it fails, the app is destroyed.
                Gfx.width = (canvas = (Canvas) Class.forName("q").newInstance()).getWidth();
                Gfx.height = canvas.getHeight();
            } catch (Exception ex) {
                destroyApp(true);
            }

            // The start screen is shown first. systemState 11 keeps run from choosing another
            // state until the start screen stops asking, and then run switches to the canvas.
            startScreen = new GameScreen(this);
            Display.getDisplay(this).setCurrent(startScreen);
            systemState = 11;
            // The frame loop runs on its own thread, so startApp returns to the platform.
            new Thread(this).start();
        }
    }

    /**
     * Clearing alive ends run's loop, and run calls destroyApp again as it exits.
     */
    public final void destroyApp(boolean unconditional) {
        alive = false;
        notifyDestroyed();
    }

    public final void pauseApp() {
        setPause(true);
    }

    public final void resumeApp() {
        setPause(false);
    }

    /**
     * Ignored until baseResourcesAvailable is true. Entering pause sets systemState to -1 so run
     * selects the pause state 2, mutes sound and clears the code being typed. Leaving pause only
     * resumes sound; because 2 is not a state that run keeps, the next frame selects a new system
     * state.
     */
    public static void setPause(boolean newPauseState) {
        if (!baseResourcesAvailable) {
            return;
        }

        if (paused != newPauseState) {
            if (paused = newPauseState) {
                systemState = -1;
                Sound.mute();
                cheatCode = 0L;
            } else {
                Sound.resume();
            }
        }
    }

    /**
     * Switches the game state, plays the sounds for entering it, closes every menu and sets
     * systemState to -1 so run selects again on the next frame.
     */
    public static void setState(int newState) {
        state = newState;
        switch (newState) {
            case 0:
                // No start sound plays after an undo replay, because undoReplayDone is set just
                // before this call. On the level at index loadedLevelCount - 1 the sound also
                // plays only once tutorialDone is set. The sound id is ResourceLoader.random(3)
                // plus 2.
                if (!GameData.undoReplayDone) {
                    if (GameData.currentLevel != GameData.loadedLevelCount - 1 || GameData.tutorialDone) {
                        int randomSound = ResourceLoader.random(3) + 2;
                        Sound.stopAll();
                        Sound.playSound(randomSound);
                        GameData.tutorialDone = false;
                    }
                }

                // The replay flag is used up on each entry into state 0, so only the first entry
                // after a replay stays silent.
                GameData.undoReplayDone = false;
                break;
            case 6:
                // Takes one from undoCount in advance, which offsets the first rewind step in run.
                // For example, with undoCount 0 and three moves, this gives -1; the three steps
                // then bring it to 2, the value the score is computed from.
                if (GameData.moveCount > 0 && !GameData.undoPending) {
                    --GameData.undoCount;
                }

                Sound.stopSound(9);
                Sound.playSound(13);
                break;
            case 7:
                Sound.stopSound(9);
                Sound.playSound(13);
                break;
            case 8:
                Sound.stopAll();
                Sound.playSound(5);
        }

        // Menus are dropped without popState, so no menu keeps any history across a change of game
        // state.
        for (int index = menuStack.length; --index >= 0; ) {
            menuStack[index] = null;
        }

        firstVisibleMenu = -1;
        menuTop = -1;
        systemState = -1;
    }

    public static void setSystemState(int newSystemState) {
        systemState = newSystemState;
    }

    public static int getState() {
        return state;
    }

    /**
     * The shorthand overloads pass -1 for the argument and true for preserveLast when those are
     * not given.
     */
    public static final void setMenuState(int menuId) {
        setMenuState(menuId, -1, true);
    }

    public static final void setMenuState(int menuId, boolean preserveLast) {
        setMenuState(menuId, -1, preserveLast);
    }

    public static final void setMenuState(int menuId, int arg) {
        setMenuState(menuId, arg, true);
    }

    /**
     * With a menu open, the top menu switches its content in place and keys pressed for the old
     * content are discarded. With no menu open, a new menu with this id is pushed.
     */
    public static final void setMenuState(int menuId, int arg, boolean preserveLast) {
        if (menuTop != -1) {
            menuStack[menuTop].setState(menuId, arg, preserveLast);
            KeyInput.flushKeys();
        } else {
            pushMenu(new Menu(menuId));
        }
    }

    /**
     * Prints each item label, grows the stack if needed, puts the menu on top and works out from
     * which index paintScreen has to draw.
     */
    public static final void pushMenu(Menu menu) {
        int itemIndex;
        for (itemIndex = 0; itemIndex < menu.getItemCount(); ++itemIndex) {
            System.out.println(menu.getItem(itemIndex).getLabel());
        }

        // Grows the stack by exactly one slot, so the array length always stays at least menuTop +
        // 1.
        if (menuTop + 1 == menuStack.length) {
            Menu[] grownStack = new Menu[menuStack.length + 1];
            System.arraycopy(menuStack, 0, grownStack, 0, menuStack.length);
            menuStack = grownStack;
        }

        menuStack[++menuTop] = menu;
        firstVisibleMenu = menuTop;

        // Walks down to the nearest cyclic menu, or to index 0. For example, with [A, B, C] where
        // only A is cyclic, drawing starts at 0; if B is cyclic, it starts at 1.
        while (!menuStack[firstVisibleMenu].cyclic && firstVisibleMenu > 0) {
            --firstVisibleMenu;
        }

        // The menu is laid out before it is first painted, and systemState -1 lets run select the
        // menu state 1 on the next frame.
        menu.layout();
        KeyInput.flushKeys();
        systemState = -1;
    }

    public static final boolean isMenuActive() {
        return menuTop >= 0;
    }

    public static final Menu getActiveMenu() {
        return menuTop >= 0 ? menuStack[menuTop] : null;
    }

    /**
     * Only empties the stack; firstVisibleMenu and systemState stay as they are, so callers push a
     * menu or change state right after.
     */
    public static final void clearMenuStack() {
        menuTop = -1;

        for (int index = 0; index < menuStack.length; ++index) {
            menuStack[index] = null;
        }
    }

    /**
     * On an empty stack this still recomputes firstVisibleMenu and flushes keys, leaving both
     * values at -1.
     */
    public static final void popMenu() {
        if (menuTop >= 0) {
            menuStack[menuTop] = null;
            --menuTop;
        }

        firstVisibleMenu = menuTop;

        // The index is tested first, so when the stack is empty the -1 index is never used to read
        // the array.
        while (firstVisibleMenu > 0 && !menuStack[firstVisibleMenu].cyclic) {
            --firstVisibleMenu;
        }

        if (menuTop >= 0) {
            // The exposed menu is laid out again, because menus above it may have changed shared
            // layout while it was covered.
            menuStack[menuTop].relayout();
        }

        KeyInput.flushKeys();
        systemState = -1;
    }

    /**
     * Mode 0 is the first load. It shows /s0.png and arms a 3000 timeout, which is 60 play frames,
     * and sets state 0 directly without going through setState. If the image is missing, loading
     * goes on without a splash. In all modes the loader thread starts, and run stays in state 5
     * until the thread ends.
     */
    public static void load(int mode, int option, int endCommand) {
        if (mode == 0) {
            try {
                splashImage = Image.createImage("/s0.png");
                timeoutTicks = 3000;
                state = 0;
            } catch (Exception e) {
            }
        }

        Sound.stopAll();
        (loadThread = new LoadingThread(mode, option, endCommand)).start();
        systemState = -1;
    }

    /**
     * Called with a percentage from the loading side; paint draws the bar as progress/100 of its
     * width. Yielding gives the frame thread a chance to repaint while loading runs.
     */
    public static void updateLoadingProgress(int loadProgress) {
        if (loadThread != null) {
            loadThread.progress = loadProgress;
            Thread.yield();
        }
    }

    /**
     * A command of -1 means none and is skipped. Any exception raised while dispatching is logged
     * with the command in hex and does not propagate.
     */
    public static void handleCommand(int command, int commandArg) {
        if (command != -1) {
            // For example, 12296 is 0x3008, so the group is 0x3000 and the value is 8, which gives
            // setState(8). In the same way 28675 (0x7003) pops a menu and opens menu 3, and 8194
            // (0x2002) starts load mode 2.
            int commandGroup = command & 0xf000;
            int commandValue = command & 4095;

            try {
                switch (commandGroup) {
                    case CMD_TARGET_LOADING:
                        load(commandValue, commandArg, -1);
                        return;
                    case CMD_TARGET_STATE:
                        setState(commandValue);
                        return;
                    case CMD_TARGET_SET_MENU:
                        setMenuState(commandValue, commandArg);
                        return;
                    case CMD_TARGET_PUSH_MENU:
                        Menu menu;
                        (menu = new Menu()).setState(commandValue, commandArg);
                        pushMenu(menu);
                        return;
                    case CMD_TARGET_MOREGAMES:
                        MoreGames.openMoreGames(commandValue, commandArg);
                        return;
                    case CMD_TARGET_SET_POPUP_MENU:
                        // After the pop, setMenuState either changes the menu now on top or, if
                        // the stack has become empty, pushes a new one.
                        popMenu();
                        setMenuState(commandValue, commandArg);
                        return;
                    case CMD_TARGET_SYSTEM:
                        switch (command) {
                            // Confirms edited options: drops the backup, saves the options to
                            // record 0 and returns the active menu to its previous state.
                            case 4098:
                                optionsBackup = null;
                                Sound.pauseAll();
                                getOption(7);
                                writeOptions();
                                getActiveMenu().popState();
                                return;
                            case 4099:
                                // Cancels edits by restoring the backup. If option 4 is now zero
                                // or less, the last sound played is stopped.
                                System.arraycopy(optionsBackup, 0, options, 0, optionsBackup.length);
                                optionsBackup = null;
                                int lastSound;
                                if (getOption(4) <= 0 && (lastSound = Sound.getLastPlayed()) >= 0) {
                                    Sound.stopSound(lastSound);
                                }

                                Sound.pauseAll();
                                getOption(7);

                                getActiveMenu().popState();
                                return;
                            case 4100:
                                // Clearing alive ends run's loop, and the loop's exit destroys the
                                // app.
                                alive = false;
                                return;
                            case 4101:
                                if (menuTop != -1) {
                                    menuStack[menuTop].popState();
                                    return;
                                }

                                return;
                            default:
                                return;
                            case 4103:
                                return;
                            case 4104:
                                return;
                            // Clears the splash and applies the sound choice by dispatching 24 or
                            // 25. Those values have no group bits, so they reach the default
                            // branch. Menu 3 is then pushed.
                            case CMD_AFTER_APP_LOADING:
                                splashImage = null;
                                if (playSound) {
                                    handleCommand(24, 0);
                                } else {
                                    handleCommand(25, 0);
                                }

                                Sound.setCurrentSound(1);
                                pushMenu(new Menu(3));
                                return;
                        }
                    // Handles group 0 and any group without its own case. An open menu with
                    // layoutFlags 3 is closed first, and Menus.onCommand always sees the command
                    // while a menu is open.
                    default:
                        if (isMenuActive()) {
                            if (getActiveMenu().layoutFlags == 3) {
                                popMenu();
                            }

                            Menus.onCommand(command);
                        }

                        if (command == 6) {
                            // Both fades end in another command: here 28675 (0x7003) replaces the
                            // top menu with menu 3, and 12288 (0x3000) below enters state 0.
                            fadeScreen(1, 28675, -1);
                            return;
                        }

                        if (command == 2) {
                            fadeScreen(0, 12288, -1);
                            return;
                        }

                        if (command == 12) {
                            // For any level but the last one at index levelCount - 1, the move
                            // history is stored in its page slot. A level not yet completed gets a
                            // record and two saves and then fades to level select (0x3008). An
                            // already completed level goes straight to state 8 without saving.
                            if (GameData.currentLevel < GameData.levelCount - 1) {
                                GameData.savedBoards[GameData.currentLevel % GameData.levelsPerPage] = GameData.moveHistory;
                                if (!GameData.isCompleted(GameData.currentLevel)) {
                                    GameData.setRecord(0, Tables.elapsed, 0, GameData.cursorCol, GameData.cursorRow,
                                            GameData.moveCount, (short) GameData.undoCount);
                                    GameData.saveGame(1);
                                    GameData.saveGame(2);
                                    fadeScreen(1, 12296, -1);
                                    return;
                                }

                                setState(8);
                                return;
                            }

                            // On the last level, record 2 decides whether the page is taken from
                            // the saved position or from the current page start; either way the
                            // screen then fades to state 8.
                            if (ResourceLoader.hasRecord(2)) {
                                GameData.selectPage(GameData.savedPage + GameData.pageLength(GameData.savedPage), 1);
                            } else {
                                GameData.selectPage(GameData.pageStart + GameData.pageLength(GameData.pageStart), 0);
                            }

                            fadeScreen(1, 12296, -1);
                            return;
                        }

                        if (command == 11) {
                            // Resets moveCount so that state 4 replays targetPath from its first
                            // cell, one cell per frame in run.
                            GameData.moveCount = 0;
                            setState(4);
                            return;
                        }

                        if (command == 4) {
                            popMenu();
                            if (GameData.currentLevel < GameData.levelCount - 1) {
                                // Menu 4 serves every level except the last, which uses menu 5;
                                // the same split appears when key 7 is pressed during play.
                                setMenuState(4, -1, true);
                            } else {
                                setMenuState(5, -1, true);
                            }

                            return;
                        }

                        if (command == 19) {
                            // Fades and then starts load mode 2 (0x2002), passing commandArg
                            // through as the loader's option.
                            fadeScreen(1, 8194, commandArg);
                            return;
                        }

                        if (command == 20) {
                            fadeScreen(1, 16386, -1);
                            return;
                        }

                        if (command == 21) {
                            // Deletes record 3 and zeroes highScore, then rebuilds the stack with
                            // menu 3 alone and switches that menu to 15 in place.
                            ResourceLoader.deleteRecord(3);
                            GameData.highScore = 0;
                            clearMenuStack();
                            pushMenu(new Menu(3));
                            setMenuState(15, -1, true);
                            return;
                        }

                        if (command == 22) {
                            // Deletes records 1 and 2 and resets all page positions to 0 before
                            // fading to popup menu 2 (0x7002).
                            ResourceLoader.deleteRecord(1);
                            ResourceLoader.deleteRecord(2);
                            GameData.initRecords();
                            GameData.highScoreShown = false;
                            GameData.pageStart = 0;
                            GameData.savedPage = 0;
                            GameData.pageIndex = 0;
                            fadeScreen(1, 28674, -1);
                            return;
                        }

                        if (command == 5) {
                            // Menu 26 is shown only for a level that is neither completed nor the
                            // last; every other level gets menu 25.
                            if (!GameData.isCompleted(GameData.currentLevel)
                                    && GameData.currentLevel != GameData.levelCount - 1) {
                                pushMenu(new Menu(26));
                                return;
                            }

                            pushMenu(new Menu(25));
                            return;
                        }

                        if (command == 7) {
                            // Saves progress for any level except the last, whether or not it is
                            // completed, and then fades to popup menu 3.
                            if (GameData.currentLevel < GameData.levelCount - 1) {
                                GameData.savedBoards[GameData.currentLevel % GameData.levelsPerPage] = GameData.moveHistory;
                                GameData.setRecord(0, Tables.elapsed, 0, GameData.cursorCol, GameData.cursorRow,
                                        GameData.moveCount, (short) GameData.undoCount);
                                GameData.saveGame(1);
                                GameData.saveGame(2);
                            }

                            fadeScreen(1, 28675, -1);
                            return;
                        }

                        if (command == 14) {
                            // State 12 keeps the board that is already loaded. Otherwise the level
                            // is pageIndex % levelsPerPage + pageStart; for example, pageStart 16
                            // and pageIndex 3 give level 19 when levelsPerPage is greater than 3.
                            if (getState() != 12) {
                                GameData.board = GameData.loadLevel(GameData.currentLevel =
                                        GameData.pageIndex % GameData.levelsPerPage + GameData.pageStart);
                            }

                            setState(0);
                            return;
                        }

                        if (command == 13) {
                            // Mode 1 is used only on the saved page, and only while that page lies
                            // below levelsPerPage * pageCount, or is exactly at that index and not
                            // yet complete.
                            int navigateMode = 0;
                            if (GameData.pageStart == GameData.savedPage
                                    && GameData.pageStart < GameData.levelsPerPage * GameData.pageCount) {
                                navigateMode = 1;
                            } else if (GameData.pageStart == GameData.savedPage
                                    && GameData.pageStart == GameData.levelsPerPage * GameData.pageCount
                                    && !GameData.isPageComplete(GameData.pageStart)) {
                                navigateMode = 1;
                            }

                            // When navigate finds a level, the screen fades to play (0x3000), or
                            // to state 12 (0x300C) if that level is already completed. When it
                            // finds none, progress is saved and level select is shown.
                            if (GameData.navigate(navigateMode)) {
                                if (!GameData.isCompleted(GameData.currentLevel)) {
                                    fadeScreen(1, 12288, -1);
                                    return;
                                }

                                fadeScreen(1, 12300, -1);
                                return;
                            }

                            GameData.saveGame(1);
                            GameData.saveGame(2);
                            setState(8);
                            return;
                        }

                        if (command == 15) {
                            GameData.initTutorialSteps();
                            // The level at index levelCount - 1 is loaded after
                            // GameData.initTutorialSteps, and the screen fades to state 0.
                            GameData.board = GameData.loadLevel(GameData.currentLevel = GameData.levelCount - 1);
                            fadeScreen(1, 12288, -1);
                            return;
                        }

                        if (command == 23) {
                            // Moves past the current page: the end given to selectPage is the
                            // next page's start plus that page's length, so the page after 288 is
                            // the short one at 296. The result becomes both pageStart and
                            // savedPage, and play starts at its first level.
                            GameData.savedPage = GameData.pageStart = GameData.selectPage(
                                    GameData.pageStart + GameData.levelsPerPage + GameData.pageLength(GameData.pageStart + GameData.levelsPerPage), 0);
                            GameData.currentLevel = GameData.pageStart;
                            GameData.saveGame(1);
                            GameData.saveGame(2);
                            fadeScreen(1, 12296, -1);
                            return;
                        }

                        if (command == 24) {
                            // If options 4 and 5 are both zero, option 4 is raised to 100 so that
                            // turning sound on is audible. The top menu then switches to 3 without
                            // keeping its previous state.
                            setOption(0, 0);
                            if (getOption(4) == 0 && getOption(5) == 0) {
                                setOption(4, 100);
                            }

                            Sound.stopAll();
                            Sound.playSound(0);
                            if (getActiveMenu() != null) {
                                getActiveMenu().setState(3, false);
                            }

                            GameData.ready = false;
                            return;
                        }

                        if (command == 25) {
                            // Zeroes options 4 and 5 only; nothing here stops sounds that are
                            // already playing.
                            setOption(4, 0);
                            setOption(5, 0);
                            if (getActiveMenu() != null) {
                                getActiveMenu().setState(3, false);
                            }
                        }
                }

                return;
            } catch (Throwable t) {
                handleError(t,
                        "HG.handleCommand(0x" + Integer.toHexString(command) + ", " + commandArg + ")");
            }
        }
    }

    /**
     * Dispatches on systemState and returns true only for a pause toggle, a level chosen in level
     * select, a skipped fade, or whatever the menu or more-games handlers report. Exceptions are
     * logged and the method returns false.
     */
    public static boolean handleKeyPress(int keyId, boolean isDouble, boolean isRepeat) {
        boolean handled = false;

        try {
            switch (systemState) {
                case 0:
                    // Key 1 toggles pause in play and menu states; setPause ignores it until base
                    // resources are available, but the key still counts as handled.
                    if (keyId == 1) {
                        setPause(true);
                        handled = true;
                        break;
                    }

                    boolean levelChosen = false;
                    switch (getState()) {
                        case 0:
                            switch (keyId) {
                                // Keys 2 to 5 move the cursor up, left, right and down by one
                                // cell. A cell that tryMove rejects is undone at once, so the
                                // cursor always stays on a cell that was accepted. Repeats are
                                // ignored, so each press is one move.
                                case 2:
                                    if (!isRepeat) {
                                        --GameData.cursorRow;
                                        if (GameData.tryMove(GameData.cursorCol, GameData.cursorRow)) {
                                            boolean recorded = GameData.recordMove(GameData.pendingState);
                                            GameData.linkSameColor(GameData.cursorCol, GameData.cursorRow, 0, recorded);
                                        } else {
                                            ++GameData.cursorRow;
                                        }
                                    }
                                    break;
                                case 3:
                                    if (!isRepeat) {
                                        --GameData.cursorCol;
                                        if (GameData.tryMove(GameData.cursorCol, GameData.cursorRow)) {
                                            boolean recorded = GameData.recordMove(GameData.pendingState);
                                            GameData.linkSameColor(GameData.cursorCol, GameData.cursorRow, 0, recorded);
                                        } else {
                                            ++GameData.cursorCol;
                                        }
                                    }
                                    break;
                                case 4:
                                    if (!isRepeat) {
                                        ++GameData.cursorCol;
                                        if (GameData.tryMove(GameData.cursorCol, GameData.cursorRow)) {
                                            boolean recorded = GameData.recordMove(GameData.pendingState);
                                            GameData.linkSameColor(GameData.cursorCol, GameData.cursorRow, 0, recorded);
                                        } else {
                                            --GameData.cursorCol;
                                        }
                                    }
                                    break;
                                case 5:
                                    if (!isRepeat) {
                                        ++GameData.cursorRow;
                                        if (GameData.tryMove(GameData.cursorCol, GameData.cursorRow)) {
                                            boolean recorded = GameData.recordMove(GameData.pendingState);
                                            GameData.linkSameColor(GameData.cursorCol, GameData.cursorRow, 0, recorded);
                                        } else {
                                            --GameData.cursorRow;
                                        }
                                    }
                                    break;
                                case 8:
                                    if (!isRepeat) {
                                        // On the first undo press, undoCount goes down and then up
                                        // again, so it is unchanged and only undoPending gets set.
                                        // Later presses add an effect and raise undoCount by one
                                        // each. The step flag of the dropped move is cleared, the
                                        // cursor returns to the previous recorded cell, and that
                                        // cell is recorded again with state 1.
                                        if (GameData.moveCount > 0) {
                                            if (!GameData.undoPending) {
                                                --GameData.undoCount;
                                                GameData.undoPending = true;
                                            } else {
                                                GameData.addEffect(GameData.cursorCol, GameData.cursorRow);
                                            }

                                            ++GameData.undoCount;
                                            GameData.moveHistory[GameData.moveCount][2] = 0;
                                            --GameData.moveCount;
                                            GameData.cursorCol = GameData.moveHistory[GameData.moveCount][0];
                                            GameData.cursorRow = GameData.moveHistory[GameData.moveCount][1];
                                            GameData.moveHistory[GameData.moveCount][2] = 0;
                                            boolean recorded = GameData.recordMove(1);
                                            GameData.linkSameColor(GameData.cursorCol, GameData.cursorRow, 1, recorded);
                                            // When no moves are left, pendingState returns to 0,
                                            // as it is before the first move.
                                            if (GameData.moveCount == 0) {
                                                GameData.pendingState = 0;
                                            }
                                        }
                                        break;
                                    }
                                    // a repeated undo key opens the game menu like key 7
                                case 7:
                                    // A lastTick of -1 makes run skip one elapsed-time update, so
                                    // time spent in the menu is not added to the level's time.
                                    Tables.lastTick = -1L;
                                    if (GameData.currentLevel < GameData.levelCount - 1) {
                                        setMenuState(4, -1, true);
                                    } else {
                                        setMenuState(5, -1, true);
                                    }
                                    break;
                                case 23:
                                    // State 6 rewinds every move, one move per frame in run,
                                    // instead of one move per key press.
                                    setState(6);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 8:
                            switch (keyId) {
                                case 6:
                                    // Confirming in level select is ignored while a page slide is
                                    // running. The level is pageIndex + pageStart: an incomplete
                                    // level is loaded and the screen fades to play, and a
                                    // completed one opens menu 18.
                                    if (!isRepeat && GameData.slideDirection == 0) {
                                        if (!GameData.isCompleted(GameData.currentLevel = GameData.pageIndex + GameData.pageStart)) {
                                            GameData.board = GameData.loadLevel(GameData.currentLevel);
                                            fadeScreen(1, 12288, -1);
                                        } else {
                                            pushMenu(new Menu(18));
                                        }
                                        levelChosen = true;
                                    }
                                    break;
                                case 8:
                                    if (!isRepeat && GameData.slideDirection == 0) {
                                        fadeScreen(1, 16386, -1);
                                    }
                                    break;
                                default:
                                    break;
                            }

                            // Left and right start a slide only when no slide is running and
                            // pageIndex is not already at the edge, which keeps pageIndex in 0 to
                            // pageLayout.length - 1. Each slide runs for five scrolling frames,
                            // which run counts down.
                            if (GameData.slideDirection == 0) {
                                switch (keyId) {
                                    case 3:
                                        if (!isRepeat) {
                                            GameData.slideStep = GameData.pageStride / 2;
                                            GameData.slideStarted = true;
                                            if (GameData.pageIndex > 0) {
                                                --GameData.pageIndex;
                                                GameData.slideDirection = 1;
                                                GameData.scrolling = 5;
                                            }
                                        }
                                        break;
                                    case 4:
                                        if (!isRepeat) {
                                            GameData.slideStep = GameData.pageStride / 2;
                                            GameData.slideStarted = true;
                                            if (GameData.pageIndex < GameData.pageLayout.length - 1) {
                                                ++GameData.pageIndex;
                                                GameData.slideDirection = -1;
                                                GameData.scrolling = 5;
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        case 9:
                            switch (keyId) {
                                case 8:
                                    // Key 8 skips the completion animation and shows the result
                                    // menu at once.
                                    GameData.showResultMenu();
                                default:
                                    break;
                            }
                            break;
                        case 10:
                            switch (keyId) {
                                case 8:
                                    // Key 8 opens menu 19 only when the completed level is not the
                                    // last one.
                                    if (!isRepeat && GameData.currentLevel < GameData.levelCount - 1) {
                                        pushMenu(new Menu(19));
                                    }
                            }
                    }

                    // During play, only choosing a level in level select reports the key as
                    // handled.
                    handled = levelChosen;
                    break;
                case 1:
                    if (keyId == 1) {
                        setPause(true);
                        handled = true;
                        break;
                    }

                    handled = menuStack[menuTop].handleKey(keyId, isDouble, isRepeat);
                    break;
                case 2:
                    if (keyId == 1) {
                        setPause(false);
                        handled = true;
                        break;
                    }

                    // digit keys build a hex code that unlocks a hidden menu
                    if (keyId >= 9 && keyId <= 18) {
                        // Each digit key, ids 9 to 18, is shifted in as the nibble 0 to 9. A long
                        // holds 16 nibbles, so the oldest digits drop off the top.
                        cheatCode <<= 4;
                        cheatCode |= keyId - 9;
                        if (cheatCode == 18844100659L) {
                            pushMenu(new Menu(28));
                            setPause(false);
                        }
                    }
                    break;
                case 3:
                    if (keyId == 0 && !isRepeat) {
                        // Any key 0 press skips a fade. During fade-out the pending command runs
                        // at once; in either direction the fade ends immediately.
                        if (fadeMode == SCREEN_FADE_OUT) {
                            handleCommand(fadeCommand, fadeParam);
                        }

                        fadeMode = SCREEN_FADE_DISABLED;
                        handled = true;
                    }
                    break;
                case 9:
                    if (keyId == 0) {
                        // A quitting message ends the app on key 0. A dismissable one is cleared,
                        // and because initUserMessage paused the game, run then shows the pause
                        // screen if the pause took effect.
                        if (userMessageQuits) {
                            handleCommand(4100, 0);
                            break;
                        }

                        if (userMessageDismissable) {
                            resetUserMessage();
                        }
                    }
                    break;
                case SYSTEM_STATE_MOREGAMES:
                    handled = MoreGames.handleKey(keyId, isRepeat);
                    break;
                default:
                    break;
            }
        } catch (Throwable t) {
            handleError(t, "HG.handleKeyPress(" + keyId + ", " + isRepeat + ")");
        }

        return handled;
    }

    /**
     * Only the more-games screen uses key releases; every other state reports them as not handled.
     */
    public static boolean handleKeyRelease(int keyId) {
        boolean handled = false;

        try {
            switch (systemState) {
                case 0:
                    handled = false;
                    break;
                case SYSTEM_STATE_MOREGAMES:
                    handled = MoreGames.handleKeyRelease(keyId);
                    break;
                default:
                    break;
            }
        } catch (Throwable t) {
            handleError(t, "HG.handleKeyRelease(" + keyId + ")");
        }

        return handled;
    }

    /**
     * Pointer presses are never handled, moves are always reported as handled, and releases do
     * nothing.
     */
    public static boolean handlePointerPressed(int x, int y, boolean primary, boolean repeat) {
        return false;
    }

    public static boolean handlePointerMove(int x, int y, int dx, int dy) {
        return true;
    }

    public static void handlePointerReleased(int x, int y) {
    }

    /**
     * Only the Gfx dimensions are updated; open menus keep their layout until they are laid out
     * again.
     */
    public static void handleSizeChanged(int newWidth, int newHeight) {
        Gfx.width = newWidth;
        Gfx.height = newHeight;
    }

    /**
     * The last error is kept and printed; callers carry on after the call returns.
     */
    public static void handleError(Throwable error, String where) {
        lastError = error;
        System.err.println("Error in " + where + ": " + error);
    }

    public static void logMessage(String message) {
        System.out.println(message);
    }

    public static void logWarning(String message) {
        System.out.println("Warning: " + message);
    }

    public static void logError(String message) {
        System.err.println("Error: " + message);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }
    }

    /**
     * Only one timeout can be pending at a time: this returns false and leaves the pending one in
     * place if one is set. The timeout counts only during play, so 3000 lasts 60 frames.
     */
    public static boolean registerTimeout(int ticks, int command) {
        if (timeoutTicks == 0) {
            timeoutTicks = ticks;
            timeoutCommand = command;
            return true;
        } else {
            return false;
        }
    }

    public static void fadeScreen(int direction, int command) {
        fadeScreen(direction, command, -1);
    }

    /**
     * Starts a fade-out whose command and param are dispatched only when the fade reaches full
     * coverage. The direction picks both the effect and, through Game.fadeDurationFor, the
     * duration. systemState -1 makes run select state 3 on the next frame.
     */
    public static void fadeScreen(int direction, int command, int param) {
        fadeDirection = direction;
        fadeCommand = command;
        fadeParam = param;
        fadeMode = SCREEN_FADE_OUT;
        fadeDuration = Game.fadeDurationFor(fadeDirection);
        fadeProgress = 0;
        systemState = -1;
    }

    /**
     * Repeats, while alive is true: choose the system state, advance the clock, read keys, update
     * that state, repaint synchronously and sleep out the 50 ms frame.
     */
    public final void run() {
        while (alive) {
            try {
                this.frameStartMillis = System.currentTimeMillis();
                if (userMessageId != -1) {
                    systemState = 9;
                } else if (systemState != 0 && systemState != 6 && systemState != 7 && systemState != 11
                        && systemState != SYSTEM_STATE_MOREGAMES) {
                    if (loadThread != null) {
                        systemState = 5;
                    } else if (splashImage != null) {
                        // The splash is held until loadEnd is set, and only after the loading
                        // thread has finished, because loadThread is checked first.
                        if (loadEnd) {
                            splashImage = null;
                            state = -1;
                            handleCommand(CMD_AFTER_APP_LOADING, 0);
                        } else {
                            systemState = 8;
                        }
                    } else if (paused) {
                        systemState = 2;
                    } else if (fadeMode != SCREEN_FADE_DISABLED) {
                        systemState = 3;
                    } else if (menuTop != -1) {
                        systemState = 1;
                    } else {
                        systemState = 0;
                    }
                }
                if (!paused) {
                    NOW += 50;
                }

                KeyInput.updateKeys();
                switch (systemState) {
                    case 0:
                        // The timeout counts down only in state 0, so a menu, fade or pause stops
                        // its countdown.
                        if (timeoutTicks != 0 && (timeoutTicks -= 50) <= 0) {
                            timeoutTicks = 0;
                            handleCommand(timeoutCommand, 0);
                        }

                        // Elapsed time grows only in states 0, 6 and 7. Because lastTick is then
                        // set on every play frame, time spent in other game states is never added
                        // later.
                        switch (getState()) {
                            case 0:
                            case 6:
                            case 7:
                                if (Tables.lastTick != -1L) {
                                    Tables.elapsed += NOW - Tables.lastTick;
                                }
                                break;
                        }

                        Tables.lastTick = NOW;
                        switch (getState()) {
                            case 0:
                                GameData.tickBlink();
                                // A first completion of a level other than the last scores from
                                // undoCount and enters state 9; every other completion enters
                                // state 10. Both then play the same sounds.
                                if (GameData.checkCompletion()) {
                                    if (!GameData.isCompleted(GameData.currentLevel)
                                            && GameData.currentLevel < GameData.levelCount - 1) {
                                        GameData.score = GameData.stepScore(GameData.undoCount);
                                        setState(9);
                                    } else {
                                        setState(10);
                                    }

                                    Sound.playSound(7);
                                    Sound.playSound(7);
                                    Sound.stopSound(2);
                                    Sound.playSound(6);
                                }
                                break;
                            case 4:
                            case 5:
                                GameData.tickBlink();
                                // Replay moves the cursor one targetPath cell per frame; for
                                // example, six entries take six frames, and the menu opens on the
                                // seventh. State 5 also stores a record with the computed score.
                                if (GameData.moveCount < GameData.targetPath.length) {
                                    ++GameData.moveCount;
                                    GameData.cursorCol = GameData.targetPath[GameData.moveCount - 1][0];
                                    GameData.cursorRow = GameData.targetPath[GameData.moveCount - 1][1];
                                    break;
                                }

                                if (getState() == 5) {
                                    GameData.score = GameData.stepScore(GameData.undoCount);
                                    GameData.setRecord(GameData.score, Tables.elapsed, 1, GameData.cursorCol,
                                            GameData.cursorRow, (short) 0, (short) 0);
                                    // The level at index levelCount - 2 gets menu 22; every
                                    // earlier level gets menu 21.
                                    if (GameData.currentLevel != GameData.levelCount - 2) {
                                        setMenuState(21, -1, true);
                                    } else {
                                        setMenuState(22, -1, true);
                                    }
                                } else if (GameData.currentLevel != GameData.levelCount - 2) {
                                    setMenuState(21, -1, true);
                                } else {
                                    setMenuState(22, -1, true);
                                }
                                break;
                            case 6:
                                // Rewinds one move per frame. Only the first step sets undoPending
                                // without an effect, and each step raises undoCount, which
                                // setState(6) lowered by one in advance.
                                if (GameData.moveCount > 0) {
                                    if (!GameData.undoPending) {
                                        GameData.undoPending = true;
                                    } else {
                                        GameData.addEffect(GameData.cursorCol, GameData.cursorRow);
                                    }

                                    GameData.moveHistory[GameData.moveCount][2] = 0;
                                    --GameData.moveCount;
                                    ++GameData.undoCount;
                                    GameData.cursorCol = GameData.moveHistory[GameData.moveCount][0];
                                    GameData.cursorRow = GameData.moveHistory[GameData.moveCount][1];
                                    Undo.step();
                                } else {
                                    GameData.score = GameData.stepScore(GameData.undoCount);
                                    GameData.moveHistory[GameData.moveCount][2] = 0;
                                    // undoReplayDone has to be set before setState(0), which reads
                                    // it to skip the start sound and then clears it. moveCount is
                                    // zeroed after the call.
                                    GameData.undoReplayDone = true;
                                    setState(0);
                                    GameData.moveCount = 0;
                                }

                                GameData.tickBlink();
                                break;
                            case 7:
                            default:
                                break;
                            case 8:
                                GameData.updateSlide();
                                if (GameData.scrolling > 0) {
                                    --GameData.scrolling;
                                }
                                break;
                            case 9:
                            case 10:
                                // animSpeed is counted down to zero first, and after that
                                // animFrame advances by one frame per tick. When the animation
                                // ends, each push resets systemState, so the next frame selects
                                // the menu state and this branch does not run again.
                                if (GameData.animFrame < GameData.decorations.length - 1) {
                                    GameData.tickBlink();
                                    if (GameData.animSpeed > 0) {
                                        --GameData.animSpeed;
                                    } else {
                                        GameData.animSpeed = 0;
                                        ++GameData.animFrame;
                                    }
                                } else if (getState() == 10) {
                                    // Completing any level before index levelCount - 2 opens menu
                                    // 19, completing that level opens menu 20, and any later level
                                    // opens menu 17.
                                    if (GameData.currentLevel < GameData.levelCount - 2) {
                                        pushMenu(new Menu(19));
                                    } else if (GameData.currentLevel == GameData.levelCount - 2) {
                                        pushMenu(new Menu(20));
                                    } else {
                                        pushMenu(new Menu(17));
                                    }
                                } else {
                                    GameData.showResultMenu();
                                }
                                break;
                            case 11:
                                break;
                            case 12:
                                if (GameData.isCompleted(GameData.currentLevel)) {
                                    pushMenu(new Menu(18));
                                }
                        }
                        break;
                    case 1:
                    case 2:
                    case 4:
                    default:
                        break;
                    case 3:
                        // Sound 11 plays when the progress hits half the duration, on the way out
                        // and again on the way in. For example, with a duration of 10 it plays at
                        // 5 both times. Out, the command runs once the progress passes 10; in, the
                        // progress counts down from the newly fetched duration, and the fade ends
                        // below 0.
                        if ((fadeProgress += fadeMode) == fadeDuration / 2) {
                            Sound.playSound(11);
                        }

                        if (fadeMode == SCREEN_FADE_OUT) {
                            if (fadeProgress > fadeDuration) {
                                handleCommand(fadeCommand, fadeParam);
                                fadeCommand = -1;
                                fadeMode = SCREEN_FADE_IN;
                                fadeProgress = fadeDuration = Game.fadeDurationFor(fadeDirection);
                            }
                        } else {
                            if (fadeProgress < 0) {
                                fadeMode = SCREEN_FADE_DISABLED;
                            }
                        }
                        break;
                    case 5:
                        // The loading thread's endCommand and option are dispatched as a command
                        // and its parameter only after the thread has ended. Clearing loadThread
                        // lets the next frame leave state 5.
                        if (loadThread != null && !loadThread.isAlive()) {
                            handleCommand(loadThread.endCommand, loadThread.option);
                            setPause(false);
                            loadThread = null;
                        }
                        break;
                    case 6:
                        break;
                    case 7:
                        break;
                    case 8:
                        break;
                    case 9:
                        break;
                    case SYSTEM_STATE_MOREGAMES:
                        MoreGames.update();
                        break;
                    case 11:
                        // The start screen stays current until GameScreen.asking reads false.
                        // Then the sound choice is copied, the canvas is shown and mode 0 loading
                        // begins.
                        if (!GameScreen.asking) {
                            playSound = GameScreen.soundOn;
                            startScreen = null;
                            Display.getDisplay(this).setCurrent(canvas);
                            load(0, 0, -1);
                        }
                }
            } catch (Throwable t) {
                // errors in a frame are ignored
            }

            // serviceRepaints waits for the paint to finish, so each frame is drawn before the
            // frame thread goes on.
            canvas.repaint();
            canvas.serviceRepaints();
            long frameMillis;
            // Sleeps for what is left of the 50 ms frame; for example, a 30 ms frame sleeps 20 ms,
            // and a frame of 50 ms or more does not sleep.
            if ((frameMillis = System.currentTimeMillis() - this.frameStartMillis) < 50L) {
                try {
                    Thread.sleep(50L - frameMillis);
                } catch (Exception e) {
                }
            }
        }

        // Reached only once alive is false, after a quit command or destroyApp.
        instance.destroyApp(true);
    }

    /**
     * Draws whatever the current systemState shows. Any exception is logged, and the frame is
     * simply drawn incomplete.
     */
    public static void paint(Graphics graphics) {
        try {
            switch (systemState) {
                case 0:
                case 1:
                case 3:
                case 7:
                    paintScreen(graphics);
                    return;
                // The pause overlay draws the normal screen, then a panel holding text 99, text
                // 100 and the name of key 1. The panel is placed over the open menu's content
                // area, or, with no menu open, sized from the wrapped lines.
                case 2: {
                    paintScreen(graphics);
                    graphics.setColor(Gfx.getColor(9));
                    GameData.paintBackground(graphics);
                    Gfx.drawRule(graphics, Gfx.width / 2, 0, 16);
                    int msgMargin = Gfx.getMargin(2);
                    String[] lines = Text.wrapText(
                            Text.get(99) + '\n' + '\n' + Text.get(100) + ' '
                                    + KeyInput.getKeyName(1, -1) + '\n' + '\n',
                            Gfx.getFont(1), Gfx.width - (msgMargin << 2)
                    );
                    int lineHeight = Gfx.getLineHeight(1);
                    int panelX;
                    int panelWidth;
                    int panelYStart;
                    int panelHeight;
                    if (getActiveMenu() != null) {
                        panelX = getActiveMenu().contentLeft;
                        panelWidth = getActiveMenu().contentWidth;
                        panelYStart = getActiveMenu().contentTop;
                        panelHeight = getActiveMenu().viewHeight;
                    } else {
                        panelX = msgMargin << 1;
                        panelWidth = Gfx.width - (msgMargin << 2);
                        panelYStart = Gfx.spriteHeight(16) + Gfx.getMargin(2) + Gfx.getLineHeight(0);
                        panelHeight = (lines.length + 1) * lineHeight;
                    }

                    // Lines are drawn from the bottom up, which centres the block. For example,
                    // with the top at 40, a panel height of 100 and three lines of 20, the lines
                    // go at 110, 90 and 70.
                    int textY = panelYStart + (panelHeight + (lines.length - 1) * lineHeight) / 2;
                    Gfx.drawRegion(graphics, panelX, panelYStart - Gfx.getLineHeight(0), panelWidth,
                            panelHeight + Gfx.getLineHeight(0), 2, -1, Gfx.getMargin(2) / 2);

                    for (int line = lines.length; --line >= 0; textY -= lineHeight) {
                        Gfx.drawText(graphics, Gfx.width / 2, textY, lines[line], 1, 3, 0, Gfx.getColor(17), Gfx.getColor(18));
                    }

                    GameData.drawHud(graphics);
                    break;
                }
                case 4:
                case 6:
                default:
                    break;
                case 5:
                    if (loadThread != null) {
                        int mode = loadThread.mode;
                        int progress = loadThread.progress;
                        // The bar is two thirds of the width, centred, and its filled part scales
                        // with progress. For example, a width of 240 gives a 160 px bar, and 25
                        // percent fills 40 px.
                        int barWidth = Gfx.width * 2 / 3;
                        int barX = (Gfx.width - barWidth) / 2;
                        int barY = Gfx.height * 2 / 3 - 5;
                        int filledWidth = barWidth * progress / 100;
                        switch (mode) {
                            // Load modes 1 and 4 to 7 draw nothing, so the previous frame stays on
                            // screen while they load.
                            case 1:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                break;
                            default:
                                Gfx.drawBar(graphics, barX, barY, barWidth, 10);
                                graphics.setClip(barX, barY, filledWidth, 5);
                                Gfx.drawBar(graphics, barX, barY, barWidth, 11);
                                Gfx.resetClip(graphics);
                                break;
                            // Mode 0 centres the splash on white and draws its own bar 10 px below
                            // the splash, with the loading text under the bar.
                            case 0:
                                Image splash = getSplash();
                                Gfx.clear(graphics, 16777215);
                                graphics.drawImage(splash, Gfx.width / 2, Gfx.height / 2, Graphics.HCENTER | Graphics.VCENTER);
                                int splashBarY = (Gfx.height + splash.getHeight()) / 2 + 10;

                                graphics.setColor(6916527);
                                graphics.drawRect(barX - 2, splashBarY - 2, barWidth + 3, 8);
                                graphics.fillRect(barX, splashBarY, filledWidth, 5);

                                try {
                                    String loadingText = Text.get(89);
                                    Gfx.drawText(graphics, Gfx.width / 2, splashBarY + 5 + 5, loadingText, 1, 17, 0, 6916527, 6916527);
                                } catch (Exception e) {
                                }
                        }
                    }
                    break;
                case 9:
                    drawUserMessage(graphics);
                    break;
                case SYSTEM_STATE_MOREGAMES:
                    MoreGames.paint(graphics);
            }
        } catch (Throwable t) {
            handleError(t, "HG.paint()");
        }
    }

    /**
     * Draws the backdrop, or the background of the lowest visible menu if it is cyclic. It then
     * draws every menu from firstVisibleMenu up to the top, the front of the top menu, and finally
     * the fade overlay.
     */
    public static void paintScreen(Graphics g) {
        if (menuTop == -1) {
            Game.drawBackdrop(g);
        } else {
            if (menuStack[firstVisibleMenu].cyclic) {
                Menus.drawBackground(g, menuStack[firstVisibleMenu]);
            } else {
                Game.drawBackdrop(g);
            }

            for (int index = firstVisibleMenu; index <= menuTop; ++index) {
                Menus.drawStacked(g, menuStack[index]);
            }

            Menus.drawFront(g, menuStack[menuTop]);
        }

        if (fadeMode != SCREEN_FADE_DISABLED) {
            int direction = fadeDirection;
            int progress = fadeProgress;
            int duration = fadeDuration;
            int size;
            switch (direction) {
                case 0:
                    g.setColor(0);
                    if (progress == duration) {
                        g.fillRect(0, 0, Gfx.width, Gfx.height);
                    } else {
                        // Each bar is height * progress / duration / 2. For example, a height of
                        // 320 with progress 5 of 10 gives two 80 px bars, and at full progress the
                        // whole screen is filled.
                        size = progress == 0 ? 0 : Gfx.height * progress / duration / 2;
                        g.fillRect(0, 0, Gfx.width, size);
                        g.fillRect(0, Gfx.height - size, Gfx.width, size);
                    }
                    break;
                case 1:
                    g.setColor(0);
                    // The border grows with the width in the same way, up to half the width at
                    // full progress.
                    size = progress == 0 ? 0 : Gfx.width * progress / duration / 2;
                    GameData.drawBorder(g, size, 5, 4);
            }
        }
    }

    public static Image getSplash() {
        return splashImage;
    }

    /**
     * A pending quitting message cannot be replaced by a non-quitting one; in that case the
     * earlier message and its flags are kept. Text is wrapped to the width minus 5, the game is
     * paused, and systemState is set to 9.
     */
    public static void initUserMessage(int messageId, boolean quits, boolean dismissable) {
        if (userMessageQuits && !quits) {
            messageId = userMessageId;
            quits = userMessageQuits;
            dismissable = userMessageDismissable;
        }

        userMessageQuits = quits;
        userMessageId = messageId;
        userMessageDismissable = dismissable;
        userMessageLines = Text.wrapText(Text.get(messageId), Font.getDefaultFont(), Gfx.width - 5);
        setPause(true);
        systemState = 9;
    }

    /**
     * Clearing the id lets run choose a system state again on the next frame; userMessageQuits is
     * left as it is.
     */
    public static void resetUserMessage() {
        userMessageLines = null;
        userMessageId = -1;
        userMessageDismissable = false;
    }

    /**
     * Clears the screen to black and centres the lines vertically. For example, four 16 px lines
     * on a 320 px screen start at 128.
     */
    public static void drawUserMessage(Graphics g) {
        Gfx.clear(g, 0);
        if (userMessageLines != null) {
            int lineHeight;
            int y = (-((lineHeight = Font.getDefaultFont().getHeight()) * userMessageLines.length) + Gfx.height) / 2;

            for (int line = 0; line < userMessageLines.length; ++line) {
                Gfx.drawText(g, Gfx.width / 2, y, userMessageLines[line], -1, 17, 1, 16777215, 0);
                y += lineHeight;
            }
        }
    }
}
