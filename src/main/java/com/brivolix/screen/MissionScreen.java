/*
 * Builds a screen with two tabs, daily missions and achievements, each a scrolling table whose
 * rows are rebuilt from saved progress in Configuration.settingData on every update(). Rows are
 * first gathered as OrderItem entries in the shared orderItems array, sorted by state and then by
 * progress or index, and then turned into row groups parsed from scene files. A header of point
 * rewards compares the number of claimed (gray) daily missions with each point item's target,
 * drives a progress bar and lets each point reward be claimed once. init() must run before
 * update() and render(), because it creates the panes, tab buttons and progress bar that they use.
 */
package com.brivolix.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.assets.SettingData;
import com.brivolix.config.mission.MissionPointItem;
import com.brivolix.constants.Constant;
import com.brivolix.gameGroup.ProgressBar;
import com.brivolix.loader.beans.AchievementBean;
import com.brivolix.loader.beans.MissionBean;
import com.brivolix.loader.beans.RewardBean;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.RewardsManager;
import com.brivolix.managers.SoundManager;
import com.brivolix.utils.ItemObtainer;
import com.brivolix.utils.RedDotHelper;
import com.brivolix.utils.TimeStringUtils;
import com.brivolix.utils.WebTime;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;
import com.brivolix.utils.zlibgdx.ZTable;
import com.brivolix.widgets.TabButton;

public class MissionScreen extends BaseScreen {

    public static final float CLAIM_WAIT_DURATION = 1.2f;
    protected ScrollPane missionPane;
    protected ScrollPane achievementPane;
    protected Table missionTable;
    protected Table achievementTable;
    private TabButton btnMission;
    private TabButton btnAchievement;
    /**
     * Selects which pane update() shows. The two tab click runnables set it.
     */
    protected State missionState=State.mission;
    private ProgressBar progressBar;
    private Label resetCountDown;
    /**
     * Last whole-second value written to the countdown label, so the label text is set again only
     * when the second changes.
     */
    private long resetTime;
    protected boolean showChangeAni=true;
    public MissionScreen(GalaxyAttackGame galaxyAttackGame) {
        super(galaxyAttackGame);
        TAG = "mission";
    }

    @Override
    protected void init() {
        // Called first so the base screen's setup comes before the actor lookups below.
        super.init();

       resetCountDown= (Label) scene.findActor("reset_count_down");
        missionTable = new ZTable();
        missionPane = new ScrollPane(missionTable);
        // The height grows with the y of the "top" actor; for example, top at y=100 gives 984. The
        // achievement pane below gets 231 more, and only the mission tab also shows acticityGroup.
        missionPane.setSize(720, 884 + findActor("top").getY() );
        Gdx.app.log("MissionScreen", "HEI " + findActor("top").getY());
        Group container = (Group)scene.findActor("container");
        // The container itself ignores touches, while the scroll panes added to it still receive
        // them.
        container.setTouchable(Touchable.childrenOnly);
        container.addActor(missionPane);

        // Must run before any update(), because it creates progressBar, which updateTitle() uses,
        // and wires the claim listeners on the header groups.
        initTitleReward();
        initRedDots();

        achievementTable = new ZTable();
        achievementPane = new ScrollPane(achievementTable);
        achievementPane.setSize(720, 1115 + findActor("top").getY());
        container.addActor(achievementPane);
        findActor("bg").setHeight(Configuration.adjustScreenHeight);

        SoundManager.getInstance().onMenuScreenInited();

        btnMission=new TabButton((Group)scene.findActor("btn_mission"),true);
        btnAchievement=new TabButton((Group)scene.findActor("btn_achievement"),true);

        // Each tab click changes the state and calls update(), which rebuilds both tables and then
        // shows only the selected pane.
        btnMission.addClickRunnable(()->{missionState=State.mission;showChangeAni=true;update();});
        btnAchievement.addClickRunnable(()->{missionState=State.achievement;showChangeAni=true;update();});
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // Runs after the base render each frame, pinning both panes and the scene to the origin,
        // so any offset set on them elsewhere is undone before the next frame.
        missionPane.setX(0);
        missionPane.setY(0);

        achievementPane.setX(0);
        achievementPane.setY(0);
        scene.setX(0);
        scene.setY(0);
        updateResetCountDown();
    }

