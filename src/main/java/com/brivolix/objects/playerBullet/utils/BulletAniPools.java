/*
 * Keeps one shared pool of BaseAnimation objects for each SkeletonData so that animations can be
 * reused instead of rebuilt. Callers obtain through get or obtain, and a pool is created on first
 * request for a skeleton. Animations go back through free or freeAll, which find the pool from the
 * animation's own skeleton data. All state is the static map, so every caller shares the same
 * pools.
 */
package com.brivolix.objects.playerBullet.utils;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.ReflectionPool;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.utils.zlibgdx.BaseAnimation;

public class BulletAniPools {

    /**
     * Holds one pool per SkeletonData key; set can replace a lazily created pool.
     */
    private static final ObjectMap<SkeletonData, Pool> typePools = new ObjectMap<SkeletonData, Pool>();

    /**
     * maxCount only applies when the pool is first created; later calls with another value get the
     * existing pool unchanged.
     */
    public static Pool<BaseAnimation> get(SkeletonData skeletonData, int maxCount) {
        Pool<BaseAnimation> typePool = typePools.get(skeletonData);
        if (typePool == null) {
            // ReflectionPool builds new instances through the no-argument constructor. It starts
            // with capacity 4, and once maxCount free objects are held, further freed objects are
            // not kept.
            typePool = new ReflectionPool<BaseAnimation>(BaseAnimation.class, 4, maxCount);
            typePools.put(skeletonData, typePool);
        }
        return typePool;
    }

    public static Pool<BaseAnimation> get(SkeletonData skeletonData) {
        return get(skeletonData, 400);
    }

    public static void set(SkeletonData skeletonData, Pool<BaseAnimation> pool) {
        typePools.put(skeletonData, pool);
    }

    public static BaseAnimation obtain(SkeletonData skeletonData) {
        return get(skeletonData).obtain();
    }

    public static void free(BaseAnimation ani) {
        if (ani == null) throw new IllegalArgumentException("Object cannot be null.");
        // The pool is looked up from the animation's current skeleton data, so an animation that
        // was never pooled is silently ignored.
        Pool pool = typePools.get(ani.getSkeleton().getData());
        if (pool == null) return;
        pool.free(ani);
    }

    public static void freeAll(Array<BaseAnimation> objects) {
        freeAll(objects, false);
    }

    public static void freeAll(Array<BaseAnimation> objects, boolean samePool) {
        if (objects == null) throw new IllegalArgumentException("Objects cannot be null.");
        Pool<BaseAnimation> pool = null;
        for (int i = 0, n = objects.size; i < n; i++) {
            BaseAnimation ani = objects.get(i);
            if (ani == null) continue;
            // With samePool true, the first pool found is reused for every later element. With
            // false, the lookup is repeated for each element.
            if (pool == null) {
                pool = typePools.get(ani.getSkeleton().getData());
                if (pool == null) continue; // Ignore freeing an object that was never retrieved from a pool.
            }
            pool.free(ani);
            if (!samePool) pool = null;
        }
    }

    private BulletAniPools() {
    }
}
