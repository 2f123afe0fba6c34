package warlord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The rules the fight rests on, in a paused battle of area 0: damage and defence, level-ups, the wave spawner,
 * the stage at the area's end, a speed skill, the stage counted once a battle (the last test: it unloads the battle). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest
{
	static GameCanvas canvas;
	static TileMap map;

	@BeforeClass
	public static void pausedBattle() throws Exception
	{
		canvas = Phone.newGame();
		Battle.enterArea();
		Battle.readScene();
		Battle.idle();
		Phone.key(-6);
		assertEquals(GameCanvas.MODE_SKIRMISH, canvas.gamePhase);
		map = canvas.mapState;
		canvas.blinking = false;
	}

	/** A grunt placed beside the hero, as a map cell places one. */
	static BattleUnit enemy()
	{
		BattleUnit unit = map.obtainUnit();
		unit.placeUnit(104, canvas.battleState.posX + 60, canvas.battleState.posY);
		return unit;
	}

	@Test
	public void defenceTakesItsShareAndTheHeroIsSparedBetweenHits()
	{
		BattleUnit hero = canvas.battleState;
		map.statValues = new int[] {20, 6, 10, 10, 5};
		BattleUnit.unitTypes[0].level = 1;
		hero.hp = 100;
		hero.refreshRanges();
		assertEquals(17, hero.minDamage);
		assertEquals(21, hero.maxDamage);
		assertEquals(16, hero.defenseReduction);
		assertEquals(120, hero.maxHp);

		hero.lastHitTime = 0;
		hero.applyDamage(50);
		assertEquals(58, hero.hp);
		hero.applyDamage(50);
		assertEquals(58, hero.hp);

		canvas.blinking = true;
		hero.lastHitTime = 0;
		hero.applyDamage(50);
		assertEquals(58, hero.hp);
		canvas.blinking = false;

		BattleUnit enemy = enemy();
		enemy.lastHitTime = 0;
		enemy.applyDamage(enemy.hp * 10);
		assertEquals(0, enemy.hp);
		assertEquals(5, enemy.state);
	}

	@Test
	public void expPastTheThresholdGivesALevelAndAPointUntilLevel20() throws Exception
	{
		GameData hero = BattleUnit.unitTypes[0];
		hero.level = 1;
		BattleUnit enemy = enemy();
		int reward = BattleUnit.unitTypes[enemy.typeIndex].exp;
		hero.exp = map.expTable[0] - 1;
		int points = GameData.levelUps;
		int stats = hero.strength + hero.agility + hero.intelligence + hero.vitality + hero.wisdom;
		enemy.onDefeated();
		assertEquals(2, hero.level);
		assertEquals(points + 1, GameData.levelUps);
		assertEquals(reward - 1, hero.exp);
		assertEquals(stats + 2, hero.strength + hero.agility + hero.intelligence + hero.vitality + hero.wisdom);

		// unpaid, the level cap holds exp at level 20
		hero.level = 20;
		hero.exp = 0;
		enemy().onDefeated();
		assertEquals(20, hero.level);
		assertEquals(0, hero.exp);
	}

	@Test
	public void aWaveKeepsCountUnitsOnTheFieldUntilTotalHaveCome()
	{
		clearField();
		Wave wave = new Wave();
		wave.tileId = 410;
		wave.count = 2;
		wave.total = 3;
		wave.types = new int[] {104, 104, 104};
		map.waves = new Wave[] {wave};
		map.waveIndex = 0;
		map.spawnedCount = 0;
		map.spawnX = canvas.battleState.posX + 100;
		map.spawning = true;

		map.update(30);
		assertEquals(2, live());
		assertEquals(2, map.spawnedCount);
		map.update(30);
		assertEquals(2, live());

		map.recycleUnit((BattleUnit) map.actorPool.getCurrent());
		map.update(30);
		assertEquals(2, live());
		assertEquals(3, map.spawnedCount);

		map.recycleUnit((BattleUnit) map.actorPool.getCurrent());
		map.update(30);
		assertEquals(1, live());
		assertEquals(3, map.spawnedCount);
	}

	static int live()
	{
		int k = 0;
		for (ListNode n = map.actorPool.getCurrent(); n != null; n = n.getNext())
			k++;
		return k;
	}

	@Test
	public void lootGoesToTheFirstFreeBagSlotAndStaysWhenTheBagIsFull()
	{
		BattleUnit enemy = enemy();
		TileIcon[] bag = BattleUnit.unitTypes[0].slots;
		TileIcon loot = BattleUnit.unitTypes[enemy.typeIndex].slots[0];
		for (int i = 4; i < bag.length; i++)
			bag[i] = i == 6 ? new TileIcon() : loot;

		Prefetcher drop = drop(enemy);
		drop.update(30);
		assertSame(loot, bag[6]);
		assertFalse(drop.playerSide);

		drop = drop(enemy);
		drop.update(30);
		assertTrue(drop.playerSide);
		assertTrue(canvas.messageQueue.contains(GameCanvas.noRoomMsg));
	}

	static void clearField()
	{
		for (ListNode n = map.actorPool.getCurrent(); n != null; n = map.actorPool.getCurrent())
			map.recycleUnit((BattleUnit) n);
	}

	@Test
	public void onlyTheUnitPlacedAtTheAreasEndEndsTheStage()
	{
		clearField();
		BattleUnit unit = map.obtainUnit();
		unit.placeUnit(206, map.maxScrollX(), canvas.battleState.posY);
		assertTrue(unit.lastWave);
		map.recycleUnit(unit);
		BattleUnit again = null;
		for (int i = 0; i < 40 && again != unit; i++)
			again = map.obtainUnit(); // until the pool hands it on again
		assertSame(unit, again);
		unit.placeUnit(104, canvas.battleState.posX + 60, canvas.battleState.posY);
		unit.onDefeated();
		assertFalse(canvas.autoReturn);
	}

	@Test
	public void aSpeedSkillHeldOverTwoTicksEndsAtTheHerosOwnSpeed()
	{
		BattleUnit hero = canvas.battleState;
		int kind = BattleUnit.unitTypes[0].skills[0].id;
		int speed = hero.moveStepX;
		hero.baseSpeedX = speed + 15; // as a speed potion sets it
		BattleUnit.unitTypes[0].skills[0].id = 6;
		hero.moving = true;
		hero.hitFrameData = new short[] {(short) (hero.sprite.getFrame() + 1)}; // the skill's hit frame
		hero.performSkill(0, 0);
		hero.performSkill(0, 0); // the hit frame lasts two ticks
		assertEquals(speed + 15, hero.moveStepX);
		hero.speedBoostStartTime = 0;
		hero.moving = false;
		hero.update(30);
		assertEquals(speed, hero.moveStepX);
		BattleUnit.unitTypes[0].skills[0].id = kind;
	}

	/** The enemy's first drop, lying at the hero's feet, as BattleUnit.onDefeated drops it. */
	static Prefetcher drop(BattleUnit enemy)
	{
		BattleUnit hero = canvas.battleState;
		Prefetcher drop = map.obtainSprite();
		drop.lootWidth = 14;
		drop.lootHeight = 14;
		drop.dropTypeIndex = enemy.typeIndex;
		drop.dropIndex = 0;
		drop.spawn(Prefetcher.LOOT, 0, enemy, hero.posX + hero.halfWidth, hero.posY + hero.halfHeight, 0);
		return drop;
	}

	@Test
	public void theStageCountsOnceABattleAndAgainAfterTheBattleIsUnloaded()
	{
		int cleared = map.recordCounts[0];
		map.onFinish();
		map.onFinish();
		assertEquals(cleared + 1, map.recordCounts[0]);

		map.unload();
		map.currentSlot = 3;
		map.onFinish();
		assertEquals(1, map.recordCounts[3]);
		map.currentSlot = 0;
	}
}
