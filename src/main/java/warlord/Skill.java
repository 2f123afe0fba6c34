package warlord;

/** A skill of a unit type, from skills.txt. */
public class Skill
{
	public int id;
	/** Reach: the AI uses it when the target is this close. */
	public int aiReach;
	/** Chance in % that the AI uses it. */
	public int useChance;
	/** Critical chance in %. */
	public int critPercent;
	/** Damage. */
	public int baseDamage;
	/** Chance in % of the branchMode hit reaction. */
	public int reactionChance;
	public int staminaCost;
	public int startAnim;
	/** Charge-up action, played before startAnim when passive. */
	public int chargeAnim;
	/** 0: a hit knocks down by chance, 1: a hit staggers by chance. */
	public int branchMode;
	public int stepX;
	public boolean passive;
	public int cooldownMs;
	/** Kind of the projectile sprite it spawns (0 = none). */
	public int followUp;
	public AnimationSet sprite;
	public int projStartX;
	public int projStartY;
	public int projEndX;
	public int projEndY;
	public int projTime;
	public int projSpeed;
	public int projLife;
	/** Bound key of its skill-tree node. */
	public int boundKey;
	/** Index of its skill-tree node. */
	public int nodeIndex;
	public boolean ready;
	public long lastUseTime;

	/** Cast at once. */
	public boolean isInstant() {
		return !this.passive;
	}

	/** Cast after a charge-up action. */
	public boolean needsChargeUp() {
		return this.passive;
	}

	public boolean isEnabled() {
		return this.ready;
	}
}
