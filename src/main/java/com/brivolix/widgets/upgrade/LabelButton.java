/*
 * Wraps a group as a button whose text lives in one named label child; listeners go on the whole
 * group, which is made touchable so that taps anywhere on it reach them.
 */
package com.brivolix.widgets.upgrade;

import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/** A button group whose text is one of its labels. */
public class LabelButton {
    public final Group group;
    private final Label label;

    public LabelButton(Group group, String labelName) {
        this.group = group;
        // labelName must name a Label somewhere among the group's descendants, since findActor
        // searches nested groups too.
        label = group.findActor(labelName);
        group.setTouchable(Touchable.enabled);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void addListener(EventListener listener) {
        group.addListener(listener);
    }
}
