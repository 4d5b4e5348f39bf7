/*
 * Tip dialog whose only added behaviour is an OK button that closes it. The listener is attached
 * in show after super.show, so every call to show adds one more listener to btn_ok.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.CocosUtil;

public class BossPrepareTipDialog extends BaseDialog {

    public BossPrepareTipDialog(Group group, BaseScreen screen) {
        super(group, screen);
    }

    @Override
    public void show(Group group) {
        super.show(group);

        CocosUtil.findActor(this.group, "btn_ok", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();

                close();
            }
        });
    }
}
