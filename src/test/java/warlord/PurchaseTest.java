package warlord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Purchases by premium SMS; on this phone no SMS goes out, so every purchase answers unpaid. */
public class PurchaseTest
{
	static final int LSK = -6, RSK = -7;
	GameCanvas canvas;

	void waitFor(final int mode, final int buyCount) throws InterruptedException
	{
		Phone.until(new Phone.Condition() { public boolean holds() { return canvas.currentMode == mode && canvas.buyCount == buyCount; } });
	}

	/** Buys the open offer: "SMS sending" until the send fails, then retry fails again; cancel leaves. */
	void buyUnpaid(int product) throws InterruptedException
	{
		waitFor(204, product);
		Phone.key(LSK);
		waitFor(204, 9);
		Phone.key(LSK);
		waitFor(204, 9);
		assertEquals(0, Warlord.instance.levelStars[product]);
		Phone.key(RSK);
	}

	@Test
	public void everyPurchaseAnswersUnpaid() throws Exception
	{
		canvas = Phone.newGame();
		GameData hero = BattleUnit.unitTypes[0];

		// the service list from the game menu: coins, unpaid; cancel goes back to the list, back to the game menu
		Phone.key(RSK);
		assertEquals(203, canvas.currentMode);
		assertEquals(7, canvas.menuItemNames.length);
		Phone.key(GameCanvas.KEY_NUM5);
		buyUnpaid(0);
		assertEquals(2000, hero.gold);
		assertEquals(0, GameData.levelUps);
		assertEquals(203, canvas.currentMode);
		Phone.key(RSK);
		assertEquals(201, canvas.currentMode);

		// the area map: area 0 cleared (as battle records it), the next area asks to unlock
		canvas.mapState.recordCounts[0] = 1;
		Phone.key(GameCanvas.KEY_NUM5);
		assertEquals(GameCanvas.SCREEN_RANKING, canvas.state);
		assertEquals(1, canvas.rankCursorRow);
		assertSame(canvas.unlockText, canvas.dialogTitle2);
		Phone.key(LSK);
		buyUnpaid(4);
		Phone.key(RSK);
		assertEquals(GameCanvas.SCREEN_RANKING, canvas.state);
		assertSame(canvas.unlockText, canvas.dialogTitle2);

		// battle in area 0: the service list from battle, back to battle
		Phone.key(-1);
		Phone.key(GameCanvas.KEY_NUM5);
		Phone.until(new Phone.Condition() { public boolean holds() { return canvas.state == GameCanvas.SCREEN_ARENA && canvas.gamePhase == GameCanvas.MODE_CAMPAIGN; } });
		Phone.until(new Phone.Condition() { public boolean holds() { return canvas.mapState.waitingDialog; } });
		Phone.key(GameCanvas.KEY_NUM0);
		assertFalse(canvas.mapState.scenePending);
		Phone.key(RSK);
		assertEquals(203, canvas.currentMode);
		Phone.key(RSK);
		assertEquals(GameCanvas.SCREEN_ARENA, canvas.state);

		// level 20 reached by a kill: the level-cap offer; unpaid, exp stops there
		hero.level = 19;
		hero.exp = canvas.mapState.expTable[18] - 1;
		foe().onDefeated();
		assertEquals(20, hero.level);
		buyUnpaid(6);
		assertEquals(GameCanvas.SCREEN_ARENA, canvas.state);
		int exp = hero.exp;
		foe().onDefeated();
		assertEquals(exp, hero.exp);

		// death: the revive offer; cancel returns to town, where the offer after a stage follows
		canvas.battleState.onDefeated();
		buyUnpaid(7);
		buyUnpaid(4);
		assertEquals(205, canvas.currentMode);
		Phone.key(LSK);
		assertEquals(GameCanvas.SCREEN_RANKING, canvas.state);
	}

	/** An enemy of the loaded area, placed in the battle. */
	BattleUnit foe()
	{
		for (java.util.Enumeration e = canvas.mapState.idToIndex.keys(); e.hasMoreElements();)
		{
			int id = Integer.parseInt((String) e.nextElement());
			if (id != 2 && BattleUnit.unitTypes[Integer.parseInt((String) canvas.mapState.idToIndex.get("" + id))].exp > 0)
			{
				BattleUnit foe = canvas.mapState.obtainUnit();
				foe.placeUnit(id, 120, 200);
				return foe;
			}
		}
		throw new AssertionError("no enemy");
	}
}
