package com.brivolix.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * A layout group used as a button, with controllers that change its look. Controllers are added
 * by the builder calls and fetched by their class.
 */
public class CommonButton {
    private final Group group;
    private final ObjectMap<Class<?>, Object> controllers = new ObjectMap<>();

    public CommonButton(Group group) {
        this.group = group;
    }

    /** Adds a TwoStateController over the named normal and disabled backgrounds. */
    public CommonButton twoState(String normalName, String disabledName) {
        controllers.put(TwoStateController.class, new TwoStateController(group.findActor(normalName), group.findActor(disabledName)));
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T getController(Class<T> type) {
        return (T) controllers.get(type);
    }

    /** Enabled shows the normal background and takes touches; disabled shows the other and does not. */
    public class TwoStateController {
        private final Actor normal, disabled;

        TwoStateController(Actor normal, Actor disabled) {
            this.normal = normal;
            this.disabled = disabled;
        }

        public void setEnabled(boolean enabled) {
            normal.setVisible(enabled);
            disabled.setVisible(!enabled);
            group.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
        }
    }
}
