/*
 * Loads and runs one playable area and keeps the hero's progress. loadMap reads a binary map
 * resource and passes its id lists to text loaders that fill the shared tables on BattleUnit and
 * GameData, so a map must be loaded before update or render run. Each frame, update advances
 * pooled units, sprites, effects, wave spawning and scene sequences. render draws the visible
 * cells, fires unit, wave and scene cells as they scroll into view, and paints sprite row lists
 * between layer-1 cells. applyPotions and initPlayerStats derive the hero's stats and skills from
 * equipment and pot nodes, saveSlot and loadSlot persist them in record stores, and unload frees
 * the area before the next loadMap.
 */
package warlord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import unnamed.Launcher;

public class TileMap {
	/**
	 * Sets up the tables that live across areas: the unit-type table (index 0 is kept by loadRoles
	 * and saved by saveSlot), six animation slots, item and pot-node icon sets, and the pot-node
	 * data. It also fills the experience table and the random stat gains, maps the listed ids to
	 * rows of flags, and places offsetY on the ground line. No map is read here; loadMap must run
	 * before update or render, which use tiles, waves, scenarios and anims.
	 */
	public TileMap(int viewWidth, int viewHeight) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.halfViewWidth = this.viewWidth / 2;
		this.halfViewHeight = this.viewHeight / 2;
		// createPools runs first, so rowLists and both pools exist before anything can link
		// sprites into them.
		this.createPools();
		
		int baseIndex;
		BattleUnit.unitTypes = new GameData[10];
		for (baseIndex = 0; baseIndex < BattleUnit.unitTypes.length; baseIndex++) {
			BattleUnit.unitTypes[baseIndex] = new GameData();
		}
		BattleUnit.animations = new AnimationSet[6];
		this.idToIndex = new Hashtable();
		this.idToLevel = new Hashtable();
		// Each of the 38 item icons becomes a one-frame action; icon i shows frame i*2+1, so icon
		// 0 uses frame 1 and icon 5 uses frame 11.
		GameData.itemAnims = new AnimationSet("/images/items.png", null, 14, 14, 38);
		for (baseIndex = 0; baseIndex < 38; baseIndex++) {
			GameData.itemAnims.addAction(new int[] {baseIndex * 2 + 1}, 0);
		}

		GameData.potNodes = new PotNode[20];
		for (baseIndex = 0; baseIndex < GameData.potNodes.length; baseIndex++) {
			GameData.potNodes[baseIndex] = new PotNode();
		}

		// The 16 pot-node icons follow the same scheme: action i is the single frame i*2+1.
		GameData.potAnims = new AnimationSet("/images/pot.nodes.png", null, 14, 14, 16);
		for (baseIndex = 0; baseIndex < 16; baseIndex++) {
			GameData.potAnims.addAction(new int[] {baseIndex * 2 + 1}, 0);
		}

		
		// Both tables must exist before loadPotNodes below, which fills nodeIndexById;
		// applyPotions later clears and refills skillIdByKey.
		GameData.nodeIndexById = new Hashtable();
		GameData.skillIdByKey = new Hashtable();
		
		GameData.levelUps = 0;
		
		// Pot nodes are read once per TileMap; unload does not clear them, so node state restored
		// by loadSlot survives a change of area.
		this.loadPotNodes();
		
		// Forty thresholds, one for each row of levelUpGains; the last entry is far above the
		// others.
		this.expTable = new int[] {
				200, 300, 
				400, 500, 
				600, 800, 
				900, 1000, 
				1100, 1200, 
				1600, 1800, 
				2000, 2200, 
				2400, 3200, 
				3400, 3600, 
				3800, 4000, 
				5000, 5500, 
				6000, 6500, 
				7000, 8000, 
				8500, 9000, 
				9500, 10000, 
				12000, 14000, 
				16000, 18000, 
				20000, 22000, 
				24000, 26000, 
				28000, 1000000};
		
		// One counter for each value of currentSlot; onFinish increments
		// recordCounts[currentSlot], so currentSlot must stay below 8. saveSlot and loadSlot
		// persist the whole array.
		this.recordCounts = new int[8];
		for (baseIndex = 0; baseIndex < this.recordCounts.length; baseIndex++) {
			this.recordCounts[baseIndex] = 0;
		}
		
		this.levelUpGains = new int[40][5];
		int firstValue;
		int secondValue;
		
		// Each of the 40 rows gets +1 in two different columns. secondValue is drawn from a range
		// one narrower than firstValue's and shifted up past firstValue, so the picks never
		// coincide: with firstValue 1, a draw of 0 stays 0 and a draw of 1 or 2 becomes 2 or 3.
		for (baseIndex = 0; baseIndex < this.levelUpGains.length; baseIndex++) {
			firstValue = MathUtil.randomBetween(0, 3);
			this.levelUpGains[baseIndex][firstValue] += 1;
			secondValue = MathUtil.randomBetween(0, 2);
			if (secondValue >= firstValue) {
				secondValue += 1;
			}
			this.levelUpGains[baseIndex][secondValue] += 1;
		}

		// No wave runs until activateTile meets a wave cell; waveIndex stays -1 until then, and
		// update reads waves only while spawning is true.
		this.spawning = false;
		this.waveIndex = -1;
		
		this.scenePending = false;
		this.sceneIndex = 0;
		this.sceneStartTime = 0;
		this.waitingDialog = false;
		this.sceneCleared = false;
		
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.fontHeight = this.font.getHeight();
		
		// offsetY moves every drawn cell and effect down to the ground band, which is derived from
		// GameCanvas layout constants; offsetX stays 0.
		this.offsetX = 0;
		this.offsetY = GameCanvas.bottomY
				- GameCanvas.groundOffset
				+ GameCanvas.footerHeight + GameCanvas.margin;
		this.idle = true;
		
		// 16 rows of 5 bytes. saveSlot writes them and loadSlot reads them row by row, and
		// flagRowByUnitId below selects the row.
		this.flags = new byte[16][5];
		
		this.flagRowByUnitId = new Hashtable();
		
		// Sixteen ids, one per flags row: the id at position p maps to row p, both stored as
		// strings, so "106" maps to "0" and "206" maps to "1".
		int[] mapIds = new int[] {
				106, 206, 111, 207, 113, 208, 119, 209, 
				124, 210, 129, 211, 135, 212, 141, 213};
		for (baseIndex = 0; baseIndex < mapIds.length; baseIndex++) {
			this.flagRowByUnitId.put("" + mapIds[baseIndex], "" + baseIndex);
		}
		
		// Two one-shot effects on actions 3 and 4 of the shared action sheet. update hides each
		// after its first full loop, and render draws it at heroHitFxX/Y or heroCritFxX/Y.
		this.heroHitFx = new Animator(GameCanvas.actionSheet, 3, 0);
		this.heroCritFx = new Animator(GameCanvas.actionSheet, 4, 0);
		this.heroHitFxActive = false;
		this.heroCritFxActive = false;
		
