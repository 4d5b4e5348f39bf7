package com.brivolix.widgets.upgrade;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;

/**
 * Moves the named elements of an upgrade page with the bottom chooser: as it closes they go down
 * into the freed space and grow a little; open, they are where the layout put them.
 */
public class UpgradeElementLayout {
    private static final float CLOSED_SCALE = 1.1f;
    private static final float MOVE_DISTANCE = 120;

    private final Actor[] actors;
    // the open positions, taken at the first call, after the page's layout has moved them
    private float[] initY;

    public UpgradeElementLayout(Group group, String... names) {
        actors = new Actor[names.length];
        for (int i = 0; i < names.length; i++) {
            actors[i] = group.findActor(names[i]);
            if (actors[i] instanceof Group) ((Group) actors[i]).setTransform(true);
            actors[i].setOrigin(Align.center);
        }
    }

    /** @param progress 1 with the chooser open, 0 with it closed */
    public void setOpenScale(float progress) {
        float moveDistance = MOVE_DISTANCE * Configuration.adjustScreenHeight / Constant.BASE_HEIGHT;
        float scale = MathUtils.lerp(CLOSED_SCALE, 1, progress);
        if (initY == null) {
            initY = new float[actors.length];
            for (int i = 0; i < actors.length; i++) initY[i] = actors[i].getY();
        }
        for (int i = 0; i < actors.length; i++) {
            actors[i].setY(MathUtils.lerp(initY[i] - moveDistance, initY[i], progress));
            actors[i].setScale(scale);
        }
    }
}
