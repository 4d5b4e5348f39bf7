package com.brivolix.config.shop;

/**
 * Shop items sold outside the shop pages.
 */
public class ShopConfig {
	private ShopItem dronePiecesShopItem;

	public ShopItem getDronePiecesShopItem() {
		return dronePiecesShopItem;
	}
}
