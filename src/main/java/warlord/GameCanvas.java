/*
 * Runs the interactive side of the game on one MIDP Canvas: logo and loading screens, scrolling
 * story text, menus, the item, store and skill boards, the area and save lists, and the battle
 * view. The top-level screen lives in state; menus are split further by currentMode and the battle
 * view by gamePhase. Key callbacks on the UI thread either set bits in inputFlags or act directly
 * in battle. run() on its own thread calls update(), which consumes those bits, then repaint();
 * paint picks the soft-key labels dialogTitle2 and dialogBody, which the next key press is matched
 * against by reference.
 */
package warlord;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import lib.math.fixed.util.FixedPoint;
import unnamed.Launcher;

/**
 * Serves as both the display and the game-loop body: keyPressed, keyReleased and paint run on the
 * UI thread while run() runs on the thread made in startThread. Both sides read and write shared
 * fields such as state, inputFlags, gamePhase and the soft-key labels. The only synchronized
 * blocks are the timed waits used for frame pacing.
 */
public class GameCanvas extends Canvas implements Runnable {
  /**
   * Static handle to the canvas, assigned in the constructor so other classes can reach it; a
   * second GameCanvas would replace it.
   */
  public static GameCanvas instance;
  /**
   * Top-level screen ids kept in state and assigned 1 to 5 in the static initializer. SPLASH
   * covers logos, the loading bar and story scrolls (chosen by menuIndex). MENU2 covers every menu
   * and dialog (chosen by currentMode). BOARD is the item, store or skill grid, RANKING is the
   * area, save or load list, and ARENA is gameplay.
   */
  public static int SCREEN_SPLASH;
  public static int SCREEN_MENU2;
  public static int SCREEN_BOARD;
  public static int SCREEN_RANKING;
  public static int SCREEN_ARENA;
  /**
   * Current top-level screen, one of the SCREEN_* values. run() picks its timing mode from it, and
   * update, drawScreen, keyPressed and keyReleased branch on it. drawScreen itself can change it
   * when a load finishes.
   */
  public int state;
  public static String copyrightText;
  public static String developedByText;
  public static String pressAnyKey;
  public static String skipScrollHint;
  public static String hintText;
  public static String previousPageHint;
  public static String nextPageHint;
  /**
   * Page counts for the intro, prelude, interlude and finale story scrolls, kept as localized
   * text. They are parsed with Integer.parseInt each time a scroll starts, so a non-numeric
   * resource throws at that point.
   */
  public static String introLength;
  public static String preludeLength;
  public static String interludeLength;
  public static String finalePageCount;
  /**
   * Sub-screen inside SCREEN_SPLASH: 1 and 2 are the two timed logo images, 3 the title waiting
   * for a key, 4 the loading bar, and 5 to 8 the intro, prelude, interlude and finale scrolls.
   * Update, drawScreen and keyPressed each branch on it.
   */
  public int menuIndex;
  public Image backgroundImage;
  public Image worldImage;
  /**
   * The loading bar fills from loadProgress toward loadProgressMax in steps of loadStep per frame.
   * When game.loadDone becomes non-zero, drawScreen jumps to stateAfterLoad.
   */
  public int loadProgressMax = 100;
  public int loadProgress;
  public int loadStep;
  public int stateAfterLoad;
  /**
   * Loading-bar geometry; the constructor centres the 102-pixel bar, giving barX (240 - 102) / 2 =
   * 69 and barY 266 - 48 = 218.
   */
  public int barWidth;
  public int barHeight;
  public int barX;
  public int barY;
  /**
   * Lines of the story scroll now on screen. The about screen also reuses this field for its panel
   * lines, and it is set to null after a scroll is skipped so the strings can be collected.
   */
  public String[] pageTexts;
  /**
   * Set whenever a scroll is armed; in this file nothing reads it back.
   */
  public boolean busy;
  /**
   * Current y of the first scroll line. Update moves it up one pixel per frame until it reaches
   * scrollEndY, the value at which the last line has left the text area.
   */
  public int hudY;
  public int scrollEndY;
  /**
   * Screen metrics shared by static drawing helpers; the constructor sets 240x320, centre (120,
   * 160) and bottomY 266, and every layout offset below is measured from bottomY.
   */
  public static int screenWidth;
  public static int screenHeight;
  public static int centerX;
  public static int screenCenterY;
  public static int groundOffset;
  public static int mapViewHeight;
  public static int fontHeight;
  public static int charHeight;
  public static int margin;
  public static int footerHeight;
  public static int bottomY;
  /**
   * Colours for the two passes of a non-English scroll: scrollTextColor for the body and
   * clipTextColor for the band where lines enter at the bottom.
   */
  public int clipTextColor;
  public int scrollTextColor;
  /**
   * Despite its name, in this file this flag only decides whether the world image and ground are
   * drawn behind the loading bar. drawScreen sets it after the first load completes.
   */
  public boolean isSoundOn;
  public static String mainMenuTitle;
  public static String mainMenuNew;
  public static String mainMenuLoad;
  public static String mainMenuConfig;
  public static String mainMenuQq;
  public static String mainMenuHelp;
  public static String mainMenuAbout;
  public static String mainMenuQuit;
  public static String mainMenuAskQuit;
  public static String gameMenuTitle;
  public static String gameMenuArea;
  public static String gameMenuSkill;
  public static String gameMenuItem;
  public static String gameMenuStore;
  public static String gameMenuLoad;
  public static String gameMenuSave;
  public static String gameMenuStatus;
  public static String gameMenuBack;
  public static String gameMenuResume;
  public static String dialogTitle;
  public static String askSureText;
  public static String configAudio;
  public static String configShake;
  public static String configSpeed;
  public static String configOn;
  public static String configOff;
  public static String configFast;
  public static String configSlow;
  /**
   * Fixed texts for the points screens. pointsQueryLabel is also compared with equals against the
   * chosen main-menu label, so an entry must carry exactly this text to open MODE_POINTS.
   */
  public String pointsQueryLabel = "\u79ef\u5206\u67e5\u8be2";
  public String battleBestScoreLabel = "\u6218\u573a\u6700\u9ad8\u5f97\u5206";
  public String qqPointsLabel = "QQ\u6e38\u620f\u79ef\u5206";
  public String qqPkLabel = "QQ\u624b\u6e38PK\u53f0";
  public String pointsRulesLabel = "\u6e38\u620f\u79ef\u5206\u89c4\u5219";
  public String qqNumberPrefix = "QQ\u53f7\uff1a";
  public String[] statLabels = { "\u672c\u6b21\u5192\u9669\u5f97\u5206\uff1a", "\u672c\u6218\u573a\u6700\u9ad8\u5206\uff1a", "\u7d2f\u8ba1\u6700\u9ad8\u5206\uff1a" };
  public String nextPageLabel = "\u4e0b\u4e00\u9875";
  public String backLabel = "\u8fd4\u56de";
  public String[] pointsInfoText = { "\u60a8\u5f53\u524d\u7684\u79ef\u5206\u662f\uff1a", "\u514d\u8d39\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09", "\u4e0a\u4f20QQ\u6e38\u620f\u79ef\u5206\uff0c", "\u6311\u6218QQ\u624b\u6e38PK\u53f0\uff0c", "\u524d50\u540d\u6709\u673a\u4f1a\u8d62\u53d6\u4e30\u539a", "\u793c\u54c1\uff0c\u66f4\u53efPK\u699c\u4e3b\uff0c", "\u8d62\u53d6N73\u3001PSP\u7b49\u5927\u5956!" };
  public String uploadLabel = "\u4e0a\u4f20";
  public String[] loginMenuItems = { "\u767b\u5f55QQ\u624b\u6e38PK\u53f0", "\u67e5\u770bQQ\u6e38\u620f\u79ef\u5206\u6392\u540d" };
  public String loginLabel = "\u767b\u5f55";
  public String[] scoreRuleLines = { "X\uff1a\u56de\u57ce\u65f6\u7684\u6740\u654c\u6570", "Y\uff1a\u5f53\u524d\u6218\u573a\u654c\u603b\u6570", "Z\uff1a\u5f53\u524d\u6218\u573a\u603b\u5206\u6570", "", "\u79ef\u5206\u89c4\u5219\u5982\u4e0b", "X / Y * Z" };
  public String[] qqHelpLines = { "\u8bf7\u8f93\u5165\u60a8\u7684QQ\u53f7\u53c2\u4e0e", "QQ\u6e38\u620f\u79ef\u5206\u699c\u6392\u540d", "*\u53f7\u4e3a\u9000\u683c\u952e" };
  public String crackLabel = "\u7834\u89e3";
  public String uploadOkText = "\u79ef\u5206\u4e0a\u4f20\u6210\u529f";
  public String uploadFailText = "\u79ef\u5206\u4e0a\u4f20\u5931\u8d25";
  public String smsCrackingText = "\u77ed\u4fe1\u7834\u89e3\u4e2d\uff0e\uff0e\uff0e";
  public String[] pointsPromoLines = { "\u8fc7\u5173\u540e\u53ef\u67e5\u770bQQ\u6e38\u620f\u79ef", "\u5206\uff0c\u5e76\u514d\u8d39\u4e0a\u4f20\uff08\u4e0d\u542b", "\u901a\u4fe1\u8d39\uff09\u6700\u9ad8\u79ef\u5206!" };
  /**
   * Page of the points screen: 0 to 3 are info pages with a n/4 indicator, 4 is digit entry, 5 and
   * 6 show the request result, and 7 waits for that result.
   */
  public int currentStage;
  /**
   * Set in run() when an area ends. It routes the points and level-complete screens back to the
   * area list, and keeps the buy dialog heading to the level-complete page instead of its caller.
   */
  public boolean hasSubMenu;
  /**
   * Per-area tables indexed by mapState.currentSlot: levelScore = min(levelProgress,
   * expTable[slot]) * stagePoints[slot] / expTable[slot]. For area 0 with progress 8, that is 8 *
   * 11 / 16 = 5 after integer division.
   */
  public int[] stagePoints = { 11, 11, 12, 12, 13, 13, 14, 14 };
  public int[] expTable = { 16, 18, 22, 25, 30, 33, 38, 43 };
  public int levelProgress;
  public int levelScore;
  /**
   * Recomputed by changeState(MODE_POINTS) as the sum of game.levelStars from index 8 upward, i.e.
   * the per-area best scores; it is shown as a total and sent in the points request.
   */
  public int playerId;
  /**
   * Digits typed on points page 4, at most 13 characters with no leading zero; keyPressed splits
   * it into Warlord.instance.level and difficulty on submit.
   */
  public String inputBuffer;
  public Codec codec = new Codec();
  /**
   * Mode of SCREEN_MENU2: 101 to 106 are main-menu screens, 201 to 203 in-game menu, status and
   * buy list, 204 the buy dialog and 205 the level-complete page.
   */
  public int currentMode;
  /**
   * Labels of the current button menu, one per cellGrid row. Update dispatches a selection by
   * comparing the label text, so two entries with the same text would act alike.
   */
  public String[] menuItemNames = null;
  /**
   * Input bits shared between the key callbacks and update(). Each command has a one-shot press
   * bit, consumed by update, and a held bit, cleared on key release. handleCommand sets both only
   * when both are clear, so holding a key never repeats. Directions use press bits 8 to 11 with
   * held bits 0 to 3; soft-key commands use bits 12 to 15 and 24 to 30.
   */
  public int inputFlags;
  public static Image menuHorizontal;
  public static Image menuVertical;
  public static Image dialogBoxImage;
  public static Image menuVertical2;
  public static Image menuBoundary;
  public static Image buttonEnabled;
  public static Image buttonFocused;
  public static Image buttonDisabled;
  public static Image cursorSmall;
  public static Image cursorArrow;
  public static Image iconMarkerA;
  public static Image iconLeft;
  public static Image iconMarkerC;
  public static Image goldIcon;
  public static Image iconDot;
  public static Image headImage;
  public static Image exitImage;
  public static AnimationSet bannerSprite;
  public static AnimationSet actionSheet;
  /**
   * One-column grid of menu buttons built by changeState. Cells whose x or y is 0 are not drawn,
   * and drawScreen writes each cell's state (0 normal, 1 focused, 2 disabled) while painting.
   */
  public UnitState[][] cellGrid = (UnitState[][])null;
  public int cellCols;
  public int cellRows;
  /**
   * Menu cursor: menuCursorRow is the focused button, cursorY the menu's top y (51 after
   * changeState), and cursorX the scroll-thumb offset that update derives from the row.
   */
  public int cursorCol;
  public int menuCursorRow;
  public int cursorX;
  public int cursorY;
  public int scrollX;
  /**
   * Focused row of the config screen, 0 for audio and 1 for text speed; update toggles it between
   * those two values.
   */
  public int focusIndex;
  /**
   * Confirmation boxes on the menu screen: while either is set, drawScreen shows dialogText,
   * handleCommand blocks navigation, and OK or close in update resolves them.
   */
  public boolean askingQuit;
  public boolean askingLeave;
  /**
   * The two lines drawMessage shows in a confirmation or info box; whoever raises a box fills
   * both.
   */
  public String[] dialogText;
  public long initialMemory = Runtime.getRuntime().totalMemory();
  /**
   * Ten status lines built by changeState(MODE_STATUS) and shown five per page, given listPageSize
   * 5 and listPageCount 2.
   */
  public String[] hintLines = null;
  public int infoScroll;
  public int listPageCount = 2;
  public int listPageSize = 5;
  /**
   * Whether the page arrows are shown. drawScreen recomputes them from the page index each frame,
   * and update only animates the arrows while they are set.
   */
  public boolean hasPrevPage;
  public static Animator prevPageArrow;
  public boolean hasNextPage;
  public static Animator nextPageArrow;
  public static Animator bannerTimer;
  /**
   * Menu music is created in loadStrings. musicPlayer is used for battle music but is never
   * assigned in this file, so it must be set before any stop, pause or resume call on it.
   */
  public static MenuMusic menuMusicPlayer;
  public static MenuMusic musicPlayer;
  /**
   * Working copies of the game's audio, shake and text-speed settings. changeState(MODE_CONFIG)
   * loads them and OK on the config screen writes them back and saves.
   */
  public int audioSetting;
  public int shakeSetting;
  public int textSpeedSetting;
  public static String itemBoardTitle;
  public static String storeBoardTitle;
  public static String skillBoardTitle;
  public static String actionSelect;
  public static String actionMove;
  public static String actionSwap;
  public static String actionEquip;
  public static String actionUse;
  public static String actionDrop;
  public static String actionOk;
  public static String actionClose;
  public static String itemAskDrop;
  public static String itemAskSell;
  public static String itemAskBuy;
  public static String itemNoMoney;
  public static String itemNoRoom;
  public static String actionUnequip;
  public static String actionSell;
  public static String actionBuy;
  public static String itemExit;
  public static String actionAdd;
  public static String actionBind;
  public static String itemClear;
  public static String itemAskAdd;
  public static String itemAskBind;
  public static String itemLeft;
  public static String itemStatus;
  public static String actionSuffix;
  public static String itemNoNeed;
  public static String itemHpFull;
  public static String itemSpFull;
  public static String suitInfo;
  public static String suitPieceText;
  public static String speedInfo;
  public static String speedDesc;
  public static String comboInfo;
  public static String comboDesc;
  public static String fearlessInfo;
  public static String fearlessDesc;
  public static String fireballInfo;
  public static String fireballDesc;
  /**
   * Kind of board: 0 store (4 shop rows over 6 bag rows), 1 items (equipment rows 0 and 1 over 6
   * bag rows), 2 skills (4x4 nodes). cellIndex, cursor moves and soft keys all depend on it.
   */
  public int areaLayer;
  /**
   * Board cells built by buildMainLayout; each MenuSlot holds screen position, a draw state, and
   * either an item tied to a hero slot or a skill node.
   */
  public MenuSlot[][] areaCells;
  public int areaColumns;
  public int areaRows;
  /**
   * boardOffsetX/Y scroll the board so the cursor row stays visible, boardTop is its top y (142),
   * and boardFootY is the scroll-thumb offset.
   */
  public int boardOffsetX;
  public int boardOffsetY;
  public int boardCursorCol;
  public int boardCursorRow;
  public int boardFootY;
  public int boardTop;
  /**
   * A picked board cell waiting for a move, swap or equip target; selRow/selCol point at it and
   * the cell's state is 2 while picked.
   */
  public boolean hasSelection;
  public int selRow;
  public int selCol;
  /**
   * Marks an info message on the board, such as no money, no room or bar already full. OK or close
   * dismisses it, and when dialogAction is SCREEN_BOARD the OK also opens the buy dialog for track
   * 0.
   */
  public boolean canRecruit;
  /**
   * Pending board confirmations. Each one blocks navigation in handleCommand and is resolved by OK
   * or close in update. askingBind is resolved by pressing 1, 3, 7 or 9 instead.
   */
  public boolean askingDrop;
  public boolean askingSell;
  public boolean askingBuy;
  public boolean askingAddPoint;
  public boolean askingBind;
  /**
   * Twenty item ids for the store's four shop rows of five; buildMainLayout passes a copy to
   * mapState.loadEquipment to make storeGoods.
   */
  public int[] tileIds = { 502, 3, 105, 207, 309, 503, 4, 106, 208, 310, 506, 5, 107, 209, 311, 507, 6, 108, 210, 312 };
  public TileIcon[] storeGoods;
  /**
   * Fifteen info lines for the item under the board cursor, shown four per page. Index 0 is the
   * name, 1 and 2 its parts, 4 to 7 the stats, and 8 to 11 the set bonus.
   */
  public String[] areaNames;
  public int actionPage;
  /**
   * Item info pages: three when the item belongs to a set, two otherwise, at four lines each.
   */
  public int actionPageCount = 3;
  public int actionPageSize = 4;
  public static String areaTitle;
  public static String areaLoadTitle;
  public static String areaSaveTitle;
  public static String areaDelete;
  public static String areaLoad;
  public static String areaSave;
  public static String areaExit;
  public static String areaDescName;
  public static String areaDescLevel;
  public static String areaDescEmpty;
  public static String areaAskLoad;
  public static String areaAskSave;
  public static String areaAskDelete;
  public static String areaNeedLevel;
  /**
   * Time the current logo went up; the logo sub-screens advance after 2000 ms.
   */
  private long lastUpdateTime;
  /**
   * Kind of list on SCREEN_RANKING: 0 areas to enter, 1 save records, 2 load records.
   */
  public int rankMode;
  /**
   * One-column list cells built by buildTabMenu. Area rows carry a stageInfo, record rows a
   * unitInfo, and drawScreen writes each cell's state while painting.
   */
  public PlayerState[][] rankGrid;
  public int rankCols;
  public int rankRows;
  public int rankOffsetX;
  public int rankOffsetY;
  public int rankCursorRow;
  public int rankCursorCol;
  public int rankFootY;
  public int rankGridTop;
  /**
   * 0 until the interlude scroll has been shown, then 1; the area list then grows from 2 to 6
   * rows, starting at area 2.
   */
  public int interludeStarted;
  public String[] areaNamesList;
  /**
   * Eight area entries whose id (cost = index + 1) matches records in /data/area.descs.txt. Their
   * options are the description lines, paged speed lines at a time; min is the current page and
   * max the page count.
   */
  public StageInfo[] areaDescs;
  public String[] optionNames;
  /**
   * One entry per save record; value is the saved level from game.getRecordValue, and 0 means the
   * record is empty.
   */
  public UnitInfo[] itemList;
  public boolean askingLoad;
  public boolean askingSave;
  public boolean askingDelete;
  public static String arenaLeftLabel;
  public static String doneLabel;
  public static String returnLabel;
  public static String reviveLabel;
  public static String pauseLabel;
  public static String resumeLabel;
  public static String skipLabel;
  public static String youGetMsg;
  public static String noRoomMsg;
  public static String youHaveMsg;
  public static String toUseMsg;
  public static String backingMsg;
  public static String noSpMsg;
  public static String skillNotReadyMsg;
  public static String congratsMsg;
  public static String areaOverMsg;
  public static String youDieMsg;
  public static String youLoseMsg;
  public static String goldLabel;
  public static String expLabel;
  public static String nothingMsg;
  public static String youReachMsg;
  public static String levelLabel;
  public static String yourMsg;
  public static String addedMsg;
  public static String pointLabel;
  public static String attackLabel;
  public static String defenceLabel;
  public static String staminaLabel;
  public static String intellectLabel;
  public static String spiritLabel;
  public static String hpLabel;
  public static String spLabel;
  public static String goldLowerLabel;
  public static String expLowerLabel;
  /**
   * Counter that hands out the gamePhase ids in the static initializer.
   */
  private static int constCounter;
  // Blank finals, assigned in the class's static initializer.
  public static final int modeLoading;
  public static final int SCREEN_LOADING;
  public static final int MODE_CAMPAIGN;
  public static final int MODE_SKIRMISH;
  public static final int SCREEN_MENU;
  public static final int modeGame;
  private Warlord game;
  /**
   * Per-second counters: fpsCount counts loop passes and fpsRate counts arena frames that finished
   * within the frame budget. Each second run() copies them to the fpsLast fields and resets them.
   */
  private int fpsLastCount;
  private int fpsCount;
  private long elapsedTime = 0L;
  private int fpsLastRate;
  private int fpsRate;
  /**
   * The current area map and the hero; mapState.player points back at battleState, and a new game
   * replaces the hero object.
   */
  public TileMap mapState;
  public BattleUnit battleState;
  /**
   * Back buffer used only when the device does not double-buffer the canvas; paint draws into it
   * and then copies it to the screen in one step.
   */
  private Image offscreenImage;
  private Graphics bufferGraphics;
  private Font bodyFont = Fonts.defaultFont;
  /**
   * lineHeight sets soft-key and message spacing, and cellPad (18) is the row pitch of every list,
   * scroll and info text. dragX and dragY are assigned in loadStrings and not read in this file.
   */
  private int lineHeight;
  private int cellPad;
  private int dragX;
  private int dragY;
  public static Image hudImage;
  public static Image borderImage;
  public static Image arrowImage;
  public static Image shadeImage;
  /**
   * Loop flag of run(); the quit paths clear it before calling game.quit.
   */
  public boolean isRunning;
  /**
   * Sub-phase of the battle screen (see the phase ids above). phaseStartTime is stamped by every
   * setScreenState call and drives the 2000 ms banner timers, and savedPhase remembers the phase
   * that pushScreen paused.
   */
  public int gamePhase;
  public long phaseStartTime;
  public int savedPhase;
  public Image skyImage = null;
  /**
   * Per-area background layout read by drawBackground: x, y, width and imageWidth place the two
   * back-layer copies. loadStrings gives every entry 160x24 and spacing 54, then overrides areas 4
   * to 7.
   */
  public Effect[] effects;
  public Image backLayerImage = null;
  /**
   * During the area-intro phase, while isPaused is set run() lowers kills by scrollStep each frame
   * until it equals combo. The exact-equality stop means kills - combo has to be a multiple of
   * scrollStep.
   */
  public boolean isPaused;
  public int kills;
  public int scrollStep;
  public int combo;
  /**
   * Charge bar for charge-up skills: it fills over moveDelay * timeScale ms from lastTick and
   * clears itself when full or when the direction key is released in state 15.
   */
  public boolean isPlaying;
  public long moveDelay;
  public long lastTick;
  /**
   * Last values used for the HP, stamina and exp bars. A bar's width is recomputed only when its
   * inputs change and is reused from the cache otherwise.
   */
  public int cachedHp;
  public int cachedMaxHp;
  public int cachedHpBarWidth;
  public int cachedStamina;
  public int cachedMaxStamina;
  public int cachedStaminaBarWidth;
  public int cachedExp;
  public int cachedLevel;
  public int cachedExpBarWidth;
  /**
   * Battle messages keyed by their arrival number as a string. messageCount is the next key to
   * write, nextMessageIndex the next to show, and messageState is -1 idle, 0 ready to show the
   * next message, or 1 showing one.
   */
  public Hashtable messageQueue;
  public int messageCount;
  public int nextMessageIndex;
  public boolean messageVisible;
  public String messageText;
  public int messageState;
  public boolean messageActive;
  public long messageStartTime;
  public long messageDuration;
  /**
   * Soft-key labels chosen during each paint. Key handlers compare them with ==, so they must hold
   * the very static label objects; an equal string built another way would not match.
   */
  String dialogTitle2;
  String dialogBody;
  /**
   * A timed script of up to ten steps: scriptSteps[i] is an effect code and scriptDurations[i] its
   * length in ms, run by run() from index loadSlot. Step 0 of the array is only a lead-in delay,
   * and a later 0 ends the script.
   */
  public boolean scriptRunning;
  public long scriptStepStart;
  public int loadSlot;
  public int[] scriptSteps;
  public int[] scriptDurations;
  /**
   * Map scroll saved when a shake step starts and restored when it ends.
   */
  public int savedMapX;
  public int savedMapY;
  /**
   * Shake offsets, negated every frame while a shake step runs; starting at (1, 0), the shake is
   * horizontal only.
   */
  public int shakeDx;
  public int shakeDy;
  /**
   * Screen flashes switched on and off by script steps 4 and 5; this file only sets them.
   */
  public boolean flashBlack;
  public boolean flashWhite;
  /**
   * Multiplier for the charge-bar duration; a slow-motion script step sets it to 2 together with a
   * 60 ms frame time.
   */
  public int timeScale;
  /**
   * Width of the clip that reveals a dialog line, grown by textRevealStep (4 or 8 pixels, per the
   * text-speed setting) each frame up to 184.
   */
  public int textRevealWidth;
  public int textRevealStep;
  /**
   * Shows the continue marker once both dialog lines are fully revealed; run() only animates
   * bannerTimer while it is set.
   */
  public boolean bannerVisible;
  /**
   * Two text panels, id 1 for help and id 2 for about, filled from /data/info.descs.txt by
   * loadInfoDescs.
   */
  public Panel[] infoPanels;
  /**
   * Separators chosen in loadStrings: spaced ASCII when the resources are English, joined text
   * with a full-width colon otherwise.
   */
  public static boolean isNonEnglish;
  public static String wordSpace;
  public static String colon;
  public static String percentSign;
  /**
   * Used as a horizontal offset when refreshLayout places the hero: 42 + maxLevel gives 52.
   */
  public int maxLevel = 10;
  /**
   * Labels of the buy list; a label's position is the purchase track number that indexes
   * levelStars and levelUnlockLimits.
   */
  public String[] shopItemNames = { "\u8d2d\u4e70\u91d1\u5e01", "\u6280\u80fd\u70b9\u6570", "\u53cc\u500d\u91d1\u94b1", "\u53cc\u500d\u7ecf\u9a8c", "\u6253\u5f00\u5730\u56fe", "\u6218\u573a\u4fdd\u5b58", "\u7b49\u7ea7\u4e0a\u9650" };
  /**
   * Info pages for purchase tracks 0 to 7, picked by buyCount in the buy dialog.
   */
  public String[] coinHintLines = { "\u89c9\u5f97\u91d1\u5e01\u592a\u5c11\u4e0d\u591f\u7528\uff1f", "\u60f3\u968f\u5fc3\u6240\u6b32\u8d2d\u7269\uff1f\u53ea\u9700", "\u514d\u8d39", "\u7acb\u5373\u83b7\u5f9720000\u91d1\u5e01!", "\u8d85\u503c\u8d60\u90011\u6280\u80fd\u70b9!\u518d\u9001", "1\u5927\u7ea2\u74f6\u548c1\u5927\u84dd\u74f6!", "\uff08\u8bf7\u4fdd\u8bc1\u80cc\u5305\u7a7a\u4f4d!\u5148", "\u8fdb\u5165\u83dc\u5355\uff0c\u518d\u8fdb\u5165\u6280\u80fd", "\u548c\u7269\u54c1\u754c\u9762\u4f7f\u7528!\uff09" };
  public String[] skillHintLines = { "\u89c9\u5f97\u6280\u80fd\u70b9\u6570\u4e0d\u591f\u7528\uff1f", "\u60f3\u81ea\u7531\u5347\u7ea7\u6280\u80fd\uff1f\u53ea\u9700", "\u514d\u8d39", "\u7acb\u5373\u83b7\u5f975\u70b9\u6280\u80fd\u70b9\u6570!", "\u8d85\u503c\u8d60\u90014000\u91d1\u5e01!\u518d", "\u90011\u5927\u7ea2\u74f6\u548c1\u5927\u84dd\u74f6!", "\uff08\u8bf7\u4fdd\u8bc1\u80cc\u5305\u7a7a\u4f4d!\u5148", "\u8fdb\u5165\u83dc\u5355\uff0c\u518d\u8fdb\u5165\u6280\u80fd", "\u548c\u7269\u54c1\u754c\u9762\u4f7f\u7528!\uff09" };
  public String[] doubleCoinHintLines = { "\u89c9\u5f97\u91d1\u5e01\u6536\u96c6\u4e0d\u591f\u5feb\uff1f", "\u60f3\u8ba9\u8d2d\u7269\u66f4\u8f7b\u677e\uff1f\u53ea\u9700", "\u514d\u8d39", "\u6c38\u4e45\u5f00\u542f\u53cc\u500d\u91d1\u5e01!", "\u8d85\u503c\u8d60\u90012\u7ea2\u74f6!\u518d\u9001", "2\u84dd\u74f6!", "\uff08\u8bf7\u4fdd\u8bc1\u80cc\u5305\u7a7a\u4f4d!\u5148", "\u8fdb\u5165\u83dc\u5355\uff0c\u518d\u8fdb\u5165\u7269\u54c1", "\u754c\u9762\u4f7f\u7528!\uff09" };
  public String[] doubleExpHintLines = { "\u89c9\u5f97\u5347\u7ea7\u901f\u5ea6\u4e0d\u591f\u5feb\uff1f", "\u60f3\u8ba9\u6218\u6597\u66f4\u8f7b\u677e\uff1f\u53ea\u9700", "\u514d\u8d39", "\u6c38\u4e45\u5f00\u542f\u53cc\u500d\u7ecf\u9a8c!", "\u8d85\u503c\u8d60\u90012\u7ea2\u74f6!\u518d\u9001", "2\u84dd\u74f6!", "\uff08\u8bf7\u4fdd\u8bc1\u80cc\u5305\u7a7a\u4f4d!\u5148", "\u8fdb\u5165\u83dc\u5355\uff0c\u518d\u8fdb\u5165\u7269\u54c1", "\u754c\u9762\u4f7f\u7528!\uff09" };
  public String[] bossHintLines = { "\u606d\u559c\u60a8\u5df2\u7ecf\u51fb\u8d25\u4e86\u7b2c1\u5173", "\u7684\u9996\u9886\u517d\u4eba\u82f1\u96c4\uff0c\u53ea\u9700", "\u514d\u8d39", "\u6c38\u4e45\u5f00\u542f\u5168\u90e88\u5927\u6218\u573a!", "\u90e8\u843d\u7684\u547d\u8fd0\u5728\u60a8\u624b\u91cc!", "\u8d85\u503c\u8d60\u9001\u6b63\u76f4\u5934\u76d4!\u518d\u9001", "\u52c7\u6c14\u76fe\u724c!", "\uff08\u8bf7\u4fdd\u8bc1\u80cc\u5305\u7a7a\u4f4d!\u5148", "\u8fdb\u5165\u83dc\u5355\uff0c\u518d\u8fdb\u5165\u7269\u54c1", "\u754c\u9762\u88c5\u5907!\uff09" };
  public String[] saveHintLines = { "\u60f3\u5728\u6218\u573a\u4e2d\u4fdd\u5b58\u8bb0\u5f55\uff1f", "\u60f3\u968f\u65f6\u8bb0\u5f55\u9000\u51fa\uff1f\u53ea\u9700", "\u514d\u8d39", "\u6c38\u4e45\u6253\u5f00\u6218\u573a\u8bb0\u5f55!", "\u8d85\u503c\u8d60\u90012000\u91d1\u5e01!\u518d", "\u90011\u5927\u7ea2\u74f6\u548c1\u5927\u84dd\u74f6!", "\uff08\u8bf7\u4fdd\u8bc1\u80cc\u5305\u7a7a\u4f4d!\u5148", "\u8fdb\u5165\u83dc\u5355\uff0c\u518d\u8fdb\u5165\u7269\u54c1", "\u754c\u9762\u4f7f\u7528!\uff09" };
  public String[] levelUpHintLines = { "\u606d\u559c\u60a8\u5df2\u7ecf\u5347\u523020\u7ea7!", "\u89c9\u5f9720\u7ea7\u4e0d\u662f\u4f60\u7684\u6781\u9650", "\u60f3\u7ee7\u7eed\u63d0\u5347\u7b49\u7ea7\uff1f\u53ea\u9700", "\u514d\u8d39", "\u6c38\u4e45\u6253\u5f00\u7b49\u7ea7\u4e0a\u9650!", "\u8d85\u503c\u8d60\u90012000\u91d1\u5e01!\u518d", "\u90011\u5927\u7ea2\u74f6\u548c1\u5927\u84dd\u74f6!", "\uff08\u8bf7\u4fdd\u8bc1\u80cc\u5305\u7a7a\u4f4d!\u5148", "\u8fdb\u5165\u83dc\u5355\uff0c\u518d\u8fdb\u5165\u7269\u54c1", "\u754c\u9762\u4f7f\u7528!\uff09" };
  public String[] retryHintLines = { "\u60a8\u662f\u5426\u7ee7\u7eed\u6311\u6218\u672c\u5173\uff1f", "\u53d6\u6d88\u5219\u81ea\u52a8\u56de\u57ce\uff0c\u53ea\u9700", "\u514d\u8d39", "\u7acb\u5373\u539f\u5730\u590d\u6d3b!\u6ee1\u8840\u91cf", "\u6ee1\u6280\u80fd!", "\u8d85\u503c\u8d60\u90011\u5927\u7ea2\u74f61\u5927\u84dd", "\u74f6!\u518d\u90011\u7ea2\u74f61\u84dd\u74f6!", "\uff08\u8bf7\u4fdd\u8bc1\u80cc\u5305\u7a7a\u4f4d!\u5148", "\u8fdb\u5165\u83dc\u5355\uff0c\u518d\u8fdb\u5165\u7269\u54c1", "\u754c\u9762\u4f7f\u7528!\uff09" };
  /**
   * Battle countdown: when autoReturn is set, drawScreen shows the seconds left and, after
   * autoReturnLength ms, sets the hero to state 8 and starts the area-over phase.
   */
  public boolean autoReturn = false;
  public long autoReturnStart = 0L;
  public long autoReturnLength = 10000L;
  /**
   * Page of the buy dialog: 0 to 7 show a track's info, 8 waits for a request result, 9 shows a
   * failure, 10 shows one step done, and 11 shows all steps done. currentTrack is the track being
   * bought.
   */
  public int buyCount;
  public int currentTrack;
  /**
   * Page of the level-complete screen: 0 offers the next area, 1 reports the auto-save, and 2 to 4
   * are the skill, item and store guides.
   */
  public int confirmIndex2;
  public String buyServiceText = "\u8d2d\u4e70\u670d\u52a1";
  public String coinPrefix = "\u8fd8\u9700\u7834\u89e3";
  public String coinSuffix = "\u514d\u8d39";
  public String crackText = "\u7834\u89e3";
  public String leftHintB = "\u91cd\u65b0\u7834\u89e3";
  public String confirmText = "\u786e\u5b9a";
  public String cancelText = "\u53d6\u6d88";
  /**
   * Request steps completed in the current buy round; the step messages show it (or it plus one on
   * failure).
   */
  public int pendingLevel = 0;
  /**
   * Successful steps each purchase track needs; game.levelStars[track] counts the steps done so
   * far.
   */
  public int[] levelUnlockLimits = { 2, 2, 2, 2, 2, 2, 2, 2 };
  public String smsCrackingText2 = "\u77ed\u4fe1\u7834\u89e3\u4e2d\uff0e\uff0e\uff0e";
  public String ordinalPrefix = "\u7b2c";
  public String smsCrackSuffix = "\u6761\u77ed\u4fe1\u7834\u89e3";
  public String stageSuffixC = "\u6210\u529f";
  public String failText = "\u5931\u8d25";
  public String allCrackedText = "\u6240\u6709\u77ed\u4fe1\u90fd\u5df2\u7834\u89e3\u6210\u529f";
  public String autoSavedText = "\u5df2\u81ea\u52a8\u4fdd\u5b58\u81f3\u8bb0\u5f553";
  /**
   * Payload and destinations for sendRequest; a null destination takes the next entry of
   * smsNumbers, in turn.
   */
  public String messageA = "SMS_COMMAND_PLACEHOLDER";
  public String[] smsNumbers = { "10600000001", "10600000002" };
  /**
   * Index of the next destination in smsNumbers; sendRequest wraps it back to 0 after the last
   * entry.
   */
  public int helpPage = 0;
  public String startBattleText = "\u5f00\u542f\u6218\u573a ";
  public String autoSavedText2 = "\u5df2\u81ea\u52a8\u4fdd\u5b58\u81f3\u8bb0\u5f553";
  public String[] skillGuideLines = { "1\uff0e\u9009\u62e9[\u5347\u7ea7\u6280\u80fd]\u8fdb\u5165", "\u5347\u7ea7\u6280\u80fd\u754c\u9762", "2\uff0e\u5de6\u8f6f\u952e[\u52a0\u70b9]\u653b\u51fb\uff0c", "\u63d0\u5347\u653b\u51fb\u4f24\u5bb3", "", "\u6bcf\u4e2a\u6280\u80fd\u6700\u9ad8\u52a0\u70b92\u70b9" };
  public String[] itemGuideLines = { "1\uff0e\u9009\u62e9[\u7269\u54c1\u88c5\u5907]\u8fdb\u5165", "\u7269\u54c1\u88c5\u5907\u754c\u9762", "2\uff0e\u5de6\u8f6f\u952e[\u9009\u62e9]\u836f\u6c34\uff0c", "\u7136\u540e[\u4f7f\u7528]\uff0c\u56de\u590d\u751f\u547d", "3\uff0e\u5de6\u8f6f\u952e[\u9009\u62e9]\u6b66\u5668\uff0c", "\u7136\u540e[\u88c5\u5907]\uff0c\u63d0\u5347\u653b\u51fb" };
  public String[] storeGuideLines = { "1\uff0e\u9009\u62e9[\u5546\u5e97\u4e70\u5356]\u8fdb\u5165", "\u5546\u5e97\u4e70\u5356\u754c\u9762", "2\uff0e\u9009\u4e2d\u8d27\u67b6\u4e0a\u7684\u7269\u54c1\uff0c", "\u5de6\u8f6f\u952e[\u8d2d\u4e70]", "3\uff0e\u8fdb\u5165\u7269\u54c1\u754c\u9762\u4f7f\u7528\u6216", "\u88c5\u5907\u8d2d\u4e70\u7684\u7269\u54c1" };
  public String unlockText = "\u89e3\u9501";
  public String arenaRightLabel = "\u670d\u52a1";
  public String marker = "OK";
  public String backText = "\u8fd4\u56de";
  /**
   * Screen to return to when the buy list or dialog closes: SCREEN_MENU2, SCREEN_RANKING or
   * SCREEN_ARENA. SCREEN_BOARD marks the no-money path from the store.
   */
  public int dialogAction;
  /**
   * Tutorial hints in area 0: blinkIndex selects the blinkFrames line, shown 500 ms on and 500 ms
   * off. Key handlers advance it when the matching action is done, and blinkDone and blinkEnd
   * clear the hints 2000 ms after the last step.
   */
  public boolean blinking = false;
  public long blinkStart = 0L;
  public int blinkIndex = 0;
  public String[] blinkFrames = {"\u63092 4 6 8\u952e\u79fb\u52a8", "\u63095\u952e\u653b\u51fb", "\u51fb\u4e2d\u540e\u8fde\u63095\u952e\u5b8c\u62108\u8fde\u51fb", "\u63091\u952e\u53d1\u52a8\u81f4\u547d\u6253\u51fb", "\u63093\u952e\u53d1\u52a8\u65e0\u754f\u51b2\u950b", "\u63097\u952e\u53d1\u52a8\u70bd\u7130\u706b\u7403", "\u63099\u952e\u53d1\u52a8\u5927\u5730\u4e4b\u6012", "\u5de6\u8f6f\u952e\u8fdb\u83dc\u5355\u5347\u7ea7\u6280\u80fd", "\u5de6\u8f6f\u952e\u8fdb\u83dc\u5355\u7269\u54c1\u88c5\u5907", "\u5de6\u8f6f\u952e\u8fdb\u83dc\u5355\u5546\u5e97\u4e70\u5356", "\u53f3\u8f6f\u952e\u8d2d\u4e70\u670d\u52a1", "\u6218\u6597\u6b63\u5f0f\u5f00\u59cb"};
  public boolean blinkDone = false;
  public long blinkEnd = 0L;
  public String prevChapterLabel = "\u524d\u4f202\u5173";
  public String nextChapterLabel = "\u6b63\u4f206\u5173";
  public String allChaptersLabel = " [\u5168\u90e88\u5173]";
  public static Animator effectPlayer;
  /**
   * Plays effectPlayer for 4000 ms from effectStartTime; run() clears it when the time is up.
   */
  public boolean confirmBuy = false;
  public long effectStartTime = 0L;
  public String buyGoldText = "\u662f\u5426\u8d2d\u4e70\u91d1\u5e01\uff1f";
  public static int upperLimit;
  /**
   * Target frame time in ms; run() waits out the rest of each frame, and slow-motion script steps
   * raise it to 60.
   */
  public static int frameDelayMs;
  /**
   * Frame timing: frameStartTime marks the start of the current frame and lastFrameTime the end of
   * the last, and their difference is passed as the elapsed time to update and mapState.update.
   */
  private long frameStartTime;
  private long frameElapsedMs;
  private long lastFrameTime = System.currentTimeMillis();
  /**
   * Values compared with Launcher.checkValues at the same index. When a pair differs, the methods
   * that check it return at once, or return 0 or null.
   */
  public static int checkKey0 = 47291;
  public static int checkKey1 = 23539;
  public static int checkKey2 = 40955;
  public static int checkKey3 = 34920;
  public static int checkKey4 = 58664;
  public static int checkKey5 = 50644;
  public static int checkKey6 = 35;
  public static int checkKey7 = 40955;
  private long renderElapsedMs;
  /**
   * Result of the last request, read by the points and buy-dialog screens: 1 success, 0 failure,
   * -1 nothing pending. The reader resets it to -1.
   */
  public int lastScreen = -1;
  /**
   * Height in pixels of the HP and stamina bars.
   */
  public int hpBarHeight = 5;
  /**
   * currentMode values for SCREEN_MENU2. The hundreds separate main-menu screens (1xx) from
   * in-game ones (2xx), and some code compares the literals 203, 204 and 205 directly.
   */
  private static final int MODE_MAIN_MENU = 101;
  private static final int MODE_CONFIG = 102;
  private static final int MODE_HELP = 103;
  private static final int MODE_ABOUT = 104;
  private static final int MODE_NEW_GAME = 105;
  private static final int MODE_POINTS = 106;
  private static final int MODE_GAME_MENU = 201;
  private static final int MODE_STATUS = 202;
  private static final int MODE_BUY_MENU = 203;
  private static final int MODE_BUY_DIALOG = 204;
  private static final int MODE_LEVEL_COMPLETE = 205;


