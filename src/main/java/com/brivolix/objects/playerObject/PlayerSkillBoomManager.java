/*
 * Sets off the player's bomb. It schedules explosion effects at random points on the visible
 * screen and, separately, schedules damage to each on-screen plane that player bullets can hit.
 * Both parts go through the game panel's runDelay, so the effects and the damage spread over the
 * next 1.5 seconds instead of landing at once.
 */
package com.brivolix.objects.playerObject;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Pools;
import com.brivolix.animations.PlayerBoomAnimation;
import com.brivolix.assets.CollideAssets;
import com.brivolix.assets.Configuration;
import com.brivolix.managers.SoundManager;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.baseObject.BasePlane;
import com.brivolix.objects.boss.BossPart;
import com.brivolix.objects.boss.BossPlane;
import com.brivolix.objects.mobObject.MobPlane;
import com.brivolix.screen.GameScreen;
import com.brivolix.utils.zlibgdx.BaseParticleAnimation;

public class PlayerSkillBoomManager {

    public static void boom(){
        // Uses 30 explosions normally and 3 when Configuration.poor is set; each explosion plays
        // the bomb sound on its own.
        int boomTimes = 30;
        if (Configuration.poor) {
            boomTimes = 3;
        }

        for (int i = 0; i < boomTimes; i++){
            //延迟执行runnable
            GameScreen.getGamePanel().runDelay(MathUtils.random(0f, 1.5f), new Runnable() {
                @Override
                public void run() {
                    BaseParticleAnimation animation = Pools.obtain(PlayerBoomAnimation.class);
                    Rectangle visibleBounds = GameScreen.getGamePanel().getVisibleBounds();
                    // The position is drawn when the delayed task runs, using the visible bounds
                    // at that moment.
                    float x = MathUtils.random(visibleBounds.x, (visibleBounds.x + visibleBounds.width));
                    float y = MathUtils.random(visibleBounds.y, (visibleBounds.y + visibleBounds.height));
                    animation.setPosition(x, y);
                    GameScreen.getGamePanel().addAnimation(animation);

                    SoundManager.getInstance().onPlayerUseBomb();
                }
            });
        }

        for (final BaseCollision collision : GameScreen.getGamePanel().getObjects()){
            if (!collision.inScreen()) { //不在屏幕内的就没必要爆炸了
                continue;
            }
            // Two-way bitmask test: the target's type must be one that player bullets fear, and
            // the player bullets' type must be one the target fears. A zero result on either test
            // skips the target.
            if ((CollideAssets.playerBullet.getFear() & collision.collideType.getType()) == 0) {
                continue;
            }
            if ((CollideAssets.playerBullet.getType() & collision.collideType.getFear()) == 0) {
                continue;
            }
            if (!(collision instanceof BasePlane)) {
                continue;
            }

            //延迟执行掉血
            GameScreen.getGamePanel().runDelay(MathUtils.random(1f), new Runnable() {
                @Override
                public void run() {
                    if (collision instanceof BossPlane) {
                        BossPlane boss = (BossPlane)collision;
                        // A boss loses 5% of its max HP per bomb, e.g. 200 from a 4000 HP boss.
                        boss.bloodLoss(boss.getMaxHp() * 0.05f);
                    } else if (collision instanceof BossPart) {
                        //Boss部件不掉血
                    } else if (collision instanceof MobPlane) {
                        MobPlane mobPlane = (MobPlane)collision;
                        // Silent-death mode is switched on only around this lethal hit and cleared
                        // right after.
                        mobPlane.setSilenceDead(true);
                        mobPlane.bloodLoss(1000);
                        mobPlane.setSilenceDead(false);
                    } else {
                        ((BasePlane)collision).bloodLoss(1000);
                    }
                }
            });
        }
    }
}
