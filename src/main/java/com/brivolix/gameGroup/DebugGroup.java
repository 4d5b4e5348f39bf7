/*
 * Builds a column of clickable labels that each flip one static debug flag in Configuration, plus
 * an info label refreshed every frame. Each switch is a toggle action paired with a supplier that
 * reads the flag back, so the label text always comes from the flag itself. The info label reads
 * the shared static loss-help fields, so it stays empty until they are set.
 */
package com.brivolix.gameGroup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.screen.BaseScreen;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The developers' panel on top of every screen (shown only with goldenFinger): switches for the
 * debug settings and, in battle, the loss-help row the enemy handle picked for this stage.
 */
public class DebugGroup extends Group {
    /**
     * Row height: switches stack upward from y 0, and the info label sits one row below.
     */
    private static final float LINE = 34;

    // The loss-help row of the current stage, set by CreateEnemyHandle.
    public static int[] loseCondition;
    public static int loseLimit;

    private final Label.LabelStyle style = new Label.LabelStyle(Assets.instance.fontMap.get("general_24"), Color.YELLOW);
    private final Label info = new Label("", style);

    /**
     * childrenOnly lets only the labels take touches, so the group's bounds swallow nothing.
     */
    public DebugGroup(BaseScreen screen) {
        setTouchable(Touchable.childrenOnly);
        setPosition(10, screen.getStage().getHeight() - 260);
        addSwitch("invincible", () -> Configuration.invincible = !Configuration.invincible, () -> Configuration.invincible);
        addSwitch("no shoot", () -> Configuration.noShoot = !Configuration.noShoot, () -> Configuration.noShoot);
        addSwitch("revive", () -> Configuration.revive = !Configuration.revive, () -> Configuration.revive);
        addSwitch("object debug", () -> Configuration.objectDebug = !Configuration.objectDebug, () -> Configuration.objectDebug);
        info.setPosition(0, -LINE);
        addActor(info);
    }

    private void addSwitch(final String name, final Runnable toggle, final BooleanSupplier state) {
        final Label label = new Label(name + ": " + (state.getAsBoolean() ? "on" : "off"), style);
        // The row index is the current child count, so the four switches land at y 0, 34, 68 and
        // 102; info must be added after them or it would shift them.
        label.setPosition(0, getChildren().size * LINE);
        label.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                toggle.run();
                // The flag is read back after toggling, so the text shows its real new value.
                label.setText(name + ": " + (state.getAsBoolean() ? "on" : "off"));
            }
        });
        addActor(label);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The text is refreshed only while the panel is visible and a row is set; otherwise the
        // last text stays.
        if (isVisible() && loseCondition != null) {
            info.setText("lose limit " + loseLimit + " " + Arrays.toString(loseCondition)
                    + " lost " + Configuration.settingData.getLastLevelLoseNum() + " beg " + GameInfo.begDrop);
        }
    }
}
