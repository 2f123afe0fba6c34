package warlord;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Launcher;

public class GameCanvas extends Canvas implements Runnable {
	public static GameCanvas instance;
	public static int SCREEN_SPLASH;
	public static int SCREEN_MENU2;
	public static int SCREEN_BOARD;
	public static int SCREEN_RANKING;
	public static int SCREEN_GAME;
	public int state;

	public static String titleText;
	public static String bestScoreTitle;
	public static String pressAnyKey;
	public static String rankingFooter;
	public static String hintText;
	public static String previousPageHint;
	public static String buttonLeft;
	public static String buttonRight;
	public static String buttonConfirm;
	public static String interludeLength;
	public static String finalePageCount;

	public int menuIndex;
	public Image backgroundImage;
	public Image backgroundImage2;

	public int barWidth;
	public int barHeight;
	public int barX;
	public int barY;
	public int layoutX;
	public int layoutY;

	public static int screenWidth; //Screen width.
	public static int screenHeight;
	public static int centerX;
	public static int screenCenterY;
	public static int viewWidth;
	public static int viewHeight;
	public static int fontHeight;
	public static int charHeight;
	public static int margin;
	public static int footerHeight;
	public static int bottomY;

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
	public static String bestScoreLabel;

	public static String configAudio;
	public static String configShake;
	public static String configSpeed;
	public static String configOn;
	public static String configOff;
	public static String configFast;
	public static String bestScoreLabel2;

	public String smsCrackingText = "短信破解中．．．";

	public static Image cornerImage;
	public static Image menuVertical;
	public static Image menuHorizontal2;
	public static Image menuVertical2;
	public static Image markerImage;
	public static Image iconCheckOn;
	public static Image iconCursor;
	public static Image iconCheckOff;
	public static Image cursorSmall;
	public static Image cursorArrow;
	public static Image iconMarkerA;
	public static Image iconLeft;
	public static Image iconMarkerC;
	public static Image iconMarkerD;
	public static Image iconDot;
	public static Image headImage;
	public static Image exitImage;

	public static AnimationSet bannerSprite;
	public static AnimationSet actionSheet;

	public String[] dialogText;

	public static Animator animA;
	public static Animator animB;
	public static Animator bannerTimer;
	public static MenuMusic menuMusicPlayer;

	public static String boardTitleA;
	public static String boardTitleB;
	public static String boardTitleC;
	public static String actionYes;
	public static String actionNoA;
	public static String actionNoB;
	public static String actionUseA;
	public static String actionUseB;
	public static String actionCancel;
	public static String actionOk;
	public static String actionClose;
	public static String itemAskDrop;
	public static String itemAskSell;
	public static String itemAskBuy;
	public static String itemNoMoney;
	public static String itemNoRoom;
	public static String actionBuyA;
	public static String actionBuyB;
	public static String actionBuyC;
	public static String itemExit;
	public static String actionRepairA;
	public static String actionRepairB;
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
	public static String actionSeparator;
	public static String speedInfo;
	public static String speedDesc;
	public static String actionLabelA;
	public static String actionUnit;
	public static String fearlessInfo;
	public static String fearlessDesc;
	public static String fireballInfo;
	public static String fireballDesc;

	public String[] actionLines;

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

	public int interludeStarted;
	public String[] areaNames;
	public StageInfo[] areaDescs;
	public String[] optionNames;
	public UnitInfo[] itemList;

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
	public static String statSuffix;
	public static String backingMsg;
	public static String errorFullText;
	public static String errorBusyText;
	public static String congratsMsg;
	public static String areaOverMsg;
	public static String youDieMsg;
	public static String youLoseMsg;
	public static String goldLabel;
	public static String expLabel;
	public static String nothingMsg;
	public static String youReachMsg;
	public static String labelUnitCount;
	public static String textStatPrefix;
	public static String addedMsg;
	public static String pointLabel;
	public static String attackLabel;
	public static String defenceLabel;
	public static String labelTroopC;
	public static String intellectLabel;
	public static String spiritLabel;
	public static String hpLabel;
	public static String labelSpeed;
	public static String goldLowerLabel;
	public static String expLowerLabel;

	private static int constCounter;
	public static final int modeLoading;
	public static final int SCREEN_LOADING;
	public static final int MODE_CAMPAIGN;
	public static final int MODE_SKIRMISH;
	public static final int SCREEN_MENU;
	public static final int modeGame;

