/*
 * A laser whose hits set off chained lightning. Each hit on an enemy plane schedules lightNum
 * jumps 0.05 s apart. Each jump picks a random enemy within 140 of the last plane in a shared list
 * and draws lightning between the two. When that lightning completes, the new target takes 30% of
 * the laser's damage plus a stand-still debuff. The constructor turns the level string into
 * lightNum.
 */
package com.brivolix.objects.playerBullet;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.esotericsoftware.spine.AnimationState;
import com.brivolix.animations.LightningAnimation;
import com.brivolix.animations.MobLightningAnimation;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.baseObject.BaseEnemyPlane;
import com.brivolix.screen.GameScreen;

public class LaserLightingBullet extends LaserBullet {
    private int lightNum = 1;
    private float debuffTime;

    public LaserLightingBullet(int skin, String lightLevel, float debuffTime) {
        super(skin, lightLevel);
        this.debuffTime = debuffTime;

        // Levels "1" to "6" give that many jumps and "max" gives 7; any other string keeps the
        // default of 1.
        switch (lightLevel) {
            case "1":
                lightNum = 1;
                break;
            case "2":
                lightNum = 2;
                break;
            case "3":
                lightNum = 3;
                break;
            case "4":
                lightNum = 4;
                break;
            case "5":
                lightNum = 5;
                break;
            case "6":
                lightNum = 6;
                break;
            case "max":
                lightNum = 7;
                break;
        }
    }

    @Override
    public void initBullet(float damage, float rotation, float speed) {
        super.initBullet(damage, rotation, speed);
        setStandStill(true, debuffTime);
    }

    @Override
    public void doCollision(BaseCollision enemyPlane) {
        if (enemyPlane instanceof BaseEnemyPlane) {

            // Each hit gets a new list that starts with the struck plane. Every jump appends its
            // target, so the next jump starts from the newest plane, and the whole list goes to
            // getRandomEnemy.
            Array<BaseEnemyPlane> planes = new Array<>();
            planes.add((BaseEnemyPlane) enemyPlane);
            actElectricShock(planes, damage * 0.3f);
        }
    }

    private void actElectricShock(Array<BaseEnemyPlane> planes, float damage) {
        float t = 0;
        // For example, lightNum 3 schedules jumps at 0, 0.05 and 0.10 s. A jump that finds no
        // target adds nothing, so the next one starts from the same plane.
        for (int i = 0; i < lightNum; i++, t += 0.05f) {
            LaserLightingBullet bullet = this;
            GameScreen.getGamePanel().runDelay(t, () -> {
                bullet.actAni(damage, planes);
            });
        }
    }

    private void actAni(float damage, Array<BaseEnemyPlane> planes) {
        BaseEnemyPlane enemyPlane = planes.get(planes.size - 1);
        // A null result ends this jump with no animation and no damage.
        BaseEnemyPlane now = GameScreen.getGamePanel().getCollideHandle().getRandomEnemy(enemyPlane, 140, planes);
        if (now != null) {
            planes.add(now);
            LightningAnimation baseAnimation = Pools.obtain(LightningAnimation.class);
            baseAnimation.setEnemy(enemyPlane, now);
            GameScreen.getGamePanel().addAnimationAdd(baseAnimation);
            // Damage waits for the lightning animation's first completion. The alive check skips a
            // target that died in the meantime.
            baseAnimation.addStateListener(new AnimationState.AnimationStateAdapter() {
                @Override
                public void complete(AnimationState.TrackEntry entry) {
                    super.complete(entry);
                    if (now.alive) {
                        now.bloodLoss(damage);
                        now.addDebuff(BaseEnemyPlane.Debuff.standStill, debuffTime);
                        MobLightningAnimation animation = Pools.obtain(MobLightningAnimation.class);
                        animation.setBaseLoop(false);
                        animation.setBaseObject(now);
                    }

                    // After the strike the animation switches to a one-shot closing track chosen
                    // by its colour. The listener is replaced, so the next completion removes the
                    // animation instead of dealing damage again.
                    if (baseAnimation.isUpgradeColor()) {
                        baseAnimation.setAnimation(0, "chixu", false);
                    } else {
                        baseAnimation.setAnimation(0, "chixu2", false);
                    }
                    baseAnimation.clearStateListener();
                    baseAnimation.addStateListener(new AnimationState.AnimationStateAdapter() {
                        @Override
                        public void complete(AnimationState.TrackEntry entry) {
                            super.complete(entry);
                            baseAnimation.remove();
                        }
                    });
                }
            });
            baseAnimation.setZIndex(999);
        }
    }
}
