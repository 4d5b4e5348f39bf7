/*
 * A zero-damage hole bullet that captures up to maxNum MobPlanes it collides with and turns off
 * their contact. Each frame it pulls them a tenth of the way toward its centre while carrying them
 * along its own motion through setParalysis. A captured plane is killed once its pull target is
 * within 1 unit, in summed axis distance, of its paralysis position. The bullet shrinks by
 * 1/maxNum per kill and sends a shader message with its stage position and a shrinking radius; it
 * removes itself after maxNum kills, and removeBullet calls goDie on every captured plane.
 */
package com.brivolix.objects.playerBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.assets.CollideAssets;
import com.brivolix.objects.Bullet;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.mobObject.MobPlane;
import com.brivolix.screen.GameScreen;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZShaderMessage;

public class PlayerHoleBullet extends Bullet {
    /**
     * Maximum captures per bullet; it also sets the shrink step and the radius scale.
     */
    private static int maxNum = 4;
    BaseAnimation baseAnimation;

    /**
     * Number of planes captured; it is never decremented, so capacity is not freed when a plane
     * dies.
     */
    private int inNum;
    /**
     * Number of captured planes this bullet has killed in act.
     */
    private int deadNum;
    Array<MobPlane> object = new Array<>();
    /**
     * Reused so stage coordinates are computed without allocating a vector each frame.
     */
    Vector2 v = new Vector2();

    public PlayerHoleBullet() {
        super(Assets.instance.game.findRegion("bullet1"), CollideAssets.playerBullet);
        damage = 0;
        baseAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/plane10_ult.json", SkeletonData.class));
        baseAnimation.setAnimation(0, "animation", true);
        noDrawTexture = true;
    }

    @Override
    public void doCollision(BaseCollision baseCollision) {
        // Only MobPlanes are captured, and only while under capacity; the identity check stops one
        // plane being counted twice.
        if (baseCollision instanceof MobPlane && inNum < maxNum) {
            if (!object.contains((MobPlane) baseCollision, true)) {
                inNum++;
                object.add((MobPlane) baseCollision);
                baseCollision.canTouch = false;
            }
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        for (MobPlane p : object) {
            // Planes that are no longer alive are skipped and do not add to deadNum.
            if (!p.alive) continue;
            // Moves a tenth of the gap each frame, e.g. a bullet at x 100 and a plane at 200 give
            // toX = 190.
            float toX = (this.getX(Align.center) - p.getX(Align.center)) / 10f + p.getX(Align.center);
            float toY = (this.getY(Align.center) - p.getY(Align.center)) / 10f + p.getY(Align.center);
            // When the pull step collapses to under 1 unit in summed x and y, the plane is killed.
            if (Math.abs(toX - p.getParalysisX()) + Math.abs(toY - p.getParalysisY()) < 1) {
                p.goDie();
                deadNum++;
            }else {
                // Adds the bullet's own displacement for this frame, speed * delta along its
                // rotation, so captured planes travel with it.
                p.setParalysis(true,toX + this.speed * delta * MathUtils.cos(this.rotation * MathUtils.degreesToRadians),toY + this.speed * delta * MathUtils.sin(this.rotation * MathUtils.degreesToRadians));
            }
        }

        baseAnimation.act(delta);
        // Scale falls 1, 0.75, 0.5, 0.25 as kills go from 0 to 3 with maxNum 4.
        this.setScale((float) (maxNum - deadNum) / maxNum);
        baseAnimation.setScale(this.getScaleX(), this.getScaleY());
        if (deadNum < maxNum) {
            v = this.localToStageCoordinates(v.set(this.originX, this.originY));
            // Radius is 50 + 100 * remaining / maxNum, e.g. 150 with no kills and 75 after three.
            GameScreen.getGamePanel().sendMessage(new ZShaderMessage("1", new String[]{"center", "radius"}, new float[][]{{v.x, v.y}, {50 + 100f * (maxNum - deadNum) / maxNum}}));
        } else {
            removeBullet();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        baseAnimation.setPosition(this.getX(Align.center), this.getY(Align.center));
        baseAnimation.draw(batch, parentAlpha);
        super.draw(batch, parentAlpha);
    }

    @Override
    public boolean touchAnother(BaseCollision baseCollision) {
        return false;
    }

    @Override
    public void removeBullet() {
        // Every captured plane gets goDie, whether or not act already killed it.
        for (MobPlane mobPlane : object) {
            mobPlane.goDie();
        }
        super.removeBullet();
    }

    @Override
    public void reset() {
        super.reset();
        // Clears the counters and captured planes so a reused bullet starts empty.
        inNum = 0;
        deadNum = 0;
        object.clear();
    }
}
