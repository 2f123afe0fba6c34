package warlord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

/** Save, load and delete the three saved games (record stores record00..record02). */
public class SavesTest
{
	static final int LSK = -6, RSK = -7, DOWN = -2;
	static GameCanvas canvas;

	/** A new game, to the game menu in town. */
	@BeforeClass
	public static void newGame() throws Exception
	{
		canvas = Phone.newGame();
	}

	/** Game menu -> row (4 Save, 5 Load) -> the slot list, cursor on slot. */
	static void openList(int row, int slot) throws InterruptedException
	{
		select(row);
		assertEquals(GameCanvas.SCREEN_RANKING, canvas.state);
		for (int i = 0; i < slot; i++)
			Phone.key(DOWN);
	}

	static void select(int row) throws InterruptedException
	{
		while (canvas.menuCursorRow != row)
			Phone.key(DOWN);
		Phone.key(GameCanvas.KEY_NUM5);
	}

	/** Holds a soft key down until the loading bar is over (a release during the bar is not seen by the game). */
	static void hold(int key, Phone.Condition done) throws InterruptedException
	{
		canvas.keyPressed(key);
		Phone.until(done);
		canvas.keyReleased(key);
		Phone.frame();
	}

	/** What a save keeps of the hero, then HP and max HP (a load refills HP). */
	static int[] hero()
	{
		GameData h = BattleUnit.unitTypes[0];
		TileMap map = canvas.mapState;
		int[] v = new int[10 + h.slots.length + 2 * GameData.potNodes.length + map.recordCounts.length + 2];
		int[] head = { h.level, h.exp, h.strength, h.agility, h.intelligence, h.vitality, h.wisdom, h.gold, GameData.levelUps, map.flags[3][1] };
		System.arraycopy(head, 0, v, 0, head.length);
		int k = head.length;
		for (int i = 0; i < h.slots.length; i++)
			v[k++] = h.slots[i].itemId;
		for (int i = 0; i < GameData.potNodes.length; i++)
		{
			v[k++] = GameData.potNodes[i].tier;
			v[k++] = GameData.potNodes[i].slot;
		}
		for (int i = 0; i < map.recordCounts.length; i++)
			v[k++] = map.recordCounts[i];
		v[k++] = canvas.mapState.player.hp;
		v[k] = canvas.mapState.player.maxHp;
		return v;
	}

	/** Changes every part of the hero that a save keeps; the first worn item goes to the bag's first empty place. */
	static void change(int n)
	{
		GameData h = BattleUnit.unitTypes[0];
		h.level += n;
		h.exp += 10 * n;
		h.strength += n;
		h.agility += n;
		h.intelligence += n;
		h.vitality += n;
		h.wisdom += n;
		h.gold += 100 * n;
		TileIcon worn = h.slots[0];
		h.slots[0] = h.slots[7];
		h.slots[7] = worn;
		GameData.potNodes[3].tier += n;
		GameData.potNodes[3].slot = 7 * n;
		GameData.levelUps += n;
		canvas.mapState.recordCounts[0] += 5 * n;
		canvas.mapState.flags[3][1] += n;
		canvas.mapState.initPlayerStats(true, 0, 0);
		canvas.mapState.applyPotions();
		canvas.mapState.player.hp = 1;
	}

	@Test
	public void saveAskBeforeOverwriteAndLoadBringsTheHeroBack() throws Exception
	{
		change(1);
		int[] saved = hero();
		openList(4, 0);
		hold(LSK, new Phone.Condition() { public boolean holds() { return canvas.state == GameCanvas.SCREEN_RANKING && canvas.rankGrid[0][0].unitInfo.value != 0; } });
		assertEquals(GameCanvas.areaDescLevel + saved[0], canvas.rankGrid[0][0].unitInfo.options[1]);
		assertEquals(saved[0], Phone.midlet.getRecordValue(0));

		change(2);
		Phone.key(LSK);
		assertEquals(GameCanvas.areaAskSave, canvas.dialogText[0]);
		Phone.key(RSK);
		assertFalse(canvas.askingSave);
		assertEquals(saved[0], Phone.midlet.getRecordValue(0));

		Phone.key(GameCanvas.KEY_NUM0);
		Phone.mode(201);
		openList(5, 0);
		Phone.key(LSK);
		assertEquals(GameCanvas.areaAskLoad, canvas.dialogText[0]);
		hold(LSK, new Phone.Condition() { public boolean holds() { return canvas.state == GameCanvas.SCREEN_MENU2 && canvas.currentMode == 201; } });
		saved[saved.length - 2] = saved[saved.length - 1];
		assertArrayEquals(saved, hero());
	}

	@Test
	public void deleteEmptiesTheSlotAndLoadingAnEmptySlotChangesNothing() throws Exception
	{
		canvas.mapState.saveSlot(1);
		openList(5, 1);
		assertEquals(GameCanvas.areaDescLevel + BattleUnit.unitTypes[0].level, canvas.rankGrid[1][0].unitInfo.options[1]);
		Phone.key(RSK);
		assertEquals(GameCanvas.areaAskDelete, canvas.dialogText[0]);
		Phone.key(LSK);
		assertEquals(GameCanvas.areaDescEmpty, canvas.rankGrid[1][0].unitInfo.options[1]);
		assertEquals(0, Phone.midlet.getRecordValue(1));

		change(3);
		int[] before = hero();
		Phone.key(LSK);
		for (int i = 0; i < 10; i++)
			Phone.frame();
		assertEquals(GameCanvas.SCREEN_RANKING, canvas.state);
		assertArrayEquals(before, hero());
		Phone.key(GameCanvas.KEY_NUM0);
		Phone.mode(201);
	}

	/** Unpaid, the game menu's Save is greyed inside a battle: selecting it opens no slot list. */
	@Test
	public void noSaveInBattleUnpaid() throws Exception
	{
		int slot = canvas.mapState.currentSlot;
		canvas.gamePhase = GameCanvas.MODE_CAMPAIGN;
		canvas.mapState.currentSlot = 1;
		try
		{
			canvas.buildMainMenu();
			select(4);
			assertEquals(GameCanvas.SCREEN_MENU2, canvas.state);
		}
		finally
		{
			canvas.gamePhase = GameCanvas.modeLoading;
			canvas.mapState.currentSlot = slot;
			canvas.buildMainMenu();
		}
	}
}
