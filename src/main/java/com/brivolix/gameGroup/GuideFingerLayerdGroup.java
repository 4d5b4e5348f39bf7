package com.brivolix.gameGroup;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.brivolix.screen.BaseScreen;

/**
 * The first battle's move guide: the layer around the plane and a finger swiping left and right
 * under it. It takes no touch: the first touch on the game panel moves the plane and ends the
 * guide (TouchPanel tells GuideManager.cancelLayerd).
 */
public class GuideFingerLayerdGroup extends GuideLayerGroup {
    private static final float SWIPE = 120;

    private GuideFingerLayerdGroup(float radius) {
        super(0, 0, radius);
        setTouchable(Touchable.disabled);
        finger.clearActions();
        finger.addAction(Actions.forever(Actions.sequence(
                Actions.moveBy(SWIPE, 0, 0.6f), Actions.moveBy(-2 * SWIPE, 0, 1.2f), Actions.moveBy(SWIPE, 0, 0.6f))));
    }

    public static GuideFingerLayerdGroup show(BaseScreen screen, Actor plane, float radius) {
        GuideFingerLayerdGroup group = show(screen, new GuideFingerLayerdGroup(radius));
        group.follow(plane, 0, 0);
        return group;
    }
}
