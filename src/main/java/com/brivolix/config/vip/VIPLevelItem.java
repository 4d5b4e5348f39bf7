package com.brivolix.config.vip;

/**
 * A VIP level: the points it needs, the pack sold at it, its icon and the value of each benefit
 * (indexed as the VIPManager.BENEFIT_ constants).
 */
public class VIPLevelItem {
	private int level;
	private int point;
	private int skuId;
	private String icon;
	private float[] benefitsData;

	public int getLevel() {
		return level;
	}

	public int getPoint() {
		return point;
	}

	public int getSkuId() {
		return skuId;
	}

	public String getIcon() {
		return icon;
	}

	public float[] getBenefitsData() {
		return benefitsData;
	}
}
