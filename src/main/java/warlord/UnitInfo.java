package warlord;

class UnitInfo
{
	public int value;
	public int kind;

	public String label = "";

	public String options[] = null;

	public UnitInfo() {}
}
