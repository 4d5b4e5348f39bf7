/*
 * Drives one running game through GameHarness to check its presenters' rules. The class setup
 * starts the game and passes two levels. Each test then opens a screen on the game thread and
 * waits until the screen reaches its start state. It finds visible actors by name in the stage
 * tree, clicks them, and compares the save's props and flags before and after. Every read and
 * write of the save here goes through onGame or run. The game and its SettingData are shared by
 * all tests, so each test adds what it needs and compares against values read just before acting.
 */
package com.brivolix;

import static com.brivolix.GameHarness.click;
import static com.brivolix.GameHarness.onGame;
import static com.brivolix.GameHarness.run;
import static com.brivolix.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.assets.SettingData;
import com.brivolix.dialogs.BuyItemsDialog;
import com.brivolix.dialogs.ConfirmDialog;
import com.brivolix.home.MarketView;
import com.brivolix.loader.beans.AchievementBean;
import com.brivolix.loader.beans.MissionBean;
import com.brivolix.loader.beans.SpecialEventRewardBean;
import com.brivolix.managers.SpecialEventManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.DailyLevelScreen;
import com.brivolix.screen.HomeScreen;
import com.brivolix.screen.MissionScreenV2;
import com.brivolix.screen.SpecialEventScreen;
import com.brivolix.screen.StageScreen;
import com.brivolix.screen.VipScreen;

import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/** The presenters' rules through their factories, on the screens that build them. */
public class PresentersTest {
	/**
	 * Set once in the class setup and shared by every test, so props and levels carry over from
	 * one test to the next.
	 */
	private static GalaxyAttackGame game;
	private static SettingData data;

	@BeforeClass
	public static void startPastTheFirstStage() throws Exception {
		game = GameHarness.start();
		data = Configuration.settingData;
		// Both levels are passed on the game thread before any test runs; the mission and event
		// tests count on what these passes open.
		run(() -> {
			data.passLevel(1999, false, false);
			data.passLevel(1001, false, false);
		});
	}

	/** Opens the screen on the game thread and waits until its buttons take taps. */
	private static void open(Callable<BaseScreen> screen) throws Exception {
		// Returns the built instance so the wait can compare identity, not just type.
		BaseScreen opened = onGame(() -> {
			BaseScreen s = screen.call();
			game.setScreen(s);
			return s;
		});
		// Waits up to 10 for this exact screen to be current and in its start state, so the clicks
		// that follow land on it.
		waitFor("the screen to start", () -> onGame(() -> game.getScreen() == opened && opened.getState() == BaseScreen.ScreenState.start), 10);
	}

	/** The shown actor of that name on the current screen that passes the check. */
	private static Actor find(String name, Predicate<Actor> check) throws Exception {
		// The assert fails with the actor's name when no visible actor matches.
		Actor found = onGame(() -> find(((BaseScreen) game.getScreen()).getStage().getRoot(), name, check));
		assertNotNull("no shown " + name, found);
		return found;
	}

