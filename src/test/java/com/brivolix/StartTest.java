package com.brivolix;

import static com.brivolix.GameHarness.onGame;
import static com.brivolix.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brivolix.assets.Configuration;
import com.brivolix.dialogs.EmergencyDialog;
import com.brivolix.screen.GameScreen;

import org.junit.Test;

/** Jobs 1-3: the start loads everything and, on a first start, opens the tutorial battle 1999 with its first guide. */
public class StartTest {
	@Test
	public void firstStartLoadsAndOpensTheTutorialBattleWithItsGuide() throws Exception {
		GalaxyAttackGame game = GameHarness.start();
		assertTrue(onGame(() -> game.getScreen() instanceof GameScreen));
		assertEquals(1999, GameInfo.startId);
		assertTrue(onGame(() -> !Configuration.settingData.isGuideFinished()));
		assertNotNull(onGame(() -> GameInfo.stageBean));
		waitFor("the emergency guide", () -> onGame(() -> ((GameScreen) game.getScreen()).getTopDialog() instanceof EmergencyDialog), 20);
	}
}
