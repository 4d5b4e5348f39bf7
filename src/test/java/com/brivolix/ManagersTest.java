/*
 * Checks the rules the game's singleton managers keep by calling them directly, mostly inside run
 * blocks, and asserting on Configuration.settingData, which every manager reads and writes. One
 * game is started for the whole class, and no method order is fixed. Nothing resets the save
 * between tests, so what one test spends, watches or buys stays in place for the others. The
 * daily-counters test moves the game's clock a day forward through WebTime. The daily ads test
 * goes through its dialog's watch button instead of the manager.
 */
package com.brivolix;

import static com.brivolix.GameHarness.click;
import static com.brivolix.GameHarness.onGame;
import static com.brivolix.GameHarness.run;
import static com.brivolix.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.assets.SettingData;
import com.brivolix.config.dailyads.DailyAdsItem;
import com.brivolix.dialogs.BaseDialog;
import com.brivolix.dialogs.DailyAdsRewardDialog;
import com.brivolix.loader.beans.DailyAdsRewardBean;
import com.brivolix.loader.beans.RewardBean;
import com.brivolix.managers.DailyAdsRewardManager;
import com.brivolix.managers.EnergyManager;
import com.brivolix.managers.GainEnergyManager;
import com.brivolix.managers.RewardsManager;
import com.brivolix.managers.SaleManager;
import com.brivolix.managers.ShowSaleManager;
import com.brivolix.managers.SpinManager;
import com.brivolix.managers.VIPManager;
import com.brivolix.managers.popups.PopupManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.WebTime;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the managers hold: daily resets and caps, energy, sales, pop-ups and VIP. */
public class ManagersTest {
	/**
	 * One day in milliseconds (24 × 60 × 60 × 1000 = 86,400,000), given to
	 * WebTime.setInitBonusTime so that the next checkTimeEvent sees the following day.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private static GalaxyAttackGame game;

	@BeforeClass
	public static void startGame() throws Exception {
		// The tests reach this game's state through the managers' getInstance singletons and
		// Configuration.settingData rather than through this field.
		game = GameHarness.start();
	}

	private static SettingData data() {
		// Read on each call, so it always returns whatever settings object Configuration holds at
		// that moment.
		return Configuration.settingData;
	}

	@Test
	public void dailyCountersHoldForTheDayAndANewDayResetsThem() throws Exception {
		run(() -> {
			SpinManager spin = SpinManager.getInstance();
			DailyAdsRewardManager ads = DailyAdsRewardManager.getInstance();
			GainEnergyManager energy = GainEnergyManager.getInstance();
			VIPManager vip = VIPManager.getInstance();
			// The big spin's type is the one whose free spin is used and then expected back.
			int spinType = spin.getBigSpinType();
			// Recorded so the check after the day change can prove the sign-in day moved on by
			// exactly one.
			int rewardDay = data().getCurrentDailyRewardDay();
			DailyAdsItem coinAd = ads.getDailyAdsItem(Assets.instance.gameConfig.getDailyAdsConfig().getCoinAdId());
			// the first start began day one: the sign-in reward, the free spin and the coin ad wait
			assertTrue(data().isDailyReward());
			assertTrue(spin.isFreeSpinAvailable(spinType));
			// Read before claiming, so the same level's reward is checked as spent and later as
			// claimable again.
			int vipLevel = vip.getVIPLevel();
			assertTrue(ads.isWatchable(coinAd));

			// use up today's share, as the sign-in dialog, the spin, the ads and the VIP page do
			data().setDailyReward(false);
			spin.freeSpin(spinType);
			vip.claimReward(vipLevel);
			// Watches the coin ad exactly its daily number of times. Each watch must return one
			// result per entry of its reward group, and every result's item must be in the ad's
			// reward list.
			for (int i = 0; i < coinAd.getDailyTimes(); i++) {
				Array<DailyAdsRewardManager.Result> results = ads.onAdWatched(coinAd);
				assertEquals(RewardsManager.getInstance().getReward(coinAd.getRewardGroupId(), false).size, results.size);
				Array<RewardBean> group = ads.getRewardsList(coinAd);
				for (DailyAdsRewardManager.Result result : results) {
					assertTrue(containsItem(group, result.itemId));
				}
			}
			// One watch past the cap returns null, not an empty array.
			assertNull("over the daily cap", ads.onAdWatched(coinAd));
			assertEquals(coinAd.getDailyTimes(), ads.getTodayWatchedCount(coinAd.getId()));
			// The challenge is watched through the id overload of onAdWatched, so it has a nonzero
			// count to be reset.
			int challenge = challengeId(ads);
			ads.onAdWatched(challenge);
			assertTrue(ads.getTodayWatchedCount(challenge) > 0);
			// Drains the ad energy purchases so the new day can be seen to restore them. The one
			// diamond purchase gives the diamond count something to reset to 0.
			while (energy.isAdPurchaseAvailable()) {
				energy.onUserPurchaseAd();
			}
			energy.onUserPurchaseDiamond();

			// a new screen checks the day: the same day changes nothing
			WebTime.checkTimeEvent();
			assertFalse(data().isDailyReward());
			assertFalse(spin.isFreeSpinAvailable(spinType));
			assertFalse(vip.isRewardClaimable(vipLevel));
			assertFalse(ads.isWatchable(coinAd));

			// the next day everything daily is back, and the sign-in day moves on by one
			WebTime.setInitBonusTime(DAY);
			// A second checkTimeEvent, now with the clock a day ahead, is what triggers the daily
			// reset checked below.
			WebTime.checkTimeEvent();
			assertTrue(data().isDailyReward());
			assertEquals(rewardDay + 1, data().getCurrentDailyRewardDay());
			assertTrue(spin.isFreeSpinAvailable(spinType));
			assertTrue(vip.isRewardClaimable(vipLevel));
			assertEquals(0, ads.getTodayWatchedCount(coinAd.getId()));
			assertEquals(0, ads.getTodayWatchedCount(challenge));
			assertTrue(energy.isAdPurchaseAvailable());
			assertEquals(0, energy.getDiamondPurchasesTime());
		});
	}

	/**
	 * Linear scan by item id. An empty group returns false.
	 */
	private static boolean containsItem(Array<RewardBean> group, int itemId) {
		for (RewardBean bean : group) {
			if (bean.getItemId() == itemId) {
				return true;
			}
		}
		return false;
	}

