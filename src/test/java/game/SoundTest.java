/*
 * Answers sound on and checks the options and label this sets, and that a step plays sound 9. It
 * then restarts, answers off, and checks that both volumes are 0 and a step plays nothing.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameData;
import unnamed.Sound;

public class SoundTest {

	@BeforeClass
	public static void boot() {
		Emulator.boot();
	}

	@Test
	public void theSoundChoiceSetsTheOptionsAndAStepAsksForItsSound() {
		Emulator.answerSound(true);
		assertEquals(0, HG.getOption(0));
		assertEquals(100, HG.getOption(4));
		assertEquals("Sound: on", HG.getActiveMenu().getItem(1).getLabel());
		Emulator.playLevel();
		Emulator.walkPath(1, 1);
		assertEquals(9, Sound.getLastPlayed());

		Emulator.inGameMenu("Main menu");
		Emulator.waitForMenu(3);
		Emulator.choose("Exit");
		Emulator.restart();
		Emulator.answerSound(false);
		assertEquals(0, HG.getOption(4));
		assertEquals(0, HG.getOption(5));
		assertEquals("Sound: off", HG.getActiveMenu().getItem(1).getLabel());
		Emulator.playLevel();
		// Play resumes at the saved move count, so the one step walked is the next one along the
		// path.
		Emulator.walkPath(GameData.moveCount + 1, GameData.moveCount + 1);
		assertEquals(-1, Sound.getLastPlayed());
	}
}
