package warlord;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import unnamed.Launcher;

public class GameCanvas extends Canvas implements Runnable {
    public static int SCREEN_SPLASH, SCREEN_MENU2, SCREEN_BOARD, SCREEN_RANKING,
            SCREEN_ARENA;
    public int state;
    public static String titleText, buttonRight, finalePageCount;
    public int menuIndex;
    public Image backgroundImage;
    public Image backgroundImage2;
    public int frameDelayLimit = 100;
    public int hp;
    public int barWidth;
    public int barHeight;
    public int barX;
    public String pageTexts[];
    public boolean busy;
    public int hudY;
    public int cursorRow2;
    public static int screenWidth;
    public static int groundOffset;
    public static int backdropImage;
    public static int fontHeight;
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
    public static String dialogTitle;
    public static String bestScoreLabel;
    public static String configAudio;
    public static String bestScoreLabel2;
    public String scoreQueryText = "\u79ef\u5206\u67e5\u8be2";
    public String highScoreText = "\u6218\u573a\u6700\u9ad8\u5f97\u5206";
    public String qqScoreText = "QQ\u6e38\u620f\u79ef\u5206";
    public String uploadText = "\u4e0a\u4f20";
    public String[] qqMenuItems = { "\u767b\u5f55QQ\u624b\u6e38PK\u53f0",
            "\u67e5\u770bQQ\u6e38\u620f\u79ef\u5206\u6392\u540d" };
    public String loginText = "\u767b\u5f55";
    public int playerId;
    public boolean hasSubMenu;
    public int[] damageTable = { 11, 11, 12, 12, 13, 13, 14, 14 };
    public int[] expTable = { 16, 18, 22, 25, 30, 33, 38, 43 };
    public int levelProgress;
    public int levelScore;
    public int uploadScore;
    public String inputBuffer;
    public Codec codec = new Codec();
    public int currentMode;
    public String[] menuItemNames = null;
    public int cursorCol;
    public int pendingAction;
    public static SoundPlayer menuMusicPlayer;
    public static SoundPlayer musicPlayer;
    public int confirmIndex;
    public Tile[][] tileGrid;
    public static String arenaLeftLabel;
    public static String doneLabel;
    public static final int modeLoading, SCREEN_LOADING,
            MODE_CAMPAIGN, MODE_SKIRMISH, modeGame;
    private Warlord midlet;
    public TileMap mapState;
    public BattleUnit battleState;
    private int cellPad;
    public boolean isSwitching;
    public int bossIndex;
    public boolean isPlaying;
    String dialogTitle2;
    String dialogBody;
    public int moveCounter;
    public boolean bannerVisible;
    public boolean softKeysLocked = false;
    public int buyCount;
    public int currentTrack;
    public int confirmIndex2;
    public int pendingLevel = 0;
    public int[] levelUnlockLimits = { 2, 2, 2, 2, 2, 2, 2, 2 };
    public String purchaseMessage = "1AKJ0929D0929S S0470106";
    public String arenaRightLabel = "\u670d\u52a1";
    public int dialogAction;
    // 新手引导
    public boolean blinking = false;
    public long blinkStart = 0l;
    public int blinkIndex = 0;
    public boolean blinkDone = false;
    public long blinkEnd = 0l;