	/**
	 * Depth first, in child order, returning the first match. A hidden child and its whole subtree
	 * are skipped, so an actor under a hidden group is never returned. Returns null when nothing
	 * matches.
	 */
	private static Actor find(Group group, String name, Predicate<Actor> check) {
		for (Actor child : group.getChildren()) {
			if (!child.isVisible()) continue;
			if (name.equals(child.getName()) && check.test(child)) return child;
			if (child instanceof Group) {
				Actor found = find((Group) child, name, check);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The home screen's upgrade tab: its page is built once the extra package is there. */
	private static void openUpgradePage() throws Exception {
		open(() -> new HomeScreen(game));
		click(find("item_" + HomeScreen.PAGE_UPGRADE, a -> true));
		// The tab click alone does not build the page, so this waits up to 20 for the group to
		// appear before any button is looked up.
		waitFor("the upgrade page", () -> onGame(() -> find(((BaseScreen) game.getScreen()).getStage().getRoot(), "newPlaneUpgradeGroupV2", a -> true) != null), 20);
	}

	private static void confirm() throws Exception {
		// Waits up to 5 for the dialog, because find searches the stage right away and would fail
		// if btn_yes were not shown yet.
		waitFor("the confirm dialog", () -> onGame(() -> ((BaseScreen) game.getScreen()).getTopDialog() instanceof ConfirmDialog), 5);
		click(find("btn_yes", a -> true));
	}

	private static int prop(int id) throws Exception {
		return onGame(() -> data.getProp(id));
	}

	@Test
	public void anUpgradeSpendsItsCostAndRaisesTheLevel() throws Exception {
		run(() -> {
			data.addProp(1, 5000);
			data.addProp(21, 20);
		});
		openUpgradePage();
		int coins = prop(1), chips = prop(21);
		// Sums plane 1's two levels, so the check holds whichever of them the button raises.
		int levels = onGame(() -> data.getPlaneLevelMax(1) + data.getPlaneBulletLevel(1));
		// from level 0 the next upgrade is level 1: 1000 coins and 4 chips (SpaceshipUpgrade.csv 1101/1201), two costs on the big button
		click(find("btn_upgrade_big", a -> true));
		// From whatever was held, for example 5000 coins and 20 chips become 4000 and 16.
		assertEquals(coins - 1000, prop(1));
		assertEquals(chips - 4, prop(21));
		assertEquals(levels + 1, (int) onGame(() -> data.getPlaneLevelMax(1) + data.getPlaneBulletLevel(1)));
	}

	@Test
	public void aDroneUnlockSpendsItsCostAndOwnsTheDrone() throws Exception {
		run(() -> {
			data.addProp(1, 5000);
			data.addProp(84, 20);
		});
		openUpgradePage();
		click(find("btn_drone", a -> true));
		// the drone page opens on the first of the sorted drones, drone 2 (the higher type):
		// 20 of its pieces (84) and 1000 coins (DroneUnlock.csv)
		assertFalse(onGame(() -> data.checkDroneOwned(2)));
		int coins = prop(1), pieces = prop(84);
		click(find("btn_unlock", a -> true));
		confirm();
		assertTrue(onGame(() -> data.checkDroneOwned(2)));
		assertEquals(coins - 1000, prop(1));
		assertEquals(pieces - 20, prop(84));
	}

	@Test
	public void aShopPurchaseTurnsDiamondsIntoCoinsOnlyWhenTheyCoverThePrice() throws Exception {
		run(() -> {
			// Zeroes diamonds by subtracting what is held, then adds 49: one short of the 50
			// price.
			data.subProp(2, data.getProp(2));
			data.addProp(2, 49);
		});
		HomeScreen.initParam = HomeScreen.InitParam.market(MarketView.PAGE_SHOP);
		open(() -> new HomeScreen(game));
		// item 202: 10000 coins for 50 diamonds, the one buy button priced 50 diamonds
		Actor buy = find("btn_buy", a -> {
			Label price = ((Group) a).findActor("label_diamond_price");
			return price != null && price.isVisible() && price.getText().toString().equals("50");
		});
		int coins = prop(1);
		click(buy);
		// With 49 held, the click opens the buy dialog for the shortfall, 50 - 49 = 1, and leaves
		// diamonds and coins alone. After one more diamond, the second click spends all 50,
		// leaving 0, and adds 10000 coins.
		assertEquals(1, BuyItemsDialog.propsCount);
		assertEquals(49, prop(2));
		assertEquals(coins, prop(1));
		run(() -> data.addProp(2, 1));
		click(buy);
		assertEquals(0, prop(2));
		assertEquals(coins + 10000, prop(1));
	}

	@Test
	public void aMissionClaimGrantsItsRewardOnce() throws Exception {
		// a new day picks the daily missions the passed tutorial opened; the first one is then reached
		run(() -> {
			// Adds progress equal to daily mission 1's target on its own type, so its row can be
			// claimed.
			data.beginNewDay();
			MissionBean bean = Assets.instance.missionBeans.get(data.getDailyMissionInt(1));
			data.addTodayGameObtain(bean.getMission_type(), bean.getTarget());
		});
		open(() -> new MissionScreenV2(game));
		// the titles name their targets, and the ones on the counters a watched video raises (BaseScreen) say so
		assertFalse(((Label) find("item_title_font", a -> true)).getText().toString().contains("{0}"));
		for (MissionBean m : Assets.instance.missionBeans.values()) assertTrue(m.getMission_type() != 20 || m.getDescription().contains("video"));
		for (AchievementBean a : Assets.instance.achievementBeans.values()) assertTrue(a.getAchieve_type() != 18 || a.getDescription().contains("video"));
		// Claiming must change some prop. A second click on the same button must leave all 100
		// unchanged, with the mission marked gray.
		int[] before = props();
		Actor claim = find("btn_claim", a -> true);
		click(claim);
		int[] once = props();
		assertFalse(java.util.Arrays.equals(before, once));
		assertTrue(onGame(() -> data.getDailyMissionGray(1)));
		click(claim);
		assertTrue(java.util.Arrays.equals(once, props()));
	}

	private static int[] props() throws Exception {
		return onGame(() -> {
			// Sized 101 so each index equals its prop id; index 0 stays 0.
			int[] props = new int[101];
			for (int i = 1; i <= 100; i++) props[i] = data.getProp(i);
			return props;
		});
	}

	@Test
	public void theDailyStageVipAndEventScreensOpen() throws Exception {
		// Each open only asserts that the screen reaches its start state within 10.
		open(() -> new DailyLevelScreen(game));
		open(() -> new StageScreen(game));
		open(() -> new VipScreen(game));
		// the event list opens the event it was tapped on: event 1, open once level 1 is passed
		SpecialEventScreen.eventId = 1;
		open(() -> new SpecialEventScreen(game));
	}

	@Test
	public void anEventWhoseLoopRewardsAreAllPlainKeepsDrawing() throws Exception {
		SpecialEventRewardBean bean = onGame(() -> Assets.instance.specialEventRewardBeans.get(1004));
		int showType = bean.getShowType();
		// The two private fields are changed by reflection; showType is saved first so the finally
		// block can put it back.
		Field loopStep = SpecialEventRewardBean.class.getDeclaredField("loopStep"), shown = SpecialEventRewardBean.class.getDeclaredField("showType");
		loopStep.setAccessible(true);
		shown.setAccessible(true);
		try {
			loopStep.setInt(bean, 20);
			shown.setInt(bean, 0);
			// The manager is handed the reward beans again after the change.
			run(() -> SpecialEventManager.getInstance().setRewardBeans(Assets.instance.specialEventRewardBeans));
			SpecialEventScreen.eventId = 1;
			open(() -> new SpecialEventScreen(game));
			long frame = onGame(() -> Gdx.graphics.getFrameId());
			// Passes once the frame counter moves more than 3 frames past the one read, within 5,
			// so the event screen keeps rendering with these rewards.
			waitFor("more frames", () -> onGame(() -> Gdx.graphics.getFrameId() > frame + 3), 5);
		} finally {
			// Resets loopStep to 0 and showType to its saved value, then hands the beans to the
			// manager again for the tests that follow.
			loopStep.setInt(bean, 0);
			shown.setInt(bean, showType);
			run(() -> SpecialEventManager.getInstance().setRewardBeans(Assets.instance.specialEventRewardBeans));
		}
	}
}
