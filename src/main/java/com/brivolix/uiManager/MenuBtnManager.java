package com.brivolix.uiManager;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.brivolix.utils.zlibgdx.BaseAnimation;

/**
 * Replays a menu button's one-shot "animation" every interval seconds for as long as the button
 * lives, so the button catches the eye now and then.
 */
public class MenuBtnManager {

    public MenuBtnManager(final BaseAnimation animation, int interval) {
        animation.addAction(Actions.forever(Actions.sequence(
                Actions.delay(interval),
                Actions.run(() -> animation.setAnimation(0, "animation", false)))));
    }
}
