package com.brivolix.config.evolve;

/**
 * Evolve levels of the planes; row planeId - 1 holds a plane's levels in order.
 */
public class EvolveConfig {
	private EvolveItem[][] planeEvolveItems;

	/**
	 * Null for a plane that cannot evolve.
	 */
	public EvolveItem[] getPlaneEvolveItems(int planeId) {
		return planeId >= 1 && planeId <= planeEvolveItems.length ? planeEvolveItems[planeId - 1] : null;
	}
}
