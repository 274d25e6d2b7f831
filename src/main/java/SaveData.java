import javax.microedition.rms.RecordStore;

/**
 * The save is one record: a loaded flag byte followed by seven 4-byte little-endian ints (29
 * bytes), written inside the whole 1024-byte buffer.
 */
public class SaveData {

	// RMS stores
	private static final String storeName = "saves13";

	// buffers
	private static final int BUFFER_SIZE = 1024;
	private byte[] buffer;
	private int position;

	// stuff
	private static final byte VERSION = 1;

	// stream and reader
	private RecordStore store;

	// non store stuff
	boolean loaded;

	// players data
	int savedScore = 0;
	int savedEngineLevel = 0;
	int savedShotSpeed = 0;
	int savedCapacity = 0;
	int savedMoney = 0;
	int savedMaxArmour = 1;
	int savedTimer = 0;

	public SaveData() {
		buffer = new byte[BUFFER_SIZE];
		// Any exception while reading, such as a record too short for the fields, deletes the
		// store; fields read before the error keep their values.
		try {
			load();
		} catch (Exception e) {
			// store is corrupt, delete it
			deleteStore();
		}
	}

	/**
	 * Reset to defaults
	 */
	public void resetDefaults() {
		loaded = false;
		savedScore = 0;
		savedEngineLevel = 6;
		savedShotSpeed = 10;
		savedCapacity = 0;
		savedMoney = 0;
		savedMaxArmour = 2;
		savedTimer = 0;
	}

	public void load() {
		// open store and check it is loaded.
		if (openStore()) {
			loaded = readBoolean();
			// player stuff
			savedScore = readInt();
			savedEngineLevel = readInt();
			savedShotSpeed = readInt();
			savedCapacity = readInt();
			savedMoney = readInt();
			savedMaxArmour = readInt();
			savedTimer = readInt();
		}
	}

	/**
	 * Save all the player stuff
	 */
	public void save() {
		// Write to the buffer
		position = 0;

		// 1. Get some stuff in the buffer with writes

		writeBoolean(loaded);

		// player stuff
		writeInt(savedScore);
		writeInt(savedEngineLevel);
		writeInt(savedShotSpeed);
		writeInt(savedCapacity);
		writeInt(savedMoney);
		writeInt(savedMaxArmour);
		writeInt(savedTimer);

		// 2. Now actually save
		flushToStore();
	}

	// WRITE METHODS -------------------

	private void writeByte(byte w) {
		buffer[position++] = w;
	}

	private void writeBoolean(boolean w) {
		writeByte((byte) (w ? 1 : 0));
	}

	private void writeChar(char w) {
		writeByte((byte) (w & 0xFF));
		writeByte((byte) ((w & 0xFF00) >> 8));
	}

	/**
	 * Little-endian, e.g. 300 is written as 2C 01 00 00.
	 */
	private void writeInt(int w) {
		writeByte((byte) (w & 0xFF));
		writeByte((byte) ((w & 0xFF00) >> 8));
		writeByte((byte) ((w & 0xFF0000) >> 16));
		writeByte((byte) ((w & 0xFF000000) >> 24));
	}

	private void writeString(String w) {
		byte[] bytes = null;
		try {
			bytes = w.getBytes("UTF-8");
		} catch (Exception e) {
		}
		writeInt(bytes.length);
		for (int i = 0; i < bytes.length; i++)
			writeByte(bytes[i]);
	}

	// Flush the byte buffer...

	private void flushToStore() {
		// delete first
		try {
			// Deleting first makes the next addRecord create record id 1 in a fresh store, the id
			// openStore reads back.
			RecordStore.deleteRecordStore(storeName);
		} catch (Exception e) {
			System.out.println("DELETE2: " + e);
		}

		// then resave
		try {
			store = RecordStore.openRecordStore(storeName, true);
			store.addRecord(buffer, 0, buffer.length);
			store.closeRecordStore();
			store = null;
		} catch (Exception e) {
			System.out.println("SAVE: " + e);
			closeStore();
		}
	}

	// READ AND UTILITIES METHODS -------------------

	private byte readByte() {
		return buffer[position++];
	}

	private boolean readBoolean() {
		return readByte() == 1;
	}

	private char readChar() {
		return (char) ((((char) readByte()) & 0xFF)
				| ((((char) readByte()) << 8) & 0xFF00));
	}

	private int readInt() {
		// Each byte is masked to undo sign extension before it is shifted into place.
		return (readByte() & 0xFF)
				| ((readByte() << 8) & 0xFF00)
				| ((readByte() << 16) & 0xFF0000)
				| ((readByte() << 24) & 0xFF000000); // Little endian
	}

	private String readString() {
		byte[] bytes = new byte[readInt()];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = readByte();
		try {
			return new String(bytes, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private boolean openStore() {
		try {
			// Open the Store and the reader
			store = RecordStore.openRecordStore(storeName, false);

			// After this, save writes into the record's own bytes, so the record must hold at
			// least 29 bytes.
			buffer = store.getRecord(1);

			store.closeRecordStore();
			store = null;

			position = 0;

			return true;
		} catch (Exception e) {
			// No save could be read, so store the defaults
			e.printStackTrace();
			// An open store could not be deleted, and the save would go to a second record.
			closeStore();
			// With no readable store, the defaults are saved and false is returned, so load keeps
			// the defaults. save leaves position at 29, hence the reset.
			resetDefaults();
			// A corrupt record read before may have left a buffer too short for the fields.
			buffer = new byte[BUFFER_SIZE];
			save();
			position = 0;

		}
		return false;
	}

	private void closeStore() {
		try {
			store.closeRecordStore();
		} catch (Exception e) {
		}
		store = null;
	}

	private static void deleteStore() {
		// Delete the save...
		try {
			RecordStore.deleteRecordStore(storeName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("RMS deleted successfully!");

	}
}
