package com.brivolix.utils.listeners;

import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * A click listener with hooks: touched when a press starts, release when it ends (over the actor
 * or not), and touchUpEffect after clicked when it ends over the actor.
 */
public class LClickListener extends ClickListener {

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        if (!super.touchDown(event, x, y, pointer, button)) return false;
        touched(event);
        return true;
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        boolean mine = isPressed() && pointer == getPressedPointer();
        boolean click = mine && isOver(event.getListenerActor(), x, y);
        super.touchUp(event, x, y, pointer, button);
        if (!mine) return;
        release(event);
        if (click) touchUpEffect();
    }

    /** Called when a press on the actor starts. */
    protected void touched(InputEvent event) {
    }

    /** Called when a press ends, also when it ends outside the actor or is cancelled. */
    public void release(Event event) {
    }

    /** Called after clicked, when a press ends over the actor. */
    public void touchUpEffect() {
    }
}
