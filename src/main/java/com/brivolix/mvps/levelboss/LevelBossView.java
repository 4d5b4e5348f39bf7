/*
 * Hosts a LevelBossPlane inside a screen-sized ScrollPane that is added to the given group, and
 * forwards start, act and isBusy to the presenter. The plane and pane exist only after the
 * presenter calls createPlane. Before that, focusOnLevel does nothing, while the scroll toggles
 * and getFirstLevelStagePosition need the plane to exist. Visibility set before creation is stored
 * and applied when the pane is built.
 */
package com.brivolix.mvps.levelboss;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.brivolix.assets.Configuration;
import com.brivolix.ui.LevelBossPlane;

public class LevelBossView implements LevelBossContracts.View {
    private final Group group;
    private final Adapter adapter;

    private ScrollPane scrollPane;
    private LevelBossPlane bossPlane;
    private LevelBossContracts.Presenter presenter;

    /**
     * Remembered so that a setVisible call made before createPlane still takes effect on the new
     * pane.
     */
    private boolean visible;

    LevelBossView(Group group, Adapter adapter) {
        this.group = group;
        this.adapter = adapter;
    }

    @Override
    public void focusOnLevel(int levelIndex) {
        if (bossPlane == null) {
            return;
        }

        // Validating first brings the pane's layout and scroll limits up to date, so the new
        // scroll Y is not clamped to stale bounds. updateVisualScroll then jumps to it instead of
        // scrolling smoothly.
        scrollPane.validate();
        scrollPane.setScrollY(bossPlane.getFocusLevelY(levelIndex));
        scrollPane.updateVisualScroll();
    }

    @Override
    public void createPlane(LevelBossContracts.View.Adapter planeAdapter, int section) {
        bossPlane = new LevelBossPlane(section, planeAdapter);
        scrollPane = new ScrollPane(bossPlane);
        scrollPane.setSize(Configuration.adjustScreenWidth, Configuration.adjustScreenHeight);
        group.addActor(scrollPane);

        scrollPane.setVisible(visible);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (scrollPane != null) {
            scrollPane.setVisible(visible);
        }
    }

    @Override
    public void showBossPrepareDialog(int level) {
        adapter.showBossPrepareDialog(level);
    }

    @Override
    public void setPresenter(LevelBossContracts.Presenter presenter) {
        this.presenter = presenter;
    }

    public void start(int section, boolean needAnimation) {
        presenter.start(section, needAnimation);
    }

    public void act(float delta) {
        presenter.act(delta);
    }

    public boolean isBusy() {
        return presenter.isBusy();
    }

    public void disableScroll() {
        scrollPane.setFlickScroll(false);
    }

    public void enableScroll() {
        scrollPane.setFlickScroll(true);
    }

    public Vector2 getFirstLevelStagePosition(Vector2 position) {
        // Gets level 0's position in plane coordinates, then converts it to stage coordinates; the
        // same vector is filled in place and returned.
        position = bossPlane.getLevelBossPosition(0, position);
        bossPlane.localToStageCoordinates(position);
        return position;
    }

    public interface Adapter {
        void showBossPrepareDialog(int level);
    }
}
