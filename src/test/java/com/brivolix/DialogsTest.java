/*
 * Drives the save, finish and exit dialogs the way a player would: it starts battles, kills the
 * plane or ends the panel, then clicks named actors found in the top dialog's group. Helpers wait
 * until a dialog is on top and its opening animation has had time to end before reading or
 * clicking, and read prop counts and label numbers on the game thread. The exit test swaps Gdx.app
 * for a proxy that records exit and forwards every other call, then reads the desktop preferences
 * file to check what reached disk.
 */
package com.brivolix;

import static com.brivolix.GameHarness.click;
import static com.brivolix.GameHarness.onGame;
import static com.brivolix.GameHarness.run;
import static com.brivolix.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brivolix.assets.Configuration;
import com.brivolix.assets.SettingData;
import com.brivolix.dialogs.AutoReviveDialog;
import com.brivolix.dialogs.BaseDialog;
import com.brivolix.dialogs.BuyItemsDialog;
import com.brivolix.dialogs.ExitDialog;
import com.brivolix.dialogs.FinishDialogV2;
import com.brivolix.dialogs.SaveDialog;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.GameScreen;
import com.brivolix.screen.HomeScreen;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.Properties;

/** The dialogs' rules, through the dialogs the game opens and the buttons they wire. */
public class DialogsTest {
	private static GalaxyAttackGame game;

	@BeforeClass
	public static void startGame() throws Exception {
		game = GameHarness.start();
	}

	@Test
	public void theFirstReviveIsByVideoLaterOnesInDiamondsAndShortOfThemOpensTheShop() throws Exception {
		// Each test starts its own battle, so it does not depend on what an earlier test left on
		// screen.
		battle(1001);
		dieToSaveDialog();
		// The first revive has no diamond price: the video takes the diamonds' place.
		Actor video = find("btn_video"), diamond = find("btn_money2");
		assertTrue(onGame(() -> video.isVisible() && !diamond.isVisible()));
		// The count before the click, so the wait can check for exactly one more revive.
		int videoRevives = onGame(() -> GameInfo.reviveTimes);
		click(video);
		waitFor("the video revive", () -> onGame(() -> GameInfo.reviveTimes == videoRevives + 1 && GameScreen.getGamePanel().getPlayerPlane().alive), 5);
		dieToSaveDialog();
		// None owned opens the shop and revives nothing.
		run(() -> Configuration.settingData.subProp(2, Configuration.settingData.getProp(2)));
		// The price is read from the dialog's label before the shop opens over it.
		int diamonds = number("money2_font"), paidRevives = onGame(() -> GameInfo.reviveTimes);
		click(find("btn_money2"));
		// Still zero: the click charged nothing.
		assertEquals(0, prop(2));
		assertTrue(onGame(() -> screen().getTopDialog() instanceof BuyItemsDialog && GameInfo.reviveTimes == paidRevives));
		// Closing the shop brings the SaveDialog back to the top.
		run(() -> screen().getTopDialog().close());
		waitTop(SaveDialog.class);
		// Exactly the price is added, so paying must leave zero, as checked next.
		run(() -> Configuration.settingData.addProp(2, diamonds));
		click(find("btn_money2"));
		assertEquals(0, prop(2));
		waitFor("the diamond revive", () -> onGame(() -> GameInfo.reviveTimes == paidRevives + 1 && GameScreen.getGamePanel().getPlayerPlane().alive), 5);
	}

	@Test
	public void aWinGrantsItsFirstPassRewardsOnce() throws Exception {
		battle(1001);
		// The stage's crystle_num, which a first win must add to prop 2.
		int diamonds = prop(2), crystals = onGame(() -> GameInfo.levelBean.getCrystle_num());
		assertTrue(crystals > 0);
		// Ending the panel with true counts as a win.
		run(() -> GameScreen.getGamePanel().end(true));
		waitTop(FinishDialogV2.class);
		assertEquals(diamonds + crystals, prop(2));
		assertTrue(onGame(() -> Configuration.settingData.checkPass(1001)));
		// The count must not change again once the fly animation ends, so the reward is added only
		// once.
		Thread.sleep(2000); // the rewards fly to the coin bar
		assertEquals(diamonds + crystals, prop(2));

		// A second win of the same stage must change neither prop 2 nor prop 21.
		battle(1001);
		int chips = prop(21);
		run(() -> GameScreen.getGamePanel().end(true));
		waitTop(FinishDialogV2.class);
		assertEquals(diamonds + crystals, prop(2));
		assertEquals(chips, prop(21));
	}

