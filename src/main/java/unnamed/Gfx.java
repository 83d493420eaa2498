package unnamed;

import game.HG;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen size, the packs "/gt" (sprite table), "/c" (colours and margins) and "/f" (fonts), and
 * the drawing helpers. A pack is text: one record per line, whole numbers split by spaces.
 * Sprite records are frame width, frame height, columns, rows, anchor and image number (-1 for
 * none); frames are numbered row << 4 | column. "/c" holds the colours on its first line and
 * the margins on its second. Font records are face, style, size and the gap between lines.
 */
public final class Gfx {

	public static int width, height;

	private static int[][] sprites, fonts;
	private static int[] colors, margins;
	private static Image[] images;
	private static Font[] fontCache;

	public static void loadPack(String name) throws Exception {
		String[] lines = Text.split(Text.read(name).trim(), '\n');
		int[][] records = new int[lines.length][];
		for (int i = 0; i < lines.length; i++) {
			String[] words = Text.split(lines[i].trim(), ' ');
			records[i] = new int[words.length];
			for (int j = 0; j < words.length; j++) {
				records[i][j] = words[j].startsWith("0x") ? Integer.parseInt(words[j].substring(2), 16) : Integer.parseInt(words[j]);
			}
		}
		if (name.equals("/gt")) {
			sprites = records;
		} else if (name.equals("/c")) {
			colors = records[0];
			margins = records[1];
		} else {
			fonts = records;
			fontCache = new Font[records.length];
		}
	}

	/** Loads the image of every sprite, once, or again when reload is set. */
	public static void loadImages(boolean reload) throws Exception {
		if (images != null && !reload) {
			return;
		}
		Image[] loaded = new Image[sprites.length];
		for (int id = 0; id < sprites.length; id++) {
			int image = sprites[id][5];
			if (image != -1) {
				loaded[id] = Image.createImage("/i" + image + ".png");
			}
		}
		images = loaded;
	}

	public static int spriteWidth(int id) {
		return sprites[id][0];
	}

	public static int spriteHeight(int id) {
		return sprites[id][1];
	}

	/** Field 2 of a sprite record is its column count, field 3 its row count. */
	public static int frameCount(int id, int field) {
		return sprites[id][field];
	}

	public static int getColor(int id) {
		return colors[id];
	}

	public static int getMargin(int id) {
		return margins[id];
	}

	/** Font -1 is the host's default font. */
	public static Font getFont(int id) {
		if (id == -1) {
			return Font.getDefaultFont();
		}
		if (fontCache[id] == null) {
			fontCache[id] = Font.getFont(fonts[id][0], fonts[id][1], fonts[id][2]);
		}
		return fontCache[id];
	}

	public static int getFontHeight(int id) {
		return getFont(id).getHeight();
	}

	public static int getLineHeight(int id) {
		return getFontHeight(id) + (id == -1 ? 0 : fonts[id][3]);
	}

	public static int stringWidth(String text, Font font) {
		return font.stringWidth(text);
	}

	public static void clear(Graphics g, int color) {
		resetClip(g);
		g.setColor(color);
		g.fillRect(0, 0, width, height);
	}

	public static void resetClip(Graphics g) {
		g.setClip(0, 0, width, height);
	}

