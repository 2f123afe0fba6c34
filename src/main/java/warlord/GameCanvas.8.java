package warlord;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Launcher;

/**
 * Main game canvas and controller for the Warlord game. Manages the game loop,
 * input handling, screen transitions, and rendering.
 */
public class GameCanvas extends Canvas implements Runnable
{
    // Screen identifiers
    public static int SCREEN_MENU;
    public static int SCREEN_MENU2;
    public static int SCREEN_BOARD;
    public static int SCREEN_RANKING;
    public static int SCREEN_ARENA;
    public int state;

    // Global string assets
    public static String titleText;
    public static String buttonLeft;
    public static String buttonRight;
    public static String buttonConfirm;
    public static String finalePageCount;

    // Menu layout
    public int barHeight;
    public int barX;
    public int barY;
    public String[] pageTexts;
    public boolean busy;
    public int musicPlaying;

    // Layout values
    public static int centerX;
    public static int groundOffset;
    public static int margin;
    public static int footerHeight;
    public static int bottomY;
    public int currentMode;
    public int inputFlags;
    public int focusIndex;
    public int infoScroll;
    public int listPageCount = 2;
    public static MenuMusic menuMusicPlayer;
    public int confirmIndex;
    public int optionC;

    // Action button text constants
    public static String actionYes;
    public static String actionNoA;
    public static String actionNoB;
    public static String actionUseA;
    public static String actionUseB;
    public static String actionOk;
    public static String actionBuyA;
    public static String actionBuyB;
    public static String actionBuyC;
    public static String actionRepairA;

    // Area management
    public int areaLayer;
    public AreaCell[][] areaCells;
    public int areaColumns;
    public int areaRows;
    public int cursorCol2;
    public int cursorRow;
    public boolean canBuild;
    public int actionPage;
    public int actionPageCount = 3;
    public static String areaLoad;
    public static String areaSave;

    // Ranking
    public int rankMode;
    public PlayerState[][] rankGrid;
    public int rankCursorRow;
    public int rankCursorCol;
    public StageInfo[] areaDescs;

    // Error messages
    public static String errorFullText;
    public static String errorBusyText;

    // Mode constants
    public static final int SCREEN_LOADING_CONST;
    public static final int MODE_CAMPAIGN;
    public static final int MODE_SKIRMISH;
    public static final int SCREEN_MENU_CONST;

    // Game state
    public TileMap mapState;
    public BattleUnit battleState;
    public static Image groundImage;
    public int bossIndex;
    public long modeStartTime;
    public int heroIndex;
    public Image gameTitleImage = null;
    public LayoutBox[] layers;
    public Image backImage = null;
    public boolean isPlaying;
    public long moveDelay;
    public long lastTick;
    public Hashtable animQueue;
    public int messageCount;
    public int animState;

    // Misc state
    String dialogTitle2;
    public int cursorFrame;

    // Data
    public Panel[] heroList;
    public int maxLevel = 10;
    public String unlockText = "\u89e3\u9501";

    // Check keys (anti-tampering)
    public static int checkKey0 = 47291;
    public static int checkKey1 = 23539;
    public static int checkKey2 = 40955;
    public static int checkKey3 = 34920;
    public static int checkKey4 = 58664;
    public static int checkKey5 = 50644;
    public static int checkKey6 = 35;
    public static int checkKey7 = 40955;

