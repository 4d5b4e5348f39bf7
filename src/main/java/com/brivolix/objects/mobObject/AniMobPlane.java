/*
 * Draws a mob plane with a Spine skeleton animation and adds pooled shield, warning and
 * shoot-prepare effects on top of MobPlane's behaviour. The constructor loads the skeleton chosen
 * by the bean's skin. Each frame, act updates the effects while the plane is alive and advances
 * the skeleton. draw places the skeleton at the plane's centre, then draws the frozen effect and
 * the superclass. Effects are taken from Pools and released again in remove, in dead, or when they
 * finish.
 */
package com.brivolix.objects.mobObject;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.animations.MobShieldAnimation;
import com.brivolix.animations.MobShootPrepareAnimation;
import com.brivolix.animations.MobWarningAnimation;
import com.brivolix.animations.NewMobShootPrepareAnimation;
import com.brivolix.assets.Assets;
import com.brivolix.unityUtils.mob.MobBean;
import com.brivolix.utils.zlibgdx.BaseAnimation;

public class AniMobPlane extends MobPlane {
    /**
     * Indexed by the bean's skin to choose the animation file number: skin 0 loads
     * "animations/monster99.json" and skin 21 loads "animations/monster15.json".
     */
    private int[] mobId = {99,12,13,8,7,1,2,5,3,9,6,10,11,14,4,99,99,99,99,99,99,15,16,17,18,19,20,21,22,23,30,31,32,33};

    BaseAnimation baseAnimation;
    MobShieldAnimation shieldAni;
    MobWarningAnimation warningAnimation;

    private MobShootPrepareAnimation shootPrepareAnimation;
    /**
     * A random phase in [0,1) seconds is added once to the first act delta, so each instance
     * starts its idle loop at a different point.
     */
    private float offsetTime = MathUtils.random(0f, 1);

    public AniMobPlane(MobBean mobBean) {
        super(mobBean);
        // If the load throws, for example because the skin is past the end of the table, the trace
        // is printed and baseAnimation stays null, so act and draw skip the skeleton.
        try {
            baseAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/monster" + mobId[mobBean.getSkin()] + ".json", SkeletonData.class));
            // Skins 24 and 27 scale both the actor and the skeleton to three quarters, so the
            // bounds and the visuals stay matched.
            if(mobBean.getSkin() == 24 || mobBean.getSkin() == 27){
                setScale(0.75f);
                baseAnimation.setScale(0.75f);
            }
            baseAnimation.setAnimation(0, "idle", true);
            noDrawTexture = true;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void showShootAnimation(){
        // Only one prepare animation runs at a time; further requests are ignored until act clears
        // the finished one.
        if (shootPrepareAnimation != null)
            return;

        if (!alive)
            return;

        shootPrepareAnimation = Pools.obtain(NewMobShootPrepareAnimation.class);
        shootPrepareAnimation.start(this);
    }

    @Override
    public boolean remove() {
        if (shootPrepareAnimation != null) {
            shootPrepareAnimation.remove();
            shootPrepareAnimation = null;
        }
        return super.remove();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (alive) {
            actShield(delta);
            actWarning(delta);
        }

        // Clearing the finished animation here is what lets showShootAnimation start a new one.
        if (shootPrepareAnimation != null && shootPrepareAnimation.isFinished()) {
            shootPrepareAnimation.remove();
            shootPrepareAnimation = null;
        }

        if(baseAnimation != null) {
            // The actor's colour is copied every frame, so colour actions on the plane also tint
            // the skeleton.
            baseAnimation.setColor(getColor());
            if(offsetTime != 0){
                delta += offsetTime;
                offsetTime = 0;
            }
            baseAnimation.act(delta);
        }
    }

    private void actShield(float delta) {
        // The pre-shield check comes first. Because begin is only called while shieldAni is null,
        // an animation started by prepareBegin keeps running when the state moves on to shield.
        if (isPreShield()) {
            if (shieldAni == null) {
                shieldAni = Pools.obtain(MobShieldAnimation.class);
                shieldAni.prepareBegin(this);
            }
        } else if (isShield()) {
            if (shieldAni == null) {
                shieldAni = Pools.obtain(MobShieldAnimation.class);
                shieldAni.begin(this);
            }
        } else {
            if (shieldAni != null) {
                shieldAni.end();
                shieldAni = null;
            }
        }
    }

    private void actWarning(float delta) {
        // Started at most once, since the field is never reset to null here.
        if (warningAnimation == null && deadType > 0 && deadType != 6) { //deadType 6 不闪红
            warningAnimation = Pools.obtain(MobWarningAnimation.class);
            warningAnimation.begin(this);
        }
    }

    @Override
    protected void dead() {
        if (shieldAni != null) {
            shieldAni.end();
            shieldAni = null;
        }
        if (warningAnimation != null) {
            warningAnimation.end();
        }
        super.dead();
    }


    @Override
    public void draw(Batch batch, float parentAlpha) {
        float centerX = getX(Align.center);
        float centerY = getY(Align.center);

        // The skeleton is drawn before super.draw, so anything the superclass paints appears over
        // it.
        if(baseAnimation != null) {
            baseAnimation.setPosition(centerX + offsetX, centerY + offsetY);
            baseAnimation.setRotation(rotation + 90);
            baseAnimation.draw(batch, parentAlpha);
        }
        drawFrozenEffect(batch, centerX, centerY);
        super.draw(batch, parentAlpha);
    }
}
