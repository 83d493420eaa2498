package unnamed;

/** The replay of state 6 that takes the path back to its start. */
public final class Undo {
	/**
	 * One step back, after HG has moved the cursor to the new end of the path: the same step
	 * the undo key takes.
	 */
	public static void step() {
		GameData.moveHistory[GameData.moveCount][2] = 0;
		boolean recorded = GameData.recordMove(1);
		GameData.linkSameColor(GameData.cursorCol, GameData.cursorRow, 1, recorded);
		if (GameData.moveCount == 0) {
			GameData.pendingState = 0;
		}
	}
}
