package warlord;

/** Ways through a battle that several tests take, with the keys a player presses. */
class Battle
{
	/** From the game menu in town: Area, the highlighted row, Select; waits for the fight to begin. */
	static void enterArea() throws InterruptedException
	{
		Phone.key(-5);
		Phone.key(-6);
		Phone.until(new Phone.Condition() { public boolean holds() { return Phone.canvas.state == GameCanvas.SCREEN_ARENA && Phone.canvas.gamePhase == GameCanvas.MODE_CAMPAIGN; } });
	}

	/** Reads a story scene to its end with 5. */
	static void readScene() throws InterruptedException
	{
		for (int i = 0; i < 40 && Phone.canvas.mapState.scenePending; i++)
		{
			Phone.key(GameCanvas.KEY_NUM5);
			wait(10);
		}
	}

	static void wait(int frames) throws InterruptedException
	{
		for (int i = 0; i < frames; i++)
			Phone.frame();
	}

	/** Waits until the hero can act again. */
	static void idle() throws InterruptedException
	{
		Phone.until(new Phone.Condition() { public boolean holds() { return Phone.canvas.battleState.state == 0 || Phone.canvas.battleState.state == 1; } });
	}

	/** Holds a direction key until the hero's x passes x (or 4 s). */
	static void walkTo(int key, int x) throws InterruptedException
	{
		Phone.canvas.keyPressed(key);
		for (int i = 0; i < 130 && (key == GameCanvas.KEY_NUM6 ? Phone.canvas.battleState.posX < x : Phone.canvas.battleState.posX > x); i++)
			Phone.frame();
		Phone.canvas.keyReleased(key);
	}

	/** Plays area 0's tutorial: move, attack, the chained combo, the four skills, the three menus and the services. */
	static void tutorial() throws InterruptedException
	{
		readScene();
		walkTo(GameCanvas.KEY_NUM6, 250);
		for (int i = 0; i < 80 && Phone.canvas.blinkIndex < 3; i++)
			Phone.key(GameCanvas.KEY_NUM5);
		int[] keys = {GameCanvas.KEY_NUM1, GameCanvas.KEY_NUM3, GameCanvas.KEY_NUM7, GameCanvas.KEY_NUM9};
		for (int k = 0; k < 4; k++)
		{
			idle();
			Phone.key(keys[k]);
		}
		for (int step = 7; step < 10; step++)
		{
			idle();
			Phone.key(-6);
			Phone.key(-5);
			Phone.mode(201);
			Phone.key(GameCanvas.KEY_NUM0);
			Phone.until(new Phone.Condition() { public boolean holds() { return Phone.canvas.state == GameCanvas.SCREEN_ARENA; } });
		}
		Phone.key(-7);
		Phone.mode(203);
		Phone.key(-7);
		Phone.until(new Phone.Condition() { public boolean holds() { return !Phone.canvas.blinking; } });
	}

	/** The nearest enemy in play, or null. */
	static BattleUnit nearestEnemy()
	{
		BattleUnit best = null;
		for (ListNode n = Phone.canvas.mapState.actorPool.getCurrent(); n != null; n = n.getNext())
		{
			BattleUnit u = (BattleUnit) n;
			if (u.playerSide && u.hp > 0 && (best == null || Math.abs(u.posX - Phone.canvas.battleState.posX) < Math.abs(best.posX - Phone.canvas.battleState.posX)))
				best = u;
		}
		return best;
	}

	/** Walks up to the nearest enemy and strikes with 5 until the condition holds (or 40 s pass). */
	static void fight(Phone.Condition until) throws InterruptedException
	{
		fight(until, false);
	}

	/** As fight, but each enemy falls to one blow (for tests that need the area cleared, not the fight). */
	static void fight(Phone.Condition until, boolean oneBlow) throws InterruptedException
	{
		long end = System.currentTimeMillis() + (oneBlow ? 90000 : 40000);
		while (!until.holds() && System.currentTimeMillis() < end)
		{
			if (Phone.canvas.mapState.scenePending)
			{
				readScene();
				continue;
			}
			BattleUnit enemy = nearestEnemy();
			if (oneBlow && enemy != null)
				enemy.hp = 1;
			BattleUnit hero = Phone.canvas.battleState;
			if (enemy == null)
				walkTo(GameCanvas.KEY_NUM6, hero.posX + 40);
			else if (enemy.posY + enemy.halfHeight < hero.posY + hero.halfHeight - 3)
				press(GameCanvas.KEY_NUM2, 3);
			else if (enemy.posY + enemy.halfHeight > hero.posY + hero.halfHeight + 3)
				press(GameCanvas.KEY_NUM8, 3);
			else if (enemy.posX > hero.posX + 30)
				walkTo(GameCanvas.KEY_NUM6, enemy.posX - 25);
			else if (enemy.posX < hero.posX - 30)
				walkTo(GameCanvas.KEY_NUM4, enemy.posX + 25);
			else
				Phone.key(GameCanvas.KEY_NUM5);
		}
	}

	static void press(int key, int frames) throws InterruptedException
	{
		Phone.canvas.keyPressed(key);
		wait(frames);
		Phone.canvas.keyReleased(key);
	}
}
