/*
 * Places blocks and bonus items from short[] records, advances their hit and destroy states, and
 * queues their drawing through Collision. It also runs shared effects, each stored as an int[20]
 * in a static Vector. addEffect appends an effect, updateEffects advances each one once per call,
 * and drawEffects queues each one for drawing. Updating moves projectiles through moveEffect
 * against the tile map, lets bursts damage levelScreen.enemies, and removes effects once they
 * finish. The static methods read levelScreen, so a Sprite must have been constructed first.
 */
import java.util.Vector;

public class Sprite extends Actor{
	public final static byte OBJ_0				= 0;
	public final static byte OBJ_1				= 1;
	/**
	 * Shared by every Sprite and by the static effect methods. Each constructor overwrites it, so
	 * the most recently constructed Sprite decides which screen all of them see.
	 */
	static LevelScreen levelScreen;
	boolean changed;
	byte mode;
	public final static byte OBJ_1B			= 1;
	public final static byte OBJ_2				= 2;
	public final static byte OBJ_3				= 3;
	public final static byte OBJ_4				= 4;
	public final static byte OBJ_5				= 5;
	public final static byte OBJ_6				= 6;
	public final static byte OBJ_7				= 7;
	public final static byte OBJ_8				= 8;
	public final static byte OBJ_9				= 9;
	public final static byte OBJ_10			= 10;
	public final static byte OBJ_11			= 11;
	public final static byte OBJ_12		    = 12;
	public final static byte OBJ_13			= 13;
	public final static byte OBJ_14			= 14;
	public final static byte OBJ_15			= 15;
	public final static byte OBJ_16			= 16;
	public final static byte OBJ_17			= 17;
	public final static byte OBJ_18			= 18;
	public final static byte OBJ_19			= 19;
	public final static byte OBJ_20			= 20;
	public final static byte OBJ_21			= 21;
	public final static byte OBJ_22			= 22;
	public final static byte OBJ_23			= 23;
	public final static byte OBJ_24			= 24;
	public final static byte OBJ_25		= 25;
	public final static byte OBJ_26		= 26;
	// Bonus items
	public final static byte OBJ_27			= 27;
	public final static byte OBJ_28			= 28;
	public final static byte OBJ_29			= 29;
	public final static byte OBJ_30			= 30;
	public final static byte OBJ_31			= 31;
	public final static byte OBJ_32			= 32;
	public final static byte OBJ_33			= 33;
	public final static byte OBJ_34			= 34;
	public final static byte OBJ_35			= 35;
	public final static byte OBJ_36			= 36;
	public final static byte OBJ_40			= 40;
	public final static byte OBJ_42			= 42;
	static Vector objects			= new Vector();
	static Vector particles			= new Vector();
	/**
	 * Every effect spawned inside this class goes into this list, whatever list the caller is
	 * updating: wall hits, explosions, flashes and spawned enemies.
	 */
	static Vector effects			= new Vector();

	/**
	 * The hits still left before destruction. MODE_HIT decrements it, and MODE_IDLE picks the
	 * frame from it.
	 */
	int stepCount;
	static boolean[] unusedFlags = new boolean[10];
	public final static byte ITEM_0			= 0;
	public final static byte ITEM_1			= 1;
	public final static byte ITEM_2			= 2;
	public final static byte ITEM_3			= 3;
	public final static byte ITEM_4			= 4;
	public final static byte ITEM_5			= 5;
	public final static byte ITEM_6			= 6;
	public final static byte ITEM_7			= 7;
	public final static byte ITEM_8			= 8;
	public final static byte ITEM_9			= 9;
	public final static byte ITEM_10			= 10;
	public Sprite(LevelScreen ls){
		levelScreen = ls;
	}
	/**
	 * data holds x, y and type, and the position is used as given. Only OBJ_27 to OBJ_36 get an 18
	 * by 18 box. Other types keep their width and height, which are zero on a fresh object.
	 */
	public void initBonus(short[] data){
		posX			= data[0];
		posY			= data[1];
		type			= (byte)data[2];
		switch (type){
		 // Bonus items
		case OBJ_27:
		case OBJ_28:
		case OBJ_29:
		case OBJ_30:
		case OBJ_31:
		case OBJ_32:
		case OBJ_33:
		case OBJ_34:
		case OBJ_35:
		case OBJ_36: width = 18; height = 18; break;
		}
		setState(MODE_IDLE);
	}

