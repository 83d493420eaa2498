/*
 * Checks that the right soft key leaves the level select for menu 2, and that paging with the
 * arrows moves pageIndex and decides which level FIRE starts.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameData;

public class LevelSelectTest {

	@BeforeClass
	public static void boot() {
		Emulator.boot();
		Emulator.answerSound(false);
	}

	@Test
	public void theRightSoftKeyGoesBackAndPagesSlideToTheLevelPlayed() {
		Emulator.toLevelSelect();
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitForMenu(2);
		Emulator.choose("Choose level");
		Emulator.waitForState(8);
		assertEquals(8, GameData.pageLayout.length);
		for (int key : new int[] {Emulator.RIGHT, Emulator.RIGHT, Emulator.LEFT}) {
			Emulator.press(key);
			// Each press starts a slide, and the next key is only pressed once slideDirection is
			// back to 0.
			Emulator.waitFor(() -> GameData.slideDirection == 0, "the slide");
		}
		assertEquals(1, GameData.pageIndex);
		Emulator.press(Emulator.FIRE);
		Emulator.waitForState(0);
		assertEquals(1, GameData.currentLevel);
	}
}
