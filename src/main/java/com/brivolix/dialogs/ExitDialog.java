/*
 * Yes saves through Configuration before asking the libGDX application to exit. close() is
 * overridden so that, whatever triggers it, the NotificationManager hook runs only on the dialog's
 * first close.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.brivolix.assets.Configuration;
import com.brivolix.managers.NotificationManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.CocosUtil;
import com.brivolix.utils.listeners.SoundButtonListener;

/**
 * Asks before leaving the game. Yes saves the data and exits; No closes, which removes the alarms
 * the screen set when it opened the dialog.
 */
public class ExitDialog extends BaseDialog {
    public ExitDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "exitDialog";
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        CocosUtil.findActor(group, "btn_yes", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // Saved before exit, as no later step of this handler runs after the exit request.
                Configuration.saveData();
                Gdx.app.exit();
            }
        });
        CocosUtil.findActor(group, "btn_no", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                close();
            }
        });
    }

    @Override
    public void close() {
        // Checked before super.close(), which would make isClosed true. A repeated close skips the
        // hook.
        if (!isClosed()) {
            NotificationManager.getInstance().onExitDialogClosed();
        }
        super.close();
    }
}
