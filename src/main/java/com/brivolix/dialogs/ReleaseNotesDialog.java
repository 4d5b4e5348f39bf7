package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.assets.Configuration;
import com.brivolix.screen.BaseScreen;

/**
 * What is new in this version, shown once to players who updated from an older one. The listener
 * set before opening runs when it closes.
 */
public class ReleaseNotesDialog extends BaseDialog {
    public static Runnable listener;
    private final Runnable mListener;

    public ReleaseNotesDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "releaseNotesDialog";
        mListener = listener;
        listener = null;
        Configuration.settingData.setLastReleaseDialogShownVersion(Configuration.VERSION_CODE);
        Configuration.saveData();
    }

    /** Due when the game was installed at an older version and this version's notes are unseen. */
    public static boolean shouldShow() {
        return Configuration.settingData.getInstallVersionCode() < Configuration.VERSION_CODE
                && Configuration.settingData.getLastReleaseDialogShownVersion() < Configuration.VERSION_CODE;
    }

    @Override
    public void close() {
        boolean first = !isClosed();
        super.close();
        if (first && mListener != null) {
            mListener.run();
        }
    }
}
