/*
 * Starts the tutorial from the Play menu and checks that it runs on the last level and opens with
 * the hint popup (layoutFlags 4) showing text 101. It then checks that the left soft key returns
 * to play.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameData;
import unnamed.Text;

public class TutorialTest {

	@BeforeClass
	public static void boot() {
		Emulator.boot();
		Emulator.answerSound(false);
	}

	@Test
	public void theTutorialShowsAHintAtItsFirstStep() {
		Emulator.choose("Play");
		Emulator.waitForMenu(2);
		Emulator.choose("Tutorial");
		Emulator.waitFor(() -> HG.getActiveMenu() != null && HG.getActiveMenu().layoutFlags == 4, "the first hint");
		assertEquals(GameData.levelCount - 1, GameData.currentLevel);
		assertEquals(Text.get(101), HG.getActiveMenu().getItem(0).getLabel());
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitForState(0);
	}
}
