/*
 * One entry of the shop, bound to a ShopBean and drawn into a prebuilt actor group. init looks up
 * the actors, swaps the cooldown mask image for a radial sprite, then sets the icon, count, red
 * dot, buy listener, price and badges. The overrides setPurchaseDisabled and setCd switch touch,
 * the red dot and the cooldown display on and off. Ad entries differ: they get an animated red dot
 * and show a reward count taken from ShopAdManager.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.assets.Assets;
import com.brivolix.loader.beans.ShopBean;
import com.brivolix.managers.ShopAdManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.RadialSprite;
import com.brivolix.utils.RedDotHelper;
import com.brivolix.utils.listeners.SoundButtonListener;

import java.util.Locale;
import com.brivolix.utils.CocosUtil;

class ShopItem extends BaseItem {

	private Group redDot;
	private Actor cdBtn;
	private Actor cdMask;
	private Label cdText;
	private RadialSprite maskDrawable;

	public ShopItem(Group group, ShopBean shopBean, ShopDialog shopDialog) {
		super(group, shopBean, shopDialog);

	}

	@Override
	protected void setPurchaseDisabled(boolean disabled) {
		// A disabled entry ignores all touches on its group and shows the cooldown button instead;
		// the red dot follows only for ad entries.
		group.setTouchable(disabled ? Touchable.disabled : Touchable.enabled);

		if (itemType == ItemType.ads) {
			redDot.setVisible(!disabled);
		}

		cdBtn.setVisible(disabled);
	}

	@Override
	protected void setCd(boolean show, long cdMillis, long totalMillis) {
		if (show) {
			updateCdText(cdMillis);

			// cdMillis is time remaining, so progress is the elapsed share: 30 min left of 60
			// gives ratio 0.5 and an angle of 180.
			float ratio = (float) cdMillis / (float) totalMillis;
			updateCdMask(1 - ratio);
		}

		cdMask.setVisible(show);
	}

	private void updateCdMask(float progress) {
		float raw = Math.round(progress * 360);
		// Angle is rounded to whole degrees with a floor of 0.1, so a cooldown that has just
		// started still passes a small positive angle.
		float angle = raw < 0.1f ? 0.1f : raw;

		maskDrawable.setAngle(angle);
	}

	private void updateCdText(long cdMillis) {
		int[] time = longToArray(cdMillis);
		// Writes the three values from longToArray as two-digit fields, e.g. 01:05:09.
		cdText.setText(String.format(Locale.US, "%02d:%02d:%02d", time[0], time[1], time[2]));
	}

	@Override
	protected void init() {
		// findActors and setupMaskDrawable must run first, because later steps and setCd use the
		// fields they fill.
		findActors();
		setupMaskDrawable();
		setupIcon();
		setupItemCount();
		setupRedDot();
		setupListener();
		setupPrice();
		setupDecorators();
		hideInfoButton();
	}

	private void hideInfoButton() {
		CocosUtil.findActor(group, "item_info", Touchable.enabled).setVisible(false);
	}

	private void setupDecorators() {
		int id = shopBean.getId();

		// Only ids 104 and 106 get a badge; other ids change nothing.
		switch (id) {
			case 104:
				group.findActor("item_most").setVisible(true);
				break;

			case 106:
				group.findActor("item_best").setVisible(true);
				break;
		}
	}

	private void setupItemCount() {
		Label itemCountView = (Label) group.findActor("item_num");
		Actor background = group.findActor("item_num_bg");

		// Widths before and after the text change drive the resize below.
		float width1 = itemCountView.getPrefWidth();

		int itemId = shopBean.getItem_id()[0];
		int countId = shopBean.getItem_num()[0];

		// Ad entries show item id 1 with the reward count from ShopAdManager instead of the bean's
		// first item.
		if (itemType == ItemType.ads) {
			itemId = 1;
			countId = ShopAdManager.getInstance().getRewardCount();
		}

		BaseScreen.formatString(itemCountView, itemId, countId);

		float width2 = itemCountView.getPrefWidth();

		float backgroundWidth = background.getWidth();
		float deltaWidth = width2 - width1;

		// The background grows by the text's width change and moves left by the same amount,
		// keeping its right edge fixed: text 12 wider means background 12 wider and shifted 12
		// left.
		background.setWidth(backgroundWidth + deltaWidth);
		background.moveBy(-deltaWidth, 0);
	}

	private void setupIcon() {
		String iconAddress = shopBean.getIcon_address();
		GalaxyAttackGame.instance.changeDrawable((Image) group.findActor("item_icon"),
				Assets.instance.ui.findRegion(iconAddress));

		int type = shopBean.getType();

		// Type 3 icons are raised by 8 units.
		if (type == 3) {
			group.findActor("item_icon").moveBy(0, 8);
		}
	}

	private void setupMaskDrawable() {
		Image mask = (Image) group.findActor("item_cd_mask");
		TextureRegionDrawable drawable = (TextureRegionDrawable) mask.getDrawable();
		// Reuses the mask's region in a RadialSprite so that updateCdMask can set its sweep angle.
		maskDrawable = new RadialSprite(drawable.getRegion());

		mask.setDrawable(maskDrawable);
	}

	private void findActors() {
		cdMask = group.findActor("item_cd_group");
		cdText = group.findActor("item_cd_text");
		cdBtn = group.findActor("item_price_cd_btn");
		redDot = group.findActor("red_dot");
	}


	protected void setupListener() {
		group.findActor("item_price").addListener(new SoundButtonListener() {
			@Override
			public void touchUpEffect() {
				super.touchUpEffect();
				onBuyClicked();
			}
		});
	}

	protected void setupRedDot() {
		if (itemType != ItemType.ads) {
			redDot.setVisible(false);
		} else {
			RedDotHelper.setupSmallRedDotAnimation(redDot);
		}
	}

	public void setupPrice() {
		Image priceIcon = (Image) group.findActor("item_price_icon");
		Label priceFont = (Label) group.findActor("item_price_font");
		Actor priceBtn = group.findActor("item_price");
		Actor priceContent = group.findActor("price_content");
		Actor adContent = group.findActor("ad_content");

		float price = shopBean.getPrice();

		setupPriceButton(priceIcon, priceFont, priceBtn, priceContent, adContent, price, itemType);
	}

}
