package warlord;
import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Launcher;

public class GameCanvas extends Canvas implements Runnable {
    public static int SCREEN_SPLASH;
    public static int SCREEN_MENU2;
    public static int SCREEN_BOARD;
    public static int SCREEN_RANKING;
    public static int SCREEN_ARENA;
    public int state;
    public static String titleText;
    public static String hintText;
    public static String captionText;
    public static String footerText;
    public static String preludeCountText;
    public int menuIndex;
    public Image backgroundImage;
    public int progressMax = 100;
    public int hp;
    public int mp;
    public int attack;
    public int prevState;
    public int counter;
    public String[] pageTexts;
    public boolean busy;
    public int hudY;
    public int cursorRow2;
    public static int groundOffset;
    public static int backdropImage;
    public static int charHeight;
    public static int margin;
    public static int footerHeight;
    public static int bottomY;
    public int clipTextColor;
    public int colorBg;
    public static String mainMenuNew;
    public static String mainMenuLoad;
    public static String mainMenuConfig;
    public static String mainMenuQq;
    public static String mainMenuHelp;
    public static String mainMenuAbout;
    public static String mainMenuQuit;
    public static String mainMenuAskQuit;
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
    public static String bestScoreLabel;
    public static String bestScoreLabel2;
    public String pointsQueryLabel = "\u79ef\u5206\u67e5\u8be2";
    public String battleBestScoreLabel = "\u6218\u573a\u6700\u9ad8\u5f97\u5206";
    public String qqPointsLabel = "QQ\u6e38\u620f\u79ef\u5206";
    public int[] damageTable = {11, 11, 12, 12, 13, 13, 14, 14};
    public int[] progressLimits = {16, 18, 22, 25, 30, 33, 38, 43};
    public int levelProgress;
    public int levelScore;
    public int currentMode;
    public String[] menuItemNames = null;
    public int inputFlags;
    public MenuCell[][] cellGrid = (MenuCell[][]) null;
    public int cellRows;
    public int cursorCol;
    public int pendingAction;
    public int cursorX;
    public int cursorY;
    public int focusIndex;
    public boolean isLocked;
    public boolean isHidden;
    public String[] dialogText;
    public boolean hasPrevPage;
    public static Animation animA;
    public boolean hasNextPage;
    public static Animation animB;
    public static SoundPlayer menuMusicPlayer;
    public static SoundPlayer musicPlayer;
    public int confirmIndex;
    public int optionB;
    public int optionC;
    public static String itemAskDiscard;
    public static String itemAskSell;
    public static String itemAskBuy;
    public static String itemNoMoney;
    public static String itemNoRoom;
    public static String areaAskDelete;
    public static String areaAskSave;
    public static String itemNoNeed;
    public static String itemHpFull;
    public static String itemSpFull;
    public int areaLayer;
    public AreaCell[][] areaCells;
    public int areaColumns;
    public int areaRows;
    public int boardOffsetY;
    public int cursorCol2;
    public int cursorRow;
    public int boardFootY;
    public int boardTop;
    public boolean hasSelection;
    public int selRow;
    public int selCol;
    public boolean canRecruit;
    public boolean canTrain;
    public boolean canSell;
    public boolean canRepair;
    public boolean canScout;
    public boolean canSave;
    public TileIcon[] enemyList;
    public int actionPage;
    public static String emptySlotText;
    public static String slotConfirmText;
    public static String slotOverwriteText;
    public static String slotDeleteText;
    public int rankMode;
    public SlotCell[][] rankGrid;
    public int rankRows;
    public int rankOffsetY;
    public int rankCursorRow;
    public int rankCursorCol;
    public int rankFootY;
    public int rankGridTop;
    public int interludeStage;
    public boolean canDefend;
    public boolean canHeal;
    public boolean canMove;
    public static String statPrefixText;
    public static String addedMsg;
    public static String pointLabel;
    public static String hpLabel;
    public static String labelSpeed;
    public static final int MODE_EXIT_ROLE;
    public static final int MODE_LEVEL_NEW;
    public static final int MODE_RANK_NEW;
    private Warlord game;
    public TileMap mapState;
    public BattleUnit battleState;
    private Image offscreenImage;
    private Graphics bufferGraphics;
    private int cellPad;
    public boolean isLevelComplete;
    public int nextMode;
    public int cursorFrame;
    public static String smsSendText;
    public int buyCount;
    public int currentTrack;
    public int confirmIndex2;
    public int[] levelUnlockLimits = {2, 2, 2, 2, 2, 2, 2, 2};
    public int dialogAction;
    public String buyGoldText = "\u662f\u5426\u8d2d\u4e70\u91d1\u5e01\uff1f";
    public static int checkKey4 = 58664;
    public static int checkKey7 = 40955;

