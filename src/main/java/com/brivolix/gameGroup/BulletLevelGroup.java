package com.brivolix.gameGroup;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * The plane's level in the battle HUD: "LV.n" and a bar of level / max level, or "MAX" and a full
 * bar in max state (level 99).
 */
public class BulletLevelGroup {
    private static final int MAX_STATE_LEVEL = 99;

    private final Label label;
    private final ProgressBar bar;

    public BulletLevelGroup(Group group) {
        label = group.findActor("level_label");
        bar = new ProgressBar((Image) group.findActor("level_bar"));
    }

    public void setLevel(int level, int maxLevel) {
        if (level == MAX_STATE_LEVEL) {
            label.setText("MAX");
            bar.update(1);
        } else {
            label.setText("LV." + level);
            bar.update(Math.min(1f, (float) level / maxLevel));
        }
    }
}
