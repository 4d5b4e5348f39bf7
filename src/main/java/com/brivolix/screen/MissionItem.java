/*
 * Binds one daily-mission row to the mission stored in the player's daily slot id. The constructor
 * fills the description, the reward icon and count, and a Spine animation on the claim button.
 * initGroup(state) sets the progress bar, its tint and the buttons, then attaches either a Go
 * handler or a Claim handler. Go navigates to a screen or dialog chosen by mission type. Claim
 * grants the rewards, marks the slot gray and refreshes the screen after 1.2 seconds.
 */
package com.brivolix.screen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.dialogs.BuyEnergyDialog;
import com.brivolix.dialogs.ShopDialog;
import com.brivolix.loader.beans.MissionBean;
import com.brivolix.loader.beans.RewardBean;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.MissionTrackManager;
import com.brivolix.managers.RewardsManager;
import com.brivolix.utils.EnsurePackage;
import com.brivolix.utils.ItemObtainer;
import com.brivolix.utils.RedDotHelper;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

class MissionItem {
    enum State {
        none,
        incomplete,
        complete,
        gray
    }

    State state;
    MissionBean missionBean;
    Group group;
    MissionScreen screen;
    int id;
    /**
     * Set after a claim, so repeated taps before the delayed refresh grant nothing more.
     */
    boolean claimed;

    public MissionItem(MissionScreen screen, Group group, int id) {
        // The slot id maps through settingData to a mission id, so a row slot does not fix which
        // mission it shows.
        this.missionBean = Assets.instance.missionBeans.get(Configuration.settingData.getDailyMissionInt(id));
        this.group = group;
        this.screen = screen;
        this.id = id;
        initItem();
        claimed = false;
    }

    private void initItem() {
        String description = missionBean.getDescription();
        // Only the first reward entry and its minimum count are displayed. The claim handler
        // grants whatever getReward returns for the same rewards id.
        RewardBean reward = RewardsManager.getInstance().getRewardBean(missionBean.getRewardsId()).first();
        int rewardItemId = reward.getItemId();
        int rewardItemNum = reward.getMinNum();
        String imgLoc = Assets.instance.itemBeans.get(rewardItemId).getIcon_address(false);

        ((Label) group.findActor("item_title_font")).setText(description);
        ((Label) group.findActor("item_title_font")).setWrap(true);
        ((Label) group.findActor("item_title_font")).setWidth(450.0f);
        ZGame.instance.changeDrawable((Image) group.findActor("reward_icon"), Assets.instance.ui.findRegion(imgLoc));
        ((Label) group.findActor("reward_font")).setText("\u00d7" + ZGame.instance.formatString(rewardItemNum));
        ZGame.instance.alignCenter(group.findActor("reward_icon"), group.findActor("reward_font"));

        Group btnClaim = group.findActor("btn_claim");
        ZGame.instance.addToAnimation(btnClaim.findActor("bg"), new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/anniusg.json")), "claim", 1);

        RedDotHelper.setupSmallRedDotAnimation((Group) group.findActor("red_dot"));
    }

    public Group initGroup(State state) {
        this.state = state;
        int mission_type = missionBean.getMission_type();
        // Today's stat for this mission type, capped at the target: 7 against a target of 5 shows
        // 5/5.
        int progress = Math.min(Configuration.settingData.getTodayGameObtain(mission_type), missionBean.getTarget());
        int total = missionBean.getTarget();

        // A gray row, set on claim, always shows a full bar whatever today's stat says.
        if (state == State.gray) {
            progress = total;
        }

        // Type 28 progress is labelled with a minutes unit.
        if (mission_type == 28) {
            ((Label) group.findActor("progress_font")).setText(progress + "/" + total + " min");
        } else {
            ((Label) group.findActor("progress_font")).setText(progress + "/" + total);
        }

        // Same inset rule as achievements: length = (track width − 2 × inset) × progress / total,
        // e.g. (500 − 20) × 2 / 4 = 240.
        float progressLeftPadding = group.findActor("progress_green").getX() - group.findActor("progress_empty").getX();
        float progressGreenLen = (group.findActor("progress_empty").getWidth() - progressLeftPadding * 2) * progress / total;
        group.findActor("progress_green").setWidth(progressGreenLen);

        // Gray hides every action and the reward. Complete hides Go so only Claim shows.
        // Incomplete hides Claim and uses its own bar tint.
        if (state == State.gray) { // gray
            group.findActor("progress_green").setColor(0.24313726f, 0.654902f, 0.22352941f, 1);
            group.findActor("btn_claim").setVisible(false);
            group.findActor("btn_go").setVisible(false);
            group.findActor("rewardGroup").setVisible(false);
        } else if (state == State.complete) { // complete
            group.findActor("progress_green").setColor(0.24313726f, 0.654902f, 0.22352941f, 1);
            group.findActor("btn_go").setVisible(false);
            group.findActor("finished").setVisible(false);
        } else { // incomplete
            group.findActor("progress_green").setColor(0.02745098f, 0.53333336f, 0.9098039f, 1);
            group.findActor("btn_claim").setVisible(false);
            group.findActor("finished").setVisible(false);
        }

        group.findActor("claimable_border").setVisible(state == State.complete);
        initListener();
        return group;
    }

    /**
     * Go is offered for every type except 30 and 35, which first need checkPass(pre_id). If that
     * check fails, initListener hides the Go button.
     */
    private boolean hasGoButton() {
        boolean goButton = true;

        int mission_type = missionBean.getMission_type();
        switch (mission_type) {
            case 35:
            case 30:
                int pre_id = missionBean.getPre_id();
                goButton = Configuration.settingData.checkPass(pre_id);
                break;
        }

        return goButton;
    }

    private void initListener() {
        // A none state matches neither branch and adds no handler.
        if (state == State.incomplete) { // incomplete
            if (hasGoButton()) {
                group.findActor("btn_go").addListener(new SoundButtonListener(){
                    @Override
                    public void touchUpEffect() {
                        super.touchUpEffect();
                        // Taps that end a drag of the mission pane are ignored.
                        if (screen.missionPane.isPanning()) {
                            return;
                        }

                        DDNAManager.getInstance().onUserClickMissionGo(missionBean.getId());
                        jump(missionBean.getMission_type());
                    }
                });
            } else {
                group.findActor("btn_go").setVisible(false);
            }

        } else if (state == State.complete) { // complete
            group.findActor("btn_claim").addListener(new SoundButtonListener(){
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    if (claimed) {
                        return;
                    }

                    if (screen.missionPane.isPanning()) {
                        return;
                    }

                    screen.showChangeAni = false;
                    // Rewards are fetched and stored into settingData by ItemObtainer before any
                    // display work.
                    Array<RewardsManager.Result> rewards = RewardsManager.getInstance().getReward(missionBean.getRewardsId(), true);
                    ItemObtainer.obtainRewardResults(rewards, Configuration.settingData);
                    Actor rewardIcon = group.findActor("reward_icon");

                    // Each result gets its own analytics event, reserved count and fly animation,
                    // all starting from the single reward icon's centre.
                    for (RewardsManager.Result reward : rewards) {
                        DDNAManager.getInstance().onItemGet(reward.itemId, reward.count, DDNAManager.GAIN_ITEM_REASON_DAILY_MISSION);
                        screen.getTopResourceDisplayManager().reserveItemCountForUpdater(reward.itemId, reward.count);
                        screen.updateTopResourceDisplayManager();
                        screen.itemFly(reward.itemId, reward.count, rewardIcon.getX(Align.center), rewardIcon.getY(Align.center), rewardIcon.getParent());
                    }
                    // Persists the claim for this slot, while the claimed field only guards this
                    // object.
                    Configuration.settingData.setDailyMissionGray(id, true);
                    GalaxyAttackGame.launcherListener.getUserEventTracker().logUserAction("MissionClaimed", Integer.toString(missionBean.getId()));
                    DDNAManager.getInstance().onMissionClaimed(missionBean.getId());
                    MissionTrackManager.getInstance().onMissionClaimed();
                    claimed = true;
                    group.addAction(Actions.delay(1.2f, Actions.run(()-> screen.update())));
                }
            });
        }

    }

