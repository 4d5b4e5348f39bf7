package com.brivolix;

import static com.brivolix.GameHarness.click;
import static com.brivolix.GameHarness.onGame;
import static com.brivolix.GameHarness.run;
import static com.brivolix.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brivolix.assets.Configuration;
import com.brivolix.dialogs.BaseDialog;
import com.brivolix.dialogs.BuyItemsDialog;
import com.brivolix.dialogs.ConfirmDialog;
import com.brivolix.dialogs.EvolveSkillDialog;
import com.brivolix.dialogs.ItemObtainSourceInfoDialog;
import com.brivolix.dialogs.SkinDialog;
import com.brivolix.screen.AniUpgradeScreen;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.GameScreen;
import com.brivolix.screen.HomeScreen;
import com.brivolix.screen.MenuScreen;
import com.brivolix.screen.UpgradeScreen;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

/** The old upgrade screen (planes, drones, skins) from the menu and the new upgrade page of the home screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpgradeJobsTest {
	static GalaxyAttackGame game;

	@BeforeClass
	public static void startWithGuideFinished() throws Exception {
		// A save from before planes 2 and 3 were bought.
		game = startOnMenu("guideFinished:true,plane:[false,true,false,false,false,false,false,false,false,false,false]");
	}

	/** A first start in its own process downloads the asset package; then the game starts with the guide finished. */
	static GalaxyAttackGame startOnMenu(String save) throws Exception {
		File content = Files.createTempDirectory("galaxy-test").toFile();
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Process first = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "-Dgalaxy.content=" + content, "-Dgalaxy.server=http://127.0.0.1:" + port, "com.brivolix.desktop.DesktopLauncher")
				.inheritIO().start();
		try {
			waitFor("the package download", () -> new File(content, "ex_assets").isDirectory(), 60);
		} finally {
			first.destroyForcibly().waitFor();
		}
		Properties saved = new Properties();
		saved.setProperty("data", "{" + save + "}");
		try (OutputStream out = new FileOutputStream(new File(content, "prefs/settingData"))) {
			saved.storeToXML(out, null);
		}
		System.setProperty("galaxy.content", content.getPath());
		GalaxyAttackGame game = GameHarness.start();
		waitForScreen(game, MenuScreen.class);
		return game;
	}

	static void waitForScreen(GalaxyAttackGame game, Class<?> type) throws Exception {
		waitFor(type.getSimpleName(), () -> onGame(() -> type.isInstance(game.getScreen())
				&& ((BaseScreen) game.getScreen()).getState() == BaseScreen.ScreenState.start), 20);
		run(() -> {
			BaseScreen screen = (BaseScreen) game.getScreen();
			while (screen.getTopDialog() != null) {
				screen.getTopDialog().close();
			}
		});
	}

	/** The current screen; called on the game thread. */
	static BaseScreen cur() {
		return (BaseScreen) game.getScreen();
	}

	static BaseScreen screen() throws Exception {
		return onGame(UpgradeJobsTest::cur);
	}

	static BaseDialog top() throws Exception {
		return onGame(() -> cur().getTopDialog());
	}

	/** The named actor in the top dialog, or in the screen when no dialog is open. */
	static Actor find(String name) throws Exception {
		return onGame(() -> {
			BaseDialog dialog = cur().getTopDialog();
			if (dialog == null) {
				return cur().getStage().getRoot().findActor(name);
			}
			Field group = BaseDialog.class.getDeclaredField("group");
			group.setAccessible(true);
			return ((Group) group.get(dialog)).findActor(name);
		});
	}

	static void tap(String name) throws Exception {
		click(find(name));
	}

	static int prop(int id) throws Exception {
		return onGame(() -> Configuration.settingData.getProp(id));
	}

	static UpgradeScreen openUpgradeScreen() throws Exception {
		if (!(screen() instanceof MenuScreen)) {
			run(() -> cur().end(MenuScreen.class));
			waitForScreen(game, MenuScreen.class);
		}
		tap("btn_upgrade");
		waitForScreen(game, AniUpgradeScreen.class);
		return (UpgradeScreen) screen();
	}

	@Test
	public void a_oldUpgradeScreenRaisesPlaneLimitAndPowerAndBuysAPlane() throws Exception {
		UpgradeScreen upgrade = openUpgradeScreen();
		// Without coins and chips the level limit button opens the buy dialog and raises nothing.
		tap("btn_levelLimit");
		assertTrue(top() instanceof BuyItemsDialog);
		assertEquals(0, (int) onGame(() -> Configuration.settingData.getPlaneLevelMax(1)));
		run(() -> {
			cur().getTopDialog().close();
			Configuration.settingData.addProp(1, 5000);
			Configuration.settingData.addProp(21, 10);
		});
		int coins = prop(1);
		tap("btn_levelLimit");
		assertEquals(1, (int) onGame(() -> Configuration.settingData.getPlaneLevelMax(1)));
		tap("btn_power");
		assertEquals(1, (int) onGame(() -> Configuration.settingData.getPlaneBulletLevel(1)));
		// SpaceshipUpgrade 1101 and 1201 each cost 1000 coins and 4 chips.
		assertEquals(coins - 2000, prop(1));
		assertEquals(2, prop(21));

		// Plane 2 costs 200 diamonds and 60 of its pieces after a confirmation; paying money for it stays unpaid.
		run(() -> upgrade.getPlaneUpgradeObject().setCurrentPlaneId(2));
		tap("btn_money");
		assertTrue(onGame(() -> !Configuration.settingData.checkPlaneOwned(2)));
		run(() -> {
			Configuration.settingData.addProp(2, 200);
			Configuration.settingData.addProp(87, 60);
		});
		tap("btn_buy");
		assertTrue(top() instanceof ConfirmDialog);
		tap("btn_yes");
		assertTrue(onGame(() -> Configuration.settingData.checkPlaneOwned(2)));
		assertEquals(0, prop(2));
		assertEquals(0, prop(87));
	}

	@Test
	public void b_oldUpgradeScreenUnlocksAndUpgradesADrone() throws Exception {
		UpgradeScreen upgrade = openUpgradeScreen();
		click(onGame(upgrade::getSwitchToDroneButton));
		run(() -> upgrade.getDroneUpgradeObject().setCurrentDroneId(1));
		run(() -> {
			Configuration.settingData.addProp(83, 10);
			Configuration.settingData.addProp(1, 1100);
			Configuration.settingData.addProp(20, 4);
		});
		int coins = prop(1);
		// DroneUnlock 1: 10 pieces and 500 coins after a confirmation; DroneUpgrade 101: 4 drone papers and 600 coins.
		tap("btn_unlock1");
		assertTrue(top() instanceof ConfirmDialog);
		tap("btn_yes");
		assertTrue(onGame(() -> Configuration.settingData.checkDroneOwned(1)));
		tap("btn_upgrade1");
		assertEquals(1, (int) onGame(() -> Configuration.settingData.getDroneLevel(1)));
		assertEquals(coins - 1100, prop(1));
		assertEquals(0, prop(83));
		assertEquals(0, prop(20));
	}

	@Test
	public void c_skinDialogUnlocksChoosesAndUpgradesASkin() throws Exception {
		openUpgradeScreen();
		run(() -> ((UpgradeScreen) cur()).getPlaneUpgradeObject().setCurrentPlaneId(1));
		tap("btn_skin");
		waitFor("the skin dialog", () -> top() instanceof SkinDialog, 5);
		tap("btn_right");
		run(() -> {
			Configuration.settingData.addProp(30, 30);
			Configuration.settingData.subProp(1, Configuration.settingData.getProp(1));
			Configuration.settingData.addProp(2, 1000);
		});
		// Skin 1012 costs 20 of its pieces; its level 1 (101201) 10 pieces and 2000 coins.
		tap("btn_unlock");
		tap("btn_yes");
		assertTrue(onGame(() -> Configuration.settingData.checkPlaneSkinOwner(1, 2)));
		assertEquals(2, (int) onGame(() -> Configuration.settingData.getCurPlaneSkin(1)));
		// Short of coins, the coin dialog buys them with diamonds; the dialog's top bar then shows them.
		tap("btn_upgrade");
		waitFor("the coin dialog", () -> top() instanceof BuyItemsDialog, 5);
		tap("btn_buy");
		waitFor("the skin dialog again", () -> top() instanceof SkinDialog, 5);
		Label coins = (Label) find("coin_font");
		assertEquals(2000, prop(1));
		assertEquals("2,000", onGame(() -> coins.getText().toString()));
		tap("btn_upgrade");
		assertEquals(1, (int) onGame(() -> Configuration.settingData.getPlaneSkinLevel(1, 2)));
		assertEquals(0, prop(30));
		tap("btn_left");
		tap("btn_noChoose");
		assertEquals(1, (int) onGame(() -> Configuration.settingData.getCurPlaneSkin(1)));
	}

	@Test
	public void d_upgradePageUpgradesAPlaneAndTellsWhereMissingPiecesComeFrom() throws Exception {
		run(() -> {
			for (int level = 1001; level <= 1006; level++) {
				Configuration.settingData.passLevel(level, false, false);
			}
		});
		run(() -> cur().end(HomeScreen.class));
		waitForScreen(game, HomeScreen.class);
		click(((Group) find("bottom_bar")).findActor("item_3"));
		waitFor("the upgrade page", () -> onGame(() -> HomeJobsTest.page() == HomeScreen.PAGE_UPGRADE), 20);
		Group plane = (Group) onGame(() -> HomeJobsTest.field(HomeJobsTest.field(cur(), "upgradeView"), "planeUpgradeGroup"));
		run(() -> {
			Configuration.settingData.addProp(1, 5000);
			Configuration.settingData.addProp(21, 20);
		});
		int coins = prop(1);
		int levels = onGame(() -> Configuration.settingData.getPlaneLevelMax(1) + Configuration.settingData.getPlaneBulletLevel(1));
		click(plane.findActor("btn_upgrade"));
		assertEquals(levels + 1, (int) onGame(() -> Configuration.settingData.getPlaneLevelMax(1) + Configuration.settingData.getPlaneBulletLevel(1)));
		assertTrue(prop(1) < coins);
		// Upgrades at their top: EVOLVE opens the skill dialog, whose Evolve raises the plane to evolve level 1; the page then shows the evolve panel.
		int[][] up = onGame(() -> new int[][]{Configuration.settingData.getPlaneLevelMax(), Configuration.settingData.getPlaneBulletLevel(), Configuration.settingData.getEvolveData().evolveLevels});
		int[] was = {up[0][1], up[1][1]};
		run(() -> {
			up[0][1] = up[1][1] = 3;
			cur().update();
		});
		click(plane.findActor("btn_upgrade_to_evolveDlg"));
		waitFor("the evolve dialog", () -> top() instanceof EvolveSkillDialog, 5);
		tap("btn_evolve");
		assertEquals(1, up[2][1]);
		assertTrue(onGame(() -> plane.findActor("evolve").isVisible() && !plane.findActor("upgrade").isVisible()));
		run(() -> {
			up[0][1] = was[0];
			up[1][1] = was[1];
			up[2][1] = 0;
			cur().update();
		});
		// Skins page: skin 2 of plane 1 (owned at level 1) goes to level 2 for 15 pieces and 3000 coins; the plane button returns.
		Object upgradeView = onGame(() -> HomeJobsTest.field(cur(), "upgradeView"));
		click(plane.findActor("btn_skin"));
		Group skins = (Group) onGame(() -> HomeJobsTest.field(upgradeView, "skinGroup"));
		click(skins.findActor("btn_right"));
		run(() -> Configuration.settingData.addProp(30, 15));
		click(skins.findActor("btn_upgrade"));
		assertEquals(2, (int) onGame(() -> Configuration.settingData.getPlaneSkinLevel(1, 2)));
		// Level 3 takes 20 pieces and 4000 coins: holding 2500, the dialog asks for the 1500 short.
		run(() -> {
			Configuration.settingData.addProp(30, 20);
			Configuration.settingData.subProp(1, Configuration.settingData.getProp(1));
			Configuration.settingData.addProp(1, 2500);
		});
		click(skins.findActor("btn_upgrade"));
		waitFor("the coin dialog", () -> top() instanceof BuyItemsDialog, 5);
		assertEquals(1500, BuyItemsDialog.propsCount);
		run(() -> cur().getTopDialog().close());
		click(skins.findActor("btn_plane"));
		waitFor("the plane view", () -> onGame(() -> HomeJobsTest.field(upgradeView, "skinGroup")) == null, 5);
		// Short of chips: the buy dialog opens once the shortage popups are done.
		run(() -> Configuration.settingData.subProp(21, Configuration.settingData.getProp(21)));
		click(plane.findActor("btn_upgrade"));
		waitFor("the buy dialog", () -> top() instanceof BuyItemsDialog, 5);
		run(() -> cur().getTopDialog().close());
		// Plane 3 is unlocked with diamonds and its pieces: without the pieces a dialog tells where they come from.
		run(() -> Configuration.settingData.addProp(2, 300));
		click(plane.findActor("btn_right"));
		click(plane.findActor("btn_right"));
		click(plane.findActor("btn_buy"));
		waitFor("the item source dialog", () -> top() instanceof ItemObtainSourceInfoDialog, 5);
	}

	@Test
	public void e_upgradePageUnlocksADroneAndTriesIt() throws Exception {
		Object upgradeView = onGame(() -> HomeJobsTest.field(cur(), "upgradeView"));
		Group view = (Group) onGame(() -> HomeJobsTest.field(upgradeView, "group"));
		click(view.findActor("btn_drone"));
		Group drone = (Group) onGame(() -> HomeJobsTest.field(upgradeView, "droneUpgradeGroup"));
		click(drone.findActor("btn_right"));
		// DroneUnlock 2: 20 of its pieces and 1000 coins, after a confirmation.
		run(() -> {
			Configuration.settingData.addProp(84, 20);
			Configuration.settingData.addProp(1, 1000);
		});
		int coins = prop(1);
		click(drone.findActor("btn_unlock"));
		assertTrue(top() instanceof ConfirmDialog);
		tap("btn_yes");
		assertTrue(onGame(() -> Configuration.settingData.checkDroneOwned(2)));
		assertEquals(coins - 1000, prop(1));
		// Try flies drone 2 in a test battle.
		click(drone.findActor("btn_try"));
		waitForScreen(game, GameScreen.class);
		assertEquals(GameInfo.LevelType.test, onGame(() -> GameInfo.levelType));
	}
}
