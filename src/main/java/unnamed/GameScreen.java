package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The first screen: asks whether sound is wanted, before the text table is loaded, so its words
 * are its own. The left soft key answers yes, the right one no.
 */
public final class GameScreen extends Canvas {

	/** True while the question shows. */
	public static boolean asking;
	public static boolean soundOn;

	public GameScreen(MIDlet midlet) {
		setFullScreenMode(true);
		asking = true;
	}

	protected void paint(Graphics g) {
		int w = getWidth(), h = getHeight();
		Font font = Font.getDefaultFont();
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		g.setColor(0xffffff);
		g.setFont(font);
		g.drawString("Enable sound?", w / 2, h / 2 - font.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
		g.drawString("Yes", 2, h - 2, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("No", w - 2, h - 2, Graphics.BOTTOM | Graphics.RIGHT);
	}

	protected void keyPressed(int keyCode) {
		if (asking && (keyCode == -6 || keyCode == -7)) {
			soundOn = keyCode == -6;
			asking = false;
		}
	}
}
