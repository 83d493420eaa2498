/*
 * Runs two tests in name order on one booted game. The first requires the host thread to finish
 * once startApp returns, and the sound answer to leave no splash and the eight main-menu labels.
 * The second reaches Exit by wrapping upward and checks that the frame loop stops.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Menu;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

	@BeforeClass
	public static void boot() {
		Emulator.boot();
	}

	@Test
	public void a_startAsksForSoundLoadsAndShowsTheMainMenu() throws InterruptedException {
		Emulator.host.join(5000);
		assertFalse("startApp returns to the host", Emulator.host.isAlive());
		Emulator.answerSound(true);
		assertNull(HG.getSplash());
		Menu menu = HG.getActiveMenu();
		String[] labels = {"Play", "Sound: on", "Options", "High score", "Help", "About", "More games", "Exit"};
		assertEquals(labels.length, menu.getItemCount());
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], menu.getItem(i).getLabel());
		}
	}

	@Test
	public void b_exitEndsTheFrameLoop() {
		Menu menu = HG.getActiveMenu();
		// From Play, one down then two ups lands on Exit, so the selection wraps from the first
		// item to the last.
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.UP);
		assertEquals("Exit", menu.getSelectedItem().getLabel());
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor(() -> !HG.alive, "the frame loop to end");
		assertFalse(HG.alive);
	}
}
