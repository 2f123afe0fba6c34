package warlord;

/** Layout of an area's backdrop effect image. */
public class Effect
{
	public int x, y, width, height;
	public int offsetX, offsetY;
	public int spacing, padding;
	public int imageWidth;
}
