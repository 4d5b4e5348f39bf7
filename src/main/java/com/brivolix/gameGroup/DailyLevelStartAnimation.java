package com.brivolix.gameGroup;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.assets.Assets;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

import org.freyja.libgdx.cocostudio.ui.parser.group.CCScene;

/**
 * The banner at the start of a daily level: the stage banner (gameStageGroup) with the daily
 * level's name instead of the difficulty and stage number. It removes itself when done.
 */
public class DailyLevelStartAnimation extends Group {

    public DailyLevelStartAnimation(String name) {
        Group group = CCScene.parse(GalaxyAttackGame.getCocoStudioUIEditor(), "cocos/group/gameStageGroup.json");
        setSize(group.getWidth(), group.getHeight());
        setTouchable(Touchable.disabled);
        addActor(group);

        group.findActor("icon").setVisible(false);
        Label label = group.findActor("font");
        label.setText(name);

        final BaseAnimation banner = new BaseAnimation(Assets.instance.assetManager.get("animations/stage1.json", SkeletonData.class));
        ZGame.instance.changeToAnimation(group.findActor("bg"), banner, "animation", 1);
        banner.setAnimation(0, "animation", false);
        banner.addAnimation(0, "animation2", false, 0);
        banner.addAnimation(0, "animation3", false, banner.getAnimationDuration("animation2") + 0.5f);
        banner.addStateListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                if (entry.getAnimation().getName().equals("animation3")) {
                    banner.remove();
                }
            }
        });

        // The name pops in, holds and shrinks away, as the stage banner does; then all goes.
        group.findActor("fontGroup").setScale(0.142f);
        group.findActor("fontGroup").addAction(Actions.sequence(
                Actions.scaleTo(1.068f, 1.068f, 0.3f),
                Actions.scaleTo(1f, 1f, 0.2f),
                Actions.delay(0.9f),
                Actions.scaleTo(1.068f, 1.068f, 0.1667f),
                Actions.scaleTo(0.022f, 0.022f, 0.2333f),
                Actions.run(this::remove)
        ));
    }
}
