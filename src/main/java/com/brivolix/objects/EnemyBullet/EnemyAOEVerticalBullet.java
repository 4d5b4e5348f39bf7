/*
 * Drops a bomb straight down and detonates it after a short delay, either when it falls low on
 * screen or when the player comes near. Detonation goes through removeBullet, which spawns an
 * AreaBoomBullet at the centre. As a result, any removal of this bullet produces the area, not
 * only the timed trigger. The dead flag makes the trigger schedule only once, and reset clears it
 * for pooled reuse.
 */
package com.brivolix.objects.EnemyBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Pools;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.managers.SoundManager;
import com.brivolix.objects.bulletTail.BulletTailBoom;
import com.brivolix.screen.GameScreen;
import com.brivolix.utils.zlibgdx.BaseAnimation;

//延迟垂直引爆点
public class EnemyAOEVerticalBullet extends EnemyBullet {

    private float playerBoomOffset = 0f;
    /**
     * Stored squared so the distance test needs no square root.
     */
    private float playerBoomRadius2 = 300 * 300f;
    private float belowBoomDis = 240;
    private boolean dead = false;
    BaseAnimation baseAnimation = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/special3.json"));

    public EnemyAOEVerticalBullet() {
        noDrawTexture = true;
        baseAnimation.setAnimation(0, "animation", true);
    }

    @Override
    public void initBullet(float radius, float speed, float angle) {
        // The caller's angle is ignored and -90 is always passed, so the bullet heads straight
        // down.
        super.initBullet(radius, speed, -90);
    }

    @Override
    protected void initTail(int id, TextureRegion textureRegion) {
        super.initTail(id, textureRegion);
        tail = Pools.obtain(BulletTailBoom.class);
    }

    protected void boom() {
        SoundManager.getInstance().onEnemyAOEBulletBoom();
        AreaBoomBullet areaBoomBullet = Pools.obtain(AreaBoomBullet.class);
        areaBoomBullet.initBullet(1, 0, 0);
        areaBoomBullet.setShooterType(getShooterType());
        if (info1 != -1) {
            areaBoomBullet.setLIFE_TIME(info1);
        }
        areaBoomBullet.setPosition(getX(1), getY(1), 1);
        GameScreen.getGamePanel().addEnemyBullet(areaBoomBullet);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!dead) {
            // Once the centre falls below y 240, detonation is scheduled without checking the
            // player.
            if (getY(1) < belowBoomDis) {
                dead = true;
                addAction(Actions.delay(0.3f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        removeBullet();
                    }
                })));
            } else {
                float x = GameScreen.getGamePanel().getPlayerPlane().getX(1) - getX(1);
                float y = GameScreen.getGamePanel().getPlayerPlane().getY(1) - getY(1) - playerBoomOffset;
                // A player at (100, 500) and a bullet at (280, 740) give 180 squared plus 240
                // squared, which is 90000. That is exactly 300 squared, so the bomb arms.
                if (x * x + y * y <= playerBoomRadius2) {
                    dead = true;
                    // The 0.3 second delay runs as a scene2d action. dead stops the next frames
                    // from queuing a second one.
                    addAction(Actions.delay(0.3f, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            removeBullet();
                        }
                    })));
                }
            }
        }
        baseAnimation.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        baseAnimation.setPosition(getX(1), getY(1), 1);
        baseAnimation.setRotation(getRotation() + 90);
        baseAnimation.draw(batch, parentAlpha);
    }

    @Override
    public void reset() {
        super.reset();
        dead = false;
    }

    @Override
    public void removeBullet() {
        super.removeBullet();
        boom();
    }
}
