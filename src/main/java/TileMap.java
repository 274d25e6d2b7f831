import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map tiles live in a column-major byte array; each byte holds an image index in its low 6 bits
 * and a variant in bits 6-7, and -1 marks an empty cell. Drawing goes through a wrap-around cache
 * image, so only tiles that newly scroll into view are redrawn.
 */
public final class TileMap {
	public static final byte DEFAULT_MODE = 0;
	static LevelScreen game;

	static int SCREEN_WIDTH;
	static int SCREEN_HEIGHT;
	static byte tileWidth; // Tile width in pixels
	static byte tileHeight; // Tile height in pixels
	/**
	 * mapSize[0] is columns and mapSize[1] is rows; a cell's index is col * mapSize[1] + row, e.g.
	 * with 8 rows and 24 px tiles, pixel (50, 30) is col 2, row 1, index 17.
	 */
	static short[] mapSize = new short[2]; // Map size in tiles
	String[] tileNames; // Tile Names used for identifying the tiles
	static short[] tileTypes; // Flags used to identify the different types of
								// tiles
	static int cameraX;
	static int cameraY;

	/**
	 * Pixel bounds of the last tile hit by hitTest or hitTestVertical, always aligned to tile
	 * edges.
	 */
	static short hitLeft;
	static short hitRight;
	static short hitTop;
	static short hitBottom;

	short[][] layers = null; // Backgrounds

	static byte[] tiles;
	static byte[] buffer = null;
	static byte[] scratch = null;
	static boolean initialized = true;

	static byte mode = DEFAULT_MODE;
	Image cacheImage;
	int cacheWidth, cacheHeight;
	boolean cacheDirty;
	int cacheOriginX, cacheOriginY;
	int cacheEndX, cacheEndY;
	static Graphics cacheGraphics;
	byte mapIndex;
	int mapHeightPx, mapWidthPx;
	boolean visible;

	public void unload() {
		byte[][][] b1, b2;

		// ENGINE
		tiles = null;
		tileTypes = null;
		mapSize = null;
		tileNames = null;
		layers = null;
		b1 = new byte[32][][];
		b2 = new byte[32][][];

		System.gc();
	}

	/**
	 * The minimum is applied after the maximum, so on a map narrower than 240 px cameraX ends
	 * negative. cameraY may reach -33, above the map; drawCachedRegion paints such areas black.
	 */
	public void centerCamera() {
		cameraX = game.player.posX > SCREEN_WIDTH / 2 ? game.player.posX
				- SCREEN_WIDTH / 2 : 0;
		cameraY = game.player.posY > SCREEN_HEIGHT / 2 ? game.player.posY
				- SCREEN_HEIGHT / 2 : 0;
		cameraX = Math.max(0, cameraX);
		cameraX = Math.min(mapWidthPx - 240, cameraX);
		cameraY = Math.max(-33, cameraY);
		cameraY = Math.min(mapHeightPx - 320, cameraY);
	}

	public TileMap(int width, int height, LevelScreen game) {
		this.SCREEN_WIDTH = width;
		this.SCREEN_HEIGHT = height;

		setCamera(0, 0);

		this.game = game;
	}

	public static void setCamera(int cx, int cy) {
		cameraX = cx;
		cameraY = cy;
	}

	public static byte remapByte(byte b) {
		byte newValue = -1;
		switch (b) {
		case 0:
			newValue = 45;
			break;
		case 1:
			newValue = 46;
			break;
		case 2:
			newValue = 47;
			break;
		case 3:
			newValue = 48;
			break;
		case 7:
			newValue = 49;
			break;
		}
		return newValue;
	}

	public void drawHud() {
		int imgw = Collision.getImage(50).getWidth();
		int imgh = Collision.getImage(50).getHeight();
		int x = cameraX + SCREEN_WIDTH / 2;
		int y = cameraY;

		Collision.queueImage(50, x, y, Graphics.TOP | Graphics.HCENTER,
					 (byte) 0, 1490);

		Collision.drawNumber(58, game.player.lives, x - 58,
				y + 8, Graphics.TOP | Graphics.LEFT, 0, 10, false);
		Collision.drawNumber(58, game.score, x - 33,
				y + 17, Graphics.TOP | Graphics.LEFT, 0, 10, false);
		Collision.drawNumber(58, game.enemyTotal  - game.killCount,
				x + 62, y + 9, Graphics.TOP | Graphics.LEFT, 0, 10, false);
	}

