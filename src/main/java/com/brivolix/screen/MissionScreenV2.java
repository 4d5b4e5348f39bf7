/*
 * Shows a two-tab screen whose mission and achievement pages are each a scene group driven by a
 * view built by a factory. The screen is the adapter for both views: they call back into it to set
 * red-dot badges, request a refresh, play item fly animations, show rewards and jump elsewhere.
 * init builds the tabs, badges, both page groups and the background, while render and update
 * forward each frame and refresh to both views. The jump handlers turn a mission or achievement id
 * into a destination by setting a static parameter on the target screen and then calling end.
 */
package com.brivolix.screen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.dialogs.BuyEnergyDialog;
import com.brivolix.dialogs.ItemObtainedDialog;
import com.brivolix.dialogs.ShopDialog;
import com.brivolix.mvps.achievementscreenv2.AchievementScreenV2Factory;
import com.brivolix.mvps.achievementscreenv2.AchievementScreenV2View;
import com.brivolix.mvps.missionscreenv2.MissionScreenV2Factory;
import com.brivolix.mvps.missionscreenv2.MissionScreenV2View;
import com.brivolix.utils.EnsurePackage;
import com.brivolix.utils.RedDotHelper;
import com.brivolix.widgets.TabButton;

public class MissionScreenV2 extends BaseScreen implements MissionScreenV2View.Adapter, AchievementScreenV2View.Adapter {
    /**
     * Page indices stored in currentPage; the tab whose page is current is disabled, and the other
     * tab is enabled.
     */
    public static final int MISSION_PAGE = 0;
    public static final int ACHIEVEMENT_PAGE = 1;

    private TabButton btnMission;
    private TabButton btnAchievement;

    private Group missionRedDot;
    private Group achievementRedDot;

    private Group container;
    private Group missionGroup;
    private Group achievementGroup;

    private MissionScreenV2View missionView;
    private AchievementScreenV2View achievementView;

    public boolean showChangeAnim = false;

    /**
     * Set to MISSION_PAGE in the constructor, before init runs, so setupButton and the initial
     * group visibility both start from the mission page.
     */
    public int currentPage;

    public MissionScreenV2(GalaxyAttackGame game) {
        super(game);
        TAG = "mission_v2";
        currentPage = MISSION_PAGE;
    }

    @Override
    protected void init() {
        // Order matters: createMissionGroup looks up container, and createAchievementGroup then
        // adds to that same field, so swapping them would use a null container.
        super.init();
        setupButton();
        createRedDots();
        createMissionGroup();
        createAchievementGroup();
        setupBackground();
    }

    private void setupBackground() {
        Actor bg = findActor("bg");
        // Only the height is changed, to the adjusted screen height from Configuration.
        bg.setHeight(Configuration.adjustScreenHeight);
    }

    @Override
    public void render(float delta) {
        // Both views act every frame, including the one on the hidden page.
        super.render(delta);
        missionView.act(delta);
        achievementView.act(delta);
    }

    private void createMissionGroup() {
        missionGroup = parseScene("cocos/group/missionGroup.json");
        // The container comes from the screen scene and is kept in a field so
        // createAchievementGroup can add its page to it as well.
        container = scene.findActor("container");
        container.addActor(missionGroup);
        // With childrenOnly, the container itself takes no touches but still passes them to its
        // page groups.
        container.setTouchable(Touchable.childrenOnly);

        MissionScreenV2Factory factory = new MissionScreenV2Factory();
        missionView = factory.createView(missionGroup, this);
        // Only the mission view is started and activated here, because the mission page is the one
        // shown first; the achievement view is activated later by setCurrentPage.
        missionView.start();
        missionView.activate();
    }

    private void createAchievementGroup() {
        achievementGroup = parseScene("cocos/group/achievementGroup.json");
        // Hidden at first because currentPage starts at MISSION_PAGE; setCurrentPage toggles the
        // visibility of both groups.
        achievementGroup.setVisible(false);
        container.addActor(achievementGroup);
        container.setTouchable(Touchable.childrenOnly);

        AchievementScreenV2Factory factory = new AchievementScreenV2Factory();
        achievementView = factory.createView(achievementGroup, this);
    }

    @Override
    public void update() {
        super.update();
        // Both views are refreshed on every update, whichever page is visible.
        missionView.onScreenUpdated();
        achievementView.onScreenUpdated();
    }