		this.endingFlag = false;
	}
	
	/**
	 * These are defaults until loadMap reads the real layer count and size from the map header.
	 */
	public int layerCount = 2;
	public int mapWidth = 60;
	public int mapHeight = 26;
	public int scrollX = 0;
	public int scrollY = 0;
	public int viewWidth;
	public int viewHeight;
	public int halfViewWidth;
	public int halfViewHeight;
	/**
	 * Indexed as tiles[layer][row][column]. Each value is a cell code that render decodes, and
	 * activateTile resets it to 0 once it has fired.
	 */
	public int[][][] tiles;
	public BattleUnit player;
	public RingList actorPool;
	public RingList spritePool;

	/**
	 * rowLists has columnCount (52) entries indexed by scaleDown(y), that is y/3. moveSprite links
	 * only rows from columnStart (36) up, and update spawns units on rows 36..columnMax (51).
	 * render pairs map row j with lists j*2 and j*2+1, so a 26-row map reaches list 51.
	 */
	public int columnCount = 52;
	public int columnStart = 36;
	public int columnMax = this.columnCount - 1;
	public ListNode[] rowLists;
	
	/**
	 * Filled by loadMap. waveIndex selects the entry matched by activateTile, spawnedCount counts
	 * the units placed for it, and spawnX is the x of the wave cell.
	 */
	public Wave[] waves;
	
	public boolean spawning;
	public int waveIndex;
	public int spawnedCount;
	public int spawnX;
	/**
	 * scrollDelta is the lag between camera and player during the scroll that follows a wave in
	 * update. waveStarted is set once a wave is fully spawned and no actor is left.
	 */
	public int scrollDelta = 0;
	public boolean waveStarted = false;

	/**
	 * tileInfos holds source rectangles for scenery codes. tileImage is drawn whole for backdrop
	 * ids, and foreImage is cut into regions for the rest.
	 */
	public TileIcon[] tileInfos;
	public Image tileImage;
	public Image foreImage;
	
	/**
	 * Filled by loadRoles: the first maps a role id string to its unit-type index, the second to
	 * the index in BattleUnit.animations chosen for that role.
	 */
	public Hashtable idToIndex;
	public Hashtable idToLevel;
	
	/**
	 * Scratch arrays written by sortUnique: the ids in ascending order and the original position
	 * of each.
	 */
	public int[] sortedIds;
	public int[] sortedIndex;
	
	public int[] expTable;
	
	/**
	 * The hero's five stat totals after equipment and pot bonuses, rebuilt by initPlayerStats.
	 */
	public int[] statValues;
	
	public int[] recordCounts;
	
	public int[][] levelUpGains;
	
	/**
	 * One entry per scenario id of the current map, in the order the map lists them; update walks
	 * them by sceneIndex.
	 */
	public HeroData[] scenarios;
	
	/**
	 * Scene playback state: scenePending while a sequence runs, sceneIndex for the current step,
	 * sceneStartTime for its start, waitingDialog while a dialog step shows, and sceneCleared,
	 * which update reads to end a dialog step early.
	 */
	public boolean scenePending;
	public int sceneIndex;
	public long sceneStartTime;
	public boolean waitingDialog;
	public boolean sceneCleared;
	
	/**
	 * eventCount is the number of steps played so far and eventTotal the number of steps in the
	 * sequence, taken from scenarioText.
	 */
	public int eventCount;
	public int eventTotal;
	
	/**
	 * Maps a scenario id string to a step-count string, both read from the map.
	 */
	public Hashtable scenarioText;
	
	public Font font;
	public int fontHeight;
	public int offsetX;
	public int offsetY;
	/**
	 * idle is true when no actor is linked in actorPool. ended stops onFinish from running twice
	 * until unload resets it.
	 */
	public boolean idle;
	public boolean ended;
	
	public boolean endingFlag;
	
	public boolean spareFlag;
	
	/**
	 * Index of the current area. It names the mini.sprites resources in loadMap and selects the
	 * recordCounts entry in onFinish.
	 */
	public int currentSlot;
	
	/**
	 * Six Prefetchers and six BattleUnits created by createPools and wrapped in spritePool and
	 * actorPool.
	 */
	public Prefetcher[] spritePoolNodes;
	
	public BattleUnit[] unitPool;
	
	public int stage;
	
	public int dialogFlag;
	
	public boolean started;
	
	/**
	 * Byte flags kept in the save, shaped and keyed in the constructor.
	 */
	public byte[][] flags;
	
	public Hashtable flagRowByUnitId;

	/**
	 * The mini-sprite atlas and its three animators, used by render for effect cells with codes
	 * 2001..2003.
	 */
	public AnimationSet atlas;
	public Animator[] anims;
	public boolean heroHitFxActive;
	public Animator heroHitFx;
	public int heroHitFxX;
	public int heroHitFxY;
	public boolean heroCritFxActive;
	public Animator heroCritFx;
	public int heroCritFxX;
	public int heroCritFxY;

	// Each method runs only while its value matches the launcher's table entry of the same index.
	public static int checkValue8 = 8696;
	public static int checkValue9 = 26903;
	public static int checkValue10 = 39450;
	public static int checkValue11 = 34975;
	public static int checkValue12 = 64915;
	public static int checkValue13 = 12215;
	
	/**
	 * Reads two bytes as an unsigned little-endian 16-bit value. Negative Java bytes are raised by
	 * 256 first, so {52, 1} gives 1*256+52 = 308 and {-1, -1} gives 65535.
	 */
	public int readShort(byte[] value) {
		if (checkValue9 != Launcher.checkValues[9]) {
			return 0;
		}
		int lower = value[0];
		int upper = value[1];
		if (lower < 0) {
			lower = lower + 256;
		}
		if (upper < 0) {
			upper = upper + 256;
		}
		return upper * 256 + lower;
	}
	
	/**
	 * A plain Integer.parseInt: the text must already be trimmed digits, or a
	 * NumberFormatException is thrown. The text loaders catch only IOException, so it reaches
	 * their callers.
	 */
	public int parseIntSafe(String value) {
		if (checkValue8 != Launcher.checkValues[8]) {
			return 0;
		}
		return Integer.parseInt(value);
	}
	
	/**
	 * Collects bytes until stopByte and returns them without it, casting each byte straight to a
	 * char with no charset decoding. Returns null if the stream ends first or throws. stream.read
	 * yields 0..255, so a stopByte above 127 (negative as a byte) can never match.
	 */
	public String readUntil(InputStream stream, byte stopByte) {
		if (checkValue10 != Launcher.checkValues[10]) {
			return null;
		}
		try {
			StringBuffer buf = new StringBuffer();
			int current = stream.read();
			while (current != -1) {
				if (current == stopByte) {
					return buf.toString();
				}
				buf.append((char)current);
				current = stream.read();
			}
			return null;
		} catch (IOException ex) {
			System.out.println("IOException: " + ex);
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Scans for a marker, then reads the map as little-endian shorts in this order: layer count,
	 * width, height, tile ids, role ids, waves of seven shorts, scenario ids, scene step counts,
	 * and finally one short per cell, layer by layer and row by row. Each id list goes to
	 * loadTiles, loadRoles or loadScenarios as soon as it is read, so role data exists before
	 * anything places units. Any exception is printed, and the method returns with whatever state
	 * was set so far.
	 */
	public void loadMap(String fileName) {
		if (checkValue8 != Launcher.checkValues[8]) {
			return;
		}
		try {
			InputStream base = this.getClass().getResourceAsStream(fileName);
			int current;
			String text = "AreaIndication";
			boolean markerFound = false;
			
			current = base.read();
			// The marker is byte 33 followed by text up to byte 126 that equals "AreaIndication"
			// ignoring case; the header starts right after that terminator. If the stream ends
			// first, the load is abandoned by the exception path.
			while (current != -1 && !markerFound) {
				if (current == 33
						&& this.readUntil(base, (byte)126).toLowerCase().equals(
								text.toLowerCase())) {
					markerFound = true;
				}
				if (!markerFound) {
					current = base.read();
				}
			}
			if (current == -1) {
				throw new Exception("Unknown map: " + fileName);
			}
			
			byte[] b = new byte[2];
			
			base.read(b);	// Layer Count
			this.layerCount = this.readShort(b);
			base.read(b);	// Map Width
			this.mapWidth = this.readShort(b);
			base.read(b);	// Map Height
			this.mapHeight = this.readShort(b);
			
			// The array is freshly allocated, so any cell not read below stays 0, which means
			// empty.
			this.tiles = new int[this.layerCount][this.mapHeight][this.mapWidth];
			
			int tileCount = 0;
			base.read(b);
			tileCount = this.readShort(b);
			
			int i, j, k;
			
			int[] tileIds = new int[tileCount];
			for (i = 0; i < tileCount; i++) {
				base.read(b);
				tileIds[i] = this.readShort(b);
			}

			// The last tile id is not a tile; loadTiles uses it only to name the image files.
			this.loadTiles(tileIds);
			
			int roleCount = 0;
			base.read(b);
			roleCount = this.readShort(b);
			
			int[] roleIds = new int[roleCount];
			for (i = 0; i < roleCount; i++) {
				base.read(b);
				roleIds[i] = this.readShort(b);
			}

			this.loadRoles(roleIds);
			
			// Each wave is seven shorts: the cell code that starts it, the spawn offset, the cap
			// on live units (count), the total to spawn, and three unit types that update picks
			// from at random.
			int waveCount;
			base.read(b);		// Wave Count
			waveCount = this.readShort(b);
			this.waves = new Wave[waveCount];
			for (j = 0; j < waveCount; j++) {
				this.waves[j] = new Wave();
				base.read(b);
				this.waves[j].tileId = this.readShort(b);
				base.read(b);
				this.waves[j].offset = this.readShort(b);
				base.read(b);
				this.waves[j].count = this.readShort(b);
				base.read(b);
				this.waves[j].total = this.readShort(b);
				for (k = 0; k < 3; k++) {
					base.read(b);
					this.waves[j].types[k] = this.readShort(b);
				}
			}
			
			int scenarioCount = 0;
			base.read(b);
			scenarioCount = this.readShort(b);
			
			int[] scenarioIds = new int[scenarioCount];
			for ( i = 0; i < scenarioCount; i++) {
				base.read(b);
				scenarioIds[i] = this.readShort(b);
			}

			this.loadScenarios(scenarioIds);
			
			this.scenarioText = null;
			this.scenarioText = new Hashtable();
			
			// Pairs of (scenario id, step count). activateTile and onFinish look up the count to
			// learn how many consecutive scenarios form one sequence.
			int intCount = 0;
			base.read(b);
			intCount = this.readShort(b);
			int sceneId;
			int stepCount;
			for (i = 0; i < intCount; i++) {
				base.read(b);
				sceneId = this.readShort(b);
				base.read(b);
				stepCount = this.readShort(b);
				this.scenarioText.put("" + sceneId, "" + stepCount);
			}
			
			int c = 0;
			
			// read returns -1 at the end of the stream, so cells past the end keep 0; otherwise
			// the two bytes are the cell code.
			for (i = 0; i < this.layerCount; i++) {
				for (j = 0; j < this.mapHeight; j++) {
					for (k = 0; k < this.mapWidth; k++) {
						c = base.read(b);
						if (c > 0) {
							c = this.readShort(b);
							this.tiles[i][j][k] = c;
						}
					}
				}
			}
			base.close();
			
			// The slot number is 1-based and padded to two digits: currentSlot 0 loads
			// mini.sprites.01.png and .bin, and currentSlot 9 loads mini.sprites.10.
			String prefix = "";
			if (this.currentSlot < 9) {
				prefix = "0";
			}
			
			fileName = "/images/mini.sprites." + prefix
					+ (this.currentSlot + 1) + ".png";
			String dataFileName = "/data/mini.sprites." + prefix
					+ (this.currentSlot + 1) + ".bin";
			
			// Three actions with one Animator each. render draws anims[n-1] for effect code
			// 2000+n, and update advances all three every frame.
			this.atlas = new AnimationSet(
					fileName, dataFileName, 1, 1, 3);
			this.anims = new Animator[3];
			for (i = 0; i < 3; i++) {
				this.anims[i] = new Animator(this.atlas, i, 0);
			}
		} catch (Exception ex) {
			System.out.println("Exception: " + ex);
			ex.printStackTrace();
		}
		
	}

	/**
	 * Uses the last id only for the image names, padded to two digits (5 gives tile.05.png and
	 * fore.05.png), and makes one TileIcon per remaining id. For each id it scans /data/scenes.txt
	 * forward: a line ending in '>' opens a block, the next line is the block's id, and a matching
	 * block supplies srcX, srcY, srcW, srcH and one ignored number. The stream is never rewound,
	 * so ids must appear in the file in tileIds order; an out-of-order id runs the scan to the end
	 * and leaves later entries at defaults.
	 */
	public void loadTiles(int[] tileIds) {
		if (checkValue9 != Launcher.checkValues[9]) {
			return;
		}
		try {
			String fileName;
			int lastTile = tileIds[tileIds.length - 1];
			String num = "";
			if (lastTile < 10) {
				num = "0";
			}
			
			fileName = "/images/tile." + num + lastTile + ".png";
			this.tileImage = Image.createImage(fileName);
			fileName = "/images/fore." + num + lastTile + ".png";
			this.foreImage = Image.createImage(fileName);

			this.tileInfos = new TileIcon[tileIds.length - 1];
			int k;
			for (k = 0; k < this.tileInfos.length; k++) {
				this.tileInfos[k] = new TileIcon();
			}

			InputStream base = this.getClass().getResourceAsStream(
					"/data/scenes.txt");
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			
			int i, c;
			byte[] bs;
			String tmp;

			boolean readBlock, nameNext, sceneMatched, linesDone;
			int lines;
			
			for (k = 0; k < tileIds.length - 1; k++) {
				this.tileInfos[k].tileId = tileIds[k];
				
				readBlock = false;
				nameNext = false;
				sceneMatched = false;
				lines = 0;
				linesDone = false;
		
				// Lines end at byte 10, and trim drops a trailing CR. A final line with no newline
				// is never processed, because the inner loop reaches -1 with linesDone still
				// false.
				while (!readBlock) {
					linesDone = false;
					c = base.read();
					while (c != -1) {
						if ((byte)c == 10) {
							linesDone = true;
							break;
						}
						buf.write(c);
						c = base.read();
					}
					
					if (linesDone) {
						bs = buf.toByteArray();
						tmp = new String(bs, "UTF-8");
						tmp = tmp.trim();
						
						if (tmp.endsWith(">")) {
							
							nameNext = true;

						} else if (nameNext == true) {
							
							nameNext = false;
							if (tileIds[k] == this.parseIntSafe(tmp)) {
								sceneMatched = true;
							}
							
						} else if (sceneMatched) {
							
							if (lines == 0) {
								this.tileInfos[k].srcX = this.parseIntSafe(tmp);
								lines++;
							} else if (lines == 1) {
								this.tileInfos[k].srcY = this.parseIntSafe(tmp);
								lines++;
							} else if (lines == 2) {
								this.tileInfos[k].srcW = this.parseIntSafe(tmp);
								lines++;
							} else if (lines == 3) {
								this.tileInfos[k].srcH = this.parseIntSafe(tmp);
								lines++;
							} else if (lines == 4) {
								i = this.parseIntSafe(tmp);
								readBlock = true;
							}
							
						}
						
						buf.reset();
					} else {
						readBlock = true;
					}
					
				}
				
			}
			

			buf.close();
			base.close();
			
		} catch (IOException ex) {
			System.out.println("IOException: " + ex);
			ex.printStackTrace();
		}
	}
	
	/**
	 * Reads one block per role id from /data/roles.txt, in file order, filling
	 * BattleUnit.unitTypes and loading animation sheets. Non-hero roles take type indices 1, 2,
	 * ... in order of appearance; a hero id keeps the current index, which is 0 when it comes
	 * first. A block has 17 scalar lines, an equipment list and an ability list, and ends with one
	 * extra line that triggers loadEquipment and loadSkills for the role. The shared stream is not
	 * rewound, so roles must be listed in file order.
	 */
	public void loadRoles(int[] roleIds) {
		
		if (checkValue11 != Launcher.checkValues[11]) {
			return;
		}
		try {
			// Keeps unitTypes[0] and replaces the rest, so the hero's stats survive while enemy
			// types are rebuilt; a single-role list leaves every type untouched.
			if (roleIds.length > 1) {
				for (int m = 1; m < BattleUnit.unitTypes.length; m++) {
					BattleUnit.unitTypes[m] = null;
					BattleUnit.unitTypes[m] = new GameData();
				}
			}
		
			InputStream base = this.getClass().getResourceAsStream(
					"/data/roles.txt");
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			int roleCount = 0;
			int unitTypeIndex = 0;
			
			int j, c;
			byte[] bs;
			String tmp;
			
			boolean readBlock, nameNext, roleMatched, linesDone;
			int lines, entryIndex;
			
			int fw = 0;
			int fh = 0;
			
			boolean transform;
			int len = 0;
			int alen = 0;
			String fName = "";
			String dataFileName = "";
			boolean animLoaded = false;
			int[] slots;
			int[] dropChances;
			int[] abilities;

			String[] lastFileNames = new String[roleIds.length];
			
			for (j = 0; j < roleIds.length; j++) {
				readBlock = false;
				nameNext = false;
				roleMatched = false;
				lines = 0;
				entryIndex = 0;
				fw = 0;
				fh = 0;
				len = 0;
				alen = 0;
				slots = null;
				dropChances = null;
				abilities = null;
				fName = "";
				dataFileName = "";
				animLoaded = false;
				
				linesDone = false;
		
				while (!readBlock) {
					linesDone = false;
					c = base.read();
					while (c != -1) {
						if ((byte)c == 10) {
							linesDone = true;
							break;
						}
						buf.write(c);
						c = base.read();
					}
					
					if (linesDone) {
						bs = buf.toByteArray();
						tmp = new String(bs, "UTF-8");
						tmp = tmp.trim();
						
						if (tmp.endsWith(">")) {
							//Starting to read one Unit Type.
							nameNext = true;
						} else if (nameNext == true) {
							nameNext = false;
							
							if (roleIds[j] == this.parseIntSafe(tmp)) {
							//Jump into a role according to its id.
								roleMatched = true;
							}
						} else if (roleMatched) {
							//Data Loading stage for current unit type starts.
							
							if (lines == 0) {
								fName = tmp;
								lastFileNames[j] = tmp;
								if (this.isHeroId(
										roleIds[j])) {
									animLoaded = true;
								}
								if (!this.isHeroId(
										roleIds[j])) {
									unitTypeIndex++;
								}
								// A new animation sheet is needed when the sheet file changes.
								if ((j == 0 && roleIds.length > 1)
										|| (j > 0 && !lastFileNames[j]
												.equals(
														lastFileNames[j - 1]))) {
									roleCount++;
									animLoaded = true;
								}
								// Ids 206 and 211 reset the animation index to 0 and load no sheet
								// of their own, even when their file differs.
								if (roleIds[j] == 206
										|| roleIds[j] == 211) {
									roleCount = 0;
									animLoaded = false;
								}
								// Worked case, roles 2, 110 and 120 using sheets A, B, B. Role 2
								// is first of several, so roleCount becomes 1 and the hero keeps
								// type 0. Role 110 changes sheet, giving roleCount 2 and type 1.
								// Role 120 shares B, so it keeps roleCount 2 with animLoaded false
								// and takes type 2.
								this.idToIndex.put("" + roleIds[j],
										"" + unitTypeIndex);
								this.idToLevel.put("" + roleIds[j],
										"" + roleCount);
							
								lines++;
							}
							else if (lines == 1) {
								dataFileName = tmp;
								lines++;
							} else if (lines == 2) {
								fw = this.parseIntSafe(tmp);
								BattleUnit.unitTypes[unitTypeIndex].frameWidth =
										fw;
								lines++;
							} else if (lines == 3) {
								fh = this.parseIntSafe(tmp);
								BattleUnit.unitTypes[unitTypeIndex].frameHeight =
										fh;
								lines++;
							} else if (lines == 4) {
								this.parseIntSafe(tmp);
								lines++;
							} else if (lines == 5) {
								transform = (this.parseIntSafe(tmp) == 1);
								// A sheet is built only when this role starts a new sheet and that
								// animations slot is still empty, so roles sharing a sheet reuse
								// one AnimationSet. roleCount indexes a six-slot array, so at most
								// five sheet changes fit.
								if (animLoaded && BattleUnit.animations[roleCount] == null) {
									BattleUnit.animations[roleCount] =
											new AnimationSet(fName,
													dataFileName, fw, fh, 12);
								}
								lines++;
							} else if (lines == 6) {
								BattleUnit.unitTypes[unitTypeIndex].level =
										this.parseIntSafe(tmp);
								lines++;
							} else if (lines == 7) {
								BattleUnit.unitTypes[unitTypeIndex].exp =
										this.parseIntSafe(tmp);
								lines++;
							} else if (lines == 8) {
								BattleUnit.unitTypes[unitTypeIndex].strength =
										this.parseIntSafe(tmp);
								lines++;
							} // Strength.
							else if (lines == 9) {
								BattleUnit.unitTypes[unitTypeIndex].agility =
										this.parseIntSafe(tmp);
								lines++;
							} // Agility.
							else if (lines == 10) {
								BattleUnit.unitTypes[unitTypeIndex].intelligence =
										this.parseIntSafe(tmp);
								lines++;
							} // Intelligence.
							else if (lines == 11) {
								BattleUnit.unitTypes[unitTypeIndex].vitality =
										this.parseIntSafe(tmp);
								lines++;
							} // Vitality.
							else if (lines == 12) {
								BattleUnit.unitTypes[unitTypeIndex].wisdom =
										this.parseIntSafe(tmp);
								lines++;
							} // Wisdom.
							else if (lines == 13) {
								BattleUnit.unitTypes[unitTypeIndex].gold =
										this.parseIntSafe(tmp);
								lines++;
							} // Gold.
							else if (lines == 14) {
								BattleUnit.unitTypes[unitTypeIndex].rankCode =
										this.parseIntSafe(tmp);
								lines++;
							} // Rank code.
							else if (lines == 15) {
								BattleUnit.unitTypes[unitTypeIndex].walkSpeedX =
										this.parseIntSafe(tmp);
								lines++;
							} // Move step x.
							else if (lines == 16) {
								BattleUnit.unitTypes[unitTypeIndex].walkSpeedY =
										this.parseIntSafe(tmp);
								lines++;
							} // Move step y.
							else if (lines == 17) {
								// alen is the number of equipment entries. Heroes list one item id
								// per line; other roles list pairs of item id and drop chance, so
								// an enemy with alen 2 reads id, chance, id, chance before the
								// ability count.
								entryIndex = 0;
								alen = this.parseIntSafe(tmp);
								if (alen > 0) {
									slots = new int[alen];
									if (!this.isHeroId(
											roleIds[j])) {
										dropChances = new int[alen];
									}
								}
								lines++;
							}
							else if (lines == 18) {
								// Once all entries are read, this branch takes the next line as
								// the ability count; with alen 0 that is the very next line.
								len = alen;
								if (!this.isHeroId(
										roleIds[j])) {
									len = alen * 2;
								}
								if (entryIndex < len) {
									if (!this.isHeroId(
											roleIds[j])) {
										if (entryIndex % 2 == 0) {
											slots[entryIndex / 2] =
													this.parseIntSafe(tmp);
										} else {
											dropChances[entryIndex / 2] =
													this.parseIntSafe(tmp);
										}
									} else {
										slots[entryIndex] =
												this.parseIntSafe(tmp);
									}
									entryIndex++;
								} else {
									entryIndex = 0;
									alen = this.parseIntSafe(tmp);
									if (alen > 0) {
										abilities = new int[alen];
									}
									lines++;
								}
							} else if (lines == 19) {
								// After the last ability, one more line is consumed without
								// parsing and triggers loading. With no abilities, that line
								// directly follows the ability count.
								if (entryIndex < alen) {
									abilities[entryIndex] =
											this.parseIntSafe(tmp);
									entryIndex++;
								} else {
									this.loadEquipment(
											roleIds[j], slots, dropChances);
									this.loadSkills(roleIds[j],
											abilities);
									readBlock = true;
								}
							}
							
						}
						
						buf.reset();
					} else {
						readBlock = true;
					}
					
				}
				
			}
			
			buf.close();
			base.close();
		} catch (IOException ex) {
			System.out.println("IOException: " + ex);
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Turns item ids into TileIcons by scanning /data/items.txt. The ids are first sorted
	 * ascending by sortUnique, so one forward pass finds them all as long as the file lists items
	 * in ascending id order; each TileIcon still lands at its id's original position. With roleId
	 * 0 the array goes back to the caller; otherwise it replaces the slots of the role's unit type
	 * and null is returned. slots is consumed (every entry set to -1), and positions holding id 0
	 * get an empty TileIcon.
	 */
	public TileIcon[] loadEquipment(int roleId, int[] slots, int[] dropChances) {
		if (checkValue9 != Launcher.checkValues[9]) {
			return null;
		}
		try {
			if (slots == null) {
				return null;
			}
			
			this.sortedIds = null;
			this.sortedIds = new int[slots.length];
			this.sortedIndex = null;
			this.sortedIndex = new int[slots.length];
			
			this.sortUnique(slots);
			
			TileIcon[] runtimeSlots = new TileIcon[slots.length];
			int j;
			for (j = 0; j < runtimeSlots.length; j++) {
				runtimeSlots[j] = new TileIcon();
			}

			int typeIndex = 0;
			
			// roleId must already be in idToIndex, as loadRoles sets it, or parseInt of the null
			// lookup throws NumberFormatException.
			if (roleId != 0) {
				typeIndex = Integer.parseInt((String)
						this.idToIndex.get("" + roleId));
				if (BattleUnit.unitTypes[typeIndex].slots != null) {
					for (j = 0; j < BattleUnit.unitTypes[typeIndex].slots.length; j++) {
						BattleUnit.unitTypes[typeIndex].slots[j] = null;
					}
					BattleUnit.unitTypes[typeIndex].slots = null;
					BattleUnit.unitTypes[typeIndex].animator = null;
				}
				BattleUnit.unitTypes[typeIndex].slots = new TileIcon[slots.length];
				BattleUnit.unitTypes[typeIndex].animator = new Animator(
						GameData.itemAnims, 0, 0);
			}
			
			InputStream base = this.getClass().getResourceAsStream(
					"/data/items.txt");
			ByteArrayOutputStream buf = new ByteArrayOutputStream();

			int c, itemIndex;
			byte[] bs;
			String tmp;
			
			boolean readBlock, nameNext, itemMatched, linesDone;
			int lines;
			
			for (j = 0; j < this.sortedIds.length; j++) {
				
				itemIndex = this.sortedIndex[j];

				runtimeSlots[itemIndex].itemId = this.sortedIds[j];
				
				if (this.sortedIds[j] != 0) {
				
					readBlock = false;
					nameNext = false;
					itemMatched = false;
					lines = 0;
					linesDone = false;
			
					while (!readBlock) {
						linesDone = false;
						c = base.read();
						while (c != -1) {
							if ((byte)c == 10) {
								linesDone = true;
								break;
							}
							buf.write(c);
							c = base.read();
						}
						
						if (linesDone) {
							bs = buf.toByteArray();
							tmp = new String(bs, "UTF-8");
							tmp = tmp.trim();
							
							if (tmp.endsWith(">")) {
								
								nameNext = true;
								
							} else if (nameNext == true) {
								
								nameNext = false;
								if (this.sortedIds[j] == this.parseIntSafe(tmp)) {
									itemMatched = true;
								}
								
							} else if (itemMatched) {
								
								if (lines == 0) {
									runtimeSlots[itemIndex].name = tmp;
									
									lines++;
								} else if (lines == 1) {
									// Two text parts separated by ';'; the line must contain ';',
									// or indexOf gives -1 and substring throws.
									runtimeSlots[itemIndex].parts[0] =
											tmp.substring(0,tmp.indexOf(';')).trim();
									runtimeSlots[itemIndex].parts[1] =
											tmp.substring(tmp.indexOf(';') + 1).trim();
									lines++;
								} else if (lines == 2) {
									// Up to two bonuses in the form "stat+value;stat+value", and
									// either side may be empty. "0+5;3+2" stores
									// {"0":"5","3":"2"}, which initPlayerStats adds as +5 to
									// statValues[0] and +2 to statValues[3].
									String firstBonus = tmp.substring(0,tmp.indexOf(';')).trim();
									String secondBonus = tmp.substring(tmp.indexOf(';') + 1).trim();
									if (!firstBonus.equals("")) {
										String categoryId = firstBonus.substring(0,firstBonus.indexOf('+')).trim();
										String categoryValue = firstBonus.substring(firstBonus.indexOf('+') + 1).trim();
										runtimeSlots[itemIndex].attributes.put(categoryId, categoryValue);
									}
									if (!secondBonus.equals("")) {
										String categoryId = secondBonus.substring(0,secondBonus.indexOf('+')).trim();
										String categoryValue = secondBonus.substring(secondBonus.indexOf('+') + 1).trim();
										runtimeSlots[itemIndex].attributes.put(categoryId, categoryValue);
									}
									lines++;
								} else if (lines == 3) {
									// The first field goes to values[1] and the second to
									// values[0]; an empty field leaves its entry unchanged.
									String buyText = tmp.substring(0,tmp.indexOf(';')).trim();
									String sellText = tmp.substring(tmp.indexOf(';') + 1).trim();
									if (!buyText.equals("")) {
										runtimeSlots[itemIndex].values[1] =
												this.parseIntSafe(buyText);
									}
									if (!sellText.equals("")) {
										runtimeSlots[itemIndex].values[0] =
												this.parseIntSafe(sellText);
									}
									lines++;
								} else if (lines == 4) {
									runtimeSlots[itemIndex].setId =
											this.parseIntSafe(tmp);
									lines++;
								} else if (lines == 5) {
									runtimeSlots[itemIndex].iconFrame =
											this.parseIntSafe(tmp);
									lines++;
								} else if (lines == 6) {
									// This last numeric line is ignored; the drop chance comes
									// from the role's list at the item's original position.
									this.parseIntSafe(tmp);
									if (dropChances != null) {
										runtimeSlots[itemIndex].chance = dropChances[itemIndex];
									}
									readBlock = true;
									
									// Equal ids that follow share the same slot object.
									int k = j + 1;

									while (k < this.sortedIds.length
											&& this.sortedIds[k] == this.sortedIds[j]) {
										j++;
										runtimeSlots[this.sortedIndex[k]]
												= runtimeSlots[itemIndex];
										k++;
									}
									
								}
								
							}
							
							buf.reset();
						} else {
							readBlock = true;
						}
						
					}
				}
			}
			

			buf.close();
			base.close();
		
			if (roleId == 0) {
				return runtimeSlots;
			}
			
			for (j = 0; j < runtimeSlots.length; j++) {
				BattleUnit.unitTypes[typeIndex].slots[j] = runtimeSlots[j];
				runtimeSlots[j] = null;
			}

		} catch (IOException ex) {
			System.out.println("IOException: " + ex);
			ex.printStackTrace();
			return null;
		}
		
		return null;
	}
	
	/**
	 * Rebuilds the Skill array of roleId's unit type with one Skill per ability id and fills each
	 * from its block in /data/skills.txt, scanned forward once, so ids must follow the file's
	 * order; applyPotions sorts its list ascending before calling. Zero ids are skipped and keep
	 * an empty Skill. A block has 13 numeric lines, and ten more that describe a projectile sprite
	 * and its motion when followUp is positive. For non-hero roles, the first three skills are
	 * then ordered by aiReach, largest first.
	 */
	public void loadSkills(int roleId, int[] abilities) {
		if (checkValue10 != Launcher.checkValues[10]) {
			return;
		}
		try {
			if (abilities == null) {
				return;
			}
			
			int typeIndex = Integer.parseInt((String)
					this.idToIndex.get("" + roleId));

			int i, j, c;
			
			if (BattleUnit.unitTypes[typeIndex].skills != null) {
				for (i = 0; i < BattleUnit.unitTypes[typeIndex].skills.length; i++) {
					BattleUnit.unitTypes[typeIndex].skills[i] = null;
				}
				BattleUnit.unitTypes[typeIndex].skills = null;
				BattleUnit.unitTypes[typeIndex].skillKeys = null;
			}
			BattleUnit.unitTypes[typeIndex].skills = new Skill[abilities.length];
			for (i = 0; i < abilities.length; i++) {
				BattleUnit.unitTypes[typeIndex].skills[i] = new Skill();
			}
			BattleUnit.unitTypes[typeIndex].skillKeys = new Hashtable();
			
			InputStream base = this.getClass().getResourceAsStream(
					"/data/skills.txt");
			ByteArrayOutputStream buf = new ByteArrayOutputStream();

			boolean readBlock, nameNext, skillMatched, linesDone;
			int lines;
			
			byte[] bs;
			String tmp;
			
			for (j = 0; j < abilities.length; j++) {
				
				if (abilities[j] == 0) {
					continue;
				}
				
				BattleUnit.unitTypes[typeIndex].skills[j].id = abilities[j];
				
				readBlock = false;
				nameNext = false;
				skillMatched = false;
				lines = 0;
				linesDone = false;

				String imgPath = "";
				String dataFile = "";
				
				int skillId;
		
				while (!readBlock) {
					linesDone = false;
					c = base.read();
					while (c != -1) {
						if ((byte)c == 10) {
							linesDone = true;
							break;
						}
						buf.write(c);
						c = base.read();
					}
					
					if (linesDone) {
						bs = buf.toByteArray();
						tmp = new String(bs, "UTF-8");
						tmp = tmp.trim();
						
						if (tmp.endsWith(">")) {
							
							nameNext = true;
							
						} else if (nameNext == true) {
							
							nameNext = false;
							skillId = this.parseIntSafe(tmp);

							// A repeated id ends its scan at once: skillKeys already maps that id
							// text to the first position, so the later Skill keeps only its id.
							if (abilities[j] == skillId) {
								if (!BattleUnit.unitTypes[typeIndex].skillKeys.containsKey(tmp)) {
									BattleUnit.unitTypes[typeIndex].skillKeys.put(tmp,
											"" + j);
									skillMatched = true;	
								} else {
									// Ignore those repeat skills.
									readBlock = true;
								}
							}
							
						} else if (skillMatched) {
							
							Skill skill = BattleUnit.unitTypes[typeIndex].skills[j];

							if (lines == 0) {
								skill.aiReach =
										this.parseIntSafe(tmp);
								lines++;
							} else if (lines == 1) {
								skill.useChance =
										this.parseIntSafe(tmp);
								lines++;
							} else if (lines == 2) {
								skill.critPercent =
										this.parseIntSafe(tmp);
								lines++;
							} else if (lines == 3) {
								skill.baseDamage =
										this.parseIntSafe(tmp);
								lines++;
							} else if (lines == 4) {
								skill.reactionChance =
										this.parseIntSafe(tmp);
								lines++;
							} else if (lines == 5) {
								skill.staminaCost =
										this.parseIntSafe(tmp);
								lines++;
							} else if (lines == 6) {
								skill.startAnim =
										this.parseIntSafe(tmp);
								lines++;
							} else if (lines == 7) {
								skill.chargeAnim =
										this.parseIntSafe(tmp);
								lines++;
							} else if (lines == 8) {
								skill.branchMode =
										this.parseIntSafe(tmp);
								lines++;
							} else if (lines == 9) {
								skill.stepX =
										this.parseIntSafe(tmp);
								lines++;
							} else if (lines == 10) {
								skill.passive = (this.parseIntSafe(tmp) == 1);
								lines++;
							} else if (lines == 11) {
								skill.cooldownMs =
										this.parseIntSafe(tmp);
								lines++;
							} else if (lines == 12) {
								skill.followUp =
										this.parseIntSafe(tmp);
								// followUp 0 ends the block after 13 lines. A positive value
								// expects an image path, a data file, one ignored number and seven
								// projectile values.
								if (skill.followUp > 0) {
									lines++;
								} else {
									readBlock = true;
								}
							} else if (lines == 13) {
								imgPath = tmp;
								lines++;
							} else if (lines == 14) {
								dataFile = tmp;
								lines++;
							} else if (lines == 15) {
								this.parseIntSafe(tmp);
								skill.sprite = new AnimationSet(imgPath, dataFile,
										0, 0, 1);
								lines++;
							} else if (lines == 16) {
								skill.projStartX = this.parseIntSafe(tmp);
								lines++;
							} else if (lines == 17) {
								skill.projSpeed =
										this.parseIntSafe(tmp);
								lines++;
							} else if (lines == 18) {
								skill.projStartY =
										this.parseIntSafe(tmp);
								lines++;
							} else if (lines == 19) {
								skill.projEndX =
										this.parseIntSafe(tmp);
								lines++;
							} else if (lines == 20) {
								skill.projEndY =
										this.parseIntSafe(tmp);
								lines++;
							} else if (lines == 21) {
								skill.projTime =
										this.parseIntSafe(tmp);
								lines++;
							} else if (lines == 22) {
								skill.projLife =
										this.parseIntSafe(tmp);
								readBlock = true;
							}
							
						}
						
						buf.reset();
					} else {
						readBlock = true;
					}
					
				}
			}

			buf.close();
			base.close();

			if (!this.isHeroId(roleId)) {
				int skillsLen = BattleUnit.unitTypes[typeIndex].skills.length;
			
				// Three compare-and-swap steps sort up to three skills by aiReach in descending
				// order: {10, 40, 25} becomes {40, 10, 25} and then {40, 25, 10}. Skills past
				// index 2 keep their order.
				if (skillsLen > 1) {
					if (BattleUnit.unitTypes[typeIndex].skills[0].aiReach
							< BattleUnit.unitTypes[typeIndex].skills[1].aiReach) {
						Skill lowerSkill =
								BattleUnit.unitTypes[typeIndex].skills[0];
						BattleUnit.unitTypes[typeIndex].skills[0] =
								BattleUnit.unitTypes[typeIndex].skills[1];
						BattleUnit.unitTypes[typeIndex].skills[1] = lowerSkill;
					}
					if (skillsLen > 2) {
						if (BattleUnit.unitTypes[typeIndex].skills[0].aiReach
								< BattleUnit.unitTypes[typeIndex].skills[2].aiReach) {
							Skill lowerSkill =
									BattleUnit.unitTypes[typeIndex].skills[0];
							BattleUnit.unitTypes[typeIndex].skills[0] =
									BattleUnit.unitTypes[typeIndex].skills[2];
							BattleUnit.unitTypes[typeIndex].skills[2] = lowerSkill;
						}
						if (BattleUnit.unitTypes[typeIndex].skills[1].aiReach
								< BattleUnit.unitTypes[typeIndex].skills[2].aiReach) {
							Skill lowerSkill =
									BattleUnit.unitTypes[typeIndex].skills[1];
							BattleUnit.unitTypes[typeIndex].skills[1] =
									BattleUnit.unitTypes[typeIndex].skills[2];
							BattleUnit.unitTypes[typeIndex].skills[2] = lowerSkill;
						}
					}
				}

				buf = null;
			}

		} catch (IOException ex) {
			System.out.println("IOException: " + ex);
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Reads up to 20 node blocks from /data/pot.nodes.txt, in order. A block whose id is 0 ends
	 * that node's read and leaves it at defaults. Otherwise nodeIndexById maps the id text to the
	 * table's current size, which equals the node's position as long as no earlier node was
	 * skipped. After the id come the name count, the names, cost, prerequisite, required total
	 * level, kind, maxTier and tier.
	 */
	public void loadPotNodes() {
		if (checkValue10 != Launcher.checkValues[10]) {
			return;
		}
		try {
			InputStream base = this.getClass().getResourceAsStream(
					"/data/pot.nodes.txt");
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			
			int j, c;
			byte[] bs;
			String tmp;
			
			boolean readBlock, nameNext, nodeMatched, linesDone;
			int lines, nameIndex, nameCount;
			
			for (j = 0; j < GameData.potNodes.length; j++) {
				readBlock = false;
				nameNext = false;
				nodeMatched = false;
				lines = 0;
				nameCount = 0;
				nameIndex = 0;
				
				linesDone = false;
		
				while (!readBlock) {
					linesDone = false;
					c = base.read();
					while (c != -1) {
						if ((byte)c == 10) {
							linesDone = true;
							break;
						}
						buf.write(c);
						c = base.read();
					}
					
					if (linesDone) {
						bs = buf.toByteArray();
						tmp = new String(bs, "UTF-8");
						tmp = tmp.trim();
						
						if (tmp.endsWith(">")) {
							
							nameNext = true;
							
						} else if (nameNext == true) {
							
							nameNext = false;

							int id = this.parseIntSafe(tmp);
							if (id != 0) {

								GameData.potNodes[j].id = id;
								
								String num = Integer.toString(
										GameData.nodeIndexById.size());
								
								GameData.nodeIndexById.put(tmp, num);

								nodeMatched = true;
							} else {
								
								readBlock = true;
							}
							
						} else if (nodeMatched) {
							
							if (lines == 0) {
								nameIndex = 0;
								nameCount = this.parseIntSafe(tmp);
								if (nameCount > 0) {
									GameData.potNodes[j].names = new String[nameCount];
								}
								lines++;
							} else if (lines == 1) {
								// The line after the last name is read here as the cost. names is
								// allocated only for a positive count, so a block needs at least
								// one name. pageCount rounds up: with pageSize 3, seven names give
								// 2 pages plus 1 for the remainder, 3 in all.
								if (nameIndex < nameCount) {
									GameData.potNodes[j].names[nameIndex]
											= tmp;
									nameIndex++;
								} else {
									GameData.potNodes[j].pageIndex = 0;
									GameData.potNodes[j].pageCount
										= GameData.potNodes[j].names.length
												/ GameData.potNodes[j].pageSize;
									if (GameData.potNodes[j].names.length
											% GameData.potNodes[j].pageSize
											> 0) {
										GameData.potNodes[j].pageCount++;
									}

									GameData.potNodes[j].cost =
											this.parseIntSafe(tmp);
									lines++;
								}
							}
							else if (lines == 2) {
								GameData.potNodes[j].prereqNodeId =
										this.parseIntSafe(tmp);
								lines++;
							}
							else if (lines == 3) {
								GameData.potNodes[j].requiredTotalLevel =
										this.parseIntSafe(tmp);
								lines++;
							}
							else if (lines == 4) {
								GameData.potNodes[j].kind =
										this.parseIntSafe(tmp);
								lines++;
							}
							else if (lines == 5) {
								GameData.potNodes[j].maxTier =
										this.parseIntSafe(tmp);
								lines++;
							}
							else if (lines == 6) {
								GameData.potNodes[j].tier =
										this.parseIntSafe(tmp);
								readBlock = true;
							}
							
						}
						
						buf.reset();
					} else {
						readBlock = true;
					}
					
				}
				
			}
			

			buf.close();
			base.close();
		
		} catch (IOException ex) {
			System.out.println("IOException: " + ex);
			ex.printStackTrace();
		}

	}
	
	/**
	 * Builds one HeroData per id and fills it from /data/scenarioes.txt with the same forward-only
	 * block scan: actor id, actor state, two texts split at ';', facing, move direction and
	 * duration. update plays the entries in array order.
	 */
	public void loadScenarios(int[] scenarioIds) {
		if (checkValue11 != Launcher.checkValues[11]) {
			return;
		}
		try {
			this.scenarios = new HeroData[scenarioIds.length];
			int j;
			for (j = 0; j < this.scenarios.length; j++) {
				this.scenarios[j] = new HeroData();
			}
			
			InputStream base = this.getClass().getResourceAsStream(
					"/data/scenarioes.txt");
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			
			int c;
			byte[] bs;
			String tmp;
			
			boolean readBlock, nameNext, sceneMatched, linesDone;
			int lines;
			
			for (j = 0; j < scenarioIds.length; j++) {
				this.scenarios[j].sceneId = scenarioIds[j];
				
				readBlock = false;
				nameNext = false;
				sceneMatched = false;
				lines = 0;
				linesDone = false;
		
				while (!readBlock) {
					linesDone = false;
					c = base.read();
					while (c != -1) {
						if ((byte)c == 10) {
							linesDone = true;
							break;
						}
						buf.write(c);
						c = base.read();
					}
					
					if (linesDone) {
						bs = buf.toByteArray();
						tmp = new String(bs, "UTF-8");
						tmp = tmp.trim();
						
						if (tmp.endsWith(">")) {
							
							nameNext = true;
							
						} else if (nameNext == true) {
							
							nameNext = false;
							if (scenarioIds[j] == this.parseIntSafe(tmp)) {
								sceneMatched = true;
							}
							
						} else if (sceneMatched) {
							
							if (lines == 0) {
								this.scenarios[j].actorId =
										this.parseIntSafe(tmp);
								lines++;
							} else if (lines == 1) {
								this.scenarios[j].actorState =
										this.parseIntSafe(tmp);
								lines++;
							} else if (lines == 2) {
								this.scenarios[j].texts[0] =
										tmp.substring(0,tmp.indexOf(';')).trim();
								this.scenarios[j].texts[1] =
										tmp.substring(tmp.indexOf(';') + 1).trim();
								lines++;
							} else if (lines == 3) {
								this.scenarios[j].facing =
										(byte)this.parseIntSafe(tmp);
								lines++;
							} else if (lines == 4) {
								this.scenarios[j].moveDirection =
										(byte)this.parseIntSafe(tmp);
								lines++;
							} else if (lines == 5) {
								this.scenarios[j].duration =
										this.parseIntSafe(tmp);
								readBlock = true;
							}
							
						}
						
						buf.reset();
					} else {
						readBlock = true;
					}
					
				}
			}
			

			buf.close();
			base.close();
		
		} catch (IOException ex) {
			System.out.println("IOException: " + ex);
			ex.printStackTrace();
		}

	}
	
	public void sortUnique(int[] slots) {
		if (checkValue13 != Launcher.checkValues[13]) {
			return;
		}
		int index = 0;
		int smallest = -1;
		boolean noneSeen = true;
		
		do {
			smallest = -1;
			noneSeen = true;
			
			for (int j = 0; j < slots.length; j++) {
				if (slots[j] == 0) {
					smallest = 0;
					break;
				}
				if (slots[j] > 0) {
					if (noneSeen) {
						smallest = slots[j];
						noneSeen = false;
					}
					if (smallest > slots[j]) {
						smallest = slots[j];
					}
				}
			}
			if (smallest == -1) {
				break;
			}
			for (int j = 0; j < slots.length; j++) {
				if (slots[j] == smallest) {
					this.sortedIds[index] = smallest;
					this.sortedIndex[index] = j;
					index++;
					slots[j] = -1;
				}
			}
		} while (true);
	}
	
	/**
	 * The right scroll limit in pixels: 16 pixels per column, less 32, so the default 60 columns
	 * give 928.
	 */
	public int maxScrollX() {
		if (checkValue8 != Launcher.checkValues[8]) {
			return 0;
		}
		return this.mapWidth * 16 - 32;
	}
	
	/**
	 * Keeps a sprite in the row list for scaleDown(y + sprite.offset); with offset 5, newY 118
	 * gives row 123/3 = 41. A sprite whose old or new row is below columnStart is left where it
	 * is. Relinking removes the sprite from every list it is found in and appends it at the tail
	 * of the new row. The needsRelink path does this unconditionally, then repairs prev links for
	 * all rows and restarts the spawn timer, so update holds the sprite still for one second.
	 */
	public void moveSprite(ListNode sprite, int oldX, int oldY, int newX, int newY) {
		if (checkValue10 != Launcher.checkValues[10]) {
			return;
		}
		int oldRow = oldY + sprite.offset;
		int newRow = newY + sprite.offset;

		int oldIndex = this.scaleDown(oldRow);
		int newIndex = this.scaleDown(newRow);
		
		boolean enterNewIndex = false;
		// Comparing with rowIndex catches a stale index even when oldY and newY fall in the same
		// row.
		if (newIndex != sprite.rowIndex) {
			enterNewIndex = true;
		}
		if (oldIndex < this.columnStart || newIndex < this.columnStart) {
			return;
		}
		
		ListNode curr;
		
		if (sprite.needsRelink) {
			sprite.needsRelink = false;
			// Every linked row is searched, so the sprite is found wherever it sits, whatever
			// rowIndex says. A lone head is cleared directly; otherwise the walk finds the sprite,
			// joins its neighbours around it, and moves the head on if the sprite was first.
			for (int i = this.columnStart; i < this.columnCount; i++) {
				if (this.rowLists[i] == sprite
						&& sprite.getNextInRow() == null) {
					this.rowLists[i] = null;
				} else if (this.rowLists[i] != null) {
					for (curr = this.rowLists[i];
							curr != sprite && curr != null;
							curr = curr.getNextInRow());
					if (curr != null) {
						if (curr.getNextInRow() != null) {
							curr.getNextInRow().setPrevInRow(curr.getPrevInRow());
						}
						if (curr.getPrevInRow() != null) {
							curr.getPrevInRow().setNextInRow(curr.getNextInRow());
						}
						if (this.rowLists[i] == curr) {
							this.rowLists[i] = curr.getNextInRow();
						}
					}
				}
			}
			// Appending at the tail means sprites already in the row are painted before this one.
			if (this.rowLists[newIndex] == null) {
				sprite.setNextInRow(null);
				sprite.setPrevInRow(null);
				this.rowLists[newIndex] = sprite;
			} else {
				for (curr = this.rowLists[newIndex];
						curr.getNextInRow() != null;
						curr = curr.getNextInRow());
				curr.setNextInRow(sprite);
				sprite.setPrevInRow(curr);
				sprite.setNextInRow(null);
			}
			sprite.rowIndex = newIndex;
			this.rebuildSpriteLinks();
			sprite.spawnTime = System.currentTimeMillis();
			sprite.fading = false;
			return;
		}
		if (oldIndex != newIndex || enterNewIndex) {

			for (int i = this.columnStart; i < this.columnCount; i++) {
				if (this.rowLists[i] == sprite
						&& sprite.getNextInRow() == null) {
					this.rowLists[i] = null;
				} else if (this.rowLists[i] != null) {
					for (curr = this.rowLists[i];
							curr != sprite && curr != null;
							curr = curr.getNextInRow());
					if (curr != null) {
						if (curr.getNextInRow() != null) {
							curr.getNextInRow().setPrevInRow(curr.getPrevInRow());
						}
						if (curr.getPrevInRow() != null) {
							curr.getPrevInRow().setNextInRow(curr.getNextInRow());
						}
						if (this.rowLists[i] == curr) {
							this.rowLists[i] = curr.getNextInRow();
						}
					}
				}
			}
			if (this.rowLists[newIndex] == null) {
				sprite.setNextInRow(null);
				sprite.setPrevInRow(null);
				this.rowLists[newIndex] = sprite;
			} else {
				for (curr = this.rowLists[newIndex];
						curr.getNextInRow() != null;
						curr = curr.getNextInRow());
				curr.setNextInRow(sprite);
				sprite.setPrevInRow(curr);
				sprite.setNextInRow(null);
			}
			sprite.rowIndex = newIndex;
		}
	}
	
	/**
	 * Walks each row from its head and rewrites every prev pointer from the next pointers alone:
	 * the head gets null and each later node gets the node before it. After the first step, prev
	 * trails one node behind curr.
	 */
	public void rebuildSpriteLinks() {
		if (checkValue12 != Launcher.checkValues[12]) {
			return;
		}
		for (int i = 0; i < this.columnCount; i++) {
			ListNode prev = this.rowLists[i];
			ListNode curr = this.rowLists[i];
			while (curr != null) {
				if (prev == this.rowLists[i] && curr == this.rowLists[i]) {
					curr.setPrevInRow(null);
				} else {
					curr.setPrevInRow(prev);
					prev = prev.getNextInRow();
				}
				curr = prev.getNextInRow();
			}
		}
	}
	
	/**
	 * Returns the head of the sprite row list for row (0..columnCount-1), or null when that row is
	 * empty.
	 */
	public final ListNode spriteAt(int row) {
		if (checkValue11 != Launcher.checkValues[11]) {
			return null;
		}
		return this.rowLists[row];
	}
	
	/**
	 * Code ranges used by render and activateTile, with exclusive bounds: heroes 2..101, enemies
	 * 104..203, bosses 206..305, wave cells 410..509 and scenario cells 512..811. isBackdropTile
	 * uses the same 2..101 range as this method.
	 */
	public boolean isHeroId(int id) {
		if (checkValue13 != Launcher.checkValues[13]) {
			return false;
		}
		return (id > 1 && id < 102);
	}
	
	public boolean isEnemyTile(int id) {
		if (checkValue10 != Launcher.checkValues[10]) {
			return false;
		}
		return (id > 103 && id < 204);
	}
	
	public boolean isBossTile(int id) {
		if (checkValue12 != Launcher.checkValues[12]) {
			return false;
		}
		return (id > 205 && id < 306);
	}
	
	public boolean isWaveTile(int id) {
		if (checkValue8 != Launcher.checkValues[8]) {
			return false;
		}
		return (id > 409 && id < 510);
	}
	
	public boolean isScenarioTile(int id) {
		if (checkValue11 != Launcher.checkValues[11]) {
			return false;
		}
		return (id > 511 && id < 812);
	}
	
	public boolean isBackdropTile(int id) {
		if (checkValue8 != Launcher.checkValues[8]) {
			return false;
		}
		return (id > 1 && id < 102);
	}
	
	/**
	 * Rewrites the record store named "record" plus the two-digit slot, so 3 gives record03 and 12
	 * gives record12. The store is deleted and recreated, so record 1 is its only record; a
	 * missing store on delete is just logged. The layout, which loadSlot reads back in the same
	 * order, is 13 hero ints, the item count and ids, the pot node count with all tiers and then
	 * all slots, levelUps, the recordCounts length and values, and the flag dimensions and bytes.
	 * Returns the hero's level, or 0 when writing fails.
	 */
	public int saveSlot(int slot) {
		if (checkValue13 != Launcher.checkValues[13]) {
			return 0;
		}
		String num = "";
		
	    if (slot < 10) {
	    	num = "0";
		}
	    
	    String recordStoreName = "record" + num + slot;
	    
		RecordStore recs = null;
		
		try
		{
			boolean createIfNecessary = true;
			
			try {

				RecordStore.deleteRecordStore(recordStoreName);
			} catch (RecordStoreNotFoundException ex) {
				System.out.println("RecordStoreNotFoundException: " + ex);
				ex.printStackTrace();
			}
		
			recs = RecordStore.openRecordStore(
					recordStoreName, createIfNecessary);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			// the second int is the level: Warlord.getRecordValue reads it for the slot's label
			dos.writeInt(BattleUnit.unitTypes[0].exp);
			dos.writeInt(BattleUnit.unitTypes[0].level);
			dos.writeInt(BattleUnit.unitTypes[0].strength);
			dos.writeInt(BattleUnit.unitTypes[0].agility);
			dos.writeInt(BattleUnit.unitTypes[0].intelligence);
			dos.writeInt(BattleUnit.unitTypes[0].vitality);
			dos.writeInt(BattleUnit.unitTypes[0].wisdom);
			dos.writeInt(BattleUnit.unitTypes[0].gold);
			dos.writeInt(BattleUnit.unitTypes[0].rankCode);
			dos.writeInt(BattleUnit.unitTypes[0].walkSpeedX);
			dos.writeInt(BattleUnit.unitTypes[0].walkSpeedY);
			dos.writeInt(BattleUnit.unitTypes[0].frameWidth);
			dos.writeInt(BattleUnit.unitTypes[0].frameHeight);
			
			int k = 0;
			// Every position below the length must hold a TileIcon; loadEquipment fills each
			// position, so this holds once equipment is loaded.
			if (BattleUnit.unitTypes[0].slots != null) {
				k = BattleUnit.unitTypes[0].slots.length;
			}
		
			dos.writeInt(k);
			for (int i = 0; i < k; i++) {
				dos.writeInt(BattleUnit.unitTypes[0].slots[i].itemId);
			}

			k = 0;
			if (GameData.potNodes != null) {
				k = GameData.potNodes.length;
			}

			dos.writeInt(k);
			for (int i = 0; i < k; i++) {
				dos.writeInt(GameData.potNodes[i].tier);
			}
			for (int i = 0; i < k; i++) {
				dos.writeInt(GameData.potNodes[i].slot);
			}
			
			dos.writeInt(GameData.levelUps);

			k = 0;
			if (this.recordCounts != null) {
				k = this.recordCounts.length;
			}

			dos.writeInt(k);
			for (int i = 0; i < k; i++) {
				dos.writeInt(this.recordCounts[i]);
			}
			
			k = 0;
			int m = 0;
			// The column count comes from row 0, so flags needs at least one row and rows of equal
			// length.
			if (this.flags != null) {
				k = this.flags.length;
				m = this.flags[0].length;
			}
			dos.writeInt(k);
			dos.writeInt(m);
			for (int i = 0; i < k; i++) {
				for (int j = 0; j < m; j++) {
					dos.writeByte(this.flags[i][j]);
				}
			}
			
			dos.flush();
			byte[] bytes = baos.toByteArray();
		
			// A freshly created store has no record 1, so setRecord throws
			// InvalidRecordIDException and addRecord creates the record; the first id a new store
			// assigns is 1.
			try {
				recs.setRecord(1, bytes, 0, bytes.length);
			} catch (InvalidRecordIDException ex) {
				recs.addRecord(bytes, 0, bytes.length);
			}
			
			dos.close();
			baos.close();
			return BattleUnit.unitTypes[0].level;
		}
		catch (IOException ex)
		{
			System.out.println("IOException: " + ex);
			ex.printStackTrace();
			return 0;
		}
		catch (RecordStoreException ex)
		{
			System.out.println("RecordStoreException: " + ex);
			ex.printStackTrace();
			return 0;
		} finally {
			try {
				if (recs != null) {
					recs.closeRecordStore();
				}
			}
			catch (RecordStoreNotOpenException ex)
			{
				System.out.println("RecordStoreNotOpenException: " + ex);
				ex.printStackTrace();
			}
			catch (RecordStoreException ex)
			{
				System.out.println("RecordStoreException: " + ex);
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the layout written by saveSlot into the hero's unit type, equipment, pot nodes,
	 * levelUps, recordCounts and flags, then rebuilds derived stats and skills and refills hp and
	 * stamina. An absent store is created empty, so getRecord(1) throws and 0 is returned before
	 * any value changes. The hero role, id 2, must already be in idToIndex, and player must be
	 * set.
	 */
	public int loadSlot(int slot) {
		if (checkValue12 != Launcher.checkValues[12]) {
			return 0;
		}
		String num = "";
		
	    if (slot < 10) {
	    	num = "0";
		}
	    
	    String recordStoreName = "record" + num + slot;

	    RecordStore recs = null;
		
		try {
			boolean createIfNecessary = true;
			
			recs = RecordStore.openRecordStore(recordStoreName, createIfNecessary);
			ByteArrayInputStream bais = new ByteArrayInputStream(recs.getRecord(1));
			DataInputStream dis = new DataInputStream(bais);
			int k;
			
			BattleUnit.unitTypes[0].exp = dis.readInt();
			BattleUnit.unitTypes[0].level = dis.readInt();
			BattleUnit.unitTypes[0].strength = dis.readInt();
			BattleUnit.unitTypes[0].agility = dis.readInt();
			BattleUnit.unitTypes[0].intelligence = dis.readInt();
			BattleUnit.unitTypes[0].vitality = dis.readInt();
			BattleUnit.unitTypes[0].wisdom = dis.readInt();
			BattleUnit.unitTypes[0].gold = dis.readInt();
			BattleUnit.unitTypes[0].rankCode = dis.readInt();
			BattleUnit.unitTypes[0].walkSpeedX = dis.readInt();
			BattleUnit.unitTypes[0].walkSpeedY = dis.readInt();
			BattleUnit.unitTypes[0].frameWidth = dis.readInt();
			BattleUnit.unitTypes[0].frameHeight = dis.readInt();
			int[] itemIds = null;
			k = dis.readInt();
			if (k > 0) {
				itemIds = new int[k];
				for (int i = 0; i < k; i++) {
					itemIds[i] = dis.readInt();
				}
			}
			// Id 2 routes the items to the hero's unit type. With no saved items, itemIds stays
			// null and the equipment already loaded is kept.
			this.loadEquipment(2, itemIds, null);

			k = dis.readInt();

			if (k > 0) {
				for (int i = 0; i < k; i++) {
					GameData.potNodes[i].tier = dis.readInt();
				}
				for (int i = 0; i < k; i++) {
					GameData.potNodes[i].slot = dis.readInt();
				}
			}
			
			GameData.levelUps = dis.readInt();

			// Values go into the existing array, so the saved count must not exceed
			// recordCounts.length (8).
			k = dis.readInt();
			if (k > 0) {
				for (int i = 0; i < k; i++) {
					this.recordCounts[i] = dis.readInt();
				}
			}
			
			int n = dis.readInt();
			int m = dis.readInt();
			// flags is replaced only when both saved dimensions are positive; otherwise the
			// current array stays.
			if (n > 0 && m > 0) {
				this.flags = new byte[n][m];
				for (int i = 0; i < n; i++) {
					for (int j = 0; j < m; j++) {
						this.flags[i][j] = dis.readByte();
					}
				}
			}
			
			if (this.recordCounts[1] > 0) {
				GameCanvas.instance.interludeStarted = 1;
			}
			
			// The order matters: initPlayerStats rebuilds statValues from the loaded base stats
			// and equipment, applyPotions then rebuilds skills and pot effects on top of them, and
			// the refill runs last.
			this.initPlayerStats(true, 0, 0);
			this.applyPotions();
			this.player.hp = this.player.maxHp;
			this.player.stamina = this.player.maxStamina;
			
			dis.close();
			bais.close();
			return BattleUnit.unitTypes[0].level;
		}
		catch (IOException ex)
		{
			System.out.println("IOException: " + ex);
			ex.printStackTrace();
			return 0;
		}
		catch (RecordStoreException ex)
		{
			System.out.println("RecordStoreException: " + ex);
			ex.printStackTrace();
			return 0;
		} finally {
			try {
				if (recs != null) {
					recs.closeRecordStore();
				}
			} catch (RecordStoreNotOpenException ex) {
				System.out.println("RecordStoreNotOpenException: " + ex);
				ex.printStackTrace();
			} catch (RecordStoreException ex) {
				System.out.println("RecordStoreException: " + ex);
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Deletes the same "recordNN" store that saveSlot writes; a missing store is logged and
	 * ignored.
	 */
	public void deleteSlot(int slot) {
		if (checkValue10 != Launcher.checkValues[10]) {
			return;
		}
		
		String num = "";
		
	    if (slot < 10) {
	    	num = "0";
		}

	    String recordStoreName = "record" + num + slot;

		try {
			RecordStore.deleteRecordStore(recordStoreName);
		} catch (RecordStoreNotFoundException ex) {
			System.out.println("RecordStoreNotFoundException: " + ex);
			ex.printStackTrace();
		} catch (RecordStoreException ex) {
			System.out.println("RecordStoreException: " + ex);
			ex.printStackTrace();
		}
	}
	
	/**
	 * Resets the player's fixed combat and movement values, then totals the five stats from the
	 * hero's base stats, the attribute bonuses of the four worn slots (0..3), and the passive pot
	 * nodes among the first 16. With filtered true the worn slots are used as they are. With
	 * filtered false, slot replacedIndex is swapped for slots[candidateIndex], so replacedIndex 1
	 * and candidateIndex 6 give the totals as if the item at position 6 were worn in slot 1. The
	 * hero needs at least four slots.
	 */
	public void initPlayerStats(boolean filtered, int replacedIndex, int candidateIndex) {
		if (checkValue10 != Launcher.checkValues[10]) {
			return;
		}
		
		// These fixed starting values are what pot nodes then raise: crit chance 10, stamina regen
		// 1 every 5000 ms, a 40000 ms speed boost and recovery time, and a move step of 60 by 36.
		this.player.critChance = 10;
		this.player.critBase = 0;
		this.player.staminaRegen = 1;
		this.player.regenInterval = 5000;

		this.player.speedBoostDuration = 40000L;

		this.player.recoveryTime = 40000L;

		this.player.moveStepX = 60;
		this.player.moveStepY = 36;

		this.statValues = null;
		this.statValues = new int[5];
		this.statValues[0] = BattleUnit.unitTypes[0].strength;
		this.statValues[1] = BattleUnit.unitTypes[0].agility;
		this.statValues[2] = BattleUnit.unitTypes[0].intelligence;
		this.statValues[3] = BattleUnit.unitTypes[0].vitality;
		this.statValues[4] = BattleUnit.unitTypes[0].wisdom;
		
		TileIcon[] recalcSlots = new TileIcon[4];
		int j;
		for (j = 0; j < 4; j++) {
			if (BattleUnit.unitTypes[0].slots[j] == null) {
				continue;
			}
			if (BattleUnit.unitTypes[0].slots[j].itemId == 0 && filtered) {
				continue;
			}
			if (!filtered) {
				if (j == replacedIndex) {
					recalcSlots[j] = BattleUnit.unitTypes[0].slots[candidateIndex];
				} else {
					recalcSlots[j] = BattleUnit.unitTypes[0].slots[j];
				}
			} else {
				recalcSlots[j] = BattleUnit.unitTypes[0].slots[j];
			}
			
		}

		for (j = 0; j < 4; j++) {
			if (recalcSlots[j] == null || recalcSlots[j].itemId == 0) {
				continue;
			}
			for (Enumeration e=recalcSlots[j].attributes.keys();
					e.hasMoreElements();) {
				
				String categoryId = (String)e.nextElement();
				String categoryValue =
						(String)recalcSlots[j].attributes.get(categoryId);
				
				// Attribute keys are stat indices and must be 0..4; the values are added as whole
				// numbers.
				int statIndex = this.parseIntSafe(categoryId);
				int statBonus = this.parseIntSafe(categoryValue);
				
				this.statValues[statIndex] += statBonus;
			}
		}

		// Passive nodes are applied without a skill, so -1 is passed as the skill index.
		for (j = 0; j < 16; j++) {
			if (GameData.potNodes[j].isPassive()) {
				this.applyPotEffect(j, -1);
			}
		}

		this.player.refreshRanges();
	}
	
	/**
	 * Turns the pot nodes placed in key slots into the hero's skills. Each node with both a tier
	 * and a slot contributes an effect id. Kinds 3, 101, 301 and 601 step up by one or two
	 * according to the tier of the node four places later, and kinds 6 and 201 step up when their
	 * own tier is 2. The ids are sorted and loaded as the hero's skills; then skill-family nodes
	 * apply their upgrades, equipped set pieces raise set nodes, and each skill is bound to its
	 * key slot with any remaining cooldown restored.
	 */
	public void applyPotions() {
		if (checkValue10 != Launcher.checkValues[10]) {
			return;
		}
		
		GameData.skillIdByKey.clear();
		// There are four entries, so at most four nodes may hold both a tier and a slot; unused
		// entries stay 0.
		int[] activeEffects = new int[4];
		int total = 0;
		
		int j;
		for (j = 0; j < GameData.potNodes.length; j++) {
			if (GameData.potNodes[j].tier > 0
					&& GameData.potNodes[j].slot > 0) {
				
				int effectIndex = GameData.potNodes[j].kind;
				
				// A node of kind 101 whose node j+4 has tier 2 yields effect 103, and with tier 0
				// there it stays 101. j+4 must fall inside the 20 nodes.
				if (effectIndex == 3) {
					if (GameData.potNodes[j + 4].tier == 1) {
						effectIndex = 4;
					} else if (GameData.potNodes[j + 4].tier == 2) {
						effectIndex = 5;
					}
				} else if (effectIndex == 101) {
					if (GameData.potNodes[j + 4].tier == 1) {
						effectIndex = 102;
					} else if (GameData.potNodes[j + 4].tier == 2) {
						effectIndex = 103;
					}
				} else if (effectIndex == 601) {
					if (GameData.potNodes[j + 4].tier == 1) {
						effectIndex = 602;
					} else if (GameData.potNodes[j + 4].tier == 2) {
						effectIndex = 603;
					}
				} else if (effectIndex == 301) {
					if (GameData.potNodes[j + 4].tier == 1) {
						effectIndex = 302;
					} else if (GameData.potNodes[j + 4].tier == 2) {
						effectIndex = 303;
					}
				} else if (effectIndex == 6) {
					if (GameData.potNodes[j].tier == 2) {
						effectIndex = 7;
					}
				} else if (effectIndex == 201) {
					if (GameData.potNodes[j].tier == 2) {
						effectIndex = 202;
					}
				}
				
				activeEffects[total++] = effectIndex;
				
				// Maps the key slot, as text, to the effect id of this placement.
				GameData.skillIdByKey.put("" + GameData.potNodes[j].slot,
						"" + effectIndex);
			}
		}
		
		// Six compare-and-swaps sort the four ids in ascending order, zeros first: {101, 0, 6, 0}
		// ends as {0, 0, 6, 101}. loadSkills skips the zero entries.
		if (activeEffects[0] > activeEffects[1]) {
			int larger = activeEffects[0];
			activeEffects[0] = activeEffects[1];
			activeEffects[1] = larger;
		}
		if (activeEffects[0] > activeEffects[2]) {
			int larger = activeEffects[0];
			activeEffects[0] = activeEffects[2];
			activeEffects[2] = larger;
		}
		if (activeEffects[0] > activeEffects[3]) {
			int larger = activeEffects[0];
			activeEffects[0] = activeEffects[3];
			activeEffects[3] = larger;
		}
		if (activeEffects[1] > activeEffects[2]) {
			int larger = activeEffects[1];
			activeEffects[1] = activeEffects[2];
			activeEffects[2] = larger;
		}
		if (activeEffects[1] > activeEffects[3]) {
			int larger = activeEffects[1];
			activeEffects[1] = activeEffects[3];
			activeEffects[3] = larger;
		}
		if (activeEffects[2] > activeEffects[3]) {
			int larger = activeEffects[2];
			activeEffects[2] = activeEffects[3];
			activeEffects[3] = larger;
		}

		// The rest of this method reads unitTypes[0], so role id 2 must map to type 0 in
		// idToIndex. As a hero id, it also skips the aiReach ordering in loadSkills.
		this.loadSkills(2, activeEffects);
		
		if (BattleUnit.unitTypes[0].skills == null) {
			return;
		}

		int k;

		for (j = 0; j < BattleUnit.unitTypes[0].skills.length; j++) {
			k = BattleUnit.unitTypes[0].skills[j].id;
			if (k == 0) {
				continue;
			}
			// Each skill family is upgraded by one fixed node: 3..5 by node 1, 6..7 by node 7,
			// 101..103 by node 2, 201..202 by node 15, 301..303 by node 10 and 601..603 by node 9.
			// Nodes 1, 2, 9, 10 and 15 add their bonus only at tier 2.
			switch (k) {
				case 3:
					this.applyPotEffect(1, j);
					break;
				case 4:
					this.applyPotEffect(1, j);
					break;
				case 5:
					this.applyPotEffect(1, j);
					break;
				case 6:
					this.applyPotEffect(7, j);
					break;
				case 7:
					this.applyPotEffect(7, j);
					break;
				case 101:
					this.applyPotEffect(2, j);
					break;
				case 102:
					this.applyPotEffect(2, j);
					break;
				case 103:
					this.applyPotEffect(2, j);
					break;
				case 201:
					this.applyPotEffect(15, j);
					break;
				case 202:
					this.applyPotEffect(15, j);
					break;
				case 301:
					this.applyPotEffect(10, j);
					break;
				case 302:
					this.applyPotEffect(10, j);
					break;
				case 303:
					this.applyPotEffect(10, j);
					break;
				case 601:
					this.applyPotEffect(9, j);
					break;
				case 602:
					this.applyPotEffect(9, j);
					break;
				case 603:
					this.applyPotEffect(9, j);
					break;
				default:
					break;
			}
		}
		
		// Only slots 0..3 count as worn, and empty slots are left null.
		TileIcon[] recalcSlots = new TileIcon[4];
		for (j = 0; j < 4; j++) {
			if (BattleUnit.unitTypes[0].slots[j] != null
					&& BattleUnit.unitTypes[0].slots[j].itemId != 0) {
				recalcSlots[j] = BattleUnit.unitTypes[0].slots[j];
			}
		}

		// Counts equipped items sharing the same set id.
		Hashtable itemSets = new Hashtable();
		int setCount;
		j = 0;
		while (j < 3) {
			if (recalcSlots[j] == null || recalcSlots[j].itemId == 0) {
				j++;
				continue;
			}
			setCount = 1;

			int setId = recalcSlots[j].setId;
			
			// For each worn piece in slots 0..2, later slots with the same positive set id are
			// counted. The first piece of a set sees the whole set, and containsKey keeps that
			// count: set ids {7, 7, 0, 7} store "7" with "3", and slot 1 counts 2 but is ignored.
			if (setId > 0) {
				k = j + 1;
				while (k < 4) {
					if (recalcSlots[k] != null && setId == recalcSlots[k].setId) {
						setCount++;
					}
					k++;
				}
			}

			if (setCount > 1) {
				if (!itemSets.containsKey("" + setId)) {
					itemSets.put("" + setId, "" + setCount);
				}
			}

			j++;
		}

		// Set ids are pot node ids: nodeIndexById gives the node, and its tier becomes the piece
		// count. For a set whose node index is 17, three pieces give tier 3, and case 17 of
		// applyPotEffect adds 16 to crit chance. Every set with two or more worn pieces must have
		// a node id entry, or the parse fails.
		for (Enumeration e=itemSets.keys(); e.hasMoreElements();) {
			
			String combKey = (String)e.nextElement();
			int potKey = this.parseIntSafe(
					(String)GameData.nodeIndexById.get(combKey));
			int tier = this.parseIntSafe((String)itemSets.get(combKey));
			
			GameData.potNodes[potKey].tier = tier;
			
			this.applyPotEffect(potKey, -1);
		}

		for (j = 0; j < BattleUnit.unitTypes[0].skills.length; j++) {
			if (BattleUnit.unitTypes[0].skills[j].id == 0) {
				continue;
			}

			// The first of the 16 nodes that has a key slot and a matching kind binds the skill.
			// The extra terms let upgraded ids such as 4, 5, 7, 102 and 602 match their fixed node
			// indices 1, 2, 7, 9, 10 and 15.
			for (k = 0; k < 16; k++) {
				if (GameData.potNodes[k].slot > 0) {
					
					if (BattleUnit.unitTypes[0].skills[j].id
							== GameData.potNodes[k].kind
							|| ((BattleUnit.unitTypes[0].skills[j].id == 4
							|| BattleUnit.unitTypes[0].skills[j].id == 5)
							&& k == 1)
							|| ((BattleUnit.unitTypes[0].skills[j].id == 102
							|| BattleUnit.unitTypes[0].skills[j].id == 103)
							&& k == 2)
							|| ((BattleUnit.unitTypes[0].skills[j].id == 602
							|| BattleUnit.unitTypes[0].skills[j].id == 603)
							&& k == 9)
							|| ((BattleUnit.unitTypes[0].skills[j].id == 302
							|| BattleUnit.unitTypes[0].skills[j].id == 303)
							&& k == 10)
							|| (BattleUnit.unitTypes[0].skills[j].id == 7
							&& k == 7)
							|| (BattleUnit.unitTypes[0].skills[j].id == 202
							&& k == 15)) {
						BattleUnit.unitTypes[0].skills[j].boundKey
								= GameData.potNodes[k].slot;
						BattleUnit.unitTypes[0].skills[j].nodeIndex = k;
						// A node still cooling marks the skill not ready and backdates lastUseTime
						// by the time already spent: cooldownTotal 8000 with cooldownLeft 3000
						// sets it 5000 ms before now, leaving 3000 ms to wait.
						if (GameData.potNodes[k].cooldownTotal > 0
								&& GameData.potNodes[k].cooldownLeft > 0) {
							BattleUnit.unitTypes[0].skills[j].ready =
									false;
							BattleUnit.unitTypes[0].skills[j].lastUseTime =
									System.currentTimeMillis() -
									(GameData.potNodes[k].cooldownTotal -
									GameData.potNodes[k].cooldownLeft);
						} else {
							BattleUnit.unitTypes[0].skills[j].ready = true;
						}
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Adds the bonus of pot node potIndex, at its current tier, to statValues, the player, or the
	 * skill at skillIndex. A node at tier 0 does nothing, except node 11, which always rebuilds
	 * the combo sequence. Most bonuses are additive and stack, so each call must follow a reset
	 * such as initPlayerStats or a fresh loadSkills. Cases 1, 2, 9 and 10 index skills by
	 * skillIndex and need a real skill position; nodes without a case are ignored.
	 */
	public void applyPotEffect(int potIndex, int skillIndex) {
		if (checkValue10 != Launcher.checkValues[10]) {
			return;
		}
		
		int effectTier = GameData.potNodes[potIndex].tier;
		if (potIndex != 11 && effectTier == 0) {
			return;
		}
		
		switch (potIndex) {
			// The stat nodes add per tier: node 0 adds 4 to statValues[0], node 4 adds 5 to [1],
			// node 8 adds 4 to [2] and node 12 adds 5 to [3].
			case 0:
				this.statValues[0] += effectTier * 4;
				break;
			case 1:
				if (effectTier == 2) {
					BattleUnit.unitTypes[0].skills[skillIndex].critPercent += 4;
					BattleUnit.unitTypes[0].skills[skillIndex].baseDamage += 16;
					BattleUnit.unitTypes[0].skills[skillIndex].reactionChance += 10;
				}
				break;
			case 2:
				if (effectTier == 2) {
					BattleUnit.unitTypes[0].skills[skillIndex].critPercent += 6;
					BattleUnit.unitTypes[0].skills[skillIndex].baseDamage += 18;
					BattleUnit.unitTypes[0].skills[skillIndex].reactionChance += 10;
				}
				break;
			case 3:
				this.player.staminaRegen += effectTier;
				break;
			case 4:
				this.statValues[1] += effectTier * 5;
				break;
			case 7:
				// Speed is recomputed from the base step rather than added, so repeated calls do
				// not stack: with initPlayerStats' 60 and 36, tier 2 gives 90 and 54.
				this.player.baseSpeedX = this.player.moveStepX + effectTier * 15;
				this.player.baseSpeedY = this.player.moveStepY + effectTier * 9;
				if (effectTier == 2) {
					this.player.speedBoostDuration += 20000L;
				}
				break;
			case 8:
				this.statValues[2] += effectTier * 4;
				break;
			case 9:
				if (effectTier == 2) {
					BattleUnit.unitTypes[0].skills[skillIndex].critPercent += 6;
					BattleUnit.unitTypes[0].skills[skillIndex].baseDamage += 16;
					BattleUnit.unitTypes[0].skills[skillIndex].projSpeed += 10;
				}
				break;
			case 10:
				if (effectTier == 2) {
					BattleUnit.unitTypes[0].skills[skillIndex].critPercent += 4;
					BattleUnit.unitTypes[0].skills[skillIndex].baseDamage += 12;
					BattleUnit.unitTypes[0].skills[skillIndex].reactionChance += 10;
				}
				break;
			case 11:
				// Entries 1..5 of the combo are filled, while entry 0 and entries 6..9 stay 0. Any
				// tier above 0 changes the last entry from 17 to 18, and tier 2 also adds 10 to
				// crit chance and crit base.
				if (effectTier == 0) {
					this.player.comboSequence = new int[10];
					this.player.comboSequence[1] = 13;
					this.player.comboSequence[2] = 14;
					this.player.comboSequence[3] = 15;
					this.player.comboSequence[4] = 16;
					this.player.comboSequence[5] = 17;

					this.player.comboStep = 0;
					this.player.lastComboStep = 0;
				} else {
					this.player.comboSequence = new int[10];
					this.player.comboSequence[1] = 13;
					this.player.comboSequence[2] = 14;
					this.player.comboSequence[3] = 15;
					this.player.comboSequence[4] = 16;
					this.player.comboSequence[5] = 18;
					this.player.comboStep = 0;
					this.player.lastComboStep = 0;
				}
				if (effectTier == 2) {
					this.player.critChance += 10;
					this.player.critBase += 10;
				}
				break;
			case 12:
				this.statValues[3] += effectTier * 5;
				break;
			case 15:
				if (effectTier == 2) {
					this.player.recoveryTime += 20000L;
				}
				break;
			case 16:
				// Nodes 16..19 act only at tiers 2..4, which match set counts of 2 to 4 pieces
				// from applyPotions; tier 1 does nothing.
				switch (effectTier) {
					case 2:
						this.player.critChance += 4;
						this.player.critBase += 4;
						break;
					case 3:
						this.player.critChance += 6;
						this.player.critBase += 6;
						break;
					case 4:
						this.player.critChance += 10;
						this.player.critBase += 10;
						break;
					default:
						break;
				}
				break;
			case 17:
				switch (effectTier) {
					case 2:
						this.player.critChance += 14;
						this.player.critBase += 14;
						break;
					case 3:
						this.player.critChance += 16;
						this.player.critBase += 16;
						break;
					case 4:
						this.player.critChance += 20;
						this.player.critBase += 20;
						break;
					default:
						break;
				}
				break;
			case 18:
				switch (effectTier) {
					case 2:
						this.player.critChance += 24;
						this.player.critBase += 24;
						break;
					case 3:
						this.player.critChance += 26;
						this.player.critBase += 26;
						break;
					case 4:
						this.player.critChance += 30;
						this.player.critBase += 30;
						break;
					default:
						break;
				}
				break;
			case 19:
				switch (effectTier) {
					case 2:
						this.player.critChance += 44;
						this.player.critBase += 44;
						break;
					case 3:
						this.player.critChance += 46;
						this.player.critBase += 46;
						break;
					case 4:
						this.player.critChance += 50;
						this.player.critBase += 50;
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Runs once per area until unload clears ended. It posts the area-complete message, counts the
	 * clear in recordCounts, starts scene sequence 539 after area 0, sets endingFlag after area 7,
	 * and clears started. Scene 539 must be in both scenarioText and scenarios, or parsing the
	 * missing count throws.
	 */
	public void onFinish() {
		if (checkValue13 != Launcher.checkValues[13]) {
			return;
		}
		if (this.ended) {
			return;
		}
		
		this.ended = true;
		
		GameCanvas.instance.addMessage(GameCanvas.congratsMsg
				+ GameCanvas.wordSpace
				+ GameCanvas.areaOverMsg);
		
		this.recordCounts[this.currentSlot]++;

		if (this.currentSlot == 0) {
			this.scenePending = true;
			this.eventCount = 0;
			this.eventTotal = Integer.parseInt((String)
					this.scenarioText.get("539"));
			
			// sceneIndex becomes the first scenario with id 539; update then plays eventTotal
			// scenarios from there.
			for (int j = 0; j < this.scenarios.length; j++) {
				if (539 == this.scenarios[j].sceneId) {
					this.sceneIndex = j;
					break;
				}
			}
		}
		
		if (this.currentSlot == 7) {
			this.endingFlag = true;
		}

		this.started = false;
	}
	
	/**
	 * Makes empty row lists and fixed sets of six Prefetchers and six BattleUnits, each set
	 * wrapped in a RingList that obtainSprite and obtainUnit draw from. Called by the constructor
	 * and again at the end of unload.
	 */
	public void createPools() {
		this.rowLists = new ListNode[this.columnCount];

		this.spritePoolNodes = null;
		
		this.unitPool = null;
		
		this.spritePoolNodes = new Prefetcher[6];
		int baseIndex;
		
		for (baseIndex = 0; baseIndex < this.spritePoolNodes.length; baseIndex++) {
			this.spritePoolNodes[baseIndex] = new Prefetcher(this);
		}

		
		this.spritePool = new RingList(this.spritePoolNodes);
		
		this.unitPool = new BattleUnit[6];
		for (baseIndex = 0; baseIndex < this.unitPool.length; baseIndex++) {
			this.unitPool[baseIndex] = new BattleUnit(this);
		}
		
		this.actorPool = new RingList(this.unitPool);
	}
	
	/**
	 * Drops everything loadMap built: images, animation sets 1..5 (set 0 stays), row lists, pools,
	 * tiles, tile infos, the skills of unit types 1..9 (type 0 keeps its skills), waves, scenarios
	 * and the mini-sprite atlas. It then clears ended and the scene flags and rebuilds empty
	 * pools. waves, scenarios, tileInfos, atlas and anims are dereferenced, so a map must have
	 * been loaded; item and pot data stay.
	 */
	public void unload() {
		if (checkValue10 != Launcher.checkValues[10]) {
			return;
		}
		this.foreImage = null;
		this.tileImage = null;

		for (int j = 1; j < BattleUnit.animations.length; j++) {
			if (BattleUnit.animations[j] != null) {
				BattleUnit.animations[j].sheet = null;
				BattleUnit.animations[j].parts = null;
				BattleUnit.animations[j] = null;
			}
		}

		for (int j = 0; j < this.rowLists.length; j++) {
			this.rowLists[j] = null;
		}
		this.rowLists = null;
		
		for (int j = 0; j < this.spritePoolNodes.length; j++) {
			this.spritePoolNodes[j] = null;
		}
		this.spritePoolNodes = null;
		
		for (int j = 0; j < this.unitPool.length; j++) {
			this.unitPool[j] = null;
		}
		this.unitPool = null;
		
		this.tiles = null;
		
		for (int j = 0; j < this.tileInfos.length; j++) {
			this.tileInfos[j] = null;
		}
		this.tileInfos = null;
		
		for (int j = 1; j < BattleUnit.unitTypes.length; j++) {
			if (BattleUnit.unitTypes[j].skills != null) {
				for (int k = 0; k < BattleUnit.unitTypes[j].skills.length; k++) {
					if (BattleUnit.unitTypes[j].skills[k].sprite != null) {
						BattleUnit.unitTypes[j].skills[k].sprite.sheet = null;
						BattleUnit.unitTypes[j].skills[k].sprite.parts = null;
						BattleUnit.unitTypes[j].skills[k].sprite = null;
					}
					BattleUnit.unitTypes[j].skills[k] = null;
				}
				BattleUnit.unitTypes[j].skills = null;
			}
			BattleUnit.unitTypes[j].skillKeys = null;
		}

		for (int j = 0; j < this.waves.length; j++) {
			this.waves[j].types = null;
			this.waves[j] = null;
		}
		this.waves = null;
		
		this.ended = false;
		this.scenePending = false;
		this.waitingDialog = false;
		for (int j = 0; j < this.scenarios.length; j++) {
			this.scenarios[j].texts = null;
			this.scenarios[j] = null;
		}
		this.scenarios = null;
		this.scenarioText = null;

		System.gc();
		
		this.atlas.sheet = null;
		this.atlas.parts = null;
		this.atlas.frameSets = null;
		this.atlas.durations = null;
		this.atlas = null;

		for (int j = 0; j < this.anims.length; j++) {
			if (this.anims[j] != null) {
				this.anims[j].sprite = null;
				this.anims[j] = null;
			}
		}
		this.anims = null;

		System.gc();
		this.createPools();
	}

	/**
	 * One frame step of delta; non-positive deltas are ignored. It advances actors, the player,
	 * sprites and animations, then the wave spawner with its follow-up camera scroll, then the
	 * scene sequencer.
	 */
	protected final void update(long delta) {
		if (checkValue11 != Launcher.checkValues[11]) {
			return;
		}
		if (delta <= 0) {
			return;
		}
		int totalSprites = 0;
		// An actor stays still until one second after its spawnTime. It is then marked fading and
		// is updated from the next frame on.
		for (ListNode m = this.actorPool.getCurrent();
				m != null;
				m = m.getNext()) {
			
			totalSprites++;
			if (m.fading) {
				m.update(delta);
			} else if (System.currentTimeMillis() - m.spawnTime > 1000L) {
				m.fading = true;
			}
		}
		// The player is updated only while playerSide is set; render uses the same flag to paint
		// it.
		if (this.player.playerSide) {
			this.player.update(delta);
		}
		for (ListNode m = this.spritePool.getCurrent();
				m != null;
				m = m.getNext()) {
			m.update(delta);
		}
		if (totalSprites == 0) {
			this.idle = true;
		} else {
			this.idle = false;
		}

		for (int j = 0; j < 3; j++) {
			this.anims[j].update(delta);
		}

		// Effects play once: when the animator reports a completed loop, it is rewound and hidden.
		if (this.heroHitFxActive) {
			this.heroHitFx.update(delta);
			if (this.heroHitFx.getLoops() > 0) {
				this.heroHitFx.resetTimer();
				this.heroHitFxActive = false;
			}
		}
		if (this.heroCritFxActive) {
			this.heroCritFx.update(delta);
			if (this.heroCritFx.getLoops() > 0) {
				this.heroCritFx.resetTimer();
				this.heroCritFxActive = false;
			}
		}
		
		if (this.spawning) {
			// Tops up live actors to the wave's count without exceeding its total: with count 4
			// and total 10, one actor alive and six already spawned gives min(3, 4) = 3 new units
			// this frame.
			if (this.spawnedCount < this.waves[this.waveIndex].total) {
				int k = 0;
				for (ListNode m = this.actorPool.getCurrent(); m != null;
						m = m.getNext()) {
					k++;
				}
				if (k < this.waves[this.waveIndex].count) {
					int spawnLimit = this.waves[this.waveIndex].count - k;
					int spawnTotal = this.waves[this.waveIndex].total - this.spawnedCount;
					int spawningCount = spawnLimit < spawnTotal ?
							spawnLimit : spawnTotal;

					int spawnTile = 0;
					int roll;

					for (int spawnIndex = 0; spawnIndex < spawningCount; spawnIndex++) {
						roll = MathUtil.randomBetween(1, 100);
						
						// A roll of 1..33 picks types[0], 34..66 picks types[1], and higher rolls
						// pick types[2]. A second roll of 60 or below places the unit offset+32 px
						// left of spawnX; otherwise it goes 32 px right.
						if (roll <= 33) {
							spawnTile = this.waves[this.waveIndex].types[0];
						} else if (roll <= 66) {
							spawnTile = this.waves[this.waveIndex].types[1];
						} else {
							spawnTile = this.waves[this.waveIndex].types[2];
						}
						
						roll = MathUtil.randomBetween(1, 100);
						int x, y;
						
						if (roll <= 60) {
							x = this.spawnX - this.waves[this.waveIndex].offset
									- 32;
						} else {
							x = this.spawnX + 32;
						}
						
						// y = row*3+1 puts the unit in that sprite row, since scaleDown(row*3+1)
						// equals row; row 40 gives y 121.
						y = MathUtil.randomBetween(this.columnStart, this.columnMax) * 3 + 1;
						
						BattleUnit unit = this.obtainUnit();
						unit.placeUnit(spawnTile, x, y);

						this.spawnedCount++;
					}
				}

			} else {
				// Once every unit is spawned and none is alive, the wave is over. Unless
				// autoReturn is set, confirmBuy is raised and effectStartTime is stamped on
				// GameCanvas.
				if (totalSprites == 0) {
					this.waveStarted = true;

					if (!GameCanvas.instance.autoReturn) {
						GameCanvas.instance.confirmBuy = true;
						GameCanvas.instance.effectStartTime = System.currentTimeMillis();
					}

				}
				// While the player's centre is right of the view centre, scrollX moves right 10 px
				// per frame: scrollDelta is the gap minus 10, and scrollX = player centre - half
				// view - scrollDelta, which equals the old scrollX + 10. With scrollX 100, view
				// 240 and player centre 260, the gap is 40, scrollDelta 30, and scrollX becomes
				// 110. Spawning ends when the centre is no longer past the middle, when the map
				// end stops scrolling, or when the gap is exactly 10.
				if (this.waveStarted) {
					if (this.player.posX + this.player.getSpriteWidth() / 2
							> this.scrollX + this.viewWidth / 2) {
						this.scrollDelta = this.player.posX
								+ this.player.getSpriteWidth() / 2
								- this.scrollX - this.viewWidth / 2;
						if (this.player.chainCount > 0) {
							this.scrollDelta -= 10;
						} else {
							this.scrollDelta -= 10;
						}
						if (this.scrollX + this.viewWidth < this.maxScrollX() - 2) {
							this.scrollX = this.player.posX
									+ this.player.getSpriteWidth() / 2
									- this.viewWidth / 2 - this.scrollDelta;
						} else {
							this.scrollDelta = 0;
						}
						
						if(this.scrollDelta == 0) {
							this.spawning = false;
						}
					} else {
						this.spawning = false;
					}
				}
			}
			
		}
		
		// A step ends when a dialog step (actorState 0) is cleared or its duration has passed.
		// Units in state 6 or 7 are set to 6 and the others to 0, except actors in states 3..5,
		// which are left alone.
		if (this.scenePending) {
			if ((this.sceneCleared
					&& this.scenarios[this.sceneIndex].actorState == 0)
					|| System.currentTimeMillis() -
					this.sceneStartTime >= this.scenarios[this.sceneIndex].duration) {
				this.sceneCleared = false;

				if (this.player.state != 6
						&& this.player.state != 7) {
					this.player.state = 0;
				} else {
					this.player.state = 6;
				}

				BattleUnit actor;
				for (ListNode m = this.actorPool.getCurrent(); m != null;
						m = m.getNext()) {
					actor = (BattleUnit)m;

					if (actor.state == 3
							|| actor.state == 4
							|| actor.state == 5) {
						continue;
					}

					if (actor.state != 6
							&& actor.state != 7) {
						actor.state = 0;
					} else {
						actor.state = 6;
					}

					actor.stepBack = false;
				}

				GameCanvas.instance.bannerVisible = false;

				this.sceneIndex++;
				this.eventCount++;
				// If the sequence still has a step: a dialog step sets waitingDialog and sets
				// dialogFlag 1 when its second text is empty. Other steps drive the first pool
				// actor of the scripted type, or the player for hero ids. moveDirection 0..3 gives
				// a velocity of +x, -x, +y or -y.
				if (this.eventCount < this.eventTotal
						&& this.sceneIndex < this.scenarios.length) {
					this.sceneStartTime = System.currentTimeMillis();
					this.stage = 1;
					this.dialogFlag = 0;
					if (this.scenarios[this.sceneIndex].actorState == 0) {
						this.waitingDialog = true;

						if (this.scenarios[this.sceneIndex].texts[1].equals("")) {
							this.dialogFlag = 1;
						}
					} else {
						this.waitingDialog = false;
					}
					
					if (!this.isHeroId(this.scenarios[this.sceneIndex].actorId)) {
						for (ListNode m = this.actorPool.getCurrent(); m != null;
								m = m.getNext()) {
							if (this.scenarios[this.sceneIndex].actorId == m.typeId) {
								BattleUnit unit = (BattleUnit)m;
								unit.state = this.scenarios[this.sceneIndex].actorState;
								unit.facing = this.scenarios[this.sceneIndex].facing;
								unit.moveDirection = this.scenarios[this.sceneIndex].moveDirection;
								if (unit.moveDirection == 0) {
									unit.setVelocity(unit.moveStepX, 0);
								} else if (unit.moveDirection == 1) {
									unit.setVelocity(-unit.moveStepX, 0);
								} else if (unit.moveDirection == 2) {
									unit.setVelocity(0, unit.moveStepY);
								} else if (unit.moveDirection == 3) {
									unit.setVelocity(0, -unit.moveStepY);
								}
								break;
							}
						}
					} else {
						this.player.state = this.scenarios[this.sceneIndex].actorState;
						this.player.facing = this.scenarios[this.sceneIndex].facing;
						this.player.moveDirection = this.scenarios[this.sceneIndex].moveDirection;
					}
					
				} else {
					// When all eventTotal steps have played, sceneIndex - eventTotal is the
					// sequence's first index: starting at 3 with eventTotal 4, sceneIndex reaches
					// 7, and 7 - 4 = 3. Sequence 718 ends by starting a GameCanvas blink.
					if (this.scenarios[this.sceneIndex - this.eventTotal].sceneId == 718) {
						GameCanvas.instance.blinking = true;
						GameCanvas.instance.blinkStart = System.currentTimeMillis();
						GameCanvas.instance.blinkIndex = 0;
					}
					this.scenePending = false;
					this.sceneIndex = 0;
					this.sceneStartTime = 0;
					this.waitingDialog = false;
					this.sceneCleared = false;
					this.eventCount = 0;
				}
				

			}
			
		}
		
	}

	/**
	 * Takes the next node from the sprite ring; recycleSprite deactivates it and unlinks it again.
	 */
	public final Prefetcher obtainSprite() {
		if (checkValue13 != Launcher.checkValues[13]) {
			return null;
		}
		return (Prefetcher)this.spritePool.next();
	}
	
	public final void recycleSprite(Prefetcher sprite) {
		if (checkValue13 != Launcher.checkValues[13]) {
			return;
		}
		sprite.deactivate();
		this.spritePool.unlink(sprite);
	}
	
	/**
	 * Converts a y in pixels to a sprite row at 3 px per row, so y 121 gives row 40.
	 */
	public final int scaleDown(int y) {
		if (checkValue12 != Launcher.checkValues[12]) {
			return 0;
		}
		return y / 3;
	}
	
	/**
	 * Takes the next unit from the actor ring; callers then position it with placeUnit.
	 */
	public final BattleUnit obtainUnit() {
		if (checkValue11 != Launcher.checkValues[11]) {
			return null;
		}
		return (BattleUnit)this.actorPool.next();
	}
	
	/**
	 * A unit is unlinked only if deactivate actually left it inactive.
	 */
	public final void recycleUnit(BattleUnit unit) {
		if (checkValue11 != Launcher.checkValues[11]) {
			return;
		}
		unit.deactivate();
		if (!unit.isActive()) {
			this.actorPool.unlink(unit);
		}
	}
	
	/**
	 * Draws the visible part of every layer and decodes each cell code. Unit, wave and scene cells
	 * are fired as they come into view, and sprite rows are painted between layer-1 cells, so
	 * sprites lower on screen are drawn over those above. Any exception is printed and the rest of
	 * the frame is skipped.
	 */
	public final void render(Graphics g) {
		if (checkValue13 != Launcher.checkValues[13]) {
			return;
		}
		
		try {

		// Columns are 16 px wide, with four extra columns on each side, and rows are 6 px tall.
		// scrollX 320 with view 240 gives columns 16 to 560/16+4 = 39, clamped to mapWidth;
		// negative indices are skipped below.
		int startX = this.scrollX / 16 - 4;
		int startY = this.scrollY / 6;
		int endX = (Math.abs(this.scrollX) + this.viewWidth) / 16 + 4;
		int endY = (Math.abs(this.scrollY) + this.viewHeight) / 6;
		
		if (endX > this.mapWidth) {
			endX = this.mapWidth;
		}
		if (endY > this.mapHeight) {
			endY = this.mapHeight;
		}
		
		int i, j, k, x, y, cid, tileId;
		boolean unflipped, drawTile, isFX, rollRequired;

		// Index of the sprite row list drawn last, -1 if none.
		int renderedList = -1;
		boolean playerPending = false;
		
		for (k = 0; k < this.layerCount; k++) {
			for (j = startY; j < endY; j++) {
				for (i = startX; i < endX; i++) {
					if (j < 0 || i < 0) {
						continue;
					}
					if (this.tiles == null) {
						continue;
					}
					
					cid = this.tiles[k][j][i];

					// Empty cells on layer 0 are skipped; on layer 1 they still run the sprite-row
					// pass below.
					if (k == 0 && cid == 0) {
						continue;
					}
				
					unflipped = true;
					tileId = 0;
					drawTile = false;
					rollRequired = false;
					isFX = false;
					
					// Above 2000: effect cell; 1001..1999: mirrored scenery cell.
					if (cid > 2000) {
						// Effect code 2000+n plays anims[n-1], so only codes 2001..2003 are valid.
						cid -= 2000;
						isFX = true;
					} else if (cid < 2000 && cid > 1000) {
						// Code 1005 becomes index 4, the same TileIcon as plain code 5, but drawn
						// mirrored. A code of exactly 2000 matches no branch and draws nothing.
						cid -= 1000;
						unflipped = false;
						cid--;
						tileId = this.tileInfos[cid].tileId;
						drawTile = true;
					} else if (this.isWaveTile(cid)
							|| this.isScenarioTile(cid)) {
						// Trigger cells fire once their column is two or more columns before the
						// last drawn one, or on the map's last column once the view reaches the
						// end. activateTile then zeroes the cell, so each fires only once.
						if (i <= endX - 3) {
							tileId = cid;
							rollRequired = true;
						}
						if (i == this.mapWidth - 1
								&& (Math.abs(this.scrollX) + this.viewWidth) / 16 >= this.mapWidth - 1) {
							tileId = cid;
							rollRequired = true;
						}
					} else if (this.isEnemyTile(cid)
							|| this.isBossTile(cid)) {
						if (i <= endX - 3) {
							tileId = cid;
							rollRequired = true;
						}
						if (i == this.mapWidth - 1
								&& (Math.abs(this.scrollX) + this.viewWidth) / 16 >= this.mapWidth - 1) {
							tileId = cid;
							rollRequired = true;
						}
					} else if (cid > 0 && cid < 103) {
						cid--;
						tileId = this.tileInfos[cid].tileId;
						drawTile = true;
					}
					
					if (rollRequired) {
						this.activateTile(k, j, i);
					}
					
					if (isFX && !GameCanvas.instance.flashBlack
							&& !GameCanvas.instance.flashWhite) {
						x = i * 16 - this.scrollX + this.offsetX;
						y = j * 6 - this.scrollY + this.offsetY;
						this.anims[cid - 1].draw(g, x + 8, y + 6);
					}
					
					if (drawTile && !GameCanvas.instance.flashBlack
							&& !GameCanvas.instance.flashWhite) {
						x = i * 16 - this.scrollX + this.offsetX;
						y = j * 6 - this.scrollY + this.offsetY;
						
						// A backdrop id draws the whole tileImage at the cell corner. Other ids
						// draw a foreImage region whose bottom centre sits at (x+8, y+6), passing
						// transform 2 for mirrored codes; a 20x30 region at cell (0, 0) lands at
						// (-2, -24).
						if (this.isBackdropTile(tileId)) {
							if (this.tileImage != null) {
								g.drawImage(this.tileImage, x, y, 0);
							}
						} else {
							int srcX = this.tileInfos[cid].srcX;
							int srcY = this.tileInfos[cid].srcY;
							int srcW = this.tileInfos[cid].srcW;
							int srcH = this.tileInfos[cid].srcH;
							
							int foreTrans = 0;
							if (!unflipped) {
								foreTrans = 2;
							}
							
							if (this.foreImage != null) {
								MathUtil.drawRegion(g,
										this.foreImage,
										srcX, srcY,
										srcW, srcH,	
										foreTrans,
										x + 8 - srcW / 2,
										y + 6 - srcH);
							}
						}
					}
					
					// During a flash the tiles are not drawn; each backdrop cell instead fills the
					// whole screen with black, or with 16777215 (0xFFFFFF, white).
					if (GameCanvas.instance.flashBlack && drawTile
							&& this.isBackdropTile(tileId)) {
						g.setColor(0);
						g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
					}
					if (GameCanvas.instance.flashWhite && drawTile
							&& this.isBackdropTile(tileId)) {
						g.setColor(16777215);
						g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
					}
					
					// Map row j covers sprite lists j*2 and j*2+1, each 3 px high, painted after
					// the layer-1 cell. renderedList remembers the last list painted: the first
					// column of a row paints both lists and leaves it at j*2+1, which the checks
					// then keep, so later columns paint nothing more. Only sprites with playerSide
					// set are painted, and the player is held back and painted after the others in
					// its list.
					if (k == 1) {
						if (renderedList != -1 && renderedList != j * 2 + 1) {
							renderedList = -1;
						}
						if (renderedList == -1) {
							for (ListNode m = this.rowLists[j * 2]; m != null;
									m = m.getNextInRow()) {
								if (m != this.player && m.playerSide) {
									m.paint(g, this.scrollX, this.scrollY);
								} else if (m == this.player) {
									playerPending = true;
								}
							}
							if (playerPending && this.player.playerSide) {
								playerPending = false;
								this.player.paint(g, this.scrollX, this.scrollY);
							}
							renderedList = j * 2;
						}
						if (renderedList != -1 && renderedList != j * 2 + 1) {
							renderedList = -1;
						}
						if (renderedList == -1) {
							for (ListNode m = this.rowLists[j * 2 + 1]; m != null;
									m = m.getNextInRow()) {
								if (m != this.player && m.playerSide) {
									m.paint(g, this.scrollX, this.scrollY);
								} else if (m == this.player) {
									playerPending = true;
								}
							}
							if (playerPending && this.player.playerSide) {
								playerPending = false;
								this.player.paint(g, this.scrollX, this.scrollY);
							}
							renderedList = j * 2 + 1;
						}
					}
					
				}
			}
		}
		
		if (this.heroHitFxActive) {
			this.heroHitFx.draw(g, this.heroHitFxX, this.heroHitFxY);
		}
		if (this.heroCritFxActive) {
			this.heroCritFx.draw(g, this.heroCritFxX, this.heroCritFxY);
		}

		} catch (Exception ex) {
			System.out.println("Exception: " + ex);
			ex.printStackTrace();
		}
	}
	
	/**
	 * Fires the trigger stored in one cell, then clears the cell. Enemy and boss codes place a
	 * pooled unit at (col*16, row*6+3), 16 px further right on the last column; row*6+3 scales
	 * down to sprite row row*2+1. If the placed unit is not in the active pool list and is neither
	 * unlinked nor dead, it is deactivated. Wave codes start spawning from the cell's x, and
	 * scenario codes start the sequence whose first step has this id.
	 */
	public final void activateTile(int layer, int row, int col) {
		if (checkValue10 != Launcher.checkValues[10]) {
			return;
		}
		int id = this.tiles[layer][row][col];
		
		if (this.isEnemyTile(id)) {
			int x = col * 16;
			int y = row * 6 + 3;
			if (col == this.mapWidth - 1) {
				x += 16;
			}
			BattleUnit m = this.obtainUnit();
			m.placeUnit(id, x, y);
			boolean found = false;
			for (ListNode n = this.actorPool.getCurrent(); n != null; n = n.getNext()) {
				if (m == n) {
					found = true;
					break;
				}
			}
			if (!found && !m.isUnlinked() && !m.isDead()) {
				m.deactivate();
			}
		} else if (this.isBossTile(id)) {
			int x = col * 16;
			int y = row * 6 + 3;
			if (col == this.mapWidth - 1) {
				x += 16;
			}
			BattleUnit m = this.obtainUnit();
			m.placeUnit(id, x, y);
			boolean found = false;
			for (ListNode n = this.actorPool.getCurrent(); n != null; n = n.getNext()) {
				if (m == n) {
					found = true;
					break;
				}
			}
			if (!found && !m.isUnlinked() && !m.isDead()) {
				m.deactivate();
			}
		} else if (this.isWaveTile(id)) {
			int x = col * 16;
			if (col == this.mapWidth - 1) {
				x += 16;
			}
			this.spawning = true;
			this.spawnedCount = 0;
			this.spawnX = x;
			// If no wave has this code, waveIndex keeps its previous value.
			for (int j = 0; j < this.waves.length; j++) {
				if (id == this.waves[j].tileId) {
					this.waveIndex = j;
					break;
				}
			}
			this.waveStarted = false;
		} else if (this.isScenarioTile(id)) {
			this.scenePending = true;
			this.eventCount = 0;
			// eventTotal is the step count the map gives for this id; a scenario id missing from
			// that table makes parseInt throw.
			this.eventTotal = Integer.parseInt((String)
					this.scenarioText.get("" + id));
			
			for (int j = 0; j < this.scenarios.length; j++) {
				if (id == this.scenarios[j].sceneId) {
					this.sceneIndex = j;
					break;
				}
			}
		}
		
		this.tiles[layer][row][col] = 0;
	}
}
