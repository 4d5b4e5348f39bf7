package com.brivolix.config.droneevolve;

/**
 * The skill a drone gains at an evolve level: its icon regions and description.
 */
public class DroneSkillItem {
	private String iconName;
	private String iconBg;
	private String skillDescription;

	public String getIconName() {
		return iconName;
	}

	public String getIconBg() {
		return iconBg;
	}

	public String getSkillDescription() {
		return skillDescription;
	}
}
