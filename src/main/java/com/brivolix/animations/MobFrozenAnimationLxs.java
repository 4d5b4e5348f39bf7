/*
 * Tracks a collision object like the frozen overlay but has only one stage: it plays a single clip
 * once. reStart() replays that clip on track 0, and end() does nothing. act() follows the object's
 * centre and rotation and removes the actor when the object dies.
 */
package com.brivolix.animations;

import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.utils.zlibgdx.ZGame;

public class MobFrozenAnimationLxs extends BasePoolAnimation {
    BaseCollision baseObject;

    public MobFrozenAnimationLxs() {
        super(Assets.instance.assetManager.get("animations/xiaoguaibing.json", SkeletonData.class));
    }

    public void setBaseObject(BaseCollision baseObject) {
        this.baseObject = baseObject;
        begin();
        ZGame.instance.addToAnimation(baseObject, this, 1);
    }

    private void begin() {
        setAnimation(0, "animation", false);
    }

    public void reStart() {
        setAnimation(0, "animation", false);
    }

    public void end() {
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (baseObject != null) {
            if (!baseObject.alive) {
                // In this class only this check removes the actor, since end() is empty.
                remove();
            } else {
                setPosition(baseObject.getX(1), baseObject.getY(1));
                setRotation(baseObject.getRotation() + 90);
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        baseObject = null;
    }
}
