package com.brivolix;

import static com.brivolix.GameHarness.onGame;
import static com.brivolix.GameHarness.run;
import static com.brivolix.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.dialogs.EmergencyDialog;
import com.brivolix.screen.AniMenuScreen;
import com.brivolix.screen.AniUpgradeScreen;
import com.brivolix.screen.GameScreen;
import com.brivolix.screen.LevelScreenV2;
import com.brivolix.screen.MenuScreen;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start loads everything and, on a first start, opens the tutorial battle 1999 with its first guide. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
	@Test
	public void a_firstStartLoadsAndOpensTheTutorialBattleWithItsGuide() throws Exception {
		GalaxyAttackGame game = GameHarness.start();
		assertTrue(onGame(() -> game.getScreen() instanceof GameScreen));
		assertEquals(1999, GameInfo.startId);
		assertTrue(onGame(() -> !Configuration.settingData.isGuideFinished()));
		assertNotNull(onGame(() -> GameInfo.stageBean));
		waitFor("the emergency guide", () -> onGame(() -> ((GameScreen) game.getScreen()).getTopDialog() instanceof EmergencyDialog), 20);
	}

	/** The first session runs without the package it downloads: the tutorial's end, level select, Back, the menu and its upgrade screen. */
	@Test
	public void b_firstSessionGoesBackFromTheLevelSelectToTheMenuAndUpgrade() throws Exception {
		GalaxyAttackGame game = GameHarness.start();
		assertFalse(onGame(() -> Assets.instance.isPackageLoaded(0)));
		run(() -> { // as GamePanel ends the tutorial
			Configuration.settingData.passLevel(1999, false, false);
			LevelScreenV2.param = new LevelScreenV2.Param(1001, true);
			ShopJobsTest.screen().end(LevelScreenV2.class);
		});
		waitFor("the level select", () -> onGame(() -> game.getScreen() instanceof LevelScreenV2), 20);
		waitFor("the menu", () -> {
			if (onGame(() -> game.getScreen() instanceof LevelScreenV2)) {
				ShopJobsTest.tap("btn_back"); // closes the prepare dialog, then leaves the level select
				Thread.sleep(500);
			}
			return onGame(() -> game.getScreen() instanceof AniMenuScreen);
		}, 20);
		ShopJobsTest.toScreen(MenuScreen.class, AniMenuScreen.class);
		ShopJobsTest.tap("btn_upgrade");
		waitFor("the upgrade screen", () -> onGame(() -> game.getScreen() instanceof AniUpgradeScreen), 20);
	}
}
