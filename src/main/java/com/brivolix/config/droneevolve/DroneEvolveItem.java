package com.brivolix.config.droneevolve;

/**
 * One evolve level of a drone: sub level n + 1 costs subLevelNeededPropCounts[n] of
 * subLevelNeededPropIds[n].
 */
public class DroneEvolveItem {
	private int[] subLevelNeededPropIds;
	private int[] subLevelNeededPropCounts;

	public int[] getSubLevelNeededPropIds() {
		return subLevelNeededPropIds;
	}

	public int[] getSubLevelNeededPropCounts() {
		return subLevelNeededPropCounts;
	}
}
