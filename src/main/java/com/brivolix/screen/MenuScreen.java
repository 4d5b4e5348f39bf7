/*
 * Builds and drives the main menu: init looks up widgets inside the parsed "menu_ui" group, caches
 * the spin, sale and supply depot actors, and initButtons wires listeners that either open a
 * dialog or end this screen toward the level, spin, upgrade or mission screens. show() queues
 * startup dialogs (chest, lost item, daily reward) only when no menu guide is pending, then sets
 * up the plane preview and the background variant. update() refreshes the spin icon, red dot
 * counts and supply depot state. render() polls on every call for the spin cooldown and the sale
 * countdown, and once the screen is in the start state it also checks for the depot full tip. When
 * the previous screen was LoadScreen, fadeIn lays the loading layout over the menu and plays a
 * gate-opening transition.
 */
package com.brivolix.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.dialogs.DailyAdsRewardDialog;
import com.brivolix.dialogs.DailyRewardDialog;
import com.brivolix.dialogs.ExitDialog;
import com.brivolix.dialogs.GetChestDialog;
import com.brivolix.dialogs.LostItemDialog;
import com.brivolix.dialogs.MenuDialog;
import com.brivolix.dialogs.SaleDialog;
import com.brivolix.dialogs.ShopDialog;
import com.brivolix.dialogs.SupplyDepotDialog;
import com.brivolix.managers.ABTestManager;
import com.brivolix.managers.ChestManager;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.GuideManager;
import com.brivolix.managers.LostItemManager;
import com.brivolix.managers.NotificationManager;
import com.brivolix.managers.SaleManager;
import com.brivolix.managers.ShowSaleManager;
import com.brivolix.managers.SoundManager;
import com.brivolix.managers.SpinManager;
import com.brivolix.managers.SupplyDepotManager;
import com.brivolix.uiManager.MenuBtnManager;
import com.brivolix.utils.LayerUtils;
import com.brivolix.utils.RedDotHelper;
import com.brivolix.utils.WebTime;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

import java.util.Locale;

import org.freyja.libgdx.cocostudio.ui.parser.group.CCScene;
import com.brivolix.utils.CocosUtil;

public class MenuScreen extends BaseScreen {
	/**
	 * Durations in seconds. The full tip fades in and out with the animation duration and holds
	 * for the wait duration; the locked tip uses only the wait duration.
	 */
	private static final float SUPPLY_DEPOT_TIPS_SHOW_ANIMATION_DURATION = 0.5f;
	private static final float SUPPLY_DEPOT_TIPS_WAIT_DURATION = 2f;

	/**
	 * Root of all menu widgets; nearly every lookup goes through it, so init must run before
	 * update or render touch it.
	 */
	Group menuUI;

	/**
	 * Refreshed from SpinManager in update(). Only 3 and 4 change the button icon, but every value
	 * is passed to the free-spin queries in actSpinCd.
	 */
	private int spinType;
	private Label spinTimeLabel;
	private Group spinRedDot;
	private Actor spinTextBg;

	private TextureRegionDrawable specialSaleDrawable;
	private TextureRegionDrawable starterPackDrawable;
	private Group saleGroup;
	private Image saleIcon;
	private Label saleTimeText;
	private Label saleText;
	/**
	 * -1 means no sale icon. Starting at -1 keeps saleGroup hidden until ShowSaleManager reports
	 * another type, and updateSales rebuilds the icon only when the reported type differs from
	 * this.
	 */
	private int specialSaleType = -1;
	private Group saleGroupRedDot;

	private Actor supplyDepotFullTip;
	private Actor supplyDepotLockedTip;
	/**
	 * A full-screen, invisible, touchable actor that sits on the stage while the locked tip shows,
	 * so a tap anywhere dismisses the tip.
	 */
	private Actor supplyDepotLockedClickReceiver;

	private final GuideManager guideManager;
	private final ShowSaleManager showSaleManager;
	private final SaleManager saleManager;
	private final SupplyDepotManager supplyDepotManager;

