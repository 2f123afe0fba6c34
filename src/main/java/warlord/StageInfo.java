package warlord;

class StageInfo
{
	public int value;
	public int kind;

	public String label = "";

	public String options[] = null;

	public int min;
	public int max;
	public int speed = 4;
	public int rate;
	public int cost;

	public StageInfo() {}
}
