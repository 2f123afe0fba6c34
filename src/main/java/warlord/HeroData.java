package warlord;

class HeroData
{
	public byte facing;
	public String texts[] = new String[2];
	public int sceneId, actorId, actorState, duration;
	public byte	moveDirection;
}
