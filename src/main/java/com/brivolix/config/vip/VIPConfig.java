package com.brivolix.config.vip;

/**
 * The VIP levels in rising order and the benefits they list.
 */
public class VIPConfig {
	private VIPLevelItem[] levelItems;
	private VIPBenefitInfoItem[] benefitItems;

	public VIPLevelItem[] getLevelItems() {
		return levelItems;
	}

	public VIPBenefitInfoItem[] getBenefitItems() {
		return benefitItems;
	}
}