	public void spawn(short[] data){
		// x snaps down to a multiple of 24 and y to the next multiple below. For example, data
		// (50, 30) gives posX 48 and posY (1+1)*24 = 48. Integer division truncates toward zero,
		// so negative coordinates snap toward zero.
		posX			= (short)(data[0]/24*24);
		posY			= (short)((data[1]/24+1)*24);
		type			= (byte)data[2];
		switch (type){
		// Objects
		case OBJ_8: width = 48; height = 24; stepCount = 4; break;
		case OBJ_9: width = 24; height = 24; stepCount = 1; break;
		case OBJ_10: width = 48; height = 24; stepCount = 1; break;
		case OBJ_11: width = 48; height = 24; stepCount = 1; break;
		case OBJ_12: width = 48; height = 48; stepCount = 1; break;
		// OBJ_24 is 48 tall but is drawn as two 24-high copies, so it is raised one cell. It gets
		// no stepCount, so the field stays at its default of 0.
		case OBJ_24: width = 48; height = 48; posY -= 24; break;
		}
		setState(MODE_IDLE);
	}

	public void reset(){

	}

	/**
	 * Picks a sheet id, source rectangles and draw mode by type, then queues the image at depth 36
	 * for duration 30. Mode 1 indexes frames[frame], so frame must stay within that type's table.
	 */
	public void draw(){
		// A negative frame hides the object.
		if (frame < 0) return;
		int spriteId = -1;
		int drawMode		= 0;
		int[][] frames		= null;
		switch (type){
		case OBJ_8:
			spriteId		= 39;
			// Rows are stacked 24 px apart. updateState only ever sets frames 0 to 3 for this
			// type.
			frames			= new int[][]{{0, 0, 48, 24},{0, 24, 48, 24},{0, 48, 48, 24},{0, 72, 48, 24},{0, 96, 48, 24}};
			drawMode		= 1;
			break;
		case OBJ_9:
			spriteId		= 40;
			frames			= new int[][]{{0, 0, 24, 24},{0, 24, 24, 24},{0, 48, 24, 24},{0, 72, 24, 24}};
			drawMode		= 1;
			break;
		case OBJ_10:
			spriteId		= 41;
			frames			= new int[][]{{0, 0, 48, 24},{0, 24, 48, 24},{0, 48, 48, 24},{0, 72, 48, 24}};
			drawMode		= 1;
			break;
		case OBJ_11:
			spriteId		= 42;
			frames			= new int[][]{{0, 0, 48, 24},{0, 24, 48, 24},{0, 48, 48, 24},{0, 72, 48, 24}};
			drawMode		= 1;
			break;
		case OBJ_12:
			spriteId		= 43;
			frames			= new int[][]{{0, 0, 48, 48},{0, 48, 48, 48},{0, 96, 48, 48},{0, 144, 48, 48}};
			drawMode		= 1;
			break;
		case OBJ_24:
			spriteId		= 97;
			drawMode		= 2;
			break;
		// Bonus items
		case OBJ_27:
			spriteId			= 67;
			frames				= new int[][]{{0, 0, 17, 23},{17, 1, 17, 22},{34, 3, 17, 20}};
			drawMode			= 1;
			// Bonus items ignore the state frame and cycle through their three rectangles from the
			// screen's frame counter. For example, a counter of 7 gives frame 1.
			frame = (byte)(levelScreen.frameCounter % 3);
			break;
		case OBJ_28:
			spriteId			= 68;
			frames				= new int[][]{{0, 0, 17, 23},{17, 1, 17, 22},{34, 3, 17, 20}};
			drawMode			= 1;
			frame = (byte)(levelScreen.frameCounter % 3);
			break;
		case OBJ_29:
			spriteId			= 69;
			frames				= new int[][]{{0, 0, 20, 21},{20, 0, 20, 21},{40, 0, 20, 21}};
			drawMode			= 1;
			frame = (byte)(levelScreen.frameCounter % 3);
			break;
		case OBJ_30:
			spriteId			= 70;
			frames				= new int[][]{{0, 0, 22, 21},{22, 0, 22, 21},{44, 0, 22, 21}};
			drawMode			= 1;
			frame = (byte)(levelScreen.frameCounter % 3);
			break;
		case OBJ_31:
			spriteId			= 71;
			frames				= new int[][]{{0, 0, 14, 20},{14, 0, 14, 20},{28, 0, 14, 20}};
			drawMode			= 1;
			frame = (byte)(levelScreen.frameCounter % 3);
			break;
		case OBJ_32:
			spriteId			= 72;
			frames				= new int[][]{{0, 0, 19, 19},{19, 0, 19, 19},{38, 0, 19, 19}};
			drawMode			= 1;
			frame = (byte)(levelScreen.frameCounter % 3);
			break;
		case OBJ_33:
			spriteId			= 73;
			frames				= new int[][]{{0, 0, 20, 22},{20, 0, 20, 22},{40, 0, 20, 22}};
			drawMode			= 1;
			frame = (byte)(levelScreen.frameCounter % 3);
			break;
		case OBJ_34:
			spriteId			= 74;
			frames				= new int[][]{{0, 0, 23, 16},{23, 0, 23, 16},{46, 0, 23, 16}};
			drawMode			= 1;
			frame = (byte)(levelScreen.frameCounter % 3);
			break;
		case OBJ_35:
			spriteId			= 75;
			frames				= new int[][]{{0, 0, 20, 22},{20, 0, 20, 22},{40, 0, 20, 22}};
			drawMode			= 1;
			frame = (byte)(levelScreen.frameCounter % 3);
			break;
		case OBJ_36:
			spriteId			= 76;
			frames				= new int[][]{{0, 0, 21, 15},{21, 0, 21, 15},{42, 0, 21, 15}};
			drawMode			= 1;
			frame = (byte)(levelScreen.frameCounter % 3);
			break;
		}
		switch (drawMode){
		case 0:	Collision.queueImage(spriteId, posX, posY, 36, (byte)0, 30);break;
		case 1: Collision.queueSpriteInts(spriteId, posX, posY, frames[frame], 36, (byte)0, 30); break;
		// The same image is queued twice: once at posY with transform byte 2, and once 24 px
		// higher untransformed.
		case 2:
			Collision.queueImage(spriteId, posX, posY, 36, (byte)2, 30);
			Collision.queueImage(spriteId, posX, posY-24, 36, (byte)0, 30); break;
		}
	}

