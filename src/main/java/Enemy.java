/*
 * Runs every enemy kind in a level. configure sets an enemy's size, speed, firing rate, sprite
 * tables and sub-part hit points from a short spawn record. On each update, updateState advances
 * the fire counter and applies the direction and state chosen since the last update, then
 * dispatches on the type to one behaviour method; most of those move the enemy through moveBy or
 * play a short state animation. draw queues the current frame's sprites, runs the type's fire
 * effect while firePending is set, and overlays smoke. The static tables and the static game
 * reference are shared by all instances, and game is set by the first constructor call. Every
 * method other than the constructor first compares a guard field with an entry of
 * IntegrityTable.values and returns early when they differ.
 */
import java.util.Vector;

public final class Enemy extends Actor
{
   
   /**
    * Indexed by enemy type. configure rewrites the entry for types 0, 1, 2, 3, 5 and 7 on every
    * call, and loadSprites fills it from a data file for type 4, the only type that sets
    * loadFrames.
    */
   static byte[][][] mBoxes = new byte[12][][];            //sprite frame rectangles of each enemy type
   static byte[][][] mSprites = new byte[12][][];          //animation frames loaded for each enemy type
   static byte[][][] spareFrames = new byte[12][][];
   /**
    * Pixels per step that the movement methods pass to moveBy. configure raises it to 4 for type 1
    * and sets 2 for type 4; the other types keep the value the object already holds.
    */
   byte speed = 2;
   /**
    * Set when a type 3 enemy rams the player, and on each update after the twentieth of the defeat
    * state of types 8 and 9.
    */
   boolean destroyed;
   /**
    * draw increments it after every visible frame and wraps it from 12 to 0, so animFrame%12/2
    * steps through six smoke images, each shown twice.
    */
   byte animFrame;                                         //used for executing the smoke animation
   /**
    * Type codes matching the type byte that configure reads from data[2]; updateState, draw and
    * lookupFrame switch on them.
    */
   public static final byte KIND_0 = 0;
   public static final byte KIND_1 = KIND_0 + 1;
   public static final byte KIND_2 = KIND_0 + 2;
   public static final byte KIND_3 = KIND_0 + 3;
   public static final byte KIND_4 = KIND_0 + 4;
   public static final byte KIND_5 = KIND_0 + 5;
   public static final byte KIND_6 = KIND_0 + 6;       
   public static final byte KIND_7 = KIND_0 + 7;       
   public static final byte KIND_8 = KIND_0 + 8;   
   public static final byte KIND_9 = KIND_0 + 9;   
   /**
    * Counts updates since the last fire request; updateState resets it only when it requests a
    * shot.
    */
   byte fireTimer = 0;
   /**
    * Updates between fire requests, set per type by configure, for example 40 for type 0 and 20
    * for type 5. updateWarship and updateUltimateWeapon also use it as the wait before a volley.
    */
   byte fireInterval = 5;
   byte[][] frameOffsets;                                    //per-frame drawing offsets
   /**
    * The state requested by setState. updateState copies it into state at the start of the next
    * update and restarts timer at that point.
    */
   byte nextUpdate;
   byte nextPhase;                                               //direction picked by turnAround, applied on the next update
   boolean patrolLeft;                                          //type 4 patrols left while true, right while false
   byte spriteId = -1;                                      //spritesheet id
   byte spareFrameIndex;
   short[][] parts = null;                                  //each sub part coordinates and size are stored here
   byte[] smokeThreshold = null;                                    //hit points at or below which a sub part smokes
   boolean smoking = false;                                 //draws the smoke animation over the enemy
   byte[] hitpoints = null;                                 //hit points for sub parts
   short guard = 0;                                         //dummy value
   byte defeatAnimDistance = 50;
   int burstCount = 0;                                          //counts the attack bursts of the current sequence
   /**
    * Raised by requestFire, by updateUltimateTank, and by moveBy when a collision with the player
    * turns the enemy. While it is set, draw calls the fire method for the type.
    */
   boolean firePending;
   /**
    * Indexes the trail frame list in fireShell and drawMuzzleFlash, so those effects advance one
    * step per draw call.
    */
   byte fireStep = 0;                                   //step of the enemy originated effect
   /**
    * Shared by every enemy. The constructor sets it once, and the static loadSprites depends on it
    * being set.
    */
   static LevelScreen game;
   /**
    * Each of these is compared with the same-numbered entry of IntegrityTable.values at the start
    * of a method. A mismatch makes that method return without acting.
    */
   public static int guard8 = 43282;
   public static int guard9 = 43522;
   public static int guard10 = 44477;
   public static int guard11 = 31446;
   public static int guard12 = 23921;
   public static int guard13 = 8569;
   /**
    * Drops the three shared per-type tables. configure, loadSprites and draw index mBoxes and
    * mSprites, so they must not run for any enemy after this call.
    */
   public static void releaseTables()
   {
      if(guard13 != IntegrityTable.values[13])
      {
         return;
      }
      mBoxes = null;
      mSprites = null;
      spareFrames = null;
   }
   /**
    * Only the first Enemy built sets the shared game reference. Later constructions keep the
    * existing one even when they are given a different level.
    */
   public Enemy(LevelScreen level)
   {
      if(Enemy.game == null)
      {
         Enemy.game = level;
      }
   }
   /**
    * data holds x, y, type and the starting direction (0 left, 1 right, 2 up, 3 down), in that
    * order. Does nothing unless guard13 matches IntegrityTable.values[13].
    */
   public void configure(short[] data)
   {
      if(guard13 != IntegrityTable.values[13])
      {
         return;
      }
      posX = data[0];
      posY = data[1];
      type = (byte)data[2];
      // nextPhase and phase start equal so the copy in update does not change direction on the first
      // frame.
      nextPhase = phase = (byte)data[3];
      // Queues state 1 through nextUpdate and zeroes timer. updateState moves it into state on the
      // next update, so every freshly configured enemy starts in state 1.
      setState((byte)1);
      animFrame = 0;
      smoking = false;
      // Only type 4 sets this. The other types either build their frame boxes inline below or draw
      // from fixed image ids.
      boolean loadFrames = false;
      // Type 6 has no case here, so it keeps whatever size, speed, sprite id and fireInterval the
      // object already holds. Type 9 sets no spriteId because drawBody queues fixed image ids
      // instead.
      switch(type)
      {
         case 0:
         width = 21;
         height = 23;
         fireInterval = 40;
         spriteId = 28;  
         // Each row is an x, y, width, height source rectangle, and draw's mode 1 picks the row by
         // frame. updateBasicTank walks with frames 2 and 3.
         mBoxes[type] = new byte[][]{{0, 0, 21, 23}, {21, 1, 23, 21}, {0, 23, 21, 25}, {21, 24, 25, 21}};
         break;   
         case 1:
         speed = 4;
         width = 20;
         height = 20;
         fireInterval = 100;
         spriteId = 29;  
         mBoxes[type] = new byte[][]{{0, 0, 19, 21}, {19, 1, 21, 19}, {0, 21, 19, 21}, {19, 22, 21, 19}};
         break;
         case 2:
         mBoxes[type] = new byte[][]{{0, 0, 21, 24}, {21, 2, 24, 21}, {5, 24, 11, 21}, {18, 27, 21, 11}};
         width = 21;
         height = 21;
         fireInterval = 100;
         spriteId = 30;
         break;
         case 3:
         width = 15;
         height = 13;
         // Zero offsets for type 3. Its draw mode 1 reads only mBoxes, so these values do not move
         // the image.
         frameOffsets = new byte[][]{{0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
         fireInterval = 100;
         spriteId = 31;
         mBoxes[type] = new byte[][]{{0, 0, 15, 13}, {0, 13, 15, 13}, {15, 0, 11, 15}, {15, 15, 11, 15}};
         // Its own box, where moveBy puts the blast when it rams the player.
         parts = new short[][]{{0, 0, 15, 13}};
         break;
         case 4:
         frameOffsets = new byte[][]{{0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
         // Sub part rectangles are x, y, w, h relative to posX and posY. Index 0 is the core, and
         // 1 and 2 are the guns that drawGuns and updateUltimateTank check.
         parts = new short[][]{{23,-16,23,21},{3,-12,20,20},{45,-12,20,20}};
         width = 63;
         height = 36;
         speed = 2;
         // The core starts with 20 and each gun with 5. drawGuns smokes a gun once it drops below
         // 3 and the core once it drops below 5.
         hitpoints = new byte[]{20,5,5};
         spriteId = 15;
         // The frame data for type 4 then comes from e4.dat through loadSprites; for example, type
         // 4 builds that exact name.
         loadFrames = true;
         break;
         case 5:
         // Four boxes for type 5. draw's mode 2 uses box 3 as the body and box 0 or 2 as the part
         // for the current frame.
         mBoxes[type] = new byte[][]{{0, 0, 20, 22},{24, 0, 20, 20},{44, 0, 22, 20},{0, 22, 24, 24}};
         fireInterval = 20;
         width = 24;
         height = 24;
         spriteId = 62;
         break;
         case 7:
         mBoxes[type] = new byte[][]{{0, 0, 22, 22},{22, 0, 22, 22},{0, 22, 22, 22},{22, 23, 22, 21},{44, 14, 28, 27}};
         fireInterval = 80;
         spriteId = 32;
         width = 22;
         height = 22;
         break;
         case 8:
         // parts, hitpoints and smokeThreshold must have the same length. drawParts and updateWarship
         // walk them together by index.
         parts = new short[][]{{51,-6,21,34},{5,-24,12,15},{104,-24,12,15},{32,-6,10,12},{78,-6,10,12}};
         // A part smokes once its hit points drop to its smokeThreshold value or below, for example core
         // 10 smokes at 5.
         hitpoints = new byte[]{10,3,3,2,2};
         smokeThreshold = new byte[]{5,2,2,1,1};
         fireInterval = 100;
         width = 120;
         height = 47;
         spriteId = 16;
         break;
         // Six parts for type 9, and drawBody reads hitpoints[0] to [5] by fixed index, so these
         // arrays must keep at least six entries.
         case 9:
         parts = new short[][]{{126,-6,20,29},{22,-33,21,16},{54,-29,18,17},{75,-29,18,17},{148,-29,21,16},{175,-34,21,16}};
         width = 227;
         height = 72;
         fireInterval = 120;
         hitpoints = new byte[]{10,5,3,3,2,5};
         smokeThreshold = new byte[]{5,2,1,1,1,2};
         break;
      }
      if(loadFrames)
      {
         loadSprites(type);
      }
   }
   /**
    * Loads the frames of one enemy type from "e" + type + ".dat" through game.loadSpawnData.
    * Element 0 of the result becomes the frame data and element 2 becomes the box table. A type is
    * loaded only once, and every enemy of that type shares the result.
    */
   public static void loadSprites(byte enemyType)
   {
      if(guard8 != IntegrityTable.values[8])
      {
         return;
      }
      if(mSprites[enemyType] == null)
      {
         byte[][][] loadedFrames = game.loadSpawnData("e" + enemyType + ".dat");
         mSprites[enemyType] = loadedFrames[0];
         mBoxes[enemyType] = loadedFrames[2];
      }
   }
   /**
    * Requests a state change rather than making it. nextUpdate holds the new state until
    * updateState copies it into state, and timer restarts at 0 here so a counter started now
    * begins from zero.
    */
   public void setState(byte state)
   {
      if(guard11 != IntegrityTable.values[11])
      {
         return;
      }
      timer = 0;
      nextUpdate = state;
   }
   /**
    * Takes the horizontal step and then the vertical step, each only when the tile map accepts the
    * moved box. When the enemy overlaps the player, a type 3 enemy destroys both, while any other
    * type is pushed beside the player and sometimes turns. An overlap with another enemy pushes it
    * beside that enemy and turns it. A blocked step snaps it beside the tile and turns it. Finally
    * its position is clamped inside the map. posY behaves as the bottom edge of the box: the
    * clamps keep it between height and mapHeightPx.
    */
   public void moveBy(int velX, int velY)
   {
      if(guard8 != IntegrityTable.values[8])
      {
         return;
      }
      TileMap map = game.camera;
      // While freezeTimer runs, enemies do not move at all.
      if(game.freezeTimer > 0)
      {
         return;
      }
      if(velX != 0)
      {
         // A true result lets the step happen. A false result sends control to the else branch,
         // which reads map.hitRight or map.hitLeft, so a failed test must leave those describing
         // the blocking tile. The flag passes whether the enemy faces left (phase 0).
         if(map.hitTest(posX + velX, posY, width, height, phase == 0, null, false, (byte)15))
         {
            posX += velX;
            if(Collision.overlaps(posX, posY, width, height, game.player.posX, game.player.posY, game.player.width, game.player.height))
            {
               // The rammer's hit ends the method at once and skips the enemy and bounds checks.
               // The effect is centred on parts[0]: with {0, 0, 15, 13} it appears at posX+7,
               // posY-6.
               if(type == KIND_3)
               {
                  game.player.setState(MODE_DESTROYED);
                  destroyed = true;
                  Sprite.addEffect(Sprite.effects, 5, posX + parts[0][0] + parts[0][2]/2, posY + parts[0][1] - parts[0][3]/2, 10, 10, 0, 0, false, 0);
                  return;
               }
               // Moving left puts posX one pixel past the player's right edge; for example, a
               // player at x 100 with width 20 places the enemy at 121. Moving right puts the
               // enemy's right edge one pixel left of the player.
               switch(phase)
               {
                  case 0:
                  posX = (short)(game.player.posX + game.player.width+1);
                  break;
                  case 1:
                  posX = (short)(game.player.posX - width-1);
                  break;
               }
               // Only collisions where randomBelow(10) returns 5 or more turn the enemy. Raising
               // firePending here also makes the next draw run the type's fire method.
               if(Collision.randomBelow(10) >= 5)
               {
                  turnAround(type);
                  firePending = true;
               }
            }
            // Checks every other non-null enemy, and equals(this) excludes the enemy itself. posX
            // changes inside the loop, so later checks use the pushed position, and several
            // overlaps in one step can call turnAround more than once.
            for(int i = 0, len = game.enemies.length; i < len; i++)
            {
               if(game.enemies[i] != null && !game.enemies[i].equals(this))
               {                  
                  if(Collision.overlaps(posX, posY, width, height, game.enemies[i].posX, game.enemies[i].posY, game.enemies[i].width, game.enemies[i].height))
                  {
                     switch(phase)
                     {
                        case 0:
                        posX = (short)(game.enemies[i].posX+game.enemies[i].width+1);
                        break;
                        case 1:
                        posX = (short)(game.enemies[i].posX-width-1);
                        break;
                     }
                     turnAround(type);
                  }
               }
            }
         }
         else   //collision with map border
         {
            // The blocked step is not taken. Instead the enemy is placed one pixel beside the tile
            // edge that hitTest reported; for example, moving left against hitRight 95 gives posX
            // 96.
            switch(phase)
            {
               case 0:
               posX = (short)(map.hitRight + 1);
               break;
               case 1:
               posX = (short)(map.hitLeft - width - 1);
               break;            
            }
            turnAround(type);
         }
      }
      if(velY != 0)
      {
         // Same pattern as the horizontal test, with phase 2, facing up, as the direction flag.
         if(map.hitTestVertical(posX, posY + velY, width, height, phase == 2, null, false, (byte)15))
         {
            posY += velY;
            if(Collision.overlaps(posX, posY, width, height, game.player.posX, game.player.posY, game.player.width, game.player.height))
            {
               if(type == KIND_3)
               {
                  game.player.setState(MODE_DESTROYED);
                  destroyed = true;
                  Sprite.addEffect(Sprite.effects, 5, posX + parts[0][0] + parts[0][2]/2, posY + parts[0][1] - parts[0][3]/2, 10, 10, 0, 0, false, 0);
                  return;
               }
               // Moving up makes posY the player's posY plus this enemy's height plus 1, so the
               // enemy's top sits one pixel below the player's bottom. Moving down puts the
               // enemy's bottom one pixel above the player's top.
               switch(phase)
               {
                  case 2:
                  posY = (short)(game.player.posY + height+1);
                  break;
                  case 3:
                  posY = (short)(game.player.posY - game.player.height-1);
                  break;
               }
               if(Collision.randomBelow(10) >= 5)
               {
                  turnAround(type);
                  firePending = true;
               }
            }
            for(int i = 0, len = game.enemies.length; i < len; i++)
            {
               if(game.enemies[i] != null && !game.enemies[i].equals(this))
               {
                  if(Collision.overlaps(posX, posY, width, height, game.enemies[i].posX, game.enemies[i].posY, game.enemies[i].width, game.enemies[i].height))
                  {
                     switch(phase)
                     {
                        case 2:
                        posY = (short)(game.enemies[i].posY + height+1);
                        break;
                        case 3:
                        posY = (short)(game.enemies[i].posY - game.enemies[i].height-1);
                        break;
                     }
                     turnAround(type);
                  }
               }
            }
         }
         else
         {
            // Facing up puts the enemy's top one pixel below hitBottom. Facing down puts its
            // bottom one pixel above hitTop.
            switch(phase)
            {
               case 2:
               posY = (short)(map.hitBottom + height + 1);
               break;
               case 3:
               posY = (short)(map.hitTop - 1);
               break;
            }
            turnAround(type);
         }
      }
      Vector objects = Sprite.objects;
      int len = objects.size();
      if(len > 0)
      {
         for(int j = len - 1; j >= 0; j--)
         {
            int[] loc = (int[])objects.elementAt(j);
            if(Collision.overlaps(posX, posY, width, height, loc[1], loc[2], loc[3], loc[4]))
            {
               
            }
         }
      }
      // An enemy found outside the range is turned before the clamps pull it back. On a 320-pixel
      // map with width 21, for example, posX ends in 0..299, and posY ends between its height and
      // mapHeightPx.
      if(posX < 0 || posX > map.mapWidthPx - width || posY < height || posY > map.mapHeightPx)
      {
         turnAround(type);
      }
      posX = (short)Math.min(posX, map.mapWidthPx - width);
      posX = (short)Math.max(0, posX);
      posY = (short)Math.max(height, posY);
      posY = (short)Math.min(map.mapHeightPx, posY);
   }
   /**
    * One update of the enemy: it advances the fire counter, then applies a pending direction and a
    * pending state, then runs the behaviour method for the type.
    */
   public void updateState()
   {
      if(guard10 != IntegrityTable.values[10])
      {
         return;
      }
      TileMap map = game.camera;
      // fireTimer and fireInterval are bytes, so fireInterval must stay at most 127 for the comparison to
      // be reachable.
      fireTimer++;
      // Only a request made in state 0 or 1 resets fireTimer. Otherwise it keeps counting, so the
      // request comes on the first update back in one of those states. With fireInterval 40, the
      // 40th update after a reset fires.
      if(fireTimer >= fireInterval)
      {
         // The effect only starts in states 0 and 1. KIND_4 is skipped because updateUltimateTank
         // sets firePending itself on its own schedule.
         if(state == 1 || state == 0)
         {
            boolean doEffect = true;
            switch(type)
            {
               case KIND_4:
               doEffect = false;
               break;
            }
            if(doEffect)
            {
               fireTimer = 0;
               requestFire();
            }
         }
      }
      // Direction changes are made by writing nextPhase (see turnAround and the random "nextPhase = 3"
      // rolls), and take effect here on the next update. Until then phase still holds the old
      // direction, so anything in between sees the previous heading.
      if(phase != nextPhase)    //face the newly chosen direction
      {
         phase = nextPhase;
      }
      // Applying the pending state here, before the dispatch below, means the behaviour method
      // sees the new state with timer 0 on this same update.
      if(nextUpdate != state)
      {
         state = nextUpdate;
         timer = 0;
      }
      // Type 6 dispatches to flee. Every type from 0 to 9 has a case, so any other type value does
      // nothing here.
      switch(type)
      {
         case KIND_0:
         updateBasicTank();
         break;
         case KIND_1:
         updateFastTank();
         break;
         case KIND_2:
         updateTwinCannonTank();
         break;
         case KIND_3:
         updateRammer();
         break;
         case KIND_4:
         updateUltimateTank();
         break;
         case KIND_5:
         updateTurret();
         break;
         case KIND_6:
         flee();
         break;
         case KIND_7:
         updateTwinGunTank();
         break;
         case KIND_8:
         updateWarship();
         break;
         case KIND_9:
         updateUltimateWeapon();
         break;
      }
   }
   /**
    * Queues this frame's sprites. The drawing mode depends on the type, and extra chooses the
    * mirroring. It then runs a pending fire effect and the smoke overlay, and advances animFrame.
    */
   public void draw()
   {
      if(guard11 != IntegrityTable.values[11])
      {
         return;
      }
      int tx = 0;
      int ty = 0;
      boolean fx = false;
      boolean fy = false;
      // A negative frame draws nothing, and because this returns before animFrame advances, the
      // smoke cycle pauses too.
      if(frame < 0)
      {
         return;
      }
      // extra 0 draws unmirrored, 1 sets fx, 2 sets fy and 3 sets both; tx and ty stay 0 in every
      // case. Modes 1 and 2 also pass extra straight to the sprite queue.
      switch(extra)
      {
         case 0:
         tx = 0;
         ty = 0;
         fx = false;
         fy = false;
         break;
         case 1:
         tx = 0;
         ty = 0;
         fx = true;
         fy = false;
         break;
         case 2:
         tx = 0;
         ty = 0;
         fx = false;
         fy = true;
         break;
         case 3:
         tx = 0;
         ty = 0;
         fy = true;
         fx = true;
         break;
      }
      // Mode 1 draws one mBoxes rectangle, 2 draws a body plus a part, 3 draws loaded frames with
      // guns and flames, 4 draws the panel of type 8, and 5 draws the body of type 9.
      int sMode = -1;
      switch(type)
      {
         case KIND_0:
         sMode = 1;
         break;
         case KIND_1:
         sMode = 1;
         break;
         case KIND_2:
         sMode = 1;
         break;
         case KIND_3:
         sMode = 1;
         break;
         case KIND_4:
         sMode = 3;
         break;
         case KIND_5:
         sMode = 2;
         break;
         case KIND_6:
         sMode = 2;
         break;
         case KIND_7:
         sMode = 1;
         break;
         case KIND_8:
         sMode = 4;
         break;
         case KIND_9:
         sMode = 5;
         break;
      }
      switch(sMode)
      {
         case 0:
         int bgIndex = (fx ? frameOffsets[frame][1] - 1 : frameOffsets[frame][0]);
         int bgOffsetY = (fy ? -frameOffsets[frame][3] + 1 : frameOffsets[frame][3]);
         Collision.drawSpriteParts(posX-bgIndex, posY+bgOffsetY, spriteId, mBoxes[type], fx, 99, mSprites[type][frame], fy, height, 36);
         break;
         case 1:
         Collision.queueSpriteBytes(spriteId, posX+tx, posY+ty, mBoxes[type][frame], 36, extra, 99);            //draw the base body of the enemy
         break;
         case 2:    //draw the body, then the part matching the current frame
         // Box 3 is the body. Frames above 10, such as the 100 that updateTurret sets in state 10, draw
         // only the body.
         Collision.queueSpriteBytes(spriteId, posX, posY, mBoxes[type][3], 36, (byte)0, 98);
         if(frame > 10)
         {
            return;
         }
         byte[][] b = new byte[][]{{3, 3}, {3, -5}, {5, -3}, {-2, -3}};          //offsets of the part for each frame and mirroring
         int h = -1;
         // h picks the part offset from b. Frame 0 uses row 0 or 1 and frame 2 uses row 2 or 3,
         // depending on whether extra is 0. For example, frame 2 with extra 3 gives h 3 and an
         // offset of (-2, -3). In states 0 and 1, updateTurret sets only frames 0 and 2.
         switch(frame)
         {
            case 0:
            h = (extra == 0 ? 0 : 1);
            break;
            case 2:
            h = (extra == 0 ? 2 : 3);
            break;
         }
         Collision.queueSpriteBytes(spriteId, posX+b[h][0], posY+b[h][1], mBoxes[type][frame], 36, extra, 99);
         break;
         case 3:      //draw body frames, segments and shots
         // For type 4 frameOffsets are all zero, so the frame is drawn at posX and posY without
         // offset.
         int index = (fx ? frameOffsets[frame][1] - 1 : frameOffsets[frame][0]);
         int indexY = (fy ? -frameOffsets[frame][3] + 1 : frameOffsets[frame][3]);
         Collision.drawSpriteParts(posX-index, posY+indexY, spriteId, mBoxes[type], fx, 99, mSprites[type][frame], fy, height, 36);
         drawGuns();
         if(state == 1)
         {
            drawFlames();
         }
         break;
         case 4:     //draw the panel, then smoke over damaged sub parts
         drawPanel();
         drawParts();
         break;
         case 5:     //draw the body, then smoke over damaged sub parts
         drawBody();
         drawParts();
         break;
      }
      if(type == KIND_4 && state == 1)
      {
         
      }
      // firePending is raised by requestFire or updateUltimateTank. Each draw method clears it, either at
      // once or when its animation ends.
      if(firePending)
      {
         // Types 3, 6, 8 and 9 have no case, so draw never clears their firePending.
         switch(type)
         {
            case KIND_0:
            fireShell();
            break;
            case KIND_1:
            fireSingleShot();
            break;
            case KIND_2:
            fireTwinCannon();
            break;
            case KIND_4:
            drawMuzzleFlash();
            break;
            case KIND_5:
            fireTurretShot();
            break;
            case KIND_7:
            fireTwinGun();
            break;
         }
      }
      if(smoking)
      {
         // The smoke image comes from animFrame, so animFrame 7 shows smoke frame 3, centred on
         // the box at posX + width/2, posY - height/2.
         Collision.drawSpriteParts(posX + width/2, posY - height/2, 93, Hero.smokeMask, true, 100, Hero.smokeFrames[animFrame%12/2], false, 0, 3);
      }
      animFrame ++;
      if(animFrame == 12)
      {
         animFrame = 0;
      }
   }
   /**
    * Draws type 9. It queues two sprites whose offset alternates between 0 and 33 with
    * frameCounter%2 (frameCounter 7 gives 33, 8 gives 0), then the body, whose source offset moves
    * by 72 per frame. It then queues an extra image over each sub part whose hit points are
    * exactly 0. drawParts runs right after this in draw and moves such a part from 0 to -1, so
    * each of these images is queued in only one draw.
    */
   public void drawBody()
   {
      if(guard12 != IntegrityTable.values[12])
      {
         return;
      }
      Collision.queueSprite(25,posX + 87,posY + 10,0,(LevelScreen.frameCounter%2)*33,117,33,36,(byte)2,99);
      Collision.queueSprite(25,posX + 87,posY - 50,0,(LevelScreen.frameCounter%2)*33,117,33,36,(byte)0,99);
      Collision.queueSprite(20,posX,posY,0,72*frame,273,72,36,(byte)0,99);
      if(hitpoints[0] == 0)
      {
         Collision.queueImage(21,posX + parts[0][0],posY + parts[0][1],36,(byte)0,100);
      }
      if(hitpoints[1] == 0)
      {
         Collision.queueImage(23,posX + parts[1][0],posY + parts[1][1],36,(byte)0,100);
      }
      if(hitpoints[2] == 0)
      {
         Collision.queueImage(22,posX + parts[2][0],posY + parts[2][1],36,(byte)0,100);
      }
      if(hitpoints[3] == 0)
      {
         Collision.queueImage(22,posX + parts[3][0],posY + parts[3][1],36,(byte)0,100);
      }
      if(hitpoints[4] == 0)
      {
         Collision.queueImage(23,posX + parts[4][0],posY + parts[4][1],36,(byte)0,100);
      }
      if(hitpoints[5] == 0)
      {
         Collision.queueImage(23,posX + parts[5][0],posY + parts[5][1],36,(byte)0,100);
      }
   }
   /**
    * Draws type 8. It queues the same 60-pixel-wide cell at posX and at posX+60, the second with
    * mirror value 1, and the source x moves by 60 per frame. Part images appear only while the
    * core has hit points, and each part only while its own count is above 0. Their offsets repeat
    * the x and y of parts; for example, part 1 is at (5, -24).
    */
   public void drawPanel()
   {
      if(guard10 != IntegrityTable.values[10])
      {
         return;
      }
      Collision.queueSprite(spriteId, posX, posY, frame*60, 0, 60, 48, 36, (byte)0, 99);
      Collision.queueSprite(spriteId, posX + 60, posY, frame*60, 0, 60, 48, 36, (byte)1, 99);
      if(hitpoints[0] > 0)
      {
         Collision.queueImage(17,posX + 51,posY - 6,36,(byte)0,100);
         if(hitpoints[1] > 0)
         {
            Collision.queueImage(18,posX + 5,posY - 24,36,(byte)0,100);
         }
         if(hitpoints[2] > 0)
         {
            Collision.queueImage(18,posX + 104,posY - 24,36,(byte)0,100);
         }
         if(hitpoints[3] > 0)
         {
            Collision.queueImage(19,posX + 32,posY - 6,36,(byte)0,100);
         }
         if(hitpoints[4] > 0)
         {
            Collision.queueImage(19,posX + 78,posY - 6,36,(byte)0,100);
         }
      }
   }
   public void idle()
   {
      if(guard11 != IntegrityTable.values[11])
      {
         return;
      }
   }
   /**
    * Spawns one kind-19 particle a body length ahead of the centre in the facing direction. For
    * example, phase 1 with width 24 puts it at posX+12+24. The turret then turns when
    * randomBelow(10) returns 5 or more. firePending is cleared, so each request gives exactly one
    * shot.
    */
   public void fireTurretShot()
   {
      if(guard9 != IntegrityTable.values[9])
      {
         return;
      }
      int tx = 0;
      int ty = 0;
      switch(phase)
      {
         case 0:
         tx = -width;
         break;
         case 1:
         tx = width;
         break;
         case 2:
         ty = -height;
         break;
         case 3:
         ty = height;
         break;
      }
      Sprite.addEffect(Sprite.particles, 19, posX+width/2+tx, posY-height/2+ty, 4, 4, phase, 10, true, 0);
      if(Collision.randomBelow(10) >= 5)
      {
         turnAround(type);
      }
      firePending = false;
   }
   /**
    * Only draw's mode 3, which is type 4, calls this, and only in state 1 while the enemy patrols.
    * The two sprites sit 21 pixels apart vertically. While the level freeze runs, nothing is
    * queued.
    */
   public void drawFlames()
   {
      if(guard9 != IntegrityTable.values[9])
      {
         return;
      }
      int[][] shotsBox = new int[][]{{0, 0, 17, 6}, {19, 0, 12, 6}};
      if(game.freezeTimer > 0)
      {
         return;
      }
      // patrolLeft selects the side. The shot boxes alternate between the two entries on odd and even
      // frameCounter.
      if(patrolLeft)
      {
         Collision.queueSpriteInts(96, posX+width, posY-9, shotsBox[LevelScreen.frameCounter%2], 36, (byte)0, 101);
         Collision.queueSpriteInts(96, posX+width, posY-30, shotsBox[LevelScreen.frameCounter%2], 36, (byte)0, 101);
      }
      else
      {
         Collision.queueSpriteInts(96, posX, posY-9, shotsBox[LevelScreen.frameCounter%2], 40, (byte)0, 101);
         Collision.queueSpriteInts(96, posX, posY-30, shotsBox[LevelScreen.frameCounter%2], 40, (byte)0, 101);
      }
   }
   /**
    * Each part's smoke and explosion are centred on it; for example, part {51, -6, 21, 34} gives
    * posX+61, posY-23. A part at -1 still passes the first test, so it keeps smoking after it has
    * exploded.
    */
   public void drawParts()
   {
      if(guard13 != IntegrityTable.values[13])
      {
         return;
      }
      // Indexes smokeThreshold, so it only suits types that set smokeThreshold (8 and 9). A part reaching exactly
      // 0 explodes once, and the decrement to -1 keeps it from repeating.
      for(int i = 0, it = hitpoints.length; i < it; i++)
      {
         if(hitpoints[i] <= smokeThreshold[i] && hitpoints[i] != 0)
         {
            Collision.drawSpriteParts(posX + parts[i][0] + parts[i][2]/2, posY + parts[i][1] - parts[i][3]/2, 93, Hero.smokeMask, true, 100, Hero.smokeFrames[LevelScreen.frameCounter%12/2], false, 0, 3);
         }
         else if(hitpoints[i] == 0)
         {
            hitpoints[i] --;
            Sprite.addEffect(Sprite.effects,5,posX+parts[i][0]+parts[i][2]/2,posY+parts[i][1]-parts[i][3]/2,10,10,0,0,false,0);
            Audio.playSound(1);
         }
      }
   }
   /**
    * Draws type 4's two guns. A gun image is queued while the gun has hit points. At exactly 0 the
    * gun explodes once and drops to -1. A gun below 3 smokes at its top-left corner (for example
    * gun 1 at posX+3, posY-12), not its centre. The core smokes below 5 and, unlike the guns,
    * follows animFrame.
    */
   public void drawGuns()
   {
      if(guard13 != IntegrityTable.values[13])
      {
         return;
      }
      if(hitpoints[1] > 0)
      {
         Collision.queueImage(91, posX+4, posY-11, 36, (byte)0, 100);
      }
      else if(hitpoints[1] == 0)
      {
         hitpoints[1] --;
         Sprite.addEffect(Sprite.effects,5,posX+parts[1][0]+parts[1][2]/2,posY+parts[1][1]-parts[1][3]/2,10,10,0,0,false,0);
         Audio.playSound(1);
      }
      if(hitpoints[1] < 3)
      {
         Collision.drawSpriteParts(posX + parts[1][0], posY + parts[1][1], 93, Hero.smokeMask, true, 100, Hero.smokeFrames[LevelScreen.frameCounter%12/2], false, 0, 36);
      }
      if(hitpoints[2] > 0)
      {
         Collision.queueImage(91, posX+44, posY-11, 36, (byte)0, 100);
      }
      else if(hitpoints[2] == 0)
      {
         hitpoints[2] --;
         Sprite.addEffect(Sprite.effects,5,posX+parts[2][0]+parts[2][2]/2,posY+parts[2][1]-parts[2][3]/2,10,10,0,0,false,0);
         Audio.playSound(1);
      }
      if(hitpoints[2] < 3)
      {
         Collision.drawSpriteParts(posX + parts[2][0], posY + parts[2][1], 93, Hero.smokeMask, true, 100, Hero.smokeFrames[LevelScreen.frameCounter%12/2], false, 0, 36);
      }
      if(hitpoints[0] < 5)
      {
         Collision.drawSpriteParts(posX + width/2, posY - height/2, 93, Hero.smokeMask, true, 100, Hero.smokeFrames[animFrame%12/2], false, 0, 3);
      }      
   }
   public void updateWarship()
   {
      if(guard8 != IntegrityTable.values[8])
      {
         return;
      }
      // Used for type 8. States 0 and 1 wait fireInterval frames before state 12 starts a volley.
      // State 10 is the defeat sequence.
      switch(state)
      {
         case 0:
         case 1:
         // Frame 0 is the intact body. With type 8's fireInterval of 100, state 12 begins 100
         // updates after state 1 is entered, because setState only takes effect on the next
         // update.
         frame = 0;
         timer ++;
         if(timer >= fireInterval)
         {
            setState((byte)12);
         }
         break;
         // Frame 1 is shown. Explosions spawn on even timer values at random points inset 16
         // pixels into the box. From the 21st update on, the level is marked clear and the enemy
         // destroyed.
         case 10:
         frame = 1;
         timer ++;
         if(timer > 20)
         {
            game.levelClear = true;
            destroyed = true;
         }
         if(timer%2 == 0)
         {
            Sprite.addEffect(Sprite.effects, 5, posX+16+Collision.randomBelow(width-32), posY-16-Collision.randomBelow(height-16), width, height, 0, 0, false, 0);
         }
         break;
         case 12:
         // Each row is an x offset, a y offset and a particle kind for the sub part with the same
         // index in hitpoints. Row 0, the core, fires in every volley; the others fire only when
         // randomBelow(10) returns 4 or more. A part at 0 or below never fires.
         int[][] effectOffsets = new int[][]{{57,-10,18},{10,-25,20},{110,-25,20},{36,-10,1},{82,-10,1}};
         frame = 0;
         timer ++;
         // A volley comes on every fifth update of state 12, counted from the timer reset that
         // setState made.
         if(timer%5 == 0)
         {
            burstCount ++;
            for(int i = 0; i < effectOffsets.length; i++)
            {
               if(i == 0 || Collision.randomBelow(10) >= 4)
               {
                  if(hitpoints[i] > 0)
                  {
                     Sprite.addEffect(Sprite.particles, effectOffsets[i][2], posX+effectOffsets[i][0],posY+effectOffsets[i][1], 4, 4, 3, 10, false, 0);
                  }
               }
            }
         }
         // burstCount counts volleys. The 11th volley (burstCount > 10) ends the cycle, about 55 frames
         // after entering state 12.
         if(burstCount > 10)
         {
            burstCount = 0;
            setState((byte)1);
         }
         break;
      }
   }
   public void updateUltimateWeapon()
   {
      if(guard12 != IntegrityTable.values[12])
      {
         return;
      }
      switch(state)
      {
         case 0:
         case 1:
         frame = 0;
         timer ++;
         // Type 9 uses fireInterval 120, so its quiet phase lasts 120 updates before a volley
         // cycle. The defeat state below matches updateWarship's.
         if(timer >= fireInterval)
         {
            setState((byte)12);
         }
         break;
         case 10:
         frame = 1;
         timer ++;
         if(timer > 20)
         {
            game.levelClear = true;
            destroyed = true;
         }
         if(timer%2 == 0)
         {
            Sprite.addEffect(Sprite.effects, 5, posX+16+Collision.randomBelow(width-32), posY-16-Collision.randomBelow(height-16), width, height, 0, 0, false, 0);
         }
         break;
         case 12:
         // Same cycle as updateWarship, with six rows to match type 9's six sub parts.
         int[][] effectOffsets = new int[][]{{129,0,18},{29,-22,21},{60,-20,19},{81,-20,19},{157,-30,1},{181,-22,21}};
         frame = 0;
         timer ++;
         if(timer%5 == 0)
         {
            burstCount ++;
            for(int i = 0; i < effectOffsets.length; i++)
            {
               if(i == 0 || Collision.randomBelow(10) >= 4)
               {
                  if(hitpoints[i] > 0)
                  {
                     Sprite.addEffect(Sprite.particles, effectOffsets[i][2], posX+effectOffsets[i][0],posY+effectOffsets[i][1], 4, 4, 3, 10, false, 0);
                  }
               }
            }
         }
         if(burstCount > 10)
         {
            burstCount = 0;
            setState((byte)1);
         }
         break;
      }
   }
   /**
    * Reports whether a step of velX, velY would hit the tile map or leave the map range. It uses
    * the same tests and bounds as moveBy but moves nothing. A guard mismatch returns false,
    * meaning not blocked.
    */
   public boolean isBlocked(int velX, int velY)
   {
      if(guard13 != IntegrityTable.values[13])
      {
         return false;
      }
      TileMap camera = game.camera;
      if(velX != 0)
      {
         // Tests nextPhase, the direction just picked by turnAround, rather than phase, which still
         // holds the old heading until the next update.
         if(!camera.hitTest(posX+velX, posY, width, height, nextPhase == 0, null, false, (byte)15))
         {
            return true;
         }
      }
      if(velY != 0)
      {
         if(!camera.hitTestVertical(posX, posY+velY, width, height, nextPhase == 2, null, false, (byte)15))
         {
            return true;
         }
      }
      // Same range as moveBy's clamps. For example, on a 200-pixel-tall map a box of height 20 may
      // move only to posY values from 20 to 200.
      if(posX + velX < 0 || posX + velX > camera.mapWidthPx - width || posY + velY < height || posY + velY > camera.mapHeightPx)
      {
         return true;
      }
      return false;
   }
   public void turnAround(byte cause)
   {
      if(guard12 != IntegrityTable.values[12])
      {
         return;
      }
      // randomBelow(4) must return 0 to 3, since it indexes this four-entry table directly.
      byte[] dirs = new byte[]{2,3,0,1};
      // Picks a fresh random direction until isBlocked is false, at most 16 times, and then keeps
      // the last pick: moveBy snaps a blocked step back beside what blocks it. KIND_5 and KIND_6
      // accept the first pick even when it is blocked; updateTurret and flee never call moveBy.
      for(int tries = 0; tries < 16; tries++)
      {
         Collision.randomBelow(10);
         nextPhase = dirs[Collision.randomBelow(4)];   
         int velX = 0;
         int velY = 0;
         byte speed = this.speed;
         switch(nextPhase)
         {
            case 0:
            velX = -speed;
            break;
            case 1:
            velX = speed;
            break;
            case 2:
            velY = -speed;
            break;
            case 3:
            velY = speed;
            break;
         }
         if(!isBlocked(velX, velY) || cause == KIND_5 || cause == KIND_6)
         {
            return;
         }
      }
   }
   /**
    * Type 1's update. States 0 and 1 take one step in the facing direction with the matching frame
    * and mirror, drop footprints every third update, and, on a horizontal heading with free ground
    * below, sometimes set nextPhase to 3. States 2 to 9 play a two-frame turn from buffer, then
    * write state, nextUpdate and phase directly without calling setState.
    */
   private void updateFastTank()
   {
      if(guard9 != IntegrityTable.values[9])
      {
         return;
      }
      TileMap map = game.camera;
      switch(state)
      {
         case 0:
         case 1:
         switch(phase)
         {
            case 0:
            frame = 3;
            moveBy(-speed, 0);                   
            extra = 3;
            break;
            case 1:
            frame = 3;
            moveBy(speed, 0);
            extra = 0;
            break;
            case 2:
            frame = 2;
            extra = 0;
            moveBy(0, -speed);
            break;
            case 3:
            frame = 2;
            moveBy(0, speed);
            extra = 3;
            break;
         }
         timer ++;
         if(timer >= 3)
         {
            timer = 0;
            drawFootprints();
         }
         // A downward turn is queued only when randomBelow(8) returns 0. It is written straight
         // into nextPhase without asking isBlocked, and isFreeBelow has already checked the room
         // below.
         if(isFreeBelow() && (phase == 0 || phase == 1))
         {
            if(Collision.randomBelow(8) == 0)
            {
               nextPhase = 3;
            }
         }
         break;
         case 2:
         buffer = new byte[]{6,2};
         extra = 1;
         // timer indexes buffer, so the turn must start with timer 0, as setState and updateState
         // ensure. Writing state and nextUpdate together keeps updateState from resetting timer,
         // which is left at 2 when the turn ends.
         frame = buffer[timer];
         timer ++;
         if(timer == buffer.length)
         {
            state = 1;
            nextUpdate = 1;
            phase = 0;
         }
         break;
         case 3:
         buffer = new byte[]{6,2};
         extra = 0;
         frame = buffer[timer];
         timer ++;
         if(timer == buffer.length)
         {
            state = 1;
            nextUpdate = 1;
            phase = 1;
         }
         break;
         case 4:
         buffer = new byte[]{6,2};
         extra = 3;
         frame = buffer[timer];
         timer ++;
         if(timer == buffer.length)
         {
            state = 1;
            nextUpdate = 1;
            phase = 0;
         }
         break;
         case 5:
         buffer = new byte[]{6,2};
         extra = 2;
         frame = buffer[timer];
         timer ++;
         if(timer == buffer.length)
         {
            state = 1;
            nextUpdate = 1;
            phase = 1;
         }
         break;
         case 6:
         buffer = new byte[]{6,5};
         extra = 1;
         frame = buffer[timer];
         timer ++;
         if(timer == buffer.length)
         {
            state = 1;
            nextUpdate = 1;
            phase = 2;
         }
         break;
         case 7:
         buffer = new byte[]{6,5};
         extra = 3;
         frame = buffer[timer];
         timer ++;
         if(timer == buffer.length)
         {
            state = 1;
            nextUpdate = 1;
            phase = 3;
         }
         break;
         case 8:
         buffer = new byte[]{6,5};
         extra = 0;
         frame = buffer[timer];
         timer ++;
         if(timer == buffer.length)
         {
            state = 1;
            nextUpdate = 1;
            phase = 2;
         }
         break;
         case 9:
         buffer = new byte[]{6,5};
         extra = 2;
         frame = buffer[timer];
         timer ++;
         if(timer == buffer.length)
         {
            state = 1;
            nextUpdate = 1;
            phase = 3;
         }
         break;
      }
   }
   /**
    * Type 2's update. It has the same structure as updateFastTank, with walk frames 1 and 0, and
    * each turn state shows frame 2 for a single update before returning to state 1.
    */
   private void updateTwinCannonTank()
   {
      if(guard9 != IntegrityTable.values[9])
      {
         return;
      }
      TileMap map = game.camera;
      switch(state)
      {
         case 0:
         case 1:
         switch(phase)
         {
            case 0:
            frame = 1;
            moveBy(-speed, 0);
            extra = 3;
            break;
            case 1:
            frame = 1;
            moveBy(speed, 0);
            extra = 0;
            break;
            case 2:
            frame = 0;
            extra = 0;
            moveBy(0, -speed);
            break;
            case 3:
            frame = 0;
            moveBy(0, speed);
            extra = 3;
            break;
         }
         timer ++;
         if(timer >= 3)
         {
            timer = 0;
            drawFootprints();
         }
         if(isFreeBelow() && (phase == 0 || phase == 1))
         {
            if(Collision.randomBelow(8) == 0)
            {
               nextPhase = 3;
            }
         }
         break;
         case 2:
         buffer = new byte[]{2};
         extra = 1;
         frame = buffer[timer];
         timer ++;
         if(timer == buffer.length)
         {
            state = 1;
            nextUpdate = 1;
            phase = 0;
         }
         break;
         case 3:
         buffer = new byte[]{2};
         extra = 0;
         frame = buffer[timer];
         timer ++;
         if(timer == buffer.length)
         {
            state = 1;
            nextUpdate = 1;
            phase = 1;
         }
         break;
         case 4:
         buffer = new byte[]{2};
         extra = 3;
         frame = buffer[timer];
         timer ++;
         if(timer == buffer.length)
         {
            state = 1;
            nextUpdate = 1;
            phase = 0;
         }         
         break;
         case 5:
         buffer = new byte[]{2};
         extra = 2;
         frame = buffer[timer];
         timer ++;
         if(timer == buffer.length)
         {
            state = 1;
            nextUpdate = 1;
            phase = 1;
         }
         break;
         case 6:
         buffer = new byte[]{2};
         extra = 1;
         frame = buffer[timer];
         timer ++;
         if(timer == buffer.length)
         {
            state = 1;
            nextUpdate = 1;
            phase = 2;
         }
         break;
         case 7:
         buffer = new byte[]{2};
         extra = 3;
         frame = buffer[timer];
         timer ++;
         if(timer == buffer.length)
         {
            state = 1;
            nextUpdate = 1;
            phase = 3;
         }
         break;
         case 8:
         buffer = new byte[]{2};
         extra = 0;
         frame = buffer[timer];
         timer ++;
         if(timer == buffer.length)
         {
            state = 1;
            nextUpdate = 1;
            phase = 2;
         }
         break;
         case 9:
         buffer = new byte[]{2};
         extra = 2;
         frame = buffer[timer];
         timer ++;
         if(timer == buffer.length)
         {
            state = 1;
            nextUpdate = 1;
            phase = 3;
         }
         break;
      }
   }
   /**
    * Unlike moveBy, it moves first and then tests the new position, passing 14 instead of 15 as
    * the last argument. It never checks the player, other enemies or the map bounds. For example,
    * when walking left against hitRight 40, posX becomes 41 and the patrol heads right.
    */
   public void patrolStep()
   {
      if(guard11 != IntegrityTable.values[11])
      {
         return;
      }
      if(game.freezeTimer > 0)
      {
         return;
      }
      // patrolLeft true walks left, false walks right. Hitting the map snaps to the tile edge and
      // reverses.
      if(patrolLeft)
      {
         posX -= speed;
      }
      else
      {
         posX += speed;
      }
      boolean moved = game.camera.hitTest(posX, posY, width, height, patrolLeft, null, false, (byte)14);
      if(!moved)
      {
         posX = (short)(patrolLeft ? game.camera.hitRight+1 : game.camera.hitLeft-width-1);
         patrolLeft = !patrolLeft;
      }
   }
   /**
    * Type 4's update. State 0 passes straight to 1. State 1 patrols for 40 updates, state 13 waits
    * 20, and state 12 fires ten four-update bursts before returning to state 1. A full cycle is
    * therefore 40 + 20 + 40 updates. State 10 only spawns explosions and marks the level clear
    * after 20 updates.
    */
   private void updateUltimateTank()
   {
      if(guard11 != IntegrityTable.values[11])
      {
         return;
      }
      TileMap map = game.camera;
      switch(state)
      {
         case 0:
         frame = 0;
         setState((byte)1);
         break;
         case 1:
         frame = 0;
         patrolStep();
         timer ++;
         if(timer == 40)
         {
            setState((byte)13);            
         }
         break;
         case 10:
         timer ++;
         if(timer > 20)
         {
            game.levelClear = true;
         }
         if(timer%2 == 0)
         {
            Sprite.addEffect(Sprite.effects, 5, posX+16+Collision.randomBelow(width-32), posY-16-Collision.randomBelow(height-16), width, height, 0, 0, false, 0);
         }
         break;
         case 12:
         buffer = new byte[]{0,0,1,1};
         frame = buffer[timer];
         // Shots spawn on the first update of each burst. The main cannon always fires. The left
         // gun fires when randomBelow(10) is above 4 and the right gun when it is below 6, each
         // only while that gun has hit points.
         if(timer == 0)
         {
            int eX1 = 29;
            int eY1 = 5;
            int eX2 = 8;
            int eY2 = 2;
            int eX3 = 48;
            int eY3 = 2;
            int cSize = 6;
            Sprite.addEffect(Sprite.particles, 18, posX+eX1, posY+eY1, cSize, cSize, phase, 10, true, 0);
            if(Collision.randomBelow(10) > 4 && hitpoints[1] > 0)
            {
               Sprite.addEffect(Sprite.particles, 22, posX+eX2, posY+eY2, cSize, cSize, phase, 10, true, 0);
            }
            if(Collision.randomBelow(10) < 6 && hitpoints[2] > 0)
            {
               Sprite.addEffect(Sprite.particles, 22, posX+eX3, posY+eY3, cSize, cSize, phase, 10, true, 0);
            }
         }
         timer ++;
         // Raising firePending when timer reaches 2 makes draw run drawMuzzleFlash during the
         // burst.
         if(timer == 2)
         {
            firePending = true;
         }
         if(timer == buffer.length)
         {
            timer = 0;
            burstCount ++;
            if(burstCount == 10)
            {
               setState((byte)1);
               burstCount = 0;
            }
         }
         break;
         case 13:
         timer ++;
         if(timer == 20)
         {
            setState((byte)12);
         }
         break;
      }      
   }
   /**
    * Type 0's update handles only state 1. Each update it takes a step in the facing direction.
    * Unlike types 1, 2, 3 and 7, it has no turn states and no random downward turn.
    */
   private void updateBasicTank()
   {
      if(guard12 != IntegrityTable.values[12])
      {
         return;
      }
      TileMap map = game.camera;
      switch(state)
      {
         case 1:
         switch(phase)
         {
            case 0:
            frame = 3;
            moveBy(-speed, 0);
            extra = 3;
            break;
            case 1:
            frame = 3;
            moveBy(speed, 0);
            extra = 0;
            break;
            case 2:
            frame = 2;
            extra = 0;
            moveBy(0, -speed);
            break;
            case 3:
            frame = 2;
            moveBy(0, speed);
            extra = 3;
            break;
         }
         timer ++;
         // The early break skips the footprints on two of every three updates: timer values 1 and
         // 2 pass, and 3 resets to 0 and drops them.
         if(timer < 3)
         {
            break;
         }
         timer = 0;
         drawFootprints();
         break;
       }
   }
   /**
    * Returns a frame for an enemy type and direction, or -1 when the pair has no entry. For
    * example, type 0 facing direction 0, or any type above 3, gives -1. A guard mismatch returns 0
    * instead.
    */
   public static byte lookupFrame(int enemyType, int direction)
   {
     if(guard11 != IntegrityTable.values[11])
     {
        return (byte)0;
     }
      int frame = -1;
      switch(enemyType)
      {
         case KIND_0:
         switch(direction)
         {
            case 1:
            frame = 6;
            break;
            case 2:
            frame = 6;
            break;
            case 3:
            frame = 7;
            break;
         }
         break;
         case KIND_1:
         switch(direction)
         {
            case 0:
            frame = 8;
            break;
            case 2:
            frame = 8;
            break;
            case 3:
            frame = 9;
            break;
         }
         break;
         case KIND_2:
         switch(direction)
         {
            case 0:
            frame = 2;
            break;
            case 1:
            frame = 3;
            break;
            case 3:
            frame = 3;
            break;
         }
         break;
         case KIND_3:
         switch(direction)
         {
            case 0:
            frame = 4;
            break;
            case 1:
            frame = 5;
            break;
            case 2:
            frame = 5;
            break;
         }
         break;
      }
      return (byte)frame;
   }
   private void requestFire()
   {
      if(guard8 != IntegrityTable.values[8])
      {
         return;
      }
      // Restarting fireStep makes multi-frame effects such as fireShell start from their first
      // step.
      firePending = true;
      fireStep = 0;
   }
   public void updateTurret()
   {
      if(guard12 != IntegrityTable.values[12])
      {
         return;
      }
      // updateTurret never moves the enemy. It only sets the facing frame and changes direction every
      // 200 frames.
      switch(state)
      {
         case 0:
         case 1:
         switch(phase)
         {
            case 0:
            frame = 2;
            extra = 3;
            break;
            case 1:
            frame = 2;
            extra = 0;
            break;
            case 2:
            frame = 0;
            extra = 3;
            break;
            case 3:
            frame = 0;
            extra = 0;
            break;
         }
         break;
         case 10:
         frame = 100;
         break;
      }
      timer++;
      // Turns come on every multiple of 200 counted since the last setState. fireTurretShot can
      // also turn the turret at random between them.
      if(timer%200 == 0)
      {
         turnAround(type);
      }
   }
   /**
    * Type 6's update. It sets the facing frame and mirror but never moves. With cause 6,
    * turnAround accepts its first random pick, so nextPhase is redrawn on every update.
    */
   public void flee()
   {
      if(guard8 != IntegrityTable.values[8])
      {
         return;
      }
      switch(state)
      {
         case 0:
         case 1:
         switch(phase)
         {
            case 0:
            frame = 4;                 
            extra = 0;
            break;
            case 1:
            frame = 4;
            extra = 3;
            break;
            case 2:
            frame = 3;
            extra = 3;
            break;
            case 3:
            frame = 3;
            extra = 0;
            break;
         }
         break;
      }
      turnAround(type);
   }
   /**
    * Type 3's update. It has the same structure as updateFastTank, but the walk cycles two frames
    * indexed by timer, which wraps to 0 at 2. moveBy can mark this enemy destroyed when it rams
    * the player, and the rest of this update still runs.
    */
   public void updateRammer()
   {
      if(guard11 != IntegrityTable.values[11])
      {
         return;
      }
      TileMap map = game.camera;
      switch(state)
      {
         case 0:
         case 1:
         switch(phase)
         {
            case 0:
            // Two walk frames alternate, and drawFootprints fires once per full two-frame cycle.
            buffer = new byte[]{2,3};
            frame = buffer[timer];
            moveBy(-speed, 0);
            extra = 3;
            break;
            case 1:
            buffer = new byte[]{2,3};
            frame = buffer[timer];
            moveBy(speed, 0);
            extra = 0;
            break;
            case 2:
            buffer = new byte[]{0,1};
            frame = buffer[timer];
            extra = 0;
            moveBy(0, -speed);
            break;
            case 3:
            buffer = new byte[]{0,1};
            frame = buffer[timer];
            moveBy(0, speed);
            extra = 3;
            break;
         }
         timer ++;
         if(timer == buffer.length)
         {
            timer = 0;
            drawFootprints();
         }
         // Same one-in-eight downward turn as the other walkers, allowed only on a horizontal
         // heading.
         if(isFreeBelow() && (phase == 0 || phase == 1))
         {
            if(Collision.randomBelow(8) == 0)
            {
               nextPhase = 3;
            }
         }
         break;
         case 2:
         buffer = new byte[]{6,2};
         extra = 1;
         frame = buffer[timer];
         timer ++;
         if(timer == buffer.length)
         {
            state = 1;
            nextUpdate = 1;
            phase = 0;
         }
         break;
         case 3:
         buffer = new byte[]{6,2};
         extra = 0;
         frame = buffer[timer];
         timer ++;
         if(timer == buffer.length)
         {
            state = 1;
            nextUpdate = 1;
            phase = 1;
         }
         break;
         case 4:
         buffer = new byte[]{6,2};
         extra = 3;
         frame = buffer[timer];
         timer ++;
         if(timer == buffer.length)
         {
            state = 1;
            nextUpdate = 1;
            phase = 0;
         }         
         break;
         case 5:
         buffer = new byte[]{6,2};
         extra = 2;
         frame = buffer[timer];
         timer ++;
         if(timer == buffer.length)
         {
            state = 1;
            nextUpdate = 1;
            phase = 1;
         }
         break;
         case 6:
         buffer = new byte[]{6,5};
         extra = 1;
         frame = buffer[timer];
         timer ++;
         if(timer == buffer.length)
         {
            state = 1;
            nextUpdate = 1;
            phase = 2;
         }
         break;
         case 7:
         buffer = new byte[]{6,5};
         extra = 3;
         frame = buffer[timer];
         timer ++;
         if(timer == buffer.length)
         {
            state = 1;
            nextUpdate = 1;
            phase = 3;
         }
         break;
         case 8:
         buffer = new byte[]{6,5};
         extra = 0;
         frame = buffer[timer];
         timer ++;
         if(timer == buffer.length)
         {
            state = 1;
            nextUpdate = 1;
            phase = 2;
         }
         break;
         case 9:
         buffer = new byte[]{6,5};
         extra = 2;
         frame = buffer[timer];
         timer ++;
         if(timer == buffer.length)
         {
            state = 1;
            nextUpdate = 1;
            phase = 3;
         }
         break;
      }
   }
   /**
    * Type 7's update. It has the same structure as updateFastTank, but its footprints need timer
    * to equal 3 exactly, so the count relies on timer entering states 0 and 1 at 3 or below.
    */
   public void updateTwinGunTank()
   {
      if(guard9 != IntegrityTable.values[9])
      {
         return;
      }
      TileMap map = game.camera;
      switch(state)
      {
         case 0:
         case 1:
         switch(phase)
         {
            case 0:
            frame = 3;                 
            moveBy(-speed, 0);
            extra = 3;
            break;
            case 1:
            frame = 3;
            moveBy(speed, 0);
            extra = 0;
            break;
            case 2:
            frame = 2;
            extra = 0;
            moveBy(0, -speed);
            break;
            case 3:
            frame = 2;
            moveBy(0, speed);
            extra = 3;
            break;
         }
         timer++;
         if(timer == 3)
         {
            timer = 0;
            drawFootprints();
         }
         if(isFreeBelow() && (phase == 0 || phase == 1))
         {
            if(Collision.randomBelow(8) == 0)
            {
               nextPhase = 3;
            }
         }
         break;
         case 2:
         buffer = new byte[]{6,2};
         extra = 1;
         frame = buffer[timer];
         timer ++;
         if(timer == buffer.length)
         {
            state = 1;
            nextUpdate = 1;
            phase = 0;
         }
         break;
         case 3:
         buffer = new byte[]{6,2};
         extra = 0;
         frame = buffer[timer];
         timer ++;
         if(timer == buffer.length)
         {
            state = 1;
            nextUpdate = 1;
            phase = 1;
         }
         break;
         case 4:
         buffer = new byte[]{6,2};
         extra = 3;
         frame = buffer[timer];
         timer ++;
         if(timer == buffer.length)
         {
            state = 1;
            nextUpdate = 1;
            phase = 0;
         }         
         break;
         case 5:
         buffer = new byte[]{6,2};
         extra = 2;
         frame = buffer[timer];
         timer ++;
         if(timer == buffer.length)
         {
            state = 1;
            nextUpdate = 1;
            phase = 1;
         }
         break;
         case 6:
         buffer = new byte[]{6,5};
         extra = 1;
         frame = buffer[timer];
         timer ++;
         if(timer == buffer.length)
         {
            state = 1;
            nextUpdate = 1;
            phase = 2;
         }
         break;
         case 7:
         buffer = new byte[]{6,5};
         extra = 3;
         frame = buffer[timer];
         timer ++;
         if(timer == buffer.length)
         {
            state = 1;
            nextUpdate = 1;
            phase = 3;
         }
         break;
         case 8:
         buffer = new byte[]{6,5};
         extra = 0;
         frame = buffer[timer];
         timer ++;
         if(timer == buffer.length)
         {
            state = 1;
            nextUpdate = 1;
            phase = 2;
         }
         break;
         case 9:
         buffer = new byte[]{6,5};
         extra = 2;
         frame = buffer[timer];
         timer ++;
         if(timer == buffer.length)
         {
            state = 1;
            nextUpdate = 1;
            phase = 3;
         }
         break;
      }
   }
   /**
    * Type 0's shot, spread over three draw calls. On the first call it spawns particle 1 at the
    * muzzle for the facing direction. Every call queues one trail frame picked by buffer[fireStep]
    * from trailBox. fireStep then advances, and firePending clears after the third frame. For
    * example, phase 1 first draws trailBox[3], {26, 0, 16, 11}, at posX+29, posY-10.
    */
   public void fireShell()
   {
      if(guard8 != IntegrityTable.values[8])
      {
         return;
      }
      if(fireStep == 0)
      {
         int eX = 0;
         int eY = 0;
         switch(phase)
         {
            case 0:
            eX = -8;
            eY = -11;
            break;
            case 1:
            eX = 26;
            eY = -10;
            break;
            case 2:
            eX = 10;
            eY = -32;
            break;
            case 3:
            eX = 11;
            eY = 9;
            break;
         }
         Sprite.addEffect(Sprite.particles, 1, posX + eX, posY + eY, 4, 4, phase, 10, true, 0);
      }
      short[][] trailBox = new short[][]{{0,0,11,16},{11,0,7,19},{18,0,3,21},{26,0,16,11},{23,11,19,7},{21,18,21,3},{42,5,11,16},{53,2,7,19},{60,0,3,21}};
      int eX = 0;
      int eY = 0;
      // ss goes where draw passes extra. It is 1 only for phase 0, so the left-facing trail reuses
      // rows 3 to 5 of the right-facing one.
      int ss = 0;
      switch(phase)
      {
         case 0:
         buffer = new byte[]{3,4,5};
         eX = -8;
         eY = -10;
         ss = 1;
         break;
         case 1:
         buffer = new byte[]{3,4,5};
         eX = 29;
         eY = -10;
         ss = 0;
         break;
         case 2:
         buffer = new byte[]{0,1,2};
         eX = 9;
         eY = -32;
         break;
         case 3:
         buffer = new byte[]{6,7,8};
         eX = 10;
         eY = 9;
         break;
      }
      Collision.queueSpriteShorts(34, posX + eX, posY + eY, trailBox[buffer[fireStep]], 3, (byte)ss, 120);
      fireStep ++;
      if(fireStep == buffer.length)
      {
         fireStep = 0;
         firePending = false;
      }
   }
   public void fireSingleShot()
   {
      if(guard13 != IntegrityTable.values[13])
      {
         return;
      }
      if(fireStep == 0)
      {
         int eX = 0;
         int eY = 0;
         int shotW = 0;
         int shotH = 0;
         // For example, phase 0 with width and height 20 places the shot at posX+10-16 and
         // posY-10+1, that is posX-6, posY-9.
         switch(phase)
         {
            case 0:
            eX = -16;
            eY = 1;
            shotW = 16;
            shotH = 4;
            break;
            case 1:
            eX = 0;
            eY = 0;
            shotW = 16;
            shotH = 4;
            break;
            case 2:
            eX = -1;
            eY = 0;
            shotW = 4;
            shotH = 16;
            break;
            case 3:
            eX = 0;
            eY = 16;
            shotW = 4;
            shotH = 16;
            break;
         }
         // A single shot per trigger, sized 16x4 horizontally or 4x16 vertically. fireStep is
         // not advanced.
         Sprite.addEffect(Sprite.particles, 19, posX + width/2 + eX, posY - height/2 + eY, shotW, shotH, phase, 10, true, 0);
      }
      firePending = false;
   }
   /**
    * Type 7's shot: two parallel kind-19 particles, 9 or 10 pixels apart across the heading. For
    * example, phase 0 spawns them at posY-5 and posY-15, 16 pixels left of posX. One pair is
    * spawned per request.
    */
   public void fireTwinGun()
   {
      if(guard13 != IntegrityTable.values[13])
      {
         return;
      }
      if(fireStep == 0)
      {
         short eX1 = 0;
         int eY1 = 0;
         short eX2 = 0;
         int eY2 = 0;
         int shotW = 0;
         int shotH = 0;
         switch(phase)
         {
            case 0:
            eX1 = -16;
            eY1 = -5;
            eX2 = -16;
            eY2 = -15;
            shotW = 16;
            shotH = 4;
            break;
            case 1:
            eX1 = width;
            eY1 = -4;
            eX2 = width;
            eY2 = -14;
            shotW = 16;
            shotH = 4;
            break;
            case 2:
            eX1 = 5;
            eY1 = -height;
            eX2 = 14;
            eY2 = -height;
            shotW = 4;
            shotH = 16;
            break;
            case 3:
            eX1 = 5;
            eY1 = 16;
            eX2 = 14;
            eY2 = 16;
            shotW = 4;
            shotH = 16;
            break;
         }
         Sprite.addEffect(Sprite.particles, 19, posX + eX1, posY + eY1, shotW, shotH, phase, 10, true, 0);
         Sprite.addEffect(Sprite.particles, 19, posX + eX2, posY + eY2, shotW, shotH, phase, 10, true, 0);
      }
      firePending = false;
   }
   /**
    * Type 2's shot: two kind-21 particles sized 20 by 4 horizontally or 4 by 20 vertically. For
    * example, phase 0 spawns them at posY-2 and posY-14. firePending is cleared at the end, giving
    * one pair per request.
    */
   public void fireTwinCannon()
   {
      if(guard11 != IntegrityTable.values[11])
      {
         return;
      }
      if(fireStep == 0)
      {
         int eX1 = 0;
         int eY1 = 0;
         int shotW = 0;
         int shotH = 0;
         int eX2 = 0;
         int eY2 = 0;
         switch(phase)
         {
            case 0:
            eX1 = -7;
            eY1 = -2;
            eX2 = -7;
            eY2 = -14;
            shotW = 20;
            shotH = 4;
            break;
            case 1:
            eX1 = 15;
            eY1 = -2;
            eX2 = 15;
            eY2 = -14;
            shotW = 20;
            shotH = 4;
            break;
            case 2:
            eX1 = 2;
            eY1 = -13;
            eX2 = 13;
            eY2 = -13;
            shotW = 4;
            shotH = 20;
            break;
            case 3:
            eX1 = 2;
            eY1 = 9;
            eX2 = 13;
            eY2 = 9;
            shotW = 4;
            shotH = 20;
            break;
         }
         Sprite.addEffect(Sprite.particles, 21, posX + eX1, posY + eY1, shotW, shotH, phase, 10, true, 0);
         Sprite.addEffect(Sprite.particles, 21, posX + eX2, posY + eY2, shotW, shotH, phase, 10, true, 0);
      }
      firePending = false;
   }
   /**
    * Type 4's muzzle flash, queued one step per draw at posX+31, posY+3. buffer is reassigned here
    * only for phase 3. In any other phase the flash steps through whatever buffer already holds,
    * and that length decides when firePending clears.
    */
   public void drawMuzzleFlash()
   {
      if(guard9 != IntegrityTable.values[9])
      {
         return;
      }
      short[][] trailBox = new short[][]{{0,0,11,16},{11,0,7,19},{18,0,3,21},{26,0,16,11},{23,11,19,7},{21,18,21,3},{42,5,11,16},{53,2,7,19},{60,0,3,21}};
      int eX = 31;
      int eY = 3;
      int ss = 0;
      switch(phase)
      {
         case 3:
         buffer = new byte[]{6,7,8};
         break;
      }
      Collision.queueSpriteShorts(34, posX + eX, posY + eY, trailBox[buffer[fireStep]], 3, (byte)ss, 120);
      fireStep ++;
      if(fireStep == buffer.length)
      {
         fireStep = 0;
         firePending = false;
      }      
   }
   /**
    * True when the box moved 10 pixels down is free in the tile map and that step stays above the
    * map's bottom. For example, posY 190 on a 200-pixel map gives false. The walkers use it to
    * allow a random downward turn only when there is room.
    */
   public boolean isFreeBelow()
   {
      if(guard12 != IntegrityTable.values[12])
      {
         return false;
      }
      TileMap map = game.camera;
      if(map.hitTestVertical(posX, posY+10, width, height, false, null, false, (byte)15) && posY+10 < map.mapHeightPx)
      {
         return true;
      }
      return false;
   }
   /**
    * Spawns two effects of one kind behind the enemy, one per track. The kind, the offsets and
    * dType all depend on phase, and no effects are added during a freeze. For example, phase 1
    * puts kind 17 at posX-5, at posY-18 and posY-3, behind the left edge. Phase 3 puts kind 16 at
    * posX+3 and posX+18, three pixels above the top.
    */
   public void drawFootprints()
   {
      if(guard13 != IntegrityTable.values[13])
      {
         return;
      }
      if(game.freezeTimer > 0)
      {
         return;
      }
      int eX0 = -1;           //effect id
      int eY0 = 0;
      int eX1 = 0;
      int eY1 = 0;
      int ct = 0;
      int dType = -1;
      switch(phase)
      {
         case 0:
         eX0 = 17;
         eX1 = width + 5;
         eY0 = -18;
         eY1 = -3;
         ct = width + 5;
         dType = 1;
         break;
         case 1:
         eX0 = 17;
         eX1 = -5;
         eY0 = -18;
         eY1 = -3;
         ct = -5;
         dType = 0;
         break;
         case 2:
         eX0 = 16;
         eX1 = 3;
         eY0 = 3;
         eY1 = 3;
         ct = 18;
         dType = 0;
         break;
         case 3:
         eX0 = 16;
         eX1 = 3;
         eY0 = -height-3;
         eY1 = -height-3;
         ct = 18;
         dType = 2;
         break;
      }
      Sprite.addEffect(Sprite.effects, eX0, posX + eX1, posY + eY0, 0, 0, 0, 0, true, dType);
      Sprite.addEffect(Sprite.effects, eX0, posX + ct, posY + eY1, 0, 0, 0, 0, true, dType);
   }
}
