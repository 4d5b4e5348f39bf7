package com.brivolix.handle;

import com.badlogic.gdx.utils.IntArray;
import com.brivolix.unityUtils.WaveDropBean;

/**
 * The drops a wave promises at given kill counts. getDropItems gives the items due at exactly that
 * many kills, each packed as (type << 16) | value for MobPlane.
 */
public class WaveDropHandle {
    private WaveDropBean[] beans;
    private final IntArray items = new IntArray();

    public void nextWaveBegin(WaveDropBean[] beans) {
        this.beans = beans;
    }

    public IntArray getDropItems(int kills) {
        items.clear();
        if (beans != null) {
            for (WaveDropBean bean : beans) {
                if (bean != null && bean.getKill() == kills) {
                    items.add((bean.getType() << 16) | (bean.getValue() & 0xFFFF));
                }
            }
        }
        return items;
    }
}