	public static Group universeGroup;

	public MenuScreen(GalaxyAttackGame game) {
		super(game);
		TAG = "menu";
		guideManager = GuideManager.getInstance();
		showSaleManager = ShowSaleManager.getInstance();
		saleManager = SaleManager.getInstance();
		supplyDepotManager = SupplyDepotManager.getInstance();
	}

	@Override
	protected void fadeIn() {
		// Only the jump straight from LoadScreen gets the custom gate transition; any other
		// previous screen uses the base fade.
		if (game.getLastScreen() != LoadScreen.class) {
			super.fadeIn();
		} else {
			SoundManager.getInstance().playLoadingCompletedSE();
			// Re-parses the loading layout and forces it to its finished look (100% text, full bar
			// height), drawn above a 0.4 dim layer so the menu appears to emerge from the loading
			// screen.
			Group load = CCScene.parse(GalaxyAttackGame.getLoadCocoStudioUIEditor(), "cocos/load.json");
			LoadScreen.fitScreen(load);
			((Label) load.findActor("percent")).setText("100%");
			load.findActor("bar").setHeight(LoadScreen.baseHeight);
			Actor layer = LayerUtils.createLayer(0.4f);
			stage.addActor(layer);
			stage.addActor(load);
			load.setOrigin(Align.center);
			// 2.1 covers the last animation below, which ends at 1.9 seconds (1.4 delay plus 0.5
			// scale).
			inTime = 2.1f;
			load.findActor("load_key1").remove();
			load.findActor("load_key2").remove();
			load.findActor("load_key3").remove();
			BaseAnimation h_suo = new BaseAnimation(
					Assets.instance.assetManager.get("animations/lock_1.json", SkeletonData.class));
			BaseAnimation h_yan = new BaseAnimation(
					Assets.instance.assetManager.get("animations/lock_yan.json", SkeletonData.class));
			// The smoke animation is inserted at z-index 0 so it renders behind the lock animation
			// that replaces the gate_lock actor's drawable.
			ZGame.instance.addToAnimation(((Group) load.findActor("gate_lock")).findActor("gate_lock"), h_yan,
					"animation2", true, 0.0f, 20.0f).setZIndex(0);
			ZGame.instance.changeToAnimation(((Group) load.findActor("gate_lock")).findActor("gate_lock"), h_suo,
					"animation2", true, 0.0f, 16f);
			// At 1.15 s, over 0.5 s, the gate halves split: upper pieces move up 900, gate_lockadd
			// moves down 1800, the lower gate moves down 900, and the logo fades out.
			load.findActor("gate_up").addAction(Actions.sequence(Actions.delay(1.15f), Actions.moveBy(0, 900, .5f)));
			load.findActor("gate_lock").addAction(Actions.sequence(Actions.delay(1.15f), Actions.moveBy(0, 900, .5f)));
			load.findActor("gate_lockadd")
					.addAction(Actions.sequence(Actions.delay(1.15f), Actions.moveBy(0, -1800, .5f)));
			load.findActor("logo").addAction(Actions.sequence(Actions.delay(1.15f), Actions.alpha(0, .5f)));
			load.findActor("gate_down")
					.addAction(Actions.sequence(Actions.delay(1.15f), Actions.moveBy(0, -900, .5f)));
			// At 1.4 s the load layout zooms to 1.5 by 1.3 and is hidden, while the dim layer
			// fades and removes itself from the stage.
			load.addAction(Actions.sequence(Actions.delay(1.4f),
					Actions.scaleTo(1.5f, 1.3f, .5f, Interpolation.sineIn), Actions.visible(false)));
			layer.addAction(Actions.sequence(Actions.delay(1.4f), Actions.alpha(0f, .5f), Actions.removeActor()));
			scene.setOrigin(Align.center);
			// Transform is enabled so the scene's scale and rotation around its center take effect
			// on its children.
			scene.setTransform(true);
			Actor bg = findActor("bg");
			// The background starts at 90% of its scale around (400, 890) and returns to full
			// scale between 1.4 and 1.9 s; with a base scale of 1 it goes 0.9 to 1.0, a zoom-in
			// behind the opening gate.
			bg.setOrigin(400, 890);
			float scaleX = bg.getScaleX();
			float scaleY = bg.getScaleY();
			bg.setScale(scaleX * 0.9f, scaleY * 0.9f);
			bg.addAction(Actions.sequence(Actions.delay(1.4f),
					Actions.scaleTo(scaleX * 1f, scaleY * 1f, .5f, Interpolation.sineIn)));
		}
	}

