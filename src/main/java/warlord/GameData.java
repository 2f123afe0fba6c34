package warlord;

import java.util.Hashtable;

/** A unit type from roles.txt (index 0 is the hero); the statics hold the hero's skill tree. */
public class GameData
{
	/** Unspent skill points. */
	public static int levelUps;
	/** The skill tree: 16 nodes of a 4x4 board, then the 4 set bonuses. */
	public static PotNode[] potNodes;
	public static AnimationSet potAnims;
	public static AnimationSet itemAnims;
	/** Node id -> index among the nodes with an id. */
	public static Hashtable nodeIndexById;
	/** Bound key ("1", "3", "7", "9") -> skill id. */
	public static Hashtable skillIdByKey;

	public int level;
	public int exp;
	public int strength;
	public int agility;
	public int intelligence;
	public int vitality;
	public int wisdom;
	/** Gold: the hero's purse, an enemy's reward. */
	public int gold;
	/** Rank code: rank%100 is the rank icon, 100 and above is elite. */
	public int rankCode;
	/** Move steps x and y. */
	public int walkSpeedX;
	public int walkSpeedY;
	public int frameWidth;
	public int frameHeight;
	/** Hero: 0-3 worn, 4-33 bag; enemy: loot table. */
	public TileIcon[] slots;
	public Skill[] skills;
	/** Skill id -> index into skills. */
	public Hashtable skillKeys;
	/** Draws the item icons. */
	public Animator animator;

	public boolean isElite() {
		return this.rankCode >= 100;
	}
}
