/*
 * Tests the path rules with no Emulator.boot: load sets up graphics, sounds, levels and records
 * once, and each test starts in system state 0 on level 0. Keys go straight to HG.handleKeyPress,
 * and walk follows GameData.targetPath, so every rule is checked against a level's stored
 * solution.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import game.HG;

/** The path rules of GameData, driven through HG's key handler as in play (state 0). */
public class RulesTest {

	/**
	 * These are the codes handleKeyPress takes, which differ from the key codes Emulator presses.
	 */
	private static final int UP = 2, LEFT = 3, RIGHT = 4, DOWN = 5, UNDO = 8;

	@BeforeClass
	public static void load() throws Exception {
		Gfx.loadPack("/gt");
		Sound.loadSoundTable();
		GameData.loadChallenges();
		GameData.initRecords();
	}

	@Before
	public void levelZero() {
		// Play (system state 0), whatever a command of an earlier test left.
		HG.setSystemState(0);
		play(0);
	}

	/**
	 * The tests rely on this leaving the cursor on targetPath[0] with no moves made.
	 */
	private static void play(int level) {
		GameData.currentLevel = level;
		GameData.board = GameData.loadLevel(level);
	}

	private static void key(int key) {
		HG.handleKeyPress(key, false, false);
	}

	/** The key that moves the cursor onto the neighbouring cell (x, y). */
	private static int toward(int x, int y) {
		return x > GameData.cursorCol ? RIGHT : x < GameData.cursorCol ? LEFT : y > GameData.cursorRow ? DOWN : UP;
	}

	/** Walks the stored path; entries a jump appends are reached by the jump itself. */
	private static void walk(int steps) {
		// Step 0 is the start cell, so walking begins at 1. A step already counted, as after a
		// jump that adds two entries, is skipped but still checked against moveHistory.
		for (int step = 1; step <= steps; step++) {
			short[] next = GameData.targetPath[step];
			if (GameData.moveCount < step) {
				key(toward(next[0], next[1]));
			}
			String where = "level " + GameData.currentLevel + " step " + step;
			assertTrue(where, GameData.moveCount >= step);
			assertEquals(where, next[0], GameData.moveHistory[step][0]);
			assertEquals(where, next[1], GameData.moveHistory[step][1]);
		}
		assertEquals(steps, GameData.moveCount);
	}

	@Test
	public void everyLevelIsReadAndItsStoredPathIsAccepted() {
		assertEquals(GameData.levelCount, GameData.loadedLevelCount);
		for (int level = 0; level < GameData.levelCount; level++) {
			play(level);
			walk(GameData.targetPath.length - 1);
			if (level < GameData.levelCount - 1) {
				assertTrue("level " + level, GameData.checkCompletion());
			}
		}
	}

	/** The first level whose stored path reaches a cell of this type, and the step that does. */
	private static int[] find(int type) {
		for (int level = 0; level < GameData.levelCount - 1; level++) {
			play(level);
			for (int step = 1; step < GameData.targetPath.length; step++) {
				short[] cell = GameData.targetPath[step];
				// The low four bits of a board cell hold its type. The board is indexed row first,
				// so cell[1] is y and cell[0] is x.
				if ((GameData.board[cell[1]][cell[0]] & 15) == type) {
					return new int[] {level, step};
				}
			}
		}
		throw new AssertionError("no level with cell type " + type);
	}

	@Test
	public void aBlockedCellIsRefused() {
		// The loop ends only through the return below, at the first level whose start cell has a
		// neighbour of type 1.
		for (int level = 0;; level++) {
			play(level);
			short[] start = GameData.targetPath[0];
			int[][] moves = {{0, -1, UP}, {-1, 0, LEFT}, {1, 0, RIGHT}, {0, 1, DOWN}};
			for (int[] move : moves) {
				int x = start[0] + move[0], y = start[1] + move[1];
				if (y >= 0 && y < GameData.board.length && x >= 0 && x < GameData.board[0].length && (GameData.board[y][x] & 15) == 1) {
					key(move[2]);
					assertEquals(0, GameData.moveCount);
					assertEquals(start[0], GameData.cursorCol);
					assertEquals(start[1], GameData.cursorRow);
					return;
				}
			}
		}
	}

