package warlord;

/** A node of the skill tree, from pot.nodes.txt. */
public class PotNode
{
	public int id;
	public String[] names;
	public int pageIndex;
	public int pageCount;
	public int pageSize = 4;
	/** Level the prerequisite node (prereqNodeId) needs. */
	public int cost;
	/** Id of the prerequisite node (0 = none). */
	public int prereqNodeId;
	/** Points the whole tree needs (0 = none). */
	public int requiredTotalLevel;
	/** Highest level. */
	public int maxTier;
	/** Skill it grants (0 = passive). */
	public int kind;
	/** Level. */
	public int tier;
	/** Bound key (1, 3, 7, 9; 0 = none). */
	public int slot;
	public long cooldownTotal;
	/** Cooldown time left. */
	public long cooldownLeft;

	/** A passive node: its effect applies with the player's stats. */
	public boolean isPassive() {
		return this.kind == 0;
	}
}
