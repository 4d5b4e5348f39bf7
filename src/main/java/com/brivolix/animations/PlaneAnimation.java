package com.brivolix.animations;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Align;
import com.brivolix.objects.playerObject.AniPlayerPlane;
import com.brivolix.utils.zlibgdx.BaseAnimation;

/**
 * The player plane's skeleton (animations/plane<type>.json) drawn on the plane's centre. It wears
 * the skin of the plane's skin id ("slough_<id>" for the reformed plane 10) when the skeleton has
 * it, idles in "idle" or in the evolve animation, and turns with "left" and "right".
 */
public class PlaneAnimation extends BaseAnimation {
    private final AniPlayerPlane plane;
    private final int type;
    private final EvolveEffectAnimation evolveEffect;
    private String evolveAnimationName;

    public PlaneAnimation(AniPlayerPlane plane, boolean slough, String evolveAnimationName, EvolveEffectAnimation evolveEffect) {
        super(BasePoolAnimation.skeletonData("plane" + plane.getType()));
        this.plane = plane;
        this.type = plane.getType();
        this.evolveEffect = evolveEffect;
        this.evolveAnimationName = evolveAnimationName;
        String skin = (slough ? "slough_" : "") + plane.getSkinId();
        if (skeleton.getData().findSkin(skin) != null) {
            setSkin(skin);
        }
        followPlane();
        setToStandBy();
    }

    public int getType() {
        return type;
    }

    private String idleName() {
        return evolveAnimationName != null && checkAnimation(evolveAnimationName) ? evolveAnimationName : "idle";
    }

    /**
     * A new evolve look flashes the evolve effect and becomes the idle animation.
     */
    public void setEvolveAnimation(String evolveAnimationName) {
        boolean changed = evolveAnimationName != null && !evolveAnimationName.equals(this.evolveAnimationName);
        this.evolveAnimationName = evolveAnimationName;
        if (changed) {
            evolveEffect.play();
        }
        setToStandBy();
    }

    public void setToStandBy() {
        setAnimation(0, idleName(), true);
    }

    public void showFlyawayAnimation() {
        if (checkAnimation("flyaway")) {
            setAnimation(0, "flyaway", true);
        }
    }

    public void left() {
        turn("left");
    }

    public void right() {
        turn("right");
    }

    public void back() {
        turn(idleName());
    }

    // Switches only on a change, so a held turn does not restart every frame.
    private void turn(String name) {
        if (!checkAnimation(name)) {
            return;
        }
        if (currentAni() == null || !currentAni().getName().equals(name)) {
            setAnimation(0, name, true);
        }
    }

    private void followPlane() {
        setPosition(plane.getX(Align.center), plane.getY(Align.center));
    }

    @Override
    public void act(float delta) {
        followPlane();
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        followPlane();
        super.draw(batch, parentAlpha);
    }
}
