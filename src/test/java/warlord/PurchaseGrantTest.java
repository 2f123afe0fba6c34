package warlord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A product needs two sent SMS; the test answers "sent" (lastScreen 1) where the phone's send failed. */
public class PurchaseGrantTest
{
	GameCanvas canvas;

	/**
	 * The phone's send has failed (buyCount 9, no send running); the test answers "sent" in its place and lets the
	 * phone paint the dialog (its paints run one at a time) until the counter reaches count.
	 */
	void answerSent(int count) throws InterruptedException
	{
		Phone.until(new Phone.Condition() { public boolean holds() { return canvas.buyCount == 9; } });
		canvas.buyCount = 8;
		canvas.lastScreen = 1;
		for (int i = 0; i < 100 && Warlord.instance.levelStars[4] < count; i++)
		{
			canvas.repaint();
			canvas.serviceRepaints();
			Thread.sleep(30);
		}
		assertEquals(count, Warlord.instance.levelStars[4]);
	}

	boolean inBag(int itemId)
	{
		for (int i = 4; i < BattleUnit.unitTypes[0].slots.length; i++)
			if (BattleUnit.unitTypes[0].slots[i].itemId == itemId)
				return true;
		return false;
	}

	@Test
	public void twoSentSmsGrantAProductAndOneDoesNot() throws Exception
	{
		canvas = Phone.newGame();
		int[] stars = Warlord.instance.levelStars;

		// open the map (product 4) from the service list: the first SMS sent counts, the second fails: not granted
		Phone.key(-7);
		for (int i = 0; i < 4; i++)
			Phone.key(-2);
		Phone.key(GameCanvas.KEY_NUM5);
		assertEquals(204, canvas.currentMode);
		assertEquals(4, canvas.buyCount);
		Phone.key(-6);
		answerSent(1);
		assertFalse(inBag(7));
		Phone.until(new Phone.Condition() { public boolean holds() { return canvas.buyCount == 9; } });
		assertEquals(1, stars[4]);
		assertFalse(inBag(7));

		// retry: the second SMS sent grants it
		Phone.key(-6);
		answerSent(2);
		assertEquals(11, canvas.buyCount);
		assertTrue(inBag(7) && inBag(313));
		Phone.key(-6);
		assertEquals(203, canvas.currentMode);
		assertFalse(canvas.cellGrid[4][0].enabled);

		// the area map no longer asks to unlock the next area
		Phone.key(-7);
		canvas.mapState.recordCounts[0] = 1;
		Phone.key(GameCanvas.KEY_NUM5);
		assertEquals(GameCanvas.SCREEN_RANKING, canvas.state);
		assertEquals(1, canvas.rankCursorRow);
		assertSame(GameCanvas.actionSelect, canvas.dialogTitle2);
	}
}
