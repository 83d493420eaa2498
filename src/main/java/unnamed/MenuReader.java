package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Builds a menu from its "/mt" record. Item types and their ints: 0 MenuItem (text id, command,
 * argument, icon 0/1), 1 TextItem (text id, anchor, font), 2 ValueItem (option), 3
 * LocalizedTextItem (key id, label group), 4 the soft keys (left command, its argument, its
 * label group, right command, its argument, its label group), 5 the title (text id).
 */
public final class MenuReader {

	public static void readItems(Menu menu, DataInputStream dis) throws IOException {
		int count = dis.readByte();
		for (int i = 0; i < count; i++) {
			int type = dis.readByte();
			int[] v = new int[dis.readByte() - 3];
			for (int j = 0; j < v.length; j++) {
				v[j] = dis.readInt();
			}
			switch (type) {
				case 0:
					menu.addItem(new MenuItem(Integer.toString(v[0]), v[1], v[2], v[3] != 0));
					break;
				case 1:
					menu.addItem(new TextItem(v[0], v[1], v[2]));
					break;
				case 2:
					menu.addItem(new ValueItem(v[0]));
					break;
				case 3:
					menu.addItem(new LocalizedTextItem(v[0], v[1], 4));
					break;
				case 4:
					menu.commandKey = v[0];
					menu.commandKeyExtra = v[1];
					menu.commandKeyGroup = v[2];
					menu.defaultCommand = v[3];
					menu.defaultArg = v[4];
					menu.defaultKeyGroup = v[5];
					break;
				case 5:
					menu.setTitle(Text.get(v[0]));
					break;
			}
		}
	}
}
