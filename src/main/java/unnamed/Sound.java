package unnamed;

import game.HG;

import java.io.DataInputStream;
import java.io.InputStream;

public final class Sound {

	private static DataInputStream dataStream = null;

	/** Specifies count of sounds in file 'st'. */
	protected static int soundCount = 0;

	/**
	 * Sound table, 11 ints per sound: [0] play state (-1 none, 0 playing, 1 stopped, 3 muted),
	 * [1] flags, [2] format, [3] priority, [4] group, [5] following sound, [6] int data,
	 * [7] volume option, [9] load state, [10] secondary sound.
	 */
	protected static int[] soundTable = null;

	private static SoundPlayer player = null;

	private static int currentSound = -1;
	private static int lastPlayed = -1;


	public static final void loadSoundTable() {
		try {
			DataInputStream file = new DataInputStream( ResourceLoader.openStream("/st") );

			// Count is a signed big-endian short. A record is one flags byte; unless it is -1,
			// format, priority, group and following bytes, an int, then volume option and
			// secondary bytes follow, 11 bytes in all.
			soundCount = file.readShort();

			soundTable = new int[soundCount * 11];
			for (int i = 0; i < soundCount; i++) {
				int j = i * 11;
				soundTable[ j + 1 ] = file.readByte();

				if (soundTable[j + 1] != -1) {
					soundTable[j + 2] = file.readByte();
					soundTable[j + 3] = file.readByte();
					soundTable[j + 4] = file.readByte();
					soundTable[j + 5] = file.readByte();
					soundTable[j + 6] = file.readInt();
					soundTable[j + 7] = file.readByte();
					// Every sound starts in state -1 (none) with load state 0.
					soundTable[j + 9] = 0;
					soundTable[j] = -1;
					soundTable[j + 10] = file.readByte();
				} else {
					// An empty entry gets flags 0 and format -1, which playSound treats as unused.
					soundTable[j + 1] = 0;
					soundTable[j + 2] = -1;
					soundTable[j + 3] = 0;
					soundTable[j + 4] = -1;
					soundTable[j + 5] = -1;
					soundTable[j + 6] = -1;
					soundTable[j + 7] = -1;
					soundTable[j + 9] = 0;
					soundTable[j] = -1;
					soundTable[j + 10] = -1;
				}
			}

			file.close();
		} catch (Throwable err) {
			HG.handleError(err, "JSR135Sound.<init>()");
		}
	}

	public static void initPlayer() {
		try {
			// If this fails, player stays null and play, stop, mute, resume and volume do nothing.
			player = (SoundPlayer) Class.forName("unnamed.aa").newInstance();
		} catch (Throwable err) {
			HG.handleError(err, "Sound.init()");
		}
	}


	/**
	 * Returns an input stream for the specified sound file.
	 * @param sound Number of the sound.
	 * @return If specified sound is found, a stream for its file, else null.
	 */
	protected static InputStream getSoundFile(int sound) {
		int j = sound * 11;
		InputStream is = null;

		// Names are "/" plus the number, padded to two digits below 10; e.g. sound 3 gives
		// "/03.mid", sound 12 "/12.mid".
		try {
			String ext = null;

			switch (soundTable[j + 2]) {
				case 1:
					ext = ".mid";
					break;

				case 2:
					ext = ".amr";
					break;

				case 4:
					ext = ".mmf";
					break;

				case 6:
					ext = ".wav";
					break;

				case 7:
					ext = ".mp3";
					break;
			}

			is = ResourceLoader.openStream(((sound < 10) ? "/0" : "/") + sound + ext);
		} catch (Throwable err) {
			HG.handleError(err, "Sound.getSoundFile(" + sound + ")");
		}

		return is;
	}


	/**
	 * Checks table entry 134 (the format of sound 12); the parameter is not used.
	 * @return True if the entry is set, else false.
	 */
	public static boolean hasExtraSound(int sound) {
		// Index 134 is 12 * 11 + 2.
		if (soundTable[134] != -1)
			return true;

		return false;
	}

	/**
	 * Sets sound 1 as current sound and starts it, if sound options allow it.
	 * The parameter is not used.
	 */
	public static void setCurrentSound(int sound) {
		int soundIndex = 1;

		// currentSound is assigned only here, so only the first call stops everything and starts
		// group 1.
		if (currentSound != soundIndex) {
			stopAll();
			currentSound = soundIndex;

			if (currentSound != -1) {
				// check sound options
				if (HG.getOption(4) > 0
					|| HG.getOption(1) != 0
					|| HG.getOption(3) != 0)
				{
					// currentSound is passed as a group id.
					playInGroup(currentSound);
				}
			}
		}
	}

	public static int getCurrentSound() {
		return currentSound;
	}


	/**
	 * Returns id of last-played sound.
	 * Returns -1 if there isn't a sound currently playing or if player is missing.
	 */
	public static int getLastPlayed() {
		return lastPlayed;
	}

