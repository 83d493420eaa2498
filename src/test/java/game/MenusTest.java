/*
 * Runs three menu checks in name order on one booted game: the help labels, resetting the high
 * score, and the confirm popup of Reset progress. The order matters because each test starts from
 * the menu the previous one ends in, which is the main menu (menu 3) for the first two.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.GameData;
import unnamed.ResourceLoader;

/** Help and the resets, one after the other in one game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {

	@BeforeClass
	public static void boot() {
		Emulator.boot();
		Emulator.answerSound(false);
	}

	@Test
	public void a_helpListsTheKeyNames() {
		Emulator.choose("Help");
		Emulator.waitForMenu(7);
		assertTrue(HG.getActiveMenu().getItem(1).getLabel().startsWith("Up, 2:\nMove"));
		assertTrue(HG.getActiveMenu().getItem(7).getLabel().startsWith("Right soft key:\nUndo"));
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitForMenu(3);
	}

	@Test
	public void b_resetHighScoreDeletesItsRecord() {
		// The score is written to record 3 first, so the High score screen reads 700 and the reset
		// below has a record to delete.
		GameData.highScore = 700;
		GameData.saveGame(3);
		Emulator.choose("High score");
		Emulator.waitForMenu(15);
		assertEquals("High score\n700", HG.getActiveMenu().getItem(0).getLabel());
		Emulator.choose("Reset high score");
		Emulator.waitForMenu(10);
		Emulator.choose("Yes");
		Emulator.waitForMenu(15);
		assertFalse(ResourceLoader.hasRecord(3));
		assertEquals("High score\n0", HG.getActiveMenu().getItem(0).getLabel());
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitForMenu(3);
	}

	@Test
	public void c_backFromAConfirmPopupChangesNothingAndResetProgressDeletesIt() {
		Emulator.playLevel();
		Emulator.walkPath(1, 1);
		Emulator.inGameMenu("Levels");
		Emulator.waitForState(8);
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitForMenu(2);
		Emulator.choose("Reset progress");
		Emulator.waitForMenu(9);
		// The right soft key backs out of the popup (menu 9) without confirming, so both records
		// written by the level just played must still exist.
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitForMenu(2);
		assertTrue(ResourceLoader.hasRecord(1) && ResourceLoader.hasRecord(2));

		Emulator.choose("Reset progress");
		Emulator.waitForMenu(9);
		Emulator.choose("Yes");
		Emulator.waitForMenu(2);
		assertFalse(ResourceLoader.hasRecord(1) || ResourceLoader.hasRecord(2));
	}
}
