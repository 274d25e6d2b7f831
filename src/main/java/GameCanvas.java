/*
 * Drives a 240×320 game as a state machine of screens keyed by the static currentScreen. paint
 * dispatches on that id to one routine per screen, and each routine queues images, shapes and text
 * through Collision; flushDrawQueue then sorts the queue by Collision.extra and draws it.
 * keyPressed dispatches on the same id to move selections, change counters or switch screens.
 * Screens share static phase state (frameCounter, selectedIndex, introPending, transitionPending)
 * that setScreen resets, and most pass through an intro phase, a steady phase and an outgoing
 * phase that ends in another setScreen. Every method except the constructor first compares one
 * guard field with its IntegrityTable.values entry and returns at once if they differ.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
    /**
     * Screen size in pixels. Many layouts below also hard-code 120 and 160 (the centre) or 240 and
     * 320 directly, so changing these alone does not move everything.
     */
    public static final short SCREEN_W_SHORT = 240;
    public static final short SCREEN_H_SHORT = 320;
    public static final int SCREEN_WIDTH = 240;
    public static final int SCREEN_HEIGHT = 320;
    /**
     * 默认字体对象
     */
    protected static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Screen ids stored in currentScreen and matched by paint and keyPressed. Several screens (0,
     * 9, 11, 12, 13, 16, 18, 19, 27) are referred to only by their bare numbers, and STATE_INTRO
     * further down holds the same value 1 as STATE_START.
     */
    public static final byte STATE_START = 1;
    public static final byte STATE_MAIN_MENU = 2;
    public static final byte STATE_PAUSE = 3;
    public static final byte STATE_HELP = 4;
    public static final byte STATE_LOAD_LEVEL = 6;
    public static final byte STATE_PLAY = 7;
    public static final byte STATE_ABOUT = 5;


    /**
     * Same value as screen 11, which paint handles by rendering the level and running
     * tickEndingAnim.
     */
    public static final int STATE_ENDING = 11;
    // 按键常量
    public static final byte KEY_0 = 48;
    public static final byte KEY_1 = 49;
    public static final byte KEY_2 = 50;
    public static final byte KEY_3 = 51;
    public static final byte KEY_4 = 52;
    public static final byte KEY_5 = 53;
    public static final byte KEY_6 = 54;
    public static final byte KEY_7 = 55;
    public static final byte KEY_8 = 56;
    public static final byte KEY_9 = 57;
    public static final byte KEY_STAR = 42;
    public static final byte KEY_POUND = 35;
    /**
     * 声音提示页
     */
    public static final byte PAGE_SOUND_PROMPT = 30;
    public static final byte PAGE_MONTERNET_LOGO = 31;
    public static final byte PAGE_CP_LOGO = 32;

    /**
     * These values share one numeric space with the screen ids. STATE_PAUSED, STATE_SETTINGS,
     * STATE_STATS, STATE_END_BANNER, STATE_EXIT, STATE_DEFEAT, STATE_VICTORY, STATE_BRIEFING,
     * STATE_POWERUP_NOTICE and STATE_SHOP_PROMPT are screen ids that paint and keyPressed dispatch
     * on.
     */
    public static final byte ACT_IDLE = 0;
    public static final byte ACT_MOVE = 1;
    public static final byte ACT_ATTACK = 2;
    public static final byte ACT_DEFEND = 3;
    public static final byte ACT_HIT = 4;
    public static final byte ACT_DIE = 5;
    public static final byte ACT_SKILL = 6;
    public static final byte ACT_BUY = 7;
    public static final byte STATE_PAUSED = 8;
    public static final byte ACT_UPGRADE = 9;
    public static final byte STATE_SETTINGS = 10;
    public static final byte STATE_STATS = 20;
    public static final byte STATE_END_BANNER = 21;

    public static final byte ACT_SELECT = 11;
    public static final byte ACT_CONFIRM = 12;
    public static final byte ACT_CANCEL = 13;
    public static final byte STATE_EXIT = 14;
    public static final byte STATE_DEFEAT = 15;
    public static final byte ACT_PREV = 16;
    public static final byte STATE_VICTORY = 17;
    public static final byte ACT_TALK = 18;
    public static final byte ACT_WAIT = 19;
    public static final byte STATE_BRIEFING = 25;
    public static final byte STATE_POWERUP_NOTICE = 26;
    public static final byte ACT_LOSE_SCREEN = 27;
    public static final byte STATE_SHOP_PROMPT = 28;

    public static final byte TOWER_NONE = 0;
    public static final byte TOWER_CANNON = 1;
    public static final byte TOWER_MISSILE = 2;
    public static final byte TOWER_LASER = 3;
    public static final byte TOWER_FROST = 4;


    public static byte mode = 0;
    /**
     * Starts on the sound prompt page, so the first paint asks whether music should be on.
     */
    static byte currentScreen = 30;
    /**
     * Written by every screen change. Help, About and Settings return to it when closed, and
     * because setScreen(previousScreen) itself overwrites this field, a second return goes back to
     * the screen that was just left.
     */
    static byte previousScreen = 30;
    /**
     * Per-screen counter. setScreen, startTransition and endIntro reset it to 0. Screens reuse it
     * as an animation step, a wipe step, a page number on help lists, the on/off parity on
     * Settings, or the load step passed to LevelScreen.loadStep.
     */
    static int frameCounter = 0;
    /**
     * Highlighted menu entry or upgrade slot. It indexes actionCodes on menu screens and the four
     * upgrade arrays on screen 27, and setScreen resets it to 0.
     */
    static int selectedIndex = 0;
    /**
     * 界面进入阶段标志
     */
    static boolean introPending = true;
    /**
     * 转换待定
     */
    static boolean transitionPending = false;
    static String statusText = "";

    /**
     * Groups parsed from str.txt by loadTextTable. In each group, element 0 is a title and the
     * remaining elements are lines. Group 0 feeds the Help list, group 1 the About list, and
     * textTable[2][0] is the text on the paused screen.
     */
    static String[] textLines;
    static String[][] textTable;

    /**
     * drawStatsPage draws image SPRITE_ID_0 + rank, where levelIndexFor returns rank in 0..12, so
     * image ids 0 to 12 line up with the score ranks.
     */
    public final static byte SPRITE_ID_0 = 0;
    public final static byte SPRITE_ID_1 = 1;
    public final static byte SPRITE_ID_2 = 2;
    public final static byte SPRITE_ID_3 = 3;
    public final static byte SPRITE_ID_4 = 4;
    public final static byte SPRITE_ID_5 = 5;
    public final static byte SPRITE_ID_6 = 6;
    public final static byte SPRITE_ID_7 = 7;
    public final static byte SPRITE_ID_8 = 8;
    public final static byte SPRITE_ID_9 = 9;
    public final static byte SPRITE_ID_10 = 10;
    public final static byte SPRITE_ID_11 = 11;
    public final static byte SPRITE_ID_12 = 12;
    public final static byte SPRITE_ID_13 = 13;
    public final static byte SPRITE_ID_14 = 14;
    public final static byte SPRITE_ID_15 = 15;
    public final static byte SPRITE_ID_16 = 16;
    public final static byte SPRITE_ID_17 = 17;
    public final static byte SPRITE_ID_18 = 18;
    public final static byte SPRITE_ID_19 = 19;
    public final static byte SPRITE_ID_20 = 20;
    public final static byte SPRITE_ID_21 = 21;
    public final static byte SPRITE_ID_22 = 22;
    public final static byte SPRITE_ID_23 = 23;

    /**
     * Parallel arrays rebuilt when a menu screen enters. slotIds[i] chooses the button graphic row
     * in drawButton, and actionCodes[i] is the screen opened when entry i is confirmed. keyPressed
     * wraps selectedIndex using actionCodes.length.
     */
    byte[] actionCodes = null;
    byte[] slotIds = null;
    static int scrollX = 0;
    static int scrollY = 0;

    /**
     * The level being played. Many screens render it under their overlays, and several keep
     * updating it while the overlay is shown.
     */
    LevelScreen game;
    SaveData storage;
    /**
     * Set in the constructor before anything else runs.
     */
    static GameCanvas instance;
    public static final byte STATE_INTRO = 1;
    public static boolean transitionFlag = false;
    /**
     * Counts paints after the end banner has finished sliding; the banner moves on once the count
     * passes 20.
     */
    static byte holdTimer = 0;
    /**
     * Power-up id shown by the power-up notice screen, set by openEndScreen and read by paint.
     */
    static byte pendingParam = 0;
    byte[][] tileRows = null;
    byte[][] tileRowsAlt = null;
    Image bgImage = null;

    Image overlayImage = null;
    private static final String[] EMPTY_STRINGS = new String[0];

    /**
     * Computed by drawListPage and used by keyPressed to cap page turns, so page keys only work
     * correctly once the list has been painted at least once.
     */
    private int pageCount;
    private final byte initialLives = 40;
    /**
     * True from an accepted keyPressed until keyReleased.
     */
    static boolean keyHeld = false;

    /**
     * Set by showNotify when the paused screen is shown again. drawGameFrame then writes
     * STATE_PAUSED straight into currentScreen after one frame, without calling setScreen, and the
     * paused case of paint clears the flag.
     */
    boolean resumePending = false;
    boolean sfxHeld = false;

    boolean musicHeld = false;

    boolean wasPaused = false;
    /**
     * Yes/no choice on screen 18. Left or right keys flip it, and confirm turns it into sfxHeld or
     * musicHeld.
     */
    boolean toggleFlag = false;

    boolean[] unusedFlags;
    /**
     * Ascending score limits for the ranks returned by levelIndexFor. A score below entry i but at
     * or above entry i-1 gets rank i; for example, 5000 is below 6000 but not below 1500, so it
     * gets rank 1.
     */
    int[] levelThresholds = {1500, 6000, 13500, 24000, 37500, 54000, 73500, 96000, 121500, 150000, 181500, 216000, 253500};

    /**
     * Five scores kept in descending order by insertScore and shiftScores.
     */
    int[] highScores = new int[5];

    /**
     * Source rectangles {x, y, width, height} in sprite sheets, grouped per sheet.
     * drawUpgradePanel uses group 0 for the corner animation, group 1 for the panel and button
     * frames, group 2 for the icons (columns 0–4 and 5–9 are two looks of the same icon), group 3
     * for upgrade part pictures and group 4 for the two arrow frames.
     */
    short[][][] spriteRects = {
            // 面板1
            {
                    {0, 0, 16, 17},
                    {16, 0, 20, 20},
                    {0, 20, 33, 25}
            },
            // 按钮
            {
                    {0, 0, 66, 66},
                    {66, 0, 42, 42},
                    {66, 42, 42, 42}},
            // 图标
            {
                    {0, 0, 30, 30},
                    {0, 30, 30, 30},
                    {0, 60, 30, 31},
                    {0, 90, 30, 30},
                    {0, 120, 30, 30},

                    {30, 0, 30, 30},
                    {30, 30, 30, 30},
                    {30, 60, 30, 30},
                    {30, 90, 30, 30},
                    {30, 120, 30, 30}
            },
            // 升级部件图
            {
                    {0, 0, 30, 41},
                    {30, 0, 37, 45},
                    {66, 0, 36, 39},

                    {102, 0, 34, 37},
                    {0, 45, 43, 37},
                    {43, 45, 40, 37},

                    {83, 39, 32, 43},
                    {115, 37, 35, 45},
                    {0, 82, 31, 43},

                    {31, 82, 34, 44},
                    {65, 82, 42, 35},
                    {107, 82, 46, 37},

                    {0, 126, 44, 26},
                    {44, 126, 46, 21},
                    {90, 126, 43, 25},

                    {0, 152, 44, 21},
                    {44, 152, 43, 29},
                    {87, 152, 47, 23},

                    {0, 181, 37, 44},
                    {37, 181, 47, 44}},
            // 箭头
            {
                    {0, 0, 9, 11},
                    {9, 0, 9, 11}
            }
    };
    String[] turretNames = {"动力引擎", "子弹承载量", "火炮口径", "装甲"};

    /**
     * Parallel to turretNames and to the player fields level (engine), capacity, shotSpeed and
     * maxArmour. Indexed by selectedIndex on screen 27.
     */
    int[] upgradeCosts = {10000, 10000, 10000, 10000};
    /**
     * Subtracted from the matching player stat to get the level shown in the shop and the cost
     * multiplier. For example, an engine stat of 6 minus 5 gives level 1 and costs 10000; a
     * capacity of 2 minus -1 gives level 3.
     */
    int[] upgradeSteps = {5, -1, 9, 1};

    /**
     * Each guard field is compared with the same-index entry of IntegrityTable.values at the top
     * of the methods. A mismatch makes the method return immediately, or return null or 0, so
     * changing either side silences every method tied to that index.
     */
    public static int guard0 = 29301;
    public static int guard1 = 25517;
    public static int guard2 = 64169;
    public static int guard3 = 59459;
    public static int guard4 = 26537;
    public static int guard5 = 65260;
    public static int guard6 = 30642;
    public static int guard7 = 55287;

    /**
     * Order matters here. The text table loads before the level exists, and storage is created
     * after game because loadGameState reads storage and writes into game.player.
     */
    public GameCanvas() {
        setFullScreenMode(true);
        instance = this;
        loadTextTable();
        game = new LevelScreen(SCREEN_WIDTH, SCREEN_HEIGHT);
        this.storage = new SaveData();
        this.loadGameState();
    }

    /**
     * Resets all per-screen state so the new screen starts in its intro phase, and records the
     * screen being left in previousScreen. It does not touch holdTimer, pendingParam or
     * transitionFlag.
     */
    public static void setScreen(byte newScreen) {
        if (guard2 != IntegrityTable.values[2]) {
            return;
        }
        frameCounter = 0;
        selectedIndex = 0;
        introPending = true;
        transitionPending = false;

        previousScreen = currentScreen;
        currentScreen = newScreen;
        scrollX = 0;
        scrollY = 0;
    }

    /**
     * 切换到新的屏幕，并设置传输标志
     *
     * @param newScreen   新屏幕的标识
     * @param transitFlag 传输标志
     */
    public static void switchScreenWithFlag(byte newScreen, boolean transitFlag) {
        if (guard7 != IntegrityTable.values[7]) {
            return;
        }
        frameCounter = 0;
        selectedIndex = 0;
        introPending = true;
        transitionPending = false;

        previousScreen = currentScreen;
        currentScreen = newScreen;
        scrollX = 0;
        scrollY = 0;

        transitionFlag = transitFlag;
    }

    /**
     * Enters the outgoing phase. The counter restarts so the exit animation counts from 0.
     */
    public static void startTransition() {
        if (guard6 != IntegrityTable.values[6]) {
            return;
        }
        transitionPending = true;
        frameCounter = 0;
    }

    /**
     * Ends the intro phase; the counter restarts so the steady phase counts from 0.
     */
    public static void endIntro() {
        if (guard3 != IntegrityTable.values[3]) {
            return;
        }
        introPending = false;
        frameCounter = 0;
    }

    private void idleTick() {
        if (guard5 != IntegrityTable.values[5]) {
            return;
        }
    }

    /**
     * Counts paints on the black exit screen. Once the counter passes 7, which takes eight paints,
     * it saves progress, turns music off and asks the MIDlet to exit.
     */
    private void tickExit(Graphics surface) {
        if (guard5 != IntegrityTable.values[5]) {
            return;
        }
        frameCounter++;
        if (frameCounter > 7) {
            saveGameState();
            Audio.music_enabled = false;
            GameMIDlet.exitGame();
        }
    }

    /**
     * Draws barH one-pixel horizontal lines, moving from the start colour toward the end colour.
     * Green and blue rise by 1 per row, red by 1 every second row, and each is capped at its end
     * value. With a start of (0,0,0) and an end of (255,255,255), the first four rows are (0,0,0),
     * (1,1,1), (1,2,2) and (2,3,3). If an end component is below the start, Math.min snaps to it
     * after the first row.
     */
    public void drawGradientBars(Graphics g, int barX, int barY, int barW, int barH, int startR, int startG, int startB, int endR,
                                 int endG, int endB) {
        if (guard2 != IntegrityTable.values[2]) {
            return;
        }
        int currentR = startR;
        int currentG = startG;
        int currentB = startB;
        for (int i = 0; i < barH; i++) {
            g.setColor(currentR, currentG, currentB);
            g.drawLine(barX, barY + i, barX + barW, barY + i);
            if (i % 2 == 0) {
                currentR = Math.min(endR, currentR + 1);
            }
            currentG = Math.min(endG, currentG + 1);
            currentB = Math.min(endB, currentB + 1);
        }
    }

    /**
     * 用指定颜色填满屏幕
     *
     * @param g
     * @param fillColor
     */
    public void fillScreen(Graphics g, int fillColor) {
        // The rectangle is placed at the camera origin. It covers the visible area when the
        // Graphics has been translated by the negative camera offset, or when the camera is at
        // 0,0.
        if (guard0 != IntegrityTable.values[0]) {
            return;
        }
        g.setColor(fillColor);
        g.fillRect(TileMap.cameraX, TileMap.cameraY, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    /**
     * 绘制菜单界面
     *
     * @param g
     * @param scrollX
     * @param scrollY
     */
    private void drawMainScreen(Graphics g, int scrollX, int scrollY) {
        if (guard3 != IntegrityTable.values[3]) {
            return;
        }
        if (introPending) {
            Audio.playSound(2);
            if (currentScreen == STATE_MAIN_MENU) {
                slotIds = new byte[]{0, 1, 2, 3, 4, 5};
                actionCodes = new byte[]{STATE_SHOP_PROMPT, STATE_SHOP_PROMPT, STATE_SETTINGS, STATE_HELP, STATE_ABOUT, STATE_EXIT};
            } else if (currentScreen == STATE_PAUSE) {
                slotIds = new byte[]{6, 7, 3, 2, 5};
                actionCodes = new byte[]{STATE_PLAY, STATE_MAIN_MENU, STATE_HELP, STATE_SETTINGS, STATE_EXIT};
            } else if (currentScreen == 13) {
                slotIds = new byte[]{0, 7, 5};
                actionCodes = new byte[]{STATE_SHOP_PROMPT, STATE_MAIN_MENU, STATE_EXIT};
            }
            endIntro();
        } else if (transitionPending) {
            Audio.stopSound();
            // Only the new-game entries lead to the shop prompt. Entry 0 starts at stage 0 and any
            // other such entry starts at stage 6, so on the main menu entry 1 begins the 6→9→14
            // chain from nextStage.
            if (actionCodes[selectedIndex] == STATE_SHOP_PROMPT) {
                resetLives();
                if (selectedIndex == 0) {
                    LevelScreen.stage = 0;
                } else {
                    LevelScreen.stage = 6;
                }
            }
            setScreen(actionCodes[selectedIndex]);
            Audio.playSound(6);

        }
        for (int i1 = 0; i1 < slotIds.length; i1++) {
            // Buttons stack 25 px apart starting at 80 px below the camera top, so a six-entry
            // menu puts entry 5 at cameraY + 205. On the confirming paint, the old menu's arrays
            // are still drawn once before the next screen builds its own.
            drawButton(TileMap.cameraX + 20, TileMap.cameraY + SCREEN_HEIGHT / 2 - 80 + i1 * 25, slotIds[i1], 10, selectedIndex == i1);
        }
        if (currentScreen == STATE_MAIN_MENU) {
            Collision.queueImage(95, TileMap.cameraX + 120, TileMap.cameraY + 10, 3, (byte) 0, 15);
        }
        Collision.queueImage(52, TileMap.cameraX, TileMap.cameraY, 20, (byte) 0, 0);
        drawBackButton(0);

    }

    /**
     * 绘制按钮
     *
     * @param x         X坐标
     * @param y         Y坐标
     * @param index     按钮图标索引
     * @param tag       图层
     * @param textureId 是否为选中状态
     */
    public void drawButton(int x, int y, int index, int tag, boolean textureId) {
        if (guard2 != IntegrityTable.values[2]) {
            return;
        }
        int[][] rects = null;
        int spriteId = -1;
        if (textureId) {
            rects = new int[][]{{0, 0, 67, 18},
                    {0, 19, 67, 18},
                    {16, 38, 34, 18},
                    {16, 57, 34, 18},
                    {16, 76, 34, 18},
                    {0, 95, 67, 18},
                    {0, 114, 67, 18},
                    {0, 133, 67, 18},
                    {14, 151, 35, 18}};
            spriteId = 56;
            x += 7;
        } else {
            rects = new int[][]{{0, 0, 52, 14},
                    {0, 15, 52, 14},
                    {12, 30, 27, 14},
                    {12, 45, 27, 14},
                    {12, 60, 27, 14},
                    {0, 75, 52, 14},
                    {0, 90, 52, 14},
                    {0, 105, 52, 14},
                    {11, 120, 27, 14}};
            spriteId = 55;
        }
        Collision.queueSpriteInts(spriteId, x, y, rects[index], 20, (byte) 0, tag);
    }

    /**
     * 关卡开始时的过渡动画
     */
    private void updatePlayScreen(Graphics surface) {
        if (guard4 != IntegrityTable.values[4]) {
            return;
        }
        if (introPending) {

            frameCounter++;
            if (Collision.drawWipe(surface, TileMap.cameraX, TileMap.cameraY, frameCounter, false)) {
                endIntro();
            } else {
                this.game.render(surface, true, true);
            }
        } else if (transitionPending) {
            LevelScreen.stage++;
            setScreen(STATE_LOAD_LEVEL);
        } else {
            startTransition();
        }
    }

    /**
     * 显示一幅全屏图片一段时间后自动跳转
     *
     * @param g
     * @param state 当前界面
     */
    private void drawCountdown(Graphics g, int state) {
        if (guard2 != IntegrityTable.values[2]) {
            return;
        }
        introPending = false;
        transitionPending = false;
        switch (state) {
            case PAGE_CP_LOGO: {
                if (++frameCounter < 12) {
                    fillScreen(g, 0XFFFFFF);
                    Collision.queueImage(27, 120, 160, 3, (byte) 0, 20);
                } else {
                    keyPressed(KEY_0);
                }
            }
            break;
            case PAGE_MONTERNET_LOGO: {
                if (++frameCounter < 20) {
                    fillScreen(g, 0XFFFFFF);
                    Collision.queueImage(57, 120, 160, 3, (byte) 0, 20);
                } else {
                    keyPressed(KEY_0);
                }
            }
            break;
            case 0: {
                if (++frameCounter < 12) {
                    fillScreen(g, 0XFFFFFF);
                    Collision.queueImage(98, 120, 160, 3, (byte) 0, 20);
                } else {
                    keyPressed(KEY_0);
                }
            }
            break;
        }
    }

    /**
     * Advances LevelScreen.frameCounter once per paint; that counter drives blinking text and
     * arrow animation. Most cases translate the Graphics by the negative camera offset so that
     * queued items placed at cameraX/cameraY land on screen. flushDrawQueue at the end draws
     * whatever the chosen routine queued.
     */
    public void paint(Graphics g) {
        if (guard5 != IntegrityTable.values[5]) {
            return;
        }
        LevelScreen.frameCounter++;
        g.setFont(defaultFont);
        switch (currentScreen) {
            case 0: {
                drawCountdown(g, 0);
            }
            break;
            case STATE_START: {
                // The title screen draws at fixed screen coordinates, so the camera is reset
                // first.
                TileMap.setCamera(0, 0);
                drawPressAnyKey(g);
            }
            break;
            case STATE_MAIN_MENU:
            case STATE_PAUSE:
            case 13: {
                g.translate(-TileMap.cameraX, -TileMap.cameraY);
                drawMainScreen(g, TileMap.cameraX, TileMap.cameraY);
            }
            break;
            case STATE_HELP: {
                fillScreen(g, 0X000000);
                g.translate(-TileMap.cameraX, -TileMap.cameraY);
                drawListPage(g, 0);
            }
            break;
            case STATE_ABOUT: {
                fillScreen(g, 0X000000);
                g.translate(-TileMap.cameraX, -TileMap.cameraY);
                drawListPage(g, 1);
            }
            break;
            case STATE_LOAD_LEVEL: {
                g.translate(-TileMap.cameraX, -TileMap.cameraY);
                drawLevelLoad(g);
            }
            break;

            case STATE_PLAY: {
                drawGameFrame(g);
            }
            break;
            // Drawn straight onto the Graphics rather than queued. Clearing introPending and
            // resumePending here lets key 7 resume play right away.
            case STATE_PAUSED: { // 暂停
                g.setColor(0XFFFFFF);
                g.drawString(textTable[2][0], SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, Graphics.TOP
                        | Graphics.HCENTER);
                introPending = false;
                resumePending = false;
            }
            break;
            case 9: {
                g.translate(-TileMap.cameraX, -TileMap.cameraY);
            }
            break;
            case STATE_SETTINGS: { // 游戏设置
                g.translate(-TileMap.cameraX, -TileMap.cameraY);
                drawSettings(g);
            }
            break;
            case 11: {
                g.translate(-TileMap.cameraX, -TileMap.cameraY);
                this.game.render(g, false, false);
                tickEndingAnim(g);
            }
            break;
            case 12: {
                g.translate(-TileMap.cameraX, -TileMap.cameraY);
                tickStageWait(g);
            }
            break;
            case STATE_EXIT: {
                fillScreen(g, 0X000000);
                TileMap.setCamera(0, 0);
                tickExit(g);
            }
            break;
            case STATE_DEFEAT: {// 失败
                g.translate(-TileMap.cameraX, -TileMap.cameraY);
                drawDefeat();
            }
            break;
            case 16: {
                g.translate(-TileMap.cameraX, -TileMap.cameraY);
                updatePlayScreen(g);
            }
            break;
            case STATE_VICTORY: {
                g.translate(-TileMap.cameraX, -TileMap.cameraY);
                drawVictory(g);
            }
            break;
            case 18: {
                g.translate(-TileMap.cameraX, -TileMap.cameraY);
                tickPause(g);
            }
            break;

            case 19: {
                g.translate(-TileMap.cameraX, -TileMap.cameraY);
                tickIdleWait(g);
            }
            break;
            case STATE_STATS: {
                g.translate(-TileMap.cameraX, -TileMap.cameraY);
                drawStatsPage(g);
            }
            break;
            case STATE_END_BANNER: {
                g.translate(-TileMap.cameraX, -TileMap.cameraY);
                drawEndBanner(g, transitionFlag);
            }
            break;
            case STATE_BRIEFING: {
                g.translate(-TileMap.cameraX, -TileMap.cameraY);
                drawBriefing(g, LevelScreen.stage);
            }
            break;
            case STATE_POWERUP_NOTICE: {
                g.translate(-TileMap.cameraX, -TileMap.cameraY);
                drawPowerupNotice(g, pendingParam);
            }
            break;
            case 27: {
                g.translate(-TileMap.cameraX, -TileMap.cameraY);
                drawUpgradePanel(g);
            }
            break;
            case STATE_SHOP_PROMPT: {
                g.translate(-TileMap.cameraX, -TileMap.cameraY);
                drawShopPrompt(g);
            }
            break;
            case PAGE_SOUND_PROMPT: {
                drawSoundPrompt(g);
            }
            break;
            case PAGE_MONTERNET_LOGO: {
                drawCountdown(g, PAGE_MONTERNET_LOGO);
            }
            break;
            case PAGE_CP_LOGO: {
                drawCountdown(g, PAGE_CP_LOGO);
            }
            break;

        }
        flushDrawQueue(g);
    }

    /**
     * The banner slides down 10 px per paint until offsetY reaches 160, which happens at
     * frameCounter 16. holdTimer then counts 21 more paints before opening the stats screen on
     * success or the defeat screen otherwise. The success flag also picks the sprite row (y 0 or
     * 32). The level keeps updating and rendering beneath the banner.
     */
    public void drawEndBanner(Graphics g, boolean success) {
        if (guard3 != IntegrityTable.values[3]) {
            return;
        }
        introPending = false;
        transitionPending = false;
        int offsetY = frameCounter * 10;
        Collision.queueSprite(63, TileMap.cameraX + 120, TileMap.cameraY + offsetY, 0, success ? 0 : 32, 106, 32, 33, (byte) 0, 2200);
        game.update(true, true);
        game.render(g, true, true);
        if (offsetY < 160) {
            frameCounter++;
        } else {
            holdTimer++;
            if (holdTimer > 20) {
                holdTimer = 0;
                if (success) {
                    setScreen(STATE_STATS);
                } else {
                    setScreen(STATE_DEFEAT);
                }
            }
        }
    }

    /**
     * Same resets as setScreen, plus the power-up id and holdTimer, which the end banner also resets when it moves on.
     */
    public static void openEndScreen(byte param) {
        if (guard5 != IntegrityTable.values[5]) {
            return;
        }
        frameCounter = 0;
        selectedIndex = 0;
        introPending = true;
        transitionPending = false;
        previousScreen = currentScreen;
        currentScreen = STATE_POWERUP_NOTICE;
        scrollX = 0;
        scrollY = 0;
        pendingParam = param;
        holdTimer = 0;
    }

    /**
     * 绘制获得道具的提示
     *
     * @param g
     * @param powerupId
     */
    public void drawPowerupNotice(Graphics g, byte powerupId) {
        if (guard6 != IntegrityTable.values[6]) {
            return;
        }
        byte spriteId = (byte) (67 + powerupId);
        int step = 10;
        int steps = SCREEN_WIDTH / (step * 2);
        // Hero.flags is cleared and the level is updated with both arguments false while the
        // notice is up.
        Hero.flags = 0;
        game.render(g, true, true);
        game.update(false, false);
        if (introPending) {
            Collision.queueShape((byte) 1, TileMap.cameraX + SCREEN_WIDTH / 2 - frameCounter * step,
                    TileMap.cameraY + SCREEN_HEIGHT / 2 - frameCounter * step,
                    frameCounter * step * 2, frameCounter * step * 2, true, 20, 0XFFE5BC, 2000);
            Collision.queueShape((byte) 1, TileMap.cameraX + SCREEN_WIDTH / 2 - frameCounter * step - 3,
                    TileMap.cameraY + SCREEN_HEIGHT / 2 - frameCounter * step - 3,
                    frameCounter * step * 2 + 6, frameCounter * step * 2 + 6, true, 20, 0X9F6A4D, 1999);
            Collision.queueShape((byte) 1, TileMap.cameraX + SCREEN_WIDTH / 2 - frameCounter * step + 1,
                    TileMap.cameraY + SCREEN_HEIGHT / 2 - frameCounter * step + 1,
                    frameCounter * step * 2 + 4, frameCounter * step * 2 + 4, true, 20, 0X000000, 1998);
            frameCounter++;
            if (frameCounter == steps) {
                endIntro();
            }
        } else if (transitionPending) {
            // 回缩
            Collision.queueShape((byte) 1, TileMap.cameraX + SCREEN_WIDTH / 2 - (steps - frameCounter) * step,
                    TileMap.cameraY + SCREEN_HEIGHT / 2 - (steps - frameCounter) * step,
                    (steps - frameCounter) * step * 2, (steps - frameCounter) * step * 2, true, 20, 0XFFE5BC, 2000);
            Collision.queueShape((byte) 1, TileMap.cameraX + SCREEN_WIDTH / 2 - (steps - frameCounter) * step - 3,
                    TileMap.cameraY + SCREEN_HEIGHT / 2 - (steps - frameCounter) * step - 3,
                    (steps - frameCounter) * step * 2 + 6, (steps - frameCounter) * step * 2 + 6, true, 20, 0X9F6A4D, 1999);
            Collision.queueShape((byte) 1, TileMap.cameraX + SCREEN_WIDTH / 2 - (steps - frameCounter) * step + 1,
                    TileMap.cameraY + SCREEN_HEIGHT / 2 - (steps - frameCounter) * step + 1,
                    (steps - frameCounter) * step * 2 + 4, (steps - frameCounter) * step * 2 + 4, true, 20, 0X000000, 1998);
            if (frameCounter < steps) {
                frameCounter++;
            } else {
                setScreen(STATE_PLAY);
            }
        } else {
            // Steady phase: the box stays at full size, drawn as three nested filled squares — a
            // dark edge, a brown frame 3 px larger, and the light fill on top.
            Collision.queueShape((byte) 1, TileMap.cameraX + SCREEN_WIDTH / 2 - steps * step, TileMap.cameraY + SCREEN_HEIGHT / 2 - steps * step,
                    steps * step * 2, steps * step * 2, true, 20, 0XFFE5BC, 2000);
            Collision.queueShape((byte) 1, TileMap.cameraX + SCREEN_WIDTH / 2 - steps * step - 3,
                    TileMap.cameraY + SCREEN_HEIGHT / 2 - steps * step - 3,
                    steps * step * 2 + 6, steps * step * 2 + 6, true, 20, 0X9F6A4D, 1999);
            Collision.queueShape((byte) 1, TileMap.cameraX + SCREEN_WIDTH / 2 - steps * step + 1,
                    TileMap.cameraY + SCREEN_HEIGHT / 2 - steps * step + 1,
                    steps * step * 2 + 4, steps * step * 2 + 4, true, 20, 0X000000, 1998);
            String powerupName = null;
            switch (powerupId) {
                case 0:
                    powerupName = "主角的移动速度增加";
                    break;
                case 1:
                    powerupName = "子弹的飞行速度增加";
                    break;
                case 2:
                    powerupName = "修理坦克";
                    break;
                case 3:
                    powerupName = "分数增加1000";
                    break;
                case 4:
                    powerupName = "增加生命";
                    break;
                case 5:
                    powerupName = "增加一次发射子弹的机会";
                    break;
                case 6:
                    powerupName = "使所有敌人10秒内无法移动";
                    break;
                case 7:
                    powerupName = "呼叫后援的飞机支援,轰炸敌人";
                    break;
                case 8:
                    powerupName = "使坦克暂时处于无敌状态";
                    break;
                case 9:
                    powerupName = "修复主基地";
                    break;
                default:
                    break;
            }
            // The sprite drawn is the leftmost third of the image's width, full height, centred 5
            // px below the top of the box. The text starts just below the sprite and wraps to the
            // box width.
            int spriteWidth = Collision.getImage(spriteId).getWidth();
            int spriteHeight = Collision.getImage(spriteId).getHeight();
            // 绘制道具图片
            Collision.queueSprite(spriteId, TileMap.cameraX + SCREEN_WIDTH / 2,
                    TileMap.cameraY + SCREEN_HEIGHT / 2 - steps * step + 5, 0, 0, spriteWidth / 3, spriteHeight, 17, (byte) 0, 2001);
            drawWrappedText(powerupName, TileMap.cameraX + SCREEN_WIDTH / 2,
                    TileMap.cameraY + SCREEN_HEIGHT / 2 - steps * step + 10 + spriteHeight, steps * step * 2);
        }
    }

    /**
     * The intro ends on the first paint. In the steady phase the box grows to full size over 12
     * paints and then shows the mission title and the stage's goal, while the level keeps
     * updating. After a key press, the box shrinks over 12 paints and play begins.
     */
    public void drawBriefing(Graphics g, int stage) {
        if (guard6 != IntegrityTable.values[6]) {
            return;
        }
        int step = 10;
        int steps = SCREEN_WIDTH / (step * 2);
        game.render(g, true, true);
        game.update(true, false);
        if (introPending) {
            endIntro();
        } else if (transitionPending) {
            Collision.queueShape((byte) 1, TileMap.cameraX + SCREEN_WIDTH / 2 - (steps - frameCounter) * step,
                    TileMap.cameraY + SCREEN_HEIGHT / 2 - (steps - frameCounter) * step,
                    (steps - frameCounter) * step * 2, (steps - frameCounter) * step * 2, true, 20, 0XFFE5BC, 2000);
            Collision.queueShape((byte) 1, TileMap.cameraX + SCREEN_WIDTH / 2 - (steps - frameCounter) * step - 3,
                    TileMap.cameraY + SCREEN_HEIGHT / 2 - (steps - frameCounter) * step - 3,
                    (steps - frameCounter) * step * 2 + 6, (steps - frameCounter) * step * 2 + 6, true, 20, 0X9F6A4D, 1999);
            Collision.queueShape((byte) 1, TileMap.cameraX + SCREEN_WIDTH / 2 - (steps - frameCounter) * step + 1,
                    TileMap.cameraY + SCREEN_HEIGHT / 2 - (steps - frameCounter) * step + 1,
                    (steps - frameCounter) * step * 2 + 4, (steps - frameCounter) * step * 2 + 4, true, 20, 0X000000, 1998);
            if (frameCounter < steps) {
                frameCounter++;
            } else {
                setScreen(STATE_PLAY);
            }
        } else {
            Collision.queueShape((byte) 1, TileMap.cameraX + SCREEN_WIDTH / 2 - frameCounter * step,
                    TileMap.cameraY + SCREEN_HEIGHT / 2 - frameCounter * step,
                    frameCounter * step * 2, frameCounter * step * 2, true, 20, 0XFFE5BC, 2000);
            Collision.queueShape((byte) 1, TileMap.cameraX + SCREEN_WIDTH / 2 - frameCounter * step - 3,
                    TileMap.cameraY + SCREEN_HEIGHT / 2 - frameCounter * step - 3,
                    frameCounter * step * 2 + 6, frameCounter * step * 2 + 6, true, 20, 0X9F6A4D, 1999);
            Collision.queueShape((byte) 1, TileMap.cameraX + SCREEN_WIDTH / 2 - frameCounter * step + 1,
                    TileMap.cameraY + SCREEN_HEIGHT / 2 - frameCounter * step + 1,
                    frameCounter * step * 2 + 4, frameCounter * step * 2 + 4, true, 20, 0X000000, 1998);
            if (frameCounter < steps) {
                frameCounter++;
            } else {
                String missionText = null;
                // Stages 6, 9 and 14 have their own goals; the other stages from 0 to 14 share the
                // default text of destroying every enemy while protecting the main base.
                switch (stage) {
                    case 0: {
                        missionText = "消灭所有敌人,并保护主基地不被敌人破坏";
                    }
                    break;
                    case 1: {
                        missionText = "消灭所有敌人,并保护主基地不被敌人破坏";
                    }
                    break;
                    case 2: {
                        missionText = "消灭所有敌人,并保护主基地不被敌人破坏";
                    }
                    break;
                    case 3: {
                        missionText = "消灭所有敌人,并保护主基地不被敌人破坏";
                    }
                    break;
                    case 4: {
                        missionText = "消灭所有敌人,并保护主基地不被敌人破坏";
                    }
                    break;
                    case 5: {
                        missionText = "消灭所有敌人,并保护主基地不被敌人破坏";
                    }
                    break;
                    case 6: {
                        missionText = "消灭敌人的军舰";
                    }
                    break;
                    case 7: {
                        missionText = "消灭所有敌人,并保护主基地不被敌人破坏";
                    }
                    break;
                    case 8: {
                        missionText = "消灭所有敌人,并保护主基地不被敌人破坏";
                    }
                    break;
                    case 9: {
                        missionText = "摧毁敌人的终极武器";
                    }
                    break;
                    case 10: {
                        missionText = "消灭所有敌人,并保护主基地不被敌人破坏";
                    }
                    break;
                    case 11: {
                        missionText = "消灭所有敌人,并保护主基地不被敌人破坏";
                    }
                    break;
                    case 12: {
                        missionText = "消灭所有敌人,并保护主基地不被敌人破坏";
                    }
                    break;
                    case 13: {
                        missionText = "消灭所有敌人,并保护主基地不被敌人破坏";
                    }
                    break;
                    case 14: {
                        missionText = "摧毁终极坦克,并要保护主基地不被对方敌人破坏";
                    }
                    break;
                }
                // By this point frameCounter has stopped at steps, so the title sits 10 px below
                // the top of the full-size box, and the text wraps to the full 240-px width.
                Collision.queueText(Collision.DRAW_TEXT, "本关任务", TileMap.cameraX + SCREEN_WIDTH / 2, TileMap.cameraY + SCREEN_HEIGHT / 2
                        - frameCounter * step + 10, 17, 0X000000, 2001, TileMap.cameraX, TileMap.cameraY, SCREEN_WIDTH, SCREEN_HEIGHT);
                drawWrappedText(missionText, TileMap.cameraX + SCREEN_WIDTH / 2,
                        TileMap.cameraY + SCREEN_HEIGHT / 2 - frameCounter * step + 10 + defaultFont.getHeight(), frameCounter * step * 2);
            }
        }
    }

    /**
     * true places the text at the bottom-left corner and false at the bottom-right, 5 px above the
     * bottom edge.
     */
    public void drawChoiceText(String text, boolean showDelt) {
        if (guard0 != IntegrityTable.values[0]) {
            return;
        }
        if (showDelt) {
            Collision.queueText(Collision.DRAW_TEXT, text, TileMap.cameraX, TileMap.cameraY + SCREEN_HEIGHT - 5, 68, 0X000000, 1100, TileMap.cameraX, TileMap.cameraY,
                    SCREEN_WIDTH, SCREEN_HEIGHT);
        } else {
            Collision.queueText(Collision.DRAW_TEXT, text, TileMap.cameraX + SCREEN_WIDTH, TileMap.cameraY + SCREEN_HEIGHT - 5, 72, 0X000000, 1100,
                    TileMap.cameraX, TileMap.cameraY, SCREEN_WIDTH, SCREEN_HEIGHT);
        }
    }

    /**
     * The argument is not read; each call queues the same 34×18 rectangle of image 26 at the
     * bottom-left of the screen.
     */
    public void drawBackButton(int showBoth) {
        if (guard1 != IntegrityTable.values[1]) {
            return;
        }
        Collision.queueSprite(26, TileMap.cameraX, TileMap.cameraY + SCREEN_HEIGHT - 5, 0, 0, 34, 18, 36, (byte) 0, 100);
    }

    /**
     * 按照length长度 文本分割
     *
     * @param text
     * @param length 每一段文本的长度
     * @return 文本分割后的结果
     */
    private String[] splitByLength(String text, int length) {
        if (guard3 != IntegrityTable.values[3]) {
            return null;
        }
        String[] result = null;
        int textLength = text.length();
        int segmentCount = textLength / length + 1;
        result = new String[segmentCount];
        if (segmentCount != 1) {
            int currentIndex = 0;
            for (int i1 = 0; i1 < textLength; i1++) {
                if (i1 % length == 0 && i1 != 0) {
                    currentIndex++;
                }
                if (result[currentIndex] == null) {
                    result[currentIndex] = "";
                }
                result[currentIndex] = result[currentIndex] + text.charAt(i1);
            }
        } else {
            result[0] = text;
        }
        return result;
    }

    /**
     * 绘制自动换行的文本
     *
     * @param text      待绘制的文本
     * @param x         绘制位置的X坐标
     * @param y         绘制位置的Y坐标
     * @param max_width 最大宽度，用于确定文本行的宽度
     */
    public void drawWrappedText(String text, int x, int y, int max_width) {
        if (guard4 != IntegrityTable.values[4]) {
            return;
        }
        String[] lines = null;
        Font font = defaultFont;
        int fontHeight = font.getHeight();
        int segmentLength = max_width / font.charWidth('字') - 2;
        lines = splitByLength(text, segmentLength);
        final int n1 = lines.length;
        for (int i1 = 0; i1 < n1; i1++) {
            if (lines[i1] == null) {
                break;
            }
            Collision.queueText(Collision.DRAW_TEXT, lines[i1], x, y + i1 * fontHeight, 17, 0X000000, 2002, TileMap.cameraX, TileMap.cameraY, SCREEN_WIDTH, SCREEN_HEIGHT);
        }
    }

    /**
     * 绘制声音提示页面
     *
     * @param g
     */
    private void drawSoundPrompt(Graphics g) {
        if (guard2 != IntegrityTable.values[2]) {
            return;
        }
        introPending = false;
        transitionPending = false;
        fillScreen(g, 0XFFFFFF);
        Collision.queueText(Collision.DRAW_TEXT, "是", 0, SCREEN_HEIGHT - 10, 68, 0X000000, 1, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        Collision.queueText(Collision.DRAW_TEXT, "否", SCREEN_WIDTH, SCREEN_HEIGHT - 10, 72, 0X000000, 1, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        Collision.queueText(Collision.DRAW_TEXT, "是否开启音乐", SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, 17, 0X000000, 1, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    /**
     * frameCounter's parity holds the pending choice, seeded on entry from Audio.music_enabled:
     * even means on and odd means off. Keys 1 to 4 increment it to flip the choice, and confirm in
     * keyPressed copies the parity back into Audio.music_enabled.
     */
    private void drawSettings(Graphics g) {
        if (guard3 != IntegrityTable.values[3]) {
            return;
        }
        if (introPending) {
            introPending = false;
            frameCounter = Audio.music_enabled ? 0 : 1;
        }
        transitionPending = false;
        fillScreen(g, 0X000000);
        Collision.queueText(Collision.DRAW_TEXT, "游戏设置", TileMap.cameraX + SCREEN_WIDTH / 2, TileMap.cameraY + 25, 17, 0XFFFFFF, 10,
                TileMap.cameraX, TileMap.cameraY, SCREEN_WIDTH, SCREEN_HEIGHT);
        Collision.queueText(Collision.DRAW_TEXT, "背景音乐", TileMap.cameraX + 20, TileMap.cameraY + SCREEN_HEIGHT / 2, 20, 0XFFFFFF, 10,
                TileMap.cameraX, TileMap.cameraY, SCREEN_WIDTH, SCREEN_HEIGHT);
        Collision.queueText(Collision.DRAW_TEXT, frameCounter % 2 == 0 ? "开" : "关", TileMap.cameraX + SCREEN_WIDTH / 2 + 10, TileMap.cameraY
                + SCREEN_HEIGHT / 2, 20, 0XFF0000, 10, TileMap.cameraX, TileMap.cameraY, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    /**
     * Ends the intro on the first paint, fills white during the steady phase, and opens the main
     * menu once a transition starts.
     */
    private void tickTransitionOut(Graphics surface) {
        if (guard3 != IntegrityTable.values[3]) {
            return;
        }
        if (introPending) {
            endIntro();
        } else if (transitionPending) {
            setScreen(STATE_MAIN_MENU);
        } else {
            fillScreen(surface, 0XFFFFFF);
        }
    }

    /**
     * Screen 12 switches to play on its first paint.
     */
    private void tickStageWait(Graphics g3) {
        if (guard5 != IntegrityTable.values[5]) {
            return;
        }
        setScreen(STATE_PLAY);
    }

    /**
     * A key press during the steady phase starts the transition, and the following paint opens the
     * main menu. The prompt text is queued only on even global frames, so it blinks.
     */
    private void drawPressAnyKey(Graphics surface) {
        if (guard5 != IntegrityTable.values[5]) {
            return;
        }
        if (introPending) {
            endIntro();
        } else if (transitionPending) {
            setScreen(STATE_MAIN_MENU);
        }
        if (LevelScreen.frameCounter % 2 == 0) { // 按任意键继续
            Collision.queueText(Collision.DRAW_TEXT, "按任意键继续", 120, 280, 65, 0XFFFFFF, 3, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        }
        Collision.queueImage(59, TileMap.cameraX, TileMap.cameraY, 20, (byte) 0, 0);
    }

    private void tickLevelIntro(Graphics surface) {
        if (guard4 != IntegrityTable.values[4]) {
            return;
        }
        if (introPending) {
            if (Collision.drawWipe(surface, TileMap.cameraX, TileMap.cameraY, ++frameCounter, false)) {
                endIntro();
            }
        } else if (transitionPending) {
            frameCounter++;
            if (frameCounter >= 10) {
                transitionPending = false;
            }
        } else {
            startTransition();
        }
    }

    /**
     * The first paint resets the per-level state and clears the sprite lists. Later paints feed
     * successive step numbers to LevelScreen.loadStep, and the briefing opens once loading
     * finishes.
     */
    private void drawLevelLoad(Graphics g) {
        if (guard5 != IntegrityTable.values[5]) {
            return;
        }
        // A black full-screen shape is queued on every paint as the backdrop.
        Collision.queueShape((byte) 1, TileMap.cameraX, TileMap.cameraY, SCREEN_WIDTH, SCREEN_HEIGHT, true, 20, 0X000000, 0);
        // 1. 重置关卡数据
        if (introPending) {
            // The reset must finish before loading starts, and endIntro restarts frameCounter at 0
            // so the first loadStep call receives 0.
            Collision.clearImages();
            game.introStep = 0;
            game.levelClear = false;
            game.player.shooting = false;
            game.pendingEnemies = null;
            game.comboCount = 0;
            game.props = null;
            game.enemies = null;
            game.spawned = 0;
            game.killCount = 0;
            game.freezeTimer = 0;
            Hero.flags = 0;
            TileMap.initialized = false;
            TileMap.mode = 44;
            game.bonusItem = null;
            game.camera.cacheDirty = true;
            Sprite.objects.removeAllElements();
            Sprite.effects.removeAllElements();
            Sprite.particles.removeAllElements();
            endIntro();
        } else if (transitionPending) { // 2. 载入完毕后切入下一步
            setScreen(STATE_BRIEFING);
        } else { // 3. 载入中
            // Reaches 50 once frameCounter is 17 (17 × 3 = 51). Together with loadStep's
            // result, this keeps loading on screen for at least 18 paints even if loadStep
            // finishes sooner.
            int _progress = Math.min(50, frameCounter * 3);
            // 进度条
            Collision.queueShape((byte) 1, TileMap.cameraX, TileMap.cameraY + SCREEN_HEIGHT / 2, (frameCounter * SCREEN_WIDTH) / 20, 2, true, 20,
                    0XFF0000, 10);
            // loadStep receives the step number and is called on every paint until it returns
            // true. frameCounter advances whether or not it succeeds.
            if ((game.loadStep(frameCounter++)) && (_progress >= 50)) {
                // 已经载入完毕后，切入下一阶段
                transitionPending = true;
                frameCounter = 0;
            }
        }
    }

    private void tickCountdown(Graphics surface) {
        if (guard4 != IntegrityTable.values[4]) {
            return;
        }
        if (introPending) {
            Collision.drawWipe(surface, TileMap.cameraX, TileMap.cameraY, frameCounter, false);
            endIntro();
        } else if (transitionPending) {
            setScreen((byte) 13);
        } else {
            if (++frameCounter == 10) {
                startTransition();
            }
        }
    }

    /**
     * Screen 11. The wipe is advanced by one step per paint until drawWipe reports completion;
     * then screen 12 opens, and that screen passes straight to play.
     */
    private void tickEndingAnim(Graphics g2) {
        if (guard2 != IntegrityTable.values[2]) {
            return;
        }
        if (!Collision.drawWipe(g2, TileMap.cameraX, TileMap.cameraY, frameCounter, true)) {
            frameCounter++;
        } else {
            setScreen((byte) 12);
        }
    }

    private void drawBackground(Graphics surface) {
        if (guard0 != IntegrityTable.values[0]) {
            return;
        }
        fillScreen(surface, 0X000000);
    }

    /**
     * Shows five entries per page: entry 0 of the group is the title, and entries 1 onward are the
     * items. pageCount is the rounded-up item count divided by 5, so 12 items give 3 pages.
     * frameCounter is the current page and is wrapped into 0..pageCount-1. Page p starts at entry
     * p*5+1, so page 1 shows entries 6 to 10.
     */
    private void drawListPage(Graphics g, int index) {
        if (guard3 != IntegrityTable.values[3]) {
            return;
        }
        int maxItems;
        int size;
        int endIndex;
        maxItems = 5;
        size = textTable[index].length - 1;
        pageCount = (size + maxItems - 1) / maxItems;
        if (frameCounter >= pageCount || frameCounter < 0) {
            frameCounter = (frameCounter + pageCount) % pageCount;
        }
        endIndex = frameCounter * maxItems + 1;
        drawBackground(g); // 绘制背景
        g.setFont(defaultFont);
        Collision.queueTextShadow(textTable[index][0], 120 + 1 + TileMap.cameraX, 5 + TileMap.cameraY, 17, 0XF0F0FF, 111, TileMap.cameraX, TileMap.cameraY, SCREEN_WIDTH, SCREEN_HEIGHT); // 标题
        for (int i1 = 0; i1 < maxItems && endIndex + i1 < textTable[index].length; i1++) {
            Collision.queueTextShadow(textTable[index][endIndex + i1], TileMap.cameraX + 120, 40 + i1 * 25 + TileMap.cameraY, 17, 0XF0F0FF, 111, TileMap.cameraX, TileMap.cameraY, SCREEN_WIDTH,
                    SCREEN_HEIGHT);
        }
        // 换页指示箭头
        if (frameCounter != 0) {// 不是首页
            // "<<" is shown on every page except the first, ">>" on every page except the last,
            // and "current/total" between them.
            Collision.queueTextShadow("<<", 120 - 1 + TileMap.cameraX - 20, SCREEN_HEIGHT - 25 + TileMap.cameraY, 24, 0XFFFFFF, 111, TileMap.cameraX, TileMap.cameraY, SCREEN_WIDTH, SCREEN_HEIGHT);
        }
        if (frameCounter != pageCount - 1) {// 不是末页
            Collision.queueTextShadow(">>", 120 + 1 + TileMap.cameraX + 30, SCREEN_HEIGHT - 25 + TileMap.cameraY, 24, 0XFFFFFF, 111, TileMap.cameraX, TileMap.cameraY, SCREEN_WIDTH, SCREEN_HEIGHT);
        }
        Collision.queueTextShadow((frameCounter + 1) + "/" + pageCount, 120 + 1 + TileMap.cameraX, SCREEN_HEIGHT - 25 + TileMap.cameraY, 17, 0XF0F0FF, 111,
                TileMap.cameraX, TileMap.cameraY, SCREEN_WIDTH, SCREEN_HEIGHT);
        transitionPending = false;
        introPending = false;
    }

    private void tickStats(Graphics surface) {
        if (guard5 != IntegrityTable.values[5]) {
            return;
        }
        if (resumePending) {
            currentScreen = STATE_PAUSED;
        }
        if (introPending) {
            introPending = false;
            return;
        } else if (!transitionPending) {
            game.render(surface, true, false);
            return;
        } else if (transitionPending) {
            if (++frameCounter > 24) {
                if (Collision.drawWipe(surface, 0, 0, frameCounter - 20, false)) {
                    setScreen(STATE_LOAD_LEVEL);
                    return;
                }
            } else {
                game.render(surface, true, false);
                return;
            }
        }
    }

    /**
     * Keys are dropped while the current screen is in its intro or outgoing phase. The absolute
     * value of the code is taken so that the small codes listed with the key constants can be
     * matched, and the switch follows the same screen ids as paint.
     */
    public void keyPressed(int key) {
        if (guard5 != IntegrityTable.values[5]) {
            return;
        }
        if (!transitionPending && !introPending) {
            key = Math.abs(key);
            keyHeld = true;
            switch (currentScreen) {
                // Any key on screen 0 skips its countdown and opens the title screen.
                case 0: {
                    setScreen(STATE_INTRO);
                }
                break;
                case STATE_START: {
                    startTransition();
                }
                break;
                case STATE_MAIN_MENU:
                case STATE_PAUSE:
                case 13: { // 菜单
                    // Up and down wrap around. On the six-entry main menu, up from entry 0 goes to
                    // entry 5. Confirm only sets transitionPending; drawMainScreen makes the
                    // switch on the next paint.
                    switch (key) {
                        case 1:
                        case KEY_2: {
                            if (selectedIndex > 0) {
                                selectedIndex--;
                            } else {
                                selectedIndex = actionCodes.length - 1;
                            }
                        }
                        break;

                        case 2:
                        case KEY_8: {
                            if (selectedIndex < actionCodes.length - 1) {
                                selectedIndex++;
                            } else {
                                selectedIndex = 0;
                            }
                        }
                        break;

                        case 5:
                        case 6:
                        case KEY_5: {
                            frameCounter = 0;
                            transitionPending = true;
                        }
                        break;
                    }
                }
                break;
                case STATE_HELP:
                case STATE_ABOUT: { // 静态列表界面
                    // Left and right turn pages within 0..pageCount-1. Confirm or back returns to
                    // the screen that opened the list.
                    switch (key) {
                        case 3:
                        case KEY_4: {
                            if (frameCounter > 0) {
                                frameCounter--;
                            }
                        }
                        break;

                        case 4:
                        case KEY_6: {
                            if (frameCounter < pageCount - 1) {
                                frameCounter++;
                            }
                        }
                        break;

                        case 5:
                        case 6:
                        case 7:
                        case 11:
                        case KEY_5: {
                            selectedIndex = 0;
                            frameCounter = 0;
                            setScreen(previousScreen);
                        }
                        break;
                    }
                }
                break;
                case STATE_PLAY: { // 游戏状态
                    // Every key is first passed to the level. Key 6 then opens the pause menu, and
                    // key 7 opens the paused text screen.
                    game.handleAction(key);
                    switch (key) {
                        case 6: {
                            setScreen(STATE_PAUSE);
                        }
                        break;

                        case 7: {
                            setScreen(STATE_PAUSED);
                        }
                        break;
                    }
                }
                break;
                // On the paused text screen, key 7 is the only key that resumes play.
                case STATE_PAUSED: {
                    switch (key) {
                        case 7: {
                            setScreen(STATE_PLAY);
                        }
                        break;
                    }
                }
                break;
                case STATE_SETTINGS: {
                    switch (key) {
                        case 1:
                        case 2:
                        case 3:
                        case 4: {
                            frameCounter++;
                        }
                        break;

                        case 5:
                        case 6:
                        case KEY_5: {
                            if (frameCounter % 2 == 0) {
                                Audio.music_enabled = true;
                            } else {
                                Audio.music_enabled = false;
                            }
                            setScreen(previousScreen);
                        }
                        break;

                        case 7: {
                            setScreen(previousScreen);
                        }
                        break;
                    }
                }
                break;
                case 18: {
                    // Screen 18: left or right flips the yes/no choice, and confirm records it in
                    // sfxHeld or musicHeld before returning.
                    switch (key) {
                        case 3:
                        case 4:
                        case KEY_4:
                        case KEY_6: {
                            toggleFlag = !toggleFlag;
                        }
                        break;

                        case 5:
                        case 6:
                        case 7:
                        case KEY_5: {
                            if (toggleFlag) {
                                sfxHeld = true;
                            } else {
                                musicHeld = true;
                            }
                            setScreen(previousScreen);
                        }
                        break;
                    }
                }
                break;
                // Screen 19: key 6 and key 7 set both sfxHeld and toggleFlag to true or false
                // respectively, then open the title screen.
                case 19: {
                    switch (key) {
                        case 6: {
                            sfxHeld = true;
                            toggleFlag = true;
                            setScreen(STATE_START);
                        }
                        break;

                        case 7: {
                            sfxHeld = false;
                            toggleFlag = false;
                            setScreen(STATE_START);
                        }
                        break;
                    }
                }
                break;
                case STATE_STATS: {
                    // drawStatsPage counts frameCounter up once per paint, so keys are ignored for
                    // the first six paints of the stats screen. Then the next stage from nextStage
                    // is stored and the shop prompt opens; if there is no next stage, the victory
                    // screen opens.
                    if (frameCounter > 5) {
                        int next = nextStage(LevelScreen.stage);
                        if (next >= 0) {

                            LevelScreen.stage = (byte) nextStage(LevelScreen.stage);
                            setScreen(STATE_SHOP_PROMPT);
                        } else {
                            setScreen(STATE_VICTORY);
                        }
                    }
                }
                break;
                case STATE_END_BANNER: {
                    game.handleAction(key);
                }
                break;
                case STATE_BRIEFING: {
                    switch (key) {
                        case 5:
                        case 7:
                        case KEY_5: {
                            startTransition();
                        }
                        break;

                    }
                }
                break;
                // Keys are ignored until the box has fully grown, because introPending is still
                // set while it grows. After that, any key starts the shrink.
                case STATE_POWERUP_NOTICE: {
                    startTransition();
                }
                break;
                // Screen 27, the upgrade shop: left and right cycle through the four upgrades with
                // wrap-around.
                case 27: {
                    switch (key) {
                        case 3:
                        case KEY_4: {
                            selectedIndex--;
                            if (selectedIndex < 0) {
                                selectedIndex = 4 - 1;
                            }
                        }
                        break;

                        case 4:
                        case KEY_6: {
                            selectedIndex++;
                            if (selectedIndex == 4) {
                                selectedIndex = 0;
                            }
                        }
                        break;

                        case 5:
                        case 7:
                        case KEY_5: {
                            // The order here must match turretNames, upgradeCosts, upgradeSteps
                            // and the matching array in drawUpgradePanel.
                            int level = new int[]{game.player.level, game.player.capacity, game.player.shotSpeed
                                    , game.player.maxArmour}[selectedIndex];
                            // The price is (stat − step) × cost, and money must be strictly
                            // greater than it. With engine 6 the price is (6−5)×10000 = 10000:
                            // 10000 money is not enough, while 10001 buys it, leaves 1 and raises
                            // engine to 7, which makes the next price 20000.
                            level -= upgradeSteps[selectedIndex];
                            if (game.player.money > level * upgradeCosts[selectedIndex]) {

                                game.player.money -= level * upgradeCosts[selectedIndex];
                                // This order must match the array above and turretNames: engine,
                                // capacity, shotSpeed, maxArmour.
                                switch (selectedIndex) {
                                    case 0: {
                                        game.player.level++;
                                    }
                                    break;
                                    case 1: {
                                        game.player.capacity++;
                                    }
                                    break;
                                    case 2: {
                                        game.player.shotSpeed++;
                                    }
                                    break;
                                    case 3: {
                                        game.player.maxArmour++;
                                    }
                                    break;
                                }
                            }
                        }
                        break;

                        // Key 6 leaves the shop and starts loading the level.
                        case 6: {
                            setScreen(STATE_LOAD_LEVEL);
                        }
                        break;
                    }
                }
                break;
                case STATE_SHOP_PROMPT: {

                    // Confirm keys go straight to loading the level, and key 6 opens the upgrade
                    // shop.
                    switch (key) {
                        case 5:
                        case 7:
                        case KEY_5: {
                            setScreen(STATE_LOAD_LEVEL);
                        }
                        break;

                        case 6: {
                            setScreen((byte) 27);
                        }
                        break;


                    }
                }
                break;
                case PAGE_SOUND_PROMPT: {
                    // Confirm turns music on and key 7 turns it off; both then open page 31.
                    switch (key) {
                        case 5:
                        case 6:
                        case KEY_5: { // 确定
                            Audio.music_enabled = true;
                            setScreen(PAGE_MONTERNET_LOGO);
                        }
                        break;

                        case 7: { // 取消
                            Audio.music_enabled = false;
                            setScreen(PAGE_MONTERNET_LOGO);
                        }
                        break;
                    }
                }
                break;
                // Any key skips logo page 31 or 32.
                case PAGE_MONTERNET_LOGO: {
                    setScreen((byte) 0);
                }
                break;
                case PAGE_CP_LOGO: {
                    setScreen(STATE_START);
                }
                break;
            }
            return;
        }
    }

    /**
     * Two stage chains: 0→1→2→3→4→5→7→8→10→11→12→13 and 6→9→14. Stages 13 and 14, and any stage
     * not listed, return -1, which keyPressed treats as the end of the game. A guard mismatch
     * returns 0.
     */
    public int nextStage(int stage) {
        if (guard2 != IntegrityTable.values[2]) {
            return 0;
        }
        int next = -1;
        switch (stage) {
            case 0:
                next = 1;
                break;
            case 1:
                next = 2;
                break;
            case 2:
                next = 3;
                break;
            case 3:
                next = 4;
                break;
            case 4:
                next = 5;
                break;
            case 5:
                next = 7;
                break;
            case 6:
                next = 9;
                break;
            case 7:
                next = 8;
                break;
            case 8:
                next = 10;
                break;
            case 9:
                next = 14;
                break;
            case 10:
                next = 11;
                break;
            case 11:
                next = 12;
                break;
            case 12:
                next = 13;
                break;
            case 13:
                next = -1;
                break;
            case 14:
                next = -1;
                break;
        }
        return next;
    }

    /**
     * Sets three lives; called when a new game starts from a menu.
     */
    public void resetLives() {
        if (guard6 != IntegrityTable.values[6]) {
            return;
        }
        game.player.lives = 3;
    }

    /**
     * Unlike keyPressed, this runs in any phase. Releases are forwarded to the level only on the
     * play and end-banner screens, and keyHeld is cleared in every case.
     */
    public void keyReleased(int key) {
        if (guard0 != IntegrityTable.values[0]) {
            return;
        }
        key = Math.abs(key);
        if (currentScreen == STATE_PLAY || currentScreen == STATE_END_BANNER) {
            game.handleKey(key);
        }
        keyHeld = false;
    }

    /**
     * The queue lasts one paint: it is sorted, each queued slot is drawn in order, and queueTail
     * returns to 0 for the next paint.
     */
    private void flushDrawQueue(Graphics g) {
        if (guard0 != IntegrityTable.values[0]) {
            return;
        }
        int i1;
        sortDrawQueue();
        for (i1 = 0; i1 < Collision.queueTail; i1++) {
            Collision.drawQueued(g, Collision.slotQueue[i1]);
        }
        Collision.queueTail = 0;
    }

    /**
     * Insertion sort of slotQueue[0..queueTail) by Collision.extra, in ascending order. Equal keys
     * keep their queue order, so the item queued later is drawn later. Keys [5, 2, 9, 2] end as
     * [2, 2, 5, 9], with the first queued 2 ahead of the second.
     */
    private static void sortDrawQueue() {
        if (guard6 != IntegrityTable.values[6]) {
            return;
        }
        int i1;
        int size;
        i1 = 0;
        size = Collision.queueTail;
        for (i1 = 1; i1 < size; i1++) {
            if (Collision.extra[Collision.slotQueue[i1]] >= Collision.extra[Collision.slotQueue[i1 - 1]]) {
                continue;
            }
            int i2 = Collision.slotQueue[i1];
            int i3 = i1 - 1;
            // The first shift happens unconditionally because the check above already found this
            // key smaller than its left neighbour.
            do {
                Collision.slotQueue[i3 + 1] = Collision.slotQueue[i3];
            } while (--i3 >= 0 && Collision.extra[i2] < Collision.extra[Collision.slotQueue[i3]]);
            Collision.slotQueue[i3 + 1] = i2;
        }
    }

    /**
     * 界面重新显示时从暂停状态回到游戏
     */
    public void showNotify() {
        if (guard1 != IntegrityTable.values[1]) {
            return;
        }
        if (wasPaused) {
            sfxHeld = true;
        }
        // Play is restored only long enough for drawGameFrame to draw one frame; resumePending
        // then returns the screen to the paused text until the player presses key 7.
        if (currentScreen == STATE_PAUSED) {
            setScreen(STATE_PLAY);
            resumePending = true;
            repaint();
        }
    }

    /**
     * The intro paint requests images 52, 55, 56 and 26 and discards the results; these are the
     * ids used by the menu background, both button sheets and the back button. The steady phase
     * updates and renders the level, translating the Graphics itself because the play case of
     * paint does not.
     */
    public void drawGameFrame(Graphics g) {
        if (guard7 != IntegrityTable.values[7]) {
            return;
        }
        if (introPending) {
            Collision.getImage(52);
            Collision.getImage(55);
            Collision.getImage(56);
            Collision.getImage(26);
            endIntro();
        } else if (transitionPending) {
            g.translate(-TileMap.cameraX, -TileMap.cameraY);
            if (Collision.drawWipe(g, TileMap.cameraX, TileMap.cameraY, frameCounter++, false)) {

            }
        } else {
            game.update(true, true);
            g.translate(-TileMap.cameraX, -TileMap.cameraY);
            game.render(g, true, true);
        }
        if (resumePending) {
            currentScreen = STATE_PAUSED;
        }
    }

    /**
     * 界面被隐藏时暂停游戏
     */
    public void hideNotify() {
        if (guard0 != IntegrityTable.values[0]) {
            return;
        }
        // Only a screen that is in active play is switched to the paused text screen.
        if (currentScreen == STATE_PLAY) {
            setScreen(STATE_PAUSED);
        }
    }

    /**
     * 将输入的字符串从起始位置（startIndex）开始，按照指定的分隔符（separator）拆分成字符串数组。
     * 最后一个分隔符之后的内容不计入结果。
     *
     * @param input      待分割的字符串
     * @param separator  分割符
     * @param startIndex 分割的起始位置
     * @param trim       是否去掉每段两端的空白
     * @return
     */
    public String[] splitString(String input, char separator, int startIndex, boolean trim) {
        if (guard1 != IntegrityTable.values[1]) {
            return null;
        }

        /**
         * 存储分割后的结果
         */
        Vector resultList = new Vector();
        int cursor = startIndex;

        int nextSep = 0;
        int count = 0;
        // 提取 cursor 和 nextSep 之间的字符串存放到resultList中
        while ((nextSep = input.indexOf(separator, cursor)) != -1) {
            if (trim) {
                resultList.addElement(input.substring(cursor, nextSep).trim());
            } else {
                resultList.addElement(input.substring(cursor, nextSep));
            }
            cursor = nextSep + 1;
            count++;
        }

        // 将提取的结果组装成一个String数组
        String[] output = new String[resultList.size()];

        for (int i = 0; i < output.length; i++) {
            output[i] = (String) resultList.elementAt(i);
        }
        return output;
    }

    /**
     * 读取 str.txt 文件中的数据，并解析成一个二维数组 textTable
     */
    public void loadTextTable() {
        // textTable is static, so it is filled only once even if several canvases are created.
        if (guard5 != IntegrityTable.values[5]) {
            return;
        }
        if (textTable != null) {
            return;
        }
        // 将字符串str.txt 按照 | 分割成 组 然后按照\n 将每组再分割成单独的字符或者字符串
        String[] textGroups = splitString(readResourceText("str.txt"), '|', 1, false);
        int groupCount = textGroups.length;
        textTable = new String[groupCount][];
        for (int i = 0; i < groupCount; i++) {
            textTable[i] = splitString(textGroups[i], '\n', 0, true);
        }
    }

    /**
     * 读取资源文件中的文本内容，返回一个字符串
     */
    public String readResourceText(String resourceName) {
        if (guard3 != IntegrityTable.values[3]) {
            return null;
        }
        String result = "";
        ByteArrayOutputStream outByte = null;
        DataOutputStream outData = null;
        InputStream is = null;
        // 创建一个输出流，创建数据输出流
        outByte = new ByteArrayOutputStream();
        outData = new DataOutputStream(outByte);
        // 创建一个缓冲区
        byte[] temp = new byte[1024];
        try {
            // 打开一个输入流读取资源文件
            is = this.getClass().getResourceAsStream(resourceName);
            if (is != null) {
                int length = 0;
                while (true) {
                    // 读取文件内容 ，并写入到输出流中
                    if ((length = is.read(temp)) > 0) {
                        outData.write(temp, 0, length);
                    } else {
                        byte tempbuffer[] = outByte.toByteArray();
                        result = new String(tempbuffer, "UTF-8");
                        is.close();
                        break;
                    }
                }
            }
            // 清理资源
            outData.close();
            outByte.close();
            outData = null;
            outByte = null;
            is = null;
        } catch (Exception e) {
            System.out.println("getTextByUTF Error:" + e.toString());
        }
        return result;
    }

    /**
     * 绘制通关后的过渡界面
     *
     * @param g
     */
    private void drawVictory(Graphics g) {
        if (guard5 != IntegrityTable.values[5]) {
            return;
        }
        // 黑色清屏
        Collision.queueShape((byte) 1, TileMap.cameraX, TileMap.cameraY, SCREEN_WIDTH, SCREEN_HEIGHT, true, 20, 0X000000, 0);
        Collision.queueText((byte) 4, "恭喜通关，请重新开始", TileMap.cameraX + SCREEN_WIDTH / 2, TileMap.cameraY + SCREEN_HEIGHT / 2, 17, 0XFFFFFF,
                1, TileMap.cameraX, TileMap.cameraY, SCREEN_HEIGHT, SCREEN_HEIGHT);

        frameCounter++;
        if (frameCounter == 10) {
            setScreen(STATE_MAIN_MENU);
        }
    }

    /**
     * Screen 18: the intro ends on the first paint, and the screen is filled black while waiting
     * for the yes/no keys.
     */
    private void tickPause(Graphics g3) {
        if (guard1 != IntegrityTable.values[1]) {
            return;
        }
        if (introPending) {
            endIntro();
            return;
        }
        if (!transitionPending) {
            fillScreen(g3, 0X000000);
        }
    }

    /**
     * Screen 19: like screen 18, but filled white.
     */
    private void tickIdleWait(Graphics g3) {
        if (guard4 != IntegrityTable.values[4]) {
            return;
        }
        if (introPending) {
            endIntro();
            return;
        }
        if (!transitionPending) {
            fillScreen(g3, 0XFFFFFF);
        }
    }

    /**
     * Picks a 65×18 row of image 37, taking row index at y = 18 × index.
     */
    private void drawIcon(int baseX, int baseY, int spriteId, int size, int index) {
        if (guard3 != IntegrityTable.values[3]) {
            return;
        }
        Collision.queueSprite(37, baseX, baseY, 0, 18 * index, 65, 18, spriteId, (byte) 0, size);
    }

    /**
     * Returns the index of the first threshold that the score is below. Scores at or above the
     * last threshold give the last index, 12; for example, 0 gives 0, 1500 gives 1 and 300000
     * gives 12.
     */
    public int levelIndexFor(int score) {
        if (guard4 != IntegrityTable.values[4]) {
            return 0;
        }
        for (int i1 = 0; i1 < levelThresholds.length; i1++) {
            if (score < levelThresholds[i1]) {
                return i1;
            }
        }
        return levelThresholds.length - 1;
    }

    /**
     * Shows five totals: level scale ×100, combo ×100, lives ×100, a fixed 1000 and the score. The
     * first four are added to score and money once, on the entering paint. Because the array was
     * built before those additions, the total shown on that first paint is the old score. With
     * scale 3, combo 10, 2 lives and a score of 5000, the score becomes 7500 on the next paint,
     * which is rank 2 by levelIndexFor.
     */
    private void drawStatsPage(Graphics g) {
        if (guard7 != IntegrityTable.values[7]) {
            return;
        }
        if (introPending) {
            Collision.clearImages();
        }
        transitionPending = false;
        Collision.queueImage(78, TileMap.cameraX, TileMap.cameraY,
                20, (byte) 0, 0);
        int[] statValues = {game.levelScale * 100, game.comboCount * 100,
                game.player.lives * 100, 1000, game.score};
        for (int i1 = 0; i1 < statValues.length; i1++) {
            Collision.drawNumber(58, statValues[i1], TileMap.cameraX + 148, TileMap.cameraY + 44 + i1 * 31, 36, 0, 10, false);
            if (i1 != statValues.length - 1 && introPending) {
                game.score += statValues[i1];
                game.player.money += statValues[i1];
            }
        }
        int rankLevel = levelIndexFor(game.score);
        Collision.queueImage(SPRITE_ID_0 + rankLevel, TileMap.cameraX + 100, TileMap.cameraY + 240, 20, (byte) 0, 100);
        Collision.queueSprite(79, TileMap.cameraX + 140, TileMap.cameraY + 240, 0, rankLevel * 15, 39, 15,
                20, (byte) 0, 101);
        introPending = false;
        // Capped at 50 so the counter stays small; keyPressed only needs it to exceed 5.
        if (frameCounter < 50) {
            frameCounter++;
        }
    }

    /**
     * The failure message shows for nine paints, and screen 13, the short menu, opens when the
     * counter reaches 10.
     */
    private void drawDefeat() {
        if (guard2 != IntegrityTable.values[2]) {
            return;
        }
        // 黑色清屏
        Collision.queueShape((byte) 1, TileMap.cameraX, TileMap.cameraY, SCREEN_WIDTH, SCREEN_HEIGHT, true, 20, 0X000000, 0);
        Collision.queueText((byte) 4, "你失败了,请再接再厉", TileMap.cameraX + SCREEN_WIDTH / 2, TileMap.cameraY + SCREEN_HEIGHT / 2, 65,
                0XFFFFFF, 1, TileMap.cameraX, TileMap.cameraY, SCREEN_WIDTH, SCREEN_HEIGHT);
        frameCounter++;
        if (frameCounter == 10) {

            setScreen((byte) 13);
        }
    }

    /**
     * 保存游戏状态
     */
    public void saveGameState() {
        if (guard0 != IntegrityTable.values[0]) {
            return;
        }
        storage.savedScore = game.score;
        storage.savedEngineLevel = game.player.level;
        storage.savedShotSpeed = game.player.shotSpeed;
        storage.savedCapacity = game.player.capacity;
        storage.savedMoney = game.player.money;
        storage.savedMaxArmour = game.player.maxArmour;
        storage.save();
    }

    /**
     * 加载游戏状态
     */
    public void loadGameState() {
        if (guard0 != IntegrityTable.values[0]) {
            return;
        }
        storage.load();
        game.score = storage.savedScore;
        game.player.level = (byte) storage.savedEngineLevel;
        game.player.shotSpeed = (byte) storage.savedShotSpeed;
        game.player.capacity = (byte) storage.savedCapacity;
        game.player.money = storage.savedMoney;
        game.player.maxArmour = storage.savedMaxArmour;
    }

    /**
     * Inserts at the first entry that is strictly below the new score, so a tie goes after the
     * equal entries. A score that beats no entry is not stored. Inserting 500 into [900, 500, 500,
     * 100, 0] gives [900, 500, 500, 500, 100].
     */
    public void insertScore(int score) {
        if (guard2 != IntegrityTable.values[2]) {
            return;
        }
        for (int i1 = 0; i1 < 5; i1++) {
            if (highScores[i1] < score) {
                shiftScores(score, i1);
                return;
            }
        }
    }

    /**
     * Builds a new array: entries before insertIndex are kept, the new score goes at insertIndex,
     * the following entries move down one place and the last entry is dropped. insertIndex must be
     * between 0 and 4.
     */
    public void shiftScores(int newScore, int insertIndex) {
        if (guard3 != IntegrityTable.values[3]) {
            return;
        }

        int[] shifted = new int[5];
        System.arraycopy(highScores, 0, shifted, 0, insertIndex);
        shifted[insertIndex] = newScore;
        System.arraycopy(highScores, insertIndex, shifted, insertIndex + 1,
                5 - insertIndex - 1);
        highScores = shifted;
    }

    /**
     * Draws the shop for the selected upgrade: its part picture, the four upgrade buttons with the
     * selected one highlighted, and the money, level and price. The level is derived exactly as in
     * keyPressed, and the price shown is level × cost.
     */
    public void drawUpgradePanel(Graphics g) {
        if (guard6 != IntegrityTable.values[6]) {
            return;
        }
        introPending = false;
        transitionPending = false;
        Collision.queueImage(52, TileMap.cameraX, TileMap.cameraY, 20,
                (byte) 0, 0);
        Collision.queueSpriteShorts(81, TileMap.cameraX + 38, TileMap.cameraY + 44, spriteRects[1][0], 3, (byte) 0, 1);
        int[][] numbers = {{1, 2, 3}, {0, 4, 5}, {6, 7, 8}, {9, 10, 11}};
        int level = new int[]{game.player.level, game.player.capacity, game.player.shotSpeed,
                game.player.maxArmour}[selectedIndex];
        level -= upgradeSteps[selectedIndex];
        // Each upgrade has three picture stages in spriteRects[3], and levels of 2 or more share
        // the last one. For example, shotSpeed 10 − 9 gives level 1, which is numbers[2][1] = 7.
        Collision.queueSpriteShorts(77, TileMap.cameraX + 38, TileMap.cameraY + 44, spriteRects[3][numbers[selectedIndex][Math.min(level, 2)]], 3, (byte) 0, 1);
        // The two arrows swap between their frames on alternate global frames; the left arrow
        // passes 1 in the argument where the right one passes 0.
        Collision.queueSpriteShorts(90, TileMap.cameraX + 38 - 32,
                TileMap.cameraY + 44, spriteRects[4][LevelScreen.frameCounter % 2],
                3, (byte) 1, 2);
        Collision.queueSpriteShorts(90, TileMap.cameraX + 38 + 30,
                TileMap.cameraY + 44, spriteRects[4][LevelScreen.frameCounter % 2],
                3, (byte) 0, 2);
        Collision.queueImage(89, TileMap.cameraX + 240, TileMap.cameraY, 24,
                (byte) 0, 2);
        Collision.queueSpriteShorts(51, TileMap.cameraX + 240 - 22,
                TileMap.cameraY + 320 - 51, spriteRects[0][0 + 1 + LevelScreen.frameCounter % 2],
                3, (byte) 0, 2);
        Collision.queueSpriteShorts(51, TileMap.cameraX + 240 - 22,
                TileMap.cameraY + 320 - 75, spriteRects[0][0],
                3, (byte) 0, 2);
        // A selected button uses frame rectangle [1][2] and icon column 0–3, while an unselected
        // one uses [1][1] and the same icon offset by 5.
        Collision.queueSpriteShorts(81, TileMap.cameraX + 22,
                TileMap.cameraY + 127, spriteRects[1][1 + (selectedIndex == 0 ? 1 : 0)], 3, (byte) 0, 3);
        Collision.queueSpriteShorts(92, TileMap.cameraX + 22,
                TileMap.cameraY + 127, spriteRects[2][0 + (selectedIndex == 0 ? 0 : 5)], 3, (byte) 0, 3);
        Collision.queueSpriteShorts(81, TileMap.cameraX + 66,
                TileMap.cameraY + 107, spriteRects[1][1 + (selectedIndex == 1 ? 1 : 0)], 3, (byte) 0, 3);
        Collision.queueSpriteShorts(92, TileMap.cameraX + 66,
                TileMap.cameraY + 107, spriteRects[2][1 + (selectedIndex == 1 ? 0 : 5)], 3, (byte) 0, 3);
        Collision.queueSpriteShorts(81, TileMap.cameraX + 98,
                TileMap.cameraY + 70, spriteRects[1][1 + (selectedIndex == 2 ? 1 : 0)], 3, (byte) 0, 3);
        Collision.queueSpriteShorts(92, TileMap.cameraX + 98,
                TileMap.cameraY + 70, spriteRects[2][2 + (selectedIndex == 2 ? 0 : 5)], 3, (byte) 0, 3);
        Collision.queueSpriteShorts(81, TileMap.cameraX + 106,
                TileMap.cameraY + 26, spriteRects[1][1 + (selectedIndex == 3 ? 1 : 0)], 3, (byte) 0, 3);
        Collision.queueSpriteShorts(92, TileMap.cameraX + 106,
                TileMap.cameraY + 26, spriteRects[2][3 + (selectedIndex == 3 ? 0 : 5)], 3, (byte) 0, 3);
        Collision.queueText(Collision.DRAW_TEXT, turretNames[selectedIndex], TileMap.cameraX + 76,
                TileMap.cameraY + 210, 65, 0XFFFFFF, 1000, TileMap.cameraX, TileMap.cameraY, SCREEN_WIDTH,
                SCREEN_HEIGHT);
        Collision.drawNumber(58, game.player.money,
                TileMap.cameraX + 190, TileMap.cameraY + 38, 36, 0, 10, false);
        Collision.drawNumber(58, level, TileMap.cameraX + 190, TileMap.cameraY + 77, 36, 0, 10, false);
        Collision.drawNumber(58, level * upgradeCosts[selectedIndex],
                TileMap.cameraX + 190, TileMap.cameraY + 117, 36, 0, 10, false);
        drawBackButton(0);
        drawBackButton(1);
    }

    /**
     * Asks whether to enter the shop, with "yes" at the bottom-left and "no" at the bottom-right.
     * Both phase flags are cleared so that keyPressed acts on the answer at once.
     */
    public void drawShopPrompt(Graphics g) {
        if (guard6 != IntegrityTable.values[6]) {
            return;
        }
        introPending = false;
        transitionPending = false;
        Collision.queueShape((byte) 1, TileMap.cameraX, TileMap.cameraY, SCREEN_WIDTH, SCREEN_HEIGHT, true, 20, 0X000000, 0);
        Collision.queueText((byte) 4, "是否进入商店?", TileMap.cameraX + SCREEN_WIDTH / 2, TileMap.cameraY + SCREEN_HEIGHT / 2, 17,
                0XFFFFFF, 1, TileMap.cameraX, TileMap.cameraY, SCREEN_WIDTH, SCREEN_HEIGHT);
        Collision.queueText((byte) 4, "是", TileMap.cameraX, TileMap.cameraY + SCREEN_HEIGHT - 10, 68, 0XFFFFFF, 1,
                TileMap.cameraX, TileMap.cameraY, SCREEN_WIDTH, SCREEN_HEIGHT);
        Collision.queueText((byte) 4, "否", TileMap.cameraX + SCREEN_WIDTH, TileMap.cameraY + SCREEN_HEIGHT - 10, 72, 0XFFFFFF,
                1, TileMap.cameraX, TileMap.cameraY, SCREEN_WIDTH, SCREEN_HEIGHT);
    }
}
