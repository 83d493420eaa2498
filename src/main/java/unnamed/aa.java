package unnamed;

import game.HG;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/** JSR-135 sound player, created by name from Sound.initPlayer(). */
public final class aa implements PlayerListener, SoundPlayer {

	/**
	 * Holds the same array as Sound.soundTable, so state written here at index 0 is what Sound
	 * reads.
	 */
	private static int[] soundInfo = null;

	private static Player[] players = null;


	public aa() {
		soundInfo = Sound.soundTable;

		// One player slot per 11-int record of the sound table.
		players = new Player[soundInfo.length / 11];
	}


	/**
	 * Prefetches a sound resource.
	 * @param sound Prefetched sound.
	 */
	public final void prefetch( int sound ) {
		try {
			// Record base; e.g. sound 3 gives 33, flags at 34, format at 35.
			final int j = sound * 11;
			final int flags = soundInfo[ j + 1 ];

			Player player = players[sound];

			// check if sound is already prefetched and not empty
			if ( player == null && flags != -1 ) {
				final InputStream is;
				String type = null;

				// Format codes match the extensions in Sound.getSoundFile; an unknown code leaves
				// type null.
				switch (soundInfo[j + 2]) {
					case 1:
						type = "audio/midi";
						break;

					case 2:
						type = "audio/amr";
						break;

					case 4:
						type = "audio/mmf";
						break;

					case 6:
						type = "audio/x-wav";
						break;

					case 7:
						type = "audio/mpeg";
						break;
				}
				is = Sound.getSoundFile( sound );

				// create player
				player = players[sound] = Manager.createPlayer( is, type );

				// if created successfully
				if (player != null) {
					// Realize and prefetch failures are swallowed and the player is still kept;
					// play() retries prefetch when the state is not PREFETCHED.
					try {
						player.realize();
					} catch (Throwable err) {
					}
					try {
						player.prefetch();
					} catch (Throwable err) {
					}

					// The listener is how endOfMedia reaches Sound.onSoundEnd through
					// playerUpdate.
					player.addPlayerListener(this);
				}
			}
		} catch (Throwable err) {
			HG.logError(err + "JSR135Sound.prefetch(" + sound + ")");
			err.printStackTrace();
		}
	}


	/**
	 * Plays a sound that already has a player.
	 * @param sound Sound do play.
	 */
	public final void play(int sound) {
		try {
			// check player's state
			Player player = players[sound];
			int ps = 0;
			if (player != null)
				ps = player.getState();

			// A sound without a player does nothing here; Sound.playSound calls prefetch first.
			if (player == null) {
				return;
			}

			// if player instance exists, but isn't prefetched
			if (ps != Player.PREFETCHED && ps != Player.CLOSED)
				player.prefetch();

			// State 0 (playing) is written only when start() returned without throwing.
			int j = sound * 11;

			// set volume level
			if (soundInfo[j + 7] != -1) {
				int volume;

				// Sounds with both bits of 0x30 use the louder of options 4 and 5; others use the
				// option in slot 7.
				if ((soundInfo[j + 1] & 0x30) == 0x30)
					volume = Math.max(HG.getOption(4),
						HG.getOption(5));
				else
					volume = HG.getOption(soundInfo[j + 7]);

				((VolumeControl)player.getControl("VolumeControl")).setLevel(volume);
			}

			// play the sound
			player.start();

			// mark sound as playing
			soundInfo[j] = 0;
		} catch (Throwable err) {
			HG.logError(err + " JSR135Sound.play(" + sound + ")");
			err.printStackTrace();
		}
	}


	/**
	 * Pauses a sound and destroys it, if allowed.
	 * @param sound Stopped sound.
	 */
	public final void stop( int sound ) {
		try {
			int j = sound * 11;

			Player player = players[sound];
			// State becomes stopped even when there is no player, so priority checks no longer
			// count this sound.
			soundInfo[ j ] = 1;

			// check player instance
			int ps;
			if ( player == null || ( ps = player.getState() ) == Player.CLOSED )
				return;

			// stop the sound
			player.setMediaTime(0);
			// Media time is rewound first, so the next start plays from the beginning.
			if ((ps = player.getState()) == Player.STARTED) {
				try {
					player.stop();
				} catch (Throwable err) {
					HG.handleError(err, "sound.stop()");
				}
			}

			// check if sound will be destroyed
			if ( ( soundInfo[ j + 1 ] & 2 ) != 0 )
				return;

			// Flag bit 2 keeps the player for reuse. Otherwise it is deallocated, closed and its
			// slot cleared, so prefetch() builds a new one.
			try {
				player.removePlayerListener(this);

				// try deallocate
				if ((ps = player.getState()) == Player.PREFETCHED)
					player.deallocate();

				// try close
				if (((ps = player.getState()) == Player.REALIZED) || (ps == Player.UNREALIZED))
					player.close();
				players[sound] = null;
			} catch ( Throwable err ) {
				HG.handleError(err, "JSR135Sound.stop(" + sound + ")#close" );
			}
		} catch ( Throwable err ) {
			HG.handleError(err, "JSR135Sound.stop(" + sound + ")" );
		}
	}


