package warlord;

import javax.microedition.lcdui.Graphics;

/**
 * A sprite from TileMap.spritePool: the loot a dead enemy drops (kind LOOT), picked up when the hero
 * walks over it, or a skill's effect that flies from its start to its end and hits what it touches.
 */
public class Prefetcher extends ListNode
{
	public static final int LOOT = 308;

	/** An effect's end, relative to its spawn point until spawn() makes it absolute (startX/startY likewise). */
	public int endX, endY;
	/** Ms to fly from start to end (0: fly on at flightSpeed). */
	public int travelTime;
	/** Pixels a second along the spawn angle. */
	public int flightSpeed;
	/** Ms the effect lasts (0: one run of its animation). */
	public int lifetime;
	/** Loot box width and height. */
	public int lootWidth, lootHeight;
	/** The loot is BattleUnit.unitTypes[dropTypeIndex].slots[dropIndex]. */
	public int dropTypeIndex, dropIndex;
	public Animator spriteAnim;

	private int casterType, skillIndex;
	private boolean touched;

	public Prefetcher(TileMap map)
	{
		super(map);
	}

	/** Builds the sine table the flying sprites steer by. */
	public static void warmUp()
	{
		sines = new int[360];
		for (int i = 0; i < 360; i++)
			sines[i] = (int) (Math.sin(Math.toRadians(i)) * 65536);
	}

	/** Loot: speedOrType is the item's icon frame, (x, y) where it lies. An effect: speedOrType is its speed, (x, y) its spawn point. */
	public void spawn(int kind, int speedOrType, BattleUnit owner, int x, int y, int angle)
	{
		reset();
		typeId = kind;
		this.owner = owner;
		touched = false;
		if (kind == LOOT)
		{
			spriteAnim = new Animator(GameData.itemAnims, speedOrType, 0);
			halfWidth = lootWidth / 2;
			halfHeight = lootHeight;
			initSprite(spriteAnim, x - halfWidth, y - halfHeight, 0, 0, 0, angle, lootWidth, 0, lootHeight);
		}
		else
		{
			casterType = owner.typeIndex;
			skillIndex = owner.activeSkillIndex;
			int dir = (angle > 90 && angle < 270) ? -1 : 1;
			spriteAnim.setAction(0, true, dir < 0);
			endX = x + dir * endX;
			endY = y + endY;
			halfWidth = 0;
			halfHeight = 0;
			flightSpeed = speedOrType;
			initSprite(spriteAnim, x + dir * startX, y + startY, 0, 0, 0, angle, 0, -startY, 0);
		}
		spawnTime = System.currentTimeMillis();
	}

	/** Sets the effect going at speed; launch false leaves it where it appeared. */
	public void activate(int speed, boolean launch)
	{
		flightSpeed = speed;
		if (!launch)
			return;
		if (travelTime > 0 && (endX != startX || endY != startY))
			setVelocity((endX - startX) * 1000 / travelTime, (endY - startY) * 1000 / travelTime);
		else
			this.speed = speed;
	}

	public void update(long tick)
	{
		super.update(tick);
		spriteAnim.update(tick);
		if (typeId == LOOT)
		{
			BattleUnit hero = map.player;
			boolean over = hero.playerSide
					&& Math.abs(hero.posY + hero.halfHeight - posY - halfHeight) <= 6
					&& hero.overlaps(posX, posY, lootWidth, lootHeight);
			if (over && !touched)
				pickUp();
			touched = over;
			return;
		}
		long age = System.currentTimeMillis() - spawnTime;
		if (travelTime > 0 && age >= travelTime)
		{
			setVelocity(0, 0);
			speed = 0;
		}
		hit();
		if (lifetime > 0 ? age > lifetime : spriteAnim.getLoops() > 0)
			map.recycleSprite(this);
	}

	/** The effect's box (its animation's attack box) hits the caster's foes: every unit for the hero, the hero for the others. */
	private void hit()
	{
		if (spriteAnim.dstW == 0 || spriteAnim.dstH == 0)
			return;
		BattleUnit caster = (BattleUnit) owner;
		int x = posX + halfWidth + spriteAnim.offX;
		int y = posY + halfHeight + spriteAnim.offY;
		int cell = map.scaleDown(posY + offset);
		for (int c = Math.max(cell - 1, map.columnStart); c <= Math.min(cell + 1, map.columnMax); c++)
		{
			for (ListNode node = map.spriteAt(c); node != null; node = node.getNextInRow())
			{
				if (!node.active || node == caster || node.isRemoved() || (!caster.isPlayer() && node != map.player))
					continue;
				if (node.overlaps(x, y, spriteAnim.dstW, spriteAnim.dstH))
				{
					caster.applyEffect(caster, node, casterType, skillIndex);
					BattleUnit target = (BattleUnit) node;
					if (target.recovering)
					{
						target.recovering = false;
						target.burnEffectVisible = true;
					}
					target.stepBack = false;
				}
			}
		}
	}

	/** Puts the loot into the first free bag slot (4..), or says the bag is full. */
	private void pickUp()
	{
		TileIcon[] bag = BattleUnit.unitTypes[0].slots;
		TileIcon item = BattleUnit.unitTypes[dropTypeIndex].slots[dropIndex];
		for (int i = 4; i < bag.length; i++)
		{
			if (bag[i].itemId == 0)
			{
				bag[i] = item;
				GameCanvas.instance.addMessage(GameCanvas.youGetMsg + GameCanvas.wordSpace + item.name);
				map.recycleSprite(this);
				return;
			}
		}
		GameCanvas.instance.addMessage(GameCanvas.noRoomMsg);
	}

	public void paint(Graphics g, int offx, int offy)
	{
		if (typeId == LOOT)
			spriteAnim.draw(g, posX - offx + map.offsetX, posY - offy + map.offsetY);
		else
			super.paint(g, offx, offy);
	}
}