    private static final int MODE_MAIN_MENU = 101;
    private static final int MODE_MENU3 = 102;
    private static final int MODE_HELP = 103;
    private static final int MODE_ABOUT = 104;
    private static final int MODE_MENU6 = 105;
    private static final int MODE_MENU7 = 106;
    private static final int MODE_GAME_MENU = 201;
    private static final int MODE_GAME_DUMMY = 202;
    private static final int MODE_BUY_MENU = 203;
    private static final int MODE_BUY_DIALOG = 204;
    private static final int MODE_LEVEL_COMPLETE = 205;

    // Advances the current screen by one frame and handles the pending input flags.
    public void update(long now) {
        // Integrity check against the launcher's table.
		if( checkKey7 != Launcher.keys[7] ) return;
        if (this.state == SCREEN_ARENA) {
            return;
        }
        if (this.state == SCREEN_MENU2) {
            if (this.currentMode == MODE_ABOUT) {
                if (this.busy) {
                    if (this.hudY > this.cursorRow2) {
                        this.hudY--;
                    } else {
                        this.hudY = bottomY - footerHeight - margin + 2;
                    }
                }
            }
            if (this.hasPrevPage || this.currentMode == MODE_MENU3) {
                this.animA.update(now);
            }
            if (this.hasNextPage || this.currentMode == MODE_MENU3) {
                this.animB.update(now);
            }
            if ((this.inputFlags & (1 << 10)) != 0) {
                this.inputFlags &= (1 << 10) ^ -1;
                if (this.currentMode == MODE_MAIN_MENU || this.currentMode == MODE_GAME_MENU || this.currentMode == MODE_BUY_MENU) {
                    if (this.pendingAction != 0) {
                        this.pendingAction--;
                    } else {
                        this.pendingAction = this.cellRows - 1;
                    }
                } else if (this.currentMode == MODE_MENU3) {
                    if (this.focusIndex != 0) {
                        this.focusIndex--;
                    } else {
                        this.focusIndex = 1;
                    }
                }
            } else if ((this.inputFlags & (1 << 11)) != 0) {
                this.inputFlags &= (1 << 11) ^ -1;
                if (this.currentMode == MODE_MAIN_MENU || this.currentMode == MODE_GAME_MENU || this.currentMode == MODE_BUY_MENU) {
                    if (this.pendingAction != this.cellRows - 1) {
                        this.pendingAction++;
                    } else {
                        this.pendingAction = 0;
                    }
                } else if (this.currentMode == MODE_MENU3) {
                    if (this.focusIndex != 1) {
                        this.focusIndex++;
                    } else {
                        this.focusIndex = 0;
                    }
                }
            } else if ((this.inputFlags & (1 << 8)) != 0) {
                this.inputFlags &= (1 << 8) ^ -1;
                if (this.currentMode == MODE_MENU3) {
                    switch (this.focusIndex) {
                    case 0:
                        if (this.confirmIndex != 0) {
                            this.confirmIndex--;
                            if (this.menuMusicPlayer.player.getState() == 400) {
                                this.menuMusicPlayer.stop();
                            }
                        } else {
                            this.confirmIndex = 1;
                            if (this.menuMusicPlayer.player != null
                                && this.menuMusicPlayer.player.getState() != 400) {
                                this.menuMusicPlayer.play();
                            }
                        }
                        break;
                    case 1:
                        if (this.optionC != 0) {
                            this.optionC--;
                            this.cursorFrame = 4;
                        } else {
                            this.optionC = 1;
                            this.cursorFrame = 8;
                        }
                        break;
                    }
                }
            } else if ((this.inputFlags & (1 << 9)) != 0) {
                this.inputFlags &= (1 << 9) ^ -1;
                if (this.currentMode == MODE_MENU3) {
                    switch (this.focusIndex) {
                    case 0:
                        if (this.confirmIndex != 1) {
                            this.confirmIndex++;
                            if (this.menuMusicPlayer.player != null
                                && this.menuMusicPlayer.player.getState() != 400) {
                                this.menuMusicPlayer.play();
                            }
                        } else {
                            this.confirmIndex = 0;
                            if (this.menuMusicPlayer.player.getState() == 400) {
                                this.menuMusicPlayer.stop();
                            }
                        }
                        break;
                    case 1:
                        if (this.optionC != 1) {
                            this.optionC++;
                            this.cursorFrame = 8;
                        } else {
                            this.optionC = 0;
                            this.cursorFrame = 4;
                        }
                        break;
                    }
                }
            }
            if (this.cellGrid != null
                && this.cellGrid[this.pendingAction][0] != null) {
                int margin = 0;
                if (this.currentMode == MODE_MAIN_MENU) {
                    margin = 41;
                } else if (this.currentMode == MODE_GAME_MENU) {
                    margin = 44;
                }
                this.cursorX = ((((this.bottomY - this.cursorY) - margin) *
                		this.pendingAction) / this.cellRows);
            }
            if ((this.inputFlags & (1 << 12)) != 0) {
                this.inputFlags &= (1 << 12) ^ -1;
                String label = this.menuItemNames[this.pendingAction];
                if (this.currentMode == MODE_MAIN_MENU) {
                    if (label.equals(mainMenuNew)) {
                        this.changeState(MODE_MENU6);
                        this.state = SCREEN_MENU2;
                    } else if (label.equals(mainMenuLoad)) {
                        this.buildTabMenu(2);
                        this.state = SCREEN_RANKING;
                    } else if (label.equals(mainMenuConfig)) {
                        this.changeState(MODE_MENU3);
                        this.state = SCREEN_MENU2;
                    } else if (label.equals(mainMenuQq)) {
                    	if (Warlord.instance.openWapSite()) {
                    		if (this.nextMode == MODE_LEVEL_NEW || this.nextMode == MODE_RANK_NEW) 
                    			this.nextMode = MODE_EXIT_ROLE;
                            this.isLevelComplete = false;
                            this.game.quit();
                    	}
                    } else if (label.equals(this.pointsQueryLabel)) {
                        this.changeState(MODE_MENU7);
                        this.state = SCREEN_MENU2;
                    } else if (label.equals(mainMenuHelp)) {
                        this.changeState(MODE_HELP);
                        this.state = SCREEN_MENU2;
                    } else if (label.equals(mainMenuAbout)) {
                        this.changeState(MODE_ABOUT);
                        this.state = SCREEN_MENU2;
                    } else if (label.equals(mainMenuQuit)) {
                        this.isLocked = true;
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
                        this.changeState(MODE_GAME_DUMMY);
                        this.state = SCREEN_MENU2;
                    } else if (label.equals(gameMenuBack)) {
                        this.isHidden = true;
                        this.dialogText[0] = dialogTitle;
                        this.dialogText[1] = bestScoreLabel;
                    }
                } else if (this.currentMode == MODE_BUY_MENU) {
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
                this.inputFlags = 0;
                this.hasPrevPage = false;
                this.hasNextPage = false;
            } else if ((this.inputFlags & (1 << 29)) != 0) {
                this.inputFlags &= (1 << 29) ^ -1;
                if (this.currentMode == MODE_MENU3) {
                    this.game.soundMode = this.confirmIndex;
                    this.game.lives = this.optionB;
                    this.game.coins = this.optionC;
                    this.game.saveConfig();
                    this.showMainMenu();
                    this.pendingAction = 2;
                    this.cursorCol = 0;
                } else if (this.currentMode == MODE_MENU6) {
                    int count = Integer.parseInt(this.preludeCountText);
                    this.pageTexts = new String[count];
                    for (int i = 0; i < this.pageTexts.length; i++) {
                        String prefix = "";
                        if (i < 10) {
                            prefix = "0";
                        }
                        this.pageTexts[i] = LocaleText.get(new StringBuffer().append("Prelude").append(prefix).append(i).toString());
                    }
                    this.clipTextColor = 12303291;
                    this.colorBg = 16777215;
                    this.busy = true;
                    this.hudY = bottomY - footerHeight - margin - this.cellPad;
                    this.cursorRow2 = bottomY - groundOffset + footerHeight + margin - this.cellPad * count - this.cellPad;
                    this.state = SCREEN_SPLASH;
                    this.menuIndex = 6;
                    this.battleState = null;
                    this.battleState = new BattleUnit(this.mapState);
                    this.mapState.player = this.battleState;
                    for (int i = 0; i < SkillSet.skills.length; i++) {
                        SkillSet.skills[i].exp = 0;
                        SkillSet.skills[i].level = 0;
                    }
                    int[] roles = {2};
                    this.mapState.loadRoles(roles);
                    this.mapState.initPlayerStats(true, 0, 0);
                    this.interludeStage = 0;
                    this.mapState.recordCounts = new int[8];
                    for (int i = 0; i < this.mapState.recordCounts.length; i++) {
                        this.mapState.recordCounts[i] = 0;
                    }
                    SkillSet.skillPoints = 0;
					BattleUnit.units[0].gold = 2000;
                }
                if (this.isLocked) { //退出游戏
                    this.isLocked = false;
                    if (this.nextMode == MODE_LEVEL_NEW || this.nextMode == MODE_RANK_NEW) 
                    	this.nextMode = MODE_EXIT_ROLE;
                    this.isLevelComplete = false;
                    this.game.quit();
                }
                if (this.isHidden) {
                    this.isHidden = false;
                    if (this.nextMode == MODE_LEVEL_NEW || this.nextMode == MODE_RANK_NEW) {
                        this.nextMode = MODE_EXIT_ROLE;
                        if (this.confirmIndex == 1) {
                            this.musicPlayer.release();
                            this.menuMusicPlayer.restart();
                        }
                        this.mapState.unload();
                    }
                    this.showMainMenu();
                }
            } else if ((this.inputFlags & (1 << 30)) != 0) {
                this.inputFlags &= (1 << 30) ^ -1;
                if (this.currentMode == MODE_MENU3) {
                    this.showMainMenu();
                    this.pendingAction = 2;
                    this.cursorCol = 0;
                } else if (this.currentMode == MODE_MENU6) {
                    this.showMainMenu();
                    this.pendingAction = 0;
                    this.cursorCol = 0;
                }
                if (this.isLocked) {
                    this.isLocked = false;
                }
                if (this.isHidden) {
                    this.isHidden = false;
                }
            }
        } else if (this.state == SCREEN_BOARD) {
            if (this.hasPrevPage) {
                this.animA.update(now);
            }
            if (this.hasNextPage) {
                this.animB.update(now);
            }
            if ((this.inputFlags & (1 << 10)) != 0) {
                this.inputFlags &= (1 << 10) ^ -1;
                if (this.areaLayer == 1) {
                    if (this.cursorRow == 1) {
                        this.cursorRow = 0;
                        this.cursorCol2 = 0;
                        this.actionPage = 0;
                    } else {
                        if (this.cursorRow > 1) {
                            if (this.cursorRow == 2) {
                                if (this.cursorCol2 == 0 || this.cursorCol2 == 1) {
                                    this.cursorCol2 = 0;
                                } else if (this.cursorCol2 == 2) {
                                    this.cursorCol2 = 1;
                                } else {
                                    this.cursorCol2 = 2;
                                }
                            }
                            this.cursorRow--;
                            this.actionPage = 0;
                        }
                    }
                } else if (this.areaLayer == 0) {
                    if (this.cursorRow != 0) {
                        this.cursorRow--;
                        this.actionPage = 0;
                    }
                } else if (this.areaLayer == 2) {
                    if (this.cursorRow != 0) {
                        this.cursorRow--;
                        this.areaCells[this.cursorRow][this.cursorCol2].skill.frame = 0;
                    }
                }
            } else if ((this.inputFlags & (1 << 11)) != 0) {
                this.inputFlags &= (1 << 11) ^ -1;
                if (this.areaLayer == 1) {
                    if (this.cursorRow != 0 && this.cursorRow != 1) {
                        if (this.cursorRow != this.areaRows - 1) {
                            this.cursorRow++;
                            this.actionPage = 0;
                        }
                    } else {
                        this.cursorRow++;
                        this.cursorCol2++;
                        this.actionPage = 0;
                    }
                } else if (this.areaLayer == 0) {
                    if (this.cursorRow != this.areaRows - 1) {
                        this.cursorRow++;
                        this.actionPage = 0;
                    }
                } else if (this.areaLayer == 2) {
                    if (this.cursorRow != this.areaRows - 1) {
                        this.cursorRow++;
                        this.areaCells[this.cursorRow][this.cursorCol2].skill.frame = 0;
                    }
                }
            } else if ((this.inputFlags & (1 << 8)) != 0) {
                this.inputFlags &= (1 << 8) ^ -1;
                if (this.cursorCol2 != 0) {
                    this.cursorCol2--;
                    if (this.areaLayer == 1 || this.areaLayer == 0) {
                        this.actionPage = 0;
                    }
                    if (this.areaLayer == 2) {
                        this.areaCells[this.cursorRow][this.cursorCol2].skill.frame = 0;
                    }
                }
            } else if ((this.inputFlags & (1 << 9)) != 0) {
                this.inputFlags &= (1 << 9) ^ -1;
                if (this.areaLayer == 1) {
                    int limit = 4;
                    if (this.cursorRow == 0) {
                        limit = 0;
                    } else if (this.cursorRow == 1) {
                        limit = 2;
                    }
                    if (this.cursorCol2 != limit) {
                        this.cursorCol2++;
                        this.actionPage = 0;
                    }
                } else if (this.areaLayer == 0) {
                    if (this.cursorCol2 != this.areaColumns - 1) {
                        this.cursorCol2++;
                        this.actionPage = 0;
                    }
                } else if (this.areaLayer == 2) {
                    if (this.cursorCol2 != this.areaColumns - 1) {
                        this.cursorCol2++;
                        this.areaCells[this.cursorRow][this.cursorCol2].skill.frame = 0;
                    }
                }
            }
            if (this.areaCells != null && this.areaCells[this.cursorRow][0] != null) {
                int top = this.areaCells[this.cursorRow][0].top;
                int height = this.areaCells[this.cursorRow][0].height;
                if (top + this.boardOffsetY < 24) {
                    this.boardOffsetY = 24 - top;
                }
                if (top + height + this.boardTop + 6 + 2 + this.boardOffsetY > bottomY) {
                    this.boardOffsetY = bottomY - top - height - this.boardTop - 6 - 2;
                }
                if (this.areaLayer == 1) {
                    this.boardFootY = ((bottomY - 57 - this.boardTop) * this.cursorRow) / this.areaRows;
                } else if (this.areaLayer == 0) {
                    this.boardFootY = ((bottomY - 59 - this.boardTop) * this.cursorRow) / this.areaRows;
                } else if (this.areaLayer == 2) {
                    this.boardFootY = ((bottomY - 46 - this.boardTop) * this.cursorRow) / this.areaRows;
                }
            }
            if ((this.inputFlags & (1 << 12)) != 0) {
                this.inputFlags &= (1 << 12) ^ -1;
                if (this.areaLayer == 1 || this.areaLayer == 0) {
                    this.areaCells[this.cursorRow][this.cursorCol2].setState(2, true);
                    this.hasSelection = true;
                    this.selRow = this.cursorRow;
                    this.selCol = this.cursorCol2;
                } else if (this.areaLayer == 2) {
                    this.canScout = true;
                    this.dialogText[0] = areaAskDelete;
                    this.dialogText[1] = "";
                }
            } else if ((this.inputFlags & (1 << 13)) != 0) {
                this.inputFlags &= (1 << 13) ^ -1;
                if (this.areaLayer == 1 || this.areaLayer == 0) {
                    this.findAreaCoords(this.selCol, this.selRow, 0);
                    this.swapCells(this.selCol, this.selRow, this.cursorCol2, this.cursorRow);
                    this.hasSelection = false;
                    this.selRow = 0;
                    this.selCol = 0;
                } else if (this.areaLayer == 2) {
                    this.canSave = true;
                    this.dialogText[0] = areaAskSave;
                    this.dialogText[1] = "";
                }
            } else if ((this.inputFlags & (1 << 14)) != 0) {
                this.inputFlags &= (1 << 14) ^ -1;
                this.findAreaCoords(this.selCol, this.selRow, 0);
                this.swapCells(this.selCol, this.selRow, this.cursorCol2, this.cursorRow);
                this.hasSelection = false;
                this.selRow = 0;
                this.selCol = 0;
            } else if ((this.inputFlags & (1 << 15)) != 0) {
                this.inputFlags &= (1 << 15) ^ -1;
                int[] cell = this.findAreaCoords(this.selCol, this.selRow, 0);
                this.swapCells(this.selCol, this.selRow, cell[0], cell[1]);
                this.mapState.initPlayerStats(true, 0, 0);
                this.hasSelection = false;
                this.selRow = 0;
                this.selCol = 0;
            } else if ((this.inputFlags & (1 << 24)) != 0) {
                this.inputFlags &= (1 << 24) ^ -1;
                int index = 0;
                int selectedCell = this.cellIndex(this.selCol, this.selRow);
                Enumeration options = BattleUnit.units[0].items[selectedCell].attributes.keys();
                while (options.hasMoreElements()) {
                    String opt = (String)options.nextElement();
                    int type = Integer.parseInt(opt);
                    int value = Integer.parseInt(
                        (String)BattleUnit.units[0].items[selectedCell].attributes.get(opt)
                    );
                    switch (type) {
                    case 5:
                        {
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
                            int base = engine.util.math.fixed.FixedPoint.div(value, 100);
                            int low = engine.util.math.fixed.FixedPoint.mul(base, 90);
                            int high = engine.util.math.fixed.FixedPoint.mul(base, 110);
                            int restored = MathUtil.random(low, high);
                            int hpAfter;
                            if (currentHp + restored > maxHp) {
                                hpAfter = maxHp - currentHp;
                                this.mapState.player.hp = maxHp;
                            } else {
                                hpAfter = restored;
                                this.mapState.player.hp = currentHp + restored;
                            }
                            this.canRecruit = true;
                            this.dialogText[0] = new StringBuffer().append(statPrefixText)
                                .append(smsSendText).append(hpLabel).append(smsSendText)
                                .append(addedMsg).append(smsSendText).append(hpAfter)
                                .append(smsSendText).append(pointLabel).toString();
                            this.dialogText[1] = "";
                        }
                        break;
                    case 6:
                        {
                            int currentMovement = this.mapState.player.sp;
                            int maxMovement = this.mapState.player.maxSp;
                            if (currentMovement == maxMovement) {
                                this.canRecruit = true;
                                this.dialogText[0] = itemNoNeed;
                                this.dialogText[1] = itemSpFull;
                                this.areaCells[this.selRow][this.selCol].setState(0, true);
                                this.hasSelection = false;
                                this.selRow = 0;
                                this.selCol = 0;
                                return;
                            }
                            int base2 = engine.util.math.fixed.FixedPoint.div(value, 100);
                            int low2 = engine.util.math.fixed.FixedPoint.mul(base2, 90);
                            int high2 = engine.util.math.fixed.FixedPoint.mul(base2, 110);
                            int movementRestored = MathUtil.random(low2, high2);
                            int movementAfter;
                            if (currentMovement + movementRestored > maxMovement) {
                                movementAfter = maxMovement - currentMovement;
                                this.mapState.player.sp = maxMovement;
                            } else {
                                movementAfter = movementRestored;
                                this.mapState.player.sp = currentMovement + movementRestored;
                            }
                            this.canRecruit = true;
                            this.dialogText[0] = new StringBuffer().append(statPrefixText)
                                .append(smsSendText).append(labelSpeed).append(smsSendText)
                                .append(addedMsg).append(smsSendText).append(movementAfter)
                                .append(smsSendText).append(pointLabel).toString();
                            this.dialogText[1] = "";
                        }
                        break;
                    }
                }
                BattleUnit.units[0].items[selectedCell] = null;
                BattleUnit.units[0].items[selectedCell] = new TileIcon();
                this.areaCells[this.selRow][this.selCol].item = null;
                this.areaCells[this.selRow][this.selCol].item = BattleUnit.units[0].items[selectedCell];
                this.areaCells[this.selRow][this.selCol].setState(0, true);
                this.hasSelection = false;
                this.selRow = 0;
                this.selCol = 0;
            } else if ((this.inputFlags & (1 << 28)) != 0) {
                this.inputFlags &= (1 << 28) ^ -1;
                this.canTrain = true;
                this.dialogText[0] = itemAskDiscard;
                this.dialogText[1] = "";
            } else if ((this.inputFlags & (1 << 25)) != 0) {
                this.inputFlags &= (1 << 25) ^ -1;
                this.canSell = true;
                this.dialogText[0] = itemAskSell;
                this.dialogText[1] = "";
            } else if ((this.inputFlags & (1 << 26)) != 0) {
                this.inputFlags &= (1 << 26) ^ -1;
                this.canRepair = true;
                this.dialogText[0] = itemAskBuy;
                this.dialogText[1] = "";
            } else if ((this.inputFlags & (1 << 29)) != 0) {
                this.inputFlags &= (1 << 29) ^ -1;
                int index = this.cellIndex(this.cursorCol2, this.cursorRow);
                if (this.canRecruit) {
                    this.canRecruit = false;
                    if (this.dialogAction == SCREEN_BOARD) {
                        this.buyCount = 0;
                        this.currentTrack = this.buyCount;
                        this.changeState(MODE_BUY_DIALOG);
                        this.state = SCREEN_MENU2;
                    }
                }
                if (this.canTrain) {
                    this.canTrain = false;
                    BattleUnit.units[0].items[index] = null;
                    BattleUnit.units[0].items[index] = new TileIcon();
                    this.areaCells[this.cursorRow][this.cursorCol2].item = null;
                    this.areaCells[this.cursorRow][this.cursorCol2].item = BattleUnit.units[0].items[index];
                }
                if (this.canSell) {
                    this.canSell = false;
                    int sellValue = BattleUnit.units[0].items[index].prices[0];
                    this.areaCells[this.cursorRow][this.cursorCol2].item = null;
                    this.areaCells[this.cursorRow][this.cursorCol2].item = new TileIcon();
                    BattleUnit.units[0].items[this.cellIndex(this.cursorCol2, this.cursorRow)] = null;
                    BattleUnit.units[0].items[this.cellIndex(this.cursorCol2, this.cursorRow)] = new TileIcon();
					BattleUnit.units[0].gold += sellValue;
                }
                if (this.canRepair) {
                    this.canRepair = false;
                    int cellIndex = this.cursorRow * this.areaColumns + this.cursorCol2;
                    int repairCost = this.enemyList[cellIndex].prices[1];
					if (BattleUnit.units[0].gold < repairCost) {
                        this.canRecruit = true;
                        this.dialogText[0] = itemNoMoney;
                        this.dialogText[1] = buyGoldText;
                        this.dialogAction = SCREEN_BOARD;
                        return;
                    }
                    int slot;
                    int slotStart = BattleUnit.units[0].items.length;
                    for (slot = 4; slot < slotStart
						&& BattleUnit.units[0].items[slot].id != 0; ++slot)
                        ;
                    if (slot == slotStart) {
                        this.canRecruit = true;
                        this.dialogText[0] = itemNoRoom;
                        this.dialogText[1] = "";
                        return;
                    }
                    int slotCol = (slot - 4) % this.areaColumns;
                    int slotRow = (slot - 4) / this.areaColumns + 4;
					BattleUnit.units[0].items[slot] = null;
                    BattleUnit.units[0].items[slot] = this.enemyList[cellIndex];
                    this.areaCells[slotRow][slotCol].item = null;
                    this.areaCells[slotRow][slotCol].item = this.areaCells[this.cursorRow][this.cursorCol2].item;
					BattleUnit.units[0].gold -= repairCost;
                }
				if (this.canScout) {
					this.canScout = false;
					SkillSet.skillPoints--;
					this.areaCells[this.cursorRow][this.cursorCol2].skill.level++;
					this.refreshCells();
				}
            } else if ((this.inputFlags & (1 << 30)) != 0) {
                this.inputFlags &= (1 << 30) ^ -1;
                if (this.hasSelection) {
                    this.findAreaCoords(this.selCol, this.selRow, 0);
                    this.areaCells[this.selRow][this.selCol].setState(0, true);
                    this.hasSelection = false;
                    this.selRow = 0;
                    this.selCol = 0;
                }
                if (this.canTrain) {
                    this.canTrain = false;
                }
                if (this.canSell) {
                    this.canSell = false;
                }
                if (this.canRepair) {
                    this.canRepair = false;
                }
                if (this.canRecruit) {
                    this.canRecruit = false;
                }
				if (this.canScout) {
					this.canScout = false;
				}
                if (this.canSave) {
                    this.canSave = false;
                }
            } else if ((this.inputFlags & (1 << 27)) != 0) {
                this.inputFlags &= (1 << 27) ^ -1;
                int slotStart = BattleUnit.units[0].items.length;
                int slot;
                for (slot = 4; slot < slotStart
					&& BattleUnit.units[0].items[slot].id != 0; ++slot)
                    ;
                if (slot == slotStart) {
                    this.canRecruit = true;
                    this.dialogText[0] = itemNoRoom;
                    this.dialogText[1] = "";
                    return;
                }
                int slotCol = (slot - 4) % this.areaColumns;
                int slotRow = (slot - 4) / this.areaColumns + 2;
				BattleUnit.units[0].items[slot] = null;
                BattleUnit.units[0].items[slot] = BattleUnit.units[0].items[this.cellIndex(this.cursorCol2, this.cursorRow)];
				BattleUnit.units[0].items[this.cellIndex(this.cursorCol2, this.cursorRow)] = null;
				BattleUnit.units[0].items[this.cellIndex(this.cursorCol2, this.cursorRow)] = new TileIcon();
                this.areaCells[slotRow][slotCol].item = null;
                this.areaCells[slotRow][slotCol].item = this.areaCells[this.cursorRow][this.cursorCol2].item;
                this.areaCells[this.cursorRow][this.cursorCol2].item = null;
                this.areaCells[this.cursorRow][this.cursorCol2].item = BattleUnit.units[0].items[this.cellIndex(this.cursorCol2, this.cursorRow)];
                this.mapState.initPlayerStats(true, 0, 0);
            }
        } else if (this.state == SCREEN_RANKING) {
            if (this.hasPrevPage) {
                this.animA.update(now);
            }
            if (this.hasNextPage) {
                this.animB.update(now);
            }
            if ((this.inputFlags & (1 << 10)) != 0) {
                this.inputFlags &= (1 << 10) ^ -1;
                if (this.rankCursorRow != 0) {
                    this.rankCursorRow--;
                } else {
                    this.rankCursorRow = this.rankRows - 1;
                }
                if (this.rankMode == 0) {
                    this.rankGrid[this.rankCursorRow][0].caption.scrollX = 0;
                }
            } else if ((this.inputFlags & (1 << 11)) != 0) {
                this.inputFlags &= (1 << 11) ^ -1;
                if (this.rankCursorRow != this.rankRows - 1) {
                    this.rankCursorRow++;
                } else {
                    this.rankCursorRow = 0;
                }
                if (this.rankMode == 0) {
                    this.rankGrid[this.rankCursorRow][0].caption.scrollX = 0;
                }
            }
            if (this.rankGrid != null && this.rankGrid[this.rankCursorRow][0] != null) {
                int top = this.rankGrid[this.rankCursorRow][0].top;
                int height = this.rankGrid[this.rankCursorRow][0].height;
                if (top + this.rankOffsetY < 24) {
                    this.rankOffsetY = 24 - top;
                }
                if (top + height + this.rankGridTop + 6 + 2 + this.rankOffsetY > bottomY) {
                    this.rankOffsetY = bottomY - top - height - this.rankGridTop - 6 - 2;
                }
                int extra = 0;
                if (this.rankMode == 0) {
                    extra = this.interludeStage == 0 ? 8 : 54;
                } else if (this.rankMode == 1 || this.rankMode == 2) {
                    extra = 36;
                }
                this.rankFootY = (((bottomY - this.rankGridTop - extra) *
                    this.rankCursorRow) / this.rankRows);
            }
            if ((this.inputFlags & (1 << 12)) != 0) {
                this.inputFlags &= (1 << 12) ^ -1;
                if (this.rankGrid[this.rankCursorRow][this.rankCursorCol].enabled) {
                    this.game.selected = 0;
                    this.hp = 0;
                    this.mp = 2;
                    this.attack = SCREEN_ARENA;
                    this.state = SCREEN_SPLASH;
                    this.menuIndex = 4;
                    new StageLoader(this.game, 3, this.rankCursorRow).start();
                }
            } else if ((this.inputFlags & (1 << 13)) != 0) {
                this.inputFlags &= (1 << 13) ^ -1;
                if (this.rankGrid[this.rankCursorRow][0].unitInfo.value != 0) {
                    this.canDefend = true;
                    this.dialogText[0] = slotConfirmText;
                    this.dialogText[1] = "";
                }
            } else if ((this.inputFlags & (1 << 14)) != 0) {
                this.inputFlags &= (1 << 14) ^ -1;
                if (this.rankGrid[this.rankCursorRow][0].unitInfo.value == 0) {
                    this.canHeal = false;
                    this.game.selected = 0;
                    this.hp = 0;
                    this.mp = 2;
                    this.attack = SCREEN_RANKING;
                    this.state = SCREEN_SPLASH;
                    this.menuIndex = 4;
                    new StageLoader(this.game, 2, this.rankCursorRow).start();
                } else {
                    this.canHeal = true;
					this.dialogText[0] = slotOverwriteText;
                    this.dialogText[1] = "";
                }
            } else if ((this.inputFlags & (1 << 24)) != 0) {
                this.inputFlags &= (1 << 24) ^ -1;
                this.dialogAction = SCREEN_RANKING;
                this.buyCount = 4;
                this.currentTrack = this.buyCount;
                this.changeState(MODE_BUY_DIALOG);
                this.state = SCREEN_MENU2;
            } else if ((this.inputFlags & (1 << 15)) != 0) {
                this.inputFlags &= (1 << 15) ^ -1;
                if (this.rankGrid[this.rankCursorRow][0].unitInfo.value != 0) {
                    this.canMove = true;
                    this.dialogText[0] = slotDeleteText;
                    this.dialogText[1] = "";
                }
            } else if ((this.inputFlags & (1 << 29)) != 0) {
                this.inputFlags &= (1 << 29) ^ -1;
                if (this.canDefend) {
                    this.canDefend = false;
                    this.game.selected = 0;
                    this.hp = 0;
                    this.mp = 2;
                    this.attack = SCREEN_MENU2;
                    this.state = SCREEN_SPLASH;
                    this.menuIndex = 4;
                    new StageLoader(this.game, 1, this.rankCursorRow).start();
                }
                if (this.canHeal) {
                    this.canHeal = false;
                    this.game.selected = 0;
                    this.hp = 0;
                    this.mp = 2;
                    this.attack = SCREEN_RANKING;
                    this.state = SCREEN_SPLASH;
                    this.menuIndex = 4;
                    new StageLoader(this.game, 2, this.rankCursorRow).start();
                }
                if (this.canMove) {
                    this.canMove = false;
                    this.mapState.deleteSlot(this.rankCursorRow);
                    this.rankGrid[this.rankCursorRow][0].unitInfo.value = 0;
                    this.rankGrid[this.rankCursorRow][0].unitInfo.options[0] = "";
                    this.rankGrid[this.rankCursorRow][0].unitInfo.options[1] = emptySlotText;
                }
            } else if ((this.inputFlags & (1 << 30)) != 0) {
                this.inputFlags &= (1 << 30) ^ -1;
                if (this.canDefend) {
                    this.canDefend = false;
                }
                if (this.canHeal) {
                    this.canHeal = false;
                }
                if (this.canMove) {
                    this.canMove = false;
                }
            }
        } else if (this.state == SCREEN_SPLASH) {
            if (this.menuIndex == 4) {
                if (this.game.selected == 0) {
                    if (this.hp + this.mp < this.progressMax) {
                        this.hp += this.mp;
                    }
                    if (this.hp > this.progressMax) {
                        this.hp = this.progressMax;
                    }
                }
            } else if (this.menuIndex == 5 || this.menuIndex == 6
                || this.menuIndex == 7 || this.menuIndex == 8) {
                if (this.hudY > this.cursorRow2) {
                    this.hudY--;
                } else {
                    this.hudY = this.cursorRow2;
                    if (this.menuIndex == 5) {
                        this.showMainMenu();
                    } else if (this.menuIndex == 6) {
                        this.buildMainMenu();
                    } else if (this.menuIndex == 7 || this.menuIndex == 8) {
                        if (this.levelProgress > this.progressLimits[this.mapState.currentSlot]) {
                            this.levelProgress = this.progressLimits[this.mapState.currentSlot];
                        }
                        this.levelScore = (this.levelProgress * this.damageTable[this.mapState.currentSlot])
                            / this.progressLimits[this.mapState.currentSlot];
                        if (this.levelScore > this.game.levelStars[8 + this.mapState.currentSlot]) {
                            this.game.levelStars[8 + this.mapState.currentSlot] = this.levelScore;
                            this.game.saveConfig();
                        }
                        if (this.menuIndex == 7) {
							int high = 5;
							if( BattleUnit.units[0].level > 19 && this.game.levelStars[6] < this.levelUnlockLimits[6] )
								high = 6;
							this.buyCount = MathUtil.random(0, high);
                            while (this.game.levelStars[this.buyCount] > this.levelUnlockLimits[this.buyCount] - 1) {
                                this.buyCount++;
                            }
                            if (this.buyCount > high) {
                                this.buyCount = MathUtil.random(0, 1);
                            }
                            this.currentTrack = this.buyCount;
                            this.changeState(MODE_BUY_DIALOG);
                            this.state = SCREEN_MENU2;
                        } else {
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
		if( checkKey4 != Launcher.keys[4] ) return;
        if (!this.isDoubleBuffered()) {
            this.drawScreen(this.bufferGraphics);
            graphics.drawImage(this.offscreenImage, 0, 0, 20);
        } else {
            this.drawScreen(graphics);
        }
    }
    
}
