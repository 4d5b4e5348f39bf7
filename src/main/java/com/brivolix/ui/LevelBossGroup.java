/*
 * Fills each boss slot handed in by the base group with an icon parsed from a scene file. Each
 * icon shows as locked, ready or cooling down, depending on unlock status and the time since that
 * boss was last passed. Each icon stores an int array {level id, slot index, state} as its user
 * object, and the per-frame path reads it back. actPlanet keeps icons upright and hides those off
 * screen. About every 0.3 seconds, actPlanetState updates countdowns and rebuilds an icon once its
 * cooldown has run out or a rewarded video for that slot has finished.
 */
package com.brivolix.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.GameInfo;
import com.brivolix.PendingAction;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.loader.beans.LevelBossBean;
import com.brivolix.screen.GameScreen;
import com.brivolix.screen.LevelScreen;
import com.brivolix.utils.WebTime;
import com.brivolix.utils.listeners.ButtonListener;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;
import com.brivolix.utils.CocosUtil;

public class LevelBossGroup extends LevelBaseGroup {
	/**
	 * Scratch vector reused by actPlanet so the per-frame position check allocates nothing.
	 */
	Vector2 vTemp = new Vector2();

	private float actPlanetTime = 0;
	/**
	 * Starts at -1 so the first call in the first frame always advances the timer.
	 */
	private long actPlanetFrame = -1;
	/**
	 * Whether the current frame is a refresh frame; it stays set for every planet handled in that
	 * frame.
	 */
	private boolean actPlanetDue = false;
	
	public LevelBossGroup(LevelScreen levelScreen, int difficulty) {
		super(levelScreen, difficulty, 20, 2, Constant.BOSS_NUM[difficulty - 1]);
	}
	
