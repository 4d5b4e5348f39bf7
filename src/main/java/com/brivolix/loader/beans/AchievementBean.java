package com.brivolix.loader.beans;

/**
 * One achievement level: reaching target_num of target_type grants item_num of item_id. Fields are
 * CSV columns of the same name.
 */
public class AchievementBean {
    int id, achieve_type, target_type, target_num, item_id, item_num, unexport;
    String name, description;

    public int getId() {
        return id;
    }

    public int getAchieve_type() {
        return achieve_type;
    }

    public int getTarget_type() {
        return target_type;
    }

    public int getTarget_num() {
        return target_num;
    }

    public int getItem_id() {
        return item_id;
    }

    public int getItem_num() {
        return item_num;
    }

    public int getUnexport() {
        return unexport;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
