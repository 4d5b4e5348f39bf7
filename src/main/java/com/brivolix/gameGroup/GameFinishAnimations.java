package com.brivolix.gameGroup;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Configuration;
import com.brivolix.screen.GameScreen;
import com.brivolix.utils.zlibgdx.BaseAnimation;

/**
 * The finish of a won level: when the plane flies off the background speeds up and the jhtx
 * effect plays, once per difficulty step, spread across the screen.
 */
public class GameFinishAnimations extends Group {
    private static final String PATH = "standalone_animations/game/jhtx.skel";

    private final AbstractGameBg gameBg;

    public GameFinishAnimations(AbstractGameBg gameBg) {
        this.gameBg = gameBg;
        setTouchable(Touchable.disabled);
    }

    /** Starts after delay seconds with amount effects (the difficulty). */
    public void start(final int amount, float delay) {
        stop();
        addAction(Actions.delay(delay, Actions.run(() -> {
            gameBg.setBoost(true);
            SkeletonData data = GameScreen.getGamePanel().getScreen().getAssetManager().get(PATH, SkeletonData.class);
            for (int i = 0; i < amount; i++) {
                BaseAnimation effect = new BaseAnimation(data);
                effect.setPosition(Configuration.adjustScreenWidth * (i + 1) / (amount + 1),
                        Configuration.adjustScreenHeight * (0.55f + 0.1f * (i % 2)));
                effect.setAnimation(0, "animation", true);
                addActor(effect);
            }
        })));
    }

    public void stop() {
        clearActions();
        clearChildren();
        gameBg.setBoost(false);
    }
}