	/** A daily ads challenge the ads dialog counts per day (type normal). */
	private static int challengeId(DailyAdsRewardManager ads) {
		// Takes the first bean of type normal in the map's iteration order. When there is none it
		// throws AssertionError, so a test using it fails with that message instead of a wrong id.
		for (DailyAdsRewardBean bean : ads.getDailyAdsRewardBeans().values()) {
			if (bean.getType() == DailyAdsRewardManager.TYPE_NORMAL) {
				return bean.getId();
			}
		}
		throw new AssertionError("no normal daily ads challenge");
	}

	@Test
	public void theDailyAdsChallengeGrantsItsRewardPerWatchUpToTheDailyCap() throws Exception {
		// The challenge test goes through the dialog's watch button and checks the granted prop
		// after each watch.
		int id = onGame(() -> challengeId(DailyAdsRewardManager.getInstance()));
		DailyAdsRewardBean bean = onGame(() -> Assets.instance.dailyAdsRewardBeans.get(id));
		// Opens the dialog on the current screen from its layout file, as the game does. Its
		// actors are then found through the dialog's private group.
		BaseDialog dialog = onGame(() -> ((BaseScreen) game.getScreen()).showDialog("cocos/dialogs/dailyAdsRewardDialog.json", DailyAdsRewardDialog.class));
		Actor watch = onGame(() -> ((Group) group(dialog).findActor("item_" + id)).findActor("btn_watch"));
		// Only the first item of the challenge and its first amount are checked.
		int item = bean.getItemIds()[0];
		int before = onGame(() -> data().getProp(item));
		// The count may already be nonzero if another test watched this challenge today, so the
		// loop starts from it.
		int watched = onGame(() -> DailyAdsRewardManager.getInstance().getTodayWatchedCount(id));
		for (int i = watched; i < bean.getDailyTimes(); i++) {
			// Integer division grants the amount once per rewardNeededTimes watches made in this
			// test. For example, with needed 2, amount 5 and watched 0: i=0 gives 1/2×5 = 0, i=1
			// gives 2/2×5 = 5, and i=2 gives 3/2×5 = 5.
			int expected = before + (i - watched + 1) / bean.getRewardNeededTimes() * bean.getItemNums()[0];
			int count = i + 1;
			// Keeps clicks more than 500 ms apart, the window in which PlatformJobsTest shows a
			// new video ad is refused.
			Thread.sleep(600);
			click(watch);
			waitFor("watch " + count, () -> onGame(() -> DailyAdsRewardManager.getInstance().getTodayWatchedCount(id)) == count, 10);
			assertEquals(expected, (int) onGame(() -> data().getProp(item)));
		}
		// at the cap the button shows no more ads
		Thread.sleep(600);
		click(watch);
		Thread.sleep(300);
		// The click at the cap leaves the count at dailyTimes.
		assertEquals(bean.getDailyTimes(), (int) onGame(() -> DailyAdsRewardManager.getInstance().getTodayWatchedCount(id)));
		run(dialog::close);
	}

