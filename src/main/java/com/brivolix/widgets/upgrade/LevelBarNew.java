package com.brivolix.widgets.upgrade;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

/**
 * A level bar: its "bar" child, at full width in the layout, is cut to the level reached. When
 * the level rises the bar's end flashes with the progress effect.
 */
public class LevelBarNew {
    private final Actor bar;
    private final float fullWidth;
    private int level = -1;

    public LevelBarNew(Group group) {
        bar = group.findActor("bar");
        fullWidth = bar.getWidth();
    }

    public void setProgress(int level, int maxLevel) {
        float ratio = maxLevel <= 0 ? 1 : MathUtils.clamp((float) level / maxLevel, 0, 1);
        bar.setWidth(fullWidth * ratio);
        bar.setVisible(ratio > 0);
        if (this.level >= 0 && level > this.level) {
            BaseAnimation effect = new BaseAnimation(Assets.instance.assetManager.get("animations/shengjijindu.json", SkeletonData.class));
            ZGame.instance.actAnimation(bar, effect, "lan", Align.right);
        }
        this.level = level;
    }
}