	private Warlord game;
	public TileMap map;
	public BattleUnit player;
	private Image offscreenImage;
	private Graphics bufferGraphics;
	private Font bodyFont = Fonts.body;
	private int lineHeight;
	private int cellPad;
	private int dragX;
	private int dragY;

	public static Image bottomIcon;
	public static Image bottomIcon2;
	public static Image groundImage;
	public static Image topBand;

	public boolean isSwitching;
	public LayoutBox[] layers;
	public Hashtable animQueue;
	public int messageCount;
	public int animIndex;
	public boolean animVisible;
	public String animText;
	public int animState;
	public boolean animActive;
	public long animStartTime;
	public long animDuration;
	public int[] hpValues;
	public int[] scriptDurations;
	public int selectedItem;
	public int itemOffset;
	public int cursorMode;
	public int cursorFrame;
	public Panel[] heroList;

	public static boolean debugMode;
	public static String smsSendText;
	public static String colon;

	public long tipTime = 0L;
	public int tipIndex = 0;
	// Control hints shown to the player
	public String[] helpTips = {"\u63092 4 6 8\u952e\u79fb\u52a8", "\u63095\u952e\u653b\u51fb",
			"\u51fb\u4e2d\u540e\u8fde\u63095\u952e\u5b8c\u62108\u8fde\u51fb",
			"\u63091\u952e\u53d1\u52a8\u81f4\u547d\u6253\u51fb", "\u63093\u952e\u53d1\u52a8\u65e0\u754f\u51b2\u950b",
			"\u63097\u952e\u53d1\u52a8\u70bd\u7130\u706b\u7403", "\u63099\u952e\u53d1\u52a8\u5927\u5730\u4e4b\u6012",
			"\u5de6\u8f6f\u952e\u8fdb\u83dc\u5355\u5347\u7ea7\u6280\u80fd",
			"\u5de6\u8f6f\u952e\u8fdb\u83dc\u5355\u7269\u54c1\u88c5\u5907",
			"\u5de6\u8f6f\u952e\u8fdb\u83dc\u5355\u5546\u5e97\u4e70\u5356",
			"\u53f3\u8f6f\u952e\u8d2d\u4e70\u670d\u52a1", "\u6218\u6597\u6b63\u5f0f\u5f00\u59cb"};

	public boolean levelPromptShown = false;
	public long levelPromptTime = 0L;
	public String removeIdentity = "\u524d\u4f202\u5173";
	public String addIdentity = "\u6b63\u4f206\u5173";
	public String doorName = " [\u5168\u90e88\u5173]";
	public static Animator effectPlayer;
	public boolean coinPromptShown = false;
	public long coinPromptTime = 0L;
	public String buyCoinsPrompt = "\u662f\u5426\u8d2d\u4e70\u91d1\u5e01\uff1f";
	public int selectedCoinOption = -1;
	public static int upperLimit;
	public static int lowerLimit;

	private long frameStart;
	private long frameEnd;
	private long lastTime = System.currentTimeMillis();
	private long elapsedTime;

	// Integrity check values compared against Launcher.checkCodes
	public static int checkCode0 = 47291;
	public static int checkCode1 = 23539;
	public static int checkCode2 = 40955;
	public static int checkCode3 = 34920;
	public static int checkCode4 = 58664;
	public static int checkCode5 = 50644;
	public static int checkCode6 = 35;
	public static int checkCode7 = 40955;

	static {
		SCREEN_SPLASH = 1;
		SCREEN_MENU2 = 2;
		SCREEN_BOARD = 3;
		SCREEN_RANKING = 4;
		SCREEN_GAME = 5;
		viewWidth = 214;
		viewHeight = 156;
		fontHeight = 4;
		charHeight = 18;
		margin = 8;
		footerHeight = 10;
		cornerImage = null;
		menuVertical = null;
		menuHorizontal2 = null;
		menuVertical2 = null;
		markerImage = null;
		iconCheckOn = null;
		iconCursor = null;
		iconCheckOff = null;
		cursorSmall = null;
		cursorArrow = null;
		iconMarkerA = null;
		iconLeft = null;
		iconMarkerC = null;
		iconMarkerD = null;
		iconDot = null;
		headImage = null;
		exitImage = null;
		bannerSprite = null;
		actionSheet = null;
		constCounter = 0;
		modeLoading = constCounter++;
		SCREEN_LOADING = constCounter++;
		MODE_CAMPAIGN = constCounter++;
		MODE_SKIRMISH = constCounter++;
		SCREEN_MENU = constCounter++;
		modeGame = constCounter++;
		bottomIcon = null;
		bottomIcon2 = null;
		groundImage = null;
		topBand = null;
		upperLimit = 100;
		lowerLimit = 30;
	}