    private void createRedDots() {
        // The badge actors are cast to Group because RedDotHelper works on groups.
        missionRedDot = (Group) scene.findActor("daily_red_dot");
        RedDotHelper.setupRedDotAnimation(missionRedDot);
        achievementRedDot = (Group) scene.findActor("achievement_red_dot");
        RedDotHelper.setupRedDotAnimation(achievementRedDot);
    }

    @Override
    public void updateMissionRedDot(int amount) {
        RedDotHelper.setRedDotCount(missionRedDot, amount);
        // Any non-zero amount shows the badge. For example, 3 sets the count to 3 and shows the
        // badge, while 0 sets the count and hides it.
        missionRedDot.setVisible(amount != 0);
    }

    @Override
    public void updateAchievementRedDot(int amount) {
        RedDotHelper.setRedDotCount(achievementRedDot, amount);
        achievementRedDot.setVisible(amount != 0);
    }

    @Override
    public void updateScreen() {
        // A view that asks for a refresh triggers the full update, so both views get
        // onScreenUpdated, not just the caller.
        update();
    }

    @Override
    public void playItemFlyAnimation(int itemId, int amount, float x, float y, Group target) {
        itemFly(itemId, amount, x, y, target);
        // The same itemId and amount go to the top resource display manager before it is
        // refreshed, alongside the fly animation toward target.
        getTopResourceDisplayManager().reserveItemCountForUpdater(itemId, amount);
        updateTopResourceDisplayManager();
    }

