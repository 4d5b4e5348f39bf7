/*
 * Shows the details of one card pack. This includes a grid of its possible rewards built from
 * cloned template items, a title and icon picked by pack type, and buttons to open owned packs or
 * to buy and open them with a price. The pack type comes from the static cardBagType, which is
 * copied into mCardBagType when the dialog is built, so callers set the static before creating the
 * dialog. show() looks up every actor that updateBtnsVisible and updateRewards write to, so it
 * must run before update(). Opening passes the results to CardBagOpenDialog through its static
 * fields. A failed purchase goes through resource popups and then BuyItemsDialog.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.assets.SettingData;
import com.brivolix.config.packs.PackItem;
import com.brivolix.loader.beans.RewardBean;
import com.brivolix.managers.PacksManager;
import com.brivolix.managers.RewardsManager;
import com.brivolix.managers.popups.PopupManager;
import com.brivolix.mvps.popupSale.SequenceOpenDialogUtil;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.ItemRegionUtils;
import com.brivolix.utils.LayeredGroup;
import com.brivolix.utils.RedDotHelper;
import com.brivolix.utils.Scene2DCloner;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.ZGame;

public class CardBagDetailDialog extends BaseDialog{
	public static int cardBagType;
	/**
	 * Field initializers run after super(group, screen) but before the constructor body sets
	 * cardBagType to -1, so this keeps the caller's value.
	 */
	private final int mCardBagType = cardBagType;

	private Group btnGroup;
	private Group btnOpen_1;
	private Group btnOpen_10;
	private Group btnDiamond_1;
	private Group btnDiamond_10;
	private Group openRedDot_1;
	private Group openRedDot_10;
	private Label consume_diamond_1;
	private Label consume_daimond_10;
	private Label consume_title_diamond_10;
	private final PacksManager packsManager;
	private final SettingData settingData;
	private Label title, randomHint;
	private Image chestIcon;
	private Group commonItem;
	/**
	 * Set in show() from the template's neighbour actors. Each new column moves by horizontalDist
	 * and each new row by verticalDist.
	 */
	private float horizontalDist;
	private float verticalDist;
	private Scene2DCloner scene2DCloner;
	private Group itemGroup;
	public static final int ITEM_PER_LINE = 6;

	public CardBagDetailDialog(Group group, BaseScreen screen) {
		super(group, screen);
		// From here the static holds -1 until a caller sets it again, while this instance keeps
		// its own copy.
		cardBagType = -1;
		packsManager = PacksManager.getInstance();
		settingData = Configuration.settingData;
		scene2DCloner = new Scene2DCloner(true);
	}
	
	@Override
	protected boolean shouldRescale() {
		return true;
	}
	
	@Override
	public void show(Group stage) {
		super.show(stage);


		// Buttons are looked up first because the listeners attach to those fields.
		initBtnGroups();
		initBtnLiseners();

		chestIcon = group.findActor("chest_icon");
		title = group.findActor("title_font_add");
		randomHint = group.findActor("random_hint");
		commonItem = group.findActor("common_item");
		Actor commonItemRight = group.findActor("common_item_right");
		Actor commonItemBottom = group.findActor("common_item_bottom");
		// The templates are taken out of the layout and used only as a clone source and to measure
		// spacing; their positions can still be read after removal.
		commonItem.remove();
		commonItemRight.remove();
		commonItemBottom.remove();
		// For example, template at x=100 and right neighbour at x=220 gives 120, so columns sit at
		// 100, 220, 340 and so on.
		horizontalDist = commonItemRight.getX() - commonItem.getX();
		verticalDist = commonItemBottom.getY() - commonItem.getY();
		Actor itemGroupActor = group.findActor("item_group");
		// A LayeredGroup with the placeholder's bounds is inserted directly after it in its
		// parent, then the placeholder is removed, so the new group takes its place and draw
		// order.
		itemGroup = new LayeredGroup();
		itemGroup.setBounds(itemGroupActor.getX(), itemGroupActor.getY(), itemGroupActor.getWidth(), itemGroupActor.getHeight());
		itemGroupActor.getParent().addActorAfter(itemGroupActor, itemGroup);
		itemGroupActor.remove();

		// updateRewards needs commonItem, both distances and itemGroup, all set above.
		updateBtnsVisible();
		updateRewards();
		updateType();
	}

	private void initBtnLiseners() {
		// childrenOnly lets the four buttons get touches while btnGroup itself ignores them.
		btnGroup.setTouchable(Touchable.childrenOnly);
		btnOpen_1.addListener(new SoundButtonListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				onButtonOpenClicked(true);
			}
		});
		btnOpen_10.addListener(new SoundButtonListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				onButtonOpenClicked(false);
			}
		});
		btnDiamond_1.addListener(new SoundButtonListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				onButtonDiamondClicked(true);
			}
		});
		btnDiamond_10.addListener(new SoundButtonListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				onButtonDiamondClicked(false);
			}
		});
	}

	/**
	 * Each open/diamond pair is exclusive. With 3 packs, open x1 shows but x10 doesn't, so diamond
	 * x10 shows instead; with 0 packs, both diamond buttons show. Both red dots show the full pack
	 * count.
	 */
	private void updateBtnsVisible() {
		int packCount = packsManager.getPackCount(mCardBagType);
		boolean showOpen_1 = packCount >= 1;
		boolean showOpen_10 = packCount >= 10;

		btnOpen_1.setVisible(showOpen_1);
		btnOpen_10.setVisible(showOpen_10);
		btnDiamond_1.setVisible(!showOpen_1);
		btnDiamond_10.setVisible(!showOpen_10);
		if (showOpen_1){
			RedDotHelper.setRedDotCount(openRedDot_1, packCount);
		}
		if (showOpen_10){
			RedDotHelper.setRedDotCount(openRedDot_10, packCount);
		}
		int singlePrice = packsManager.getPackItemById(mCardBagType).getPrice();
		int bulkPurchasePrice = packsManager.getPackItemById(mCardBagType).getBulkPurchasePrice();
		// The bulk label uses the manager's bulk count, while the visibility threshold above is
		// fixed at 10.
		String bulkCountStr = "x"+packsManager.getCardBulkCount();
		consume_diamond_1.setText(Integer.toString(singlePrice));
		consume_daimond_10.setText(Integer.toString(bulkPurchasePrice));
		consume_title_diamond_10.setText(bulkCountStr);
	}
	
	private void initBtnGroups() {
		btnGroup = group.findActor("btn_group");
		btnOpen_1 = btnGroup.findActor("btn_open_1");
		btnOpen_10 = btnGroup.findActor("btn_open_10");
		btnDiamond_1 = btnGroup.findActor("btn_diamond_1");
		btnDiamond_10 = btnGroup.findActor("btn_diamond_10");
		openRedDot_1 = btnOpen_1.findActor("red_dot");
		openRedDot_10 = btnOpen_10.findActor("red_dot");
		consume_diamond_1 = btnDiamond_1.findActor("btn_count");
		consume_daimond_10 = btnDiamond_10.findActor("btn_count");
		consume_title_diamond_10 = btnDiamond_10.findActor("btn_title");
		RedDotHelper.setupRedDotAnimation(openRedDot_1);
		RedDotHelper.setupRedDotAnimation(openRedDot_10);
	}
	
	private void updateType() {
		String titleName;
		String imageName;
		// 4 = rare pack, 5 = legend pack, anything else is shown as common
		if (mCardBagType == 4) {
			titleName = "RARE SHIP";
			imageName = "new_shop_cardBag_icon_rare";
		} else if (mCardBagType == 5) {
			titleName = "LEGEND";
			imageName = "new_shop_cardBag_icon_legend";
		} else {
			titleName = "COMMON";
			imageName = "new_shop_cardBag_icon_common";
		}
		
		// If the region is missing, the icon keeps its layout drawable, but the title is still
		// set.
		TextureAtlas.AtlasRegion chestRegion = Assets.instance.bigUI.findRegion(imageName);
		if (chestRegion != null) {
			ZGame.instance.changeDrawable(chestIcon, chestRegion);
		}
		title.setText(titleName);
	}
	
	@Override
	protected void initButtons() {
		super.initButtons();
	}
	
	/**
	 * The claim dialog is shown before this one closes, and the screen update afterwards refreshes
	 * counts that changed because of the open.
	 */
	private void onButtonOpenClicked(boolean isOpenSingle){
		Array<RewardsManager.Result> rewards;
		if (isOpenSingle) {
			rewards = packsManager.open(mCardBagType);
		} else {
			rewards = packsManager.bulkOpen(mCardBagType);
		}
		showClaimDialog(mCardBagType, isOpenSingle, rewards);
		close();
		screen.update();
		
	}
	
	/**
	 * A null result means the purchase did not happen; the price needed for that choice is then
	 * passed with prop id 2.
	 */
	private void onButtonDiamondClicked(boolean isOpenSingle){
		Array<RewardsManager.Result> rewards;
		if (isOpenSingle) {
			rewards = packsManager.purchaseThenOpen(mCardBagType);
		} else {
			rewards = packsManager.bulkPurchaseThenOpen(mCardBagType);
		}
		if (rewards != null) {
			showClaimDialog(mCardBagType, isOpenSingle, rewards);
			close();
			screen.update();
		} else {
			tryShowPopupDialogs(2, isOpenSingle ? packsManager.getPackItemById(mCardBagType).getPrice() : packsManager.getPackItemById(mCardBagType).getBulkPurchasePrice());
		}
	}
	/**
	 * If PopupManager returns popup ids, they are shown in sequence and the callback checks the
	 * balance again before buying; with no ids, the buy dialog opens at once.
	 */
	private void tryShowPopupDialogs(int propsId, int eachTime) {
		IntArray items = PopupManager.getInstance().onInsufficientResources(propsId);
		Gdx.app.log("PopupManager", "Insufficient "+items);
		if (items.size > 0) {
			new SequenceOpenDialogUtil(items, screen, () -> {
				checkShowBuyItemDialog(propsId, eachTime);
			}).showPopupDialog();
		}else {
			realShowBuyItemDialog(propsId, eachTime);
		}
	}

	/**
	 *  SequenceOpenDialogUtil 回调
	 * @param propsId
	 */
	private void checkShowBuyItemDialog(int propsId, int eachTime) {
		// If the popups left the player with enough of the prop, nothing more is shown.
		if (eachTime > Configuration.settingData.getProp(propsId)) {// 再次检测
			realShowBuyItemDialog(propsId, eachTime);
		}
	}

	private void realShowBuyItemDialog(int propsId, int eachTime) {
		// Prop id 1 maps to dialog type 2, and any other id, such as the 2 passed here, to type 4.
		BuyItemsDialog.type = (propsId == 1) ? 2 : 4;
		BuyItemsDialog.propsId = propsId;
		// Only the shortfall is requested; for example, a price of 50 with 30 held asks for 20.
		BuyItemsDialog.propsCount = eachTime - Configuration.settingData.getProp(propsId);
		screen.showDialog("cocos/dialogs/buyItemsDialog.json", BuyItemsDialog.class);
	}
	
	/**
	 * Reserves the count on the top resource display, then flies the items from the centre of
	 * btnGroup.
	 */
	private void showGetChestAnimation(int propId, int count) {
		Group startActor = btnGroup;
		screen.getTopResourceDisplayManager().reserveItemCountForUpdater(propId, count);
		screen.itemFly(propId, count, startActor.getX(Align.center), startActor.getY(Align.center), startActor.getParent());
	}
	
	/**
	 * CardBagOpenDialog reads these statics, so they are set before showDialog creates it.
	 */
	private void showClaimDialog(int cardBagType, boolean isopenSingleCard, Array<RewardsManager.Result> results) {
		CardBagOpenDialog.cardBagType = cardBagType;
		CardBagOpenDialog.isopenSingleCard = isopenSingleCard;
		CardBagOpenDialog.results = results;
		screen.showDialog("cocos/dialogs/cardBagOpenSpine.json", CardBagOpenDialog.class);
	}
	
	/**
	 * Re-runs the button logic on each update because pack counts change after opening or buying.
	 */
	@Override
	public void update() {
		super.update();
		updateBtnsVisible();
	}

	/**
	 * Clones the template and fills its icon and its count label, which holds a "min -max" range
	 * string.
	 */
	private Group createItem(boolean isCard, int itemId, String count) {
		Group group = (Group) scene2DCloner.cloneActor(this.commonItem);
		Image image = group.findActor("item_icon");
		ItemRegionUtils.setItemImage(image, itemId, true);
		Label countLabel = group.findActor("count");
		countLabel.setText(count);
		return group;
	}

	/**
	 * Lays rewards out row by row from the template's position. With 8 beans, indexes 0 to 5 fill
	 * the first row, and 6 and 7 restart at the template x one verticalDist away.
	 */
	private void updateRewards() {
		PackItem packItem = packsManager.getPackItemById(mCardBagType);
		Array<RewardBean> canOpenGuildBeans = RewardsManager.getInstance().getRewardBean(packItem.getRewardGroupId());
		float x = commonItem.getX();
		float y = commonItem.getY();
		for (int i = 0; i < canOpenGuildBeans.size; i++) {
			if (i % ITEM_PER_LINE == 0 && i != 0) {
				x = commonItem.getX();
				y += verticalDist;
			}
			RewardBean bean = canOpenGuildBeans.get(i);
			int itemId = bean.getItemId();
			boolean isCard = bean.getCardType() > 0;
			Group createItem = createItem(isCard, itemId, getCountString(bean));
			createItem.setPosition(x, y);
			itemGroup.addActor(createItem);
			x += horizontalDist;
		}
		// More than 12 rewards (a third row) moves the buttons down by 50.
		if (canOpenGuildBeans.size > ITEM_PER_LINE * 2) {
			btnGroup.setY(btnGroup.getY() - 50);
		}
		// The hint uses the first bean's reward number, so the reward group must not be empty.
		randomHint.setText("GET " + canOpenGuildBeans.first().getRewardNum() + " RANDOM ITEMS");
	}

	/**
	 * Integer division truncates: 1500 becomes "1K", 999 stays "999".
	 */
	private String convertNumberToString(int number) {
		if (number >= 1000) {
			return (number / 1000) + "K";
		}
		return Integer.toString(number);
	}

	/**
	 * For example, min 500 and max 2000 give "500 -2K".
	 */
	private String getCountString(RewardBean bean) {
		return convertNumberToString(bean.getMinNum()) + " -" + convertNumberToString(bean.getMaxNum());
	}
}
