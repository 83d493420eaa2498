package unnamed;

import game.HG;

/**
 * Keyboard state handling.
 */
public final class KeyInput {

	/** Keys currently held down. */
	private static int heldKeys = 0;

	/** Keys pressed since the last update. */
	private static int pendingKeys = 0;

	/** Keys flagged as processed or released, ignored until they are released. */
	private static int suppressedKeys = 0;

	/** Keys registered as pressed in the current and in the previous update. */
	private static int pressedKeys = 0;
	private static int lastPressedKeys = 0;



	/**
	 * Updates current keyboard state.
	 * Keys are flushed only when a key handler returns true.
	 */
	public static void updateKeys() {
		// *******************
		// 1. merge new presses and release suppressed keys

		lastPressedKeys = pressedKeys;
		// Each mask holds one bit per key id. flagTable has 3 ints per key: info flags (1 press, 2
		// repeat, 4 double), last press time and modifier mask.
		pressedKeys = 0;
		heldKeys |= pendingKeys;

		// check flags for suppressed keys
		if (suppressedKeys != 0) {
			// stop suppressing keys, which were released
			suppressedKeys &= heldKeys;

			// suppressed keys not pressed again in this frame get released
			int nowReleased = suppressedKeys & ( ~pendingKeys );
			suppressedKeys &= ~nowReleased;
			heldKeys &= ~nowReleased;
		}

		pendingKeys = 0;
		int modifiersPressed = heldKeys;

		// The scan runs from the highest key id down. A handler returning true flushes keys and
		// ends the scan, so lower ids are not handled this frame.
		for (int i = MenuConstants.flagTable.length - 3; i >= 0; i -= 3) {
			// *******************
			// 1.1. read key state
			int keyId = i / 3;
			// A suppressed key never counts as pressed last frame, so it cannot repeat or release.
			boolean wasPressed = ( lastPressedKeys & ( 1 << keyId ) ) != 0
				&&  ( suppressedKeys & ( 1 << keyId ) ) == 0;

			// *******************
			// 1.2. read data from flagTable

			int info = MenuConstants.flagTable[ i ];
			int lastPressTime = MenuConstants.flagTable[ i + 1 ];
			int modifiersInfo = MenuConstants.flagTable[ i + 2 ];

			// *******************
			// 1.3. test for modifier keys

			boolean isPressed = ( modifiersInfo & modifiersPressed ) != 0;

			// *******************
			// 2. handle the key

			if (isPressed) {
				pressedKeys |= ( 1 << keyId );

				// check if the key was pressed last frame
				if (wasPressed) {
					// ***************
					// repeat key?
					if ((info & 2) != 0 && HG.handleKeyPress(keyId, false, true)) {
						flushKeys();
						return;
					}
				} else {
					// ***************
					// press key?

					boolean isDouble = false;
					int now = HG.NOW;

					// if double press is needed
					if ((info & 4) != 0) {
						// Double press needs at most 500 of HG.NOW since the last press; e.g. 1000
						// then 1400 qualifies. It is cancelled if an entry whose mask shares no
						// bit with this one was pressed after that time.
						isDouble = now - lastPressTime <= 500;

						if (isDouble) {
							// scan for concurrent modifier
							int k = MenuConstants.flagTable.length - 3;
							do {
								if (MenuConstants.flagTable[ k + 1 ] > lastPressTime
									&& ( MenuConstants.flagTable[ k + 2 ] & modifiersInfo ) == 0)
								{
									isDouble = false;
									break;
								}

								k -= 3;
							} while ( k >= 0 );
						}
					}

					// The time is stored even when no handler fires, so the next press measures
					// from this one.
					MenuConstants.flagTable[ i + 1 ] = now;

					if ((info & 1) != 0 || isDouble)
						if (HG.handleKeyPress(keyId, isDouble, false)) {
							flushKeys();
							return;
						}
				}
			} else if (wasPressed) {
				// *******************
				// release key?

				if (HG.handleKeyRelease(keyId)) {
					flushKeys();
					return;
				}
			}
		}
	}


	/**
	 * Updates key state according to pressing / releasing key of specified code.
	 * @param keyCode The code of pressed / released key.
	 * @param isPressed State change of the key.
	 */
	public static void setKeyState(int keyCode, boolean isPressed) {
		int keyId = -1;
		int k = MenuConstants.keyCodes.length - 2;

		while (k >= 0) {
			if (MenuConstants.keyCodes[k] == keyCode) {
				// keyCodes holds pairs (key code, name id); e.g. a match at index 6 gives key id
				// 3.
				keyId = k >> 1;
				break;
			}

			k -= 2;
		}

		if (keyId != -1) {
			if (isPressed) {
				// A new press flushes everything held, so other held keys must be released before
				// they register again.
				flushKeys();
				pendingKeys |= 1 << keyId;
			} else {
				// A release only marks the key suppressed; updateKeys drops it from the held keys.
				suppressedKeys |= (1 << keyId);
			}
		}
	}


	/** Registers current pressed keys as processed, so they don't register themselves until they get released. */
	public static void flushKeys() {
		suppressedKeys |= heldKeys | pendingKeys;
	}


	/**
	 * Returns text describing the key action, using keys combination and action's key Id.
	 * @param keyId ID of pressed key.
	 * @param infoType if greater than -1, text with soft keys description will be attached, using given label type.
	 */
	public static String getKeyName(int keyId, int infoType) {
		StringBuffer text = null;
		int action = MenuConstants.flagTable[ keyId * 3 + 2 ];

		// add text describing modifier keys pressed
		for (int j = 0; j < 32; j++) {
			// virtual key found in current action
			if ((action & (1 << j)) != 0) {
				// Mask bit j maps to keyCodes pair j; a name id of -1 is skipped.
				int k = MenuConstants.keyCodes[ (j << 1) + 1 ];

				// print key name
				if ( k != -1 ) {
					if (text == null) {
						text = new StringBuffer();
					} else {
						text.append(',').append(' ');
					}

					text.append( Text.get(k) );
				}
			}
		}

		// add description of command keys, according to infoType
		if (infoType != -1) {
			int[] labels = MenuConstants.keyGroups[infoType];

			text.append(':').append('\n');

			for (int j = 0, labelCount = labels.length; j < labelCount; j++) {
				text.append( Text.get( labels[j] ) );

				text.append(' ');

				// Labels A and B give "A / B " followed by two newlines.
				if ((j + 1) < labelCount) {
					text.append('/');
					text.append(' ');
				}
			}

			text.append('\n');
			text.append('\n');
		}

		return text.toString();
	}
}
