package com.brivolix.managers;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.brivolix.loader.RewardLoader;
import com.brivolix.loader.beans.RewardBean;

/**
 * Reward groups of the rewards table (rows sharing a group id).
 */
public class RewardsManager {
    private static RewardsManager instance;
    private final IntMap<Array<RewardBean>> groups = new IntMap<>();

    public static RewardsManager getInstance() {
        if (instance == null) {
            instance = new RewardsManager();
        }
        return instance;
    }

    public void setRewardBeans(RewardLoader.RewardBeans beans) {
        groups.clear();
        for (RewardBean bean : beans.values()) {
            Array<RewardBean> group = groups.get(bean.getGroupId());
            if (group == null) {
                group = new Array<>();
                groups.put(bean.getGroupId(), group);
            }
            group.add(bean);
        }
    }

    /** The rows of a group; empty for an unknown group. */
    public Array<RewardBean> getRewardBean(int groupId) {
        Array<RewardBean> group = groups.get(groupId);
        return group == null ? new Array<RewardBean>() : group;
    }

    /**
     * Rolls a group: rewardNum (of its first row) entries drawn by weight, each with a count
     * between the entry's minimum and maximum. With random false the first rewardNum entries are
     * taken with their minimum counts. Nothing is granted here: callers grant the results
     * (ItemObtainer).
     */
    public Array<Result> getReward(int groupId, boolean random) {
        Array<Result> results = new Array<>();
        Array<RewardBean> group = getRewardBean(groupId);
        if (group.size == 0) return results;
        int draws = Math.max(1, group.first().getRewardNum());
        for (int i = 0; i < draws; i++) {
            RewardBean bean = random ? draw(group) : group.get(Math.min(i, group.size - 1));
            int count = random ? MathUtils.random(bean.getMinNum(), Math.max(bean.getMinNum(), bean.getMaxNum())) : bean.getMinNum();
            results.add(new Result(bean.getItemId(), count));
        }
        return results;
    }

    private static RewardBean draw(Array<RewardBean> group) {
        int sum = 0;
        for (RewardBean bean : group) sum += Math.max(0, bean.getWeight());
        if (sum == 0) return group.first();
        int roll = MathUtils.random(sum - 1);
        for (RewardBean bean : group) {
            roll -= Math.max(0, bean.getWeight());
            if (roll < 0) return bean;
        }
        return group.peek();
    }

    public static ItemPair generateItemPairFromResult(Array<Result> results) {
        ItemPair pair = new ItemPair(results.size);
        for (int i = 0; i < results.size; i++) {
            pair.itemIds[i] = results.get(i).itemId;
            pair.itemCounts[i] = results.get(i).count;
        }
        return pair;
    }

    public static class Result {
        public final int itemId;
        public final int count;

        public Result(int itemId, int count) {
            this.itemId = itemId;
            this.count = count;
        }
    }

    public static class ItemPair {
        public final int[] itemIds;
        public final int[] itemCounts;

        ItemPair(int size) {
            itemIds = new int[size];
            itemCounts = new int[size];
        }
    }
}
