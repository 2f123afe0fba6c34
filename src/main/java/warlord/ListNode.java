package warlord;

import javax.microedition.lcdui.Graphics;

import lib.math.fixed.util.FixedPoint;

/**
 * A sprite of the battle map: a unit (BattleUnit) or a projectile, loot or effect (Prefetcher).
 * It is linked in its pool (RingList) and in the depth row it stands on (TileMap.rowLists).
 */
public class ListNode
{
	/** Sprites made so far. */
	public static int poolSize;
	/** Sine of each degree, 16.16 (Prefetcher.warmUp fills it). */
	static int[] sines;

	public TileMap map;
	/** Top left corner, in map pixels; posX + halfWidth is the centre, posY + halfHeight the feet. */
	public int posX, posY;
	public int halfWidth, halfHeight;
	public int moveStepX, moveStepY;
	public int typeId;
	/** Can be hit. */
	public boolean active;
	/** In play: drawn and hit by area skills (the hero: also updated); deactivate() clears it. */
	public boolean playerSide;
	/** Who spawned this sprite. */
	public ListNode owner;
	/** Where the sprite started. */
	public int startX, startY;
	/** Added to posY to get the line the sprite stands on; a third of it is the depth row. */
	public int offset;
	public int rowIndex = -1;
	public boolean needsRelink;
	/** When the sprite was linked in; a unit wakes up (fading) a second later. */
	public long spawnTime;
	public boolean fading;

	/** Moves along angle at this many pixels a second. */
	int speed;
	private ListNode next, prev, nextInRow, prevInRow;
	private Object image;
	/** 16.16 pixels a second; gravity in 16.16 pixels a second gained every 32 ms. */
	private int velX, velY, gravity, maxFall, fracX, fracY;
	private int angle, groundY, boxWidth, boxHeight;

	public ListNode(TileMap map)
	{
		this.map = map;
		poolSize++;
	}

	public ListNode getNext() { return next; }
	public void setNext(ListNode node) { next = node; }
	public ListNode getPrev() { return prev; }
	public void setPrev(ListNode node) { prev = node; }

	public ListNode getNextInRow() { return nextInRow; }
	public void setNextInRow(ListNode node) { nextInRow = node; }
	public ListNode getPrevInRow() { return prevInRow; }
	public void setPrevInRow(ListNode node) { prevInRow = node; }

	/** Places the sprite at (x, y) and links it into its depth row; its hit box is boxWidth x boxHeight above the feet. */
	public void initSprite(Object image, int x, int y, int speed, int gravity, int maxFall, int angle, int boxWidth, int depth, int boxHeight)
	{
		this.image = image;
		posX = startX = x;
		posY = startY = y;
		groundY = y;
		this.speed = speed;
		this.gravity = gravity;
		this.maxFall = maxFall;
		setAngle(angle);
		this.boxWidth = boxWidth;
		this.boxHeight = boxHeight;
		offset = halfHeight + depth;
		playerSide = true;
		needsRelink = true;
		keepOnGround();
		map.moveSprite(this, posX, posY, posX, posY);
	}

	/** Moves the sprite by its velocity and gravity over tick ms, then relinks its depth row. */
	public void update(long tick)
	{
		int oldX = posX;
		int oldY = gravity != 0 ? groundY : posY;
		if (gravity != 0)
		{
			velY += FixedPoint.percentOf(gravity, FixedPoint.mulDiv((int) tick, 32));
			if (maxFall != 0 && velY > maxFall)
				velY = maxFall;
		}
		int vx = velX;
		int vy = velY;
		if (speed != 0)
		{
			vx += speed * sines[(angle + 90) % 360];
			vy -= speed * sines[angle];
		}
		int seconds = FixedPoint.mulDiv((int) tick, 1000);
		fracX += FixedPoint.percentOf(vx, seconds);
		fracY += FixedPoint.percentOf(vy, seconds);
		posX += fracX >> 16;
		posY += fracY >> 16;
		fracX &= 0xFFFF;
		fracY &= 0xFFFF;
		if (gravity != 0 && velY > 0 && posY >= groundY)
		{
			// landed
			posY = groundY;
			velX = 0;
			velY = 0;
			gravity = 0;
		}
		keepOnGround();
		if (this == map.player)
		{
			// the view follows the hero forward, except while a wave holds it; the hero stays in view
			if (!map.spawning)
			{
				int scroll = Math.min(posX + halfWidth - map.halfViewWidth, map.maxScrollX() - map.viewWidth);
				if (scroll > map.scrollX)
					map.scrollX = scroll;
			}
			if (posX + halfWidth < map.scrollX + 8)
				posX = map.scrollX + 8 - halfWidth;
			else if (posX + halfWidth > map.scrollX + map.viewWidth - 8)
				posX = map.scrollX + map.viewWidth - 8 - halfWidth;
		}
		map.moveSprite(this, oldX, oldY, posX, gravity != 0 ? groundY : posY);
	}

	/** Keeps a sprite that is not in the air on the rows units walk on. */
	private void keepOnGround()
	{
		if (gravity != 0)
			return;
		if (posY + offset < map.columnStart * 3)
			posY = map.columnStart * 3 - offset;
		else if (posY + offset > map.columnMax * 3 + 2)
			posY = map.columnMax * 3 + 2 - offset;
	}

	public void reset()
	{
		velX = velY = gravity = speed = 0;
		fracX = fracY = 0;
		active = false;
		owner = null;
	}

	public void paint(Graphics g, int offx, int offy)
	{
		if (image instanceof Animator)
			((Animator) image).draw(g, posX + halfWidth - offx + map.offsetX, posY + halfHeight - offy + map.offsetY);
	}

	/** Pixels a second; y grows downwards. */
	public void setVelocity(int vx, int vy)
	{
		velX = FixedPoint.fixed(vx);
		velY = FixedPoint.fixed(vy);
	}

	/** Heading of speed in degrees: 0 right, 90 up, 180 left, 270 down. */
	public void setAngle(int deg)
	{
		angle = (deg % 360 + 360) % 360;
	}

	/** Falls under this gravity (16.16) until it lands back where it took off. */
	public void setGravity(int g)
	{
		if (gravity == 0)
			groundY = posY;
		gravity = g;
	}

	public boolean isPlayer() { return typeId == 2; }

	/** A boss (unit ids 206..305). */
	public boolean isBoss() { return typeId > 205 && typeId < 306; }

	public boolean isNotBoss() { return !isBoss(); }

	public boolean isDown() { return !active; }

	public boolean isRemoved() { return !playerSide; }

	public boolean isDead() { return !playerSide; }

	/** Not linked into a depth row yet. */
	public boolean isUnlinked() { return needsRelink; }

	/** Takes the sprite out of play. */
	public void deactivate()
	{
		playerSide = false;
		active = false;
	}

	/** Still in play; the hero is no pool member and always stays. */
	public boolean isActive() { return playerSide || isPlayer(); }

	/** Does the rectangle (x, y, w, h) touch this sprite's hit box? */
	public boolean overlaps(int x, int y, int w, int h)
	{
		int left = posX + halfWidth - boxWidth / 2;
		int bottom = posY + halfHeight;
		return x < left + boxWidth && left < x + w && y < bottom && bottom - boxHeight < y + h;
	}
}
