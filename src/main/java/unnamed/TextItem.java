/*
 * Shows a block of wrapped text as one menu item. wrapText splits the text to the owning menu's
 * contentWidth and sets height from the line count, and paint hands those lines to
 * menu.paintLines, which draws them inside the clip rectangle that Menu.paint prepared.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextItem extends Item {
	protected String text;
	protected String[] lines;
	private byte alignFlags;
	protected byte fontStyle;
	protected byte flags = 0;
	protected int color = Gfx.getColor(12);
	protected int lineGap = 0;
	private TextItem(String text, int alignFlags, int fontStyle) {
		this.text = text;
		this.alignFlags = (byte)alignFlags;
		this.fontStyle = (byte)fontStyle;
	}

	public TextItem() {
	}

	public TextItem(int textId) {
		this(textId, 4);
	}

	private TextItem(int textId, int alignFlags) {
		this(textId, 4, 1);
	}

	public TextItem(int textId, int alignFlags, int fontStyle) {
		this(Text.get(textId), alignFlags, fontStyle);
	}

	public TextItem(String text) {
		this(text, 4);
	}

	public TextItem(String text, int alignFlags) {
		this(text, alignFlags, 1);
	}

	/**
	 * Needs menu attached first, as Menu.layout does; e.g. 3 lines at a 14-pixel line height give
	 * height 42.
	 */
	public void wrapText() {
		lines = Text.wrapText(text, Gfx.getFont(fontStyle), menu.contentWidth);
		height = lines.length * Gfx.getLineHeight(fontStyle);
	}

	public String getLabel() {
		return text;
	}

	public void paint(Graphics g) {
		menu.paintLines(g, lines, fontStyle, alignFlags, 0, color, 0);
	}
}
