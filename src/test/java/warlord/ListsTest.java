package warlord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

/** The sprites' lists: the depth rows that TileMap.moveSprite keeps and RingList's pools. */
public class ListsTest
{
	static TileMap map;

	@BeforeClass
	public static void phone() throws Exception
	{
		Phone.boot();
		map = new TileMap(240, 156);
	}

	static ListNode sprite(int y)
	{
		ListNode node = new ListNode(map);
		node.posY = y;
		node.needsRelink = true;
		map.moveSprite(node, 0, y, 0, y);
		return node;
	}

	@Test
	public void spritesJoinTheRowOfTheirFeetAndMoveBetweenRows()
	{
		ListNode a = sprite(120);
		ListNode b = sprite(121);
		assertSame(a, map.spriteAt(40));
		assertSame(b, a.getNextInRow());
		assertSame(a, b.getPrevInRow());

		map.moveSprite(a, 0, 120, 0, 135);
		assertSame(b, map.spriteAt(40));
		assertNull(b.getPrevInRow());
		assertSame(a, map.spriteAt(45));
		assertEquals(45, a.rowIndex);

		// rows above the ground are no rows
		map.moveSprite(b, 0, 121, 0, 30);
		assertSame(b, map.spriteAt(40));
	}

	@Test
	public void aPoolHandsOutFreeNodesFirstThenTheOldestInUse()
	{
		ListNode a = new ListNode(map), b = new ListNode(map), c = new ListNode(map);
		RingList pool = new RingList(new ListNode[] {a, b, c});
		assertSame(a, pool.next());
		assertSame(b, pool.next());
		assertSame(a, pool.getCurrent());
		assertSame(b, a.getNext());

		pool.unlink(a);
		assertSame(b, pool.getCurrent());
		assertNull(b.getNext());
		assertSame(c, pool.next());
		assertSame(a, pool.next());
		assertSame(c, b.getNext());
		assertSame(a, c.getNext());

		assertSame(b, pool.next());
	}
}