	@Test
	public void theExitDialogSavesBeforeLeaving() throws Exception {
		run(() -> {
			// initParam is static and set before end, so the new HomeScreen opens on home.
			HomeScreen.initParam = HomeScreen.InitParam.home();
			screen().end(HomeScreen.class);
		});
		// A HomeScreen that is not itself already ending.
		waitFor("the home screen", () -> onGame(() -> screen() instanceof HomeScreen && screen().getState() != BaseScreen.ScreenState.end), 20);
		open("exitDialog", ExitDialog.class);
		// The flipped value, so the save becomes visible in the file.
		boolean vibrate = onGame(() -> !Configuration.settingData.isVibrate());
		run(() -> Configuration.settingData.setVibrate(vibrate));
		// Before the click the file still holds the old value.
		assertNotEquals(vibrate, saved().isVibrate());
		Actor yes = find("btn_yes");
		// The desktop exit ends the test JVM: the click only records it.
		boolean[] exited = {false};
		Application app = onGame(() -> Gdx.app);
		// The proxy implements only Application; exit is recorded and every other call goes to the
		// real app by reflection.
		run(() -> Gdx.app = (Application) Proxy.newProxyInstance(DialogsTest.class.getClassLoader(), new Class[]{Application.class},
				(proxy, method, args) -> {
					if (method.getName().equals("exit")) {
						exited[0] = true;
						return null;
					}
					return method.invoke(app, args);
				}));
		try {
			click(yes);
		} finally {
			// Restored in finally, so a failing click cannot leave the proxy in place.
			run(() -> Gdx.app = app);
		}
		assertTrue(exited[0]);
		// The file now holds the flipped value, so Yes saved before calling exit.
		assertEquals(vibrate, saved().isVibrate());
	}

	private static BaseScreen screen() {
		return (BaseScreen) game.getScreen();
	}

	/** Starts the battle as a prepare dialog does and waits until it runs. */
	private static void battle(int id) throws Exception {
		Object old = onGame(() -> {
			// battleInfo is static and must be set before end, which receives only the class.
			GameScreen.battleInfo = new GameInfo.BattlePrepareInfo(id);
			screen().end(GameScreen.class);
			return screen();
		});
		// Waits for a new GameScreen that is not ending and whose panel has a player plane.
		waitFor("battle " + id, () -> onGame(() -> screen() != old && screen() instanceof GameScreen
				&& screen().getState() != BaseScreen.ScreenState.end && GameScreen.getGamePanel().getPlayerPlane() != null), 20);
	}

	/** Kills the plane until a death asks for a paid revive (a VIP's free revive comes first). */
	private static void dieToSaveDialog() throws Exception {
		// Float.MAX_VALUE damage kills whatever the plane's hit points are.
		run(() -> GameScreen.getGamePanel().getPlayerPlane().bloodLoss(Float.MAX_VALUE));
		waitFor("a revive dialog", () -> onGame(() -> screen().getTopDialog() instanceof SaveDialog || screen().getTopDialog() instanceof AutoReviveDialog), 10);
		// After a free revive the plane is killed again by recursion, until a SaveDialog comes up.
		if (onGame(() -> screen().getTopDialog() instanceof AutoReviveDialog)) {
			waitFor("the free revive", () -> onGame(() -> screen().getTopDialog() == null && GameScreen.getGamePanel().getPlayerPlane().alive), 10);
			dieToSaveDialog();
		} else {
			waitTop(SaveDialog.class);
		}
	}

	private static BaseDialog open(String layout, Class<? extends BaseDialog> type) throws Exception {
		BaseDialog dialog = onGame(() -> screen().showDialog("cocos/dialogs/" + layout + ".json", type));
		waitTop(type);
		return dialog;
	}

	/** Waits until the dialog is on top and its opening animation has ended. */
	private static void waitTop(Class<? extends BaseDialog> type) throws Exception {
		waitFor(type.getSimpleName(), () -> onGame(() -> type.isInstance(screen().getTopDialog())), 10);
		Thread.sleep(400);
	}

	/** An actor of the top dialog (a closed one leaves the top at once, but its group only when its animation ends). */
	private static Actor find(String name) throws Exception {
		return onGame(() -> ShopJobsTest.groupOf(screen().getTopDialog()).findActor(name));
	}

	private static int number(String label) throws Exception {
		Actor actor = find(label);
		// Non-digits are stripped before parsing, so "x1,200" gives 1200; a label with no digits
		// makes parseInt throw.
		return Integer.parseInt(onGame(() -> ((Label) actor).getText().toString()).replaceAll("\\D", ""));
	}

	private static int prop(int id) throws Exception {
		return onGame(() -> Configuration.settingData.getProp(id));
	}

	/** The saved state as the desktop preferences file holds it. */
	private static SettingData saved() throws Exception {
		Properties properties = new Properties();
		// galaxy.content is the folder GameHarness.start set up; the file is XML properties whose
		// "data" key holds the settings as JSON.
		try (InputStream in = new FileInputStream(new File(System.getProperty("galaxy.content"), "prefs/settingData"))) {
			properties.loadFromXML(in);
		}
		return GalaxyAttackGame.getJson().fromJson(SettingData.class, properties.getProperty("data"));
	}
}
