/*
 * Shows how long energy stays unlimited, refreshing the remaining time on every act. A close
 * callback taken from the static onClose runs once, on the first close.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brivolix.managers.EnergyManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.CocosUtil;
import com.brivolix.utils.TimeStringUtils;
import com.brivolix.utils.listeners.SoundButtonListener;

/**
 * Tells the player energy is unlimited for a while. The runnable set before opening runs when it
 * closes.
 */
public class UnlimitedEnergyDialog extends BaseDialog {
    public static Runnable onClose;
    private final Runnable mOnClose;
    private final Label time;

    public UnlimitedEnergyDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "unlimitedEnergyDialog";
        // Taking the runnable and clearing the static keeps it from carrying over to a later
        // dialog that sets none.
        mOnClose = onClose;
        onClose = null;
        time = group.findActor("time");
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

    @Override
    public void act(float delta) {
        super.act(delta);
        // The left time from EnergyManager is divided by 1000 and floored at zero, so an expired
        // period never gives a negative value; for example, -2500 becomes 0.
        time.setText(TimeStringUtils.getTimeString(Math.max(0, EnergyManager.getInstance().getUnlimitedEnergyLeftTime() / 1000)));
    }

    @Override
    public void close() {
        // Checked before super.close, so the callback runs only when this call does the closing,
        // not on repeated closes.
        boolean first = !isClosed();
        super.close();
        if (first && mOnClose != null) {
            mOnClose.run();
        }
    }
}