	/**
	 * Only records the request and clears timer. The switch happens on the next updateState, which
	 * clears timer again.
	 */
	public void setState(byte mode){
		timer				= 0;
		nextState			= mode;
	}

	/**
	 * Applies any pending state, then sets the frame for the current state.
	 */
	public void updateState(){
		if (nextState != state){
			state		= nextState;
			timer		= 0;
		}
		switch (state){
		// The frame rises as stepCount falls. For OBJ_8, stepCount 3 shows frame 0 and stepCount 0
		// shows frame 3, while 4 keeps the current frame. Other types show frame 0 at 1 and frame
		// 1 at 0.
		case MODE_IDLE:
			if (type == OBJ_8){
				switch (stepCount){
				case 0: frame = 3; break;
				case 1: frame = 2; break;
				case 2: frame = 1; break;
				case 3: frame = 0; break;
				}
				break;
			}
			switch (stepCount){
			case 0: frame = 1; break;
			case 1: frame = 0; break;
			}
			break;
		// This case runs on every update. For OBJ_8 it requests the end banner only while
		// currentScreen is STATE_PLAY.
		case MODE_DESTROYED:
			if (type != OBJ_8){
				frame = 2;
				break;
			}
			frame = 3;
			if (GameCanvas.currentScreen == GameCanvas.STATE_PLAY) GameCanvas.switchScreenWithFlag(GameCanvas.STATE_END_BANNER,false);
			break;
		// Lasts two updates. timer is 0 on entry, and the second increment moves on. An OBJ_8 with
		// stepCount 4 survives four hits and is destroyed on the fifth, when stepCount drops to
		// -1.
		case MODE_HIT:
			if (type == OBJ_8){
				// On the first update of a hit, OBJ_8 adds an OBJ_40 effect and plays sound 4,
				// except when no steps remain.
				if ((timer == 0) && (stepCount != 0)){
					addEffect(effects, 40, 0, 0, 0, 0, 0, 0, false, 0);
					Audio.playSound(4);
				}
			} else frame = 3;
			if (++timer == 2){
				if (--stepCount < 0){
					// Passing false stores 1 in slot 10, so this OBJ_23 burst is drawn but skips
					// enemy damage in updateEffects.
					addEffect(effects, 23, posX+width/2, posY-height/2, 0, 0, 0, 0, false, 0);
					Audio.playSound(1);
					setState(MODE_DESTROYED);
				}else setState(MODE_IDLE);
			}
			break;
		}
	}
	public void onTouch(int x, int y){}

