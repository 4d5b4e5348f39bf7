/*
 * Runs a three-reel slot machine dialog: a press of the spin button pays with whichever option the
 * button currently shows (a free timed spin, one of prop 17, a rewarded video or 3000 of prop 1).
 * The reward is picked by weight from the slot beans that match the player's total CP and is
 * granted at once. The reels then play a staggered scroll whose last frame shows the reward icons,
 * and the arrows shake until the reels stop. act() wraps the scrolling reels, advances the
 * idle/rolling/showItem cycle that locks the button, and refreshes the cooldown text every 0.4
 * seconds.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.PendingAction;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.exception.ZybRuntimeException;
import com.brivolix.loader.beans.SlotBean;
import com.brivolix.managers.RewardVideoManager;
import com.brivolix.managers.SoundManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.InterpolationZyb;
import com.brivolix.utils.ScreenUtils;
import com.brivolix.utils.WebTime;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.ZGame;
import com.brivolix.utils.CocosUtil;

public class TigerDialog extends BaseDialog {

	/**
	 * Resting Y of each arrow, recorded in init() so that onWheel1Stop and onWheel3Stop can undo
	 * the ±8 shake exactly.
	 */
	private float mRightArrowY;
	private float mLeftArrowY;
	private Actor mRightArrow;
	private Actor mLeftArrow;

	/**
	 * Set only by updateSpinBtn in priority order and read by chooseSpin when the button is
	 * pressed.
	 */
	enum TigerButtonState {
		freeTime, freeQuan, ads, coin
	};

	/**
	 * Cycle is idle → rolling (spin) → showItem (timer in act) → idle on the following frame.
	 */
	enum TigerState {
		idle, rolling, showItem
	}
	
	private TigerButtonState btnState = TigerButtonState.coin;
	private TigerState state = TigerState.idle;
	/**
	 * Seconds spent in the current TigerState; setState sets it back to 0 on each real change.
	 */
	private float stateTime = 0;

	/**
	 * These lookups run on the superclass's group during construction; init() repeats them each
	 * time the dialog is shown.
	 */
	private Group wheel1 = (Group) group.findActor("wheel1");
	private Group wheel2 = (Group) group.findActor("wheel2");
	private Group wheel3 = (Group) group.findActor("wheel3");

	/**
	 * Reel slots prop0..prop9: the first difItem hold distinct icons and slots 7..9 repeat the
	 * icons of slots 0..2.
	 */
	private static int totalItem = 10;// 滚动的物品的总个数
	private static int difItem = 7;// 显示的物品的总个数
	/**
	 * Scroll speed in pixels per second, used to turn each reel distance into a duration.
	 */
	private static float rollSpeed = 2000;// 滚动的速度

	// 能在老虎机出现的icon的id
	private static Integer[] tigerCanShowIcon = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };
	private static final float TOTAL_HEIGHT = 1170;
	private static final float TOP_PADDING = 63.5f;

	public TigerDialog(Group group, BaseScreen screen) {
		super(group, screen);
		TAG = "tigerDialog";
	}

	@Override
	public void show(Group stage) {
		super.show(stage);
		// init() runs before updateSpinBtn so the reels and arrows are set up before the button
		// label is chosen.
		init();
		updateSpinBtn();
	}

	protected void init() {
		wheel1 = (Group) group.findActor("wheel1");
		wheel2 = (Group) group.findActor("wheel2");
		wheel3 = (Group) group.findActor("wheel3");

		initWheel(wheel1);
		initWheel(wheel2);
		initWheel(wheel3);
		mLeftArrow = group.findActor("tiger_machine_arrow1");
		mRightArrow = group.findActor("tiger_machine_arrow2");
		
		mLeftArrowY=mLeftArrow.getY();
		mRightArrowY=mRightArrow.getY();
		recalculateTigerY();
	}

	private void recalculateTigerY() {
		// Example: with adjustScreenHeight 1280, (1280 - 63.5 - 1170) * 0.667 ≈ 31.0. The parent's
		// Y is then subtracted from that value.
		float y = (Configuration.adjustScreenHeight - TOP_PADDING - TOTAL_HEIGHT) * 0.667f;
		float groupY = group.getParent().getY();
		Actor tigerMachine = group.findActor("tiger_machine");
		tigerMachine.setY(y - groupY);
	}

	private void initWheel(Group wheel) {
		// Holds 3 entries (10 - 7): the ids picked for slots 0..2, which slots 7..9 reuse.
		int[] selectIndex = new int[(totalItem - difItem)];// 储存随机决定的显示的itemIcon的索引

		// 从所有可能出现的物品id中随机选出不重复的显示, 后面的几格重复前面的物品
		Array<Integer> tempCanShowIcon = new Array<Integer>();
		tempCanShowIcon.addAll(tigerCanShowIcon);
		String address;
		for (int i = 0; i < totalItem; i++) {
			int index;
			if (i < difItem) {
				// MathUtils.random(n) is inclusive, so this picks any index of the remaining pool.
				// Removing the id afterwards keeps the first seven distinct, which needs at least
				// seven ids in the 16-entry pool.
				int rand = MathUtils.random(tempCanShowIcon.size - 1);
				index = tempCanShowIcon.get(rand);

				address = Assets.instance.itemBeans.get(index).getIcon_address(true);
				if (i < selectIndex.length) {
					selectIndex[i] = tempCanShowIcon.get(rand);
				}
				tempCanShowIcon.removeIndex(rand);
			} else {
				address = Assets.instance.itemBeans
						.get(selectIndex[i - difItem]).getIcon_address(true);
			}

			// Each reel group must contain Image actors named prop0 through prop9.
			ZGame.instance.changeDrawable(((Image) wheel.findActor("prop" + i)),
							Assets.instance.ui.findRegion(address));
		}
	}

	@Override
	protected void initButtons() {
		super.initButtons();
		ScreenUtils.setupCoinAndDiamond((Group) group.findActor("top"), screen);
		CocosUtil.findActor(group, "spin_btn", Touchable.enabled).addListener(
				new SoundButtonListener() {
					@Override
					public void touchUpEffect() {
						super.touchUpEffect();
						// Uses the btnState chosen by the most recent updateSpinBtn call, not a
						// fresh check.
						chooseSpin(btnState);
						screen.update();
					}
				});
	}

	private void chooseSpin(TigerButtonState buttonState) {
		switch (buttonState) {
		case freeTime:

			// The cooldown constant is multiplied by 60 to match the stored timer, which
			// actBtnState formats with secondToString as seconds.
			if (Configuration.settingData.getTigerQuanTime() >= Constant.tigerFreeCD * 60) {
				spin();
				Configuration.settingData.resetTigerQuanTime();
			}
			break;
		case freeQuan:
			// subProp reports whether the item could be paid, so a spin happens only if one prop
			// 17 was consumed.
			if (Configuration.settingData.subProp(17, 1)) {
				spin();
			}
			break;
		case ads:
			// No spin starts here; it runs later in handleVideoPendingAction when
			// PendingAction.slot comes back. The ads timer is reset as soon as the video is
			// requested.
			if (GalaxyAttackGame.launcherListener.isVideoAdReady() && isTigerAdReady()) {
				GalaxyAttackGame.showVideoAds(PendingAction.slot);
				Configuration.settingData.resetTigerAdsTime();
			}
			break;
		case coin:
			if (Configuration.settingData.subProp(1, 3000)) {
				spin();
			} else {
				BuyItemsDialog.propsId = 1;
				// Asks the buy dialog for the shortfall: a player holding 1200 is offered 1800.
				BuyItemsDialog.propsCount = 3000 - Configuration.settingData.getProp(1);
				BuyItemsDialog.type = 2;
				screen.showDialog("cocos/dialogs/buyItemsDialog.json", BuyItemsDialog.class);
			}
			break;

		default:

			break;
		}

	}

	private void spin() {
		final SlotBean rewardSlotBean = chooseSpinReward();
		// Cloned so that filling the zero entries below leaves the bean's own array untouched.
		final int[] rewardID = rewardSlotBean.getGroup().clone();

		if (rewardID.length < 3) {
			throw new ZybRuntimeException("rewardID.length() < 3!!!!!!!!!");
		}

		// The reward is credited before any animation plays; the reels only show it.
		Configuration.settingData.addProp(rewardSlotBean.getItem_id(), rewardSlotBean.getValue());
		SoundManager.getInstance().onSpinStarted();
		// The shake repeats forever until the stop callbacks clear it.
		mLeftArrow.addAction(Actions.repeat(-1, Actions.sequence(Actions.moveBy(0, -8, 0.03f), Actions.moveBy(0, 8, 0.03f))));
		mRightArrow.addAction(Actions.repeat(-1, Actions.sequence(Actions.moveBy(0, -8, 0.03f), Actions.moveBy(0, 8, 0.03f))));

		// 随机合成3个伪物品id 在最前面显示
		for (int i = 0; i < rewardID.length; i++) {
			// A zero entry is filled with a random id from indices 1..15 of tigerCanShowIcon,
			// which is never 1 and differs from the other two entries. Example: {5,0,0} might
			// become {5,9,12}.
			if (rewardID[i] == 0) { // 如果某一项是0
				do {
					rewardID[i] = tigerCanShowIcon[MathUtils.random(1, tigerCanShowIcon.length - 1)];
				} while (rewardID[i] == rewardID[(i + 1) % 3] || rewardID[i] == rewardID[(i + 2) % 3] || rewardID[i] == 1);

			}
		}
		// Two independent coin flips swap reels 1/2 and then reels 0/1, so the order of the shown
		// icons varies between spins.
		if (MathUtils.random() > 0.5f) {
			int temp = rewardID[1];
			rewardID[1] = rewardID[2];
			rewardID[2] = temp;
		}
		if (MathUtils.random() > 0.5f) {
			int temp = rewardID[0];
			rewardID[0] = rewardID[1];
			rewardID[1] = temp;
		}

		// Each reel puts its reward icon on prop4 and scrolls past its own position plus one
		// height. It then scrolls whole heights (3, 4 or 6 times), fires its stop callback and
		// eases a further 3/7 of its height over 0.5 s. Starts are staggered by 0, 0.1 and 0.2 s,
		// so the reels stop left to right.
		wheel1.addAction(Actions.sequence(
				Actions.delay(0),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						String address = Assets.instance.itemBeans.get(rewardID[0]).getIcon_address(true);
						ZGame.instance.changeDrawable(((Image) (wheel1.findActor("prop4"))), Assets.instance.ui.findRegion(address));

						onWheel1Start();
					}
				}), Actions.moveBy(0, -wheel1.getY() - wheel1.getHeight(), (wheel1.getHeight() + wheel1.getY()) / rollSpeed),
				Actions.repeat(3, Actions.moveBy(0, -wheel1.getHeight(), wheel1.getHeight() / rollSpeed)),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						onWheel1Stop(rewardSlotBean);
					}
				}),
				Actions.moveBy(0, -wheel1.getHeight() * 3 / difItem, 0.5f, InterpolationZyb.swingOutSlow)));

		wheel2.addAction(Actions.sequence(
				Actions.delay(0.1f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						String address = Assets.instance.itemBeans.get(rewardID[1]).getIcon_address(true);
						ZGame.instance.changeDrawable((Image) (wheel2.findActor("prop4")), Assets.instance.ui.findRegion(address));
						onWheel2Start();
					}
				}), Actions.moveBy(0, -wheel2.getY() - wheel2.getHeight(), (wheel2.getHeight() + wheel2.getY()) / rollSpeed),
				Actions.repeat(4, Actions.moveBy(0, -wheel2.getHeight(), wheel2.getHeight() / rollSpeed)),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						onWheel2Stop(rewardSlotBean);
					}
				}),
				Actions.moveBy(0, -wheel2.getHeight() * 3 / difItem, 0.5f, InterpolationZyb.swingOutSlow)));

		wheel3.addAction(Actions.sequence(
				Actions.delay(0.2f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						String address = Assets.instance.itemBeans.get(rewardID[2]).getIcon_address(true);
						ZGame.instance.changeDrawable((Image) (wheel3.findActor("prop4")), Assets.instance.ui.findRegion(address));
						onWheel3Start();
					}
				}), Actions.moveBy(0, -wheel3.getY() - wheel3.getHeight(), (wheel3.getHeight() + wheel3.getY()) / rollSpeed),
				Actions.repeat(6, Actions.moveBy(0, -wheel3.getHeight(), wheel3.getHeight() / rollSpeed)),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						onWheel3Stop(rewardSlotBean);
					}
				}),
				Actions.moveBy(0, -wheel3.getHeight() * 3 / difItem, 0.5f, InterpolationZyb.swingOutSlow)));

		// Entering rolling disables the spin button until the cycle returns to idle.
		setState(TigerState.rolling);
	}

	/**
	 * Empty hooks for subclasses, called from the reel actions; onSpinFinish is called from act().
	 */
	protected void onWheel3Start() {

	}

	protected void onWheel2Start() {

	}

	protected void onWheel1Start() {

	}

	protected void onSpinFinish() {

	}

	protected void onWheel1Stop(SlotBean slot) {
		// The first reel stop ends the left arrow's shake and the third reel stop ends the right
		// one; the second reel stop only plays the sound.
		mLeftArrow.clearActions();
		mLeftArrow.setY(mLeftArrowY);
		SoundManager.getInstance().onSpinWheelStop();
	}

	protected void onWheel2Stop(SlotBean slot) {
		SoundManager.getInstance().onSpinWheelStop();
	}

	protected void onWheel3Stop(SlotBean rewardSlot) {
		mRightArrow.clearActions();
		mRightArrow.setY(mRightArrowY);
		SoundManager.getInstance().onSpinWheelStop();

		screen.itemFly(rewardSlot.getItem_id(), rewardSlot.getValue(), 205, 133, group.findActor("wheels"));
	}

	private SlotBean chooseSpinReward() {
		// Weighted pick among the beans whose inclusive CP range contains cp. Example: weights 10,
		// 30 and 60 with a roll of 35 give 35-10 = 25 and then 25-30 = -5, so the second bean
		// wins.
		int cp = Configuration.settingData.getTotalCp();
		float totalWeight = 0;
		// 找到所有搭配等级的滚轮
		for (int i = 0; i < Assets.instance.slotBeans.size; i++) {
			SlotBean slotBean = Assets.instance.slotBeans.getValueAt(i);
			if (cp >= slotBean.getCpmin() && cp <= slotBean.getCpmax()) {
				totalWeight += slotBean.getWeight();
			}

		}
		float rand = MathUtils.random(0, totalWeight);

		for (int i = 0; i < Assets.instance.slotBeans.size; i++) {
			SlotBean slotBean = Assets.instance.slotBeans.getValueAt(i);
			if (cp >= slotBean.getCpmin() && cp <= slotBean.getCpmax()) {
				rand -= slotBean.getWeight();
				if (rand <= 0) {
					return slotBean;
				}
			}
		}

		// Reached when no bean matches cp (total weight 0) or when float rounding leaves rand
		// above 0.
		return Assets.instance.slotBeans.get(4); // 如果随机不到
	}

	private boolean isTigerAdReady() {
		// Both the stored ads timer and the reward video manager (id 2) must allow another video.
		return Configuration.settingData.getTigerAdsTime() >= Constant.tigerAdsCD * 60
				&& RewardVideoManager.getInstance().canShowRewardAd(2);
	}

	private void updateSpinBtn() {
		// Priority is free timer, then prop 17, then a ready ad, then coins. All four labels are
		// hidden and only the chosen one is shown; cd_font is hidden only in the freeTime case.
		if (Configuration.settingData.getTigerQuanTime() >= Constant.tigerFreeCD * 60) {
			btnState = TigerButtonState.freeTime;
		} else if (Configuration.settingData.getProp(17) >= 1) {
			btnState = TigerButtonState.freeQuan;
		} else if (GalaxyAttackGame.launcherListener.isVideoAdReady() && isTigerAdReady()) {
			btnState = TigerButtonState.ads;
		} else {
			btnState = TigerButtonState.coin;
		}

		group.findActor("tTimeFree").setVisible(false);
		group.findActor("tFree").setVisible(false);
		group.findActor("tAds").setVisible(false);
		group.findActor("tCoin").setVisible(false);
		group.findActor("cd_font").setVisible(true);

		switch (btnState) {
		case freeTime:
			group.findActor("cd_font").setVisible(false);
			group.findActor("tTimeFree").setVisible(true);
			break;
		case freeQuan:
			group.findActor("tFree").setVisible(true);
			Label l = (Label) ((Group) group.findActor("tFree")).findActor("red_num");
			l.setText("" + Configuration.settingData.getProp(17));
			break;
		case ads:

			group.findActor("tAds").setVisible(true);
			break;
		case coin:

			group.findActor("tCoin").setVisible(true);
			break;
		default:

			break;
		}

	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// A reel that has scrolled more than one height below 0 jumps up by one height, making the
		// scroll endless. Example: height 700 at y -710 becomes -10.
		if (wheel1.getY() < -wheel1.getHeight()) {
			wheel1.moveBy(0, wheel1.getHeight());
		}

		if (wheel2.getY() < -wheel2.getHeight()) {
			wheel2.moveBy(0, wheel2.getHeight());

		}
		if (wheel3.getY() < -wheel3.getHeight()) {
			wheel3.moveBy(0, wheel3.getHeight());

		}

		stateTime += delta;
		// This matches the length of reel 3's sequence when that reel starts at y 0: 0.2 + h/speed
		// + 6h/speed + 0.5 s. With h = 700 it comes to 3.15 s.
		if (state == TigerState.rolling && stateTime >= wheel3.getHeight() * 7 / rollSpeed + 0.7f) {
			setState(TigerState.showItem);
			onSpinFinish();
		}

		// showItem lasts exactly one frame before idle re-enables the button.
		if (state == TigerState.showItem) {
			setState(TigerState.idle);
		}
		actBtnState(delta);
	}

	/**
	 * Starts above 0.4 so the first actBtnState call refreshes the text at once.
	 */
	private float textTimer = 0.5f;

	private void actBtnState(float delta) {
		textTimer += delta;
		if (textTimer < 0.4f) {
			return;
		}
		textTimer = 0;
		if (group.findActor("cd_font").isVisible()) {
			((Label) group.findActor("cd_font"))
					.setText("NEXT FREE SPIN IN "
							+ WebTime.secondToString(MathUtils.clamp(Constant.tigerFreeCD * 60 - Configuration.settingData.getTigerQuanTime(), 0f,
									Constant.tigerFreeCD * 60)));
		}

		// These promote the button without a new dialog event: to freeTime once the timer passes
		// the cooldown, and to ads only from the coin state. updateSpinBtn checks video readiness
		// again, so the button can stay on coin and be rechecked every 0.4 s.
		if (Configuration.settingData.getTigerQuanTime() > Constant.tigerFreeCD * 60 && btnState != TigerButtonState.freeTime) {
			updateSpinBtn();
		}
		if (isTigerAdReady() && btnState != TigerButtonState.freeTime && btnState != TigerButtonState.freeQuan && btnState != TigerButtonState.ads) {
			updateSpinBtn();
		}
	}

	@Override
	protected void layout() {
		super.layout();
		group.findActor("bg").setHeight(Configuration.adjustScreenHeight);
		// Centres the background in the 1280-high design space: with adjustScreenHeight 1400 the Y
		// becomes -60.
		group.findActor("bg").setY((1280f - Configuration.adjustScreenHeight) / 2f);
	}

	private void updateState(TigerButtonState state) {
		if (this.btnState == state) {
			return;
		}
		this.btnState = state;
	}

	@Override
	public void handleVideoPendingAction(PendingAction type) {
		super.handleVideoPendingAction(type);
		if (type == PendingAction.slot) {
			// The manager is told with the same id 2 that isTigerAdReady checks, and only then
			// does the paid-for spin run.
			RewardVideoManager.getInstance().onRewardAdShown(2);
			spin();
		}
	}

	private void setState(TigerState state) {
		// Repeating the current state does nothing, so stateTime keeps running.
		if (this.state == state) {
			return;
		}
		dealState(this.state, state);
		this.state = state;
		stateTime = 0;

	}

	private void dealState(TigerState oldState, TigerState newState) {

		switch (newState) {
		case idle:
			group.findActor("spin_btn").setTouchable(Touchable.enabled);
			break;
		case rolling:
		case showItem:
			group.findActor("spin_btn").setTouchable(Touchable.disabled);
			break;
		default:
			break;
		}
	}

	@Override
	public void update() {
		super.update();
		// Re-picks the button state whenever the dialog is told to update.
		updateSpinBtn();
	}
	@Override
	protected boolean isBigDialog() {
		return true;
	}
}
