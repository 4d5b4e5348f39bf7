package com.brivolix.utils;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * A group that draws its tree layer by layer: the layer of an actor is its Integer user object
 * (0 without one). Nested LayeredGroups are walked into, so e.g. the backgrounds of all items of
 * a list draw first, then their icons, then their labels, with fewer texture switches. Nested
 * LayeredGroups are placed by their position only. Call refreshLayerIds after changing layers.
 */
public class LayeredGroup extends Group {
    private final IntArray layerIds = new IntArray();
    private boolean layersDirty = true;

    /** Marks the layers of this group and of the LayeredGroups above it for recounting. */
    public void refreshLayerIds() {
        for (Group group = this; group != null; group = group.getParent()) {
            if (group instanceof LayeredGroup) ((LayeredGroup) group).layersDirty = true;
        }
    }

    @Override
    protected void childrenChanged() {
        refreshLayerIds();
    }

    private static int layerOf(Actor actor) {
        Object userObject = actor.getUserObject();
        return userObject instanceof Integer ? (Integer) userObject : 0;
    }

    private void collectLayerIds(IntArray ids) {
        for (Actor child : getChildren()) {
            if (child instanceof LayeredGroup) ((LayeredGroup) child).collectLayerIds(ids);
            else if (!ids.contains(layerOf(child))) ids.add(layerOf(child));
        }
    }

    @Override
    protected void drawChildren(Batch batch, float parentAlpha) {
        if (layersDirty) {
            layerIds.clear();
            collectLayerIds(layerIds);
            layerIds.sort();
            layersDirty = false;
        }
        // Without transform the children are drawn offset by this group's position.
        float offsetX = isTransform() ? 0 : getX(), offsetY = isTransform() ? 0 : getY();
        for (int i = 0; i < layerIds.size; i++) {
            drawLayer(batch, parentAlpha * getColor().a, layerIds.get(i), offsetX, offsetY);
        }
    }

    private void drawLayer(Batch batch, float alpha, int layer, float offsetX, float offsetY) {
        SnapshotArray<Actor> children = getChildren();
        Actor[] actors = children.begin();
        for (int i = 0, n = children.size; i < n; i++) {
            Actor child = actors[i];
            if (!child.isVisible()) continue;
            float x = child.getX(), y = child.getY();
            if (child instanceof LayeredGroup) {
                ((LayeredGroup) child).drawLayer(batch, alpha * child.getColor().a, layer, offsetX + x, offsetY + y);
            } else if (layerOf(child) == layer) {
                child.setPosition(x + offsetX, y + offsetY);
                child.draw(batch, alpha);
                child.setPosition(x, y);
            }
        }
        children.end();
    }
}
