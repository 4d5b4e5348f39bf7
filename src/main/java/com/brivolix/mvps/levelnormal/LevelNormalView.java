/*
 * Holds the level map on screen and passes everything else on: start, act, isBusy and the
 * newest-unlocked flag go to the presenter given by setPresenter, while prepare and locked dialogs
 * go out to the caller's Adapter. The presenter calls createPlane inside start, so focusOnLevel,
 * playStarAnimation, disableScroll, enableScroll and getFirstLevelStagePosition need start to have
 * run, and setPresenter must come before start, act or isBusy.
 */
package com.brivolix.mvps.levelnormal;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.ui.LevelPlane;

/**
 * The map of normal levels (ui/LevelPlane) in a scroll pane. The pane exists only after
 * createPlane; visibility asked for before is applied then.
 */
public class LevelNormalView implements LevelNormalContracts.View {
    private final Group group;
    private final Adapter adapter;
    private ScrollPane scrollPane;
    private LevelPlane plane;
    private LevelNormalContracts.Presenter presenter;
    /**
     * Last visibility asked for; it starts false, so a pane built before any setVisible(true) call
     * is hidden.
     */
    private boolean visible;

    LevelNormalView(Group group, Adapter adapter) {
        this.group = group;
        this.adapter = adapter;
    }

    @Override
    public void setPresenter(LevelNormalContracts.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void createPlane(LevelPlane.Adapter planeAdapter, int levelCount, int bossCount) {
        // The plane gets the presenter as its adapter, the level and boss counts and the level UI
        // assets.
        plane = new LevelPlane(levelCount, planeAdapter, bossCount, Assets.instance.levelUI);
        scrollPane = new ScrollPane(plane);
        scrollPane.setSize(Configuration.adjustScreenWidth, Configuration.adjustScreenHeight);
        group.addActor(scrollPane);
        // Runs after the plane has been put into the scroll pane, so the plane has a parent scroll
        // pane to take over.
        plane.takeControlOfParentScrollPane();
        scrollPane.setVisible(visible);
    }

    @Override
    public void focusOnLevel(int levelIndex) {
        // validate lays the pane out first so the scroll range knows the plane's size; setScrollY
        // clamps against that range. updateVisualScroll then jumps straight to the position
        // instead of easing towards it.
        scrollPane.validate();
        scrollPane.setScrollY(plane.getFocusLevelY(levelIndex));
        scrollPane.updateVisualScroll();
    }

    @Override
    public void playStarAnimation(int levelIndex, int starId) {
        plane.playStarAnimation(levelIndex, starId, true);
    }

    @Override
    public void showPrepareDialog(GameInfo.BattlePrepareInfo battleInfo) {
        adapter.showPrepareDialog(battleInfo);
    }

    @Override
    public void showStageLockedDialog() {
        adapter.showStageLockedDialog();
    }

    @Override
    public void showBossPrepareDialog(int bossId) {
        adapter.showBossPrepareDialog(bossId);
    }

    public void start(int levelId, boolean showAni, int aniLevelId, int aniStarId, boolean showDialog) {
        presenter.start(levelId, showAni, aniLevelId, aniStarId, showDialog);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (scrollPane != null) {
            scrollPane.setVisible(visible);
        }
    }

    public void act(float delta) {
        presenter.act(delta);
    }

    public boolean isBusy() {
        return presenter.isBusy();
    }

    /** Only flick scrolling is switched off; the position stays. */
    public void disableScroll() {
        scrollPane.setFlickScroll(false);
    }

    /** The centre of the first level's planet, in stage coordinates, written into position. */
    public void enableScroll() {
        scrollPane.setFlickScroll(true);
    }

    public void setShouldShowNewestUnlockedAnimation(boolean show) {
        presenter.setShouldShowNewestUnlockedAnimation(show);
    }

    /**
     * Fills position with the planet's local position and converts it in place; libGDX
     * localToStageCoordinates returns the same vector, so the argument and the result are one
     * object.
     */
    public Vector2 getFirstLevelStagePosition(Vector2 position) {
        plane.getLevelPlanetPosition(0, position);
        return plane.localToStageCoordinates(position);
    }

    public interface Adapter {
        void showPrepareDialog(GameInfo.BattlePrepareInfo battleInfo);

        void showStageLockedDialog();

        void showBossPrepareDialog(int bossId);
    }
}
