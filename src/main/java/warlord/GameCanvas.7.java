package warlord;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import unnamed.Launcher;

public class GameCanvas extends Canvas implements Runnable {
  public static int SCREEN_MENU;
  public static int SCREEN_MENU2;
  public static int SCREEN_BOARD;
  public static int SCREEN_RANKING;
  public static int SCREEN_ARENA;
  public int state; // Current screen of the canvas
  public static String captionText;
  public static String noticeText;
  public static String headerText;
  public static String footerText;
  public static String statusText;
  public Image img;
  public int originX;
  public int originY;
  public boolean busy;
  public int panelBottom;
  public int panelTop;
  public static int centerX;
  public static int UNIT_HEIGHT;
  public static int marginWidth;
  public static int titleHeight;
  public static int footerHeight;
  public static int RES_Y;
  public static String gameMenuArea;
  public static String gameMenuSkill;
  public static String gameMenuItem;
  public static String gameMenuStore;
  public static String gameMenuLoad;
  public static String gameMenuSave;
  public static String gameMenuStatus;
  public static String gameMenuBack;
  public static String gameMenuResume;
  public int currentStage;
  public int playerId;
  public int currentMode;
  public String[] menuItemNames = null; // Array to store menu item names
  public int commandFlags;
  public UnitState[][] menuSlotGrid = (UnitState[][]) null; // Grid of slots for menus
  public int menuSlotCols;
  public int menuSlotRows;
  public int menuCursorRow;
  public int menuCursorCol;
  public int menuCursorX;
  public int menuCursorY;
  public int scrollPledgeIndex;
  public int focusIndex; // Index of the focused item
  public boolean isLocked;
  public boolean isHidden;
  public String[] levels = null;
  public int infoScroll;
  public int confirmedOption;
  public int optionB;
  public int optionC;
  public static String actionCancel;
  public static String actionClose;
  public static String actionRepairB;
  public int groundGridType;
  public MenuSlot[][] groundSlotGrid;
  public int groundGridCols;
  public int groundGridRows;
  public int groundGridOffsetX;
  public int groundGridOffsetY;
  public int groundCursorCol;
  public int groundCursorRow;
  public int groundFooterY;
  public int groundGridTop;
  public boolean canBuild;
  public boolean canScout;
  public boolean canRepair;
  public boolean canSell;
  public boolean canTrain;
  public boolean canRecruit;
  // Ids passed to the map for the icons of the first four grid rows
  public int[] ts = {
  502, 3, 105, 207, 309,
  503, 4, 106, 208, 310,
  506, 5, 107, 209, 311,
  507, 6, 108, 210, 312
  };
  public TileIcon[] enemyList;
  public int actionPage;
  public static String areaDelete;
  public static String areaDescName;
  public static String areaDescLevel;
  public static String areaDescEmpty;
  public int rankMode;
  public PlayerState[][] pvpSlotGrid;
  public int rankCols;
  public int rankRows;
  public int rankOffsetX;
  public int rankOffsetY;
  public int pvpCursorRow;
  public int pvpCursorCol;
  public int rankFootY;
  public int rankGridTop;
  public int interludeStarted;
  public StageInfo[] areaDescs;
  public String[] optionNames;
  public UnitInfo[] itemList;
  public boolean rankDialogOpen;
  public boolean rankConfirmOpen;
  public boolean rankMessageOpen;
  public static String goldLabel;
  public static String expLabel;
  public static String levelLabel;
  public static String attackLabel;
  public static String defenceLabel;
  public static String intellectLabel;
  public static String labelSpeed;
  public static String hpLabel;
  public static String staminaLabel;
  public static final int BOSS_ONE;
  public static final int BOSS_TWO;
  private Warlord game;
  /** Map */
  public TileMap mapState;
  private int lineHeight;
  public int bossIndex;
  String dialogBody;
  public TextPanel[] panels;
  public static String separator;
  public int transitionFlag;
  public int[] levelUnlockLimits = new int[] {
  2, 2, 2, 2, 2, 2, 2, 2
  };
  public String arenaRightLabel = "\u670d\u52a1";
  public String backText = "\u8fd4\u56de";
  public int dialogAction;
  public boolean blinking = false;
  public int blinkIndex = 0;
  public boolean blinkDone = false;
  public long blinkEnd = 0L;
  // Values compared with the launcher's check table before each action
  public static int checkKey0 = 47291;
  public static int checkKey2 = 40955;
  public static int checkKey3 = 34920;
  public static int checkKey4 = 58664;
  public static int checkKey5 = 50644;
  public static int checkKey6 = 35;