	@Override
	public void show() {
		super.show();
		if (!guideManager.anyPendingGuideInMenuScreen()) {
			// -1 means no chest to grant. GetChestDialog.type is static, so it must be set before
			// showDialog builds the dialog.
			int id = ChestManager.getInstance().onMenuScreenStarted();
			if (id != -1) {
				GetChestDialog.type = id;
				showDialog("cocos/dialogs/getChestDialog.json", GetChestDialog.class);
			}

			if (LostItemManager.getInstance().checkItemGain()) {
				showDialog("cocos/dialogs/lostItemDialog.json", LostItemDialog.class);
				// Refreshes spin, red dot and depot state right after the lost-item dialog is
				// queued.
				update();
			}
		}

		if (Configuration.settingData.isDailyReward() && !guideManager.anyPendingGuideInMenuScreen()) {
			// The static flag is set before opening, so this startup dialog is built without a
			// close option.
			DailyRewardDialog.showClose = false;
			showDialog("cocos/dialogs/dailyRewardDialog.json", DailyRewardDialog.class);
		}

		// Endless bob: up 30 then down 30, 2 seconds each, so the icon returns to its start every
		// 4 seconds.
		findActor("plane_icon").addAction(
				Actions.forever(Actions.sequence(Actions.moveBy(0, 30, 2f, Interpolation.pow2),
						Actions.moveBy(0, -30, 2f, Interpolation.pow2))));

		Actor plane_icon = findActor("plane_icon");
		// Plane ids are 1-based: id 3 loads animations/plane3.json and uses
		// Constant.planesOffsetY[2]. The skin name is the stored skin number as a string.
		int id = Configuration.settingData.getLastUsedPlaneId();
		BaseAnimation plane = new BaseAnimation(
				Assets.instance.assetManager.get("animations/plane" + id + ".json", SkeletonData.class));
		plane.setSkin(Integer.toString(Configuration.settingData.getCurPlaneSkin(id)));
		ZGame.instance.changeToAnimation(plane_icon, plane, "idle", true, 0.0f, Constant.planesOffsetY[id - 1]);

		// The A/B test picks which of the two background actors is visible; only the new one is
		// resized.
		if (ABTestManager.getInstance().isNewBackgroundUsed()) {
			findActor("new_bg").setVisible(true);
			findActor("bg").setVisible(false);
			updateNewBgSize();
		} else {
			findActor("new_bg").setVisible(false);
			findActor("bg").setVisible(true);
		}
	}

	/**
	 * Scales the new background up only when the screen is taller than the image, e.g. height 1600
	 * with a 1280 image gives scale 1.25; it never shrinks.
	 */
	private void updateNewBgSize() {
		Image newBg = (Image) findActor("new_bg");
		if (Configuration.adjustScreenHeight > newBg.getHeight())
			newBg.setScale(Configuration.adjustScreenHeight / newBg.getHeight());
	}

	protected void updateSupplyDepot() {
		SupplyDepotManager manager = this.supplyDepotManager;
		menuUI.findActor("supply_depot_lock").setVisible(!manager.isUnlocked());
		updateSupplyDepotFullState(manager.isFull());
		// The coin animation plays before markNewCoinVisited, so each batch of new coins animates
		// once rather than on every update.
		if (manager.hasNewCoins()) {
			showNewCoinsAnimation();
			manager.markNewCoinVisited();
		}
	}

