package com.brivolix.animations.qianghoubeiji;

import com.brivolix.animations.BasePoolAnimation;
import com.brivolix.objects.baseObject.BaseObject;

/**
 * Muzzle flash of a player gun. It stays on the gun's point of the plane while it plays once, then
 * frees itself. Guns on the right half of the plane show it mirrored.
 */
public class ShootFireAnimation extends BasePoolAnimation {
    private BaseObject baseObject;
    private float offsetX, offsetY;

    public ShootFireAnimation() {
        super(skeletonData("qiangkou"));
        freeOnComplete = true;
    }

    /**
     * The offsets are in pixels from the plane's bottom-left corner.
     */
    public void setBaseObject(BaseObject baseObject, float offsetX, float offsetY) {
        this.baseObject = baseObject;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        skeleton.setFlipX(offsetX > baseObject.getWidth() / 2);
        follow();
    }

    public boolean getFilpX() {
        return skeleton.getFlipX();
    }

    private void follow() {
        setPosition(baseObject.getX() + offsetX, baseObject.getY() + offsetY);
    }

    @Override
    public void act(float delta) {
        if (baseObject != null) {
            follow();
        }
        super.act(delta);
    }

    @Override
    public void reset() {
        super.reset();
        baseObject = null;
        skeleton.setFlipX(false);
    }
}
