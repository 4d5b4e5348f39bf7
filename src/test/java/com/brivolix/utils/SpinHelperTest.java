/*
 * Checks SpinHelper.spin on one bean with rates 1, 0, 3, 0: over 4000 draws, indexes with rate 0
 * never come up and index 2 comes up roughly three times as often as index 0.
 */
package com.brivolix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Json;
import com.brivolix.loader.beans.SpinBean;

import org.junit.Test;

public class SpinHelperTest {
	@Test
	public void drawsFollowTheRatesAndSkipZeroRates() {
		SpinBean bean = new Json().fromJson(SpinBean.class, "{id:1,item_id:[1,2,3,4],item_count:[1,1,1,1],item_rate:[1,0,3,0]}");
		// A fixed seed makes the 4000 draws the same on every run, so the ratio check cannot fail
		// by chance.
		MathUtils.random.setSeed(7);
		int[] hits = new int[4];
		for (int i = 0; i < 4000; i++) {
			hits[SpinHelper.spin(bean)]++;
		}
		assertEquals(0, hits[1]);
		assertEquals(0, hits[3]);
		assertTrue("rate 3 drawn about three times as often as rate 1: " + hits[0] + " " + hits[2],
				hits[2] > 2.5 * hits[0] && hits[2] < 3.5 * hits[0]);
	}
}
