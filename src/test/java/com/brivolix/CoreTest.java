package com.brivolix;

import static com.brivolix.GameHarness.click;
import static com.brivolix.GameHarness.onGame;
import static com.brivolix.GameHarness.run;
import static com.brivolix.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.assets.SettingData;
import com.brivolix.constants.Constant;
import com.brivolix.dialogs.EmergencyDialog;
import com.brivolix.dialogs.MenuDialog;
import com.brivolix.loader.GuideLoader;
import com.brivolix.managers.SpecialEventManager;
import com.brivolix.managers.TryPlaneManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.CocosUtil;
import com.brivolix.utils.FixWidthViewport;
import com.brivolix.utils.ResizableIntArray;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** The rules the core classes hold: CSV loading, saved settings, viewport sizing, layout lookups and button listeners. */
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
	public void csvLoadersReadQuotedFieldsAndMissingColumnsAndSkipUnmarkedRows() throws Exception {
		// The start loaded guide.csv, whose text 2 is quoted for its comma.
		assertEquals("Welcome, pilot! Clear this stage to begin.", onGame(() -> Assets.instance.guideBeans.get(2).getText()));

		File file = File.createTempFile("guide", ".csv");
		file.deleteOnExit();
		Files.write(file.toPath(), ("# comment, with a \"quote\n"
				+ "*,id,text\r\n"
				+ "*,1,\"He said \"\"go\"\",\nthen left\"\r\n"
				+ " * , 2 ,  padded  \n"
				+ "-,3,not loaded\n"
				+ "*,4").getBytes(StandardCharsets.UTF_8));
		GuideLoader loader = new GuideLoader(null);
		loader.loadAsync(null, file.getPath(), new FileHandle(file), null);
		GuideLoader.GuideBeans beans = loader.loadSync(null, file.getPath(), new FileHandle(file), null);
		assertEquals(3, beans.size);
		assertEquals("He said \"go\",\nthen left", beans.get(1).getText());
		assertEquals("padded", beans.get(2).getText());
		assertNull(beans.get(3));
		assertEquals("", beans.get(4).getText());
	}

	@Test
	public void settingsSurviveSaveAndPrepareWithTheirIntCollections() throws Exception {
		run(() -> {
			TryPlaneManager.getInstance().startTry(2, 3_600_000L); // IntLongMap, epoch millis
			Configuration.settingData.markOneTimeOfferPurchased(301); // IntSet
			SpecialEventManager.getInstance().successWatchVideo(5); // IntIntMap
			SpecialEventManager.getInstance().successWatchVideo(5);
			Configuration.settingData.addProp(2, 77);
		});
		SettingData saved = onGame(() -> Configuration.settingData);
		int crystals = onGame(() -> saved.getProp(2));
		run(() -> {
			Configuration.saveData();
			Configuration.prepare(Configuration.goldenFinger, Configuration.poor);
		});
		SettingData read = onGame(() -> Configuration.settingData);
		assertNotSame(saved, read);
		assertEquals(saved.getInstallTime(), read.getInstallTime());
		assertEquals(crystals, (int) onGame(() -> read.getProp(2)));
		long tryLeft = onGame(() -> TryPlaneManager.getInstance().getPlaneTryLeftTime(2));
		assertTrue("try time left " + tryLeft, tryLeft > 3_500_000L && tryLeft <= 3_600_000L);
		assertTrue(onGame(() -> read.isOneTimeOfferPurchased(301)));
		assertFalse(onGame(() -> read.isOneTimeOfferPurchased(302)));
		assertEquals(2, (int) onGame(() -> SpecialEventManager.getInstance().getVideoCount(5)));

		// A ResizableIntArray grows with zeros when set past its end, and keeps them through the game's Json.
		ResizableIntArray array = new ResizableIntArray();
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
				viewport.update(540, 1400, true); // tall: capped at 1600, bars above and below
				float[] tall = {viewport.getWorldWidth(), viewport.getWorldHeight(), viewport.getScreenX(), viewport.getScreenY(),
						viewport.getScreenWidth(), viewport.getScreenHeight(), viewport.getCamera().position.y};
				viewport.update(1200, 800, true); // wide: the width stays, the height follows
				float[] wide = {viewport.getWorldWidth(), viewport.getWorldHeight(), viewport.getScreenX(), viewport.getScreenY(),
						viewport.getScreenWidth(), viewport.getScreenHeight(), viewport.getCamera().position.y};
				return new float[][]{tall, wide};
			} finally {
				game.getViewport().apply(); // the game's GL viewport back
			}
		});
		assertEquals("[720.0, 1600.0, 0.0, 100.0, 540.0, 1200.0, 800.0]", Arrays.toString(bounds[0]));
		assertEquals("[720.0, 480.0, 0.0, 0.0, 1200.0, 800.0, 240.0]", Arrays.toString(bounds[1]));
	}

	@Test
	public void layoutButtonsTakeTheirTouchableAndClicksReachTheirListeners() throws Exception {
		MenuDialog dialog = onGame(() -> (MenuDialog) screen().showDialog("cocos/dialogs/menuDialog.json", MenuDialog.class));
		Group group = onGame(() -> screen().findActor("menuDialog"));
		Actor rate = onGame(() -> CocosUtil.findActor(group, "btn_rate", Touchable.disabled));
		assertFalse("a disabled button takes no touch", onGame(() -> hits(rate)));
		assertTrue(onGame(() -> CocosUtil.findActor(group, "btn_rate", Touchable.enabled) == rate && hits(rate)));
		assertNull(onGame(() -> CocosUtil.findActor(group, "no_such_actor", Touchable.enabled)));

		Group sound = onGame(() -> screen().findActor("sound_switch"));
		boolean soundOn = onGame(() -> Configuration.settingData.isSound());
		click(sound);
		assertEquals(!soundOn, onGame(() -> Configuration.settingData.isSound()));
		assertEquals(!soundOn, onGame(() -> sound.findActor("switch_on").isVisible()));

		click(rate);
		assertTrue(onGame(() -> dialog.isClosed() && !screen().getDialogs().contains(dialog)));
		assertEquals(1f, onGame(() -> rate.getScaleX()), 0);
	}

	/** Whether a touch at the actor's centre reaches it (or a child of it). */
	private static boolean hits(Actor actor) {
		Vector2 center = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		Actor hit = actor.getStage().hit(center.x, center.y, true);
		return hit != null && hit.isDescendantOf(actor);
	}
}
