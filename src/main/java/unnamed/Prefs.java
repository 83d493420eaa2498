package unnamed;

/** How GameData.selectPage treats a page it opens afresh. */
public final class Prefs {
	/** Opening a page does not zero the times and saved moves of its levels. */
	public static boolean clearRecords = false;
	/** The page opened becomes the saved page. */
	public static boolean keepPage = true;
}