	public GameCanvas(Warlord game) {
		state = SCREEN_SPLASH;
		menuIndex = 4;
		this.setFullScreenMode(true);
		instance = this;
		this.game = game;
		screenWidth = 240;
		screenHeight = 320;
		centerX=(int)(screenWidth/2);
		screenCenterY=(int)(screenHeight/2);
		bottomY=266;
		barWidth = 102;
		barHeight = 6;
		barX = (screenWidth - barWidth) / 2;
		barY = bottomY - 48;

		cursorMode=1;
		isSwitching=true;
		setScreenState(modeLoading);
		this.interludeStarted=0;
		
		if (this.game.coins==0){
			this.cursorFrame=4;
		}else if(this.game.coins==1){
			this.cursorFrame=8;
		}
	}

	public void startThread() {
		if (checkCode1 != Launcher.checkCodes[1]) {
			return;
		}
		new Thread(this).start();
	}
	
	public void loadStrings() {
		if (checkCode6 != Launcher.checkCodes[6]) {
			return;
		}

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
		statSuffix = LocaleText.get("UI.GameScreen.ToUse");
		backingMsg = LocaleText.get("UI.GameScreen.Backing");
		errorFullText = LocaleText.get("UI.GameScreen.NoSP");
		errorBusyText = LocaleText.get("UI.GameScreen.SkillNotReady");
		congratsMsg = LocaleText.get("UI.GameScreen.Congrats");
		areaOverMsg = LocaleText.get("UI.GameScreen.AreaOver");
		youDieMsg = LocaleText.get("UI.GameScreen.YouDie");

		youLoseMsg = LocaleText.get("UI.GameScreen.YouLose");
		goldLabel = LocaleText.get("UI.GameScreen.Gold");
		expLabel = LocaleText.get("UI.GameScreen.Exp");
		nothingMsg = LocaleText.get("UI.GameScreen.Nothing");
		youReachMsg = LocaleText.get("UI.GameScreen.YouReach");
		labelUnitCount = LocaleText.get("UI.GameScreen.Level");
		textStatPrefix = LocaleText.get("UI.GameScreen.Your");
		addedMsg = LocaleText.get("UI.GameScreen.Added");
		pointLabel = LocaleText.get("UI.GameScreen.Point");
		attackLabel = LocaleText.get("UI.GameScreen.Attack");
		defenceLabel = LocaleText.get("UI.GameScreen.Defence");
		labelTroopC = LocaleText.get("UI.GameScreen.Stamina");
		intellectLabel = LocaleText.get("UI.GameScreen.Intellect");
		spiritLabel = LocaleText.get("UI.GameScreen.Spirit");
		hpLabel = LocaleText.get("UI.GameScreen.HP");
		labelSpeed = LocaleText.get("UI.GameScreen.SP");
		goldLowerLabel = LocaleText.get("UI.GameScreen.Gold.Lower");
		expLowerLabel = LocaleText.get("UI.GameScreen.Exp.Lower");

		titleText = LocaleText.get("Game.Copyright");
		bestScoreTitle = LocaleText.get("Game.DevelopedBy");
		pressAnyKey = LocaleText.get("Game.PressAnyKey");
		rankingFooter = LocaleText.get("UI.Splash.SkipScroll");
		hintText = LocaleText.get("UI.Splash.SkipScenario");
		previousPageHint = LocaleText.get("UI.Splash.PreviousPage");
		buttonLeft = LocaleText.get("UI.Splash.NextPage");
		buttonRight = LocaleText.get("IntroLen");
		buttonConfirm = LocaleText.get("PreludeLen");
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
		bestScoreLabel = LocaleText.get("UI.Menu.Game.Sure");

		configAudio = LocaleText.get("UI.Menu.Config.Audio");
		configShake = LocaleText.get("UI.Menu.Config.Shake");
		configSpeed = LocaleText.get("UI.Menu.Config.Speed");

		configOn = LocaleText.get("UI.Menu.Config.On");
		configOff = LocaleText.get("UI.Menu.Config.Off");
		configFast = LocaleText.get("UI.Menu.Config.Fast");
		bestScoreLabel2 = LocaleText.get("UI.Menu.Config.Slow");

		boardTitleA = LocaleText.get("UI.Item.ItemTitle");
		boardTitleB = LocaleText.get("UI.Item.StoreTitle");
		boardTitleC = LocaleText.get("UI.Item.SkillTitle");

		actionYes = LocaleText.get("UI.Item.Select");
		actionNoA = LocaleText.get("UI.Item.Move");
		actionNoB = LocaleText.get("UI.Item.Exchange");
		actionUseA = LocaleText.get("UI.Item.Equip");
		actionUseB = LocaleText.get("UI.Item.Use");
		actionCancel = LocaleText.get("UI.Item.Drop");
		actionOk = LocaleText.get("UI.Item.OK");
		actionClose = LocaleText.get("UI.Item.Cancel");
		itemAskDrop = LocaleText.get("UI.Item.AskDrop");
		itemAskSell = LocaleText.get("UI.Item.AskSell");
		itemAskBuy = LocaleText.get("UI.Item.AskBuy");
		itemNoMoney = LocaleText.get("UI.Item.NoMoney");
		itemNoRoom = LocaleText.get("UI.Item.NoRoom");
		actionBuyA = LocaleText.get("UI.Item.Unequip");
		actionBuyB = LocaleText.get("UI.Item.Sell");
		actionBuyC = LocaleText.get("UI.Item.Buy");
		itemExit = LocaleText.get("UI.Item.Exit");

		actionRepairA = LocaleText.get("UI.Item.Add");

		actionRepairB = LocaleText.get("UI.Item.Bind");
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
		actionSeparator = LocaleText.get("UI.Item.Suit");
		speedInfo = LocaleText.get("UI.Item.SpeedInfo");
		speedDesc = LocaleText.get("UI.Item.SpeedDesc");
		actionLabelA = LocaleText.get("UI.Item.ComboInfo");

		actionUnit = LocaleText.get("UI.Item.ComboDesc");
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
			debugMode = false;
			smsSendText = " ";
			colon = ": ";
			percentSign = "%";
		} else {
			debugMode = true;
			smsSendText = "";
			colon = "\uff1a";
			percentSign = "%";
		}

