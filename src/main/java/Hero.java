public class Hero extends Actor {
	public static LevelScreen game;

	public static byte previousState, pendingState;

	static byte[][] frameCacheA, frameCacheB, frameCacheC, smokeMask, smokeFrames;
	byte animFrame;

	public Hero(LevelScreen g) {
		// game is static, so the most recently constructed hero sets it for all.
		game = g;
	}

	public void clearCaches() {
		frameCacheA = null;
		frameCacheB = null;
		frameCacheC = null;
	}

	// Computes the cell boundary the hero walks toward in the current direction.
	public void updateBounds() {
		// Cells are 24 px. posX is the left edge and posY the bottom edge. Left: posX 50 gives
		// 2*24+1 = 49. Right: posX 50, width 20 gives 3*24-1 = 71. Up: posY 100, height 20 gives
		// 3*24+1 = 73. Down: posY 100 gives 4*24-1 = 95. Only the axis of the current direction is
		// updated.
		switch (flipped) {
			case 0:
				limitX = (short) (((posX / 24) * 24) + 1);
				break;
			case 1:
				limitX = (short) ((((posX + width) / 24 + 1) * 24) - 1);
				break;
			case 2:
				limitY = (short) ((((posY - height) / 24) * 24) + 1);
				break;
			case 3:
				limitY = (short) ((((posY / 24) + 1) * 24) - 1);
				break;
			default:
				break;
		}
	}

	public void loadSmokeData() {
		if (frameCacheB == null) {
		}
		if (smokeFrames == null) {
			// Loaded once into static fields shared by all heroes. clearCaches leaves them in
			// place.
			byte[][][] res = game.loadSpawnData("smoke.dat");
			smokeFrames = res[0];
			smokeMask = res[2];
		}
	}

	// Restarts the current level.
	public void restart() {
		enterLevel(game.stage);
	}

	// Places the hero at its entry position for the given level and sets initial animation state.
	public void enterLevel(int lvl) {
		loadSmokeData();

		// A level outside 0..14 keeps the previous position and direction.
		switch (lvl) {
			case 0:
				posX = 120;
				posY = 336;
				flipped = 2;
				phase = 2;
				break;
			case 1:
				posX = 264;
				posY = 24;
				flipped = 3;
				phase = 3;
				break;
			case 2:
				posX = 48;
				posY = 336;
				flipped = 2;
				phase = 2;
				break;
			case 3:
				posX = 120;
				posY = 336;
				flipped = 2;
				phase = 2;
				break;
			case 4:
				posX = 96;
				posY = 336;
				flipped = 2;
				phase = 2;
				break;
			case 5:
				posX = 48;
				posY = 24;
				flipped = 3;
				phase = 3;
				break;
			case 6:
				posX = 216;
				posY = 408;
				flipped = 2;
				phase = 2;
				break;
			case 7:
				posX = 144;
				posY = 336;
				flipped = 2;
				phase = 2;
				break;
			case 8:
				posX = 96;
				posY = 336;
				flipped = 2;
				phase = 2;
				break;
			case 9:
				posX = 24;
				posY = 336;
				flipped = 2;
				phase = 2;
				break;
			case 10:
				posX = 24;
				posY = 336;
				flipped = 2;
				phase = 2;
				break;
			case 11:
				posX = 72;
				posY = 336;
				flipped = 2;
				phase = 2;
				break;
			case 12:
				posX = 216;
				posY = 336;
				flipped = 2;
				phase = 2;
				break;
			case 13:
				posX = 120;
				posY = 336;
				flipped = 2;
				phase = 2;
				break;
			case 14:
				posX = 168;
				posY = 336;
				flipped = 2;
				phase = 2;
				break;
		}

		// speed starts at maxArmour, so the smoke trail is off after entry. effectTimer gives 20
		// draws of the entry effect.
		width = 20;
		height = 20;
		effectTimer = 20;
		speed = (short) maxArmour;
		moving = false;
		shotFrame = 0;
		setState((byte) 0);
		// Must follow the position and direction set above, since the limits derive from them.
		// centerCamera runs last for the same reason.
		updateBounds();
		substate = 0;
		animFrame = 0;
		game.camera.centerCamera();

	}

	private void initialize() {
	}

	// Moves the hero one step in its facing direction, respecting walls.
	public void moveBy(int xDiff, int yDiff) {
		TileMap tm = game.camera;
		if (xDiff != 0) {
			// A true result means the step is free. Otherwise the hero is snapped beside the
			// blocking tile reported in TileMap.hitRight or hitLeft.
			if (tm.hitTest(posX + xDiff, posY, width, height, flipped == 0, null, false,
					(byte) 15)) {
				posX = (short) (posX + xDiff);
				// check collision with enemies
				if (game.enemies != null)
					for (int t = game.enemies.length, i = 0; i < t; i++) {
						if (game.enemies[i] != null)
							if (Collision.overlaps(posX, posY, width, height, game.enemies[i].posX,
									game.enemies[i].posY, game.enemies[i].width, game.enemies[i].height)) {
								// Pushes the hero back out on the side it walked in from. In other
								// directions it stays overlapping.
								switch (flipped) {
									case 0:
										// hit on left side?
										posX = (short) (game.enemies[i].posX + game.enemies[i].width + 1);
										break;
									case 1:
										posX = (short) (game.enemies[i].posX - width - 1);
										break;
								}
								// A glide to the boundary that an enemy blocks ends in standing.
								if (state == 14) // blocked while walking to the cell boundary
									setState((byte) 0); // set player standing
							}
					}
			} else
				switch (flipped) {
					case 0:
						posX = (short) (TileMap.hitRight + 1);
						break;
					case 1:
						posX = (short) (TileMap.hitLeft - width - 1);
						break;
				}
		}
		if (yDiff != 0) {
			if (tm.hitTestVertical(posX, posY + yDiff, width, height, flipped == 2, null, false,
					(byte) 15)) {
				posY = (short) (posY + yDiff);
				// check collision with enemies
				if (game.enemies != null)
					for (int t = game.enemies.length, i = 0; i < t; i++) {
						if (game.enemies[i] != null)
							if (Collision.overlaps(posX, posY, width, height, game.enemies[i].posX,
									game.enemies[i].posY, game.enemies[i].width, game.enemies[i].height)) {
								switch (flipped) {
									case 2:
										// hit on top?
										posY = (short) (game.enemies[i].posY + height + 1);
										break;
									case 3:
										posY = (short) (game.enemies[i].posY - game.enemies[i].height - 1);
										break;
								}
								if (state == 14) // blocked while walking to the cell boundary
									setState((byte) 0); // set player standing
							}
					}
			} else
				switch (flipped) {
					case 2:
						posY = (short) (TileMap.hitBottom + height + 1);
						break;
					case 3:
						posY = (short) (TileMap.hitTop - 1);
						break;
				}

		}

		// make sure that X/Y-coordinates of the player do not exceed the map bounds
		posX = (short) Math.min(posX, tm.mapWidthPx - width);
		posX = (short) Math.max(0, posX);
		posY = (short) Math.max(height, posY);
		posY = (short) Math.min(tm.mapHeightPx, posY);

		// leave footprints every third step
		if (++timer == 3) {
			drawFootprints();
			timer = 0;
		}
	}

	public static int flags;

	byte bodyFrame, substate, shotFrame;
	int totalX, totalY;
	int money = 0;
	byte capacity;
	byte shotSpeed;
	byte effectTimer;
	boolean moving, shooting;

	// Returns an index for a pair of directions, or -1 when there is none.
	public static byte pairIndex(int animBase, int facing) {
		// Gives -1 when both directions are equal or either is outside 0..3.
		int v = -1;
		switch (animBase) {
			case 0:
				switch (facing) {
					case 1:
						v = 6;
						break;
					case 2:
						v = 6;
						break;
					case 3:
						v = 7;
						break;
				}
				break;
			case 1:
				switch (facing) {
					case 0:
						v = 8;
						break;
					case 2:
						v = 8;
						break;
					case 3:
						v = 9;
						break;
				}
				break;
			case 2:
				switch (facing) {
					case 0:
						v = 2;
						break;
					case 1:
						v = 3;
						break;
					case 3:
						v = 3;
						break;
				}
				break;
			case 3:
				switch (facing) {
					case 0:
						v = 4;
						break;
					case 1:
						v = 5;
						break;
					case 2:
						v = 5;
						break;
				}
				break;
		}

		return (byte) v;
	}

	short limitX, limitY;

	int maxArmour = 2;

	// Draws the hero sprite, the shooting animation, the smoke trail and the entry effect.
	public void draw() {
		// A negative bodyFrame, set in the hidden state, skips all drawing.
		if (bodyFrame < 0)
			return;

		// heros sprite
		int[][] frames = { { 0, 4, 21, 20 }, { 21, 0, 21, 24 }, { 42, 3, 24, 21 }, { 0, 27, 20, 21 },
				{ 21, 24, 20, 24 }, { 42, 26, 24, 21 } };
		Collision.queueSpriteInts(80, totalX, totalY, frames[bodyFrame], 36, extra, 100);
		if (shooting) {
			drawShot();
		}

		// draw effect for speed
		if (speed <= maxArmour / 2) {
			// animFrame % 12 / 2 steps through six smoke frames, each shown for two draws;
			// animFrame 7 shows frame 3. Smoke appears only while speed is at most maxArmour /
			// 2.
			Collision.drawSpriteParts(posX + width / 2, posY - height / 2, 93, smokeMask, true, 100, smokeFrames[animFrame
					% 12 / 2], false, 0, 3);
			if (++animFrame == 12)
				animFrame = 0;
		}

		// draw the entry effect while its timer runs
		if (effectTimer > 0) {
			short[][] kb = { { 0, 0, 36, 36 }, { 36, 0, 36, 36 }, { 0, 36, 36, 36 }, { 36, 36, 36, 36 } };
			Collision.queueSpriteShorts(13, posX - 6, posY + 6, kb[game.frameCounter %
					4], 36, (byte) 0, 200);
			effectTimer--;
		}
	}

	// Draws the shooting animation; the shot is spawned on its first frame.
	public void drawShot() {
		// The shot is spawned once, on the first animation frame.
		if (shotFrame == 0) {
			int xdef = 0, ydef = 0;

			// shot
			switch (flipped) {
				case 0:
					xdef = width / 2 - width;
					ydef = -height / 2;
					break;
				case 1:
					xdef = width / 2 + width;
					ydef = -height / 2;
					break;
				case 2:
					xdef = width / 2;
					ydef = -height / 2 - height;
					break;
				case 3:
					xdef = width / 2;
					ydef = -height / 2 + height;
					break;
			}
			Sprite.addEffect(Sprite.objects, 1, posX + xdef, posY + ydef, 4, 4, flipped, shotSpeed, true, 0);
		}

		short[][] kb = { { 0, 0, 11, 16 }, { 11, 0, 7, 19 }, { 18, 0, 3, 21 }, { 26, 0, 16, 11 },
				{ 23, 11, 19, 7 },
				{ 21, 18, 21, 3 }, { 42, 5, 11, 16 }, { 53, 2, 7, 19 }, { 60, 0, 3, 21 } };
		int x2 = 0, y2 = 0, ef = 0;
		switch (flipped) {
			case 0:
				// Left and right share frames 3..5, with left drawn using ef 1. Each list has
				// three entries, so the animation ends after three draws.
				buffer = new byte[] { 3, 4, 5 };
				x2 = width / 2 - width;
				y2 = -height / 2;
				ef = 1;
				break;
			case 1:
				buffer = new byte[] { 3, 4, 5 };
				x2 = width / 2 + width;
				y2 = -height / 2;
				break;
			case 2:
				buffer = new byte[] { 0, 1, 2 };
				x2 = width / 2;
				y2 = -height / 2 - height;
				break;
			case 3:
				buffer = new byte[] { 6, 7, 8 };
				x2 = width / 2;
				y2 = -height / 2 + height;
				break;
		}
		Collision.queueSpriteShorts(34, posX + x2, posY + y2, kb[buffer[shotFrame]], 3, (byte) ef, 120);
		if (++shotFrame == buffer.length) {
			shotFrame = 0;
			shooting = false;
		}
	}

	// Advances pending state to active state and resets the frame timer.
	public void syncState() {
		if (Hero.pendingState != state) {
			timer = 0;
			state = Hero.pendingState;
		}
	}

	// Returns true if no directional keys are held.
	public boolean noKeysHeld() {
		// Each direction has two keys: 52 or 3 left, 54 or 4 right, 50 or 1 up, 56 or 2 down.
		return !hasFlag(52) && !hasFlag(50) && !hasFlag(56) &&
				!hasFlag(54) && !hasFlag(4) && !hasFlag(3) && !hasFlag(1) &&
				!hasFlag(2);
	}

	// Returns true if any directional key is held.
	public boolean anyKeyHeld() {
		return hasFlag(52) || hasFlag(50) || hasFlag(56) ||
				hasFlag(54) || hasFlag(4) || hasFlag(3) || hasFlag(1) ||
				hasFlag(2);
	}

	// Draws a pair of marker sprites on the hero's facing side.
	public void drawMarkers() {
		int offsetX = 0, offsetY = 0, paIndex = 0;
		int spIndex;
		switch (flipped) {
			case 0:
				spIndex = 3;
				Sprite.addEffect(Sprite.effects, spIndex, posX, posY - 12, 0, 0, 0, 0, true, 0);
				Sprite.addEffect(Sprite.effects, spIndex, posX, posY, 0, 0, 0, 0, true, 0);
				break;

			case 1:
				spIndex = 3;
				Sprite.addEffect(Sprite.effects, spIndex, posX + width - 10, posY - 12, 0, 0, 0, 0, true, 0);
				Sprite.addEffect(Sprite.effects, spIndex, posX + width - 10, posY, 0, 0, 0, 0, true, 0);
				break;

			case 2:
				spIndex = 2;
				Sprite.addEffect(Sprite.effects, spIndex, posX, posY - height + 10, 0, 0, 0, 0, true, 0);
				Sprite.addEffect(Sprite.effects, spIndex, posX + 14, posY - height + 10, 0, 0, 0, 0, true,
						0);
				break;
			case 3:
				spIndex = 2;
				Sprite.addEffect(Sprite.effects, spIndex, posX + 0, posY, 0, 0, 0, 0, true, 0);
				Sprite.addEffect(Sprite.effects, spIndex, posX + 14, posY, 0, 0, 0, 0, true, 0);
				break;
		}
	}

	// Moves toward the cell boundary; returns true once it is reached.
	public boolean moveClamped(int dx, int dy) {
		// Reaching or passing the limit snaps to it and returns true; otherwise the step is taken.
		switch (flipped) {
			case 0:
				if (posX + dx <= limitX) {
					posX = (short) (limitX - 1);
					return true;
				} else
					posX += dx;
				break;
			case 1:
				if (posX + dx >= limitX) {
					posX = (short) (limitX - width - 1);
					return true;
				} else
					posX += dx;
				break;
			case 2:
				if (posY + dy <= limitY) {
					posY = (short) (limitY + height + 1);
					return true;
				} else
					posY += dy;
				break;
			case 3:
				if (posY + dy >= limitY) {
					posY = (short) (limitY - 1);
					return true;
				} else
					posY += dy;
				break;
		}
		return false;
	}

	public void drawFootprints() {
		int ef = -1, effectId = -1, x1 = 0, y1 = 0, x2 = 0, y2 = 0;

		switch (flipped) {
			case 0:
				effectId = 17;
				x1 = width + 3;
				y1 = -18;
				x2 = width + 3;
				y2 = -3;
				ef = 1;
				break;
			case 1:
				effectId = 17;
				x1 = -3;
				y1 = -18;
				x2 = -3;
				y2 = -3;
				ef = 0;
				break;
			case 2:
				effectId = 16;
				x1 = 3;
				y1 = 3;
				x2 = 18;
				y2 = 3;
				ef = 0;
				break;
			case 3:
				effectId = 16;
				x1 = 3;
				y1 = -height - 3;
				x2 = 18;
				y2 = -height - 3;
				ef = 2;
				break;
		}
		Sprite.addEffect(Sprite.effects, effectId, posX + x1, posY + y1, 0, 0, 0, 0, true, ef);
		Sprite.addEffect(Sprite.effects, effectId, posX + x2, posY + y2, 0, 0, 0, 0, true, ef);
	}

	// Keeps walking until the cell boundary is reached, then stands still and returns true.
	public boolean walkToBound() {
		switch (flipped) {
			case 0:
				moveBy(-level, 0);
				// Done once the boundary or the left map edge is reached; the position is then
				// snapped onto limitX or 0.
				if (posX > limitX && posX > 0)
					return false;
				if (posX > 0)
					posX = limitX;
				else
					posX = 0;
				break;
			case 1:
				moveBy(level, 0);
				// The right map edge is mapSize[0] * 24 minus the hero width.
				if (posX < limitX - width && posX < TileMap.mapSize[0] * 24 - width)
					return false;
				if (posX >= TileMap.mapSize[0] * 24 - width)
					posX = (short) (TileMap.mapSize[0] * 24 - width);
				else
					posX = (short) (limitX - width);
				break;
			case 2:
				moveBy(0, -level);
				if (posY > limitY + height && posY > 0)
					return false;
				if (posY > 0)
					posY = (short) (limitY + height);
				else
					posY = 0;
				break;
			case 3:
				moveBy(0, level);
				if (posY < limitY && posY < TileMap.mapSize[1] * 24)
					return false;
				if (posY >= TileMap.mapSize[1] * 24)
					posY = (short) (TileMap.mapSize[1] * 24);
				else
					posY = limitY;
				break;
			default:
				return false;
		}
		setState((byte) 0);
		// Applies a direction picked while moving, which flipped does not follow outside the
		// standing state.
		flipped = phase; // facing = moving
		return true;
	}

	// Main movement and animation update, called every tick.
	public void updateState() {
		totalX = 0;
		totalY = 0;

		TileMap tm = game.camera;
		updateDirection();

		// flipped follows phase only while standing. While moving or gliding to the boundary, the
		// hero keeps its direction until walkToBound hands phase over.
		if (flipped != phase && state == 0) {
			flipped = phase;
		}

		// setState only queues a state, and the queued state becomes active here. A state set
		// during this tick is therefore handled from the next tick on.
		syncState();
		switch (state) {
			case 0: // standing
			case 1: // move
			case 14: // walking to the cell boundary
				// update sprite and rotation (dependent from direction)
				switch (flipped) {
					case 0:
						switch (substate) {
							case 0:
								bodyFrame = 2;
								extra = 1;
								break;
						}
						break;
					case 1:
						switch (substate) {
							case 0:
								bodyFrame = 2;
								extra = 0;
								break;
						}
						break;
					case 2:
						switch (substate) {
							case 0:
								bodyFrame = 1;
								extra = 0;
								break;
						}
						break;
					case 3:
						switch (substate) {
							case 0:
								bodyFrame = 1;
								extra = 2;
								break;
						}
						break;
				}

				switch (state) {
					case 0: // standing
						if (anyKeyHeld())
							setState((byte) 1);

						totalX += posX;
						totalY += posY;

						return;
					case 1: // move
						switch (flipped) {
							case 0:
								moveBy(-level, 0);
								break;
							case 1:
								moveBy(level, 0);
								break;
							case 2:
								moveBy(0, -level);
								break;
							case 3:
								moveBy(0, level);
								break;
						}

						if (noKeysHeld()) {
							updateBounds();
							setState((byte) 14);
						}
						totalX += posX;
						totalY += posY;

						return;
					case 14: // walk to the cell boundary
					{
						walkToBound();
						totalX += posX;
						totalY += posY;
					}
						return;
					default:
						totalX += posX;
						totalY += posY;
						return;
				}
			case 10: // hidden
				bodyFrame = -1;
				// Restarts after ten ticks, and only while lives are left.
				if (lives > 0)
					if (++timer == 10)
						restart();
				break;
		}
		totalX += posX;
		totalY += posY;
	}

	private static int keyToFlag(int key) {
		switch (key) {
			case 1:
				return 1;
			case 2:
				return 2;
			case 3:
				return 4;
			case 4:
				return 8;
			case 5:
				return 64;
			case 6:
				return 16;
			case 7:
				return 32;

			case 48:
				return 128;
			case 49:
				return 256;
			case 50:
				return 512;
			case 51:
				return 1024;
			case 52:
				return 2048;
			case 53:
				return 4096;
			case 54:
				return 8192;
			case 55:
				return 16384;
			case 56:
				return 32768;
			case 57:
				return 65536;

			default:
				// Unmapped keys map to no bit, so setting, clearing or testing them has no effect.
				return 0x0;
		}
	}

	// Returns true if the given key is held.
	private static boolean hasFlag(int flag) {
		return (Hero.flags & keyToFlag(flag)) != 0x0;
	}

	// Marks the given key as held.
	private static void setFlag(int flag) {
		Hero.flags |= keyToFlag(flag);
	}

	// Marks the given key as released.
	private static void clearFlag(int flag) {
		// Same as ~keyToFlag(flag) in two's complement: key 3 gives -4 - 1 = -5, which has every
		// bit set except bit 2, so only that bit is cleared. An unmapped key gives -1 and leaves
		// flags unchanged.
		Hero.flags &= -keyToFlag(flag) - 1;
	}

	// Updates the hero's facing direction from held key state.
	private void updateDirection() {
		// Direction changes only while standing or moving. The checks run in order, so with
		// several keys held the last match wins: down over up over right over left.
		if ((hasFlag(52) || hasFlag(3)) && (state == 1 || state == 0)) {
			phase = 0;
		}
		if ((hasFlag(54) || hasFlag(4)) && (state == 1 || state == 0)) {
			phase = 1;
		}
		if ((hasFlag(50) || hasFlag(1)) && (state == 1 || state == 0)) {
			phase = 2;
		}
		if ((hasFlag(56) || hasFlag(2)) && (state == 1 || state == 0)) {
			phase = 3;
		}
		if (!hasFlag(53) && hasFlag(5)) {
		}
	}

	// Handles a key press: fires a shot or toggles the map flag.
	public void handleKey(int key) {
		setFlag(key);
		switch (key) {
			case 5:
			case 53:
				// A shot starts only while the object list holds no more than capacity entries.
				if (Sprite.objects.size() <= capacity) {
					startShot();
					Audio.playSound(0);
				}
				break;
			case 48:
				TileMap.initialized = !TileMap.initialized;
				break;
		}

	}

	// Starts the shooting animation.
	private void startShot() {
		shooting = true;
		shotFrame = 0;
	}

	// Handles a key release.
	public void releaseKey(int key) {
		clearFlag(key);
	}

	// Queues a new state; it becomes active on the next syncState.
	public void setState(byte newState) {
		// timer also spaces footprints in moveBy and delays the restart while hidden, so a state
		// change restarts those counts too.
		timer = 0;
		// previousState records the active state, not an earlier queued one. Calling setState
		// twice in one tick keeps only the last queued value.
		previousState = state;
		Hero.pendingState = newState;
	}
}
