package com.brivolix.config.packs;

/**
 * The card bags and how many of them a bulk open takes.
 */
public class PacksConfig {
	private PackItem[] packItems;
	private int bulkCount;

	public PackItem[] getPackItems() {
		return packItems;
	}

	public int getBulkCount() {
		return bulkCount;
	}
}
