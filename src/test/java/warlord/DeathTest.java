package warlord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The hero falls, the revive is offered, Cancel takes him back to town. */
public class DeathTest
{
	@Test
	public void deathOffersReviveAndCancelGoesToTown() throws Exception
	{
		final GameCanvas canvas = Phone.newGame();
		Battle.enterArea();
		Battle.readScene();
		canvas.blinking = false;
		final BattleUnit hero = canvas.battleState;
		hero.hp = 1;
		Battle.fight(new Phone.Condition() { public boolean holds() { return canvas.state == GameCanvas.SCREEN_MENU2; } });
		assertEquals(0, hero.hp);
		assertEquals(204, canvas.currentMode);
		assertEquals(7, canvas.currentTrack);
		assertTrue(canvas.messageQueue.contains(GameCanvas.youDieMsg) || GameCanvas.youDieMsg.equals(canvas.messageText));

		Phone.key(-7);
		Phone.until(new Phone.Condition() { public boolean holds() { return canvas.state == GameCanvas.SCREEN_MENU2 && canvas.gamePhase == GameCanvas.modeLoading; } });
		assertEquals(hero.maxHp, hero.hp);
		assertEquals(0, canvas.mapState.recordCounts[0]);
	}
}
