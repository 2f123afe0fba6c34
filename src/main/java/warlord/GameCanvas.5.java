package warlord;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.util.math.core.FixedMath;
import unnamed.Launcher;

public class GameCanvas extends Canvas
        implements Runnable {

    public static int screenSplash;
    public static int screenMenu;
    public static int screenBoard;
    public static int screenRanking;
    public static int screenArena;
    public int state;
    public static String titleText;
    public static String bestScoreTitle;
    public static String pressAnyKey;
    public static String skipLabel;
    public static String leftSoftLabel;
    public static String rightSoftLabel;
    public static String confirmSoftLabel;
    public static String finaleText;
    public int menuIndex;
    public Image backgroundImage;
    public Image backgroundImage2;
    public int frameDelayLimit = 100;
    public int hp;
    public int attack;
    public int barWidth;
    public int barHeight;
    public int barX;
    public int barY;
    public String[] pageTexts;
    public boolean busy;
    public int textScrollY;
    public int scrollStep;

    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int screenCenterY;
    public static int groundOffset;
    public static int backdropImage;
    public static int fontHeight;
    public static int charHeight;
    public static int margin;
    public static int footerHeight;
    public static int bottomY;

    public int colorFg;
    public int colorBg;
    public boolean isSoundOn;

    public static String mainMenuTitle;
    public static String mainMenuConfig;
    public static String gameMenuTitle;
    public static String configAudio;
    public static String configSpeed;
    public static String configOn;
    public static String configOff;
    public static String bestScoreLabel2;
    public static String configFast;

    public String pointsQueryLabel = "积分查询";
    public String battleBestScoreLabel = "战场最高得分";
    public String qqPointsLabel = "QQ游戏积分";
    public String qqPkLabel = "QQ手游PK台";
    public String pointsRulesLabel = "游戏积分规则";
    public String qqNumberPrefix = "QQ号：";
    public String[] scoreLabels = {
            "本次冒险得分：",
            "本战场最高分：",
            "累计最高分："
    };
    public String nextPageLabel = "下一页";
    public String backLabel = "返回";
    public String uploadLabel = "上传";
    public String[] loginMenuItems = {
            "登录QQ手游PK台",
            "查看QQ游戏积分排名"
    };
    public String loginLabel = "登录";
    public String[] qqHelpLines = {
            "请输入您的QQ号参与",
            "QQ游戏积分榜排名",
            "*号为退格键"
    };
    public String crackLabel = "破解";
    public String uploadOkText = "积分上传成功";
    public String uploadFailText = "积分上传失败";
    public String smsCrackingText = "短信破解中．．．";

    public int currentStage;
    public boolean hasSubMenu;
    public int[] uploadRetryCounts = {
            11, 11, 12, 12, 13, 13, 14, 14
    };
    public int levelScore;
    public int playerId;
    public String inputBuffer;

    public Codec codec = new Codec();
    public int currentMode;
    public String[] menuItems = null;

    public static Image iconCoin;
    public static Image iconCheckOn;
    public static Image iconCursor;
    public static Image iconCheckOff;
    public static Image iconLeft;
    public static Image cursorArrow;
    public static Image iconMarkerA;
    public static Image iconMarkerC;
    public static Image iconMarkerB;
    public static Image iconMarkerD;
    public static Image iconDot;
    public static Image headImage;
    public static Image exitImage;

    public static SpriteSheet bannerSprite;
    public MenuCell[][] cellGrid = (MenuCell[][]) null;
    public int cellCols;
    public int cellRows;
    public int cursorCol;
    public int pendingAction;
    public int menuThumbOffset;
    public int cursorY;
    public int focusIndex;

    public boolean isLocked;
    public boolean isHidden;
    public String[] dialogText;
    public String[] hintLines = null;
    public int infoScroll;
    public int listPageCount = 2;
    public int listPageSize = 5;
    public boolean hasPrevPage;
    public static Animation animA;
    public boolean hasNextPage;
    public static Animation animB;
    public static Animation bannerTimer;
    public static MusicPlayer menuMusicPlayer;
    public int confirmIndex;
    public int speedOption;

    public static String boardTitleA;
    public static String boardTitleB;
    public static String boardTitleC;
    public static String buttonLeft;
    public static String actionNoA;
    public static String actionRepairA;
    public static String actionUseA;
    public static String actionUseB;
    public static String actionCancel;
    public static String buttonConfirm;
    public static String buttonRight;
    public static String actionBuyA;
    public static String actionBuyB;
    public static String actionBuyC;
    public static String actionRepairB;
    public static String actionResetSkill;
    public static String actionSuffix;
    public static String actionSeparator;
    public static String actionLabelA;
    public static String actionUnit;

    public int areaLayer;
    public Cell[][] areaCells;
    public int areaColumns;
    public int areaRows;
    public int boardOffsetX;
    public int boardOffsetY;
    public int cursorCol2;
    public int cursorRow;
    public int boardFootY;
    public int boardTop;
    public boolean hasSelection;
    public boolean canEquip;
    public boolean canRepair;
    public boolean canSell;
    public boolean canMove;
    public boolean canScout;
    public boolean canBuild;
    public Slot[] enemies;
    public String[] actionLines;
    public int actionPage;
    public int actionPageCount = 3;
    public int actionPageSize = 4;

    public static String areaSaveTitle;
    public static String areaLoadTitle;
    public static String areaDelete;
    public static String areaLoad;
    public static String areaSave;

    public final void drawScreen(final Graphics graphics) {
        if (checkKey3 != Launcher.keyChecks[3]) {
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setFont(bodyFont);
        if (topBand != null) {
            graphics.drawImage(topBand, 0, 0, Graphics.TOP | Graphics.LEFT);
            DrawUtil.drawTransformed(graphics, topBand, centerX, 0, Graphics.TOP | Graphics.LEFT, 2);
            graphics.drawImage(topBand, 0,
                    screenHeight - 64,
                    Graphics.TOP | Graphics.LEFT);
            DrawUtil.drawTransformed(graphics, topBand, centerX, screenHeight - 64,
                    Graphics.TOP | Graphics.LEFT, 2);
        }
        if (state == screenArena) {
            drawBackground(graphics, mapState.scrollX, mapState.scrollY, 0, 0);
            mapState.render(graphics);
            drawGround(graphics, 0, 0);
            graphics.drawImage(bottomIcon2, centerX,
                    bottomY - footerHeight - margin - charHeight,
                    Graphics.TOP
                            | Graphics.LEFT);
            graphics.drawImage(bottomIcon2, 0, bottomY - footerHeight - margin
                    - charHeight, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0xFFFFFF);
            dialogTitle2 = "";
            dialogBody = "";
            if (!mapState.scenePending && state == screenArena) {
                dialogTitle2 = arenaLeftLabel;
                dialogBody = arenaRightLabel;
            }
            // take the next queued message and show it for animDuration ms
            if (animState == 0) {
                animState = 1;
                animText = (String) animQueue.get(animIndex + "");
                animQueue.remove(animIndex + "");
                animIndex++;
                animVisible = true;
                animActive = true;
                animStartTime = System.currentTimeMillis();
            }
            if (animVisible) {
                DrawUtil.drawText(graphics, animText, 2,
                        bottomY - footerHeight - margin - charHeight, Graphics.TOP | Graphics.LEFT, false);
            }
            if (animActive && System.currentTimeMillis() - animStartTime >= animDuration) {
                animVisible = false;
                animActive = false;
                if (animQueue.size() > 0) {
                    animState = 0;
                } else {
                    animState = -1;
                }
            }
            int count = Hero.supplyCount;
            if (count > 0) {
                int gap = 9;
                if (debugMode) {
                    gap = lineHeight;
                }
                DrawUtil.drawText(
                        graphics,
                        "" + count + spacer + statSuffix,
                        2,
                        bottomY - footerHeight - margin - charHeight - fontHeight - gap - 2,
                        Graphics.TOP | Graphics.LEFT,
                        false);
            }
            graphics.drawImage(bottomIcon, 2, bottomY - groundOffset
                    + footerHeight + margin + 2,
                    Graphics.TOP | Graphics.LEFT);
            World.portraitSprite.drawFrame(graphics, 0, 0, 3,
                    bottomY - groundOffset
                            + footerHeight
                            + margin + 2 + 1, false);
            DrawUtil.drawNumber(graphics, World.heroes[0].level,
                    6, bottomY - groundOffset + footerHeight + margin + 2
                            + 9 + 1,
                    Graphics.TOP | Graphics.HCENTER);
            graphics.setColor(0);
            int unusedA = 0;
            int unusedB = 0;
            int unusedC = 0;
            int barA;
            if (cachedM == battleState.hp && cachedN == battleState.maxHp) {
                barA = cachedBarA;
            } else {
                int fillW = FixedMath.scale(battleState.maxHp,
                        80);
                barA = FixedMath.scale(battleState.hp, fillW);
                if (barA > 80) {
                    barA = 80;
                }
                cachedM = battleState.hp;
                cachedN = battleState.maxHp;
                cachedBarA = barA;
            }
            if (battleState.hp >= 0) {
                graphics.fillRect(13 + barA, bottomY - groundOffset
                        + footerHeight + margin + 2 + 2,
                        80 - barA, hpBarHeight);
                DrawUtil.drawText(
                        graphics,
                        battleState.hp + "/"
                                + battleState.maxHp,
                        13 + 80 / 2,
                        bottomY - groundOffset + footerHeight + margin + 2 + 1
                                - 2,
                        Graphics.TOP | Graphics.HCENTER, true);
            }
            int barB;
            if (cachedO == battleState.stamina
                    && cachedP == battleState.maxStamina) {
                barB = cachedBarB;
            } else {
                int fillW = FixedMath.scale(
                        battleState.maxStamina, 80);
                barB = FixedMath.scale(battleState.stamina, fillW);
                if (barB > 80) {
                    barB = 80;
                }
                cachedO = battleState.stamina;
                cachedP = battleState.maxStamina;
                cachedBarB = barB;
            }
            if (battleState.stamina >= 0) {
                graphics.fillRect(13 + barB, bottomY - groundOffset
                        + footerHeight + margin + 2
                        + 2 + 5 + 1,
                        80 - barB, hpBarHeight);
                DrawUtil.drawText(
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
            if (World.heroes[0].skillSlots != null) {
                int length = World.heroes[0].skillSlots.length;
                for (int slot = 0; slot < length; slot++) {
                    if (World.heroes[0].skillSlots[slot].id == 0) {
                        Cell.slotFrame.drawFrame(graphics, 4, 0, screenWidth - 18
                                * (length - slot),
                                bottomY - groundOffset + footerHeight
                                        + margin + 1,
                                false);
                    } else {
                        if (World.heroes[0].skillSlots[slot].ready) {
                            Cell.slotFrame.drawFrame(graphics, 0, 0, screenWidth - 18
                                    * (length - slot),
                                    bottomY - groundOffset + footerHeight
                                            + margin + 1,
                                    false);
                        } else {
                            Cell.slotFrame.drawFrame(graphics, 4, 0, screenWidth - 18
                                    * (length - slot),
                                    bottomY - groundOffset + footerHeight
                                            + margin + 1,
                                    false);
                        }
                        int unitType = World.heroes[0].skillSlots[slot].iconIndex;
                        Hero.iconSheet.drawFrame(graphics, unitType, 0, screenWidth - 18
                                        * (length - slot) + 1,
                                bottomY - groundOffset + footerHeight + margin + 1 + 1,
                                false);
                        DrawUtil.drawNumber(graphics, World.heroes[0].skillSlots[slot].count,
                                screenWidth - 18 * (length - slot) + 14,
                                bottomY - groundOffset + footerHeight + margin + 1 + 2,
                                Graphics.TOP | Graphics.RIGHT);
                        if (!World.heroes[0].skillSlots[slot].ready) {
                            long elapsed = System.currentTimeMillis()
                                    - World.heroes[0].skillSlots[slot].startTime;
                            if (elapsed < World.heroes[0].skillSlots[slot].cooldown) {
                                long remain = World.heroes[0].skillSlots[slot].cooldown
                                        - elapsed;
                                Hero.skillStates[unitType].remaining = remain;
                                DrawUtil.drawNumber(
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
                                World.heroes[0].skillSlots[slot].ready = true;
                                Hero.skillStates[unitType].startTime = 0L;
                                Hero.skillStates[unitType].remaining = 0L;
                            }
                        }
                    }
                }
            } else {
                int length = World.heroes[0].skillSlots.length;
                for (int slot = 0; slot < length; slot++) {
                    Cell.slotFrame.drawFrame(graphics, 4, 0, screenWidth - 18
                                    * (length - slot),
                            bottomY - groundOffset + footerHeight + margin + 1,
                            false);
                }
            }
            if (isPlaying) {
                long elapsed = System.currentTimeMillis() - lastTick;
                int fillW;
                if (elapsed < moveDelay * cursorMode) {
                    fillW = FixedMath.scale((int) elapsed,
                            FixedMath.scale((int) moveDelay, 50));
                    if (fillW > 50) {
                        fillW = 50;
                    }
                } else {
                    isPlaying = false;
                    fillW = 50;
                }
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
            int costBar;
            if (lastCostA == World.heroes[0].exp
                    && armorIndex == World.heroes[0].level) {
                costBar = costBarWidth;
            } else {
                int fillW = FixedMath.scale(mapState.expTable[World.heroes[0].level - 1], screenWidth - 2);
                costBar = FixedMath
                        .scale(World.heroes[0].exp,
                                fillW);
                if (costBar > screenWidth - 2) {
                    costBar = screenWidth - 2;
                }
                lastCostA = World.heroes[0].exp;
                armorIndex = World.heroes[0].level;
                costBarWidth = costBar;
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
                    costBar, 2);
            // dialog box; each line is revealed by widening the clip
            if (mapState.waitingDialog) {
                graphics.setFont(bodyFont);
                graphics.setColor(0xFFFFFF);
                graphics.drawImage(iconCoin, centerX, bottomY + 8 - 24 - 24,
                        Graphics.TOP | Graphics.HCENTER);
                DrawUtil.drawTransformed(graphics, iconCoin, centerX, bottomY + 8 - 24,
                        Graphics.TOP | Graphics.HCENTER, 3);
                graphics.setColor(0xFFFFFF);
                if (mapState.stage == 1) {
                    graphics.setClip(centerX - 100 + 8,
                            bottomY + 8 - 48 + 4, moveCounter, cellPad);
                }
                if (mapState.stage > 0) {
                    DrawUtil.drawText(graphics,
                            mapState.scenarios[mapState.sceneIndex].lines[0],
                            centerX - 100 + 8, bottomY + 8 - 48 + 4, Graphics.TOP
                                    | Graphics.LEFT, false);
                }
                if (mapState.stage == 1) {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    if (moveCounter < 100 + 42 + 42) {
                        moveCounter += cursorFrame;
                    } else if (moveCounter >= 100 + 42 + 42) {
                        moveCounter = 0;
                        mapState.stage = 2;
                        mapState.dialogFlag = 1;
                    }
                }
                if (mapState.dialogFlag == 1) {
                    graphics.setClip(centerX - 100 + 8, bottomY + 8 - 48 + 4
                            + cellPad, moveCounter, cellPad);
                }
                if (mapState.dialogFlag > 0) {
                    DrawUtil.drawText(graphics,
                            mapState.scenarios[mapState.sceneIndex].lines[1],
                            centerX - 100 + 8, bottomY + 8 - 48 + 4 + cellPad,
                            Graphics.TOP | Graphics.LEFT, false);
                }
                if (mapState.dialogFlag == 1) {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    if (moveCounter < 100 + 42 + 42) {
                        if (mapState.stage == 2) {
                            moveCounter += cursorFrame;
                        }
                    } else if (moveCounter >= 100 + 42 + 42) {
                        moveCounter = 0;
                        mapState.stage = 2;
                        mapState.dialogFlag = 2;
                    }
                }
                if (mapState.isGroundTile(
                        mapState.scenarios[mapState.sceneIndex].portraitId)) {
                    graphics.drawImage(headImage, centerX - 120, bottomY + 8
                            - 24 - 24 - 60, Graphics.TOP | Graphics.LEFT);
                }
                if (mapState.stage == 2 && mapState.dialogFlag == 2) {
                    bannerSceneActive = true;
                } else {
                    bannerSceneActive = false;
                }
                graphics.drawImage(exitImage, centerX, bottomY + 8 - 13,
                        Graphics.TOP | Graphics.HCENTER);
            } else if (bannerSceneActive) {
                bannerSceneActive = false;
            }
            if (bossIndex == modeBattle) {
                bannerSprite.drawFrame(graphics, mapState.areaIndex + 1, 0, centerX - 50,
                        bottomY - groundOffset / 2 - 9, false);
            }
            if (bossIndex == modeGame) {
                bannerSprite.drawFrame(graphics, 0, 0, centerX - 50, bottomY
                        - groundOffset / 2 - 9, false);
            }
            if (bannerSceneActive) {
                bannerTimer.draw(graphics, centerX + 100 + 20 - 10 - 18, bottomY
                        + 8 - 10 - 13);
            }
            if (confirmBuy) {
                effectPlayer.draw(graphics, centerX + 100 + 20 - 10 - 18, bottomY
                        - groundOffset / 2 - 8);
            }
            graphics.setColor(0xFFFFFF);
            if (!autoReturn && bossIndex != modeGame) {
                DrawUtil.drawText(graphics, dialogTitle2,
                        2, screenHeight - lineHeight - 2,
                        Graphics.TOP | Graphics.LEFT, false);
                DrawUtil.drawText(graphics, dialogBody,
                        screenWidth - 2, screenHeight
                                - lineHeight - 2,
                        Graphics.TOP | Graphics.RIGHT,
                        false);
            }
            if (autoReturn) {
                long elapsed = System.currentTimeMillis() - autoReturnStart;
                if (elapsed < autoReturnLength) {
                    long remain = (autoReturnLength - elapsed) / 1000L
                            + 1L;
                    DrawUtil.drawText(graphics, remain
                            + "秒后自动回城", centerX, bottomY
                                    - groundOffset / 2 - lineHeight / 2,
                            Graphics.TOP | Graphics.HCENTER, false);
                } else {
                    autoReturn = false;
                    battleState.state = 8;
                    setScreenState(modeGame);
                }
            }
            if (blinking && mapState.areaIndex == 0) {
                if ((System.currentTimeMillis() - blinkStart) / 500L % 2L == 0L) {
                    DrawUtil.drawText(graphics,
                            blinkFrames[blinkIndex], centerX, bottomY
                                    - groundOffset / 2 - lineHeight / 2,
                            Graphics.TOP | Graphics.HCENTER, false);
                }
                if (blinkDone
                        && System.currentTimeMillis() - blinkEnd > 2000L) {
                    blinkIndex = 0;
                    blinking = false;
                    blinkDone = false;
                }
            }
        }
        if (state == screenMenu) {
            if (menuItems == null) {
                return;
            }
            graphics.setFont(bodyFont);
            graphics.setColor(0xFFFFFF);
            if (currentMode == 101 || currentMode == 201
                    || currentMode == 203) {
                drawPanel(graphics, 0, 0, 0);
                graphics.setColor(0xFFFFFF);
                String s = mainMenuTitle;
                if (currentMode == 201) {
                    s = gameMenuTitle;
                } else if (currentMode == 203) {
                    s = buyServiceText;
                }
                DrawUtil.drawText(graphics, s, centerX, cursorY, Graphics.TOP
                        | Graphics.HCENTER, false);
                for (int row = 0; row < cellRows; row++) {
                    for (int col = 0; col < cellCols; col++) {
                        int cellW = cellGrid[row][col].x;
                        int cellH = cellGrid[row][col].y;
                        if (cellW != 0 && cellH != 0) {
                            if (row == pendingAction && col == cursorCol) {
                                cellGrid[row][col].mode = 1;
                                graphics.drawImage(iconCursor,
                                        centerX,
                                        cellH + cursorY, Graphics.TOP
                                        | Graphics.HCENTER);
                            } else if (cellGrid[row][col].enabled) {
                                cellGrid[row][col].mode = 0;
                                graphics.drawImage(iconCheckOn,
                                        centerX,
                                        cellH + cursorY, Graphics.TOP
                                        | Graphics.HCENTER);
                            } else {
                                cellGrid[row][col].mode = 2;
                                graphics.drawImage(iconCheckOff,
                                        centerX,
                                        cellH + cursorY, Graphics.TOP
                                        | Graphics.HCENTER);
                            }
                            int textOff = 5;
                            if (debugMode) {
                                textOff = 3;
                            }
                            DrawUtil.drawText(graphics, menuItems[row],
                                    centerX,
                                    cursorY + cellH + textOff, Graphics.TOP
                                    | Graphics.HCENTER, false);
                            if (currentMode == 203
                                    && !cellGrid[row][col].enabled) {
                                DrawUtil.drawText(graphics,
                                        marker, centerX + 60 + 2, cursorY
                                                + cellH + textOff, Graphics.TOP
                                        | Graphics.LEFT, false);
                            }
                        }
                    }
                }
                if (currentMode != 203) {
                    DrawUtil.drawTransformed(graphics, iconLeft,
                            centerX + 100 - 10 - 11,
                            cursorY + 16 + 2, Graphics.TOP | Graphics.LEFT, 1);
                    graphics.drawImage(
                            iconLeft,
                            centerX + 100 - 10 - 11,
                            bottomY - 10 - 9,
                            Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(
                            cursorArrow,
                            centerX + 100 - 10 - 11,
                            cursorY + 16 + 2 + 9 + 2
                                    + menuThumbOffset, Graphics.TOP | Graphics.LEFT);
                }
            }
            if (currentMode == 102) {
                drawPanel(graphics, 0, 0, 0);
                graphics.setColor(0xFFFFFF);
                DrawUtil.drawText(graphics, mainMenuConfig,
                        centerX, cursorY, Graphics.TOP | Graphics.HCENTER,
                        false);
                DrawUtil.drawText(graphics, configAudio, centerX
                        + 8, cursorY + 80, Graphics.TOP | Graphics.RIGHT, false);
                String s = configOff;
                if (confirmIndex == 1) {
                    s = configOn;
                }
                DrawUtil.drawText(graphics, s, centerX + 8
                        + 24 + 8, cursorY + 80, Graphics.TOP
                        | Graphics.HCENTER, false);
                DrawUtil.drawText(graphics, configSpeed, centerX + 8, cursorY
                        + 80 + 20, Graphics.TOP | Graphics.RIGHT, false);
                String s2 = configFast;
                if (speedOption == 1) {
                    s2 = bestScoreLabel2;
                }
                DrawUtil.drawText(graphics, s2, centerX + 8
                        + 24 + 8, cursorY + 80 + 20, Graphics.TOP
                        | Graphics.HCENTER, false);
                animA.draw(graphics, centerX + 12, cursorY + 82 + 20
                        * focusIndex);
                animB.draw(graphics,
                        centerX + 12 + 40, cursorY + 82 + 20 * focusIndex);
            }
            if (currentMode == 106) {
                drawPanel(graphics, 0, 0, 0);
                graphics.setColor(0xFFFFFF);
                if (currentStage == 0) {
                    DrawUtil.drawText(
                            graphics,
                            battleBestScoreLabel,
                            centerX,
                            cursorY + 12,
                            Graphics.TOP | Graphics.HCENTER, false);
                    if (hasSubMenu) {
                        DrawUtil.drawText(
                                graphics,
                                scoreLabels[0] + levelScore,
                                centerX,
                                cursorY + 12 + 2 * cellPad,
                                Graphics.TOP | Graphics.HCENTER, false);
                        DrawUtil.drawText(graphics, scoreLabels[1] +
                                        game.records[8 + mapState.areaIndex], centerX,
                                cursorY + 12 + 3 * cellPad,
                                Graphics.TOP | Graphics.HCENTER, false);
                        DrawUtil.drawText(graphics, scoreLabels[2] + playerId, centerX,
                                cursorY + 12 + 4 * cellPad, Graphics.TOP
                                        | Graphics.HCENTER, false);
                    } else {
                        for (int row = 0; row < areaNames.length; row++) {
                            DrawUtil.drawText(graphics, areaNames[row],
                                    centerX - 5,
                                    cursorY + 12 + (row + 2) * cellPad,
                                    Graphics.TOP | Graphics.RIGHT, false);
                            DrawUtil.drawText(
                                    graphics,
                                    "" + game.records[8 + row],
                                    centerX + 25,
                                    cursorY + 12 + (row + 2) * cellPad,
                                    Graphics.TOP | Graphics.LEFT, false);
                        }
                    }
                } else if (currentStage == 1) {
                    DrawUtil.drawText(graphics, qqPointsLabel,
                            centerX, cursorY + 12, Graphics.TOP
                                    | Graphics.HCENTER, false);
                    DrawUtil.drawText(graphics, qqRankLines[0] + playerId,
                            centerX, cursorY + 12 + 2 * cellPad, Graphics.TOP
                                    | Graphics.HCENTER, false);
                    for (int row = 1; row < qqRankLines.length; row++) {
                        DrawUtil.drawText(graphics, qqRankLines[row],
                                centerX, cursorY + 12 + (row + 3) * cellPad,
                                Graphics.TOP
                                        | Graphics.HCENTER, false);
                    }
                } else if (currentStage == 2) {
                    DrawUtil.drawText(graphics, qqPkLabel,
                            centerX, cursorY + 12, Graphics.TOP
                                    | Graphics.HCENTER, false);
                    for (int row = 0; row < loginMenuItems.length; row++) {
                        DrawUtil.drawText(graphics, loginMenuItems[row],
                                centerX,
                                cursorY + 12 + (row + 2) * cellPad, Graphics.TOP
                                        | Graphics.HCENTER, false);
                    }
                } else if (currentStage == 3) {
                    DrawUtil.drawText(graphics, pointsRulesLabel,
                            centerX, cursorY + 12, Graphics.TOP
                                    | Graphics.HCENTER, false);
                    for (int row = 0; row < rulesLines.length; row++) {
                        DrawUtil.drawText(graphics,
                                rulesLines[row], centerX, cursorY + 12 + (row + 2)
                                        * cellPad, Graphics.TOP | Graphics.HCENTER,
                                false);
                    }
                } else if (currentStage == 4) {
                    graphics.setColor(12255232);
                    DrawUtil.drawText(graphics, qqNumberPrefix
                            + inputBuffer, centerX, cursorY + 12, Graphics.TOP
                            | Graphics.HCENTER, false);
                    graphics.setColor(0xFFFFFF);
                    for (int row = 0; row < qqHelpLines.length; row++) {
                        DrawUtil.drawText(graphics, qqHelpLines[row],
                                centerX, cursorY + 12 + (row + 2)
                                        * cellPad, Graphics.TOP
                                        | Graphics.HCENTER, false);
                    }
                } else if (currentStage == 5) {
                    DrawUtil.drawText(graphics, uploadOkText, centerX, cursorY + 12
                            + 2 * cellPad, Graphics.TOP | Graphics.HCENTER, false);
                } else if (currentStage == 6) {
                    DrawUtil.drawText(graphics, uploadFailText, centerX, cursorY + 12
                            + 2 * cellPad, Graphics.TOP | Graphics.HCENTER, false);
                } else if (currentStage == 7) {
                    DrawUtil.drawText(graphics, smsCrackingText, centerX,
                            cursorY + 12 + 2 * cellPad, Graphics.TOP
                                    | Graphics.HCENTER, false);
                    if (lastScreen == 1) {
                        lastScreen = -1;
                        currentStage = 5;
                    } else if (lastScreen == 0) {
                        lastScreen = -1;
                        currentStage = 6;
                    }
                }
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
                    DrawUtil.drawText(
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
            if (currentMode == 103) {
                drawPanel(graphics, 0, 0, 0);
                graphics.setColor(0xFFFFFF);
                int row = heroList[0].page
                        * heroList[0].pageSize;
                int col = row + heroList[0].pageSize;
                if (col > heroList[0].lines.length) {
                    col = heroList[0].lines.length;
                }
                for (int item = row; item < col; item++) {
                    if (item % 10 == 0) {
                        DrawUtil.drawText(graphics,
                                heroList[0].lines[item], centerX, cursorY
                                        + 12 + (item - row) * cellPad,
                                Graphics.TOP | Graphics.HCENTER, false);
                    } else {
                        DrawUtil.drawText(graphics,
                                heroList[0].lines[item], centerX - 100 + 10,
                                cursorY + 12 + (item - row) * cellPad,
                                Graphics.TOP | Graphics.LEFT, false);
                    }
                }
                if (heroList[0].page != 0) {
                    hasPrevPage = true;
                } else {
                    hasPrevPage = false;
                }
                if (heroList[0].page != heroList[0].pageCount - 1) {
                    hasNextPage = true;
                } else {
                    hasNextPage = false;
                }
                DrawUtil.drawText(graphics,
                        heroList[0].page + 1
                                + "/"
                                + heroList[0].pageCount,
                        centerX, cursorY, Graphics.TOP
                                | Graphics.HCENTER,
                        true);
            }
            if (currentMode == 104) {
                drawPanel(graphics, 0, 0, 0);
                graphics.setColor(0xFFFFFF);
                pageTexts = null;
                pageTexts = heroList[1].lines;
                graphics.setClip(0, bottomY - groundOffset
                        + footerHeight + margin + 2,
                        screenWidth, 170);
                for (int row = 0; row < pageTexts.length; row++) {
                    DrawUtil.drawText(graphics, pageTexts[row],
                                centerX, textScrollY + row * cellPad,
                            Graphics.TOP | Graphics.HCENTER, false);
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
            }
            if (currentMode == 105) {
                drawPanel(graphics, 0, 0, 0);
                graphics.setColor(0xFFFFFF);
                graphics.drawImage(headImage, centerX,
                        cursorY + 18, Graphics.TOP | Graphics.HCENTER);
                DrawUtil.drawText(graphics,
                        labelUnitCount + colon + 1,
                        centerX,
                        cursorY + 18 + 50 + 20, Graphics.TOP
                        | Graphics.HCENTER, false);
                DrawUtil.drawText(graphics, attackLabel
                                + colon + 12,
                        centerX, cursorY + 18 + 50 + 20 + cellPad
                                * 1,
                        Graphics.TOP | Graphics.HCENTER, false);
                DrawUtil.drawText(graphics, defenceLabel
                                + colon + 6,
                        centerX, cursorY + 18 + 50 + 20 + cellPad
                                * 2,
                        Graphics.TOP | Graphics.HCENTER, false);
                DrawUtil.drawText(graphics, labelTroopC
                        + colon + 6, centerX, cursorY + 18
                        + 50 + 20 + cellPad * 3, Graphics.TOP
                        | Graphics.HCENTER, false);
                DrawUtil.drawText(graphics, intellectLabel
                        + colon + 8, centerX, cursorY + 18
                        + 50 + 20 + cellPad * 4, Graphics.TOP
                        | Graphics.HCENTER, false);
            }
            if (currentMode == 202) {
                drawPanel(graphics, 0, 0, 0);
                graphics.setColor(0xFFFFFF);
                graphics.drawImage(headImage, centerX,
                        cursorY, Graphics.TOP | Graphics.HCENTER);
                int row = infoScroll * listPageSize;
                int col = row + listPageSize;
                if (col > hintLines.length) {
                    col = hintLines.length;
                }
                for (int item = row; item < col; item++) {
                    DrawUtil.drawText(graphics, hintLines[item],
                            centerX, cursorY + 18 + 50 + 20 + (item - row) * cellPad,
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
                DrawUtil.drawText(graphics,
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
                int pageCount = levelUnlockLimits[currentTrack]
                        - game.records[currentTrack];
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
                        s = crackingText;
                        if (lastScreen == 1) {
                            lastScreen = -1;
                            game.records[currentTrack]++;
                            game.save();
                            pendingLevel++;
                            buyCount = 10;
                            pauseRepaint();
                            if (game.records[currentTrack] < levelUnlockLimits[currentTrack]) {
                                buyCount = 8;
                                pauseRepaint();
                                showNotice(null, messageA);
                            } else {
                                buyCount = 11;
                                switch (currentTrack) {
                                    case 0: {
                                        game.records[currentTrack] = 0;
                                        World.heroes[0].gold += 20000;
                                        Hero hero = World.heroes[0];
                                        hero.supplyCount++;
                                        addUnit(506);
                                        addUnit(507);
                                        break;
                                    }
                                    case 1: {
                                        game.records[currentTrack] = 0;
                                        Hero hero = World.heroes[0];
                                        hero.supplyCount += 5;
                                        World.heroes[0].gold += 4000;
                                        addUnit(506);
                                        addUnit(507);
                                        break;
                                    }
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
                                        addUnit(7);
                                        addUnit(313);
                                        break;
                                    case 5:
                                        World.heroes[0].gold += 2000;
                                        addUnit(506);
                                        addUnit(507);
                                        break;
                                    case 6:
                                        World.heroes[0].gold += 2000;
                                        addUnit(506);
                                        addUnit(507);
                                        break;
                                    case 7:
                                        game.records[currentTrack] = 0;
                                        addUnit(506);
                                        addUnit(507);
                                        addUnit(502);
                                        addUnit(503);
                                        break;
                                    default:
                                        break;
                                }

                                mapState.saveSlot(2);
                            }
                        } else if (lastScreen == 0) {
                            lastScreen = -1;
                            buyCount = 9;
                        }
                        break;
                    case 9:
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

                if (buyCount < 8) {
                    for (int col = 0; col < lines.length; col++) {
                        DrawUtil.drawText(graphics,
                                lines[col], centerX, cursorY + col * cellPad,
                                Graphics.TOP | Graphics.HCENTER, false);
                    }
                    if (pageCount > 0) {
                        DrawUtil.drawText(graphics,
                                coinPrefix + pageCount
                                        + coinSuffix, centerX, bottomY + 8
                                        - 4 - cellPad, Graphics.TOP
                                        | Graphics.HCENTER, false);
                    }
                } else {
                    if (s.equals(crackingText) && buyCount != 8) {
                        return;
                    }
                    DrawUtil.drawText(graphics, s, centerX, cursorY + cellPad,
                            Graphics.TOP | Graphics.HCENTER, false);
                    if (buyCount == 11) {
                        DrawUtil.drawText(graphics, continueText,
                                centerX, bottomY + 8 - 4 - cellPad,
                                Graphics.TOP | Graphics.HCENTER, false);
                    }
                }
            }
            if (currentMode == 205) {
                drawPanel(graphics, 0, 0, 0);
                graphics.setColor(0xFFFFFF);
                String s = "";
                String[] lines = {""};
                switch (confirmIndex2) {
                    case 0:
                        s = enterAreaText
                                + areaNames[mapState.areaIndex + 1];
                        break;
                    case 1:
                        s = autoSavedText2;
                        break;
                    case 2:
                        lines = statListA;
                        break;
                    case 3:
                        lines = statListB;
                        break;
                    case 4:
                        lines = statListC;
                        break;
                    default:
                        break;
                }

                if (confirmIndex2 == 0 || confirmIndex2 == 1) {
                    DrawUtil.drawText(graphics, s, centerX,
                            cursorY + cellPad, Graphics.TOP
                                    | Graphics.HCENTER, false);
                }

                if (confirmIndex2 == 2 || confirmIndex2 == 3 || confirmIndex2 == 4) {
                    for (int row = 0; row < lines.length; row++) {
                        DrawUtil.drawText(graphics,
                                lines[row], centerX, cursorY + row * cellPad,
                                Graphics.TOP | Graphics.HCENTER, false);
                    }
                }
            }
            if (currentMode == 103 || currentMode == 104
                    || currentMode == 202) {
                graphics.drawImage(exitImage, centerX, bottomY + 8 - 13,
                        Graphics.TOP | Graphics.HCENTER);
            }
            dialogTitle2 = "";
            dialogBody = "";
            if ((currentMode == 101 || currentMode == 201
                    || currentMode == 203)
                    && cellGrid[pendingAction][cursorCol].mode == 1) {
                if (cellGrid[pendingAction][cursorCol].enabled) {
                    dialogTitle2 = buttonLeft;
                }
                if (currentMode == 201) {
                    dialogBody = arenaRightLabel;
                    if (bossIndex == modeCampaign || bossIndex == modeSkirmish) {
                        graphics.drawImage(exitImage, centerX, bottomY
                                        + 8 - 13,
                                Graphics.TOP
                                        | Graphics.HCENTER);
                    }
                } else if (currentMode == 203) {
                    dialogBody = backText;
                }
            }
            if (currentMode == 102 || currentMode == 105) {
                dialogTitle2 = buttonConfirm;
                dialogBody = buttonRight;
            }
            if (currentMode == 106) {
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
            if (currentMode == 205) {
                dialogTitle2 = confirmText;
                dialogBody = "";
            }
            if (isLocked || isHidden) {
                drawMessage(graphics, dialogText,
                        Graphics.TOP | Graphics.HCENTER, 0, 0);
                dialogTitle2 = buttonConfirm;
                dialogBody = buttonRight;
            }
            if (dialogTitle2 != "") {
                DrawUtil.drawText(graphics, dialogTitle2,
                        2, screenHeight - lineHeight - 2,
                        Graphics.TOP | Graphics.LEFT, false);
            }
            if (dialogBody != "") {
                DrawUtil.drawText(graphics, dialogBody,
                        screenWidth - 2, screenHeight
                                - lineHeight - 2,
                        Graphics.TOP | Graphics.RIGHT,
                        false);
            }
            if (currentMode == 103 || currentMode == 106
                    || currentMode == 202) {
                int offY = 0;
                if (currentMode == 202) {
                    offY = 80;
                }
                if (hasPrevPage) {
                    animA.draw(graphics, centerX - 88 + 5 + 1, cursorY
                            + offY);
                }
                if (hasNextPage) {
                    animB.draw(graphics, centerX + 88 - 5 - 12
                            - 1, cursorY + offY);
                }
            }
        }
        if (state == screenBoard) {
            if (areaCells == null) {
                return;
            }
            hasPrevPage = false;
            hasNextPage = false;
            drawPanel(graphics, 1, 0, 0);
            graphics.setColor(0xFFFFFF);
            graphics.setClip(0, boardTop, screenWidth, bottomY
                    - boardTop - 5 - 1);
            if (areaLayer == 1) {
                graphics.drawImage(iconMarkerA, centerX
                        + boardOffsetX,
                        12 + boardTop + boardOffsetY, Graphics.TOP
                        | Graphics.HCENTER);
            }
            String s = null;
            if (areaLayer == 1) {
                s = boardTitleA;
            } else if (areaLayer == 0) {
                s = boardTitleB;
            } else if (areaLayer == 2) {
                int count = Hero.supplyCount;
                if (count > 0) {
                    s = boardTitleC + " - " + count;
                } else {
                    s = boardTitleC;
                }
            }
            DrawUtil.drawText(graphics, s, centerX
                    + boardOffsetX, boardTop + boardOffsetY,
                    Graphics.TOP | Graphics.HCENTER, false);
            for (int row = 0; row < areaRows; row++) {
                graphics.setClip(0, boardTop, screenWidth, bottomY
                        - boardTop - 5 - 1);
                if (areaLayer == 1 || areaLayer == 0) {
                    if (areaLayer == 1
                            && row == 2 || areaLayer == 0
                            && row == 4) {
                        int cellW = areaCells[row][0].x;
                        int cellH = areaCells[row][0].y;
                        graphics.drawImage(iconMarkerC, cellW
                                + boardOffsetX, cellH
                                - 16 + boardTop + boardOffsetY,
                                Graphics.TOP | Graphics.LEFT);
                        int cellW2 = areaCells[row][4].x;
                        graphics.drawImage(iconMarkerD, cellW2
                                + 16
                                - 8
                                + boardOffsetX, cellH - 16 + boardTop
                                + boardOffsetY, Graphics.TOP
                                | Graphics.LEFT);
                        DrawUtil.drawNumber(graphics, World.heroes[0].gold, cellW2
                                + 16
                                - 8
                                - 2
                                + boardOffsetX, cellH - 16 + 1 + 2
                                + boardTop + boardOffsetY,
                                Graphics.TOP | Graphics.RIGHT);
                    }
                    if (areaLayer == 1
                            && row == 3 || areaLayer == 0
                            && row == 5) {
                        int cellW = areaCells[row][0].x;
                        int cellH = areaCells[row][0].y;
                        graphics.drawImage(iconMarkerB, cellW
                                + boardOffsetX, cellH
                                - 16 + boardTop + boardOffsetY,
                                Graphics.TOP | Graphics.LEFT);
                    }
                } else if (areaLayer == 2) {
                    if (row == 0 || row == 2) {
                        int cellW = areaCells[row][1].x;
                        int cellH = areaCells[row][1].y;
                        graphics.drawImage(iconDot, cellW + 4
                                        + boardOffsetX,
                                cellH + 16 + boardTop + boardOffsetY,
                                Graphics.TOP | Graphics.LEFT);
                        int cellW2 = areaCells[row][2].x;
                        int cellH2 = areaCells[row][2].y;
                        graphics.drawImage(iconDot, cellW2 + 4
                                        + boardOffsetX,
                                cellH2 + 16 + boardTop + boardOffsetY,
                                Graphics.TOP | Graphics.LEFT);
                    }
                }
                for (int col = 0; col < areaColumns; col++) {
                    int cellW = areaCells[row][col].x;
                    int cellH = areaCells[row][col].y;
                    if (cellW != 0 && cellH != 0) {
                        if (areaCells[row][col].mode != 2
                                && areaCells[row][col].mode != 3) {
                            if (row == cursorRow
                                    && col == cursorCol2) {
                                areaCells[row][col].setMode(1, true);
                            } else if (areaCells[row][col].enabled) {
                                areaCells[row][col].setMode(0, true);
                            } else {
                                areaCells[row][col].setMode(4, true);
                            }
                        }
                        graphics.setClip(0, boardTop, screenWidth, bottomY
                                - boardTop - 5 - 1);
                        areaCells[row][col].animation.draw(graphics, cellW
                                        + boardOffsetX,
                                cellH + boardTop + boardOffsetY);
                        if (areaCells[row][col].item != null
                                && areaCells[row][col].item.id != 0) {
                            int frame = areaCells[row][col].item.iconFrame;
                            World.heroes[0].iconSprite.setFrame(frame, true, false);
                            graphics.setClip(0, boardTop, screenWidth, bottomY
                                    - boardTop - 5 - 1);
                            World.heroes[0].iconSprite
                                    .draw(graphics, cellW + 1
                                                    + boardOffsetX,
                                            cellH + 1 + boardTop
                                                    + boardOffsetY);
                        }
                        if (areaCells[row][col].skill != null) {
                            graphics.setClip(0, boardTop, screenWidth, bottomY
                                    - boardTop - 5 - 1);
                            Hero.iconSheet.drawFrame(
                                    graphics,
                                    row * areaColumns + col,
                                    0,
                                    cellW + 1 + boardOffsetX,
                                    cellH + 1 + boardTop + boardOffsetY,
                                    false);
                            if (areaCells[row][col].enabled) {
                                graphics.setClip(0, boardTop, screenWidth,
                                        bottomY - boardTop
                                        - 5 - 1);
                                DrawUtil.drawNumber(graphics,
                                        areaCells[row][col].skill.level, cellW - 1
                                                + boardOffsetX,
                                        cellH + 2 + boardTop
                                                + boardOffsetY,
                                        Graphics.TOP
                                                | Graphics.RIGHT);
                            }
                            if (areaCells[row][col].skill.bonus > 0) {
                                graphics.setClip(0, boardTop, screenWidth,
                                        bottomY - boardTop
                                        - 5 - 1);
                                DrawUtil.drawNumber(graphics,
                                        areaCells[row][col].skill.bonus, cellW
                                                + 14 + boardOffsetX,
                                        cellH + 2 + boardTop
                                                + boardOffsetY,
                                        Graphics.TOP
                                                | Graphics.RIGHT);
                            }
                        }
                    }
                }
            }
            DrawUtil.drawTransformed(graphics, iconLeft, centerX
                    + 100 - 10 - 11, boardTop
                    + 16 + 2, Graphics.TOP | Graphics.LEFT, 1);
            graphics.drawImage(iconLeft, centerX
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
            if (areaCells[cursorRow][cursorCol2].item != null
                    && areaCells[cursorRow][cursorCol2].item.id != 0) {
                actionLines[0] = areaCells[cursorRow][cursorCol2].item.name;
                actionLines[1] = areaCells[cursorRow][cursorCol2].item.descLines[0];
                actionLines[2] = areaCells[cursorRow][cursorCol2].item.descLines[1];
                actionLines[4] = attackLabel + colon
                        + mapState.statValues[0];
                actionLines[5] = defenceLabel + colon
                        + mapState.statValues[1];
                actionLines[6] = labelTroopC + colon
                        + mapState.statValues[2];
                actionLines[7] = intellectLabel + colon
                        + mapState.statValues[3];
                int cost = areaCells[cursorRow][cursorCol2].item.grade;
                if (cost > 0) {
                    actionPageCount = 3;
                    switch (cost) {
                        case 3:
                            actionLines[8] = actionLabelA;
                            actionLines[9] = "2"
                                    + actionSeparator
                                    + actionUnit + 4
                                    + percentSign;
                            actionLines[10] = "3"
                                    + actionSeparator
                                    + actionUnit + 6
                                    + percentSign;
                            actionLines[11] = "4"
                                    + actionSeparator
                                    + actionUnit + 10
                                    + percentSign;
                            break;
                        case 4:
                            actionLines[8] = actionLabelA;
                            actionLines[9] = "2"
                                    + actionSeparator
                                    + actionUnit + 14
                                    + percentSign;
                            actionLines[10] = "3"
                                    + actionSeparator
                                    + actionUnit + 16
                                    + percentSign;
                            actionLines[11] = "4"
                                    + actionSeparator
                                    + actionUnit + 20
                                    + percentSign;
                            break;
                        case 5:
                            actionLines[8] = actionLabelA;
                            actionLines[9] = "2"
                                    + actionSeparator
                                    + actionUnit + 24
                                    + percentSign;
                            actionLines[10] = "3"
                                    + actionSeparator
                                    + actionUnit + 26
                                    + percentSign;
                            actionLines[11] = "4"
                                    + actionSeparator
                                    + actionUnit + 30
                                    + percentSign;
                            break;
                        case 6:
                            actionLines[8] = actionLabelA;
                            actionLines[9] = "2"
                                    + actionSeparator
                                    + actionUnit + 44
                                    + percentSign;
                            actionLines[10] = "3"
                                    + actionSeparator
                                    + actionUnit + 46
                                    + percentSign;
                            actionLines[11] = "4"
                                    + actionSeparator
                                    + actionUnit + 50
                                    + percentSign;
                            break;
                        default:
                            break;
                    }
                } else {
                    actionPageCount = 2;
                    actionLines[8] = "";
                    actionLines[9] = "";
                    actionLines[10] = "";
                    actionLines[11] = "";
                }
                // compare the stats with the item equipped in place of the current one
                if (areaCells[cursorRow][cursorCol2].mode == 2
                        && areaCells[cursorRow][cursorCol2].item.isEquipment()) {
                    int[] coords = findAreaCoords(
                            cursorCol2,
                            cursorRow, 0);
                    int indexA = cellIndex(coords[0], coords[1]);
                    int indexB = cellIndex(cursorCol2, cursorRow);
                    mapState.initPlayerStats(false, indexA, indexB);
                    actionLines[4] += spacer
                            + actionSuffix
                            + spacer
                            + mapState.statValues[0];
                    actionLines[5] += spacer
                            + actionSuffix
                            + spacer
                            + mapState.statValues[1];
                    actionLines[6] += spacer
                            + actionSuffix
                            + spacer
                            + mapState.statValues[2];
                    actionLines[7] += spacer
                            + actionSuffix
                            + spacer
                            + mapState.statValues[3];
                    mapState.initPlayerStats(true, 0, 0);
                }
                int start = actionPage * actionPageSize;
                int end = start + actionPageSize;
                if (end > actionLines.length) {
                    end = actionLines.length;
                }
                for (int item = start; item < end; item++) {
                    if (start == 0 && item != 0) {
                        DrawUtil.drawText(graphics,
                                actionLines[item], centerX - 100 + 10,
                                bottomY - groundOffset - 6 + 5 + (item - start)
                                        * cellPad, Graphics.TOP | Graphics.LEFT, false);
                    } else {
                        DrawUtil.drawText(graphics,
                                actionLines[item], centerX,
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
                DrawUtil.drawText(
                        graphics,
                        actionPage + 1 + "/" + actionPageCount,
                        centerX,
                        boardTop - 4 - 7 - 9,
                        Graphics.TOP | Graphics.HCENTER, true);
                if (start == 0) {
                    graphics.drawImage(
                            iconMarkerD,
                            centerX + 100 - 5 - 12 - 8,
                            bottomY
                                    - groundOffset
                                    + 2
                                    + 2
                                    + 4
                                    + 52,
                            Graphics.TOP | Graphics.LEFT);
                    int price;
                    if (areaLayer == 0 && cursorRow < 4) {
                        int cellIdx = cursorRow * areaColumns + cursorCol2;
                        price = enemies[cellIdx].prices[1];
                    } else {
                        price = World.heroes[0].equipment[cellIndex(cursorCol2,
                                cursorRow)].prices[0];
                    }
                    DrawUtil.drawNumber(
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
            if (areaCells[cursorRow][cursorCol2].skill != null) {
                int pageIdx = areaCells[cursorRow][cursorCol2].skill.page;
                int pageTotal = areaCells[cursorRow][cursorCol2].skill.pageCount;
                int start = pageIdx
                        * areaCells[cursorRow][cursorCol2].skill.pageSize;
                int end = start
                        + areaCells[cursorRow][cursorCol2].skill.pageSize;
                if (end > areaCells[cursorRow][cursorCol2].skill.lines.length) {
                    end = areaCells[cursorRow][cursorCol2].skill.lines.length;
                }
                for (int item = start; item < end; item++) {
                    DrawUtil.drawText(
                            graphics,
                            areaCells[cursorRow][cursorCol2].skill.lines[item],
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
                DrawUtil.drawText(
                        graphics,
                        pageIdx + 1 + "/" + pageTotal,
                        centerX,
                        boardTop - 4 - 7 - 9,
                        Graphics.TOP | Graphics.HCENTER, true);
            }
            if (areaCells[cursorRow][cursorCol2].mode == 2) {
                if (areaCells[cursorRow][cursorCol2].item != null
                        && areaCells[cursorRow][cursorCol2].item.id != 0) {
                    if (areaCells[cursorRow][cursorCol2].item.isEquipment()) {
                        if (cursorRow >= 2) {
                            dialogTitle2 = actionUseA;
                        }
                        findAreaCoords(cursorCol2, cursorRow, 3);
                    } else if (areaCells[cursorRow][cursorCol2].item.isConsumable()
                            && cursorRow >= 2) {
                        dialogTitle2 = actionUseB;
                    }
                    dialogBody = buttonRight;
                }
            } else if (hasSelection) {
                if (areaCells[cursorRow][cursorCol2].item != null) {
                    if (areaCells[cursorRow][cursorCol2].item.id != 0) {
                        if (cursorRow >= 2) {
                            dialogTitle2 = actionRepairA;
                        }
                    } else if (cursorRow >= 2) {
                        dialogTitle2 = actionNoA;
                    }
                }
                dialogBody = buttonRight;
            } else {
                if (areaCells[cursorRow][cursorCol2].item != null
                        && areaCells[cursorRow][cursorCol2].item.id != 0) {
                    if (areaLayer == 1) {
                        if (cursorRow < 2) {
                            dialogTitle2 = actionBuyA;
                            dialogBody = actionCancel;
                        }
                        if (cursorRow >= 2) {
                            dialogTitle2 = buttonLeft;
                            dialogBody = actionCancel;
                        }
                    } else if (areaLayer == 0) {
                        if (cursorRow < 4) {
                            dialogTitle2 = actionBuyC;
                        } else if (mapState.areaIndex != 0
                                || areaCells[cursorRow][cursorCol2].item.id != 5
                                && areaCells[cursorRow][cursorCol2].item.id != 107
                                && areaCells[cursorRow][cursorCol2].item.id != 209
                                && areaCells[cursorRow][cursorCol2].item.id != 311) {
                            dialogTitle2 = actionBuyB;
                        }
                    }
                }
                if (areaCells[cursorRow][cursorCol2].skill != null
                        && areaCells[cursorRow][cursorCol2].enabled) {
                    if (Hero.supplyCount > 0
                            && areaCells[cursorRow][cursorCol2].skill.level < areaCells[cursorRow][cursorCol2]
                            .skill.maxLevel) {
                        dialogTitle2 = actionRepairB;
                    }
                    if (areaCells[cursorRow][cursorCol2].skill.resettable != 0
                            && areaCells[cursorRow][cursorCol2].skill.level > 0) {
                        dialogBody = actionResetSkill;
                    }
                }
            }
            graphics.drawImage(exitImage, centerX, bottomY + 8 - 13,
                    Graphics.TOP | Graphics.HCENTER);
            if (canEquip || canRepair || canSell
                    || canMove || canScout || canBuild) {
                drawMessage(graphics, dialogText,
                        Graphics.TOP | Graphics.HCENTER, 0, 0);
                if (!canBuild) {
                    dialogTitle2 = buttonConfirm;
                } else {
                    dialogTitle2 = "";
                }
                dialogBody = buttonRight;
            }
            graphics.setColor(0xFFFFFF);
            if (dialogTitle2 != "") {
                DrawUtil.drawText(graphics, dialogTitle2,
                        2, screenHeight
                                - lineHeight - 2,
                        Graphics.TOP | Graphics.LEFT, false);
            }
            if (dialogBody != "") {
                DrawUtil.drawText(graphics, dialogBody,
                        screenWidth - 2, screenHeight
                                - lineHeight - 2,
                        Graphics.TOP | Graphics.RIGHT,
                        false);
            }
            if (hasPrevPage) {
                animA.draw(graphics, centerX - 100 + 5 + 1, boardTop - 4 - 7 - 8);
            }
            if (hasNextPage) {
                animB.draw(graphics, centerX + 100 - 5 - 12 - 1, boardTop - 4 - 7 - 8);
            }
        }
        if (state == screenRanking) {
            if (rankGrid == null) {
                return;
            }
            drawPanel(graphics, 1, 0, 0);
            graphics.setColor(0xFFFFFF);
            graphics.setClip(0, rankGridTop, screenWidth, bottomY
                    + 8 - rankGridTop
                    - 5);
            String s = "";
            if (rankMode == 0) {
                if (interludeStarted == 0) {
                    s = prevChapterLabel + allChaptersLabel;
                } else {
                    s = nextChapterLabel
                            + allChaptersLabel;
                }
            } else if (rankMode == 2) {
                s = areaSaveTitle;
            } else if (rankMode == 1) {
                s = areaLoadTitle;
            }
            DrawUtil.drawText(graphics, s, centerX + rankOffsetX, rankGridTop
                    + rankOffsetY, Graphics.TOP | Graphics.HCENTER, false);
            for (int row = 0; row < rankRows; row++) {
                for (int col = 0; col < rankCols; col++) {
                    int cellW = rankGrid[row][col].x;
                    int cellH = rankGrid[row][col].y;
                    if (cellW != 0 && cellH != 0) {
                        if (row == rankCursorRow
                                && col == rankCursorCol) {
                            rankGrid[row][col].mode = 1;
                            graphics.drawImage(iconCursor, centerX
                                            + rankOffsetX,
                                    cellH + rankGridTop
                                            + rankOffsetY, Graphics.TOP
                                            | Graphics.HCENTER);
                        } else if (rankGrid[row][col].enabled) {
                            rankGrid[row][col].mode = 0;
                            graphics.drawImage(iconCheckOn, centerX
                                            + rankOffsetX,
                                    cellH + rankOffsetY + rankGridTop,
                                    Graphics.TOP
                                            | Graphics.HCENTER);
                        } else {
                            rankGrid[row][col].mode = 2;
                            graphics.drawImage(iconCheckOff, centerX
                                            + rankOffsetX,
                                    cellH + rankOffsetY + rankGridTop,
                                    Graphics.TOP
                                            | Graphics.HCENTER);
                        }
                        int textOff = 5;
                        if (debugMode) {
                            textOff = 3;
                        }
                        if (rankGrid[row][col].stage != null) {
                            DrawUtil.drawText(graphics,
                                    rankGrid[row][col].stage.name,
                                    centerX + rankOffsetX, rankGridTop
                                            + cellH
                                            + textOff + rankOffsetY,
                                    Graphics.TOP
                                            | Graphics.HCENTER, false);
                        }
                        if (rankGrid[row][col].record != null) {
                            DrawUtil.drawText(graphics,
                                    rankGrid[row][col].record.name,
                                    centerX + rankOffsetX, rankGridTop
                                            + cellH
                                            + textOff + rankOffsetY,
                                    Graphics.TOP
                                            | Graphics.HCENTER, false);
                        }
                    }
                }
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0xFFFFFF);
            DrawUtil.drawTransformed(graphics, iconLeft, centerX
                    + 100 - 10 - 11, rankGridTop
                    + 16 + 2, Graphics.TOP | Graphics.LEFT, 1);
            graphics.drawImage(iconLeft, centerX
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
            if (rankGrid[rankCursorRow][rankCursorCol].mode == 1) {
                if (rankGrid[rankCursorRow][rankCursorCol].stage != null) {
                    int curPage = rankGrid[rankCursorRow][rankCursorCol].stage.page;
                    int totalPages = rankGrid[rankCursorRow][rankCursorCol].stage.pageCount;
                    int start = curPage
                            * rankGrid[rankCursorRow][rankCursorCol].stage.pageSize;
                    int end = start
                            + rankGrid[rankCursorRow][rankCursorCol].stage.pageSize;
                    if (end > rankGrid[rankCursorRow][rankCursorCol].stage.lines.length) {
                        end = rankGrid[rankCursorRow][rankCursorCol].stage.lines.length;
                    }
                    for (int item = start; item < end; item++) {
                        if (item == 0) {
                            DrawUtil.drawText(graphics, rankGrid[rankCursorRow][rankCursorCol].stage.lines[item],
                                    centerX, bottomY - groundOffset - 6 + 5,
                                    Graphics.TOP | Graphics.HCENTER, false);
                        } else if (item > 0) {
                            DrawUtil.drawText(graphics, rankGrid[rankCursorRow][rankCursorCol].stage.lines[item],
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
                    DrawUtil.drawText(graphics,
                            curPage + 1 + "/" + totalPages,
                            centerX, rankGridTop - 4 - 7 - 9, Graphics.TOP
                                    | Graphics.HCENTER, true);
                }
                if (rankGrid[rankCursorRow][rankCursorCol].record != null) {
                    DrawUtil.drawText(graphics, rankGrid[rankCursorRow][rankCursorCol].record.lines[0],
                            centerX, bottomY - groundOffset + 2 + 5 + 2, Graphics.TOP
                                    | Graphics.HCENTER, false);
                    DrawUtil.drawText(graphics, rankGrid[rankCursorRow][rankCursorCol].record.lines[1],
                            centerX, bottomY - groundOffset + 2 + 5 + 2
                                    + cellPad, Graphics.TOP | Graphics.HCENTER, false);
                }
                if (rankGrid[rankCursorRow][rankCursorCol].enabled) {
                    if (rankMode == 0) {
                        if (interludeStarted == 0 && rankCursorRow == 1) {
                            if (game.records[4]
                                    < levelUnlockLimits[4]) {
                                dialogTitle2 = unlockText;
                            } else {
                                dialogTitle2 = buttonLeft;
                            }
                        } else {
                            dialogTitle2 = buttonLeft;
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
            if (canDefend || canHeal || canRest) {
                drawMessage(graphics, dialogText,
                        Graphics.TOP | Graphics.HCENTER, 0, 0);
                dialogTitle2 = buttonConfirm;
                dialogBody = buttonRight;
            }
            if (dialogTitle2 != "") {
                DrawUtil.drawText(graphics, dialogTitle2,
                        2, screenHeight - lineHeight
                                - 2,
                        Graphics.TOP | Graphics.LEFT, false);
            }
            if (dialogBody != "") {
                DrawUtil.drawText(graphics, dialogBody,
                        screenWidth - 2, screenHeight - lineHeight
                                - 2,
                        Graphics.TOP | Graphics.RIGHT, false);
            }
            if (hasPrevPage) {
                animA.draw(graphics, centerX - 100 + 5 + 1, rankGridTop - 4 - 7 - 8);
            }
            if (hasNextPage) {
                animB.draw(graphics, centerX + 100 - 5 - 12 - 1, rankGridTop - 4 - 7 - 8);
            }
        }
        if (state == screenSplash) {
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
                graphics.setColor(0xFFFFFF);
                DrawUtil.drawText(graphics, pressAnyKey, centerX,
                        screenCenterY + 104 - lineHeight * 2,
                        Graphics.TOP | Graphics.HCENTER, false);
            } else if (menuIndex == 4) {
                if (isSoundOn) {
                    if (backgroundImage2 != null) {
                        graphics.drawImage(backgroundImage2, centerX, bottomY
                                        - 104,
                                Graphics.HCENTER | Graphics.VCENTER);
                    }
                    drawGround(graphics, 0, 0);
                }
                int fillW = FixedMath.scale(frameDelayLimit,
                        barWidth - 2);
                int fillW2 = FixedMath.scale(hp, fillW);
                if (game.loadState == 0) {
                    if (fillW2 > barWidth - 2) {
                        fillW2 = barWidth - 2;
                    }
                } else {
                    fillW2 = barWidth - 2;
                    state = attack;
                    if (state == screenSplash) {
                        menuIndex = 1;
                        lastUpdateTime = System.currentTimeMillis();
                    } else if (state == screenMenu) {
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
                graphics.fillRect(barX + 1, barY + 1, fillW2, barHeight - 2);
            } else if (menuIndex == 5 || menuIndex == 6 || menuIndex == 7
                    || menuIndex == 8) {
                if (backgroundImage2 != null) {
                    graphics.drawImage(backgroundImage2, centerX, bottomY
                                    - groundOffset + footerHeight + margin,
                            Graphics.TOP | Graphics.HCENTER);
                }
                drawGround(graphics, 0, 0);
                if (debugMode) {
                    graphics.setColor(colorBg);
                    graphics.setClip(0, bottomY - groundOffset + footerHeight + margin + 2,
                            screenWidth, 178 - cellPad - 4);
                    for (int row = 0; row < pageTexts.length; row++) {
                        DrawUtil.drawText(graphics, pageTexts[row],
                                centerX, textScrollY + row * cellPad,
                                Graphics.TOP | Graphics.HCENTER, false);
                    }
                    graphics.setColor(colorFg);
                    graphics.setClip(0, bottomY - footerHeight - margin - cellPad - 2, screenWidth,
                            cellPad);
                    for (int row = 0; row < pageTexts.length; row++) {
                        DrawUtil.drawText(graphics, pageTexts[row],
                                centerX, textScrollY + row * cellPad,
                                Graphics.TOP | Graphics.HCENTER, false);
                    }
                } else {
                    graphics.setClip(0, bottomY - groundOffset + footerHeight + margin + 2, screenWidth,
                            170);
                    for (int row = 0; row < pageTexts.length; row++) {
                        int textY = textScrollY + row * cellPad;
                        if (textY > bottomY - groundOffset && textY < bottomY) {
                            DrawUtil.drawText(graphics, pageTexts[row],
                                    centerX, textY,
                                    Graphics.TOP | Graphics.HCENTER, false);
                        }
                    }
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0xFFFFFF);
                dialogBody = skipLabel;
                DrawUtil.drawText(graphics, dialogBody,
                        screenWidth - 2, screenHeight
                                - lineHeight - 2,
                        Graphics.TOP | Graphics.RIGHT, false);
            }
        }
    }
}
