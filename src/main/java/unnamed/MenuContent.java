package unnamed;

import game.HG;

/** What a menu gets besides its table record: its frame, and the items that follow state. */
public final class MenuContent {

	/**
	 * Layout flags: 3 a popup, a box in the middle of the screen; 4 a panel over the board; any
	 * other a whole screen (cyclic), under the top bar and its title, over the soft-key row.
	 * A menu that is not cyclic is drawn over what lies below it.
	 */
	public static void beforeLayout(Menu menu) {
		int margin = Gfx.getMargin(0);
		menu.marginLeft = menu.marginRight = margin;
		switch (menu.layoutFlags) {
			case 3:
				menu.cyclic = false;
				menu.marginLeft = menu.marginRight = 3 * margin;
				menu.marginTop = Gfx.height / 4;
				menu.marginBottom = Gfx.height / 4;
				break;
			case 4:
				menu.cyclic = false;
				menu.marginLeft = menu.marginRight = 2 * margin;
				menu.marginTop = GameData.topMargin + 2 * margin;
				menu.marginBottom = GameData.topBarHeight + margin;
				break;
			default:
				menu.cyclic = true;
				menu.marginTop = GameData.topMargin + (menu.getTitle() != null ? Gfx.getLineHeight(0) : 0);
				menu.marginBottom = GameData.topBarHeight;
		}
	}

	/** Nothing is set after the layout. */
	public static void afterLayout(Menu menu) {
	}

	public static void populate(Menu menu, int stateId) {
		switch (stateId) {
			case 3:
				// The sound toggle, second in the main menu: text 109 "Sound: on", 110 "Sound: off".
				boolean on = HG.getOption(4) > 0 || HG.getOption(5) > 0;
				menu.insertItem(new MenuItem(on ? "109" : "110", on ? 25 : 24, 0, true), 1);
				break;
			case 6:
				HG.backupOptions();
				break;
			case 15:
				menu.insertItem(new TextItem(Text.get(2) + "\n" + GameData.highScore, 1), 0);
				break;
		}
	}
}
