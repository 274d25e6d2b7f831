/**
 * Abstract base for game objects, holding a current state and a requested next state, an animation
 * frame, a position and size, visibility, a per-state timer and several per-object bytes.
 * Subclasses supply updateState, draw and setState, and the MODE_ constants are the values those
 * states take.
 */
public abstract class Actor{
	public final static byte MODE_NONE	      			= -1;
	public final static byte MODE_IDLE      			= 0;
	public final static byte MODE_1      			= 1;
	public final static byte MODE_2      			= 2;
	public final static byte MODE_3      			= 3;
	public final static byte MODE_4       			= 4;
	public final static byte MODE_5      			= 5;
	public final static byte MODE_6      			= 6;
	public final static byte MODE_7      			= 7;
	public final static byte MODE_8       			= 8;
	public final static byte MODE_9      			= 9;
	public final static byte MODE_DESTROYED      			= 10;
	public final static byte MODE_HIT      			= 11;
	public final static byte MODE_12      			= 12;
	public final static byte MODE_13      			= 13;
	public final static byte MODE_14      			= 14;
	public byte state;
	/**
	 * The requested state. A subclass may copy it into state on its next update, as Sprite does,
	 * so a state change takes effect one update late.
	 */
	public byte nextState;
	byte frame,sprites;
	public final static byte VARIANT_0			= 0;
	public final static byte VARIANT_1			= 1;
	public final static byte VARIANT_2   			= 2;
	public final static byte VARIANT_3   			= 3;
	byte flipped;
	byte phase;
	public short posX,posY,width,height;
	public byte lives;
	public short speed=2;
	public boolean visible;
	public byte timer;
	public byte[] buffer;
	byte type;
	byte level=6;
	byte extra;
	public abstract void updateState();
	public abstract void draw();
	public abstract void setState(byte mode);
}
