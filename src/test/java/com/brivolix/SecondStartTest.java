package com.brivolix;

import static com.brivolix.GameHarness.onGame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.brivolix.screen.AniMenuScreen;

import org.junit.Test;


/**
 * The start on a later start: a first start in its own process downloads the asset package; then, with
 * the guide finished in the save, loading leads to the menu with its buttons.
 */
public class SecondStartTest {
	@Test
	public void savedStateWithTheGuideFinishedStartsOnTheMenu() throws Exception {
		GalaxyAttackGame game = GameHarness.startAfterFirstStart();
		assertTrue(onGame(() -> game.getScreen() instanceof AniMenuScreen));
		for (String button : new String[]{"btn_start", "btn_upgrade", "btn_mission", "btn_spin", "btn_setting"}) {
			Actor actor = onGame(() -> ((AniMenuScreen) game.getScreen()).findActor(button));
			assertNotNull(button, actor);
			assertTrue(button, onGame(actor::isVisible));
		}
	}
}
