package warlord;

class UnitState
{
	public int x = 0;
	public int y = 0;
	public boolean enabled;
	public int state;

	public static int maxHealth = 86;

	public static int regen = 16;

	public UnitState()
	{
		enabled = true;
		state = 0;
	}
}