	// Slots: 0 type, 1 x, 2 y, 3 width, 4 height, 5 counter, 6 frame, 7 direction,
	// 8 step, 9 draw transform, 10 zero when the effect damages enemies
	public static void addEffect(Vector list, int type, int x, int y, int width, int height, int dir, int param, boolean ignoreTiles, int ft){
		// Slots above 10 stay zero here.
		int[] effect = new int[20];
		effect[0]	= type;
		effect[1]	= x;
		effect[2]	= y;
		effect[3]	= width;
		effect[4]	= height;
		effect[7]	= dir;
		effect[5]	= 0;
		// OBJ_6 and OBJ_7 start on the frame given by dir, so dir must be 0 or 1 to match their
		// two rectangles. All other types start on frame 0.
		effect[6]	= ((type == OBJ_6) || (type == OBJ_7))?dir:0;
		effect[8] = param;
		// The flag is stored inverted. true gives 0, the value that OBJ_4, OBJ_5 and OBJ_23 need
		// before they damage enemies.
		effect[10] = (ignoreTiles)?(byte)0:(byte)1;
		effect[9]	= ft;
		// Projectile types take their frame and transform from the direction, and OBJ_21 uses
		// frame 2 for horizontal travel. A direction outside 0 to 3 keeps frame 0 and the passed
		// ft.
		switch (type){
		case OBJ_1:
		case OBJ_18:
		case OBJ_19:
		case OBJ_20:
		case OBJ_21:
			switch (effect[7]){
			case 0:
				effect[6] = (byte)((type == OBJ_21)?2:1);
				effect[9]	= 1;
				break; // Left
			case 1:
				effect[6] = (byte)((type == OBJ_21)?2:1);
				effect[9]	= 0;
				break; // Right
			case 2:
				effect[6] = (byte)0;
				effect[9]	= 0;
				break; // Up
			case 3:
				effect[6] = (byte)0;
				effect[9]	= 2;
				break; // Down
			}
			break;
		}
		// Effects are appended at the end. Updating and drawing walk from the end, so removals
		// made mid-loop do not skip entries.
		list.addElement(effect);
	}

