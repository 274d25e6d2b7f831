/*
 * Loads and caches images, cuts them into frame banks, and records drawing commands in a 500-slot
 * ring of parallel arrays that drawQueued later replays onto a Graphics. Ids below 200 index
 * imageNames and load on first use. Ids of 200 and above address five banks, which loadBank fills
 * from the packed resource, loadBankImages from separate files and buildBank by cutting a sheet.
 * Most queue methods skip items outside the camera view through isVisible, write one slot and call
 * pushSlot, which appends that slot number to slotQueue. Culling and hit tests treat y as the
 * bottom edge of a box that grows upward from (x, y).
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static image cache plus a fixed-size draw queue held in parallel arrays indexed by slot. Every
 * method first compares flagA with IntegrityTable.values[18] or flagB with
 * IntegrityTable.values[19], and on a mismatch returns null, 0, false or nothing without doing any
 * work.
 */
public final class Collision {
	
	/**
	 * The position of a name is its image id for getImage, so inserting or reordering names shifts
	 * every later id.
	 */
	public static final String[] imageNames = {"a_0", "a_1", "a_2", "a_3", "a_4", "a_5", "a_6", "a_7", "a_8", "a_9", "a_10", "a_11", "a_12", "appar", "bomb", "boss0", "boss1", "boss1_1", "boss1_2", "boss1_3", "boss2", "boss2_0", "boss2_1", "boss2_2", "boss2_e1", "boss2_e2", "button", "cp", "e0", "e1", "e2", "e3", "e6", "enemy0", "fireEffect", "fog_0", "fog_1", "font", "fontbg", "home", "house_0", "house_1", "house_2", "house_3", "housebomb", "i0", "i1", "i2", "i3", "i6", "interfacebg", "key", "menubg", "menubg1", "menuchoose", "menuFont_0", "menuFont_1", "monternet", "num", "openbg", "openeffect", "openfont", "paotai", "passorfail", "pit0", "pit1", "plane", "prop0", "prop1", "prop2", "prop3", "prop4", "prop5", "prop6", "prop7", "prop8", "prop9", "propicon", "rankpass", "result", "role", "select", "shoot", "shoot1", "shoot2", "shoot3", "shoot4", "shoot5", "shoot6", "shoptitle", "show", "smallcannon", "smallicon", "smoke", "tankbomb", "title", "trainfire", "trainway", "sp"};
	public static final byte DRAW_ROUND_RECT = 0;
	public static final byte DRAW_RECT = 1;
	public static final byte DRAW_ARC = 2;
	public static final byte DRAW_LINE = 3;
	public static final byte DRAW_TEXT = 4;
	public static final byte DRAW_SPRITE = 5;
	public static final byte TYPE_6 = 6;
	public static final byte TYPE_7 = 7;
	public static final byte TYPE_8 = 8;
	public static final byte TYPE_9 = 9;
	public static final byte TYPE_10 = 10;
	public static final byte TYPE_11 = 11;
	public static final byte TYPE_12 = 12;
	public static final byte TYPE_13 = 13;
	public static final byte TYPE_14 = 14;
	public static final byte TYPE_15 = 15;
	public static final byte TYPE_16 = 16;
	public static final byte TYPE_17 = 17;
	public static final byte TYPE_18 = 18;
	public static final byte TYPE_19 = 19;
	public static final byte TYPE_20 = 20;
	public static final byte TYPE_21 = 21;
	public static final byte TYPE_22 = 22;
	public static final byte TYPE_23 = 23;
	public static final byte TYPE_24 = 24;
	public static final byte TYPE_25 = 25;
	public static final byte TYPE_26 = 26;
	public static final byte TYPE_27 = 27;
	public static final byte TYPE_28 = 28;
	public static final byte TYPE_29 = 29;
	public static final byte TYPE_30 = 30;
	public static final byte TYPE_31 = 31;
	public static final byte TYPE_32 = 32;
	public static final byte TYPE_33 = 33;
	public static final byte TYPE_34 = 34;
	public static final byte TYPE_35 = 35;
	public static final byte TYPE_36 = 36;
	public static final byte TYPE_37 = 37;
	public static final byte TYPE_38 = 38;
	public static final byte TYPE_39 = 39;
	public static final byte TYPE_40 = 40;
	public static final byte TYPE_41 = 41;
	public static final byte TYPE_42 = 42;
	public static final byte TYPE_43 = 43;
	public static final byte TYPE_44 = 44;
	public static final byte TYPE_45 = 45;
	public static final byte TYPE_46 = 46;
	public static final byte TYPE_47 = 47;
	public static final byte TYPE_48 = 48;
	public static final byte TYPE_49 = 49;
	public static final byte TYPE_50 = 50;
	public static final byte TYPE_51 = 51;
	public static final byte TYPE_52 = 52;
	public static final byte TYPE_53 = 53;
	public static final byte TYPE_54 = 54;
	public static final byte TYPE_55 = 55;
	public static final byte TYPE_56 = 56;
	public static final byte TYPE_57 = 57;
	public static final byte TYPE_58 = 58;
	public static final byte TYPE_59 = 59;
	public static final byte TYPE_60 = 60;
	public static final byte TYPE_61 = 61;
	public static final byte TYPE_62 = 62;
	public static final byte TYPE_63 = 63;
	public static final byte TYPE_64 = 64;
	public static final byte TYPE_65 = 65;
	public static final byte TYPE_66 = 66;
	public static final byte TYPE_67 = 67;
	public static final byte TYPE_68 = 68;
	public static final byte TYPE_69 = 69;
	public static final byte TYPE_70 = 70;
	public static final byte TYPE_71 = 71;
	public static final byte TYPE_72 = 72;
	public static final byte TYPE_73 = 73;
	public static final byte TYPE_74 = 74;
	public static final byte TYPE_75 = 75;
	public static final byte TYPE_76 = 76;
	public static final byte TYPE_77 = 77;
	public static final byte TYPE_78 = 78;
	public static final byte TYPE_79 = 79;
	public static final byte TYPE_80 = 80;
	public static final byte TYPE_81 = 81;
	public static final byte TYPE_82 = 82;
	public static final byte TYPE_83 = 83;
	public static final byte TYPE_84 = 84;
	public static final byte TYPE_85 = 85;
	public static final byte TYPE_86 = 86;
	public static final byte TYPE_87 = 87;
	public static final byte TYPE_88 = 88;
	public static final byte TYPE_89 = 89;
	public static final byte TYPE_90 = 90;
	public static final byte TYPE_91 = 91;
	public static final byte TYPE_92 = 92;
	public static final byte TYPE_93 = 93;
	public static final byte TYPE_94 = 94;
	public static final byte TYPE_95 = 95;
	public static final byte TYPE_96 = 96;
	public static final byte TYPE_97 = 97;
	public static final byte TYPE_98 = 98;
	public static final byte SHAPE_0 = (byte) 0;
	/**
	 * Directory of the packed resource: entry names, and offsets where entry i runs from
	 * packOffsets[i] to packOffsets[i + 1]. Both are set and cleared inside loadBank, so
	 * indexOfName only works during that call.
	 */
	private static String[] packNames;
	private static int[] packOffsets;
	public static Random random = new Random();
	/**
	 * Ids at or above this go to bankImages: id / 200 picks the bank and id % 200 the image within
	 * it.
	 */
	public static final int BANK_SIZE = 200;
	public static final int LIMIT_20 = 20;
	public static final int LIMIT_36 = 36;
	public static final int COUNT_3 = 3;
	public static final int LIMIT_40 = 40;
	/**
	 * Lazy cache, one entry per imageNames entry; a null entry means not yet loaded or dropped by
	 * clearImage.
	 */
	private static Image[] images = new Image[imageNames.length];
	/**
	 * Five banks, so bank ids run from 200 to 999; each bank's array is replaced whole when it is
	 * loaded.
	 */
	private static Image[][] bankImages = new Image[5][];
	public static final byte MODE_ZERO = 0;
	public static final byte MODE_FOUR = 4;
	public static final byte MODE_FIVE = 5;
	public static final byte MODE_SIX = 6;
	public static final byte MODE_ONE = 1;
	public static final byte MODE_TWO = 2;
	public static final byte MODE_THREE = 3;
	public static final byte STYLE_ZERO = 0;
	public static final byte STYLE_ONE = 1;
	public static final byte STYLE_TWO = 2;
	public static final byte STYLE_THREE = 3;
	public static final byte STYLE_FOUR = 4;
	public static final byte STYLE_FIVE = 5;
	public static final int CAPACITY = 500;
	/**
	 * Next free slot in the parallel arrays below; pushSlot advances it and wraps from 499 back to
	 * 0, so a slot is overwritten after 500 more items are queued.
	 */
	static int nextSlot = 0;
	/**
	 * Slot numbers in the order items were queued; queueTail counts the entries, and this class
	 * only ever advances it.
	 */
	public static int[] slotQueue = new int[CAPACITY];
	public static short queueTail = 0;
	/**
	 * For sprites, srcX to srcH are the source rectangle in the image; for text they hold the clip
	 * rectangle that drawQueued sets before drawing.
	 */
	static short[] srcX = new short[CAPACITY];
	static short[] srcY = new short[CAPACITY];
	static short[] srcW = new short[CAPACITY];
	static short[] srcH = new short[CAPACITY];
	static short[] x = new short[CAPACITY];
	static short[] y = new short[CAPACITY];
	static short[] w = new short[CAPACITY];
	static short[] h = new short[CAPACITY];
	/**
	 * For arcs these are the start angle and arc angle in degrees as Graphics.drawArc takes them;
	 * for round rects they are the corner sizes.
	 */
	static short[] arcW = new short[CAPACITY];
	static short[] arcH = new short[CAPACITY];
	/**
	 * Stored for every queued kind, but drawQueued does not read it.
	 */
	static short[] extra = new short[CAPACITY];
	static short[] imageId = new short[CAPACITY];
	static int[] anchor = new int[CAPACITY];
	/**
	 * Bit 0 mirrors horizontally and bit 1 flips vertically; drawSpriteClipped maps these to
	 * Sprite transform codes.
	 */
	static byte[] transform = new byte[CAPACITY];
	static boolean[] filled = new boolean[CAPACITY];
	static int[] color = new int[CAPACITY];
	static String[] text = new String[CAPACITY];
	/**
	 * One of the DRAW_ codes; drawQueued switches on it and draws nothing for any other value.
	 */
	static byte[] type = new byte[CAPACITY];
	public static final byte SHAPE_15 = (byte) 15;
	public static final byte SHAPE_14 = (byte) 14;
	public static final byte SHAPE_13 = (byte) 13;
	public static int flagA = 23403;
	public static int flagB = 23103;
	
