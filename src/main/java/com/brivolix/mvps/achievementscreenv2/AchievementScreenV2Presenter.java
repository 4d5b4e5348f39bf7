/*
 * Builds achievement rows from saved progress and grants their rewards. onScreenUpdated rebuilds
 * and sorts the whole list, then pushes it and the unclaimed count to the view. onClaimClicked and
 * onGoClicked take indexes into that sorted list, so they match only the list the view last got. A
 * claim writes the finished flag and the item to settingData, then rebuilds.
 */
package com.brivolix.mvps.achievementscreenv2;

import com.badlogic.gdx.utils.Array;
import com.brivolix.assets.Assets;
import com.brivolix.assets.SettingData;
import com.brivolix.constants.Constant;
import com.brivolix.loader.beans.AchievementBean;
import com.brivolix.managers.DDNAManager;

/**
 * Achievements, by the rules of the first mission screen: each shows its first unclaimed level
 * (bean id * 100 + level); a reached level is claimed once for its item. Claimable rows come
 * first, then the others by progress, then the finished ones.
 */
class AchievementScreenV2Presenter implements AchievementScreenV2Contracts.Presenter {
    private final AchievementScreenV2Contracts.View view;
    private final SettingData settingData;
    private final DDNAManager ddnaManager;
    private final Array<AchievementScreenV2Contracts.Item> items = new Array<>();

    AchievementScreenV2Presenter(AchievementScreenV2Contracts.View view, SettingData settingData, DDNAManager ddnaManager) {
        this.view = view;
        this.settingData = settingData;
        this.ddnaManager = ddnaManager;
    }

    /**
     * Must run before start, since the view forwards clicks and onScreenUpdated to the presenter
     * it holds.
     */
    void setupDependency() {
        view.setPresenter(this);
    }

    @Override
    public void start() {
        onScreenUpdated();
    }

    @Override
    public void onScreenUpdated() {
        items.clear();
        for (int id = 1; id <= Constant.ACHIEVEMENT_NUM; id++) {
            // If every level is finished, the loop never breaks and the max level stays, which
            // then shows as claimed.
            int level = Constant.ACHIEVEMENT_MAX_LEVEL;
            for (int i = 1; i <= Constant.ACHIEVEMENT_MAX_LEVEL; i++) {
                if (!settingData.getAchievementFinished(id, i)) {
                    level = i;
                    break;
                }
            }
            // Bean ids pack achievement and level: achievement 3 at level 2 looks up 302. A
            // missing bean drops the row instead of failing.
            AchievementBean bean = Assets.instance.achievementBeans.get(id * 100 + level);
            if (bean == null) continue;
            AchievementScreenV2Contracts.Item item = new AchievementScreenV2Contracts.Item();
            item.id = id;
            item.level = level;
            item.bean = bean;
            // Target type 1 is a pass check on the stage number held in target_num, so the bar
            // reads 0/1. Other types cap the running total at the target, so 15 against 10 shows
            // 10/10.
            if (bean.getTarget_type() == 1) {
                item.target = 1;
                item.progress = settingData.checkPass(bean.getTarget_num()) ? 1 : 0;
            } else {
                item.target = bean.getTarget_num();
                item.progress = Math.min(settingData.getTotalGameObtain(bean.getAchieve_type()), item.target);
            }
            if (settingData.getAchievementFinished(id, level)) {
                item.state = AchievementScreenV2Contracts.STATE_CLAIMED;
            } else {
                item.state = item.progress >= item.target ? AchievementScreenV2Contracts.STATE_CLAIMABLE
                        : AchievementScreenV2Contracts.STATE_IN_PROGRESS;
            }
            items.add(item);
        }
        // Same state falls back to higher progress ratio first: 8/10 (0.8) sorts before 3/5 (0.6).
        items.sort((a, b) -> a.state != b.state ? a.state - b.state
                : Float.compare((float) b.progress / b.target, (float) a.progress / a.target));
        view.setItems(items);
        view.setUnclaimedCount(settingData.getUnclaimedAchievementsCount());
    }

    /** Grants the level's item once; the level is then finished and the next one shows. */
    @Override
    public void onClaimClicked(int index) {
        AchievementScreenV2Contracts.Item item = items.get(index);
        // Rejects rows that are not claimable, and levels the saved data already marks finished.
        if (item.state != AchievementScreenV2Contracts.STATE_CLAIMABLE || settingData.getAchievementFinished(item.id, item.level)) {
            return;
        }
        // Marking the level finished makes the next rebuild show this achievement's following
        // level.
        settingData.setAchievementFinished(item.id, item.level, true);
        settingData.addProp(item.bean.getItem_id(), item.bean.getItem_num());
        ddnaManager.onItemGet(item.bean.getItem_id(), item.bean.getItem_num(), DDNAManager.GAIN_ITEM_REASON_ACHIEVEMENT);
        view.showItemFly(index, item.bean.getItem_id(), item.bean.getItem_num());
        // The fly animation above used the row at index before this rebuild reorders the list.
        onScreenUpdated();
        view.updateScreen();
    }

    @Override
    public void onGoClicked(int index) {
        AchievementScreenV2Contracts.Item item = items.get(index);
        // For target type 1 this passes a stage number rather than a count.
        view.jumpTo(item.id, item.bean.getTarget_num());
    }
}
