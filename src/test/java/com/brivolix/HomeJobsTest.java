package com.brivolix;

import static com.brivolix.GameHarness.click;
import static com.brivolix.GameHarness.onGame;
import static com.brivolix.GameHarness.run;
import static com.brivolix.GameHarness.waitFor;
import static com.brivolix.UpgradeJobsTest.cur;
import static com.brivolix.UpgradeJobsTest.find;
import static com.brivolix.UpgradeJobsTest.tap;
import static com.brivolix.UpgradeJobsTest.top;
import static com.brivolix.UpgradeJobsTest.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brivolix.assets.Configuration;
import com.brivolix.dialogs.BuyEnergyDialog;
import com.brivolix.dialogs.DailyAdsRewardDialog;
import com.brivolix.dialogs.DailyRewardDialog;
import com.brivolix.dialogs.ExitDialog;
import com.brivolix.dialogs.MenuDialog;
import com.brivolix.dialogs.SaleDialog;
import com.brivolix.dialogs.ShopDialog;
import com.brivolix.home.UpgradeView;
import com.brivolix.managers.SpecialEventManager;
import com.brivolix.screen.AniMissionScreen;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.HomeScreen;
import com.brivolix.screen.MenuScreen;
import com.brivolix.screen.MissionScreenV2;
import com.brivolix.screen.SpinChestScreen;
import com.brivolix.screen.StageScreen;
import com.brivolix.screen.VipScreen;
import com.brivolix.utils.WebTime;

