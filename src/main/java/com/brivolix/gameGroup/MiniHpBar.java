package com.brivolix.gameGroup;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.brivolix.objects.baseObject.BasePlane;
import com.brivolix.objects.boss.BossPart;

/**
 * A small hit point bar (miniHpBarGroup) over a boss part with hit points, in game panel
 * coordinates: placed at the part's hp bar bone at its scale, shown while the part can be hit.
 */
public class MiniHpBar {
    protected final Group group;
    protected final BasePlane plane;
    protected final BossPart part;
    private final ProgressBar bar;
    private final Vector2 position = new Vector2();

    public MiniHpBar(Group group, BossPart part) {
        this(group, part, part);
    }

    protected MiniHpBar(Group group, BasePlane plane, BossPart part) {
        this.group = group;
        this.plane = plane;
        this.part = part;
        bar = new ProgressBar((Image) group.findActor("hp_bar"));
        group.setTouchable(Touchable.disabled);
        group.setOrigin(Align.center);
    }

    public Group getGroup() {
        return group;
    }

    /** The screen stops updating a dead plane's bar, so it is hidden here. */
    public boolean isAlive() {
        if (!plane.alive) {
            group.setVisible(false);
        }
        return plane.alive;
    }

    public void updateBar() {
        group.setVisible(isShown());
        getPosition(position);
        group.setPosition(position.x, position.y, Align.center);
        BasePlane source = getHpSource();
        bar.update(MathUtils.clamp(source.getHitPoint() / source.getMaxHp(), 0, 1));
    }

    protected boolean isShown() {
        return part.shouldShowHpBar();
    }

    protected void getPosition(Vector2 v) {
        part.getHpBarPosition(v);
        group.setScale(part.getHpBarScale());
    }

    /** The plane whose hit points the bar shows. */
    protected BasePlane getHpSource() {
        return plane;
    }
}
