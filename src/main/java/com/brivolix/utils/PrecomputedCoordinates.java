/*
 * Precomputes 2D layout coordinates once, so later lookups are plain array reads. The constructor
 * first builds one origin per level by repeating a subclass-supplied cycle of raw positions
 * upward. Then, for each node index and type, it stores two offsets: one plain and one shifted by
 * that type's anchor. Absolute coordinates are the level origin plus a node offset. Because the
 * constructor calls the abstract methods, those methods must not rely on subclass state set in the
 * subclass constructor body.
 */
package com.brivolix.utils;

import java.lang.reflect.Array;

/**
 * Coordinates are precomputed, and we can get them by indices in O(1) time.
 */
public abstract class PrecomputedCoordinates {
    private static final int BOSS = 0;
    private static final int NORMAL = 1;

    private static final int ANCHOR = BOSS;
    private static final int NON_ANCHOR = NORMAL;

    private final int levelCount;
    /**
     * Indexed as [level][0 for x, 1 for y]; filled by createLevelPositions.
     */
    float[][] levelPositions;

    private final int typeCount;
    /**
     * Indexed as [node index][type][slot][0 for x, 1 for y]; slot 0 includes the anchor offset and
     * slot 1 does not.
     */
    float[][][][] nodePositions;

    protected PrecomputedCoordinates(int levelCount, int []indices, int typeCount) {
        this.levelCount = levelCount;
        levelPositions = createLevelPositions();
        this.typeCount = typeCount;
        int[] dimensions = {indices.length, typeCount, 2, 2}; // 2 for anchor or not, 2 for x or y
        nodePositions = (float[][][][]) Array.newInstance(float.class, dimensions);
        // Each index value is used directly as the first subscript, so the values must lie in 0 to
        // indices.length−1.
        for (int index : indices)
            createPositions(index, nodePositions[index]);
    }

    private void createPositions(int index, float[][][] precomputePositions) {
        for (int level=0; level<typeCount; ++level) {
            for (int anchorLevel=0; anchorLevel<2; ++anchorLevel) {
                float[][] positions = positions(level);
                // When a type has no position for this index, both slots are nulled, so callers
                // must not query getNodeX or getNodeY for that index and type.
                if (positions[index] == null) {
                    precomputePositions[level][anchorLevel] = null;
                } else {
                    precomputePositions[level][anchorLevel][0] = positions[index][0];
                    precomputePositions[level][anchorLevel][1] = positions[index][1];
                    // The anchored slot stores position plus anchor, while the other slot keeps
                    // the bare position.
                    if (anchorLevel == ANCHOR) {
                        float[][] anchors = anchors(level);
                        precomputePositions[level][anchorLevel][0] += anchors[index][0];
                        precomputePositions[level][anchorLevel][1] += anchors[index][1];
                    }
                }
            }
        }
    }

    private float[][] createLevelPositions() {
        int[] dimensions = {levelCount, 2};
        // Assigns the field and also returns it; the constructor then assigns the same array
        // again.
        levelPositions = (float[][]) Array.newInstance(float.class, dimensions);
        for (int i=0; i<levelCount; ++i) {
            // Integer division picks the cycle number before the float multiply. Example: with 4
            // levels per cycle, cycle height 1000 and padding 50, level 5 is in cycle 1, so the
            // offset is 1000 and raw row 5%4 = 1 is used, giving y = 1000 + raw[1][1] + 50; x is
            // raw[1][0] with no offset.
            float offset = i / getCycleLevelCount() * getCycleHeight();
            float []pos = getRawLevelPositionsData()[i%getCycleLevelCount()];
            levelPositions[i][0] = pos[0];
            levelPositions[i][1] = offset + pos[1] + getBottomPadding();
        }
        return levelPositions;
    }

    protected float getNodeX(int index, int type, boolean isAnchor) {
        return nodePositions[index][type][isAnchor ? ANCHOR : NON_ANCHOR][0];
    }

    protected float getNodeY(int index, int type, boolean isAnchor) {
        return nodePositions[index][type][isAnchor ? ANCHOR : NON_ANCHOR][1];
    }

    /**
     * level selects the level origin, and index, type and isAnchor select the precomputed offset
     * added to it.
     */
    protected float getNodeAbsoluteX(int index, int type, boolean isAnchor, int level) {
        return levelPositions[level][0] + getNodeX(index, type, isAnchor);
    }

    protected float getNodeAbsoluteY(int index, int type, boolean isAnchor, int level) {
        return levelPositions[level][1] + getNodeY(index, type, isAnchor);
    }

    public float getLevelX(int index) {
        return levelPositions[index][0];
    }

    public float getLevelY(int index) {
        return levelPositions[index][1];
    }

    protected abstract int getCycleLevelCount();
    protected abstract float getCycleHeight();
    protected abstract float getBottomPadding();
    protected abstract float [][]getRawLevelPositionsData();
    protected abstract float [][]positions(int type);
    protected abstract float [][]anchors(int type);
    protected abstract float [][]sizes(int type);
}
