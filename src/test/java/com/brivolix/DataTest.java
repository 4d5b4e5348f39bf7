package com.brivolix;

import static com.brivolix.GameHarness.onGame;
import static com.brivolix.GameHarness.run;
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
import com.brivolix.constants.Constant;
import com.brivolix.loader.beans.ChestBean;
import com.brivolix.loader.beans.ChestTipBean;
import com.brivolix.screen.HomeScreen;
import com.brivolix.unityUtils.WaveBean;

import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Every stage the level map and the daily levels offer loads through GameInfo with its waves and boss; the
 * stage loaders' error paths.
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

	/** A chest's detail lists what its draws and pity draws can pay, and nothing else. */
	@Test
	public void eachChestTipListsExactlyWhatTheChestPays() throws Exception {
		onGame(() -> {
			for (int chest = 1; chest <= 3; chest++) {
				java.util.Set<Integer> paid = new java.util.TreeSet<>(), listed = new java.util.TreeSet<>();
				ChestBean bean = Assets.instance.chestBeans.get(chest);
				for (int[] groups : new int[][]{bean.getRewardGroupIds(), bean.getPityRewardGroupIds()})
					for (int group : groups) for (int item : Assets.instance.chestRewardBeans.get(group).getItemIds()) paid.add(item);
				ChestTipBean tip = Assets.instance.chestTipBeans.get(chest);
				for (int[] line : new int[][]{tip.getFirstLineItems(), tip.getSecondLineItems(), tip.getThirdLineItems()})
					for (int item : line) if (item != 0) listed.add(item);
				assertEquals("chest " + chest, paid, listed);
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
}
