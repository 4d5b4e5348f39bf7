/*
 * Shows the static vipLevel as "VIP" followed by the number, so 3 gives VIP3. VIPManager is told
 * the upgrade was shown as soon as the dialog is built, and the taken listener runs once on the
 * first close.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brivolix.managers.VIPManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.CocosUtil;
import com.brivolix.utils.listeners.SoundButtonListener;

/**
 * Announces the VIP level set before opening and marks it announced. The listener, when set,
 * runs on close.
 */
public class VipUpDialog extends BaseDialog {
    public static int vipLevel;
    public static Runnable listener;
    private final Runnable mListener;

    public VipUpDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "vipUpDialog";
        // The listener is taken and the static cleared, so it does not run again for a later
        // dialog.
        mListener = listener;
        listener = null;
        ((Label) group.findActor("vip_level")).setText("VIP" + vipLevel);
        VIPManager.getInstance().onVIPUpgradeInfoShown();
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
    public void close() {
        // Checked before super.close, so repeated closes do not run the listener again.
        boolean first = !isClosed();
        super.close();
        if (first && mListener != null) {
            mListener.run();
        }
    }
}
