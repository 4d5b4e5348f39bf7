package com.brivolix.config.dailyads;

import com.badlogic.gdx.utils.IntIntMap;

/**
 * The daily ad offers, the ad that doubles coins at a stage end, and which ad offer gives which
 * item (itemIds[i] is obtained by ad offer itemAdsIds[i]).
 */
public class DailyAdsConfig {
	private int coinAdId;
	private DailyAdsItem[] items;
	private int[] itemIds;
	private int[] itemAdsIds;
	private transient IntIntMap itemObtainIds;

	public int getCoinAdId() {
		return coinAdId;
	}

	public DailyAdsItem[] getItems() {
		return items;
	}

	/**
	 * Maps an item id to the id of the ad offer that gives it.
	 */
	public IntIntMap getItemObtainIds() {
		if (itemObtainIds == null) {
			itemObtainIds = new IntIntMap(itemIds.length);
			for (int i = 0; i < itemIds.length; i++) {
				itemObtainIds.put(itemIds[i], itemAdsIds[i]);
			}
		}
		return itemObtainIds;
	}
}
