/*
 * Animated version of the supply-depot hint dialog. The actor named "pig" is replaced by a Spine
 * animation, and the info appears once the opening clip ends. Closing plays a second clip and then
 * closes the dialog. Timing comes from Actions.delay with each clip's duration, not from Spine
 * listeners.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

public class AniFinishSupplyDepotHintDialog extends FinishSupplyDepotHintDialog {
    private BaseAnimation pigAnimation;

    public AniFinishSupplyDepotHintDialog(Group group, BaseScreen screen) {
        super(group, screen);
    }

    @Override
    protected void startAnimation() {
        pigAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/finish_pig_hint.json", SkeletonData.class));
        ZGame.instance.changeToAnimation(group.findActor("pig"), pigAnimation, "animation", false, 1);
        pigAnimation.setScale(1);
        float duration = pigAnimation.getAnimationDuration("animation");
        pigAnimation.addAction(Actions.delay(duration, Actions.run(() -> showInfo())));
    }

    /**
     * Needs startAnimation to have run first, because it reuses pigAnimation.
     */
    @Override
    protected void closeAnimation() {
        hideInfo();

        pigAnimation.setAnimation(0,"animation2", false);
        float duration = pigAnimation.getAnimationDuration("animation2");
        // postRunnable pushes close() to the next frame, outside the action update that is running
        // this callback.
        pigAnimation.addAction(Actions.delay(duration, Actions.run(()-> Gdx.app.postRunnable(this::close))));
    }
}
