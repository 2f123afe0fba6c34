package warlord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The town's game menu, Item, Store, Skill and Status, played with keys on a new game's hero. */
public class TownMenusTest
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LSK = -6, RSK = -7;
	static GameCanvas canvas;
	static GameData hero;

	@BeforeClass
	public static void newGameInTown() throws Exception
	{
		canvas = Phone.mainMenu();
		Phone.press(GameCanvas.KEY_NUM5);
		Phone.mode(105);
		Phone.press(LSK);
		Phone.press(GameCanvas.KEY_NUM5);
		Phone.mode(201);
		hero = BattleUnit.unitTypes[0];
	}

	@After
	public void backToGameMenu() throws Exception
	{
		if (isDialogOpen())
			Phone.press(RSK);
		Phone.press(GameCanvas.KEY_NUM0);
		Phone.mode(201);
	}

	static boolean isDialogOpen()
	{
		return canvas.canRecruit || canvas.askingDrop || canvas.askingSell || canvas.askingBuy || canvas.askingAddPoint || canvas.askingBind;
	}

	/** Walks the board's cursor to a cell with the arrow keys. */
	static void go(int row, int col) throws InterruptedException
	{
		for (int i = 0; i < 30 && (canvas.boardCursorRow != row || canvas.boardCursorCol != col); i++)
			Phone.press(canvas.boardCursorRow > row ? UP : canvas.boardCursorRow < row ? DOWN : canvas.boardCursorCol > col ? LEFT : RIGHT);
		assertEquals(row * 10 + col, canvas.boardCursorRow * 10 + canvas.boardCursorCol);
	}

	/** The hero's attack, read on the phone's event thread: a paint of the item preview changes it for a while. */
	static int attack() throws InterruptedException
	{
		final int[] attack = new int[1];
		Phone.serially(new Runnable() { public void run() { attack[0] = canvas.mapState.statValues[0]; } });
		return attack[0];
	}

	/** A line of the item preview, as a paint on the phone's event thread writes it. */
	static String preview(final int line) throws InterruptedException
	{
		final String[] text = new String[1];
		Phone.serially(new Runnable() { public void run() { canvas.paint(Phone.screen.getGraphics()); text[0] = canvas.areaNames[line]; } });
		return text[0];
	}

	static TileIcon item(int id)
	{
		return canvas.mapState.loadEquipment(0, new int[] {id}, null)[0];
	}

	@Test
	public void itemUnequipAndEquipChangeTheStats() throws Exception
	{
		Phone.open(2);
		assertEquals(1, canvas.areaLayer);
		int worn = attack();
		go(0, 0);
		Phone.press(LSK); // Unequip: the Guard Sword goes to the first free bag slot, after the three potions
		assertEquals(0, hero.slots[0].itemId);
		assertEquals(5, hero.slots[7].itemId);
		assertEquals(worn - 12, attack());

		go(2, 3);
		Phone.press(GameCanvas.KEY_NUM5); // Select: the preview shows the stats before and after
		String preview = preview(4);
		assertTrue(preview, preview.endsWith(" " + worn));
		Phone.press(LSK); // Equip
		assertEquals(5, hero.slots[0].itemId);
		assertEquals(0, hero.slots[7].itemId);
		assertEquals(worn, attack());
	}

	@Test
	public void wornSlotIsPickedByTheItemId() throws Exception
	{
		TileIcon[] kept = (TileIcon[]) hero.slots.clone();
		int[] ids = {105, 207, 309};
		for (int i = 0; i < ids.length; i++)
			hero.slots[9 + i] = item(ids[i]);
		try
		{
			Phone.open(2);
			for (int i = 0; i < ids.length; i++)
			{
				go(3, i);
				Phone.press(GameCanvas.KEY_NUM5);
				Phone.press(LSK);
				assertEquals(ids[i], hero.slots[1 + i].itemId);
			}
			assertEquals(209, hero.slots[10].itemId); // the Guard Helm took the Cap's place
		}
		finally
		{
			System.arraycopy(kept, 0, hero.slots, 0, kept.length);
		}
	}

	@Test
	public void unequipWithTheBagFullSaysNoRoom() throws Exception
	{
		TileIcon[] kept = (TileIcon[]) hero.slots.clone();
		for (int i = 4; i < hero.slots.length; i++)
			hero.slots[i] = item(502);
		try
		{
			Phone.open(2);
			go(0, 0);
			Phone.press(LSK);
			assertTrue(canvas.canRecruit);
			assertSame(GameCanvas.itemNoRoom, canvas.dialogText[0]);
			assertEquals(5, hero.slots[0].itemId);
		}
		finally
		{
			System.arraycopy(kept, 0, hero.slots, 0, kept.length);
		}
	}

	@Test
	public void potionIsRefusedAtFullHpAndUsedWhenHurt() throws Exception
	{
		Phone.open(2);
		BattleUnit player = canvas.mapState.player;
		go(2, 0);
		Phone.press(GameCanvas.KEY_NUM5);
		Phone.press(LSK); // Use, at full HP
		assertSame(GameCanvas.itemNoNeed, canvas.dialogText[0]);
		assertSame(GameCanvas.itemHpFull, canvas.dialogText[1]);
		assertEquals(502, hero.slots[4].itemId);
		Phone.press(LSK);

		go(2, 2); // the SP potion, at full SP
		Phone.press(GameCanvas.KEY_NUM5);
		Phone.press(LSK);
		assertSame(GameCanvas.itemSpFull, canvas.dialogText[1]);
		assertEquals(503, hero.slots[6].itemId);
		Phone.press(LSK);

		player.hp = player.maxHp - 100;
		go(2, 0);
		Phone.press(GameCanvas.KEY_NUM5);
		Phone.press(LSK);
		int gain = player.hp - (player.maxHp - 100);
		assertTrue("gain " + gain, gain >= 50 && gain <= 70); // about 60 HP
		assertEquals(0, hero.slots[4].itemId);
		Phone.press(LSK);
		hero.slots[4] = item(502);
	}

	@Test
	public void bagItemsMoveExchangeAndDropAfterAsking() throws Exception
	{
		Phone.open(2);
		go(2, 0);
		Phone.press(GameCanvas.KEY_NUM5);
		go(2, 4);
		Phone.press(LSK); // Move to an empty slot
		assertEquals(0, hero.slots[4].itemId);
		assertEquals(502, hero.slots[8].itemId);

		Phone.press(GameCanvas.KEY_NUM5);
		go(2, 2);
		Phone.press(LSK); // Exchange with the SP potion
		assertEquals(503, hero.slots[8].itemId);
		assertEquals(502, hero.slots[6].itemId);

		Phone.press(RSK); // Drop asks first
		assertSame(GameCanvas.itemAskDrop, canvas.dialogText[0]);
		assertEquals(502, hero.slots[6].itemId);
		Phone.press(LSK);
		assertEquals(0, hero.slots[6].itemId);
		hero.slots[4] = item(502);
		hero.slots[6] = item(503);
		hero.slots[8] = new TileIcon();
	}

	@Test
	public void storeBuysWithEnoughGoldElseOffersCoins() throws Exception
	{
		hero.gold = 1000;
		Phone.open(3);
		assertEquals(0, canvas.areaLayer);
		go(1, 1); // Long Sword, 900
		Phone.press(LSK);
		assertSame(GameCanvas.itemAskBuy, canvas.dialogText[0]);
		Phone.press(LSK);
		assertEquals(100, hero.gold);
		assertEquals(4, hero.slots[7].itemId);

		Phone.press(LSK); // again, with 100 gold
		Phone.press(LSK);
		assertSame(GameCanvas.itemNoMoney, canvas.dialogText[0]);
		assertEquals(0, hero.slots[8].itemId);
		Phone.press(LSK); // OK opens the offer to buy coins, a purchase: it stays unpaid
		Phone.mode(204);
		Phone.press(RSK);
		Phone.until(new Phone.Condition() { public boolean holds() { return canvas.state == GameCanvas.SCREEN_BOARD; } });
		assertEquals(100, hero.gold);
		hero.slots[7] = new TileIcon();
	}

	@Test
	public void storeBuyWithTheBagFullSaysNoRoom() throws Exception
	{
		TileIcon[] kept = (TileIcon[]) hero.slots.clone();
		for (int i = 4; i < hero.slots.length; i++)
			hero.slots[i] = item(502);
		hero.gold = 1000;
		try
		{
			Phone.open(3);
			Phone.press(LSK);
			Phone.press(LSK);
			assertSame(GameCanvas.itemNoRoom, canvas.dialogText[0]);
			assertEquals(1000, hero.gold);
		}
		finally
		{
			System.arraycopy(kept, 0, hero.slots, 0, kept.length);
		}
	}

	@Test
	public void storeSellsForGoldButNotTheStarterKitInArea0() throws Exception
	{
		hero.gold = 0;
		hero.slots[9] = item(107);
		Phone.open(3);
		go(5, 0); // the Guard Mail, lent for area 0
		Phone.press(LSK);
		assertFalse(canvas.askingSell);
		assertEquals(107, hero.slots[9].itemId);

		go(4, 0);
		Phone.press(LSK);
		assertSame(GameCanvas.itemAskSell, canvas.dialogText[0]);
		Phone.press(LSK);
		assertEquals(12, hero.gold);
		assertEquals(0, hero.slots[4].itemId);
		hero.slots[4] = item(502);
		hero.slots[9] = new TileIcon();
	}

	@Test
	public void skillPointIsAddedAfterAskingAndOpensTheNextNode() throws Exception
	{
		GameData.levelUps = 0;
		Phone.open(1);
		assertEquals(2, canvas.areaLayer);
		go(0, 0);
		Phone.press(LSK); // no point: nothing to add
		assertFalse(canvas.askingAddPoint);
		Phone.press(GameCanvas.KEY_NUM0);
		Phone.mode(201);

		GameData.levelUps = 1;
		Phone.open(1);
		assertFalse(canvas.areaCells[1][0].enabled); // Toughness needs Strength
		Phone.press(LSK);
		assertSame(GameCanvas.itemAskAdd, canvas.dialogText[0]);
		assertEquals(0, GameData.potNodes[0].tier);
		Phone.press(LSK);
		assertEquals(1, GameData.potNodes[0].tier);
		assertEquals(0, GameData.levelUps);
		assertTrue(canvas.areaCells[1][0].enabled);
	}

	@Test
	public void learntSkillIsBoundToAKeyForBattle() throws Exception
	{
		GameData.levelUps = 1;
		Phone.open(1);
		go(0, 1); // Fatal Strike
		Phone.press(LSK);
		Phone.press(LSK);
		Phone.press(RSK); // Bind
		assertSame(GameCanvas.itemAskBind, canvas.dialogText[0]);
		Phone.press(GameCanvas.KEY_NUM3);
		assertFalse(canvas.askingBind);
		assertEquals(3, GameData.potNodes[1].slot);
		Phone.press(GameCanvas.KEY_NUM0);
		Phone.mode(201);
		assertEquals("3", GameData.skillIdByKey.get("3")); // key 3 casts skill 3 in battle
	}

	@Test
	public void statusShowsTheHeroOnTwoPages() throws Exception
	{
		hero.gold = 4321;
		Phone.open(6);
		Phone.mode(202);
		assertTrue(canvas.hintLines[1], canvas.hintLines[1].endsWith("4321"));
		assertTrue(canvas.hintLines[3], canvas.hintLines[3].endsWith(canvas.mapState.player.hp + "/" + canvas.mapState.player.maxHp));
		assertTrue(canvas.hintLines[6], canvas.hintLines[6].endsWith("" + attack()));
		Phone.press(GameCanvas.KEY_POUND);
		assertEquals(1, canvas.infoScroll);
		Phone.press(GameCanvas.KEY_STAR);
		assertEquals(0, canvas.infoScroll);
	}
}
