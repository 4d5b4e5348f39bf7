/*
 * Schedules a blinking marker at the entry point of each mob in a new wave and removes it when the
 * mob is due. Markers live on the manager's own clock, which only act advances, so act has to run
 * every frame for markers to blink and go away.
 */
package com.brivolix.game;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.brivolix.assets.Assets;
import com.brivolix.gameGroup.GamePanel;
import com.brivolix.objects.mobObject.MobPlane;

/**
 * Marks, at the edge of the view, where each mob of a new wave will come in, blinking for
 * WARNING_TIME seconds before it appears.
 */
public class EnemyEnterWarningManager {
    private static final float WARNING_TIME = 1f;
    private static final float BLINK = 0.25f;
    private static final float MARGIN = 40f;

    private final GamePanel panel;
    private final boolean enabled;
    private final Array<Warning> warnings = new Array<>();
    /**
     * Seconds summed from act; warning start and end times are on this clock.
     */
    private float time;

    public EnemyEnterWarningManager(GamePanel panel, boolean enabled) {
        this.panel = panel;
        this.enabled = enabled;
    }

    /** delay: seconds until the wave's mobs start their appear delays. */
    public void onNewWavePrepare(Array<MobPlane> mobs, float delay) {
        if (!enabled) return;
        Rectangle bounds = panel.getVisibleBounds();
        for (MobPlane mob : mobs) {
            float[] path = mob.getPath();
            if (path == null || path.length < 2) continue;
            Image image = new Image(Assets.instance.game.findRegion("mob_enter_warning"));
            // The first path point is clamped into the visible bounds inset by MARGIN; with x 0
            // and width 720, an x of -100 becomes 40.
            image.setPosition(MathUtils.clamp(path[0], bounds.x + MARGIN, bounds.x + bounds.width - MARGIN),
                    MathUtils.clamp(path[1], bounds.y + MARGIN, bounds.y + bounds.height - MARGIN), Align.center);
            image.setVisible(false);
            panel.addUiObject(image);
            // Time 10, delay 2 and mob delay 0.5 give appear 12.5, so the marker shows from 11.5;
            // with under a second of delay, blinking starts mid-pattern.
            float appear = time + delay + mob.getDelay();
            warnings.add(new Warning(image, appear - WARNING_TIME, appear));
        }
    }

    public void act(float delta) {
        time += delta;
        // Walked backwards so removeIndex does not skip the next warning.
        for (int i = warnings.size - 1; i >= 0; i--) {
            Warning warning = warnings.get(i);
            if (time >= warning.end) {
                warning.image.remove();
                warnings.removeIndex(i);
            } else if (time >= warning.start) {
                // Even quarter-second phases show the image: visible from 0 to 0.25, hidden to
                // 0.5, visible to 0.75 and hidden to 1.
                warning.image.setVisible(((int) ((time - warning.start) / BLINK)) % 2 == 0);
            }
        }
    }

    private static class Warning {
        final Image image;
        final float start;
        final float end;

        Warning(Image image, float start, float end) {
            this.image = image;
            this.start = start;
            this.end = end;
        }
    }
}