	private static Group group(BaseDialog dialog) throws Exception {
		// BaseDialog keeps its root actor group in a private field, so it is read by reflection.
		java.lang.reflect.Field field = BaseDialog.class.getDeclaredField("group");
		field.setAccessible(true);
		return (Group) field.get(dialog);
	}

	@Test
	public void energyIsSpentOnlyWhenThereIsEnoughRegainsToItsMaximumAndIsFreeWhileUnlimited() throws Exception {
		run(() -> {
			EnergyManager energy = EnergyManager.getInstance();
			// Energy regained over time stops at this maximum. Energy added by increaseEnergy can
			// go above it.
			int max = energy.getMaxRegainEnergy();
			assertEquals("a new player is full", max, energy.getCurrentEnergy());
			// Asking for more than is held returns false and leaves the energy unchanged.
			assertFalse(energy.decreaseEnergy(max + 1));
			assertEquals(max, energy.getCurrentEnergy());
			assertTrue(energy.decreaseEnergy(max));
			assertEquals(0, energy.getCurrentEnergy());
			// From 0, more than max − 1 regain periods must remain. With max 5, that is more than
			// 4 durations.
			assertTrue(energy.getNextFullRemainingTime() > (max - 1) * energy.getEnergyDuration());
			// two regain periods pass
			data().getEnergyManagerData().storedTimestamp -= 2 * energy.getEnergyDuration();
			// Energy is worked out from the stored timestamp on each read, so moving it back two
			// durations reads as 2.
			assertEquals(2, energy.getCurrentEnergy());
			// far more time never passes the maximum; bought energy does
			data().getEnergyManagerData().storedTimestamp -= (max + 5) * energy.getEnergyDuration();
			assertEquals(max, energy.getCurrentEnergy());
			assertTrue(energy.isFull());
			// Bought energy is added on top of a full bar: max + 3.
			energy.increaseEnergy(3);
			assertEquals(max + 3, energy.getCurrentEnergy());
			energy.startUnlimitedEnergy();
			assertTrue(energy.getUnlimitedEnergyLeftTime() > 0);
			// While unlimited energy runs, a spend larger than the current amount still succeeds
			// and takes nothing.
			assertTrue(energy.decreaseEnergy(max + 3));
			assertEquals(max + 3, energy.getCurrentEnergy());
		});
	}

