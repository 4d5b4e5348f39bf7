/*
 * Short-lived explosion area. initBullet starts the animation and sets the scale to 0, act grows
 * it to full size over BOOM_TIME, and the bullet is removed after LIFE_TIME. Each object passed to
 * doCollision is handled at most once: it is hit only if its centre lies within a quarter of
 * PLAYER_AOE_LENGTH of the bullet's centre and touchAnother agrees, and it is then added to
 * disableObjects whether it was hit or not. Subclasses can change the polygon radius and the
 * animation through getBoomAreaRadius, createAnimation and playAnimation.
 */
package com.brivolix.objects.playerBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.assets.CollideAssets;
import com.brivolix.constants.Constant;
import com.brivolix.objects.Bullet;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.utils.zlibgdx.BaseAnimation;

public class PlayerBoomBullet extends Bullet {
    //子弹造成炸开范围，伤害范围
    private float LIFE_TIME = 0.4f;//显示时间
    /**
     * Seconds for the scale to grow from 0 to 1.
     */
    private float BOOM_TIME = 0.2f;
    public float time=0;

    BaseAnimation baseAnimation;
    /**
     * Objects already handled in this explosion, compared by identity.
     */
    Array<BaseCollision> disableObjects;

    public PlayerBoomBullet() {
        super(Assets.instance.game.findRegion("bullet1"), CollideAssets.playerBullet);
        // Runs during construction, so an override of getBoomAreaRadius must not depend on
        // subclass fields, which are not yet initialised at this point.
        polygon.setVertices(Constant.createBoomArea(textureRegion, getBoomAreaRadius()));
        baseAnimation = createAnimation();
        disableObjects = new Array<>();
        entity = false;
        noDrawTexture = true;
    }

    protected float getBoomAreaRadius() {
        return Constant.PLAYER_AOE_LENGTH / 2f;
    }

    protected BaseAnimation createAnimation() {
        return new BaseAnimation(Assets.instance.assetManager.get("animations/yq_bao.json", SkeletonData.class));
    }

    @Override
    public void initBullet(float startX, float startY, float rotate) {
        super.initBullet(startX, startY, rotate);
        playAnimation();
        time = 0;
        // Reset on every init, so a custom lifetime set through setLIFE_TIME must be applied after
        // initBullet.
        LIFE_TIME = 0.4f;
        // Starts invisible at scale 0; actScale then grows it.
        setScale(0f);
    }

    protected void playAnimation() {
        baseAnimation.setAnimation(0, "animation", false);
    }

    public void setLIFE_TIME(float LIFE_TIME) {
        this.LIFE_TIME = LIFE_TIME;
    }

    public void addDisableObject(BaseCollision baseCollision) {
        // Identity check keeps duplicates out of the list.
        if (!disableObjects.contains(baseCollision, true)) {
            disableObjects.add(baseCollision);
        }
    }

    @Override
    public void doCollision(BaseCollision baseCollision) {
        if (!disableObjects.contains(baseCollision, true)) {
            float aIdx = baseCollision.getX(Align.center);
            float aIdy = baseCollision.getY(Align.center);
            float bIdx = this.getX(Align.center);
            float bIdy = this.getY(Align.center);
            // Hit radius is a quarter of PLAYER_AOE_LENGTH, half the default polygon radius; e.g.
            // a length of 200 gives r = 50. Squared distances are compared, so no square root is
            // needed.
            float r = Constant.PLAYER_AOE_LENGTH / 2f / 2f;
            if ((bIdy - aIdy) * (bIdy - aIdy) + (bIdx - aIdx) * (bIdx - aIdx) <= r * r && touchAnother(baseCollision)) {
                baseCollision.doCollision(this);
            }
            // Recorded even when out of range, so an object gets only one chance per explosion.
            disableObjects.add(baseCollision);
        }
    }

    //已经处理过的对象不再参与碰撞
    @Override
    public boolean touchAnother(BaseCollision baseCollision) {
        if (disableObjects.contains(baseCollision, true)) {
            return false;
        }
        return super.touchAnother(baseCollision);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        baseAnimation.act(delta);
        // On the frame that crosses LIFE_TIME, contact is turned off and the bullet is removed.
        if (time + delta >= LIFE_TIME && time < LIFE_TIME) {
            canTouch = false;
        }
        if (time + delta >= LIFE_TIME && time < LIFE_TIME) {
            removeBullet();
        }
        time = time + delta;
        // Runs after time is advanced, so the first frame already shows a non-zero scale.
        actScale(delta);
    }

    private void actScale(float delta) {
        // Grows linearly until a scale reaches 1 and can overshoot slightly: with BOOM_TIME 0.2,
        // time 0.1 gives 0.5, and time 0.21 gives 1.05, after which growth stops.
        if (scaleX < 1f && scaleY < 1f) {
            setScaleX(time / BOOM_TIME);
            setScaleY(time / BOOM_TIME);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        baseAnimation.setPosition(getX(Align.center), getY(Align.center), Align.center);
        baseAnimation.draw(batch, parentAlpha);
    }

    @Override
    public void reset() {
        super.reset();
        // Re-enables contact and forgets handled objects, so a reused bullet can hit everything
        // again.
        canTouch = true;
        disableObjects.clear();
    }

}
