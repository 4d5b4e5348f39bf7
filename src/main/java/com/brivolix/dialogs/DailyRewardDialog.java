/*
 * Shows the daily sign-in calendar and lets the player claim today's reward once, either directly
 * or at double count after a rewarded video, then closes and may open a sale dialog. Callers pass
 * the close-button flag and a close listener through static fields that the constructor reads and
 * clears, so they must be set right before each construction. initReward redraws every day slot
 * from the saved day counter and claim flag whenever update runs. act re-derives button
 * touchability and ad-icon state from the same flag on every frame. Both claim paths grant through
 * giveOutReward, clear the claim flag, schedule a screen update and close after two seconds.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.PendingAction;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.loader.beans.DailyRewardBean;
import com.brivolix.managers.ABTestManager;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.RewardVideoManager;
import com.brivolix.managers.ShowSaleManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.ItemObtainer;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;
import com.brivolix.utils.CocosUtil;

public class DailyRewardDialog extends BaseDialog {
    public interface Listener {
        void onClose();
    }

    /**
     * Consumed once by the constructor and reset to false, so it affects only the next dialog
     * created.
     */
    public static boolean showClose;
    /**
     * Moved into mListener by the constructor and then nulled, so a listener set here fires for at
     * most one dialog.
     */
    public static Listener listener;


    private final Listener mListener;
    private boolean mShowClose = false;
    /**
     * Fixed for the dialog's lifetime by the A/B test; when true, show hides the video button and
     * moves the claim button to the centre.
     */
    private final boolean useNewSignLogic;
    private Actor btnClaim;
    private Group btnVideo;
    private Image adLoad;
    private Image adReady;
    /**
     * Looked up in show rather than the constructor, so act must not run before show or it
     * dereferences null.
     */
    private Actor btnVideoDisable;

    public DailyRewardDialog(Group layer, BaseScreen screen) {
        super(layer, screen);
        TAG = "dailyRewardDialog";

        mShowClose = DailyRewardDialog.showClose;
        DailyRewardDialog.showClose = false;

        mListener = listener;
        listener = null;

        useNewSignLogic = ABTestManager.getInstance().shouldUseNewSignLogic();

        btnClaim = layer.findActor("btn_claim");
        btnVideo = layer.findActor("btn_vedio");
        adLoad = (Image) btnVideo.findActor("ad_load");
        adReady = (Image) btnVideo.findActor("ad_icon");

        // Spins the loading indicator one full turn every two seconds for as long as it exists;
        // act only toggles its visibility.
        adLoad.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(360f, 2f)));
    }

    /**
     * Left empty, so nothing is played here when the dialog opens.
     */
    @Override
    protected void playDialogOpenSE() {
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        final int rewardDayInAllRound = Configuration.settingData.getCurrentDailyRewardDay();
        // Folds the stored day counter into the current round by subtracting the round length
        // once; with a round length of 30, counter 33 gives index 3 and the slot named day4.
        final int rewardDayInThisRound = rewardDayInAllRound >= Constant.DAILY_REWARD_NUM ? rewardDayInAllRound - Constant.DAILY_REWARD_NUM : rewardDayInAllRound;
        final Group dayGroup = group.findActor("day" + (rewardDayInThisRound + 1));
        final Group btn_claim = group.findActor("btn_claim");
        final Group btn_vedio = group.findActor("btn_vedio");
        // Listeners are attached only if today's reward was unclaimed when the buttons were built;
        // each handler checks the flag again at click time, so a second tap cannot pay twice.
        if (Configuration.settingData.isDailyReward()) {
            CocosUtil.findActor(group, "btn_claim", Touchable.enabled).addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    if (Configuration.settingData.isDailyReward()) {
                        // The bean map is keyed from 1, so day index 0 reads key 1.
                        giveOutReward(Assets.instance.dailyRewardBeans.get(rewardDayInThisRound + 1), rewardDayInThisRound, dayGroup, "btn_claim");
                        Configuration.settingData.setDailyReward(false);
                        dayGroup.findActor("dailyReward_prop_cur").setVisible(false);
                        dayGroup.findActor("dailyReward_prop_bg").setVisible(true);
                        dayGroup.findActor("prop_right").setVisible(true);
                        dayGroup.findActor("prop_item").setVisible(false);
                        dayGroup.findActor("item_count").setVisible(false);
                        dayGroup.findActor("dailyReward_prop_choose").setVisible(false);
                        dayGroup.findActor("dailyReward_prop_claimed").setVisible(false);
                        // Index 29 is the slot that carries paper and diamond overlays, so those
                        // are hidden along with the icon.
                        if (rewardDayInThisRound == 29) {
                            dayGroup.findActor("prop_paper").setVisible(false);
                            dayGroup.findActor("prop_diamo").setVisible(false);
                        }
                        btn_vedio.setTouchable(Touchable.disabled);
                        btn_claim.setTouchable(Touchable.disabled);
                        btn_claim.findActor("btn_claim_disable").setVisible(true);
                        // A zero delay runs the screen refresh on the group's next act instead of
                        // inside this input callback.
                        group.addAction(Actions.delay(0f, Actions.run(() -> screen.update())));
                        // Closing is deferred by two seconds, and the sale check runs only after
                        // that close.
                        group.addAction(Actions.delay(2f, Actions.run(() -> {
                            close();
                            checkSaleDialog();
                        })));
                    }
                }
            });
            CocosUtil.findActor(group, "btn_vedio", Touchable.enabled).addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    if (Configuration.settingData.isDailyReward()) {
                        // When showVideoAds returns true, both buttons are locked here; the reward
                        // itself is granted later in handleVideoPendingAction for
                        // PendingAction.dailyReward.
                        boolean showVideoAds = GalaxyAttackGame.showVideoAds(PendingAction.dailyReward);
                        if(showVideoAds){
                            btn_claim.findActor("btn_claim_disable").setVisible(true);

                            btn_vedio.setTouchable(Touchable.disabled);
                            btn_claim.setTouchable(Touchable.disabled);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void show(Group showLayer) {
        super.show(showLayer);

        if (useNewSignLogic) {
            btnVideo.setVisible(false);
            // Centres the claim button horizontally on x = 360 in the group's coordinates.
            btnClaim.setX(360f, Align.center);
        }

        btnVideoDisable = btnVideo.findActor("btn_vedio_disable");

        // The close button is made visible only when showClose was false at construction; when it
        // was true, the button keeps its layout visibility.
        if (mShowClose == false) {
            group.findActor("btn_close").setVisible(true);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Runs every frame, so the video button's disable overlay always tracks the saved claim
        // flag.
        btnVideoDisable.setVisible(!Configuration.settingData.isDailyReward());

        // The video button is set back to touchable on every frame whatever the flag; once the
        // reward is claimed, the overlay above is what covers it.
        btnVideo.setTouchable(Touchable.enabled);

        if (Configuration.settingData.isDailyReward()) {
            // Unclaimed: the ad icon shows when a video is ready, otherwise the spinning loader
            // shows.
            boolean adReady = RewardVideoManager.getInstance().isVideoAdReady();
            this.adReady.setVisible(adReady);
            adLoad.setVisible(!adReady);

            btnClaim.setTouchable(Touchable.enabled);
        } else {
            // Claimed: the ad icon stays shown, the loader is hidden, and the claim button stops
            // taking touches.
            this.adReady.setVisible(true);
            adLoad.setVisible(false);

            btnClaim.setTouchable(Touchable.disabled);
        }
    }

    @Override
    public void update() {
        super.update();
        // Every update redraws the full calendar from saved state.
        initReward();
    }

    // 获取本次签到的奖励物品ID和数量
    private int[] getReward(DailyRewardBean dailyRewardBean, int rewardDayInAllRound) {
        // Counters below the round length take the bean's first item set and later counters the
        // second; if the chosen item cannot be obtained for the current save, the fallback item
        // and count replace both values.
        int itemId, itemNum;
        if (rewardDayInAllRound < Constant.DAILY_REWARD_NUM) {
            itemId = dailyRewardBean.getItemId1();
            itemNum = dailyRewardBean.getNum1();
        } else {
            itemId = dailyRewardBean.getItemId2();
            itemNum = dailyRewardBean.getNum2();
        }
        if (ItemObtainer.isNotObtainable(itemId, Configuration.settingData)) {
            itemId = dailyRewardBean.getFallbackItemId();
            itemNum = dailyRewardBean.getFallbackItemNum();
        }
        return new int[] {itemId, itemNum};
    }

    private void initReward() {
        Group claimButton = group.findActor("btn_claim");
        Group videoButton = group.findActor("btn_vedio");
        int rewardDayInAllRound = Configuration.settingData.getCurrentDailyRewardDay();
        int rewardDayInThisRound = rewardDayInAllRound >= Constant.DAILY_REWARD_NUM ? rewardDayInAllRound - Constant.DAILY_REWARD_NUM : rewardDayInAllRound;
        // Every slot passes the same counter to getReward, so the whole row shows either the
        // first-round items or the later-round items.
        for (int i = 0; i < Constant.DAILY_REWARD_NUM; ++i) {
            DailyRewardBean dailyRewardBean = Assets.instance.dailyRewardBeans.get(i + 1);

            int[] items = getReward(dailyRewardBean, rewardDayInAllRound);
            int itemId = items[0];
            int itemNum = items[1];

            String icon_address = Assets.instance.itemBeans.get(itemId).getIcon_address(true);

            Group dayGroup = group.findActor("day" + (i + 1));
            dayGroup.findActor("dailyReward_prop_bg").setVisible(true);
            dayGroup.findActor("dailyReward_prop_cur").setVisible(false);
            dayGroup.setName("day" + (i + 1));
            dayGroup.findActor("dailyReward_prop_claimed").setVisible(false);
            dayGroup.findActor("day").setVisible(true);
            dayGroup.findActor("prop_right").setVisible(false);
            dayGroup.findActor("dailyReward_prop_choose").setVisible(false);
            Label day = (Label) dayGroup.findActor("day");
            day.setText("Day " + (i + 1));
            ZGame.instance.changeDrawable((Image) dayGroup.findActor("prop_item"), Assets.instance.ui.findRegion(icon_address));//物品图标变换
            dayGroup.findActor("prop_item").setOrigin(Align.center);
            // Indices 6, 13 and 20 (labelled Day 7, 14 and 21) get a 1.2 icon scale, index 29 gets
            // 0.75, and all others get 0.7.
            if (i == 6 || i == 13 || i == 20) {
                dayGroup.findActor("prop_item").setScale(1.2f);
            } else if (i == 29) {
                dayGroup.findActor("prop_item").setScale(0.75f);
                dayGroup.findActor("prop_paper").setVisible(false);
                dayGroup.findActor("prop_diamo").setVisible(false);
                // For index 29 with a counter below 30, the paper overlay replaces the icon only
                // when the first-round item is not obtainable; at 30 or above, the diamond overlay
                // always replaces it.
                if (rewardDayInAllRound < 30) {
                    if (ItemObtainer.isNotObtainable(dailyRewardBean.getItemId1(), Configuration.settingData)) {
                        dayGroup.findActor("prop_paper").setVisible(true);
                        dayGroup.findActor("prop_item").setVisible(false);
                    }
                } else {
                    dayGroup.findActor("prop_diamo").setVisible(true);
                    dayGroup.findActor("prop_item").setVisible(false);
                }
            } else {
                dayGroup.findActor("prop_item").setScale(0.7f);
            }
            String text;
            // Counts under 1,000,000 are shown whole; counts under 100,000,000 are shown as
            // truncated thousands, so 2,500,000 shows the formatted 2500 followed by K; larger
            // counts are shown as truncated millions, so 150,000,000 shows 150 followed by M.
            if (itemNum < 1000000)
                text = ZGame.instance.formatString(itemNum);
            else if (itemNum < 100000000)
                text = ZGame.instance.formatString(itemNum / 1000) + "K";
            else
                text = ZGame.instance.formatString(itemNum / 1000000) + "M";
            ((Label) dayGroup.findActor("item_count")).setText(text);

            // Slots before today's index are drawn as claimed, with the check mark and the icon
            // with its count.
            if (i < rewardDayInThisRound) {//已经过去的奖励
                dayGroup.findActor("prop_right").setVisible(true);
                dayGroup.findActor("item_count").setVisible(true);
                dayGroup.findActor("prop_item").setVisible(true);
                dayGroup.findActor("dailyReward_prop_claimed").setVisible(true);
                dayGroup.findActor("dailyReward_prop_cur").setVisible(false);
            } else if (i == rewardDayInThisRound) {//当日奖励
                // The claim button's disabled overlay is cleared here and set again below if
                // today's reward was already taken.
                claimButton.findActor("btn_claim_disable").setVisible(false);
                dayGroup.findActor("dailyReward_prop_cur").setVisible(true);
                // 判断当日奖励是否领取
                if (Configuration.settingData.isDailyReward()) {//当日奖励未领取
                    // On the last slot (index 29) the video option is removed and the claim button
                    // is centred in the group, so no doubled claim is offered that day.
                    if(rewardDayInThisRound == 29){
                        videoButton.setVisible(false);
                        claimButton.setX(group.getWidth()/2f-claimButton.getWidth()/2f);
                    }
                    dayGroup.findActor("dailyReward_prop_choose").setVisible(true);
                    dayGroup.findActor("prop_right").setVisible(false);
                    // Only the unclaimed current slot gets the highlight animation.
                    addPropAnimation(i, dayGroup);
                } else {//当日奖励已领取
                    if (dayGroup.findActor("prop_paper") != null || dayGroup.findActor("prop_diamo") != null) {
                        dayGroup.findActor("prop_paper").setVisible(false);
                        dayGroup.findActor("prop_diamo").setVisible(false);
                    }
                    dayGroup.findActor("dailyReward_prop_cur").setVisible(false);
                    dayGroup.findActor("dailyReward_prop_bg").setVisible(true);
                    dayGroup.findActor("dailyReward_prop_claimed").setVisible(true);
                    dayGroup.findActor("prop_right").setVisible(true);
                    dayGroup.findActor("prop_item").setVisible(true);
                    dayGroup.findActor("item_count").setVisible(true);
                    dayGroup.findActor("dailyReward_prop_choose").setVisible(false);
                    dayGroup.findActor("prop_right").setVisible(true);
                    claimButton.findActor("btn_claim_disable").setVisible(true);
                    // With today's reward taken, both buttons stop taking touches.
                    group.findActor("btn_claim").setTouchable(Touchable.disabled);
                    group.findActor("btn_vedio").setTouchable(Touchable.disabled);
                }
            }
        }
    }

    private void addPropAnimation(int prop, Group dayGroup) {
        // When Configuration.poor is set the method does nothing, and the choose actor is left
        // without an animation.
        if (Configuration.poor) {
            return;
        }
        // A new animation instance is built on each call from the loaded skeleton data; the
        // animation name follows the same index groups as the icon scaling in initReward.
        BaseAnimation animation = new BaseAnimation(Assets.instance.assetManager.get("animations/qiandao.json", SkeletonData.class));
        if (prop == 6 || prop == 13 || prop == 20) {
            ZGame.instance.changeToAnimation(dayGroup.findActor("dailyReward_prop_choose"), animation, "7ri", 1, -1f, 2f);
        } else if (prop == 29) {
            ZGame.instance.changeToAnimation(dayGroup.findActor("dailyReward_prop_choose"), animation, "30ri", 1, -1f, 2f);
        } else {
            ZGame.instance.changeToAnimation(dayGroup.findActor("dailyReward_prop_choose"), animation, "meiri", 1, -1f, 2f);
        }
    }

    private void checkSaleDialog() {
        // The manager returns -1 for no sale; any other value is stored in SaleDialog's static
        // SALE_TYPE right before showDialog creates that dialog.
        int index = ShowSaleManager.getInstance().onDailyRewardClaimed();
        if(index != -1){
            SaleDialog.SALE_TYPE = index;
            screen.showDialog("cocos/dialogs/saleDialog.json", SaleDialog.class);
        }
    }

    private void giveOutReward(DailyRewardBean dailyRewardBean, int prop, Actor source, String button) {
        // The item is resolved from the live day counter; prop only picks the day slot the fly
        // animation starts from.
        int[] items = getReward(dailyRewardBean, Configuration.settingData.getCurrentDailyRewardDay());
        ItemObtainer.Result item;
        // The string "btn_claim" grants the base count and any other string, as the video path
        // passes, grants double, so 50 becomes 100.
        if ("btn_claim".equals(button)) {
            item = ItemObtainer.obtainItem(items[0], items[1], Configuration.settingData);
        } else {
            item = ItemObtainer.obtainItem(items[0], items[1] * 2, Configuration.settingData);
        }

        // Analytics, the fly animation and the top display all use the id and count from
        // ItemObtainer's result rather than the requested pair.
        DDNAManager.getInstance().onItemGet(item.id, item.count, DDNAManager.GAIN_ITEM_REASON_DAILY_REWARD);

        // The fly starts from the day slot's origin values.
        float x = group.findActor("day" + (prop + 1)).getOriginX();
        float y = group.findActor("day" + (prop + 1)).getOriginY();
        screen.itemFly(item.id, item.count, x, y, source);

        // The granted count is reserved with the top resource display manager before the display
        // is refreshed.
        screen.getTopResourceDisplayManager().reserveItemCountForUpdater(item.id, item.count);
        screen.updateTopResourceDisplayManager();
    }

    @Override
    public void handleVideoSkippedAction(PendingAction pendingAction) {
        super.handleVideoSkippedAction(pendingAction);

        // After a skipped video both buttons are made visible again; act then restores their
        // touchability from the claim flag.
        group.findActor("btn_vedio").setVisible(true);
        group.findActor("btn_claim").setVisible(true);
    }

    @Override
    public void handleVideoPendingAction(PendingAction pendingAction) {
        super.handleVideoPendingAction(pendingAction);
        // The flag check turns a late or repeated video callback into a no-op once the reward has
        // been taken.
        if (pendingAction == PendingAction.dailyReward && Configuration.settingData.isDailyReward()) {
            int rewardDayInAllRound = Configuration.settingData.getCurrentDailyRewardDay();
            int rewardDayInThisRound = rewardDayInAllRound >= Constant.DAILY_REWARD_NUM ? rewardDayInAllRound - Constant.DAILY_REWARD_NUM : rewardDayInAllRound;
            DailyRewardBean dailyRewardBean = Assets.instance.dailyRewardBeans.get(rewardDayInThisRound + 1);
            Group dayGroup = group.findActor("day" + (rewardDayInThisRound + 1));
            // Passing "btn_vedio" selects the doubled count in giveOutReward; unlike the claim
            // handler, no buttons are locked here, and act disables the claim button once the flag
            // is cleared.
            giveOutReward(dailyRewardBean, rewardDayInThisRound, dayGroup, "btn_vedio");
            Configuration.settingData.setDailyReward(false);
            dayGroup.findActor("dailyReward_prop_cur").setVisible(false);
            dayGroup.findActor("dailyReward_prop_bg").setVisible(true);
            dayGroup.findActor("prop_right").setVisible(true);
            dayGroup.findActor("prop_item").setVisible(false);
            dayGroup.findActor("item_count").setVisible(false);
            dayGroup.findActor("dailyReward_prop_choose").setVisible(false);
            if (rewardDayInThisRound == 29) {
                dayGroup.findActor("prop_paper").setVisible(false);
                dayGroup.findActor("prop_diamo").setVisible(false);
            }
            group.addAction(Actions.delay(0f, Actions.run(() -> screen.update())));
            group.addAction(Actions.delay(2f, Actions.run(() -> {
                close();
                checkSaleDialog();
            })));
        }
    }

    @Override
    protected boolean shouldRescale() {
        return true;
    }

    @Override
    public void close() {
        // The listener fires only on the first close; isClosed guards repeated calls, such as the
        // timed close after a manual one.
        if (!isClosed() && mListener != null) {
            mListener.onClose();
        }

        super.close();
    }
}