		Image imageBuf = AnimationSet.loadImageOffset("/images/menu.png",0,0);
		cursorSmall = AnimationSet.cropImage(imageBuf, 58,24,11,9);
		cursorArrow = AnimationSet.cropImage(imageBuf, 32,24,11,16);
		iconMarkerA= AnimationSet.cropImage(imageBuf, 240,0,36,40);
		iconLeft = AnimationSet.cropImage(imageBuf, 0,24,16,16);
		iconMarkerC = AnimationSet.cropImage(imageBuf, 16,24,16,16);
		iconMarkerD = AnimationSet.cropImage(imageBuf, 50,24,8,10);
		iconDot = AnimationSet.cropImage(imageBuf, 43,24,7,12);
		iconCheckOn = AnimationSet.cropImage(imageBuf, 0,0,120,24);
		iconCursor = AnimationSet.cropImage(imageBuf, 120,0,120,24);
		iconCheckOff = AnimationSet.cropImage(imageBuf, 120,24,120,24);

		imageBuf = null;
		System.gc();
		
		try {
            cornerImage = Image.createImage("/images/menu.horizontal.png");
            menuVertical = Image.createImage("/images/menu.vertical.png");
            menuHorizontal2 = Image.createImage("/images/menu.horizontal2.png");
            menuVertical2 = Image.createImage("/images/menu.vertical2.png");
            markerImage = Image.createImage("/images/menu.boundary.png");
            headImage = Image.createImage("/images/head.png");
            exitImage = Image.createImage("/images/exit.png");
		} catch (IOException ex) {
            System.out.println("IOException: " + ex);
            ex.printStackTrace();
        }
		
        actionSheet=new AnimationSet("/images/mini.actions.png","/data/mini.actions.bin",1,1,6);
        bannerTimer=new Animator(actionSheet,0,0);
        animA=new Animator(actionSheet,1,0);
        animB=new Animator(actionSheet,2,0);
        effectPlayer=new Animator(actionSheet,5,0);

        bannerSprite=new AnimationSet("/images/titles.png",null,100,19,10);
        for (int i=0;i<10;i++)    bannerSprite.addAction(new int[]{i*2+1},0);

    	try {
        	bottomIcon = Image.createImage("/images/player.bar.png");
		} catch (IOException ex) {
            System.out.println("IOException: " + ex);
            ex.printStackTrace();
        }
    	String iconFile="/images/ui.png";
        bottomIcon2 = AnimationSet.loadRegion(iconFile, 0, 0, 120,18);
        groundImage = AnimationSet.loadRegion(iconFile, 0, 18,120,8);
        topBand = AnimationSet.loadRegion(iconFile, 0, 26,120,64);
     
