package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Wrapped text entry. Its height is the line count times the font's line height.
 */
public class TextItem extends Item {
	protected String text;
	protected String[] lines;
	private byte maxLines;
	protected byte fontStyle;
	protected byte flags = 0;
	protected int fontId = Gfx.getColor(12);
	protected int lineGap = 0;
	// Constructors
	private TextItem(String text, int maxLines, int fontStyle) {
		this.text = text;
		this.maxLines = (byte)maxLines;
		this.fontStyle = (byte)fontStyle;
	}

	public TextItem() {
	}

	public TextItem(int textId) {
		this(textId, 4);
	}

	private TextItem(int textId, int maxLines) {
		this(textId, 4, 1);
	}

	public TextItem(int textId, int maxLines, int fontStyle) {
		this(Text.get(textId), maxLines, fontStyle);
	}

	public TextItem(String text) {
		this(text, 4);
	}

	public TextItem(String text, int maxLines) {
		this(text, maxLines, 1);
	}
	// Constructors end

	// Methods
	public void wrapText() {
		// Needs the menu already attached, since the width comes from menu.contentWidth. Three
		// lines at a 14 px line height give a height of 42.
		lines = Text.wrapText(text, Gfx.getFont(fontStyle), menu.contentWidth);
		height = lines.length * Gfx.getLineHeight(fontStyle);
	}

	public String getLabel() {
		return text;
	}

	public void paint(Graphics g) {
		menu.paintLines(g, lines, fontStyle, maxLines, 0, fontId, 0);
	}
	// Methods end
}
