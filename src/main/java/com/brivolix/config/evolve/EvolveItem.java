package com.brivolix.config.evolve;

import com.badlogic.gdx.utils.JsonValue;

/**
 * One evolve level of a plane: the power modifier of each sub level, what each next sub level
 * costs, the battle start level it grants, and its skill (with the skill's own settings) and
 * animations.
 */
public class EvolveItem {
	private int startLevel;
	private float[] subLevelPowerModifiers;
	private int[] subLevelRequiredPropIds;
	private int[] subLevelRequiredPropCounts;
	private String skillIcon;
	private String skillBackground;
	private String skillDescription;
	private JsonValue skillInfo;
	private String planeAnimationName;
	private String upgradePlaneAnimationName;

	public int getStartLevel() {
		return startLevel;
	}

	public float[] getSubLevelPowerModifiers() {
		return subLevelPowerModifiers;
	}

	public int[] getSubLevelRequiredPropIds() {
		return subLevelRequiredPropIds;
	}

	public int[] getSubLevelRequiredPropCounts() {
		return subLevelRequiredPropCounts;
	}

	public String getSkillIcon() {
		return skillIcon;
	}

	public String getSkillBackground() {
		return skillBackground;
	}

	public String getSkillDescription() {
		return skillDescription;
	}

	public JsonValue getSkillInfo() {
		return skillInfo;
	}

	public String getPlaneAnimationName() {
		return planeAnimationName;
	}

	public String getUpgradePlaneAnimationName() {
		return upgradePlaneAnimationName;
	}
}
