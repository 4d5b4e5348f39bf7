package com.brivolix.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.brivolix.utils.listeners.ButtonListener;
import com.brivolix.utils.listeners.SoundButtonListener;

/**
 * A tab of a tab bar. The tab of the page on show is disabled: it shows its "selected" child and
 * takes no touches; the others show "normal" and run their click runnables.
 */
public class TabButton {
    private final Group group;
    private final Actor normal, selected;
    private final Array<Runnable> clickRunnables = new Array<>();

    public TabButton(Group group, boolean withSound) {
        this.group = group;
        normal = group.findActor("normal");
        selected = group.findActor("selected");
        ButtonListener listener = withSound ? new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onClicked();
            }
        } : new ButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onClicked();
            }
        };
        group.addListener(listener);
        setEnabled(true);
    }

    private void onClicked() {
        for (Runnable runnable : clickRunnables) runnable.run();
    }

    public void addClickRunnable(Runnable runnable) {
        clickRunnables.add(runnable);
    }

    public void setEnabled(boolean enabled) {
        normal.setVisible(enabled);
        selected.setVisible(!enabled);
        group.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
    }

    public Group getGroup() {
        return group;
    }
}
