package com.brivolix.gameGroup;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.objects.baseObject.BasePlane;
import com.brivolix.objects.boss.BossPart;

/**
 * The mini bar of a boss's main part, which has no hit points of its own: hits on it go to the
 * boss, so it shows the boss's hit points, placed and shown as the part's bar.
 */
public class MiniMainHpBar extends MiniHpBar {

    public MiniMainHpBar(Group group, BossPart part) {
        super(group, part);
    }

    @Override
    protected BasePlane getHpSource() {
        return part.getBoss();
    }
}
