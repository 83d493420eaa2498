/*
 * Checks that picking an entry on the more-games screen makes the game pass a request to the host,
 * captured through MicroEmulator's message listener, and that the right soft key comes back to
 * menu 27.
 */
package game;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

public class MoreGamesTest {

	/** What the host was asked to show: Headless answers a platform request with a message. */
	private static final List<String> messages = new ArrayList<>();

	@BeforeClass
	public static void boot() {
		Emulator.boot();
		Emulator.answerSound(false);
		// The listener is registered only after boot, so messages raised while starting up are not
		// collected and messages.get(0) comes from this test's presses.
		Message.addListener((level, title, text, throwable) -> messages.add(text));
	}

	@Test
	public void theChosenEntryIsHandedToTheHostAndBackReturns() {
		Emulator.choose("More games");
		Emulator.waitForMenu(27);
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitFor(() -> Emulator.systemState() == 10, "the more-games screen");
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor(() -> !messages.isEmpty(), "the platform request");
		assertEquals(true, messages.get(0).contains("http://localhost:8080/games/number-grid"));
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitForMenu(27);
	}
}
