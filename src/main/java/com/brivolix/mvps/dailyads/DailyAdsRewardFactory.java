/*
 * Builds the daily ad reward view and its presenter, injecting the shared singleton managers and
 * global setting data. It links the two before returning the view. Because setupDependency runs
 * first, the view can reach its presenter as soon as the caller holds it.
 */
package com.brivolix.mvps.dailyads;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.assets.Configuration;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.DailyAdsRewardManager;
import com.brivolix.managers.RewardVideoManager;
import com.brivolix.managers.ShopAdManager;

public class DailyAdsRewardFactory {
  public DailyAdsRewardView create(Group group, DailyAdsRewardView.Adapter adapter) {
    DailyAdsRewardView view =  new DailyAdsRewardView(group, adapter);
    DailyAdsRewardPresenter presenter = new DailyAdsRewardPresenter(
        view,
        RewardVideoManager.getInstance(),
        DailyAdsRewardManager.getInstance(),
        Configuration.settingData,
        DDNAManager.getInstance(),
        ShopAdManager.getInstance());
    presenter.setupDependency();
    return view;
  }
}
