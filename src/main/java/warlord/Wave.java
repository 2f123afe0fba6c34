package warlord;

/** An enemy wave of the map. */
public class Wave
{
	public int tileId;
	public int offset;
	public int count;
	public int total;
	public int[] types = new int[3];
}
