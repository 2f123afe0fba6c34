package warlord;

class PlayerState
{
	public StageInfo stageInfo = null;
	public UnitInfo unitInfo = null;
	public int x = 0;
	public int y = 0;
	public boolean enabled;
	public int state;
	public int height;

	public static int maxHealth = 100;

	public static int regen = 20;

	public PlayerState()
	{
		enabled = true;
		state = 0;
	}
}
