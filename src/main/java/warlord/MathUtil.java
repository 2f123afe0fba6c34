package warlord;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MathUtil
{
	private static Random random = new Random();

	// 3x5 digit glyphs for "0123456789/-", one bit per pixel, top-left pixel is bit 14
	private static final String DIGIT_CHARS = "0123456789/-";
	private static final int DIGIT_GLYPHS[] = {0x7b6f, 0x2c97, 0x73e7, 0x73cf, 0x5bc9, 0x79cf, 0x79ef, 0x7249, 0x7bef, 0x7bcf, 0x12a4, 0x1c0};

	public static int[] grow(int[] array, int count)
	{
		int[] result = new int[array.length + count];
		System.arraycopy(array, 0, result, 0, array.length);
		return result;
	}

	public static int[][] grow(int[][] array, int count)
	{
		int[][] result = new int[array.length + count][];
		System.arraycopy(array, 0, result, 0, array.length);
		return result;
	}

	/** Random number from min to max, both included. */
	public static int randomBetween(int min, int max)
	{
		return min + random.nextInt(max - min + 1);
	}

	/** Draws the region (sx, sy, w, h) of img with a Sprite.TRANS_* transform, its top left corner at (x, y). */
	public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y)
	{
		g.drawRegion(img, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Draws the whole image with a Sprite.TRANS_* transform (1 flipped vertically, 2 mirrored, 3 turned round). */
	public static void drawImage(Graphics g, Image img, int x, int y, int anchor, int transform)
	{
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
	}

	public static void drawNumber(Graphics g, int value, int x, int y, int anchor)
	{
		drawText(g, String.valueOf(value), x, y, anchor, true);
	}

	/**
	 * Draws text in the current font and colour, or, when small is set (counters such as "12/40"),
	 * in the small outlined digit font that fits the HUD bars and the 16 pixel slots.
	 */
	public static void drawText(Graphics g, String text, int x, int y, int anchor, boolean small)
	{
		if (!small)
		{
			g.drawString(text, x, y, anchor);
			return;
		}
		int width = text.length() * 4 - 1;
		if ((anchor & Graphics.HCENTER) != 0)
			x -= width / 2;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= width;
		if ((anchor & Graphics.VCENTER) != 0)
			y -= 2;
		else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0)
			y -= 5;
		int color = g.getColor();
		g.setColor(0);
		drawDigits(g, text, x - 1, y);
		drawDigits(g, text, x + 1, y);
		drawDigits(g, text, x, y - 1);
		drawDigits(g, text, x, y + 1);
		g.setColor(0xFFFFFF);
		drawDigits(g, text, x, y);
		g.setColor(color);
	}

	private static void drawDigits(Graphics g, String text, int x, int y)
	{
		for (int i = 0; i < text.length(); i++)
		{
			int index = DIGIT_CHARS.indexOf(text.charAt(i));
			if (index < 0)
				continue;
			for (int bit = 0; bit < 15; bit++)
			{
				if ((DIGIT_GLYPHS[index] & (1 << (14 - bit))) != 0)
					g.fillRect(x + i * 4 + bit % 3, y + bit / 3, 1, 1);
			}
		}
	}
}
