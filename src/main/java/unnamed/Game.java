package unnamed;

import game.HG;

import javax.microedition.lcdui.Graphics;

/** The game's part of a loading pass, and the screen behind the menus. */
public final class Game {

	/**
	 * Mode 0 (start) reads the level file and records 1 to 3. Mode 2 (level select) picks the
	 * page to show as command 12 does: the saved page where there is one.
	 */
	public static void onLoad(int mode, int option) {
		switch (mode) {
			case 0:
				GameData.loadChallenges();
				GameData.loadGame(1);
				GameData.loadGame(2);
				GameData.loadGame(3);
				break;
			case 2:
				if (ResourceLoader.hasRecord(2)) {
					GameData.selectPage(GameData.savedPage + GameData.pageLength(GameData.savedPage), 1);
				} else {
					GameData.selectPage(GameData.pageStart + GameData.pageLength(GameData.pageStart), 0);
				}
				break;
		}
	}

	/** Paints what the current state shows: level select, the board, or the board with puffs. */
	public static void drawBackdrop(Graphics g) {
		switch (HG.getState()) {
			case 8:
				GameData.paintGame(g);
				break;
			case 0:
			case 4:
			case 5:
			case 6:
			case 7:
			case 12:
				GameData.drawBoard(g, GameData.boardOriginX, GameData.boardOriginY);
				break;
			case 9:
			case 10:
				GameData.drawBoard(g, GameData.boardOriginX, GameData.boardOriginY);
				GameData.drawPuffs(g, GameData.decorations, GameData.animFrame + 1);
				break;
			default:
				Gfx.clear(g, Gfx.getColor(0));
				GameData.paintBackground(g);
		}
	}

	/** Frames of a fade: 6 for the closing bars (direction 0), 8 for the border (1). */
	public static int fadeDurationFor(int direction) {
		return direction == 0 ? 6 : 8;
	}
}