	/**
	 * Loads the image from /images/<name>.png on first request and keeps it; if loading fails the
	 * entry stays null, so the next call tries again.
	 */
	public static Image getImage(int id) {
		if (flagB != IntegrityTable.values[19]) {
			return null;
		}
		Image img = images[id];
		if (images[id] == null) {
			images[id] = loadImage(imageNames[id]);
			img = images[id];
		}
		return img;
	}
	
	/**
	 * The frame argument does not change which image comes back; only the id range decides between
	 * the banks and the single-image cache.
	 */
	public static Image getFrame(int id, int frame) {
		if (flagB != IntegrityTable.values[19]) {
			return null;
		}
		if (id >= BANK_SIZE) {
			return getBankImage(id, frame);
		}
		return getFrameCached(id, frame);
	}
	
	/**
	 * getImage has already filled the slot when the check below runs, so the result is always
	 * images[id] after that load.
	 */
	private static Image getFrameCached(int id, int frame) {
		if (flagA != IntegrityTable.values[18]) {
			return null;
		}
		Image img = getImage(id);
		if (images[id] == null) {
			switch (frame) {
				case 0:
					return img;
			}
		}
		return images[id];
	}
	
	private static Image getBankImage(int id, int frame) {
		if (flagB != IntegrityTable.values[19]) {
			return null;
		}
		// Example: id 403 gives bank 2, index 3. The bank must have been loaded, and index must be
		// within its array.
		int bank = id / BANK_SIZE;
		int idx = id % BANK_SIZE;
		return bankImages[bank][idx];
	}
	
