package com.brivolix.animations;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.utils.zlibgdx.BaseAnimation;

/**
 * Flash over the player plane when its evolve look changes. The game screen loads the skeleton
 * except on low-end devices; without it the effect never shows.
 */
public class EvolveEffectAnimation extends BaseAnimation {
    private static final String PATH = "standalone_animations/game/jhtx.skel";
    private boolean playing;

    public EvolveEffectAnimation(AssetManager assetManager) {
        if (assetManager.isLoaded(PATH, SkeletonData.class)) {
            init(assetManager.get(PATH, SkeletonData.class));
        }
    }

    /**
     * Plays "animation" once; it is drawn only while it plays.
     */
    public void play() {
        if (skeleton == null) {
            return;
        }
        playing = true;
        setAnimation(0, "animation", false).setListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                playing = false;
            }
        });
    }

    @Override
    public void act(float delta) {
        if (playing) {
            super.act(delta);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (playing) {
            super.draw(batch, parentAlpha);
        }
    }
}
