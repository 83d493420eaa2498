package game;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import unnamed.GameData;
import unnamed.GameScreen;
import unnamed.Menu;

/** Boots the real MIDlet in MicroEmulator's Headless host and presses keys through it. */
public final class Emulator {

	public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	/** The thread that runs the host's start, which ends once startApp has returned. */
	public static Thread host;

	/** Starts the host with the game, once per JVM, and waits for the sound question. */
	public static void boot() {
		host = new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
				"--resizableDevice", "240", "320", "game.HG"}));
		host.setDaemon(true);
		host.start();
		waitFor(() -> HG.instance != null && GameScreen.asking && systemState() == 11, "the sound question");
		try {
			// Exit ends the MIDlet but keeps this JVM, so the game can be started again.
			Field exit = Common.class.getDeclaredField("exitOnMIDletDestroy");
			exit.setAccessible(true);
			exit.setBoolean(MIDletBridge.getMicroEmulator(), false);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Answers the sound question and waits for the main menu. */
	public static void answerSound(boolean on) {
		press(on ? SOFT_LEFT : SOFT_RIGHT);
		waitForMenu(3);
	}

	/** Starts the MIDlet again in the same host, with the same record stores. */
	public static void restart() {
		waitFor(() -> !HG.alive, "the game to end");
		Thread again = new Thread(() -> ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true));
		again.setDaemon(true);
		again.start();
		waitFor(() -> HG.alive && GameScreen.asking && systemState() == 11, "the sound question");
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(HG.instance).getDisplayAccess();
	}

	public static void press(int keyCode) {
		DisplayAccess display = display();
		display.keyPressed(keyCode);
		sleep(150);
		display.keyReleased(keyCode);
		sleep(150);
	}

	public static void pressAll(int... keyCodes) {
		for (int keyCode : keyCodes) {
			press(keyCode);
		}
	}

	/** Moves the selection of the top menu down to the item with this label and selects it. */
	public static void choose(String label) {
		for (int i = 0; i < 12 && !label.equals(HG.getActiveMenu().getSelectedItem().getLabel()); i++) {
			press(DOWN);
		}
		if (!label.equals(HG.getActiveMenu().getSelectedItem().getLabel())) {
			throw new AssertionError("no item " + label + " in menu " + HG.getActiveMenu().stateId);
		}
		press(FIRE);
	}

	/** From the main menu: Play, Choose level, and the level select of state 8. */
	public static void toLevelSelect() {
		choose("Play");
		waitForMenu(2);
		choose("Choose level");
		waitForState(8);
	}

	/** From the main menu, plays the level chosen by default in the level select. */
	public static void playLevel() {
		toLevelSelect();
		press(FIRE);
		waitForState(0);
	}

	/** In play, opens the game menu (menu 4) and selects an item of it. */
	public static void inGameMenu(String label) {
		press(SOFT_LEFT);
		waitForMenu(4);
		choose(label);
	}

	/** Presses the arrows that walk the stored path of the level in play from step first on. */
	public static void walkPath(int first, int last) {
		for (int step = first; step <= last; step++) {
			short[] next = GameData.targetPath[step];
			if (GameData.moveCount >= step) {
				continue;
			}
			press(next[0] > GameData.cursorCol ? RIGHT : next[0] < GameData.cursorCol ? LEFT : next[1] > GameData.cursorRow ? DOWN : UP);
		}
	}

	public static void waitForMenu(int stateId) {
		waitFor(() -> systemState() == 1 && HG.getActiveMenu() != null && HG.getActiveMenu().stateId == stateId, "menu " + stateId);
	}

	public static void waitForState(int state) {
		waitFor(() -> HG.getState() == state && systemState() == 0, "state " + state);
	}

	public static void waitFor(BooleanSupplier condition, String what) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				Menu menu = HG.getActiveMenu();
				throw new AssertionError("timed out waiting for " + what + " (system state " + systemState()
						+ ", state " + HG.getState() + ", menu " + (menu == null ? "none" : "" + menu.stateId) + ")");
			}
			sleep(20);
		}
	}

	/** The frame loop's system state: 0 play, 1 menu, 2 pause, 5 loading, 10 more games, 11 sound question. */
	public static int systemState() {
		return (Integer) field("systemState");
	}

	public static Object field(String name) {
		try {
			Field field = HG.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
