package com.brivolix.unityUtils.boss;

/**
 * A part of a boss bound to a skeleton slot: its hit points, skins and collision shapes per state.
 */
public class BossPartBean {
    private String slotName;
    private boolean hasHp;              // false: hits go to the boss
    private float hp;
    private String invincibleSkin;
    private String normalSkin;
    private String brokenSkin;          // null: the slot is hidden when broken
    private String invincibleCollideName;
    private String normalCollideName;
    private String brokenCollideName;
    private String brokenAnimation;     // "animation;bone" played once when broken
    private String damagedParticle;     // "particle;bone" shown while broken
    private boolean invincibleCollide;
    private boolean damageBossWhenInvincibleCollide;
    private int[] parentParts;          // 1-based parts that keep this one invincible while alive
    private int[] invinciblePhases;
    private int[] launchers;            // 1-based launchers on this part
    private String hpBarBone;
    private float hpBarScale;

    public String getSlotName() {
        return slotName;
    }

    public boolean hasHp() {
        return hasHp;
    }

    public float getHp() {
        return hp;
    }

    public String getInvincibleSkin() {
        return invincibleSkin;
    }

    public String getNormalSkin() {
        return normalSkin;
    }

    public String getBrokenSkin() {
        return brokenSkin;
    }

    public String getInvincibleCollideName() {
        return invincibleCollideName;
    }

    public String getNormalCollideName() {
        return normalCollideName;
    }

    public String getBrokenCollideName() {
        return brokenCollideName;
    }

    public String getBrokenAnimation() {
        return brokenAnimation;
    }

    public String getDamagedParticle() {
        return damagedParticle;
    }

    public boolean isInvincibleCollide() {
        return invincibleCollide;
    }

    public boolean isDamageBossWhenInvincibleCollide() {
        return damageBossWhenInvincibleCollide;
    }

    public int[] getParentParts() {
        return parentParts;
    }

    public int[] getInvinciblePhases() {
        return invinciblePhases;
    }

    public int[] getLaunchers() {
        return launchers;
    }

    public String getHpBarBone() {
        return hpBarBone;
    }

    public float getHpBarScale() {
        return hpBarScale;
    }
}
