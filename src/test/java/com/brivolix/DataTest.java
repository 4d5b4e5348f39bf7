package com.brivolix;

import static com.brivolix.GameHarness.onGame;
import static com.brivolix.GameHarness.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.IntArray;
import com.brivolix.GameInfo.LevelType;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.config.GameConfig;
import com.brivolix.config.dailyads.DailyAdsItem;
import com.brivolix.config.mission.MissionPointItem;
import com.brivolix.config.packs.PackItem;
import com.brivolix.constants.Constant;
import com.brivolix.loader.beans.ChestBean;
import com.brivolix.loader.beans.DroneUnlockBean;
import com.brivolix.loader.beans.MissionBean;
import com.brivolix.loader.beans.RewardBean;
import com.brivolix.loader.beans.SpaceshipUnlockBean;
import com.brivolix.managers.RewardsManager;
import com.brivolix.screen.HomeScreen;
import com.brivolix.unityUtils.WaveBean;

import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Issue 4: the tables the start loaded (Assets.loadCsv, finishLoading, loadFinishCsv) hold their files' values with ids
 * that agree across tables; every stage the level map and the daily levels offer loads through GameInfo with its waves
 * and boss; the stage loaders' error paths.
 */
public class DataTest {
	private static GalaxyAttackGame game;

	@BeforeClass
	public static void startAndLeaveTheTutorial() throws Exception {
		game = GameHarness.start();
		// GameInfo.start below rewrites the battle state a running battle reads
		run(() -> game.setScreen(new HomeScreen(game)));
	}

	@Test
	public void tablesHoldTheirFilesValuesAndTheirIdsAgree() throws Exception {
		run(() -> {
			Assets a = Assets.instance;
			GameConfig config = a.gameConfig;
			assertEquals(47, a.levelBeans.size);
			assertEquals(0.5f, a.levelBeans.get(1999).getHpRatio(), 0);
			assertArrayEquals(new float[]{0.5f, 0.3f, 0.2f}, a.levelBossBeans.get(101).getCrystal_pro(), 0);
			assertEquals(Integer.MAX_VALUE, a.skinBeans.get(1011).getItem_id());
			assertArrayEquals(new int[]{10, 20, 40}, a.gainEnergyConfig.diamondCost);
			assertEquals(3, a.supplyBeans.config.getUnlockLevel());
			assertEquals(Constant.PLANE_NUM, a.spaceshipUnlockBeans.size);
			for (int p = 1; p <= Constant.PLANE_NUM; p++) {
				SpaceshipUnlockBean plane = a.spaceshipUnlockBeans.get(p);
				items(plane.getItem_id());
				items(plane.getPiecesPropId());
				for (int level = 0; level <= plane.getType1max(); level++) {
					items(a.spaceshipUpgradeBeans.get(Configuration.changeToUpgradeId(p, 1, level)).getItem_id());
				}
				for (int level = 0; level <= plane.getType2max(); level++) {
					items(a.spaceshipUpgradeBeans.get(Configuration.changeToUpgradeId(p, 2, level)).getItem_id());
				}
				for (int skin = 1000 + p * 10 + 1; skin <= 1000 + p * 10 + 2; skin++) {
					assertNotNull("skin " + skin, a.skinBeans.get(skin));
					items(a.skinUpgradeBeans.get(skin * 100).getItemId());
				}
				items(a.skinBeans.get(1000 + p * 10 + 2).getItem_id());
			}
			assertEquals(Constant.DRONE_NUM, a.droneUnlockBeans.size);
			for (int d = 1; d <= Constant.DRONE_NUM; d++) {
				DroneUnlockBean drone = a.droneUnlockBeans.get(d);
				items(drone.getItem_id1());
				for (int level = 0; level <= drone.getUpgradeMax(); level++) {
					items(a.droneUpgradeBeans.get(d * 100 + level).getItem_id1());
				}
			}
			for (ChestBean chest : a.chestBeans.values()) {
				items(chest.getPropId(), chest.getPityItemId());
				for (int group : chest.getRewardGroupIds()) {
					items(a.chestRewardBeans.get(group).getItemIds());
				}
			}
			// the reward groups the missions and the config name exist, and give items
			IntArray groups = new IntArray();
			for (MissionBean mission : a.missionBeans.values()) groups.add(mission.getRewardsId());
			for (MissionPointItem point : config.getMissionConfig().getMissionPointItems()) groups.addAll(point.getRewardGroupId(), point.getFallbackRewardGroupId());
			for (PackItem pack : config.getPacksConfig().getPackItems()) groups.add(pack.getRewardGroupId());
			for (DailyAdsItem ad : config.getDailyAdsConfig().getItems()) groups.add(ad.getRewardGroupId());
			groups.add(config.getShopConfig().getDronePiecesShopItem().getRewardGroupId());
			for (int i = 0; i < groups.size; i++) {
				assertTrue("reward group " + groups.get(i), RewardsManager.getInstance().getRewardBean(groups.get(i)).size > 0);
			}
			for (RewardBean reward : a.rewardBeans.values()) items(reward.getItemId());
		});
	}

