/*
 * Holds one chest's configuration as plain fields that only getters expose. The array getters hand
 * back the stored arrays themselves, so a caller that changes one changes the bean for every later
 * reader.
 */
package com.brivolix.loader.beans;

public class ChestBean {
    int id, prop_id;
    int price;
    int[] reward_group_ids, pity_reward_group_ids;

    /**
     * The pity fields and the free chest level id carry no logic here; anything built on them
     * lives with whoever reads them.
     */
    int pity_item_id;
    int pity_trigger_count;
    int free_chest_level_id;

    public int getId() {
        return id;
    }

    public int getPrice() {
        return price;
    }

    public int[] getRewardGroupIds() {
        return reward_group_ids;
    }

    public int[] getPityRewardGroupIds() {
        return pity_reward_group_ids;
    }

    public int getPityItemId() {
        return pity_item_id;
    }

    public int getPityTriggerCount() {
        return pity_trigger_count;
    }

    public int getFreeChestLevelId() {
        return free_chest_level_id;
    }

    public int getPropId() {
        return prop_id;
    }
}
