/*
 * Models each combatant on a tile map, player and enemies alike, as a ListNode whose integer state
 * field drives a per-frame state machine. placeUnit builds stats from the shared unitTypes table
 * and map lookups; update then advances animation, resolves hit frames against nearby row sprites,
 * runs effect, projectile, recovery, boost, regen and cooldown timers, and for enemies calls
 * updateAi, which picks moves or skills through chooseAiAction, approachOrAttack, decideMove,
 * moveToward, moveAway and prepareAttack. Damage is written into the target's attackPower and the
 * target spends it through applyDamage when its hurt action starts, and onDefeated then pays out
 * gold, experience and loot. Every method first compares one of four static keys with a
 * Launcher.checkValues entry and returns early on a mismatch.
 */
package warlord;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lib.math.fixed.util.FixedPoint;
import unnamed.Launcher;

/** Entity class for battle participants (player, allies, and enemies). */
public class BattleUnit extends ListNode {

    /**
     * Shared per-type records; the player's own record sits at index 0, which onDefeated credits
     * with gold, experience, level and stats, while each unit reads its own record through
     * typeIndex.
     */
    public static GameData[] unitTypes;
    /**
     * Animation sets indexed by the level value that placeUnit looks up in map.idToLevel, not by
     * typeIndex.
     */
    public static AnimationSet[] animations;
    /**
     * Rank icons: loadSprites gives it six single-frame actions, and paintBattleHud picks one with
     * rankCode % 100 - 1.
     */
    public static AnimationSet rankSprite;
    /**
     * HUD bar background with two single-frame actions; paintBattleHud uses action 1 for elite
     * types and 0 otherwise.
     */
    public static AnimationSet enemyBar;
    /**
     * Per-unit animator; its current frame's offX, offY, dstW and dstH also serve as the attack
     * box for every hit test.
     */
    public Animator sprite;
    /**
     * Each visibility flag below pairs with an animator built in the constructor; update advances
     * a visible effect and hides it again once it has played one loop, and paint draws it while
     * the flag is set.
     */
    public boolean hitEffectVisible;
    public Animator hitEffect;
    public boolean critEffectVisible;
    public Animator critEffect;
    public boolean burnEffectVisible;
    public Animator burnEffect;
    public boolean stunEffectVisible;
    public Animator stunEffect;
    public boolean shadowVisible;
    /**
     * Loaded by loadSprites and drawn centered under every unit whose shadowVisible is set.
     */
    public static Image shadowImage;
    /**
     * Raised by performSkill on a hit frame of a skill that has a followUp, and cleared by the
     * same frame's update, which spawns a projectile only if attackDelayMs has passed.
     */
    public boolean attackPending;
    /**
     * Minimum spacing in milliseconds between projectile spawns, multiplied by
     * GameCanvas.instance.timeScale before the comparison.
     */
    public int attackDelayMs;
    public long lastAttackTime;
    /**
     * While set, paint draws only deathEffect, and update calls onDefeated for enemies and
     * notifies GameCanvas once deathEffect completes a loop.
     */
    public boolean deathEffectActive;
    public Animator deathEffect;
    /**
     * Period in milliseconds between AI decisions; updateAi accumulates frame time into
     * animationTimer and decides once it reaches this value.
     */
    public int animationInterval;
    public long animationTimer;
    /**
     * posY when a knockdown arc began; paint keeps the shadow on this ground line while state 4
     * carries the sprite through the air.
     */
    public int jumpStartY;
    public int unitHeight;
    /**
     * Pixels the HUD bar sits above posY.
     */
    public int rankBarOffsetY;
    public int spriteWidth;
    public int spriteHeight;

    /**
     * 0 faces right and 1 faces left: updateAi sets 1 when the unit stands to the right of the
     * player, setAnimation mirrors the sprite for 1, and hit icons are placed on the facing side.
     */
    public int facing;
    /**
     * Latch meaning the current action has been started: startAction only runs while it is false,
     * and update treats moving plus at least one finished animation loop as the end of an action.
     * Clearing it makes the next update restart the action for the current state.
     */
    public boolean moving;
    /**
     * Walk direction for the player's states 1 and 7: 0 is +x, 1 is -x, 2 is +y and 3 is -y, each
     * at moveStepX or moveStepY.
     */
    public int moveDirection;
    /**
     * Action code that update switches on. 5 and 17 end in onDefeated, 2, 3 and 13 apply
     * attackPower when their action starts, 15 charges and 16 executes a skill, and 12 to 14 are
     * held states driven by the player's state 11 chain.
     */
    public int state;
    /**
     * Damage range rolled with MathUtil.randomBetween on melee hit frames; set by refreshRanges
     * for the player and by loadTemplateRanges for everyone else.
     */
    public int minDamage;
    public int maxDamage;
    public int critDamage;
    /**
     * Subtracted from 100 to give the share that applyDamage passes to FixedPoint.percentOf for an
     * incoming hit.
     */
    public int defenseReduction;
    /**
     * Damage carried on the target: attackers write it, and the target spends it through
     * applyDamage when its hurt action (state 2, 3 or 13) starts.
     */
    public int attackPower;
    /**
     * -1 marks stats not yet loaded, so the next refreshRanges or loadTemplateRanges fills hp to
     * maxHp; onDefeated writes -1 back for enemies so a reused instance starts full.
     */
    public int hp;
    public int maxHp;
    /**
     * Same -1 convention as hp, filled to maxStamina; performSkill subtracts each skill's
     * staminaCost.
     */
    public int stamina;
    public int maxStamina;
    /**
     * Percent out of 100 that a melee hit uses critDamage; a roll from 1 to 100 at or under it
     * succeeds, so the default 10 gives one chance in ten.
     */
    public int critChance;
    /**
     * Extra amount added to the player's 150 crit factor in refreshRanges.
     */
    public int critBase;
    /**
     * Player-only regeneration: every regenInterval milliseconds of accumulated frame time adds
     * staminaRegen, clamped to maxStamina.
     */
    public int staminaRegen;
    public int regenInterval;
    public long regenTimer;
    /**
     * Skill slot currently charging, executing, or feeding the projectile spawn in update.
     */
    public int activeSkillIndex;
    /**
     * Action numbers for the player's basic combo indexed by comboStep: step 1 is action 13 up to
     * step 5 at action 17, and a zero entry (index 0 and 6 to 9) ends the combo in state 10.
     */
    public int[] comboSequence;
    /**
     * comboStep is the step wanted next and lastComboStep the step whose action is playing; state
     * 10 plays a new action only when they differ.
     */
    public int comboStep;
    public int lastComboStep;
    /**
     * attackSequence holds the player's state 11 chain actions by comboIndex (19 to 23), and
     * attackStates the state each held target takes for that action; index 0 and entries after 5
     * are zero, which ends the chain.
     */
    public int[] attackSequence;
    public int[] attackStates;
    /**
     * Position in attackSequence and attackStates; update raises it by one each time a chain
     * action finishes, up to 9.
     */
    public int comboIndex;
    /**
     * Marks an attacker and target joined by a combo push; idle enemies keep their velocity while
     * it is set, moveAway refuses to move them, and combo resets clear it on every actor in
     * actorPool.
     */
    public boolean comboActive;
    /**
     * Set when a unit reaches 0 hp while held in state 13; the next finisher action 23 of the
     * player's chain consumes it and sends that target to state 5.
     */
    public boolean finishingBlow;
    /**
     * Extra offsets for the hit and crit icons in paint, pushed out along the facing side; every
     * hit in this class sets them to 0.
     */
    public int hitEffectX;
    public int hitEffectY;
    public int critEffectX;
    public int critEffectY;
    /**
     * Inputs and result of the last HP-bar fill computed in paint, reused while hp and maxHp are
     * unchanged.
     */
    public int cachedHpKey;
    public int cachedMaxHpKey;
    public int cachedDrawValue;
    /**
     * Set when an enemy dies while the player is in state 10; the player's next finished combo
     * action then resets the whole combo instead of continuing.
     */
    public boolean finishRequested;
    /**
     * AI flag set by approachOrAttack when the unit starts walking toward the player from another
     * row; while set, updateAi keeps the unit walking as long as it is within 40 pixels of the
     * player horizontally and clears the flag once it is farther.
     */
    public boolean stepBack;
    /**
     * recovering with recoverStartTime marks a held state 6 started by skills 201, 202 and 623;
     * update ends it after map.player.recoveryTime, and any hit ends it early with the burn
     * effect.
     */
    public boolean recovering;
    public long recoveryTime;
    public long recoverStartTime;
    /**
     * While set, moveStepX and moveStepY hold baseSpeedX and baseSpeedY, and savedSpeedX and
     * savedSpeedY keep the earlier values until speedBoostDuration runs out.
     */
    public boolean speedBoosted;
    public long speedBoostDuration;
    public long speedBoostStartTime;
    /**
     * Player-only window in milliseconds after a hit during which applyDamage ignores further
     * hits; other units use a fixed 320.
     */
    public long hitCooldown;
    public long lastHitTime;
    public int baseSpeedX;
    public int baseSpeedY;
    public int savedSpeedX;
    public int savedSpeedY;
    /**
     * True for a boss placed within the map's last screen width; its death ends the stage through
     * the lastWave paths in update and onDefeated.
     */
    public boolean lastWave;
    /**
     * Once-per-cast latches cleared when performSkill starts a skill, so special and trigger
     * effects fire on the first qualifying hit frame only.
     */
    public boolean specialUsed;
    public boolean skillTriggered;
    /**
     * Counts hits landed by combo action 18 during this combo; a positive count when the combo
     * ends moves the player into the state 11 chain.
     */
    public int chainCount;
    /**
     * Set when a unit with typeId 106 drops loot.
     */
    public static boolean bonusUnlocked = false;
    /**
     * Up to eight 1-based frame numbers at which the current action lands a hit, unpacked by
     * setAnimation; a zero ends the list and null means the action has no hit frames.
     */
    public short[] hitFrameData = new short[8];
    /**
     * Index into unitTypes resolved from map.idToIndex, distinct from typeId, which stays the
     * map's unit id.
     */
    public int typeIndex;
    /**
     * Compared against Launcher.checkValues entries 14 to 17 at the start of each method; a
     * mismatch makes the method do nothing or return 0 or false.
     */
    public static int protectedKeyA = 21533;
    public static int protectedKeyB = 6144;
    public static int protectedKeyC = 23539;
    public static int protectedKeyD = 61951;

    /**
     * The four effect animators use actions 3, 4, 6 and 7 of GameCanvas.actionSheet; hp and
     * stamina start at -1 so the first stat load fills them, and the player's hit window starts at
     * 500 ms.
     */
    public BattleUnit(TileMap map) {
        super(map);
        hitEffect = new Animator(GameCanvas.actionSheet, 3, 0);
        critEffect = new Animator(GameCanvas.actionSheet, 4, 0);
        burnEffect = new Animator(GameCanvas.actionSheet, 6, 0);
        stunEffect = new Animator(GameCanvas.actionSheet, 7, 0);
        hp = -1;
        stamina = -1;
        critChance = 10;
        hitCooldown = 500;
    }

