/*
 * Checks that the 0 key toggles the pause (system state 2). Of two nine-key sequences typed while
 * paused, only the second opens menu 28; the first differs only in its last key and leaves the
 * game paused.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class PauseTest {

	@BeforeClass
	public static void boot() {
		Emulator.boot();
		Emulator.answerSound(false);
	}

	@Test
	public void zeroPausesAndResumesAndOnlyTheHiddenCodeOpensMenu28() {
		Emulator.press('0');
		Emulator.waitFor(() -> Emulator.systemState() == 2, "the pause");
		Emulator.pressAll('4', '6', '3', '3', '2', '2', '8', '3', '2');
		Emulator.sleep(200);
		assertEquals(2, Emulator.systemState());
		Emulator.press('0');
		Emulator.waitForMenu(3);

		Emulator.press('0');
		Emulator.waitFor(() -> Emulator.systemState() == 2, "the pause");
		Emulator.pressAll('4', '6', '3', '3', '2', '2', '8', '3', '3');
		Emulator.waitForMenu(28);
	}
}
