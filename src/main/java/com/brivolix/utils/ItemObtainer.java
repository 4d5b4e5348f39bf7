package com.brivolix.utils;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.brivolix.assets.Assets;
import com.brivolix.assets.SettingData;
import com.brivolix.constants.Constant;
import com.brivolix.loader.beans.RewardBean;
import com.brivolix.loader.beans.SpaceshipUnlockBean;
import com.brivolix.managers.RewardsManager;

/**
 * Grants items to the player. Item ids 10000 to 20000 are planes (10003 is plane 3); two random
 * items turn into concrete pieces when granted: RANDOM_PLANE_PIECES into the pieces of random
 * planes, RANDOM_DRONE_PIECES into those of random drones. Everything else is a prop.
 */
public class ItemObtainer {
    public static final int RANDOM_PLANE_PIECES = 94;
    public static final int RANDOM_DRONE_PIECES = 95;

    /** A granted item and count. */
    public static class Result {
        public final int id;
        public int count;

        public Result(int id, int count) {
            this.id = id;
            this.count = count;
        }
    }

    public static boolean isRandomItem(int itemId) {
        return itemId == RANDOM_PLANE_PIECES || itemId == RANDOM_DRONE_PIECES;
    }

    private static boolean isPlaneItem(int itemId) {
        return itemId >= 10000 && itemId <= 20000;
    }

    /**
     * Splits count random pieces over at most maxKinds different concrete items, each getting at
     * least one.
     */
    public static Array<Result> getRandomItemSpread(int itemId, int count, int maxKinds) {
        IntArray pool = new IntArray();
        if (itemId == RANDOM_PLANE_PIECES) {
            for (SpaceshipUnlockBean bean : Assets.instance.spaceshipUnlockBeans.values()) {
                pool.add(bean.getPiecesPropId());
            }
        } else {
            for (int droneId = 1; droneId <= Constant.DRONE_NUM; droneId++) {
                // The first unlock item is the drone's pieces; a negative id marks a video drone.
                int piecesId = Assets.instance.droneUnlockBeans.get(droneId).getItem_id1()[0];
                if (piecesId >= 0) {
                    pool.add(piecesId);
                }
            }
        }
        pool.shuffle();
        int kinds = Math.min(Math.min(maxKinds, count), pool.size);
        Array<Result> results = new Array<>();
        for (int i = 0; i < kinds; i++) {
            results.add(new Result(pool.get(i), 1));
        }
        for (int left = count - kinds; left > 0; left--) {
            results.get(MathUtils.random(kinds - 1)).count++;
        }
        return results;
    }

    /**
     * A plane is not obtainable when it is owned already, or when it is past the third and the
     * extra asset package is not loaded.
     */
    public static boolean isNotObtainable(int itemId, SettingData settingData) {
        if (!isPlaneItem(itemId)) {
            return false;
        }
        int planeId = itemId - 10000;
        return settingData.checkPlaneOwned(planeId) || (planeId > 3 && !Assets.instance.isExAssetsLoaded());
    }

    public static boolean isRewardBeansObtainable(Array<RewardBean> rewardBeans, SettingData settingData) {
        for (RewardBean bean : rewardBeans) {
            if (isNotObtainable(bean.getItemId(), settingData)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Grants the item and returns what was granted: a random item becomes one concrete piece item
     * with the whole count; a plane is unlocked, whatever the count.
     */
    public static Result obtainItem(int itemId, int count, SettingData settingData) {
        if (isRandomItem(itemId)) {
            Result result = getRandomItemSpread(itemId, count, 1).first();
            settingData.addProp(result.id, result.count);
            return result;
        }
        if (isPlaneItem(itemId)) {
            settingData.obtainPlane(itemId - 10000);
        } else {
            settingData.addProp(itemId, count);
        }
        return new Result(itemId, count);
    }

    public static void obtainRewardResults(Array<RewardsManager.Result> results, SettingData settingData) {
        for (RewardsManager.Result result : results) {
            obtainItem(result.itemId, result.count, settingData);
        }
    }
}
