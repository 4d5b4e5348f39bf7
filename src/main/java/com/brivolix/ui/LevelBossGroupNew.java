/*
 * Sets up the boss slots already present in a layout group instead of building new ones, and
 * reuses the same actors whenever a slot is refreshed. Each slot keeps an int array {level id,
 * slot index, state, video allowed} on a child named "userObject". The slot group's own user
 * object is a Boolean that marks whether its BossLdAnimation has been spawned. Tapping a ready or
 * cooling slot selects it, which moves the single visible action button there; that button starts
 * the battle or, during a cooldown, requests a rewarded video. Each act call polls cooldowns every
 * 0.3 seconds and spawns animations for unlocked slots as they scroll into view.
 */
package com.brivolix.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.GameInfo;
import com.brivolix.PendingAction;
import com.brivolix.animations.BossLdAnimation;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.managers.RewardVideoManager;
import com.brivolix.managers.SoundManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.GameScreen;
import com.brivolix.utils.WebTime;
import com.brivolix.utils.listeners.LClickListener;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

public class LevelBossGroupNew extends LevelBaseGroupNew {
	/**
	 * Scroll speed, in scroll units per second, at or above which actLD spawns no animations.
	 */
	public static float distoryVel = 3000f;
	public static float trackFloat = 30f;
	private Vector2 v;
	/**
	 * Slot groups in level order, so position i holds level i + 1.
	 */
	private Array<Group> planets;
	/**
	 * Spawned animation per slot, indexed like planets; a slot without an animation holds null.
	 */
	private BossLdAnimation[] bossLdAnimations;
	
	private float actPlanetTime = 0;
	private float paneY = 0;
	private float paneSpeed = 0;
	/**
	 * 1-based level of the selected slot, or -1 when none is selected.
	 */
	private int chosenId;

	public LevelBossGroupNew(BaseScreen levelScreen, Group mould, int difficulty) {
		super(levelScreen, mould, difficulty);
	}

	@Override
	protected void init() {
		super.init();
		initPlanets();
	}

	private void initPlanets() {
		planets = new Array<Group>();
		bossLdAnimations = new BossLdAnimation[Constant.BOSS_NUM[difficulty - 1]];
		chosenId = getInitChosenId();
		for (int i = 1; i <= Constant.BOSS_NUM[difficulty - 1]; i++) {
			Group planet = (Group) mouldGroup.findActor("boss" + i);
			// False means no BossLdAnimation has been spawned for this slot yet; actLD sets it to
			// true.
			planet.setUserObject(false);
			initPlanet(planet, i);
			planets.add(planet);
		}
		// Runs after all slots exist, since it reads every slot's state array.
		updateLevelSelection();
	}

	private void updateLevelSelection() {
		for (Group pl : planets) {
			// Index 1 of the state array is the slot's level number, compared with chosenId.
			int level = ((int[]) pl.findActor("userObject").getUserObject())[1];
			pl.findActor("btn_ad").setVisible(level == chosenId);
			if (level == chosenId) {
				pl.findActor("btn_ad").clearActions();
				pl.findActor("btn_ad").setScale(0.9f);
				// Only the chosen slot shows the button and pops it from 0.9 to full size over 0.2
				// s; earlier actions are cleared so a repeated selection restarts the pop.
				pl.findActor("btn_ad").addAction(Actions.scaleBy(0.1f, 0.1f, 0.2f, Interpolation.pow2Out));
			}
		}
		
		for (int i = 0; i < bossLdAnimations.length; i++) {
			if (bossLdAnimations[i] != null) {
				// An animation that has left its parent is dropped from the array; the rest are
				// told whether their slot is chosen.
				if (bossLdAnimations[i].getParent() == null) {
					bossLdAnimations[i] = null;
				} else {
					bossLdAnimations[i].setChosen(chosenId == i + 1);
				}
			}
		}
	}

	private int getInitChosenId() {
		int levelId = Configuration.settingData.getCurrentLevelId();
		// The current level is preselected only if it is a boss level of this group's difficulty;
		// otherwise nothing is chosen.
		if (Configuration.settingData.LevelIdToType(levelId) == GameInfo.LevelType.boss
				&& Configuration.settingData.LevelIdToDifficulty(levelId) == difficulty) {
			return Configuration.settingData.LevelIdToLevel(levelId);
		}
		return -1;
	}