    protected void updateResetCountDown()
    {
        // Converts milliseconds to whole seconds, so 3,725,400 ms gives 3725 and the text changes
        // at most once per second.
        long seconds=WebTime.getTimeUntilNextDailyReward()/1000L;
        if(seconds==resetTime)//如果时间相同，就不刷新;
            return;
        resetTime=seconds;
        resetCountDown.setText(TimeStringUtils.getTimeString(seconds,false));
    }



    private void initRedDots() {
        // Sets up the animation on both dots once; their counts are set later by updateRedDots().
        RedDotHelper.setupRedDotAnimation(scene.findActor("daily_red_dot"));
        RedDotHelper.setupRedDotAnimation(scene.findActor("achievement_red_dot"));
    }

    @Override
    protected void initAddActor() {
        super.initAddActor();

        ZGame.instance.changeToAddMode(scene.findActor("mission_title_font"));
    }

    /**
     * 设置目标进度等级的道具以及奖励按钮，动画，点击监听
     */
    private void initTitleReward() {
        progressBar=new ProgressBar((Image)findActor("activity_progress"));
        // One header slot per point item. Item i maps to actor "activity_reward" + (i + 1), so the
        // first item uses activity_reward1.
        MissionPointItem[] missionPointItems = Assets.instance.gameConfig.getMissionConfig().getMissionPointItems();

        for(int i=0;i<missionPointItems.length;i++){
            final MissionPointItem missionPointItem = missionPointItems[i];
            final Group group = (Group) findActor("activity_reward" + (i + 1));
            RewardsManager rewardsManager = RewardsManager.getInstance();
            Array<RewardBean> rewardBeans = rewardsManager.getRewardBean(missionPointItem.getRewardGroupId());
            // When the primary group's rewards can't be obtained under current settings, the
            // fallback group is shown. The claim listener repeats the same check, so what is shown
            // and what is paid out follow one rule.
            if (!ItemObtainer.isRewardBeansObtainable(rewardBeans, Configuration.settingData)) {
                rewardBeans = rewardsManager.getRewardBean(missionPointItem.getFallbackRewardGroupId());
            }

            Image icon = (Image) group.findActor("icon");
            Label fontNumber = (Label) group.findActor("font_number");
            // One reward shows its own item icon and minimum count. Several rewards show a chest
            // with "×1". An empty list shows the chest and leaves the number text unchanged.
            if (rewardBeans.size == 1) {
                RewardBean rewardBean = rewardBeans.first();
                String iconAddress = Assets.instance.itemBeans.get(rewardBean.getItemId()).getIcon_address(false);
                icon.setDrawable(new TextureRegionDrawable(Assets.instance.ui.findRegion(iconAddress)));
                fontNumber.setText(ZGame.instance.formatString(rewardBean.getMinNum()));
            } else {
                icon.setDrawable(new TextureRegionDrawable(Assets.instance.ui.findRegion("prop_small_chest")));
                if (rewardBeans.size > 0) {
                    fontNumber.setText("×1");
                }
            }
            ZGame.instance.alignCenter(icon, fontNumber);

            // Each slot gets its own animation built from the same skeleton data. The fourth slot
            // (i == 3) gets a different animation name and last argument from the others.
            BaseAnimation baseAnimation =new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/renwujiemian.json"));
            if (i + 1 == 4) {
                ZGame.instance.addToAnimation(group.findActor("mission_active_light"), baseAnimation, "getda",1,-1.5f,1);
            } else {
                ZGame.instance.addToAnimation(group.findActor("mission_active_light"), baseAnimation, "getxiao",1,-1.5f,2);
            }

            initTitleRewardListener(missionPointItem, group);
        }
    }

