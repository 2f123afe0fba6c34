package unnamed;

import warlord.Warlord;

public class Launcher
{
	public static int[] checkValues = {47291, 23539, 40955, 34920, 58664, 50644, 35, 40955, 8696, 26903, 39450, 34975, 64915, 12215, 21533, 6144, 23539, 61951};

	private Warlord midlet;

	public Launcher(Warlord midlet)
	{
		this.midlet = midlet;
	}

	public void launch()
	{
		midlet.setupGame();
		midlet.startGame();
	}
}
