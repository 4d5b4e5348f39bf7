package com.brivolix.missionhints;

import com.badlogic.gdx.utils.Array;
import com.brivolix.config.mission.MissionPointItem;
import com.brivolix.loader.beans.MissionBean;
import com.brivolix.loader.beans.MissionDutyBean;
import com.brivolix.loader.beans.RewardBean;
import com.brivolix.managers.RewardsManager;
import com.brivolix.utils.Pair;

/**
 * One queued hint. A mission hint has missionBean set and missionDutyBean null. A duty hint has
 * missionDutyBean set and missionId -1.
 */
public class HintItem {
    public final boolean isMission;
    final int missionId;
    /**
     * Progress before and after the change. The display draws them as the old and new bar widths.
     */
    public final int from;
    public final int to;
    public final boolean finished; //NOTE: being finished is different from being claimed
    public final MissionBean missionBean;
    final MissionDutyBean missionDutyBean;
    /** Set instead of missionDutyBean for a duty of the config's mission points. */
    MissionPointItem missionPointItem;
    /** What claiming the hint granted; empty until it is claimed. */
    final Array<RewardsManager.Result> claimRewards = new Array<>();

    public HintItem(boolean isMission, int missionId, int from, int to, boolean finished, MissionBean missionBean, MissionDutyBean missionDutyBean) {
        this.isMission = isMission;
        this.missionId = missionId;
        this.from = from;
        this.to = to;
        this.finished = finished;
        this.missionBean = missionBean;
        this.missionDutyBean = missionDutyBean;
    }

    public static HintItem mission(MissionBean missionBean, int id, int from, int to, boolean finished) {
        return new HintItem(true, id, from, to, finished, missionBean, null);
    }

    public static HintItem duty(MissionDutyBean missionDutyBean, int from, int to, boolean finished) {
        return new HintItem(false, -1, from, to, finished, null, missionDutyBean);
    }

    /** claimed is not kept: only mission hints are claimed (MissionHintManager.claimItem). */
    public static HintItem duty(MissionPointItem point, int from, int to, boolean finished, boolean claimed) {
        HintItem item = new HintItem(false, -1, from, to, finished, null, null);
        item.missionPointItem = point;
        return item;
    }

    public Array<RewardsManager.Result> getClaimRewards() {
        return claimRewards;
    }

    public String getDescription() {
        return isMission ? missionBean.getDescription() : "Complete " + getTarget() + " daily missions";
    }

    public int getTarget() {
        if (isMission) return missionBean.getTarget();
        return missionPointItem != null ? missionPointItem.getTarget() : missionDutyBean.getTarget();
    }

    /** The reward group rows of a mission or a mission point; an old duty has none. */
    public Array<RewardBean> getRewardBeans() {
        if (isMission) return RewardsManager.getInstance().getRewardBean(missionBean.getRewardsId());
        return missionPointItem != null ? RewardsManager.getInstance().getRewardBean(missionPointItem.getRewardGroupId()) : new Array<RewardBean>();
    }

    /** Item ids and counts: what was granted once claimed, else what the hint offers. */
    public Pair<int[], int[]> getRewards() {
        Array<RewardsManager.Result> results = new Array<>(claimRewards);
        if (results.size == 0) {
            if (missionDutyBean != null) results.add(getReward());
            for (RewardBean bean : getRewardBeans()) results.add(new RewardsManager.Result(bean.getItemId(), bean.getMinNum()));
        }
        RewardsManager.ItemPair pair = RewardsManager.generateItemPairFromResult(results);
        return new Pair<>(pair.itemIds, pair.itemCounts);
    }

    /** The granted reward once claimed, else the first reward of the mission's group. */
    private RewardsManager.Result getReward() {
        if (claimRewards.size > 0) return claimRewards.first();
        if (missionDutyBean != null) return new RewardsManager.Result(missionDutyBean.getItem_id(), missionDutyBean.getItem_num());
        RewardBean bean = getRewardBeans().first();
        return new RewardsManager.Result(bean.getItemId(), bean.getMinNum());
    }

    public int getRewardItemId() {
        return getReward().itemId;
    }

    public int getRewardItemCount() {
        return getReward().count;
    }
}