	/**
	 * The full badge takes the place of the depot text and its background; exactly one of the two
	 * shows.
	 */
	protected void updateSupplyDepotFullState(boolean isFull) {
		menuUI.findActor("supply_depot_full").setVisible(isFull);
		menuUI.findActor("supply_depot_text").setVisible(!isFull);
		menuUI.findActor("supply_depot_text_bg").setVisible(!isFull);
	}

	@Override
	protected void init() {
		super.init();

		// Touchable.childrenOnly lets the full-screen group pass touches through while its buttons
		// stay clickable.
		menuUI = (Group) findActor("menu_ui", Touchable.childrenOnly);
		menuUI.setPosition(0, 0);
		// The layout is designed for a height of 1280; half the extra height pushes the top bar up
		// and the bottom bar down, e.g. 1440 gives +80 and -80.
		menuUI.findActor("menu_top").setY((Configuration.adjustScreenHeight - 1280) / 2);
		menuUI.findActor("menu_bottom").setY(-(Configuration.adjustScreenHeight - 1280) / 2);

		spinTimeLabel = menuUI.findActor("spin_time_text");
		spinTextBg = menuUI.findActor("spin_text_bg");
		spinRedDot = menuUI.findActor("spin_red_dot");

		saleGroup = (Group) menuUI.findActor("btn_special_sale_group");
		saleIcon = saleGroup.findActor("btn_special_sale");
		saleGroupRedDot = saleGroup.findActor("special_sale_red_dot");
		saleTimeText = saleGroup.findActor("special_sale_time_text");
		saleText = saleGroup.findActor("special_sale_text");
		specialSaleDrawable = new TextureRegionDrawable(Assets.instance.ui.findRegion("icon_special_sale"));
		starterPackDrawable = new TextureRegionDrawable(Assets.instance.ui.findRegion("icon_starter_pack"));
		// Stays hidden until updateSales sees a sale type other than -1.
		saleGroup.setVisible(false);

		initBtnAni();
		// Must follow the lookups above, since it animates saleGroupRedDot and spinRedDot.
		initRedDots();
		initSupplyDepot();

		ShowSaleManager.getInstance().onMenuScreenInited();
		SoundManager.getInstance().onMenuScreenInited();
	}

