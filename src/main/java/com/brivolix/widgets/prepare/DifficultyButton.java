package com.brivolix.widgets.prepare;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.brivolix.utils.listeners.SoundButtonListener;

/**
 * A difficulty tab of the prepare dialog: "checked" shows on the chosen difficulty, "lock" on a
 * difficulty not yet open. A tap is reported also when locked, so the caller can tell why. The
 * index is the button's place in the row (0 normal, 1 hard, 2 crazy).
 */
public class DifficultyButton {
    private final Group group;

    public DifficultyButton(Group group, int index, Runnable onClick) {
        this.group = group;
        group.setTouchable(Touchable.enabled);
        group.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onClick.run();
            }
        });
    }

    public void setState(boolean locked, boolean checked) {
        group.findActor("lock").setVisible(locked);
        group.findActor("checked").setVisible(checked);
    }
}