    protected void keyPressed(int keyCode) {
        if (checkKey4 != Launcher.checkValues[4]) return;
        if (state == SCREEN_SPLASH) {
            if (menuIndex == 3) {
                backgroundImage = null;
                System.gc();
                int len = Integer.parseInt(buttonRight);
                pageTexts = new String[len];
                for (int i = 0; i < pageTexts.length; i++) {
                    String k = "";
                    if (i < 10)
                        k = "0";
                    pageTexts[i] = LocaleText.get(("Intro" + k + i));
                }
                clipTextColor = 12303291;
                colorBg = 16777215;
                busy = true;
                hudY = bottomY - footerHeight - margin - cellPad;

                cursorRow2 = bottomY - groundOffset + footerHeight + margin
                        - cellPad * len - cellPad;
                menuIndex = 5;
            } else if (menuIndex == 5) {
                if (getGameAction(keyCode) == FIRE || keyCode == KEY_NUM0
                        || keyCode == KEY_NUM5 || keyCode == -7) {

                    showMainMenu();
                    pageTexts = null;
                    System.gc();
                }
            } else if (menuIndex == 6 || menuIndex == 7 || menuIndex == 8) {
                if (getGameAction(keyCode) == FIRE || keyCode == KEY_NUM0
                        || keyCode == KEY_NUM5 || keyCode == -7) {
                    if (menuIndex == 7 || menuIndex == 8) {
                        if (levelProgress > expTable[mapState.level])
                            levelProgress = expTable[mapState.level];

                        levelScore = (levelProgress * damageTable[mapState.level])
                                / expTable[mapState.level];

                        if (levelScore > midlet.records[8 + mapState.level]) {
                            midlet.records[8 + mapState.level] = levelScore;
                            midlet.saveRecords();
                        }
                        if (menuIndex == 7) {
                            int kk = 5;
                            if (BattleUnit.unitTypes[0].level > 19
                                    && midlet.records[6] < levelUnlockLimits[6]) {
                                kk = 6;
                            }
                            buyCount = Fonts.nextInt(0, kk);
                            while (midlet.records[buyCount] > levelUnlockLimits[buyCount] - 1)
                                buyCount++;
                            if (buyCount > kk)
                                buyCount = Fonts.nextInt(0, 1);
                            currentTrack = buyCount;
                            changeState(204);
                            state = SCREEN_MENU2;
                        } else {
                            confirmIndex2 = 1;

                            changeState(205);
                            state = SCREEN_MENU2;
                        }

                    } else {
                        buildMainMenu();
                    }
                    pageTexts = null;
                    System.gc();
                }
            } else if (menuIndex == 4) {
            }
        } else if (state == SCREEN_MENU2) {
            if (currentMode == 106) {
                if (playerId < 4) {
                    if ((keyCode == KEY_NUM4 || getGameAction(keyCode) == LEFT)
                            && playerId > 0) {
                        playerId--;
                    }
                    if ((keyCode == KEY_NUM6 || getGameAction(keyCode) == RIGHT)
                            && playerId < 3) {
                        playerId++;
                    }
                } else if (playerId == 4) {
                    if (((keyCode == KEY_NUM0 || keyCode == KEY_NUM1
                            || keyCode == KEY_NUM2 || keyCode == KEY_NUM3
                            || keyCode == KEY_NUM4 || keyCode == KEY_NUM5
                            || keyCode == KEY_NUM6 || keyCode == KEY_NUM7
                            || keyCode == KEY_NUM8 || keyCode == KEY_NUM9) && (inputBuffer != "" || (inputBuffer == "" && keyCode != KEY_NUM0)))
                            && inputBuffer.length() < 13) {
                        inputBuffer = inputBuffer + (keyCode - KEY_NUM0);
                    }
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
                    if ((playerId == 4) && (keyCode == KEY_NUM5))
                        return;
                    if (playerId == 0) {
                        playerId = 1;
                    } else if (playerId == 1) {
                        if (Warlord.account.numberHigh == 0) {
                            inputBuffer = "" + Warlord.account.numberLow;
                        } else if (Warlord.account.numberLow == 0) {
                            inputBuffer = "" + Warlord.account.numberHigh + "000000000";
                        } else {
                            // the low part always holds nine digits
                            String low = "" + Warlord.account.numberLow;
                            while (low.length() < 9) {
                                low = "0" + low;
                            }
                            inputBuffer = "" + Warlord.account.numberHigh + low;
                        }
                        if (Warlord.account.numberHigh == 0 && Warlord.account.numberLow == 0)
                            inputBuffer = "";
                        playerId = 4;
                    } else if (playerId == 2) {
                        if (Warlord.account.openArenaSite()) {
                            if (bossIndex == MODE_CAMPAIGN
                                    || bossIndex == MODE_SKIRMISH)
                                bossIndex = modeLoading;
                            this.isSwitching = false;
                            midlet.quit();
                        }
                    } else if (playerId == 4) {
                        if (inputBuffer == "") {
                            Warlord.account.numberHigh = 0;
                            Warlord.account.numberLow = 0;
                        } else if (inputBuffer.length() < 10) {
                            Warlord.account.numberHigh = 0;
                            Warlord.account.numberLow = Integer.parseInt(inputBuffer);
                        } else {
                            Warlord.account.numberHigh = Integer.parseInt(inputBuffer
                                    .substring(0,
                                            inputBuffer.length() - (10 - 1)));
                            Warlord.account.numberLow = Integer
                                    .parseInt(inputBuffer
                                            .substring(inputBuffer.length() - (10 - 1)));
                        }
                        Warlord.account.saveConfig();
                        String uName = inputBuffer;
                        if (uName == "") {
                            uName = "0";
                        }
                        String code = codec.encode("36 001 " + uName + " "
                                + uploadScore);
                        code = code.substring(0, 2)
                                + code.substring(code.length() - 2);
                        code = code.toUpperCase();
                        code = "66 36 001 " + uName + " " + uploadScore + " "
                                + code + "#Z600";
                        playerId = 7;
                        this.pauseRepaint();
                        this.sendRequest(null, code);
                    }
                } else if (keyCode == -7) {
                    if (playerId == 4) {
                        String code = codec.encode("36 001 0 " + uploadScore);
                        code = code.substring(0, 2)
                                + code.substring(code.length() - 2);
                        code = code.toUpperCase();
                        code = "66 36 001 0 " + uploadScore + " " + code + "#Z600";
                        playerId = 7;
                        this.pauseRepaint();
                        this.sendRequest(null, code);
                    } else if ((playerId == 5) || (playerId == 6)) {
                        playerId = 2;
                    } else if (playerId != 0) {
                        if (hasSubMenu) {
                            hasSubMenu = false;
                            buildTabMenu(0);
                            state = SCREEN_RANKING;
                        } else {
                            showMainMenu();
                            pendingAction = 4;
                            cursorCol = 0;
                        }
                    }
                }
            } else if (currentMode == 204) {
                if (keyCode == -6 || keyCode == KEY_NUM5
                        || getGameAction(keyCode) == FIRE) {
                    if (buyCount < 8) {
                        pendingLevel = 0;
                        buyCount = 8;
                        this.pauseRepaint();
                        this.sendRequest(null, purchaseMessage);
                    } else if (buyCount == 9) {
                        buyCount = 8;
                        this.pauseRepaint();
                        this.sendRequest(null, purchaseMessage);
                    } else if (buyCount == 11) {
                        if (hasSubMenu) {
                            if (countActive() == mapState.level + 1
                                    && battleState.completed && battleState.cleared)
                                confirmIndex2 = 0;
                            else
                                confirmIndex2 = 1;
                            if (countActive() == 8)
                                confirmIndex2 = 1;
                            changeState(205);
                            state = SCREEN_MENU2;
                        } else {
                            if (dialogAction == SCREEN_BOARD) {
                                dialogAction = 0;
                                buildMainLayout(0);
                                state = SCREEN_BOARD;
                            } else if (bossIndex == MODE_CAMPAIGN
                                    || bossIndex == MODE_SKIRMISH) {
                                if (currentTrack == 6) {
                                    if (mapState.level == 0 && blinking && blinkIndex == 11) {
                                        blinkDone = true;
                                        blinkEnd = System.currentTimeMillis();
                                    }
                                    this.popScreen();
                                    state = SCREEN_ARENA;
                                } else if (currentTrack == 7) {
                                    mapState.locked = false;
                                    battleState.x = battleState.startX;
                                    battleState.y = battleState.startY;
                                    battleState.action = 0;
                                    battleState.completed = true;
                                    battleState.cleared = true;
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
                    if (buyCount < 8) {
                        if (hasSubMenu) {
                            if (countActive() == mapState.level + 1
                                    && battleState.completed && battleState.cleared)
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
                            } else if (bossIndex == MODE_CAMPAIGN
                                    || bossIndex == MODE_SKIRMISH) {
                                if (currentTrack == 6) {
                                    if (mapState.level == 0 && blinking && blinkIndex == 11) {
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
                    } else if (buyCount == 9) {
                        if (hasSubMenu) {
                            if (countActive() == mapState.level + 1
                                    && battleState.completed && battleState.cleared)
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
                            } else if (bossIndex == MODE_CAMPAIGN
                                    || bossIndex == MODE_SKIRMISH) {
                                if (currentTrack == 6) {
                                    if (mapState.level == 0 && blinking && blinkIndex == 11) {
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
            } else if (currentMode == 205) {
                if (keyCode == -6 || keyCode == KEY_NUM5
                        || getGameAction(keyCode) == FIRE) {
                    if (confirmIndex2 == 0) {
                        confirmIndex2 = 1;
                    } else if (confirmIndex2 == 1) {
                        if (hasSubMenu) {
                            hasSubMenu = false;
                            buildTabMenu(0);
                            state = SCREEN_RANKING;
                            mapState.setPhase(2);
                        }
                    } else if (confirmIndex2 == 2) {
                        buildMainMenu();
                        pendingAction = 1;
                    } else if (confirmIndex2 == 3) {
                        buildMainMenu();
                        pendingAction = 2;
                    } else if (confirmIndex2 == 4) {
                        buildMainMenu();
                        pendingAction = 3;
                    }
                }
            } else {
                this.handleCommand(keyCode, getGameAction(keyCode));
            }
        } else if (state == SCREEN_BOARD) {
            this.handleCommand(keyCode, getGameAction(keyCode));
        } else if (state == SCREEN_RANKING) {
            this.handleCommand(keyCode, getGameAction(keyCode));
        } else if (state == SCREEN_ARENA) {
            if ((bossIndex == SCREEN_LOADING) || bossIndex == modeGame
                    || battleState.action == 16 || battleState.action == 3
                    || battleState.action == 4 || battleState.action == 5)
                return;
            if (mapState.scriptActive) {
                if (keyCode == KEY_NUM5
                        || getGameAction(keyCode) == FIRE) {
                    if (mapState.scriptReady) {
                        if (mapState.lineProgress >= 2 && mapState.pageProgress >= 2) {
                            mapState.scriptAdvance = true;
                        } else {
                            mapState.lineProgress = 2;
                            mapState.pageProgress = 2;
                            moveCounter = 0;
                        }
                    }
                } else if (keyCode == KEY_NUM0) {
                    if (mapState.scriptReady) {
                        if (mapState.scripts[mapState.scriptIndex].id >= 718
                                && mapState.scripts[mapState.scriptIndex].id <= 722) {
                            blinking = true;
                            blinkStart = System.currentTimeMillis();
                            blinkIndex = 0;
                        }
                        mapState.scriptActive = false;
                        mapState.scriptIndex = 0;
                        mapState.scriptTime = 0L;
                        mapState.scriptReady = false;
                        mapState.scriptAdvance = false;
                        mapState.scriptStep = 0;
                        moveCounter = 0;
                        bannerVisible = false;
                    }
                }
                return;
            }
            if (battleState.action == 6 || battleState.action == 7) {
                int key = getGameAction(keyCode);
                if (!(key == UP || key == DOWN || key == LEFT || key == RIGHT)) {
                    return;
                }
            }
            if ((keyCode == -6) && (!softKeysLocked)) {
                if (bossIndex != MODE_SKIRMISH && dialogTitle2 == arenaLeftLabel) {
                    if (mapState.level == 0 && blinking) {
                        if (blinkIndex == 7) {
                            Stats.guideCount += 1;
                            blinkIndex += 1;
                            this.pushScreen();
                            confirmIndex2 = 2;
                            changeState(205);
                            state = SCREEN_MENU2;
                            return;
                        } else if (blinkIndex == 8) {
                            blinkIndex += 1;
                            this.pushScreen();
                            confirmIndex2 = 3;
                            changeState(205);
                            state = SCREEN_MENU2;
                            return;
                        } else if (blinkIndex == 9) {
                            blinkIndex += 1;
                            this.pushScreen();
                            confirmIndex2 = 4;
                            changeState(205);
                            state = SCREEN_MENU2;
                            return;
                        }
                    }
                    // 游戏中菜单
                    this.pushScreen();
                    buildMainMenu();
                }
                return;
            } else if ((keyCode == -7) && (!softKeysLocked)) {
                if (bossIndex != MODE_SKIRMISH) {
                    if (dialogBody == doneLabel) {
                        mapState.active = false;
                        battleState.x = battleState.startX;
                        battleState.y = battleState.startY;
                        battleState.action = 0;
                        this.setScreenState(modeLoading);
                        if (confirmIndex == 1) {
                            musicPlayer.stop();
                            menuMusicPlayer.start();
                        }
                        mapState.clear();
                        int len = Integer.parseInt(finalePageCount);
                        pageTexts = new String[len];
                        for (int i = 0; i < pageTexts.length; i++) {
                            String k = "";
                            if (i < 10)
                                k = "0";
                            pageTexts[i] = LocaleText.get(("Finale" + k + i));
                        }
                        clipTextColor = 12303291;
                        colorBg = 16777215;
                        busy = true;
                        hudY = bottomY - footerHeight - margin - cellPad;
                        cursorRow2 = bottomY - groundOffset + footerHeight
                                + margin - cellPad * len - cellPad;
                        state = SCREEN_SPLASH;
                        menuIndex = 8;
                    } else if (dialogBody == arenaRightLabel) {
                        if (mapState.level == 0 && blinking && blinkIndex == 10) {
                            blinkIndex += 1;
                        }
                        dialogAction = SCREEN_ARENA;
                        this.pushScreen();
                        this.buildListMenu();
                    }
                }
                return;
            } else if (bossIndex != MODE_CAMPAIGN) {
                return;
            }
            if (keyCode == KEY_NUM1) {
                this.selectUnit(1);
                if (mapState.level == 0 && blinking && blinkIndex == 3) {
                    blinkIndex += 1;
                }
                return;
            } else if (keyCode == KEY_NUM3) {
                this.selectUnit(3);
                if (mapState.level == 0 && blinking && blinkIndex == 4) {
                    blinkIndex += 1;
                }
                return;
            } else if (keyCode == KEY_NUM7) {
                this.selectUnit(7);
                if (mapState.level == 0 && blinking && blinkIndex == 5) {
                    blinkIndex += 1;
                }
                return;
            } else if (keyCode == KEY_NUM9) {
                this.selectUnit(9);
                if (mapState.level == 0 && blinking && blinkIndex == 6) {
                    blinkIndex += 1;
                }
                return;
            } else if (keyCode == KEY_STAR) {
                return;
            } else if (keyCode == KEY_POUND) {
                if (confirmIndex == 1) {
                    if (musicPlayer.player.getState() == Player.STARTED) {
                        musicPlayer.pause();
                    } else {
                        musicPlayer.resume();
                    }
                }
                return;
            }
            int key = getGameAction(keyCode);
            if (key == 0) {
                if (keyCode == KEY_NUM5) {
                    if (battleState.action == 0 || battleState.action == 1) {
                        battleState.actionDone = false;
                        battleState.action = 9;
                        battleState.setFrame(0, 0);
                    }
                    if (battleState.action == 10) {
                        battleState.frame = battleState.frameCount + 1;
                    }
                    if (battleState.action == 6 || battleState.action == 7) {
                        return;
                    }
                    if (mapState.level == 0 && blinking && blinkIndex == 1) {
                        blinkIndex += 1;
                    }
                }
                if (battleState.action == 0 || battleState.action == 1
                        || battleState.action == 6 || battleState.action == 7) {
                    if (keyCode == KEY_NUM4) {
                        battleState.facing = 1;
                        battleState.direction = 1;
                    } else if (keyCode == KEY_NUM6) {
                        battleState.facing = 0;
                        battleState.direction = 0;
                    } else if (keyCode == KEY_NUM2) {
                        battleState.direction = 3;
                    } else if (keyCode == KEY_NUM8) {
                        battleState.direction = 2;
                    }
                    battleState.actionDone = false;
                    if (battleState.action == 6 || battleState.action == 7) {
                        battleState.action = 7;
                    } else {
                        battleState.action = 1;
                    }
                    if (mapState.level == 0 && blinking && blinkIndex == 0) {
                        blinkIndex += 1;
                    }
                }
            } else {
                if (key == 8) {
                    if (battleState.action == 0 || battleState.action == 1) {
                        battleState.actionDone = false;
                        battleState.action = 9;
                        battleState.setFrame(0, 0);
                    }
                    if (battleState.action == 10) {
                        battleState.frame = battleState.frameCount + 1;
                    }
                    if (battleState.action == 6 || battleState.action == 7) {
                        return;
                    }
                    if (mapState.level == 0 && blinking && blinkIndex == 1) {
                        blinkIndex += 1;
                    }
                }
                if (battleState.action == 0 || battleState.action == 1
                        || battleState.action == 6 || battleState.action == 7) {
                    if (key == Canvas.LEFT) {
                        battleState.facing = 1;
                        battleState.direction = 1;
                    } else if (key == Canvas.RIGHT) {
                        battleState.facing = 0;
                        battleState.direction = 0;
                    } else if (key == Canvas.UP) {
                        battleState.direction = 3;
                    } else if (key == Canvas.DOWN) {
                        battleState.direction = 2;
                    }
                    battleState.actionDone = false;
                    if (battleState.action == 6 || battleState.action == 7) {
                        battleState.action = 7;
                    } else {
                        battleState.action = 1;
                    }
                    if (mapState.level == 0 && blinking && blinkIndex == 0) {
                        blinkIndex += 1;
                    }
                }
            }
        }
    }

    protected void keyReleased(int keyCode) {
        if (checkKey6 != Launcher.checkValues[6]) return;
        if (state == SCREEN_SPLASH) {
        } else if (state == SCREEN_MENU2) {
            this.releaseKey(keyCode, getGameAction(keyCode));
        } else if (state == SCREEN_BOARD) {
            this.releaseKey(keyCode, getGameAction(keyCode));
        } else if (state == SCREEN_RANKING) {
            this.releaseKey(keyCode, getGameAction(keyCode));
        } else if (state == SCREEN_ARENA) {
            if (battleState.action == 16 || battleState.action == 3 || battleState.action == 4
                    || battleState.action == 5)
                return;
            if (bossIndex != MODE_CAMPAIGN)
                return;
            int key = getGameAction(keyCode);
            if (keyCode == KEY_NUM2 || keyCode == KEY_NUM8
                    || keyCode == KEY_NUM4 || keyCode == KEY_NUM6
                    || key == UP || key == DOWN || key == LEFT
                    || key == RIGHT) {
                if (battleState.action == 10) {
                    return;
                }
                if (battleState.action == 11) {
                    return;
                }
                if (battleState.action == 15) {
                    isPlaying = false;
                }
                if (battleState.action == 6 || battleState.action == 7) {
                    battleState.action = 6;
                } else if (battleState.action == 0 || battleState.action == 1) {
                    battleState.action = 0;
                }
            }
        }
    }

    public void showMainMenu() {
        if (checkKey7 != Launcher.checkValues[7]) return;
        menuItemNames = new String[7];
        menuItemNames[0] = mainMenuNew;
        menuItemNames[1] = mainMenuLoad;
        menuItemNames[2] = mainMenuConfig;
        menuItemNames[3] = mainMenuQq;
        menuItemNames[4] = mainMenuHelp;
        menuItemNames[5] = mainMenuAbout;
        menuItemNames[6] = mainMenuQuit;
        changeState(101);
        state = SCREEN_MENU2;
    }

    // ------------------------------------------------
    // compared with the launcher's check values before input is handled
    public static int checkKey4 = 58664, checkKey6 = 35, checkKey7 = 40955;

    // ------------------------------------------------

}
