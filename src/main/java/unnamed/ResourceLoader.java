package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Resources, the saved records and random numbers. Record n (0 options, 1 level records,
 * 2 saved page, 3 high score) lives in its own record store "hg" + n, as its only record.
 */
public final class ResourceLoader {

	private static final Random random = new Random();

	private static ByteArrayOutputStream pendingBytes;
	private static int pendingRecord = -1;

	public static InputStream openStream(String name) {
		return ResourceLoader.class.getResourceAsStream(name);
	}

	public static boolean hasRecord(int record) {
		String[] names = RecordStore.listRecordStores();
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].equals("hg" + record)) {
				return true;
			}
		}
		return false;
	}

	public static DataInputStream openRecordInput(int record) throws IOException {
		try {
			RecordStore store = RecordStore.openRecordStore("hg" + record, false);
			byte[] data = store.getRecord(1);
			store.closeRecordStore();
			return new DataInputStream(new ByteArrayInputStream(data));
		} catch (RecordStoreException e) {
			throw new IOException(e.toString());
		}
	}

	/** What is written to the stream is stored as the record by closeRecords(). */
	public static DataOutputStream openRecordOutput(int record) {
		pendingRecord = record;
		pendingBytes = new ByteArrayOutputStream();
		return new DataOutputStream(pendingBytes);
	}

	public static void closeRecords() throws Exception {
		if (pendingRecord == -1) {
			return;
		}
		byte[] data = pendingBytes.toByteArray();
		RecordStore store = RecordStore.openRecordStore("hg" + pendingRecord, true);
		pendingRecord = -1;
		pendingBytes = null;
		try {
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
		} finally {
			store.closeRecordStore();
		}
	}

	public static void deleteRecord(int record) {
		if (hasRecord(record)) {
			try {
				RecordStore.deleteRecordStore("hg" + record);
			} catch (Exception e) {
				game.HG.handleError(e, "ResourceLoader.deleteRecord(" + record + ")");
			}
		}
	}

	/** A whole number from 0 to n - 1; 0 when n is not above 0. */
	public static int random(int n) {
		return n > 0 ? random.nextInt(n) : 0;
	}

	/** A whole number from lo to hi - 1. */
	public static int random(int lo, int hi) {
		return lo + random(hi - lo);
	}
}