	/** Draws one frame of a sprite, placed by the anchor as lcdui places images. */
	public static void drawTile(Graphics g, int x, int y, int id, int frame, int anchor) {
		Image image = images[id];
		if (image == null) {
			return;
		}
		int w = sprites[id][0], h = sprites[id][1];
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= w / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= w;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= h / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= h;
		}
		g.drawRegion(image, (frame & 15) * w, (frame >> 4) * h, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static void drawCell(Graphics g, int x, int y, int id, int frame) {
		drawTile(g, x, y, id, frame, sprites[id][4]);
	}

	public static void drawSprite(Graphics g, int x, int y, int id) {
		drawTile(g, x, y, id, 0, sprites[id][4]);
	}

	/** Draws the sprite's whole image, every frame of it, by the sprite's anchor. */
	public static void drawImage(Graphics g, int x, int y, int id) {
		if (images[id] != null) {
			g.drawImage(images[id], x, y, sprites[id][4]);
		}
	}

	/** Repeats a sprite along the row y, outward from x to both screen edges. */
	public static void drawRule(Graphics g, int x, int y, int id) {
		int w = sprites[id][0];
		for (int left = x - w / 2; left + w > 0; left -= w) {
			drawTile(g, left, y, id, 0, Graphics.TOP | Graphics.LEFT);
		}
		for (int left = x + w - w / 2; left < width; left += w) {
			drawTile(g, left, y, id, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Fills a rectangle, within the clip already set: with the colour first unless it is -1, then
	 * with one frame of the sprite repeated from the top left corner.
	 */
	public static void drawRegion(Graphics g, int x, int y, int w, int h, int id, int color, int frame) {
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		g.clipRect(x, y, w, h);
		if (color != -1) {
			g.setColor(color);
			g.fillRect(x, y, w, h);
		}
		for (int top = y; top < y + h; top += sprites[id][1]) {
			for (int left = x; left < x + w; left += sprites[id][0]) {
				drawTile(g, left, top, id, frame, Graphics.TOP | Graphics.LEFT);
			}
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}

	/** A bar w pixels wide made of the sprite's first frame. */
	public static void drawBar(Graphics g, int x, int y, int w, int id) {
		drawRegion(g, x, y, w, sprites[id][1], id, -1, 0);
	}

	/** Draws a number whose digits are the frames 0 to 9 of the sprite. */
	public static void drawNumber(Graphics g, int x, int y, int number, int anchor, int id) {
		String digits = Integer.toString(Math.abs(number));
		int w = sprites[id][0];
		int total = digits.length() * w;
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= total / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= total;
		}
		anchor &= ~(Graphics.HCENTER | Graphics.RIGHT);
		for (int i = 0; i < digits.length(); i++) {
			drawTile(g, x + i * w, y, id, digits.charAt(i) - '0', anchor | Graphics.LEFT);
		}
	}

	/**
	 * Draws a line of text. Anchor -1 centres it both ways, and VCENTER is taken here, since
	 * lcdui refuses it for text. Mode bit 0 adds a shadow and bit 1 an outline, in colour2.
	 */
	public static void drawText(Graphics g, int x, int y, String text, int font, int anchor, int mode, int color, int color2) {
		Font f = getFont(font);
		g.setFont(f);
		if (anchor == -1) {
			anchor = Graphics.HCENTER | Graphics.VCENTER;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= f.getHeight() / 2;
			anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
		} else if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
			anchor |= Graphics.TOP;
		}
		if ((anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) == 0) {
			anchor |= Graphics.LEFT;
		}
		g.setColor(color2);
		if ((mode & 2) != 0) {
			g.drawString(text, x - 1, y, anchor);
			g.drawString(text, x + 1, y, anchor);
			g.drawString(text, x, y - 1, anchor);
			g.drawString(text, x, y + 1, anchor);
		}
		if ((mode & 1) != 0) {
			g.drawString(text, x + 1, y + 1, anchor);
		}
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * Lays out one line in a box for drawText(g, layout, text, font): box x, y, width, height,
	 * anchor, mode, colours, and the time the layout was made, from which a line wider than its
	 * box scrolls.
	 */
	public static int[] layoutText(int[] layout, String text, int font, int x, int y, int w, int h, int anchor, int mode, int color, int color2) {
		if (layout == null) {
			layout = new int[10];
		}
		layout[0] = x;
		layout[1] = y;
		layout[2] = w;
		layout[3] = h;
		layout[4] = anchor;
		layout[5] = mode;
		layout[6] = color;
		layout[7] = color2;
		layout[8] = HG.NOW;
		layout[9] = stringWidth(text, getFont(font));
		return layout;
	}

	public static void drawText(Graphics g, int[] layout, String text, int font) {
		int x = layout[0], w = layout[2], anchor = layout[4];
		int textY = (anchor & Graphics.VCENTER) != 0 ? layout[1] + layout[3] / 2 : layout[1];
		g.setClip(x, layout[1], w, layout[3]);
		if (layout[9] > w) {
			// Too wide: after a pause it scrolls left 2 pixels a frame until its end shows,
			// rests there a moment, and starts again.
			int travel = layout[9] - w + w / 2;
			int shift = Math.max(0, (HG.NOW - layout[8]) / 25 - 20) % (travel + 20);
			drawText(g, x - Math.min(shift, travel), textY, text, font, anchor & ~(Graphics.HCENTER | Graphics.RIGHT) | Graphics.LEFT, layout[5], layout[6], layout[7]);
		} else {
			int textX = (anchor & Graphics.HCENTER) != 0 ? x + w / 2 : (anchor & Graphics.RIGHT) != 0 ? x + w : x;
			drawText(g, textX, textY, text, font, anchor, layout[5], layout[6], layout[7]);
		}
	}
}
