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
		Emulator.toLevelSelect();
		Emulator.press(Emulator.FIRE);
		Emulator.waitForState(0);
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitForMenu(4);
		Emulator.choose("Solution");
		Emulator.waitForMenu(26);
		Emulator.choose("Yes");
		Emulator.waitFor(() -> HG.getState() == 5, "state 5");
		Emulator.waitForMenu(21);
		assertTrue(GameData.isCompleted(0));
	}
}
