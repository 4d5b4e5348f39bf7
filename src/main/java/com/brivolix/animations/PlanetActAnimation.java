package com.brivolix.animations;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.utils.zlibgdx.BaseAnimation;

/**
 * Light-up of a planet on the level map as it scrolls into view. Named "lightact" while it plays
 * over the planet's "light"; when it completes the light is shown and the animation goes.
 */
public class PlanetActAnimation extends BaseAnimation {

    private PlanetActAnimation(SkeletonData skeletonData) {
        super(skeletonData);
    }

    public static void addAni(Group planet, boolean isBoss) {
        final Actor light = planet.findActor("light");
        final PlanetActAnimation ani = new PlanetActAnimation(BasePoolAnimation.skeletonData("guaqia"));
        ani.setName("lightact");
        ani.setPosition(light.getX(Align.center), light.getY(Align.center));
        light.getParent().addActorAfter(light, ani);
        ani.setAnimation(0, isBoss ? "boss" : "putong", false);
        ani.addStateListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                light.setVisible(true);
                ani.remove();
            }
        });
    }
}
