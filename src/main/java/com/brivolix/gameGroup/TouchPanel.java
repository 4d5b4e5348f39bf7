package com.brivolix.gameGroup;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.brivolix.managers.GuideManager;
import com.brivolix.objects.playerObject.PlayerPlane;

/**
 * The touch layer over the game panel. Dragging a finger anywhere on the visible panel moves the
 * player plane by the same distance (PlayerPlane.movePlaneBy keeps it inside the movable bounds).
 * Touching ends the finger guide and the player's slow motion; lifting the finger asks for slow
 * motion, which runs only with the slow motion boost.
 */
public class TouchPanel extends Group {
    /** The actor that takes the touches; GamePanel cancels its touch focus to stop a drag. */
    public final Actor actor = new Actor();

    private final GamePanel panel;
    private int pointer = -1;
    private float lastX, lastY;

    public TouchPanel(GamePanel panel) {
        this.panel = panel;
        addActor(actor);
        actor.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only the first finger steers.
                if (TouchPanel.this.pointer != -1) {
                    return false;
                }
                TouchPanel.this.pointer = pointer;
                lastX = x;
                lastY = y;
                GuideManager.getInstance().cancelLayerd();
                GuideManager.getInstance().onGuideSlowFinish();
                TouchPanel.this.panel.removeSlowActAction();
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (pointer != TouchPanel.this.pointer) {
                    return;
                }
                PlayerPlane plane = TouchPanel.this.panel.getPlayerPlane();
                if (plane != null && plane.alive) {
                    plane.movePlaneBy(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (pointer != TouchPanel.this.pointer) {
                    return;
                }
                TouchPanel.this.pointer = -1;
                if (TouchPanel.this.panel.shouldShowSlowAction()) {
                    TouchPanel.this.panel.slowActAction();
                }
            }
        });
        fitBounds();
    }

    private void fitBounds() {
        Rectangle bounds = panel.getVisibleBounds();
        actor.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The visible bounds are set by the screen after the panel is built.
        fitBounds();
    }
}