    /** Initialize unit sprite and stats based on type and level. */
    public final void placeUnit(int id, int posX, int posY) {
        // Prepares an instance for a new appearance, so every per-appearance flag is reset here
        // instead of relying on constructor values. map.idToIndex and map.idToLevel must hold the
        // id, since Integer.parseInt of a missing (null) entry throws NumberFormatException.
        if (protectedKeyA != Launcher.checkValues[14]) {
            return;
        }
        attackPending = false;
        deathEffectActive = false;
        shadowVisible = true;
        hitEffectVisible = false;
        critEffectVisible = false;
        burnEffectVisible = false;
        stunEffectVisible = false;
        attackDelayMs = 2000;
        // Collision box of 16 by 23 with zero speed and gravity, handed to initSprite at the end.
        int boxWidth = 16;
        int speed = 0;
        int gravity = 0;
        int boxHeight = 23;
        typeId = id;
        moving = false;
        moveDirection = 0;
        lastWave = false;
        // A boss counts as the last wave when its x is at least maxScrollX minus one screen width;
        // with maxScrollX 960 and a width of 240 that means x 720 or more.
        if (isBoss()) {
            if (posX >= map.maxScrollX() - GameCanvas.screenWidth) {
                lastWave = true;
            }
        }
        // Both lookups key on typeId as a decimal string and hold decimal strings as values.
        int index = Integer.parseInt((String) map.idToIndex.get(typeId + ""));
        typeIndex = index;
        int level = Integer.parseInt((String) map.idToLevel.get(typeId + ""));
        sprite = new Animator(animations[level], 0, 0);
        spriteWidth = unitTypes[index].frameWidth;
        spriteHeight = unitTypes[index].frameHeight;
        // halfHeight is the full sprite height, so posY + halfHeight is the unit's foot line,
        // which hit tests, shadows and depth rows all use.
        halfWidth = getSpriteWidth() / 2;
        halfHeight = getSpriteHeight();
        moveStepX = unitTypes[index].walkSpeedX;
        moveStepY = unitTypes[index].walkSpeedY;
        // The player starts facing right and everyone else facing left, each idle on action 0.
        if (isPlayer()) {
            facing = 0;
            state = 0;
            setAnimation(0, true);
        } else {
            facing = 1;
            state = 0;
            setAnimation(0, true);
        }
        // Angle 270, a fall limit of 100 through FixedPoint.fixed and depth 0 complete the
        // initSprite arguments; 270 is the same angle every action resets to.
        int angle = 270;
        int maxFall = 100;
        int depth = 0;
        activeSkillIndex = 0;
        // The combo table is built only on first use, so a reused instance keeps it along with its
        // combo position; later code resets the position only when a combo ends.
        if (comboSequence == null) {
            comboSequence = new int[10];
            comboSequence[1] = 13;
            comboSequence[2] = 14;
            comboSequence[3] = 15;
            comboSequence[4] = 16;
            comboSequence[5] = 17;
            comboStep = 0;
            lastComboStep = 0;
        }
        // Same lazy build for the chain tables; attackStates sends held targets to 12, 13, 13, 14
        // and finally 3 for the finisher action 23.
        if (attackSequence == null || attackStates == null) {
            attackSequence = new int[10];
            attackSequence[1] = 19;
            attackSequence[2] = 20;
            attackSequence[3] = 21;
            attackSequence[4] = 22;
            attackSequence[5] = 23;
            attackStates = new int[10];
            attackStates[1] = 12;
            attackStates[2] = 13;
            attackStates[3] = 13;
            attackStates[4] = 14;
            attackStates[5] = 3;
            comboIndex = 0;
        }
        // Stats come from map.statValues for the player and from the type record for everyone
        // else.
        if (isPlayer()) {
            refreshRanges();
        } else {
            loadTemplateRanges(index);
        }
        unitHeight = 38;
        rankBarOffsetY = 9;
        animationInterval = 500;
        // reset runs before initSprite so the base state is cleared first; posX and posY arrive as
        // the foot center and are turned into the top-left corner.
        reset();
        super.initSprite(null, posX - halfWidth, posY - halfHeight, speed, FixedPoint.fixed(gravity), FixedPoint.fixed(maxFall), angle, boxWidth, depth, boxHeight);
    }

    /** Load shared battle unit sprites from resources. */
    public static final void loadSprites() {
        // Must run before any unit paints, since paint and paintBattleHud use shadowImage,
        // rankSprite and enemyBar. A failed shadow load is printed and the rank and bar sprites
        // are still built.
        if (protectedKeyA != Launcher.checkValues[14]) {
            return;
        }
        try {
            shadowImage = Image.createImage("/images/shadow.png");
        } catch (IOException ex) {
            System.out.println("IOException: " + ex);
            ex.printStackTrace();
        }
        // Rank sheet of 7 by 7 frames; action i shows the single frame i*2+1, so actions 0 to 5
        // use frames 1, 3, 5, 7, 9 and 11.
        rankSprite = new AnimationSet("/images/rank.png", null, 7, 7, 6);
        for (int i = 0; i < 6; ++i) {
            rankSprite.addAction(new int[]{i * 2 + 1}, 960);
        }
        // Bar sheet of 30 by 9 frames; action 0 shows frame 1 and action 1 shows frame 3.
        enemyBar = new AnimationSet("/images/enemy.bar.png", null, 30, 9, 2);
        for (int i = 0; i < 2; ++i) {
            enemyBar.addAction(new int[]{i * 2 + 1}, 960);
        }
    }

    /**
     * Returns spriteWidth, or 0 when the key check fails, which would leave halfWidth at 0 in
     * placeUnit.
     */
    public final int getSpriteWidth() {
        if (protectedKeyA != Launcher.checkValues[14]) {
            return 0;
        }
        return spriteWidth;
    }

    /**
     * Same as getSpriteWidth for the height, guarded by the second key.
     */
    public final int getSpriteHeight() {
        if (protectedKeyB != Launcher.checkValues[15]) {
            return 0;
        }
        return spriteHeight;
    }

    /** Apply incoming damage and handle death. */
    public final void applyDamage(int hitValue) {
        // Subtracts a hit from hp unless the unit is inside its hit window, and on reaching 0
        // picks the death path. Attackers reach it by setting the target's attackPower and state,
        // so the call happens during the target's own update.
        if (protectedKeyA != Launcher.checkValues[14]) {
            return;
        }
        // In map slot 0 while GameCanvas is blinking, every hit is ignored.
        if (map.currentSlot == 0 && GameCanvas.instance.blinking) {
            return;
        }
        // A hit inside the window is dropped entirely. Since isHitFrame reports true on every
        // update while a hit frame is showing, this window also keeps one swing from counting
        // repeatedly.
        if (isPlayer()) {
            if (System.currentTimeMillis() - lastHitTime < hitCooldown) {
                return;
            }
        } else if (System.currentTimeMillis() - lastHitTime < 320) {
            return;
        }
        // The hit is scaled by FixedPoint.mulDiv and then by percentOf with the share 100 -
        // defenseReduction.
        int totalValue = FixedPoint.mulDiv(hitValue, 100);
        int damage = FixedPoint.percentOf(totalValue, 100 - defenseReduction);
        hp -= damage;
        // hp is clamped at 0 rather than left negative.
        if (hp <= 0) {
            hp = 0;
            // An enemy's death while the player is mid-combo in state 10 asks the player to wind
            // the combo down.
            if (!isPlayer() && map.player.state == 10) {
                map.player.finishRequested = true;
            }
            // A unit held in state 13 does not die yet; finishingBlow defers its death to the
            // chain finisher.
            if (state == 13) {
                finishingBlow = true;
            } else {
                // Unit 206 in map slot 0 takes the alternate death state 17 and every other unit
                // goes to 5; moving is cleared so the death action starts on the next update.
                if (map.currentSlot == 0 && typeId == 206) {
                    state = 17;
                } else {
                    state = 5;
                }
                moving = false;
            }
        }
        // The window restarts only for hits that got through, lethal or not.
        if (isPlayer()) {
            lastHitTime = System.currentTimeMillis();
        } else {
            lastHitTime = System.currentTimeMillis();
        }
    }

