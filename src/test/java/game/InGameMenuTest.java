/*
 * Boots the game once and answers the sound question with off. It then drives one level through
 * the star key and the in-game menu, checking the move count, the cursor and the saved records
 * after each step.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameData;
import unnamed.ResourceLoader;

public class InGameMenuTest {

	@BeforeClass
	public static void boot() {
		Emulator.boot();
		Emulator.answerSound(false);
	}

	@Test
	public void starRestartsTheLevelAndTheMenuContinuesAndSaves() {
		Emulator.playLevel();
		Emulator.walkPath(1, 3);
		assertEquals(3, GameData.moveCount);
		Emulator.press('*');
		// The star key's effect is not immediate, so this polls until play is back in state 0 with
		// no moves left.
		Emulator.waitFor(() -> HG.getState() == 0 && GameData.moveCount == 0, "the replay back to the start");
		assertEquals(GameData.targetPath[0][0], GameData.cursorCol);
		assertEquals(GameData.targetPath[0][1], GameData.cursorRow);

		Emulator.walkPath(1, 2);
		Emulator.inGameMenu("Continue");
		Emulator.waitForState(0);
		assertEquals(2, GameData.moveCount);

		Emulator.inGameMenu("Levels");
		Emulator.waitForState(8);
		assertTrue(ResourceLoader.hasRecord(1) && ResourceLoader.hasRecord(2));
	}
}
