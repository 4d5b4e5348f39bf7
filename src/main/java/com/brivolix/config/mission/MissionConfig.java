package com.brivolix.config.mission;

/**
 * The activity chests of the daily missions, in display order.
 */
public class MissionConfig {
	private MissionPointItem[] missionPointItems;

	public MissionPointItem[] getMissionPointItems() {
		return missionPointItems;
	}
}
