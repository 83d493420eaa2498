/*
 * Loads game resources in a fixed order: Game.onLoad, then images, sounds, the menu table and text
 * groups. After these, progress reaches 100. Mode 0 first loads texts, three graphic packs, the
 * sound table and player, and afterwards derives board layout sizes from sprite metrics. Mode 2
 * switches HG state and mode 7 fades the screen. Results are shared through static fields of HG
 * and GameData.
 */
package game;

import unnamed.GameData;
import unnamed.Game;
import unnamed.Gfx;
import unnamed.Menu;
import unnamed.MoreGames;
import unnamed.Sound;
import unnamed.Tables;
import unnamed.Text;

/**
 * Runs one loading pass on its own thread. Mode 0 also loads base text, packs, sound and strings
 * first. When it ends, HG runs endCommand with option; any Throwable sets endCommand to -1 and
 * ends the pass.
 */
final class LoadingThread extends Thread {

	protected int mode;
	protected int option;
	protected int endCommand;
	/**
	 * Only set to 100 after every load step returns; no partial progress is reported.
	 */
	protected int progress = 0;


	protected LoadingThread( int mode, int option, int endCommand ) {
		this.mode = mode;
		this.option = option;
		this.endCommand = endCommand;
	}


	public final void run() {
		try {
			switch (mode) {
				case 0:
					Text.loadTexts();
					Gfx.loadPack("/gt");
					Gfx.loadPack("/c");
					Gfx.loadPack("/f");
					HG.baseResourcesAvailable = true;
					Sound.loadSoundTable();
					// Must follow loadSoundTable, since the player sizes its array from
					// Sound.soundTable.
					Sound.initPlayer();
					MoreGames.load();
					break;
			}

			HG.logMessage("Loading: Game.onLoad");
			Game.onLoad(mode, option);

			HG.logMessage("Loading: Gfx.loadImages");
			Gfx.loadImages(true);

			HG.logMessage("Loading: Sound.loadSounds");
			Sound.loadSounds();

			HG.logMessage("Loading: Menu.readMenuTable");
			Menu.loadMenuTable();

			HG.logMessage("Loading: Language.updateGroups");

			Text.updateGroups();

			progress = 100;

			HG.sleep(200L);

			switch (mode) {
				case 2:
					HG.setState(8);
					break;

				case 0:
					HG.loadEnd = true;
					GameData.cellWidth = Gfx.spriteWidth(12);
					GameData.cellHeight = Gfx.spriteHeight(12);

					GameData.topBarHeight = Gfx.spriteHeight(22);
					// The margin takes the taller of sprites 20 and 16.
					GameData.topMargin = Math.max(Gfx.spriteHeight(20), Gfx.spriteHeight(16));

					// Runs only after the cell and bar sizes above are set.
					GameData.layoutBoard();
					Tables.init();
					GameData.layoutPanel();

					break;

				case 7:
					HG.fadeScreen( 1, 28675 );
					break;
			}

			System.gc();
		} catch (Throwable e) {
			endCommand = -1;
			HG.logError(e.getMessage());
			HG.handleError(e, "LoadingThread.run");
		}
	}
}
