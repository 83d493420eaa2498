package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import game.HG;

/** The path rules of GameData, driven through HG's key handler as in play (state 0). */
public class RulesTest {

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
		play(0);
	}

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
}
