/*
 * Runs the daily ad reward panel. It loads reward beans from the daily ad reward manager, renders
 * each one as a normal ad reward (type 1) or a shop borrow item (type 2), and launches a video ad
 * through the view on click. A small state machine (inited, started, waiting for an ad) lets
 * clicks act only after start and while no ad is pending. It also accepts a watched-ad result only
 * while an ad is pending. act refreshes button enablement and cooldowns each time it is called.
 */
package com.brivolix.mvps.dailyads;

import com.brivolix.PendingAction;
import com.brivolix.assets.SettingData;
import com.brivolix.loader.DailyAdsRewardLoader;
import com.brivolix.loader.beans.DailyAdsRewardBean;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.DailyAdsRewardManager;
import com.brivolix.managers.RewardVideoManager;
import com.brivolix.managers.ShopAdManager;

public class DailyAdsRewardPresenter implements DailyAdsRewardContracts.Presenter {
  private final DailyAdsRewardContracts.View view;
  /**
   * This stays null until start loads it. act iterates it without a check, so start must run
   * before the first act.
   */
  private DailyAdsRewardLoader.DailyAdsRewardBeans beans;

  private final DailyAdsRewardManager dailyAdsRewardManager;
  private final RewardVideoManager rewardVideoManager;
  private final SettingData settingData;
  private final DDNAManager ddnaManager;
  private final ShopAdManager shopAdManager;

  /**
   * Clicks need STATE_STARTED and ad results need STATE_WAITING_AD, so STATE_INITED blocks both
   * until start.
   */
  private int state;
  private static final int STATE_WAITING_AD = 1;
  private static final int STATE_STARTED = 0;
  private static final int STATE_INITED = -1;
  /**
   * Holds the id of the bean whose ad is showing; onAdWatched reads it back to find the bean to
   * reward.
   */
  private int pendingId;

  DailyAdsRewardPresenter(DailyAdsRewardContracts.View view,
                          RewardVideoManager rewardVideoManager,
                          DailyAdsRewardManager dailyAdsRewardManager,
                          SettingData settingData,
                          DDNAManager ddnaManager,
                          ShopAdManager shopAdManager) {
    this.dailyAdsRewardManager = dailyAdsRewardManager;
    this.rewardVideoManager = rewardVideoManager;
    this.settingData = settingData;
    this.ddnaManager = ddnaManager;
    this.shopAdManager = shopAdManager;
    this.view = view;
    this.state = STATE_INITED;
  }

  public void setupDependency() {
    view.setPresenter(this);
  }


  @Override
  public void start() {
    state = STATE_STARTED;
    beans = dailyAdsRewardManager.getDailyAdsRewardBeans();
    setupItems();
  }

  // bean type 1: normal ad reward, type 2: shop borrow
  protected void setupItems() {
    // Bean types other than 1 and 2 are ignored, here and in click, ad and frame handling.
    for (DailyAdsRewardBean bean : beans.values()) {
      switch (bean.getType()) {
        case 1:
          setupNormalItem(bean);
          break;
        case 2:
          setupShopBorrowItem(bean);
          break;
        default:
          break;
      }
    }
  }

  private void setupNormalItem(DailyAdsRewardBean bean) {
    int id = bean.getId();
    //setCountLabel
    view.setCountLabel(id, bean.getItemNums()[0]);

    //setRemaining
    view.setRemaining(id ,
        dailyAdsRewardManager.getTodayWatchedCount(id),
        bean.getDailyTimes());

    int needed = bean.getRewardNeededTimes();
    int progress = dailyAdsRewardManager.getWatchedProgress(id);
    // The progress bar shows only when a reward needs more than one watch. For example, needed 3
    // with 1 watched shows 1 of 3, while needed 1 hides the bar.
    boolean visible = needed > 1;
    view.setProgress(id, visible, progress, needed);

    view.setCD(id, false, 0);
  }

  private void setupShopBorrowItem(DailyAdsRewardBean bean) {
    int count = shopAdManager.getRewardCount();

    int id = bean.getId();
    view.setCountLabel(id, count);
    // Shop borrow items never show progress. Their remaining count comes from the reward video
    // manager's counters for argument 3, not from the daily ad manager.
    view.setProgress(id, false, 1, 1);

    int times = rewardVideoManager.getRewardAdTodayShowedTimes(3);
    view.setRemaining(id, times, rewardVideoManager.getRewardAdTimeLimit(3));
  }

  @Override
  public void onButtonClicked(int id) {
    // Clicks are ignored before start and while an ad is pending, so a second tap cannot launch a
    // second ad.
    if (state != STATE_STARTED) {
      return;
    }

    DailyAdsRewardBean bean = beans.get(id);
    switch (bean.getType()) {
      case 1:
        onNormalButtonClicked(bean);
        break;
      case 2:
        onShopBorrowClicked(bean);
        break;
      default:
        break;
    }
  }

  private void onShopBorrowClicked(DailyAdsRewardBean bean) {
    if (!rewardVideoManager.isVideoAdReady()) {
      return;
    }

    if (!shopAdManager.canWatch()) {
      return;
    }

    showVideoAd(PendingAction.shop201, bean.getId());
  }

