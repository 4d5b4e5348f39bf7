/*
 * Shows a one-button notice whose text is read from the static message when the dialog is built;
 * tapping OK closes it.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.CocosUtil;
import com.brivolix.utils.listeners.SoundButtonListener;

/**
 * Shows the message set in the static field before opening; OK closes it.
 */
public class TipDialog extends BaseDialog {
    /**
     * Read once in the constructor and never cleared, so it must be set before each opening;
     * changing it later does not update an open dialog.
     */
    public static String message;

    public TipDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "tipDialog";
        ((Label) group.findActor("message")).setText(message);
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        CocosUtil.findActor(group, "btn_ok", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                close();
            }
        });
    }
}
