package unnamed;

import game.HG;

import javax.microedition.lcdui.Graphics;

public final class MenuItem extends Item {

	/** Menu item text. */
	private String text;

	/** ID of command to execute on menu item selection. */
	private int command;

	/** Command argument. */
	private int commandArg;

	/** Line paint parameters for the unfocused state, then for the focused state. */
	private int textWidthMode = 2;
	/**
	 * Params 14 and 15 serve the unfocused state, and 17 and 18 the focused one. A disabled item
	 * uses mode 0, param 14 and height 0 instead.
	 */
	private int fontWidth = Gfx.getColor(14);
	private int fontHeight = Gfx.getColor(15);
	private int iconMode = 2;
	private int iconWidth = Gfx.getColor(17);
	private int iconHeight= Gfx.getColor(18);

	private boolean showIcon = true;


	/** Constructor. */
	public MenuItem() {
		selectable = true;
	}


	/** Constructor. */
	public MenuItem( String text, int command, int commandArg, boolean showIcon ) {
		this();

		this.text = Text.translate(text);
		this.command = command;
		this.commandArg = commandArg;
		this.showIcon = showIcon;
	}


	public final void measure() {
		// Height fits the taller of a font-2 line and image 9.
		height = Math.max(
			Gfx.getFontHeight( 2 ),
			Gfx.spriteHeight(9) );
	}


	public final String getLabel() {
		return text;
	}


	/** Executes item's command. */
	public final boolean select() {
		HG.handleCommand( command, commandArg );

		return true;
	}


	/** Paints this menu item, animating arrows around it. */
	public final void paint(Graphics g) {
		Menu.clipX = Menu.clipX;
		Graphics g2 = g;
		MenuItem mi = this;
		// Phase cycles 0..4, one step per 50 of HG.NOW; e.g. NOW 370 gives 7 % 5 = 2. The arrows
		// move in opposite directions.
		int animPhase = ( HG.NOW / 50 ) % 5;
		int tw = Gfx.stringWidth(mi.text, Gfx.getFont(2));

		// Without an icon, the start shifts by the icon width plus 2, so text lines up with items
		// that show one.
		if (mi.showIcon)
			tw += Gfx.spriteWidth(9) + 2;
		else
			Menu.clipX += Gfx.spriteWidth(9) + 2;

		// **************
		// paint item's left arrow
		boolean focused = mi.hasFocus();
		if (focused)
			Gfx.drawTile(g2,
				Menu.clipX + animPhase, Menu.clipCenter,
				8, 0, 6 );

		// **************
		// paint item's body
		Menu.clipX += Gfx.spriteWidth(8) + 2 + 5;

		// **************
		// paint item's right arrow
		if (focused)
			Gfx.drawTile(g2,
				Menu.clipX + tw + 2 + 5 - animPhase, Menu.clipCenter,
				8, 1, 6 );

		// **************
		// paint item's icon
		if (showIcon) {
			Gfx.drawImage( g2, Menu.clipX, Menu.clipCenter, 9 );
			Menu.clipX += Gfx.spriteWidth(9) + 2;
		}

		// **************
		// paint item's text
		Graphics g3 = g;
		MenuItem mi2 = this;

		int tm, tw2, th;

		if (!isEnabled()) {
			tm = 0;
			tw2 = Gfx.getColor(14);
			th = 0;
		} else if (mi2.hasFocus()) {
			tm = mi2.iconMode;
			tw2 = mi2.iconWidth;
			th = mi2.iconHeight;
		} else {
			tm = mi2.textWidthMode;
			tw2 = mi2.fontWidth;
			th = mi2.fontHeight;
		}

		mi2.menu.paintLine(g3, mi2.text, 2, 6, tm, tw2, th, mi2.hasFocus());
	}

}
