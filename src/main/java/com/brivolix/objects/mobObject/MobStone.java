/*
 * A MobPlane that spins constantly and can show a tail particle and a shield animation, both
 * scaled by the entry of sizeScaleArray that skinType selects. act advances both effects, and draw
 * places them by the stone's centre and its last movement direction. On death it plays a sound and
 * vibration only when on screen, and adds a boom particle unless Configuration.poor is set.
 */
package com.brivolix.objects.mobObject;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.brivolix.animations.StoneBoomAnimation;
import com.brivolix.animations.StoneShieldAnimation;
import com.brivolix.animations.StoneTailParticle;
import com.brivolix.assets.Configuration;
import com.brivolix.managers.SoundManager;
import com.brivolix.unityUtils.mob.MobBean;
import com.brivolix.utils.VibrateManager;
import com.brivolix.utils.zlibgdx.ZGame;

/*
 * 陨石的类
 *
 * 陨石总是旋转
 *
 * */
public class MobStone extends MobPlane {



    private StoneTailParticle tail;
    /**
     * Indexed by skinType - 1, so skinType must be 1 to 3. With skinType left at 1 the scale is
     * 0.85.
     */
    float[] sizeScaleArray = new float[]{0.85f,1f,1.4f};
    private int skinType = 1;
    private float moveRotation;
    private float lastX;
    private float lastY;
    private StoneShieldAnimation shieldAnimation;

    public MobStone(MobBean bean) {
        super(bean);
        setRotation(MathUtils.random(360f));
    }

    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
        // The tail is made the first time the stone gets a parent, and not again on later
        // reparenting.
        if (parent != null && tail == null){
            createTail();
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (tail != null) tail.act(delta);
        actStoneShield(delta);

        // Turns 30 degrees per second toward lower angles.
        setRotation(getRotation() - delta * 30);
        // Movement heading comes from the change in centre since the last frame. On the first
        // frame lastX and lastY are still 0, and a stone that has not moved gives atan2(0, 0),
        // which is 0.
        moveRotation = MathUtils.atan2(getY(Align.center) - lastY,getX(Align.center) - lastX) * MathUtils.radDeg;
        lastX = getX(Align.center);
        lastY = getY(Align.center);
    }

    @Override
    protected void toPain() {
    }

    private void createTail(){
        if (!Configuration.poor){
            tail = Pools.obtain(StoneTailParticle.class);
            tail.setScale(sizeScaleArray[skinType - 1]);
        }
    }

    @Override
    public boolean remove() {
        if (tail != null) {
            tail.remove();
            tail = null;
        }
        return super.remove();
    }

    private void actStoneShield(float delta){
        // The shield animation exists only while appearInvincible is set and is dropped as soon as
        // it clears.
        if (appearInvincible && shieldAnimation == null){
            shieldAnimation = Pools.obtain(StoneShieldAnimation.class);
            shieldAnimation.setScale(sizeScaleArray[skinType - 1]);
        }else if (!appearInvincible && shieldAnimation != null){
            shieldAnimation = null;
        }

        if (shieldAnimation != null) shieldAnimation.act(delta);
    }

    public void draw (Batch batch, float parentAlpha) {
        super.draw(batch,parentAlpha);
        if (shieldAnimation != null){
            // The shield sits 55 units, times the scale, ahead of the centre along the movement
            // heading. Moving right at scale 1 puts it 55 to the right, turned 90 degrees.
            shieldAnimation.setPosition(getX(Align.center) + scaleX * 55 * MathUtils.cosDeg(moveRotation),getY(Align.center) + scaleY * 55 * MathUtils.sinDeg(moveRotation));
            shieldAnimation.setRotation(moveRotation + 90);
            if (inBigScreen()) shieldAnimation.draw(batch,parentAlpha);
        }

        if (tail != null){
            tail.setPosition(getX(Align.center),getY(Align.center));
            if (inBigScreen()) tail.draw(batch,parentAlpha);
        }
    }

    @Override
    protected void dead() {
       super.dead();
    }

    protected void playDeadSound(){
        if (strictlyInScreen()){
            SoundManager.getInstance().onStoneDead();
            VibrateManager.getInstance().onMobDead();
        }
    }

    protected void addMobDeadCount(){
        Configuration.settingData.onStoneMobDestroyed();
    }

    protected void deadAnimation() {
        if (Configuration.poor) return;
        float scale = sizeScaleArray[1];
        // Picks 0.85, 1 or 1.4 for skinType 1, 2 or 3. Any other value falls back to 1.
        if (skinType == 1) scale = sizeScaleArray[0];
        else if (skinType == 3) scale = sizeScaleArray[2];
        ZGame.instance.addToParticle(this,Pools.obtain(StoneBoomAnimation.class),Align.center).setScale(scale);
    }

    @Override
    public int getShooterType() {
        return 2;
    }


}
