package unnamed;

import game.HG;

import javax.microedition.lcdui.Graphics;

/**
 * The more-games screen (system state 10). Its catalogue "/mg" is text, one entry a line: the
 * title, '|', the address. Up and down (or left and right) choose an entry, select or the left
 * soft key asks the host to open its address, the right soft key goes back to the menu below.
 */
public final class MoreGames {

	private static String[] titles, addresses;
	private static int selected;

	public static void load() throws Exception {
		String[] lines = Text.split(Text.read("/mg").trim(), '\n');
		titles = new String[lines.length];
		addresses = new String[lines.length];
		for (int i = 0; i < lines.length; i++) {
			int bar = lines[i].indexOf('|');
			titles[i] = lines[i].substring(0, bar);
			addresses[i] = lines[i].substring(bar + 1).trim();
		}
	}

	/** Shows the screen with entry value chosen. */
	public static void openMoreGames(int value, int arg) {
		selected = Math.max(0, Math.min(titles.length - 1, value));
		HG.setSystemState(HG.SYSTEM_STATE_MOREGAMES);
	}

	public static boolean handleKey(int key, boolean repeat) {
		switch (key) {
			case 2:
			case 3:
				selected = (selected + titles.length - 1) % titles.length;
				return true;
			case 4:
			case 5:
				selected = (selected + 1) % titles.length;
				return true;
			case 6:
			case 7:
				if (!repeat) {
					try {
						HG.instance.platformRequest(addresses[selected]);
					} catch (Exception e) {
						HG.handleError(e, "MoreGames.handleKey(" + key + ")");
					}
				}
				return true;
			case 8:
				HG.setSystemState(-1);
				return true;
		}
		return false;
	}

	/** A release does nothing here. */
	public static boolean handleKeyRelease(int key) {
		return false;
	}

	/** Nothing on this screen moves on its own between keys. */
	public static void update() {
	}

	public static void paint(Graphics g) {
		Gfx.clear(g, Gfx.getColor(0));
		int lineHeight = Gfx.getLineHeight(2);
		int x = Gfx.width / 2, y = Gfx.getMargin(0) + lineHeight / 2;
		Gfx.drawText(g, x, y, Text.get(16), 0, Graphics.HCENTER | Graphics.VCENTER, 1, Gfx.getColor(17), Gfx.getColor(18));
		for (int i = 0; i < titles.length; i++) {
			y += lineHeight;
			boolean chosen = i == selected;
			Gfx.drawText(g, x, y, titles[i], 2, Graphics.HCENTER | Graphics.VCENTER, 2, Gfx.getColor(chosen ? 17 : 14), Gfx.getColor(chosen ? 18 : 15));
			if (chosen) {
				y += lineHeight;
				Gfx.drawText(g, x, y, addresses[i], 1, Graphics.HCENTER | Graphics.VCENTER, 0, Gfx.getColor(14), 0);
			}
		}
		Menus.drawSoftKeys(g, Text.get(9), Text.get(8));
	}
}
