package com.brivolix;

import static com.brivolix.GameHarness.click;
import static com.brivolix.GameHarness.onGame;
import static com.brivolix.GameHarness.run;
import static com.brivolix.GameHarness.waitFor;
import static com.brivolix.ShopJobsTest.find;
import static com.brivolix.ShopJobsTest.prop;
import static com.brivolix.ShopJobsTest.screen;
import static com.brivolix.ShopJobsTest.tap;
import static com.brivolix.ShopJobsTest.toScreen;
import static com.brivolix.ShopJobsTest.waitTop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.dialogs.ChestClaimedDialog;
import com.brivolix.dialogs.DailyAdsRewardDialog;
import com.brivolix.dialogs.DailyRewardDialog;
import com.brivolix.dialogs.ItemObtainedDialog;
import com.brivolix.dialogs.LostItemDialog;
import com.brivolix.dialogs.SupplyDepotDialog;
import com.brivolix.loader.beans.DailyRewardBean;
import com.brivolix.loader.beans.MissionBean;
import com.brivolix.managers.ChestManager;
import com.brivolix.managers.EnergyManager;
import com.brivolix.managers.PurchaseHistoryManager;
import com.brivolix.managers.SpinManager;
import com.brivolix.managers.SupplyDepotManager;
import com.brivolix.screen.AniMenuScreen;
import com.brivolix.screen.AniMissionScreen;
import com.brivolix.screen.HomeScreen;
import com.brivolix.screen.MenuScreen;
import com.brivolix.screen.MissionScreen;
import com.brivolix.screen.MissionScreenV2;
import com.brivolix.screen.SpinChestScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Spin, daily sign-in, daily ads reward and the supply depot, on a later start on a new day (stage 3 reached). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RewardJobsTest {
	private static GalaxyAttackGame game;

	@BeforeClass
	public static void startOnANewDay() throws Exception {
		game = ShopJobsTest.startLater("{guideFinished:true,finishedNamedGuide:[depotSupply],playerLevel:3}", true);
	}

	/** Runs first (the dialog opens on the menu's first entry): btn_claim grants the day's reward once. */
	@Test
	public void a_dailySignInGrantsTheDaysRewardOnce() throws Exception {
		waitTop(DailyRewardDialog.class);
		int day = onGame(() -> Configuration.settingData.getCurrentDailyRewardDay());
		DailyRewardBean bean = onGame(() -> Assets.instance.dailyRewardBeans.get(day + 1));
		int held = prop(bean.getItemId1());
		DailyRewardDialog dialog = onGame(() -> (DailyRewardDialog) screen().getTopDialog());
		tap("btn_claim");
		assertFalse(onGame(() -> Configuration.settingData.isDailyReward()));
		assertEquals(held + bean.getNum1(), prop(bean.getItemId1()));
		// a video that ends after the claim pays nothing more
		run(() -> dialog.handleVideoPendingAction(PendingAction.dailyReward));
		assertEquals(held + bean.getNum1(), prop(bean.getItemId1()));
		run(() -> screen().end(MenuScreen.class));
		toScreen(MenuScreen.class, AniMenuScreen.class);
		assertFalse(onGame(() -> screen().getTopDialog() instanceof DailyRewardDialog));
	}

	/** Menu -> btn_spin -> the free spin grants a prize and is then spent. */
	@Test
	public void b_freeSpinGrantsAPrize() throws Exception {
		toScreen(MenuScreen.class, AniMenuScreen.class);
		tap("btn_spin");
		toScreen(SpinChestScreen.class, SpinChestScreen.class);
		int before = props();
		// The wheel takes taps once its page has settled.
		waitFor("the prize", () -> {
			tap("btn_spin_free");
			return props() > before;
		}, 10);
		assertFalse(onGame(() -> SpinManager.getInstance().isFreeSpinAvailable((Integer) ShopJobsTest.field(
				ShopJobsTest.field(ShopJobsTest.field(screen(), "spinView"), "presenter"), "spinType"))));
	}

	/** Menu -> btn_spin -> btn_chest; with none owned a chest is bought with diamonds, then the owned one opens. */
	@Test
	public void c_chestIsBoughtWithDiamondsThenOpened() throws Exception {
		toScreen(MenuScreen.class, AniMenuScreen.class);
		tap("btn_spin");
		toScreen(SpinChestScreen.class, SpinChestScreen.class);
		tap("btn_chest");
		run(() -> Configuration.settingData.addProp(2, 1000));
		int diamonds = prop(2);
		int chests = chests();
		tap("btn_rare_open");
		assertTrue(prop(2) < diamonds);
		assertEquals(chests + 1, chests());
		tap("btn_rare_open");
		waitTop(ChestClaimedDialog.class);
		assertEquals(chests, chests());
		// the chest's opening animation plays, then its claim button shows and closes the dialog
		waitFor("the claim button", () -> onGame(find("btn_claim")::isVisible), 10);
		tap("btn_claim");
		waitFor("the dialog to close", () -> onGame(() -> !(screen().getTopDialog() instanceof ChestClaimedDialog)), 5);
	}

	/** Menu -> btn_ads_challenge -> a watched ad grants its bean's reward. */
	@Test
	public void d_dailyAdWatchedGrantsItsReward() throws Exception {
		toScreen(MenuScreen.class, AniMenuScreen.class);
		tap("btn_ads_challenge");
		waitTop(DailyAdsRewardDialog.class);
		int before = props();
		tap("btn_watch");
		waitFor("the ad's reward", () -> props() > before, 5);
	}

	/** Menu -> btn_mission; a finished daily mission's btn_claim grants its reward and grays the row. */
	@Test
	public void e_finishedMissionIsClaimed() throws Exception {
		toScreen(MenuScreen.class, AniMenuScreen.class);
		run(() -> {
			MissionBean bean = Assets.instance.missionBeans.get(Configuration.settingData.getDailyMissionInt(1));
			Configuration.settingData.addTodayGameObtain(bean.getMission_type(), bean.getTarget());
		});
		tap("btn_mission");
		toScreen(MissionScreen.class, AniMissionScreen.class);
		run(() -> {
			for (Group row : rows("missionItemGroup", "achievementItemGroup")) {
				// a row's red dot shows with its Claim alone, and its bar lies on its track
				assertEquals(visible(row, "btn_claim") != null, visible(row, "red_dot") != null);
				Actor green = row.findActor("progress_green"), empty = row.findActor("progress_empty");
				assertTrue(green.getX() >= empty.getX() && green.getRight() <= empty.getRight());
			}
		});
		int before = props();
		click(onGame(() -> visible(screen().getStage().getRoot(), "btn_claim")));
		assertTrue(props() > before);
		assertTrue(onGame(() -> Configuration.settingData.getDailyMissionGray(1)));
		// once the rows are rebuilt, the claimed row shows its check mark and no reward
		waitFor("the claimed row", () -> onGame(() -> rows("missionItemGroup").stream().anyMatch(row -> visible(row, "finished") != null)), 5);
		assertTrue(onGame(() -> rows("missionItemGroup").stream().allMatch(row -> visible(row, "finished") == null || visible(row, "reward_icon") == null)));
	}

	/** The shown screen's rows of those layouts, each layout's root group. */
	private static List<Group> rows(String... names) {
		List<Group> rows = new ArrayList<>();
		Array<Actor> actors = new Array<>(new Actor[] {screen().getStage().getRoot()});
		while (actors.notEmpty()) {
			Actor actor = actors.pop();
			if (Arrays.asList(names).contains(actor.getName())) {
				rows.add((Group) actor);
			} else if (actor instanceof Group) {
				actors.addAll(((Group) actor).getChildren());
			}
		}
		return rows;
	}

	/** Home -> btn_quest_group -> MissionScreenV2; a finished mission's btn_claim grants its reward (ItemObtainedDialog). */
	@Test
	public void f_finishedMissionIsClaimedOnTheNewMissionScreen() throws Exception {
		toScreen(HomeScreen.class, HomeScreen.class);
		run(() -> {
			MissionBean bean = Assets.instance.missionBeans.get(Configuration.settingData.getDailyMissionInt(2));
			Configuration.settingData.addTodayGameObtain(bean.getMission_type(), bean.getTarget());
		});
		tap("btn_quest_group");
		toScreen(MissionScreenV2.class, MissionScreenV2.class);
		int before = props();
		click(onGame(() -> visible(screen().getStage().getRoot(), "btn_claim")));
		assertTrue(props() > before);
		assertTrue(onGame(() -> Configuration.settingData.getDailyMissionGray(2)));
		waitTop(ItemObtainedDialog.class);
	}

	/** The first visible actor of that name under the group, looking only into visible groups. */
	private static Actor visible(Group group, String name) {
		for (Actor child : group.getChildren()) {
			if (!child.isVisible()) {
				continue;
			}
			if (name.equals(child.getName())) {
				return child;
			}
			Actor found = child instanceof Group ? visible((Group) child, name) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Menu -> btn_supply_depot (unlocked at stage 3); its coins go to billing (unpaid) until a paid launcher grants them. */
	@Test
	public void g_supplyDepotSellsItsCoinsThroughBilling() throws Exception {
		toScreen(MenuScreen.class, AniMenuScreen.class);
		run(() -> SupplyDepotManager.getInstance().onDealDamage(100000));
		long depot = onGame(() -> SupplyDepotManager.getInstance().getCoin());
		assertEquals(2000, depot);
		tap("btn_supply_depot");
		waitTop(SupplyDepotDialog.class);
		int coins = prop(1);
		tap("btn_buy");
		Thread.sleep(300);
		assertEquals(coins, prop(1));
		int id = onGame(() -> SupplyDepotManager.getInstance().getPurchaseId());
		run(() -> game.handleRechargePendingAction(id, "t4", "depot", "", "USD", ""));
		assertEquals(coins + depot, prop(1));
		assertEquals(1000, (long) onGame(() -> SupplyDepotManager.getInstance().getCoin()));
	}

	/** A purchase history naming a plane the save lacks: the menu's entry gives the plane back and opens the lost item dialog. */
	@Test
	public void h_lostPurchaseGivesThePlaneBack() throws Exception {
		toScreen(MenuScreen.class, AniMenuScreen.class);
		run(() -> {
			PurchaseHistoryManager.getInstance().onPurchaseMade(12); // plane 2's sku
			try {
				((boolean[]) ShopJobsTest.field(Configuration.settingData, "plane"))[2] = false;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			Configuration.settingData.setLostItemObtainedVersion(0);
			screen().end(MenuScreen.class);
		});
		waitFor("the lost item dialog", () -> onGame(() -> screen().getTopDialog() instanceof LostItemDialog), 20);
		assertTrue(onGame(() -> Configuration.settingData.checkPlaneOwned(2)));
	}

	private static int chests() throws Exception {
		return onGame(() -> ChestManager.getInstance().getChestCount(1) + ChestManager.getInstance().getChestCount(2)
				+ ChestManager.getInstance().getChestCount(3));
	}

	/** The sum of all props held. */
	private static int props() throws Exception {
		return onGame(() -> {
			// Energy (item 22) is a prize too, but it is kept by EnergyManager, not in props.
			int sum = EnergyManager.getInstance().getCurrentEnergy();
			for (int id = 1; id <= 100; id++) {
				sum += Configuration.settingData.getProp(id);
			}
			return sum;
		});
	}
}
