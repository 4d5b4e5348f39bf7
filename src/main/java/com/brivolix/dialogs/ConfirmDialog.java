/*
 * A yes/no confirmation dialog: "no" closes it, and "yes" runs the action set with setYesRunable
 * and then closes. Both buttons act on touch-up, after the sound listener's own effect.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.CocosUtil;

public class ConfirmDialog extends BaseDialog {
    Runnable yesRunable;

    public ConfirmDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "ConfirmDialog";
    }

    public void setYesRunable(Runnable yesRunable) {
        this.yesRunable = yesRunable;
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        Actor btnNo =  CocosUtil.findActor(group, "btn_no", Touchable.enabled);
        btnNo.addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                close();
            }
        });
        Actor btnYes =  CocosUtil.findActor(group, "btn_yes", Touchable.enabled);
        btnYes.addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // With no action set, pressing yes only plays the effect and leaves the dialog
                // open; close() is reached only after the action has run.
                if (yesRunable != null) {
                    yesRunable.run();
                    close();
                }
            }
        });
    }
}
