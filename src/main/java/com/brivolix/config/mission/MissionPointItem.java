package com.brivolix.config.mission;

/**
 * An activity chest, opened after target daily missions; the fallback group replaces the reward
 * group when its items cannot be obtained.
 */
public class MissionPointItem {
	private int id;
	private int target;
	private int rewardGroupId;
	private int fallbackRewardGroupId;

	public int getId() {
		return id;
	}

	public int getTarget() {
		return target;
	}

	public int getRewardGroupId() {
		return rewardGroupId;
	}

	public int getFallbackRewardGroupId() {
		return fallbackRewardGroupId;
	}
}
