package warlord;

/** A skill of a unit type, from skills.txt. */
public class Skill
{
	public int id;
	/** Reach: the AI uses it when the target is this close. */
	public int priority;
	/** Chance in % that the AI uses it. */
	public int useChance;
	/** Critical chance in %. */
	public int damageBonus;
	/** Damage. */
	public int rangeBonus;
	/** Chance in % of the branchMode hit reaction. */
	public int durationBonus;
	public int staminaCost;
	public int startAnim;
	/** Charge-up action, played before startAnim when passive. */
	public int finishAnim;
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
	public int speedStep;
	public int projLife;
	/** Bound key of its skill-tree node. */
	public int slotValue;
	/** Index of its skill-tree node. */
	public int cooldownIndex;
	public boolean ready;
	public long lastUseTime;

	/** Cast at once. */
	public boolean requiresTarget() {
		return !this.passive;
	}

	/** Cast after a charge-up action. */
	public boolean isAnimated() {
		return this.passive;
	}

	public boolean isEnabled() {
		return this.ready;
	}
}
