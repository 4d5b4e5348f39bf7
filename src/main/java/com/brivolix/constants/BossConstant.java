package com.brivolix.constants;

/**
 * Boss facts by boss skin id.
 */
public class BossConstant {
	/** Big bosses, drawn over the others on the level map; indexed by boss skin id. */
	public static final boolean[] loadABoss = new boolean[41];

	static {
		loadABoss[31] = true;
		loadABoss[34] = true;
	}
}
