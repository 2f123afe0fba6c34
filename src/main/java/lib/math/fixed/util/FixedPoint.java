package lib.math.fixed.util;

/** 16.16 fixed point helpers. */
public class FixedPoint
{
	public static int fixed(int a)
	{
		return a << 16;
	}

	/** a / b as a 16.16 value. */
	public static int mulDiv(int a, int b)
	{
		return (int) (((long) a << 16) / b);
	}

	/** a * b with one of them in 16.16, back to an integer. */
	public static int percentOf(int a, int b)
	{
		return (int) (((long) a * b) >> 16);
	}
}
