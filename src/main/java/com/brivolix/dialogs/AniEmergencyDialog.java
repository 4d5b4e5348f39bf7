/*
 * Plays a two-stage window-frame animation before the emergency message appears. start hides
 * "content", replaces "bg" with the guide_window "kuang1a" clip, and on its completion switches to
 * "kuang1b" and fades the content in. Only after that fade does the parent start run with the
 * message and callback.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.brivolix.assets.Assets;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

public class AniEmergencyDialog extends EmergencyDialog {

    /**
     * Seconds taken for the content's alpha to go from 0 to 1.
     */
    private static final float ALPHA_ANIMATION_DURATION = 0.5f;

    public AniEmergencyDialog(Group group, BaseScreen screen) {
        super(group, screen);
    }

    @Override
    public void start(final String message, final Callback callback) {
        // Alpha starts at 0 so that startAlphaAnimation can fade the content in.
        group.findActor("content").getColor().a = 0;
        final BaseAnimation bg = new BaseAnimation(Assets.instance.assetManager.get("animations/guide_window.json"));
        ZGame.instance.changeToAnimation(group.findActor("bg"), bg, "kuang1a", false, 1);
        bg.addStateListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                super.complete(entry);
                // The listener is removed first so that finishing "kuang1b" does not run this
                // handler again.
                bg.clearStateListener();
                bg.setAnimation(0, "kuang1b", false);
                startAlphaAnimation(message, callback);
            }
        });
    }

    private void startAlphaAnimation(final String message, final Callback callback) {
        // The parent start is run at the end of the sequence, so the message appears only once the
        // fade has finished.
        group.findActor("content").addAction(Actions.sequence(
                Actions.alpha(1, ALPHA_ANIMATION_DURATION),
                Actions.run(() -> super.start(message, callback))));
    }
}
