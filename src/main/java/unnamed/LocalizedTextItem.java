package unnamed;

/**
 * A TextItem whose text comes from KeyInput.getKeyName(keyId, infoType).
 */
public final class LocalizedTextItem extends TextItem {
    public LocalizedTextItem(int keyId, int infoType, int alignFlags) {
        super(KeyInput.getKeyName(keyId, infoType), alignFlags);
    }
}