	@Test
	public void aCrossingIsLeftOnlyStraightOn() {
		int[] found = find(3);
		int step = found[1];
		walk(step);
		short[] cross = GameData.targetPath[step], before = GameData.targetPath[step - 1];
		// A crossing in the same column as the previous cell was entered vertically, so LEFT and
		// RIGHT are the turns that must be refused.
		boolean vertical = cross[0] == before[0];
		for (int turn : vertical ? new int[] {LEFT, RIGHT} : new int[] {UP, DOWN}) {
			key(turn);
			assertEquals(step, GameData.moveCount);
			assertEquals(cross[0], GameData.cursorCol);
			assertEquals(cross[1], GameData.cursorRow);
		}
		walk(step + 1);
	}

	@Test
	public void aLinkedPairJumpsToItsTwin() {
		int[] found = find(5);
		int step = found[1];
		walk(step - 1);
		short[] pair = GameData.targetPath[step], twin = GameData.targetPath[step + 1];
		key(toward(pair[0], pair[1]));
		// A single press into the pair cell raises the count by two and puts the cursor on the
		// twin, the next entry of the path.
		assertEquals(step + 1, GameData.moveCount);
		assertEquals(twin[0], GameData.cursorCol);
		assertEquals(twin[1], GameData.cursorRow);
		assertEquals(GameData.board[pair[1]][pair[0]], GameData.board[twin[1]][twin[0]]);
	}

	@Test
	public void theFirstStepBackIsFreeAndEachFurtherOneCounts() {
		walk(3);
		// Stepping back onto the previous path cell undoes the last move. The first such step
		// after moving forward leaves undoCount at 0.
		key(toward(GameData.targetPath[2][0], GameData.targetPath[2][1]));
		assertEquals(2, GameData.moveCount);
		assertEquals(0, GameData.undoCount);
		key(toward(GameData.targetPath[1][0], GameData.targetPath[1][1]));
		assertEquals(1, GameData.moveCount);
		assertEquals(1, GameData.undoCount);
		walk(2);
		key(toward(GameData.targetPath[1][0], GameData.targetPath[1][1]));
		assertEquals(1, GameData.undoCount);
	}

	@Test
	public void theUndoKeyStepsBackLikeAStepBack() {
		walk(3);
		key(UNDO);
		assertEquals(2, GameData.moveCount);
		assertEquals(GameData.targetPath[2][0], GameData.cursorCol);
		assertEquals(0, GameData.undoCount);
		key(UNDO);
		key(UNDO);
		assertEquals(0, GameData.moveCount);
		assertEquals(2, GameData.undoCount);
		assertEquals(0, GameData.pendingState);
		walk(1);
	}

	@Test
	public void theScoreLosesTenAStepBackAndGainsTheTimeBonus() {
		// Level 0 has a par time of 28 seconds: 14 s give half the bonus of 500.
		Tables.elapsed = 14000L;
		assertEquals(500 - 30 + 250, GameData.stepScore(3));
		Tables.elapsed = 60000L;
		// At 60 s the time bonus is gone, so 6 steps back at 10 each leave 500 − 60 = 440.
		assertEquals(440, GameData.stepScore(6));
		// 60 steps back would cost 600, more than 500, yet the score is 0, so it does not go below
		// zero.
		assertEquals(0, GameData.stepScore(60));
	}

	@Test
	public void command23OpensTheNextPageAndAfter288TheShortLastOne() {
		GameData.pageStart = 0;
		// From page 0, command 23 moves to the page starting at 8, saves it and makes its first
		// level current; the layout shows a page of 8 levels.
		HG.handleCommand(23, 0);
		assertEquals(8, GameData.pageStart);
		assertEquals(8, GameData.savedPage);
		assertEquals(8, GameData.currentLevel);
		assertEquals(8, GameData.pageLayout.length);
		// From 288 the next page starts at 296 and lays out only 4 levels, the short last page.
		GameData.pageStart = 288;
		HG.handleCommand(23, 0);
		assertEquals(296, GameData.pageStart);
		assertEquals(4, GameData.pageLayout.length);
	}
}
