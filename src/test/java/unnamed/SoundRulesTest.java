/*
 * Checks the priority and secondary-sound rules of Sound.playSound in the booted host with sound
 * on, marking sounds as playing by hand in Sound.soundTable.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import game.Emulator;

/** The rules Sound.playSound rests on, with the table /st and the player aa in the host. */
public class SoundRulesTest {

	@BeforeClass
	public static void boot() {
		Emulator.boot();
		Emulator.answerSound(true);
	}

	private static void playing(int sound, boolean playing) {
		// Entries are 11 bytes apart. The helper marks a sound as playing with a 0 in the first
		// byte of its entry, and as idle with a 1.
		Sound.soundTable[sound * 11] = playing ? 0 : 1;
	}

	@Test
	public void aSoundOfEqualOrHigherPriorityPlayingDropsTheRequestAndALowerOneIsStopped() {
		Sound.playSound(0);
		playing(6, true);
		Sound.playSound(9);
		assertEquals(0, Sound.getLastPlayed());
		playing(6, false);
		playing(9, true);
		Sound.playSound(12);
		assertEquals(12, Sound.getLastPlayed());
		assertEquals(1, Sound.soundTable[9 * 11]);
	}

	@Test
	public void aSoundWithASecondaryPlaysThatOneAndAnEmptyEntryNothing() {
		Sound.playSound(11);
		assertEquals(10, Sound.getLastPlayed());
		Sound.playSound(8);
		assertEquals(10, Sound.getLastPlayed());
	}
}
