package unnamed;

/**
 * A TextItem whose text comes from KeyInput.getKeyName(language, what).
 */
public final class LocalizedTextItem extends TextItem {
    public LocalizedTextItem(int language, int what, int lineHeight) {
        super(KeyInput.getKeyName(language, what), lineHeight); // maxLines
    }
}
