package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.screen.BaseScreen;

/**
 * The settings button's dialog: the sound, music and vibrate switches of SettingDialog.
 */
public class MenuDialog extends SettingDialog {
    public MenuDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "menuDialog";
    }
}
