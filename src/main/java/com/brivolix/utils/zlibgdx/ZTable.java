package com.brivolix.utils.zlibgdx;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;

/** A table whose rows can slide in from the right one after another. */
public class ZTable extends Table {
    private static final float SLIDE = 200, DURATION = 0.2f, STEP = 0.05f;

    /** Starts the slide-in of the current children, each STEP seconds after the one before. */
    public void beginAni() {
        // The scroll pane holding the table gives it its width: laid out first, the rows slide to
        // where they stay.
        if (getParent() instanceof Layout) ((Layout) getParent()).validate();
        validate();
        int i = 0;
        for (Actor child : getChildren()) {
            child.clearActions();
            child.getColor().a = 0;
            child.setX(child.getX() + SLIDE);
            child.addAction(Actions.delay(i++ * STEP, Actions.parallel(Actions.fadeIn(DURATION), Actions.moveBy(-SLIDE, 0, DURATION))));
        }
    }
}
