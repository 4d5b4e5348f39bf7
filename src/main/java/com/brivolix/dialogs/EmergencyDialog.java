package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.screen.BaseScreen;

/**
 * The alarm that opens the first battle: a guide message in the emergency frame (layout
 * emergencyDialog), with the same taps and callback.
 */
public class EmergencyDialog extends GuideDialog {
    public EmergencyDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "emergencyDialog";
    }
}