	static {
		// Screen ids for state. Being plain statics, they are assigned here rather than inline; 0
		// never names a screen.
		SCREEN_SPLASH = 1;
		SCREEN_MENU2 = 2;
		SCREEN_BOARD = 3;
		SCREEN_RANKING = 4;
		SCREEN_ARENA = 5;
		// Layout constants: with bottomY 266, bottomY - groundOffset + footerHeight + margin = 70
		// is the top of the framed view that the HUD, story scroll and background are measured
		// from.
		groundOffset = 214;
		mapViewHeight = 156;
		fontHeight = 4;
		charHeight = 18;
		margin = 8;
		footerHeight = 10;
		// Shared images start null and are filled by loadStrings; drawScreen checks shadeImage
		// before use but draws most of the others without a check.
		menuHorizontal = null;
		menuVertical = null;
		dialogBoxImage = null;
		menuVertical2 = null;
		menuBoundary = null;
		buttonEnabled = null;
		buttonFocused = null;
		buttonDisabled = null;
		cursorSmall = null;
		cursorArrow = null;
		iconMarkerA = null;
		iconLeft = null;
		iconMarkerC = null;
		goldIcon = null;
		iconDot = null;
		headImage = null;
		exitImage = null;
		bannerSprite = null;
		actionSheet = null;
		// Reset before the ordinals below are handed out.
		constCounter = 0;
		// Each post-increment hands out the next value: modeLoading 0, SCREEN_LOADING 1,
		// MODE_CAMPAIGN 2, MODE_SKIRMISH 3, SCREEN_MENU 4, modeGame 5. They live in gamePhase,
		// apart from state, so SCREEN_LOADING and SCREEN_SPLASH both being 1 never clash.
		// Reordering these lines renumbers them.
		modeLoading = constCounter++;
		SCREEN_LOADING = constCounter++;
		MODE_CAMPAIGN = constCounter++;
		MODE_SKIRMISH = constCounter++;
		SCREEN_MENU = constCounter++;
		modeGame = constCounter++;
		hudImage = null;
		borderImage = null;
		arrowImage = null;
		shadeImage = null;
		// A 30 ms frame target, about 33 frames per second when a frame finishes early enough to
		// wait.
		upperLimit = 100;
		frameDelayMs = 30;
	}


	/**
	 * Sets up geometry and the starting loading screen only. Strings, images and the map are built
	 * by loadStrings, which must run before the first paint because drawing uses its images and
	 * labels.
	 */
	public GameCanvas(Warlord game) {
		// The first screen is the loading bar (menuIndex 4) inside SCREEN_SPLASH.
		state = SCREEN_SPLASH;
		menuIndex = 4;
		this.setFullScreenMode(true);
		instance = this;
		this.game = game;
		screenWidth = 240;
		screenHeight = 320;
		centerX=screenWidth/2;
		screenCenterY=screenHeight/2;
		// bottomY 266 leaves a 54-pixel strip below it for the exit image and soft-key labels at y
		// 302.
		bottomY=266;
		barWidth = 102;
		barHeight = 6;
		barX = (screenWidth - barWidth) / 2;
		barY = bottomY - 48;

		timeScale=1;
		isRunning=true;
		// The battle view starts outside play; this also stamps phaseStartTime.
		setScreenState(modeLoading);
		this.interludeStarted=0;
		
		// Text speed 0 reveals dialog 4 pixels a frame and 1 reveals 8; any other value leaves
		// textRevealStep at its default.
		if (this.game.textSpeedSetting==0){
			this.textRevealStep=4;
		}else if(this.game.textSpeedSetting==1){
			this.textRevealStep=8;
		}
	}


	public void startThread() {
		// The loop thread starts only when the check value matches; otherwise no frames are
		// updated or repainted.
		if (checkKey1 != Launcher.checkValues[1]) {
			return;
		}
		new Thread(this).start();
	}

	
	public void loadStrings() {
		// Must run once before drawing: every label and shared image below is static and read by
		// paint and the key handlers.
		if (checkKey6 != Launcher.checkValues[6]) {
			return;
		}

		// Each lookup fills a static label. Soft-key logic compares these exact objects by
		// reference, so they must not be reassigned while a screen is showing them.
		arenaLeftLabel = LocaleText.get("UI.GameScreen.Menu");
		doneLabel = LocaleText.get("UI.GameScreen.Done");
		returnLabel = LocaleText.get("UI.GameScreen.Return");
		reviveLabel = LocaleText.get("UI.GameScreen.Revive");
		pauseLabel = LocaleText.get("UI.GameScreen.Pause");
		resumeLabel = LocaleText.get("UI.GameScreen.Resume");
		skipLabel = LocaleText.get("UI.GameScreen.Skip");
		
		youGetMsg = LocaleText.get("UI.GameScreen.YouGet");
		noRoomMsg = LocaleText.get("UI.GameScreen.NoRoom");
		youHaveMsg = LocaleText.get("UI.GameScreen.YouHave");
		toUseMsg = LocaleText.get("UI.GameScreen.ToUse");
		backingMsg = LocaleText.get("UI.GameScreen.Backing");
		noSpMsg = LocaleText.get("UI.GameScreen.NoSP");
		skillNotReadyMsg = LocaleText.get("UI.GameScreen.SkillNotReady");
		congratsMsg = LocaleText.get("UI.GameScreen.Congrats");
		areaOverMsg = LocaleText.get("UI.GameScreen.AreaOver");
		youDieMsg = LocaleText.get("UI.GameScreen.YouDie");

		youLoseMsg = LocaleText.get("UI.GameScreen.YouLose");
		goldLabel = LocaleText.get("UI.GameScreen.Gold");
		expLabel = LocaleText.get("UI.GameScreen.Exp");
		nothingMsg = LocaleText.get("UI.GameScreen.Nothing");
		youReachMsg = LocaleText.get("UI.GameScreen.YouReach");
		levelLabel = LocaleText.get("UI.GameScreen.Level");
		yourMsg = LocaleText.get("UI.GameScreen.Your");
		addedMsg = LocaleText.get("UI.GameScreen.Added");
		pointLabel = LocaleText.get("UI.GameScreen.Point");
		attackLabel = LocaleText.get("UI.GameScreen.Attack");
		defenceLabel = LocaleText.get("UI.GameScreen.Defence");
		staminaLabel = LocaleText.get("UI.GameScreen.Stamina");
		intellectLabel = LocaleText.get("UI.GameScreen.Intellect");
		spiritLabel = LocaleText.get("UI.GameScreen.Spirit");
		hpLabel = LocaleText.get("UI.GameScreen.HP");
		spLabel = LocaleText.get("UI.GameScreen.SP");
		goldLowerLabel = LocaleText.get("UI.GameScreen.Gold.Lower");
		expLowerLabel = LocaleText.get("UI.GameScreen.Exp.Lower");

		copyrightText = LocaleText.get("Game.Copyright");
		developedByText = LocaleText.get("Game.DevelopedBy");
		pressAnyKey = LocaleText.get("Game.PressAnyKey");
		skipScrollHint = LocaleText.get("UI.Splash.SkipScroll");
		hintText = LocaleText.get("UI.Splash.SkipScenario");
		previousPageHint = LocaleText.get("UI.Splash.PreviousPage");
		nextPageHint = LocaleText.get("UI.Splash.NextPage");
		// The scroll lengths are read as text here and parsed when each scroll starts.
		introLength = LocaleText.get("IntroLen");
		preludeLength = LocaleText.get("PreludeLen");
		interludeLength = LocaleText.get("InterludeLen");
		finalePageCount = LocaleText.get("FinaleLen");

		mainMenuTitle = LocaleText.get("UI.Menu.Main.Title");

		mainMenuNew = LocaleText.get("UI.Menu.Main.New");
		mainMenuLoad = LocaleText.get("UI.Menu.Main.Load");
		mainMenuConfig = LocaleText.get("UI.Menu.Main.Config");
		mainMenuQq = LocaleText.get("UI.Menu.Main.QQ");
		mainMenuHelp = LocaleText.get("UI.Menu.Main.Help");
		mainMenuAbout = LocaleText.get("UI.Menu.Main.About");
		mainMenuQuit = LocaleText.get("UI.Menu.Main.Quit");
		mainMenuAskQuit = LocaleText.get("UI.Menu.Main.AskQuit");

		gameMenuTitle =  LocaleText.get("UI.Menu.Game.Title");

		gameMenuArea = LocaleText.get("UI.Menu.Game.Area");
		gameMenuSkill = LocaleText.get("UI.Menu.Game.Skill");
		gameMenuItem = LocaleText.get("UI.Menu.Game.Item");
		gameMenuStore = LocaleText.get("UI.Menu.Game.Store");
		gameMenuLoad = LocaleText.get("UI.Menu.Game.Load");
		gameMenuSave = LocaleText.get("UI.Menu.Game.Save");
		gameMenuStatus = LocaleText.get("UI.Menu.Game.Status");
		gameMenuBack = LocaleText.get("UI.Menu.Game.Back");
		gameMenuResume = LocaleText.get("UI.Menu.Game.Resume");
		dialogTitle = LocaleText.get("UI.Menu.Game.AskBack");
		askSureText = LocaleText.get("UI.Menu.Game.Sure");

		configAudio = LocaleText.get("UI.Menu.Config.Audio");
		configShake = LocaleText.get("UI.Menu.Config.Shake");
		configSpeed = LocaleText.get("UI.Menu.Config.Speed");

		configOn = LocaleText.get("UI.Menu.Config.On");
		configOff = LocaleText.get("UI.Menu.Config.Off");
		configFast = LocaleText.get("UI.Menu.Config.Fast");
		configSlow = LocaleText.get("UI.Menu.Config.Slow");

		itemBoardTitle = LocaleText.get("UI.Item.ItemTitle");
		storeBoardTitle = LocaleText.get("UI.Item.StoreTitle");
		skillBoardTitle = LocaleText.get("UI.Item.SkillTitle");

		actionSelect = LocaleText.get("UI.Item.Select");
		actionMove = LocaleText.get("UI.Item.Move");
		actionSwap = LocaleText.get("UI.Item.Exchange");
		actionEquip = LocaleText.get("UI.Item.Equip");
		actionUse = LocaleText.get("UI.Item.Use");
		actionDrop = LocaleText.get("UI.Item.Drop");
		actionOk = LocaleText.get("UI.Item.OK");
		actionClose = LocaleText.get("UI.Item.Cancel");
		itemAskDrop = LocaleText.get("UI.Item.AskDrop");
		itemAskSell = LocaleText.get("UI.Item.AskSell");
		itemAskBuy = LocaleText.get("UI.Item.AskBuy");
		itemNoMoney = LocaleText.get("UI.Item.NoMoney");
		itemNoRoom = LocaleText.get("UI.Item.NoRoom");
		actionUnequip = LocaleText.get("UI.Item.Unequip");
		actionSell = LocaleText.get("UI.Item.Sell");
		actionBuy = LocaleText.get("UI.Item.Buy");
		itemExit = LocaleText.get("UI.Item.Exit");

		actionAdd = LocaleText.get("UI.Item.Add");

		actionBind = LocaleText.get("UI.Item.Bind");
		itemClear = LocaleText.get("UI.Item.Clear");
		itemAskAdd = LocaleText.get("UI.Item.AskAdd");
		itemAskBind = LocaleText.get("UI.Item.AskBind");
		itemLeft = LocaleText.get("UI.Item.Left");
		itemStatus = LocaleText.get("UI.Item.Status");

		actionSuffix = LocaleText.get("UI.Item.To");
		itemNoNeed = LocaleText.get("UI.Item.NoNeed");
		itemHpFull = LocaleText.get("UI.Item.HPFull");
		itemSpFull = LocaleText.get("UI.Item.SPFull");
		suitInfo = LocaleText.get("UI.Item.SuitInfo");
		suitPieceText = LocaleText.get("UI.Item.Suit");
		speedInfo = LocaleText.get("UI.Item.SpeedInfo");
		speedDesc = LocaleText.get("UI.Item.SpeedDesc");
		comboInfo = LocaleText.get("UI.Item.ComboInfo");

		comboDesc = LocaleText.get("UI.Item.ComboDesc");
		fearlessInfo = LocaleText.get("UI.Item.FearlessInfo");
		fearlessDesc = LocaleText.get("UI.Item.FearlessDesc");

		fireballInfo = LocaleText.get("UI.Item.FireballInfo");
		fireballDesc = LocaleText.get("UI.Item.FireballDesc");

		areaTitle = LocaleText.get("UI.Area.AreaTitle");
		areaLoadTitle = LocaleText.get("UI.Area.LoadTitle");
		areaSaveTitle = LocaleText.get("UI.Area.SaveTitle");
		areaDelete = LocaleText.get("UI.Area.Delete");
		areaLoad = LocaleText.get("UI.Area.Load");
		areaSave = LocaleText.get("UI.Area.Save");
		areaExit = LocaleText.get("UI.Area.Exit");
		areaDescName = LocaleText.get("UI.Area.Desc.Name");
		areaDescLevel = LocaleText.get("UI.Area.Desc.Level");
		areaDescEmpty = LocaleText.get("UI.Area.Desc.Empty");
		areaAskLoad = LocaleText.get("UI.Area.AskLoad");
		areaAskSave = LocaleText.get("UI.Area.AskSave");
		areaAskDelete = LocaleText.get("UI.Area.AskDelete");
		areaNeedLevel = LocaleText.get("UI.Area.NeedLevel");

		// English resources use spaced separators, others full-width ones
		if ( arenaLeftLabel.equals("Menu") ) {
			// English layout: words joined with spaces and a spaced ASCII colon.
			isNonEnglish = false;
			wordSpace = " ";
			colon = ": ";
			percentSign = "%";
		} else {
			// Other languages: words joined directly with a full-width colon.
			isNonEnglish = true;
			wordSpace = "";
			colon = "\uff1a";
			percentSign = "%";
		}

		// Cuts the menu sprites from one sheet, then drops the sheet and asks for garbage
		// collection so only the small crops stay in memory.
		Image imageBuf = AnimationSet.loadImageOffset("/images/menu.png",0,0);
		cursorSmall = AnimationSet.cropImage(imageBuf, 58,24,11,9);
		cursorArrow = AnimationSet.cropImage(imageBuf, 32,24,11,16);
		iconMarkerA= AnimationSet.cropImage(imageBuf, 240,0,36,40);
		iconLeft = AnimationSet.cropImage(imageBuf, 0,24,16,16);
		iconMarkerC = AnimationSet.cropImage(imageBuf, 16,24,16,16);
		goldIcon = AnimationSet.cropImage(imageBuf, 50,24,8,10);
		iconDot = AnimationSet.cropImage(imageBuf, 43,24,7,12);
		buttonEnabled = AnimationSet.cropImage(imageBuf, 0,0,120,24);
		buttonFocused = AnimationSet.cropImage(imageBuf, 120,0,120,24);
		buttonDisabled = AnimationSet.cropImage(imageBuf, 120,24,120,24);

		imageBuf = null;
		System.gc();
		
		// One try covers seven images, so the first failure leaves it and every later image in the
		// block null.
		try {
            menuHorizontal = Image.createImage("/images/menu.horizontal.png");
            menuVertical = Image.createImage("/images/menu.vertical.png");
            dialogBoxImage = Image.createImage("/images/menu.horizontal2.png");
            menuVertical2 = Image.createImage("/images/menu.vertical2.png");
            menuBoundary = Image.createImage("/images/menu.boundary.png");
            headImage = Image.createImage("/images/head.png");
            exitImage = Image.createImage("/images/exit.png");
		} catch (IOException ex) {
            System.out.println("IOException: " + ex);
            ex.printStackTrace();
        }
		
        // Animations from the mini-actions sheet: action 0 is the dialog continue marker, 1 and 2
        // the page arrows, and 5 the purchase effect.
        actionSheet=new AnimationSet("/images/mini.actions.png","/data/mini.actions.bin",1,1,6);
        bannerTimer=new Animator(actionSheet,0,0);
        prevPageArrow=new Animator(actionSheet,1,0);
        nextPageArrow=new Animator(actionSheet,2,0);
        effectPlayer=new Animator(actionSheet,5,0);

        // Ten one-frame actions, action i showing frame 2i + 1. drawScreen paints action slot + 1
        // while an area opens and action 0 when it ends.
        bannerSprite=new AnimationSet("/images/titles.png",null,100,19,10);
        for (int i=0;i<10;i++)    bannerSprite.addAction(new int[]{i*2+1},0);

    	try {
        	// The HUD background has its own try so a failure here does not stop the images after
        	// it.
        	hudImage = Image.createImage("/images/player.bar.png");
		} catch (IOException ex) {
            System.out.println("IOException: " + ex);
            ex.printStackTrace();
        }
    	String iconFile="/images/ui.png";
        // Three strips from ui.png: a border bar, the ground strip drawn by drawGround, and the
        // shade drawn at the top and bottom of every frame.
        borderImage = AnimationSet.loadRegion(iconFile, 0, 0, 120,18);
        arrowImage = AnimationSet.loadRegion(iconFile, 0, 18,120,8);
        shadeImage = AnimationSet.loadRegion(iconFile, 0, 26,120,64);
     
        // Battle sprites and prefetching are set up before the background images are loaded.
        BattleUnit.loadSprites();
    	Prefetcher.warmUp();
        try {
        	// Logo and world images; the logo sequence later replaces backgroundImage with further
        	// images.
        	backgroundImage = Image.createImage("/images/sp.png");
        	worldImage = Image.createImage("/images/game.world.png");
		} catch (IOException ex) {
            System.out.println("IOException: " + ex);
            ex.printStackTrace();
        }

        // Two lines, always: drawMessage reads indexes 0 and 1 unchecked.
        dialogText = new String[2];
        menuMusicPlayer=new MenuMusic("/mids/menu.mid","audio/midi",-1,50);
        
        // Menu music starts only when the saved audio setting is on (1).
        if (game.audioSetting==1)    	menuMusicPlayer.play();
        
        MenuSlot.init();
        // Fifteen blank item-info lines so drawScreen never draws a null before an item is
        // selected.
        areaNames=new String[15];
        for (int i=0;i<areaNames.length;i++) areaNames[i]="";

        // Resource keys carry a two-digit index, so i = 3 reads UI.Area.AreaName03.
        areaNamesList = new String[8];
        for ( int i = 0; i < areaNamesList.length; i++ ) {
			String prefix = "";
			if ( i < 10 ) prefix = "0";
			areaNamesList[i] = LocaleText.get("UI.Area.AreaName"+prefix+i);
		}
		
        // Each area gets id cost = index + 1, and loadAreaDescs matches file records against that
        // id.
        areaDescs = new StageInfo[8];
        for (int i=0;i<areaDescs.length;i++) {
        	areaDescs[i]=new StageInfo();
        	areaDescs[i].kind=i;
        	areaDescs[i].value=0;
        	areaDescs[i].label=areaNamesList[i];
        	areaDescs[i].cost = 1+i;
        }
		// Only areas 3 to 7 get a rate; the others keep the StageInfo default.
		areaDescs[3].rate=6;
		areaDescs[4].rate=9;
		areaDescs[5].rate=12;
		areaDescs[6].rate=15;
		areaDescs[7].rate=18;
		// Must follow the loop above, since matching uses the cost ids set there.
		loadAreaDescs();

		// Save-record names, looked up with the same two-digit key scheme.
		optionNames = new String[3];
		for ( int i = 0; i < optionNames.length; i++ ) {
			String prefix = "";
			if ( i < 10 ) prefix = "0";
			optionNames[i] = LocaleText.get("UI.Area.RecordName"+prefix+i);
		}

		// One entry per save record: a saved level of 0 shows as empty, anything else as a name
		// line plus the level.
		itemList = new UnitInfo[3];
        for (int i=0;i<itemList.length;i++) {
        	int savedLevel = game.getRecordValue(i);
     		itemList[i]=new UnitInfo();
            itemList[i].kind=i;
            itemList[i].value=savedLevel;
            itemList[i].label = optionNames[i];

        	itemList[i].options = new String[2];
			if ( savedLevel == 0 ) {
				itemList[i].options[0] = "";
				itemList[i].options[1] = areaDescEmpty;
			} else {
				itemList[i].options[0] = areaDescName;
				itemList[i].options[1] = areaDescLevel + savedLevel;
			}
        }

        // Eight background layouts, one per area; all start as 160x24 with spacing 54.
        effects = new Effect[8];
        for ( int i = 0; i < effects.length; i++ ) {
        	effects[i] = new Effect();
            effects[i].x=0;
            effects[i].y=0;
            effects[i].width = 160;
            effects[i].height = 24;
            effects[i].offsetX = 0;
            effects[i].offsetY = 0;
            effects[i].spacing = 54;
            effects[i].padding = 0;
        }
		// Areas 4 to 7 override the default height and spacing.
		effects[4].height = 26;
		effects[4].spacing=48;
		effects[5].height = 64;
		effects[5].spacing=0;
		effects[6].height = 20;
		effects[6].spacing=64;
		effects[7].height = 54;
		effects[7].spacing=50;
        
        // The message queue starts idle (state -1); addMessage moves it to 0 so the next arena
        // frame shows the first message for 1000 ms.
        messageQueue = new Hashtable();
        messageCount=0;
        nextMessageIndex=0;
        messageVisible=false;
        messageText = "";
        messageState=-1;
        messageActive = false;
        messageStartTime = 0;
        messageDuration = 1000;
		
		// Room for a ten-step script; zero entries end it.
		scriptSteps = new int[10];
		scriptDurations = new int[10];
        
        // Shake starts at (1, 0), so shakes move the map horizontally only.
        shakeDx=1;
        shakeDy=0;
		
        try {
	        dragX=50;
	        dragY=5;
			lineHeight = 16;
			cellPad = 18;
			
            // The back buffer is made only when the canvas is not double-buffered, which is the
            // case paint checks.
            if ( !isDoubleBuffered() ) {
                offscreenImage = Image.createImage(screenWidth, screenHeight);
                bufferGraphics = offscreenImage.getGraphics();
                bufferGraphics.setFont(bodyFont);
            }
			// The map view is the full width by 156 pixels high, with the hero attached both ways.
			mapState=new TileMap(screenWidth,mapViewHeight);
			battleState=new BattleUnit(mapState);
			mapState.player=battleState;
			// The hero is loaded as role 2 and its stats computed from equipped items before any
			// screen needs them.
			int roles[]={2};
			mapState.loadRoles(roles);
			mapState.initPlayerStats(true,0,0);
			
        } catch ( Exception ex ) {
            System.out.println("Exception: " + ex);
            ex.printStackTrace();
		}
		// Panel ids 1 and 2 tell loadInfoDescs which file record fills help and which fills about.
		infoPanels=new Panel[2];
		for (int i=0;i<infoPanels.length;i++) {
			infoPanels[i]=new Panel();
			infoPanels[i].id=1+i;
		}
		
		// Must come after the panels exist; it fills their lines and page counts.
		loadInfoDescs();
	}

    
    public void run() {
        
        // Without a matching check value the loop never runs, so no update or repaint happens.
        if (checkKey3 != Launcher.checkValues[3]) return;

        try {
            // Runs until a quit path clears isRunning; an exception ends the loop after printing.
            while (isRunning) {
                
                // 固定时间步长模式
                if (state == SCREEN_SPLASH || state == SCREEN_MENU2 || state == SCREEN_BOARD || state == SCREEN_RANKING) {
                    // Menu screens: one update and repaint per pass, then a wait for the rest of
                    // the frame. A frame that took 12 ms waits 30 - 12 = 18 ms.
                    frameStartTime = System.currentTimeMillis();
                    renderElapsedMs = System.currentTimeMillis() - lastFrameTime;
                    update(renderElapsedMs);
                    repaint();
                    lastFrameTime = System.currentTimeMillis();
                    long frameMs = System.currentTimeMillis() - frameStartTime;
                    
                    // The check keeps the wait argument positive; wait(0) would block until
                    // notified instead of returning.
                    if (frameMs < frameDelayMs) {
                        synchronized (this) {
                            wait(frameDelayMs - frameMs);
                        }
                    }
                }
                
                // Arena Mode 时间块累积模式
                else if (state == SCREEN_ARENA) {
                    // The battle screen runs the phase logic itself; update() is not called here.
                    frameStartTime = System.currentTimeMillis();
                    renderElapsedMs = System.currentTimeMillis() - lastFrameTime;
                    
                    // Only live play advances the map and its actors.
                    if (gamePhase == MODE_CAMPAIGN) {
                        mapState.update(renderElapsedMs);
                    }
                    
                    // Arena Loading 逻辑
                    if (gamePhase == SCREEN_LOADING) {
                        // During the area-intro banner the hero still animates if it is on the
                        // player side.
                        if (battleState.playerSide) {
                            battleState.update(renderElapsedMs);
                        }
                        
                        // Steps kills down by scrollStep each frame, stopping only when kills
                        // equals combo exactly.
                        if (isPaused) {
                            if (kills != combo) {
                                kills -= scrollStep;
                            } else {
                                isPaused = false;
                            }
                        }
                        
                        // After the 2000 ms banner, play starts with the hero idle (state 0) and
                        // the area's progress reset.
                        if (System.currentTimeMillis() - phaseStartTime > 2000L) {
                            setScreenState(MODE_CAMPAIGN);
                            battleState.state = 0;
                            levelProgress = 0;
                        }
                    }
                    
                    // Game State
                    if (gamePhase == modeGame) {
                        // During the area-over banner the hero keeps animating for 2000 ms before
                        // the area is closed.
                        if (battleState.playerSide) {
                            battleState.update(renderElapsedMs);
                        }
                        
                        if (System.currentTimeMillis() - phaseStartTime > 2000L) {
                            // 玩家数据回写
                            
                            battleState.hp = battleState.maxHp;
                            // Before closing, the hero's HP and stamina are both refilled to full
                            // and it goes idle, so the next area starts fresh.
                            battleState.stamina = battleState.maxStamina;
                            battleState.state = 0;
                            
                            // Leaving play: the phase drops to modeLoading, battle music is
                            // swapped for menu music when audio is on, and the map is unloaded.
                            setScreenState(modeLoading);
                            
                            if (audioSetting == 1) {
                                musicPlayer.stop();
                                menuMusicPlayer.play();
                            }
                            
                            mapState.unload();
                            
                            // 清理物品配置
                            if (mapState.currentSlot == 0) {
                                // When area 0 ends, skill nodes 1 to 15 lose their points (node 0
                                // keeps its tier). Up to four items with ids 5, 107, 209 or 311
                                // are replaced by empty slots, searching every hero slot including
                                // the equipped ones.
                                int k;
                                for (int j = 1; j < 16; j++) {
                                    GameData.potNodes[j].tier = 0;
                                }
                                
                                int toRemove = 4;
                                for (k = 0; k < BattleUnit.unitTypes[0].slots.length; k++) {
                                    if (BattleUnit.unitTypes[0].slots[k] != null) {
                                        int typeId = BattleUnit.unitTypes[0].slots[k].itemId;
                                        if (typeId == 5 || typeId == 107 || typeId == 209 || typeId == 311) {
                                            BattleUnit.unitTypes[0].slots[k] = null;
                                            BattleUnit.unitTypes[0].slots[k] = new TileIcon();
                                            if (--toRemove == 0) break;
                                        }
                                    }
                                }
                            }
                            
                            // Marks that an area has just ended, which changes where the points,
                            // buy and level-complete screens lead.
                            hasSubMenu = true;
                            
                            // Ending对话处理
                            if (mapState.currentSlot == 7 && mapState.recordCounts[7] > 0 && battleState.playerSide && battleState.active) {
                                // Finale: after the last area (slot 7) with a record and a living
                                // hero, the finale pages scroll with the same start and end
                                // positions as every story scroll, as menuIndex 8.
                                mapState.endingFlag = false;
                                int dialogCount = Integer.parseInt(finalePageCount);
                                pageTexts = new String[dialogCount];
                                
                                for (int k = 0; k < pageTexts.length; k++) {
                                    String prefix = "";
                                    if (k < 10) {
                                        prefix = "0";
                                    }
                                    pageTexts[k] = LocaleText.get("Finale" + prefix + k);
                                }
                                
                                clipTextColor = 12303291;
                                scrollTextColor = 16777215;
                                busy = true;
                                hudY = bottomY - footerHeight - margin - cellPad;
                                // With cellPad 18, scrollEndY = 52 - 18 * count. For 10 pages the
                                // scroll runs from 230 to -128, 358 frames, until the last line is
                                // above the text area.
                                scrollEndY = bottomY - groundOffset + footerHeight + margin - cellPad * dialogCount - cellPad;
                                state = SCREEN_SPLASH;
                                menuIndex = 8;
                            }
                            // Interlude对话处理
                            else if (mapState.currentSlot == 1 && mapState.recordCounts[1] > 0 && interludeStarted == 0) {
                                // Interlude: shown once, after area 1 has a record; setting
                                // interludeStarted also switches the area list to six rows.
                                interludeStarted = 1;
                                int dialogCount = Integer.parseInt(interludeLength);
                                pageTexts = new String[dialogCount];
                                
                                for (int k = 0; k < pageTexts.length; k++) {
                                    String prefix = "";
                                    if (k < 10) {
                                        prefix = "0";
                                    }
                                    pageTexts[k] = LocaleText.get("Interlude" + prefix + k);
                                }
                                
                                clipTextColor = 12303291;
                                scrollTextColor = 16777215;
                                busy = true;
                                hudY = bottomY - footerHeight - margin - cellPad;
                                scrollEndY = bottomY - groundOffset + footerHeight + margin - cellPad * dialogCount - cellPad;
                                state = SCREEN_SPLASH;
                                menuIndex = 7;
                            } else {
                                // 关卡结算
                                if (levelProgress > expTable[mapState.currentSlot]) {
                                    levelProgress = expTable[mapState.currentSlot];
                                }
                                levelScore = levelProgress * stagePoints[mapState.currentSlot] / expTable[mapState.currentSlot];
                                
                                if (levelScore > game.levelStars[8 + mapState.currentSlot]) {
                                    game.levelStars[8 + mapState.currentSlot] = levelScore;
                                    game.saveConfig();
                                }
                                
                                if (mapState.currentSlot == 0) {
                                    // After area 0, purchase track 4 is offered until it reaches
                                    // its step limit; once it has, the level-complete page opens
                                    // instead.
                                    if (game.levelStars[4] < levelUnlockLimits[4]) {
                                        buyCount = 4;
                                        currentTrack = buyCount;
                                        changeState(204);
                                        state = SCREEN_MENU2;
                                    } else {
                                        // Offers the next area (page 0) only when this area is the
                                        // furthest with a record and the hero is alive; otherwise
                                        // page 1 reports the auto-save.
                                        if (countActive() == mapState.currentSlot + 1 && battleState.playerSide && battleState.active) {
                                            confirmIndex2 = 0;
                                        } else {
                                            confirmIndex2 = 1;
                                        }
                                        changeState(205);
                                        state = SCREEN_MENU2;
                                    }
                                } else {
                                    // Other areas offer a random purchase track from 0 to 5, or to
                                    // 6 when the hero is above level 19 and track 6 is not yet
                                    // complete.
                                    int slotLimit = 5;
                                    
                                    if (BattleUnit.unitTypes[0].level > 19 && game.levelStars[6] < levelUnlockLimits[6]) {
                                        slotLimit = 6;
                                    }
                                    
                                    buyCount = MathUtil.randomBetween(0, slotLimit);
                                    
                                    // Skips forward past tracks that already reached their step
                                    // limit.
                                    while (game.levelStars[buyCount] > levelUnlockLimits[buyCount] - 1) {
                                        buyCount++;
                                    }
                                    
                                    // If the search ran past the allowed tracks, a random choice
                                    // from MathUtil.randomBetween(0, 1) is used instead.
                                    if (buyCount > slotLimit) {
                                        buyCount = MathUtil.randomBetween(0, 1);
                                    }
                                    
                                    currentTrack = buyCount;
                                    changeState(204);
                                    state = SCREEN_MENU2;
                                }
                            }
                        }
                    }
                    
                    // 暂停时推迟各计时器
                    if (gamePhase == modeLoading || gamePhase == MODE_SKIRMISH) {
                        
                        // Paused or outside play: waits 100 ms per pass and shifts every stored
                        // timestamp forward by the same 100 ms. Elapsed-time checks then see no
                        // time pass, so cooldowns, attack timers and animations freeze.
                        synchronized (this) {
                            wait(100L);
                        }
                        
                        // Resets the frame clock so the first frame after the pause does not see
                        // the paused time as elapsed.
                        lastFrameTime = System.currentTimeMillis();
                        long fixedStep = 100L;
                        lastTick += fixedStep;
                        
                        // The hero's animation start and attack, recovery and speed-boost timers
                        // move with the pause.
                        if (battleState != null) {
                            if (battleState.sprite != null) {
                                battleState.sprite.frameStart += fixedStep;
                            }
                            battleState.lastAttackTime += fixedStep;
                            battleState.recoverStartTime += fixedStep;
                            battleState.speedBoostStartTime += fixedStep;
                        }
                        
                        // The same shift for every actor in the map's pool, walked as a linked
                        // list.
                        if (mapState.actorPool != null) {
                            ListNode node = mapState.actorPool.getCurrent();
                            while (node != null) {
                                BattleUnit bu = (BattleUnit) node;
                                
                                if (bu.sprite != null) {
                                    bu.sprite.frameStart += fixedStep;
                                }
                                bu.lastAttackTime += fixedStep;
                                bu.recoverStartTime += fixedStep;
                                bu.speedBoostStartTime += fixedStep;
                                
                                node = node.getNext();
                            }
                        }
                        
                        int i;
                        // Skill cooldowns of every unit type move too; empty skill entries (id 0)
                        // are left alone.
                        for (i = 0; i < BattleUnit.unitTypes.length; i++) {
                            if (BattleUnit.unitTypes[i].skills != null) {
                                for (int j = 0; j < BattleUnit.unitTypes[i].skills.length; j++) {
                                    if (BattleUnit.unitTypes[i].skills[j] != null && 
                                            BattleUnit.unitTypes[i].skills[j].id != 0) {
                                        BattleUnit.unitTypes[i].skills[j].lastUseTime += fixedStep;
                                    }
                                }
                            }
                        }
                    } else {
                        // 固定帧率控制
                        repaint();
                        
                        // Playing or banner phases: the frame is repainted and the dialog-marker
                        // and purchase-effect animations advance by this frame's time.
                        lastFrameTime = System.currentTimeMillis();
                        frameElapsedMs = System.currentTimeMillis() - frameStartTime;
                        if (bannerVisible) {
                            bannerTimer.update(frameElapsedMs);
                        }
                        if (confirmBuy) {
                            effectPlayer.update(frameElapsedMs);
                            // The purchase effect stops 4000 ms after effectStartTime.
                            if (System.currentTimeMillis() - effectStartTime > 4000L) {
                                confirmBuy = false;
                            }
                        }
                        if (frameElapsedMs < frameDelayMs) {
                            synchronized (this) {
                                wait(frameDelayMs - frameElapsedMs);
                            }
                            // fpsRate counts only frames that finished within the 30 ms budget.
                            fpsRate++;
                        }
                    }
                    
                    // Script steps advance here: when the current step's time runs out, its effect
                    // is undone and the next step's effect applied.
                    if (scriptRunning) {
                        if (System.currentTimeMillis() - scriptStepStart > scriptDurations[loadSlot]) {
                            scriptStepStart = System.currentTimeMillis();
                            
                            // Undo of the step ending: 1 restores the saved scroll, 2 restores
                            // normal speed, 3 resumes the paused phase, and 4 and 5 end the
                            // flashes. Index 0 is the lead-in and has nothing to undo.
                            if (loadSlot > 0) {
                                switch (scriptSteps[loadSlot]) {
                                    case 1:
                                        mapState.scrollX = savedMapX;
                                        mapState.scrollY = savedMapY;
                                        break;
                                    case 2:
                                        frameDelayMs = 30;
                                        timeScale = 1;
                                        break;
                                    case 3:
                                        popScreen();
                                        break;
                                    case 4:
                                        flashBlack = false;
                                        break;
                                    case 5:
                                        flashWhite = false;
                                        break;
                                }
                            }
                            
                            // Moves to the next step and applies it: 0 ends the script, clears
                            // both arrays and restores speed; 1 saves the scroll for a shake; 2
                            // slows the game to 60 ms frames with timeScale 2; 3 pauses; 4 and 5
                            // start a flash.
                            loadSlot++;
                            switch (scriptSteps[loadSlot]) {
                                case 0:
                                    scriptRunning = false;
                                    loadSlot = 0;
                                    scriptStepStart = 0L;
                                    
                                    for (int i = 0; i < scriptSteps.length; i++) {
                                        scriptSteps[i] = 0;
                                        scriptDurations[i] = 0;
                                    }
                                    
                                    frameDelayMs = 30;
                                    timeScale = 1;
                                    break;
                                case 1:
                                    savedMapX = mapState.scrollX;
                                    savedMapY = mapState.scrollY;
                                    break;
                                case 2:
                                    frameDelayMs = 60;
                                    timeScale = 2;
                                    break;
                                case 3:
                                    pushScreen();
                                    break;
                                case 4:
                                    flashBlack = true;
                                    break;
                                case 5:
                                    flashWhite = true;
                            }
                        }
                        
                        // 震屏：每帧反向偏移
                        if (scriptSteps[loadSlot] == 1) {
                            shakeDx = -shakeDx;
                            shakeDy = -shakeDy;
                            mapState.scrollX += shakeDx;
                            mapState.scrollY += shakeDy;
                        }
                    }
                }
                
                // Once a second the frame counters are copied and reset; otherwise each pass is
                // counted.
                if (System.currentTimeMillis() - elapsedTime > 1000L) {
                    elapsedTime = System.currentTimeMillis();
                    fpsLastCount = fpsCount;
                    fpsCount = 0;
                    fpsLastRate = fpsRate;
                    fpsRate = 0;
                } else {
                    fpsCount++;
                }
            }
        } catch (Exception exception) {
            System.out.println("Exception: " + exception);
            exception.printStackTrace();
        }
    }