	@Test
	public void aSaleRunsUntilItIsBoughtAndALockedSaleWaitsForItsStage() throws Exception {
		run(() -> {
			SaleManager sales = SaleManager.getInstance();
			// Sets up the sale icon choice that getMenuScreenSaleIconType reads just after.
			ShowSaleManager.getInstance().onMenuScreenInited();
			// the starter sale (no unlock stage) runs; the one behind stage 1003 does not
			int starter = ShowSaleManager.getInstance().getMenuScreenSaleIconType();
			assertEquals(0, starter);
			int saleId = sales.getCurrentSaleId(starter);
			assertTrue(sales.getRemainingMillisecond(starter) > 0);
			assertFalse(sales.isSaleRunning(1));
			// Refused because a sale of this type is already running.
			assertFalse("one sale of a type at a time", sales.tryStartSale(starter));

			// paid: its items are granted, ads go, and the sale ends for good
			int coins = data().getProp(1);
			// Reports a completed payment for the sale id as the platform would. The sale's first
			// item is prop 1, which the coin count before the payment is compared against.
			game.handleRechargePendingAction(saleId, "t", "sale", "", "USD", "");
			int[] items = Assets.instance.saleBeans.get(saleId).getItemId();
			assertEquals(1, items[0]);
			assertEquals(coins + Assets.instance.saleBeans.get(saleId).getItemNum()[0], data().getProp(1));
			assertTrue(data().isAdFree());
			assertFalse(sales.isSaleRunning(starter));
			// -1 is what both calls return when no sale is left to show.
			assertEquals(-1, ShowSaleManager.getInstance().onDailyRewardClaimed());
			assertEquals(-1, ShowSaleManager.getInstance().getMenuScreenSaleIconType());
		});
	}

	@Test
	public void aTimedSaleEndsWhenItsHoursPass() throws Exception {
		run(() -> {
			SaleManager sales = SaleManager.getInstance();
			int type = Assets.instance.saleBeans.get(202).getType();
			// Passing stage 1003 unlocks the sale type that depends on it, so tryStartSale can
			// succeed.
			data().passLevel(1003, false, false);
			assertTrue(sales.tryStartSale(type));
			assertTrue(sales.isSaleRunning(type));
			// Moves the start back by the sale's whole duration in hours × 3,600,000 ms. A 24-hour
			// sale moves back 86,400,000 ms, which puts it exactly at its end.
			data().getSaleStartTime()[type] -= Assets.instance.saleBeans.get(202).getDuration() * 3600000L;
			assertFalse(sales.isSaleRunning(type));
		});
	}

	@Test
	public void aPopupStartsOnItsTriggerOnceADayAndNeverAfterItIsBought() throws Exception {
		run(() -> {
			PopupManager popups = PopupManager.getInstance();
			// the home screen's entry chain asks once per home screen start
			popups.onHomeScreenStarted();
			// onHomeScreenStarted has to come first. The first ask after it yields one pop-up, and
			// a second ask in the same start yields none.
			IntArray home = popups.onHomeScreenShowDialog();
			assertEquals(1, home.size);
			assertEquals(0, popups.onHomeScreenShowDialog().size);
			IntArray market = popups.onEnterMarket();
			assertEquals(1, market.size);
			int id = market.first();
			assertTrue(popups.getCurrentAvailablePopups().contains(id));
			assertEquals("not again while it runs", 0, popups.onEnterMarket().size);
			// Buying removes only that pop-up. The home screen's pop-up stays available.
			popups.onPurchased(id);
			assertFalse(popups.getCurrentAvailablePopups().contains(id));
			assertTrue(popups.getCurrentAvailablePopups().contains(home.first()));
			// a bought pop-up stays bought on later days
			data().getPopupData().popupStartTime.put(id, 1L);
			// A start time of 1 ms puts the start as far back as possible, yet after a new day the
			// bought pop-up is still not offered.
			popups.onNewDayBegun();
			assertEquals(0, popups.onEnterMarket().size);
		});
	}
}
