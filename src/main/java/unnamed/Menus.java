package unnamed;

import javax.microedition.lcdui.Graphics;

/** Option defaults and the drawing of the menu stack. */
public final class Menus {

	/**
	 * The options before record 0 exists: 4 the music volume and 5 the effects volume, 0 to
	 * 100; the others start at 0.
	 */
	public static byte[] defaultOptions() {
		return new byte[] {0, 0, 0, 0, 100, 100, 0, 0, 0};
	}

	/** The screen behind a whole-screen menu. */
	public static void drawBackground(Graphics g, Menu menu) {
		Gfx.clear(g, Gfx.getColor(0));
		GameData.paintBackground(g);
		GameData.drawHud(g);
	}

	/** One menu of the stack: its box if it is not a whole screen, title, items, scroll marks. */
	public static void drawStacked(Graphics g, Menu menu) {
		if (!menu.cyclic) {
			Gfx.drawRegion(g, menu.marginLeft, menu.marginTop, Gfx.width - menu.marginLeft - menu.marginRight,
					Gfx.height - menu.marginTop - menu.marginBottom, 2, Gfx.getColor(1), Gfx.getMargin(2) / 2);
		}
		int titleHeight = Gfx.getLineHeight(0);
		menu.paintTitle(g, 0, menu.marginTop - titleHeight, Gfx.width, titleHeight, 0, 0, Gfx.getColor(17), Gfx.getColor(18));
		menu.paint(g);
		int x = Gfx.width / 2, size = Gfx.getMargin(1);
		g.setColor(Gfx.getColor(17));
		if (menu.canScrollUp) {
			int y = menu.contentTop - 2;
			g.fillTriangle(x - size, y, x + size, y, x, y - size);
		}
		if (menu.canScrollDown) {
			int y = menu.contentTop + menu.viewHeight + 2;
			g.fillTriangle(x - size, y, x + size, y, x, y + size);
		}
	}

	/** The soft-key labels of the top menu: left runs commandKey, right defaultCommand. */
	public static void drawFront(Graphics g, Menu menu) {
		drawSoftKeys(g, menu.commandKey == -1 ? null : Text.get(MenuConstants.keyGroups[menu.commandKeyGroup][0]),
				menu.defaultCommand == -1 ? null : Text.get(MenuConstants.keyGroups[menu.defaultKeyGroup][0]));
	}

	/** Draws the labels of the soft keys in the screen's bottom corners; null draws none. */
	static void drawSoftKeys(Graphics g, String left, String right) {
		int y = Gfx.height - 2;
		if (left != null) {
			Gfx.drawText(g, 2, y, left, 1, Graphics.BOTTOM | Graphics.LEFT, 2, Gfx.getColor(17), Gfx.getColor(18));
		}
		if (right != null) {
			Gfx.drawText(g, Gfx.width - 2, y, right, 1, Graphics.BOTTOM | Graphics.RIGHT, 2, Gfx.getColor(17), Gfx.getColor(18));
		}
	}

	/** Every command the menu table sends is one that HG.handleCommand carries out itself. */
	public static void onCommand(int command) {
	}
}