    // Advances the current screen by one frame and handles the pending input flags.
    public void update(long elapsedMs) {
        // Integrity check against the launcher's table.
		if( checkKey7 != Launcher.checkValues[7] ) return;
        // The battle screen is advanced by run() and the key callbacks, so nothing is done here
        // for it.
        if (this.state == SCREEN_ARENA) {
            return;
        }
        if (this.state == SCREEN_MENU2) {
            // The about screen scrolls its panel up one pixel per frame and wraps back to y 250
            // once past scrollEndY, so it loops.
            if (this.currentMode == MODE_ABOUT) {
                if (this.busy) {
                    if (this.hudY > this.scrollEndY) {
                        this.hudY--;
                    } else {
                        this.hudY = bottomY - footerHeight - margin + 2;
                    }
                }
            }
            // The config screen always animates both arrows, since they mark the value being
            // changed.
            if (this.hasPrevPage || this.currentMode == MODE_CONFIG) {
                this.prevPageArrow.update(elapsedMs);
            }
            if (this.hasNextPage || this.currentMode == MODE_CONFIG) {
                this.nextPageArrow.update(elapsedMs);
            }
            // Up press: menus wrap from the first row to the last, and the config screen moves
            // between its two rows.
            if ((this.inputFlags & (1 << 10)) != 0) {
                // Clears only the press bit; x ^ -1 is ~x. The held bit stays until the key is
                // released.
                this.inputFlags &= (1 << 10) ^ -1;
                if (this.currentMode == MODE_MAIN_MENU || this.currentMode == MODE_GAME_MENU || this.currentMode == MODE_BUY_MENU) {
                    if (this.menuCursorRow != 0) {
                        this.menuCursorRow--;
                    } else {
                        this.menuCursorRow = this.cellRows - 1;
                    }
                } else if (this.currentMode == MODE_CONFIG) {
                    if (this.focusIndex != 0) {
                        this.focusIndex--;
                    } else {
                        this.focusIndex = 1;
                    }
                }
            } else if ((this.inputFlags & (1 << 11)) != 0) {
                this.inputFlags &= (1 << 11) ^ -1;
                if (this.currentMode == MODE_MAIN_MENU || this.currentMode == MODE_GAME_MENU || this.currentMode == MODE_BUY_MENU) {
                    if (this.menuCursorRow != this.cellRows - 1) {
                        this.menuCursorRow++;
                    } else {
                        this.menuCursorRow = 0;
                    }
                } else if (this.currentMode == MODE_CONFIG) {
                    if (this.focusIndex != 1) {
                        this.focusIndex++;
                    } else {
                        this.focusIndex = 0;
                    }
                }
            } else if ((this.inputFlags & (1 << 8)) != 0) {
                // Left press: on the config screen it toggles the focused setting. Audio off stops
                // the menu music if it is playing, audio on starts it if stopped, and text speed
                // switches the reveal step between 4 and 8.
                this.inputFlags &= (1 << 8) ^ -1;
                if (this.currentMode == MODE_CONFIG) {
                    switch (this.focusIndex) {
                    case 0:
                        if (this.audioSetting != 0) {
                            this.audioSetting--;
                            if (this.menuMusicPlayer.player.getState() == Player.STARTED) {
                                this.menuMusicPlayer.stop();
                            }
                        } else {
                            this.audioSetting = 1;
                            if (this.menuMusicPlayer.player != null
                                && this.menuMusicPlayer.player.getState() != Player.STARTED) {
                                this.menuMusicPlayer.play();
                            }
                        }
                        break;
                    case 1:
                        if (this.textSpeedSetting != 0) {
                            this.textSpeedSetting--;
                            this.textRevealStep = 4;
                        } else {
                            this.textSpeedSetting = 1;
                            this.textRevealStep = 8;
                        }
                        break;
                    }
                }
            } else if ((this.inputFlags & (1 << 9)) != 0) {
                this.inputFlags &= (1 << 9) ^ -1;
                if (this.currentMode == MODE_CONFIG) {
                    switch (this.focusIndex) {
                    case 0:
                        if (this.audioSetting != 1) {
                            this.audioSetting++;
                            if (this.menuMusicPlayer.player != null
                                && this.menuMusicPlayer.player.getState() != Player.STARTED) {
                                this.menuMusicPlayer.play();
                            }
                        } else {
                            this.audioSetting = 0;
                            if (this.menuMusicPlayer.player.getState() == Player.STARTED) {
                                this.menuMusicPlayer.stop();
                            }
                        }
                        break;
                    case 1:
                        if (this.textSpeedSetting != 1) {
                            this.textSpeedSetting++;
                            this.textRevealStep = 8;
                        } else {
                            this.textSpeedSetting = 0;
                            this.textRevealStep = 4;
                        }
                        break;
                    }
                }
            }
            // Places the scroll thumb in proportion to the row. For the main menu, (266 - 51 - 41)
            // * row / 7 gives 74 for row 3.
            if (this.cellGrid != null
                && this.cellGrid[this.menuCursorRow][0] != null) {
                int margin = 0;
                if (this.currentMode == MODE_MAIN_MENU) {
                    margin = 41;
                } else if (this.currentMode == MODE_GAME_MENU) {
                    margin = 44;
                }
                this.cursorX = ((((this.bottomY - this.cursorY) - margin) *
                		this.menuCursorRow) / this.cellRows);
            }
            // Select press: the label of the focused row decides the action. For the main menu
            // that means a new game prompt, the load list, config, a site link, points, help,
            // about or quit.
            if ((this.inputFlags & (1 << 12)) != 0) {
                this.inputFlags &= (1 << 12) ^ -1;
                String label = this.menuItemNames[this.menuCursorRow];
                if (this.currentMode == MODE_MAIN_MENU) {
                    if (label.equals(mainMenuNew)) {
                        this.changeState(MODE_NEW_GAME);
                        this.state = SCREEN_MENU2;
                    } else if (label.equals(mainMenuLoad)) {
                        this.buildTabMenu(2);
                        this.state = SCREEN_RANKING;
                    } else if (label.equals(mainMenuConfig)) {
                        this.changeState(MODE_CONFIG);
                        this.state = SCREEN_MENU2;
                    } else if (label.equals(mainMenuQq)) {
                    	// A successful site open leaves an active battle phase, stops the loop and
                    	// quits the game.
                    	if (Warlord.instance.openWapSite()) {
                    		if (this.gamePhase == MODE_CAMPAIGN || this.gamePhase == MODE_SKIRMISH) 
                    			this.gamePhase = modeLoading;
                            this.isRunning = false;
                            this.game.quit();
                    	}
                    } else if (label.equals(this.pointsQueryLabel)) {
                        this.changeState(MODE_POINTS);
                        this.state = SCREEN_MENU2;
                    } else if (label.equals(mainMenuHelp)) {
                        this.changeState(MODE_HELP);
                        this.state = SCREEN_MENU2;
                    } else if (label.equals(mainMenuAbout)) {
                        this.changeState(MODE_ABOUT);
                        this.state = SCREEN_MENU2;
                    } else if (label.equals(mainMenuQuit)) {
                        this.askingQuit = true;
                        this.dialogText[0] = mainMenuAskQuit;
                        this.dialogText[1] = "";
                    }
                } else if (this.currentMode == MODE_GAME_MENU) {
                    if (label.equals(gameMenuArea)) {
                        this.buildTabMenu(0);
                        this.state = SCREEN_RANKING;
                    } else if (label.equals(gameMenuResume)) {
                        this.state = SCREEN_ARENA;
                        this.popScreen();
                    } else if (label.startsWith(gameMenuSkill)) {
                        this.buildMainLayout(2);
                        this.state = SCREEN_BOARD;
                    } else if (label.equals(gameMenuItem)) {
                        this.buildMainLayout(1);
                        this.state = SCREEN_BOARD;
                    } else if (label.equals(gameMenuStore)) {
                        this.buildMainLayout(0);
                        this.state = SCREEN_BOARD;
                    } else if (label.equals(gameMenuSave)) {
                        this.buildTabMenu(1);
                        this.state = SCREEN_RANKING;
                    } else if (label.equals(gameMenuLoad)) {
                        this.buildTabMenu(2);
                        this.state = SCREEN_RANKING;
                    } else if (label.equals(gameMenuStatus)) {
                        this.changeState(MODE_STATUS);
                        this.state = SCREEN_MENU2;
                    } else if (label.equals(gameMenuBack)) {
                        this.askingLeave = true;
                        this.dialogText[0] = dialogTitle;
                        this.dialogText[1] = askSureText;
                    }
                } else if (this.currentMode == MODE_BUY_MENU) {
                    // Buy-list rows map to purchase tracks by their position in shopItemNames; the
                    // dialog then opens on that track.
                    if (label.equals(this.shopItemNames[0])) {
                        this.buyCount = 0;
                    } else if (label.equals(this.shopItemNames[1])) {
                        this.buyCount = 1;
                    } else if (label.equals(this.shopItemNames[2])) {
                        this.buyCount = 2;
                    } else if (label.equals(this.shopItemNames[3])) {
                        this.buyCount = 3;
                    } else if (label.equals(this.shopItemNames[4])) {
                        this.buyCount = 4;
                    } else if (label.equals(this.shopItemNames[5])) {
                        this.buyCount = 5;
                    } else if (label.equals(this.shopItemNames[6])) {
                        this.buyCount = 6;
                    }
                    this.currentTrack = this.buyCount;
                    this.changeState(MODE_BUY_DIALOG);
                    this.state = SCREEN_MENU2;
                }
                // Clears every bit, held ones included, so a key still held from the old screen
                // does not count as held on the new one.
                this.inputFlags = 0;
                this.hasPrevPage = false;
                this.hasNextPage = false;
            } else if ((this.inputFlags & (1 << 29)) != 0) {
                this.inputFlags &= (1 << 29) ^ -1;
                if (this.currentMode == MODE_CONFIG) {
                    // Config is copied to the game object and saved before returning to the main
                    // menu with the cursor on the config row.
                    this.game.audioSetting = this.audioSetting;
                    this.game.shakeSetting = this.shakeSetting;
                    this.game.textSpeedSetting = this.textSpeedSetting;
                    this.game.saveConfig();
                    this.showMainMenu();
                    this.menuCursorRow = 2;
                    this.cursorCol = 0;
                } else if (this.currentMode == MODE_NEW_GAME) {
                    int count = Integer.parseInt(this.preludeLength);
                    this.pageTexts = new String[count];
                    for (int i = 0; i < this.pageTexts.length; i++) {
                        String prefix = "";
                        if (i < 10) {
                            prefix = "0";
                        }
                        // Page keys are Prelude plus a two-digit index, e.g. Prelude00.
                        this.pageTexts[i] = LocaleText.get(new StringBuffer().append("Prelude").append(prefix).append(i).toString());
                    }
                    this.clipTextColor = 12303291;
                    this.scrollTextColor = 16777215;
                    this.busy = true;
                    // The scroll starts with its first line at y 230 and ends at 52 - 18 * count.
                    this.hudY = bottomY - footerHeight - margin - this.cellPad;
                    this.scrollEndY = bottomY - groundOffset + footerHeight + margin - this.cellPad * count - this.cellPad;
                    this.state = SCREEN_SPLASH;
                    this.menuIndex = 6;
                    // A new hero object replaces the old one and the map is pointed at it before
                    // roles and stats are reloaded.
                    this.battleState = null;
                    this.battleState = new BattleUnit(this.mapState);
                    this.mapState.player = this.battleState;
                    // Every skill node loses its key binding and points.
                    for (int i = 0; i < GameData.potNodes.length; i++) {
                        GameData.potNodes[i].slot = 0;
                        GameData.potNodes[i].tier = 0;
                    }
                    int[] roles = {2};
                    this.mapState.loadRoles(roles);
                    this.mapState.initPlayerStats(true, 0, 0);
                    this.interludeStarted = 0;
                    // No area has a record, which hides the interlude and later areas in the area
                    // list.
                    this.mapState.recordCounts = new int[8];
                    for (int i = 0; i < this.mapState.recordCounts.length; i++) {
                        this.mapState.recordCounts[i] = 0;
                    }
                    // Starting gold is 2000 with no unspent skill points.
                    GameData.levelUps = 0;
					BattleUnit.unitTypes[0].gold = 2000;
                }
                // An active battle phase is dropped to modeLoading before the loop flag is cleared
                // and the game quits.
                if (this.askingQuit) { //退出游戏
                    this.askingQuit = false;
                    if (this.gamePhase == MODE_CAMPAIGN || this.gamePhase == MODE_SKIRMISH) 
                    	this.gamePhase = modeLoading;
                    this.isRunning = false;
                    this.game.quit();
                }
                // Leaving the game: when in play, the map is unloaded and music swapped first; the
                // main menu then opens either way.
                if (this.askingLeave) {
                    this.askingLeave = false;
                    if (this.gamePhase == MODE_CAMPAIGN || this.gamePhase == MODE_SKIRMISH) {
                        this.gamePhase = modeLoading;
                        if (this.audioSetting == 1) {
                            this.musicPlayer.stop();
                            this.menuMusicPlayer.play();
                        }
                        this.mapState.unload();
                    }
                    this.showMainMenu();
                }
            } else if ((this.inputFlags & (1 << 30)) != 0) {
                this.inputFlags &= (1 << 30) ^ -1;
                if (this.currentMode == MODE_CONFIG) {
                    this.showMainMenu();
                    this.menuCursorRow = 2;
                    this.cursorCol = 0;
                } else if (this.currentMode == MODE_NEW_GAME) {
                    this.showMainMenu();
                    this.menuCursorRow = 0;
                    this.cursorCol = 0;
                }
                if (this.askingQuit) {
                    this.askingQuit = false;
                }
                if (this.askingLeave) {
                    this.askingLeave = false;
                }
            }
        } else if (this.state == SCREEN_BOARD) {
            if (this.hasPrevPage) {
                this.prevPageArrow.update(elapsedMs);
            }
            if (this.hasNextPage) {
                this.nextPageArrow.update(elapsedMs);
            }
            if ((this.inputFlags & (1 << 10)) != 0) {
                this.inputFlags &= (1 << 10) ^ -1;
                // Item board: from the three-cell row 1 up goes to the single top cell. From bag
                // row 2, bag columns 0 and 1 go to equipment column 0, column 2 to column 1, and
                // columns 3 and 4 to column 2.
                if (this.areaLayer == 1) {
                    if (this.boardCursorRow == 1) {
                        this.boardCursorRow = 0;
                        this.boardCursorCol = 0;
                        this.actionPage = 0;
                    } else {
                        if (this.boardCursorRow > 1) {
                            if (this.boardCursorRow == 2) {
                                if (this.boardCursorCol == 0 || this.boardCursorCol == 1) {
                                    this.boardCursorCol = 0;
                                } else if (this.boardCursorCol == 2) {
                                    this.boardCursorCol = 1;
                                } else {
                                    this.boardCursorCol = 2;
                                }
                            }
                            this.boardCursorRow--;
                            this.actionPage = 0;
                        }
                    }
                } else if (this.areaLayer == 0) {
                    if (this.boardCursorRow != 0) {
                        this.boardCursorRow--;
                        this.actionPage = 0;
                    }
                } else if (this.areaLayer == 2) {
                    // Skill board: moving to another node resets its description to page 0.
                    if (this.boardCursorRow != 0) {
                        this.boardCursorRow--;
                        this.areaCells[this.boardCursorRow][this.boardCursorCol].skill.pageIndex = 0;
                    }
                }
            } else if ((this.inputFlags & (1 << 11)) != 0) {
                this.inputFlags &= (1 << 11) ^ -1;
                if (this.areaLayer == 1) {
                    // Item board down: from rows 0 and 1 the column also moves right. Row 0 column
                    // 0 goes to row 1 column 1, the middle, and row 1 column c goes to bag row 2
                    // column c + 1.
                    if (this.boardCursorRow != 0 && this.boardCursorRow != 1) {
                        if (this.boardCursorRow != this.areaRows - 1) {
                            this.boardCursorRow++;
                            this.actionPage = 0;
                        }
                    } else {
                        this.boardCursorRow++;
                        this.boardCursorCol++;
                        this.actionPage = 0;
                    }
                } else if (this.areaLayer == 0) {
                    if (this.boardCursorRow != this.areaRows - 1) {
                        this.boardCursorRow++;
                        this.actionPage = 0;
                    }
                } else if (this.areaLayer == 2) {
                    if (this.boardCursorRow != this.areaRows - 1) {
                        this.boardCursorRow++;
                        this.areaCells[this.boardCursorRow][this.boardCursorCol].skill.pageIndex = 0;
                    }
                }
            } else if ((this.inputFlags & (1 << 8)) != 0) {
                this.inputFlags &= (1 << 8) ^ -1;
                // Left stops at column 0; moving resets the info page, or the skill description
                // page on the skill board.
                if (this.boardCursorCol != 0) {
                    this.boardCursorCol--;
                    if (this.areaLayer == 1 || this.areaLayer == 0) {
                        this.actionPage = 0;
                    }
                    if (this.areaLayer == 2) {
                        this.areaCells[this.boardCursorRow][this.boardCursorCol].skill.pageIndex = 0;
                    }
                }
            } else if ((this.inputFlags & (1 << 9)) != 0) {
                this.inputFlags &= (1 << 9) ^ -1;
                if (this.areaLayer == 1) {
                    // Item board right limit: row 0 has one cell (limit 0), row 1 three cells
                    // (limit 2), and bag rows five (limit 4).
                    int limit = 4;
                    if (this.boardCursorRow == 0) {
                        limit = 0;
                    } else if (this.boardCursorRow == 1) {
                        limit = 2;
                    }
                    if (this.boardCursorCol != limit) {
                        this.boardCursorCol++;
                        this.actionPage = 0;
                    }
                } else if (this.areaLayer == 0) {
                    if (this.boardCursorCol != this.areaColumns - 1) {
                        this.boardCursorCol++;
                        this.actionPage = 0;
                    }
                } else if (this.areaLayer == 2) {
                    if (this.boardCursorCol != this.areaColumns - 1) {
                        this.boardCursorCol++;
                        this.areaCells[this.boardCursorRow][this.boardCursorCol].skill.pageIndex = 0;
                    }
                }
            }
            // Keeps the cursor row on screen. The offset is raised until the row's top is at least
            // 24, then lowered until its bottom plus boardTop and 8 pixels of margin fits above
            // bottomY.
            if (this.areaCells != null && this.areaCells[this.boardCursorRow][0] != null) {
                int top = this.areaCells[this.boardCursorRow][0].y;
                int height = this.areaCells[this.boardCursorRow][0].height;
                if (top + this.boardOffsetY < 24) {
                    this.boardOffsetY = 24 - top;
                }
                if (top + height + this.boardTop + 6 + 2 + this.boardOffsetY > bottomY) {
                    this.boardOffsetY = bottomY - top - height - this.boardTop - 6 - 2;
                }
                // Scroll thumb per layout. The item board gives (266 - 57 - 142) * row / 8 = 67 *
                // row / 8, so row 4 lands at 33.
                if (this.areaLayer == 1) {
                    this.boardFootY = ((bottomY - 57 - this.boardTop) * this.boardCursorRow) / this.areaRows;
                } else if (this.areaLayer == 0) {
                    this.boardFootY = ((bottomY - 59 - this.boardTop) * this.boardCursorRow) / this.areaRows;
                } else if (this.areaLayer == 2) {
                    this.boardFootY = ((bottomY - 46 - this.boardTop) * this.boardCursorRow) / this.areaRows;
                }
            }
            // Select on the item or store board picks the cell (state 2) and remembers it. On the
            // skill board it opens the add-point confirmation.
            if ((this.inputFlags & (1 << 12)) != 0) {
                this.inputFlags &= (1 << 12) ^ -1;
                if (this.areaLayer == 1 || this.areaLayer == 0) {
                    this.areaCells[this.boardCursorRow][this.boardCursorCol].setState(2, true);
                    this.hasSelection = true;
                    this.selRow = this.boardCursorRow;
                    this.selCol = this.boardCursorCol;
                } else if (this.areaLayer == 2) {
                    this.askingAddPoint = true;
                    this.dialogText[0] = itemAskAdd;
                    this.dialogText[1] = "";
                }
            } else if ((this.inputFlags & (1 << 13)) != 0) {
                this.inputFlags &= (1 << 13) ^ -1;
                if (this.areaLayer == 1 || this.areaLayer == 0) {
                    this.findAreaCoords(this.selCol, this.selRow, 0);
                    this.swapCells(this.selCol, this.selRow, this.boardCursorCol, this.boardCursorRow);
                    this.hasSelection = false;
                    this.selRow = 0;
                    this.selCol = 0;
                } else if (this.areaLayer == 2) {
                    this.askingBind = true;
                    this.dialogText[0] = itemAskBind;
                    this.dialogText[1] = "";
                }
            } else if ((this.inputFlags & (1 << 14)) != 0) {
                this.inputFlags &= (1 << 14) ^ -1;
                // Swap works like move: clear the fitting slot's highlight, then exchange the two
                // cells.
                this.findAreaCoords(this.selCol, this.selRow, 0);
                this.swapCells(this.selCol, this.selRow, this.boardCursorCol, this.boardCursorRow);
                this.hasSelection = false;
                this.selRow = 0;
                this.selCol = 0;
            } else if ((this.inputFlags & (1 << 15)) != 0) {
                this.inputFlags &= (1 << 15) ^ -1;
                // Equip: findAreaCoords gives the equipment slot for the picked item's id as
                // {column, row}. The two are swapped and stats recomputed from the new gear.
                int[] cell = this.findAreaCoords(this.selCol, this.selRow, 0);
                this.swapCells(this.selCol, this.selRow, cell[0], cell[1]);
                this.mapState.initPlayerStats(true, 0, 0);
                this.hasSelection = false;
                this.selRow = 0;
                this.selCol = 0;
            } else if ((this.inputFlags & (1 << 24)) != 0) {
                this.inputFlags &= (1 << 24) ^ -1;
                // Use: reads the picked item's attribute table, where each key is an effect type
                // and each value a number, both as strings.
                int selectedCell = this.cellIndex(this.selCol, this.selRow);
                Enumeration options = BattleUnit.unitTypes[0].slots[selectedCell].attributes.keys();
                while (options.hasMoreElements()) {
                    String opt = (String)options.nextElement();
                    int type = Integer.parseInt(opt);
                    int value = Integer.parseInt(
                        (String)BattleUnit.unitTypes[0].slots[selectedCell].attributes.get(opt)
                    );
                    switch (type) {
                    case 5:
                        {
                            // Type 5 restores HP. When HP is already full, a message shows and the
                            // item is kept.
                            int currentHp = this.mapState.player.hp;
                            int maxHp = this.mapState.player.maxHp;
                            if (currentHp == maxHp) {
                                this.canRecruit = true;
                                this.dialogText[0] = itemNoNeed;
                                this.dialogText[1] = itemHpFull;
                                this.areaCells[this.selRow][this.selCol].setState(0, true);
                                this.hasSelection = false;
                                this.selRow = 0;
                                this.selCol = 0;
                                return;
                            }
                            // The amount is drawn at random between FixedPoint.percentOf(base, 90)
                            // and FixedPoint.percentOf(base, 110) of a base from
                            // FixedPoint.mulDiv(value, 100).
                            int base = FixedPoint.mulDiv(value, 100);
                            int low = FixedPoint.percentOf(base, 90);
                            int high = FixedPoint.percentOf(base, 110);
                            int restored = MathUtil.randomBetween(low, high);
                            int hpAdded;
                            // Clamped at the maximum, and the message shows what was actually
                            // added: at 90 of 100 HP a roll of 25 adds 10.
                            if (currentHp + restored > maxHp) {
                                hpAdded = maxHp - currentHp;
                                this.mapState.player.hp = maxHp;
                            } else {
                                hpAdded = restored;
                                this.mapState.player.hp = currentHp + restored;
                            }
                            this.canRecruit = true;
                            this.dialogText[0] = new StringBuffer().append(yourMsg)
                                .append(wordSpace).append(hpLabel).append(wordSpace)
                                .append(addedMsg).append(wordSpace).append(hpAdded)
                                .append(wordSpace).append(pointLabel).toString();
                            this.dialogText[1] = "";
                        }
                        break;
                    case 6:
                        {
                            // Type 6 does the same for stamina, with its own full check and
                            // message.
                            int currentStamina = this.mapState.player.stamina;
                            int maxStamina = this.mapState.player.maxStamina;
                            if (currentStamina == maxStamina) {
                                this.canRecruit = true;
                                this.dialogText[0] = itemNoNeed;
                                this.dialogText[1] = itemSpFull;
                                this.areaCells[this.selRow][this.selCol].setState(0, true);
                                this.hasSelection = false;
                                this.selRow = 0;
                                this.selCol = 0;
                                return;
                            }
                            int base = FixedPoint.mulDiv(value, 100);
                            int low = FixedPoint.percentOf(base, 90);
                            int high = FixedPoint.percentOf(base, 110);
                            int staminaRestored = MathUtil.randomBetween(low, high);
                            int staminaAdded;
                            if (currentStamina + staminaRestored > maxStamina) {
                                staminaAdded = maxStamina - currentStamina;
                                this.mapState.player.stamina = maxStamina;
                            } else {
                                staminaAdded = staminaRestored;
                                this.mapState.player.stamina = currentStamina + staminaRestored;
                            }
                            this.canRecruit = true;
                            this.dialogText[0] = new StringBuffer().append(yourMsg)
                                .append(wordSpace).append(spLabel).append(wordSpace)
                                .append(addedMsg).append(wordSpace).append(staminaAdded)
                                .append(wordSpace).append(pointLabel).toString();
                            this.dialogText[1] = "";
                        }
                        break;
                    }
                }
                // The used item's slot is replaced by an empty TileIcon in both the hero's slots
                // and the board cell.
                BattleUnit.unitTypes[0].slots[selectedCell] = null;
                BattleUnit.unitTypes[0].slots[selectedCell] = new TileIcon();
                this.areaCells[this.selRow][this.selCol].item = null;
                this.areaCells[this.selRow][this.selCol].item = BattleUnit.unitTypes[0].slots[selectedCell];
                this.areaCells[this.selRow][this.selCol].setState(0, true);
                this.hasSelection = false;
                this.selRow = 0;
                this.selCol = 0;
            } else if ((this.inputFlags & (1 << 28)) != 0) {
                // Drop, sell and buy only raise a confirmation here; OK carries them out.
                this.inputFlags &= (1 << 28) ^ -1;
                this.askingDrop = true;
                this.dialogText[0] = itemAskDrop;
                this.dialogText[1] = "";
            } else if ((this.inputFlags & (1 << 25)) != 0) {
                this.inputFlags &= (1 << 25) ^ -1;
                this.askingSell = true;
                this.dialogText[0] = itemAskSell;
                this.dialogText[1] = "";
            } else if ((this.inputFlags & (1 << 26)) != 0) {
                this.inputFlags &= (1 << 26) ^ -1;
                this.askingBuy = true;
                this.dialogText[0] = itemAskBuy;
                this.dialogText[1] = "";
            } else if ((this.inputFlags & (1 << 29)) != 0) {
                this.inputFlags &= (1 << 29) ^ -1;
                // OK resolves whichever board confirmation is open, acting on the slot under the
                // cursor.
                int index = this.cellIndex(this.boardCursorCol, this.boardCursorRow);
                // Acknowledging an info message. When it was the no-money notice, the buy dialog
                // opens on track 0.
                if (this.canRecruit) {
                    this.canRecruit = false;
                    if (this.dialogAction == SCREEN_BOARD) {
                        this.buyCount = 0;
                        this.currentTrack = this.buyCount;
                        this.changeState(MODE_BUY_DIALOG);
                        this.state = SCREEN_MENU2;
                    }
                }
                // Drop empties the hero slot and the cell.
                if (this.askingDrop) {
                    this.askingDrop = false;
                    BattleUnit.unitTypes[0].slots[index] = null;
                    BattleUnit.unitTypes[0].slots[index] = new TileIcon();
                    this.areaCells[this.boardCursorRow][this.boardCursorCol].item = null;
                    this.areaCells[this.boardCursorRow][this.boardCursorCol].item = BattleUnit.unitTypes[0].slots[index];
                }
                // Sell credits the item's values[0] to the hero's gold and empties the slot.
                if (this.askingSell) {
                    this.askingSell = false;
                    int sellValue = BattleUnit.unitTypes[0].slots[index].values[0];
                    this.areaCells[this.boardCursorRow][this.boardCursorCol].item = null;
                    this.areaCells[this.boardCursorRow][this.boardCursorCol].item = new TileIcon();
                    BattleUnit.unitTypes[0].slots[this.cellIndex(this.boardCursorCol, this.boardCursorRow)] = null;
                    BattleUnit.unitTypes[0].slots[this.cellIndex(this.boardCursorCol, this.boardCursorRow)] = new TileIcon();
					BattleUnit.unitTypes[0].gold += sellValue;
                }
                // Buy: the price is values[1] of the shop item under the cursor, found by row * 5
                // + column among the four shop rows.
                if (this.askingBuy) {
                    this.askingBuy = false;
                    int cellIndex = this.boardCursorRow * this.areaColumns + this.boardCursorCol;
                    int price = this.storeGoods[cellIndex].values[1];
					// Too little gold shows the no-money notice and marks dialogAction so its OK
					// leads to the buy dialog.
					if (BattleUnit.unitTypes[0].gold < price) {
                        this.canRecruit = true;
                        this.dialogText[0] = itemNoMoney;
                        this.dialogText[1] = buyGoldText;
                        this.dialogAction = SCREEN_BOARD;
                        return;
                    }
                    // Finds the first empty bag slot, from hero slot 4 upward; with none, a
                    // no-room notice shows and nothing is bought.
                    int slot;
                    int slotCount = BattleUnit.unitTypes[0].slots.length;
                    for (slot = 4; slot < slotCount
						&& BattleUnit.unitTypes[0].slots[slot].itemId != 0; ++slot)
                        ;
                    if (slot == slotCount) {
                        this.canRecruit = true;
                        this.dialogText[0] = itemNoRoom;
                        this.dialogText[1] = "";
                        return;
                    }
                    // Converts the slot to the store board's bag rows, which start at row 4: slot
                    // 11 gives column 7 % 5 = 2 and row 7 / 5 + 4 = 5.
                    int slotCol = (slot - 4) % this.areaColumns;
                    int slotRow = (slot - 4) / this.areaColumns + 4;
					BattleUnit.unitTypes[0].slots[slot] = null;
                    // The hero slot receives the storeGoods entry itself, and the bag cell shows
                    // the same item object as the shop cell.
                    BattleUnit.unitTypes[0].slots[slot] = this.storeGoods[cellIndex];
                    this.areaCells[slotRow][slotCol].item = null;
                    this.areaCells[slotRow][slotCol].item = this.areaCells[this.boardCursorRow][this.boardCursorCol].item;
					BattleUnit.unitTypes[0].gold -= price;
                }
				// Add point: spends one unspent point, raises the node's tier, and re-evaluates
				// which nodes are unlocked.
				if (this.askingAddPoint) {
					this.askingAddPoint = false;
					GameData.levelUps--;
					this.areaCells[this.boardCursorRow][this.boardCursorCol].skill.tier++;
					this.refreshCells();
				}
            } else if ((this.inputFlags & (1 << 30)) != 0) {
                // Close cancels the pick and every pending confirmation or message on the board.
                this.inputFlags &= (1 << 30) ^ -1;
                if (this.hasSelection) {
                    this.findAreaCoords(this.selCol, this.selRow, 0);
                    this.areaCells[this.selRow][this.selCol].setState(0, true);
                    this.hasSelection = false;
                    this.selRow = 0;
                    this.selCol = 0;
                }
                if (this.askingDrop) {
                    this.askingDrop = false;
                }
                if (this.askingSell) {
                    this.askingSell = false;
                }
                if (this.askingBuy) {
                    this.askingBuy = false;
                }
                if (this.canRecruit) {
                    this.canRecruit = false;
                }
				if (this.askingAddPoint) {
					this.askingAddPoint = false;
				}
                if (this.askingBind) {
                    this.askingBind = false;
                }
            } else if ((this.inputFlags & (1 << 27)) != 0) {
                // Unequip moves the equipped item under the cursor to the first empty bag slot
                // (from hero slot 4), or shows no-room.
                this.inputFlags &= (1 << 27) ^ -1;
                int slotCount = BattleUnit.unitTypes[0].slots.length;
                int slot;
                for (slot = 4; slot < slotCount
					&& BattleUnit.unitTypes[0].slots[slot].itemId != 0; ++slot)
                    ;
                if (slot == slotCount) {
                    this.canRecruit = true;
                    this.dialogText[0] = itemNoRoom;
                    this.dialogText[1] = "";
                    return;
                }
                // The item board's bag starts at row 2, so slot 11 goes to column 2 of row 7 / 5 +
                // 2 = 3.
                int slotCol = (slot - 4) % this.areaColumns;
                int slotRow = (slot - 4) / this.areaColumns + 2;
				BattleUnit.unitTypes[0].slots[slot] = null;
                BattleUnit.unitTypes[0].slots[slot] = BattleUnit.unitTypes[0].slots[this.cellIndex(this.boardCursorCol, this.boardCursorRow)];
				BattleUnit.unitTypes[0].slots[this.cellIndex(this.boardCursorCol, this.boardCursorRow)] = null;
				BattleUnit.unitTypes[0].slots[this.cellIndex(this.boardCursorCol, this.boardCursorRow)] = new TileIcon();
                this.areaCells[slotRow][slotCol].item = null;
                this.areaCells[slotRow][slotCol].item = this.areaCells[this.boardCursorRow][this.boardCursorCol].item;
                this.areaCells[this.boardCursorRow][this.boardCursorCol].item = null;
                this.areaCells[this.boardCursorRow][this.boardCursorCol].item = BattleUnit.unitTypes[0].slots[this.cellIndex(this.boardCursorCol, this.boardCursorRow)];
                // Stats are recomputed without the removed item.
                this.mapState.initPlayerStats(true, 0, 0);
            }
        } else if (this.state == SCREEN_RANKING) {
            // List screen: up and down wrap, and the area list resets the new row's description to
            // page 0.
            if (this.hasPrevPage) {
                this.prevPageArrow.update(elapsedMs);
            }
            if (this.hasNextPage) {
                this.nextPageArrow.update(elapsedMs);
            }
            if ((this.inputFlags & (1 << 10)) != 0) {
                this.inputFlags &= (1 << 10) ^ -1;
                if (this.rankCursorRow != 0) {
                    this.rankCursorRow--;
                } else {
                    this.rankCursorRow = this.rankRows - 1;
                }
                if (this.rankMode == 0) {
                    this.rankGrid[this.rankCursorRow][0].stageInfo.min = 0;
                }
            } else if ((this.inputFlags & (1 << 11)) != 0) {
                this.inputFlags &= (1 << 11) ^ -1;
                if (this.rankCursorRow != this.rankRows - 1) {
                    this.rankCursorRow++;
                } else {
                    this.rankCursorRow = 0;
                }
                if (this.rankMode == 0) {
                    this.rankGrid[this.rankCursorRow][0].stageInfo.min = 0;
                }
            }
            // Keeps the cursor row visible, then places the scroll thumb with a margin that
            // depends on the list kind.
            if (this.rankGrid != null && this.rankGrid[this.rankCursorRow][0] != null) {
                int top = this.rankGrid[this.rankCursorRow][0].y;
                int height = this.rankGrid[this.rankCursorRow][0].height;
                if (top + this.rankOffsetY < 24) {
                    this.rankOffsetY = 24 - top;
                }
                if (top + height + this.rankGridTop + 6 + 2 + this.rankOffsetY > bottomY) {
                    this.rankOffsetY = bottomY - top - height - this.rankGridTop - 6 - 2;
                }
                int extra = 0;
                if (this.rankMode == 0) {
                    // The two-row area list (before the interlude) uses margin 8 and the six-row
                    // one 54; record lists use 36.
                    extra = this.interludeStarted == 0 ? 8 : 54;
                } else if (this.rankMode == 1 || this.rankMode == 2) {
                    extra = 36;
                }
                this.rankFootY = (((bottomY - this.rankGridTop - extra) *
                    this.rankCursorRow) / this.rankRows);
            }
            // Select on an enabled area row starts it: the loading bar shows and a StageLoader in
            // mode 3 runs with the row index, ending on the battle screen.
            if ((this.inputFlags & (1 << 12)) != 0) {
                this.inputFlags &= (1 << 12) ^ -1;
                if (this.rankGrid[this.rankCursorRow][this.rankCursorCol].enabled) {
                    this.game.loadDone = 0;
                    this.loadProgress = 0;
                    this.loadStep = 2;
                    this.stateAfterLoad = SCREEN_ARENA;
                    this.state = SCREEN_SPLASH;
                    this.menuIndex = 4;
                    new StageLoader(this.game, 3, this.rankCursorRow).start();
                }
            } else if ((this.inputFlags & (1 << 13)) != 0) {
                this.inputFlags &= (1 << 13) ^ -1;
                if (this.rankGrid[this.rankCursorRow][0].unitInfo.value != 0) {
                    this.askingLoad = true;
                    this.dialogText[0] = areaAskLoad;
                    this.dialogText[1] = "";
                }
            } else if ((this.inputFlags & (1 << 14)) != 0) {
                this.inputFlags &= (1 << 14) ^ -1;
                // Saving into an empty record starts at once with StageLoader mode 2; an occupied
                // record asks before overwriting.
                if (this.rankGrid[this.rankCursorRow][0].unitInfo.value == 0) {
                    this.askingSave = false;
                    this.game.loadDone = 0;
                    this.loadProgress = 0;
                    this.loadStep = 2;
                    this.stateAfterLoad = SCREEN_RANKING;
                    this.state = SCREEN_SPLASH;
                    this.menuIndex = 4;
                    new StageLoader(this.game, 2, this.rankCursorRow).start();
                } else {
                    this.askingSave = true;
					this.dialogText[0] = areaAskSave;
                    this.dialogText[1] = "";
                }
            } else if ((this.inputFlags & (1 << 24)) != 0) {
                // The unlock label opens the buy dialog on track 4, remembering the list as the
                // screen to return to.
                this.inputFlags &= (1 << 24) ^ -1;
                this.dialogAction = SCREEN_RANKING;
                this.buyCount = 4;
                this.currentTrack = this.buyCount;
                this.changeState(MODE_BUY_DIALOG);
                this.state = SCREEN_MENU2;
            } else if ((this.inputFlags & (1 << 15)) != 0) {
                // Delete asks only for non-empty records.
                this.inputFlags &= (1 << 15) ^ -1;
                if (this.rankGrid[this.rankCursorRow][0].unitInfo.value != 0) {
                    this.askingDelete = true;
                    this.dialogText[0] = areaAskDelete;
                    this.dialogText[1] = "";
                }
            } else if ((this.inputFlags & (1 << 29)) != 0) {
                this.inputFlags &= (1 << 29) ^ -1;
                // A confirmed load runs StageLoader mode 1 and ends on the menu screen.
                if (this.askingLoad) {
                    this.askingLoad = false;
                    this.game.loadDone = 0;
                    this.loadProgress = 0;
                    this.loadStep = 2;
                    this.stateAfterLoad = SCREEN_MENU2;
                    this.state = SCREEN_SPLASH;
                    this.menuIndex = 4;
                    new StageLoader(this.game, 1, this.rankCursorRow).start();
                }
                // A confirmed save runs StageLoader mode 2 and returns to this list.
                if (this.askingSave) {
                    this.askingSave = false;
                    this.game.loadDone = 0;
                    this.loadProgress = 0;
                    this.loadStep = 2;
                    this.stateAfterLoad = SCREEN_RANKING;
                    this.state = SCREEN_SPLASH;
                    this.menuIndex = 4;
                    new StageLoader(this.game, 2, this.rankCursorRow).start();
                }
                // Delete clears the record through the map and shows the row as empty at once.
                if (this.askingDelete) {
                    this.askingDelete = false;
                    this.mapState.deleteSlot(this.rankCursorRow);
                    this.rankGrid[this.rankCursorRow][0].unitInfo.value = 0;
                    this.rankGrid[this.rankCursorRow][0].unitInfo.options[0] = "";
                    this.rankGrid[this.rankCursorRow][0].unitInfo.options[1] = areaDescEmpty;
                }
            } else if ((this.inputFlags & (1 << 30)) != 0) {
                this.inputFlags &= (1 << 30) ^ -1;
                if (this.askingLoad) {
                    this.askingLoad = false;
                }
                if (this.askingSave) {
                    this.askingSave = false;
                }
                if (this.askingDelete) {
                    this.askingDelete = false;
                }
            }
        } else if (this.state == SCREEN_SPLASH) {
            // Loading bar: grows by loadStep each frame only while the next step stays below the
            // maximum. With step 2 it stops at 98 until the load completes.
            if (this.menuIndex == 4) {
                if (this.game.loadDone == 0) {
                    if (this.loadProgress + this.loadStep < this.loadProgressMax) {
                        this.loadProgress += this.loadStep;
                    }
                    if (this.loadProgress > this.loadProgressMax) {
                        this.loadProgress = this.loadProgressMax;
                    }
                }
            } else if (this.menuIndex == 5 || this.menuIndex == 6
                || this.menuIndex == 7 || this.menuIndex == 8) {
                if (this.hudY > this.scrollEndY) {
                    this.hudY--;
                } else {
                    this.hudY = this.scrollEndY;
                    if (this.menuIndex == 5) {
                        this.showMainMenu();
                    } else if (this.menuIndex == 6) {
                        this.buildMainMenu();
                    } else if (this.menuIndex == 7 || this.menuIndex == 8) {
                        // Same scoring as at the end of an area: cap the progress, score it, and
                        // save the best per area.
                        if (this.levelProgress > this.expTable[this.mapState.currentSlot]) {
                            this.levelProgress = this.expTable[this.mapState.currentSlot];
                        }
                        this.levelScore = (this.levelProgress * this.stagePoints[this.mapState.currentSlot])
                            / this.expTable[this.mapState.currentSlot];
                        if (this.levelScore > this.game.levelStars[8 + this.mapState.currentSlot]) {
                            this.game.levelStars[8 + this.mapState.currentSlot] = this.levelScore;
                            this.game.saveConfig();
                        }
                        if (this.menuIndex == 7) {
							// After the interlude a random purchase track is offered, skipping
							// completed ones, as in run().
							int high = 5;
							if( BattleUnit.unitTypes[0].level > 19 && this.game.levelStars[6] < this.levelUnlockLimits[6] )
								high = 6;
							this.buyCount = MathUtil.randomBetween(0, high);
                            while (this.game.levelStars[this.buyCount] > this.levelUnlockLimits[this.buyCount] - 1) {
                                this.buyCount++;
                            }
                            if (this.buyCount > high) {
                                this.buyCount = MathUtil.randomBetween(0, 1);
                            }
                            this.currentTrack = this.buyCount;
                            this.changeState(MODE_BUY_DIALOG);
                            this.state = SCREEN_MENU2;
                        } else {
                            // After the finale, the level-complete page reports the auto-save.
                            this.confirmIndex2 = 1;
                            this.changeState(MODE_LEVEL_COMPLETE);
                            this.state = SCREEN_MENU2;
                        }
                    }
                }
            }
        }
    }


