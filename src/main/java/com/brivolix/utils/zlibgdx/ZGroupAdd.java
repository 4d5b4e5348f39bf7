/*
 * Draws the group's children with additive blending (source alpha, one), then puts back whatever
 * blend function the batch had before.
 */
package com.brivolix.utils.zlibgdx;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;

/** A group whose children are drawn with additive blending. */
public class ZGroupAdd extends Group {

    @Override
    public void draw(Batch batch, float parentAlpha) {
        int src = batch.getBlendSrcFunc(), dst = batch.getBlendDstFunc();
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        super.draw(batch, parentAlpha);
        // Restoring the blend function after super.draw keeps the caller's blending for anything
        // drawn later.
        batch.setBlendFunction(src, dst);
    }
}
