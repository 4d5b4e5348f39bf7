package com.brivolix.widgets.upgrade;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;

/**
 * The small picture of the neighbouring plane or drone beside the arrows. Its "inner" group holds
 * the "icon"; it hides when there is no neighbour (id -1), and follows the arrows when the bottom
 * chooser closes: lower and larger.
 */
public class ArrowHintItem {
    private static final float CLOSED_SCALE = 1.4f;
    private static final float MOVE_DISTANCE = 120;

    private final Group group;
    private final Group inner;
    private final float initY;

    public ArrowHintItem(Group group) {
        this.group = group;
        inner = group.findActor("inner");
        inner.setTransform(true);
        inner.setOrigin(Align.center);
        initY = inner.getY();
    }

    public Group getInnerGroup() {
        return inner;
    }

    public void setPlaneId(int planeId) {
        group.setVisible(planeId >= 0);
    }

    /** @param progress 1 with the chooser open, 0 with it closed */
    public void setOpenScale(float progress) {
        float moveDistance = MOVE_DISTANCE * Configuration.adjustScreenHeight / Constant.BASE_HEIGHT;
        inner.setY(MathUtils.lerp(initY - moveDistance, initY, progress));
        inner.setScale(MathUtils.lerp(CLOSED_SCALE, 1, progress));
    }
}