    /**
     * Maps a mission type to a destination: the level list with a preferred level type, a
     * home-screen section through HomeScreen.initParam, the spin chest screen, or the shop or
     * energy dialog.
     */
    private void jump(int mission_type) {
        switch (mission_type) {
            case 1:
            case 2:
            case 3:
            case 8:
            case 9:
            case 10:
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
                // The preference goes through a static field because end() takes only the target
                // screen class.
                LevelScreenV2.param = LevelScreenV2.Param.preferType(GameInfo.LevelType.normal);
                screen.end(LevelScreenV2.class);
                break;
            case 5:
            case 6:
            case 7:
                // Here the navigation runs as the callback of EnsurePackage.call rather than
                // directly. Upgrade and daily destinations are wrapped the same way.
                EnsurePackage.call(Assets.instance, screen, 0, ()->{
                    LevelScreenV2.param = LevelScreenV2.Param.preferType(GameInfo.LevelType.boss);
                    screen.end(LevelScreenV2.class);
                });
                break;
            case 11:
            case 12:
                EnsurePackage.call(Assets.instance, screen, 0, () -> {
                    HomeScreen.initParam = HomeScreen.InitParam.upgrade();
                    screen.end(HomeScreen.class);
                });
                break;
            case 20:
                // market is given 2 here, 0 for type 26 and 1 for type 29.
                HomeScreen.initParam = HomeScreen.InitParam.market(2);
                screen.end(HomeScreen.class);
                break;
            case 21:
                screen.end(SpinChestScreen.class);
                break;
            case 24:
            case 25:
                screen.showDialog("cocos/dialogs/shopDialog.json", ShopDialog.class);
                break;
            case 26:
                HomeScreen.initParam = HomeScreen.InitParam.market(0);
                screen.end(HomeScreen.class);
                break;
            case 27:
                EnsurePackage.call(Assets.instance, screen, 0, () ->  {
                    HomeScreen.initParam = HomeScreen.InitParam.upgrade(1, 1);
                    screen.end(HomeScreen.class);
                });
                break;
            case 29:
                HomeScreen.initParam = HomeScreen.InitParam.market(1);
                screen.end(HomeScreen.class);
                break;
            case 34:
                screen.showDialog("cocos/dialogs/buyEnergyDialog.json", BuyEnergyDialog.class);
                break;
            // These are the two types that hasGoButton gates on a passed pre_id.
            case 30:
            case 35:
                EnsurePackage.call(Assets.instance, screen, 0, () -> {
                    LevelScreenV2.param = LevelScreenV2.Param.preferType(GameInfo.LevelType.daily);
                    screen.end(LevelScreenV2.class);
                });
                break;
            // Types outside this switch, such as 4, leave the screen unchanged when Go is tapped.
            default:

        }
    }
}
