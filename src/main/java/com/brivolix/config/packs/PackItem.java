package com.brivolix.config.packs;

/**
 * A card bag: the item that holds it, the reward group it opens, and its price in crystals for one
 * and for a bulk purchase.
 */
public class PackItem {
	private int id;
	private int itemId;
	private int rewardGroupId;
	private int price;
	private int bulkPurchasePrice;

	public int getId() {
		return id;
	}

	public int getItemId() {
		return itemId;
	}

	public int getRewardGroupId() {
		return rewardGroupId;
	}

	public int getPrice() {
		return price;
	}

	public int getBulkPurchasePrice() {
		return bulkPurchasePrice;
	}
}
