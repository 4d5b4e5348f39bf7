package com.brivolix.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

/**
 * Keeps a row of actors (icons and one label) centred when the label text changes. The row keeps
 * the left-to-right order and the gaps the actors have in the layout; the label takes the width
 * of its text.
 */
public class CenterLayouter {
    private final Actor[] actors;
    private final Label label;

    public CenterLayouter(Actor... actors) {
        this.actors = actors;
        Label found = null;
        for (Actor actor : actors) {
            if (actor instanceof Label) {
                found = (Label) actor;
                break;
            }
        }
        label = found;
    }

    /**
     * Sets the text and centres all actors around the row's current centre.
     */
    public void setLabelText(CharSequence text) {
        Array<Actor> row = new Array<>(actors);
        row.sort((a, b) -> Float.compare(a.getX(), b.getX()));
        float center = (row.first().getX() + right(row.peek())) / 2;
        layout(row, text, center);
    }

    /**
     * Sets the text centred in the label and centres all actors but the last one (e.g. a bar)
     * around the centre of the last one.
     */
    public void setLabelTextAlignCenter(CharSequence text) {
        Actor anchor = actors[actors.length - 1];
        Array<Actor> row = new Array<>(actors);
        row.pop();
        row.sort((a, b) -> Float.compare(a.getX(), b.getX()));
        label.setAlignment(Align.center);
        layout(row, text, (anchor.getX() + right(anchor)) / 2);
    }

    private void layout(Array<Actor> row, CharSequence text, float center) {
        // gaps are taken before the label changes its width
        float[] gaps = new float[row.size];
        for (int i = 1; i < row.size; i++) {
            gaps[i] = row.get(i).getX() - right(row.get(i - 1));
        }
        label.setText(text);
        label.setWidth(label.getPrefWidth());

        float width = 0;
        for (int i = 0; i < row.size; i++) {
            width += gaps[i] + scaledWidth(row.get(i));
        }
        float x = center - width / 2;
        for (int i = 0; i < row.size; i++) {
            x += gaps[i];
            row.get(i).setX(x);
            x += scaledWidth(row.get(i));
        }
    }

    private static float scaledWidth(Actor actor) {
        return actor.getWidth() * actor.getScaleX();
    }

    private static float right(Actor actor) {
        return actor.getX() + scaledWidth(actor);
    }
}
