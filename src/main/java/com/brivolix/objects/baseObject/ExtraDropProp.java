package com.brivolix.objects.baseObject;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.brivolix.screen.GameScreen;
import com.brivolix.unityUtils.ExtraDropBean;

/**
 * A pooled item drop: boss rewards, event items and the extra drops of mobs. It goes back to its
 * pool when GamePanel removes it.
 */
public class ExtraDropProp extends CollectProp implements Pool.Poolable {

	/**
	 * Sets the item and how many of it a pickup adds; fall 1 drops straight down, 0 throws it up
	 * first (boss rewards burst from the boss).
	 */
	public void init(int itemId, int num, int fall) {
		init(itemId, num, fall == 0);
	}

	/** Drops the bean's item at (x, y) with the bean's chance. */
	public static void dropProp(ExtraDropBean bean, float x, float y) {
		if (bean == null || MathUtils.random() >= bean.getPercent()) {
			return;
		}
		ExtraDropProp prop = Pools.obtain(ExtraDropProp.class);
		prop.init(bean.getPropId(), bean.getNum(), 1);
		prop.setPosition(x, y, Align.center);
		GameScreen.getGamePanel().addExtraDropProp(prop);
	}

	@Override
	public void reset() {
		clearActions();
		alive = true;
	}
}
