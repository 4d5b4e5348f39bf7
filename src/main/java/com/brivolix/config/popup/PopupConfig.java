package com.brivolix.config.popup;

/**
 * The sale popups the home screen can offer.
 */
public class PopupConfig {
	private PopupItem[] popupItems;

	public PopupItem[] getPopupItems() {
		return popupItems;
	}
}