	private void initPlanet(final Group planet, final int index) {
		int index1 = index;
		planet.setTouchable(Touchable.enabled);
		boolean planetExist = true;
		// Slots past this difficulty's boss count borrow level 2's data and are drawn locked.
		if (index > Constant.BOSS_NUM[difficulty - 1]) {
			index1 = 2;
			planetExist = false;
		}

		final int id = Configuration.settingData.difToLevelId(index1, difficulty, GameInfo.LevelType.boss);

		int[] skin_ids = Assets.instance.levelBossBeans.get(id).getSkin_id();
		BaseAnimation bossAnim = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/boss_"
				+ skin_ids[0] + ".json"));
		ZGame.instance.changeToAnimation(planet.findActor("boss_icon"), bossAnim, "idle", 1).setScale(0.6f);

		// cd
		long time = System.currentTimeMillis();
		long timeLast = Configuration.settingData.checkBossLastPassTime(id);
		long timeS = (time - timeLast) / 1000;
		long timeM = timeS / 60;

		boolean boss_lock = !Configuration.settingData.checkUnlock(id);
		boolean boss_active = timeM >= Constant.bossLevelCD;

		planet.findActor("boss_lock").setVisible(false);
		planet.findActor("boss_cd").setVisible(false);
		planet.findActor("boss_active").setVisible(false);
		final Group adButton = (Group) planet.findActor("btn_ad");
		// The same slot actors are reused on every rebuild, so old listeners are removed first;
		// without this, a refreshed slot would also fire its earlier click handlers.
		planet.clearListeners();
		adButton.clearListeners();

		if (boss_lock || !planetExist) {
			// State 1, locked: the ad button is hidden and the boss is drawn black.
			planet.findActor("userObject").setUserObject(new int[] { id, index, 1});
			planet.findActor("boss_lock").setVisible(true);
			adButton.setVisible(false);
			bossAnim.setColor(Color.BLACK);
		} else if (boss_active) {
			planet.findActor("userObject").setUserObject(new int[] { id, index, 2});
			planet.findActor("boss_active").setVisible(true);

			planet.addListener(new LClickListener() {
				@Override
				protected void touched(InputEvent event) {
					super.touched(event);
					// The button sound plays only if no other listener has handled the touch.
					if (!event.isHandled()) {
						SoundManager.getInstance().onButtonTouched();
					}
				}
				
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Selecting a slot only moves the highlight and the action button; the battle
					// starts from that button.
					chosenId = index;
					updateLevelSelection();
				}
			});

			// 初始化钻石数量
			initDiamond(planet, id);
			// This keeps the white, touchable look from updateAdButton but swaps the video icon
			// and text for the attack label.
			updateAdButton(adButton, true);
			adButton.findActor("ads_1").setVisible(false);
			adButton.findActor("ad_text").setVisible(false);
			adButton.findActor("attack_text").setVisible(true);
			adButton.setTouchable(Touchable.enabled);
			adButton.addListener(new SoundButtonListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// The chosen level id is left in a static field for GameScreen before this
					// screen ends.
					GameScreen.battleInfo = new GameInfo.BattlePrepareInfo(id);
					screen.end(GameScreen.class);
				}
			});
		} else {
			// Whether a video may clear this cooldown is fixed when the slot is built and stored
			// as the fourth array element, 1 or 0.
			boolean cdShowRewardVideo = RewardVideoManager.getInstance().canShowRewardAd(4);
			planet.findActor("userObject")
					.setUserObject(new int[] { id, index, 3, cdShowRewardVideo ? 1 : 0 });
			planet.findActor("boss_cd").setVisible(true);
			planet.findActor("boss_active").setVisible(true);
			bossAnim.setColor(0.3f, 0.3f, 0.3f, 1);
			((Label) planet.findActor("cd_font")).setText(WebTime.secondToString(Constant.bossLevelCD * 60 - timeS));
			// 使用视频清理CD
			planet.addListener(new LClickListener() {
				@Override
				protected void touched(InputEvent event) {
					super.touched(event);
					if (!event.isHandled()) {
						SoundManager.getInstance().onButtonTouched();
					}
				}

				@Override
				public void clicked(InputEvent event, float x, float y) {
					chosenId = index;
					updateLevelSelection();
				}
			});
			// Without permission, the button gets no listener and is greyed and disabled below.
			if (cdShowRewardVideo) {
				adButton.addListener(new SoundButtonListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						// Ad readiness is checked again at click time; if no ad is ready, a toast
						// is shown and videoLevel stays unchanged.
						if (GalaxyAttackGame.launcherListener.isVideoAdReady()) {
							videoLevel = index;
							GalaxyAttackGame.showVideoAds(PendingAction.cleanUpBossCD);
						} else {
							GalaxyAttackGame.showVideoAdNotReadyToast();
						}
					}
				});
			}
			// Enabled only when a video is both allowed and ready; actPlanetState refreshes this
			// while the cooldown runs.
			updateAdButton(adButton, (cdShowRewardVideo && RewardVideoManager.getInstance().isVideoAdReady() ? true : false));
			initDiamond(planet, id);
		}
	}

	/**
	 * true shows the video icon and text on a white, touchable button; false shows the attack
	 * label greyed to 0.3 and ignores touches.
	 */
	private void updateAdButton(Group adButton, boolean show) {
		if (show) {
			adButton.findActor("btn_ad").setColor(Color.WHITE);
			adButton.findActor("attack_text").setColor(Color.WHITE);
			adButton.findActor("ads_1").setVisible(true);
			adButton.findActor("ad_text").setVisible(true);
			adButton.findActor("attack_text").setVisible(false);
			adButton.setTouchable(Touchable.enabled);
		} else {
			adButton.findActor("ads_1").setVisible(false);
			adButton.findActor("ad_text").setVisible(false);
			adButton.findActor("attack_text").setVisible(true);
			adButton.findActor("btn_ad").setColor(0.3f, 0.3f, 0.3f, 1);
			adButton.findActor("attack_text").setColor(0.3f, 0.3f, 0.3f, 1);
			adButton.setTouchable(Touchable.disabled);
		}
	}

	private void initDiamond(Group planet, int id) {
		int diamondLimit = Assets.instance.levelBossBeans.get(id).getCrystal_limit();
		int diamondNum = Configuration.settingData.getBossDiamondDrop(id);
		Group diamondGroup = (Group) planet.findActor("diamond_group");
		// Width covers diamondLimit slots at the spacing of the first two, plus the first slot's
		// offset on both sides and 19; offset 10, spacing 30 and limit 3 give 60 + 20 + 19 = 99.
		diamondGroup.setWidth((planet.findActor("prop_diamond2").getX() - planet.findActor("prop_diamond1").getX())
				* (diamondLimit - 1) + planet.findActor("prop_diamond1").getX() * 2 + 19);
		diamondGroup.findActor("diamond_group").setWidth(diamondGroup.getWidth());
		diamondGroup.setX(diamondGroup.getParent().getWidth() / 2, Align.center);
		// Example: limit 5 with 2 dropped hides filled icons 4 to 7, and both icons of slots 6 and
		// 7.
		for (int j = 1; j <= 7; j++) { // 超出剩余数量和上限的隐藏
			if (j > diamondLimit - diamondNum) {
				planet.findActor("prop_diamond" + j).setVisible(false);
			}
			if (j > diamondLimit) {
				// Slots are hidden, not removed, because initPlanet can run again on the same slot
				// and looks these actors up by name each time.
				planet.findActor("prop_diamond" + j).setVisible(false);
				planet.findActor("prop_diamond" + j + "_empty").setVisible(false);
			}
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		actPlanets(delta);
		actLD(delta);
	}

	// 间隔0.3秒刷新一次状态
	private void actPlanets(float delta) {
		// Time beyond 0.3 s is discarded at each reset.
		actPlanetTime += delta;
		if (actPlanetTime > 0.3f) {
			actPlanetTime = 0;
			for (Actor i : mouldGroup.getChildren()) {
				// Children whose names start with "boss" are slots; other groups are searched one
				// level deeper.
				if (i.getName().startsWith("boss")) {
					actPlanetState((Group) i);
				} else if (i instanceof Group) {
					for (Actor ii : ((Group) i).getChildren()) {
						if (ii.getName().startsWith("boss")) {
							actPlanetState((Group) ii);
						}
					}
				}
			}
		}
	}

	private void actLD(float delta) {
		// Fast scrolling in either direction is throttled. For example, 60 units in 0.016 s is
		// 3750, which is ≥ 3000, so nothing spawns that frame.
		paneSpeed = (pane.getScrollY() - paneY) / delta; // 滚动过快时不生成动画
		// paneY is updated every frame, even while throttled, so the next speed covers only one
		// frame of movement.
		paneY = pane.getScrollY();
		// A zero delta gives an infinite or NaN speed, which fails this check, so nothing spawns.
		if (Math.abs(paneSpeed) < distoryVel) {
			if(v == null){
				v = new Vector2();
			}
			for (int i = 0; i < planets.size; i++) {
				Group planet = planets.get(i);
				int levelId = Configuration.settingData.difToLevelId(i + 1, difficulty, GameInfo.LevelType.boss);
				// Each unlocked slot spawns at most once, because its flag stays true after
				// spawning.
				if (Configuration.settingData.checkUnlock(levelId) && planet.getUserObject().equals(true) == false) {
					v.set(planet.getX(Align.center), planet.getY(Align.center));
					// The centre is moved into the scroll pane's coordinates, so only slots inside
					// the pane's visible height spawn.
					planet.getParent().localToAscendantCoordinates(pane, v);
					if (v.y > 0 && v.y < pane.getHeight()) {
						boolean chosen = (i + 1) == chosenId;
						BossLdAnimation bossLd = new BossLdAnimation(planet, chosen, i + 1, difficulty, pane);
						bossLdAnimations[i] = bossLd;
						((Group)screen.findActor("level_ld")).addActor(bossLd);
						planet.setUserObject(true);
					}
				}
			}
		}
	}

	private void actPlanetState(Group planet) {
		Object userObject = planet.findActor("userObject").getUserObject();
		if (userObject != null) {
			int[] obj = (int[]) userObject;
			// Only state-3 arrays have a fourth element, and obj[3] is read only inside this
			// branch.
			if (obj[2] == 3) { // 时间限制情况下
				long time = System.currentTimeMillis();
				long timeLast = Configuration.settingData.checkBossLastPassTime(obj[0]);
				long timeMS = time - timeLast;
				// Once the full cooldown has passed, initPlanet's whole-minute check sees the boss
				// as ready and rebuilds the slot as active.
				if (timeMS >= Constant.bossLevelCD * 60 * 1000) {
					initPlanet(planet, obj[1]);
				} else if (videoFinish && obj[1] == videoLevel) {
					// The video's use is reported, the last pass time is reset and the slot is
					// rebuilt; videoFinish is cleared so one video clears one cooldown.
					RewardVideoManager.getInstance().onRewardAdShown(4);
					Configuration.settingData.resetBossLastPassTime(obj[0]);
					initPlanet(planet, obj[1]);
					videoFinish = false;
				} else {
					// When a video is allowed, the button follows the current ad readiness on
					// every refresh.
					if (obj[3] == 1) {
						updateAdButton((Group)planet.findActor("btn_ad"), RewardVideoManager.getInstance().isVideoAdReady());
					}
					((Label) planet.findActor("cd_font"))
							.setText(WebTime.secondToString(Constant.bossLevelCD * 60 - timeMS / 1000));
				}
			}
		}
	}

	boolean videoFinish = false;
	int videoLevel = -1; // 标记播放广告清理cd的按钮对应的关卡

	@Override
	public void handleVideoPendingAction(PendingAction action) {
		super.handleVideoPendingAction(action);
		// Set for any pending action passed here; only the slot matching videoLevel consumes it.
		videoFinish = true;
	}

}
