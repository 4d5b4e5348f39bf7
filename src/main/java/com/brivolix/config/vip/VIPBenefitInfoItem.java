package com.brivolix.config.vip;

/**
 * How a benefit is shown: the index into VIPLevelItem.getBenefitsData and its description.
 */
public class VIPBenefitInfoItem {
	private int id;
	private String description;

	public int getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}
}