    protected void paint(Graphics graphics) {
		if( checkKey4 != Launcher.checkValues[4] ) return;
        // Without device double buffering, the frame is drawn into the back buffer and copied out
        // in one call.
        if (!this.isDoubleBuffered()) {
            this.drawScreen(this.bufferGraphics);
            graphics.drawImage(this.offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            this.drawScreen(graphics);
        }
    }


    public final void drawScreen(final Graphics graphics) {
        if (checkKey3 != Launcher.checkValues[3]) {
            return;
        }
        // Every frame starts from black with the body font.
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setFont(bodyFont);
        // The shade strip is drawn at the top and at 64 pixels from the bottom, with a second copy
        // at the centre through MathUtil.drawImage with argument 2.
        if (shadeImage != null) {
            graphics.drawImage(shadeImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            MathUtil.drawImage(graphics, shadeImage, centerX, 0, Graphics.TOP | Graphics.LEFT, 2);
            graphics.drawImage(shadeImage, 0,
                    screenHeight - 64,
                    Graphics.TOP | Graphics.LEFT);
            MathUtil.drawImage(graphics, shadeImage, centerX, screenHeight - 64,
                    Graphics.TOP | Graphics.LEFT, 2);
        }
        if (state == SCREEN_ARENA) {
            // Battle view: background layers, then map and actors, then ground strips, then the
            // message border at y 266 - 10 - 8 - 18 = 230.
            drawBackground(graphics, mapState.scrollX, mapState.scrollY, 0, 0);
            mapState.render(graphics);
            drawGround(graphics, 0, 0);
            graphics.drawImage(borderImage, centerX,
                    bottomY - footerHeight - margin - charHeight,
                    Graphics.TOP
                            | Graphics.LEFT);
            graphics.drawImage(borderImage, 0, bottomY - footerHeight - margin
                    - charHeight, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0xFFFFFF);
            dialogTitle2 = "";
            dialogBody = "";
            // Soft keys read menu and service only when no scene is waiting; key handlers check
            // these labels before acting.
            if (!mapState.scenePending && state == SCREEN_ARENA) {
                dialogTitle2 = arenaLeftLabel;
                dialogBody = arenaRightLabel;
            }
            // take the next queued message and show it for messageDuration ms
            if (messageState == 0) {
                // Takes the oldest queued message by its number key; because keys are written and
                // read in the same increasing order, messages show first in, first out.
                messageState = 1;
                messageText = (String) messageQueue.get(nextMessageIndex + "");
                messageQueue.remove(nextMessageIndex + "");
                nextMessageIndex++;
                messageVisible = true;
                messageActive = true;
                messageStartTime = System.currentTimeMillis();
            }
            if (messageVisible) {
                MathUtil.drawText(graphics, messageText, 2,
                        bottomY - footerHeight - margin - charHeight, Graphics.TOP | Graphics.LEFT, false);
            }
            // After messageDuration ms the message hides, and the next one is taken on the
            // following frame if any remain.
            if (messageActive && System.currentTimeMillis() - messageStartTime >= messageDuration) {
                messageVisible = false;
                messageActive = false;
                if (messageQueue.size() > 0) {
                    messageState = 0;
                } else {
                    messageState = -1;
                }
            }
            // Unspent skill points show above the message line, at y 215 for English text or 208
            // with the taller spacing.
            int count = GameData.levelUps;
            if (count > 0) {
                int gap = 9;
                if (isNonEnglish) {
                    gap = lineHeight;
                }
                MathUtil.drawText(
                        graphics,
                        "" + count + wordSpace + toUseMsg,
                        2,
                        bottomY - footerHeight - margin - charHeight - fontHeight - gap - 2,
                        Graphics.TOP | Graphics.LEFT,
                        false);
            }
            // The HUD panel starts at y 72, with the rank icon and the hero's level number on its
            // left.
            graphics.drawImage(hudImage, 2, bottomY - groundOffset
                    + footerHeight + margin + 2,
                    Graphics.TOP | Graphics.LEFT);
            BattleUnit.rankSprite.paint(graphics, 0, 0, 3,
                    bottomY - groundOffset
                            + footerHeight
                            + margin + 2 + 1, false);
            MathUtil.drawNumber(graphics, BattleUnit.unitTypes[0].level,
                    6, bottomY - groundOffset + footerHeight + margin + 2
                            + 9 + 1,
                    Graphics.TOP | Graphics.HCENTER);
            graphics.setColor(0);
            int hpFill;
            // The bar width is recomputed only when HP or max HP changed, and is capped at 80
            // pixels.
            if (cachedHp == battleState.hp && cachedMaxHp == battleState.maxHp) {
                hpFill = cachedHpBarWidth;
            } else {
                int hpPerPixel = FixedPoint.mulDiv(battleState.maxHp,
                        80);
                hpFill = FixedPoint.mulDiv(battleState.hp, hpPerPixel);
                if (hpFill > 80) {
                    hpFill = 80;
                }
                cachedHp = battleState.hp;
                cachedMaxHp = battleState.maxHp;
                cachedHpBarWidth = hpFill;
            }
            // The bar image is already full; a black rectangle covers the empty part from x 13 +
            // fill to 93, and the numbers are centred on top.
            if (battleState.hp >= 0) {
                graphics.fillRect(13 + hpFill, bottomY - groundOffset
                        + footerHeight + margin + 2 + 2,
                        80 - hpFill, hpBarHeight);
                MathUtil.drawText(
                        graphics,
                        battleState.hp + "/"
                                + battleState.maxHp,
                        13 + 80 / 2,
                        bottomY - groundOffset + footerHeight + margin + 2 + 1
                                - 2,
                        Graphics.TOP | Graphics.HCENTER, true);
            }
            // Stamina bar, six pixels below the HP bar, with the same caching and covering.
            int staminaFill;
            if (cachedStamina == battleState.stamina
                    && cachedMaxStamina == battleState.maxStamina) {
                staminaFill = cachedStaminaBarWidth;
            } else {
                int staminaPerPixel = FixedPoint.mulDiv(
                        battleState.maxStamina, 80);
                staminaFill = FixedPoint.mulDiv(battleState.stamina, staminaPerPixel);
                if (staminaFill > 80) {
                    staminaFill = 80;
                }
                cachedStamina = battleState.stamina;
                cachedMaxStamina = battleState.maxStamina;
                cachedStaminaBarWidth = staminaFill;
            }
            if (battleState.stamina >= 0) {
                graphics.fillRect(13 + staminaFill, bottomY - groundOffset
                        + footerHeight + margin + 2
                        + 2 + 5 + 1,
                        80 - staminaFill, hpBarHeight);
                MathUtil.drawText(
                        graphics,
                        battleState.stamina
                                + "/"
                                + battleState.maxStamina,
                        13 + 80 / 2,
                        bottomY - groundOffset + footerHeight + margin + 2
                                + 5 + 1 + 1 - 2,
                        Graphics.TOP | Graphics.HCENTER, true);
            }
            // skill slots along the bottom right, with the remaining cooldown in seconds
            if (BattleUnit.unitTypes[0].skills != null) {
                // Skill slots sit right-aligned, 18 pixels apart: with four slots, slot 0 is at x
                // 168 and slot 3 at 222.
                int length = BattleUnit.unitTypes[0].skills.length;
                for (int slot = 0; slot < length; slot++) {
                    // Frame 4 marks an empty or cooling slot and frame 0 a ready one.
                    if (BattleUnit.unitTypes[0].skills[slot].id == 0) {
                        MenuSlot.slotFrame.paint(graphics, 4, 0, screenWidth - 18
                                * (length - slot),
                                bottomY - groundOffset + footerHeight
                                        + margin + 1,
                                false);
                    } else {
                        if (BattleUnit.unitTypes[0].skills[slot].ready) {
                            MenuSlot.slotFrame.paint(graphics, 0, 0, screenWidth - 18
                                    * (length - slot),
                                    bottomY - groundOffset + footerHeight
                                            + margin + 1,
                                    false);
                        } else {
                            MenuSlot.slotFrame.paint(graphics, 4, 0, screenWidth - 18
                                    * (length - slot),
                                    bottomY - groundOffset + footerHeight
                                            + margin + 1,
                                    false);
                        }
                        // The skill's icon is drawn by its node index, with its bound key number
                        // at the slot's corner.
                        int potIndex = BattleUnit.unitTypes[0].skills[slot].nodeIndex;
                        GameData.potAnims.paint(graphics, potIndex, 0, screenWidth - 18
                                        * (length - slot) + 1,
                                bottomY - groundOffset + footerHeight + margin + 1 + 1,
                                false);
                        MathUtil.drawNumber(graphics, BattleUnit.unitTypes[0].skills[slot].boundKey,
                                screenWidth - 18 * (length - slot) + 14,
                                bottomY - groundOffset + footerHeight + margin + 1 + 2,
                                Graphics.TOP | Graphics.RIGHT);
                        if (!BattleUnit.unitTypes[0].skills[slot].ready) {
                            long elapsed = System.currentTimeMillis()
                                    - BattleUnit.unitTypes[0].skills[slot].lastUseTime;
                            if (elapsed < BattleUnit.unitTypes[0].skills[slot].cooldownMs) {
                                // Shows whole seconds rounded up: 2300 ms left shows 3. The node's
                                // cooldownLeft is kept in step for the skill board.
                                long remain = BattleUnit.unitTypes[0].skills[slot].cooldownMs
                                        - elapsed;
                                GameData.potNodes[potIndex].cooldownLeft = remain;
                                MathUtil.drawNumber(
                                        graphics,
                                        (int) (remain / 1000L + 1L),
                                        screenWidth
                                                - 18
                                                * (length - slot) + 8,
                                        bottomY
                                                - groundOffset
                                                + footerHeight
                                                + margin + 1 + 16
                                                - 2 + 1,
                                        Graphics.TOP
                                                | Graphics.HCENTER);
                            } else {
                                // The skill becomes ready here, while the battle view is drawn;
                                // readiness is only restored when the cooldown is checked during
                                // painting.
                                BattleUnit.unitTypes[0].skills[slot].ready = true;
                                GameData.potNodes[potIndex].cooldownTotal = 0L;
                                GameData.potNodes[potIndex].cooldownLeft = 0L;
                            }
                        }
                    }
                }
            } else {
                int length = 4; // the hero's four skill slots (TileMap.applyPotions)
                for (int slot = 0; slot < length; slot++) {
                    MenuSlot.slotFrame.paint(graphics, 4, 0, screenWidth - 18
                                    * (length - slot),
                            bottomY - groundOffset + footerHeight + margin + 1,
                            false);
                }
            }
            // Charge bar above the message line: fills toward 50 pixels over moveDelay * timeScale
            // ms, then turns off.
            if (isPlaying) {
                long elapsed = System.currentTimeMillis() - lastTick;
                int fillW;
                if (elapsed < moveDelay * timeScale) {
                    fillW = FixedPoint.mulDiv((int) elapsed,
                            FixedPoint.mulDiv((int) moveDelay, 50));
                    if (fillW > 50) {
                        fillW = 50;
                    }
                } else {
                    isPlaying = false;
                    fillW = 50;
                }
                // The charge frame, its lighter top and left edges, and the fill are drawn in
                // three colours.
                graphics.setColor(15645474);
                graphics.drawRect((screenWidth - 50 - 2) / 2,
                        bottomY - footerHeight
                                - margin
                                - charHeight - fontHeight - 2 - 4,
                        50 + 1, 3);
                graphics.setColor(14522658);
                graphics.drawLine((screenWidth - 50 - 2) / 2,
                        bottomY - footerHeight - margin
                                - charHeight - fontHeight
                                - 2 - 4, (screenWidth - 50 - 2) / 2 + 50 + 1,
                        bottomY - footerHeight - margin
                                - charHeight - fontHeight - 2 - 4);
                graphics.drawLine((screenWidth - 50 - 2) / 2,
                        bottomY - footerHeight - margin
                                - charHeight - fontHeight - 2
                                - 4, (screenWidth - 50 - 2) / 2, bottomY
                                - footerHeight - margin - charHeight - fontHeight - 2 - 4 + 2 + 1);
                graphics.setColor(14505250);
                graphics.fillRect((screenWidth - 50 - 2) / 2 + 1,
                        bottomY - footerHeight - margin
                                - charHeight
                                - fontHeight - 2 - 4 + 1,
                        fillW, 2);
            }
            // Exp bar across the screen at y 226: the fill is scaled against the next level's
            // expTable entry and capped at 238 pixels, cached like the other bars.
            int expFill;
            if (cachedExp == BattleUnit.unitTypes[0].exp
                    && cachedLevel == BattleUnit.unitTypes[0].level) {
                expFill = cachedExpBarWidth;
            } else {
                int expPerPixel = FixedPoint.mulDiv(mapState.expTable[BattleUnit.unitTypes[0].level - 1], screenWidth - 2);
                expFill = FixedPoint
                        .mulDiv(BattleUnit.unitTypes[0].exp,
                                expPerPixel);
                if (expFill > screenWidth - 2) {
                    expFill = screenWidth - 2;
                }
                cachedExp = BattleUnit.unitTypes[0].exp;
                cachedLevel = BattleUnit.unitTypes[0].level;
                cachedExpBarWidth = expFill;
            }
            graphics.setColor(0x666666);
            graphics.drawRect(0, bottomY - footerHeight - margin - charHeight
                    - fontHeight, screenWidth - 1, 3);
            graphics.setColor(0x999999);
            graphics.drawLine(0, bottomY - footerHeight - margin - charHeight
                    - fontHeight, screenWidth - 1, bottomY - footerHeight - margin
                    - charHeight - fontHeight);
            graphics.drawLine(0, bottomY - footerHeight - margin - charHeight
                    - fontHeight, 0, bottomY - footerHeight - margin
                    - charHeight - fontHeight + 3);
            graphics.setColor(48059);
            graphics.fillRect(1, bottomY - footerHeight - margin - charHeight
                    - fontHeight + 1,
                    expFill, 2);
            // dialog box; each line is revealed by widening the clip
            if (mapState.waitingDialog) {
                // Dialog box: two lines revealed in turn by widening a clip rectangle from x 28.
                graphics.setFont(bodyFont);
                graphics.setColor(0xFFFFFF);
                graphics.drawImage(dialogBoxImage, centerX, bottomY + 8 - 24 - 24,
                        Graphics.TOP | Graphics.HCENTER);
                MathUtil.drawImage(graphics, dialogBoxImage, centerX, bottomY + 8 - 24,
                        Graphics.TOP | Graphics.HCENTER, 3);
                graphics.setColor(0xFFFFFF);
                // Stage 1 reveals the first line; once the width reaches 184 it resets, marks the
                // stage as 2 and starts the second line.
                if (mapState.stage == 1) {
                    graphics.setClip(centerX - 100 + 8,
                            bottomY + 8 - 48 + 4, textRevealWidth, cellPad);
                }
                if (mapState.stage > 0) {
                    MathUtil.drawText(graphics,
                            mapState.scenarios[mapState.sceneIndex].texts[0],
                            centerX - 100 + 8, bottomY + 8 - 48 + 4, Graphics.TOP
                                    | Graphics.LEFT, false);
                }
                if (mapState.stage == 1) {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    if (textRevealWidth < 100 + 42 + 42) {
                        textRevealWidth += textRevealStep;
                    } else if (textRevealWidth >= 100 + 42 + 42) {
                        textRevealWidth = 0;
                        mapState.stage = 2;
                        mapState.dialogFlag = 1;
                    }
                }
                // dialogFlag 1 reveals the second line the same way and becomes 2 when done; the
                // fire key can jump both straight to done.
                if (mapState.dialogFlag == 1) {
                    graphics.setClip(centerX - 100 + 8, bottomY + 8 - 48 + 4
                            + cellPad, textRevealWidth, cellPad);
                }
                if (mapState.dialogFlag > 0) {
                    MathUtil.drawText(graphics,
                            mapState.scenarios[mapState.sceneIndex].texts[1],
                            centerX - 100 + 8, bottomY + 8 - 48 + 4 + cellPad,
                            Graphics.TOP | Graphics.LEFT, false);
                }
                if (mapState.dialogFlag == 1) {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    if (textRevealWidth < 100 + 42 + 42) {
                        if (mapState.stage == 2) {
                            textRevealWidth += textRevealStep;
                        }
                    } else if (textRevealWidth >= 100 + 42 + 42) {
                        textRevealWidth = 0;
                        mapState.stage = 2;
                        mapState.dialogFlag = 2;
                    }
                }
                // The hero's portrait is shown when the current scene's speaker is a hero.
                if (mapState.isHeroId(
                        mapState.scenarios[mapState.sceneIndex].actorId)) {
                    graphics.drawImage(headImage, centerX - 120, bottomY + 8
                            - 24 - 24 - 60, Graphics.TOP | Graphics.LEFT);
                }
                // The continue marker shows only once both lines are fully revealed.
                if (mapState.stage == 2 && mapState.dialogFlag == 2) {
                    bannerVisible = true;
                } else {
                    bannerVisible = false;
                }
                graphics.drawImage(exitImage, centerX, bottomY + 8 - 13,
                        Graphics.TOP | Graphics.HCENTER);
            } else if (bannerVisible) {
                bannerVisible = false;
            }
            // The area-intro banner shows action slot + 1 of the title sprite and the area-over
            // banner action 0, both centred above the view.
            if (gamePhase == SCREEN_LOADING) {
                bannerSprite.paint(graphics, mapState.currentSlot + 1, 0, centerX - 50,
                        bottomY - groundOffset / 2 - 9, false);
            }
            if (gamePhase == modeGame) {
                bannerSprite.paint(graphics, 0, 0, centerX - 50, bottomY
                        - groundOffset / 2 - 9, false);
            }
            if (bannerVisible) {
                bannerTimer.draw(graphics, centerX + 100 + 20 - 10 - 18, bottomY
                        + 8 - 10 - 13);
            }
            if (confirmBuy) {
                effectPlayer.draw(graphics, centerX + 100 + 20 - 10 - 18, bottomY
                        - groundOffset / 2 - 8);
            }
            graphics.setColor(0xFFFFFF);
            // Soft-key labels are hidden during the auto-return countdown and the area-over
            // banner.
            if (!autoReturn && gamePhase != modeGame) {
                MathUtil.drawText(graphics, dialogTitle2,
                        2, screenHeight - lineHeight - 2,
                        Graphics.TOP | Graphics.LEFT, false);
                MathUtil.drawText(graphics, dialogBody,
                        screenWidth - 2, screenHeight
                                - lineHeight - 2,
                        Graphics.TOP | Graphics.RIGHT,
                        false);
            }
            if (autoReturn) {
                // Countdown in whole seconds: 10000 ms less 3200 elapsed shows 6 + 1 = 7. At zero
                // the hero gets state 8 and the area-over phase starts.
                long elapsed = System.currentTimeMillis() - autoReturnStart;
                if (elapsed < autoReturnLength) {
                    long remain = (autoReturnLength - elapsed) / 1000L
                            + 1L;
                    MathUtil.drawText(graphics, remain
                            + "秒后自动回城", centerX, bottomY
                                    - groundOffset / 2 - lineHeight / 2,
                            Graphics.TOP | Graphics.HCENTER, false);
                } else {
                    autoReturn = false;
                    battleState.state = 8;
                    setScreenState(modeGame);
                }
            }
            if (blinking && mapState.currentSlot == 0) {
                // Tutorial hint in area 0, visible while the elapsed half-seconds count is even,
                // so 500 ms on and 500 ms off.
                if ((System.currentTimeMillis() - blinkStart) / 500L % 2L == 0L) {
                    MathUtil.drawText(graphics,
                            blinkFrames[blinkIndex], centerX, bottomY
                                    - groundOffset / 2 - lineHeight / 2,
                            Graphics.TOP | Graphics.HCENTER, false);
                }
                // 2000 ms after the last step, the hints stop and their state resets.
                if (blinkDone
                        && System.currentTimeMillis() - blinkEnd > 2000L) {
                    blinkIndex = 0;
                    blinking = false;
                    blinkDone = false;
                }
            }
        }
        if (state == SCREEN_MENU2) {
            // Nothing is drawn for a menu screen until its labels exist.
            if (menuItemNames == null) {
                return;
            }
            graphics.setFont(bodyFont);
            graphics.setColor(0xFFFFFF);
            // Button menus: panel, title, then each button in its normal, focused or disabled
            // image with its label centred.
            if (currentMode == MODE_MAIN_MENU || currentMode == MODE_GAME_MENU
                    || currentMode == MODE_BUY_MENU) {
                drawPanel(graphics, 0, 0, 0);
                graphics.setColor(0xFFFFFF);
                String title = mainMenuTitle;
                if (currentMode == MODE_GAME_MENU) {
                    title = gameMenuTitle;
                } else if (currentMode == MODE_BUY_MENU) {
                    title = buyServiceText;
                }
                MathUtil.drawText(graphics, title, centerX, cursorY, Graphics.TOP
                        | Graphics.HCENTER, false);
                for (int row = 0; row < cellRows; row++) {
                    for (int col = 0; col < cellCols; col++) {
                        int cellX = cellGrid[row][col].x;
                        int cellY = cellGrid[row][col].y;
                        if (cellX != 0 && cellY != 0) {
                            if (row == menuCursorRow && col == cursorCol) {
                                // The state written here is read by the soft-key logic below and
                                // by later key handling.
                                cellGrid[row][col].state = 1;
                                graphics.drawImage(buttonFocused,
                                        centerX,
                                        cellY + cursorY, Graphics.TOP
                                        | Graphics.HCENTER);
                            } else if (cellGrid[row][col].enabled) {
                                cellGrid[row][col].state = 0;
                                graphics.drawImage(buttonEnabled,
                                        centerX,
                                        cellY + cursorY, Graphics.TOP
                                        | Graphics.HCENTER);
                            } else {
                                cellGrid[row][col].state = 2;
                                graphics.drawImage(buttonDisabled,
                                        centerX,
                                        cellY + cursorY, Graphics.TOP
                                        | Graphics.HCENTER);
                            }
                            // Label y inside the button is 5 pixels for English and 3 otherwise.
                            int textOff = 5;
                            if (isNonEnglish) {
                                textOff = 3;
                            }
                            MathUtil.drawText(graphics, menuItemNames[row],
                                    centerX,
                                    cursorY + cellY + textOff, Graphics.TOP
                                    | Graphics.HCENTER, false);
                            // In the buy list, a disabled (completed) track shows the marker text
                            // to the right of its button.
                            if (currentMode == 203
                                    && !cellGrid[row][col].enabled) {
                                MathUtil.drawText(graphics,
                                        marker, centerX + 60 + 2, cursorY
                                                + cellY + textOff, Graphics.TOP
                                        | Graphics.LEFT, false);
                            }
                        }
                    }
                }
                // Scroll bar for menus other than the buy list: end caps at top and bottom and the
                // thumb at cursorX.
                if (currentMode != 203) {
                    MathUtil.drawImage(graphics, cursorSmall,
                            centerX + 100 - 10 - 11,
                            cursorY + 16 + 2, Graphics.TOP | Graphics.LEFT, 1);
                    graphics.drawImage(
                            cursorSmall,
                            centerX + 100 - 10 - 11,
                            bottomY - 10 - 9,
                            Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(
                            cursorArrow,
                            centerX + 100 - 10 - 11,
                            cursorY + 16 + 2 + 9 + 2
                                    + cursorX, Graphics.TOP | Graphics.LEFT);
                }
            }
            // Config: two setting rows with their current values and a pair of arrows around the
            // focused value.
            if (currentMode == MODE_CONFIG) {
                drawPanel(graphics, 0, 0, 0);
                graphics.setColor(0xFFFFFF);
                MathUtil.drawText(graphics, mainMenuConfig,
                        centerX, cursorY, Graphics.TOP | Graphics.HCENTER,
                        false);
                MathUtil.drawText(graphics, configAudio, centerX
                        + 8, cursorY + 80, Graphics.TOP | Graphics.RIGHT, false);
                String audioText = configOff;
                if (audioSetting == 1) {
                    audioText = configOn;
                }
                MathUtil.drawText(graphics, audioText, centerX + 8
                        + 24 + 8, cursorY + 80, Graphics.TOP
                        | Graphics.HCENTER, false);
                MathUtil.drawText(graphics, configSpeed, centerX + 8, cursorY
                        + 80 + 20, Graphics.TOP | Graphics.RIGHT, false);
                String speedText = configFast;
                if (textSpeedSetting == 1) {
                    speedText = configSlow;
                }
                MathUtil.drawText(graphics, speedText, centerX + 8
                        + 24 + 8, cursorY + 80 + 20, Graphics.TOP
                        | Graphics.HCENTER, false);
                // The arrows follow focusIndex, 20 pixels per row.
                prevPageArrow.draw(graphics, centerX + 12, cursorY + 82 + 20
                        * focusIndex);
                nextPageArrow.draw(graphics,
                        centerX + 12 + 40, cursorY + 82 + 20 * focusIndex);
            }
            if (currentMode == MODE_POINTS) {
                drawPanel(graphics, 0, 0, 0);
                graphics.setColor(0xFFFFFF);
                // Points page 0: right after an area it shows this run's score, the area best and
                // the total; otherwise the best score of every area.
                if (currentStage == 0) {
                    MathUtil.drawText(
                            graphics,
                            battleBestScoreLabel,
                            centerX,
                            cursorY + 12,
                            Graphics.TOP | Graphics.HCENTER, false);
                    if (hasSubMenu) {
                        MathUtil.drawText(
                                graphics,
                                statLabels[0] + levelScore,
                                centerX,
                                cursorY + 12 + 2 * cellPad,
                                Graphics.TOP | Graphics.HCENTER, false);
                        MathUtil.drawText(graphics, statLabels[1] +
                                        game.levelStars[8 + mapState.currentSlot], centerX,
                                cursorY + 12 + 3 * cellPad,
                                Graphics.TOP | Graphics.HCENTER, false);
                        MathUtil.drawText(graphics, statLabels[2] + playerId, centerX,
                                cursorY + 12 + 4 * cellPad, Graphics.TOP
                                        | Graphics.HCENTER, false);
                    } else {
                        for (int row = 0; row < areaNamesList.length; row++) {
                            MathUtil.drawText(graphics, areaNamesList[row],
                                    centerX - 5,
                                    cursorY + 12 + (row + 2) * cellPad,
                                    Graphics.TOP | Graphics.RIGHT, false);
                            MathUtil.drawText(
                                    graphics,
                                    "" + game.levelStars[8 + row],
                                    centerX + 25,
                                    cursorY + 12 + (row + 2) * cellPad,
                                    Graphics.TOP | Graphics.LEFT, false);
                        }
                    }
                } else if (currentStage == 1) {
                    // Page 1 shows the total and its info text; page 2 the two link entries; page
                    // 3 the rule lines.
                    MathUtil.drawText(graphics, qqPointsLabel,
                            centerX, cursorY + 12, Graphics.TOP
                                    | Graphics.HCENTER, false);
                    MathUtil.drawText(graphics, pointsInfoText[0] + playerId,
                            centerX, cursorY + 12 + 2 * cellPad, Graphics.TOP
                                    | Graphics.HCENTER, false);
                    for (int row = 1; row < pointsInfoText.length; row++) {
                        MathUtil.drawText(graphics, pointsInfoText[row],
                                centerX, cursorY + 12 + (row + 3) * cellPad,
                                Graphics.TOP
                                        | Graphics.HCENTER, false);
                    }
                } else if (currentStage == 2) {
                    MathUtil.drawText(graphics, qqPkLabel,
                            centerX, cursorY + 12, Graphics.TOP
                                    | Graphics.HCENTER, false);
                    for (int row = 0; row < loginMenuItems.length; row++) {
                        MathUtil.drawText(graphics, loginMenuItems[row],
                                centerX,
                                cursorY + 12 + (row + 2) * cellPad, Graphics.TOP
                                        | Graphics.HCENTER, false);
                    }
                } else if (currentStage == 3) {
                    MathUtil.drawText(graphics, pointsRulesLabel,
                            centerX, cursorY + 12, Graphics.TOP
                                    | Graphics.HCENTER, false);
                    for (int row = 0; row < scoreRuleLines.length; row++) {
                        MathUtil.drawText(graphics,
                                scoreRuleLines[row], centerX, cursorY + 12 + (row + 2)
                                        * cellPad, Graphics.TOP | Graphics.HCENTER,
                                false);
                    }
                } else if (currentStage == 4) {
                    // Page 4 shows the typed digits in red (0xBB0000) above help lines.
                    graphics.setColor(12255232);
                    MathUtil.drawText(graphics, qqNumberPrefix
                            + inputBuffer, centerX, cursorY + 12, Graphics.TOP
                            | Graphics.HCENTER, false);
                    graphics.setColor(0xFFFFFF);
                    for (int row = 0; row < qqHelpLines.length; row++) {
                        MathUtil.drawText(graphics, qqHelpLines[row],
                                centerX, cursorY + 12 + (row + 2)
                                        * cellPad, Graphics.TOP
                                        | Graphics.HCENTER, false);
                    }
                } else if (currentStage == 5) {
                    MathUtil.drawText(graphics, uploadOkText, centerX, cursorY + 12
                            + 2 * cellPad, Graphics.TOP | Graphics.HCENTER, false);
                } else if (currentStage == 6) {
                    MathUtil.drawText(graphics, uploadFailText, centerX, cursorY + 12
                            + 2 * cellPad, Graphics.TOP | Graphics.HCENTER, false);
                } else if (currentStage == 7) {
                    MathUtil.drawText(graphics, smsCrackingText, centerX,
                            cursorY + 12 + 2 * cellPad, Graphics.TOP
                                    | Graphics.HCENTER, false);
                    // Page 7 waits for the request and moves to page 5 on success or 6 on failure
                    // once lastScreen reports it.
                    if (lastScreen == 1) {
                        lastScreen = -1;
                        currentStage = 5;
                    } else if (lastScreen == 0) {
                        lastScreen = -1;
                        currentStage = 6;
                    }
                }
                // Info pages 0 to 3 get arrows and an n/4 indicator; the others have none.
                if (currentStage < 4) {
                    if (currentStage != 0) {
                        hasPrevPage = true;
                    } else {
                        hasPrevPage = false;
                    }
                    if (currentStage != 3) {
                        hasNextPage = true;
                    } else {
                        hasNextPage = false;
                    }
                    MathUtil.drawText(
                            graphics,
                            currentStage + 1 + "/4",
                            centerX,
                            cursorY,
                            Graphics.TOP | Graphics.HCENTER, true);
                } else {
                    hasPrevPage = false;
                    hasNextPage = false;
                }
            }
            if (currentMode == MODE_HELP) {
                drawPanel(graphics, 0, 0, 0);
                graphics.setColor(0xFFFFFF);
                // Help shows one page of infoPanels[0] at a time: lines whose index is a multiple
                // of 10 are centred as headings, the others left-aligned at x 30.
                int start = infoPanels[0].page
                        * infoPanels[0].pageSize;
                int end = start + infoPanels[0].pageSize;
                if (end > infoPanels[0].lines.length) {
                    end = infoPanels[0].lines.length;
                }
                for (int item = start; item < end; item++) {
                    if (item % 10 == 0) {
                        MathUtil.drawText(graphics,
                                infoPanels[0].lines[item], centerX, cursorY
                                        + 12 + (item - start) * cellPad,
                                Graphics.TOP | Graphics.HCENTER, false);
                    } else {
                        MathUtil.drawText(graphics,
                                infoPanels[0].lines[item], centerX - 100 + 10,
                                cursorY + 12 + (item - start) * cellPad,
                                Graphics.TOP | Graphics.LEFT, false);
                    }
                }
                if (infoPanels[0].page != 0) {
                    hasPrevPage = true;
                } else {
                    hasPrevPage = false;
                }
                if (infoPanels[0].page != infoPanels[0].pageCount - 1) {
                    hasNextPage = true;
                } else {
                    hasNextPage = false;
                }
                MathUtil.drawText(graphics,
                        infoPanels[0].page + 1
                                + "/"
                                + infoPanels[0].pageCount,
                        centerX, cursorY, Graphics.TOP
                                | Graphics.HCENTER,
                        true);
            }
            if (currentMode == MODE_ABOUT) {
                drawPanel(graphics, 0, 0, 0);
                graphics.setColor(0xFFFFFF);
                // About draws every line of panel 2 offset by the scroll position, clipped to a
                // 170-pixel area so lines only show inside the frame.
                pageTexts = null;
                pageTexts = infoPanels[1].lines;
                graphics.setClip(0, bottomY - groundOffset
                        + footerHeight + margin + 2,
                        screenWidth, 170);
                for (int row = 0; row < pageTexts.length; row++) {
                    MathUtil.drawText(graphics, pageTexts[row],
                                centerX, hudY + row * cellPad,
                            Graphics.TOP | Graphics.HCENTER, false);
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
            }
            if (currentMode == MODE_NEW_GAME) {
                drawPanel(graphics, 0, 0, 0);
                graphics.setColor(0xFFFFFF);
                // New-game preview: portrait and fixed starting stats, level 1 with 12, 6, 6 and
                // 8.
                graphics.drawImage(headImage, centerX,
                        cursorY + 18, Graphics.TOP | Graphics.HCENTER);
                MathUtil.drawText(graphics,
                        levelLabel + colon + 1,
                        centerX,
                        cursorY + 18 + 50 + 20, Graphics.TOP
                        | Graphics.HCENTER, false);
                MathUtil.drawText(graphics, attackLabel
                                + colon + 12,
                        centerX, cursorY + 18 + 50 + 20 + cellPad
                                * 1,
                        Graphics.TOP | Graphics.HCENTER, false);
                MathUtil.drawText(graphics, defenceLabel
                                + colon + 6,
                        centerX, cursorY + 18 + 50 + 20 + cellPad
                                * 2,
                        Graphics.TOP | Graphics.HCENTER, false);
                MathUtil.drawText(graphics, staminaLabel
                        + colon + 6, centerX, cursorY + 18
                        + 50 + 20 + cellPad * 3, Graphics.TOP
                        | Graphics.HCENTER, false);
                MathUtil.drawText(graphics, intellectLabel
                        + colon + 8, centerX, cursorY + 18
                        + 50 + 20 + cellPad * 4, Graphics.TOP
                        | Graphics.HCENTER, false);
            }
            if (currentMode == MODE_STATUS) {
                drawPanel(graphics, 0, 0, 0);
                graphics.setColor(0xFFFFFF);
                graphics.drawImage(headImage, centerX,
                        cursorY, Graphics.TOP | Graphics.HCENTER);
                // Status shows five lines per page of the ten built by changeState, with a page
                // indicator under the portrait.
                int start = infoScroll * listPageSize;
                int end = start + listPageSize;
                if (end > hintLines.length) {
                    end = hintLines.length;
                }
                for (int item = start; item < end; item++) {
                    MathUtil.drawText(graphics, hintLines[item],
                            centerX, cursorY + 18 + 50 + 20 + (item - start) * cellPad,
                            Graphics.TOP | Graphics.HCENTER, false);
                }
                if (infoScroll != 0) {
                    hasPrevPage = true;
                } else {
                    hasPrevPage = false;
                }
                if (infoScroll != listPageCount - 1) {
                    hasNextPage = true;
                } else {
                    hasNextPage = false;
                }
                MathUtil.drawText(graphics,
                        infoScroll + 1 + "/"
                                + listPageCount,
                        centerX, cursorY + 60, Graphics.TOP
                        | Graphics.HCENTER,
                        true);
            }
            if (currentMode == 204) {
                drawPanel(graphics, 0, 0, 0);
                graphics.setColor(0xFFFFFF);
                String s = "";
                String[] lines = {""};
                // Steps still needed for this track; it shows only while positive.
                int pageCount = levelUnlockLimits[currentTrack]
                        - game.levelStars[currentTrack];
                // buyCount 0 to 7 picks a track's info page; 8 to 11 show request progress.
                switch (buyCount) {
                    case 0:
                        lines = coinHintLines;
                        break;
                    case 1:
                        lines = skillHintLines;
                        break;
                    case 2:
                        lines = doubleCoinHintLines;
                        break;
                    case 3:
                        lines = doubleExpHintLines;
                        break;
                    case 4:
                        lines = bossHintLines;
                        break;
                    case 5:
                        lines = saveHintLines;
                        break;
                    case 6:
                        lines = levelUpHintLines;
                        break;
                    case 7:
                        lines = retryHintLines;
                        break;
                    case 8:
                        s = smsCrackingText2;
                        // A reported success counts one step for the track and saves. If the track
                        // still needs steps, the next request goes out at once.
                        if (lastScreen == 1) {
                            lastScreen = -1;
                            game.levelStars[currentTrack]++;
                            game.saveConfig();
                            pendingLevel++;
                            buyCount = 10;
                            pauseRepaint();
                            if (game.levelStars[currentTrack] < levelUnlockLimits[currentTrack]) {
                                buyCount = 8;
                                pauseRepaint();
                                sendRequest(null, messageA);
                            } else {
                                // A completed track grants its reward. Tracks 0, 1 and 7 reset
                                // their step count to 0, so they can be bought again; the others
                                // stay at their limit, which later disables their buy-list row.
                                buyCount = 11;
                                switch (currentTrack) {
                                    case 0: {
                                        // Track 0: 20000 gold, one skill point, and items 506 and
                                        // 507.
                                        game.levelStars[currentTrack] = 0;
                                        BattleUnit.unitTypes[0].gold += 20000;
                                        GameData hero = BattleUnit.unitTypes[0];
                                        hero.levelUps++;
                                        addUnit(506);
                                        addUnit(507);
                                        break;
                                    }
                                    case 1: {
                                        // Track 1: five skill points, 4000 gold, and items 506 and
                                        // 507.
                                        game.levelStars[currentTrack] = 0;
                                        GameData hero = BattleUnit.unitTypes[0];
                                        hero.levelUps += 5;
                                        BattleUnit.unitTypes[0].gold += 4000;
                                        addUnit(506);
                                        addUnit(507);
                                        break;
                                    }
                                    // Tracks 2 and 3 add two each of items 502 and 503.
                                    case 2:
                                        addUnit(502);
                                        addUnit(502);
                                        addUnit(503);
                                        addUnit(503);
                                        break;
                                    case 3:
                                        addUnit(502);
                                        addUnit(502);
                                        addUnit(503);
                                        addUnit(503);
                                        break;
                                    case 4:
                                        // Track 4 adds items 7 and 313.
                                        addUnit(7);
                                        addUnit(313);
                                        break;
                                    case 5:
                                        // Tracks 5 and 6 add 2000 gold and items 506 and 507.
                                        BattleUnit.unitTypes[0].gold += 2000;
                                        addUnit(506);
                                        addUnit(507);
                                        break;
                                    case 6:
                                        BattleUnit.unitTypes[0].gold += 2000;
                                        addUnit(506);
                                        addUnit(507);
                                        break;
                                    case 7:
                                        // Track 7 resets its count and adds items 506, 507, 502
                                        // and 503.
                                        game.levelStars[currentTrack] = 0;
                                        addUnit(506);
                                        addUnit(507);
                                        addUnit(502);
                                        addUnit(503);
                                        break;
                                    default:
                                        break;
                                }

                                // The reward is saved straight to record slot 2.
                                mapState.saveSlot(2);
                            }
                        } else if (lastScreen == 0) {
                            // A reported failure shows the retry page.
                            lastScreen = -1;
                            buyCount = 9;
                        }
                        break;
                    case 9:
                        // The failure message names step pendingLevel + 1, the one that failed;
                        // the success message names pendingLevel, the one just done.
                        s = ordinalPrefix + (pendingLevel + 1)
                                + smsCrackSuffix + failText;
                        break;
                    case 10:
                        s = ordinalPrefix + pendingLevel
                                + smsCrackSuffix + stageSuffixC;
                        break;
                    case 11:
                        s = allCrackedText;
                        break;
                    default:
                        break;
                }

                // Info pages list their lines from the top and the steps still needed near the
                // bottom.
                if (buyCount < 8) {
                    for (int col = 0; col < lines.length; col++) {
                        MathUtil.drawText(graphics,
                                lines[col], centerX, cursorY + col * cellPad,
                                Graphics.TOP | Graphics.HCENTER, false);
                    }
                    if (pageCount > 0) {
                        MathUtil.drawText(graphics,
                                coinPrefix + pageCount
                                        + coinSuffix, centerX, bottomY + 8
                                        - 4 - cellPad, Graphics.TOP
                                        | Graphics.HCENTER, false);
                    }
                } else {
                    // When a step finished during this paint, buyCount has already moved on from 8
                    // and the stale waiting line is not drawn.
                    if (s.equals(smsCrackingText2) && buyCount != 8) {
                        return;
                    }
                    MathUtil.drawText(graphics, s, centerX, cursorY + cellPad,
                            Graphics.TOP | Graphics.HCENTER, false);
                    if (buyCount == 11) {
                        MathUtil.drawText(graphics, autoSavedText,
                                centerX, bottomY + 8 - 4 - cellPad,
                                Graphics.TOP | Graphics.HCENTER, false);
                    }
                }
            }
            if (currentMode == MODE_LEVEL_COMPLETE) {
                drawPanel(graphics, 0, 0, 0);
                graphics.setColor(0xFFFFFF);
                String message = "";
                String[] lines = {""};
                // Level-complete pages: 0 names the next area, 1 reports the auto-save, and 2 to 4
                // list guide lines.
                switch (confirmIndex2) {
                    case 0:
                        message = startBattleText
                                + areaNamesList[mapState.currentSlot + 1];
                        break;
                    case 1:
                        message = autoSavedText2;
                        break;
                    case 2:
                        lines = skillGuideLines;
                        break;
                    case 3:
                        lines = itemGuideLines;
                        break;
                    case 4:
                        lines = storeGuideLines;
                        break;
                    default:
                        break;
                }

                if (confirmIndex2 == 0 || confirmIndex2 == 1) {
                    MathUtil.drawText(graphics, message, centerX,
                            cursorY + cellPad, Graphics.TOP
                                    | Graphics.HCENTER, false);
                }

                if (confirmIndex2 == 2 || confirmIndex2 == 3 || confirmIndex2 == 4) {
                    for (int row = 0; row < lines.length; row++) {
                        MathUtil.drawText(graphics,
                                lines[row], centerX, cursorY + row * cellPad,
                                Graphics.TOP | Graphics.HCENTER, false);
                    }
                }
            }
            // The exit image marks the read-only screens that 0 closes.
            if (currentMode == MODE_HELP || currentMode == MODE_ABOUT
                    || currentMode == MODE_STATUS) {
                graphics.drawImage(exitImage, centerX, bottomY + 8 - 13,
                        Graphics.TOP | Graphics.HCENTER);
            }
            // Soft-key labels are rebuilt every frame from the screen's state; the key handlers
            // read whatever this paint chose.
            dialogTitle2 = "";
            dialogBody = "";
            // On a focused button the left soft key reads select when enabled. The in-game menu
            // adds the service label, plus the exit image while playing; the buy list offers back.
            if ((currentMode == MODE_MAIN_MENU || currentMode == MODE_GAME_MENU
                    || currentMode == MODE_BUY_MENU)
                    && cellGrid[menuCursorRow][cursorCol].state == 1) {
                if (cellGrid[menuCursorRow][cursorCol].enabled) {
                    dialogTitle2 = actionSelect;
                }
                if (currentMode == MODE_GAME_MENU) {
                    dialogBody = arenaRightLabel;
                    if (gamePhase == MODE_CAMPAIGN || gamePhase == MODE_SKIRMISH) {
                        graphics.drawImage(exitImage, centerX, bottomY
                                        + 8 - 13,
                                Graphics.TOP
                                        | Graphics.HCENTER);
                    }
                } else if (currentMode == MODE_BUY_MENU) {
                    dialogBody = backText;
                }
            }
            // Config and new game confirm with OK and cancel with close.
            if (currentMode == MODE_CONFIG || currentMode == MODE_NEW_GAME) {
                dialogTitle2 = actionOk;
                dialogBody = actionClose;
            }
            if (currentMode == MODE_POINTS) {
                if (currentStage == 0) {
                    dialogTitle2 = nextPageLabel;
                    dialogBody = "";
                } else if (currentStage == 1) {
                    dialogTitle2 = uploadLabel;
                    dialogBody = backLabel;
                } else if (currentStage == 2) {
                    dialogTitle2 = loginLabel;
                    dialogBody = backLabel;
                } else if (currentStage == 3) {
                    dialogTitle2 = "";
                    dialogBody = backLabel;
                } else if (currentStage == 4) {
                    dialogTitle2 = crackLabel;
                    dialogBody = backLabel;
                } else if (currentStage == 5) {
                    dialogTitle2 = "";
                    dialogBody = backLabel;
                } else if (currentStage == 6) {
                    dialogTitle2 = "";
                    dialogBody = backLabel;
                } else if (currentStage == 7) {
                    dialogTitle2 = "";
                    dialogBody = "";
                }
            }
            // Buy dialog: info pages offer confirm or cancel, the failure page offers retry, and
            // the done page only continue.
            if (currentMode == 204) {
                if (buyCount < 8) {
                    dialogTitle2 = crackText;
                    dialogBody = cancelText;
                } else if (buyCount == 9) {
                    dialogTitle2 = leftHintB;
                    dialogBody = cancelText;
                } else if (buyCount == 11) {
                    dialogTitle2 = confirmText;
                    dialogBody = "";
                }
            }
            if (currentMode == MODE_LEVEL_COMPLETE) {
                dialogTitle2 = confirmText;
                dialogBody = "";
            }
            // An open quit or leave confirmation covers the menu and changes the soft keys to OK
            // and close.
            if (askingQuit || askingLeave) {
                drawMessage(graphics, dialogText,
                        Graphics.TOP | Graphics.HCENTER, 0, 0);
                dialogTitle2 = actionOk;
                dialogBody = actionClose;
            }
            // Compared by reference with the "" literal the labels were reset to, so any other
            // empty string would still be drawn.
            if (dialogTitle2 != "") {
                MathUtil.drawText(graphics, dialogTitle2,
                        2, screenHeight - lineHeight - 2,
                        Graphics.TOP | Graphics.LEFT, false);
            }
            if (dialogBody != "") {
                MathUtil.drawText(graphics, dialogBody,
                        screenWidth - 2, screenHeight
                                - lineHeight - 2,
                        Graphics.TOP | Graphics.RIGHT,
                        false);
            }
            // Page arrows for help, points and status; status draws them 80 pixels lower, beside
            // its page indicator.
            if (currentMode == MODE_HELP || currentMode == MODE_POINTS
                    || currentMode == MODE_STATUS) {
                int offY = 0;
                if (currentMode == MODE_STATUS) {
                    offY = 80;
                }
                if (hasPrevPage) {
                    prevPageArrow.draw(graphics, centerX - 88 + 5 + 1, cursorY
                            + offY);
                }
                if (hasNextPage) {
                    nextPageArrow.draw(graphics, centerX + 88 - 5 - 12
                            - 1, cursorY + offY);
                }
            }
        }
        if (state == SCREEN_BOARD) {
            // Nothing is drawn for the board until buildMainLayout has made its cells.
            if (areaCells == null) {
                return;
            }
            // Arrows are off unless an info page below turns them on.
            hasPrevPage = false;
            hasNextPage = false;
            drawPanel(graphics, 1, 0, 0);
            graphics.setColor(0xFFFFFF);
            // Board content is clipped between boardTop (142) and just above the bottom frame; the
            // clip is set again before each draw call.
            graphics.setClip(0, boardTop, screenWidth, bottomY
                    - boardTop - 5 - 1);
            if (areaLayer == 1) {
                // The item board shows a figure behind its equipment slots.
                graphics.drawImage(iconMarkerA, centerX
                        + boardOffsetX,
                        12 + boardTop + boardOffsetY, Graphics.TOP
                        | Graphics.HCENTER);
            }
            String title = null;
            if (areaLayer == 1) {
                title = itemBoardTitle;
            } else if (areaLayer == 0) {
                title = storeBoardTitle;
            } else if (areaLayer == 2) {
                // The skill board title carries the count of unspent points.
                int count = GameData.levelUps;
                if (count > 0) {
                    title = skillBoardTitle + " - " + count;
                } else {
                    title = skillBoardTitle;
                }
            }
            MathUtil.drawText(graphics, title, centerX
                    + boardOffsetX, boardTop + boardOffsetY,
                    Graphics.TOP | Graphics.HCENTER, false);
            for (int row = 0; row < areaRows; row++) {
                graphics.setClip(0, boardTop, screenWidth, bottomY
                        - boardTop - 5 - 1);
                if (areaLayer == 1 || areaLayer == 0) {
                    // Above the first bag row (row 2 of the item board, row 4 of the store) a bag
                    // icon and the hero's gold are drawn; another icon marks the next row.
                    if (areaLayer == 1
                            && row == 2 || areaLayer == 0
                            && row == 4) {
                        int cellX = areaCells[row][0].x;
                        int cellY = areaCells[row][0].y;
                        graphics.drawImage(iconMarkerC, cellX
                                + boardOffsetX, cellY
                                - 16 + boardTop + boardOffsetY,
                                Graphics.TOP | Graphics.LEFT);
                        int cellX2 = areaCells[row][4].x;
                        graphics.drawImage(goldIcon, cellX2
                                + 16
                                - 8
                                + boardOffsetX, cellY - 16 + boardTop
                                + boardOffsetY, Graphics.TOP
                                | Graphics.LEFT);
                        MathUtil.drawNumber(graphics, BattleUnit.unitTypes[0].gold, cellX2
                                + 16
                                - 8
                                - 2
                                + boardOffsetX, cellY - 16 + 1 + 2
                                + boardTop + boardOffsetY,
                                Graphics.TOP | Graphics.RIGHT);
                    }
                    if (areaLayer == 1
                            && row == 3 || areaLayer == 0
                            && row == 5) {
                        int cellX = areaCells[row][0].x;
                        int cellY = areaCells[row][0].y;
                        graphics.drawImage(iconLeft, cellX
                                + boardOffsetX, cellY
                                - 16 + boardTop + boardOffsetY,
                                Graphics.TOP | Graphics.LEFT);
                    }
                } else if (areaLayer == 2) {
                    // The skill board draws dots under columns 1 and 2 of rows 0 and 2.
                    if (row == 0 || row == 2) {
                        int cellX = areaCells[row][1].x;
                        int cellY = areaCells[row][1].y;
                        graphics.drawImage(iconDot, cellX + 4
                                        + boardOffsetX,
                                cellY + 16 + boardTop + boardOffsetY,
                                Graphics.TOP | Graphics.LEFT);
                        int cellX2 = areaCells[row][2].x;
                        int cellY2 = areaCells[row][2].y;
                        graphics.drawImage(iconDot, cellX2 + 4
                                        + boardOffsetX,
                                cellY2 + 16 + boardTop + boardOffsetY,
                                Graphics.TOP | Graphics.LEFT);
                    }
                }
                for (int col = 0; col < areaColumns; col++) {
                    int cellX = areaCells[row][col].x;
                    int cellY = areaCells[row][col].y;
                    if (cellX != 0 && cellY != 0) {
                        // Picked (2) or highlighted (3) cells keep their state; the others show as
                        // focused, normal or disabled.
                        if (areaCells[row][col].mode != 2
                                && areaCells[row][col].mode != 3) {
                            if (row == boardCursorRow
                                    && col == boardCursorCol) {
                                areaCells[row][col].setState(1, true);
                            } else if (areaCells[row][col].enabled) {
                                areaCells[row][col].setState(0, true);
                            } else {
                                areaCells[row][col].setState(4, true);
                            }
                        }
                        graphics.setClip(0, boardTop, screenWidth, bottomY
                                - boardTop - 5 - 1);
                        areaCells[row][col].animation.draw(graphics, cellX
                                        + boardOffsetX,
                                cellY + boardTop + boardOffsetY);
                        // An item icon is drawn by setting the hero type's animator to the item's
                        // iconFrame and drawing it inside the cell.
                        if (areaCells[row][col].item != null
                                && areaCells[row][col].item.itemId != 0) {
                            int frame = areaCells[row][col].item.iconFrame;
                            BattleUnit.unitTypes[0].animator.setAction(frame, true, false);
                            graphics.setClip(0, boardTop, screenWidth, bottomY
                                    - boardTop - 5 - 1);
                            BattleUnit.unitTypes[0].animator
                                    .draw(graphics, cellX + 1
                                                    + boardOffsetX,
                                            cellY + 1 + boardTop
                                                    + boardOffsetY);
                        }
                        if (areaCells[row][col].skill != null) {
                            graphics.setClip(0, boardTop, screenWidth, bottomY
                                    - boardTop - 5 - 1);
                            // A skill cell draws its node's icon by grid index, its tier when
                            // unlocked, and its bound key when it has one.
                            GameData.potAnims.paint(
                                    graphics,
                                    row * areaColumns + col,
                                    0,
                                    cellX + 1 + boardOffsetX,
                                    cellY + 1 + boardTop + boardOffsetY,
                                    false);
                            if (areaCells[row][col].enabled) {
                                graphics.setClip(0, boardTop, screenWidth,
                                        bottomY - boardTop
                                        - 5 - 1);
                                MathUtil.drawNumber(graphics,
                                        areaCells[row][col].skill.tier, cellX - 1
                                                + boardOffsetX,
                                        cellY + 2 + boardTop
                                                + boardOffsetY,
                                        Graphics.TOP
                                                | Graphics.RIGHT);
                            }
                            if (areaCells[row][col].skill.slot > 0) {
                                graphics.setClip(0, boardTop, screenWidth,
                                        bottomY - boardTop
                                        - 5 - 1);
                                MathUtil.drawNumber(graphics,
                                        areaCells[row][col].skill.slot, cellX
                                                + 14 + boardOffsetX,
                                        cellY + 2 + boardTop
                                                + boardOffsetY,
                                        Graphics.TOP
                                                | Graphics.RIGHT);
                            }
                        }
                    }
                }
            }
            // Board scroll bar: end caps and a thumb at boardFootY.
            MathUtil.drawImage(graphics, cursorSmall, centerX
                    + 100 - 10 - 11, boardTop
                    + 16 + 2, Graphics.TOP | Graphics.LEFT, 1);
            graphics.drawImage(cursorSmall, centerX
                            + 100 - 10 - 11,
                    bottomY - 10 - 9,
                    Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(cursorArrow, centerX
                            + 100 - 10 - 11,
                    boardTop + 16 + 2
                            + 9 + 2 + boardFootY, Graphics.TOP
                            | Graphics.LEFT);
            graphics.setColor(0xFFFFFF);
            dialogTitle2 = "";
            dialogBody = "";
            // Info for the item under the cursor: name and two parts, the hero's four stats, and
            // set-bonus lines when the item belongs to a set.
            if (areaCells[boardCursorRow][boardCursorCol].item != null
                    && areaCells[boardCursorRow][boardCursorCol].item.itemId != 0) {
                areaNames[0] = areaCells[boardCursorRow][boardCursorCol].item.name;
                areaNames[1] = areaCells[boardCursorRow][boardCursorCol].item.parts[0];
                areaNames[2] = areaCells[boardCursorRow][boardCursorCol].item.parts[1];
                areaNames[4] = attackLabel + colon
                        + mapState.statValues[0];
                areaNames[5] = defenceLabel + colon
                        + mapState.statValues[1];
                areaNames[6] = staminaLabel + colon
                        + mapState.statValues[2];
                areaNames[7] = intellectLabel + colon
                        + mapState.statValues[3];
                int setId = areaCells[boardCursorRow][boardCursorCol].item.setId;
                // Sets 3 to 6 list bonuses for 2, 3 and 4 pieces: 4/6/10, 14/16/20, 24/26/30 and
                // 44/46/50 percent. Items without a set have two pages with blank bonus lines.
                if (setId > 0) {
                    actionPageCount = 3;
                    switch (setId) {
                        case 3:
                            areaNames[8] = comboInfo;
                            areaNames[9] = "2"
                                    + suitPieceText
                                    + comboDesc + 4
                                    + percentSign;
                            areaNames[10] = "3"
                                    + suitPieceText
                                    + comboDesc + 6
                                    + percentSign;
                            areaNames[11] = "4"
                                    + suitPieceText
                                    + comboDesc + 10
                                    + percentSign;
                            break;
                        case 4:
                            areaNames[8] = comboInfo;
                            areaNames[9] = "2"
                                    + suitPieceText
                                    + comboDesc + 14
                                    + percentSign;
                            areaNames[10] = "3"
                                    + suitPieceText
                                    + comboDesc + 16
                                    + percentSign;
                            areaNames[11] = "4"
                                    + suitPieceText
                                    + comboDesc + 20
                                    + percentSign;
                            break;
                        case 5:
                            areaNames[8] = comboInfo;
                            areaNames[9] = "2"
                                    + suitPieceText
                                    + comboDesc + 24
                                    + percentSign;
                            areaNames[10] = "3"
                                    + suitPieceText
                                    + comboDesc + 26
                                    + percentSign;
                            areaNames[11] = "4"
                                    + suitPieceText
                                    + comboDesc + 30
                                    + percentSign;
                            break;
                        case 6:
                            areaNames[8] = comboInfo;
                            areaNames[9] = "2"
                                    + suitPieceText
                                    + comboDesc + 44
                                    + percentSign;
                            areaNames[10] = "3"
                                    + suitPieceText
                                    + comboDesc + 46
                                    + percentSign;
                            areaNames[11] = "4"
                                    + suitPieceText
                                    + comboDesc + 50
                                    + percentSign;
                            break;
                        default:
                            break;
                    }
                } else {
                    actionPageCount = 2;
                    areaNames[8] = "";
                    areaNames[9] = "";
                    areaNames[10] = "";
                    areaNames[11] = "";
                }
                // compare the stats with the item equipped in place of the current one
                if (areaCells[boardCursorRow][boardCursorCol].mode == 2
                        && areaCells[boardCursorRow][boardCursorCol].item.isEquipment()) {
                    // While a piece of equipment is picked, stats are computed as if it replaced
                    // the one in its slot. The four "to" values are appended, then stats are
                    // recomputed from the real gear.
                    int[] coords = findAreaCoords(
                            boardCursorCol,
                            boardCursorRow, 0);
                    int equipSlot = cellIndex(coords[0], coords[1]);
                    int pickedSlot = cellIndex(boardCursorCol, boardCursorRow);
                    mapState.initPlayerStats(false, equipSlot, pickedSlot);
                    areaNames[4] += wordSpace
                            + actionSuffix
                            + wordSpace
                            + mapState.statValues[0];
                    areaNames[5] += wordSpace
                            + actionSuffix
                            + wordSpace
                            + mapState.statValues[1];
                    areaNames[6] += wordSpace
                            + actionSuffix
                            + wordSpace
                            + mapState.statValues[2];
                    areaNames[7] += wordSpace
                            + actionSuffix
                            + wordSpace
                            + mapState.statValues[3];
                    mapState.initPlayerStats(true, 0, 0);
                }
                // Shows the current page of four lines. On the first page the name is centred and
                // the rest left-aligned; later pages are all centred.
                int start = actionPage * actionPageSize;
                int end = start + actionPageSize;
                if (end > areaNames.length) {
                    end = areaNames.length;
                }
                for (int item = start; item < end; item++) {
                    if (start == 0 && item != 0) {
                        MathUtil.drawText(graphics,
                                areaNames[item], centerX - 100 + 10,
                                bottomY - groundOffset - 6 + 5 + (item - start)
                                        * cellPad, Graphics.TOP | Graphics.LEFT, false);
                    } else {
                        MathUtil.drawText(graphics,
                                areaNames[item], centerX,
                                bottomY - groundOffset - 6 + 5 + (item - start)
                                        * cellPad, Graphics.TOP | Graphics.HCENTER,
                                false);
                    }
                }
                if (actionPage != 0) {
                    hasPrevPage = true;
                } else {
                    hasPrevPage = false;
                }
                if (actionPage != actionPageCount - 1) {
                    hasNextPage = true;
                } else {
                    hasNextPage = false;
                }
                MathUtil.drawText(
                        graphics,
                        actionPage + 1 + "/" + actionPageCount,
                        centerX,
                        boardTop - 4 - 7 - 9,
                        Graphics.TOP | Graphics.HCENTER, true);
                // The first page also shows a price: the store price (values[1]) for shop rows,
                // the slot's value (values[0]) otherwise.
                if (start == 0) {
                    graphics.drawImage(
                            goldIcon,
                            centerX + 100 - 5 - 12 - 8,
                            bottomY
                                    - groundOffset
                                    + 2
                                    + 2
                                    + 4
                                    + 52,
                            Graphics.TOP | Graphics.LEFT);
                    int price;
                    if (areaLayer == 0 && boardCursorRow < 4) {
                        int cellIdx = boardCursorRow * areaColumns + boardCursorCol;
                        price = storeGoods[cellIdx].values[1];
                    } else {
                        price = BattleUnit.unitTypes[0].slots[cellIndex(boardCursorCol,
                                boardCursorRow)].values[0];
                    }
                    MathUtil.drawNumber(
                            graphics,
                            price,
                            centerX
                                    + 100
                                    - 5
                                    - 22,
                            bottomY
                                    - groundOffset
                                    + 2
                                    + 2
                                    + 5
                                    + 52,
                            Graphics.TOP | Graphics.RIGHT);
                }
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0xFFFFFF);
            // Skill cells show their description one page at a time, with an indicator and arrows.
            if (areaCells[boardCursorRow][boardCursorCol].skill != null) {
                int pageIdx = areaCells[boardCursorRow][boardCursorCol].skill.pageIndex;
                int pageTotal = areaCells[boardCursorRow][boardCursorCol].skill.pageCount;
                int start = pageIdx
                        * areaCells[boardCursorRow][boardCursorCol].skill.pageSize;
                int end = start
                        + areaCells[boardCursorRow][boardCursorCol].skill.pageSize;
                if (end > areaCells[boardCursorRow][boardCursorCol].skill.names.length) {
                    end = areaCells[boardCursorRow][boardCursorCol].skill.names.length;
                }
                for (int item = start; item < end; item++) {
                    MathUtil.drawText(
                            graphics,
                            areaCells[boardCursorRow][boardCursorCol].skill.names[item],
                            centerX - 100 + 10,
                            bottomY - groundOffset - 6 + 5 + (item - start)
                                    * cellPad,
                            Graphics.TOP | Graphics.LEFT, false);
                }
                if (pageIdx != 0) {
                    hasPrevPage = true;
                } else {
                    hasPrevPage = false;
                }
                if (pageIdx != pageTotal - 1) {
                    hasNextPage = true;
                } else {
                    hasNextPage = false;
                }
                MathUtil.drawText(
                        graphics,
                        pageIdx + 1 + "/" + pageTotal,
                        centerX,
                        boardTop - 4 - 7 - 9,
                        Graphics.TOP | Graphics.HCENTER, true);
            }
            // The picked cell under the cursor offers equip or use when it is in the bag, and
            // highlights the fitting equipment slot with state 3.
            if (areaCells[boardCursorRow][boardCursorCol].mode == 2) {
                if (areaCells[boardCursorRow][boardCursorCol].item != null
                        && areaCells[boardCursorRow][boardCursorCol].item.itemId != 0) {
                    if (areaCells[boardCursorRow][boardCursorCol].item.isEquipment()) {
                        if (boardCursorRow >= 2) {
                            dialogTitle2 = actionEquip;
                        }
                        findAreaCoords(boardCursorCol, boardCursorRow, 3);
                    } else if (areaCells[boardCursorRow][boardCursorCol].item.isConsumable()
                            && boardCursorRow >= 2) {
                        dialogTitle2 = actionUse;
                    }
                    dialogBody = actionClose;
                }
            } else if (hasSelection) {
                if (areaCells[boardCursorRow][boardCursorCol].item != null) {
                    if (areaCells[boardCursorRow][boardCursorCol].item.itemId != 0) {
                        if (boardCursorRow >= 2) {
                            dialogTitle2 = actionSwap;
                        }
                    } else if (boardCursorRow >= 2) {
                        dialogTitle2 = actionMove;
                    }
                }
                dialogBody = actionClose;
            } else {
                if (areaCells[boardCursorRow][boardCursorCol].item != null
                        && areaCells[boardCursorRow][boardCursorCol].item.itemId != 0) {
                    // With nothing picked, equipment rows offer unequip and bag rows select, both
                    // with drop.
                    if (areaLayer == 1) {
                        if (boardCursorRow < 2) {
                            dialogTitle2 = actionUnequip;
                            dialogBody = actionDrop;
                        }
                        if (boardCursorRow >= 2) {
                            dialogTitle2 = actionSelect;
                            dialogBody = actionDrop;
                        }
                    } else if (areaLayer == 0) {
                        // The store offers buy on shop rows and sell on bag rows, except in area 0
                        // for ids 5, 107, 209 and 311, the items run() strips when area 0 ends.
                        if (boardCursorRow < 4) {
                            dialogTitle2 = actionBuy;
                        } else if (mapState.currentSlot != 0
                                || areaCells[boardCursorRow][boardCursorCol].item.itemId != 5
                                && areaCells[boardCursorRow][boardCursorCol].item.itemId != 107
                                && areaCells[boardCursorRow][boardCursorCol].item.itemId != 209
                                && areaCells[boardCursorRow][boardCursorCol].item.itemId != 311) {
                            dialogTitle2 = actionSell;
                        }
                    }
                }
                // Unlocked skill nodes offer add while points remain and the tier is below
                // maxTier, and bind once a non-passive node has a tier.
                if (areaCells[boardCursorRow][boardCursorCol].skill != null
                        && areaCells[boardCursorRow][boardCursorCol].enabled) {
                    if (GameData.levelUps > 0
                            && areaCells[boardCursorRow][boardCursorCol].skill.tier < areaCells[boardCursorRow][boardCursorCol]
                            .skill.maxTier) {
                        dialogTitle2 = actionAdd;
                    }
                    if (areaCells[boardCursorRow][boardCursorCol].skill.kind != 0
                            && areaCells[boardCursorRow][boardCursorCol].skill.tier > 0) {
                        dialogBody = actionBind;
                    }
                }
            }
            graphics.drawImage(exitImage, centerX, bottomY + 8 - 13,
                    Graphics.TOP | Graphics.HCENTER);
            // Any open board box covers the soft keys. A bind prompt shows only close on the
            // right, because it is answered with keys 1, 3, 7 or 9.
            if (canRecruit || askingDrop || askingSell
                    || askingBuy || askingAddPoint || askingBind) {
                drawMessage(graphics, dialogText,
                        Graphics.TOP | Graphics.HCENTER, 0, 0);
                if (!askingBind) {
                    dialogTitle2 = actionOk;
                } else {
                    dialogTitle2 = "";
                }
                dialogBody = actionClose;
            }
            graphics.setColor(0xFFFFFF);
            if (dialogTitle2 != "") {
                MathUtil.drawText(graphics, dialogTitle2,
                        2, screenHeight
                                - lineHeight - 2,
                        Graphics.TOP | Graphics.LEFT, false);
            }
            if (dialogBody != "") {
                MathUtil.drawText(graphics, dialogBody,
                        screenWidth - 2, screenHeight
                                - lineHeight - 2,
                        Graphics.TOP | Graphics.RIGHT,
                        false);
            }
            if (hasPrevPage) {
                prevPageArrow.draw(graphics, centerX - 100 + 5 + 1, boardTop - 4 - 7 - 8);
            }
            if (hasNextPage) {
                nextPageArrow.draw(graphics, centerX + 100 - 5 - 12 - 1, boardTop - 4 - 7 - 8);
            }
        }
        if (state == SCREEN_RANKING) {
            // Nothing is drawn for the list until buildTabMenu has made its cells.
            if (rankGrid == null) {
                return;
            }
            drawPanel(graphics, 1, 0, 0);
            graphics.setColor(0xFFFFFF);
            graphics.setClip(0, rankGridTop, screenWidth, bottomY
                    + 8 - rankGridTop
                    - 5);
            // The area list title depends on whether the interlude has started; record lists show
            // the save or load title.
            String title = "";
            if (rankMode == 0) {
                if (interludeStarted == 0) {
                    title = prevChapterLabel + allChaptersLabel;
                } else {
                    title = nextChapterLabel
                            + allChaptersLabel;
                }
            } else if (rankMode == 2) {
                title = areaLoadTitle;
            } else if (rankMode == 1) {
                title = areaSaveTitle;
            }
            MathUtil.drawText(graphics, title, centerX + rankOffsetX, rankGridTop
                    + rankOffsetY, Graphics.TOP | Graphics.HCENTER, false);
            for (int row = 0; row < rankRows; row++) {
                for (int col = 0; col < rankCols; col++) {
                    int cellX = rankGrid[row][col].x;
                    int cellY = rankGrid[row][col].y;
                    if (cellX != 0 && cellY != 0) {
                        if (row == rankCursorRow
                                && col == rankCursorCol) {
                            rankGrid[row][col].state = 1;
                            graphics.drawImage(buttonFocused, centerX
                                            + rankOffsetX,
                                    cellY + rankGridTop
                                            + rankOffsetY, Graphics.TOP
                                            | Graphics.HCENTER);
                        } else if (rankGrid[row][col].enabled) {
                            rankGrid[row][col].state = 0;
                            graphics.drawImage(buttonEnabled, centerX
                                            + rankOffsetX,
                                    cellY + rankOffsetY + rankGridTop,
                                    Graphics.TOP
                                            | Graphics.HCENTER);
                        } else {
                            rankGrid[row][col].state = 2;
                            graphics.drawImage(buttonDisabled, centerX
                                            + rankOffsetX,
                                    cellY + rankOffsetY + rankGridTop,
                                    Graphics.TOP
                                            | Graphics.HCENTER);
                        }
                        int textOff = 5;
                        if (isNonEnglish) {
                            textOff = 3;
                        }
                        // Area rows show their area name and record rows their record name.
                        if (rankGrid[row][col].stageInfo != null) {
                            MathUtil.drawText(graphics,
                                    rankGrid[row][col].stageInfo.label,
                                    centerX + rankOffsetX, rankGridTop
                                            + cellY
                                            + textOff + rankOffsetY,
                                    Graphics.TOP
                                            | Graphics.HCENTER, false);
                        }
                        if (rankGrid[row][col].unitInfo != null) {
                            MathUtil.drawText(graphics,
                                    rankGrid[row][col].unitInfo.label,
                                    centerX + rankOffsetX, rankGridTop
                                            + cellY
                                            + textOff + rankOffsetY,
                                    Graphics.TOP
                                            | Graphics.HCENTER, false);
                        }
                    }
                }
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0xFFFFFF);
            MathUtil.drawImage(graphics, cursorSmall, centerX
                    + 100 - 10 - 11, rankGridTop
                    + 16 + 2, Graphics.TOP | Graphics.LEFT, 1);
            graphics.drawImage(cursorSmall, centerX
                            + 100 - 10 - 11,
                    bottomY - 10 - 9,
                    Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(cursorArrow, centerX
                            + 100 - 10 - 11,
                    rankGridTop + 16 + 2
                            + 9 + 2 + rankFootY, Graphics.TOP
                            | Graphics.LEFT);
            dialogTitle2 = "";
            dialogBody = "";
            // The focused area row shows its description, paged speed lines at a time with min as
            // the page and max the page count.
            if (rankGrid[rankCursorRow][rankCursorCol].state == 1) {
                if (rankGrid[rankCursorRow][rankCursorCol].stageInfo != null) {
                    int curPage = rankGrid[rankCursorRow][rankCursorCol].stageInfo.min;
                    int totalPages = rankGrid[rankCursorRow][rankCursorCol].stageInfo.max;
                    int start = curPage
                            * rankGrid[rankCursorRow][rankCursorCol].stageInfo.speed;
                    int end = start
                            + rankGrid[rankCursorRow][rankCursorCol].stageInfo.speed;
                    if (end > rankGrid[rankCursorRow][rankCursorCol].stageInfo.options.length) {
                        end = rankGrid[rankCursorRow][rankCursorCol].stageInfo.options.length;
                    }
                    for (int item = start; item < end; item++) {
                        if (item == 0) {
                            MathUtil.drawText(graphics, rankGrid[rankCursorRow][rankCursorCol].stageInfo.options[item],
                                    centerX, bottomY - groundOffset - 6 + 5,
                                    Graphics.TOP | Graphics.HCENTER, false);
                        } else if (item > 0) {
                            MathUtil.drawText(graphics, rankGrid[rankCursorRow][rankCursorCol].stageInfo.options[item],
                                    centerX, bottomY - groundOffset - 6 + 5
                                            + (item - start) * cellPad,
                                    Graphics.TOP | Graphics.HCENTER, false);
                        }
                    }
                    if (curPage != 0) {
                        hasPrevPage = true;
                    } else {
                        hasPrevPage = false;
                    }
                    if (curPage != totalPages - 1) {
                        hasNextPage = true;
                    } else {
                        hasNextPage = false;
                    }
                    MathUtil.drawText(graphics,
                            curPage + 1 + "/" + totalPages,
                            centerX, rankGridTop - 4 - 7 - 9, Graphics.TOP
                                    | Graphics.HCENTER, true);
                }
                // A focused record row shows its two detail lines: name and level, or the empty
                // text.
                if (rankGrid[rankCursorRow][rankCursorCol].unitInfo != null) {
                    MathUtil.drawText(graphics, rankGrid[rankCursorRow][rankCursorCol].unitInfo.options[0],
                            centerX, bottomY - groundOffset + 2 + 5 + 2, Graphics.TOP
                                    | Graphics.HCENTER, false);
                    MathUtil.drawText(graphics, rankGrid[rankCursorRow][rankCursorCol].unitInfo.options[1],
                            centerX, bottomY - groundOffset + 2 + 5 + 2
                                    + cellPad, Graphics.TOP | Graphics.HCENTER, false);
                }
                if (rankGrid[rankCursorRow][rankCursorCol].enabled) {
                    if (rankMode == 0) {
                        // Row 1 before the interlude reads unlock until purchase track 4 is
                        // complete; other enabled area rows read select, with the service label on
                        // the right.
                        if (interludeStarted == 0 && rankCursorRow == 1) {
                            if (game.levelStars[4]
                                    < levelUnlockLimits[4]) {
                                dialogTitle2 = unlockText;
                            } else {
                                dialogTitle2 = actionSelect;
                            }
                        } else {
                            dialogTitle2 = actionSelect;
                        }
                        dialogBody = arenaRightLabel;
                    } else if (rankMode == 1) {
                        dialogTitle2 = areaSave;
                        dialogBody = areaDelete;
                    } else if (rankMode == 2) {
                        dialogTitle2 = areaLoad;
                        dialogBody = areaDelete;
                    }
                }
            }
            graphics.setColor(0xFFFFFF);
            graphics.drawImage(exitImage, centerX, bottomY + 8 - 13,
                    Graphics.TOP | Graphics.HCENTER);
            // An open load, save or delete confirmation changes the soft keys to OK and close.
            if (askingLoad || askingSave || askingDelete) {
                drawMessage(graphics, dialogText,
                        Graphics.TOP | Graphics.HCENTER, 0, 0);
                dialogTitle2 = actionOk;
                dialogBody = actionClose;
            }
            if (dialogTitle2 != "") {
                MathUtil.drawText(graphics, dialogTitle2,
                        2, screenHeight - lineHeight
                                - 2,
                        Graphics.TOP | Graphics.LEFT, false);
            }
            if (dialogBody != "") {
                MathUtil.drawText(graphics, dialogBody,
                        screenWidth - 2, screenHeight - lineHeight
                                - 2,
                        Graphics.TOP | Graphics.RIGHT, false);
            }
            if (hasPrevPage) {
                prevPageArrow.draw(graphics, centerX - 100 + 5 + 1, rankGridTop - 4 - 7 - 8);
            }
            if (hasNextPage) {
                nextPageArrow.draw(graphics, centerX + 100 - 5 - 12 - 1, rankGridTop - 4 - 7 - 8);
            }
        }
        if (state == SCREEN_SPLASH) {
            // First logo on white; after 2000 ms the image is freed and the second logo loaded.
            if (menuIndex == 1) {
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                if (backgroundImage != null) {
                    graphics.drawImage(backgroundImage, centerX, screenCenterY,
                            Graphics.HCENTER | Graphics.VCENTER);
                }
                if (System.currentTimeMillis() - lastUpdateTime > 2000L) {
                    try {
                        backgroundImage = null;
                        System.gc();
                        backgroundImage = Image
                                .createImage("/images/produced.by.png");
                    } catch (IOException ex) {
                        System.out.println("IOException: " + ex);
                        ex.printStackTrace();
                    }
                    menuIndex = 2;
                    lastUpdateTime = System.currentTimeMillis();
                }
            } else if (menuIndex == 2) {
                // Second logo on dark red; after 2000 ms the title image replaces it.
                graphics.setColor(0x770000);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                if (backgroundImage != null) {
                    graphics.drawImage(backgroundImage, centerX, screenCenterY,
                            Graphics.HCENTER | Graphics.VCENTER);
                }
                if (System.currentTimeMillis() - lastUpdateTime > 2000L) {
                    try {
                        backgroundImage = null;
                        System.gc();
                        backgroundImage = Image
                                .createImage("/images/game.title.png");
                    } catch (IOException ex) {
                        System.out.println("IOException: " + ex);
                        ex.printStackTrace();
                    }
                    menuIndex = 3;
                }
            } else if (menuIndex == 3) {
                if (backgroundImage != null) {
                    graphics.drawImage(backgroundImage, centerX, screenCenterY,
                            Graphics.HCENTER | Graphics.VCENTER);
                }
                // Title screen waits for any key, handled in keyPressed.
                graphics.setColor(0xFFFFFF);
                MathUtil.drawText(graphics, pressAnyKey, centerX,
                        screenCenterY + 104 - lineHeight * 2,
                        Graphics.TOP | Graphics.HCENTER, false);
            } else if (menuIndex == 4) {
                if (isSoundOn) {
                    if (worldImage != null) {
                        graphics.drawImage(worldImage, centerX, bottomY
                                        - 104,
                                Graphics.HCENTER | Graphics.VCENTER);
                    }
                    drawGround(graphics, 0, 0);
                }
                // The bar fill is scaled from loadProgress to at most 100 pixels inside the frame.
                int progressPerPixel = FixedPoint.mulDiv(loadProgressMax,
                        barWidth - 2);
                int progressFill = FixedPoint.mulDiv(loadProgress, progressPerPixel);
                if (game.loadDone == 0) {
                    if (progressFill > barWidth - 2) {
                        progressFill = barWidth - 2;
                    }
                } else {
                    // When the load completes the bar is drawn full and the screen switches. A
                    // SPLASH target restarts the logos, a MENU2 target opens the in-game menu, and
                    // later loading bars show the world behind them.
                    progressFill = barWidth - 2;
                    state = stateAfterLoad;
                    if (state == SCREEN_SPLASH) {
                        menuIndex = 1;
                        lastUpdateTime = System.currentTimeMillis();
                    } else if (state == SCREEN_MENU2) {
                        buildMainMenu();
                    }
                    isSoundOn = true;
                }
                graphics.setColor(0);
                graphics.drawRect(barX, barY, barWidth - 1, barHeight - 1);
                graphics.setColor(0x666666);
                graphics.drawLine(barX, barY, barX + barWidth - 1, barY);
                graphics.drawLine(barX, barY, barX, barY + barHeight - 1);
                graphics.setColor(48059);
                graphics.fillRect(barX + 1, barY + 1, progressFill, barHeight - 2);
            } else if (menuIndex == 5 || menuIndex == 6 || menuIndex == 7
                    || menuIndex == 8) {
                // Story scroll over the world image and ground strips.
                if (worldImage != null) {
                    graphics.drawImage(worldImage, centerX, bottomY
                                    - groundOffset + footerHeight + margin,
                            Graphics.TOP | Graphics.HCENTER);
                }
                drawGround(graphics, 0, 0);
                if (isNonEnglish) {
                    // Non-English text is drawn twice: in white clipped to the text area, then in
                    // grey (0xBBBBBB) clipped to an 18-pixel band at the bottom, so lines entering
                    // from below look dim.
                    graphics.setColor(scrollTextColor);
                    graphics.setClip(0, bottomY - groundOffset + footerHeight + margin + 2,
                            screenWidth, 178 - cellPad - 4);
                    for (int row = 0; row < pageTexts.length; row++) {
                        MathUtil.drawText(graphics, pageTexts[row],
                                centerX, hudY + row * cellPad,
                                Graphics.TOP | Graphics.HCENTER, false);
                    }
                    graphics.setColor(clipTextColor);
                    graphics.setClip(0, bottomY - footerHeight - margin - cellPad - 2, screenWidth,
                            cellPad);
                    for (int row = 0; row < pageTexts.length; row++) {
                        MathUtil.drawText(graphics, pageTexts[row],
                                centerX, hudY + row * cellPad,
                                Graphics.TOP | Graphics.HCENTER, false);
                    }
                } else {
                    // English text is drawn once, skipping lines outside the band from y 52 to
                    // bottomY.
                    graphics.setClip(0, bottomY - groundOffset + footerHeight + margin + 2, screenWidth,
                            170);
                    for (int row = 0; row < pageTexts.length; row++) {
                        int textY = hudY + row * cellPad;
                        if (textY > bottomY - groundOffset && textY < bottomY) {
                            MathUtil.drawText(graphics, pageTexts[row],
                                    centerX, textY,
                                    Graphics.TOP | Graphics.HCENTER, false);
                        }
                    }
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0xFFFFFF);
                // The right soft-key slot always shows the skip hint during a scroll.
                dialogBody = skipScrollHint;
                MathUtil.drawText(graphics, dialogBody,
                        screenWidth - 2, screenHeight
                                - lineHeight - 2,
                        Graphics.TOP | Graphics.RIGHT, false);
            }
        }
    }


    protected void keyPressed(int keyCode) {
        if (checkKey4 != Launcher.checkValues[4]) return;
        // Splash keys: any key on the title starts the intro scroll, and fire, 0, 5 or -7 skip a
        // running scroll.
        if (state == SCREEN_SPLASH) {
            if (menuIndex == 3) {
                // The title image is freed and the intro pages loaded with keys Intro00, Intro01
                // and so on.
                backgroundImage = null;
                System.gc();
                int len = Integer.parseInt(introLength);
                pageTexts = new String[len];
                for (int i = 0; i < pageTexts.length; i++) {
                    String prefix = "";
                    if (i < 10)
                        prefix = "0";
                    pageTexts[i] = LocaleText.get(("Intro" + prefix + i));
                }
                clipTextColor = 12303291;
                scrollTextColor = 16777215;
                busy = true;
                // Scroll start and end use the same formulas as every story scroll; menuIndex 5
                // ends in the main menu.
                hudY = bottomY - footerHeight - margin - cellPad;

                scrollEndY = bottomY - groundOffset + footerHeight + margin
                        - cellPad * len - cellPad;
                menuIndex = 5;
            } else if (menuIndex == 5) {
                if (getGameAction(keyCode) == FIRE || keyCode == KEY_NUM0
                        || keyCode == KEY_NUM5 || keyCode == -7) {

                    // Skipping the intro opens the main menu and frees its pages.
                    showMainMenu();
                    pageTexts = null;
                    System.gc();
                }
            } else if (menuIndex == 6 || menuIndex == 7 || menuIndex == 8) {
                if (getGameAction(keyCode) == FIRE || keyCode == KEY_NUM0
                        || keyCode == KEY_NUM5 || keyCode == -7) {
                    // Skipping the interlude or finale runs the same scoring and next-screen
                    // choice as reaching their end in update.
                    if (menuIndex == 7 || menuIndex == 8) {
                        if (levelProgress > expTable[mapState.currentSlot])
                            levelProgress = expTable[mapState.currentSlot];

                        levelScore = (levelProgress * stagePoints[mapState.currentSlot])
                                / expTable[mapState.currentSlot];

                        if (levelScore > game.levelStars[8 + mapState.currentSlot]) {
                            game.levelStars[8 + mapState.currentSlot] = levelScore;
                            game.saveConfig();
                        }
                        if (menuIndex == 7) {
                            int kk = 5;
                            if (BattleUnit.unitTypes[0].level > 19
                                    && game.levelStars[6] < levelUnlockLimits[6]) {
                                kk = 6;
                            }
                            buyCount = MathUtil.randomBetween(0, kk);
                            while (game.levelStars[buyCount] > levelUnlockLimits[buyCount] - 1)
                                buyCount++;
                            if (buyCount > kk)
                                buyCount = MathUtil.randomBetween(0, 1);
                            currentTrack = buyCount;
                            changeState(204);
                            state = SCREEN_MENU2;
                        } else {
                            confirmIndex2 = 1;

                            changeState(MODE_LEVEL_COMPLETE);
                            state = SCREEN_MENU2;
                        }

                    } else {
                        // Skipping the prelude opens the in-game menu.
                        buildMainMenu();
                    }
                    pageTexts = null;
                    System.gc();
                }
            } else if (menuIndex == 4) {
            }
        } else if (state == SCREEN_MENU2) {
            if (currentMode == MODE_POINTS) {
                // Points info pages 0 to 3 turn with 4 or 6 as well as left and right.
                if (currentStage < 4) {
                    if ((keyCode == KEY_NUM4 || getGameAction(keyCode) == LEFT)
                            && currentStage > 0) {
                        currentStage--;
                    }
                    if ((keyCode == KEY_NUM6 || getGameAction(keyCode) == RIGHT)
                            && currentStage < 3) {
                        currentStage++;
                    }
                } else if (currentStage == 4) {
                    // Digits append only up to 13 characters, and 0 is refused while the buffer is
                    // empty. The emptiness checks compare with "" by reference, which matches the
                    // "" literal this code assigns.
                    if (((keyCode == KEY_NUM0 || keyCode == KEY_NUM1
                            || keyCode == KEY_NUM2 || keyCode == KEY_NUM3
                            || keyCode == KEY_NUM4 || keyCode == KEY_NUM5
                            || keyCode == KEY_NUM6 || keyCode == KEY_NUM7
                            || keyCode == KEY_NUM8 || keyCode == KEY_NUM9) && (inputBuffer != "" || (inputBuffer == "" && keyCode != KEY_NUM0)))
                            && inputBuffer.length() < 13) {
                        // The digit value is the key code less KEY_NUM0, so KEY_NUM7 appends 7.
                        inputBuffer = inputBuffer + (keyCode - KEY_NUM0);
                    }
                    // Star deletes the last digit.
                    if (keyCode == KEY_STAR) {
                        if (inputBuffer.length() == 1) {
                            inputBuffer = "";
                        } else if (inputBuffer.length() > 1)
                            inputBuffer = inputBuffer.substring(0, inputBuffer
                                    .length() - 1);
                    }
                }
                if (keyCode == -6 || keyCode == KEY_NUM5
                        || getGameAction(keyCode) == FIRE) {
                    // On the entry page 5 is a digit, so it does not confirm.
                    if ((currentStage == 4) && (keyCode == KEY_NUM5))
                        return;
                    if (currentStage == 0) {
                        currentStage = 1;
                    } else if (currentStage == 1) {
                        // Opening entry pre-fills the stored number: level forms the high part and
                        // difficulty the nine-digit low part. Level 12 with difficulty 3456 gives
                        // 12000003456, and both zero gives an empty buffer.
                        if (Warlord.instance.level == 0) {
                            inputBuffer = "" + Warlord.instance.difficulty;
                        } else if (Warlord.instance.difficulty == 0) {
                            inputBuffer = "" + Warlord.instance.level + "000000000";
                        } else {
                            // the low part always holds nine digits
                            String low = "" + Warlord.instance.difficulty;
                            while (low.length() < 9) {
                                low = "0" + low;
                            }
                            inputBuffer = "" + Warlord.instance.level + low;
                        }
                        if (Warlord.instance.level == 0 && Warlord.instance.difficulty == 0)
                            inputBuffer = "";
                        currentStage = 4;
                    } else if (currentStage == 2) {
                        // A successful link open leaves any active battle phase and quits.
                        if (Warlord.instance.openArenaSite()) {
                            if (gamePhase == MODE_CAMPAIGN
                                    || gamePhase == MODE_SKIRMISH)
                                gamePhase = modeLoading;
                            this.isRunning = false;
                            game.quit();
                        }
                    } else if (currentStage == 4) {
                        // Submit splits the buffer back: under 10 digits is all difficulty;
                        // otherwise the last 9 digits are difficulty and the rest level.
                        // 12000003456 gives level 12 and difficulty 3456, then the values are
                        // saved.
                        if (inputBuffer == "") {
                            Warlord.instance.level = 0;
                            Warlord.instance.difficulty = 0;
                        } else if (inputBuffer.length() < 10) {
                            Warlord.instance.level = 0;
                            Warlord.instance.difficulty = Integer.parseInt(inputBuffer);
                        } else {
                            Warlord.instance.level = Integer.parseInt(inputBuffer
                                    .substring(0,
                                            inputBuffer.length() - (10 - 1)));
                            Warlord.instance.difficulty = Integer
                                    .parseInt(inputBuffer
                                            .substring(inputBuffer.length() - (10 - 1)));
                        }
                        Warlord.instance.saveConfig();
                        String uName = inputBuffer;
                        if (uName == "") {
                            uName = "0";
                        }
                        // The request text is the fixed fields plus a four-character check code:
                        // the first two and last two characters of codec.encode's output,
                        // upper-cased.
                        String code = codec.encode("36 001 " + uName + " "
                                + playerId);
                        code = code.substring(0, 2)
                                + code.substring(code.length() - 2);
                        code = code.toUpperCase();
                        code = "66 36 001 " + uName + " " + playerId + " "
                                + code + "#Z600";
                        // The page changes to waiting and pauseRepaint runs before the request
                        // thread starts.
                        currentStage = 7;
                        this.pauseRepaint();
                        this.sendRequest(null, code);
                    }
                } else if (keyCode == -7) {
                    // The right key on the entry page sends the same request with 0 in place of
                    // the number.
                    if (currentStage == 4) {
                        String code = codec.encode("36 001 0 " + playerId);
                        code = code.substring(0, 2)
                                + code.substring(code.length() - 2);
                        code = code.toUpperCase();
                        code = "66 36 001 0 " + playerId + " " + code + "#Z600";
                        currentStage = 7;
                        this.pauseRepaint();
                        this.sendRequest(null, code);
                    } else if ((currentStage == 5) || (currentStage == 6)) {
                        currentStage = 2;
                    } else if (currentStage != 0) {
                        if (hasSubMenu) {
                            hasSubMenu = false;
                            buildTabMenu(0);
                            state = SCREEN_RANKING;
                        } else {
                            showMainMenu();
                            menuCursorRow = 4;
                            cursorCol = 0;
                        }
                    }
                }
            } else if (currentMode == 204) {
                if (keyCode == -6 || keyCode == KEY_NUM5
                        || getGameAction(keyCode) == FIRE) {
                    // Confirming a track page starts a new round from step 0 and sends the first
                    // request.
                    if (buyCount < 8) {
                        pendingLevel = 0;
                        buyCount = 8;
                        this.pauseRepaint();
                        this.sendRequest(null, messageA);
                    } else if (buyCount == 9) {
                        buyCount = 8;
                        this.pauseRepaint();
                        this.sendRequest(null, messageA);
                    } else if (buyCount == 11) {
                        // Continue after completion: right after an area it opens level-complete,
                        // offering the next area only when this is the furthest recorded area, the
                        // hero is alive, and not all eight areas are recorded.
                        if (hasSubMenu) {
                            if (countActive() == mapState.currentSlot + 1
                                    && battleState.playerSide && battleState.active)
                                confirmIndex2 = 0;
                            else
                                confirmIndex2 = 1;
                            if (countActive() == 8)
                                confirmIndex2 = 1;
                            changeState(205);
                            state = SCREEN_MENU2;
                        } else {
                            // Otherwise it returns to whoever opened the dialog: the store on the
                            // no-money path, the battle for tracks 6 and 7, or the buy list.
                            if (dialogAction == SCREEN_BOARD) {
                                dialogAction = 0;
                                buildMainLayout(0);
                                state = SCREEN_BOARD;
                            } else if (gamePhase == MODE_CAMPAIGN
                                    || gamePhase == MODE_SKIRMISH) {
                                if (currentTrack == 6) {
                                    // Closing from the battle in area 0 with the tutorial on its
                                    // last hint starts the 2000 ms wind-down.
                                    if (mapState.currentSlot == 0 && blinking && blinkIndex == 11) {
                                        blinkDone = true;
                                        blinkEnd = System.currentTimeMillis();
                                    }
                                    this.popScreen();
                                    state = SCREEN_ARENA;
                                } else if (currentTrack == 7) {
                                    // Track 7 completed: the hero is revived at its start position
                                    // on the player side and play resumes.
                                    mapState.spareFlag = false;
                                    battleState.posX = battleState.startX;
                                    battleState.posY = battleState.startY;
                                    battleState.state = 0;
                                    battleState.playerSide = true;
                                    battleState.active = true;
                                    this.popScreen();
                                    state = SCREEN_ARENA;
                                } else {
                                    this.buildListMenu();
                                }
                            } else {
                                this.buildListMenu();
                            }
                        }
                    }
                } else if (keyCode == -7) {
                    // Cancel from a track page follows the same routing. Being the furthest area
                    // or having all eight recorded decides the page, and one recorded area also
                    // forces page 1.
                    if (buyCount < 8) {
                        if (hasSubMenu) {
                            if (countActive() == mapState.currentSlot + 1
                                    && battleState.playerSide && battleState.active)
                                confirmIndex2 = 0;
                            else
                                confirmIndex2 = 1;
                            if (countActive() == 1 || countActive() == 8)
                                confirmIndex2 = 1;
                            changeState(205);
                            state = SCREEN_MENU2;
                        } else {
                            if (dialogAction == SCREEN_BOARD) {
                                dialogAction = 0;
                                buildMainLayout(0);
                                state = SCREEN_BOARD;
                            } else if (gamePhase == MODE_CAMPAIGN
                                    || gamePhase == MODE_SKIRMISH) {
                                if (currentTrack == 6) {
                                    if (mapState.currentSlot == 0 && blinking && blinkIndex == 11) {
                                        blinkDone = true;
                                        blinkEnd = System.currentTimeMillis();
                                    }
                                    this.popScreen();
                                    state = SCREEN_ARENA;
                                } else if (currentTrack == 7) {
                                    // Cancelling track 7 resumes only to start the area-over
                                    // phase, so the area ends.
                                    this.popScreen();
                                    state = SCREEN_ARENA;
                                    setScreenState(modeGame);
                                } else {
                                    this.buildListMenu();
                                }
                            } else {
                                this.buildListMenu();
                            }
                        }
                    } else if (buyCount == 9) {
                        if (hasSubMenu) {
                            if (countActive() == mapState.currentSlot + 1
                                    && battleState.playerSide && battleState.active)
                                confirmIndex2 = 0;
                            else
                                confirmIndex2 = 1;
                            if (countActive() == 1 || countActive() == 8)
                                confirmIndex2 = 1;
                            changeState(205);
                            state = SCREEN_MENU2;
                        } else {
                            if (dialogAction == SCREEN_BOARD) {
                                dialogAction = 0;
                                buildMainLayout(0);
                                state = SCREEN_BOARD;
                            } else if (gamePhase == MODE_CAMPAIGN
                                    || gamePhase == MODE_SKIRMISH) {
                                if (currentTrack == 6) {
                                    if (mapState.currentSlot == 0 && blinking && blinkIndex == 11) {
                                        blinkDone = true;
                                        blinkEnd = System.currentTimeMillis();
                                    }
                                    this.popScreen();
                                    state = SCREEN_ARENA;
                                } else if (currentTrack == 7) {
                                    this.popScreen();
                                    state = SCREEN_ARENA;
                                    setScreenState(modeGame);
                                } else {
                                    this.buildListMenu();
                                }
                            } else {
                                this.buildListMenu();
                            }
                        }
                    }
                }
            } else if (currentMode == MODE_LEVEL_COMPLETE) {
                if (keyCode == -6 || keyCode == KEY_NUM5
                        || getGameAction(keyCode) == FIRE) {
                    // OK on level-complete: page 0 moves to page 1; page 1 returns to the area
                    // list and saves to record 2 after an area.
                    if (confirmIndex2 == 0) {
                        confirmIndex2 = 1;
                    } else if (confirmIndex2 == 1) {
                        if (hasSubMenu) {
                            hasSubMenu = false;
                            buildTabMenu(0);
                            state = SCREEN_RANKING;
                            mapState.saveSlot(2);
                        }
                    } else if (confirmIndex2 == 2) {
                        // Guide pages open the in-game menu on the skill, item or store row.
                        buildMainMenu();
                        menuCursorRow = 1;
                    } else if (confirmIndex2 == 3) {
                        buildMainMenu();
                        menuCursorRow = 2;
                    } else if (confirmIndex2 == 4) {
                        buildMainMenu();
                        menuCursorRow = 3;
                    }
                }
            } else {
                // Other menu screens go through the shared command mapping.
                this.handleCommand(keyCode, getGameAction(keyCode));
            }
        } else if (state == SCREEN_BOARD) {
            this.handleCommand(keyCode, getGameAction(keyCode));
        } else if (state == SCREEN_RANKING) {
            this.handleCommand(keyCode, getGameAction(keyCode));
        } else if (state == SCREEN_ARENA) {
            // Battle keys are ignored during either banner and in hero states 16, 3, 4 and 5.
            if ((gamePhase == SCREEN_LOADING) || gamePhase == modeGame
                    || battleState.state == 16 || battleState.state == 3
                    || battleState.state == 4 || battleState.state == 5)
                return;
            // A waiting scene takes all keys. Fire either completes the reveal of both lines or,
            // when already complete, marks the scene cleared.
            if (mapState.scenePending) {
                if (keyCode == KEY_NUM5
                        || getGameAction(keyCode) == FIRE) {
                    if (mapState.waitingDialog) {
                        if (mapState.stage >= 2 && mapState.dialogFlag >= 2) {
                            mapState.sceneCleared = true;
                        } else {
                            mapState.stage = 2;
                            mapState.dialogFlag = 2;
                            textRevealWidth = 0;
                        }
                    }
                } else if (keyCode == KEY_NUM0) {
                    if (mapState.waitingDialog) {
                        // 0 skips the scene; scenes 718 to 722 start the tutorial hints.
                        if (mapState.scenarios[mapState.sceneIndex].sceneId >= 718
                                && mapState.scenarios[mapState.sceneIndex].sceneId <= 722) {
                            blinking = true;
                            blinkStart = System.currentTimeMillis();
                            blinkIndex = 0;
                        }
                        mapState.scenePending = false;
                        mapState.sceneIndex = 0;
                        mapState.sceneStartTime = 0L;
                        mapState.waitingDialog = false;
                        mapState.sceneCleared = false;
                        mapState.eventCount = 0;
                        textRevealWidth = 0;
                        bannerVisible = false;
                    }
                }
                return;
            }
            // In states 6 and 7 only direction keys pass on.
            if (battleState.state == 6 || battleState.state == 7) {
                int key = getGameAction(keyCode);
                if (!(key == UP || key == DOWN || key == LEFT || key == RIGHT)) {
                    return;
                }
            }
            if ((keyCode == -6) && (!autoReturn)) {
                // The left soft key acts only when paint labelled it as menu (no scene showing)
                // and the battle is not paused.
                if (gamePhase != MODE_SKIRMISH && dialogTitle2 == arenaLeftLabel) {
                    if (mapState.currentSlot == 0 && blinking) {
                        // Tutorial steps 7, 8 and 9 send the left soft key to the skill, item or
                        // store guide page instead, step 7 also granting one skill point.
                        if (blinkIndex == 7) {
                            GameData.levelUps += 1;
                            blinkIndex += 1;
                            this.pushScreen();
                            confirmIndex2 = 2;
                            changeState(MODE_LEVEL_COMPLETE);
                            state = SCREEN_MENU2;
                            return;
                        } else if (blinkIndex == 8) {
                            blinkIndex += 1;
                            this.pushScreen();
                            confirmIndex2 = 3;
                            changeState(MODE_LEVEL_COMPLETE);
                            state = SCREEN_MENU2;
                            return;
                        } else if (blinkIndex == 9) {
                            blinkIndex += 1;
                            this.pushScreen();
                            confirmIndex2 = 4;
                            changeState(MODE_LEVEL_COMPLETE);
                            state = SCREEN_MENU2;
                            return;
                        }
                    }
                    // 游戏中菜单
                    this.pushScreen();
                    buildMainMenu();
                }
                return;
            } else if ((keyCode == -7) && (!autoReturn)) {
                if (gamePhase != MODE_SKIRMISH) {
                    // When the right label is the done label, the finale scroll starts after the
                    // hero is reset and the map unloaded.
                    if (dialogBody == doneLabel) {
                        mapState.endingFlag = false;
                        battleState.posX = battleState.startX;
                        battleState.posY = battleState.startY;
                        battleState.state = 0;
                        this.setScreenState(modeLoading);
                        if (audioSetting == 1) {
                            musicPlayer.stop();
                            menuMusicPlayer.play();
                        }
                        mapState.unload();
                        int len = Integer.parseInt(finalePageCount);
                        pageTexts = new String[len];
                        for (int i = 0; i < pageTexts.length; i++) {
                            String prefix = "";
                            if (i < 10)
                                prefix = "0";
                            pageTexts[i] = LocaleText.get(("Finale" + prefix + i));
                        }
                        clipTextColor = 12303291;
                        scrollTextColor = 16777215;
                        busy = true;
                        hudY = bottomY - footerHeight - margin - cellPad;
                        scrollEndY = bottomY - groundOffset + footerHeight
                                + margin - cellPad * len - cellPad;
                        state = SCREEN_SPLASH;
                        menuIndex = 8;
                    } else if (dialogBody == arenaRightLabel) {
                        if (mapState.currentSlot == 0 && blinking && blinkIndex == 10) {
                            blinkIndex += 1;
                        }
                        dialogAction = SCREEN_ARENA;
                        this.pushScreen();
                        this.buildListMenu();
                    }
                }
                return;
            } else if (gamePhase != MODE_CAMPAIGN) {
                return;
            }
            // Keys 1, 3, 7 and 9 fire the skills bound to them and advance tutorial steps 3 to 6
            // in that order.
            if (keyCode == KEY_NUM1) {
                this.useSkillKey(1);
                if (mapState.currentSlot == 0 && blinking && blinkIndex == 3) {
                    blinkIndex += 1;
                }
                return;
            } else if (keyCode == KEY_NUM3) {
                this.useSkillKey(3);
                if (mapState.currentSlot == 0 && blinking && blinkIndex == 4) {
                    blinkIndex += 1;
                }
                return;
            } else if (keyCode == KEY_NUM7) {
                this.useSkillKey(7);
                if (mapState.currentSlot == 0 && blinking && blinkIndex == 5) {
                    blinkIndex += 1;
                }
                return;
            } else if (keyCode == KEY_NUM9) {
                this.useSkillKey(9);
                if (mapState.currentSlot == 0 && blinking && blinkIndex == 6) {
                    blinkIndex += 1;
                }
                return;
            } else if (keyCode == KEY_STAR) {
                return;
            } else if (keyCode == KEY_POUND) {
                // Pound pauses or resumes battle music when audio is on.
                if (audioSetting == 1) {
                    if (musicPlayer.player.getState() == Player.STARTED) {
                        musicPlayer.pause();
                    } else {
                        musicPlayer.resume();
                    }
                }
                return;
            }
            int action = getGameAction(keyCode);
            // Without a game action, the raw number keys drive the hero: 5 attacks, and 4, 6, 2
            // and 8 walk.
            if (action == 0) {
                if (keyCode == KEY_NUM5) {
                    // An attack from idle or walking stops the hero (state 9). During a combo
                    // (state 10) it queues the next step after the last one.
                    if (battleState.state == 0 || battleState.state == 1) {
                        battleState.moving = false;
                        battleState.state = 9;
                        battleState.setVelocity(0, 0);
                    }
                    if (battleState.state == 10) {
                        battleState.comboStep = battleState.lastComboStep + 1;
                    }
                    if (battleState.state == 6 || battleState.state == 7) {
                        return;
                    }
                    if (mapState.currentSlot == 0 && blinking && blinkIndex == 1) {
                        blinkIndex += 1;
                    }
                }
                // Walking: 4 faces and moves left (facing 1, direction 1), 6 right (0, 0), 2 up
                // (direction 3), 8 down (direction 2). States 6 and 7 go to 7, the others to 1,
                // and tutorial step 0 advances.
                if (battleState.state == 0 || battleState.state == 1
                        || battleState.state == 6 || battleState.state == 7) {
                    if (keyCode == KEY_NUM4) {
                        battleState.facing = 1;
                        battleState.moveDirection = 1;
                    } else if (keyCode == KEY_NUM6) {
                        battleState.facing = 0;
                        battleState.moveDirection = 0;
                    } else if (keyCode == KEY_NUM2) {
                        battleState.moveDirection = 3;
                    } else if (keyCode == KEY_NUM8) {
                        battleState.moveDirection = 2;
                    }
                    battleState.moving = false;
                    if (battleState.state == 6 || battleState.state == 7) {
                        battleState.state = 7;
                    } else {
                        battleState.state = 1;
                    }
                    if (mapState.currentSlot == 0 && blinking && blinkIndex == 0) {
                        blinkIndex += 1;
                    }
                }
            } else {
                // The same handling when the key maps to a game action: FIRE attacks, and the
                // arrows walk with the same codes.
                if (action == Canvas.FIRE) {
                    if (battleState.state == 0 || battleState.state == 1) {
                        battleState.moving = false;
                        battleState.state = 9;
                        battleState.setVelocity(0, 0);
                    }
                    if (battleState.state == 10) {
                        battleState.comboStep = battleState.lastComboStep + 1;
                    }
                    if (battleState.state == 6 || battleState.state == 7) {
                        return;
                    }
                    if (mapState.currentSlot == 0 && blinking && blinkIndex == 1) {
                        blinkIndex += 1;
                    }
                }
                if (battleState.state == 0 || battleState.state == 1
                        || battleState.state == 6 || battleState.state == 7) {
                    if (action == Canvas.LEFT) {
                        battleState.facing = 1;
                        battleState.moveDirection = 1;
                    } else if (action == Canvas.RIGHT) {
                        battleState.facing = 0;
                        battleState.moveDirection = 0;
                    } else if (action == Canvas.UP) {
                        battleState.moveDirection = 3;
                    } else if (action == Canvas.DOWN) {
                        battleState.moveDirection = 2;
                    }
                    battleState.moving = false;
                    if (battleState.state == 6 || battleState.state == 7) {
                        battleState.state = 7;
                    } else {
                        battleState.state = 1;
                    }
                    if (mapState.currentSlot == 0 && blinking && blinkIndex == 0) {
                        blinkIndex += 1;
                    }
                }
            }
        }
    }


    protected void keyReleased(int keyCode) {
        if (checkKey6 != Launcher.checkValues[6]) return;
        // Menu screens clear held bits through releaseKey; splash keys need no release handling.
        if (state == SCREEN_SPLASH) {
        } else if (state == SCREEN_MENU2) {
            this.releaseKey(keyCode, getGameAction(keyCode));
        } else if (state == SCREEN_BOARD) {
            this.releaseKey(keyCode, getGameAction(keyCode));
        } else if (state == SCREEN_RANKING) {
            this.releaseKey(keyCode, getGameAction(keyCode));
        } else if (state == SCREEN_ARENA) {
            // Battle releases are ignored in the busy hero states and outside live play.
            if (battleState.state == 16 || battleState.state == 3 || battleState.state == 4
                    || battleState.state == 5)
                return;
            if (gamePhase != MODE_CAMPAIGN)
                return;
            int action = getGameAction(keyCode);
            // Releasing a direction ends walking: states 6 and 7 go to 6, and 0 and 1 go to 0. A
            // combo (10) or state 11 keeps going, and a charge (15) loses its bar.
            if (keyCode == KEY_NUM2 || keyCode == KEY_NUM8
                    || keyCode == KEY_NUM4 || keyCode == KEY_NUM6
                    || action == UP || action == DOWN || action == LEFT
                    || action == RIGHT) {
                if (battleState.state == 10) {
                    return;
                }
                if (battleState.state == 11) {
                    return;
                }
                if (battleState.state == 15) {
                    isPlaying = false;
                }
                if (battleState.state == 6 || battleState.state == 7) {
                    battleState.state = 6;
                } else if (battleState.state == 0 || battleState.state == 1) {
                    battleState.state = 0;
                }
            }
        }
    }


    public void showMainMenu() {
        if (checkKey7 != Launcher.checkValues[7]) return;
        // Seven fixed entries. Their order matters because back navigation puts the cursor on
        // fixed rows, e.g. row 2 for config.
        menuItemNames = new String[7];
        menuItemNames[0] = mainMenuNew;
        menuItemNames[1] = mainMenuLoad;
        menuItemNames[2] = mainMenuConfig;
        menuItemNames[3] = mainMenuQq;
        menuItemNames[4] = mainMenuHelp;
        menuItemNames[5] = mainMenuAbout;
        menuItemNames[6] = mainMenuQuit;
        changeState(MODE_MAIN_MENU);
        state = SCREEN_MENU2;
    }


  public void buildMainMenu() {
    if (checkKey4 != Launcher.checkValues[4]) return;
    // Initialize menu items

    menuItemNames = new String[8];
    // The first entry is resume while playing and the area list otherwise; the select handler
    // tells them apart by label.
    if (gamePhase == MODE_CAMPAIGN || gamePhase == MODE_SKIRMISH)
      menuItemNames[0] = gameMenuResume;
    else
      menuItemNames[0] = gameMenuArea;

    // The skill entry shows the unspent point count, which is why selection matches it by prefix.
    int count = GameData.levelUps;
    if (count > 0) {
      menuItemNames[1] = gameMenuSkill + " - " + count;
    }
    else menuItemNames[1] = gameMenuSkill;
    menuItemNames[2] = gameMenuItem;
    menuItemNames[3] = gameMenuStore;
    menuItemNames[4] = gameMenuSave;
    menuItemNames[5] = gameMenuLoad;
    menuItemNames[6] = gameMenuStatus;
    menuItemNames[7] = gameMenuBack;
    changeState(MODE_GAME_MENU); // Initialize the slot grid
    state = SCREEN_MENU2;
    
  }


  public void buildListMenu() {
    if (checkKey0 != Launcher.checkValues[0]) return;
    // The buy list copies every track label in order, so row index equals track number.
    menuItemNames = new String[shopItemNames.length];

    for (int idx = 0; idx < shopItemNames.length; idx++) {
      menuItemNames[idx] = shopItemNames[idx];
    }

    changeState(MODE_BUY_MENU); // Initialize the slot grid
    state = SCREEN_MENU2;

  }


  public void changeState(int mode) {
    if (checkKey6 != Launcher.checkValues[6]) return;
    // Entering level-complete on its auto-save page saves to record 2 first.
    if (mode == MODE_LEVEL_COMPLETE) {
      if (confirmIndex2 == 1) {
        mapState.saveSlot(2);
      }
    }
    currentMode = mode;
    if (currentMode == MODE_MAIN_MENU || currentMode == MODE_GAME_MENU || currentMode == MODE_BUY_MENU) {
      cursorCol = 0;
      // The main menu starts on row 1 (load) when any save record exists, else on row 0.
      if (currentMode == MODE_MAIN_MENU) {
        menuCursorRow = 0;
        for (int idx = 0; idx < itemList.length; idx++) {
          if (itemList[idx].value > 0) {
            menuCursorRow = 1;
            break;
          }
        }
      }
      else if (currentMode == MODE_GAME_MENU) {
        menuCursorRow = 0;
      }
      else if (currentMode == MODE_BUY_MENU) {
        menuCursorRow = 0;
      }
      
      // Button menus use one column, with seven, eight or one row per track.
      cellCols = 1;
      
      if (currentMode == MODE_MAIN_MENU) {
        cellRows = 7;
      }
      else if (currentMode == MODE_GAME_MENU) {
        cellRows = 8;
      }
      else if (currentMode == MODE_BUY_MENU) {
        cellRows = menuItemNames.length;
      }
        
      cellGrid = null;
      cellGrid = new UnitState[cellRows][cellCols];
      cursorX = 0;
      // Menus sit below the panel top: 266 - 214 - 6 + 5 = 51.
      cursorY = bottomY - groundOffset - 6 + 5;

      for (int row = 0; row < cellRows; row++)
        for (int col = 0; col < cellCols; col++) {
        
          UnitState unit = new UnitState();
          
          if (currentMode == MODE_MAIN_MENU) {
            // Main-menu and buy-list buttons are 27 pixels apart from y 18; the eight-row in-game
            // menu uses 25.
            unit.y = 18 + row * 27;
            unit.x = 50;
          }
          else
          if (currentMode == MODE_CONFIG) {
            unit.y = 0;
            unit.x = 0;
          }
          else
          if (currentMode == MODE_HELP) {
            unit.y = 0;
            unit.x = 0;
          }
          else
          if (currentMode == MODE_ABOUT) {
            unit.y = 0;
            unit.x = 0;
          }
          else
          if (currentMode == MODE_NEW_GAME) {
            unit.y = 0;
            unit.x = 0;
          }
          else
          if (currentMode == MODE_GAME_MENU) {
            unit.y = 18 + row * 25;
            unit.x = 50;
            
            // While playing, save is disabled in area 0 and otherwise enabled only once track 5 is
            // complete; load is always disabled in play.
            if (gamePhase == MODE_CAMPAIGN || gamePhase == MODE_SKIRMISH) {
              if (row == 4) {
                if (mapState.currentSlot == 0) unit.enabled = false;
                else {
                  if (game.levelStars[5] > (levelUnlockLimits[5] - 1))
                    unit.enabled = true;
                  else
                    unit.enabled = false;
                }
              }
              if (row == 5) {
                unit.enabled = false;
              }
            }
          }
          else
          if (currentMode == MODE_STATUS) {
            unit.y = 0;
            unit.x = 0;
          }
          else
          if (currentMode == MODE_BUY_MENU) {
            unit.y = 18 + row * 27;
            unit.x = 50;
            // Buy-list rows 2 to 6 are disabled once their track is complete.
            if (row > 1 && row < 7) {
              if (game.levelStars[row] > (levelUnlockLimits[row] - 1))
                unit.enabled = false;
            }
          }
          cellGrid[row][col] = null;
          cellGrid[row][col] = unit;
        }
    }
    else if (currentMode == MODE_CONFIG) {
      // Config works on copies of the saved settings, written back only on OK.
      scrollX = 0;
      focusIndex = 0;
      audioSetting = game.audioSetting;
      shakeSetting = game.shakeSetting;
      textSpeedSetting = game.textSpeedSetting;
    }
    else if (currentMode == MODE_POINTS) {
      // Points start at page 0, and playerId becomes the sum of the per-area best scores.
      currentStage = 0;
      playerId = 0;
      for (int idx = 8; idx < game.levelStars.length; idx++) {
        playerId += game.levelStars[idx];
      }
    }
    else if (currentMode == MODE_HELP) {
      infoPanels[0].page = 0;
    }
    else if (currentMode == MODE_ABOUT) {
      // About starts its scroll at y 250 and ends at 68 - 18 * lines, then update loops it.
      final int length = infoPanels[1].lines.length;
      
      busy = true;
      hudY = bottomY - footerHeight - margin + 2;
      scrollEndY = bottomY - groundOffset + footerHeight + margin - cellPad * length - 2;
    }
    else if (currentMode == MODE_STATUS) {
      // Status rebuilds stats and ten text lines each time it opens, starting at page 0.
      mapState.initPlayerStats(true, 0, 0);
      hintLines = new String[10];
      hintLines[0] = levelLabel + colon + BattleUnit.unitTypes[0].level;
      hintLines[1] = goldLabel + colon + BattleUnit.unitTypes[0].gold;
      hintLines[2] = expLabel + colon + BattleUnit.unitTypes[0].exp + "/" + mapState.expTable[BattleUnit.unitTypes[0].level - 1];
      hintLines[3] = hpLabel + colon + mapState.player.hp + "/" + mapState.player.maxHp;
      hintLines[4] = spLabel + colon + mapState.player.stamina + "/" + mapState.player.maxStamina;
      hintLines[5] = levelLabel + colon + BattleUnit.unitTypes[0].level;
      hintLines[6] = attackLabel + colon + mapState.statValues[0];
      hintLines[7] = defenceLabel + colon + mapState.statValues[1];
      hintLines[8] = intellectLabel + colon + mapState.statValues[2];
      hintLines[9] = spiritLabel + colon + mapState.statValues[3];
      infoScroll = 0;
    }

  }


  public void buildMainLayout(int type) {
    if (checkKey2 != Launcher.checkValues[2]) return;
    areaLayer = type;
    // Clearing input on entry stops a select still held from the menu from acting on the board.
    inputFlags = 0;

    boardOffsetX = 0;
    boardOffsetY = 0;

    if (areaLayer == 1) {

      // The item board has 8 rows by 5 and starts on the first bag row; the store has 10 by 5; the
      // skill board 4 by 4.
      areaColumns = 5;
      areaRows = 8;
      boardCursorRow = 2;
      boardCursorCol = 0;
    }
    else if (areaLayer == 0) {
      areaColumns = 5;
      areaRows = 10;
      boardCursorRow = 0;
      boardCursorCol = 0;
    }
    else {
      areaColumns = 4;
      areaRows = 4;
      boardCursorRow = 0;
      boardCursorCol = 0;
    }
    actionPage = 0;

    areaCells = null;
    areaCells = new MenuSlot[areaRows][areaColumns];
    boardFootY = 0;
    // The board area starts at y 142, below the info text area.
    boardTop = bottomY - groundOffset - 6 + 96;
    for (int row = 0; row < areaRows; row++) {
      for (int col = 0; col < areaColumns; col++) {
        MenuSlot slot = new MenuSlot();
        // Cells not placed keep x and y at 0 and are skipped when drawn, e.g. columns 1 to 4 of
        // the item board's row 0.
        if (row == 0) {
          if (areaLayer == 1) {
            if (col == 0) {
              slot.x = centerX - 8;
              slot.y = 16;
            }
          }
          else if (areaLayer == 0) {
            // Store cells sit 20 pixels apart from x 72; the item board's three equipment cells in
            // row 1 sit 22 apart from x 90.
            slot.x = centerX - 8 - 40 + 20 * col;
            slot.y = 20;
          }
        }
        else if (row == 1) {
          if (areaLayer == 1) {
            if (col == 0 || col == 1 || col == 2) {
              slot.x = centerX - 8 - 22 + 22 * col;
              slot.y = 36;
            }
          }
          else if (areaLayer == 0) {
            slot.x = centerX - 8 - 40 + 20 * col;
            slot.y = 34;
          }
        }
        else if (row == 2 || row == 3 || row == 4 || row == 5 || row == 6 || row == 7 || row == 8 || row == 9) {
          if (areaLayer == 1 || areaLayer == 0) {
            slot.x = centerX - 8 - 40 + 20 * col;

            if (row == 2) {
              if (areaLayer == 1)
                slot.y = 72;
              else if (areaLayer == 0) {
                slot.y = 50;
              }
            }
            else if (row == 3) {
              if (areaLayer == 1)
                slot.y = 110;
              else if (areaLayer == 0) {
                slot.y = 66;
              }
            }
            else if (row == 4) {
              if (areaLayer == 1)
                slot.y = 126;
              else if (areaLayer == 0) {
                slot.y = 104;
              }
            }
            else {
              if (areaLayer == 1) {
                // Item bag rows from 5 on sit at 94 + 16 * (row - 2) and store bag rows from 5 on
                // at 126 + 16 * (row - 4), both 16 pixels apart.
                slot.y = 94 + 16 * (row - 2);
              }
              else if (areaLayer == 0) {
                slot.y = 126 + 16 * (row - 4);
              }
            }

          }
        }
        if (areaLayer == 2) {
          // Skill nodes form a 4x4 grid 28 pixels apart from (70, 18).
          slot.x = centerX - 6 - 44 + 28 * col;

          slot.y = 18 + 28 * row;
        }
        areaCells[row][col] = null;
        areaCells[row][col] = slot;
      }
    }

    if (areaLayer == 1) {
      // Item board cells share item objects with the hero's slots: equipment slots 0 to 3 in the
      // top rows and bag slots 4 on in rows 2 and later.
      areaCells[0][0].item = BattleUnit.unitTypes[0].slots[0];
      areaCells[1][0].item = BattleUnit.unitTypes[0].slots[1];
      areaCells[1][1].item = BattleUnit.unitTypes[0].slots[2];
      areaCells[1][2].item = BattleUnit.unitTypes[0].slots[3];

      for (int row = 2; row < areaRows; row++) {
        for (int col = 0; col < areaColumns; col++) {
          // Bag cell at row 3, column 2 is hero slot (3 - 2) * 5 + 2 + 4 = 11.
          areaCells[row][col].item = BattleUnit.unitTypes[0].slots[(row - 2) * areaColumns + col + 4];
        }
      }
    }
    else if (areaLayer == 0) {
      // Hands loadEquipment a copy of tileIds, so the field keeps its contents whatever the call
      // does with its argument.
      int[] list = null;
      if (tileIds != null) {
        list = new int[tileIds.length];
        for (int idx = 0; idx < tileIds.length; idx++) {
          list[idx] = tileIds[idx];
        }
      }
      storeGoods = mapState.loadEquipment(0, list, null);
      for (int row = 0; row < areaRows; row++)
        for (int col = 0; col < areaColumns; col++) {
          // Store rows 0 to 3 show shop goods by row * 5 + column; rows 4 on show the bag from
          // hero slot 4.
          if (row < 4) areaCells[row][col].item = storeGoods[row * areaColumns + col];
          else
            areaCells[row][col].item = BattleUnit.unitTypes[0].slots[(row - 4) * areaColumns + col + 4];
        }
    }
    else if (areaLayer == 2) {
      // Skill cells take their nodes and lock state from refreshCells.
      refreshCells();
    }

  }


  public void buildTabMenu(int tab) {
    if (checkKey5 != Launcher.checkValues[5]) return;
    rankMode = tab;
    inputFlags = 0;

    rankOffsetX = 0;
    rankOffsetY = 0;

    rankCols = 1;
    // The area list has two rows before the interlude and six after; record lists have three.
    if (rankMode == 0) {
      if (interludeStarted == 0) {
        rankRows = 2;
      }
      else {
        rankRows = 6;
      }
    }
    else {
      rankRows = 3;
    }
    rankGrid = null;
    rankGrid = new PlayerState[rankRows][rankCols];

    rankCursorCol = 0;
    if (rankMode == 0) {

      // Row after the last stage with a record
      int count = 0;
      for (int idx = 0; idx < mapState.recordCounts.length; idx++) {
        if (mapState.recordCounts[idx] > 0)
          count = idx + 1;
      }
      // Before the interlude the cursor goes to the row after the last recorded area. After it,
      // rows start at area 2, so the row is that count minus 2, or the last row when all eight are
      // recorded.
      if (interludeStarted == 0) {
        rankCursorRow = count;
      }
      else {
        if (count == 8)
          rankCursorRow = 5;
        else
          rankCursorRow = count - 2;
      }

    }
    else {
      rankCursorRow = 0;
    }

    rankFootY = 0;
    // List top is at y 142, as on the board.
    rankGridTop = bottomY - groundOffset - 6 + 96;
    for (int row = 0; row < rankRows; row++) {
      for (int col = 0; col < rankCols; col++) {
        PlayerState slot = new PlayerState();
        if (rankMode == 0) {
          if (interludeStarted == 0) {
            // Area rows are 48 pixels apart in the two-row list and 26 in the six-row list; record
            // rows 28.
            slot.y = 22 + row * 48;
          }
          else {
            slot.y = 22 + row * 26;
          }

          slot.x = 50;
        }
        else {
          slot.y = 22 + row * 28;
          slot.x = 50;
        }

        rankGrid[row][col] = null;
        rankGrid[row][col] = slot;
      }
    }
    int offset = 0;
    // After the interlude, row r shows area r + 2.
    if (interludeStarted == 1) {
      offset = 2;
    }
    if (rankMode == 0) {
      for (int row = 0; row < rankRows; row++) {

        rankGrid[row][0].stageInfo = areaDescs[offset + row];
        rankGrid[row][0].unitInfo = null;
        rankGrid[row][0].stageInfo.min = 0;

        // Before the interlude, row 1 needs a record for area 0. After it, each row needs a record
        // for the area just before it.
        if (interludeStarted == 0) {
          if (row == 1 && mapState.recordCounts[0] == 0)
            rankGrid[row][0].enabled = false;
        }
        else if (interludeStarted == 1) {
          if (mapState.recordCounts[offset + row - 1] == 0) {
            rankGrid[row][0].enabled = false;
          }
        }

      }
    }
    else {
      // Record rows are rebuilt from the current save data each time the list opens, so a save or
      // delete shows up.
      itemList = new UnitInfo[3];
      for (int idx = 0; idx < itemList.length; idx++) {
        int level = game.getRecordValue(idx);
        itemList[idx] = new UnitInfo();
        itemList[idx].kind = idx;
        itemList[idx].value = level;
        itemList[idx].label = optionNames[idx];
        itemList[idx].options = new String[2];
        if (level == 0) {
          itemList[idx].options[0] = "";
          itemList[idx].options[1] = areaDescEmpty;
        }
        else {
          itemList[idx].options[0] = areaDescName;
          itemList[idx].options[1] = areaDescLevel + level;
        }
      }
      for (int row = 0; row < rankRows; row++) {
        rankGrid[row][0].stageInfo = null;
        rankGrid[row][0].unitInfo = itemList[row];
      }
    }

  }


  /** Key handling; each direction key sets its press and hold flags once */
  public void handleCommand(int keyCode, int action) {
    if (checkKey3 != Launcher.checkValues[3]) return;
    switch (action) {
      // A direction sets its held and press bits only when neither is set, so holding the key
      // repeats nothing. While a confirmation is open it sets no bits at all.
      case Canvas.UP:
        if ((inputFlags & 4) == 0 && (inputFlags & 1024) == 0) {
          if ((state == SCREEN_MENU2 && (askingQuit || askingLeave))) {
            return;
          }
          else if ((state == SCREEN_BOARD && (askingBind || askingAddPoint || askingBuy || askingSell || askingDrop || canRecruit))) {
            return;
          }
          else if ((state == SCREEN_RANKING && (askingLoad || askingSave || askingDelete))) {
            return;
          }
          inputFlags |= 1028;
        }
      break;
      case Canvas.LEFT:
        if ((inputFlags & 1) == 0 && (inputFlags & 256) == 0) {
          if ((state == SCREEN_MENU2 && (askingQuit || askingLeave))) {
            return;
          }
          else if ((state == SCREEN_BOARD && (askingBind || askingAddPoint || askingBuy || askingSell || askingDrop || canRecruit))) {
            return;
          }
          else if ((state == SCREEN_RANKING && (askingLoad || askingSave || askingDelete))) {
            return;
          }
          inputFlags |= 257;
        }
        // Left also turns pages on menu screens other than config (config is handled by update)
        // and on the list screen.
        if ((state == SCREEN_MENU2 && currentMode != MODE_CONFIG)
        || state == SCREEN_RANKING) {
          decrementValue();
        }
      break;
      case Canvas.RIGHT:
        if ((inputFlags & 2) == 0 && (inputFlags & 512) == 0) {
          if ((state == SCREEN_MENU2 && (askingQuit || askingLeave))) {
            return;
          }
          else if ((state == SCREEN_BOARD && (askingBind || askingAddPoint || askingBuy || askingSell || askingDrop || canRecruit))) {
            return;
          }
          else if ((state == SCREEN_RANKING && (askingLoad || askingSave || askingDelete))) {
            return;
          }
          inputFlags |= 514;
        }

        if ((state == SCREEN_MENU2 && currentMode != MODE_CONFIG)
        || state == SCREEN_RANKING) {
          incrementValue();
        }
      break;
      case Canvas.DOWN:
        if ((inputFlags & 8) == 0 && (inputFlags & 2048) == 0) {
          if ((state == SCREEN_MENU2 && (askingQuit || askingLeave))) {
            return;
          }
          else if ((state == SCREEN_BOARD && (askingBind || askingAddPoint || askingBuy || askingSell || askingDrop || canRecruit))) {
            return;
          }
          else if ((state == SCREEN_RANKING && (askingLoad || askingSave || askingDelete))) {
            return;
          }
          inputFlags |= 2056;
        }
      break;
      // FIRE acts like the left soft key: it triggers whatever dialogTitle2 names.
      case Canvas.FIRE:
        setFocusFlags();
      break;
      default: {
        switch (keyCode) {
          case -7:
          {
            // The right soft key sets the bits for whatever dialogBody names this frame: close,
            // drop, bind or delete.
            if (dialogBody == actionClose) {
              if ((inputFlags & 0x400000) == 0 && (inputFlags & 0x40000000) == 0) {
                inputFlags |= 0x40400000;
              }
            }
            else
            if (dialogBody == actionDrop) {
              if ((inputFlags & 0x100000) == 0 && (inputFlags & 0x10000000) == 0) {
                inputFlags |= 0x10100000;
              }
            }
            else if (dialogBody == actionBind) {
              if ((inputFlags & 0x20) == 0 && (inputFlags & 0x2000) == 0) {
                inputFlags |= 0x2020;
              }
            }
            else if (dialogBody == areaDelete) {
              if ((inputFlags & 0x80) == 0 && (inputFlags & 0x8000) == 0) {
                inputFlags |= 0x8080;
              }
            }
            // The service label on the in-game menu or the area list opens the buy list,
            // remembering which of the two to return to.
            if ((state == SCREEN_MENU2 && currentMode == MODE_GAME_MENU) && dialogBody == arenaRightLabel) {
              dialogAction = SCREEN_MENU2;
              buildListMenu();
            }
            if ((state == SCREEN_RANKING && rankMode == 0) && dialogBody == arenaRightLabel) {
              dialogAction = SCREEN_RANKING;
              buildListMenu();
            }

            // Return from the list menu to the screen that opened it
            if ((state == SCREEN_MENU2 && currentMode == MODE_BUY_MENU) && dialogBody == backText) {
              // Back from the buy list returns to the screen recorded in dialogAction; returning
              // to battle also ends a finished tutorial.
              if (dialogAction == SCREEN_MENU2) {
                buildMainMenu();
              }
              else if (dialogAction == SCREEN_RANKING) {
                buildTabMenu(0);
                state = SCREEN_RANKING;
              }
              else if (dialogAction == SCREEN_ARENA) {
                if (mapState.currentSlot == 0 && blinking && blinkIndex == 11) {
                  blinkDone = true;
                  blinkEnd = System.currentTimeMillis();
                }

                popScreen();
                state = SCREEN_ARENA;
              }

            }
          } break;

          case -6:
            setFocusFlags();
            break;

          // Pound and star turn pages forward and back.
          case Canvas.KEY_POUND:
            incrementValue();
            break;

          case Canvas.KEY_STAR:
            decrementValue();
            break;

          // 0 means back: blocked by open confirmations, it returns to the parent screen with the
          // cursor on the entry that opened the current one.
          case Canvas.KEY_NUM0:
            if ((state == SCREEN_MENU2 && (askingQuit || askingLeave))) {
              return;
            }
            else if ((state == SCREEN_BOARD && (askingBind || askingAddPoint || askingBuy || askingSell || askingDrop || canRecruit))) {
              return;
            }
            else if ((state == SCREEN_RANKING && (askingLoad || askingSave || askingDelete))) {
              return;
            }

            if (state == SCREEN_MENU2) {
              if (currentMode == MODE_CONFIG) {
                showMainMenu();
                menuCursorRow = 2;
                cursorCol = 0;
                break;
              }
              if (currentMode == MODE_HELP) {
                showMainMenu();
                menuCursorRow = 4;
                cursorCol = 0;
                break;
              }
              if (currentMode == MODE_ABOUT) {
                showMainMenu();
                menuCursorRow = 5;
                cursorCol = 0;
                break;
              }
              if (currentMode == MODE_GAME_MENU) {
                // From the in-game menu, 0 resumes only when the first entry is resume, i.e. while
                // playing.
                if ((menuItemNames[0]).equals(gameMenuResume)) {
                  state = SCREEN_ARENA;
                  popScreen();
                }
                break;
              }
              if (currentMode == MODE_STATUS) {
                buildMainMenu();
                menuCursorRow = 6;
                cursorCol = 0;
              }
              break;
            }

            if (state == SCREEN_BOARD) {
              if (areaLayer == 2) {
                // Leaving the skill or item board recomputes stats and applies skills to the hero
                // before the menu is rebuilt.
                mapState.initPlayerStats(true, 0, 0);
                mapState.applyPotions();
                int count = GameData.levelUps;
                if (count > 0) {
                  menuItemNames[1] = gameMenuSkill + " - " + count;
                }
                else menuItemNames[1] = gameMenuSkill;

                buildMainMenu();
                menuCursorRow = 1;
                cursorCol = 0;
              }
              else if (areaLayer == 1) {
                mapState.initPlayerStats(true, 0, 0);
                mapState.applyPotions();
                buildMainMenu();
                menuCursorRow = 2;
                cursorCol = 0;
              }
              else if (areaLayer == 0) {
                buildMainMenu();
                menuCursorRow = 3;
                cursorCol = 0;
              }
              break;
            }
            if (state == SCREEN_RANKING) {
              if (rankMode == 0) {
                buildMainMenu();
                menuCursorRow = 0;
                cursorCol = 0;
              }
              else if (rankMode == 2) {
                // The load list returns to whichever menu opened it, since buildTabMenu leaves
                // currentMode unchanged.
                if (currentMode == MODE_MAIN_MENU) {
                  showMainMenu();
                  menuCursorRow = 1;
                  cursorCol = 0;
                }
                else if (currentMode == MODE_GAME_MENU) {
                  buildMainMenu();
                  menuCursorRow = 5;
                  cursorCol = 0;
                }
              }
              else if (rankMode == 1) {
                buildMainMenu();
                menuCursorRow = 4;
                cursorCol = 0;
              }
            }

            break;

          case Canvas.KEY_NUM1:
            // Keys 1, 3, 7 and 9 bind the focused skill while a bind prompt is open.
            placeUnit(1);
            break;

          case Canvas.KEY_NUM3:
            placeUnit(3);
            break;

          case Canvas.KEY_NUM5:
            setFocusFlags();
            break;

          case Canvas.KEY_NUM7:
            placeUnit(7);
            break;

          case Canvas.KEY_NUM9:
            placeUnit(9);
            break;

          default:
          break;
        }
      }
      break;
    }
  }


    /**
     * Release key event handler. Called when a key is fully released.
     * Used to clear key-hold-down state flags.
     * @param keyCode the key code
     * @param action the game action code
     */
    public void releaseKey(int keyCode, int action)
    {
        if (checkKey7 != Launcher.checkValues[7])
        {
            return;
        }
        // Releasing a key clears only its held bit, allowing the next press of it to register.
        switch (action)
        {
            case Canvas.UP:
                inputFlags &= ~0x4;
                break;
            case Canvas.LEFT:
                inputFlags &= ~0x1;
                break;
            case Canvas.RIGHT:
                inputFlags &= ~0x2;
                break;
            case Canvas.DOWN:
                inputFlags &= ~0x8;
                break;
            case Canvas.FIRE:
                clearFocusFlag();
                break;
            default:
                switch (keyCode)
                {
                    case Canvas.KEY_STAR:
                        inputFlags &= ~0x1;
                        break;
                    case Canvas.KEY_POUND:
                        inputFlags &= ~0x2;
                        break;
                    case -6:
                        clearFocusFlag();
                        break;
                    case -7:
                        // The right soft key clears the first held bit it finds among close, drop,
                        // bind and delete.
                        if ((inputFlags & 4194304) != 0)
                        {
                            inputFlags &= ~4194304;
                            break;
                        }
                        if ((inputFlags & 1048576) != 0)
                        {
                            inputFlags &= ~1048576;
                            break;
                        }
                        if ((inputFlags & 0x20) != 0)
                        {
                            inputFlags &= ~0x20;
                            break;
                        }
                        if ((inputFlags & 0x80) != 0)
                        {
                            inputFlags &= ~0x80;
                        }
                        break;
                    case Canvas.KEY_NUM5:
                        clearFocusFlag();
                        break;
                }
                break;
        }
    }


    /**
     * Sets focus flags based on the currently focused UI element.
     * Maps UI element identity by string reference and sets the
     * appropriate bit flags for highlight/animation.
     */
    public void setFocusFlags()
    {
        if (checkKey0 != Launcher.checkValues[0])
        {
            return;
        }

        // Maps the left label chosen in the last paint to its command bits, matched by reference.
        // Add shares select's bits, load shares move's, save shares swap's, and unlock shares
        // use's; the screen decides what they mean.
        if (dialogTitle2 == actionSelect)
        {
            if ((inputFlags & 0x10) == 0 && (inputFlags & 4096) == 0)
            {
                inputFlags |= 4112;
            }
        }
        else if (dialogTitle2 == actionOk)
        {
            if ((inputFlags & 2097152) == 0 && (inputFlags & 536870912) == 0)
            {
                inputFlags |= 538968064;
            }
        }
        else if (dialogTitle2 == actionMove)
        {
            if ((inputFlags & 0x20) == 0 && (inputFlags & 8192) == 0)
            {
                inputFlags |= 8224;
            }
        }
        else if (dialogTitle2 == actionSwap)
        {
            if ((inputFlags & 0x40) == 0 && (inputFlags & 16384) == 0)
            {
                inputFlags |= 16448;
            }
        }
        else if (dialogTitle2 == actionEquip)
        {
            if ((inputFlags & 0x80) == 0 && (inputFlags & 32768) == 0)
            {
                inputFlags |= 32896;
            }
        }
        else if (dialogTitle2 == actionUse)
        {
            if ((inputFlags & 65536) == 0 && (inputFlags & 16777216) == 0)
            {
                inputFlags |= 16842752;
            }
        }
        else if (dialogTitle2 == actionSell)
        {
            if ((inputFlags & 131072) == 0 && (inputFlags & 33554432) == 0)
            {
                inputFlags |= 33685504;
            }
        }
        else if (dialogTitle2 == actionBuy)
        {
            if ((inputFlags & 262144) == 0 && (inputFlags & 67108864) == 0)
            {
                inputFlags |= 67371008;
            }
        }
        else if (dialogTitle2 == actionAdd)
        {
            if ((inputFlags & 0x10) == 0 && (inputFlags & 4096) == 0)
            {
                inputFlags |= 4112;
            }
        }
        else if (dialogTitle2 == actionUnequip)
        {
            if ((inputFlags & 524288) == 0 && (inputFlags & 134217728) == 0)
            {
                inputFlags |= 134742016;
            }
        }
        else if (dialogTitle2 == areaLoad)
        {
            if ((inputFlags & 0x20) == 0 && (inputFlags & 8192) == 0)
            {
                inputFlags |= 8224;
            }
        }
        else if (dialogTitle2 == areaSave)
        {
            if ((inputFlags & 0x40) == 0 && (inputFlags & 16384) == 0)
            {
                inputFlags |= 16448;
            }
        }
        else if (dialogTitle2 == unlockText)
        {
            if ((inputFlags & 65536) == 0 && (inputFlags & 16777216) == 0)
            {
                inputFlags |= 16842752;
            }
        }
    }


    public void clearFocusFlag()
    {
        if (checkKey1 != Launcher.checkValues[1])
        {
            return;
        }
        // Clears only the first held bit found in this order, the one setFocusFlags set for the
        // current left label.
        if ((inputFlags & 0x10) != 0)
        {
            inputFlags &= ~0x10;
        }
        else if ((inputFlags & 2097152) != 0)
        {
            inputFlags &= ~2097152;
        }
        else if ((inputFlags & 0x20) != 0)
        {
            inputFlags &= ~0x20;
        }
        else if ((inputFlags & 0x40) != 0)
        {
            inputFlags &= ~0x40;
        }
        else if ((inputFlags & 0x80) != 0)
        {
            inputFlags &= ~0x80;
        }
        else if ((inputFlags & 65536) != 0)
        {
            inputFlags &= ~65536;
        }
        else if ((inputFlags & 131072) != 0)
        {
            inputFlags &= ~131072;
        }
        else if ((inputFlags & 262144) != 0)
        {
            inputFlags &= ~262144;
        }
        else if ((inputFlags & 524288) != 0)
        {
            inputFlags &= ~524288;
        }
        else if ((inputFlags & 0x20) != 0)
        {
            inputFlags &= ~0x20;
        }
        else if ((inputFlags & 0x40) != 0)
        {
            inputFlags &= ~0x40;
        }
        else if ((inputFlags & 65536) != 0)
        {
            inputFlags &= ~65536;
        }
    }


    public void decrementValue()
    {
        if (checkKey0 != Launcher.checkValues[0])
        {
            return;
        }

        if (state == SCREEN_MENU2)
        {
            // Turns back one page, or one config value, on whatever the current screen pages. Each
            // index stops at 0.
            if (currentMode == MODE_HELP)
            {
                if (infoPanels[0].page != 0)
                {
                    infoPanels[0].page--;
                }
            }
            else if (currentMode == MODE_CONFIG)
            {
                switch (focusIndex)
                {
                    case 0:
                        if (audioSetting != 0)
                        {
                            audioSetting--;
                            if (menuMusicPlayer.player.getState() == Player.STARTED)
                            {
                                menuMusicPlayer.stop();
                            }
                        }
                        else
                        {
                            audioSetting = 1;
                            if (menuMusicPlayer.player != null && menuMusicPlayer.player.getState() != Player.STARTED)
                            {
                                menuMusicPlayer.play();
                            }
                        }
                        break;
                    case 1:
                        if (textSpeedSetting != 0)
                        {
                            textSpeedSetting--;
                            textRevealStep = 4;
                        }
                        else
                        {
                            textSpeedSetting = 1;
                            textRevealStep = 8;
                        }
                        break;
                }
            }
            else if (currentMode == MODE_STATUS)
            {
                if (infoScroll != 0)
                {
                    infoScroll--;
                }
            }
        }
        else if (state == SCREEN_BOARD)
        {
            if (areaLayer == 2)
            {
                if (areaCells[boardCursorRow][boardCursorCol].skill != null && areaCells[boardCursorRow][boardCursorCol].skill.pageIndex != 0)
                {
                    areaCells[boardCursorRow][boardCursorCol].skill.pageIndex--;
                }
            }
            else if (areaLayer == 1 || areaLayer == 0)
            {
                if (areaCells[boardCursorRow][boardCursorCol].item != null && areaCells[boardCursorRow][boardCursorCol].item.itemId != 0)
                {
                    if (actionPage != 0)
                    {
                        actionPage--;
                    }
                }
            }
        }
        else if (state == SCREEN_RANKING)
        {
            if (rankMode == 0 && rankGrid[rankCursorRow][rankCursorCol].stageInfo != null && rankGrid[rankCursorRow][rankCursorCol].stageInfo.min != 0)
            {
                rankGrid[rankCursorRow][rankCursorCol].stageInfo.min--;
            }
        }
    }


    public void incrementValue()
    {
        if (checkKey4 != Launcher.checkValues[4])
        {
            return;
        }

        if (state == SCREEN_MENU2)
        {
            // Turns forward one page on the current screen, stopping at the last page; on config
            // it flips the focused setting.
            if (currentMode == MODE_HELP)
            {
                if (infoPanels[0].page != infoPanels[0].pageCount - 1)
                {
                    infoPanels[0].page++;
                }
            }
            else if (currentMode == MODE_CONFIG)
            {
                switch (focusIndex)
                {
                    case 0:
                        if (audioSetting != 1)
                        {
                            audioSetting++;
                            if (menuMusicPlayer.player != null && menuMusicPlayer.player.getState() != Player.STARTED)
                            {
                                menuMusicPlayer.play();
                            }
                        }
                        else
                        {
                            audioSetting = 0;
                            if (menuMusicPlayer.player.getState() == Player.STARTED)
                            {
                                menuMusicPlayer.stop();
                            }
                        }
                        break;
                    case 1:
                        if (textSpeedSetting != 1)
                        {
                            textSpeedSetting++;
                            textRevealStep = 8;
                        }
                        else
                        {
                            textSpeedSetting = 0;
                            textRevealStep = 4;
                        }
                        break;
                    default:
                        break;
                }
            }
            else if (currentMode == MODE_STATUS)
            {
                if (infoScroll != listPageCount - 1)
                {
                    infoScroll++;
                }
            }
        }
        else if (state == SCREEN_BOARD)
        {
            if (areaLayer == 2)
            {
                if (areaCells[boardCursorRow][boardCursorCol].skill != null && areaCells[boardCursorRow][boardCursorCol].skill.pageIndex != areaCells[boardCursorRow][boardCursorCol].skill.pageCount - 1)
                {
                    areaCells[boardCursorRow][boardCursorCol].skill.pageIndex++;
                }
            }
            else if (areaLayer == 1 || areaLayer == 0)
            {
                if (areaCells[boardCursorRow][boardCursorCol].item != null && areaCells[boardCursorRow][boardCursorCol].item.itemId != 0)
                {
                    if (actionPage != actionPageCount - 1)
                    {
                        actionPage++;
                    }
                }
            }
        }
        else if (state == SCREEN_RANKING)
        {
            if (rankMode == 0 && rankGrid[rankCursorRow][rankCursorCol].stageInfo != null && rankGrid[rankCursorRow][rankCursorCol].stageInfo.min != rankGrid[rankCursorRow][rankCursorCol].stageInfo.max - 1)
            {
                rankGrid[rankCursorRow][rankCursorCol].stageInfo.min++;
            }
        }
    }


    public final void setScreenState(int newState)
    {
        if (checkKey7 != Launcher.checkValues[7])
        {
            return;
        }
        // Every phase change restarts the phase timer used by the 2000 ms banners.
        gamePhase = newState;
        phaseStartTime = System.currentTimeMillis();
    }


    public void refreshLayout()
    {
        if (checkKey5 != Launcher.checkValues[5])
        {
            return;
        }
        // Puts the hero at its start position with the map scrolled to x 32. In areas 0 and 1 the
        // hero starts idle, elsewhere in state 1, and the area-intro banner begins.
        resetMapScroll();
        battleState.placeUnit(2, 42 + maxLevel, 129);
        if (mapState.currentSlot == 0 || mapState.currentSlot == 1)
        {
            battleState.state = 0;
        }
        else
        {
            battleState.state = 1;
        }
        setScreenState(SCREEN_LOADING);
    }


    public void onDeathEffectDone(BattleUnit cursorUnit)
    {
        if (checkKey2 != Launcher.checkValues[2])
        {
            return;
        }
        // Only the hero's death effect moves the battle to phase 4.
        if (cursorUnit == battleState)
        {
            setScreenState(SCREEN_MENU);
        }
    }


    public void resetMapScroll()
    {
        if (checkKey1 != Launcher.checkValues[1])
        {
            return;
        }
        mapState.scrollX = 32;
        mapState.scrollY = 0;
    }


    public void pushScreen()
    {
        if (checkKey3 != Launcher.checkValues[3])
        {
            return;
        }
        // A second push while already paused is ignored, so savedPhase keeps the phase from before
        // the first pause.
        if (gamePhase == MODE_SKIRMISH)
        {
            return;
        }
        savedPhase = gamePhase;
        setScreenState(MODE_SKIRMISH);
    }


    public void popScreen()
    {
        if (checkKey2 != Launcher.checkValues[2])
        {
            return;
        }
        // Pop only acts when paused, restoring the phase saved by pushScreen.
        if (gamePhase != MODE_SKIRMISH)
            return;
        setScreenState(savedPhase);
    }


    public void useSkillKey(int slotId)
    {
        if (checkKey2 != Launcher.checkValues[2])
        {
            return;
        }

        // Ignored in state 11 or late in a combo (step 4 or later).
        if (battleState.state == 11 || (battleState.state == 10 && battleState.lastComboStep >= 4))
        {
            return;
        }

        String skillId;
        String skillIndex;

        // The key digit maps to a skill id through GameData.skillIdByKey, and the id to an index
        // in the hero's skills through its skillKeys table; unbound keys do nothing.
        if (!GameData.skillIdByKey.containsKey(new StringBuffer().append("").append(slotId).toString()))
            return;

        skillId = (String) GameData.skillIdByKey.get(new StringBuffer().append("").append(slotId).toString());
        skillIndex = (String) BattleUnit.unitTypes[0].skillKeys.get(new StringBuffer().append("").append(Integer.parseInt(skillId)).toString());

        if (!BattleUnit.unitTypes[0].skills[Integer.parseInt(skillIndex)].ready)
        {
            addMessage(skillNotReadyMsg);
            return;
        }

        // A skill already starting (states 15 and 16) blocks another.
        if (battleState.state == 15 || battleState.state == 16)
            return;

        // Too little stamina shows a message. Otherwise the hero stops and starts the skill:
        // instant skills enter state 16, and charge-up skills enter state 15 with a 500 ms charge
        // bar.
        if (BattleUnit.unitTypes[0].skills[Integer.parseInt(skillIndex)].staminaCost > battleState.stamina)
        {
            addMessage(noSpMsg);
        }
        else
        {
            battleState.moving = false;
            battleState.setVelocity(0, 0);
            battleState.activeSkillIndex = Integer.parseInt(skillIndex);
            if (BattleUnit.unitTypes[0].skills[Integer.parseInt(skillIndex)].isInstant())
            {
                battleState.state = 16;
            }
            else if (BattleUnit.unitTypes[0].skills[Integer.parseInt(skillIndex)].needsChargeUp())
            {
                battleState.state = 15;
                isPlaying = true;
                lastTick = System.currentTimeMillis();
                moveDelay = 500L;
            }
        }
    }


    public void addMessage(String message)
    {
        if (checkKey1 != Launcher.checkValues[1])
        {
            return;
        }
        // Queues the message under the next number. Only an idle queue is set to show it, so a
        // message on screen keeps its full duration.
        messageQueue.put(new StringBuffer().append("").append(messageCount).toString(), message);
        messageCount++;
        if (messageState == -1)
        {
            messageState = 0;
        }
    }


    public void hideNotify()
    {
        if (checkKey4 != Launcher.checkValues[4])
        {
            return;
        }
        // When the app is hidden during live play, the battle pauses and the in-game menu opens.
        if (gamePhase == MODE_CAMPAIGN)
        {
            pushScreen();
            buildMainMenu();
        }
    }


    public void showNotify()
    {
        if (checkKey5 != Launcher.checkValues[5])
        {
            return;
        }
    }


    public void placeUnit(int cellId)
    {
        if (checkKey0 != Launcher.checkValues[0])
        {
            return;
        }

        // Binds the focused skill node to key cellId. If another node holds the key, the key moves
        // to the focused node and the method returns. Otherwise a new binding needs fewer than
        // four bound nodes, or a node already bound.
        if (askingBind)
        {
            askingBind = false;
            int placedCount = 0;
            for (int i = 0; i < GameData.potNodes.length; i++)
            {
                if (GameData.potNodes[i].slot == cellId)
                {
                    GameData.potNodes[i].slot = 0;
                    GameData.potNodes[boardCursorRow * areaColumns + boardCursorCol].slot = cellId;
                    return;
                }
                if (GameData.potNodes[i].slot > 0)
                {
                    placedCount++;
                }
            }

            if (placedCount < 4)
            {
                GameData.potNodes[boardCursorRow * areaColumns + boardCursorCol].slot = cellId;
            }
            else if (GameData.potNodes[boardCursorRow * areaColumns + boardCursorCol].slot > 0)
            {
                GameData.potNodes[boardCursorRow * areaColumns + boardCursorCol].slot = cellId;
            }
        }
    }


    public int[] findAreaCoords(int currentCol, int currentRow, int targetState)
    {
        if (checkKey6 != Launcher.checkValues[6])
        {
            return null;
        }

        int row = 0;
        int col = 0;
        // The picked item's id range picks its equipment cell. Ids 3 to 102 go to the single top
        // cell, 105 to 204 to row 1 column 0, 207 to 306 to column 1, and 309 to 408 to column 2.
        // Other ids fall back to the top cell.
        int areaId = areaCells[currentRow][currentCol].item.itemId;

        // The id range decides which cell of the area grid is updated
        if (areaId > 2 && areaId < 103)
        {
            row = 0;
            col = 0;
        }
        else if (areaId > 104 && areaId < 205)
        {
            row = 0;
            col = 1;
        }
        else if (areaId > 206 && areaId < 307)
        {
            row = 1;
            col = 1;
        }
        else if (areaId > 308 && areaId < 409)
        {
            row = 2;
            col = 1;
        }

        // The result's first element is the column and the second the row, matching the
        // areaCells[col][row] indexing here; that cell's state is set as asked.
        areaCells[col][row].setState(targetState, true);
        return new int[] {row, col};
    }


    public void swapCells(int srcCol, int srcRow, int targetCol, int targetRow)
    {
        if (checkKey5 != Launcher.checkValues[5])
        {
            return;
        }

        int targetIndex = cellIndex(targetCol, targetRow);
        int srcIndex = cellIndex(srcCol, srcRow);
        // Exchanges two hero slots and their cells. An empty (null) target leaves a fresh empty
        // item behind, and the source cell loses its picked look.
        TileIcon targetItem = BattleUnit.unitTypes[0].slots[targetIndex];
        BattleUnit.unitTypes[0].slots[targetIndex] = null;
        BattleUnit.unitTypes[0].slots[targetIndex] = BattleUnit.unitTypes[0].slots[srcIndex];
        BattleUnit.unitTypes[0].slots[srcIndex] = targetItem;

        areaCells[targetRow][targetCol].item = null;
        areaCells[targetRow][targetCol].item = areaCells[srcRow][srcCol].item;
        areaCells[srcRow][srcCol].item = targetItem;

        if (targetItem == null)
        {
            BattleUnit.unitTypes[0].slots[srcIndex] = new TileIcon();
            areaCells[srcRow][srcCol].item = BattleUnit.unitTypes[0].slots[srcIndex];
        }

        areaCells[srcRow][srcCol].setState(0, true);
    }


    public int cellIndex(int col, int row)
    {
        if (checkKey1 != Launcher.checkValues[1])
        {
            return 0;
        }

        // Maps a board cell to a hero slot index. On the item board row 0 is slot 0, row 1 slots 1
        // to 3, and bag row r column c slot (r - 2) * 5 + c + 4. Store bag rows use r - 4; shop
        // rows and the skill board give -1.
        if (areaLayer == 1)
        {
            if (row < 2)
            {
                return col + row;
            }
            else
            {
                return (row - 2) * areaColumns + col + 4;
            }
        }
        else if (areaLayer == 0)
        {
            if (row < 4)
            {
                return -1;
            }
            else
            {
                return (row - 4) * areaColumns + col + 4;
            }
        }
        else
        {
            return -1;
        }
    }


    public void refreshCells()
    {
        if (checkKey6 != Launcher.checkValues[6])
        {
            return;
        }

        int totalLevel = 0;
        int i = 0;

        // Sums the points in every node, used for nodes gated on a total.
        for (i = 0; i < GameData.potNodes.length; i++)
        {
            totalLevel += GameData.potNodes[i].tier;
        }

        for (i = 0; i < areaRows; i++)
        {
            for (int j = 0; j < areaColumns; j++)
            {
                // Cell (i, j) shows node i * 4 + j. A total gate unlocks the node when the sum
                // reaches it; a prerequisite gate needs that node's tier to reach cost, and
                // overrides the total gate when both are set.
                areaCells[i][j].skill = GameData.potNodes[i * areaColumns + j];
                if (areaCells[i][j].skill.requiredTotalLevel != 0)
                {
                    if (totalLevel < areaCells[i][j].skill.requiredTotalLevel)
                    {
                        areaCells[i][j].enabled = false;
                    }
                    else
                    {
                        areaCells[i][j].enabled = true;
                    }
                }

                if (areaCells[i][j].skill.prereqNodeId != 0)
                {
                    int refIndex = Integer.parseInt((String) GameData.nodeIndexById.get(Integer.toString(areaCells[i][j].skill.prereqNodeId)));
                    if (GameData.potNodes[refIndex].tier < areaCells[i][j].skill.cost)
                    {
                        areaCells[i][j].enabled = false;
                    }
                    else
                    {
                        areaCells[i][j].enabled = true;
                    }
                }

                // Every node's description returns to page 0.
                areaCells[i][j].skill.pageIndex = 0;
            }
        }
    }


    public void loadAreaDescs()
    {
        if (checkKey1 != Launcher.checkValues[1])
        {
            return;
        }
        try
        {
            InputStream openStream = getClass().getResourceAsStream("/data/area.descs.txt");
            ByteArrayOutputStream lineBuffer = new ByteArrayOutputStream();

            // Reads one shared stream for all eight areas in order. Each area consumes records
            // until it finds its own id, so records must appear in file order of the ids; an
            // earlier id after a later one would be passed over.
            for (int j = 0; j < areaDescs.length; j++)
            {
                boolean done = false;
                boolean headerSeen = false;
                boolean idMatched = false;
                int step = 0;
                int optionIndex = 0;
                int optionCount = 0;

                // A record is a line ending in '>', the area id, the option count, the options and one closing line
                while (!done)
                {
                    int byteValue;
                    if ((byteValue = openStream.read()) != -1)
                    {
                        // Bytes gather until a newline (10); trim then strips any carriage return.
                        // A last line without a newline is never handled.
                        if (byteValue != 10)
                        {
                            lineBuffer.write(byteValue);
                            continue;
                        }

                        String line = new String(lineBuffer.toByteArray(), "UTF-8").trim();

                        if (line.endsWith(">"))
                        {
                            headerSeen = true;
                        }
                        else if (headerSeen)
                        {
                            headerSeen = false;
                            int areaId = Integer.parseInt(line);
                            // The line after a header ending in '>' is an id, compared with the
                            // area's cost.
                            if (areaDescs[j].cost == areaId)
                            {
                                idMatched = true;
                            }
                        }
                        else if (idMatched)
                        {
                            if (step == 0)
                            {
                                optionIndex = 0;
                                // A matched record gives its line count, then that many option
                                // lines.
                                optionCount = Integer.parseInt(line);
                                if (optionCount > 0)
                                {
                                    areaDescs[j].options = new String[optionCount];
                                }
                                step++;
                            }
                            else if (step == 1)
                            {
                                if (optionIndex < optionCount)
                                {
                                    areaDescs[j].options[optionIndex] = line;
                                    optionIndex++;
                                }
                                else
                                {
                                    // The line after the options ends the record, and pages are
                                    // rounded up: 7 options at 3 per page give 3 pages.
                                    areaDescs[j].max = areaDescs[j].options.length / areaDescs[j].speed;
                                    if (areaDescs[j].options.length % areaDescs[j].speed > 0)
                                    {
                                        areaDescs[j].max++;
                                    }
                                    done = true;
                                }
                            }
                        }

                        lineBuffer.reset();
                        continue;
                    }
                    // End of file ends the search, leaving any area not yet matched without
                    // options.
                    done = true;
                }
            }

            lineBuffer.close();
            openStream.close();
        }
        catch (IOException e)
        {
            System.out.println(new StringBuffer().append("IOException: ").append(e).toString());
            e.printStackTrace();
        }
    }


    public void loadBackgrounds()
    {
        if (checkKey1 != Launcher.checkValues[1])
        {
            return;
        }
        skyImage = null;
        backLayerImage = null;

        try
        {
            String prefix = "";
            // Image names use two-digit area numbers: slot 0 loads sky.01.png and back.01.png. The
            // two loads are separate so one missing file leaves only that layer null.
            if (mapState.currentSlot < 9)
            {
                prefix = "0";
            }
            skyImage = Image.createImage(new StringBuffer().append("/images/sky.").append(prefix).append(mapState.currentSlot + 1).append(".png").toString());
        }
        catch (IOException e)
        {
            System.out.println(new StringBuffer().append("IOException: ").append(e).toString());
            e.printStackTrace();
        }

        try
        {
            String prefix = "";
            if (mapState.currentSlot < 9)
            {
                prefix = "0";
            }
            backLayerImage = Image.createImage(new StringBuffer().append("/images/back.").append(prefix).append(mapState.currentSlot + 1).append(".png").toString());
        }
        catch (IOException e)
        {
            System.out.println(new StringBuffer().append("IOException: ").append(e).toString());
            e.printStackTrace();
        }
    }


    public void drawBackground(Graphics graphics, int posX, int posY, int unused1, int unused2)
    {
        if (checkKey7 != Launcher.checkValues[7])
        {
            return;
        }
        // Area 8 draws the back layer under the sky; the other areas draw sky first.
        if (mapState.currentSlot + 1 == 8)
        {
            if (backLayerImage != null)
            {
                // The back layer moves at 1/16 of the map's x scroll but fully with its y. A
                // second copy aligns its right edge with the layout width, and the sky is two
                // fixed copies 176 pixels apart.
                graphics.drawImage(backLayerImage, effects[mapState.currentSlot].x - posX / 16 + mapState.offsetX, effects[mapState.currentSlot].y - posY + mapState.offsetY, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(backLayerImage, effects[mapState.currentSlot].x + effects[mapState.currentSlot].width - effects[mapState.currentSlot].imageWidth - posX / 16 + mapState.offsetX, effects[mapState.currentSlot].y - posY + mapState.offsetY, Graphics.TOP | Graphics.LEFT);
            }
            if (skyImage != null)
            {
                graphics.drawImage(skyImage, mapState.offsetX, mapState.offsetY, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(skyImage, mapState.offsetX + 176, mapState.offsetY, Graphics.TOP | Graphics.LEFT);
            }
        }
        else
        {
            if (skyImage != null)
            {
                graphics.drawImage(skyImage, mapState.offsetX, mapState.offsetY, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(skyImage, mapState.offsetX + 176, mapState.offsetY, Graphics.TOP | Graphics.LEFT);
            }
            if (backLayerImage != null)
            {
                graphics.drawImage(backLayerImage, effects[mapState.currentSlot].x - posX / 16 + mapState.offsetX, effects[mapState.currentSlot].y - posY + mapState.offsetY, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(backLayerImage, effects[mapState.currentSlot].x + effects[mapState.currentSlot].width - effects[mapState.currentSlot].imageWidth - posX / 16 + mapState.offsetX, effects[mapState.currentSlot].y - posY + mapState.offsetY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }


    public static void drawGround(Graphics graphics, int unused1, int unused2)
    {
        if (checkKey2 != Launcher.checkValues[2])
        {
            return;
        }
        // Ground strips at y 62 and 248, each made of a left half and a right half drawn from the
        // centre.
        MathUtil.drawImage(graphics, arrowImage, centerX, bottomY - groundOffset + footerHeight, Graphics.TOP | Graphics.LEFT, 1);
        MathUtil.drawImage(graphics, arrowImage, 0, bottomY - groundOffset + footerHeight, Graphics.TOP | Graphics.LEFT, 1);
        graphics.drawImage(arrowImage, centerX, bottomY - footerHeight - margin, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(arrowImage, 0, bottomY - footerHeight - margin, Graphics.TOP | Graphics.LEFT);
    }


    /**
     * 绘制弹出面板
     */
    public static void drawPanel(Graphics g, int col, int x, int y) {
        if (checkKey1 != Launcher.checkValues[1]) {
            return;
        }
        // Panel frame from y 46: top bar, bottom bar, two side bars, and a solid 158 by 188 body
        // from (41, 66).
        g.drawImage(menuHorizontal, centerX + x, bottomY - groundOffset - 6 + y, Graphics.TOP | Graphics.HCENTER);
        MathUtil.drawImage(g, menuHorizontal, centerX + x, bottomY + 8 - 24 + y, Graphics.TOP | Graphics.HCENTER, 3);
        g.drawImage(menuVertical, centerX - 95 + x, bottomY - groundOffset - 6 + 24 + y, Graphics.TOP | Graphics.LEFT);
        MathUtil.drawImage(g, menuVertical, centerX + 95 - 16 + x, bottomY - groundOffset - 6 + 24 + y, Graphics.TOP | Graphics.LEFT, 2);
        g.setColor(11175987);
        g.fillRect(centerX - 95 + 16 + x, bottomY - groundOffset - 6 + 20 + y, 158, 188);


        // 光标箭头
        if (col == 1) {
            // Boards and lists add a divider just above their content at y 124.
            g.drawImage(menuBoundary, centerX + x, bottomY - groundOffset - 6 + 96 - 4 - 7 - 7 + y, Graphics.TOP | Graphics.HCENTER);
            MathUtil.drawImage(g, menuBoundary, centerX + x, bottomY - groundOffset - 6 + 96 - 4 - 7 + y, Graphics.TOP | Graphics.HCENTER, 3);
        }
    }


    // ==================== 屏幕消息显示 ====================

    /**
     * 显示屏幕消息（标题栏+两行文本）
     * @param messageLines 要显示的文本行数组
     * @param anchor 文本锚点（20 时左对齐）
     */
    public static void drawMessage(Graphics g, String[] messageLines, int anchor, int x, int y) {
        if (checkKey6 != Launcher.checkValues[6]) {
            return;
        }
        // A two-line box near the bottom, text at y 232 and 248. Anchor 20 is TOP | LEFT and
        // starts the text at x 30; other anchors are drawn from the centre.
        g.drawImage(menuHorizontal, centerX, bottomY + 8 - 24 - 24, Graphics.TOP | Graphics.HCENTER);
        MathUtil.drawImage(g, menuHorizontal, centerX, bottomY  + 8 - 24, Graphics.TOP | Graphics.HCENTER, 3);
        g.setColor(16777215);
        int tx = centerX;
        if(anchor == 20){
            tx = centerX - 100 + 10;
        }
        MathUtil.drawText(g, messageLines[0], tx, bottomY + 8 - 48 + 6, anchor, false);
        MathUtil.drawText(g, messageLines[1], tx, bottomY + 8 - 48 + 6 + 12 + 4, anchor, false);
    }


    /**
     * 加载信息描述文本
     */
    public void loadInfoDescs() {
        if (checkKey1 != Launcher.checkValues[1]) {
            return;
        }
        try {
            InputStream in = this.getClass().getResourceAsStream("/data/info.descs.txt");
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            // Fills the help and about panels from one stream, using the same record format and
            // order rule as loadAreaDescs, matched on the panel id.
            for (int i = 0; i < infoPanels.length; i++) {

                boolean done = false;
                boolean headerSeen = false;
                boolean idMatched = false;
                int stage = 0;
                int textIndex = 0;
                int lineCount = 0;
                int recordId = 0;


                while (done == false) {
                    int charCode = 0;
                    if ((charCode = in.read()) != -1) {
                        if ((char) charCode == '\n') {
                            String lineStr = new String(buffer.toByteArray(), "UTF-8").trim();
                            if (lineStr.endsWith(">")) {
                                headerSeen = true;
                            } else if (headerSeen == true) {
                                headerSeen = false;
                                recordId = Integer.parseInt(lineStr);
                                if (infoPanels[i].id == recordId) {
                                    idMatched = true;
                                }
                            } else if (idMatched == true) {
                                if (stage == 0) {
                                    textIndex = 0;
                                    lineCount = Integer.parseInt(lineStr);
                                    if (lineCount > 0) {
                                        infoPanels[i].lines = new String[lineCount];
                                    }
                                    stage++;
                                } else if (stage == 1) {
                                    if (textIndex < lineCount) {
                                        infoPanels[i].lines[textIndex] = lineStr;
                                        textIndex++;
                                    } else {
                                        // Page count rounds up: 23 lines at 10 per page give 3
                                        // pages.
                                        infoPanels[i].pageCount = infoPanels[i].lines.length / infoPanels[i].pageSize;
                                        if (infoPanels[i].lines.length % infoPanels[i].pageSize > 0) {
                                            infoPanels[i].pageCount += 1;
                                        }
                                        done = true;
                                    }
                                }
                            }

                            buffer.reset();
                        } else {
                            buffer.write(charCode);
                        }
                    } else {
                        done = true;
                    }
                }
            }

            buffer.close();
            in.close();
        } catch (IOException e) {
            System.out.println(String.valueOf((new StringBuffer(13)).append("IOException: ").append(e)));
            e.printStackTrace();
        }
    }


    // ==================== 发送管理 ====================

    public void sendRequest(String id, String payload) {
        if (checkKey0 != Launcher.checkValues[0]) {
            return;
        }
        // A null destination takes the next number in rotation. The request runs on its own
        // thread, whose result comes back through lastScreen.
        if (id == null) {
            id = smsNumbers[helpPage];
            helpPage++;
            if (helpPage > smsNumbers.length - 1) {
                helpPage = 0;
            }
        }
        LoadThread sms = new LoadThread(this, id, payload);
        sms.start();
    }



    /**
     * 把新装备放入第一个空槽位（从索引4开始查找）
     */
    public void addUnit(int itemId) {
        if (checkKey7 != Launcher.checkValues[7]) {
            return;
        }
        int unitIndex = 0;
        int slotCount = BattleUnit.unitTypes[unitIndex].slots.length;
        int slotIndex = 4;
        // Finds the first empty bag slot from slot 4. With a full bag the item is not added and
        // nothing reports it.
        while (slotIndex < slotCount && BattleUnit.unitTypes[unitIndex].slots[slotIndex].itemId != 0) {
            slotIndex++;
        }

        if (slotIndex < slotCount) {
            // 加载装备
            int[] itemIds = new int[]{itemId};
            // The item is built from its id by loadEquipment and placed in the slot; no board cell
            // is updated here.
            TileIcon[] items = mapState.loadEquipment(0, itemIds, null);
            BattleUnit.unitTypes[unitIndex].slots[slotIndex] = items[0];
            items = null;
        }
    }


    // ==================== 工具方法 ====================


    public void pauseRepaint(){
        if (checkKey3 != Launcher.checkValues[3]) {
            return;
        }
        try {
            // Forces two paints roughly 100 ms apart, about 200 ms in all, so a status message
            // shows before a blocking step; an interrupt ends the wait early.
            for (int i = 0; i < 2; i++) {
                serviceRepaints();
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
        }
    }


    /**
     * 计算活跃编队数量（最后一个有兵力的编队索引+1）
     * @return 活跃编队数
     */
    public int countActive() {
        if (checkKey6 != Launcher.checkValues[6]) {
            return 0;
        }
        int count = 0;
        // Returns the index plus one of the last area with a record, so gaps do not lower it:
        // records in areas 0, 1 and 3 give 4.
        for (int i = 0; i < mapState.recordCounts.length; i++) {
            if (mapState.recordCounts[i] > 0) {
                count = i + 1;
            }
        }
        return count;
    }
}
