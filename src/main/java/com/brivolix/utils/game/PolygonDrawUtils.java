package com.brivolix.utils.game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Polygon;
import com.brivolix.GalaxyAttackGame;

/**
 * Debug outlines of collision polygons.
 */
public class PolygonDrawUtils {

    /**
     * Draws the polygon's transformed outline with the batch's matrices. The batch must not be
     * drawing: callers end it before and begin it again after.
     */
    public static void debugDrawPolygon(Batch batch, Polygon polygon) {
        ShapeRenderer shapeRenderer = GalaxyAttackGame.getShaperRender();
        shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
        shapeRenderer.setTransformMatrix(batch.getTransformMatrix());
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.polygon(polygon.getTransformedVertices());
        shapeRenderer.end();
    }
}