	/**
	 * Each effect maps to a kind. Kind 0 draws rects[effect[6]] from a sheet, kind 1 draws a whole
	 * image, kind 3 draws a red outline over the screen, and kind 4 draws two images 50 px apart,
	 * the second with transform 1.
	 */
	public static void drawEffects(Vector list){
		int last		= list.size()-1;
		if (last < 0) return;
		int[] effect;
		int kind;
		int depth;
		int duration;
		int spriteId;
		short[][] rects			= null;
		for (int i=last; i>=0; i--){
			effect		= (int[])list.elementAt(i);
			kind		= -1;
			depth		= 36;
			duration	= 0;
			spriteId	= -1;
			int x = effect[1];
			int y = effect[2];
			int width = effect[3];
			int height = effect[4];
			// A negative frame slot skips drawing for this effect.
			if (effect[6] < 0) continue;
			switch (effect[0]){
			case OBJ_1:
				kind 		= 1;
				spriteId	= 82;
				depth		= 3;
				duration	= 119;
				break;
			case OBJ_2:
				kind 		= 1;
				duration 	= 20;
				break;
			case OBJ_3:
				kind 		= 1;
				duration 	= 20;
				break;
			case OBJ_4:
				rects		=  new short[][]{{0, 0, 16, 16},{16, 0, 16, 17},{0, 17, 17, 16},{18, 17, 14, 11},{18, 28, 13, 11}};
				kind 		= 0;
				duration	= 1000;
				depth		= 3;
				spriteId	= 14;
				break;
			case OBJ_5:
				rects		=  new short[][]{{0, 0, 32, 33},{32, 0, 38, 36},{0, 36, 39, 35},{37, 36, 32, 32},{70, 0, 33, 33}};
				kind 		= 0;
				duration	= 1000;
				depth		= 3;
				spriteId	= 94;
				break;
			case OBJ_6:
				rects		=  new short[][]{{0, 0, 21, 22},{23, 1, 22, 21}};
				kind 		= 0;
				duration	= 28;
				depth		= 3;
				spriteId	= 64;
				break;
			case OBJ_7:
				rects		=  new short[][]{{0, 0, 21, 22},{23, 0, 22, 21}};
				kind 		= 0;
				duration	= 28;
				depth		= 3;
				spriteId	= 65;
				break;
			case OBJ_16:
				spriteId	= 35;
				rects 		= new short[][]{{0, 0, 6, 6},{6, 0, 8, 7},{14, 0, 4, 7}};
				kind 		= 0;
				depth 		= 3;
				duration 	= 31;
				break;
			case OBJ_17:
				spriteId	= 36;
				rects 		= new short[][]{{0, 0, 6, 5},{0, 5, 7, 9},{0, 14, 7, 4}};
				kind 		= 0;
				depth 		= 3;
				duration	= 31;
				break;
			case OBJ_18:
				spriteId	= 83;
				rects 		= new short[][]{{0, 0, 8, 14},{0, 14, 8, 8}};
				kind 		= 1;
				depth 		= 36;
				duration 	= 119;
				break;
			case OBJ_19:
				spriteId	= 84;
				rects 		= new short[][]{{1, 0, 3, 16},{0, 16, 16, 3}};
				kind 		= 0;
				depth 		= 36;
				duration 	= 119;
				break;
			case OBJ_20:
				spriteId	= 85;
				rects 		= new short[][]{{0, 0, 10, 15},{10, 0, 15, 10}};
				kind 		= 0;
				depth 		= 3;
				duration 	= 119;
				break;
			case OBJ_21:
				spriteId	= 86;
				rects 		= new short[][]{{0, 0, 5, 20},{5, 0, 5, 21},{0, 21, 20, 5},{0, 26, 21, 5}};
				kind 		= 0;
				depth 		= 36;
				duration 	= 119;
				break;
			case OBJ_22:
				spriteId	= 87;
				kind 		= 1;
				depth 		= 36;
				duration 	= 119;
				break;
			case OBJ_23:
				rects		=  new short[][]{{4, 0, 45, 39},{50, 0, 62, 49},{0, 41, 46, 48},{49, 52, 63, 54},{5, 90, 41, 43}};
				kind 		= 0;
				duration 	= 1000;
				depth 		= 3;
				spriteId 	= 44;
				break;
			case OBJ_25:
				spriteId = 66;
				kind = 4;
				depth = 3;
				duration = 200;
				break;
			// This effect is advanced here rather than in updateEffects. Its counter rises once
			// per draw, the outline is queued on even counts 2 to 10 (five times), and the effect
			// is removed at 11.
			case OBJ_40:
				kind = 3;
				effect[5]++;
				if (effect[5] > 10) list.removeElement(effect);
				break;
			// Forces transform 0 and draws 6 px left of and 6 px below the stored point.
			case OBJ_42:
				rects		=  new short[][]{{0, 0, 36, 36},{36, 0, 36, 36},{0, 36, 36, 36},{36, 36, 36, 36}};
				spriteId	= 13;
				kind 		= 0;
				depth 		= 36;
				effect[9]	= 0;
				duration	= 200;
				x -= 6;
				y += 6;
				break;
			}
			// Types with no case, such as OBJ_26, keep kind -1 and queue nothing.
			switch (kind){
			// rects is indexed by the frame slot, so each type's frames must stay within its
			// table, for example 0 to 3 for OBJ_21.
			case 0: Collision.queueSpriteShorts(spriteId, x, y, rects[effect[6]], depth, (byte)effect[9], duration); break;
			case 1: Collision.queueImage(spriteId, x, y, depth, (byte)0, duration); break;
			case 3:
				if (effect[5] % 2 == 0){
					Collision.queueShape((byte)1, TileMap.cameraX, TileMap.cameraY, TileMap.SCREEN_WIDTH-1, TileMap.SCREEN_HEIGHT-1, false, 20, 0xff0000, 1500);
				}
				break;
			case 4:
				Collision.queueImage(spriteId, x, y, 36, (byte)0, duration);
				Collision.queueImage(spriteId, x+50, y, 36, (byte)1, duration);
				break;
			}
		}
	}