    @Override
    public void missionJump(int missionId) {
        // Ids with no case, such as 4, fall out of the switch without leaving the screen.
        int world;
        int level;
        switch (missionId) {
            case 1:
            case 8:
                world = 1;
                // The loops below treat -1 from getMaxUnlockedDifficultyLevel as "nothing unlocked
                // in this world".
                level = Configuration.settingData.getMaxUnlockedDifficultyLevel(world, GameInfo.LevelType.normal);
                LevelScreenV2.param = new LevelScreenV2.Param(level, true);
                end(LevelScreenV2.class);
                break;
            case 2:
                world = 2;
                // Example: if world 2 returns -1, world drops to 1 and world 1's normal level is
                // used.
                level = Configuration.settingData.getMaxUnlockedDifficultyLevel(world, GameInfo.LevelType.normal);
                // fall back to lower worlds until one has an unlocked level
                while (level == -1) {
                    world--;
                    level = Configuration.settingData.getMaxUnlockedDifficultyLevel(world, GameInfo.LevelType.normal);
                }
                LevelScreenV2.param = new LevelScreenV2.Param(level, true);
                end(LevelScreenV2.class);
                break;
            case 3:
                world = 3;
                level = Configuration.settingData.getMaxUnlockedDifficultyLevel(world, GameInfo.LevelType.normal);
                while (level == -1) {
                    world--;
                    level = Configuration.settingData.getMaxUnlockedDifficultyLevel(world, GameInfo.LevelType.normal);
                }
                LevelScreenV2.param = new LevelScreenV2.Param(level, true);
                end(LevelScreenV2.class);
                break;
            case 5:
                world = 1;
                // The boss query comes first, and the loop below repeats the normal-level query
                // for world 1 while the result is -1.
                level = Configuration.settingData.getMaxUnlockedDifficultyLevel(world, GameInfo.LevelType.boss);
                // no boss level unlocked yet: use the normal level instead
                while (level == -1) {
                    level = Configuration.settingData.getMaxUnlockedDifficultyLevel(world, GameInfo.LevelType.normal);
                }
                LevelScreenV2.param = new LevelScreenV2.Param(level, true);
                end(LevelScreenV2.class);
                break;
            case 6:
                world = 2;
                level = Configuration.settingData.getMaxUnlockedDifficultyLevel(world, GameInfo.LevelType.boss);
                // fall back to lower worlds' boss levels, and finally to world 1's normal level
                while (level == -1) {
                    world--;
                    level = Configuration.settingData.getMaxUnlockedDifficultyLevel(world, GameInfo.LevelType.boss);
                    // Trace from world 3: if the boss queries for worlds 2 and 1 return -1, world
                    // reaches 0, and the world 0 boss result is replaced by world 1's normal
                    // level.
                    if (world == 0) {
                        level = Configuration.settingData.getMaxUnlockedDifficultyLevel(1, GameInfo.LevelType.normal);
                    }
                }
                LevelScreenV2.param = new LevelScreenV2.Param(level, true);
                end(LevelScreenV2.class);
                break;
            case 7:
                world = 3;
                level = Configuration.settingData.getMaxUnlockedDifficultyLevel(world, GameInfo.LevelType.boss);
                while (level == -1) {
                    world--;
                    level = Configuration.settingData.getMaxUnlockedDifficultyLevel(world, GameInfo.LevelType.boss);
                    if (world == 0) {
                        level = Configuration.settingData.getMaxUnlockedDifficultyLevel(1, GameInfo.LevelType.normal);
                    }
                }
                LevelScreenV2.param = new LevelScreenV2.Param(level, true);
                end(LevelScreenV2.class);
                break;
            case 9:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 22:
            case 23:
            case 28:
            case 31:
            case 32:
            case 33:
            case 36:
            case 37:
                // This group of ids all lead to world 1's highest unlocked normal level, with no
                // fallback loop.
                world = 1;
                level = Configuration.settingData.getMaxUnlockedDifficultyLevel(world, GameInfo.LevelType.normal);
                LevelScreenV2.param = new LevelScreenV2.Param(level, true);
                end(LevelScreenV2.class);
                break;
            case 10:
            case 24:
            case 25:
                // These ids open a dialog on top of this screen instead of leaving it.
                showDialog("cocos/dialogs/shopDialog.json", ShopDialog.class);
                break;
            case 11:
            case 12:
                // The param and the screen change are inside the callback given to
                // EnsurePackage.call, so they happen only when that helper runs it.
                EnsurePackage.call(Assets.instance, this, 0, () -> {
                    HomeScreen.initParam = HomeScreen.InitParam.upgrade();
                    end(HomeScreen.class);
                });
                break;
            case 20:
                // Market tabs are chosen by index: ids 20, 26 and 29 pass 2, 0 and 1.
                HomeScreen.initParam = HomeScreen.InitParam.market(2);
                end(HomeScreen.class);
                break;
            case 21:
                end(SpinChestScreen.class);
                break;
            case 26:
                HomeScreen.initParam = HomeScreen.InitParam.market(0);
                end(HomeScreen.class);
                break;
            case 27:
                EnsurePackage.call(Assets.instance, this, 0, () -> {
                    HomeScreen.initParam = HomeScreen.InitParam.upgrade(1, 1);
                    end(HomeScreen.class);
                });
                break;
            case 29:
                HomeScreen.initParam = HomeScreen.InitParam.market(1);
                end(HomeScreen.class);
                break;
            case 30:
            case 35:
                EnsurePackage.call(Assets.instance, this, 0, () -> {
                    DailyLevelScreen.initParam = 1;
                    end(DailyLevelScreen.class);
                });
                break;
            case 34:
                showDialog("cocos/dialogs/buyEnergyDialog.json", BuyEnergyDialog.class);
                break;
        }
    }

    @Override
    public void showRewardDialog(int[] itemIds, int[] itemCounts) {
        // The dialog is created by class, so the ids and counts are handed over through its static
        // fields, which must be set before showDialog.
        ItemObtainedDialog.itemIds = itemIds;
        ItemObtainedDialog.itemCounts = itemCounts;
        showDialog("cocos/dialogs/itemObtainedDialog.json", ItemObtainedDialog.class);
    }