	/**
	 * Stops all playing sounds and marks them as muted.
	 */
	public final void muteAll() {
		// stopSound sets state 1; it is then overwritten with 3 so resumeAll can find the sound.
		for ( int j = 0; j < Sound.soundCount; j++ ) {
			if ( soundInfo[ j * 11 ] == 0 ) {
				Sound.stopSound(j);

				// mark sound as muted
				soundInfo[ j * 11 ] = 3;
			}
		}
	}


	/**
	 * Plays again all sounds that were muted.
	 */
	public final void resumeAll() {
		// go through all sounds, resume the muted ones
		for (int j = 0; j < Sound.soundCount; j++) {
			// playSound only skips state 0, so muted sounds in state 3 replay.
			if (soundInfo[ j * 11 ] == 3)
				Sound.playSound(j);
		}
	}


	/**
	 * This method is called when receiving events from players.
	 * @param player Player that generated the event.
	 * @param event String representation of the event type.
	 * @param eventData Additional data, specific for the event type.
	 */
	public final void playerUpdate( Player player, String event, Object eventData ) {
		try {
			int sound = -1;

			// find specified player
			for (int j = 0; j < Sound.soundCount; j++) {
				// Matched by identity; events from players no longer in the table are ignored.
				if ( players[j] == player ) {
					sound = j;
					break;
				}
			}

			// if player is created for a sound of the game
			if ( sound != -1 && event.equals("endOfMedia") )
				Sound.onSoundEnd(sound);
		} catch (Throwable err) {
			HG.handleError( err,
				"JSR135Sound.playerUpdate(?, " + event + ", " + eventData + ")" );
		}
	}


	/**
	 * Sets the volume level of the specified option.
	 * For option 4 the playing sound with flag 0x10 gets its playback volume set;
	 * if there is none, or for other options, the sound given by value is played.
	 * @param option Volume option.
	 * @param value Sound to play when no volume is set.
	 */
	public final void setVolume( int option, int value ) {
		// * identify the sound
		int sound = -1;

		// Only the first playing sound with flag 0x10 is chosen.
		if (option == 4) {
			for (int j = 0; j < players.length; j++) {
				if (soundInfo[ j * 11 ] == 0) {
					if (( soundInfo[ j * 11 + 1 ]
						& 0x10 )
						!= 0)
					{
						sound = j;
						break;
					}
				}
			}
		}

		// * set the sound's MIDlet volume
		if (sound != -1) {
			// if this is a sound with controllable volume
			int j2 = sound * 11;

			if ( soundInfo[ j2 + 7 ] != -1 ) {
				// set JSR-135 volume level
				((VolumeControl)players[sound].getControl("VolumeControl"))
					.setLevel( HG.getOption( soundInfo[ j2 + 7 ] ) );
			}
		} else {
			// play the sound given by value
			Sound.playSound(value);
		}
	}


	/**
	 * Refreshes sound player objects.
	 */
	public final void refreshPlayers() {
		// Slot 9 is the load state: 0 closes and drops the player, 1 prefetches it if missing,
		// other values leave it as is.
		for ( int i = 0; i < players.length; i++ ) {
			int i2 = i * 11;

			// close and remove player, if the sound isn't prefetched
			if ( soundInfo[ i2 + 9 ] == 0 ) {
				if ( players[i] != null )
					players[i].close();

				players[i] = null;
				// A closed player no longer plays; a muted sound (3) stays muted.
				if ( soundInfo[ i2 ] == 0 )
					soundInfo[ i2 ] = 1;

			// if the sound needs to be prefetched
			} else if (
				( soundInfo[ i2 + 9 ] == 1 )
				&& ( players[i] == null ) )
			{
				prefetch(i);
			}
		}
	}


	/**
	 * Applies volume option 4: if it is on, updates the volume of a playing sound
	 * with flag 0x10 and plays the current sound group, else stops all sounds.
	 */
	public final void applyVolume() {
		if (HG.getOption(4) > 0) {
			// identify a playing sound with flag 0x10
			int soundCandidate = -1;

			// Only the first playing sound with flag 0x10 gets its volume updated.
			for (int j = 0; j < players.length; j++) {
				if ((soundInfo[j * 11] == 0)
					&& ((soundInfo[j * 11 + 1]
							& 0x10
						) != 0))
				{
					soundCandidate = j;
					break;
				}
			}

			// if it exists
			if (soundCandidate != -1) {
				// if this is a sound with controllable volume
				int i2 = soundCandidate * 11;

				if (soundInfo[ i2 + 7 ] != -1) {
					// set JSR-135 volume level
					((VolumeControl)players[soundCandidate].getControl("VolumeControl"))
						.setLevel(HG.getOption( soundInfo[ i2 + 7 ] ) );
				}
			}

			// start playing the current sound
			Sound.playInGroup(Sound.getCurrentSound());
		} else {
			// try pausing all sounds
			Sound.stopAll();
		}
	}

}
