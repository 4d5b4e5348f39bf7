package com.brivolix.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * A group that draws its children only inside its own bounds, so a page wider than its slot does
 * not spill over its neighbours.
 */
public class ClipGroup extends Group {

    @Override
    public void draw(Batch batch, float parentAlpha) {
        applyTransform(batch, computeTransform());
        if (clipBegin(0, 0, getWidth(), getHeight())) {
            drawChildren(batch, parentAlpha);
            batch.flush();
            clipEnd();
        }
        resetTransform(batch);
    }
}