    private void initTitleRewardListener(final MissionPointItem missionPointItem, final Group group) {
        // On touch up, the listener pays out the point reward, marks it claimed and rebuilds the
        // screen. updateTitle() keeps the group touchable only while the reward is reached and not
        // yet claimed.
        group.addListener(new SoundButtonListener()
        {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                
                Array<RewardsManager.Result> results;
                RewardsManager rewardsManager = RewardsManager.getInstance();
                // The obtainability check is made again at claim time rather than reusing the
                // group chosen in initTitleReward(), so settings that changed since then decide
                // the payout.
                if (ItemObtainer.isRewardBeansObtainable(rewardsManager.getRewardBean(missionPointItem.getRewardGroupId()), Configuration.settingData)) {
                    results = rewardsManager.getReward(missionPointItem.getRewardGroupId(), true);
                } else {
                    results = rewardsManager.getReward(missionPointItem.getFallbackRewardGroupId(), true);
                }
                // Results are granted to the settings data once. Each one is then reported as a
                // daily-mission gain, flown out from the group's centre and reserved in the top
                // resource display.
                ItemObtainer.obtainRewardResults(results, Configuration.settingData);
                for (RewardsManager.Result result : results) {
                    int itemId = result.itemId;
                    int addNum = result.count;
                    DDNAManager.getInstance().onItemGet(itemId,addNum, DDNAManager.GAIN_ITEM_REASON_DAILY_MISSION);
                    itemFly(itemId, addNum, group.getWidth() / 2, group.getHeight() / 2, group);
                    getTopResourceDisplayManager().reserveItemCountForUpdater(itemId, addNum);
                }
                // updateTitle() reads this flag to disable the group and show mission_right in
                // place of the reward button.
                Configuration.settingData.setDailyMissionActivityGray(missionPointItem.getId(),true);
                DDNAManager.getInstance().onMissionDutyClaimed(missionPointItem.getId());
                BaseAnimation baseAnimation = (BaseAnimation) group.findActor("mission_active_lightadd");
                if (baseAnimation != null) {
                    // A name ending in "4" matches activity_reward4, the same slot that gets the
                    // distinct animation in initTitleReward(). updateTitle() checks for these two
                    // animation names to keep the burst visible.
                    if (group.getName().endsWith("4")) {
                        baseAnimation.setAnimation(0, "baokaida", false);
                    } else {
                        baseAnimation.setAnimation(0, "baokaixiao", false);
                    }
                }
                // Rebuilds both lists, the red dots and the header, so the claimed state shows at
                // once.
                update();
            }
        });
    }

    @Override
    public void update() {
        super.update();

        // Order: red dots, mission rows, header, achievement rows. Visibility is settled last,
        // after everything has been rebuilt.
        updateRedDots();
        updateMissionItems();
        updateTitle();
        updateAchievementItems();
        // Hidden first and shown again only for the mission tab, so the header never shows on the
        // achievement tab.
        findActor("acticityGroup").setVisible(false);


        missionPane.setVisible(false);
        achievementPane.setVisible(false);
        // The button of the active tab is disabled and the other is enabled, so clicking the
        // current tab does nothing.
        btnMission.setEnabled(missionState!=State.mission);
        btnAchievement.setEnabled(missionState!=State.achievement);

        if(missionState==State.mission)
        {
            findActor("acticityGroup").setVisible(true);
            missionPane.setVisible(true);
        }
        else if(missionState==State.achievement)
        {
            achievementPane.setVisible(true);
        }
    }

    private void updateRedDots() {
        final SettingData settingData = Configuration.settingData;
        // The daily dot sums two counters; for example, 2 unclaimed duties and 3 unclaimed
        // missions show 5.
        final int numD = settingData.getUnclaimedDailyDutiesCount() + settingData.getUnclaimedDailyMissionsCount();
        final int numA = settingData.getUnclaimedAchievementsCount();

        Group redDotD = (Group) scene.findActor("daily_red_dot");
        RedDotHelper.setRedDotCount(redDotD, numD);

        Group redDotA = (Group) scene.findActor("achievement_red_dot");
        RedDotHelper.setRedDotCount(redDotA, numA);
    }

    private void updateAchievementItems() {
        // reset() clears both the rows and the table settings, so the padding is applied again on
        // each rebuild.
        achievementTable.reset();
        achievementTable.pad(10, 0, 10, 0);

        // orderItems is shared with updateMissionItems(). Each method clears and refills it before
        // sorting, so the two must run one after the other, as update() does.
        orderItems.clear();
        // Indices run from 1 to ACHIEVEMENT_NUM. An index whose current level has no bean returns
        // null and gets no row.
        for (int i = 1; i <= Constant.ACHIEVEMENT_NUM; i++) {
            final OrderItem orderItem = createAchievementOrderItem(i);
            if (orderItem != null) {
                orderItems.add(orderItem);
            }
        }

        sortOrderItems();

        for (OrderItem orderItem : orderItems) {
            createAchievementItem(orderItem.index, orderItem.achievementLevel,  orderItem.achievementState);
        }
    }

    private OrderItem createAchievementOrderItem(int index) {
        final int achievementLevel = checkAchievementItemLevel(index);
        final AchievementItem.State achievementState = checkAchievementItemState(index, achievementLevel);

        if (achievementState == AchievementItem.State.none) {
            return null;
        }

        OrderItem orderItem = new OrderItem();
        orderItem.index = index;

        // Maps the row state to the numeric key that sortOrderItems() orders by first.
        switch (achievementState) {
            case gray:
                orderItem.stateIndex = OrderItem.STATE_GRAY;
                break;

            case incomplete:
                orderItem.stateIndex = OrderItem.STATE_INCOMPLETE;
                break;

            case complete:
                orderItem.stateIndex = OrderItem.STATE_COMPLETE;
                break;

            default:
                break;
        }

        orderItem.achievementState = achievementState;

        orderItem.achievementLevel = achievementLevel;

        if(achievementState== AchievementItem.State.incomplete) {
            // Beans are keyed by index * 100 + level; for example, achievement 3 at level 2 reads
            // key 302.
            final AchievementBean achievementBean = Assets.instance.achievementBeans.get 
                    (index * 100 + achievementLevel);
            final int achieveType = achievementBean.getAchieve_type();
            int current;
            int target;

            // target type 1 means passing a specific level; otherwise it's a cumulative count
            if (achievementBean.getTarget_type() == 1) {
                target = 1;
                current = Configuration.settingData.checkPass(achievementBean.getTarget_num()) ? 1 : 0;
            } else {
                target = achievementBean.getTarget_num();
                current = Configuration.settingData.getTotalGameObtain(achieveType);
            }

            // Clamping keeps the ratio within 0..1. For example, 150 of a target of 100 gives 1.0,
            // and 40 of 100 gives 0.4. A type 1 target can only give 0 or 1.
            current = Math.min(current, target);
            orderItem.ratio = (float) current / (float) target;
        }

        return orderItem;
    }

    private void updateMissionItems() {
        Gdx.app.log("MissionScreen","enter updateMissionItems");
        missionTable.reset();
        missionTable.pad(10, 0, 10, 0);

        orderItems.clear();
        // Walks mission slots 1 to MISSION_NUM the same way as the achievement list, skipping
        // slots with no mission bean.
        for (int i = 1; i <= Constant.MISSION_NUM; i++) {
            final OrderItem orderItem = createMissionOrderItem(i);
            if (orderItem != null) {
                orderItems.add(orderItem);
            }
        }

        sortOrderItems();

        for (OrderItem orderItem : orderItems) {
            createMissionItem(orderItem.index, orderItem.missionState);
        }
    }

    private void sortOrderItems() {
        // Complete rows (0) come first, then incomplete (1), then gray (2). Incomplete rows are
        // ordered by higher ratio first: with left 0.8 and right 0.3, signum(0.3 - 0.8) is -1, so
        // 0.8 sorts first. Other rows go by ascending index.
        orderItems.sort((leftItem, rightItem) -> {
            if (leftItem.stateIndex != rightItem.stateIndex) {
                return leftItem.stateIndex - rightItem.stateIndex;
            }

            if (leftItem.stateIndex == OrderItem.STATE_INCOMPLETE) {
                return (int) Math.signum(rightItem.ratio - leftItem.ratio);
            } else {
                return leftItem.index - rightItem.index;
            }
        });
    }

    /**
     * Scratch list of sort keys, filled in turn by updateMissionItems() and
     * updateAchievementItems().
     */
    final Array<OrderItem> orderItems = new Array<>();

    
    
    private OrderItem createMissionOrderItem(int index) {
        final MissionItem.State missionState = checkMissionItemState(index);

        if (missionState == MissionItem.State.none) {
            return null;
        }

        OrderItem orderItem = new OrderItem();
        orderItem.index = index;
        orderItem.missionState = missionState;

        switch (missionState) {
            case gray:
                orderItem.stateIndex = OrderItem.STATE_GRAY;
                break;

            case incomplete:
                orderItem.stateIndex = OrderItem.STATE_INCOMPLETE;
                break;

            case complete:
                orderItem.stateIndex = OrderItem.STATE_COMPLETE;
                break;

            default:
                break;
        }
        // The ratio is min(today's count, target) / target; for example, 7 of a target of 10 gives
        // 0.7. The ratio is set only for incomplete rows and is 0 for the others.
        if (missionState == MissionItem.State.incomplete) {
            int missionId = Configuration.settingData.getDailyMissionInt(index);
            MissionBean missionBean = Assets.instance.missionBeans.get(missionId);
            int missionType = missionBean.getMission_type();
            int todayGameObtain=Configuration.settingData.getTodayGameObtain(missionType);
            int target = Math.min(todayGameObtain,missionBean.getTarget());
            orderItem.ratio = (float) target / (float)missionBean.getTarget();
        }

        return orderItem;
    }

    private MissionItem.State checkMissionItemState(int index) {
        // Each daily slot stores a mission id in the settings. An id with no bean makes the slot
        // none, so it is left out of the list.
        final int missionId = Configuration.settingData.getDailyMissionInt(index);
        MissionBean missionBean = Assets.instance.missionBeans.get(missionId);

        if (missionBean == null) {
            return MissionItem.State.none;
        }

        final int missionType = missionBean.getMission_type();
        int current = Math.min(Configuration.settingData.getTodayGameObtain(missionType),missionBean.getTarget());
        int target = missionBean.getTarget();

        // The claimed (gray) flag is checked before progress, so a claimed mission stays gray even
        // though its target was met.
        if (Configuration.settingData.getDailyMissionGray(index)) {
            return MissionItem.State.gray;
        } else if (current >= target) {
            return MissionItem.State.complete;
        } else {
            return MissionItem.State.incomplete;
        }
    }

    /**
     * Returns the first level not yet finished. With level 1 finished and level 2 not, it returns
     * 2. When every level is finished it returns ACHIEVEMENT_MAX_LEVEL, which
     * checkAchievementItemState() then reports as gray, because that level is finished.
     */
    private int checkAchievementItemLevel(int index) {
        int level = Constant.ACHIEVEMENT_MAX_LEVEL;
        for (int i = 1; i <= Constant.ACHIEVEMENT_MAX_LEVEL; i++) {
            if (!Configuration.settingData.getAchievementFinished(index, i)) {
                level = i;
                break;
            }
        }

        return level;
    }
    
    private AchievementItem.State checkAchievementItemState(int index, int level) {
        // Uses the same index * 100 + level key and the same progress rule as
        // createAchievementOrderItem(). A missing bean gives none, and the row is skipped.
        final AchievementBean achievementBean = Assets.instance.achievementBeans.get(index * 100 + level);

        if (achievementBean == null) {
            return AchievementItem.State.none;
        }

        final int achieveType = achievementBean.getAchieve_type();
        int current;
        int target;

        if (achievementBean.getTarget_type() == 1) {
            target = 1;
            current = Configuration.settingData.checkPass(achievementBean.getTarget_num()) ? 1 : 0;
        } else {
            target = achievementBean.getTarget_num();
            current = Configuration.settingData.getTotalGameObtain(achieveType);
        }

        current = Math.min(current, target);

        // A finished level is gray whatever its progress; otherwise the clamped progress decides
        // between complete and incomplete.
        if (Configuration.settingData.getAchievementFinished(index, level)) {
            return AchievementItem.State.gray;
        } else if (current >= target) {
            return AchievementItem.State.complete;
        } else {
            return AchievementItem.State.incomplete;
        }
    }

    private void createMissionItem(int index, MissionItem.State state) {

        // Each row is a fresh group parsed from the scene file. MissionItem fills it for the given
        // state, and it is added with 6 px padding, one row per item.
        final Group rewardGroup = parseScene("cocos/group/missionItemGroup.json");

        final MissionItem item = new MissionItem(this, rewardGroup, index);
        item.initGroup(state);
        missionTable.add(rewardGroup).pad(6);
        missionTable.row();

    }

    private void createAchievementItem(int index, int level,  AchievementItem.State state) {

        // Same pattern as mission rows, but the row also needs the current level so it can show
        // that level's bean.
        final Group rewardGroup = parseScene("cocos/group/achievementItemGroup.json");

        final AchievementItem item = new AchievementItem(this, rewardGroup, index, level);
        item.initGroup(state);
        achievementTable.add(rewardGroup).pad(6);
        achievementTable.row();

    }

    private void updateTitle() {
        // Counts claimed daily missions, and the header measures its progress against this count.
        int missionGrayNum = checkMissionGrayNum();

        Label missionTitleFont = (Label) findActor("mission_title_font");
        missionTitleFont.setText("MISSION COMPLETE"+": " + missionGrayNum);
        MissionPointItem[] missionPointItems = Assets.instance.gameConfig.getMissionConfig().getMissionPointItems();

        // The largest point-item target becomes the progress bar's denominator; for example, 4
        // claimed out of a largest target of 8 fills the bar to 0.5.
        int maxMissionNum = 0;
        for(int i=0;i<missionPointItems.length;i++) {
            MissionPointItem missionPointItem = missionPointItems[i];
            if (missionPointItem.getTarget() > maxMissionNum) {
                maxMissionNum = missionPointItem.getTarget();
            }
            Group group = (Group) findActor("activity_reward" + (i + 1));
            Label fontTitle = (Label) group.findActor("font_title");
            fontTitle.setText("" + missionPointItem.getTarget());
            // First case: the target is reached and the reward is not claimed. The group becomes
            // touchable and shows its reward button, light, burst and red dot.
            if (checkMissionGrayNum() >= missionPointItem.getTarget()&& !Configuration.settingData.getDailyMissionActivityGray(missionPointItem.getId())) {
                group.setTouchable(Touchable.enabled);
                group.findActor("btn_reward").setVisible(true);
                group.findActor("mission_active_light").setVisible(true);
                group.findActor("mission_active_lightadd").setVisible(true);
                group.findActor("red_dot").setVisible(true);
            } else {
                // Second case: the target is not reached yet. The button stays visible, but the
                // group can't be touched and shows no light, burst or red dot.
                if (checkMissionGrayNum() < missionPointItem.getTarget()) {
                    group.setTouchable(Touchable.disabled);
                    group.findActor("btn_reward").setVisible(true);
                    group.findActor("mission_right").setVisible(false);
                    group.findActor("mission_active_light").setVisible(false);
                    group.findActor("mission_active_lightadd").setVisible(false);
                    group.findActor("red_dot").setVisible(false);
                } else {
                    // Third case: the target is reached and the reward is claimed. The button and
                    // title are hidden, and mission_right is shown.
                    group.setTouchable(Touchable.disabled);
                    group.findActor("btn_reward").setVisible(false);
                    group.findActor("mission_right").setVisible(true);
                 
                    group.findActor("font_title").setVisible(false);
                    group.findActor("mission_active_light").setVisible(false);
                    group.findActor("red_dot").setVisible(false);
                    BaseAnimation baseAnimation = (BaseAnimation) group.findActor("mission_active_lightadd");
                    // The burst stays visible only while it is still playing one of the two
                    // animations the claim listener starts. Any other current animation hides it.
                    if ("baokaida".equals(baseAnimation.currentAni().getName()) || "baokaixiao".equals(baseAnimation.currentAni().getName())) {
                        group.findActor("mission_active_lightadd").setVisible(true);
                    } else  {
                        group.findActor("mission_active_lightadd").setVisible(false);
                    }
                    
                }
            }
        }
        progressBar.update((float)missionGrayNum/maxMissionNum);
    }

    private int  checkMissionGrayNum() {
        int count = 0;
        // Counts mission slots 1 to MISSION_NUM whose daily gray (claimed) flag is set.
        for (int i = 1; i <= Constant.MISSION_NUM; i++) {
            if (Configuration.settingData.getDailyMissionGray(i)) {
                count++;
            }
        }

        return count;
    }

    @Override
    protected boolean back() {
        // Moves to HomeScreen only when the base handler returns true, and passes that result back
        // to the caller.
        if (super.back()) {
            end(HomeScreen.class);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The two tabs. missionState picks one, and update() shows the matching pane.
     */
    enum State{
        mission,
        achievement
    }
    /**
     * Sort key for one list row. The STATE constants give the sort order: complete first, then
     * incomplete, then gray. Only the state field matching the list being built is set.
     */
    static class OrderItem {
        public static final int STATE_COMPLETE = 0;
        public static final int STATE_INCOMPLETE = 1;
        public static final int STATE_GRAY = 2;

        int index;
        int achievementLevel;
        MissionItem.State missionState;
        AchievementItem.State achievementState;
        float ratio;
        int stateIndex;
    }
}
