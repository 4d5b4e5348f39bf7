package com.brivolix.gameGroup;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.brivolix.managers.GuideManager;
import com.brivolix.objects.playerObject.PlayerSkillBoomManager;
import com.brivolix.utils.ItemRegionUtils;
import com.brivolix.utils.listeners.SoundButtonListener;

import java.util.EnumMap;

/**
 * The battle buttons of the bomb and shield boosts taken into the level, stacked at the lower
 * right of the visible panel. A tap spends the boost (it is one use) and fires it: the bomb blasts
 * the screen, the shield protects the plane for a while. Hidden while the guide asks so.
 */
public class PropButtonGroup extends Group {
    private static final int BOMB_ITEM = 3;
    private static final int SHIELD_ITEM = 4;
    private static final float MARGIN = 20;
    private static final float BOTTOM = 160;

    private final GamePanel panel;
    private final EnumMap<GamePanel.PropState, Group> props = new EnumMap<>(GamePanel.PropState.class);

    public PropButtonGroup(GamePanel panel) {
        this.panel = panel;
        setTouchable(Touchable.childrenOnly);
    }

    /** Adds the button of a bomb or shield boost, made from its own gamePropGroup layout. */
    public void addProp(final GamePanel.PropState state, Group prop) {
        Rectangle bounds = panel.getVisibleBounds();
        prop.setPosition(bounds.x + bounds.width - prop.getWidth() - MARGIN,
                bounds.y + BOTTOM + props.size() * (prop.getHeight() + MARGIN));
        ItemRegionUtils.setItemImage((Image) prop.findActor("prop_icon"),
                state == GamePanel.PropState.bomb ? BOMB_ITEM : SHIELD_ITEM, false);
        prop.setTouchable(Touchable.enabled);
        prop.addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                use(state);
            }
        });
        props.put(state, prop);
        addActor(prop);
    }

    public Actor getPropActor(GamePanel.PropState state) {
        return props.get(state);
    }

    private void use(GamePanel.PropState state) {
        if (!panel.getPropState().remove(state)) {
            return;
        }
        props.remove(state).remove();
        if (state == GamePanel.PropState.bomb) {
            // The props guide waits for this tap; it also leaves the guide's pause.
            GuideManager.getInstance().onUserClickedMissileProp();
            PlayerSkillBoomManager.boom();
            panel.onUserUseBomb();
        } else {
            panel.getPlayerPlane().startPropsShield();
            panel.onUserUseShield();
        }
        panel.removeSlowActAction();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        setVisible(panel.shouldShowPropsButton());
    }
}
