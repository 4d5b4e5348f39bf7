/*
 * Shows the name of the unlocked plane, looked up in Assets.instance.spaceshipUnlockBeans by the
 * static unlockId when the dialog is built; OK closes it.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brivolix.assets.Assets;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.CocosUtil;
import com.brivolix.utils.listeners.SoundButtonListener;

/**
 * Tells the player the level just passed made a plane (set before opening) available.
 */
public class UnlockHintDialog extends BaseDialog {
    /**
     * Read only in the constructor and never cleared; it must be a valid key of
     * spaceshipUnlockBeans when the dialog opens.
     */
    public static int unlockId;

    public UnlockHintDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "unlockHintDialog";
        ((Label) group.findActor("plane_name")).setText(Assets.instance.spaceshipUnlockBeans.get(unlockId).getName());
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
