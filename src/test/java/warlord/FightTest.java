package warlord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Area 0's scene and tutorial, a kill for gold and exp, a skill cast and its refusal without SP. */
public class FightTest
{
	@Test
	public void killsAnEnemyAndCastsASkill() throws Exception
	{
		final GameCanvas canvas = Phone.newGame();
		Battle.enterArea();
		assertTrue(canvas.mapState.scenePending);
		Battle.tutorial();

		int gold = BattleUnit.unitTypes[0].gold;
		Battle.fight(new Phone.Condition() { public boolean holds() { return BattleUnit.unitTypes[0].exp > 0; } });
		assertTrue(BattleUnit.unitTypes[0].gold > gold);

		final BattleUnit hero = canvas.battleState;
		final Skill skill = BattleUnit.unitTypes[0].skills[Integer.parseInt((String) BattleUnit.unitTypes[0].skillKeys.get((String) GameData.skillIdByKey.get("1")))];
		Phone.until(new Phone.Condition() { public boolean holds() { return skill.ready && (hero.state == 0 || hero.state == 1); } });
		int stamina = hero.stamina;
		Phone.key(GameCanvas.KEY_NUM1);
		assertTrue(hero.state == 15 || hero.state == 16 || hero.stamina < stamina);

		Phone.until(new Phone.Condition() { public boolean holds() { return skill.ready && (hero.state == 0 || hero.state == 1); } });
		hero.stamina = 0;
		Phone.key(GameCanvas.KEY_NUM1);
		assertFalse(hero.state == 15 || hero.state == 16);
		assertTrue(canvas.messageQueue.contains(GameCanvas.noSpMsg) || GameCanvas.noSpMsg.equals(canvas.messageText));
		assertEquals(0, hero.stamina);
	}
}
