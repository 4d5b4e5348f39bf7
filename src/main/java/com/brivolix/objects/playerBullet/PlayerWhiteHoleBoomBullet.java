/*
 * Area blast left by a white hole that bursts. It reuses the PlayerBoomBullet blast with its own
 * radius, skeleton and animation. Each object that touches the blast is checked once: if its
 * centre lies within RADIUS of the blast's centre, it takes this bullet's hit.
 */
package com.brivolix.objects.playerBullet;

import com.badlogic.gdx.utils.Align;
import com.brivolix.animations.BasePoolAnimation;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.utils.zlibgdx.BaseAnimation;

/**
 * Blast of a bursting white hole: the area blast of PlayerBoomBullet, twice the white hole's
 * radius wide, hitting everything within that radius once.
 */
public class PlayerWhiteHoleBoomBullet extends PlayerBoomBullet {
    /**
     * Twice the white hole's area radius, used both as the blast's reported area radius and as the
     * hit distance.
     */
    private static final float RADIUS = PlayerWhiteHoleBullet.AREA_RADIUS * 2;

    @Override
    protected float getBoomAreaRadius() {
        return RADIUS;
    }

    @Override
    protected BaseAnimation createAnimation() {
        return new BaseAnimation(BasePoolAnimation.skeletonData("xuanwo"));
    }

    @Override
    protected void playAnimation() {
        baseAnimation.setAnimation(0, "baozha", false);
    }

    @Override
    public void doCollision(BaseCollision another) {
        // Every object is judged at its first contact only, so an object first met outside the
        // radius is not hit later.
        if (disableObjects.contains(another, true)) {
            return;
        }
        float dx = another.getX(Align.center) - getX(Align.center);
        float dy = another.getY(Align.center) - getY(Align.center);
        // Squared distances avoid a square root: dx 3, dy 4 gives 25, compared with RADIUS
        // squared.
        if (dx * dx + dy * dy <= RADIUS * RADIUS && touchAnother(another)) {
            // The hit goes straight to the target; the parent's collision handling is not run
            // here.
            another.doCollision(this);
        }
        disableObjects.add(another);
    }
}
