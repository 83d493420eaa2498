package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * The text table "/tx": UTF-8, one text per line, the line number being the text id. A "\n"
 * written in a line stands for a line break.
 */
public final class Text {

	private static String[] texts;

	/** A text resource read whole, as UTF-8. */
	static String read(String name) throws IOException {
		InputStream in = ResourceLoader.openStream(name);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			bytes.write(b);
		}
		in.close();
		return new String(bytes.toByteArray(), "UTF-8");
	}

	public static void loadTexts() throws Exception {
		String[] lines = split(read("/tx"), '\n');
		for (int i = 0; i < lines.length; i++) {
			StringBuffer line = new StringBuffer(lines[i]);
			for (int j = line.length() - 2; j >= 0; j--) {
				if (line.charAt(j) == '\\' && line.charAt(j + 1) == 'n') {
					line.deleteCharAt(j + 1);
					line.setCharAt(j, '\n');
				}
			}
			lines[i] = line.toString();
		}
		texts = lines;
	}

	public static String get(int id) {
		return texts[id];
	}

	/** A text given as its id in digits, as the menu table gives it, becomes that text. */
	public static String translate(String text) {
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) < '0' || text.charAt(i) > '9') {
				return text;
			}
		}
		return text.length() == 0 ? text : get(Integer.parseInt(text));
	}

	/** The one table has no groups of texts to bring up to date after a load. */
	public static void updateGroups() {
	}

	/** Splits at every separator; a trailing carriage return is dropped from each piece. */
	static String[] split(String text, char separator) {
		Vector parts = new Vector();
		int start = 0;
		for (int end; (end = text.indexOf(separator, start)) != -1; start = end + 1) {
			parts.addElement(text.substring(start, end));
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		for (int i = 0; i < result.length; i++) {
			String part = (String) parts.elementAt(i);
			result[i] = part.endsWith("\r") ? part.substring(0, part.length() - 1) : part;
		}
		return result;
	}

	/** Breaks a text at its line breaks and between words, so no line is wider than width. */
	public static String[] wrapText(String text, Font font, int width) {
		Vector lines = new Vector();
		String[] paragraphs = split(text, '\n');
		for (int p = 0; p < paragraphs.length; p++) {
			String rest = paragraphs[p];
			while (font.stringWidth(rest) > width) {
				int cut = rest.length();
				while (cut > 1 && font.substringWidth(rest, 0, cut) > width) {
					cut--;
				}
				int space = rest.lastIndexOf(' ', cut);
				if (space > 0) {
					cut = space;
				}
				lines.addElement(rest.substring(0, cut));
				rest = rest.substring(cut).trim();
			}
			lines.addElement(rest);
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