	@Override
	protected void initPlanet(Group planet, int index) {
		// Slots past this difficulty's boss count borrow level 2's data and are always drawn
		// locked.
		int index1 = index;
		boolean planetExist = true;
		if (index > Constant.BOSS_NUM[difficulty - 1]) {
			index1 = 2;
			planetExist = false;
		}
		
		int id = Configuration.settingData.difToLevelId(index1, difficulty, GameInfo.LevelType.boss);
		LevelBossBean levelBossBean = Assets.instance.levelBossBeans.get(id);
		
		// 初始化
		planets.add(planet);
		// The icon is parsed again on each call and the planet's old children are cleared, so a
		// rebuild starts with fresh actors and listeners.
		Group mould = levelScreen.parseScene("cocos/group/levelBossIcon.json");
		mould.setName("planet");
		planet.clear();
		planet.addActor(mould);
		mould.setPosition(planet.getWidth() / 2, planet.getHeight() / 2, Align.center);
		mould.setOrigin(Align.center);
		
		// 关卡数字和名称
		int[] skin_ids = levelBossBean.getSkin_id();
		if (skin_ids[0] == 14) { // 皮肤14改用皮肤13的动画
			skin_ids[0] = 13;
		}
		BaseAnimation bossAnim = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/boss_"
				+ skin_ids[0] + ".json"));
		ZGame.instance.changeToAnimation(mould.findActor("boss_icon"), bossAnim, "idle", 1);
		((Label)mould.findActor("boss_num")).setText(levelBossBean.getNum());
		((Label)mould.findActor("boss_name")).setText(levelBossBean.getName());
		
		// cd
		long time = System.currentTimeMillis();
		long timeLast = Configuration.settingData.checkBossLastPassTime(id);
		// Elapsed time is truncated to whole seconds and minutes: 150 s since the last pass gives
		// timeM 2, so a 3-minute cooldown is still running and 180 - 150 = 30 s is shown.
		long timeS = (time - timeLast) / 1000;
		long timeM = timeS / 60;
		
		boolean boss_lock = ! Configuration.settingData.checkUnlock(id);
		boolean boss_active = timeM >= Constant.bossLevelCD;
		// State code 1 means locked or placeholder, 2 ready and 3 cooling down; a lock takes
		// priority over readiness.
		if (boss_lock || ! planetExist) {
			mould.setUserObject(new int[] {id, index, 1});
		} else if (boss_active) {
			mould.setUserObject(new int[] {id, index, 2});
		} else {
			mould.setUserObject(new int[] {id, index, 3});
		}
		
		mould.findActor("boss_lock").setVisible(false);
		mould.findActor("boss_cd").setVisible(false);
		mould.findActor("boss_active").setVisible(false);
		
		if (boss_lock || ! planetExist) {
			mould.findActor("boss_lock").setVisible(true);
			bossAnim.setColor(Color.BLACK);
		} else if (boss_active) {
			mould.findActor("boss_active").setVisible(true);
			
			mould.addCaptureListener(new ButtonListener() {
				@Override
				public void touchUpEffect() {
					super.touchUpEffect();
					// A release while the inherited speed is 0.1 or more in magnitude does not
					// start a battle.
					if (Math.abs(speed) >= 0.1f) {
						return;
					}
					// The chosen level id is left in a static field for GameScreen before this
					// screen ends.
					GameScreen.battleInfo = new GameInfo.BattlePrepareInfo(id);
					levelScreen.end(GameScreen.class);
				}
			});
			
			// 初始化钻石数量
			int diamondLimit = levelBossBean.getCrystal_limit();
			int diamondNum = Configuration.settingData.getBossDiamondDrop(id);
			Group diamondGroup = mould.findActor("diamond_group");
			// Width covers diamondLimit slots at the spacing of the first two, plus the first
			// slot's offset on both sides and 19; offset 10, spacing 30 and limit 3 give 60 + 20 +
			// 19 = 99.
			diamondGroup.setWidth((mould.findActor("prop_diamond2").getX() - mould.findActor("prop_diamond1").getX()) 
					* (diamondLimit - 1) + mould.findActor("prop_diamond1").getX() * 2 + 19);
			diamondGroup.findActor("diamond_group").setWidth(diamondGroup.getWidth());
			diamondGroup.setX(diamondGroup.getParent().getWidth() / 2, Align.center);
			// Example: limit 5 with 2 already dropped hides filled icons 4 to 7, then removes
			// slots 6 and 7 with their empty frames.
			for (int j = 1; j <= 7; j++) { // 低于最大/上限的隐藏，其他移除
				if (j > diamondLimit - diamondNum) {
					mould.findActor("prop_diamond" + j).setVisible(false);
				}
				if (j > diamondLimit) {
					mould.findActor("prop_diamond" + j).remove();
					mould.findActor("prop_diamond" + j + "_empty").remove();
				}
			}
		} else {
			mould.findActor("boss_cd").setVisible(true);
			bossAnim.setColor(0.3f, 0.3f, 0.3f, 1);
			((Label)mould.findActor("cd_font")).setText(WebTime.secondToString(Constant.bossLevelCD * 60 - timeS));
			// 使用视频清理CD
			CocosUtil.findActor(mould, "btn_ad", Touchable.enabled).addListener(new ButtonListener() {
				@Override
				public void touchUpEffect() {
					super.touchUpEffect();
					// Remembers which slot asked for the video so only that icon consumes
					// videoFinish.
					videoLevel = index;
					GalaxyAttackGame.showVideoAds(PendingAction.cleanUpBossCD);
				}
			});
		}
	}
	
	/**
	 * Counter-rotates the icon by its parent's and grandparent's rotation so it stays upright on
	 * screen, then shows and updates only planets whose centre lies between -300 and 1020 in stage
	 * x.
	 */
	@Override
	protected void actPlanet(Group planet) {
		// 旋转星球
		planet.findActor("planet").setRotation(- planet.getParent().getParent().getRotation() - planet.getParent().getRotation());
		//只保留界面内的星球，减少渲染
		vTemp.set(planet.getX(Align.center), planet.getY(Align.center));
		planet.getParent().localToStageCoordinates(vTemp);
		if (vTemp.x > -300 && vTemp.x < 1020) {
			planet.setVisible(true);
			actPlanetState(planet);
		} else {
			planet.setVisible(false);
		}
	}
	
	
	// 间隔0.3秒刷新一次状态
	private void actPlanetState(Group planet) {
		// This one timer field is shared by every planet passed in here and advances once per frame.
		if (Gdx.graphics.getFrameId() != actPlanetFrame) {
			actPlanetFrame = Gdx.graphics.getFrameId();
			actPlanetTime += Gdx.graphics.getDeltaTime();
			// Time beyond 0.3 s is dropped when the timer resets.
			actPlanetDue = actPlanetTime > 0.3f;
			if (actPlanetDue) {
				actPlanetTime = 0;
			}
		}
		if (actPlanetDue) {
			Object userObject = planet.findActor("planet").getUserObject();
			if (userObject != null) {
				int[] obj = (int[])userObject;
				// Locked and ready icons are not touched here.
				if (obj[2] == 3) { // 时间限制情况下
					long time = System.currentTimeMillis();
					long timeLast = Configuration.settingData.checkBossLastPassTime(obj[0]);
					long timeMS = time - timeLast;
					// Once the full cooldown has passed in milliseconds, initPlanet's whole-minute
					// check also sees the boss as ready, so the rebuild shows it active.
					if (timeMS >= Constant.bossLevelCD * 60 * 1000) {
						initPlanet(planet, obj[1]);
					} else if (videoFinish && obj[1] == videoLevel) {
						Configuration.settingData.resetBossLastPassTime(obj[0]);
						initPlanet(planet, obj[1]);
						videoFinish = false;
					} else {
						((Label)planet.findActor("cd_font")).setText(WebTime.secondToString(Constant.bossLevelCD * 60 - timeMS / 1000));
					}
				}
			}
		} 
	}
	
	boolean videoFinish = false;
	int videoLevel = -1; // 标记播放广告清理cd的按钮对应的关卡
	@Override
	public void handleVideoPendingAction(PendingAction action) {
		super.handleVideoPendingAction(action);
		// Set for any pending action passed here; actPlanetState consumes it.
		videoFinish = true;
	}
	
	@Override
	protected Group getPieceGroup() {
		return levelScreen.parseScene("cocos/group/levelBossIconGroup.json");
	}
	
	@Override
	protected void guideLevel() {
	}
}
