/*
 * Shows the stars held against the stars required, taken from two statics set before opening, as
 * "current/required"; e.g. 12 held and 30 needed shows "12/30". OK closes.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.CocosUtil;
import com.brivolix.utils.listeners.SoundButtonListener;

/**
 * A difficulty is locked until the player has enough stars: shows the stars held and needed.
 */
public class StarsRequiredDialog extends BaseDialog {
    /**
     * Neither count is reset after opening.
     */
    public static int requiredCount;
    public static int currentCount;

    public StarsRequiredDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "starsRequiredDialog";
        ((Label) group.findActor("stars")).setText(currentCount + "/" + requiredCount);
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
