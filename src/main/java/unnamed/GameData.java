/*
 * Holds the whole game state in static fields and runs a path-tracing puzzle, in which the player
 * moves a cursor over a tile grid to lay a path that must match a stored solution step by step.
 * loadChallenges parses the level resource into levelBoards, levelTemplates and parTimes, and
 * loadGame or initRecords fill the per-level records. layoutBoard and layoutPanel compute the
 * screen geometry that loadLevel and selectPage read, so they run first. selectPage lays out one
 * page of level thumbnails, which updateSlide and paintGame animate, and loadLevel then sets
 * board, targetPath and moveHistory for play. During play tryMove accepts or refuses a step,
 * recordMove stores it with link bits, linkSameColor handles jumps between linked-pair cells, and
 * checkCompletion compares the path with the solution before showResultMenu stores and saves the
 * result.
 */
package unnamed;

import game.HG;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameData {
    /**
     * cellCols by cellRows is the grid that layoutBoard sizes the board panel for, in units of
     * cellWidth and cellHeight, whatever the size of the level itself.
     */
    private static short cellCols = 8;
    private static short cellRows = 6;
    private static short itemSpacing = 10;
    /**
     * Number of levels per selection page; pageLength, selectPage, prepareSavedPage and the layout
     * of save record 2 all divide by it or loop over it.
     */
    public static short levelsPerPage = 8;

    /**
     * Size of every per-level array. The last index is the tutorial board, and navigate treats
     * index levelCount - 2 as the last playable level.
     */
    public static int levelCount = 301;
    /**
     * Number of level lines that loadChallenges actually parsed.
     */
    public static int loadedLevelCount = 0;
    // Per level: 0 score, 1 time, 2 completed, 3 unlocked, 4 cursor x, 5 cursor y, 6 move count, 7 undo count
    public static Vector[] levelRecords = new Vector[levelCount];
    private static Vector recordBuffer = null;
    /**
     * With 301 levels, pageCount is 300 / 8 = 37 full pages (levels 0 to 295) and lastPageSize is
     * 300 % 8 = 4, so the final page starts at 296 and holds levels 296 to 299, and the tutorial
     * level lies on no page.
     */
    public static int pageCount = (levelCount - 1) / levelsPerPage;
    public static int lastPageSize = (levelCount - 1) % levelsPerPage;
    /**
     * Set by tryMove: 0 when a step back reaches the first cell or a forward attempt is made, 1
     * after a step back that leaves earlier cells on the path; loadLevel resets it to 0.
     */
    public static short pendingState = 0;

    public static short cursorCol = 0;
    public static short cursorRow = 0;
    public static int cellWidth = 0;
    public static int cellHeight = 0;
    public static int topBarHeight = 0;
    public static int topMargin = 0;
    public static int boardOriginX = 0;
    public static int boardOriginY = 0;
    private static int offsetX = 0;
    public static int boardOriginYPad = 0;
    private static int boardCols = 0;
    private static int boardRows = 0;
    public static int currentLevel = 0;
    // Tile encoding: low nibble is the cell type, high nibble the colour
    private static short[][][] levelBoards = new short[levelCount][][];
    /**
     * Solution path for each level as rows of [x, y, link bits], built by toLinkArray from the
     * waypoints and given link bits by linkPath.
     */
    private static short[][][] levelTemplates = new short[levelCount][][];
    public static short[][] board = null;
    public static short[][] targetPath = null;
    /**
     * One path buffer per slot of the saved page, each sized from that level's template; loadLevel
     * reuses the slot's buffer as moveHistory when it resumes an attempt.
     */
    public static short[][][] savedBoards = new short[levelsPerPage][][];
    /**
     * Player path in the same [x, y, link bits] layout. Entries 0 to moveCount are on the path,
     * and entries after moveCount keep the coordinates of cells the player recently stepped back
     * from.
     */
    public static short[][] moveHistory = null;
    /**
     * Effect objects queued by addEffect; drawBoard draws them, advances their frames and removes
     * each one once it has shown every frame.
     */
    private static Vector effects = new Vector();
    /**
     * Par value per level, parsed from the digits after the space in each resource line; timeBonus
     * divides by it.
     */
    private static short[] parTimes = new short[levelCount];
    /**
     * Sprite frame indexed first by tile type (the low nibble) and then by colour (bits 4 to 7).
     * drawBoard reads it, so each type's row must cover every colour loadChallenges can give that
     * type.
     */
    private static short[][] tileSprites = {{0}, {5, 16}, {0, 1, 2, 3, 4, 18}, {19}, {17}, {20, 21}};
    /**
     * Rows of [x, y, text id, extra text id or -1, shown flag], set by initTutorialSteps and
     * checked by checkCompletion on the tutorial level.
     */
    private static int[][] tutorialSteps;

    /**
     * Index of the path's last entry in moveHistory, so a path of n cells has moveCount n - 1.
     */
    public static short moveCount = 0;
    private static short tileRows = 0;
    private static short tileCols = 0;
    private static short tileWidth = 0;
    private static short tileHeight = 0;
    private static int pixelRows = 0;
    private static int pixelCols = 0;
    private static int boardPixelWidth = 0;
    public static int boardPixelHeight = 0;
    /**
     * One row per slot of the current page: thumbnail x, thumbnail y, panel x, panel y. selectPage
     * fills it, and paintGame shifts both x values while a slide runs.
     */
    public static short[][] pageLayout = null;
    private static int thumbCellWidth = 0;
    private static int thumbCellHeight = 0;
    private static int menuX = 0;
    private static int menuY = 0;
    private static int panelWidth = 0;
    private static int panelHeight = 0;
    public static int pageIndex = 0;
    private static int arrowLeftX = 0;
    private static int arrowRightX = 0;
    private static int arrowY = 0;
    /**
     * slideStep is the pixel step of the current slide frame and also serves as the running flag;
     * the sign of slideDirection gives the direction, and slideOffset accumulates toward one
     * pageStride.
     */
    public static int slideStep = 0;
    public static int slideDirection = 0;
    public static int pageStride = 0;
    private static int slideOffset = 0;
    /**
     * Maps a tile type (the low nibble) to the thumbnail frame that paintGame draws for completed
     * levels. Plain cells (type 2) use frame 0, crossings (type 3) frame 3, start cells (type 4)
     * frame 4 and pair cells (type 5) frame 2.
     */
    private static short[] tileRemap = {0, 1, 0, 3, 4, 2};
    private static int stripX = 0;
    private static int stripY = 0;
    private static int stripWidth = 0;
    private static int stripHeight = 0;
    private static int stripCols = 0;
    private static int stripRows = 0;
    public static int pageStart = 0;
    public static int savedPage = 0;
    /**
     * When nonzero, paintGame draws both arrows in frames chosen by slideDirection instead of the
     * plain arrows toward neighbouring slots.
     */
    public static int scrolling = 0;
    private static String emptyLabel = "----";
    private static int blinkTimer = 0;
    /**
     * Number of ticks that tickBlink spends on each cursor frame.
     */
    private static int blinkPeriod = 2;
    private static boolean unusedFlag = false;
    public static short[][] decorations = null;
    public static int animFrame = 0;
    public static int animSpeed = 3;
    /**
     * Reset to 500 when loadLevel starts a fresh attempt, stored by setRecord from showResultMenu,
     * and shown as the final score in the result text.
     */
    public static int score = 0;

    /**
     * Counts undone steps; showResultMenu shows it times -10, and it is kept in record field 7.
     */
    public static int undoCount = 0;
    public static boolean undoPending = false;

    public static int highScore = 0;
    public static boolean highScoreShown = false;
    public static boolean undoReplayDone = false;
    public static boolean slideStarted = false;
    public static boolean tutorialDone = false;
    public static boolean ready = true;

    /**
     * Scales 500 down linearly with the whole seconds used against the level's par value and
     * clamps the result at 0. Example: par 60 and Tables.elapsed 30000 give 500 - 500 * 30 / 60 =
     * 250, and 120 seconds or more give 0. The multiplication runs before the division, so the
     * ratio keeps its precision.
     */
    private static int timeBonus() {
        int bonus;
        if ((bonus = 500 - 500 * (int)(Tables.elapsed / 1000L) / parTimes[currentLevel]) < 0) {
            bonus = 0;
        }

        return bonus;
    }

    /**
     * Combines a 10-point penalty per move with the time bonus. Example: 12 moves with a bonus of
     * 250 give 500 - 120 + 250 = 630. The sum is clamped at 0 when the penalty exceeds 500 plus
     * the bonus.
     */
    public static int stepScore(int moves) {
        int bonus;
        if ((bonus = timeBonus()) < 0) {
            bonus = 0;
        }

        int result;
        if ((result = 500 - moves * 10 + bonus) < 0) {
            result = 0;
        }

        return result;
    }

    /**
     * Rebuilds the tutorial hints with every shown flag (column 4) at 0 and marks tutorialDone.
     * checkCompletion sets a flag to 1 when the path end reaches that step's cell, so calling this
     * again replays the hints.
     */
    public static void initTutorialSteps() {
        tutorialSteps = new int[][]{{0, 0, 101, -1, 0}, {1, 2, 102, -1, 0}, {3, 3, 103, 59, 0}, {4, 3, 104, -1, 0}, {3, 0, 105, -1, 0}, {2, 0, 106, 60, 0}};

        for(int step = 0; step < tutorialSteps.length; ++step) {
            tutorialSteps[step][4] = 0;
        }

        tutorialDone = true;
    }

    /**
     * Decides whether the cursor may move onto (x, y) and updates the path count. It needs
     * moveHistory[moveCount] to already hold the current cell. Stepping onto the previous path
     * cell removes the last entry and returns true at once. Otherwise the move is refused when (x,
     * y) is a blocked cell (type 1), is already on the path without being a crossing, or leaves a
     * crossing sideways. An accepted move only raises moveCount.
     */
    public static boolean tryMove(int x, int y) {
        boolean valid;
        // The bounds test uses cursorCol and cursorRow rather than x and y; a cursor outside the
        // board returns false before any change to the path.
        if (!(valid = cursorCol >= 0 && cursorRow >= 0 && cursorCol <= boardCols - 1 && cursorRow <= boardRows - 1)) {
            return valid;
        }

        if (moveCount > 0) {
            int stepBack;
            // Moving onto the entry before the end counts as a step back. When both the end cell
            // and that entry are linked-pair cells, it is not a step back here and goes through
            // the normal move checks.
            if (moveHistory[moveCount - 1][0] == x && moveHistory[moveCount - 1][1] == y) {
                moveHistory[moveCount][2] = 0;
                int linkedPair = 0;
                if ((board[moveHistory[moveCount][1]][moveHistory[moveCount][0]] & 15) == 5 && (board[moveHistory[moveCount - 1][1]][moveHistory[moveCount - 1][0]] & 15) == 5) {
                    linkedPair = 1;
                }

                if (linkedPair != 0) {
                    stepBack = 0;
                } else {
                    // Only the link bits in column 2 are cleared. The removed entry's coordinates
                    // stay in place, and linkSameColor and recordMove later read them through
                    // index moveCount + 1.
                    --moveCount;
                    moveHistory[moveCount][2] = 0;
                    // The first step back after a forward move only sets undoPending. Each further
                    // consecutive step back plays an effect on the cell just left and adds one to
                    // undoCount, and a forward move clears undoPending again. Example: three step
                    // backs in a row add 2 to undoCount.
                    if (!undoPending) {
                        undoPending = true;
                    } else {
                        addEffect(moveHistory[moveCount + 1][0], moveHistory[moveCount + 1][1]);
                        ++undoCount;
                    }

                    if (moveCount == 0) {
                        pendingState = 0;
                    } else {
                        pendingState = 1;
                    }

                    stepBack = 1;
                }
            } else {
                pendingState = 0;
                stepBack = 0;
            }

            if (stepBack != 0) {
                return true;
            }

            // A visited cell may only be entered again if it is a crossing
            for(int step = 0; step < moveCount; ++step) {
                // Only entries with nonzero link bits count as visited, so an entry whose bits
                // were cleared does not block the cell.
                short tile = (short)(board[y][x] & 15);
                if (moveHistory[step][0] == x && moveHistory[step][1] == y && moveHistory[step][2] != 0 && tile != 3) {
                    return false;
                }
            }
        }

        boolean straight = true;
        // Leaving a crossing cell must continue in the same direction
        if ((board[moveHistory[moveCount][1]][moveHistory[moveCount][0]] & 15) == 3) {
            // Only a single incoming bit is matched here: 256 or 1024 require the same column, and
            // 512 or 2048 the same row. Combined bits fall to the default case and allow any
            // direction.
            switch(moveHistory[moveCount][2] & 0xff00) {
                case 256:
                case 1024:
                    if (moveHistory[moveCount][0] != x) {
                        straight = false;
                    }
                    break;
                case 512:
                case 2048:
                    if (moveHistory[moveCount][1] != y) {
                        straight = false;
                    }
                    break;
                default:
                    break;
            }
        }

        boolean allowed = straight;
        // Blocked cells (type 1) are refused even when the crossing test passed.
        switch(board[y][x] & 15) {
            case 1:
                allowed = false;
                break;
            default:
                break;
        }

        // The count rises before any coordinates are written, so the new entry holds stale values
        // until recordMove stores the cursor cell into it.
        if (allowed) {
            ++moveCount;
            if (undoPending) {
                undoPending = false;
            }
        }

        return allowed;
    }

    /**
     * On a linked-pair cell, moves the cursor to the other pair cell with the same colour (bits 4
     * to 7) and appends it to the path. In mode 1, if the entry after the current one is also a
     * pair cell, the jump is taken back instead and recordMove runs. A pending step back is
     * cancelled and undoCount lowered by one.
     */
    public static void linkSameColor(short x, short y, int mode, boolean enabled) {
        if ((board[y][x] & 15) == 5 && enabled) {
            for(int row = 0; row < board.length; ++row) {
                for(int col = 0; col < board[row].length; ++col) {
                    if ((board[row][col] & 15) == 5 && (board[y][x] & 240) == (board[row][col] & 240) && (col != x || row != y)) {
                        cursorCol = (short)col;
                        cursorRow = (short)row;
                        if (moveCount > 0) {
                            // Entries past the path end keep their coordinates after a step back,
                            // so index moveCount + 1 names the cell the player last left.
                            if ((board[moveHistory[moveCount + 1][1]][moveHistory[moveCount + 1][0]] & 15) == 5 && mode == 1) {
                                moveHistory[moveCount][2] = 0;
                                --moveCount;
                                cursorCol = moveHistory[moveCount][0];
                                cursorRow = moveHistory[moveCount][1];
                                moveHistory[moveCount][2] = 0;
                                recordMove(mode);
                            } else {
                                // The partner cell is appended with link bits 0, so tryMove's
                                // visited check ignores it and drawPath draws it with the default
                                // frame 0.
                                ++moveCount;
                                if (undoPending) {
                                    --undoCount;
                                    undoPending = false;
                                }

                                moveHistory[moveCount][0] = cursorCol;
                                moveHistory[moveCount][1] = cursorRow;
                                moveHistory[moveCount][2] = 0;
                            }

                            // Sound 12 replaces the move sounds only when Sound reports it as
                            // available.
                            if (Sound.hasExtraSound(12)) {
                                Sound.stopSound(9);
                                Sound.stopSound(13);
                                Sound.playSound(12);
                            }
                        } else {
                            ++moveCount;
                            if (undoPending) {
                                --undoCount;
                                undoPending = false;
                            }

                            moveHistory[moveCount][0] = cursorCol;
                            moveHistory[moveCount][1] = cursorRow;
                            moveHistory[moveCount][2] = 0;
                        }
                    }
                }
            }
        }

    }

    /**
     * Writes the cursor cell into moveHistory[moveCount] and sets the link bits that join it to
     * the previous entry; returns false when there is no previous entry. The new cell's incoming
     * bit is assigned, and the matching bit is ORed into the previous entry, so a cell that was
     * both entered and left carries two bits, which drawPath turns into a straight or corner
     * frame. It plays sound 9 for a forward move and sound 13 while a step back is pending.
     */
    public static boolean recordMove(int mode) {
        if (moveCount == 0) {
            return false;
        }

        short currentX = cursorCol;
        short currentY = cursorRow;
        short previousX = moveHistory[moveCount - 1][0];
        short previousY = moveHistory[moveCount - 1][1];
        short link = 0;
        moveHistory[moveCount][0] = currentX;
        moveHistory[moveCount][1] = currentY;
        // In mode 1, a pair cell at the path end whose following entry is not a pair cell stops
        // here with only the coordinates written. Three pair cells in a row (previous, current,
        // next) stop with true and no bits written.
        if (mode == 1 && (board[moveHistory[moveCount][1]][moveHistory[moveCount][0]] & 15) == 5 && (board[moveHistory[moveCount + 1][1]][moveHistory[moveCount + 1][0]] & 15) != 5) {
            return false;
        }

        if (mode == 1 && (board[moveHistory[moveCount + 1][1]][moveHistory[moveCount + 1][0]] & 15) == 5 && (board[moveHistory[moveCount - 1][1]][moveHistory[moveCount - 1][0]] & 15) == 5 && (board[moveHistory[moveCount][1]][moveHistory[moveCount][0]] & 15) == 5) {
            return true;
        }

        // Direction bits: 256 down, 512 left, 1024 up, 2048 right
        short previousLink = moveHistory[moveCount - 1][2];
        // When the two cells share neither row nor column, as after a pair jump, link stays 0 and
        // the previous entry's bits are set to 0 below.
        if (previousX == currentX) {
            if (previousY > currentY) {
                moveHistory[moveCount][2] = 1024;
                link = (short)(previousLink | 256);
            } else {
                moveHistory[moveCount][2] = 256;
                link = (short)(previousLink | 1024);
            }
        } else if (previousY == currentY) {
            if (previousX > currentX) {
                moveHistory[moveCount][2] = 512;
                link = (short)(previousLink | 2048);
            } else {
                moveHistory[moveCount][2] = 2048;
                link = (short)(previousLink | 512);
            }
        }

        // 2560 is 512|2048 and 1280 is 256|1024, a straight run. The low bit from
        // ResourceLoader.random(2) makes drawPath choose between two straight frames (16 or 17,
        // and 18 or 19). A previous entry whose bits already equal the plain straight value is
        // left unchanged.
        if (link == 2560) {
            if (previousLink != 2560) {
                moveHistory[moveCount - 1][2] = (short)(link | ResourceLoader.random(2));
            }
        } else if (link == 1280) {
            if (previousLink != 1280) {
                moveHistory[moveCount - 1][2] = (short)(link | ResourceLoader.random(2));
            }
        } else {
            moveHistory[moveCount - 1][2] = link;
        }

        if (!undoPending) {
            Sound.stopSound(9);
            Sound.stopSound(13);
            Sound.playSound(9);
        } else {
            Sound.stopSound(13);
            Sound.stopSound(9);
            Sound.playSound(13);
        }

        return true;
    }

    /**
     * For ordinary levels, returns true only when the path has as many entries as the template and
     * each entry's coordinates equal the template's at the same index, so the path must follow the
     * solution in order. Example: a 20-step template needs moveCount 19 and 20 matching pairs. On
     * the tutorial level it first pushes a hint menu for each step cell the path end reaches, and
     * it returns false until the last hint has been shown.
     */
    public static boolean checkCompletion() {
        boolean complete = false;
        if (currentLevel == levelCount - 1) {
            // The last level is the tutorial: show the hint for each reached step
            boolean tutorialRunning;
            // Column 4 of the final tutorial step ends the tutorial; once it is 1, the tutorial
            // board goes on to the normal path comparison.
            if (tutorialSteps[tutorialSteps.length - 1][4] == 1) {
                tutorialRunning = false;
            } else {
                for(int step = 0; step < tutorialSteps.length; ++step) {
                    // The flag in column 4 makes each step's hint appear at most once.
                    if (moveHistory[moveCount][0] == tutorialSteps[step][0] && moveHistory[moveCount][1] == tutorialSteps[step][1] && tutorialSteps[step][4] == 0) {
                        tutorialSteps[step][4] = 1;
                        int textId = tutorialSteps[step][2];
                        int extraTextId = tutorialSteps[step][3];
                        Menu menu;
                        (menu = new Menu()).commandKey = 12288;
                        menu.commandKeyGroup = 1;
                        menu.layoutFlags = 4;
                        TextItem item;
                        if (extraTextId == -1) {
                            item = new TextItem(Text.get(textId));
                        } else {
                            item = new TextItem(Text.get(textId) + "\n" + Text.get(extraTextId));
                        }

                        menu.addItem(item);
                        HG.pushMenu(menu);
                    }
                }

                tutorialRunning = true;
            }

            if (tutorialRunning) {
                return false;
            }
        } else if (moveCount < moveHistory.length - 1) {
            return false;
        }

        // A later mismatch still returns false after complete is set, so true means that every
        // pair matched.
        if (moveCount == moveHistory.length - 1) {
            for(int step = 0; step < moveHistory.length; ++step) {
                if (moveHistory[step][0] != targetPath[step][0] || moveHistory[step][1] != targetPath[step][1]) {
                    return false;
                }

                complete = true;
            }
        }

        return complete;
    }

    /**
     * Returns true only when every level from index 0 up to the last level of the page that begins
     * at start has its completed flag (record field 2) set. Example: start 8 checks levels 0 to
     * 15.
     */
    public static boolean isPageComplete(int start) {
        int length = pageLength(start);

        for(int level = 0; level < start + length; ++level) {
            if (((Byte)levelRecords[level].elementAt(2)).byteValue() == 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Moves to another level, loads it and returns whether it moved. In mode 1 it jumps to the
     * next page once the current page is complete, and in mode 0 the last slot of a page also
     * moves to the next page. Otherwise it goes to currentLevel + 1, unless that would leave the
     * page or pass level levelCount - 2. The page jump passes selectPage the end of the following
     * page: pageStart 0 gives end 16 and so pageStart 8, and the last full page (288) gives 288 +
     * 8 + 4 = 300 and so pageStart 296.
     */
    public static boolean navigate(int mode) {
        int next = 0;
        boolean moved;
        if (mode == 1 && isPageComplete(pageStart)) {
            if (pageStart == (pageCount - 1) * levelsPerPage) {
                next = selectPage(pageStart + levelsPerPage + lastPageSize, 0);
            } else {
                next = selectPage(pageStart + (levelsPerPage << 1), 0);
            }

            pageStart = next;
            savedPage = next;
            moved = true;
        } else if (mode == 0 && currentLevel % levelsPerPage == pageLength(pageStart) - 1) {
            int restore = 0;
            // restore is 1 when the next level begins the saved page, so selectPage skips
            // resetting records and path buffers and places the strip by pageIndex.
            if (currentLevel + 1 == savedPage) {
                restore = 1;
            }

            if (pageStart == (pageCount - 1) * levelsPerPage) {
                next = selectPage(pageStart + levelsPerPage + lastPageSize, restore);
            } else {
                next = selectPage(pageStart + (levelsPerPage << 1), restore);
            }

            pageStart = next;
            moved = true;
        } else if (pageStart + pageLength(pageStart) - 1 != currentLevel && currentLevel != levelCount - 2) {
            next = currentLevel + 1;
            moved = true;
        } else {
            moved = false;
        }

        // After a page change, next is the new pageStart, so play continues at that page's first
        // level. currentLevel is set before loadLevel because loadLevel takes the template of
        // currentLevel.
        if (moved) {
            currentLevel = next;
            board = loadLevel(next);
        }

        return moved;
    }

    /**
     * Reads record field 2; any value other than 1 counts as not completed.
     */
    public static boolean isCompleted(int level) {
        if (((Byte)levelRecords[level].elementAt(2)).byteValue() == 1) {
            return true;
        }
        return false;
    }

    /**
     * For levels before the tutorial, stores the score, the elapsed time and the completed flag
     * with cursor, moves and undos set to 0, then saves records (type 1) and page state (type 2).
     * It then pushes a text menu listing base 500, minus 10 per undo, the time bonus and the
     * score. The final page, once complete, gets title text 15; other pages get text 18 and a
     * default command chosen by whether the current page is complete. A total above the stored
     * high score adds a one-time line and saves the new high score (type 3).
     */
    public static void showResultMenu() {
        Menu menu = new Menu();
        if (currentLevel < levelCount - 1) {
            setRecord(score, Tables.elapsed, 1, (short)0, (short)0, (short)0, (short)0);
            saveGame(1);
            saveGame(2);
        }

        String title;
        // levelsPerPage * pageCount is 296, the start of the last page.
        if (pageStart == levelsPerPage * pageCount && isPageComplete(pageStart)) {
            title = Text.get(15);
            menu.commandKey = 12;
            menu.commandKeyGroup = 1;
        } else {
            title = Text.get(18);
            menu.commandKey = 13;
            menu.commandKeyGroup = 1;
            if (isPageComplete(pageStart)) {
                menu.defaultCommand = 23;
            } else {
                menu.defaultCommand = 12;
            }

            menu.defaultKeyGroup = 0;
        }

        menu.layoutFlags = 4;
        int total = totalScore();
        String highScoreText = "";
        // highScoreShown limits the new-best line to its first appearance, while highScore keeps
        // rising each time the total beats it.
        if (!highScoreShown && total > highScore) {
            highScoreShown = true;
            highScoreText = "\n" + Text.get(41) + "\n" + Text.get(95) + "\n" + "" + total + "\n";
        }

        if (total > highScore) {
            highScore = total;
            saveGame(3);
        }

        menu.addItem(new TextItem(title + "\n\n" + Text.get(20) + "\n" + Text.get(23) + " " + 500 + "\n" + Text.get(17) + " " + -undoCount * 10 + "\n" + Text.get(26) + " " + timeBonus() + "\n" + Text.get(27) + " " + score + "\n" + highScoreText + "\n" + Text.get(19), 1));
        HG.pushMenu(menu);
    }

    /**
     * Writes fields 0, 1 and 4 to 7 of currentLevel's record. Field 2 is only ever set to 1 here
     * and never cleared, and field 3 (unlocked) is left alone. saveGame casts each field back to
     * the wrapper type written here, so the field types must not change.
     */
    public static void setRecord(int points, long time, int completed, short x, short y, short moves, short undos) {
        levelRecords[currentLevel].setElementAt(new Integer(points), 0);
        levelRecords[currentLevel].setElementAt(new Long(time), 1);
        if (completed == 1) {
            levelRecords[currentLevel].setElementAt(new Byte((byte)1), 2);
        }

        levelRecords[currentLevel].setElementAt(new Short(x), 4);
        levelRecords[currentLevel].setElementAt(new Short(y), 5);
        levelRecords[currentLevel].setElementAt(new Short(moves), 6);
        levelRecords[currentLevel].setElementAt(new Short(undos), 7);
    }

    /**
     * Sums field 0 of every record, the tutorial level's included.
     */
    private static int totalScore() {
        int total = 0;

        for(int level = 0; level < levelRecords.length; ++level) {
            total += ((Integer)levelRecords[level].elementAt(0)).intValue();
        }

        return total;
    }

    /**
     * Marks count levels from pageStart as unlocked (field 3), so pageStart must already point at
     * the new page.
     */
    private static void unlockLevels(int count) {
        for(int slot = 0; slot < count; ++slot) {
            levelRecords[pageStart + slot].setElementAt(new Byte((byte)1), 3);
        }

    }

    /**
     * Makes current the page whose exclusive end is end, lays out its slots and returns the new
     * pageStart. The page size is end % levelsPerPage, with 0 meaning a full page: end 300 gives 4
     * slots from 296, and end 16 gives 8 slots from 8. With restore 0, a page that is incomplete
     * or being cleared by Prefs.clearRecords gets fresh path buffers and unlocked levels, and the
     * view starts at slot 0. With restore set, the strip shifts left by pageIndex strides so that
     * the saved slot sits where slot 0 would.
     */
    public static int selectPage(int end, int restore) {
        int count;
        if ((count = end % levelsPerPage) == 0) {
            count = levelsPerPage;
        }

        pageStart = end - count;
        int baseX;
        if (restore == 0) {
            if (!isPageComplete(pageStart) || Prefs.clearRecords) {
                if (Prefs.keepPage) {
                    savedPage = pageStart;
                }

                // Clearing resets the time, cursor, moves and undos of each level on the page but
                // keeps the score and the completed flag, so loadLevel starts fresh attempts
                // there.
                if (Prefs.clearRecords) {
                    int first = pageStart;
                    int length = pageLength(pageStart);

                    for(int level = first; level < first + length; ++level) {
                        levelRecords[level].setElementAt(new Short((short)0), 4);
                        levelRecords[level].setElementAt(new Short((short)0), 5);
                        levelRecords[level].setElementAt(new Short((short)0), 6);
                        levelRecords[level].setElementAt(new Short((short)0), 7);
                        levelRecords[level].setElementAt(new Long(0L), 1);
                    }
                }

                prepareSavedPage(pageStart, count);
                unlockLevels(count);
            }

            pageIndex = 0;
            baseX = menuX;
        } else {
            // When record 2 does not exist, loadGame(2) runs loadSavedPage, which sets savedPage
            // and pageIndex to 0.
            if (!ResourceLoader.hasRecord(2)) {
                loadGame(2);
            }

            baseX = menuX - pageIndex * pageStride;
        }

        pageLayout = new short[count][4];
        int slot = 0;

        for(int level = end - count; level < end; ++level) {
            short[][] tiles = levelBoards[level];
            int width = tiles[0].length * thumbCellWidth;
            int height = tiles.length * thumbCellHeight;
            // Slots are pageStride apart, and each thumbnail is centred inside its panel. Example:
            // panelWidth 60 and a 6-column board with 8-pixel cells give an inset of (60 - 48) / 2
            // = 6.
            pageLayout[slot][0] = (short)(baseX + (panelWidth - width) / 2 + pageStride * slot);
            pageLayout[slot][1] = (short)(menuY + (panelHeight - height) / 2);
            pageLayout[slot][2] = (short)(baseX + pageStride * slot);
            pageLayout[slot][3] = (short)menuY;
            ++slot;
        }

        return pageStart;
    }

    /**
     * Eases a page slide. Each call moves half the remaining distance to one pageStride, at least
     * 1 pixel, and everything resets to 0 once the full stride is covered. Example with pageStride
     * 70: steps of 35, 17, 9, 4, 2, 1, 1 and 1 sum to 70, and the next call resets. Nothing
     * happens while slideStep is 0. paintGame moves every slot by the same slideStep, and sound 10
     * plays once per slide when slideStarted is set.
     */
    public static void updateSlide() {
        if (slideStep != 0) {
            if ((slideStep = (pageStride - slideOffset * slideDirection) / 2) == 0) {
                slideStep = 1;
            }

            if (slideOffset * slideDirection < pageStride) {
                slideOffset += slideStep * slideDirection;
                if (slideStarted) {
                    Sound.playSound(10);
                    slideStarted = false;
                }
            } else {
                slideOffset = 0;
                slideDirection = 0;
                slideStep = 0;
            }
        }

    }

    /**
     * Draws the level-selection page: background, total score with its label, a clipped strip of
     * level panels, the strip frame, the HUD, the arrows and the buttons. Each paint advances
     * every slot's x by the current slide step. Thumbnails use frame 0 unless the level is
     * completed, in which case tileRemap picks the frame. Under each panel it shows the score if
     * the level is completed, the saved time if an attempt is under way, or the empty label.
     */
    public static void paintGame(Graphics g) {
        paintBackground(g);
        int scoreY = stripY - 13 - Gfx.spriteHeight(24) - 2;
        Gfx.drawNumber(g, Gfx.width / 2, scoreY, totalScore(), 17, 24);
        int labelY = scoreY - (2 + Gfx.getLineHeight(0) / 2);
        Gfx.drawText(g, Gfx.width / 2, labelY, Text.get(95), 0, 3, 2, Gfx.getColor(22), Gfx.getColor(23));
        g.setClip(3 + Gfx.spriteWidth(25) + 13, menuY, Gfx.width - (Gfx.spriteWidth(25) + 3 + 13 << 1), panelHeight);

        for(int slot = 0; slot < pageLayout.length; ++slot) {
            int level = pageStart + slot;
            short[][] tiles = levelBoards[level];
            short frame = 0;
            byte completed = ((Byte)levelRecords[level].elementAt(2)).byteValue();
            pageLayout[slot][0] += slideStep * slideDirection;
            pageLayout[slot][2] += slideStep * slideDirection;
            // Only slots whose left edge lies between -pageStride and the screen width are drawn.
            if (pageLayout[slot][0] + pageStride >= 0 && pageLayout[slot][0] <= Gfx.width) {
                if (slot == pageIndex) {
                    Gfx.drawSprite(g, pageLayout[slot][2], pageLayout[slot][3], 28);
                } else {
                    Gfx.drawSprite(g, pageLayout[slot][2], pageLayout[slot][3], 27);
                }

                for(int row = 0; row < tiles.length; ++row) {
                    for(int col = 0; col < tiles[row].length; ++col) {
                        if (completed == 1) {
                            frame = tileRemap[tiles[row][col] & 15];
                        }

                        Gfx.drawCell(g, col * thumbCellWidth + pageLayout[slot][0], row * thumbCellHeight + pageLayout[slot][1], 15, frame);
                    }
                }

                Gfx.drawNumber(g, pageLayout[slot][2] + panelWidth / 2, menuY + Gfx.spriteHeight(24), level + 1, 3, 24);
                byte unlocked;
                // Field 3 at 0 means locked: icon frame 0 and the empty label. Unlocked levels
                // show icon frame 1 when untouched (time 0) and frame 2 with the saved time when
                // started but not completed.
                if ((unlocked = ((Byte)levelRecords[level].elementAt(3)).byteValue()) == 0) {
                    Gfx.drawCell(g, pageLayout[slot][2] + panelWidth / 2, menuY + panelHeight / 2, 26, 0);
                    Gfx.drawText(g, pageLayout[slot][2] + panelWidth / 2, menuY + panelHeight - Gfx.spriteHeight(24), emptyLabel, -1, -1, 3, Gfx.getColor(23), Gfx.getColor(22));
                } else {
                    byte done = ((Byte)levelRecords[level].elementAt(2)).byteValue();
                    long time = ((Long)levelRecords[level].elementAt(1)).longValue();
                    int points = ((Integer)levelRecords[level].elementAt(0)).intValue();
                    if (done == 1) {
                        Gfx.drawNumber(g, pageLayout[slot][2] + panelWidth / 2, menuY + panelHeight - Gfx.spriteHeight(24), points, 3, 24);
                    } else if (done == 0 && time == 0L) {
                        Gfx.drawText(g, pageLayout[slot][2] + panelWidth / 2, menuY + panelHeight - Gfx.spriteHeight(24), emptyLabel, -1, -1, 3, Gfx.getColor(23), Gfx.getColor(22));
                        Gfx.drawCell(g, pageLayout[slot][2] + panelWidth / 2, menuY + panelHeight / 2, 26, 1);
                    } else if (done == 0 && time > 0L) {
                        Tables.drawTime(g, time, pageLayout[slot][2] + panelWidth / 2, menuY + panelHeight - Gfx.spriteHeight(24));
                        Gfx.drawCell(g, pageLayout[slot][2] + panelWidth / 2, menuY + panelHeight / 2, 26, 2);
                    }
                }
            }
        }

        g.setClip(0, 0, Gfx.width, Gfx.height);
        drawPanel(g, stripX, stripY, stripWidth, stripHeight, 29, 13);
        drawHud(g);
        // While scrolling, both arrows show frames for the slide direction; at rest, an arrow
        // appears only when a slot exists on that side.
        if (scrolling != 0) {
            if (slideDirection > 0) {
                Gfx.drawCell(g, arrowLeftX, arrowY, 25, 2);
                Gfx.drawCell(g, arrowRightX, arrowY, 25, 1);
            } else if (slideDirection < 0) {
                Gfx.drawCell(g, arrowRightX, arrowY, 25, 3);
                Gfx.drawCell(g, arrowLeftX, arrowY, 25, 0);
            }
        } else {
            if (pageIndex > 0) {
                Gfx.drawCell(g, arrowLeftX, arrowY, 25, 0);
            }

            if (pageIndex < pageLayout.length - 1) {
                Gfx.drawCell(g, arrowRightX, arrowY, 25, 1);
            }
        }

        drawButtons(g);
    }

    /**
     * Uses the tile counts from layoutBoard, rounded up so a partial tile covers each screen edge.
     * Example: a 240-pixel-wide screen with 32-pixel tiles gives 8 columns.
     */
    public static void paintBackground(Graphics g) {
        for(int row = 0; row < tileRows; ++row) {
            for(int col = 0; col < tileCols; ++col) {
                Gfx.drawSprite(g, tileWidth * col, tileHeight * row, 17);
            }
        }

    }

    private static void drawPanel(Graphics g, int x, int y, int width, int height, int sprite, int frame) {
        Gfx.drawRegion(g, x, y, width, height, sprite, -1, frame);
    }

    /**
     * When a menu is active, the bottom-right sprite moves down by (spriteHeight(22) -
     * marginBottom) / 2. Example: a 40-pixel sprite and a 20-pixel margin move it 10 pixels.
     */
    public static void drawHud(Graphics g) {
        Gfx.drawSprite(g, Gfx.width / 2, 0, 16);
        Gfx.drawSprite(g, 0, 0, 20);
        Gfx.drawSprite(g, 0, Gfx.height - Gfx.spriteHeight(21), 21);
        int offset = 0;
        if (HG.getActiveMenu() != null) {
            offset = (Gfx.spriteHeight(22) - HG.getActiveMenu().marginBottom) / 2;
        }

        Gfx.drawSprite(g, Gfx.width - Gfx.spriteWidth(22), Gfx.height + offset - Gfx.spriteHeight(22), 22);
    }

    /**
     * The preallocated rows are replaced by the Vector's own short[] elements, so the result
     * shares those arrays, and every element must be a short[].
     */
    private static short[][] toArray(Vector items) {
        int size;
        short[][] result = new short[size = items.size()][4];

        for(int index = 0; index < size; ++index) {
            result[index] = (short[])items.elementAt(index);
        }

        return result;
    }

    /**
     * Draws the last count entries, from the end backwards, each as [x, y, sprite, frame], and
     * advances each frame by one up to 5, where it stays. Example: 10 puffs and count 3 draw
     * indices 9, 8 and 7; count must be at most puffs.length.
     */
    public static void drawPuffs(Graphics g, short[][] puffs, int count) {
        for(int index = puffs.length - 1; index > puffs.length - 1 - count; --index) {
            if (puffs[index][3] < 5) {
                ++puffs[index][3];
            }

            Gfx.drawCell(g, puffs[index][0], puffs[index][1], puffs[index][2], puffs[index][3]);
        }

    }

    /**
     * Maps each entry's link bits (the high byte) to a frame of sprite 13. A single bit gives an
     * end piece, with its own frame set for the first entry. Two bits give a straight or corner
     * piece, and the straights choose by the low nibble. 3840, all four bits, has its own frame,
     * and 0 gives frame 0. Cells of type 2 get frame 18 of sprite 12 drawn underneath first.
     */
    private static void drawPath(Graphics g, short[][] path, int originX, int originY, int count) {
        for(int step = 0; step < count; ++step) {
            int frame;
            switch(path[step][2] & 0xff00) {
                case 256:
                    if (step == 0) {
                        frame = 1;
                    } else {
                        frame = 49;
                    }
                    break;
                case 512:
                    if (step == 0) {
                        frame = 2;
                    } else {
                        frame = 50;
                    }
                    break;
                // 768 is 256|512, 1536 is 512|1024, 2304 is 256|2048 and 3072 is 1024|2048, the
                // four corner shapes.
                case 768:
                    frame = 34;
                    break;
                case 1024:
                    if (step == 0) {
                        frame = 3;
                    } else {
                        frame = 36;
                    }
                    break;
                case 1280:
                    if ((path[step][2] & 15) == 0) {
                        frame = 18;
                    } else {
                        frame = 19;
                    }
                    break;
                case 1536:
                    frame = 20;
                    break;
                case 2048:
                    if (step == 0) {
                        frame = 4;
                    } else {
                        frame = 48;
                    }
                    break;
                case 2304:
                    frame = 33;
                    break;
                case 2560:
                    if ((path[step][2] & 15) == 0) {
                        frame = 16;
                    } else {
                        frame = 17;
                    }
                    break;
                case 3072:
                    frame = 32;
                    break;
                case 3840:
                    frame = 35;
                    break;
                default:
                    frame = 0;
                    break;
            }

            if ((board[path[step][1]][path[step][0]] & 15) == 2) {
                Gfx.drawCell(g, originX + path[step][0] * cellWidth, originY + path[step][1] * cellHeight, 12, 18);
            }

            Gfx.drawCell(g, originX + path[step][0] * cellWidth, originY + path[step][1] * cellHeight, 13, frame);
        }

    }

    /**
     * Paints a full game frame: background, board panel, Tables.drawTable, HUD, every tile, the
     * path, running effects, the blinking cursor and the buttons. In states 4 and 5 it draws the
     * solution path for moveCount entries instead of the player's moveCount + 1 entries. Effects
     * are drawn in one pass and advanced in a second pass that runs backwards, so a removal does
     * not skip the next element.
     */
    public static void drawBoard(Graphics g, int originX, int originY) {
        paintBackground(g);
        drawPanel(g, offsetX, boardOriginYPad, boardPixelWidth, boardPixelHeight, 19, 11);
        Tables.drawTable(g);
        drawHud(g);

        for(int row = 0; row < board.length; ++row) {
            for(int col = 0; col < board[row].length; ++col) {
                short sprite = tileSprites[board[row][col] & 15][board[row][col] >> 4 & 15];
                Gfx.drawCell(g, originX + col * cellWidth, originY + row * cellHeight, 12, sprite);
            }
        }

        if (HG.getState() != 4 && HG.getState() != 5) {
            drawPath(g, moveHistory, originX, originY, moveCount + 1);
        } else {
            drawPath(g, targetPath, originX, originY, moveCount);
        }

        if (effects.size() > 0) {
            int index = effects.size();
            while (--index >= 0) {
                Effect effect = (Effect)effects.elementAt(index);
                // The frame value holds the row in the high nibble and the column in the low
                // nibble. With 4 frame columns, frame 6 becomes row 1, column 2, which is 0x12.
                Gfx.drawCell(g, boardOriginX + effect.col * cellWidth, boardOriginY + effect.row * cellHeight, 33, effect.frame / Gfx.frameCount(effect.kind, 2) << 4 | effect.frame % Gfx.frameCount(effect.kind, 2));
            }

            index = effects.size();
            while (--index >= 0) {
                Effect effect = (Effect)effects.elementAt(index);
                effect.frame++;
                if (effect.frame >= Gfx.frameCount(33, 2) * Gfx.frameCount(33, 3)) {
                    effects.removeElementAt(index);
                    continue;
                }

                effects.setElementAt(effect, index);
            }
        }

        // tickBlink counts blinkTimer down, so blinkTimer / blinkPeriod is the current cursor
        // frame.
        int blinkFrame = blinkTimer / blinkPeriod;
        Gfx.drawCell(g, boardOriginX + cursorCol * cellWidth, boardOriginY + cursorRow * cellHeight, 14, blinkFrame);
        drawButtons(g);
    }

    /**
     * Draws the right soft-key button with icon frame 7 in every state, and the left button with
     * icon frame 2 except in state 8. Icons are centred in the button using the size difference
     * between sprites 0 and 1.
     */
    private static void drawButtons(Graphics g) {
        int baseY = Gfx.height - 1;
        int iconOffsetX = (Gfx.spriteWidth(0) - Gfx.spriteWidth(1)) / 2 + 1;
        int iconOffsetY = (Gfx.spriteHeight(0) - Gfx.spriteHeight(1)) / 2 + 2;
        Gfx.drawSprite(g, Gfx.width - Gfx.spriteWidth(0) - 1, baseY, 0);
        Gfx.drawCell(g, Gfx.width - Gfx.spriteWidth(0) - 1 + iconOffsetX, Gfx.height - iconOffsetY, 1, 7);
        if (HG.getState() != 8) {
            Gfx.drawSprite(g, 1, baseY, 0);
            Gfx.drawCell(g, iconOffsetX + 1, Gfx.height - iconOffsetY, 1, 2);
        }

    }

    /**
     * Counts down and wraps to blinkPeriod * frames - 1. Example: period 2 with 3 frames runs 5,
     * 4, 3, 2, 1, 0, which gives cursor frames 2, 2, 1, 1, 0, 0 and then repeats.
     */
    public static void tickBlink() {
        if (blinkTimer > 0) {
            --blinkTimer;
        } else {
            blinkTimer = blinkPeriod * Gfx.frameCount(14, 2) - 1;
        }

    }

    /**
     * Sizes the background tiling and the board panel from cellWidth, cellHeight, topMargin and
     * topBarHeight, so those must hold their final values first. loadLevel then centres each board
     * in the rectangle set here. Example: screen height 320, cellHeight 30 (panel 180), topMargin
     * 40 and topBarHeight 20 give boardOriginYPad = 40 + (320 - 180 - 20 - 40) / 2 = 80.
     */
    public static void layoutBoard() {
        int marginTop = topMargin;
        tileWidth = (short)Gfx.spriteWidth(17);
        tileHeight = (short)Gfx.spriteHeight(17);
        tileRows = (short)(Gfx.height % tileHeight > 0 ? Gfx.height / tileHeight + 1 : Gfx.height / tileHeight);
        tileCols = (short)(Gfx.width % tileWidth > 0 ? Gfx.width / tileWidth + 1 : Gfx.width / tileWidth);
        int width = cellCols * cellWidth;
        int height = cellRows * cellHeight;
        boardPixelWidth = Gfx.spriteWidth(19);
        boardPixelHeight = Gfx.spriteHeight(19);
        // pixelRows and pixelCols use sprite 19's size before boardPixelWidth and boardPixelHeight
        // are overwritten with the grid size, so the order of these lines matters.
        pixelRows = height % boardPixelHeight > 0 ? height / boardPixelHeight + 1 : height / boardPixelHeight;
        pixelCols = width % boardPixelWidth > 0 ? width / boardPixelWidth + 1 : width / boardPixelWidth;
        boardPixelWidth = width;
        boardPixelHeight = height;
        offsetX = (Gfx.width - boardPixelWidth) / 2;
        boardOriginYPad = marginTop + (Gfx.height - boardPixelHeight - topBarHeight - marginTop) / 2;
    }

    /**
     * Sets targetPath's direction bits the same way recordMove does for the player path. Each entry
     * keeps its incoming bit from the assignment and gains its outgoing bit from the next step's
     * OR. targetPath is the template array itself, so the bits stay in levelTemplates, and a
     * second run gives the same bits. Steps between two linked-pair cells get none.
     */
    private static void linkPath() {
        for(int step = 1; step < targetPath.length; ++step) {
            short x = targetPath[step][0];
            short y = targetPath[step][1];
            short previousX = targetPath[step - 1][0];
            short previousY = targetPath[step - 1][1];
            short previousLink = targetPath[step - 1][2];
            // The pair test reads levelBoards[currentLevel], which matches targetPath because
            // loadLevel also takes the template of currentLevel.
            if ((levelBoards[currentLevel][previousY][previousX] & 15) != 5 || (levelBoards[currentLevel][y][x] & 15) != 5) {
                if (previousX == x) {
                    if (previousY > y) {
                        targetPath[step][2] = 1024;
                        targetPath[step - 1][2] = (short)(previousLink | 256);
                    } else {
                        targetPath[step][2] = 256;
                        targetPath[step - 1][2] = (short)(previousLink | 1024);
                    }
                } else if (previousY == y) {
                    if (previousX > x) {
                        targetPath[step][2] = 512;
                        targetPath[step - 1][2] = (short)(previousLink | 2048);
                    } else {
                        targetPath[step][2] = 2048;
                        targetPath[step - 1][2] = (short)(previousLink | 512);
                    }
                }
            }
        }

    }

    /**
     * Every cell starts as a plain type 2 cell with a colour from ResourceLoader.random(5) in bits
     * 4 to 7, and loadChallenges then overwrites the start, blocked, crossing and pair cells. The
     * grid has rows first and is indexed [y][x].
     */
    private static short[][] newTileGrid(int cols, int rows) {
        short[][] grid = new short[rows][cols];

        for(int row = 0; row < rows; ++row) {
            for(int col = 0; col < cols; ++col) {
                short tile = (short)(2 | ResourceLoader.random(5) << 4);
                grid[row][col] = tile;
            }
        }

        return grid;
    }

    /**
     * Puts the type in the low nibble and a colour from ResourceLoader.random(colorRange) in bits
     * 4 to 7.
     */
    private static short encodeTile(int type, int colorRange) {
        return (short)(type | ResourceLoader.random(colorRange) << 4);
    }

    /**
     * Makes level the playing board, returns its tile grid and centres it in the panel set by
     * layoutBoard. The solution and the saved progress come from currentLevel, so callers set
     * currentLevel to level first. It scatters decoration puffs along the solution. It then either
     * resumes a saved attempt (record time above 0 and not completed) from savedBoards, or starts
     * a new path at the template's first cell with score 500. Last, linkPath sets the template's
     * link bits and the cursor blink restarts.
     */
    public static short[][] loadLevel(int level) {
        short[][] tiles;
        boardCols = (tiles = levelBoards[level])[0].length;
        boardRows = tiles.length;
        // Example: a 240-pixel panel and a 6-column level with 30-pixel cells give boardOriginX =
        // offsetX + (240 - 180) / 2 = offsetX + 30.
        boardOriginX = offsetX + (boardPixelWidth - boardCols * cellWidth) / 2;
        boardOriginY = boardOriginYPad + (boardPixelHeight - boardRows * cellHeight) / 2;
        pendingState = 0;
        undoPending = false;
        short[][] path = levelTemplates[currentLevel];
        targetPath = path;
        int originX = boardOriginX;
        int originY = boardOriginY;
        if (path != null) {
            animFrame = 0;
            animSpeed = 0;
            Vector puffs = new Vector();
            int cellSize = cellWidth;
            int quarter = cellWidth / 4;
            int half = cellWidth / 2;
            int threeQuarters = half + quarter;

            // Each step gets two tries. A try adds a puff when random(10) is below 7, and the last
            // step forces chance to 1 so it always gets two. x offsets run from a quarter to a
            // half or from a half to three quarters of cellWidth (6 to 12 or 12 to 18 for 24
            // pixels), and y offsets are also measured with cellWidth.
            for(int step = 0; step < path.length; ++step) {
                for(int count = 0; count < 2; ++count) {
                    short[] puff = new short[4];
                    int chance = ResourceLoader.random(10);
                    if (step == path.length - 1) {
                        chance = 1;
                    }

                    if (chance < 7) {
                        if (ResourceLoader.random(2) == 0) {
                            int offset = ResourceLoader.random(quarter, half);
                            puff[0] = (short)(originX + path[step][0] * cellWidth + offset);
                        } else {
                            int offset = ResourceLoader.random(half, threeQuarters);
                            puff[0] = (short)(originX + path[step][0] * cellWidth + offset);
                        }

                        if (ResourceLoader.random(2) == 0) {
                            int offset = ResourceLoader.random(cellSize / 2, cellSize);
                            puff[1] = (short)(originY + path[step][1] * cellHeight + offset);
                        } else {
                            int offset = ResourceLoader.random(cellSize / 2);
                            puff[1] = (short)(originY + path[step][1] * cellHeight + offset);
                        }

                        int kind;
                        if ((kind = ResourceLoader.random(3)) == 0) {
                            puff[2] = 30;
                        } else if (kind == 1) {
                            puff[2] = 31;
                        } else {
                            puff[2] = 32;
                        }

                        puff[3] = 0;
                        puffs.addElement(puff);
                    }
                }
            }

            decorations = toArray(puffs);
        }

        moveHistory = null;
        if (((Long)levelRecords[currentLevel].elementAt(1)).longValue() > 0L && !isCompleted(currentLevel)) {
            // Resume an unfinished attempt
            pageIndex = currentLevel % levelsPerPage;
            // The slot is the level's position on its page, which matches the buffer that
            // prepareSavedPage or loadSavedPage allocated for it.
            moveHistory = savedBoards[pageIndex];
            cursorCol = ((Short)levelRecords[currentLevel].elementAt(4)).shortValue();
            cursorRow = ((Short)levelRecords[currentLevel].elementAt(5)).shortValue();
            moveCount = ((Short)levelRecords[currentLevel].elementAt(6)).shortValue();
            Tables.startTimer(((Long)levelRecords[currentLevel].elementAt(1)).longValue(), true);
            undoCount = ((Short)levelRecords[currentLevel].elementAt(7)).shortValue();
        } else {
            moveHistory = new short[targetPath.length][levelTemplates[0].length];
            cursorCol = targetPath[0][0];
            cursorRow = targetPath[0][1];
            moveHistory[0][0] = targetPath[0][0];
            moveHistory[0][1] = targetPath[0][1];
            score = 500;
            moveCount = 0;
            if (!isCompleted(currentLevel)) {
                long time;
                // A fresh attempt with no saved time starts the timer from 1 rather than 0.
                if ((time = ((Long)levelRecords[currentLevel].elementAt(1)).longValue()) == 0L) {
                    time = 1L;
                }

                Tables.startTimer(time, true);
                undoCount = ((Short)levelRecords[currentLevel].elementAt(7)).shortValue();
            } else {
                // Replaying a completed level starts the timer at 0 with false and sets undoCount
                // to 0.
                Tables.startTimer(0L, false);
                undoCount = 0;
            }
        }

        linkPath();
        blinkTimer = blinkPeriod * Gfx.frameCount(14, 2) - 1;
        return tiles;
    }

    /**
     * Places the level strip. Panels are centred horizontally and pageStride apart (panel width
     * plus 10), vertically centred below the score line, with the scroll arrows 3 pixels from each
     * edge and the strip starting 13 pixels past the left arrow. Example: a 240-pixel screen and
     * 16-pixel arrows give stripX 32 and stripWidth 240 - 64 = 176. selectPage places slots from
     * menuX, menuY and the panel size, so this runs before it.
     */
    public static void layoutPanel() {
        thumbCellWidth = Gfx.spriteWidth(15);
        thumbCellHeight = Gfx.spriteHeight(15);
        panelWidth = Gfx.spriteWidth(27);
        panelHeight = Gfx.spriteHeight(27);
        int marginTop = topMargin;
        menuX = (Gfx.width - panelWidth) / 2;
        menuY = marginTop + Gfx.getLineHeight(0) + Gfx.spriteHeight(24) + 4 + (Gfx.height - panelHeight - topBarHeight - marginTop - Gfx.getLineHeight(0) - Gfx.spriteHeight(24) + 4) / 2;
        pageStride = panelWidth + itemSpacing;
        arrowLeftX = 3;
        arrowRightX = Gfx.width - 3 - Gfx.spriteWidth(25);
        arrowY = menuY + (panelHeight - Gfx.spriteHeight(25)) / 2;
        stripX = 3 + Gfx.spriteWidth(25) + 13;
        stripY = menuY;
        stripWidth = Gfx.width - (stripX << 1);
        stripHeight = panelHeight;
        stripRows = stripHeight % Gfx.spriteHeight(29) > 0 ? stripHeight / Gfx.spriteHeight(29) + 1 : stripHeight / Gfx.spriteHeight(29);
        stripCols = stripWidth % Gfx.spriteWidth(29) > 0 ? stripWidth / Gfx.spriteWidth(29) + 1 : stripWidth / Gfx.spriteWidth(29);
    }

    /**
     * Returns levelsPerPage for every full page and lastPageSize for the final one: start 288
     * gives 8, and start 296 (page 37) gives 4.
     */
    public static int pageLength(int start) {
        int length;
        if (start / levelsPerPage < pageCount) {
            length = levelsPerPage;
        } else {
            length = lastPageSize;
        }

        return length;
    }

    /**
     * Reads record 2 in the order saveGame(2) writes it: saved page start, slot index, then three
     * shorts per step for every slot. Buffer sizes come from the saved page's templates, so they
     * must equal the sizes used when the record was written. Slots past the page length get a
     * one-step buffer, which still reads three shorts. Without the record, savedPage and pageIndex
     * become 0.
     */
    private static void loadSavedPage() throws IOException {
        if (ResourceLoader.hasRecord(2)) {
            DataInputStream stream = ResourceLoader.openRecordInput(2);
            savedBoards = new short[levelsPerPage][][];
            savedPage = stream.readShort();
            pageIndex = stream.readShort();
            int length;
            if (savedPage / levelsPerPage < pageCount) {
                length = levelsPerPage;
            } else {
                length = lastPageSize;
            }

            for(int slot = 0; slot < levelsPerPage; ++slot) {
                if (slot < length) {
                    short[][] template = levelTemplates[savedPage + slot];
                    savedBoards[slot] = new short[template.length][template[0].length];
                } else {
                    savedBoards[slot] = new short[1][levelTemplates[0].length];
                }
            }

            for(int slot = 0; slot < levelsPerPage; ++slot) {
                for(int step = 0; step < savedBoards[slot].length; ++step) {
                    savedBoards[slot][step][0] = stream.readShort();
                    savedBoards[slot][step][1] = stream.readShort();
                    savedBoards[slot][step][2] = stream.readShort();
                }
            }

            return;
        }

        savedPage = 0;
        pageIndex = 0;
    }

    /**
     * Replaces the whole array, giving each slot an empty buffer sized to its level's template and
     * a one-step filler for slots beyond count, so earlier path progress on the page is discarded.
     */
    private static void prepareSavedPage(int start, int count) {
        savedBoards = new short[levelsPerPage][][];

        for(int slot = 0; slot < levelsPerPage; ++slot) {
            if (slot < count) {
                short[][] template = levelTemplates[start + slot];
                savedBoards[slot] = new short[template.length][template[0].length];
            } else {
                savedBoards[slot] = new short[1][levelTemplates[0].length];
            }
        }

    }

    /**
     * Builds a separate eight-field record per level, filled with zeros, in the wrapper types that
     * saveGame and the readers cast to: Integer, Long, two Bytes and four Shorts.
     */
    public static void initRecords() {
        for(int level = 0; level < levelCount; ++level) {
            (recordBuffer = new Vector()).addElement(new Integer(0));
            recordBuffer.addElement(new Long(0L));
            recordBuffer.addElement(new Byte((byte)0));
            recordBuffer.addElement(new Byte((byte)0));
            recordBuffer.addElement(new Short((short)0));
            recordBuffer.addElement(new Short((short)0));
            recordBuffer.addElement(new Short((short)0));
            recordBuffer.addElement(new Short((short)0));
            levelRecords[level] = recordBuffer;
        }

    }

    public static short[][][] loadChallenges() {
        short[][][] boards = null;
        short[][] tiles = null;
        int pairColor = 0;
        int swapped = 0;
        Vector waypoints = new Vector();
        StringBuffer parText = new StringBuffer();
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(ResourceLoader.openStream("/challenges.txt"));
            boards = new short[levelCount][][];
            int section = 0;
            int level = 0;
            int read;
            // Sections: size and start, 'B' blocked cells, 'C' crossings, 'T' linked pairs, 'W' waypoints, ' ' par time
            while ((read = stream.read()) != -1) {
                switch (read) {
                    // A newline ends a level only after some section was seen; blank lines keep
                    // section 0 and are skipped, and a ';' line consumes its own newline.
                    case 10:
                        if (section != 0) {
                            section = 0;
                            levelBoards[level] = tiles;
                            tiles = null;
                            waypoints = null;
                            String text = parText.toString();
                            parTimes[level] = (short) Integer.parseInt(text);
                            pairColor = 0;
                            level++;
                        }
                        continue;
                    case 13:
                        continue;
                    // A space turns the waypoint list into the level's template and starts the par
                    // digits. It falls through so that a fresh waypoint Vector is ready, and break
                    // then sets section to 32.
                    case 32:
                        parText = new StringBuffer();
                        levelTemplates[level] = toLinkArray(waypoints);
                        // falls through
                    case 87:
                        waypoints = new Vector();
                        break;
                    case 59:
                        {
                            // comment line
                            int skipped;
                            while ((skipped = stream.read()) != 10 && skipped != -1) {}
                            continue;
                        }
                    case 66:
                    case 67:
                    case 84:
                        break;
                    default:
                        switch (section) {
                            case 0:
                                {
                                    int width = read - 48 + 1;
                                    int height = stream.read() - 48 + 1;
                                    // Portrait boards are stored with their axes swapped
                                    if (width < height) {
                                        // Example: the digits 35 mean 4 wide and 6 high, which is
                                        // stored as 6 by 4, with every later coordinate pair on
                                        // the line read in (y, x) order.
                                        int swap = width;
                                        width = height;
                                        height = swap;
                                        swapped = 1;
                                    } else {
                                        swapped = 0;
                                    }
                                    tiles = newTileGrid(width, height);
                                    int startX;
                                    int startY;
                                    if (swapped == 0) {
                                        startX = stream.read() - 48;
                                        startY = stream.read() - 48;
                                    } else {
                                        startY = stream.read() - 48;
                                        startX = stream.read() - 48;
                                    }
                                    tiles[startY][startX] = encodeTile(4, 0);
                                    continue;
                                }
                            case 32:
                                parText = parText.append((char) read);
                                continue;
                            case 66:
                                {
                                    int x;
                                    int y;
                                    if (swapped == 0) {
                                        x = read - 48;
                                        y = stream.read() - 48;
                                    } else {
                                        y = read - 48;
                                        x = stream.read() - 48;
                                    }
                                    tiles[y][x] = encodeTile(1, 2);
                                    continue;
                                }
                            case 67:
                                {
                                    int x;
                                    int y;
                                    if (swapped == 0) {
                                        x = read - 48;
                                        y = stream.read() - 48;
                                    } else {
                                        y = read - 48;
                                        x = stream.read() - 48;
                                    }
                                    tiles[y][x] = encodeTile(3, 0);
                                    continue;
                                }
                            case 84:
                                {
                                    int x;
                                    int y;
                                    if (swapped == 0) {
                                        x = read - 48;
                                        y = stream.read() - 48;
                                    } else {
                                        y = read - 48;
                                        x = stream.read() - 48;
                                    }
                                    // Both cells of a 'T' entry get the same pairColor in bits 4
                                    // to 7, which linkSameColor matches to find the partner; the
                                    // colour rises by one for each pair.
                                    tiles[y][x] = (short) (5 | pairColor << 4);
                                    int otherX;
                                    int otherY;
                                    if (swapped == 0) {
                                        otherX = stream.read() - 48;
                                        otherY = stream.read() - 48;
                                    } else {
                                        otherY = stream.read() - 48;
                                        otherX = stream.read() - 48;
                                    }
                                    tiles[otherY][otherX] = (short) (5 | pairColor << 4);
                                    pairColor++;
                                    continue;
                                }
                            case 87:
                                {
                                    // Waypoints are 1-based in the resource, unlike the start,
                                    // blocked, crossing and pair coordinates, so 1 is subtracted.
                                    int col = read - 48 - 1;
                                    int row = stream.read() - 48 - 1;
                                    if (swapped == 0) {
                                        waypoints.addElement(new Integer(col));
                                        waypoints.addElement(new Integer(row));
                                        continue;
                                    }
                                    waypoints.addElement(new Integer(row));
                                    waypoints.addElement(new Integer(col));
                                    continue;
                                }
                            default:
                                continue;
                        }
                }
                section = read;
            }
            loadedLevelCount = level;
        } catch (Throwable error) {
            HG.handleError(error, "GameData.loadChallengeFile ");
        } finally {
            try {
                stream.close();
            } catch (Throwable error) {
            }
        }

        return boards;
    }

    /**
     * The Vector holds x, y Integers in order, so it yields size / 2 rows of [x, y, 0] with no
     * link bits yet.
     */
    private static short[][] toLinkArray(Vector coordinates) {
        int size;
        short[][] links = new short[(size = coordinates.size()) / 2][3];
        int step = 0;

        for(int index = 0; index < size; index += 2) {
            links[step][0] = (short)((Integer)coordinates.elementAt(index)).intValue();
            links[step][1] = (short)((Integer)coordinates.elementAt(index + 1)).intValue();
            links[step][2] = 0;
            ++step;
        }

        return links;
    }

    /**
     * Deletes and rewrites one record per type. Type 1 writes each level's eight fields (4 + 8 + 1
     * + 1 + 4 * 2 = 22 bytes, so 6622 bytes for 301 levels). Type 2 writes the page start, the
     * current slot and every slot's path buffer, and type 3 writes the high score. The write order
     * must match loadGame and loadSavedPage, and failures go to HG.handleError.
     */
    public static void saveGame(int type) {
        try {
            if (type == 1) {
                ResourceLoader.deleteRecord(1);
                DataOutputStream stream = ResourceLoader.openRecordOutput(1);

                for(int level = 0; level < levelCount; ++level) {
                    stream.writeInt(((Integer)levelRecords[level].elementAt(0)).intValue());
                    stream.writeLong(((Long)levelRecords[level].elementAt(1)).longValue());
                    stream.writeByte(((Byte)levelRecords[level].elementAt(2)).byteValue());
                    stream.writeByte(((Byte)levelRecords[level].elementAt(3)).byteValue());
                    stream.writeShort(((Short)levelRecords[level].elementAt(4)).shortValue());
                    stream.writeShort(((Short)levelRecords[level].elementAt(5)).shortValue());
                    stream.writeShort(((Short)levelRecords[level].elementAt(6)).shortValue());
                    stream.writeShort(((Short)levelRecords[level].elementAt(7)).shortValue());
                }
            }

            if (type == 2) {
                ResourceLoader.deleteRecord(2);
                DataOutputStream stream = ResourceLoader.openRecordOutput(2);
                stream.writeShort(pageStart);
                stream.writeShort(currentLevel % levelsPerPage);
                // savedPage follows pageStart whenever the page state is written.
                savedPage = pageStart;

                for(int slot = 0; slot < levelsPerPage; ++slot) {
                    for(int step = 0; step < savedBoards[slot].length; ++step) {
                        stream.writeShort(savedBoards[slot][step][0]);
                        stream.writeShort(savedBoards[slot][step][1]);
                        stream.writeShort(savedBoards[slot][step][2]);
                    }
                }
            }

            if (type == 3) {
                ResourceLoader.deleteRecord(3);
                DataOutputStream stream = ResourceLoader.openRecordOutput(3);
                stream.writeInt(highScore);
            }

            ResourceLoader.closeRecords();
        } catch (Throwable error) {
            HG.handleError(error, "GameData.storeSaveGame()");
        }

    }

    /**
     * Reads back what saveGame writes for the same type. A missing type 1 record falls back to
     * initRecords, and a missing type 3 record gives a high score of 0. Type 1 errors are caught
     * by their own try, so the outer handler does not see them.
     */
    public static void loadGame(int type) {
        try {
            if (type == 1) {
                try {
                    if (ResourceLoader.hasRecord(1)) {
                        DataInputStream stream = ResourceLoader.openRecordInput(1);

                        for(int level = 0; level < levelCount; ++level) {
                            (recordBuffer = new Vector()).addElement(new Integer(stream.readInt()));
                            recordBuffer.addElement(new Long(stream.readLong()));
                            recordBuffer.addElement(new Byte(stream.readByte()));
                            recordBuffer.addElement(new Byte(stream.readByte()));
                            recordBuffer.addElement(new Short(stream.readShort()));
                            recordBuffer.addElement(new Short(stream.readShort()));
                            recordBuffer.addElement(new Short(stream.readShort()));
                            recordBuffer.addElement(new Short(stream.readShort()));
                            levelRecords[level] = recordBuffer;
                        }
                    } else {
                        initRecords();
                    }
                } catch (Throwable error) {
                    HG.handleError(error, "GameData.loadChallengeStatistic  ");
                }
            }

            if (type == 2) {
                loadSavedPage();
            }

            if (type == 3) {
                if (ResourceLoader.hasRecord(3)) {
                    DataInputStream stream = ResourceLoader.openRecordInput(3);
                    highScore = stream.readInt();
                } else {
                    highScore = 0;
                    HG.logWarning("<loadSaveHighscore> does not exist");
                }
            }
        } catch (Throwable error) {
            HG.handleError(error, "GameData.loadSaveGame()");
        }

    }

    /**
     * Queues an effect at board cell (col, row) starting at frame 0; drawBoard draws it until it
     * has shown every frame of sprite 33.
     */
    public static void addEffect(int col, int row) {
        effects.addElement(new Effect(col, row, 33, 0));
    }

    /**
     * Covers the screen with border tiles mirrored about the centre line. For each row above and
     * below the centre, it draws a left column at leftX extending leftward and a right column at
     * rightX extending rightward in cellW steps up to span, with end pieces half a screen away.
     * The same pattern then runs along the top and bottom edges. Example: height 320 and cellH 16
     * give rows = (160 + 16) / 16 = 11, so 12 rows each way, and width 240 with cellW 16 gives
     * span 112.
     */
    public static void drawBorder(Graphics g, int inset, int y, int height) {
        int cellW = Gfx.spriteWidth(5);
        int cellH = Gfx.spriteHeight(5);
        int leftX = inset + 2;
        int rightX = Gfx.width - inset - 2;
        int span = Gfx.width / 2 / cellW * cellW;
        int centerY = Gfx.height / 2;
        int rows = (Gfx.height / 2 + cellH) / cellH;

        for(int row = 0; row <= rows; ++row) {
            Gfx.drawTile(g, leftX, centerY - row * cellH, 5, 18, 10);
            Gfx.drawTile(g, leftX, centerY + row * cellH, 5, 18, 10);
            Gfx.drawTile(g, rightX, centerY - row * cellH, 4, 16, 6);
            Gfx.drawTile(g, rightX, centerY + row * cellH, 4, 16, 6);

            int offset = cellW;
            do {
                Gfx.drawTile(g, leftX - offset, centerY - row * cellH, 5, 17, 10);
                Gfx.drawTile(g, leftX - offset, centerY + row * cellH, 5, 17, 10);
                Gfx.drawTile(g, rightX + offset, centerY - row * cellH, 4, 17, 6);
                Gfx.drawTile(g, rightX + offset, centerY + row * cellH, 4, 17, 6);
            } while ((offset += cellW) < span + cellW);

            Gfx.drawTile(g, leftX - Gfx.width / 2, centerY - row * cellH, 5, 16, 6);
            Gfx.drawTile(g, leftX - Gfx.width / 2, centerY + row * cellH, 5, 16, 6);
            Gfx.drawTile(g, rightX + Gfx.width / 2, centerY - row * cellH, 4, 18, 10);
            Gfx.drawTile(g, rightX + Gfx.width / 2, centerY + row * cellH, 4, 18, 10);
        }

        Gfx.drawTile(g, leftX, 0, 5, 2, 24);
        Gfx.drawTile(g, leftX, Gfx.height, 5, 34, 40);
        Gfx.drawTile(g, rightX, 0, 4, 0, 20);
        Gfx.drawTile(g, rightX, Gfx.height, 4, 32, 36);

        int offset = cellW;
        do {
            Gfx.drawTile(g, leftX - offset, 0, 5, 1, 24);
            Gfx.drawTile(g, leftX - offset, Gfx.height, 5, 33, 40);
            Gfx.drawTile(g, rightX + offset, 0, 4, 1, 20);
            Gfx.drawTile(g, rightX + offset, Gfx.height, 4, 33, 36);
        } while ((offset += cellW) < span + cellW);

        Gfx.drawTile(g, leftX - span, 0, 5, 0, 24);
        Gfx.drawTile(g, leftX - span, Gfx.height, 5, 32, 40);
        Gfx.drawTile(g, rightX + span, 0, 4, 2, 20);
        Gfx.drawTile(g, rightX + span, Gfx.height, 4, 34, 36);
    }
}
