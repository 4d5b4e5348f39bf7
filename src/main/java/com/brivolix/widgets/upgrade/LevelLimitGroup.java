package com.brivolix.widgets.upgrade;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.SnapshotArray;
import com.brivolix.assets.Assets;
import com.brivolix.utils.zlibgdx.ZGame;

/**
 * One icon per level limit step, in child order: reached steps are lit, the others dark, steps
 * beyond the maximum hidden. When the next upgrade raises the limit, the next icon blinks lit.
 */
public class LevelLimitGroup {
    private static final float BLINK_TIME = 0.5f;

    private final Group group;

    public LevelLimitGroup(Group group) {
        this.group = group;
    }

    public void setState(int levelLimit, int maxLevelLimit, boolean nextUpgradeLevelLimit) {
        SnapshotArray<Actor> icons = group.getChildren();
        for (int i = 0; i < icons.size; i++) {
            Image icon = (Image) icons.get(i);
            icon.setVisible(i < maxLevelLimit);
            boolean next = nextUpgradeLevelLimit && i == levelLimit;
            ZGame.instance.changeDrawable(icon, Assets.instance.ui.findRegion(
                    i < levelLimit || next ? "level_limit_icon_light" : "level_limit_icon_dark"));
            icon.clearActions();
            icon.getColor().a = 1;
            if (next) {
                icon.addAction(Actions.forever(Actions.sequence(Actions.fadeOut(BLINK_TIME), Actions.fadeIn(BLINK_TIME))));
            }
        }
    }
}
