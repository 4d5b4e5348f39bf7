package com.brivolix.config.droneevolve;

/**
 * Evolve levels and skills of the drones; row droneId - 1 holds a drone's levels in order.
 */
public class DroneEvolveConfig {
	private DroneEvolveItem[][] evolveItems;
	private DroneSkillItem[][] skillItems;

	public DroneEvolveItem[] getEvolveItems(int droneId) {
		return evolveItems[droneId - 1];
	}

	public DroneSkillItem[] getSkillItems(int droneId) {
		return skillItems[droneId - 1];
	}
}
