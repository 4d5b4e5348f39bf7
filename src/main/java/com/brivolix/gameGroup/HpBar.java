package com.brivolix.gameGroup;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brivolix.objects.boss.BossPlane;

/**
 * The big hit point bar of a boss at the top of the battle screen (hpBarGroup): the bar follows
 * the boss's hit points over its maximum, with the percentage beside it.
 */
public class HpBar {
    private final Group group;
    private final BossPlane boss;
    private final ProgressBar bar;
    private final Label percent;
    private int shownPercent = -1;

    public HpBar(Group group, BossPlane boss) {
        this.group = group;
        this.boss = boss;
        bar = new ProgressBar((Image) group.findActor("hp_bar"));
        percent = group.findActor("hp_percent");
    }

    public Group getGroup() {
        return group;
    }

    public void updateBar() {
        float ratio = MathUtils.clamp(boss.getHitPoint() / boss.getMaxHp(), 0, 1);
        bar.update(ratio);
        int p = MathUtils.ceil(ratio * 100);
        if (p != shownPercent) {
            shownPercent = p;
            percent.setText(p + "%");
        }
    }
}