    /** Perform AI, movement, combat logic and timers per frame. */
    @Override
    public final void update(long tick) {
        // Called once per frame with the elapsed tick. The order matters: physics, then animation,
        // then the transitions for finished actions, then the per-state switch that starts actions
        // and tests hits, then effect and timer upkeep.
        if (protectedKeyC != Launcher.checkValues[16]) {
            return;
        }
        // While map.scenePending, idle or defending enemies get no physics update; the player and
        // units in other states still move.
        if ((isPlayer()) || !map.scenePending || (state != 0 && state != 6)) {
            super.update(tick);
        }
        int type = typeIndex;
        // The player and every other unit run separate state machines.
        if (isPlayer()) {
            sprite.update(tick);
            // An action counts as finished once it was started and its animation has looped at
            // least once; only then do these transitions fire.
            if (moving && sprite.getLoops() > 0) {
                // These states return to idle when their action finishes.
                if (state == 0 || state == 2 || state == 4 || state == 9 || state == 16) {
                    // A finished player skill starts its cooldown, copies the cooldown into
                    // GameData.potNodes at the skill's nodeIndex, and cancels any combo on the
                    // player and on every actor in actorPool, returning state 11 actors to idle.
                    if (state == 16) {
                        if (unitTypes[0].skills[activeSkillIndex].cooldownMs != 0) {
                            unitTypes[0].skills[activeSkillIndex].ready = false;
                            unitTypes[0].skills[activeSkillIndex].lastUseTime = System.currentTimeMillis();
                            int index = unitTypes[0].skills[activeSkillIndex].nodeIndex;
                            GameData.potNodes[index].cooldownTotal = unitTypes[0].skills[activeSkillIndex].cooldownMs;
                        }
                        comboStep = 0;
                        lastComboStep = 0;
                        comboIndex = 0;
                        comboActive = false;
                        setVelocity(0, 0);
                        if (map.actorPool != null) {
                            for (ListNode spr = map.actorPool.getCurrent(); spr != null; spr = spr.getNext()) {
                                BattleUnit unit = (BattleUnit) spr;
                                if (unit.comboActive) {
                                    unit.comboActive = false;
                                    unit.setVelocity(0, 0);
                                }
                                if (unit.state == 11) {
                                    unit.state = 0;
                                    unit.moving = false;
                                }
                            }
                        }
                    }
                    state = 0;
                    moving = false;
                }
                // Charge finished, so the skill now executes in state 16.
                if (state == 15) {
                    state = 16;
                    moving = false;
                }
                // The player's own death action has finished.
                if (state == 5) {
                    active = false;
                    onDefeated();
                }
                // Each finished chain action advances comboIndex and plays the next attackSequence
                // action. From comboIndex 0: 1 plays 19, 2 plays 20, and so on to 5 playing the
                // finisher 23; at 6 the entry is 0 and the chain ends. Actors still in state 11
                // move to the held state 12 as the chain proceeds.
                if (state == 11) {
                    if (comboIndex < attackSequence.length - 1) {
                        comboIndex++;
                    }
                    if (attackSequence[comboIndex] != 0) {
                        setAnimation(attackSequence[comboIndex], true);
                        if (map.actorPool != null) {
                            for (ListNode spr = map.actorPool.getCurrent(); spr != null; spr = spr.getNext()) {
                                BattleUnit unit = (BattleUnit) spr;
                                if (unit.state == 11) {
                                    unit.state = 12;
                                    unit.moving = false;
                                    unit.setVelocity(0, 0);
                                }
                            }
                        }
                        // The finisher action makes the player targetable again.
                        if (attackSequence[comboIndex] == 23) {
                            active = true;
                        }
                    } else {
                        if (sprite.getAction() != 36 && sprite.getAction() == 37) {
                        }
                        // Chain over: back to idle, and in slot 0 while blinking a blinkIndex of 2
                        // moves on to 3.
                        state = 0;
                        comboIndex = 0;
                        if (map.currentSlot == 0 && GameCanvas.instance.blinking) {
                            if (GameCanvas.instance.blinkIndex == 2) {
                                GameCanvas.instance.blinkIndex++;
                            }
                        }
                    }
                }
                // A finished combo action leads to one of three outcomes: a requested finish
                // resets the combo everywhere, a new comboStep plays its action, and otherwise the
                // combo ends.
                if (state == 10) {
                    if (finishRequested) {
                        finishRequested = false;
                        comboStep = 0;
                        lastComboStep = 0;
                        comboIndex = 0;
                        state = 0;
                        moving = false;
                        comboActive = false;
                        setVelocity(0, 0);
                        if (map.actorPool != null) {
                            for (ListNode spr = map.actorPool.getCurrent(); spr != null; spr = spr.getNext()) {
                                BattleUnit unit = (BattleUnit) spr;
                                if (unit.comboActive) {
                                    unit.comboActive = false;
                                    unit.setVelocity(0, 0);
                                }
                                if (unit.state == 11) {
                                    unit.state = 0;
                                    unit.moving = false;
                                }
                            }
                        }
                    } else if (comboSequence[comboStep] != 0 && comboStep != lastComboStep) {
                        setAnimation(comboSequence[comboStep], true);
                        lastComboStep = comboStep;
                    } else {
                        // Combo ended with no new step: every combo-linked actor is released, but
                        // those knocked down in state 3 keep their velocity.
                        comboActive = false;
                        setVelocity(0, 0);
                        if (map.actorPool != null) {
                            for (ListNode spr = map.actorPool.getCurrent(); spr != null; spr = spr.getNext()) {
                                BattleUnit unit = (BattleUnit) spr;
                                if (unit.comboActive) {
                                    unit.comboActive = false;
                                    if (unit.state != 3) {
                                        unit.setVelocity(0, 0);
                                    }
                                }
                            }
                        }
                        comboStep = 0;
                        lastComboStep = 0;
                        comboIndex = 0;
                        state = 0;
                        moving = false;
                        // A hit from combo action 18 during this combo turns its end into the
                        // state 11 chain, with the player made untargetable until the finisher.
                        if (chainCount > 0) {
                            state = 11;
                            moving = true;
                            active = false;
                        }
                    }
                }
                // A finished knockdown becomes an arc: gravity on, a push of 40 away from the
                // facing side and -96 in y, with jumpStartY keeping the shadow on the ground.
                if (state == 3) {
                    moving = false;
                    active = false;
                    state = 4;
                    setAngle(270);
                    setGravity(FixedPoint.fixed(16));
                    if (facing == 0) {
                        setVelocity(-40, -96);
                    } else if (facing == 1) {
                        setVelocity(40, -96);
                    }
                    jumpStartY = posY;
                }
            }
            // The switch runs every frame; cases guarded by !moving do their start-up work only
            // once per action.
            switch (state) {
                // Idle re-enables targeting and stops all motion every frame.
                case 0:
                    active = true;
                    setAnimation(0, false);
                    setAngle(270);
                    setVelocity(0, 0);
                    break;
                case 1:
                    // Walking sets its velocity once, when the action starts, from moveDirection.
                    if (!moving) {
                        startAction(1, true);
                        if (moveDirection == 0) {
                            setVelocity(moveStepX, 0);
                        } else if (moveDirection == 1) {
                            setVelocity(-moveStepX, 0);
                        } else if (moveDirection == 2) {
                            setVelocity(0, moveStepY);
                        } else if (moveDirection == 3) {
                            setVelocity(0, -moveStepY);
                        }
                    }
                    break;
                case 2:
                    // Hurt: the stored attackPower is applied once when the action starts.
                    if (!moving) {
                        startAction(2, false);
                        applyDamage(attackPower);
                    }
                    break;
                case 3:
                    // Knockdown pushes the player 40 away from the facing side before taking the
                    // stored damage.
                    if (!moving) {
                        startAction(3, false);
                        if (facing == 0) {
                            setVelocity(-40, 0);
                        } else if (facing == 1) {
                            setVelocity(40, 0);
                        }
                        applyDamage(attackPower);
                    }
                    break;
                case 4:
                    startAction(4, false);
                    break;
                case 5:
                    // The player's death starts a GameCanvas script with steps 3, 4, 5 and 2 and
                    // durations 400, 50, 50 and 4000.
                    if (!moving) {
                        startAction(5, false);
                        setVelocity(0, 0);
                        GameCanvas.instance.scriptRunning = true;
                        GameCanvas.instance.scriptSteps[1] = 3;
                        GameCanvas.instance.scriptDurations[1] = 400;
                        GameCanvas.instance.scriptSteps[2] = 4;
                        GameCanvas.instance.scriptDurations[2] = 50;
                        GameCanvas.instance.scriptSteps[3] = 5;
                        GameCanvas.instance.scriptDurations[3] = 50;
                        GameCanvas.instance.scriptSteps[4] = 2;
                        GameCanvas.instance.scriptDurations[4] = 4000;
                    }
                    break;
                case 6:
                    startDefend();
                    break;
                case 7:
                    if (!moving) {
                        startAction(7, true);
                        if (moveDirection == 0) {
                            setVelocity(moveStepX, 0);
                        } else if (moveDirection == 1) {
                            setVelocity(-moveStepX, 0);
                        } else if (moveDirection == 2) {
                            setVelocity(0, moveStepY);
                        } else if (moveDirection == 3) {
                            setVelocity(0, -moveStepY);
                        }
                    }
                    break;
                // Plays the walk action without setting any velocity.
                case 8:
                    startAction(1, true);
                    break;
                case 9:
                    // On entry the combo starts at step 1 (action 13) and chainCount resets; the
                    // break makes the hit test wait for the next update.
                    if (!moving) {
                        comboStep = 1;
                        lastComboStep = 1;
                        comboIndex = 0;
                        chainCount = 0;
                        startAction(comboSequence[comboStep], true);
                        break;
                    }
                    // On each hit frame targets are searched only in the sprite rows around the
                    // foot row. Example: foot row 5 searches rows 4 to 6, and at row columnStart
                    // the clamp drops the row above.
                    if (isHitFrame(sprite.getFrame())) {
                        // One damage roll per hit frame is shared by every target struck in it;
                        // when minDamage is not below maxDamage it stays minDamage.
                        int damage = minDamage;
                        if (minDamage < maxDamage) {
                            damage = MathUtil.randomBetween(minDamage, maxDamage);
                        }
                        int footY = posY + halfHeight;
                        int cell = map.scaleDown(footY);
                        int minCell = cell - 1;
                        int maxCell = cell + 1;
                        if (minCell < map.columnStart) {
                            minCell = map.columnStart;
                        }
                        if (maxCell > map.columnMax) {
                            maxCell = map.columnMax;
                        }
                        // Each overlapping sprite in these rows is cast to BattleUnit, so the rows
                        // are expected to hold only BattleUnit instances.
                        for (int c = minCell; c <= maxCell; c++) {
                            for (ListNode spr = map.spriteAt(c); spr != null; spr = spr.getNextInRow()) {
                                // Skipped: inactive sprites, the attacker itself, sprites it owns,
                                // and removed ones.
                                if (!spr.active) {
                                    continue;
                                }
                                if (spr == this) {
                                    continue;
                                }
                                if (spr.owner == this) {
                                    continue;
                                }
                                if (spr.isRemoved()) {
                                    continue;
                                }
                                // The attack box is the current frame's offX, offY, dstW and dstH
                                // placed relative to the attacker's foot center.
                                if (spr.overlaps(posX + halfWidth + sprite.offX, posY + halfHeight + sprite.offY, sprite.dstW, sprite.dstH)) {
                                    // The opening hit links both units into the combo, pushes both
                                    // 8 pixels toward the facing side, moves the player to state
                                    // 10, and leaves the target a quarter of the roll. Example: a
                                    // roll of 50 stores 12.
                                    hitEffectVisible = true;
                                    hitEffectX = 0;
                                    hitEffectY = 0;
                                    BattleUnit target = (BattleUnit) spr;
                                    comboActive = true;
                                    target.comboActive = true;
                                    if (facing == 0) {
                                        target.facing = 1;
                                        setVelocity(8, 0);
                                        target.setVelocity(8, 0);
                                    } else if (facing == 1) {
                                        target.facing = 0;
                                        setVelocity(-8, 0);
                                        target.setVelocity(-8, 0);
                                    }
                                    state = 10;
                                    target.state = 2;
                                    target.attackPower = damage / 4;
                                    target.moving = false;
                                    target.stepBack = false;
                                    // Hitting a unit in a held recovery ends it early and shows
                                    // the burn effect; the same pattern follows every hit below.
                                    if (target.recovering) {
                                        target.recovering = false;
                                        target.burnEffectVisible = true;
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 10:
                    // Later combo hits depend on the playing action, read from
                    // comboSequence[lastComboStep]; action 13 matches none of the branches, so its
                    // hit frames do nothing here.
                    if (isHitFrame(sprite.getFrame())) {
                        int damage = minDamage;
                        if (minDamage < maxDamage) {
                            damage = MathUtil.randomBetween(minDamage, maxDamage);
                        }
                        int footY = posY + halfHeight;
                        int cell = map.scaleDown(footY);
                        int minCell = cell - 1;
                        int maxCell = cell + 1;
                        if (minCell < map.columnStart) {
                            minCell = map.columnStart;
                        }
                        if (maxCell > map.columnMax) {
                            maxCell = map.columnMax;
                        }
                        for (int c = minCell; c <= maxCell; c++) {
                            for (ListNode spr = map.spriteAt(c); spr != null; spr = spr.getNextInRow()) {
                                if (!spr.active) {
                                    continue;
                                }
                                if (spr == this) {
                                    continue;
                                }
                                if (spr.owner == this) {
                                    continue;
                                }
                                if (spr.isRemoved()) {
                                    continue;
                                }
                                if (spr.overlaps(posX + halfWidth + sprite.offX, posY + halfHeight + sprite.offY, sprite.dstW, sprite.dstH)) {
                                    BattleUnit target = (BattleUnit) spr;
                                    // Action 18 lifts the target into state 11 with a
                                    // quarter-damage hit applied at once, and counts toward the
                                    // chain.
                                    if (comboSequence[lastComboStep] == 18) {
                                        hitEffectVisible = true;
                                        hitEffectX = 0;
                                        hitEffectY = 0;
                                        target.state = 11;
                                        target.setVelocity(0, 0);
                                        target.attackPower = damage / 4;
                                        target.applyDamage(target.attackPower);
                                        if (target.recovering) {
                                            target.recovering = false;
                                            target.burnEffectVisible = true;
                                        }
                                        if (target.comboActive) {
                                            target.comboActive = false;
                                        }
                                        chainCount++;
                                    } else if (comboSequence[lastComboStep] == 17) {
                                        hitEffectVisible = true;
                                        hitEffectX = 0;
                                        hitEffectY = 0;
                                        target.attackPower = damage;
                                        if (MathUtil.randomBetween(1, 100) <= critChance) {
                                            target.attackPower = critDamage;
                                            critEffectVisible = true;
                                            critEffectX = 0;
                                            critEffectY = 0;
                                        }
                                        target.state = 3;
                                        target.moving = false;
                                        if (target.recovering) {
                                            target.recovering = false;
                                            target.burnEffectVisible = true;
                                        }
                                    } else if (comboSequence[lastComboStep] == 14 || comboSequence[lastComboStep] == 15 || comboSequence[lastComboStep] == 16) {
                                        damage = damage / 4;
                                        hitEffectVisible = true;
                                        hitEffectX = 0;
                                        hitEffectY = 0;
                                        target.state = 2;
                                        target.attackPower = damage;
                                        target.moving = false;
                                        if (target.recovering) {
                                            target.recovering = false;
                                            target.burnEffectVisible = true;
                                        }
                                        chainCount = 0;
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 11:
                    // The chain's hit frames either strike every held unit or, for action 22,
                    // sweep the rows for fresh targets.
                    if (isHitFrame(sprite.getFrame())) {
                        int damage = minDamage;
                        if (minDamage < maxDamage) {
                            damage = MathUtil.randomBetween(minDamage, maxDamage);
                        }
                        // A frame with a zero-sized attack box hits every actor held in states 12
                        // to 14 without an overlap test, giving each attackStates[comboIndex].
                        // Example: comboIndex 2 plays action 20 and sends held units to 13, which
                        // then applies its quarter-damage attackPower.
                        if ((sprite.dstW == 0) || (sprite.dstH == 0)) {
                            if (map.actorPool != null) {
                                for (ListNode spr = map.actorPool.getCurrent(); spr != null; spr = spr.getNext()) {
                                    BattleUnit target = (BattleUnit) spr;
                                    if (target.state == 12 || target.state == 13 || target.state == 14) {
                                        target.attackPower = damage / 4;
                                        target.state = attackStates[comboIndex];
                                        target.moving = false;
                                        target.setVelocity(0, 0);
                                        // On the finisher 23 the held units take the full roll or
                                        // critDamage, and one whose death was deferred goes
                                        // straight to state 5.
                                        if (attackSequence[comboIndex] == 23) {
                                            target.attackPower = damage;
                                            if (finishingBlow) {
                                                finishingBlow = false;
                                                target.state = 5;
                                            }
                                            if (MathUtil.randomBetween(1, 100) <= critChance) {
                                                target.attackPower = critDamage;
                                                critEffectVisible = true;
                                                critEffectX = 0;
                                                critEffectY = 0;
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Action 22 with a real attack box knocks down overlapping units that
                            // are not already held.
                            if (attackSequence[comboIndex] == 22) {
                                int footY = posY + halfHeight;
                                int cell = map.scaleDown(footY);
                                int minCell = cell - 1;
                                int maxCell = cell + 1;
                                if (minCell < map.columnStart) {
                                    minCell = map.columnStart;
                                }
                                if (maxCell > map.columnMax) {
                                    maxCell = map.columnMax;
                                }
                                for (int c = minCell; c <= maxCell; c++) {
                                    for (ListNode spr = map.spriteAt(c); spr != null; spr = spr.getNextInRow()) {
                                        if (!spr.active) {
                                            continue;
                                        }
                                        if (spr == this) {
                                            continue;
                                        }
                                        if (spr.owner == this) {
                                            continue;
                                        }
                                        if (spr.isRemoved()) {
                                            continue;
                                        }
                                        BattleUnit target = (BattleUnit) spr;
                                        if (target.state == 12 || target.state == 13 || target.state == 14) {
                                            continue;
                                        }
                                        if (spr.overlaps(posX + halfWidth + sprite.offX, posY + halfHeight + sprite.offY, sprite.dstW, sprite.dstH)) {
                                            target.attackPower = damage;
                                            target.state = 3;
                                            target.moving = false;
                                            target.setVelocity(0, 0);
                                            if (MathUtil.randomBetween(1, 100) <= critChance) {
                                                target.attackPower = critDamage;
                                                critEffectVisible = true;
                                                critEffectX = 0;
                                                critEffectY = 0;
                                            }
                                            if (target.recovering) {
                                                target.recovering = false;
                                                target.burnEffectVisible = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Charging loops the skill's chargeAnim until the finish check turns it into state
                // 16.
                case 15:
                    startAction(unitTypes[type].skills[activeSkillIndex].chargeAnim, true);
                    break;
                case 16:
                    performSkill(type, activeSkillIndex);
                    break;
                default:
                    break;
            }
        } else {
            sprite.update(tick);
            // Enemy completion: hurt, fall and skill actions return to idle, and a finished skill
            // starts its cooldown on the shared type record.
            if (moving && sprite.getLoops() > 0) {
                if (state == 2 || state == 4 || state == 16) {
                    if (state == 16) {
                        if (unitTypes[type].skills[activeSkillIndex].cooldownMs != 0) {
                            unitTypes[type].skills[activeSkillIndex].ready = false;
                            unitTypes[type].skills[activeSkillIndex].lastUseTime = System.currentTimeMillis();
                        }
                    }
                    state = 0;
                }
                if (state == 15) {
                    state = 16;
                    moving = false;
                }
                // Enemies finish through onDefeated after either death action.
                if (state == 5 || state == 17) {
                    active = false;
                    onDefeated();
                }
                // Once a last-wave boss has died (map.started), an enemy finishing a knockdown
                // dies at once instead of flying.
                if (state == 3) {
                    moving = false;
                    active = false;
                    if (map.started) {
                        state = 5;
                        hp = 0;
                    } else {
                        state = 4;
                        setAngle(270);
                        setGravity(FixedPoint.fixed(16));
                        if (facing == 0) {
                            setVelocity(-40, -96);
                        } else if (facing == 1) {
                            setVelocity(40, -96);
                        }
                        jumpStartY = posY;
                    }
                }
            }
            switch (state) {
                // Idle enemies keep a combo push velocity while comboActive, then let the AI
                // decide.
                case 0:
                    active = true;
                    setAnimation(0, false);
                    setAngle(270);
                    if (!comboActive) {
                        setVelocity(0, 0);
                    }
                    updateAi(tick);
                    break;
                case 1:
                    // Walking only plays the action; moveToward or moveAway already set the
                    // velocity.
                    startAction(1, true);
                    updateAi(tick);
                    break;
                case 2:
                    if (!moving) {
                        startAction(2, false);
                        applyDamage(attackPower);
                    }
                    break;
                case 3:
                    // An enemy knockdown slides three times its walk speed away from its facing
                    // side.
                    if (!moving) {
                        startAction(3, false);
                        if (facing == 0) {
                            setVelocity(-3 * moveStepX, 0);
                        } else if (facing == 1) {
                            setVelocity(3 * moveStepX, 0);
                        }
                        applyDamage(attackPower);
                    }
                    break;
                case 4:
                    startAction(4, false);
                    break;
                case 5:
                    // Only bosses start the death script. A last-wave boss also stops spawning and
                    // knocks down every other playerSide actor, first turning each to face the
                    // boss (equal x faces right), so the knockdown slides it away from the boss.
                    if (!moving) {
                        startAction(5, false);
                        setVelocity(0, 0);
                        if (isBoss()) {
                            GameCanvas.instance.scriptRunning = true;
                            GameCanvas.instance.scriptSteps[1] = 3;
                            GameCanvas.instance.scriptDurations[1] = 400;
                            GameCanvas.instance.scriptSteps[2] = 4;
                            GameCanvas.instance.scriptDurations[2] = 50;
                            GameCanvas.instance.scriptSteps[3] = 5;
                            GameCanvas.instance.scriptDurations[3] = 50;
                            GameCanvas.instance.scriptSteps[4] = 2;
                            GameCanvas.instance.scriptDurations[4] = 4000;
                        }
                        if (lastWave) {
                            map.started = true;
                            map.spawning = false;
                            for (ListNode spr = map.actorPool.getCurrent(); spr != null; spr = spr.getNext()) {
                                if (spr != this && spr.playerSide) {
                                    BattleUnit unit = (BattleUnit) spr;
                                    if (facing == 0) {
                                        unit.facing = 1;
                                        if (unit.posX <= posX) {
                                            unit.facing = 0;
                                        }
                                    } else if (facing == 1) {
                                        unit.facing = 0;
                                        if (unit.posX > posX) {
                                            unit.facing = 1;
                                        }
                                    }
                                    hitEffectVisible = true;
                                    unit.state = 3;
                                    unit.moving = false;
                                    unit.setVelocity(0, 0);
                                    unit.active = false;
                                    if (unit.recovering) {
                                        unit.recovering = false;
                                        unit.burnEffectVisible = true;
                                    }
                                    unit.stepBack = false;
                                }
                            }
                        }
                    }
                    break;
                case 6:
                    startDefend();
                    updateAi(tick);
                    break;
                case 7:
                    startAction(7, true);
                    updateAi(tick);
                    break;
                // Held states from the player's chain: 12 and 14 only play their actions, while 13
                // applies its stored damage once.
                case 12:
                    startAction(8, false);
                    break;
                case 13:
                    if (!moving) {
                        startAction(9, false);
                        applyDamage(attackPower);
                    }
                    break;
                case 14:
                    startAction(11, false);
                    break;
                case 15:
                    startAction(unitTypes[type].skills[activeSkillIndex].chargeAnim, true);
                    break;
                case 16:
                    performSkill(type, activeSkillIndex);
                    break;
                // Death of unit 206 in slot 0: action 12 and the death script, plus the same
                // last-wave ending as a boss.
                case 17:
                    if (!moving) {
                        startAction(12, false);
                        setVelocity(0, 0);
                        GameCanvas.instance.scriptRunning = true;
                        GameCanvas.instance.scriptSteps[1] = 3;
                        GameCanvas.instance.scriptDurations[1] = 400;
                        GameCanvas.instance.scriptSteps[2] = 4;
                        GameCanvas.instance.scriptDurations[2] = 50;
                        GameCanvas.instance.scriptSteps[3] = 5;
                        GameCanvas.instance.scriptDurations[3] = 50;
                        GameCanvas.instance.scriptSteps[4] = 2;
                        GameCanvas.instance.scriptDurations[4] = 4000;
                        if (lastWave) {
                            map.started = true;
                            map.spawning = false;
                            for (ListNode spr = map.actorPool.getCurrent(); spr != null; spr = spr.getNext()) {
                                if (spr != this && spr.playerSide) {
                                    BattleUnit unit = (BattleUnit) spr;
                                    if (facing == 0) {
                                        unit.facing = 1;
                                        if (unit.posX <= posX) {
                                            unit.facing = 0;
                                        }
                                    } else if (facing == 1) {
                                        unit.facing = 0;
                                        if (unit.posX > posX) {
                                            unit.facing = 1;
                                        }
                                    }
                                    hitEffectVisible = true;
                                    unit.state = 3;
                                    unit.moving = false;
                                    unit.setVelocity(0, 0);
                                    unit.active = false;
                                    if (unit.recovering) {
                                        unit.recovering = false;
                                        unit.burnEffectVisible = true;
                                    }
                                    unit.stepBack = false;
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Each effect animator is reset and hidden after its single loop.
        if (hitEffectVisible) {
            hitEffect.update(tick);
            if (hitEffect.getLoops() > 0) {
                hitEffect.resetTimer();
                hitEffectVisible = false;
            }
        }
        if (critEffectVisible) {
            critEffect.update(tick);
            if (critEffect.getLoops() > 0) {
                critEffect.resetTimer();
                critEffectVisible = false;
            }
        }
        if (burnEffectVisible) {
            burnEffect.update(tick);
            if (burnEffect.getLoops() > 0) {
                burnEffect.resetTimer();
                burnEffectVisible = false;
            }
        }
        if (stunEffectVisible) {
            stunEffect.update(tick);
            if (stunEffect.getLoops() > 0) {
                stunEffect.resetTimer();
                stunEffectVisible = false;
            }
        }
        // The flag lasts one frame: it is cleared whether or not attackDelayMs has passed, so a
        // hit frame inside the delay spawns no projectile. With the delay at 2000 and timeScale 1,
        // spawns are more than 2000 ms apart.
        if (attackPending) {
            attackPending = false;
            if (System.currentTimeMillis() - lastAttackTime > attackDelayMs * GameCanvas.instance.timeScale) {
                int followUp = unitTypes[typeIndex].skills[activeSkillIndex].followUp;
                int startX = unitTypes[typeIndex].skills[activeSkillIndex].projStartX;
                int startY = unitTypes[typeIndex].skills[activeSkillIndex].projStartY;
                int endX = unitTypes[typeIndex].skills[activeSkillIndex].projEndX;
                int endY = unitTypes[typeIndex].skills[activeSkillIndex].projEndY;
                int travelTime = unitTypes[typeIndex].skills[activeSkillIndex].projTime;
                int flightSpeed = unitTypes[typeIndex].skills[activeSkillIndex].projSpeed;
                int life = unitTypes[typeIndex].skills[activeSkillIndex].projLife;
                // Projectiles head right (angle 0) for facing 0 and left (180) for facing 1.
                int spawnAngle = 0;
                if (facing == 1) {
                    spawnAngle = 180;
                }
                // The projectile takes its path, timing, lifetime and animation from the active
                // skill.
                Prefetcher pref = map.obtainSprite();
                pref.startX = startX;
                pref.startY = startY;
                pref.endX = endX;
                pref.endY = endY;
                pref.travelTime = travelTime;
                pref.flightSpeed = flightSpeed;
                pref.lifetime = life;
                pref.spriteAnim = new Animator(unitTypes[typeIndex].skills[activeSkillIndex].sprite, 0, 0);
                int spawnX = posX + halfWidth;
                int spawnY = posY + halfHeight;
                // Follow-ups 316, 322 and 328 appear at the player's center instead of the
                // caster's.
                if (followUp == 316 || followUp == 322 || followUp == 328) {
                    spawnX = map.player.posX + map.player.halfWidth;
                    spawnY = map.player.posY + map.player.halfHeight;
                }
                pref.spawn(followUp, flightSpeed, this, spawnX, spawnY, spawnAngle);
                pref.activate(flightSpeed, true);
                // lastAttackTime moves only when a projectile is actually spawned.
                lastAttackTime = System.currentTimeMillis();
            }
        }
        // Recovery length comes from the player's recoveryTime for every unit, scaled by
        // timeScale; on expiry the unit returns to idle with the burn effect.
        if (recovering) {
            if (System.currentTimeMillis() - recoverStartTime > map.player.recoveryTime * GameCanvas.instance.timeScale) {
                state = 0;
                recovering = false;
                burnEffectVisible = true;
            }
        }
        // An expired boost restores the speeds saved when it began.
        if (speedBoosted) {
            if (System.currentTimeMillis() - speedBoostStartTime > speedBoostDuration * GameCanvas.instance.timeScale) {
                speedBoosted = false;
                moveStepX = savedSpeedX;
                moveStepY = savedSpeedY;
            }
        }
        // Regeneration keeps the remainder of the interval. Example with regenInterval 1000 and
        // ticks of 300: the timer reads 300, 600, 900, 1200, then the next update adds
        // staminaRegen and leaves 200.
        if (isPlayer() && staminaRegen > 0 && stamina < maxStamina) {
            if (regenTimer < regenInterval) {
                regenTimer += tick;
            } else {
                stamina += staminaRegen;
                if (stamina > maxStamina) {
                    stamina = maxStamina;
                }
                regenTimer -= regenInterval;
            }
        }
        // Skill readiness lives on the shared unitTypes record, so one unit's cast puts that skill
        // on cooldown for every unit of the type; skills with id 0 are ignored.
        if (!isPlayer() && unitTypes[typeIndex].skills != null) {
            for (int i = 0; i < unitTypes[typeIndex].skills.length; i++) {
                if (unitTypes[typeIndex].skills[i].id != 0 && !unitTypes[typeIndex].skills[i].ready && (System.currentTimeMillis() - unitTypes[typeIndex].skills[i].lastUseTime > unitTypes[typeIndex].skills[i].cooldownMs)) {
                    unitTypes[typeIndex].skills[i].ready = true;
                }
            }
        }
        // After one loop of the death effect an enemy is finalized through onDefeated, and
        // GameCanvas is told through onDeathEffectDone for any unit.
        if (deathEffectActive) {
            deathEffect.update(tick);
            if (deathEffect.getLoops() > 0) {
                deathEffect.resetTimer();
                if (!isPlayer()) {
                    onDefeated();
                }
                GameCanvas.instance.onDeathEffectDone(this);
            }
        }
    }

    /** Handle defeat: award gold, EXP and loot, or finalize player death. */
    public final void onDefeated() {
        // Called when a death action or death effect finishes. The unit is handed back through
        // map.recycleUnit first; then the player's death opens the end screen, or an enemy's death
        // pays out.
        if (protectedKeyD != Launcher.checkValues[17]) {
            return;
        }
        map.recycleUnit(this);
        int type = typeIndex;
        if (isPlayer()) {
            // Player death: stats zeroed, the current screen pushed, and GameCanvas switched by
            // changeState(204) to SCREEN_MENU2 with buyCount and currentTrack 7.
            GameCanvas.instance.addMessage(GameCanvas.youDieMsg);
            hp = 0;
            stamina = 0;
            map.spareFlag = true;
            GameCanvas.instance.pushScreen();
            GameCanvas.instance.buyCount = 7;
            GameCanvas.instance.currentTrack = GameCanvas.instance.buyCount;
            GameCanvas.instance.changeState(204);
            GameCanvas.instance.state = GameCanvas.SCREEN_MENU2;
        } else {
            // hp and stamina -1 make loadTemplateRanges refill them when this instance is placed
            // again.
            hp = -1;
            stamina = -1;
            // The player's level minus 1 is the row used in expTable and levelUpGains.
            int level = unitTypes[0].level - 1;
            int goldGain = unitTypes[type].gold;
            int expGain = unitTypes[type].exp;
            if (goldGain != 0) {
                // Gold doubles once levelStars[2] reaches levelUnlockLimits[2].
                if (Warlord.instance.levelStars[2] > GameCanvas.instance.levelUnlockLimits[2] - 1) {
                    goldGain *= 2;
                }
                GameCanvas.instance.addMessage(GameCanvas.youGetMsg + GameCanvas.wordSpace + goldGain + GameCanvas.wordSpace + GameCanvas.goldLowerLabel);
                unitTypes[0].gold += goldGain;
            }
            if (expGain != 0) {
                // While levelStars[6] is under its limit, experience stops at row 18: there the
                // gain is trimmed to reach expTable[18] exactly, and beyond it nothing is earned.
                // Example: expTable[18] 1000, exp 950 and a gain of 80 gives 50.
                if (Warlord.instance.levelStars[6] < GameCanvas.instance.levelUnlockLimits[6]) {
                    if (level == 18) {
                        if (unitTypes[0].exp + expGain > map.expTable[level]) {
                            expGain = map.expTable[level] - unitTypes[0].exp;
                        }
                    } else if (level > 18) {
                        expGain = 0;
                    }
                }
                // Experience doubles once levelStars[3] reaches its limit.
                if (Warlord.instance.levelStars[3] > GameCanvas.instance.levelUnlockLimits[3] - 1) {
                    expGain *= 2;
                }
                GameCanvas.instance.addMessage(GameCanvas.youGetMsg + GameCanvas.wordSpace + expGain + GameCanvas.wordSpace + GameCanvas.expLowerLabel);
                unitTypes[0].exp += expGain;
                // At most one level per kill; the excess over the threshold carries over. Example:
                // a threshold of 200 and exp of 230 leaves 30.
                if (unitTypes[0].exp >= map.expTable[level]) {
                    GameCanvas.instance.addMessage(GameCanvas.congratsMsg + GameCanvas.wordSpace + GameCanvas.youReachMsg + GameCanvas.wordSpace + GameCanvas.levelLabel + GameCanvas.wordSpace + (unitTypes[0].level + 1));
                    GameData.levelUps++;
                    unitTypes[0].exp -= map.expTable[level];
                    // Entries 0 to 4 of the gains row go to strength, agility, intelligence,
                    // vitality and wisdom in that order, each with a message; zero entries are
                    // skipped.
                    for (int i = 0; i < map.levelUpGains[level].length; i++) {
                        if (map.levelUpGains[level][i] != 0) {
                            switch (i) {
                                case 0:
                                    GameCanvas.instance.addMessage(GameCanvas.yourMsg + GameCanvas.wordSpace + GameCanvas.attackLabel + GameCanvas.wordSpace + GameCanvas.addedMsg + GameCanvas.wordSpace + map.levelUpGains[level][i] + GameCanvas.wordSpace + GameCanvas.pointLabel);
                                    unitTypes[0].strength += map.levelUpGains[level][i];
                                    break;
                                case 1:
                                    GameCanvas.instance.addMessage(GameCanvas.yourMsg + GameCanvas.wordSpace + GameCanvas.defenceLabel + GameCanvas.wordSpace + GameCanvas.addedMsg + GameCanvas.wordSpace + map.levelUpGains[level][i] + GameCanvas.wordSpace + GameCanvas.pointLabel);
                                    unitTypes[0].agility += map.levelUpGains[level][i];
                                    break;
                                case 2:
                                    GameCanvas.instance.addMessage(GameCanvas.yourMsg + GameCanvas.wordSpace + GameCanvas.staminaLabel + GameCanvas.wordSpace + GameCanvas.addedMsg + GameCanvas.wordSpace + map.levelUpGains[level][i] + GameCanvas.wordSpace + GameCanvas.pointLabel);
                                    unitTypes[0].intelligence += map.levelUpGains[level][i];
                                    break;
                                case 3:
                                    GameCanvas.instance.addMessage(GameCanvas.yourMsg + GameCanvas.wordSpace + GameCanvas.intellectLabel + GameCanvas.wordSpace + GameCanvas.addedMsg + GameCanvas.wordSpace + map.levelUpGains[level][i] + GameCanvas.wordSpace + GameCanvas.pointLabel);
                                    unitTypes[0].vitality += map.levelUpGains[level][i];
                                    break;
                                case 4:
                                    GameCanvas.instance.addMessage(GameCanvas.yourMsg + GameCanvas.wordSpace + GameCanvas.spiritLabel + GameCanvas.wordSpace + GameCanvas.addedMsg + GameCanvas.wordSpace + map.levelUpGains[level][i] + GameCanvas.wordSpace + GameCanvas.pointLabel);
                                    unitTypes[0].wisdom += map.levelUpGains[level][i];
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // Player stats are recomputed before the level number rises.
                    map.initPlayerStats(true, 0, 0);
                    unitTypes[0].level++;
                    // Reaching level 20 while levelStars[6] is under its limit opens the same
                    // screen as a death, with buyCount 6.
                    if (Warlord.instance.levelStars[6] < GameCanvas.instance.levelUnlockLimits[6] && unitTypes[0].level == 20) {
                        GameCanvas.instance.pushScreen();
                        GameCanvas.instance.buyCount = 6;
                        GameCanvas.instance.currentTrack = GameCanvas.instance.buyCount;
                        GameCanvas.instance.changeState(204);
                        GameCanvas.instance.state = GameCanvas.SCREEN_MENU2;
                    }
                    // A level-up also shows the player's stunEffect.
                    map.player.stunEffectVisible = true;
                }
            }
            // Loot: one roll from 1 to 100 against per-slot cumulative thresholds that fall from
            // slot to slot; the last slot with an item whose threshold is at least the roll wins.
            // Example: thresholds 100, 40, 10 with roll 25 pick slot 1, and roll 5 picks slot 2.
            if (unitTypes[type].slots != null) {
                int roll = MathUtil.randomBetween(1, 100);
                int flagRow = 0;
                int hasFlags = 0;
                // Types listed in map.flagRowByUnitId have a row of per-slot flags in map.flags
                // that bends the odds; other types use the thresholds as given.
                String rowKey = (String) map.flagRowByUnitId.get(typeId + "");
                if (rowKey != null) {
                    flagRow = Integer.parseInt(rowKey);
                    hasFlags = 1;
                }
                int slotCount = unitTypes[type].slots.length;
                int[] thresholds = new int[slotCount];
                for (int loot = 0; loot < slotCount; ++loot) {
                    thresholds[loot] = unitTypes[type].slots[loot].chance;
                }
                if (hasFlags != 0) {
                    byte[] rowFlags = map.flags[flagRow];
                    int[] slotChances = new int[slotCount];
                    // Each slot's own chance is its threshold minus the next one, and the last
                    // slot keeps its threshold: 100, 40, 10 gives 60, 30, 10.
                    for (int i = 0; i < slotCount; ++i) {
                        if (i < slotCount - 1) {
                            slotChances[i] = thresholds[i] - thresholds[i + 1];
                        } else {
                            slotChances[i] = thresholds[i];
                        }
                    }
                    // Flags run from 0 to 5, so subCap is the largest sum the other slots' flags
                    // can reach.
                    int subCap = (slotCount - 1) * 5;

                    int flagSum = 0;
                    for (int i = 0; i < slotCount; ++i) {
                        flagSum += rowFlags[i];
                    }

                    // Adjust probabilities based on loot flags
                    for (int i = 0; i < slotCount; ++i) {
                        // A slot with flag f gives up f fifths of its chance, shared among the
                        // other slots in proportion to 5 minus their flags. Example: chances 60,
                        // 30, 10 with flags 2, 0, 0: slot 0 gives up 24 and slots 1 and 2 get 12
                        // each, leaving 36, 42, 22.
                        if (rowFlags[i] > 0) {
                            int moved = slotChances[i] * rowFlags[i] / 5;
                            int others = subCap - (flagSum - rowFlags[i]);

                            for (int j = 0; j < slotCount; ++j) {
                                if (j == i) {
                                    slotChances[j] -= moved;
                                } else {
                                    slotChances[j] += moved * (5 - rowFlags[j]) / others;
                                }
                            }

                            // After moving chance off a slot that is not last, the last slot is
                            // recomputed as 100 minus the rest, so rounding lands there and the
                            // chances total 100.
                            if (i < slotCount - 1) {
                                slotChances[slotCount - 1] = 100;
                                for (int j = 0; j < slotCount; ++j) {
                                    if (j != slotCount - 1) {
                                        slotChances[slotCount - 1] -= slotChances[j];
                                    }
                                }
                            }

                            // When the flagged slot is itself last, the second-last slot takes up
                            // the rounding instead.
                            if (i == slotCount - 1) {
                                slotChances[slotCount - 2] = 100;
                                for (int j = 0; j < slotCount; ++j) {
                                    if (j != slotCount - 2) {
                                        slotChances[slotCount - 2] -= slotChances[j];
                                    }
                                }
                            }
                        }
                    }

                    // Reconstruct the thresholds
                    thresholds[0] = 100;
                    // Chances are folded back into falling thresholds starting at 100: 36, 42, 22
                    // gives 100, 64, 22.
                    for (int i = 0; i < slotCount; ++i) {
                        if (i > 0 && i < slotCount - 1) {
                            thresholds[i] = thresholds[i - 1] - slotChances[i - 1];
                        }
                        if (i == slotCount - 1) {
                            thresholds[i] = slotChances[i];
                        }
                    }
                }

                // slotCount means no drop, left in place when the roll beats every qualifying
                // threshold.
                int dropSlot = slotCount;

                for (int j = 0; j < slotCount; ++j) {
                    if (unitTypes[type].slots[j].itemId != 0 && roll <= thresholds[j]) {
                        dropSlot = j;
                    }
                }

                int temp;
                if (dropSlot < unitTypes[type].slots.length) {
                    // The dropped slot's flag rises, capped at 5, and the row is then lowered by
                    // its minimum so the smallest flag returns to 0. Example: 2, 1, 3 after a slot
                    // 1 drop becomes 2, 2, 3 and then 0, 0, 1, so repeated drops of one slot lower
                    // its later odds.
                    if (hasFlags != 0 && map.flags[flagRow][dropSlot] < 5) {
                        ++map.flags[flagRow][dropSlot];
                    }

                    // Find lowest flag and normalize the row
                    byte minFlag = 5;
                    for (int j = 0; j < slotCount; ++j) {
                        if (map.flags[flagRow][j] < minFlag) {
                            minFlag = map.flags[flagRow][j];
                        }
                    }

                    // Types without a flag row skip the normalizing.
                    if (hasFlags != 0 && minFlag > 0) {
                        for (int j = 0; j < slotCount; ++j) {
                            temp = map.flags[flagRow][j];
                            temp -= minFlag;
                            map.flags[flagRow][j] = (byte) temp;
                        }
                    }

                    // The drop is kept 7 pixels inside the view horizontally. Example: scrollX 100
                    // and a unit center at 103 shift it by 4 to x 107.
                    int shiftX = 0;
                    if (posX + halfWidth - 7 < map.scrollX) {
                        shiftX = map.scrollX + 7 - posX - halfWidth;
                    } else if (posX + halfWidth + 7 > map.scrollX + map.viewWidth) {
                        shiftX = map.scrollX + map.viewWidth - 7 - posX - halfWidth;
                    }
                    // Loot is a 14 by 14 sprite from map.obtainSprite carrying the type and slot
                    // index of the dropped item.
                    Prefetcher pref = map.obtainSprite();
                    pref.lootWidth = 14;
                    pref.lootHeight = 14;
                    pref.dropTypeIndex = type;
                    pref.dropIndex = dropSlot;
                    pref.spawn(Prefetcher.LOOT, unitTypes[type].slots[dropSlot].iconFrame, this, posX + halfWidth + shiftX, posY + halfHeight, 0);
                    if (typeId == 106) {
                        bonusUnlocked = true;
                    }
                }
            }
            // A last-wave kill finishes the map and starts GameCanvas's auto return, with a length
            // of 20000 in slot 0 and 10000 elsewhere.
            if (lastWave) {
                map.onFinish();
                GameCanvas.instance.autoReturn = true;
                GameCanvas.instance.autoReturnStart = System.currentTimeMillis();
                if (map.currentSlot == 0) {
                    GameCanvas.instance.autoReturnLength = 20000;
                } else {
                    GameCanvas.instance.autoReturnLength = 10000;
                }
            }
            // Counts every enemy defeat.
            GameCanvas.instance.levelProgress++;
        }
    }

    @Override
    public final void reset() {
        // Delegates to ListNode.reset under the second key; placeUnit calls it before initSprite.
        if (protectedKeyB != Launcher.checkValues[15]) {
            return;
        }
        super.reset();
    }

    /** Render unit sprite and effects. */
    @Override
    public final void paint(Graphics g, int offx, int offy) {
        // Positions are world coordinates: offx and offy subtract the camera, and map.offsetX and
        // offsetY add the map's screen origin.
        if (protectedKeyC != Launcher.checkValues[16]) {
            return;
        }
        if (deathEffectActive) {
            int deathOffY = posY - offy - 2;
            int deathOffX = posX - offx - 2;
            deathEffect.draw(g, deathOffX, deathOffY);
        } else {
            if (shadowVisible) {
                int shadowOffY = 0;
                // During a knockdown arc the shadow stays where the arc began, 4 pixels above that
                // foot line.
                if (state == 4) {
                    shadowOffY = jumpStartY + halfHeight - 3 - 1;
                } else {
                    shadowOffY = posY + halfHeight - 3 - 1;
                }
                g.drawImage(shadowImage, posX + getSpriteWidth() / 2 - offx + map.offsetX, shadowOffY - offy + map.offsetY, Graphics.HCENTER | Graphics.TOP);
            }
            // The sprite is drawn at its foot center.
            int spriteX = posX + halfWidth - offx + map.offsetX;
            int spriteY = posY + halfHeight - offy + map.offsetY;
            sprite.draw(g, spriteX, spriteY);
            // Units with typeId 2 get no HP bar.
            if (typeId != 2) {
                int fill;
                // The fill is recomputed only when hp or maxHp changed, and is capped at 20
                // pixels.
                if (cachedHpKey == hp && cachedMaxHpKey == maxHp) {
                    fill = cachedDrawValue;
                } else {
                    int val = FixedPoint.mulDiv(maxHp, 20);
                    fill = FixedPoint.mulDiv(hp, val);
                    if (fill > 20) {
                        fill = 20;
                    }
                    cachedHpKey = hp;
                    cachedMaxHpKey = maxHp;
                    cachedDrawValue = fill;
                }
                int hudX = posX - offx + map.offsetX;
                int hudY = posY - offy + map.offsetY;
                paintBattleHud(g, hudX, hudY, fill);
            }
            // Hit icons sit 6 pixels beyond the facing side and 12 below posY. For the player only
            // the position is stored on the map with heroHitFxActive, instead of drawing here.
            if (hitEffectVisible) {
                int iconOffY = 0;
                int iconOffX = 0;
                iconOffY = posY + 12 - hitEffectY;
                if (facing == 0) {
                    iconOffX = posX + getSpriteWidth() + 6 + hitEffectX;
                } else if (facing == 1) {
                    iconOffX = posX - 6 - hitEffectX;
                }
                if (isPlayer()) {
                    map.heroHitFxX = iconOffX - offx + map.offsetX;
                    map.heroHitFxY = iconOffY - offy + map.offsetY;
                    map.heroHitFxActive = true;
                } else {
                    hitEffect.draw(g, iconOffX - offx + map.offsetX, iconOffY - offy + map.offsetY);
                }
            }
            // The crit icon follows the same rule at posY height, handing the player's position to
            // heroCritFx.
            if (critEffectVisible) {
                int iconOffY = 0;
                int iconOffX = 0;
                iconOffY = posY - critEffectY;
                if (facing == 0) {
                    iconOffX = posX + getSpriteWidth() + 6 + critEffectX;
                } else if (facing == 1) {
                    iconOffX = posX - 6 - critEffectX;
                }
                if (isPlayer()) {
                    map.heroCritFxX = iconOffX - offx + map.offsetX;
                    map.heroCritFxY = iconOffY - offy + map.offsetY;
                    map.heroCritFxActive = true;
                } else {
                    critEffect.draw(g, iconOffX - offx + map.offsetX, iconOffY - offy + map.offsetY);
                }
            }
            if (burnEffectVisible) {
                burnEffect.draw(g, posX + halfWidth - offx + map.offsetX, posY + halfHeight - offy + map.offsetY);
            }
            if (stunEffectVisible) {
                stunEffect.draw(g, posX + halfWidth - offx + map.offsetX, posY + halfHeight - offy + map.offsetY);
            }
        }
    }

    /** Set the sprite action and unpack the hit frames packed into its first parts. */
    public final void setAnimation(int action, boolean looping) {
        // Besides switching the action, mirrored for facing 1, it reloads hitFrameData from that
        // action's own data, so hit tests follow whichever action is now playing.
        if (protectedKeyB != Launcher.checkValues[15]) {
            return;
        }
        if (facing == 0) {
            sprite.setAction(action, looping, false);
        } else if (facing == 1) {
            sprite.setAction(action, looping, true);
        }
        // The first value of part 0 and of part 1 each pack four 4-bit frame numbers, so the
        // action needs at least two parts. Negative values are read as unsigned 16-bit by adding
        // 65536.
        int value1 = sprite.sprite.parts[action][0][0][0];
        int value2 = sprite.sprite.parts[action][1][0][0];
        if (value1 < 0) {
            value1 = 65536 + value1;
        }
        if (value2 < 0) {
            value2 = 65536 + value2;
        }
        // Both values zero means the action has no hit frames.
        if (value1 == 0 && value2 == 0) {
            hitFrameData = null;
        } else {
            hitFrameData = new short[8];
            // Each value splits into four digits from the high nibble down. Example: 4656 gives 1,
            // 2, 3 and 0, so hits land on frames 1 to 3.
            hitFrameData[0] = (short) (value1 / 4096);
            hitFrameData[1] = (short) (value1 % 4096 / 256);
            hitFrameData[2] = (short) (value1 % 256 / 16);
            hitFrameData[3] = (short) (value1 % 16);
            hitFrameData[4] = (short) (value2 / 4096);
            hitFrameData[5] = (short) (value2 % 4096 / 256);
            hitFrameData[6] = (short) (value2 % 256 / 16);
            hitFrameData[7] = (short) (value2 % 16);
        }
    }

    /**
     * Reports whether the 0-based currentFrame is one of the 1-based frames in hitFrameData,
     * stopping at the first zero. Example: data 1, 2, 3, 0 matches frames 0, 1 and 2 only. It
     * answers true on every update while such a frame is showing.
     */
    public final boolean isHitFrame(int currentFrame) {
        if (protectedKeyC != Launcher.checkValues[16]) {
            return false;
        }
        if (hitFrameData == null) {
            return false;
        }
        for (int i = 0; i < hitFrameData.length; i++) {
            if (hitFrameData[i] == 0) {
                return false;
            }
            if (hitFrameData[i] == currentFrame + 1) {
                return true;
            }
        }
        return false;
    }

    /** Periodically choose the next AI move or skill based on distance to the player. */
    public final void updateAi(long delta) {
        if (protectedKeyA != Launcher.checkValues[14]) {
            return;
        }
        // The update that reaches the interval decides without adding its delta, and the leftover
        // carries over: ticks of 60 with an interval of 500 reach 540, decide, and keep 40.
        if (animationTimer < animationInterval) {
            animationTimer += delta;
        } else {
            animationTimer -= animationInterval;
            // No decisions while a scene is pending or while the player lacks playerSide.
            if (map.scenePending || !map.player.playerSide) {
                return;
            }
            int selfX = posX + halfWidth;
            int selfY = posY + halfHeight;
            // Rows come from scaleDown of each foot line; the AI treats rows differing by at most
            // one as in line with the player.
            int selfDepth = map.scaleDown(selfY);
            int playerX = map.player.posX + map.player.halfWidth;
            int playerY = map.player.posY + map.player.halfHeight;
            int playerDepth = map.scaleDown(playerY);
            int type = typeIndex;
            if (unitTypes[type].skills == null) {
                return;
            }
            int slotCount = unitTypes[type].skills.length;
            int[] reach = new int[slotCount];
            int[] useChance = new int[slotCount];
            int skillCount = 0;
            // Only skills with a nonzero id are counted, but reach and useChance stay indexed by
            // slot, and the tier logic below reads slots 0 to 2.
            for (int slot = 0; slot < slotCount; ++slot) {
                if (unitTypes[type].skills[slot] != null && unitTypes[type].skills[slot].id != 0) {
                    ++skillCount;
                    reach[slot] = unitTypes[type].skills[slot].aiReach;
                    useChance[slot] = unitTypes[type].skills[slot].useChance;
                }
            }
            // Each decision turns the unit to face the player.
            if (selfX > playerX) {
                facing = 1;
            } else {
                facing = 0;
            }
            // While stepBack is set and the unit is within 40 pixels of the player, it keeps
            // walking on its current velocity; farther away the flag clears and the next decision
            // chooses normally.
            if (stepBack) {
                if (Math.abs(selfX - playerX) <= 40) {
                    moving = false;
                    if (state != 6 && state != 7) {
                        state = 1;
                    } else {
                        state = 7;
                    }
                } else {
                    stepBack = false;
                }
            } else {
                // Only units whose x lies between one sprite width left of the view and its right
                // edge pick skills; units outside go to approachOrAttack with 80 and 20.
                if (posX >= map.scrollX - getSpriteWidth() && posX <= map.scrollX + map.viewWidth) {
                    int distance;
                    // With three skills the reaches are expected to fall from slot 0 to slot 2:
                    // beyond reach[0] the unit walks in 80 percent of decisions, and inside a tier
                    // it weighs that tier's skill. Example: reaches 120, 60, 20 and distance 90
                    // choose with slot 0.
                    if (skillCount == 3) {
                        distance = Math.abs(selfX - playerX);
                        if (distance > reach[0]) {
                            decideMove(selfX, playerX, 80);
                        } else if (distance <= reach[0] && distance > reach[1]) {
                            chooseAiAction(type, selfX, playerX, selfDepth, playerDepth, useChance, 0, 35, 25, 0, 25, 5, 0);
                        } else if (distance <= reach[1] && distance > reach[2]) {
                            chooseAiAction(type, selfX, playerX, selfDepth, playerDepth, useChance, 1, 35, 20, 5, 20, 10, 0);
                        } else if (distance <= reach[2]) {
                            chooseAiAction(type, selfX, playerX, selfDepth, playerDepth, useChance, 2, 35, 20, 5, 20, 10, 0);
                        }
                        // Very close (15 or less) or up to 4 pixels past the nearest reach, a
                        // second decision runs and can override the first.
                        if (distance <= 15 || distance > reach[2] && distance < reach[2] + 5) {
                            approachOrAttack(selfX, playerX, selfDepth, playerDepth, 60, 20);
                        }
                    } else if (skillCount == 2) {
                        distance = Math.abs(selfX - playerX);
                        if (distance > reach[0]) {
                            decideMove(selfX, playerX, 60);
                        } else if (distance <= reach[0] && distance > reach[1]) {
                            chooseAiAction(type, selfX, playerX, selfDepth, playerDepth, useChance, 0, 35, 25, 0, 25, 5, 0);
                        } else if (distance <= reach[1]) {
                            chooseAiAction(type, selfX, playerX, selfDepth, playerDepth, useChance, 1, 35, 20, 5, 20, 10, 0);
                        }
                        if (distance <= 15 || distance > reach[1] && distance < reach[1] + 5) {
                            int approachChance = 20;
                            int idleChance = 80;
                            if (MathUtil.randomBetween(1, 100) <= approachChance) {
                                approachOrAttack(selfX, playerX, selfDepth, playerDepth, approachChance, idleChance);
                            }
                        }
                    } else if (skillCount == 1) {
                        distance = Math.abs(selfX - playerX);
                        if (distance > reach[0]) {
                            decideMove(selfX, playerX, 60);
                        } else if (distance <= reach[0]) {
                            chooseAiAction(type, selfX, playerX, selfDepth, playerDepth, useChance, 0, 35, 20, 5, 20, 10, 0);
                        }
                        if (distance <= 15 || distance > reach[0] && distance < reach[0] + 5) {
                            int approachChance = 20;
                            int idleChance = 80;
                            if (MathUtil.randomBetween(1, 100) <= approachChance) {
                                approachOrAttack(selfX, playerX, selfDepth, playerDepth, approachChance, idleChance);
                            }
                        }
                    }
                } else {
                    approachOrAttack(selfX, playerX, selfDepth, playerDepth, 80, 20);
                }
            }
        }
    }

    /**
     * Walks toward the player in chance percent of calls; otherwise idles, going to the defend
     * state 6 instead when already in state 6 or 7.
     */
    public final void decideMove(int selfX, int playerX, int chance) {
        if (protectedKeyC != Launcher.checkValues[16]) {
            return;
        }
        if (MathUtil.randomBetween(1, 100) <= chance) {
            moveToward(selfX, playerX, true);
        } else if (state != 6 && state != 7) {
            state = 0;
        } else {
            state = 6;
        }
    }

    /**
     * Splits one roll from 1 to 100 into consecutive buckets. In line the buckets are skill,
     * approach, retreat, sidestep, then idle: with useChance 30 and 25, 5, 0, rolls 1 to 30
     * prepare the skill, 31 to 55 approach, 56 to 60 retreat, and the rest idle. Off line they are
     * skill, line-up, approach, retreat, then idle.
     */
    public final void chooseAiAction(int type, int selfX, int playerX, int selfDepth, int playerDepth, int[] skillChance, int index, int lineUpChance, int approachChance, int retreatChance, int inLineApproachChance, int inLineRetreatChance, int inLineSidestepChance) {
        if (protectedKeyD != Launcher.checkValues[17]) {
            return;
        }
        // Off line the skill bucket counts only when the skill isEnabled; in line the full
        // useChance is used either way.
        int skillCap = 0;
        if (unitTypes[type].skills[index].isEnabled()) {
            skillCap = skillChance[index];
        }
        if (selfDepth >= playerDepth - 1 && selfDepth <= playerDepth + 1) {
            int roll = MathUtil.randomBetween(1, 100);
            if (roll <= skillChance[index]) {
                prepareAttack(type, index);
            } else if (roll <= skillChance[index] + inLineApproachChance) {
                moveToward(selfX, playerX, true);
            } else if (roll <= skillChance[index] + inLineApproachChance + inLineRetreatChance) {
                moveToward(selfX, playerX, false);
            } else if (roll <= skillChance[index] + inLineApproachChance + inLineRetreatChance + inLineSidestepChance) {
                moveAway(selfDepth, playerDepth, false);
            } else if (state != 6 && state != 7) {
                state = 0;
            } else {
                state = 6;
            }
        } else {
            int roll = MathUtil.randomBetween(1, 100);
            if (roll <= skillCap) {
                prepareAttack(type, index);
            } else if (roll <= skillCap + lineUpChance) {
                // Line-up steps vertically toward the player's row.
                moveAway(selfDepth, playerDepth, true);
            } else if (roll <= skillCap + lineUpChance + approachChance) {
                moveToward(selfX, playerX, true);
            } else if (roll <= skillCap + lineUpChance + approachChance + retreatChance) {
                moveToward(selfX, playerX, false);
            } else if (state != 6 && state != 7) {
                state = 0;
            } else {
                state = 6;
            }
        }
    }

    /**
     * In line: sidestep on the first sidestepChance rolls, idle on the next idleChance, and leave
     * the state alone otherwise; 60 and 20 give 1 to 60 sidestep, 61 to 80 idle, 81 to 100 no
     * change. Off line: the first call sets stepBack and walks toward the player, and later calls
     * do nothing until updateAi clears the flag.
     */
    public final void approachOrAttack(int selfX, int playerX, int selfDepth, int playerDepth, int sidestepChance, int idleChance) {
        if (protectedKeyD != Launcher.checkValues[17]) {
            return;
        }
        if (selfDepth >= playerDepth - 1 && selfDepth <= playerDepth + 1) {
            int roll = MathUtil.randomBetween(1, 100);
            if (roll <= sidestepChance) {
                moveAway(selfDepth, playerDepth, false);
            } else if (roll <= sidestepChance + idleChance) {
                if (state != 6 && state != 7) {
                    state = 0;
                } else {
                    state = 6;
                }
            }
        } else if (!stepBack) {
            stepBack = true;
            moveToward(selfX, playerX, true);
        }
    }

    /**
     * Sets a horizontal velocity of moveStepX toward the player, or away when forward is false,
     * and is ignored while a skill charges or executes. Idle becomes walking and states 6 and 7
     * become 7; any other state keeps its value but still gets the velocity. moving is cleared so
     * the walk action restarts.
     */
    public final void moveToward(int selfX, int playerX, boolean forward) {
        if (protectedKeyC != Launcher.checkValues[16]) {
            return;
        }
        if (state == 15 || state == 16) {
            return;
        }
        int dx = 0;
        if (selfX > playerX) {
            dx = -moveStepX;
        } else {
            dx = moveStepX;
        }
        if (!forward) {
            dx = -dx;
        }
        moving = false;
        if (state != 6 && state != 7) {
            if (state == 0) {
                state = 1;
            }
        } else {
            state = 7;
        }
        setVelocity(dx, 0);
    }

    /**
     * Moves vertically: forward heads for the player's row, and backward leaves it. It is ignored
     * during skills and while comboActive, and sets state the same way as moveToward.
     */
    public final void moveAway(int selfDepth, int playerDepth, boolean forward) {
        if (protectedKeyA != Launcher.checkValues[14]) {
            return;
        }
        if (state == 15 || state == 16 || comboActive) {
            return;
        }
        int dy = 0;
        // Forward movement is zero when already in the player's row.
        if (selfDepth > playerDepth) {
            dy = -moveStepY;
        } else if (selfDepth < playerDepth) {
            dy = moveStepY;
        }
        if (!forward) {
            // Sharing the player's row, a backward move picks a side: within two rows of
            // columnStart or columnMax it moves inward, otherwise 50/50.
            if (selfDepth == playerDepth) {
                if (selfDepth == map.columnStart || selfDepth == map.columnStart + 1) {
                    dy = moveStepY;
                } else if (selfDepth == map.columnMax || selfDepth == map.columnMax - 1) {
                    dy = -moveStepY;
                } else if (MathUtil.randomBetween(1, 100) <= 50) {
                    dy = -moveStepY;
                } else {
                    dy = moveStepY;
                }
            } else {
                dy = -dy;
            }
            // Backward moves never step past columnStart or columnMax.
            if (selfDepth == map.columnStart && dy < 0) {
                dy = -dy;
            }
            if (selfDepth == map.columnMax && dy > 0) {
                dy = -dy;
            }
        }
        moving = false;
        if (state != 6 && state != 7) {
            if (state == 0) {
                state = 1;
            }
        } else {
            state = 7;
        }
        setVelocity(0, dy);
    }

    /**
     * Works only from idle or walking, and stops the unit even when the skill is not ready. A
     * ready skill becomes active and goes to 16 if instant or 15 if it needs a charge; a ready
     * skill that is neither leaves the state unchanged.
     */
    public final void prepareAttack(int type, int index) {
        if (protectedKeyC != Launcher.checkValues[16]) {
            return;
        }
        if (state == 0 || state == 1) {
            setVelocity(0, 0);
            if (unitTypes[type].skills[index].ready) {
                moving = false;
                activeSkillIndex = index;
                if (unitTypes[type].skills[index].isInstant()) {
                    state = 16;
                } else if (unitTypes[type].skills[index].needsChargeUp()) {
                    state = 15;
                }
            }
        }
    }

    /** Start a new action with the specified animation index. */
    public final void startAction(int action, boolean active) {
        // Because of the moving latch, only the first call per action sets active, the looping
        // animation and angle 270, so the per-frame calls in update do not restart the animation.
        if (protectedKeyA != Launcher.checkValues[14]) {
            return;
        }
        if (!moving) {
            moving = true;
            this.active = active;
            setAnimation(action, true);
            setAngle(270);
        }
    }

    /**
     * Runs every frame in state 6: replays action 6, clears moving, and stops the unit unless
     * stepBack wants it to keep walking.
     */
    public final void startDefend() {
        if (protectedKeyB != Launcher.checkValues[15]) {
            return;
        }
        moving = false;
        active = true;
        setAnimation(6, true);
        if (!stepBack) {
            setVelocity(0, 0);
        }
        setAngle(270);
        moveDirection = 0;
    }

    /**
     * Draws the 30-pixel bar centered over the sprite and rankBarOffsetY above y, the level number
     * just right of it, the rank icon at its left end, and a 3-pixel black strip hiding the empty
     * part of a 20-pixel gauge that starts 9 pixels in. Example: fill 15 blacks out 5 pixels from
     * x + offsetX + 24.
     */
    public final void paintBattleHud(Graphics g, int x, int y, int fill) {
        if (protectedKeyB != Launcher.checkValues[15]) {
            return;
        }
        int type = typeIndex;
        int rank = unitTypes[type].rankCode;
        int level = unitTypes[type].level;
        int offsetX = getSpriteWidth() / 2 - 15;
        short offsetY = 0;
        // Held units shift the bar by the sprite's srcX when it is under 1000; state 13 lifts it
        // by 35 pixels.
        if ((state == 12 || state == 14) && sprite.srcX < 1000) {
            offsetY = sprite.srcX;
        }
        if (state == 13) {
            offsetY = -35;
        }
        if (unitTypes[type].isElite()) {
            enemyBar.paint(g, 1, 0, x + offsetX, y - rankBarOffsetY + offsetY, false);
        } else {
            enemyBar.paint(g, 0, 0, x + offsetX, y - rankBarOffsetY + offsetY, false);
        }
        MathUtil.drawNumber(g, level, x + offsetX + 30, y + offsetY - rankBarOffsetY - 1, Graphics.TOP | Graphics.LEFT);
        // rankCode 203 selects icon 2 (203 % 100 - 1).
        rankSprite.paint(g, rank % 100 - 1, 0, x + offsetX + 1, y - rankBarOffsetY + offsetY + 1, false);
        g.setColor(0);
        g.fillRect(x + offsetX + 9 + fill, y + offsetY - rankBarOffsetY + 3, 20 - fill, 3);
    }

    /**
     * Called each frame in state 16. The first call starts the skill; later calls act on hit
     * frames until the skill's action finishes and update returns the unit to idle.
     */
    public final void performSkill(int type, int slot) {
        if (protectedKeyD != Launcher.checkValues[17]) {
            return;
        }
        // Start: stamina is paid (free in slot 0 while blinking), startAnim begins, stepX lunges
        // toward the facing side, and the latches reset. For the player it also runs script steps
        // 3, 4 and 5 with durations 400, 50 and 50.
        if (!moving) {
            int propsIndex = unitTypes[type].skills[slot].staminaCost;
            if (map.currentSlot == 0 && GameCanvas.instance.blinking) {
                propsIndex = 0;
            }
            stamina -= propsIndex;
            startAction(unitTypes[type].skills[slot].startAnim, true);
            propsIndex = unitTypes[type].skills[slot].stepX;
            if (propsIndex != 0) {
                if (facing == 0) {
                    setVelocity(propsIndex, 0);
                } else if (facing == 1) {
                    setVelocity(-propsIndex, 0);
                }
            }
            specialUsed = false;
            skillTriggered = false;
            if (isPlayer()) {
                GameCanvas.instance.scriptRunning = true;
                GameCanvas.instance.scriptSteps[1] = 3;
                GameCanvas.instance.scriptDurations[1] = 400;
                GameCanvas.instance.scriptSteps[2] = 4;
                GameCanvas.instance.scriptDurations[2] = 50;
                GameCanvas.instance.scriptSteps[3] = 5;
                GameCanvas.instance.scriptDurations[3] = 50;
            }
        } else if (isHitFrame(sprite.getFrame())) {
            // A follow-up projectile is requested on every hit frame; update decides whether the
            // delay allows the spawn.
            if (unitTypes[type].skills[slot].followUp != 0) {
                if (!attackPending) {
                    attackPending = true;
                }
            }
            int skillId = unitTypes[type].skills[slot].id;
            // Skills 6 and 7 swap in the base speeds and skip the melee test; speeds are saved
            // only when not already boosted, so a recast keeps the earlier values.
            if (skillId == 6 || skillId == 7) {
                if (!speedBoosted) {
                    savedSpeedX = moveStepX;
                    savedSpeedY = moveStepY;
                }
                speedBoosted = true;
                speedBoostStartTime = System.currentTimeMillis();
                moveStepX = baseSpeedX;
                moveStepY = baseSpeedY;
                return;
            }
            // Skills 201 and 202 hold one random non-boss actor that is not down, once per cast.
            // The pick is the roll divided by 100 / count, rounded up and capped: with 3 actors
            // the share is 33, so rolls 1 to 33 pick the first, 34 to 66 the second, 67 to 100 the
            // third. With no such actor, or on later hit frames, control reaches the melee test.
            if (!skillTriggered && (skillId == 201 || skillId == 202)) {
                skillTriggered = true;
                int foeCount = 0;
                for (ListNode spr = map.actorPool.getCurrent(); spr != null; spr = spr.getNext()) {
                    if (spr.isNotBoss() && !spr.isDown()) {
                        foeCount++;
                    }
                }
                if (foeCount > 0) {
                    int roll = MathUtil.randomBetween(1, 100);
                    int share = 100 / foeCount;
                    int pick = roll / share;
                    if (roll % share > 0) {
                        pick++;
                    }
                    if (pick > foeCount) {
                        pick = foeCount;
                    }
                    int seen = 0;
                    for (ListNode node = map.actorPool.getCurrent(); node != null; node = node.getNext()) {
                        if (!node.isBoss() && !node.isDown()) {
                            ++seen;
                        }
                        if (seen == pick) {
                            BattleUnit target = (BattleUnit) node;
                            target.state = 6;
                            target.recoverStartTime = System.currentTimeMillis();
                            target.recovering = true;
                            target.burnEffectVisible = true;
                            unitTypes[type].skills[slot].ready = false;
                            unitTypes[type].skills[slot].lastUseTime = System.currentTimeMillis();
                            return;
                        }
                    }
                }
            } else {
                // Skill 623 holds the player once per cast unless the player is in state 11,
                // setting GameCanvas's moveDelay to the player's recoveryTime; the triggering
                // frame returns before the melee test.
                if (!skillTriggered && skillId == 623) {
                    skillTriggered = true;
                    if (map.player.state != 11) {
                        map.player.state = 6;
                        map.player.recoverStartTime = System.currentTimeMillis();
                        map.player.recovering = true;
                        map.player.burnEffectVisible = true;
                        GameCanvas.instance.isPlaying = true;
                        GameCanvas.instance.moveDelay = map.player.recoveryTime;
                        GameCanvas.instance.lastTick = System.currentTimeMillis();
                    }
                    return;
                }
                // Specials 301 to 303, 310 and 311 fire once per cast. The player's version hits
                // every playerSide actor with no range check; an enemy's version hits the player
                // unless in state 11 and breaks the player's combo.
                if (!specialUsed && (skillId == 301 || skillId == 302 || skillId == 303 || skillId == 310 || skillId == 311)) {
                    specialUsed = true;
                    if (isPlayer()) {
                        for (ListNode spr = map.actorPool.getCurrent(); spr != null; spr = spr.getNext()) {
                            if (spr.playerSide) {
                                applyEffect(this, spr, type, slot);
                                BattleUnit unit = (BattleUnit) spr;
                                if (unit.recovering) {
                                    unit.recovering = false;
                                    unit.burnEffectVisible = true;
                                }
                                unit.stepBack = false;
                            }
                        }
                        GameCanvas.instance.scriptRunning = true;
                        GameCanvas.instance.scriptSteps[1] = 1;
                        GameCanvas.instance.scriptDurations[1] = 2000;
                        return;
                    }
                    if (map.player.state != 11) {
                        applyEffect(this, map.player, type, slot);
                        BattleUnit player = map.player;
                        if (player.recovering) {
                            player.recovering = false;
                            player.burnEffectVisible = true;
                        }
                        if (GameCanvas.instance.isPlaying) {
                            GameCanvas.instance.isPlaying = false;
                        }
                        player.comboStep = 0;
                        player.lastComboStep = 0;
                        player.comboIndex = 0;
                        player.comboActive = false;
                        player.setVelocity(0, 0);
                        if (map.actorPool != null) {
                            for (ListNode spr = map.actorPool.getCurrent(); spr != null; spr = spr.getNext()) {
                                BattleUnit other = (BattleUnit) spr;
                                if (other.comboActive) {
                                    other.comboActive = false;
                                    other.setVelocity(0, 0);
                                }
                                if (other.state == 11) {
                                    other.state = 0;
                                    other.moving = false;
                                }
                            }
                        }
                        return;
                    }
                }
            }
            // Other skills hit whatever overlaps the attack box in the rows around the foot row.
            // The player hits every overlapping unit; an enemy hits only the player, cancels the
            // player's combo, and stops after that hit.
            int footY = posY + halfHeight;
            int cell = map.scaleDown(footY);
            int minCell = cell - 1;
            int maxCell = cell + 1;
            if (minCell < map.columnStart) {
                minCell = map.columnStart;
            }
            if (maxCell > map.columnMax) {
                maxCell = map.columnMax;
            }
            for (int c = minCell; c <= maxCell; c++) {
                for (ListNode spr = map.spriteAt(c); spr != null; spr = spr.getNextInRow()) {
                    if (!spr.active) {
                        continue;
                    }
                    if (spr == this) {
                        continue;
                    }
                    if (spr.owner == this) {
                        continue;
                    }
                    if (spr.isRemoved()) {
                        continue;
                    }
                    int spX = posX + halfWidth + sprite.offX;
                    int spY = posY + halfHeight + sprite.offY;
                    int dstw = sprite.dstW;
                    int dsth = sprite.dstH;
                    if (isPlayer()) {
                        if (spr.overlaps(spX, spY, dstw, dsth)) {
                            applyEffect(this, spr, type, slot);
                            BattleUnit target = (BattleUnit) spr;
                            if (target.recovering) {
                                target.recovering = false;
                                target.burnEffectVisible = true;
                            }
                            target.stepBack = false;
                        }
                    } else if (spr == map.player) {
                        if (spr.overlaps(spX, spY, dstw, dsth)) {
                            applyEffect(this, spr, type, slot);
                            BattleUnit target = (BattleUnit) spr;
                            if (target.recovering) {
                                target.recovering = false;
                                target.burnEffectVisible = true;
                            }
                            if (GameCanvas.instance.isPlaying) {
                                GameCanvas.instance.isPlaying = false;
                            }
                            target.comboStep = 0;
                            target.lastComboStep = 0;
                            target.comboIndex = 0;
                            target.comboActive = false;
                            target.setVelocity(0, 0);
                            if (map.actorPool != null) {
                                for (ListNode node = map.actorPool.getCurrent(); node != null; node = node.getNext()) {
                                    BattleUnit other = (BattleUnit) node;
                                    if (other.comboActive) {
                                        other.comboActive = false;
                                        other.setVelocity(0, 0);
                                    }
                                    if (other.state == 11) {
                                        other.state = 0;
                                        other.moving = false;
                                    }
                                }
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns the target, rolls skill damage into its attackPower, shows hit and possibly crit
     * effects on the attacker, and picks a reaction state from the skill's branchMode and
     * reactionChance.
     */
    public final void applyEffect(ListNode first, ListNode second, int type, int slot) {
        if (protectedKeyA != Launcher.checkValues[14]) {
            return;
        }
        BattleUnit attacker = (BattleUnit) first;
        BattleUnit target = (BattleUnit) second;
        int skillId = unitTypes[type].skills[slot].id;
        // The target is turned opposite to the caster; for skills 301 to 303 it instead faces the
        // caster by position, with equal x facing right.
        if (facing == 0) {
            target.facing = 1;
            if (skillId == 301 || skillId == 302 || skillId == 303) {
                if (target.posX <= posX) {
                    target.facing = 0;
                }
            }
        } else if (facing == 1) {
            target.facing = 0;
            if (skillId == 301 || skillId == 302 || skillId == 303) {
                if (target.posX > posX) {
                    target.facing = 1;
                }
            }
        }
        int baseDamage = unitTypes[type].skills[slot].baseDamage;
        int maxPercent = unitTypes[type].skills[slot].critPercent;
        // Damage spans 90 to 110 percent of baseDamage with a crit of 150 percent, in integer
        // math: baseDamage 50 gives 45 to 55, or 75 when the roll lands within critPercent.
        int min = baseDamage * 9 / 10;
        int max = baseDamage * 11 / 10;
        int crit = baseDamage * 15 / 10;
        int atk = min;
        if (min < max) {
            atk = MathUtil.randomBetween(min, max);
        }
        attacker.hitEffectVisible = true;
        target.attackPower = atk;
        if (MathUtil.randomBetween(1, 100) <= maxPercent) {
            attacker.critEffectVisible = true;
            target.attackPower = crit;
        }
        int stun = unitTypes[type].skills[slot].branchMode;
        int stunPercent = unitTypes[type].skills[slot].reactionChance;
        // A target already in state 2 or 3 keeps its state. branchMode 0 knocks down within
        // reactionChance and otherwise hurts, and mode 1 is the reverse; with reactionChance 30 in
        // mode 0, rolls 1 to 30 knock down. Other modes leave the state but still stop and
        // deactivate the target.
        if (target.state != 2 && target.state != 3) {
            maxPercent = MathUtil.randomBetween(1, 100);
            if (stun == 0) {
                if (maxPercent <= stunPercent) {
                    target.state = 3;
                } else {
                    target.state = 2;
                }
            } else if (stun == 1) {
                if (maxPercent <= stunPercent) {
                    target.state = 2;
                } else {
                    target.state = 3;
                }
            }
            target.moving = false;
            target.setVelocity(0, 0);
            target.active = false;
        }
    }

    /**
     * Player stats from map.statValues: entry 0 feeds the damage range through percentOf 90 and
     * 110 and the crit through 150 plus critBase, entry 1 the defense, entry 2 maxHp at 12 per
     * point (25 gives 300) and entry 3 maxStamina at 8 per point. hp and stamina refill when unset
     * (-1), above the new maximum, or during the loading phase.
     */
    public final void refreshRanges() {
        if (protectedKeyC != Launcher.checkValues[16]) {
            return;
        }
        int level = map.statValues[0];
        int atk = FixedPoint.mulDiv(level, 100);
        minDamage = FixedPoint.percentOf(atk, 90);
        maxDamage = FixedPoint.percentOf(atk, 110);
        critDamage = FixedPoint.percentOf(atk, 150 + critBase);
        // The defense divisor is entry 1 plus level times 12 plus 18: 10 at level 5 gives 88.
        level = (map.statValues[1] + unitTypes[0].level * 12 + 18);
        defenseReduction = FixedPoint.percentOf(FixedPoint.mulDiv(map.statValues[1], level), 100);
        maxHp = map.statValues[2] * 12;
        if (hp == -1 || hp > maxHp || GameCanvas.instance.gamePhase == GameCanvas.modeLoading) {
            hp = maxHp;
        }
        maxStamina = map.statValues[3] * 8;
        if (stamina == -1 || stamina > maxStamina || GameCanvas.instance.gamePhase == GameCanvas.modeLoading) {
            stamina = maxStamina;
        }
    }

    /**
     * Same formulas from the type's strength, agility, intelligence and vitality, with crit at 150
     * and no critBase. hp and stamina refill only when -1, which onDefeated restores for enemies.
     */
    public final void loadTemplateRanges(int index) {
        if (protectedKeyD != Launcher.checkValues[17]) {
            return;
        }
        int atk = FixedPoint.mulDiv(unitTypes[index].strength, 100);
        minDamage = FixedPoint.percentOf(atk, 90);
        maxDamage = FixedPoint.percentOf(atk, 110);
        critDamage = FixedPoint.percentOf(atk, 150);
        int defenseDivisor = unitTypes[index].agility + unitTypes[index].level * 12 + 18;
        defenseReduction = FixedPoint.percentOf(FixedPoint.mulDiv(unitTypes[index].agility, defenseDivisor), 100);
        maxHp = unitTypes[index].intelligence * 12;
        if (hp == -1) {
            hp = maxHp;
        }
        maxStamina = unitTypes[index].vitality * 8;
        if (stamina == -1) {
            stamina = maxStamina;
        }
    }
}