import org.junit.BeforeClass;
import java.lang.reflect.Field;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menu and its buttons, the home screen with its pages, top bar, entry popups and home page actions. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HomeJobsTest {
	static GalaxyAttackGame game;

	@BeforeClass
	public static void startWithGuideFinished() throws Exception {
		// A save of a player who has not claimed today's sign-in reward.
		game = UpgradeJobsTest.game = UpgradeJobsTest.startOnMenu("guideFinished:true,dailyReward:true");
	}

	static void back() throws Exception {
		GameHarness.pressBack();
	}

	/** The shop's item 201 as it is now (the shop rebuilds its items on an update). */
	private static Group adItem(ShopDialog shop) throws Exception {
		return ShopJobsTest.groupOf(((com.badlogic.gdx.utils.ArrayMap<Integer, ?>) ShopJobsTest.field(shop, "shopItemMap")).get(201));
	}

	static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static int page() throws Exception {
		return (int) field(cur(), "currentPage");
	}

	static void toMenu() throws Exception {
		run(() -> cur().end(MenuScreen.class));
		waitForScreen(game, MenuScreen.class);
	}

	@Test
	public void a_menuOpensTheSignInOnEntryAndEachButtonItsDialogOrScreen() throws Exception {
		// waitForScreen closed the entry dialogs; the sign-in opened because it was not claimed.
		assertTrue(onGame(() -> Configuration.settingData.isDailyReward()));
		run(() -> cur().end(MenuScreen.class));
		waitFor("the sign-in dialog", () -> onGame(() -> cur() instanceof MenuScreen && cur().getState() == BaseScreen.ScreenState.start) && top() instanceof DailyRewardDialog, 20);
		run(() -> cur().getTopDialog().close());

		// Settings: the sound switch flips the sound setting.
		boolean sound = onGame(() -> Configuration.settingData.isSound());
		tap("btn_setting");
		assertTrue(top() instanceof MenuDialog);
		tap("sound_switch");
		assertEquals(!sound, onGame(() -> Configuration.settingData.isSound()));
		back();
		assertEquals(null, top());

		Object[][] dialogs = {{"btn_sale", ShopDialog.class}, {"btn_special_sale", SaleDialog.class},
				{"btn_ads_challenge", DailyAdsRewardDialog.class}};
		for (Object[] button : dialogs) {
			tap((String) button[0]);
			assertTrue((String) button[0], ((Class<?>) button[1]).isInstance(top()));
			if (top() instanceof ShopDialog) {
				// The shop's ad item, once watched, counts down to the end of its ad kind's interval (5 minutes).
				ShopDialog shop = (ShopDialog) top();
				click(adItem(shop).findActor("item_price"));
				waitFor("the ad's countdown", () -> onGame(() -> ((Label) adItem(shop).findActor("item_cd_text")).getText().toString().matches("00:0[45]:..")), 5);
			}
			back();
		}
		// The supply depot is locked until its stage: the button shows the tip instead.
		tap("btn_supply_depot");
		assertTrue(onGame(find("supply_depot_locked_tip")::isVisible));
		assertEquals(null, top());

		tap("btn_spin");
		waitForScreen(game, SpinChestScreen.class);
		toMenu();
		// Back on the menu saves and asks before leaving.
		back();
		assertTrue(top() instanceof ExitDialog);
	}

	@Test
	public void b_homeScreenSwitchesPagesAndOpensShopEnergyAndSettings() throws Exception {
		toMenu();
		tap("btn_mission");
		waitForScreen(game, AniMissionScreen.class);
		tap("btn_back");
		// Entry popups: the unclaimed sign-in opens once the home page has settled.
		waitFor("the sign-in on the home screen", () -> onGame(() -> cur() instanceof HomeScreen) && top() instanceof DailyRewardDialog, 20);
		waitForScreen(game, HomeScreen.class);
		// The running beginner event has no end until its last reward: the home page shows no countdown.
		Group event = onGame(() -> cur().getStage().getRoot().findActor("event_progress_group"));
		assertTrue(onGame(() -> event.isVisible() && !event.findActor("time").isVisible()));
		// Once it has an end (its last reward reached), the countdown shows and ticks.
		long end = WebTime.getNowTime() + 36000000;
		run(() -> {
			Configuration.settingData.getSpecialEventData().eventEndTime.put(SpecialEventManager.getInstance().getCurrentActiveEventId(), end);
			cur().update();
		});
		Label time = onGame(() -> event.findActor("time"));
		String shown = onGame(() -> time.getText().toString());
		waitFor("the countdown to tick", () -> onGame(() -> time.isVisible() && !time.getText().toString().equals(shown)), 3);
		// Top bar: coins open the shop, energy the energy dialog; the settings button the settings.
		Object[][] dialogs = {{"coin", ShopDialog.class}, {"energy", BuyEnergyDialog.class}, {"btn_setting", MenuDialog.class}};
		for (Object[] button : dialogs) {
			tap((String) button[0]);
			assertTrue((String) button[0], ((Class<?>) button[1]).isInstance(top()));
			back();
		}
		// The bottom bar's upgrade item downloads the package if needed, then builds the upgrade page.
		click(((Group) find("bottom_bar")).findActor("item_3"));
		waitFor("the upgrade page", () -> onGame(() -> page() == HomeScreen.PAGE_UPGRADE && field(cur(), "upgradeView") instanceof UpgradeView), 20);
		// Clan is locked: a notice shows.
		click(((Group) find("bottom_bar")).findActor("item_0"));
		assertTrue(onGame(() -> ((Actor) field(cur(), "clanLayer")).isVisible()));
		// Back off the home page returns to it; on the home page it asks before leaving.
		back();
		assertEquals(HomeScreen.PAGE_HOME, (int) onGame(HomeJobsTest::page));
		back();
		assertTrue(top() instanceof ExitDialog);
	}

	@Test
	public void c_homePageButtonsOpenTheirScreens() throws Exception {
		Object[][] screens = {{"btn_quest_group", MissionScreenV2.class}, {"btn_vip_group", VipScreen.class},
				{"btn_play", StageScreen.class}};
		for (Object[] button : screens) {
			run(() -> cur().end(HomeScreen.class));
			waitForScreen(game, HomeScreen.class);
			tap((String) button[0]);
			waitForScreen(game, (Class<?>) button[1]);
		}
	}
}
