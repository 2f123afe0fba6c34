package warlord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The boss of area 0 falls, the hero returns to town refilled, the score is kept and area 1 opens. */
public class ClearAreaTest
{
	@Test
	public void clearingArea0OpensArea1() throws Exception
	{
		final GameCanvas canvas = Phone.newGame();
		Battle.enterArea();
		// 0 skips the opening scene, which starts the tutorial; FightTest plays it
		Phone.until(new Phone.Condition() { public boolean holds() { return canvas.mapState.waitingDialog; } });
		Phone.key(GameCanvas.KEY_NUM0);
		assertTrue(!canvas.mapState.scenePending && canvas.blinking);
		canvas.blinking = false;

		Battle.fight(new Phone.Condition() { public boolean holds() { return canvas.autoReturn; } }, true);
		assertEquals(1, canvas.mapState.recordCounts[0]);
		Battle.readScene();
		Phone.until(new Phone.Condition() { public boolean holds() { return canvas.state == GameCanvas.SCREEN_MENU2; } });
		assertEquals(canvas.battleState.maxHp, canvas.battleState.hp);
		assertEquals(canvas.battleState.maxStamina, canvas.battleState.stamina);
		int score = Warlord.instance.levelStars[8];
		assertTrue(score > 0);

		// the offer after the stage is refused, the notice read: the area map shows area 1 open
		Phone.key(-7);
		Phone.key(-5);
		assertEquals(GameCanvas.SCREEN_RANKING, canvas.state);
		assertTrue(canvas.rankGrid[1][0].enabled);
		Warlord.instance.levelStars[8] = 0;
		Warlord.instance.loadConfig();
		assertEquals(score, Warlord.instance.levelStars[8]);
	}
}
