/*
 * Shows the stage list by parsing a scene group into the center layer and wrapping it in a
 * SpecialEventListView that reads the event and guide managers. init creates the view, so render,
 * dispose and the getters that reach into it need init to have run first; update checks for null
 * and can run earlier. start passes the screen to the guide, whose steps can use the getters and
 * disablePaneScroll below.
 */
package com.brivolix.screen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.home.SpecialEventListView;
import com.brivolix.managers.GuideManager;
import com.brivolix.managers.SoundManager;
import com.brivolix.managers.SpecialEventManager;

/**
 * The stage list reached by the home page's play button: story mode, the running special event,
 * the daily challenge and endless (home/SpecialEventListView). Back returns home.
 */
public class StageScreen extends BaseScreen {
    private final GuideManager guideManager;
    private SpecialEventListView listView;

    public StageScreen(GalaxyAttackGame game) {
        super(game);
        TAG = "stage";
        guideManager = GuideManager.getInstance();
    }

    @Override
    protected void init() {
        super.init();
        Group listGroup = parseScene("cocos/group/specialEventListView.json");
        groups[CENTER].addActor(listGroup);
        listView = new SpecialEventListView(listGroup, this, SpecialEventManager.getInstance(), guideManager);
        listView.update();
        // The update just above fills the list before the guide may bring the daily item into
        // focus.
        if (guideManager.shouldFocusOnDailyItem()) {
            listView.focusOnDailyEvent();
        }
    }

    @Override
    protected void start() {
        super.start();
        SoundManager.getInstance().onMenuScreenStarted();
        guideManager.stageScreenStarted(this);
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        listView.act();
    }

    @Override
    public void update() {
        super.update();
        if (listView != null) {
            listView.update();
        }
    }

    @Override
    protected boolean back() {
        if (super.back()) {
            // Set before end so it is already in place when HomeScreen starts.
            HomeScreen.initParam = HomeScreen.InitParam.home();
            end(HomeScreen.class);
            return true;
        }
        return false;
    }

    @Override
    public void dispose() {
        // The view is disposed first, while the base screen has not yet torn down.
        listView.dispose();
        super.dispose();
    }

    public void disablePaneScroll() {
        listView.disableScroll();
    }

    /** The story mode item, which leads to the level map. */
    public Actor getLevelActor() {
        return listView.getLevelPlayButton();
    }

    public Actor getEventDailyPlayButton() {
        return listView.getDailyPlayButton();
    }
}
