/*
 * Boots with sound on, lowers one volume option in the Options menu (menu 6) and confirms it with
 * the left soft key. It then exits, restarts and checks the value both in the record and in the
 * running game. A second change is cancelled with the right soft key and must revert in both
 * places.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ResourceLoader;

public class OptionsTest {

	@BeforeClass
	public static void boot() {
		Emulator.boot();
		Emulator.answerSound(true);
	}

	/**
	 * Reads record 0 as a length byte followed by that many option bytes, and returns the byte at
	 * index option.
	 */
	private static int recordedOption(int option) throws Exception {
		DataInputStream record = ResourceLoader.openRecordInput(0);
		byte[] options = new byte[record.readByte()];
		record.readFully(options);
		return options[option];
	}

	@Test
	public void okKeepsTheNewVolumeAcrossARestartAndCancelBringsTheOldOneBack() throws Exception {
		Emulator.choose("Options");
		Emulator.waitForMenu(6);
		assertTrue(HG.getActiveMenu().hasPendingKind(3));
		assertFalse(HG.getActiveMenu().hasPendingKind(6));
		Emulator.press(Emulator.LEFT);
		assertEquals(90, HG.getOption(4));
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitForMenu(3);
		Emulator.choose("Exit");
		Emulator.restart();
		Emulator.answerSound(true);
		assertEquals(90, recordedOption(4));
		assertEquals(90, HG.getOption(4));

		Emulator.choose("Options");
		Emulator.waitForMenu(6);
		Emulator.pressAll(Emulator.DOWN, Emulator.LEFT, Emulator.LEFT);
		assertEquals(80, HG.getOption(5));
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitForMenu(3);
		assertEquals(100, HG.getOption(5));
		assertEquals(100, recordedOption(5));
	}
}
