package com.brivolix.widgets.upgrade;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

/**
 * Opens and closes a panel of the upgrade screens: the background unfolds from its centre line,
 * then the content fades in; closing runs the other way. Each call returns its duration, so the
 * caller can wait for it.
 */
public class BasePanelManager {
    protected static final float BG_TIME = 0.2f, CONTENT_TIME = 0.15f;
    private static final float RESTORE_DELAY = 0.1f;

    protected final Actor bg;
    protected final Actor content;

    public BasePanelManager(Actor bg, Actor content) {
        this.bg = bg;
        this.content = content;
        // layout groups are built without transform, which would ignore the scale
        if (bg instanceof Group) ((Group) bg).setTransform(true);
        bg.setOrigin(Align.center);
    }

    public float showOpenAnimation() {
        bg.clearActions();
        content.clearActions();
        bg.setScale(1, 0);
        content.getColor().a = 0;
        bg.addAction(Actions.scaleTo(1, 1, BG_TIME, Interpolation.pow2Out));
        content.addAction(Actions.delay(BG_TIME, Actions.fadeIn(CONTENT_TIME)));
        return BG_TIME + CONTENT_TIME;
    }

    /**
     * The panel is folded away; a moment after the caller has hidden it, it takes its open look
     * again, so it shows whole the next time it is made visible without an open animation.
     */
    public float showCloseAnimation() {
        bg.clearActions();
        content.clearActions();
        content.addAction(Actions.sequence(Actions.fadeOut(CONTENT_TIME),
                Actions.delay(BG_TIME + RESTORE_DELAY), Actions.alpha(1)));
        bg.addAction(Actions.sequence(Actions.delay(CONTENT_TIME),
                Actions.scaleTo(1, 0, BG_TIME, Interpolation.pow2In),
                Actions.delay(RESTORE_DELAY), Actions.scaleTo(1, 1)));
        return BG_TIME + CONTENT_TIME;
    }
}
