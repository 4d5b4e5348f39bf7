package com.brivolix.utils;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.brivolix.loader.MissionLoader;
import com.brivolix.loader.beans.MissionBean;

import java.util.function.Predicate;
import java.util.function.ToIntFunction;

/**
 * Picks the daily missions by weighted random draws among the eligible ones. Missions are grouped
 * by mission type and at most one of each type is picked, so no two slots count the same
 * progress. The first slot goes to the mandatory group when it has an eligible mission.
 */
public class MissionSelector {
    private final Predicate<MissionBean> eligible;
    private final ToIntFunction<MissionBean> weight;

    public MissionSelector(Predicate<MissionBean> eligible, ToIntFunction<MissionBean> weight) {
        this.eligible = eligible;
        this.weight = weight;
    }

    /**
     * Writes mission ids into slots 1 to count of missionIds; slot 0 is not used. Slots left over
     * when no eligible mission of an unused type remains get 0.
     */
    public void selectMissions(MissionLoader.MissionBeans beans, int count, int mandatoryGroup, int[] missionIds) {
        Array<MissionBean> candidates = new Array<>();
        for (int i = 0; i < beans.size; i++) {
            MissionBean bean = beans.getValueAt(i);
            if (eligible.test(bean) && weight.applyAsInt(bean) > 0) {
                candidates.add(bean);
            }
        }
        int slot = 1;
        boolean mandatory = true;
        while (slot <= count) {
            int total = 0;
            for (int i = 0; i < candidates.size; i++) {
                MissionBean bean = candidates.get(i);
                if (!mandatory || bean.getMission_type() == mandatoryGroup) {
                    total += weight.applyAsInt(bean);
                }
            }
            if (total == 0) {
                if (!mandatory) {
                    break;
                }
                mandatory = false;
                continue;
            }
            // A draw in [0, total) falls into one mission's share of the weights.
            int r = MathUtils.random(total - 1);
            MissionBean chosen = null;
            for (int i = 0; chosen == null; i++) {
                MissionBean bean = candidates.get(i);
                if (!mandatory || bean.getMission_type() == mandatoryGroup) {
                    r -= weight.applyAsInt(bean);
                    if (r < 0) {
                        chosen = bean;
                    }
                }
            }
            missionIds[slot++] = chosen.getId();
            for (int i = candidates.size - 1; i >= 0; i--) {
                if (candidates.get(i).getMission_type() == chosen.getMission_type()) {
                    candidates.removeIndex(i);
                }
            }
            mandatory = false;
        }
        while (slot <= count) {
            missionIds[slot++] = 0;
        }
    }
}
