package com.brivolix.config.shop;

/**
 * An item bought with money: its price in dollars and the reward group it grants.
 */
public class ShopItem {
	private int id;
	private float price;
	private int rewardGroupId;

	public int getId() {
		return id;
	}

	public float getPrice() {
		return price;
	}

	public int getRewardGroupId() {
		return rewardGroupId;
	}
}