	/**
	 * Advances each effect once, walking backward. For animated types, counter slot 5 is also the
	 * index into a per-type frame table, and the effect is removed when the counter reaches that
	 * table's length.
	 */
	public static void updateEffects(Vector list){
		int last		= list.size()-1;
		if (last < 0) return;
		boolean collision	= false;
		int result			= -1;
		int[] effect;
		for (int index=last; index>=0; index--){
			effect	= (int[])list.elementAt(index);
			int x		= effect[1];
			int y		= effect[2];
			int width	= effect[3];
			int height	= effect[4];
			switch (effect[0]){
			case OBJ_2:
			case OBJ_3:
				// OBJ_2 and OBJ_3 only count up, and are removed after 25 updates.
				if (++effect[5] == 25) list.removeElement(effect);
				break;
			case OBJ_1:
			case OBJ_18:
			case OBJ_19:
			case OBJ_20:
			case OBJ_21:
			case OBJ_22:
				switch (effect[0]){
				case OBJ_21:
					switch (effect[7]){
					case 0: // Left
					case 1: // Right
						byte[] frames	= {2, 3};
						// OBJ_21 alternates frames on each update: 2 and 3 horizontally, 0 and 1
						// vertically. Slot 5 wraps back to 0.
						effect[6]				= frames[effect[5]];
						if (++effect[5] == frames.length) effect[5]  = 0;
						break;
					case 2: // Up
					case 3: // Down
						byte[] frames1	= {0, 1};
						effect[6]				= frames1[effect[5]];
						if (++effect[5] == frames1.length) effect[5]  = 0;
						break;
					}
					break;
				}
				// Slot 8 is the distance moved per update. The transform is reset from the
				// direction on every update.
				switch (effect[7]){
				case 0: effect[9]	= 1; result = moveEffect(effect, -effect[8], 0); break; // Left
				case 1: effect[9]	= 0; result = moveEffect(effect, effect[8], 0); break; // Right
				case 2: effect[9]	= 0; result = moveEffect(effect, 0, -effect[8]); break; // Up
				case 3: effect[9]	= 2; result = moveEffect(effect, 0, effect[8]); break; // Down
				}
				// moveEffect returns 1 after a wall hit, when it has already spawned an OBJ_4. It
				// returns 0 once the effect is off the map and -1 to keep going. Case 1 falls
				// through, so both 1 and 0 remove the effect.
				switch (result){
				case 1: list.removeElement(effect);
				case 0: list.removeElement(effect); break;
				}
				break;
			case OBJ_23:
				byte[] framesF			= {0, 1, 2, 3, 4, 4};
				// Six updates, with frame 4 shown twice.
				effect[6]					= framesF[effect[5]];
				// The damage check repeats on each of the six updates while slot 10 is 0. It tests
				// a fixed 40 by 40 box at the stored point, whatever the effect's width and
				// height.
				if ((effect[10] == 0) && (levelScreen.enemies != null)){
					int length		= levelScreen.enemies.length;
					for (int i=0; i<length; i++){
						if (levelScreen.enemies[i] != null){
							if (Collision.overlaps(effect[1], effect[2], 40, 40, levelScreen.enemies[i].posX, levelScreen.enemies[i].posY, levelScreen.enemies[i].width, levelScreen.enemies[i].height)){
								// Type 5 is sent to MODE_DESTROYED instead of being damaged.
								if (levelScreen.enemies[i].type != 5){
									// Types 4, 8 and 9 lose one hitpoint per overlapping part,
									// with part offsets taken from the enemy position. continue
									// skips the kill handling below.
									if ((levelScreen.enemies[i].type == 4) || (levelScreen.enemies[i].type == 8) || (levelScreen.enemies[i].type == 9)){
										// damage only the parts that overlap the effect
										for (int j=0; j<levelScreen.enemies[i].parts.length; j++){
											int cx		= levelScreen.enemies[i].posX+levelScreen.enemies[i].parts[j][0];
											int cy		= levelScreen.enemies[i].posY+levelScreen.enemies[i].parts[j][1];
											short cw	= levelScreen.enemies[i].parts[j][2];
											short ch	= levelScreen.enemies[i].parts[j][3];
											if (Collision.overlaps(effect[1], effect[2], 40, 40, cx, cy, cw, ch)) levelScreen.enemies[i].hitpoints[j]--;
										}
										continue;
									}
									// Other types are flagged destroyed, get an OBJ_5 burst at the
									// centre-top, lower wave, play sound 1 and get a type chosen
									// by stage. Stages other than 0 to 2 pass f = 0.
									levelScreen.enemies[i].destroyed = true;
									// Passing false keeps this burst from damaging enemies in
									// turn.
									addEffect(effects, 5, levelScreen.enemies[i].posX+levelScreen.enemies[i].width/2, levelScreen.enemies[i].posY-levelScreen.enemies[i].height/2, levelScreen.enemies[i].width, levelScreen.enemies[i].height, 0, 0, false, 0);
									levelScreen.wave--;
									int f			= 0;
									switch (levelScreen.stage){
									case 0: case 1: f = 6; break;
									case 2: f = 7; break;
									}
									Audio.playSound(1);
									// The direction argument becomes the starting frame of OBJ_6
									// or OBJ_7: 1 when flipped is 0 or 1, otherwise 0.
									addEffect(effects, f, levelScreen.enemies[i].posX+levelScreen.enemies[i].width/2, levelScreen.enemies[i].posY-levelScreen.enemies[i].height/2, levelScreen.enemies[i].width, levelScreen.enemies[i].height, (levelScreen.enemies[i].flipped == 0 || levelScreen.enemies[i].flipped == 1)?1:0, 0, true, 0);
								}else{
									levelScreen.enemies[i].setState(MODE_DESTROYED);
								}
							}
						}
					}
				}
				if (++effect[5] == framesF.length) list.removeElement(effect);
				break;

			// Runs the same six-step animation and enemy damage as OBJ_23. It only damages when
			// created with the flag true, as OBJ_26 does. Wall hits from moveEffect pass false.
			case OBJ_4:
			case OBJ_5:
				byte[] frames	=  {0, 1, 2, 3, 4, 4};
				effect[6]		= frames[effect[5]];
				if ((effect[10] == 0) && (levelScreen.enemies != null)){
					int length		= levelScreen.enemies.length;
					for (int i=0; i<length; i++){
						if (levelScreen.enemies[i] != null){
							if (Collision.overlaps(effect[1], effect[2], 40, 40, levelScreen.enemies[i].posX, levelScreen.enemies[i].posY, levelScreen.enemies[i].width, levelScreen.enemies[i].height)){
								if (levelScreen.enemies[i].type != 5){
									if ((levelScreen.enemies[i].type == 4) || (levelScreen.enemies[i].type == 8) || (levelScreen.enemies[i].type == 9)){
										// damage only the parts that overlap the effect
										for (int j=0; j<levelScreen.enemies[i].parts.length; j++){
											int cx		= levelScreen.enemies[i].posX+levelScreen.enemies[i].parts[j][0];
											int cy		= levelScreen.enemies[i].posY+levelScreen.enemies[i].parts[j][1];
											short cw	= levelScreen.enemies[i].parts[j][2];
											short ch	= levelScreen.enemies[i].parts[j][3];
											if (Collision.overlaps(effect[1], effect[2], 40, 40, cx, cy, cw, ch)) levelScreen.enemies[i].hitpoints[j]--;
										}
										continue;
									}
									levelScreen.enemies[i].destroyed = true;
									addEffect(effects, 5, levelScreen.enemies[i].posX+levelScreen.enemies[i].width/2, levelScreen.enemies[i].posY-levelScreen.enemies[i].height/2, levelScreen.enemies[i].width, levelScreen.enemies[i].height, 0, 0, false, 0);
									levelScreen.wave--;
									int f			= 0;
									switch (levelScreen.stage){
									case 0: case 1: f = 6; break;
									case 2: f = 7; break;
									}
									Audio.playSound(1);
									addEffect(effects, f, levelScreen.enemies[i].posX+levelScreen.enemies[i].width/2, levelScreen.enemies[i].posY-levelScreen.enemies[i].height/2, levelScreen.enemies[i].width, levelScreen.enemies[i].height, (levelScreen.enemies[i].flipped == 0 || levelScreen.enemies[i].flipped == 1)?1:0, 0, true, 0);
								}else{
									levelScreen.enemies[i].setState(MODE_DESTROYED);
								}
							}
						}
					}
				}
				if (++effect[5] == frames.length) list.removeElement(effect);
				break;
			case OBJ_16:
			case OBJ_17:
				// Three frames, with the last held for a fourth update.
				byte[] frames1	= {0, 1, 2, 2};
				effect[6]		= frames1[effect[5]];
				if (++effect[5] == frames1.length) list.removeElement(effect);
				break;
			// Rises 10 px per update and clears the shared particles list each time. On even
			// counts it adds an OBJ_26 at x plus Collision.randomBelow(108). It is removed once it
			// is 50 px above the camera.
			case OBJ_25:
				effect[2] -= 10;
				int tableValue = Collision.randomBelow(108);
				particles.removeAllElements();
				if (effect[5] % 2 == 0) {
					addEffect(effects, 26, effect[1] + tableValue, effect[2], 10,10,10,10,false,0);
				}
				effect[5]++;
				if (effect[2]  < TileMap.cameraY-50) list.removeElement(effect);
				break;
			case OBJ_26:
				// Counts to six. Nothing is drawn meanwhile, because drawEffects has no case for
				// OBJ_26.
				if (++effect[5] == 6){
					// On the sixth update it spawns an OBJ_5 with ignoreTiles true, so that burst
					// does damage enemies, and leaves.
					addEffect(effects, OBJ_5, effect[1], effect[2], 0,0,0,0,true,0);
					list.removeElement(effect);
				}
				break;
			case OBJ_42:
				// Shows frames 0 to 3 and is removed when the count reaches 4.
				effect[6] = (new byte[]{0, 1, 2, 3, 3})[effect[5]];
				// On the third update it creates an Enemy from x, y, slot 8 and slot 7, registers
				// it and raises wave.
				if (effect[5] == 2){
					Enemy enemy		= new Enemy(levelScreen);
					enemy.configure(new short[]{(short)effect[1], (short)effect[2], (short)effect[8], (short)effect[7]});
					levelScreen.addEnemy(enemy);
					levelScreen.wave++;
				}
				if (++effect[5] == 4) list.removeElement(effect);
				break;
			}
		}
	}

