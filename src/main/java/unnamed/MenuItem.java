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
	private int mode = 2;
	/**
	 * Colours 14 and 15 serve the unfocused state, and 17 and 18 the focused one. A disabled item
	 * uses mode 0, colour 14 and second colour 0 instead.
	 */
	private int color = Gfx.getColor(14);
	private int color2 = Gfx.getColor(15);
	private int focusMode = 2;
	private int focusColor = Gfx.getColor(17);
	private int focusColor2= Gfx.getColor(18);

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
		// Phase cycles 0..4, one step per 50 of HG.NOW; e.g. NOW 370 gives 7 % 5 = 2. The arrows
		// move in opposite directions.
		int animPhase = ( HG.NOW / 50 ) % 5;
		int tw = Gfx.stringWidth(text, Gfx.getFont(2));

		// Without an icon, the start shifts by the icon width plus 2, so text lines up with items
		// that show one.
		if (showIcon)
			tw += Gfx.spriteWidth(9) + 2;
		else
			Menu.clipX += Gfx.spriteWidth(9) + 2;

		// **************
		// paint item's left arrow
		boolean focused = hasFocus();
		if (focused)
			Gfx.drawTile(g,
				Menu.clipX + animPhase, Menu.clipCenter,
				8, 0, 6 );

		// **************
		// paint item's body
		Menu.clipX += Gfx.spriteWidth(8) + 2 + 5;

		// **************
		// paint item's right arrow
		if (focused)
			Gfx.drawTile(g,
				Menu.clipX + tw + 2 + 5 - animPhase, Menu.clipCenter,
				8, 1, 6 );

		// **************
		// paint item's icon
		if (showIcon) {
			Gfx.drawImage( g, Menu.clipX, Menu.clipCenter, 9 );
			Menu.clipX += Gfx.spriteWidth(9) + 2;
		}

		// **************
		// paint item's text
		int lineMode, lineColor, lineColor2;

		if (!isEnabled()) {
			lineMode = 0;
			lineColor = Gfx.getColor(14);
			lineColor2 = 0;
		} else if (hasFocus()) {
			lineMode = focusMode;
			lineColor = focusColor;
			lineColor2 = focusColor2;
		} else {
			lineMode = mode;
			lineColor = color;
			lineColor2 = color2;
		}

		menu.paintLine(g, text, 2, 6, lineMode, lineColor, lineColor2, hasFocus());
	}

}
