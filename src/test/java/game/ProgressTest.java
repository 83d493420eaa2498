/*
 * Checks that a level left after four steps resumes at the same move count and cell once the
 * MIDlet restarts.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameData;

public class ProgressTest {

	@BeforeClass
	public static void boot() {
		Emulator.boot();
		Emulator.answerSound(false);
	}

	@Test
	public void anUnfinishedLevelResumesAfterARestart() {
		Emulator.playLevel();
		Emulator.walkPath(1, 4);
		short col = GameData.cursorCol, row = GameData.cursorRow;
		Emulator.inGameMenu("Main menu");
		Emulator.waitForMenu(3);
		Emulator.choose("Exit");
		Emulator.restart();
		// This is cleared by hand because the static survives the restart in the same JVM, so the
		// 4 checked below must come from the saved progress.
		GameData.moveCount = 0;
		Emulator.answerSound(false);
		Emulator.playLevel();
		assertEquals(0, GameData.currentLevel);
		assertEquals(4, GameData.moveCount);
		assertEquals(col, GameData.cursorCol);
		assertEquals(row, GameData.cursorRow);
	}
}
