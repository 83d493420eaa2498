package unnamed;

import javax.microedition.lcdui.Graphics;

/** The play timer and the panel above the board: level number, time and undo count. */
public final class Tables {

	public static long elapsed;
	public static long lastTick = -1L;

	/** False for a level replayed after it was solved: its time is not shown. */
	private static boolean counting;
	private static int rowY;

	public static void startTimer(long time, boolean counting) {
		elapsed = time;
		Tables.counting = counting;
		lastTick = -1L;
	}

	/** Places the panel in the row above the board; layoutBoard has run. */
	public static void init() {
		rowY = GameData.boardOriginYPad - Gfx.getLineHeight(1) / 2 - 2;
	}

	public static void drawTable(Graphics g) {
		int w = Gfx.width;
		// Text 107 is the level label, 29 the tutorial's name, 108 the undo label.
		boolean tutorial = GameData.currentLevel == GameData.levelCount - 1;
		drawLabel(g, w / 6, rowY, tutorial ? Text.get(29) : Text.get(107) + " " + (GameData.currentLevel + 1));
		if (counting) {
			drawTime(g, elapsed, w / 2, rowY);
		}
		drawLabel(g, w * 5 / 6, rowY, Text.get(108) + " " + GameData.undoCount);
	}

	private static void drawLabel(Graphics g, int x, int y, String text) {
		Gfx.drawText(g, x, y, text, 1, Graphics.HCENTER | Graphics.VCENTER, 2, Gfx.getColor(22), Gfx.getColor(23));
	}

	/** Draws a time in milliseconds as minutes and seconds, centred on x and y. */
	public static void drawTime(Graphics g, long time, int x, int y) {
		long seconds = time / 1000L;
		drawLabel(g, x, y, seconds / 60 + (seconds % 60 < 10 ? ":0" : ":") + seconds % 60);
	}
}
