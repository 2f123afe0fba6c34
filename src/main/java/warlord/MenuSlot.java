package warlord;

/** A cell of the item, store and skill boards (16x16 frame). */
public class MenuSlot
{
	/** Slot frames, one action per mode: 0 normal, 1 cursor, 2 selected, 3 target, 4 disabled. */
	public static AnimationSet slotFrame;

	public int x;
	public int y;
	public int height = 16;
	public boolean enabled = true;
	public int mode;
	public TileIcon item;
	public PotNode skill;
	public Animator animation;

	public static void init()
	{
		slotFrame = new AnimationSet("/images/slot.png", null, 16, 16, 5);
		for (int i = 0; i < 5; i++)
			slotFrame.addAction(new int[] {i * 2 + 1}, 0);
	}

	public MenuSlot()
	{
		animation = new Animator(slotFrame, 0, 0);
	}

	public void setState(int mode, boolean force)
	{
		this.mode = mode;
		animation.setAction(mode, force, false);
	}
}
