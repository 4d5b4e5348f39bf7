package com.brivolix.widgets.upgrade;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

/**
 * A panel manager that also plays the unlock effect: the Spine animation "animations/<name>.json"
 * plays its "animation" once over the panel background.
 */
public class BaseUnlockPanelManager extends BasePanelManager {
    private final String animationName;

    public BaseUnlockPanelManager(Actor bg, Actor content, String animationName) {
        super(bg, content);
        this.animationName = animationName;
    }

    /** @return the duration of the unlock effect */
    public float showUnlockAnimation() {
        BaseAnimation animation = new BaseAnimation(Assets.instance.assetManager.get(
                "animations/" + animationName + ".json", SkeletonData.class));
        animation.setTouchable(Touchable.disabled);
        ZGame.instance.actAnimation(bg, animation, "animation", Align.center);
        return animation.getAnimationDuration("animation");
    }
}
