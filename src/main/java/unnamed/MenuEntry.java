/*
 * Declares the reset, attach, key, paint, measure and selection calls that a menu entry
 * implements.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface MenuEntry {
	public void reset();
	public void attach(Menu menu);
	public boolean handleKey(int key);
	public void paint(Graphics g);
	public void measure();
	public void select();
	public boolean canSelect(int key);
}
