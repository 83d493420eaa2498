/*
 * An item becomes selectable only once setValue gives it an option. handleKey then steps the
 * value, clamps it, stores it through HG and asks Sound to let the player hear the level. paint
 * draws a bar filled in proportion to the option.
 */
package unnamed;

import game.HG;

import javax.microedition.lcdui.Graphics;

/**
 * An entry of a Menu. As it stands, an item edits a volume option (ValueItem): left and right
 * change the option by 10 within 0..100 and let the player hear the new level.
 */
public class Item {

	protected Menu menu;
	protected int height;
	protected boolean selectable;

	/** The option this item edits; -1 for none. */
	private int option = -1;

	public void setValue(int option) {
		this.option = option;
		selectable = true;
	}

	public void attach(Menu menu) {
		this.menu = menu;
	}

	public void wrapText() {
		measure();
	}

	public void measure() {
		height = Gfx.spriteHeight(10) + 2 * Gfx.getMargin(1);
	}

	public int getHeight() {
		return height;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean hasFocus() {
		return menu.getSelectedItem() == this;
	}

	public boolean activate() {
		// select returns false here, so an item of this class never activates.
		return selectable && select();
	}

	public boolean select() {
		return false;
	}

	public String getLabel() {
		return option == -1 ? null : String.valueOf(HG.getOption(option));
	}

	public boolean handleKey(int key) {
		if (option == -1 || (key != 3 && key != 4)) {
			return false;
		}
		// Key 4 adds 10 and key 3 subtracts 10, so 95 becomes 105 and is clamped to 100, while 5
		// becomes -5 and is clamped to 0.
		int value = HG.getOption(option) + (key == 4 ? 10 : -10);
		HG.setOption(option, Math.max(0, Math.min(100, value)));
		Sound.setSoundOption(option, 0);
		return true;
	}

	public void paint(Graphics g) {
		int barX = Menu.clipX + Gfx.spriteWidth(8) + 4;
		int barWidth = Menu.clipWidth - 2 * (Gfx.spriteWidth(8) + 4);
		int barY = Menu.clipCenter - Gfx.spriteHeight(10) / 2;
		Gfx.drawBar(g, barX, barY, barWidth, 10);
		// The fill width is proportional: an option of 40 on a 200-pixel bar draws 80 pixels of
		// sprite 11 over sprite 10.
		Gfx.drawBar(g, barX, barY, barWidth * HG.getOption(option) / 100, 11);
		if (hasFocus()) {
			Gfx.drawTile(g, Menu.clipX, Menu.clipCenter, 8, 0, Graphics.LEFT | Graphics.VCENTER);
			Gfx.drawTile(g, Menu.clipX + Menu.clipWidth, Menu.clipCenter, 8, 1, Graphics.RIGHT | Graphics.VCENTER);
		}
		Gfx.drawText(g, barX + barWidth / 2, Menu.clipCenter, getLabel(), 1, Graphics.HCENTER | Graphics.VCENTER, 2, Gfx.getColor(17), Gfx.getColor(18));
	}
}
