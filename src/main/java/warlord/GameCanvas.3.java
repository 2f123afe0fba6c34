package warlord;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import unnamed.Launcher;

public class GameCanvas extends Canvas implements Runnable {

    // ============================================================
    // 屏幕状态 
    // ============================================================
    public static int SCREEN_SPLASH;
    public static int SCREEN_MENU2;
    public static int BOARD_MAX;
    public static int SCREEN_RANKING;
    public static int SCREEN_ARENA;

    // ============================================================
    // 当前屏幕状态 
    // ============================================================
    public int state;

    // ============================================================
    // 文本字符串 
    // ============================================================
    public static String titleText;
    public static String bestScoreTitle;
    public static String hintText;
    public static String buttonLeft;
    public static String interludeLength;
    public static String finalePageCount;

    // ============================================================
    // 基本渲染状态 
    // ============================================================
    public int menuIndex;
    public Image backgroundImage;
    public Image backgroundImage2;
    public int frameDelayLimit = 100;
    public int hp;
    public int moveSpeed;
    public String[] pageTexts;
    public boolean isBusy;
    public int hudY;
    public int cursorRow2;
    
    // ============================================================
    // 屏幕坐标 
    // ============================================================
    public static int screenHeight;
    public static int groundOffset;
    public static int backdropImage;
    public static int margin;
    public static int footerHeight;
    public static int bottomY;
    public int clipTextColor;
    public int colorBg;
    
    public static String configAudio;
    public static String bestScoreLabel2;

    public String pointsQueryLabel = "\u79ef\u5206\u67e5\u8be2";
    public String battleBestScoreLabel = "\u6218\u573a\u6700\u9ad8\u5f97\u5206";
    public String qqPointsLabel = "QQ\u6e38\u620f\u79ef\u5206";
    public boolean hasSubMenu;
    public int[] damageTable = {11, 11, 12, 12, 13, 13, 14, 14};
    public int[] expTable = {16, 18, 22, 25, 30, 33, 38, 43};
    public int levelProgress;
    public int levelScore;
    public static AnimationSet bannerSprite;
    public static Animator bannerTimer;
    public static MenuMusic menuMusicPlayer;
    public static MenuMusic musicPlayer;
    public int confirmIndex;
    public int interludeStarted;

    // ============================================================
    // 游戏阶段常量 
    // ============================================================
    public static final int modeLoading;
    public static final int SCREEN_LOADING;
    public static final int MODE_CAMPAIGN;
    public static final int MODE_SKIRMISH;
    public static final int modeGame;

    // ============================================================
    // 游戏对象引用 
    // ============================================================
    private Warlord game;

    private int fpsLastCount;
    private int fpsCount;
    private long elapsedTime = 0L;
    private int fpsLastRate;
    private int fpsRate;
    public TileMap mapState;
    public BattleUnit battleState;
    
    // ============================================================
    // 状态字段 
    // ============================================================
    private int cellPad;
    public boolean isSwitching;
    public int bossIndex;
    public long modeStartTime;
    public boolean isLocked2;
    public int kills;
    public int scrollStep;
    public int combo;
    public long lastTick;
    public boolean isSaved;
    public long lastInputTime;
    public int loadSlot;
    public int[] hpValues;
    public int[] scriptDurations;
    public int savedMapX;
    public int savedMapY;
    public int selectedItem;
    public int itemOffset;
    public boolean isRanking;
    public boolean isShop;
    public int cursorMode;
    public boolean bannerVisible;
    public int buyCount;
    public int currentTrack;
    public int confirmIndex2;
    public int[] levelUnlockLimits = {2, 2, 2, 2, 2, 2, 2, 2};
    public static Animator effectPlayer;
    public boolean confirmBuy = false;
    public long effectStartTime = 0L;
    public static int frameDelayMs;

    // ============================================================
    // 帧计时 
    // ============================================================
    private long frameStartTime;
    private long frameElapsedMs;
    private long lastFrameTime = System.currentTimeMillis();
    private long renderElapsedMs;
    public static int checkKey3 = 34920;
    