  public void buildMainMenu() {
    if (checkKey4 != Launcher.checkKeys[4]) return;
    // Initialize menu items

    menuItemNames = new String[8];
    if (bossIndex == BOSS_ONE || bossIndex == BOSS_TWO)
      menuItemNames[0] = gameMenuResume;
    else
      menuItemNames[0] = gameMenuArea;

    int count = Globals.skillPoints;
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
    changeState(201); // Initialize the slot grid
    state = SCREEN_MENU2;
    
  }

  public void buildListMenu() {
    if (checkKey0 != Launcher.checkKeys[0]) return;
    menuItemNames = new String[shopItemNames.length];

    for (int idx = 0; idx < shopItemNames.length; idx++) {
      menuItemNames[idx] = shopItemNames[idx];
    }

    changeState(203); // Initialize the slot grid
    state = SCREEN_MENU2;

  }

  public void changeState(int state) {
    if (checkKey6 != Launcher.checkKeys[6]) return;
    if (state == 205) {
      if (transitionFlag == 1) {
        mapState.setEffect(2);
      }
    }
    currentMode = state;
    if (currentMode == 101 || currentMode == 201 || currentMode == 203) {
      menuCursorRow = 0;
      if (currentMode == 101) {
        menuCursorCol = 0;
        for (int idx = 0; idx < itemList.length; idx++) {
          if (itemList[idx].level > 0) {
            menuCursorCol = 1;
            break;
          }
        }
      }
      else if (currentMode == 201) {
        menuCursorCol = 0;
      }
      else if (currentMode == 203) {
        menuCursorCol = 0;
      }
      
      menuSlotCols = 1;
      
      if (currentMode == 101) {
        menuSlotRows = 7;
      }
      else if (currentMode == 201) {
        menuSlotRows = 8;
      }
      else if (currentMode == 203) {
        menuSlotRows = menuItemNames.length;
      }
        
      menuSlotGrid = (UnitState[][]) null;
      menuSlotGrid = new UnitState[menuSlotRows][menuSlotCols];
      menuCursorX = 0;
      menuCursorY = RES_Y - UNIT_HEIGHT - 6 + 5;

      for (int row = 0; row < menuSlotRows; row++)
        for (int col = 0; col < menuSlotCols; col++) {
        
          UnitState unit = new UnitState();
          
          if (currentMode == 101) {
            unit.y = 18 + row * 27;
            unit.x = 50;
          }
          else
          if (currentMode == 102) {
            unit.y = 0;
            unit.x = 0;
          }
          else
          if (currentMode == 103) {
            unit.y = 0;
            unit.x = 0;
          }
          else
          if (currentMode == 104) {
            unit.y = 0;
            unit.x = 0;
          }
          else
          if (currentMode == 105) {
            unit.y = 0;
            unit.x = 0;
          }
          else
          if (currentMode == 201) {
            unit.y = 18 + row * 25;
            unit.x = 50;
            
            if (bossIndex == BOSS_ONE || bossIndex == BOSS_TWO) {
              if (row == 4) {
                if (mapState.progress == 0) unit.enabled = false;
                else {
                  if (game.itemCounts[5] > (levelUnlockLimits[5] - 1))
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
          if (currentMode == 202) {
            unit.y = 0;
            unit.x = 0;
          }
          else
          if (currentMode == 203) {
            unit.y = 18 + row * 27;
            unit.x = 50;
            if (row > 1 && row < 7) {
              if (game.itemCounts[row] > (levelUnlockLimits[row] - 1))
                unit.enabled = false;
            }
          }
          menuSlotGrid[row][col] = null;
          menuSlotGrid[row][col] = unit;
        }
    }
    else if (currentMode == 102) {
      scrollPledgeIndex = 0;
      focusIndex = 0;
      confirmedOption = game.firstOption;
      optionB = game.secondOption;
      optionC = game.thirdOption;
    }
    else if (currentMode == 106) {
      currentStage = 0;
      playerId = 0;
      for (int idx = 8; idx < game.itemCounts.length; idx++) {
        playerId += game.itemCounts[idx];
      }
    }
    else if (currentMode == 103) {
      panels[0].scroll = 0;
    }
    else if (currentMode == 104) {
      final int length = panels[1].lines.length;
      
      busy = true;
      panelBottom = RES_Y - footerHeight - titleHeight + 2;
      panelTop = RES_Y - UNIT_HEIGHT + footerHeight + titleHeight - lineHeight * length - 2;
    }
    else if (currentMode == 202) {
      mapState.updateStats(true, 0, 0);
      levels = new String[10];
      levels[0] = levelLabel + separator + Unit.units[0].level;
      levels[1] = goldLabel + separator + Unit.units[0].gold;
      levels[2] = expLabel + separator + Unit.units[0].exp + "/" + mapState.expTable[Unit.units[0].level - 1];
      levels[3] = hpLabel + separator + mapState.player.hp + "/" + mapState.player.maxHp;
      levels[4] = staminaLabel + separator + mapState.player.stamina + "/" + mapState.player.maxStamina;
      levels[5] = levelLabel + separator + Unit.units[0].level;
      levels[6] = attackLabel + separator + mapState.stats[0];
      levels[7] = defenceLabel + separator + mapState.stats[1];
      levels[8] = intellectLabel + separator + mapState.stats[2];
      levels[9] = labelSpeed + separator + mapState.stats[3];
      infoScroll = 0;
    }

  }

  public void buildMainLayout(int type) {
    if (checkKey2 != Launcher.checkKeys[2]) return;
    groundGridType = type;
    commandFlags = 0;

    groundGridOffsetX = 0;
    groundGridOffsetY = 0;

    if (groundGridType == 1) {

      groundGridCols = 5;
      groundGridRows = 8;
      groundCursorRow = 2;
      groundCursorCol = 0;
    }
    else if (groundGridType == 0) {
      groundGridCols = 5;
      groundGridRows = 10;
      groundCursorRow = 0;
      groundCursorCol = 0;
    }
    else {
      groundGridCols = 4;
      groundGridRows = 4;
      groundCursorRow = 0;
      groundCursorCol = 0;
    }
    actionPage = 0;

    groundSlotGrid = (MenuSlot[][]) null;
    groundSlotGrid = new MenuSlot[groundGridRows][groundGridCols];
    groundFooterY = 0;
    groundGridTop = RES_Y - UNIT_HEIGHT - 6 + 96;
    for (int row = 0; row < groundGridRows; row++) {
      for (int col = 0; col < groundGridCols; col++) {
        MenuSlot slot = new MenuSlot();
        if (row == 0) {
          if (groundGridType == 1) {
            if (col == 0) {
              slot.x = centerX - 8;
              slot.y = 16;
            }
          }
          else if (groundGridType == 0) {
            slot.x = centerX - 8 - 40 + 20 * col;
            slot.y = 20;
          }
        }
        else if (row == 1) {
          if (groundGridType == 1) {
            if (col == 0 || col == 1 || col == 2) {
              slot.x = centerX - 8 - 22 + 22 * col;
              slot.y = 36;
            }
          }
          else if (groundGridType == 0) {
            slot.x = centerX - 8 - 40 + 20 * col;
            slot.y = 34;
          }
        }
        else if (row == 2 || row == 3 || row == 4 || row == 5 || row == 6 || row == 7 || row == 8 || row == 9) {
          if (groundGridType == 1 || groundGridType == 0) {
            slot.x = centerX - 8 - 40 + 20 * col;

            if (row == 2) {
              if (groundGridType == 1)
                slot.y = 72;
              else if (groundGridType == 0) {
                slot.y = 50;
              }
            }
            else if (row == 3) {
              if (groundGridType == 1)
                slot.y = 110;
              else if (groundGridType == 0) {
                slot.y = 66;
              }
            }
            else if (row == 4) {
              if (groundGridType == 1)
                slot.y = 126;
              else if (groundGridType == 0) {
                slot.y = 104;
              }
            }
            else {
              if (groundGridType == 1) {
                slot.y = 94 + 16 * (row - 2);
              }
              else if (groundGridType == 0) {
                slot.y = 126 + 16 * (row - 4);
              }
            }

          }
        }
        if (groundGridType == 2) {
          slot.x = centerX - 6 - 44 + 28 * col;

          slot.y = 18 + 28 * row;
        }
        groundSlotGrid[row][col] = null;
        groundSlotGrid[row][col] = slot;
      }
    }

    if (groundGridType == 1) {
      groundSlotGrid[0][0].icon = Unit.units[0].icons[0];
      groundSlotGrid[1][0].icon = Unit.units[0].icons[1];
      groundSlotGrid[1][1].icon = Unit.units[0].icons[2];
      groundSlotGrid[1][2].icon = Unit.units[0].icons[3];

      for (int row = 2; row < groundGridRows; row++) {
        for (int col = 0; col < groundGridCols; col++) {
          groundSlotGrid[row][col].icon = Unit.units[0].icons[(row - 2) * groundGridCols + col + 4];
        }
      }
    }
    else if (groundGridType == 0) {
      int[] list = null;
      if (ts != null) {
        list = new int[ts.length];
        for (int idx = 0; idx < ts.length; idx++) {
          list[idx] = ts[idx];
        }
      }
      enemyList = mapState.buildIcons(0, list, null);
      for (int row = 0; row < groundGridRows; row++)
        for (int col = 0; col < groundGridCols; col++) {
          if (row < 4) groundSlotGrid[row][col].icon = enemyList[row * groundGridCols + col];
          else
            groundSlotGrid[row][col].icon = Unit.units[0].icons[(row - 4) * groundGridCols + col + 4];
        }
    }
    else if (groundGridType == 2) {
      refreshCells();
    }

  }

  public void buildTabMenu(int tab) {
    if (checkKey5 != Launcher.checkKeys[5]) return;
    rankMode = tab;
    commandFlags = 0;

    rankOffsetX = 0;
    rankOffsetY = 0;

    rankCols = 1;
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
    pvpSlotGrid = (PlayerState[][]) null;
    pvpSlotGrid = new PlayerState[rankRows][rankCols];

    pvpCursorCol = 0;
    if (rankMode == 0) {

      // Row after the last stage with a record
      int count = 0;
      for (int idx = 0; idx < mapState.stageRecords.length; idx++) {
        if (mapState.stageRecords[idx] > 0)
          count = idx + 1;
      }
      if (interludeStarted == 0) {
        pvpCursorRow = count;
      }
      else {
        if (count == 8)
          pvpCursorRow = 5;
        else
          pvpCursorRow = count - 2;
      }

    }
    else {
      pvpCursorRow = 0;
    }

    rankFootY = 0;
    rankGridTop = RES_Y - UNIT_HEIGHT - 6 + 96;
    for (int row = 0; row < rankRows; row++) {
      for (int col = 0; col < rankCols; col++) {
        PlayerState slot = new PlayerState();
        if (rankMode == 0) {
          if (interludeStarted == 0) {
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

        pvpSlotGrid[row][col] = null;
        pvpSlotGrid[row][col] = slot;
      }
    }
    int offset = 0;
    if (interludeStarted == 1) {
      offset = 2;
    }
    if (rankMode == 0) {
      for (int row = 0; row < rankRows; row++) {

        pvpSlotGrid[row][0].stageInfo = areaDescs[offset + row];
        pvpSlotGrid[row][0].unitInfo = null;
        pvpSlotGrid[row][0].stageInfo.frame = 0;

        if (interludeStarted == 0) {
          if (row == 1 && mapState.stageRecords[0] == 0)
            pvpSlotGrid[row][0].enabled = false;
        }
        else if (interludeStarted == 1) {
          if (mapState.stageRecords[offset + row - 1] == 0) {
            pvpSlotGrid[row][0].enabled = false;
          }
        }

      }
    }
    else {
      itemList = new UnitInfo[3];
      for (int idx = 0; idx < itemList.length; idx++) {
        int level = game.getRecordValue(idx);
        itemList[idx] = new UnitInfo();
        itemList[idx].index = idx;
        itemList[idx].level = level;
        itemList[idx].name = optionNames[idx];
        itemList[idx].details = new String[2];
        if (level == 0) {
          itemList[idx].details[0] = "";
          itemList[idx].details[1] = areaDescEmpty;
        }
        else {
          itemList[idx].details[0] = areaDescName;
          itemList[idx].details[1] = areaDescLevel + level;
        }
      }
      for (int row = 0; row < rankRows; row++) {
        pvpSlotGrid[row][0].stageInfo = null;
        pvpSlotGrid[row][0].unitInfo = itemList[row];
      }
    }

  }

  /** Key handling; each direction key sets its press and hold flags once */
  public void handleCommand(int keyCode, int action) {
    if (checkKey3 != Launcher.checkKeys[3]) return;
    switch (action) {
      case Canvas.UP:
        if ((commandFlags & 4) == 0 && (commandFlags & 1024) == 0) {
          if ((state == SCREEN_MENU2 && (isLocked || isHidden))) {
            return;
          }
          else if ((state == SCREEN_BOARD && (canBuild || canScout || canRepair || canSell || canTrain || canRecruit))) {
            return;
          }
          else if ((state == SCREEN_RANKING && (rankDialogOpen || rankConfirmOpen || rankMessageOpen))) {
            return;
          }
          commandFlags |= 1028;
        }
      break;
      case Canvas.LEFT:
        if ((commandFlags & 1) == 0 && (commandFlags & 256) == 0) {
          if ((state == SCREEN_MENU2 && (isLocked || isHidden))) {
            return;
          }
          else if ((state == SCREEN_BOARD && (canBuild || canScout || canRepair || canSell || canTrain || canRecruit))) {
            return;
          }
          else if ((state == SCREEN_RANKING && (rankDialogOpen || rankConfirmOpen || rankMessageOpen))) {
            return;
          }
          commandFlags |= 257;
        }
        if ((state == SCREEN_MENU2 && currentMode != 102)
        || state == SCREEN_RANKING) {
          decrementValue();
        }
      break;
      case Canvas.RIGHT:
        if ((commandFlags & 2) == 0 && (commandFlags & 512) == 0) {
          if ((state == SCREEN_MENU2 && (isLocked || isHidden))) {
            return;
          }
          else if ((state == SCREEN_BOARD && (canBuild || canScout || canRepair || canSell || canTrain || canRecruit))) {
            return;
          }
          else if ((state == SCREEN_RANKING && (rankDialogOpen || rankConfirmOpen || rankMessageOpen))) {
            return;
          }
          commandFlags |= 514;
        }

        if ((state == SCREEN_MENU2 && currentMode != 102)
        || state == SCREEN_RANKING) {
          incrementValue();
        }
      break;
      case Canvas.DOWN:
        if ((commandFlags & 8) == 0 && (commandFlags & 2048) == 0) {
          if ((state == SCREEN_MENU2 && (isLocked || isHidden))) {
            return;
          }
          else if ((state == SCREEN_BOARD && (canBuild || canScout || canRepair || canSell || canTrain || canRecruit))) {
            return;
          }
          else if ((state == SCREEN_RANKING && (rankDialogOpen || rankConfirmOpen || rankMessageOpen))) {
            return;
          }
          commandFlags |= 2056;
        }
      break;
      case Canvas.FIRE:
        setFocusFlags();
      break;
      default: {
        switch (keyCode) {
          case -7:
          {
            if (dialogBody == actionClose) {
              if ((commandFlags & 0x400000) == 0 && (commandFlags & 0x40000000) == 0) {
                commandFlags |= 0x40400000;
              }
            }
            else
            if (dialogBody == actionCancel) {
              if ((commandFlags & 0x100000) == 0 && (commandFlags & 0x10000000) == 0) {
                commandFlags |= 0x10100000;
              }
            }
            else if (dialogBody == actionRepairB) {
              if ((commandFlags & 0x20) == 0 && (commandFlags & 0x2000) == 0) {
                commandFlags |= 0x2020;
              }
            }
            else if (dialogBody == areaDelete) {
              if ((commandFlags & 0x80) == 0 && (commandFlags & 0x8000) == 0) {
                commandFlags |= 0x8080;
              }
            }
            if ((state == SCREEN_MENU2 && currentMode == 201) && dialogBody == arenaRightLabel) {
              dialogAction = SCREEN_MENU2;
              buildListMenu();
            }
            if ((state == SCREEN_RANKING && rankMode == 0) && dialogBody == arenaRightLabel) {
              dialogAction = SCREEN_RANKING;
              buildListMenu();
            }

            // Return from the list menu to the screen that opened it
            if ((state == SCREEN_MENU2 && currentMode == 203) && dialogBody == backText) {
              if (dialogAction == SCREEN_MENU2) {
                buildMainMenu();
              }
              else if (dialogAction == SCREEN_RANKING) {
                buildTabMenu(0);
                state = SCREEN_RANKING;
              }
              else if (dialogAction == SCREEN_ARENA) {
                if (mapState.progress == 0 && blinking && blinkIndex == 11) {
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

          case Canvas.KEY_POUND:
            incrementValue();
            break;

          case Canvas.KEY_STAR:
            decrementValue();
            break;

          case Canvas.KEY_NUM0:
            if ((state == SCREEN_MENU2 && (isLocked || isHidden))) {
              return;
            }
            else if ((state == SCREEN_BOARD && (canBuild || canScout || canRepair || canSell || canTrain || canRecruit))) {
              return;
            }
            else if ((state == SCREEN_RANKING && (rankDialogOpen || rankConfirmOpen || rankMessageOpen))) {
              return;
            }

            if (state == SCREEN_MENU2) {
              if (currentMode == 102) {
                showMainMenu();
                menuCursorCol = 2;
                menuCursorRow = 0;
                break;
              }
              if (currentMode == 103) {
                showMainMenu();
                menuCursorCol = 4;
                menuCursorRow = 0;
                break;
              }
              if (currentMode == 104) {
                showMainMenu();
                menuCursorCol = 5;
                menuCursorRow = 0;
                break;
              }
              if (currentMode == 201) {
                if ((menuItemNames[0]).equals(gameMenuResume)) {
                  state = SCREEN_ARENA;
                  popScreen();
                }
                break;
              }
              if (currentMode == 202) {
                buildMainMenu();
                menuCursorCol = 6;
                menuCursorRow = 0;
              }
              break;
            }

            if (state == SCREEN_BOARD) {
              if (groundGridType == 2) {
                mapState.updateStats(true, 0, 0);
                mapState.applyStats();
                int count = Globals.skillPoints;
                if (count > 0) {
                  menuItemNames[1] = gameMenuSkill + " - " + count;
                }
                else menuItemNames[1] = gameMenuSkill;

                buildMainMenu();
                menuCursorCol = 1;
                menuCursorRow = 0;
              }
              else if (groundGridType == 1) {
                mapState.updateStats(true, 0, 0);
                mapState.applyStats();
                buildMainMenu();
                menuCursorCol = 2;
                menuCursorRow = 0;
              }
              else if (groundGridType == 0) {
                buildMainMenu();
                menuCursorCol = 3;
                menuCursorRow = 0;
              }
              break;
            }
            if (state == SCREEN_RANKING) {
              if (rankMode == 0) {
                buildMainMenu();
                menuCursorCol = 0;
                menuCursorRow = 0;
              }
              else if (rankMode == 2) {
                if (currentMode == 101) {
                  showMainMenu();
                  menuCursorCol = 1;
                  menuCursorRow = 0;
                }
                else if (currentMode == 201) {
                  buildMainMenu();
                  menuCursorCol = 5;
                  menuCursorRow = 0;
                }
              }
              else if (rankMode == 1) {
                buildMainMenu();
                menuCursorCol = 4;
                menuCursorRow = 0;
              }
            }

            break;

          case Canvas.KEY_NUM1:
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
}