	/**
	 * Order matters: tileNames must be read before images load, and mapWidthPx/mapHeightPx must be
	 * set before centerCamera clamps against them.
	 */
	public void loadLevel(int level) {
		mapIndex = (byte) level;
		unload();

		readMapFile(mapIndex + ".dat");

		Collision.loadBankImages(tileNames, 1);

		mapWidthPx = mapSize[0] * tileWidth;
		mapHeightPx = mapSize[1] * tileHeight;
		ensureCacheImage();

		centerCamera();
	}

	public void onUpdate() {

	}

	public void render(Graphics g) {

	}

	public void renderOverlay(Graphics g) {

	}

	public void drawVisibleTiles() {
		int mapIndex = (cameraX / tileWidth) * mapSize[1] + (cameraY / tileHeight);
		int drawX = 0;
		int drawY = 0;
		int numRows = (SCREEN_WIDTH / tileWidth) + 2;
		int numCols = (320 / tileHeight) + 2;
		for (int i = 0; i < numRows; i++) {
			int rowStartIndex = mapIndex + (i * mapSize[1]);

			for (int s = rowStartIndex; s < rowStartIndex + numCols; s++) {

				if (s < tiles.length && s >= 0) {
					if (tiles[s] != -1) {
						
						int tileID = tileIndex(tiles[s]);
						drawY = (s / mapSize[1]) * (tileHeight); // get y pixels
						drawX = (s % mapSize[1]) * (tileWidth); // get x pixels
						int alpha = 10;
						int flip = 0;

						switch (tileVariant(tiles[s])) {
						case 0:
							flip = 0;
							break;
						case 1:
							flip = 1;
							break;
						case 2:
							flip = 2;
							break;
						case 3:
							flip = 3;
							break;
						}
						Collision.queueSprite(
								200 + tileID, drawY,
								drawX, 0, 0, tileWidth, tileHeight,
								(Graphics.TOP | Graphics.LEFT), (byte) flip, alpha);
					} else {
						Collision.queueShape((byte) 1, (s / mapSize[1]) * (tileHeight),
								(s % mapSize[1]) * (tileWidth), tileWidth, tileHeight, true, Graphics.TOP | Graphics.LEFT,
								0, 10);
					}
				} else {
					Collision.queueShape((byte) 1, (s / mapSize[1]) * (tileHeight), (s % mapSize[1]) * (tileWidth), tileWidth, tileHeight, 
							true, Graphics.TOP | Graphics.LEFT, 0, 10);
				}
			}
		}
	}

	public void paintMap(Graphics g) {
		if (tiles != null) {
			drawMap(g, cameraX, cameraY);
		}
		drawHud();
	}

	/**
	 * Tests up to three points along the left or right edge of a box, going
	 * upwards from y.
	 * 
	 * @return False if a tile of the given type was hit, otherwise true.
	 */
	public boolean hitTest(int x, final int y, final int width, int height, boolean left,
			final short[][] s2dArray, final boolean flag, final byte type) {
		if (tiles == null) {
			return true;
		}
		int start;
		if (height <= 5) {
			start = 0;
		} else {
			start = 2;
		}

		// For height <= 5 the points at y and 5 px above it are tested.
		int offset = start;
		int checked = 0;
		int counter = 0;
		int divisions = 3;

		// Pick the left or right edge
		int edgeX = x + (left ? 0 : width);

		while (counter < divisions) {

			int testY = y - offset;

			byte tile = tileAt(edgeX, testY);

			if (tile != -1
					&& Collision.testBit(tileTypes[tileIndex(tile)], type)) {
				TileMap.hitLeft = (short) (edgeX /  tileWidth * tileWidth);
				TileMap.hitRight = (short)(hitLeft + tileWidth);
				TileMap.hitTop = (short) (testY / tileHeight * tileHeight);
				TileMap.hitBottom = (short) (testY / tileHeight * tileHeight
						+ tileHeight);
				
				// For type 13 the tile name is parsed as a number, so such tiles need numeric
				// names or parseInt throws.
				if (type == 13) {
					int tileNum = tileIndex(tile);
					int mapNumber = Integer.parseInt(tileNames[tileNum]);
					byte tileByte = mapCodeToTile(mapNumber);
					if (tileByte != -1){
						// The +1 moves the point inside the hit tile, because hitLeft and hitTop
						// lie on its top-left corner.
						setTile(hitLeft + 1, hitTop + 1, tileByte);
					}
				}
				return false;
			}
			checked++;

			if (height <= 5) {
				// if height is small, just check one more point
				counter = (offset == 5) ? divisions : divisions - 1;
				offset = 5;
				continue;
			}
			// increment point
			offset = Math.min(offset + height / (divisions - 1), height);
			counter++;
		}

		if (checked == divisions) {
			return true;
		}
		return true;
	}

