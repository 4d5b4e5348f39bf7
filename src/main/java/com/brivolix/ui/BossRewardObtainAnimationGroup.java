package com.brivolix.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.brivolix.utils.ItemRegionUtils;

/**
 * The layer over the battle screen where a boss reward flies to its counter: the item's icon pops
 * up where the boss fell, then flies to the target and vanishes. Daily rewards show the small
 * icon, other boss rewards the big one.
 */
public class BossRewardObtainAnimationGroup extends Group {

    public BossRewardObtainAnimationGroup() {
        setTouchable(Touchable.disabled);
    }

    public void start(float x, float y, float targetX, float targetY, boolean isDaily, int propId) {
        final Image icon = new Image(ItemRegionUtils.getItemRegion(propId, !isDaily));
        icon.setOrigin(Align.center);
        icon.setPosition(x, y, Align.center);
        icon.setScale(0);
        addActor(icon);
        icon.addAction(Actions.sequence(
                Actions.scaleTo(1.2f, 1.2f, 0.3f, Interpolation.swingOut),
                Actions.delay(0.4f),
                Actions.parallel(
                        Actions.moveTo(targetX - icon.getWidth() / 2, targetY - icon.getHeight() / 2, 0.6f, Interpolation.sineIn),
                        Actions.scaleTo(0.5f, 0.5f, 0.6f)),
                Actions.fadeOut(0.1f),
                Actions.removeActor()));
    }
}
