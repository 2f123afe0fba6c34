package warlord;

class HeroData
{
	public byte kind;
	public String texts[] = new String[2];
	public int width, height, time, amount;
	public byte	flags;
}
