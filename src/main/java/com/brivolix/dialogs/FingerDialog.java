/*
 * Adds a looping bob to the finger actor on top of the guide's start: down 20 units in 0.3 s, back
 * up in 0.3 s, forever.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.brivolix.screen.BaseScreen;

/**
 * A guide message with a finger that taps on the spot to press.
 */
public class FingerDialog extends GuideDialog {
    public FingerDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "fingerDialog";
    }

    @Override
    public void start(String message, Callback callback) {
        super.start(message, callback);
        Actor finger = group.findActor("finger");
        // Clearing first stops a second start from stacking another loop on the finger.
        finger.clearActions();
        finger.addAction(Actions.forever(Actions.sequence(Actions.moveBy(0, -20, 0.3f), Actions.moveBy(0, 20, 0.3f))));
    }
}