    @Override
    public void achievementJump(int achievementId, int target) {
        int world;
        int level;
        switch (achievementId) {
            case 1:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 15:
            case 17:
                world = 1;
                level = Configuration.settingData.getMaxUnlockedDifficultyLevel(world, GameInfo.LevelType.normal);
                LevelScreenV2.param = new LevelScreenV2.Param(level, true);
                end(LevelScreenV2.class);
                break;
            case 2:
                world = 2;
                level = Configuration.settingData.getMaxUnlockedDifficultyLevel(world, GameInfo.LevelType.normal);
                // Same fallback as in missionJump: try lower worlds' normal levels until one is
                // not -1.
                while (level == -1) {
                    world--;
                    level = Configuration.settingData.getMaxUnlockedDifficultyLevel(world, GameInfo.LevelType.normal);
                }
                LevelScreenV2.param = new LevelScreenV2.Param(level, true);
                end(LevelScreenV2.class);
                break;
            case 3:
                world = 3;
                level = Configuration.settingData.getMaxUnlockedDifficultyLevel(world, GameInfo.LevelType.normal);
                while (level == -1) {
                    world--;
                    level = Configuration.settingData.getMaxUnlockedDifficultyLevel(world, GameInfo.LevelType.normal);
                }
                LevelScreenV2.param = new LevelScreenV2.Param(level, true);
                end(LevelScreenV2.class);
                break;
            case 5:
            case 6:
            case 7:
                // If the target level is unlocked, the level screen opens at it directly;
                // otherwise it falls back to a param that prefers the normal level type.
                if (Configuration.settingData.checkUnlock(target)) {
                    LevelScreenV2.param = new LevelScreenV2.Param(target, true);
                } else {
                    LevelScreenV2.param = LevelScreenV2.Param.preferType(GameInfo.LevelType.normal);
                }
                end(LevelScreenV2.class);
                break;
            case 4:
            case 14:
                // Like missionJump, navigation that needs EnsurePackage is placed inside its
                // callback.
                EnsurePackage.call(Assets.instance, this, 0, () -> {
                    HomeScreen.initParam = HomeScreen.InitParam.upgrade();
                    end(HomeScreen.class);
                });
                break;
            case 16:
                EnsurePackage.call(Assets.instance, this, 0, () -> {
                    HomeScreen.initParam = HomeScreen.InitParam.upgrade(1, 1);
                    end(HomeScreen.class);
                });
                break;
            case 18:
                HomeScreen.initParam = HomeScreen.InitParam.market(2);
                end(HomeScreen.class);
                break;
            case 19:
                end(SpinChestScreen.class);
                break;
            case 20:
                EnsurePackage.call(Assets.instance, this, 0, () -> {
                    // Ids 20, 21 and 22 differ only in the value written to
                    // DailyLevelScreen.initParam: 1, 2 or 3.
                    DailyLevelScreen.initParam = 1;
                    end(DailyLevelScreen.class);
                });
                break;
            case 21:
                EnsurePackage.call(Assets.instance, this, 0, () -> {
                    DailyLevelScreen.initParam = 2;
                    end(DailyLevelScreen.class);
                });
                break;
            case 22:
                EnsurePackage.call(Assets.instance, this, 0, () -> {
                    DailyLevelScreen.initParam = 3;
                    end(DailyLevelScreen.class);
                });
                break;
        }
    }

    private void setupButton() {
        // Both tabs wrap actors from the screen scene and share the same constructor flag.
        btnMission = new TabButton((Group) scene.findActor("btn_mission"), true);
        btnAchievement = new TabButton((Group) scene.findActor("btn_achievement"), true);
        // Each tab is disabled when its own page is current, so only the other page's tab can be
        // clicked.
        btnMission.setEnabled(currentPage != MISSION_PAGE);
        btnAchievement.setEnabled(currentPage != ACHIEVEMENT_PAGE);
        // Clicks go through setCurrentPage, which keeps the page, visibility and tab states in
        // step.
        btnMission.addClickRunnable(() -> setCurrentPage(MISSION_PAGE));
        btnAchievement.addClickRunnable(() -> setCurrentPage(ACHIEVEMENT_PAGE));
    }

    private void setCurrentPage(int page) {
        // Selecting the page that is already shown changes nothing, so activate and the showTime
        // reset are skipped.
        if (currentPage == page) {
            return;
        }
        currentPage = page;
        // showAnim is set true only when switching to the mission page; showTime is reset to 0 on
        // every real switch, whichever page is chosen.
        missionView.showAnim = (page == MISSION_PAGE);
        if (page == MISSION_PAGE) {
            // Activate is called each time a page becomes current, not just the first time.
            missionView.activate();
        }
        if (page == ACHIEVEMENT_PAGE) {
            achievementView.activate();
        }
        missionView.showTime = 0f;
        // Exactly one of the two groups is visible after a switch.
        missionGroup.setVisible(page == MISSION_PAGE);
        achievementGroup.setVisible(page == ACHIEVEMENT_PAGE);
        btnMission.setEnabled(page != MISSION_PAGE);
        btnAchievement.setEnabled(page != ACHIEVEMENT_PAGE);
    }

    @Override
    protected boolean back() {
        // The home screen is opened only when the base class reports it handled back; otherwise
        // false is returned and the screen stays.
        if (super.back()) {
            end(HomeScreen.class);
            return true;
        }
        return false;
    }

}
