package com.brivolix.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * The max state frame of the battle screen (max_group): it fades in while the plane is in max
 * state and out when the state ends.
 */
public class GameScreenMaxLayerManager {
    private static final float FADE_TIME = 0.3f;

    private final Group group;

    public GameScreenMaxLayerManager(Group group) {
        this.group = group;
        group.setTouchable(Touchable.disabled);
        group.getColor().a = 0;
        group.setVisible(false);
    }

    public void act(float dt, boolean max) {
        float alpha = MathUtils.clamp(group.getColor().a + (max ? dt : -dt) / FADE_TIME, 0, 1);
        group.getColor().a = alpha;
        group.setVisible(alpha > 0);
    }
}
