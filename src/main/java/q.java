/*
 * Forwards the full-screen canvas's paint, key, resize and pointer events to HG and KeyInput. A
 * drag also reports how far the pointer moved since the last press or drag, tracked in lastX and
 * lastY.
 */
import game.HG;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.KeyInput;

/** The full-screen canvas of the game, created by name in HG.startApp. */
public final class q extends Canvas {

	private int lastX, lastY;

	public q() {
		setFullScreenMode(true);
	}

	protected void paint(Graphics g) {
		HG.paint(g);
	}

	protected void keyPressed(int keyCode) {
		KeyInput.setKeyState(keyCode, true);
	}

	protected void keyReleased(int keyCode) {
		KeyInput.setKeyState(keyCode, false);
	}

	protected void sizeChanged(int w, int h) {
		HG.handleSizeChanged(w, h);
	}

	protected void pointerPressed(int x, int y) {
		lastX = x;
		lastY = y;
		HG.handlePointerPressed(x, y, true, false);
	}

	protected void pointerDragged(int x, int y) {
		// The delta is measured from the previous event: a press at (10,20) then a drag to (15,18)
		// passes 5 and -2.
		HG.handlePointerMove(x, y, x - lastX, y - lastY);
		lastX = x;
		lastY = y;
	}

	protected void pointerReleased(int x, int y) {
		HG.handlePointerReleased(x, y);
	}
}
