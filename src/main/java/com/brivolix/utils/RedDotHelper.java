/*
 * Scene2D helpers for red notification dots: a looping scale pulse, an optional Spine animation on
 * the dot picture, and a count label that resizes its background for one or two digits.
 */
package com.brivolix.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

public class RedDotHelper {
    // 红点动画
    public static void setupRedDotAnimation(Actor actor) {
        // Pulses from scale 1 to 1.2 and back, half a second each way, one second per cycle, until
        // the actor's actions are cleared.
        actor.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.5f), Actions.scaleTo(1, 1, 0.5f))));
    }

    // 红点动画
    public static void setupSmallRedDotAnimation(Group redDot) {
        // Skipped entirely when Configuration.poor is set; the Spine skeleton must already be
        // loaded in the asset manager, because get does not load it.
        if (!Configuration.poor) {
            SkeletonData skeletonData = Assets.instance.assetManager.get("animations/hdks.json");
            BaseAnimation baseAnimation = new BaseAnimation(skeletonData);
            Actor actor = redDot.findActor("red_dot_pic");
            ZGame.instance.addToAnimation(actor, baseAnimation, "animation", 1);
        }
    }

    public static void setRedDotCount(Group group, int count) {
        // A count of zero or less hides the whole group; the group needs children named
        // red_dot_text (a Label) and red_dot_bg.
        if (count <= 0) {
            group.setVisible(false);
        } else {
            group.setVisible(true);
            Label label = (Label) group.findActor("red_dot_text");
            // Counts above 99 show as 99, so the text has one or two digits: a count of 150 gives
            // "99", a background width of 54 and the label centred at x 6.
            String text = Integer.toString(Math.min(99, count));
            group.findActor("red_dot_bg").setWidth(text.length() == 1 ? 43 : 54);
            label.setX(text.length() == 1 ? 0 : 6, Align.center);
            label.setText(text);
        }
    }
}
