/*
 * Shows the guide dialog with animated visuals: the constructor puts the role animation on the
 * "char" actor, and each start plays the guide_window "kuang1a" clip on the background. When that
 * clip completes, the listener removes itself, switches to "kuang1b", and then calls
 * GuideDialog.start, so messages appear only after the frame animation ends.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.esotericsoftware.spine.AnimationState;
import com.brivolix.assets.Assets;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

public class AniGuideDialog extends GuideDialog {
    /**
     * The "bg" actor is looked up once in the constructor and reused by every start call.
     */
    private final Actor mBackground;

    public AniGuideDialog(Group group, BaseScreen screen) {
        super(group, screen);
        mBackground = group.findActor("bg");
        BaseAnimation anim = new BaseAnimation(Assets.instance.assetManager.get("animations/role.json"));
        ZGame.instance.changeToAnimation(group.findActor("char"), anim, "animation", 4);
    }

    @Override
    public void start(final String messages, final Callback callback) {
        // A new frame animation is built on each start call, so each call replays "kuang1a" from
        // its beginning.
        final BaseAnimation bg = new BaseAnimation(Assets.instance.assetManager.get("animations/guide_window.json"));
        ZGame.instance.changeToAnimation(mBackground, bg, "kuang1a", false, 1);
        bg.addStateListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                super.complete(entry);
                // Cleared so that completing "kuang1b" does not call the parent start a second
                // time.
                bg.clearStateListener();
                bg.setAnimation(0, "kuang1b", false);
                // The qualified super is needed inside the anonymous adapter to reach
                // GuideDialog.start.
                AniGuideDialog.super.start(messages, callback);
            }
        });
    }
}
