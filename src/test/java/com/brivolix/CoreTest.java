/*
 * Checks rules of core classes against the running game: values written through the managers and
 * SettingData must come back after saveData and a reload by prepare, ResizableIntArray must pad
 * with zeros and survive the game's Json, and FixWidthViewport must size world and screen as
 * expected. The game is started once in start, which also waits until the emergency dialog is on
 * top. All game state is read and written on the game thread through onGame and run.
 */
package com.brivolix;

import static com.brivolix.GameHarness.onGame;
import static com.brivolix.GameHarness.run;
import static com.brivolix.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.brivolix.assets.Configuration;
import com.brivolix.assets.SettingData;
import com.brivolix.constants.Constant;
import com.brivolix.dialogs.EmergencyDialog;
import com.brivolix.managers.SpecialEventManager;
import com.brivolix.managers.TryPlaneManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.FixWidthViewport;
import com.brivolix.utils.ResizableIntArray;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;

/** The rules the core classes hold: saved settings and viewport sizing. */
public class CoreTest {
	private static GalaxyAttackGame game;

	@BeforeClass
	public static void start() throws Exception {
		game = GameHarness.start();
		waitFor("the emergency guide", () -> onGame(() -> screen().getTopDialog() instanceof EmergencyDialog), 20);
	}

	private static BaseScreen screen() {
		return (BaseScreen) game.getScreen();
	}

	@Test
	public void settingsSurviveSaveAndPrepareWithTheirIntCollections() throws Exception {
		run(() -> {
			// Starts a trial of plane 2 lasting 3,600,000 ms, one hour.
			TryPlaneManager.getInstance().startTry(2, 3_600_000L); // IntLongMap, epoch millis
			Configuration.settingData.markOneTimeOfferPurchased(301); // IntSet
			SpecialEventManager.getInstance().successWatchVideo(5); // IntIntMap
			// Called twice, so the reloaded count must be 2.
			SpecialEventManager.getInstance().successWatchVideo(5);
			Configuration.settingData.addProp(2, 77);
		});
		// The instance before the reload, compared below with the one prepare builds.
		SettingData saved = onGame(() -> Configuration.settingData);
		int crystals = onGame(() -> saved.getProp(2));
		run(() -> {
			Configuration.saveData();
			// prepare gets the current goldenFinger and poor values, so only the reload differs.
			Configuration.prepare(Configuration.goldenFinger, Configuration.poor);
		});
		SettingData read = onGame(() -> Configuration.settingData);
		// A new instance shows the values below came from the saved data, not from the same
		// object.
		assertNotSame(saved, read);
		assertEquals(saved.getInstallTime(), read.getInstallTime());
		assertEquals(crystals, (int) onGame(() -> read.getProp(2)));
		long tryLeft = onGame(() -> TryPlaneManager.getInstance().getPlaneTryLeftTime(2));
		// Some time passes between the trial start and the read; up to 100 s of it is allowed
		// (3,600,000 minus 3,500,000).
		assertTrue("try time left " + tryLeft, tryLeft > 3_500_000L && tryLeft <= 3_600_000L);
		assertTrue(onGame(() -> read.isOneTimeOfferPurchased(301)));
		assertFalse(onGame(() -> read.isOneTimeOfferPurchased(302)));
		assertEquals(2, (int) onGame(() -> SpecialEventManager.getInstance().getVideoCount(5)));

		// A ResizableIntArray grows with zeros when set past its end, and keeps them through the game's Json.
		ResizableIntArray array = new ResizableIntArray();
		// set(3, 7) on an empty array fills indices 0 to 2 with zeros.
		array.set(3, 7);
		Json json = GalaxyAttackGame.getJson();
		ResizableIntArray back = json.fromJson(ResizableIntArray.class, json.toJson(array, ResizableIntArray.class));
		assertEquals("[0, 0, 0, 7]", back.toString());
	}

	@Test
	public void fixWidthViewportKeepsTheWidthAndCapsTheHeight() throws Exception {
		float[][] bounds = onGame(() -> {
			try {
				Viewport viewport = new FixWidthViewport(Constant.BASE_WIDTH, 1600f, 0);
				// With width 720: scale 540 / 720 = 0.75; height 1400 / 0.75 ≈ 1867 is capped at
				// 1600, drawn 1200 px tall, leaving (1400 - 1200) / 2 = 100 px bars; camera y is
				// 1600 / 2 = 800.
				viewport.update(540, 1400, true); // tall: capped at 1600, bars above and below
				float[] tall = {viewport.getWorldWidth(), viewport.getWorldHeight(), viewport.getScreenX(), viewport.getScreenY(),
						viewport.getScreenWidth(), viewport.getScreenHeight(), viewport.getCamera().position.y};
				// Scale 1200 / 720 = 5/3; height 800 / (5/3) = 480 stays under the cap, fills the
				// window, and the camera y is 240.
				viewport.update(1200, 800, true); // wide: the width stays, the height follows
				float[] wide = {viewport.getWorldWidth(), viewport.getWorldHeight(), viewport.getScreenX(), viewport.getScreenY(),
						viewport.getScreenWidth(), viewport.getScreenHeight(), viewport.getCamera().position.y};
				return new float[][]{tall, wide};
			} finally {
				// Viewport.update applies its own GL viewport, so the game's is put back even if a
				// call above throws.
				game.getViewport().apply(); // the game's GL viewport back
			}
		});
		assertEquals("[720.0, 1600.0, 0.0, 100.0, 540.0, 1200.0, 800.0]", Arrays.toString(bounds[0]));
		assertEquals("[720.0, 480.0, 0.0, 0.0, 1200.0, 800.0, 240.0]", Arrays.toString(bounds[1]));
	}
}