	private void initSupplyDepot() {
		supplyDepotFullTip = menuUI.findActor("supply_depot_full_tip");

		supplyDepotLockedTip = menuUI.findActor("supply_depot_locked_tip");

		supplyDepotLockedClickReceiver = new Actor();
		supplyDepotLockedClickReceiver.setVisible(false);
		supplyDepotLockedClickReceiver.setSize(Configuration.adjustScreenWidth, Configuration.adjustScreenHeight);
		supplyDepotLockedClickReceiver.setTouchable(Touchable.enabled);
		// Added last so it covers the menu while visible; hidden until showLockedTip.
		stage.addActor(supplyDepotLockedClickReceiver);
		supplyDepotLockedClickReceiver.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// Clearing actions cancels the pending 2 second auto-hide so it cannot fire after
				// a manual dismiss.
				supplyDepotLockedClickReceiver.clearActions();
				supplyDepotLockedTip.setVisible(false);
				supplyDepotLockedClickReceiver.setVisible(false);
			}
		});

		Label unlockLabel = menuUI.findActor("supply_depot_locked_tip_font");
		unlockLabel.setText("UNLOCK AT STAGE " + supplyDepotManager.getUnlockLevel());
		Actor supplyDepotFull = menuUI.findActor("supply_depot_full");
		// A wiggle of 10, -10, 5, -5, 2, 0 degrees over 0.5 s, followed by a 3 second pause,
		// repeated forever.
		supplyDepotFull.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(
				Actions.rotateTo(10, 0.05f, Interpolation.pow2Out), Actions.rotateTo(-10, 0.1f, Interpolation.pow2Out),
				Actions.rotateTo(5, 0.1f, Interpolation.pow2Out), Actions.rotateTo(-5, 0.1f, Interpolation.pow2Out),
				Actions.rotateTo(2, 0.1f, Interpolation.pow2Out), Actions.rotateTo(0, 0.05f, Interpolation.pow2Out),
				Actions.delay(3f))));
	}

	@Override
	protected void start() {
		super.start();
		MenuScreen screen = this;
		// Guide entry waits for getButtonSettledDelay(); with the base value 0 it runs on the
		// stage's next act.
		stage.addAction(Actions.delay(getButtonSettledDelay(),
				Actions.run(() -> screen.guideManager.onEnterMenuScreen(screen))));
	}

	private void initRedDots() {
		RedDotHelper.setupRedDotAnimation(menuUI.findActor("mission_red_dot"));
		RedDotHelper.setupRedDotAnimation(menuUI.findActor("upgrade_red_dot"));
		RedDotHelper.setupSmallRedDotAnimation(saleGroupRedDot);
		RedDotHelper.setupSmallRedDotAnimation(spinRedDot);
	}

	@Override
	public void update() {
		super.update();

		spinType = SpinManager.getInstance().getBigSpinType();
		updateSpinButton();
		updateRedDots();

		updateSupplyDepot();
	}

	private void updateSpinButton() {
		Image btnSpin = (Image) menuUI.findActor("btn_spin");

		// Other spin types leave the current drawable unchanged.
		switch (spinType) {
		case 3:
			ZGame.instance.changeDrawable(btnSpin, Assets.instance.ui.findRegion("menu_spin_icon"));
			break;
		case 4:
			ZGame.instance.changeDrawable(btnSpin, Assets.instance.ui.findRegion("menu_spin_icon_super"));
			break;
		}
	}

	private void updateSales() {
		int show = showSaleManager.getMenuScreenSaleIconType();
		// The icon, visibility and title are rebuilt only on a change; TITLE is indexed by the
		// sale type.
		if (show != specialSaleType) {// 特殊折扣改变了
			specialSaleType = show;
			if (show == -1) {// 没有促销
				saleGroup.setVisible(false);
			} else {
				saleGroup.setVisible(true);
				changeDrawable(show);
				saleText.setText(ShowSaleManager.TITLE[show]);
			}
		}

		if (specialSaleType != -1) {
			saleGroupRedDot.setVisible(!showSaleManager.haveSaleVisited(specialSaleType));
			// Here show equals specialSaleType. Example: 3725 s gives 01:02:05. Hours are not
			// wrapped, so 90000 s shows 25:00:00. Locale.US keeps ASCII digits.
			int remain = (int) (saleManager.getRemainingMillisecond(show) / 1000);
			int second = remain % 60;
			int minute = remain / 60 % 60;
			int hour = remain / 60 / 60;
			String timeText = String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
			saleTimeText.setText(timeText);
		}
	}

	protected void changeDrawable(int showSaleType) {
		// Type 1 uses the special sale icon; every other shown type uses the starter pack icon.
		saleIcon.setDrawable(showSaleType == 1 ? specialSaleDrawable : starterPackDrawable);
	}

	@Override
	public void render(float delta) {
		super.render(delta);

		actSpinCd();
		updateSales();

		// Only once the screen has reached its start state, so the tip doesn't play during the
		// entry transition.
		if (getState() == ScreenState.start) {
			updateSupplyDepotTip();
		}

	}

	private void updateSupplyDepotTip() {
		if (supplyDepotManager.shouldDisplayFullTip()) {
			supplyDepotFullTip.setVisible(true);
			// The sequence runs from alpha 0: fade in 0.5 s, hold 2 s, fade out 0.5 s, then hide,
			// about 3 s total.
			supplyDepotFullTip.clearActions();
			supplyDepotFullTip.addAction(Actions.sequence(Actions.alpha(0),
					Actions.alpha(1, SUPPLY_DEPOT_TIPS_SHOW_ANIMATION_DURATION),
					Actions.delay(SUPPLY_DEPOT_TIPS_WAIT_DURATION),
					Actions.alpha(0, SUPPLY_DEPOT_TIPS_SHOW_ANIMATION_DURATION), Actions.hide()));
			// Marked right away so the next render call does not restart the animation.
			supplyDepotManager.markFullTipDisplayed();
		}
	}

	private void actSpinCd() {
		SpinManager sm = SpinManager.getInstance();
		boolean freeSpinAvailable = sm.isFreeSpinAvailable(spinType);
		// When a free spin is ready, the red dot replaces the countdown. Otherwise the text
		// background is stretched 2.1333 times vertically to hold the timer label.
		spinRedDot.setVisible(freeSpinAvailable);
		spinTimeLabel.setVisible(!freeSpinAvailable);
		spinTextBg.setScaleY(freeSpinAvailable ? 1 : 2.1333f);
		if (!freeSpinAvailable) {
			String str = WebTime.secondToString(sm.getFreeSpinRemainCD(spinType));
			spinTimeLabel.setText(str);
		}
	}

	private void updateRedDots() {// 更新红点
		int missionCount = Configuration.settingData.getUnclaimedMissionsCount();
		int upgradeCount = Configuration.settingData.getPlaneAndDroneUpgradesCount();
		// Logs both counts every time update runs.
		Gdx.app.log("MenuScreen", "mission " + missionCount + " upgrades " + upgradeCount);
		RedDotHelper.setRedDotCount((Group) menuUI.findActor("mission_red_dot"), missionCount);
		RedDotHelper.setRedDotCount((Group) menuUI.findActor("upgrade_red_dot"), upgradeCount);
	}

	private void initBtnAni() {
		String[] pathArray = { "ui_ban", "shopcar" };
		String[] nameArray = { "btn_setting", "btn_sale" };
		int[] typeArray = { 2, 2, 4, 6, 8 };
		// The loop runs over pathArray, pairing each animation with the same-index button name and
		// typeArray entry; both buttons get type 2.
		for (int i = 0; i < pathArray.length; i++) {
			BaseAnimation animation = new BaseAnimation(
					Assets.instance.assetManager.get("animations/" + pathArray[i] + ".json", SkeletonData.class));
			// The animation is not looped; MenuBtnManager receives it together with the type.
			ZGame.instance.changeToAnimation(findActor(nameArray[i]), animation, "animation", false, 1);
			new MenuBtnManager(animation, typeArray[i]);
		}
	}

	@Override
	protected void initButtons() {
		super.initButtons();
		CocosUtil.findActor(menuUI, "btn_start", Touchable.enabled).addListener(new SoundButtonListener() {
			@Override
			public void touchUpEffect() {
				super.touchUpEffect();
				// While the guide focuses on the first level, the level screen opens on difficulty
				// 1, level 1, normal; otherwise it opens on the current level. The guide is
				// notified before the screen ends.
				if (guideManager.shouldFocusOnFirstLevel()) {
					int id = Configuration.settingData.difToLevelId(1, 1, GameInfo.LevelType.normal);
					LevelScreenV2.param = new LevelScreenV2.Param(id, false);
				} else {
					LevelScreenV2.param = LevelScreenV2.Param.current();
				}
				guideManager.onMenuScreenStartClicked();
				end(LevelScreenV2.class);
			}
		});

		CocosUtil.findActor(menuUI, "btn_setting", Touchable.enabled).addListener(new SoundButtonListener() {
			@Override
			public void touchUpEffect() {
				super.touchUpEffect();
				showDialog("cocos/dialogs/menuDialog.json", MenuDialog.class);
			}
		});

		CocosUtil.findActor(menuUI, "btn_sale", Touchable.enabled).addListener(new SoundButtonListener() {
			@Override
			public void touchUpEffect() {
				super.touchUpEffect();
				DDNAManager.getInstance().onUserClickMenuShopButton();
				showDialog("cocos/dialogs/shopDialog.json", ShopDialog.class);
			}
		});

		CocosUtil.findActor(menuUI, "btn_spin", Touchable.enabled).addListener(new SoundButtonListener() {
			@Override
			public void touchUpEffect() {
				super.touchUpEffect();
				// The static page is set before the switch so the spin screen opens on its first
				// page.
				SpinChestScreen.page = 0;
				end(SpinChestScreen.class);
			}
		});

		CocosUtil.findActor(menuUI, "btn_upgrade", Touchable.enabled).addListener(new SoundButtonListener() {
			@Override
			public void touchUpEffect() {
				super.touchUpEffect();
				DDNAManager.getInstance().onUserClickUpgradeButton();
				// The guide gets this screen before it ends, so it can act on the transition.
				guideManager.onUserClickUpgrade(MenuScreen.this);
				end(UpgradeScreen.class);
			}
		});

		CocosUtil.findActor(menuUI, "btn_mission", Touchable.enabled).addListener(new SoundButtonListener() {
			@Override
			public void touchUpEffect() {
				super.touchUpEffect();
				DDNAManager.getInstance().onUserClickMissionButton();
				end(MissionScreen.class);
			}
		});

		CocosUtil.findActor(menuUI, "btn_special_sale", Touchable.enabled).addListener(new SoundButtonListener() {
			@Override
			public void touchUpEffect() {
				super.touchUpEffect();
				// Uses the cached specialSaleType. SaleDialog.SALE_TYPE is static and must be set
				// before showDialog.
				showSaleManager.onUserClickedMenuScreenSale(specialSaleType);
				SaleDialog.SALE_TYPE = specialSaleType;
				DDNAManager.getInstance().onUserClickSaleButton(specialSaleType);
				showDialog("cocos/dialogs/saleDialog.json", SaleDialog.class);
			}
		});

		CocosUtil.findActor(menuUI, "btn_supply_depot", Touchable.enabled).addListener(new SoundButtonListener() {
			@Override
			public void touchUpEffect() {
				super.touchUpEffect();
				// The guide is told of every tap, whether the depot is locked or not.
				guideManager.onUserClickedSupplyDepotButton();

				boolean isUnlocked = supplyDepotManager.isUnlocked();
				if (isUnlocked) {
					DDNAManager.getInstance().onUserClickSupplyDepot();
					showSupplyDepotDialog();
				} else {
					showLockedTip();
				}
			}
		});

		CocosUtil.findActor(menuUI, "btn_ads_challenge", Touchable.enabled).addListener(new SoundButtonListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				DDNAManager.getInstance().onUserClickAdsChallenge();
				showDialog("cocos/dialogs/dailyAdsRewardDialog.json", DailyAdsRewardDialog.class);
			}
		});
	}

	/**
	 * Opens the depot dialog; the depot button calls it only when the depot is unlocked.
	 */
	public void showSupplyDepotDialog() {
		showDialog("cocos/dialogs/supplyDepotDialog.json", SupplyDepotDialog.class);
	}

	private void showLockedTip() {
		supplyDepotLockedTip.setVisible(true);
		supplyDepotLockedClickReceiver.setVisible(true);
		// Clearing old actions makes a repeated tap restart the 2 second timer instead of stacking
		// hides.
		supplyDepotLockedClickReceiver.clearActions();
		MenuScreen screen = this;
		supplyDepotLockedClickReceiver.addAction(Actions.sequence(
				Actions.delay(SUPPLY_DEPOT_TIPS_WAIT_DURATION),
				Actions.run(() -> {
					screen.supplyDepotLockedClickReceiver.setVisible(false);
					screen.supplyDepotLockedTip.setVisible(false);
				})
		));
	}

	@Override
	protected boolean back() {
		if (super.back()) {
			Configuration.saveData();
			NotificationManager.getInstance().onExitDialogShow();
			showDialog("cocos/dialogs/exitDialog.json", ExitDialog.class);
		}

		return false;
	}

	/**
	 * The base value 0 makes guide entry run on the next stage act; subclasses can return a longer
	 * delay.
	 */
	protected float getButtonSettledDelay() {
		return 0;
	}

	/**
	 * An empty hook called from updateSupplyDepot when new coins exist; subclasses can override it
	 * to animate them.
	 */
	protected void showNewCoinsAnimation() {
		return;
	}
}
