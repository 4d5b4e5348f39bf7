package com.brivolix.widgets.upgrade;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.managers.SoundManager;
import com.brivolix.utils.zlibgdx.BaseAnimation;

/**
 * The plane or drone on show on an upgrade page, in the middle of its placeholder group, with the
 * upgrade effect ("feijishengji") over it. Its skeleton plays "transform" once and then loops
 * "idle"; while not owned it is darkened.
 */
public class UpgradeObjectAnimation {
    protected static final Color DARKEN_COLOR = new Color(0.3f, 0.3f, 0.3f, 1);

    protected final Group group;
    protected final SoundManager soundManager;
    protected BaseAnimation animation;
    protected final BaseAnimation upgradeAnimation;
    protected String idleName = "idle";

    /** @param effectScale scale of the upgrade effect, to fit the object's size */
    public UpgradeObjectAnimation(Group group, SoundManager soundManager, float effectScale) {
        this.group = group;
        this.soundManager = soundManager;
        group.setTouchable(Touchable.disabled);
        upgradeAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/feijishengji.json", SkeletonData.class));
        upgradeAnimation.setScale(effectScale);
        upgradeAnimation.setPosition(group.getWidth() / 2, group.getHeight() / 2);
        upgradeAnimation.setVisible(false);
        group.addActor(upgradeAnimation);
    }

    /** Shows the animation in place of the current one, below the upgrade effect. */
    public void setAnimation(BaseAnimation animation) {
        if (this.animation != null) this.animation.remove();
        this.animation = animation;
        animation.setPosition(group.getWidth() / 2, group.getHeight() / 2);
        group.addActorBefore(upgradeAnimation, animation);
    }

    public void showTransformAnimation() {
        animation.setAnimation(0, "transform", false);
        animation.addAnimation(0, idleName, true, 0);
        soundManager.onUpgradeScreenPlaneTransform();
    }

    public void showIdleAnimation() {
        animation.setAnimation(0, idleName, true);
    }

    public void showUpgradeAnimation() {
        upgradeAnimation.setVisible(true);
        upgradeAnimation.setAnimation(0, "shengji", false);
    }

    public void setDarken(boolean darken) {
        animation.setColor(darken ? DARKEN_COLOR : Color.WHITE);
    }
}
