package com.brivolix.gameGroup;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.brivolix.objects.AllyPlane;

/**
 * The mini bar of an ally plane the player must protect, always shown just above the ally.
 */
public class AllyHpBar extends MiniHpBar {
    private static final float GAP = 20;

    public AllyHpBar(Group group, AllyPlane ally) {
        super(group, ally, null);
    }

    @Override
    protected boolean isShown() {
        return true;
    }

    @Override
    protected void getPosition(Vector2 v) {
        v.set(plane.getX(Align.center), plane.getY(Align.top) + GAP);
    }
}
