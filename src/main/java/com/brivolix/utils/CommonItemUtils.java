package com.brivolix.utils;

import com.badlogic.gdx.utils.IntArray;
import com.brivolix.assets.SettingData;

/**
 * Costs whose first item (the plane or drone specific pieces) may be made up with a common item.
 * Item ids and counts are parallel arrays.
 */
public class CommonItemUtils {

    /**
     * The items a cost takes from the player. When the first item falls short, all of it is used
     * and the common item pays the rest, listed right after it; other items are taken as they
     * are. Example: 30 pieces needed, 18 owned, gives pieces 18 and common item 12.
     */
    public static Pair<int[], int[]> getConsumedItem(int[] itemIds, int[] spends, int commonItemId, SettingData settingData) {
        int owned = settingData.getProp(itemIds[0]);
        if (owned >= spends[0]) {
            return new Pair<>(itemIds, spends);
        }
        int n = itemIds.length;
        int[] ids = new int[n + 1];
        int[] counts = new int[n + 1];
        ids[0] = itemIds[0];
        counts[0] = owned;
        ids[1] = commonItemId;
        counts[1] = spends[0] - owned;
        System.arraycopy(itemIds, 1, ids, 2, n - 1);
        System.arraycopy(spends, 1, counts, 2, n - 1);
        return new Pair<>(ids, counts);
    }

    /**
     * The items still missing, each with the amount the player must hold: the first item with its
     * need less the common items owned, when both together fall short, then every other short
     * item with its own spend.
     */
    public static Pair<int[], int[]> getNotEnoughHintItems(int[] itemIds, int[] spends, int commonItemId, SettingData settingData) {
        IntArray ids = new IntArray();
        IntArray counts = new IntArray();
        int common = settingData.getProp(commonItemId);
        if (settingData.getProp(itemIds[0]) + common < spends[0]) {
            ids.add(itemIds[0]);
            counts.add(spends[0] - common);
        }
        for (int i = 1; i < itemIds.length; i++) {
            if (!settingData.checkProp(itemIds[i], spends[i])) {
                ids.add(itemIds[i]);
                counts.add(spends[i]);
            }
        }
        return new Pair<>(ids.toArray(), counts.toArray());
    }
}