  private void onNormalButtonClicked(DailyAdsRewardBean bean) {
    if (!rewardVideoManager.isVideoAdReady()) {
      return;
    }

    int watched = dailyAdsRewardManager.getTodayWatchedCount(bean.getId());
    // Once today's watch count reaches the bean's daily limit, for example 5 of 5, the click does
    // nothing.
    if (watched >= bean.getDailyTimes()) {
      return;
    }

    PendingAction action = getPendingAction(bean);
    showVideoAd(action, bean.getId());
  }

  private PendingAction getPendingAction(DailyAdsRewardBean bean) {
    switch (bean.getId()) {
      case 2: return PendingAction.adsDiamondPaper;
      case 3: return PendingAction.adsSmallChest;
      case 4: return PendingAction.adsMiddleChest;
      default:
        break;
    }
    // Only bean ids 2, 3 and 4 have a normal-ad action; any other normal bean id ends in an
    // AssertionError.
    throw new AssertionError();
  }

  private void showVideoAd(PendingAction pendingAction, int pendingId) {
    this.pendingId = pendingId;
    // The id and state are set before the view shows the ad, so they are already in place when the
    // watched callback arrives.
    state = STATE_WAITING_AD;
    view.showVideoAd(pendingAction);
  }

  @Override
  public void onAdWatched(PendingAction action) {
    if (state != STATE_WAITING_AD) {
      return;
    }

    // State goes back to started before the reward is handled, so the panel accepts clicks again
    // even if the reward is then dropped.
    state = STATE_STARTED;

    DailyAdsRewardBean bean = beans.get(pendingId);
    switch (bean.getType()) {
      case 1:
        handleNormalAdWatched(bean, action);
        break;
      case 2:
        handleShopBorrowAdWatched(bean, action);
        break;
      default:
        break;
    }
  }

  private void handleShopBorrowAdWatched(DailyAdsRewardBean bean, PendingAction action) {
    // A callback carrying a different action than the one launched grants nothing.
    if (action != PendingAction.shop201) {
      return;
    }

    int count = ShopAdManager.getInstance().onAdWatched();
    view.showItemObtainAnimation(bean.getId(), 1, count);
    view.updateScreen();

    // Re-rendering after the reward picks up the new counts.
    setupItems();
  }

  private void handleNormalAdWatched(DailyAdsRewardBean bean, PendingAction action) {
    if (getPendingAction(bean) != action) {
      return;
    }

    DailyAdsRewardManager.Result result = dailyAdsRewardManager.onAdWatched(bean.getId());
    // A null result grants nothing and skips the animation, but items are still re-rendered.
    // Otherwise the item is added to setting data, reported with the ads-challenge reason and
    // animated from the bean's slot.
    if (result != null) {
      settingData.addProp(result.itemId, result.itemNum);
      ddnaManager.onItemGet(result.itemId, result.itemNum, DDNAManager.GAIN_ITEM_REASON_ADS_CHALLENGE);
      view.showItemObtainAnimation(bean.getId(), result.itemId, result.itemNum);
      view.updateScreen();
    }

    setupItems();
  }

  @Override
  public void onAdSkipped(PendingAction action) {
    // Unlike onAdWatched, this resets the state whatever the current state is, even before start.
    state = STATE_STARTED;
  }

  @Override
  public void act(float delta) {
    for (DailyAdsRewardBean bean : beans.values()) {
      switch (bean.getType()) {
        case 1:
          updateNormalItem(bean);
          break;
        case 2:
          updateShopBorrowItem(bean);
          break;
        default:
          break;
      }
    }
  }

  private void updateShopBorrowItem(DailyAdsRewardBean bean) {
    int id = bean.getId();
    long cd = shopAdManager.getRemainingCD();
    // Only a negative remaining cooldown counts as expired, so a value of 0 still counts as
    // running.
    boolean cdExpire = cd < 0;
    boolean todayAdsReady = rewardVideoManager.canShowRewardAd(3);
    // The countdown is shown only while the cooldown runs and the ad allowance for argument 3
    // still permits an ad; otherwise it is hidden.
    if (!cdExpire && todayAdsReady) {
      view.setCD(id, true, cd);
    } else {
      view.setCD(id, false, 0);
    }

    // The button is enabled only when all three hold: allowance left, cooldown expired and a video
    // ad loaded.
    boolean enabled = todayAdsReady
        && cdExpire
        && rewardVideoManager.isVideoAdReady();
    view.setButtonState(id, enabled);
  }

  private void updateNormalItem(DailyAdsRewardBean bean) {
    int id = bean.getId();
    // The button is enabled while today's watches are below the daily limit and an ad is loaded;
    // normal items never show a cooldown.
    boolean watchedInLimit = dailyAdsRewardManager.getTodayWatchedCount(id)
        < bean.getDailyTimes();
    view.setButtonState(id, watchedInLimit && rewardVideoManager.isVideoAdReady());
    view.setCD(id, false, 0);
  }
}