	@Test
	public void everyOfferedStageLoadsWithItsWavesAndItsBoss() throws Exception {
		onGame(() -> {
			IntArray ids = new IntArray(new int[]{1999});
			for (int d = 1; d <= 3; d++) {
				for (int level = 1; level <= Constant.LEVEL_NUM[d - 1]; level++) ids.add(Configuration.settingData.difToLevelId(level, d, LevelType.normal));
				for (int boss = 1; boss <= Constant.BOSS_NUM[d - 1]; boss++) ids.add(Configuration.settingData.difToLevelId(boss, d, LevelType.boss));
			}
			for (int i = 0; i < Assets.instance.levelDailyBeans.size; i++) ids.add(Assets.instance.levelDailyBeans.getKeyAt(i));
			assertEquals(55, ids.size);
			for (int id : ids.toArray()) {
				int bossSkin = bossSkinOf(id);
				assertTrue("stage " + id, GameInfo.totalWave > 0);
				if (GameInfo.levelType == LevelType.boss) {
					assertEquals("boss stage " + id, GameInfo.bossBean.getSkin_id()[0], bossSkin + 1);
				} else if (GameInfo.levelType == LevelType.normal && id != 1999) {
					// the level map marks a stage with boss coins as a boss level
					assertEquals("stage " + id, GameInfo.levelBean.getCoinBoss_first() > 0, bossSkin >= 0);
				}
			}
			return null;
		});
	}

	@Test
	public void aMissingStageThrowsAndAMissingDownloadedStageFallsBackToTheShippedOne() throws Exception {
		onGame(() -> {
			Method inflate = GameInfo.class.getDeclaredMethod("inflateStageBean", int.class);
			inflate.setAccessible(true);
			try {
				inflate.invoke(null, 1016);
				fail("stage 1016 loaded");
			} catch (InvocationTargetException e) {
				assertTrue(e.getCause().getMessage(), e.getCause().getMessage().startsWith("stage not found: 1016"));
			}
			// a downloaded minor 7 of boss stage 102 whose files are missing: the shipped one (boss skin 12)
			Gdx.app.getPreferences("stage_download").putInteger("minor102", 7).flush();
			assertEquals(12, bossSkinOf(102));
			// the downloaded files there (stage 101's): they are played
			bossSkinOf(101);
			String[] waves = GameInfo.stageBean.getWaveIds();
			FileHandle dir = Gdx.files.absolute(GalaxyAttackGame.launcherListener.getLocalContentPath().getAbsolutePath()).child("stages_53_7");
			Gdx.files.internal("csv/stages/stage101.bin").copyTo(dir.child("stage102_7.bin"));
			for (String wave : waves) Gdx.files.internal("csv/waves/wave" + wave + ".bin").copyTo(dir.child("wave" + wave + "_7.bin"));
			assertEquals(0, bossSkinOf(102));
			// one of their waves missing: the shipped one again
			dir.child("wave" + waves[0] + "_7.bin").delete();
			assertEquals(12, bossSkinOf(102));
			return null;
		});
	}

	/** Starts the stage as GameScreen does and returns the skin of its last boss, -1 when it has none. */
	private static int bossSkinOf(int id) throws Exception {
		GameInfo.start(new GameInfo.BattlePrepareInfo(id));
		int skin = -1;
		for (WaveBean wave : GameInfo.stageBean.getWaveBeans()) {
			assertNotNull("a wave of stage " + id, wave);
			if (wave.getBossBeans() != null && wave.getBossBeans().length > 0) skin = wave.getBossBeans()[0].getSkinId();
		}
		return skin;
	}

	private static void items(int... ids) {
		for (int id : ids) assertNotNull("item " + id, Assets.instance.itemBeans.get(id));
	}
}
