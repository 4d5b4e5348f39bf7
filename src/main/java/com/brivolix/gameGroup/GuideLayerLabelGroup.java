package com.brivolix.gameGroup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.brivolix.assets.Assets;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.GameScreen;

/**
 * The battle guide's focus on a dropped prop: the game slows down, the layer follows the prop with
 * a text above the hole. It takes no touch, so the player can fly to the prop.
 */
public class GuideLayerLabelGroup extends GuideLayerGroup {
    private static final float DELAY = 0.5f;

    private final Label label;

    private GuideLayerLabelGroup(float radius, String text) {
        super(0, 0, radius);
        setTouchable(Touchable.disabled);
        label = new Label(text, new Label.LabelStyle(Assets.instance.fontMap.get("general_36"), Color.WHITE));
        label.setAlignment(Align.center);
        addActor(label);
    }

    /** Slows the game and shows the focus on the moving target at once. */
    public static GuideLayerLabelGroup showMove(BaseScreen screen, Actor target, float radius, String text) {
        GuideLayerLabelGroup group = show(screen, new GuideLayerLabelGroup(radius, text));
        group.follow(target, 0, 0);
        GameScreen.getGamePanel().slowActGuideAction(true);
        return group;
    }

    /** As showMove, a moment later (the prop is still coming in). */
    public static GuideLayerLabelGroup showMoveDelay(BaseScreen screen, Actor target, float radius, String text) {
        final GuideLayerLabelGroup group = show(screen, new GuideLayerLabelGroup(radius, text));
        group.follow(target, 0, 0);
        group.getColor().a = 0;
        group.addAction(Actions.delay(DELAY, Actions.run(() -> {
            group.getColor().a = 1;
            GameScreen.getGamePanel().slowActGuideAction(true);
        })));
        return group;
    }

    /** Hides the layer and the text once the player moves; the slow motion goes on. */
    public void hideLayer() {
        clearActions();
        layer = false;
        label.setVisible(false);
        pointer.setVisible(false);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        label.setPosition(MathUtils.clamp(center.x, label.getWidth() / 2, getWidth() - label.getWidth() / 2), center.y + radius + 20, Align.bottom);
    }
}
