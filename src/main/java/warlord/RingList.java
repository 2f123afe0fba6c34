package warlord;

public class RingList
{
	private ListNode head, tail, current, free, used;

	public RingList(ListNode nodes[])
	{
		if(nodes == null || nodes.length < 2)
			return;

		head = nodes[0];
		tail = nodes[nodes.length - 1];

		for(int i = 0; i < nodes.length; i++)
		{
			if(i < nodes.length - 1)
				nodes[i].setNext(nodes[i + 1]);
			else
				nodes[i].setNext(null);
			if(i > 0)
				nodes[i].setPrev(nodes[i - 1]);
			else
				nodes[i].setPrev(null);
		}

	}

	public ListNode next()
	{
		ListNode node;

		if(head != null)
		{
			if(head.getNext() != null)
				head.getNext().setPrev(null);

			ListNode nextHead = head.getNext();
			head.setNext(null);

			if(used != null)
			{
				head.setPrev(used);
				used.setNext(head);
			}
			used = head;
			if(free == null)
				free = head;
			if(current == null)
				current = head;
			if(tail == head)
				tail = null;
			node = head;
			head = nextHead;
		}
		else
		{
			node = free;
			if(free == null)
				free = current;
			node = free;
			free = free.getNext();
		}
		return node;
	}

	public void unlink(ListNode node)
	{
		if(node.getPrev() != null)
			node.getPrev().setNext(node.getNext());
		if(node.getNext() != null)
			node.getNext().setPrev(node.getPrev());
		if(free == node)
			free = node.getNext();
		if(current == node)
			current = node.getNext();
		if(used == node)
			used = node.getPrev();
		node.setNext(null);
		if(head == null)
		{
			head = node;
			node.setPrev(null);
		}
		if(tail != null)
		{
			node.setPrev(tail);
			tail.setNext(node);
		}
		else
			node.setPrev(null);
		tail = node;

	}

	public ListNode getCurrent()
	{
		return current;
	}
}
