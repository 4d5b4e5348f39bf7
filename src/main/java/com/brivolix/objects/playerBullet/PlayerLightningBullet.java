package com.brivolix.objects.playerBullet;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.esotericsoftware.spine.AnimationState;
import com.brivolix.animations.LightningAnimation;
import com.brivolix.animations.MobLightningAnimation;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.baseObject.BaseEnemyPlane;
import com.brivolix.screen.GameScreen;

/**
 * Bullet whose hit jumps on as lightning: from the struck enemy to a random enemy within
 * JUMP_RANGE, and from there on, as many jumps as its extra gives (3 when none). Each jump deals
 * 30% of the bullet's damage and holds the enemy still when its bolt has struck.
 */
public class PlayerLightningBullet extends PlayerBullet {
    private static final float JUMP_RANGE = 140;
    private static final float JUMP_DELAY = 0.05f;

    private int jumps = 3;

    public void initExtra(String extra) {
        try {
            int value = Integer.parseInt(extra.trim());
            if (value > 0) {
                jumps = value;
            }
        } catch (NumberFormatException | NullPointerException e) {
            // keeps 3
        }
    }

    @Override
    public void doCollision(BaseCollision another) {
        if (another instanceof BaseEnemyPlane) {
            Array<BaseEnemyPlane> planes = new Array<>();
            planes.add((BaseEnemyPlane) another);
            float jumpDamage = damage * 0.3f;
            float debuffTime = getStandStillTime();
            for (int i = 0; i < jumps; i++) {
                GameScreen.getGamePanel().runDelay(JUMP_DELAY * i, () -> jump(planes, jumpDamage, debuffTime));
            }
        }
        super.doCollision(another);
    }

    // Each jump starts from the enemy the last one reached.
    private static void jump(Array<BaseEnemyPlane> planes, float damage, float debuffTime) {
        BaseEnemyPlane from = planes.peek();
        BaseEnemyPlane to = GameScreen.getGamePanel().getCollideHandle().getRandomEnemy(from, JUMP_RANGE, planes);
        if (to == null) {
            return;
        }
        planes.add(to);
        LightningAnimation bolt = Pools.obtain(LightningAnimation.class);
        bolt.setEnemy(from, to);
        GameScreen.getGamePanel().addAnimationAdd(bolt);
        bolt.addStateListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                bolt.clearStateListener();
                if (to.alive) {
                    to.bloodLoss(damage);
                    to.addDebuff(BaseEnemyPlane.Debuff.standStill, debuffTime);
                    MobLightningAnimation sparks = Pools.obtain(MobLightningAnimation.class);
                    sparks.setBaseLoop(false);
                    sparks.setBaseObject(to);
                }
                bolt.remove();
            }
        });
    }

    @Override
    public void reset() {
        super.reset();
        jumps = 3;
    }
}
