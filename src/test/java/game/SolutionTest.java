/*
 * Plays the default level, asks for its solution through the game menu and confirms in menu 26. It
 * then waits for state 5 and menu 21 and checks that level 0 counts as completed.
 */
package game;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameData;

public class SolutionTest {

	@BeforeClass
	public static void boot() {
		Emulator.boot();
		Emulator.answerSound(false);
	}

	@Test
	public void theSolutionWalksTheStoredPathAndCountsTheLevel() {
		Emulator.playLevel();
		Emulator.inGameMenu("Solution");
		Emulator.waitForMenu(26);
		Emulator.choose("Yes");
		Emulator.waitFor(() -> HG.getState() == 5, "state 5");
		Emulator.waitForMenu(21);
		assertTrue(GameData.isCompleted(0));
	}
}