    /**
     * Release key event handler. Called when a key is fully released.
     * Used to clear key-hold-down state flags.
     * @param simulatedKeyId the key code
     * @param keyCode the game action code
     */
    public void releaseKey(int simulatedKeyId, int keyCode)
    {
        if (checkKey7 != Launcher.keys[7])
        {
            return;
        }
        switch (keyCode)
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
                switch (simulatedKeyId)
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
        if (checkKey0 != Launcher.keys[0])
        {
            return;
        }

        if (dialogTitle2 == actionYes)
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
        else if (dialogTitle2 == actionNoA)
        {
            if ((inputFlags & 0x20) == 0 && (inputFlags & 8192) == 0)
            {
                inputFlags |= 8224;
            }
        }
        else if (dialogTitle2 == actionNoB)
        {
            if ((inputFlags & 0x40) == 0 && (inputFlags & 16384) == 0)
            {
                inputFlags |= 16448;
            }
        }
        else if (dialogTitle2 == actionUseA)
        {
            if ((inputFlags & 0x80) == 0 && (inputFlags & 32768) == 0)
            {
                inputFlags |= 32896;
            }
        }
        else if (dialogTitle2 == actionUseB)
        {
            if ((inputFlags & 65536) == 0 && (inputFlags & 16777216) == 0)
            {
                inputFlags |= 16842752;
            }
        }
        else if (dialogTitle2 == actionBuyB)
        {
            if ((inputFlags & 131072) == 0 && (inputFlags & 33554432) == 0)
            {
                inputFlags |= 33685504;
            }
        }
        else if (dialogTitle2 == actionBuyC)
        {
            if ((inputFlags & 262144) == 0 && (inputFlags & 67108864) == 0)
            {
                inputFlags |= 67370496;
            }
        }
        else if (dialogTitle2 == actionRepairA)
        {
            if ((inputFlags & 0x10) == 0 && (inputFlags & 4096) == 0)
            {
                inputFlags |= 4112;
            }
        }
        else if (dialogTitle2 == actionBuyA)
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
        if (checkKey1 != Launcher.keys[1])
        {
            return;
        }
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
        if (checkKey0 != Launcher.keys[0])
        {
            return;
        }

        if (state == SCREEN_MENU2)
        {
            if (currentMode == 103)
            {
                if (heroList[0].selectedIndex != 0)
                {
                    heroList[0].selectedIndex--;
                }
            }
            else if (currentMode == 102)
            {
                switch (focusIndex)
                {
                    case 0:
                        if (confirmIndex != 0)
                        {
                            confirmIndex--;
                            if (menuMusicPlayer.player.getState() == 400)
                            {
                                menuMusicPlayer.stop();
                            }
                        }
                        else
                        {
                            confirmIndex = 1;
                            if (menuMusicPlayer.player != null && menuMusicPlayer.player.getState() != 400)
                            {
                                menuMusicPlayer.play();
                            }
                        }
                        break;
                    case 1:
                        if (optionC != 0)
                        {
                            optionC--;
                            cursorFrame = 4;
                        }
                        else
                        {
                            optionC = 1;
                            cursorFrame = 8;
                        }
                        break;
                }
            }
            else if (currentMode == 202)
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
                if (areaCells[cursorRow][cursorCol2].shop != null && areaCells[cursorRow][cursorCol2].shop.index != 0)
                {
                    areaCells[cursorRow][cursorCol2].shop.index--;
                }
            }
            else if (areaLayer == 1 || areaLayer == 0)
            {
                if (areaCells[cursorRow][cursorCol2].slot != null && areaCells[cursorRow][cursorCol2].slot.kind != 0)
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
        if (checkKey4 != Launcher.keys[4])
        {
            return;
        }

        if (state == SCREEN_MENU2)
        {
            if (currentMode == 103)
            {
                if (heroList[0].selectedIndex != heroList[0].itemCount - 1)
                {
                    heroList[0].selectedIndex++;
                }
            }
            else if (currentMode == 102)
            {
                switch (focusIndex)
                {
                    case 0:
                        if (confirmIndex != 1)
                        {
                            confirmIndex++;
                            if (menuMusicPlayer.player != null && menuMusicPlayer.player.getState() != 400)
                            {
                                menuMusicPlayer.play();
                            }
                        }
                        else
                        {
                            confirmIndex = 0;
                            if (menuMusicPlayer.player.getState() == 400)
                            {
                                menuMusicPlayer.stop();
                            }
                        }
                        break;
                    case 1:
                        if (optionC != 1)
                        {
                            optionC++;
                            cursorFrame = 8;
                        }
                        else
                        {
                            optionC = 0;
                            cursorFrame = 4;
                        }
                        break;
                    default:
                        break;
                }
            }
            else if (currentMode == 202)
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
                if (areaCells[cursorRow][cursorCol2].shop != null && areaCells[cursorRow][cursorCol2].shop.index != areaCells[cursorRow][cursorCol2].shop.count - 1)
                {
                    areaCells[cursorRow][cursorCol2].shop.index++;
                }
            }
            else if (areaLayer == 1 || areaLayer == 0)
            {
                if (areaCells[cursorRow][cursorCol2].slot != null && areaCells[cursorRow][cursorCol2].slot.kind != 0)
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
        if (checkKey7 != Launcher.keys[7])
        {
            return;
        }
        bossIndex = newState;
        modeStartTime = System.currentTimeMillis();
    }

    public void refreshLayout()
    {
        if (checkKey5 != Launcher.keys[5])
        {
            return;
        }
        resetCursor();
        battleState.placeUnit(2, 42 + maxLevel, 129);
        if (mapState.currentSlot == 0 || mapState.currentSlot == 1)
        {
            battleState.state = 0;
        }
        else
        {
            battleState.state = 1;
        }
        int targetState = SCREEN_LOADING_CONST;
        setScreenState(targetState);
    }

    public void onPanelClosed(BattleUnit cursorUnit)
    {
        if (checkKey2 != Launcher.keys[2])
        {
            return;
        }
        if (cursorUnit == battleState)
        {
            int screenMenu = SCREEN_MENU_CONST;
            setScreenState(screenMenu);
        }
    }

    public void resetCursor()
    {
        if (checkKey1 != Launcher.keys[1])
        {
            return;
        }
        mapState.scrollX = 32;
        mapState.scrollY = 0;
    }

    public void pushScreen()
    {
        if (checkKey3 != Launcher.keys[3])
        {
            return;
        }
        if (bossIndex == MODE_SKIRMISH)
        {
            return;
        }
        heroIndex = bossIndex;
        int modeSkirmish = MODE_SKIRMISH;
        setScreenState(modeSkirmish);
    }

    public void popScreen()
    {
        if (checkKey2 != Launcher.keys[2])
        {
            return;
        }
        if (bossIndex != MODE_SKIRMISH)
            return;
        setScreenState(heroIndex);
    }

    public void selectUnit(int slotId)
    {
        if (checkKey2 != Launcher.keys[2])
        {
            return;
        }

        if (battleState.state == 11 || (battleState.state == 10 && battleState.lastComboStep >= 4))
        {
            return;
        }

        String key;
        String searchKey;

        if (!Roster.idToIndex.containsKey(new StringBuffer().append("").append(slotId).toString()))
            return;

        key = (String) Roster.idToIndex.get(new StringBuffer().append("").append(slotId).toString());
        searchKey = (String) BattleUnit.unitTypes[0].indexMap.get(new StringBuffer().append("").append(Integer.parseInt(key)).toString());

        if (!BattleUnit.unitTypes[0].animations[Integer.parseInt(searchKey)].enabled)
        {
            addMessage(errorBusyText);
            return;
        }

        if (battleState.state == 15 || battleState.state == 16)
            return;

        if (BattleUnit.unitTypes[0].animations[Integer.parseInt(searchKey)].cost > battleState.stamina)
        {
            addMessage(errorFullText);
        }
        else
        {
            battleState.moving = false;
            battleState.setPosition(0, 0);
            battleState.animationIndex = Integer.parseInt(searchKey);
            if (BattleUnit.unitTypes[0].animations[Integer.parseInt(searchKey)].canTrain())
            {
                battleState.state = 16;
            }
            else if (BattleUnit.unitTypes[0].animations[Integer.parseInt(searchKey)].canResearch())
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
        if (checkKey1 != Launcher.keys[1])
        {
            return;
        }
        animQueue.put(new StringBuffer().append("").append(messageCount).toString(), message);
        messageCount++;
        if (animState == -1)
        {
            animState = 0;
        }
    }

    public void hideNotify()
    {
        if (checkKey4 != Launcher.keys[4])
        {
            return;
        }
        if (bossIndex == MODE_CAMPAIGN)
        {
            pushScreen();
            buildMainMenu();
        }
    }

    public void showNotify()
    {
        if (checkKey5 != Launcher.keys[5])
        {
            return;
        }
    }

    public void placeUnit(int cellId)
    {
        if (checkKey0 != Launcher.keys[0])
        {
            return;
        }

        if (canBuild)
        {
            canBuild = false;
            int placedCount = 0;
            for (int i = 0; i < Roster.cells.length; i++)
            {
                if (Roster.cells[i].placed == cellId)
                {
                    Roster.cells[i].placed = 0;
                    Roster.cells[cursorRow * areaColumns + cursorCol2].placed = cellId;
                    return;
                }
                if (Roster.cells[i].placed > 0)
                {
                    placedCount++;
                }
            }

            if (placedCount < 4)
            {
                Roster.cells[cursorRow * areaColumns + cursorCol2].placed = cellId;
            }
            else if (Roster.cells[cursorRow * areaColumns + cursorCol2].placed > 0)
            {
                Roster.cells[cursorRow * areaColumns + cursorCol2].placed = cellId;
            }
        }
    }

    public int[] findAreaCoords(int currentCol, int currentRow, int targetState)
    {
        if (checkKey6 != Launcher.keys[6])
        {
            return null;
        }

        int row = 0;
        int col = 0;
        int areaId = areaCells[currentRow][currentCol].slot.kind;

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

        areaCells[col][row].setState(targetState, true);
        return new int[] {row, col};
    }

    public void swapCells(int srcCol, int srcRow, int targetCol, int targetRow)
    {
        if (checkKey5 != Launcher.keys[5])
        {
            return;
        }

        int targetIndex = cellIndex(targetCol, targetRow);
        int srcIndex = cellIndex(srcCol, srcRow);
        Slot slots = BattleUnit.unitTypes[0].slots[targetIndex];
        BattleUnit.unitTypes[0].slots[targetIndex] = null;
        BattleUnit.unitTypes[0].slots[targetIndex] = BattleUnit.unitTypes[0].slots[srcIndex];
        BattleUnit.unitTypes[0].slots[srcIndex] = slots;

        areaCells[targetRow][targetCol].slot = null;
        areaCells[targetRow][targetCol].slot = areaCells[srcRow][srcCol].slot;
        areaCells[srcRow][srcCol].slot = slots;

        if (slots == null)
        {
            BattleUnit.unitTypes[0].slots[srcIndex] = new Slot();
            areaCells[srcRow][srcCol].slot = BattleUnit.unitTypes[0].slots[srcIndex];
        }

        areaCells[srcRow][srcCol].setState(0, true);
    }

    public int cellIndex(int col, int row)
    {
        if (checkKey1 != Launcher.keys[1])
        {
            return 0;
        }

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
        if (checkKey6 != Launcher.keys[6])
        {
            return;
        }

        int totalLevel = 0;
        int i = 0;

        for (i = 0; i < Roster.cells.length; i++)
        {
            totalLevel += Roster.cells[i].level;
        }

        for (i = 0; i < areaRows; i++)
        {
            for (int j = 0; j < areaColumns; j++)
            {
                areaCells[i][j].shop = Roster.cells[i * areaColumns + j];
                if (areaCells[i][j].shop.minTotal != 0)
                {
                    if (totalLevel < areaCells[i][j].shop.minTotal)
                    {
                        areaCells[i][j].enabled = false;
                    }
                    else
                    {
                        areaCells[i][j].enabled = true;
                    }
                }

                if (areaCells[i][j].shop.ref != 0)
                {
                    int refIndex = Integer.parseInt((String) Roster.indexByKey.get(Integer.toString(areaCells[i][j].shop.ref)));
                    if (Roster.cells[refIndex].level < areaCells[i][j].shop.cost)
                    {
                        areaCells[i][j].enabled = false;
                    }
                    else
                    {
                        areaCells[i][j].enabled = true;
                    }
                }

                areaCells[i][j].shop.index = 0;
            }
        }
    }

    public void loadAreaDescs()
    {
        if (checkKey1 != Launcher.keys[1])
        {
            return;
        }
        try
        {
            InputStream openStream = getClass().getResourceAsStream("/data/area.descs.txt");
            ByteArrayOutputStream lineBuffer = new ByteArrayOutputStream();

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
        if (checkKey1 != Launcher.keys[1])
        {
            return;
        }
        gameTitleImage = null;
        backImage = null;

        try
        {
            String prefix = "";
            if (mapState.currentSlot < 9)
            {
                prefix = "0";
            }
            gameTitleImage = Image.createImage(new StringBuffer().append("/images/sky.").append(prefix).append(mapState.currentSlot + 1).append(".png").toString());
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
            backImage = Image.createImage(new StringBuffer().append("/images/back.").append(prefix).append(mapState.currentSlot + 1).append(".png").toString());
        }
        catch (IOException e)
        {
            System.out.println(new StringBuffer().append("IOException: ").append(e).toString());
            e.printStackTrace();
        }
    }

    public void drawBackground(Graphics graphics, int posX, int posY, int unused1, int unused2)
    {
        if (checkKey7 != Launcher.keys[7])
        {
            return;
        }
        if (mapState.currentSlot + 1 == 8)
        {
            if (backImage != null)
            {
                graphics.drawImage(backImage, layers[mapState.currentSlot].x - posX / 16 + mapState.offsetX, layers[mapState.currentSlot].y - posY + mapState.offsetY, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(backImage, layers[mapState.currentSlot].x + layers[mapState.currentSlot].width - layers[mapState.currentSlot].imageWidth - posX / 16 + mapState.offsetX, layers[mapState.currentSlot].y - posY + mapState.offsetY, Graphics.TOP | Graphics.LEFT);
            }
            if (gameTitleImage != null)
            {
                graphics.drawImage(gameTitleImage, mapState.offsetX, mapState.offsetY, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(gameTitleImage, mapState.offsetX + 176, mapState.offsetY, Graphics.TOP | Graphics.LEFT);
            }
        }
        else
        {
            if (gameTitleImage != null)
            {
                graphics.drawImage(gameTitleImage, mapState.offsetX, mapState.offsetY, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(gameTitleImage, mapState.offsetX + 176, mapState.offsetY, Graphics.TOP | Graphics.LEFT);
            }
            if (backImage != null)
            {
                graphics.drawImage(backImage, layers[mapState.currentSlot].x - posX / 16 + mapState.offsetX, layers[mapState.currentSlot].y - posY + mapState.offsetY, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(backImage, layers[mapState.currentSlot].x + layers[mapState.currentSlot].width - layers[mapState.currentSlot].imageWidth - posX / 16 + mapState.offsetX, layers[mapState.currentSlot].y - posY + mapState.offsetY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public static void drawGround(Graphics graphics, int unused1, int unused2)
    {
        if (checkKey2 != Launcher.keys[2])
        {
            return;
        }
        MathUtil.tileHorizontal(graphics, groundImage, centerX, bottomY - groundOffset + footerHeight, Graphics.TOP | Graphics.LEFT, 1);
        MathUtil.tileHorizontal(graphics, groundImage, 0, bottomY - groundOffset + footerHeight, Graphics.TOP | Graphics.LEFT, 1);
        graphics.drawImage(groundImage, centerX, bottomY - footerHeight - margin, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(groundImage, 0, bottomY - footerHeight - margin, Graphics.TOP | Graphics.LEFT);
    }
}