        BattleUnit.loadSprites();
    	Prefetcher.warmUp();
        try {
        	backgroundImage = Image.createImage("/images/sp.png");
        	backgroundImage2 = Image.createImage("/images/game.world.png");
		} catch (IOException ex) {
            System.out.println("IOException: " + ex);
            ex.printStackTrace();
        }

        dialogText = new String[2];
        menuMusicPlayer=new MenuMusic("/mids/menu.mid","audio/midi",-1,50);
        
        if (game.score==1)    	menuMusicPlayer.start();
        
        MenuSlot.init();
        actionLines=new String[15];
        for (int i=0;i<actionLines.length;i++) actionLines[i]="";

        areaNames = new String[8];
        for ( int i = 0; i < areaNames.length; i++ ) {
			String buf = "";
			if ( i < 10 ) buf = "0";
			areaNames[i] = LocaleText.get("UI.Area.AreaName"+buf+i);
		}
		
        areaDescs = new StageInfo[8];
        for (int i=0;i<areaDescs.length;i++) {
        	areaDescs[i]=new StageInfo();
        	areaDescs[i].kind=i;
        	areaDescs[i].value=0;
        	areaDescs[i].label=areaNames[i];
        	areaDescs[i].cost = 1+i;
        }
		areaDescs[3].rate=6;
		areaDescs[4].rate=9;
		areaDescs[5].rate=12;
		areaDescs[6].rate=15;
		areaDescs[7].rate=18;
		loadAreaDescs();

		optionNames = new String[3];
		for ( int i = 0; i < optionNames.length; i++ ) {
			String buf = "";
			if ( i < 10 ) buf = "0";
			optionNames[i] = LocaleText.get("UI.Area.RecordName"+buf+i);
		}

		itemList = new UnitInfo[3];
        for (int i=0;i<itemList.length;i++) {
        	int status = game.getRecordValue(i);
     		itemList[i]=new UnitInfo();
            itemList[i].kind=i;
            itemList[i].value=status;
            itemList[i].label = optionNames[i];

        	itemList[i].options = new String[2];
			if ( status == 0 ) {
				itemList[i].options[0] = "";
				itemList[i].options[1] = areaDescEmpty;
			} else {
				itemList[i].options[0] = areaDescName;
				itemList[i].options[1] = areaDescLevel + status;
			}
        }

        layers = new LayoutBox[8];
        for ( int i = 0; i < layers.length; i++ ) {
        	layers[i] = new LayoutBox();
            layers[i].x=0;
            layers[i].y=0;
            layers[i].width = 160;
            layers[i].height = 24;
            layers[i].offsetX = 0;
            layers[i].offsetY = 0;
            layers[i].spacing = 54;
            layers[i].padding = 0;
        }
		layers[4].height = 26;
		layers[4].spacing=48;
		layers[5].height = 64;
		layers[5].spacing=0;
		layers[6].height = 20;
		layers[6].spacing=64;
		layers[7].height = 54;
		layers[7].spacing=50;
        
        animQueue = new Hashtable();
        messageCount=0;
        animIndex=0;
        animVisible=false;
        animText = "";
        animState=-1;
        animActive = false;
        animStartTime = 0;
        animDuration = 1000;
		
		hpValues = new int[10];
		scriptDurations = new int[10];
        
        selectedItem=1;
        itemOffset=0;
		
        try {
	        dragX=50;
	        dragY=5;
			lineHeight = 16;
			cellPad = 18;
			
            if ( !isDoubleBuffered() ) {
                offscreenImage = Image.createImage(screenWidth, screenHeight);
                bufferGraphics = offscreenImage.getGraphics();
                bufferGraphics.setFont(bodyFont);
            }
			map=new TileMap(screenWidth,viewHeight);
			player=new BattleUnit(map);
			map.player=player;
			int buf[]={2};
			map.loadRoles(buf);
			map.initPlayerStats(true,0,0);
			
        } catch ( Exception ex ) {
            System.out.println("Exception: " + ex);
            ex.printStackTrace();
		}
		heroList=new Panel[2];
		for (int i=0;i<heroList.length;i++) {
			heroList[i]=new Panel();
			heroList[i].index=1+i;
		}
		
		loadInfoDescs();
	}
}
