package com.brivolix.loader.beans;

/**
 * A daily mission: reaching target of mission_type grants reward group rewardsId; vipX holds its
 * pick weight per VIP level (columns vip0 to vip10). Fields are CSV columns of the same name.
 */
public class MissionBean {
    int id, mission_type, target, pre_id, maxLevel, rewardsId;
    int[] vipX;
    String description;

    public int getId() {
        return id;
    }

    public int getMission_type() {
        return mission_type;
    }

    public int getTarget() {
        return target;
    }

    public int getPre_id() {
        return pre_id;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getRewardsId() {
        return rewardsId;
    }

    public int getVipX(int vip) {
        return vipX[vip];
    }

    public String getDescription() {
        return description;
    }
}
