package com.brivolix.missionhints;

import com.brivolix.loader.beans.MissionBean;
import com.brivolix.loader.beans.MissionDutyBean;

/**
 * One queued hint. A mission hint has missionBean set and missionDutyBean null. A duty hint has
 * missionDutyBean set and missionId -1.
 */
class HintItem {
    final boolean isMission;
    final int missionId;
    /**
     * Progress before and after the change. The display draws them as the old and new bar widths.
     */
    final int from;
    final int to;
    final boolean finished; //NOTE: being finished is different from being claimed
    final MissionBean missionBean;
    final MissionDutyBean missionDutyBean;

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
}
