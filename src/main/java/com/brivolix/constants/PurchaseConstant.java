package com.brivolix.constants;

/**
 * The in-app goods, as parallel arrays indexed together. TYPE is a PurchaseManager type:
 * 1 shop pack (shop id), 2 sale pack (sale id), 3 supply depot, 4 plane unlock (the plane's sku id).
 */
public class PurchaseConstant {
	public static final int[] GOOD_ID = {101, 102, 103, 104, 105, 106, 201, 202, 203, 301, 404, 405, 406, 407, 408, 409, 410};
	public static final int[] TYPE = {1, 1, 1, 1, 1, 1, 2, 2, 2, 3, 4, 4, 4, 4, 4, 4, 4};
	public static final String[] SKU = {"coin_pack_1", "coin_pack_2", "coin_pack_3", "crystal_pack_1", "crystal_pack_2", "crystal_pack_3",
			"sale_pack_1", "sale_pack_2", "sale_pack_3", "supply_depot",
			"unlock_plane_4", "unlock_plane_5", "unlock_plane_6", "unlock_plane_7", "unlock_plane_8", "unlock_plane_9", "unlock_plane_10"};
	/** Prices in US dollars. */
	public static final float[] PRICE = {0.99f, 4.99f, 9.99f, 1.99f, 4.99f, 19.99f, 2.99f, 4.99f, 9.99f, 1.99f,
			2.99f, 3.99f, 4.99f, 5.99f, 6.99f, 7.99f, 9.99f};
}
