/*
 * Adds an open button that closes the dialog when clicked.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.CocosUtil;

public class LostItemDialog extends BaseDialog{
    public LostItemDialog(Group group, BaseScreen screen) {
        super(group, screen);
    }

    @Override
    protected void initButtons(){
        // The base buttons are set up first, then btn_open is found with Touchable.enabled passed
        // and given a close listener.
        super.initButtons();
        Actor open = CocosUtil.findActor(group, "btn_open", Touchable.enabled);
        open.addListener(new SoundButtonListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });
    }

}
