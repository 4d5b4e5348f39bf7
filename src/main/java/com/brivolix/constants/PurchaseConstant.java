package com.brivolix.constants;

/**
 * The in-app goods, as parallel arrays indexed together. TYPE is a PurchaseManager type:
 * 1 shop pack (shop id), 2 sale pack (sale or holiday sale id), 3 supply depot (price tier id),
 * 4 plane unlock (the plane's sku id), 5 goods whose dialog grants the items (drone pieces shop, VIP sales).
 */
public class PurchaseConstant {
	public static final int[] GOOD_ID = {101, 102, 401, 201, 202, 203, 801, 802, 1, 2, 11, 12, 13, 501, 20, 21, 22, 23};
	public static final int[] TYPE = {1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 4, 4, 4, 5, 5, 5, 5, 5};
	public static final String[] SKU = {"crystal_pack_1", "crystal_pack_2", "starter_package",
			"sale_pack_1", "sale_pack_2", "sale_pack_3", "holiday_sale_1", "holiday_sale_2", "supply_depot_1", "supply_depot_2",
			"unlock_plane_1", "unlock_plane_2", "unlock_plane_3", "drone_pieces", "vip_sale_0", "vip_sale_1", "vip_sale_2", "vip_sale_3"};
	/** Prices in US dollars, as the data shows them (shop.csv, sale.csv, holiday_sale.csv, supplyDepotConfig, SpaceshipUnlock.csv cash, shopConfig). */
	public static final float[] PRICE = {0.99f, 4.99f, 2.99f, 0.99f, 4.99f, 9.99f, 9.99f, 4.99f, 1.99f, 4.99f,
			0f, 4.99f, 9.99f, 1.99f, 0.99f, 1.99f, 4.99f, 9.99f};
}
