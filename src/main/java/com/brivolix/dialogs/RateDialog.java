/*
 * Asks for a rating. Rate uses the in-app review when the launcher reports it supported and the
 * launcher's rate action otherwise, then closes either way. Later only closes.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.CocosUtil;
import com.brivolix.utils.listeners.SoundButtonListener;

/**
 * Asks for a rating after a victory. Rate opens the store's review (in the app when the platform
 * offers it); Later closes.
 */
public class RateDialog extends BaseDialog {
    public RateDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "rateDialog";
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        CocosUtil.findActor(group, "btn_rate", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // The launcher is asked on each tap which of its two review paths to use.
                if (GalaxyAttackGame.launcherListener.isInAppReviewSupported()) {
                    GalaxyAttackGame.launcherListener.inAppReview();
                } else {
                    GalaxyAttackGame.launcherListener.rate();
                }
                // Closing follows the review request, so the dialog goes away whichever path ran.
                close();
            }
        });
        CocosUtil.findActor(group, "btn_later", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                close();
            }
        });
    }
}
