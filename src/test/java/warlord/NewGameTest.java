package warlord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** New game brings the hero of roles.txt to town; only area 0 is open on the area map. */
public class NewGameTest
{
	@Test
	public void newGameStartsInTownWithAFreshHero() throws Exception
	{
		GameCanvas canvas = Phone.newGame();
		assertEquals(1, BattleUnit.unitTypes[0].level);
		assertEquals(2000, BattleUnit.unitTypes[0].gold);
		assertEquals(0, BattleUnit.unitTypes[0].exp);
		Phone.key(-5);
		assertEquals(GameCanvas.SCREEN_RANKING, canvas.state);
		assertTrue(canvas.rankGrid[0][0].enabled);
		assertFalse(canvas.rankGrid[1][0].enabled);
	}
}
