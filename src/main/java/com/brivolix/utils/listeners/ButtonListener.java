package com.brivolix.utils.listeners;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Align;

/**
 * A click listener that shrinks the button while it is pressed: the given effect actor, else the
 * actor the listener is on. touchDownEffect runs when the press starts.
 */
public class ButtonListener extends LClickListener {
    private static final float PRESSED_SCALE = 0.9f;

    private final Actor effectActor;
    private Actor pressedActor;
    private float scaleX, scaleY;

    public ButtonListener() {
        this(null);
    }

    public ButtonListener(Actor effectActor) {
        this.effectActor = effectActor;
    }

    @Override
    protected void touched(InputEvent event) {
        super.touched(event);
        pressedActor = effectActor != null ? effectActor : event.getListenerActor();
        scaleX = pressedActor.getScaleX();
        scaleY = pressedActor.getScaleY();
        // Layout groups are built without transform, which would ignore the scale.
        if (pressedActor instanceof Group) ((Group) pressedActor).setTransform(true);
        pressedActor.setOrigin(Align.center);
        pressedActor.setScale(scaleX * PRESSED_SCALE, scaleY * PRESSED_SCALE);
        touchDownEffect();
    }

    @Override
    public void release(Event event) {
        super.release(event);
        if (pressedActor != null) {
            pressedActor.setScale(scaleX, scaleY);
            pressedActor = null;
        }
    }

    /** Called when a press on the button starts. */
    public void touchDownEffect() {
    }
}
