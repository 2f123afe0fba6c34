package warlord;

/** Ways through a battle that several tests take, with the keys a player presses. */
class Battle
{
	static GameCanvas canvas;

	/** Starts the game and plays New game to the game menu in town. */
	static GameCanvas newGame() throws Exception
	{
		canvas = Phone.start();
		Phone.key(GameCanvas.KEY_NUM1);
		Phone.key(-5);
		mode(101);
		Phone.key(-5);
		Phone.key(-6);
		Phone.key(-5);
		mode(201);
		return canvas;
	}

	static void mode(final int mode) throws InterruptedException
	{
		Phone.until(new Phone.Condition() { public boolean holds() { return canvas.currentMode == mode && canvas.state == GameCanvas.SCREEN_MENU2; } });
	}

	/** From the game menu in town: Area, the highlighted row, Select; waits for the fight to begin. */
	static void enterArea() throws InterruptedException
	{
		Phone.key(-5);
		Phone.key(-6);
		Phone.until(new Phone.Condition() { public boolean holds() { return canvas.state == GameCanvas.SCREEN_ARENA && canvas.bossIndex == GameCanvas.MODE_CAMPAIGN; } });
	}

	/** Reads a story scene to its end with 5. */
	static void readScene() throws InterruptedException
	{
		for (int i = 0; i < 40 && canvas.mapState.scenePending; i++)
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
		Phone.until(new Phone.Condition() { public boolean holds() { return canvas.battleState.state == 0 || canvas.battleState.state == 1; } });
	}

	/** Holds a direction key until the hero's x passes x (or 4 s). */
	static void walkTo(int key, int x) throws InterruptedException
	{
		canvas.keyPressed(key);
		for (int i = 0; i < 130 && (key == GameCanvas.KEY_NUM6 ? canvas.battleState.posX < x : canvas.battleState.posX > x); i++)
			Phone.frame();
		canvas.keyReleased(key);
	}

	/** Plays area 0's tutorial: move, attack, the chained combo, the four skills, the three menus and the services. */
	static void tutorial() throws InterruptedException
	{
		readScene();
		walkTo(GameCanvas.KEY_NUM6, 250);
		for (int i = 0; i < 80 && canvas.blinkIndex < 3; i++)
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
			mode(201);
			Phone.key(GameCanvas.KEY_NUM0);
			Phone.until(new Phone.Condition() { public boolean holds() { return canvas.state == GameCanvas.SCREEN_ARENA; } });
		}
		Phone.key(-7);
		mode(203);
		Phone.key(-7);
		Phone.until(new Phone.Condition() { public boolean holds() { return !canvas.blinking; } });
	}

	/** The nearest enemy in play, or null. */
	static BattleUnit nearestEnemy()
	{
		BattleUnit best = null;
		for (ListNode n = canvas.mapState.actorPool.getCurrent(); n != null; n = n.getNext())
		{
			BattleUnit u = (BattleUnit) n;
			if (u.playerSide && u.hp > 0 && (best == null || Math.abs(u.posX - canvas.battleState.posX) < Math.abs(best.posX - canvas.battleState.posX)))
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
			if (canvas.mapState.scenePending)
			{
				readScene();
				continue;
			}
			BattleUnit enemy = nearestEnemy();
			if (oneBlow && enemy != null)
				enemy.hp = 1;
			BattleUnit hero = canvas.battleState;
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
		canvas.keyPressed(key);
		wait(frames);
		canvas.keyReleased(key);
	}
}
