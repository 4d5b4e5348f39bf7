package com.brivolix.uiManager;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brivolix.game.SlowMotionManager;
import com.brivolix.gameGroup.ProgressBar;

import java.util.Locale;

/**
 * The slow motion timer of the battle HUD (slow_timer): shown while the slow motion boost has time
 * left, the seconds left and a bar of them, dimmed while the game runs at normal speed.
 */
public class GameSlowTimerUIManager {
    private static final float IDLE_ALPHA = 0.6f;

    private final Group group;
    private final SlowMotionManager manager;
    private final Label label;
    private final ProgressBar bar;
    private int shownTenths = -1;

    public GameSlowTimerUIManager(Group group, SlowMotionManager manager) {
        this.group = group;
        this.manager = manager;
        label = group.findActor("slow_timer_label");
        bar = new ProgressBar((Image) group.findActor("slow_timer_bar"));
        act(0);
    }

    public void act(float dt) {
        float left = manager.getLeftTime();
        group.setVisible(manager.isEnabled() && left > 0);
        bar.update(left / SlowMotionManager.MAX_TIME);
        int tenths = MathUtils.ceil(left * 10);
        if (tenths != shownTenths) {
            shownTenths = tenths;
            label.setText(String.format(Locale.US, "%.1fs", tenths / 10f));
        }
        group.getColor().a = manager.getSlowRatio() < 1 ? 1 : IDLE_ALPHA;
    }
}
