package com.brivolix.config.dailyads;

/**
 * An ad offer: how often a day it can be watched, the wait between two views (milliseconds) and
 * the reward group it grants.
 */
public class DailyAdsItem {
	private int id;
	private int dailyTimes;
	private long watchCD;
	private int rewardGroupId;

	public int getId() {
		return id;
	}

	public int getDailyTimes() {
		return dailyTimes;
	}

	public long getWatchCD() {
		return watchCD;
	}

	public int getRewardGroupId() {
		return rewardGroupId;
	}
}