	/**
	 * Plays a sound, if options and priorities allow it.
	 * @param sound ID number of the sound.
	 */
	public static final void playSound(int sound) {
		try {
			if (player != null) {
				int j = sound * 11;

				// One level of redirection only. The secondary sound's own record then decides
				// format, options and priority.
				if (soundTable[j + 10] != -1) {
					// use secondary sound
					sound = soundTable[j + 10];
					j = sound * 11;
				}

				// test for sound format (sounds with format -1 are not used)
				if (soundTable[sound * 11 + 2] == -1) {
					return;
				}

				// test restricting options
				if ((soundTable[j + 1] & 0x30) == 0x30) {
					if (Math.max(
						HG.getOption(4),
						HG.getOption(5)) <= 0)
					{
						return;
					}
				} else if (soundTable[j + 7] == 4
					&& HG.getOption(4) <= 0)
				{
					return;
				} else if (soundTable[j + 7] == 5
					&& HG.getOption(5) <= 0)
				{
					return;
				}

				// is the sound already playing?
				if (soundTable[j] == 0)
					return;

				// check if the sound has priority to play
				int sndPriority = soundTable[j + 3];

				// Any playing sound of equal or higher priority drops the request, while lower
				// ones are stopped. With priorities 2 then 5 playing, a request at 4 stops the 2
				// before finding the 5 and returning.
				for (int i = 0; i < soundCount; i++) {
					if (soundTable[i * 11] == 0) {
						int p;
						if ((p = soundTable[i * 11 + 3]) >= sndPriority) {
							// there is a sound with the same or higher priority playing
							return;
						} else if (p < sndPriority) {
							// stop the lower-prioritized playing sound
							stopSound(i);
						}
					}
				}

				// prefetch the sound
				player.prefetch(sound);

				// * play the sound
				player.play(sound);

				lastPlayed = sound;
			}
		} catch (Throwable err) {
			HG.handleError(err, "Sound.play(" + sound + ")");
		}
	}

	/**
	 * Plays a random sound from a sound group.
	 * Sound groups are sets of sounds
	 * where one sound gets randomly chosen and played out of a group.
	 * @param group Index of sound group as defined in the sound table.
	 */
	public static final void playInGroup(int group) {
		int matchedSounds = 0;
		for (int i = 0; i < soundCount; i++) {
			if (soundTable[i * 11 + 4] == group) {
				matchedSounds++;
			}
		}
		if (matchedSounds > 0) {
			// The pick is 0-based, so a value outside 0..matchedSounds-1 plays nothing; e.g. 3
			// members and 1 play the second in table order.
			int selected = ResourceLoader.random(matchedSounds);
			int count=0;
			for (int i=0; i < soundCount; i++) {
				if (soundTable[i * 11 + 4] == group) {
					if (count == selected) {
						playSound(i);
						return;
					}
					count++;
				}
			}
		}
	}

	/** Pauses a sound and destroys it, if allowed. */
	public static final void stopSound(int sound) {
		if (player != null) {
			// The redirect matches playSound, so the player that actually started is the one
			// stopped.
			if (soundTable[ sound * 11 + 10 ] != -1) {
				// stop secondary sound
				sound = soundTable[ sound * 11 + 10 ];
			}

			player.stop(sound);
			lastPlayed = -1;
		}
	}

	/**
	 * Stops all currently playing sounds.
	 */
	public static final void stopAll() {
		if (player != null) {
			for (int i = 0; i < soundCount; i++) {
				if (soundTable[i * 11] == 0) {
					player.stop(i);
				}
			}
			lastPlayed = -1;
		}
	}

	/** Pauses and mutes all playing sounds. */
	public static final void mute() {
		try {
			if (player != null)
				player.muteAll();
		} catch (Throwable err) {
			HG.handleError(err, "Sound.mute()");
		}
	}

	/** Resumes all muted sounds. */
	public static final void resume() {
		try {
			// resume all muted sounds
			if (player != null)
				player.resumeAll();
		} catch (Throwable err) {
			HG.handleError(err, "Sound.resume()");
		}
	}

	/** Refreshes sounds prefetch states. */
	public static void loadSounds() {
		// * delete old players
		try {
			player.refreshPlayers();
		} catch(Throwable err) {
			HG.handleError(err, "loadSounds()");
		}
	}

	public static void pauseAll() {
		if (player != null)
			player.applyVolume();
	}

	public static void setSoundOption(int option, int value) {
		if (player != null)
			player.setVolume(option, value);
	}


	/**
	 * Performs actions for a sound on its end.
	 *
	 * Should be called from playerUpdate().
	 * The sound is stopped; if it has flag 8 set, its group
	 * (or the sound itself, if it has no group) is played again.
	 * If a following sound is set, it is played afterwards.
	 */
	protected static void onSoundEnd(int sound) {
		// stopSound first sets state 1, so playSound's playing check does not block the replay.
		int j = sound * 11;

		// close player
		stopSound(sound);

		// check if sound is looped
		if ( ( soundTable[ j + 1 ] & 8 ) != 0 ) {
			int grp = soundTable[j + 4];
			if (grp != -1) {
				playInGroup(grp);
			} else {
				playSound(sound);
			}
		}

		// check for another sound defined after the playing sound
		if (soundTable[j + 5] != -1) {
			playSound(soundTable[j + 5]);
		}
	}
}