	private int indexOfName(String name) {
		for (int i = 0; i < tileNames.length; i++) {
			if (tileNames[i].equals(name)) {
				return i;
			}
		}
		System.out.println("can't find index");
		return -1;
	}

	/**
	 * x and y are pixels. The new byte carries no variant bits, and a name that is not
	 * found stores -1, which makes the cell empty. The cache is only touched when the cell is on
	 * screen.
	 */
	void setTile(int x, int y, byte newVal) {
		int tileVal = indexOfName("" + newVal);
		byte tileByte = (byte) tileVal;
		int mapIndex = (x / tileWidth) * mapSize[1] + (y / tileHeight);
		tiles[mapIndex] = tileByte;
		if (Collision.isVisible(x, y, 24, 24,
				Graphics.TOP | Graphics.LEFT)) {
			drawTileRange(cacheGraphics, x / tileWidth,
					y / tileHeight, x / tileWidth, y / tileHeight);
		}
	}

	/**
	 * Codes not listed give -1, and callers then leave the tile unchanged.
	 */
	private byte mapCodeToTile(int mapNumber) {
		int newTile = -1;
		switch (mapNumber){
		case 0: newTile = 85;
				break;
		case 85: 
		case 12:
		case 18:
		case 19: 
		case 27:
		case 10: 
				newTile = 86;
						break;
		case 23:
				newTile = 18;
						break;
		case 24:
				newTile = 19;
						break;
		case 26:
				newTile = 27;
						break;
		case 13:
				newTile = 87;
						break;
		case 51:
				newTile = 88;
						break;
		case 65:
				newTile = 67;
						break;
		case 41:
				newTile = 89;
						break;
		case 43:
				newTile = 44;
						break;
		case 62:
				newTile = 66;
						break;
		}
		return (byte) newTile;
	}
	

	/**
	 * Tests up to three points along a horizontal line of a box for tiles of
	 * the given type.
	 * 
	 * @param x
	 *            Left pixel of the tested line
	 * @param y
	 *            Vertical pixel position
	 * @param width
	 *            Width of the tested line
	 * @param height
	 *            Vertical offset subtracted from y when below is set
	 * @param below
	 *            If true then the line is tested at y minus height.
	 * @return False if a tile of the given type was hit, otherwise true.
	 */
	public boolean hitTestVertical(final int x, final int y, final int width,
			final int height, final boolean below, final short[][] s2dArray,
			final boolean flag, final byte type) {
		if (tiles == null) {
			return true;
		}

		int k = 0;
		int checked = 0;
		int counter = 0;
		int divisions = 3;

		int testY = below ? (y - height) : y;

		while (counter < divisions) {

			int i4 = x + k;

			int t = tileAt(i4, testY);

			// If tile is within map and blocked then stop
			if (t != -1
					&& Collision.testBit(tileTypes[tileIndex(t)], type)) {
				TileMap.hitLeft = (short) (i4 / tileWidth * tileWidth);
				TileMap.hitRight = (short)(hitLeft + tileWidth);
				TileMap.hitTop = (short) (testY / tileHeight * tileHeight);
				TileMap.hitBottom = (short) (testY / tileHeight * tileHeight
						+ tileHeight);

				if (type == 13) {
					int tileNum = tileIndex(t);
					int mapNumber = Integer.parseInt(tileNames[tileNum]);
					byte tileByte = mapCodeToTile(mapNumber);
					if (tileByte != -1){
						setTile(hitLeft + 1, hitTop + 1, tileByte);
					}
				}
				return false;
			}
			checked++;
			if (width <= 5) {
				// if width is small, just check one more point
				counter = (k == 5) ? divisions : divisions - 1;
				k = 5;
				continue;
			}
			// increment point
			k = Math.min(k + (width / (divisions - 1)), width);
			counter++;
		}

		if (checked == divisions) {
			return true;
		}
		return true;
	}