	/**
	 * Linear search over the directory; a missing name prints a message and yields -1, which
	 * callers treat as skip.
	 */
	private static int indexOfName(String name) {
		if (flagA != IntegrityTable.values[18]) {
			return 0;
		}
		for (int i = 0; i < packNames.length; i++) {
			if (packNames[i].equals(name)) {
				return i;
			}
		}
		System.out.println("Can Find String <findIndex>");
		return -1;
	}
	
	/**
	 * Each missing or unreadable file leaves a null in the bank; the images are reached through
	 * getFrame, as the return value is null.
	 */
	public static Image[] loadBankImages(String[] names, int bank) {
		if (flagB != IntegrityTable.values[19]) {
			return null;
		}
		bankImages[bank] = null;
		bankImages[bank] = new Image[names.length];
		for (int i = 0; i < names.length; i++) {
			try {
				bankImages[bank][i] = Image.createImage("/images/map/" + names[i] + ".png");
			} catch (IOException e) {
			}
		}
		return null;
	}
	
	/**
	 * Reads the /res.pk directory, then pulls each named entry out of the stream into bank. The
	 * stream only moves forward, so names must be listed in the order their data lies in the pack;
	 * a name whose offset is behind the current position is read from the wrong place. Returns
	 * false only when closing the streams fails.
	 */
	public static boolean loadBank(String[] names, int bank) {
		if (flagB != IntegrityTable.values[19]) {
			return false;
		}
		InputStream in = "".getClass().getResourceAsStream("/res.pk");
		DataInputStream dis = new DataInputStream(in);
		int count = 0;
		try {
			// The leading int is read and discarded. Names follow as an unsigned length byte and
			// that many readChar UTF-16 units each.
			dis.readInt();
			count = dis.readUnsignedByte();
			packNames = new String[count];
			for (int i = 0; i < count; i++) {
				int len = dis.readUnsignedByte();
				char[] buf = new char[len];
				for (int j = 0; j < len; j++) {
					buf[j] = dis.readChar();
				}
				packNames[i] = String.valueOf(buf);
			}
			// count + 1 offsets are read, so the last entry's end is known. Example: with 3 names,
			// entry 1 spans packOffsets[1] to packOffsets[2].
			packOffsets = new int[count + 1];
			for (int i = 0; i < count + 1; i++) {
				packOffsets[i] = dis.readInt();
			}
		} catch (IOException e) {
		}
		bankImages[bank] = null;
		bankImages[bank] = new Image[names.length];
		// Bytes consumed since the end of the directory; the offsets are counted from there, so
		// skipping offset minus skipped lands on the entry's start.
		int skipped = 0;
		for (int i = 0; i < names.length; i++) {
			try {
				int idx = indexOfName(names[i]);
				if (idx >= 0) {
					byte[] data = null;
					// Example: offsets 0, 120, 300 give entry 1 a length of 180 bytes, read after
					// skipping to byte 120.
					int length = packOffsets[idx + 1] - packOffsets[idx];
					data = new byte[length];
					skipped += (int) dis.skip(packOffsets[idx] - skipped);
					dis.readFully(data);
					skipped += data.length;
					// A failure on one entry prints its trace and leaves that bank slot null;
					// later entries still load.
					bankImages[bank][i] = Image.createImage(data, 0, data.length);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			dis.close();
			in.close();
		} catch (Exception e) {
			return false;
		}
		// The directory is discarded, so the next loadBank reads it again.
		packNames = null;
		packOffsets = null;
		return true;
	}
	
	/**
	 * Failures are printed and yield null, so callers that size or draw the result need the
	 * resource to exist.
	 */
	public static Image loadImage(String name) {
		if (flagA != IntegrityTable.values[18]) {
			return null;
		}
		try {
			return Image.createImage("/images/" + name + ".png");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns the index of the first target box that overlaps the actor, each target being width
	 * by height at slots[i][0], slots[i][1]; -1 when none overlaps or an input is null.
	 */
	public static int findHitActor(Actor actor, short[][] slots, int targetWidth, int targetHeight) {
		if (flagB != IntegrityTable.values[19]) {
			return 0;
		}
		if (slots == null || actor == null) {
			return -1;
		}
		for (int i = 0; i < slots.length; i++) {
			if (overlaps(actor.posX, actor.posY, actor.width, actor.height, slots[i][0], slots[i][1], targetWidth, targetHeight)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Same search as findHitActor with a plain source box, and each destination box shifted by
	 * offsetX, offsetY before testing.
	 */
	public static int findHitBox(int srcCol, int srcRow, int srcWidth, int srcHeight, short[][] dstBoxes, int dstWidth, int dstHeight, int offsetX, int offsetY) {
		if (flagA != IntegrityTable.values[18]) {
			return 0;
		}
		if (dstBoxes == null) {
			return -1;
		}
		for (int i = 0; i < dstBoxes.length; i++) {
			if (overlaps(srcCol, srcRow, srcWidth, srcHeight, dstBoxes[i][0] + offsetX, dstBoxes[i][1] + offsetY, dstWidth, dstHeight)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Each row of frameRects is x, y, width, height within the sheet image id; the cut frames fill
	 * bank, and the sheet is then dropped from the cache, so a later getImage(id) loads it again.
	 */
	public static void buildBank(int id, short[][] frameRects, int bank) {
		if (flagA != IntegrityTable.values[18]) {
			return;
		}
		bankImages[bank] = new Image[frameRects.length];
		for (int i = 0; i < frameRects.length; i++) {
			bankImages[bank][i] = Image.createImage(getImage(id), frameRects[i][0], frameRects[i][1], frameRects[i][2], frameRects[i][3], 0);
			bankImages[bank][i] = Image.createImage(bankImages[bank][i]);
		}
		clearImage(id);
	}
	
	/**
	 * partList holds five bytes per part: frame id, x offset, y offset, x offset used when
	 * mirrored, and flip bits. frameDefs[frameId] gives the source rectangle as unsigned bytes,
	 * while the offsets stay signed, from -128 to 127.
	 */
	public static void drawSpriteParts(int x, int y, int imageId, byte[][] frameDefs, boolean mirrored, int srcIndex, byte[] partList, boolean useAltBank, int actorHeight, int anchor) {
		if (flagA != IntegrityTable.values[18]) {
			return;
		}
		int partsLength = partList.length;
		for (int i = 0; i < partsLength; i += 5) {
			int frameId = unsignedByte(partList[i]);
			byte frameFlip = partList[i + 4];
			// useAltBank toggles the vertical flip bit and mirrors the y offset below; mirrored
			// toggles the horizontal bit and switches to the fourth byte for x.
			if (useAltBank) {
				frameFlip = (byte) (frameFlip ^ 2);
			}
			if (mirrored) {
				frameFlip = (byte) (frameFlip ^ 1);
			}
			int srcX = unsignedByte(frameDefs[frameId][0]);
			int srcY = unsignedByte(frameDefs[frameId][1]);
			int width = unsignedByte(frameDefs[frameId][2]);
			int height = unsignedByte(frameDefs[frameId][3]);
			int screenX = x + partList[i + (mirrored ? 3 : 1)];
			// Example with useAltBank: actorHeight 40, y offset 10 and frame height 8 give -40 -
			// 10 + 8 = -42, added to y.
			int screenY = useAltBank ? (-actorHeight - partList[i + 2] + height) : partList[i + 2];
			queueSprite(imageId, screenX, y + screenY, srcX, srcY, width, height, anchor, frameFlip, srcIndex);
		}
	}
	
	/**
	 * Like drawSpriteParts, but each part is a whole bank image: the queued id is imageId plus the
	 * frame byte, and its size is read from bank 2 (ids 400 and up) whatever imageId is.
	 */
	public static void drawSpriteFrames(int x, int y, int imageId, boolean mirrored, int srcIndex, byte[] partList, int anchor) {
		if (flagA != IntegrityTable.values[18]) {
			return;
		}
		int partsLength = partList.length;
		for (int i = 0; i < partsLength; i += 5) {
			int frameToUse = unsignedByte(partList[i]);
			queueSprite(imageId + frameToUse, x + partList[i + (mirrored ? 3 : 1)], y + partList[i + 2], 0, 0, 
					getBankImage(400 + frameToUse, 0).getWidth(), getBankImage(400 + frameToUse, 0).getHeight(), 
					anchor, mirrored ? (byte) (partList[i + 4] ^ 1) : partList[i + 4], srcIndex);
		}
	}
	
	/**
	 * Dropping the entry lets the image be reclaimed; the next getImage reloads it from its file.
	 */
	public static void clearImage(int id) {
		if (flagA != IntegrityTable.values[18]) {
			return;
		}
		images[id] = null;
	}
	
	/**
	 * Replaces both caches with empty arrays, so every image and bank must be loaded again before
	 * use; System.gc only asks for a collection.
	 */
	public static void clearImages() {
		if (flagA != IntegrityTable.values[18]) {
			return;
		}
		images = null;
		bankImages = null;
		images = new Image[imageNames.length];
		bankImages = new Image[5][];
		System.gc();
	}
	
	/**
	 * Letters from 'a' upward map to cells 0, 1, 2 and so on, and all other characters are counted
	 * from 'A', so 'c' and 'C' both pick cell 2. A character below 'A' gets a negative source x,
	 * and drawSpriteClipped later skips it.
	 */
	public static void drawText(int imageId, String str, int x, int y, int anchor, int srcIndex) {
		if (flagA != IntegrityTable.values[18]) {
			return;
		}
		Image fontImage = getImage(imageId);
		int[] chars = new int[str.length()];
		for (int i = 0; i < chars.length; i++) {
			chars[i] = str.charAt(i) - ((str.charAt(i) >= 'a' ? 97 : 65));
		}
		// The font strip is divided into srcIndex equal cells.
		int charWidth = fontImage.getWidth() / srcIndex;
		int charHeight = fontImage.getHeight();
		// Example: a 260 px wide font and srcIndex 26 give 10 px cells, so "Ab" queues cells 0 and
		// 1 at x and x + 10.
		for (int i = 0; i < chars.length; i++) {
			queueSprite(imageId, x + i * charWidth, y, chars[i] * charWidth, 0, 
					charWidth, charHeight, anchor, (byte) 0, 50);
		}
	}
	
	/**
	 * Text is queued without a visibility test; the clip rectangle goes into the source fields and
	 * stays set on the Graphics after drawQueued draws it.
	 */
	public static void queueText(byte drawType, String str, int x, int y, int anchor, int color, int extra, int clipX, int clipY, int clipW, int clipH) {
		if (flagA != IntegrityTable.values[18]) {
			return;
		}
		type[nextSlot] = DRAW_TEXT;
		text[nextSlot] = str;
		Collision.x[nextSlot] = (short) x;
		Collision.y[nextSlot] = (short) y;
		Collision.anchor[nextSlot] = anchor;
		Collision.color[nextSlot] = color;
		Collision.extra[nextSlot] = (short) extra;
		srcX[nextSlot] = (short) clipX;
		srcY[nextSlot] = (short) clipY;
		srcW[nextSlot] = (short) clipW;
		srcH[nextSlot] = (short) clipH;
		pushSlot();
	}
	
	/**
	 * Queued only if the bounding box is in view; arcW and arcH are the angles passed to
	 * Graphics.drawArc or fillArc.
	 */
	public static void queueArc(int x, int y, int w, int h, int arcW, int arcH, boolean filled, int anchor, int color, int extra) {
		if (flagA != IntegrityTable.values[18]) {
			return;
		}
		if (!isVisible(x, y, w, h, anchor)) {
			return;
		}
		type[nextSlot] = DRAW_ARC;
		Collision.x[nextSlot] = (short) x;
		Collision.y[nextSlot] = (short) y;
		Collision.w[nextSlot] = (short) w;
		Collision.h[nextSlot] = (short) h;
		Collision.arcW[nextSlot] = (short) arcW;
		Collision.arcH[nextSlot] = (short) arcH;
		Collision.filled[nextSlot] = filled;
		Collision.anchor[nextSlot] = anchor;
		Collision.color[nextSlot] = color;
		Collision.extra[nextSlot] = (short) extra;
		pushSlot();
	}
	
	public static void queueLine(int x1, int y1, int x2, int y2, int anchor, int color, int extra) {
		if (flagB != IntegrityTable.values[19]) {
			return;
		}
		// The box the two points span is tested, given by its bottom-left corner.
		if (!isVisible(Math.min(x1, x2), Math.max(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), 36)) {
			return;
		}
		type[nextSlot] = DRAW_LINE;
		Collision.x[nextSlot] = (short) x1;
		Collision.y[nextSlot] = (short) y1;
		// A line keeps its second end point in the w and h fields, which drawQueued passes
		// straight to drawLine.
		Collision.w[nextSlot] = (short) x2;
		Collision.h[nextSlot] = (short) y2;
		Collision.anchor[nextSlot] = anchor;
		Collision.color[nextSlot] = color;
		Collision.extra[nextSlot] = (short) extra;
		pushSlot();
	}
	
	public static void queueShape(byte drawType, int x, int y, int w, int h, boolean filled, int anchor, int color, int extra) {
		if (flagA != IntegrityTable.values[18]) {
			return;
		}
		if (!isVisible(x, y, w, h, anchor)) {
			return;
		}
		// drawType is stored as given, and drawQueued only draws types 0 to 5. A round rect (0)
		// gets no arc here, so its arcs are cleared.
		type[nextSlot] = drawType;
		Collision.arcW[nextSlot] = Collision.arcH[nextSlot] = 0;
		Collision.x[nextSlot] = (short) x;
		Collision.y[nextSlot] = (short) y;
		Collision.w[nextSlot] = (short) w;
		Collision.h[nextSlot] = (short) h;
		Collision.filled[nextSlot] = filled;
		Collision.anchor[nextSlot] = anchor;
		Collision.color[nextSlot] = color;
		Collision.extra[nextSlot] = (short) extra;
		pushSlot();
	}
	
	/**
	 * The source rectangle is the whole image returned by getFrame, which must not be null here.
	 */
	public static void queueImage(int imageId, int x, int y, int anchor, byte transform, int extra) {
		if (flagA != IntegrityTable.values[18]) {
			return;
		}
		queueSprite(imageId, x, y, 0, 0, 
				getFrame(imageId, transform).getWidth(), getFrame(imageId, transform).getHeight(), 
				anchor, transform, extra);
	}
	
	/**
	 * Visibility uses srcW and srcH as the on-screen size; an item found out of view takes no slot
	 * and is not queued.
	 */
	public static void queueSprite(int imageId, int x, int y, int srcX, int srcY, int srcW, int srcH, int anchor, byte transform, int extra) {
		if (flagB != IntegrityTable.values[19]) {
			return;
		}
		if (!isVisible(x, y, srcW, srcH, anchor)) {
			return;
		}
		Collision.imageId[nextSlot] = (short) imageId;
		Collision.x[nextSlot] = (short) x;
		Collision.y[nextSlot] = (short) y;
		Collision.srcX[nextSlot] = (short) srcX;
		Collision.srcY[nextSlot] = (short) srcY;
		Collision.srcW[nextSlot] = (short) srcW;
		Collision.srcH[nextSlot] = (short) srcH;
		Collision.anchor[nextSlot] = anchor;
		Collision.transform[nextSlot] = transform;
		Collision.extra[nextSlot] = (short) extra;
		type[nextSlot] = DRAW_SPRITE;
		pushSlot();
	}
	
	/**
	 * Same as queueSprite without the view test, so the item always takes a slot.
	 */
	public static void queueSpriteUnchecked(int imageId, int x, int y, int srcX, int srcY, int srcW, int srcH, int anchor, byte transform, int extra) {
		if (flagA != IntegrityTable.values[18]) {
			return;
		}
		Collision.imageId[nextSlot] = (short) imageId;
		Collision.x[nextSlot] = (short) x;
		Collision.y[nextSlot] = (short) y;
		Collision.srcX[nextSlot] = (short) srcX;
		Collision.srcY[nextSlot] = (short) srcY;
		Collision.srcW[nextSlot] = (short) srcW;
		Collision.srcH[nextSlot] = (short) srcH;
		Collision.anchor[nextSlot] = anchor;
		Collision.transform[nextSlot] = transform;
		Collision.extra[nextSlot] = (short) extra;
		type[nextSlot] = DRAW_SPRITE;
		pushSlot();
	}
	
	/**
	 * Bytes widen with their sign, so rect entries are read as -128 to 127.
	 */
	public static void queueSpriteBytes(int imageId, int x, int y, byte[] rect, int anchor, byte transform, int extra) {
		if (flagB != IntegrityTable.values[19]) {
			return;
		}
		queueSprite(imageId, x, y, rect[0], rect[1], rect[2], rect[3], anchor, transform, extra);
	}
	
	public static void queueSpriteShorts(int imageId, int x, int y, short[] rect, int anchor, byte transform, int extra) {
		if (flagA != IntegrityTable.values[18]) {
			return;
		}
		queueSprite(imageId, x, y, rect[0], rect[1], rect[2], rect[3], anchor, transform, extra);
	}
	
	/**
	 * Same steps as queueSprite with the rectangle taken from an int array; each value is cut to a
	 * short when stored.
	 */
	public static void queueSpriteInts(int imageId, int x, int y, int[] rect, int anchor, byte transform, int extra) {
		if (flagB != IntegrityTable.values[19]) {
			return;
		}
		if (!isVisible(x, y, rect[2], rect[3], anchor)) {
			return;
		}
		Collision.imageId[nextSlot] = (short) imageId;
		Collision.x[nextSlot] = (short) x;
		Collision.y[nextSlot] = (short) y;
		Collision.srcX[nextSlot] = (short) rect[0];
		Collision.srcY[nextSlot] = (short) rect[1];
		Collision.srcW[nextSlot] = (short) rect[2];
		Collision.srcH[nextSlot] = (short) rect[3];
		Collision.anchor[nextSlot] = anchor;
		Collision.transform[nextSlot] = transform;
		Collision.extra[nextSlot] = (short) extra;
		type[nextSlot] = DRAW_SPRITE;
		pushSlot();
	}
	
	/**
	 * Draws directly rather than queueing. The image is fetched before the view test, so it is
	 * loaded even if nothing is drawn.
	 */
	public static void drawSpriteClipped(Graphics g, int imageId, int x, int y, int srcX, int srcY, int srcW, int srcH, int anchor, int transform) {
		if (flagB != IntegrityTable.values[19]) {
			return;
		}
		Image img = getFrame(imageId, transform);
		if (!isVisible(x, y, srcW, srcH, anchor)) {
			return;
		}
		// Maps bit 0 to TRANS_MIRROR, bit 1 to TRANS_MIRROR_ROT180 (a vertical flip) and both bits
		// to TRANS_ROT180; any other value draws unrotated.
		int tr = 0;
		switch (transform) {
			case 1:
				tr = 2;
				break;
			case 2:
				tr = 1;
				break;
			case 3:
				tr = 3;
				break;
		}
		if (srcW <= 0 || srcH <= 0 || srcX < 0 || srcY < 0) {
			return;
		}
		// Clamps the region to the image so drawRegion gets a valid area; example: a 100 px wide
		// image with srcX 90 and srcW 20 draws 10 px.
		if (srcX + srcW > img.getWidth()) {
			srcW = img.getWidth() - srcX;
		}
		if (srcY + srcH > img.getHeight()) {
			srcH = img.getHeight() - srcY;
		}
		g.drawRegion(img, srcX, srcY, srcW, srcH, tr, x, y, anchor);
	}
	
	/**
	 * Same drawing as drawSpriteClipped without the view test or the check for empty or negative
	 * source areas.
	 */
	public static void drawSpriteRegion(Graphics g, int imageId, int x, int y, int srcX, int srcY, int srcW, int srcH, int anchor, int transform) {
		if (flagB != IntegrityTable.values[19]) {
			return;
		}
		Image img = getFrame(imageId, transform);
		int tr = 0;
		switch (transform) {
			case 1:
				tr = 2;
				break;
			case 2:
				tr = 1;
				break;
			case 3:
				tr = 3;
				break;
		}
		if (srcX + srcW > img.getWidth()) {
			srcW = img.getWidth() - srcX;
		}
		if (srcY + srcH > img.getHeight()) {
			srcH = img.getHeight() - srcY;
		}
		g.drawRegion(img, srcX, srcY, srcW, srcH, tr, x, y, anchor);
	}
	
	/**
	 * Converts the anchor to a bottom-left corner, then tests it against a view 240 wide and 320
	 * tall whose top-left is the camera position.
	 */
	public static final boolean isVisible(int x, int y, int w, int h, int anchor) {
		if (flagA != IntegrityTable.values[18]) {
			return false;
		}
		int canvasH = 240;
		int canvasW = 320;
		int camX = TileMap.cameraX;
		int camY = TileMap.cameraY + canvasW;
		// Anchor 3 (centre) moves x left by half the width and y down by half the height; anchor
		// 20 (top-left) moves y down by the height. Any other anchor is taken as already
		// bottom-left.
		switch (anchor) {
			case 3:
				y += h / 2;
				x -= w / 2;
				break;
			case 20:
				y += h;
				break;
		}
		return overlaps(x, y, w, h, camX, camY, canvasH, canvasW);
	}
	
	/**
	 * Same test as isVisible, but the area is 288 by 368, so it reaches 48 px past the view's
	 * right and bottom edges.
	 */
	public static final boolean isNearScreen(int x, int y, int w, int h, int anchor) {
		if (flagB != IntegrityTable.values[19]) {
			return false;
		}
		int canvasH = 288;
		int canvasW = 368;
		int camX = TileMap.cameraX;
		int camY = TileMap.cameraY + canvasW;
		switch (anchor) {
			case 3:
				y += h / 2;
				x -= w / 2;
				break;
			case 20:
				y += h;
				break;
		}
		return overlaps(x, y, w, h, camX, camY, canvasH, canvasW);
	}
	
	/**
	 * Both boxes run upward from y by their height; touching edges count as overlap. Example:
	 * (0,10,5,5) spans y 5 to 10 and (5,20,5,10) spans y 10 to 20, so they overlap at x 5, y 10.
	 */
	public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		if (flagA != IntegrityTable.values[18]) {
			return false;
		}
		int top1 = y1 - h1;
		int top2 = y2 - h2;
		return x1 <= x2 + w2 && x2 <= x1 + w1 && top1 <= top2 + h2 && top2 <= top1 + h1;
	}
	
	/**
	 * Draws the string centred at x from the top, first whole in color1, then clipped to its lower
	 * half in color2, which gives two-tone text; the clip is then reset to a 240 by 320 area at
	 * the camera position.
	 */
	static void drawShadowText(Graphics g, String str, int x, int y, int color1, int color2) {
		if (flagB != IntegrityTable.values[19]) {
			return;
		}
		int length = g.getFont().getHeight();
		int anchor = 16 | 1;
		int srcW = g.getFont().stringWidth(str);
		g.setClip(x - srcW / 2, y, srcW, length);
		g.setColor(color1);
		g.drawString(str, x, y, anchor);
		g.setClip(x - srcW / 2, y + length / 2, srcW, length / 2);
		g.setColor(color2);
		g.drawString(str, x, y, anchor);
		g.setClip(TileMap.cameraX, TileMap.cameraY, 240, 320);
	}
	
	/**
	 * Called last by every queue method, after all fields of nextSlot are written, so slotQueue
	 * only lists filled slots.
	 */
	private static void pushSlot() {
		if (flagB != IntegrityTable.values[19]) {
			return;
		}
		slotQueue[queueTail++] = nextSlot;
		if (++nextSlot == CAPACITY) {
			nextSlot = 0;
		}
	}
	
	/**
	 * Replays slot idx onto g. For types 0 to 2, y is the top only when the anchor is TOP|LEFT
	 * (20); otherwise y is taken as the bottom and the top is y minus the height.
	 */
	public static void drawQueued(Graphics g, int idx) {
		if (flagA != IntegrityTable.values[18]) {
			return;
		}
		switch (type[idx]) {
			case 0:
				int dy = anchor[idx] == (16 | 4) ? y[idx] : y[idx] - h[idx];
				g.setColor(color[idx]);
				if (filled[idx]) {
					g.fillRoundRect(x[idx], dy, w[idx], h[idx], arcW[idx], arcH[idx]);
				} else {
					g.drawRoundRect(x[idx], dy, w[idx], h[idx], arcW[idx], arcH[idx]);
				}
				break;
			case 1:
				int dy2 = anchor[idx] == (16 | 4) ? y[idx] : y[idx] - h[idx];
				g.setColor(color[idx]);
				if (filled[idx]) {
					g.fillRect(x[idx], dy2, w[idx], h[idx]);
				} else {
					g.drawRect(x[idx], dy2, w[idx], h[idx]);
				}
				break;
			case 2:
				int dy3 = anchor[idx] == 20 ? y[idx] : y[idx] - h[idx];
				g.setColor(color[idx]);
				if (filled[idx]) {
					g.fillArc(x[idx], dy3, w[idx], h[idx], arcW[idx], arcH[idx]);
				} else {
					g.drawArc(x[idx], dy3, w[idx], h[idx], arcW[idx], arcH[idx]);
				}
				break;
			case 3:
				g.setColor(color[idx]);
				g.drawLine(x[idx], y[idx], w[idx], h[idx]);
				break;
			case 4:
				g.setColor(color[idx]);
				// The clip stays set after this item, so later draws on g are clipped too until
				// something resets it.
				g.setClip(srcX[idx], srcY[idx], srcW[idx], srcH[idx]);
				g.drawString(text[idx], x[idx], y[idx], anchor[idx]);
				break;
			case 5:
				drawSpriteClipped(g, imageId[idx], x[idx], y[idx], srcX[idx], srcY[idx], srcW[idx], srcH[idx], anchor[idx], transform[idx]);
				break;
		}
	}
	
	/**
	 * Gives 0 to limit - 1; the remainder's magnitude is below limit, so Math.abs cannot overflow.
	 * A limit of 0 throws ArithmeticException.
	 */
	public static int randomBelow(int limit) {
		if (flagA != IntegrityTable.values[18]) {
			return 0;
		}
		return Math.abs(random.nextInt() % limit);
	}
	
	/**
	 * Example: value 5 (binary 101) and bit 2 give true; bit 1 gives false.
	 */
	public static boolean testBit(short value, byte bit) {
		if (flagB != IntegrityTable.values[19]) {
			return false;
		}
		return (value >> bit & 1) == 1;
	}
	
	/**
	 * Shifting right by one clears the sign bit, so the result runs from min to max inclusive.
	 * Example: min 3, max 5 takes the value mod 3 and adds 3.
	 */
	public static int randomRange(int min, int max) {
		if (flagA != IntegrityTable.values[18]) {
			return 0;
		}
		return (random.nextInt() >>> 1) % (max - min + 1) + min;
	}
	
	/**
	 * Queues one black filled rectangle per call for a 15 px-per-step wipe and returns true once
	 * it is complete; it also sets GameMIDlet.frameDelay to 100 each call.
	 */
	public static boolean drawWipe(Graphics g, int x, int y, int rowsDrawn, boolean fromBottom) {
		if (flagB != IntegrityTable.values[19]) {
			return false;
		}
		GameMIDlet midlet = GameMIDlet.instance;
		GameMIDlet.frameDelay = 100;
		int camX = TileMap.cameraX;
		int camY = TileMap.cameraY;
		int canvasH = 240;
		int canvasW = 320;
		int rowH;
		// From the bottom, the covered area starts 15 px lower each step and shrinks to match; at
		// step 22 the top is 330 below y, past 320, so it ends.
		if (fromBottom) {
			rowH = 320 - rowsDrawn * 15;
			camY = rowsDrawn * 15 + y;
			if (camY > 320 + y) {
				return true;
			}
		} else {
			// From the top, the rectangle grows 15 px per step; step 22 gives 330, still drawn,
			// and step 23 gives 345, above 335, so it ends.
			rowH = rowsDrawn * 15;
			if (rowH > 335) {
				return true;
			}
		}
		queueShape(DRAW_RECT, camX, camY, canvasH, rowH, true, 20, 0, 500);
		return false;
	}
	
	public static final int square(int n) {
		if (flagB != IntegrityTable.values[19]) {
			return 0;
		}
		return n * n;
	}
	
	/**
	 * Newton's method from (1 + n) / 2, stepping down until the square is at most n, gives the
	 * integer square root; long keeps the square from overflowing. Example: n = 10 goes 5, then 3,
	 * and returns 3. Zero or negative n returns 0.
	 */
	public static final int isqrt(int n) {
		if (flagB != IntegrityTable.values[19]) {
			return 0;
		}
		long estimate = 0L;
		if (n > 0) {
			long start = 1L;
			for (estimate = (start + n / start) / 2L; estimate * estimate > n; estimate = (estimate + n / estimate) / 2L) {
			}
		}
		return (int) estimate;
	}
	
	/**
	 * Example: -1 becomes 255 and -128 becomes 128; non-negative bytes are unchanged.
	 */
	public static int unsignedByte(byte b) {
		if (flagB != IntegrityTable.values[19]) {
			return 0;
		}
		int sgn = b;
		if (b < 0) {
			sgn = sgn & 255;
		}
		return sgn;
	}
	
	/**
	 * The strip is split into 12 equal cells and the last one (index 11) is queued at x, y,
	 * top-left anchored.
	 */
	public static void drawHeartIcon(int imageId, int x, int y) {
		if (flagA != IntegrityTable.values[18]) {
			return;
		}
		Image img = getImage(imageId);
		int width = img.getWidth() / 12;
		int height = img.getHeight();
		queueSprite(imageId, x, y, 11 * width, 0, width, height, 20, (byte) 0, 150);
	}
	
	/**
	 * The strip is split into 11 equal cells and the last one (index 10) is queued, anchored
	 * bottom-left.
	 */
	public static void drawStarIcon(int imageId, int x, int y) {
		if (flagB != IntegrityTable.values[19]) {
			return;
		}
		Image img = getImage(imageId);
		int height = img.getWidth() / 11;
		int width = img.getHeight();
		queueSprite(imageId, x, y, 10 * height, 0, height, width, 36, (byte) 0, 150);
	}
	
	/**
	 * Negative numbers draw as 0, and 0 still draws one digit. The strip is split into div cells,
	 * with digit d in cell d and cell 10 drawn at x when inverted is set.
	 */
	public static void drawNumber(int imageId, int number, int x, int y, int anchor, int gap, int div, boolean inverted) {
		if (flagA != IntegrityTable.values[18]) {
			return;
		}
		Image img = getImage(imageId);
		if (number < 0) {
			number = 0;
		}
		int i = 0;
		// Ten places hold any non-negative int; digits are stored least significant first.
		int[] digits = new int[10];
		do {
			digits[i] = number % 10;
			number /= 10;
			i++;
		} while (number > 0);
		int divisor = img.getWidth() / div;
		int height = img.getHeight();
		// Anchor 1 centres the number and 8 right-aligns it. For example, 3 digits with a 10 px
		// cell and gap 2 shift x left by 36 for anchor 8. The shifted x is then the top-left one.
		switch (anchor) {
			case 1:
				x -= (i * (divisor + gap)) / 2;
				anchor = 20;
				break;
			case 8:
				x -= i * (divisor + gap);
				anchor = 20;
				break;
		}
		if (inverted) {
			queueSprite(imageId, x, y, 10 * divisor, 0, divisor, height, anchor, (byte) 0, 1500);
		}
		// Digits start one step right of x, leaving the first step for the cell-10 image, and are
		// drawn most significant first.
		int pos = x + (gap + divisor);
		for (int idx2 = i - 1; idx2 >= 0; idx2--) {
			queueSprite(imageId, pos, y, digits[idx2] * divisor, 0, divisor, height, anchor, (byte) 0, 1500);
			pos += gap + divisor;
		}
	}
	
	/**
	 * Queues the text twice with the same clip: first in color 0, then one pixel up and left in
	 * shadowColor; mainColor goes into the extra field of both.
	 */
	public static void queueTextShadow(String str, int x, int y, int anchor, int shadowColor, int mainColor, int srcX, int srcY, int srcW, int srcH) {
		if (flagA != IntegrityTable.values[18]) {
			return;
		}
		queueText(DRAW_TEXT, str, x, y, anchor, 0, mainColor, srcX, srcY, srcW, srcH);
		queueText(DRAW_TEXT, str, x - 1, y - 1, anchor, shadowColor, mainColor, srcX, srcY, srcW, srcH);
	}

}
