package com.brivolix.gameGroup;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.brivolix.screen.BaseScreen;

/**
 * The focus on the supply depot icon once the depot unlocks: a tap on the icon confirms (the guide
 * opens the depot), a tap anywhere else closes the guide.
 */
public class SupplyDepotGuideLayerGroup extends GuideLayerGroup {

    public interface Listener {
        void onClose();

        void onConfirm();
    }

    private Listener listener;

    private SupplyDepotGuideLayerGroup(BaseScreen screen, Actor icon) {
        super(0, 0, 60f);
        follow(icon, 0, 0);
        setVisible(false);
        screen.getStage().addActor(this);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (center.dst(x, y) <= radius) {
                    listener.onConfirm();
                } else {
                    listener.onClose();
                }
            }
        });
    }

    public static SupplyDepotGuideLayerGroup create(BaseScreen screen, Actor icon) {
        return new SupplyDepotGuideLayerGroup(screen, icon);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Fades the focus in. */
    public void start() {
        setVisible(true);
        getColor().a = 0;
        addAction(Actions.fadeIn(0.3f));
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // All touches are the guide's, the icon's included.
        return isVisible() ? this : null;
    }
}
