/*
 * Plays level 0 along its stored path to the result popup. It then checks state 9, the completion
 * flag, a score above 500 shown in the popup's label, and that records 1 and 3 were written.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameData;
import unnamed.ResourceLoader;
import unnamed.Text;

public class PlayTest {

	@BeforeClass
	public static void boot() {
		Emulator.boot();
		Emulator.answerSound(false);
	}

	@Test
	public void aLevelPlayedAlongItsPathEndsWithItsResult() {
		Emulator.playLevel();
		assertEquals(0, GameData.currentLevel);
		Emulator.walkPath(1, GameData.targetPath.length - 1);
		// The result popup is recognised by the active menu's layoutFlags being 4, the same check
		// TutorialTest uses for its hint.
		Emulator.waitFor(() -> HG.getActiveMenu() != null && HG.getActiveMenu().layoutFlags == 4, "the result");
		assertEquals(9, HG.getState());
		assertTrue(GameData.isCompleted(0));
		assertTrue(GameData.score > 500);
		assertTrue(HG.getActiveMenu().getItem(0).getLabel().contains(Text.get(27) + " " + GameData.score));
		assertTrue(ResourceLoader.hasRecord(1) && ResourceLoader.hasRecord(3));

		// On to the next level, back to the levels, and the solved one offers a replay (menu 18).
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitForState(0);
		assertEquals(1, GameData.currentLevel);
		Emulator.inGameMenu("Levels");
		Emulator.waitForState(8);
		Emulator.press(Emulator.FIRE);
		Emulator.waitForMenu(18);
	}
}