	/**
	 * Moves dx first, then dy, probing the tile map at the half step and then the full step. A
	 * true answer lets the move continue, and a false at either probe spawns an OBJ_4 at the
	 * target and returns 1. For example, dx 8 probes x+4 and then x+8 before advancing. The
	 * direction flags tell hitTest whether travel is left (slot 7 is 0) or up (slot 7 is 2).
	 */
	public static int moveEffect(int[] effect, int dx, int dy){
		TileMap tileMap	= levelScreen.camera;
		if (dx != 0){
			if (tileMap.hitTest(effect[1]+dx/2, effect[2], effect[3], effect[4], effect[7] == 0, null, false, (byte)13)){
				if (!tileMap.hitTest(effect[1]+dx, effect[2], effect[3], effect[4], effect[7] == 0, null, false, (byte)13)){
					addEffect(effects, 4, effect[1]+dx, effect[2]+dy, 0, 0, 0, 0, false, 0);
					return 1;
				}else effect[1] += dx;
			}else{
				addEffect(effects, 4, effect[1]+dx, effect[2]+dy, 0, 0, 0, 0, false, 0);
				return 1;
			}
		}
		if (dy != 0){
			if (tileMap.hitTestVertical(effect[1], effect[2]+dy/2, effect[3], effect[4], effect[7] == 2, null, false, (byte)13)){
				if (!tileMap.hitTestVertical(effect[1], effect[2]+dy, effect[3], effect[4], effect[7] == 2, null, false, (byte)13)){
					addEffect(effects, 4, effect[1]+dx, effect[2]+dy, 0, 0, 0, 0, false, 0);
					return 1;
				}else effect[2] += dy;
			}else{
				addEffect(effects, 4, effect[1]+dx, effect[2]+dy, 0, 0, 0, 0, false, 0);
				return 1;
			}
		}
		// return status
		if ((effect[1] < -effect[3]) || (effect[1] > TileMap.mapSize[0]*24) || (effect[2] < 0) || (effect[2] > TileMap.mapSize[1]*24+effect[4])) return 0;
		return -1;
	}
}