	/**
	 * Takes pixels; anything outside the map returns -1, the same as an empty cell. tiles must be
	 * non-null.
	 */
	private byte tileAt(final int x, final int y) { // Receives pixel values
		if (x < 0 || y < 0 || x >= tileWidth * mapSize[0]
				|| y >= tileHeight * mapSize[1]) {
			return -1;
		} else {
			// translate x and y from pixel dimensions into tile dimensions
			// find the index now given that we got tile represented row& col
			int position = (x / tileWidth) * mapSize[1] + (y / tileHeight); 
			
			if (position >= 0 && position < tiles.length) {
				return tiles[position];
			} else {
				return -1;
			}
		}
	}

	/**
	 * Bits 6-7 also survive sign extension, e.g. byte 0xC3 (-61) gives variant 3 and index 3.
	 */
	public static int tileVariant(final int x) {
		return (x >> 6) & 0x3;
	}

	public static int tileIndex(final int x) {
		return (x & 0x3f);
	}

	/**
	 * File layout: column count, row count, tile width, tile height (one byte each), then
	 * columns*rows tile bytes, then a short name count and, per name, a length byte, the name
	 * bytes and a short flag set.
	 */
	public void readMapFile(String filename) {
		// Fields read before a failure keep their values, because the IOException is only printed.
		tiles = null; // Disable drawing the map while the map is processed
		tileTypes = null;
		mapSize = new short[2];

		DataInputStream in = new DataInputStream(getClass()
				.getResourceAsStream(filename));
		try {
			// Load the Map bounds
			mapSize[0] = (short) Collision.unsignedByte(in.readByte());
			mapSize[1] = (short) Collision.unsignedByte(in.readByte());

			// Load the tile size
			tileWidth = in.readByte();
			tileHeight = in.readByte();

			// Load the tile map
			tiles = new byte[mapSize[0] * mapSize[1]];
			in.readFully(tiles);

			// Load the tile Names
			int numNames = in.readShort();
			tileNames = new String[numNames]; // Make sure the tileNames is the
												// right size
			tileTypes = new short[numNames]; // Make sure tileTypes is the right
												// size

			for (int a = 0; a < numNames; a++) {
				// The length byte is signed, so a name must be at most 127 bytes long.
				byte[] buffer = new byte[in.readByte()];
				in.readFully(buffer);
				String tileName = new String(buffer);
				tileNames[a] = tileName;
				tileTypes[a] = in.readShort();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			in.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Runs only while no cache exists, so the cache is created once and kept across levels.
	 */
	void ensureCacheImage() {
		if (cacheImage == null) {
			cacheDirty = true;
			// The cache geometry and setTile's on-screen check both use 24 px tiles; this
			// overrides the sizes read from the map file.
			this.tileWidth = this.tileHeight = 24;
			// Screen size rounded down to whole tiles plus three tiles, e.g. 240 gives 312 (13
			// tiles), which is exactly the inclusive span drawMap keeps (first visible tile + 10 +
			// 2).
			cacheWidth = SCREEN_WIDTH - (SCREEN_WIDTH % tileWidth) + (tileWidth * 3);
			cacheHeight = SCREEN_HEIGHT - (SCREEN_HEIGHT % tileHeight) + (tileHeight * 3);
			cacheImage = Image.createImage(cacheWidth, cacheHeight);
		}
	}
	
	void drawCachedRegion(Graphics g, int x, int y, int w, int h,
			int viewX, int viewY) {
		// Coordinates are world pixels, offset by the camera.
		g.setClip(viewX + cameraX, viewY + cameraY, w, h);
		g.drawImage(cacheImage, viewX + cameraX - x,
				viewY + cameraY - y, Graphics.TOP | Graphics.LEFT);
		
		g.setClip(cameraX, cameraY, SCREEN_WIDTH, SCREEN_HEIGHT);
		// clip displays where the map is visible
		if (cameraX < 0) {// left
			g.setColor(0);
			g.fillRect(cameraX, cameraY, -cameraX, SCREEN_HEIGHT);
		}
		if (cameraY < 0) {// up
			g.setColor(0);
			g.fillRect(cameraX, cameraY, SCREEN_WIDTH, -cameraY);
		}
	}

	void drawMap(Graphics g, int tX, int tY) {
		cacheGraphics = cacheImage.getGraphics();
		// start tiles at
		int directionX, directionY;
		int lastTileX, lastTileY;

		directionX = tX / tileWidth;

		lastTileX = directionX + SCREEN_WIDTH / tileWidth + (2);

		directionY = tY / tileHeight;

		lastTileY = directionY + SCREEN_HEIGHT / tileHeight + (2);

		if (cacheDirty) {
			cacheDirty = false;

			drawTileRange(cacheGraphics, directionX, directionY, lastTileX,
					lastTileY);
			cacheOriginX = directionX;
			cacheOriginY = directionY;
			cacheEndX = lastTileX;
			cacheEndY = lastTileY;
		}

		// Only the columns that moved into view are drawn, and they overwrite the cache slots of
		// columns that left it.
		if (cacheOriginX != directionX) {
			int startX, endX;
			if (cacheOriginX < directionX) {
				startX = cacheEndX + 1;
				endX = lastTileX;
			} else {
				startX = directionX;
				endX = cacheOriginX - 1;
			}
			drawTileRange(cacheGraphics, startX, directionY, endX,
					lastTileY);
			cacheOriginX = directionX;
			cacheEndX = lastTileX;
		}

		if (cacheOriginY != directionY) {
			int startY, endY;
			if (cacheOriginY < directionY) {
				startY = cacheEndY + 1;
				endY = lastTileY;
			} else {
				startY = directionY;
				endY = cacheOriginY - 1;
			}
			drawTileRange(cacheGraphics, directionX, startY, lastTileX,
					endY);
			cacheOriginY = directionY;
			cacheEndY = lastTileY;
		}
		// The view may wrap past the cache edge, so it is drawn in up to four pieces. E.g.
		// cacheWidth 312 and tX 100 give a 212 px strip from cache x 100, then a 28 px strip from
		// cache x 0.
		int startX = (tX) % cacheWidth;
		int startY = (tY) % cacheHeight;
		int endX = (tX + SCREEN_WIDTH) % cacheWidth;
		int endY = (tY + SCREEN_HEIGHT) % cacheHeight;
		if (endX > startX) {
			if (endY > startY) {
				drawCachedRegion(g, startX, startY, SCREEN_WIDTH,
						SCREEN_HEIGHT, 0, 0);
			} else {
				drawCachedRegion(g, startX, startY, SCREEN_WIDTH,
						SCREEN_HEIGHT - endY, 0, 0);
				drawCachedRegion(g, startX, 0, SCREEN_WIDTH, endY, 0,
						SCREEN_HEIGHT - endY);
			}
		} else {
			if (endY > startY) {
				drawCachedRegion(g, startX, startY, SCREEN_WIDTH - endX,
						SCREEN_HEIGHT, 0, 0);
				drawCachedRegion(g, 0, startY, endX, SCREEN_HEIGHT,
						SCREEN_WIDTH - endX, 0);

			} else {
				drawCachedRegion(g, startX, startY, SCREEN_WIDTH - endX,
						SCREEN_HEIGHT - endY, 0, 0);
				drawCachedRegion(g, startX, 0, SCREEN_WIDTH - endX, endY, 0,
						SCREEN_HEIGHT - endY);
				drawCachedRegion(g, 0, startY, endX, SCREEN_HEIGHT - endY,
						SCREEN_WIDTH - endX, 0);
				drawCachedRegion(g, 0, 0, endX, endY, SCREEN_WIDTH - endX,
						SCREEN_HEIGHT - endY);
			}
		}

	}

	void drawTileRange(Graphics g, int tx1, int ty1, int tx2,
			int ty2) {
		// Cache positions wrap modulo the cache size, so a tile always lands in the same cache
		// slot wherever the camera is.
		int py = ty1 * tileHeight % cacheHeight;

		for (int y = ty1; y <= ty2; y++) {
			int px = tx1 * tileWidth % cacheWidth;
			for (int x = tx1; x <= tx2; x++) {
				byte tileByte = tileAt(x * tileWidth, y * tileHeight);
				int tileID = tileIndex(tileByte);
				int flip = tileVariant(tileByte);

				// For -1 the derived index and variant go unused; the cell is filled black.
				if (tileByte != -1) {
					Collision.drawSpriteRegion(g, 200
							+ (tileID), px, py, 0, 0,
							tileWidth, tileHeight, (Graphics.TOP | Graphics.LEFT), flip);
				} else {
					g.setColor(0);
					g.fillRect(px, py, tileWidth, tileHeight);
				}
				px += tileWidth;
				if (px >= cacheWidth) {
					px -= cacheWidth;
				}
			}
			py += tileHeight;
			if (py >= cacheHeight) {
				py -= cacheHeight;
			}
		}
	}

}
