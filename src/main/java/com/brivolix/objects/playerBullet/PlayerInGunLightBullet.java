/*
 * Lightning beam that, while open, locks onto the nearest live object inside the visible bounds
 * whose collide masks pair with its own, and draws the "dianliu" animation stretched from the
 * bullet to that target. A static targetSet shared by every instance records claimed targets, so
 * two beams do not pick the same object. Each instance removes its target from the set when it
 * retargets, is closed, or is removed. doCollision is empty and touchAnother returns false, so no
 * damage is applied here.
 */
package com.brivolix.objects.playerBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectSet;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.screen.GameScreen;
import com.brivolix.utils.zlibgdx.BaseAnimation;

public class PlayerInGunLightBullet extends PlayerBullet {
    BaseCollision target;
    private boolean open;
    BaseAnimation lighting;
    /**
     * Static, so it is shared across all beams; each entry must be removed by the instance that
     * added it, or the object stays unavailable to other beams.
     */
    private static ObjectSet<BaseCollision> targetSet = new ObjectSet<>();

    public PlayerInGunLightBullet() {
        super();
        lighting = new BaseAnimation(Assets.instance.assetManager.get("animations/dianliu.json", SkeletonData.class));
        noDrawTexture = true;
    }

    public void setSkin(String skin) {
        lighting.setSkin(skin);
    }

    public void open() {
        open = true;
        // Restarts the looping "chixu" animation each time the beam opens.
        lighting.setAnimation(0, "chixu", true);
    }

    public void close() {
        open = false;
    }

    public BaseCollision getTarget() {
        return target;
    }

    private BaseCollision findTarget() {
        // Starts at Float.MAX_VALUE so the first candidate wins; null is returned if no candidate
        // passes.
        float minSq = Float.MAX_VALUE;
        BaseCollision returnValue = null;
        for (BaseCollision target : GameScreen.getGamePanel().getObjects()) {
            // Both directions must match: this bullet's fear overlaps the target's type, and this
            // bullet's type overlaps the target's fear.
            if ((collideType.getFear() & target.collideType.getType()) != 0 && (collideType.getType() & target.collideType.getFear()) != 0) {
                if (!target.alive) {
                    continue;
                }
                float x = target.getX(Align.center);
                float y = target.getY(Align.center);
                Rectangle rectangle = GameScreen.getGamePanel().getVisibleBounds();
                // Edges count as inside; only centres strictly outside the visible rectangle are
                // skipped.
                if (x > rectangle.x + rectangle.width) {
                    continue;
                } else if (x < rectangle.x) {
                    continue;
                } else if (y > rectangle.y + rectangle.height) {
                    continue;
                } else if (y < rectangle.y) {
                    continue;
                } else {
                    float nowX = target.getX(Align.center) - getX(Align.center);
                    float nowY = target.getY(Align.center) - getY(Align.center);
                    float distanceSq = nowX * nowX + nowY * nowY;
                    // Squared distance is enough to compare. Claimed objects are skipped, so if
                    // the nearest one belongs to another beam, the next nearest is picked.
                    if (distanceSq < minSq && !targetSet.contains(target)) {
                        minSq = distanceSq;
                        returnValue = target;
                    }
                }
            }
        }
        return returnValue;
    }

    @Override
    public void doCollision(BaseCollision baseCollision) {

    }

    @Override
    public boolean touchAnother(BaseCollision baseCollision) {
        return false;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (open) {
            // Retargets only when there is no target or it has died; a live target is kept even if
            // a closer one appears or it leaves the screen.
            if (target == null || target.alive == false) {
                if (target != null) {
                    // Releases the dead target first so it does not stay claimed in the shared
                    // set.
                    targetSet.remove(target);
                }
                target = findTarget();
                if (target != null) {
                    targetSet.add(target);
                }
            }
        }
        // Closing releases the claim and clears the target, so the beam stops drawing.
        if (!open && target != null) {
            targetSet.remove(target);
            target = null;
        }
        if (target != null) {
            // The animation advances only while a target exists.
            lighting.act(delta);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (target != null) {
            lighting.setPosition(this.getX(Align.center), this.getY(Align.center), Align.center);
            float x = target.getX(Align.center) - this.getX(Align.center);
            float y = target.getY(Align.center) - this.getY(Align.center);
            float distance = (float) Math.sqrt(x * x + y * y);
            // Angle in degrees from the bullet's centre to the target's centre.
            float rotation = MathUtils.atan2(y, x) * MathUtils.radiansToDegrees;
            lighting.setRotation(rotation);
            // Length scales with distance, e.g. a target 200 units away gives scaleX 0.5.
            lighting.setScaleX(distance / 400f);
            // super.draw is reached only while a target exists.
            super.draw(batch, parentAlpha);
            lighting.draw(batch, parentAlpha);
        }
    }

    @Override
    public boolean remove() {
        // Frees the claim so other beams can lock onto this target after removal.
        if (target != null) {
            targetSet.remove(target);
        }
        return super.remove();
    }
}
