/*
 * Picks an index at random, weighted by a spin bean's item rates.
 */
package com.brivolix.utils;

import com.badlogic.gdx.math.MathUtils;
import com.brivolix.loader.beans.SpinBean;

public class SpinHelper {

    /**
     * 按权重抽奖并返回抽中项的下标
     */
    public static int spin(SpinBean bean){
        int[] itemRate = bean.getItemRate();

        int[] seg = new int[itemRate.length];
        for (int i = 0; i < itemRate.length; i++) {
            // Running totals: rates {2,5,3} give {2,7,10}.
            seg[i] = itemRate[i] + (i > 0 ? seg[i - 1] : 0);
        }

        // Both bounds are inclusive, so r runs from 0 to total minus one; r = 4 falls in index 1.
        int r = MathUtils.random(0, seg[seg.length - 1] - 1);

        for (int i = 0; i < seg.length; i++) {
            if (seg[i] > r) {
                return i;
            }
        }

        throw new AssertionError();
    }
}