    public void run() {
        
        if (checkKey3 != Launcher.keys[3]) return;

        try {
            while (isSwitching) {
                
                // 固定时间步长模式
                if (state == SCREEN_SPLASH || state == SCREEN_MENU2 || state == BOARD_MAX || state == SCREEN_RANKING) {
                    frameStartTime = System.currentTimeMillis();
                    renderElapsedMs = System.currentTimeMillis() - lastFrameTime;
                    update(renderElapsedMs);
                    repaint();
                    lastFrameTime = System.currentTimeMillis();
                    long waitMs = System.currentTimeMillis() - frameStartTime;
                    
                    if (waitMs < frameDelayMs) {
                        synchronized (this) {
                            wait(frameDelayMs - waitMs);
                        }
                    }
                }
                
                // Arena Mode 时间块累积模式
                else if (state == SCREEN_ARENA) {
                    frameStartTime = System.currentTimeMillis();
                    renderElapsedMs = System.currentTimeMillis() - lastFrameTime;
                    
                    if (bossIndex == MODE_CAMPAIGN) {
                        long deltaTime = renderElapsedMs;
                        mapState.update(deltaTime);
                    }
                    
                    // Arena Loading 逻辑
                    if (bossIndex == SCREEN_LOADING) {
                        if (battleState.ready) {
                            battleState.update(renderElapsedMs);
                        }
                        
                        if (isLocked2) {
                            if (kills != combo) {
                                kills -= scrollStep;
                            } else {
                                isLocked2 = false;
                            }
                        }
                        
                        if (System.currentTimeMillis() - modeStartTime > 2000L) {
                            setScreenState(MODE_CAMPAIGN);
                            battleState.state = 0;
                            levelProgress = 0;
                        }
                    }
                    
                    // Game State
                    if (bossIndex == modeGame) {
                        if (battleState.ready) {
                            battleState.update(renderElapsedMs);
                        }
                        
                        if (System.currentTimeMillis() - modeStartTime > 2000L) {
                            // 玩家数据回写
                            
                            battleState.hp = battleState.maxHp;
                            battleState.stamina = battleState.maxStamina;
                            battleState.state = 0;
                            
                            setScreenState(modeLoading);
                            
                            if (confirmIndex == 1) {
                                musicPlayer.stop();
                                menuMusicPlayer.play();
                            }
                            
                            mapState.unload();
                            
                            // 清理物品配置
                            if (mapState.currentSlot == 0) {
                                int k;
                                for (int j = 1; j < 16; j++) {
                                    Item.items[j].count = 0;
                                }
                                
                                int tmp = 4;
                                for (k = 0; k < BattleUnit.unitTypes[0].slots.length; k++) {
                                    if (BattleUnit.unitTypes[0].slots[k] != null) {
                                        int typeId = BattleUnit.unitTypes[0].slots[k].id;
                                        if (typeId == 5 || typeId == 107 || typeId == 209 || typeId == 311) {
                                            BattleUnit.unitTypes[0].slots[k] = null;
                                            BattleUnit.unitTypes[0].slots[k] = new TileIcon();
                                            if (--tmp == 0) break;
                                        }
                                    }
                                }
                            }
                            
                            hasSubMenu = true;
                            
                            // Ending对话处理
                            if (mapState.currentSlot == 7 && mapState.recordCounts[7] > 0 && battleState.ready && battleState.loaded) {
                                mapState.endingFlag = false;
                                int dialogCount = Integer.parseInt(finalePageCount);
                                pageTexts = new String[dialogCount];
                                
                                for (int k = 0; k < pageTexts.length; k++) {
                                    String identifier = "";
                                    if (k < 10) {
                                        identifier = "0";
                                    }
                                    pageTexts[k] = LocaleText.get("Finale" + identifier + k);
                                }
                                
                                clipTextColor = 12303291;
                                colorBg = 16777215;
                                isBusy = true;
                                hudY = bottomY - footerHeight - margin - cellPad;
                                cursorRow2 = bottomY - groundOffset + footerHeight + margin - cellPad * dialogCount - cellPad;
                                state = SCREEN_SPLASH;
                                menuIndex = 8;
                            }
                            // Interlude对话处理
                            else if (mapState.currentSlot == 1 && mapState.recordCounts[1] > 0 && interludeStarted == 0) {
                                interludeStarted = 1;
                                int dialogCount = Integer.parseInt(interludeLength);
                                pageTexts = new String[dialogCount];
                                
                                for (int k = 0; k < pageTexts.length; k++) {
                                    String identifier = "";
                                    if (k < 10) {
                                        identifier = "0";
                                    }
                                    pageTexts[k] = LocaleText.get("Interlude" + identifier + k);
                                }
                                
                                clipTextColor = 12303291;
                                colorBg = 16777215;
                                isBusy = true;
                                hudY = bottomY - footerHeight - margin - cellPad;
                                cursorRow2 = bottomY - groundOffset + footerHeight + margin - cellPad * dialogCount - cellPad;
                                state = SCREEN_SPLASH;
                                menuIndex = 7;
                            } else {
                                // 关卡结算
                                if (levelProgress > expTable[mapState.currentSlot]) {
                                    levelProgress = expTable[mapState.currentSlot];
                                }
                                levelScore = levelProgress * damageTable[mapState.currentSlot] / expTable[mapState.currentSlot];
                                
                                if (levelScore > game.levelStars[8 + mapState.currentSlot]) {
                                    game.levelStars[8 + mapState.currentSlot] = levelScore;
                                    game.saveConfig();
                                }
                                
                                if (mapState.currentSlot == 0) {
                                    if (game.levelStars[4] < levelUnlockLimits[4]) {
                                        buyCount = 4;
                                        currentTrack = buyCount;
                                        changeState(204);
                                        state = SCREEN_MENU2;
                                    } else {
                                        if (countActive() == mapState.currentSlot + 1 && battleState.ready && battleState.loaded) {
                                            confirmIndex2 = 0;
                                        } else {
                                            confirmIndex2 = 1;
                                        }
                                        changeState(205);
                                        state = SCREEN_MENU2;
                                    }
                                } else {
                                    int slotLimit = 5;
                                    
                                    if (BattleUnit.unitTypes[0].level > 19 && game.levelStars[6] < levelUnlockLimits[6]) {
                                        slotLimit = 6;
                                    }
                                    
                                    buyCount = MathUtil.randomInRange(0, slotLimit);
                                    
                                    while (game.levelStars[buyCount] > levelUnlockLimits[buyCount] - 1) {
                                        buyCount++;
                                    }
                                    
                                    if (buyCount > slotLimit) {
                                        buyCount = MathUtil.randomInRange(0, 1);
                                    }
                                    
                                    currentTrack = buyCount;
                                    changeState(204);
                                    state = SCREEN_MENU2;
                                }
                            }
                        }
                    }
                    
                    // 暂停时推迟各计时器
                    if (bossIndex == modeLoading || bossIndex == MODE_SKIRMISH) {
                        
                        synchronized (this) {
                            wait(100L);
                        }
                        
                        lastFrameTime = System.currentTimeMillis();
                        long fixedStep = 100L;
                        lastTick += fixedStep;
                        
                        if (battleState != null) {
                            if (battleState.sprite != null) {
                                battleState.sprite.frameStart += fixedStep;
                            }
                            battleState.lastAttackTime += fixedStep;
                            battleState.recoverStartTime += fixedStep;
                            battleState.speedBoostStartTime += fixedStep;
                        }
                        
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
                                
                                node = node.nextNode();
                            }
                        }
                        
                        int l;
                        for (l = 0; l < BattleUnit.unitTypes.length; l++) {
                            if (BattleUnit.unitTypes[l].animations != null) {
                                for (int i1 = 0; i1 < BattleUnit.unitTypes[l].animations.length; i1++) {
                                    if (BattleUnit.unitTypes[l].animations[i1] != null && 
                                            BattleUnit.unitTypes[l].animations[i1].action != 0) {
                                        BattleUnit.unitTypes[l].animations[i1].startTime += fixedStep;
                                    }
                                }
                            }
                        }
                    } else {
                        // 固定帧率控制
                        repaint();
                        
                        lastFrameTime = System.currentTimeMillis();
                        frameElapsedMs = System.currentTimeMillis() - frameStartTime;
                        if (bannerVisible) {
                            bannerTimer.update(frameElapsedMs);
                        }
                        if (confirmBuy) {
                            effectPlayer.update(frameElapsedMs);
                            if (System.currentTimeMillis() - effectStartTime > 4000L) {
                                confirmBuy = false;
                            }
                        }
                        if (frameElapsedMs < frameDelayMs) {
                            synchronized (this) {
                                wait(frameDelayMs - frameElapsedMs);
                            }
                            fpsRate++;
                        }
                    }
                    
                    if (isSaved) {
                        if (System.currentTimeMillis() - lastInputTime > scriptDurations[loadSlot]) {
                            lastInputTime = System.currentTimeMillis();
                            
                            if (loadSlot > 0) {
                                switch (hpValues[loadSlot]) {
                                    case 1:
                                        mapState.scrollX = savedMapX;
                                        mapState.scrollY = savedMapY;
                                        break;
                                    case 2:
                                        frameDelayMs = 30;
                                        cursorMode = 1;
                                        break;
                                    case 3:
                                        popScreen();
                                        break;
                                    case 4:
                                        isRanking = false;
                                        break;
                                    case 5:
                                        isShop = false;
                                        break;
                                }
                            }
                            
                            loadSlot++;
                            switch (hpValues[loadSlot]) {
                                case 0:
                                    isSaved = false;
                                    loadSlot = 0;
                                    lastInputTime = 0L;
                                    
                                    for (int i1 = 0; i1 < hpValues.length; i1++) {
                                        hpValues[i1] = 0;
                                        scriptDurations[i1] = 0;
                                    }
                                    
                                    frameDelayMs = 30;
                                    cursorMode = 1;
                                    break;
                                case 1:
                                    savedMapX = mapState.scrollX;
                                    savedMapY = mapState.scrollY;
                                    break;
                                case 2:
                                    frameDelayMs = 60;
                                    cursorMode = 2;
                                    break;
                                case 3:
                                    pushScreen();
                                    break;
                                case 4:
                                    isRanking = true;
                                    break;
                                case 5:
                                    isShop = true;
                            }
                        }
                        
                        // 震屏：每帧反向偏移
                        if (hpValues[loadSlot] == 1) {
                            selectedItem = -selectedItem;
                            itemOffset = -itemOffset;
                            mapState.scrollX += selectedItem;
                            mapState.scrollY += itemOffset;
                        }
                    }
                }
                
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
}
