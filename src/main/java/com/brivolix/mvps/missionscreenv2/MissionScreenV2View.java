/*
 * Builds and drives a mission screen on a scene2d Group loaded from a layout: a top strip of four
 * milestone reward buttons with a progress bar, and a scrolling list of mission rows cloned from
 * one template row. A presenter, set through setPresenter, pushes state in through the contract
 * methods, and every button click is sent back to it with the row index or milestone slot. Effects
 * that reach beyond this screen (fly animations, reward dialog, jumping, red dot count, full
 * refresh) go out through the Adapter. act must run each frame: presenter first, then the Animator
 * that slides rows up into place after activate or a list change.
 */
package com.brivolix.mvps.missionscreenv2;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.gameGroup.ProgressBar;
import com.brivolix.loader.beans.RewardBean;
import com.brivolix.managers.RewardsManager;
import com.brivolix.utils.ItemRegionUtils;
import com.brivolix.utils.LayeredGroup;
import com.brivolix.utils.RedDotHelper;
import com.brivolix.utils.Scene2DCloner;
import com.brivolix.utils.TimeStringUtils;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

/**
 * Actors are looked up by name in the given group, so the layout must contain each named actor; a
 * missing one makes findActor return null and the following cast or call throws.
 */
public class MissionScreenV2View implements MissionScreenV2Contracts.View {
    /**
     * Each row slides for SHOW_TIME seconds, row i starts DELTA_TIME * i seconds after row 0, and
     * BEGIN_OFFSET is the distance per row used to push rows below their resting Y at the start.
     */
    private static final float SHOW_TIME = 0.15f;
    private static final float DELTA_TIME = 0.05f;
    private static final float BEGIN_OFFSET = 150f;

    private final Adapter adapter;
    private final Group group;
    private final TopItem[] topItem;
    private final ProgressBar progressBar_top;
    private final MissionScreenV2View.Animator animator;
    private final LayeredGroup content;
    private final Array<MissionItem> missionItems;
    private final Group missionItemTemplate;
    private final Scene2DCloner scene2DCloner;
    private final ScrollPane missionPane;
    /**
     * Must be set before start, act or any click, since all of them call it without a null check.
     */
    private MissionScreenV2Contracts.Presenter presenter;
    /**
     * Last countdown value written to the label; starting at -1 makes the first non-negative value
     * always update the text.
     */
    private long currentDisplayTime = -1;
    public float showTime = 0f;
    public boolean showAnim = true;
    /**
     * Read by TopItem.setTopItemInfo when it decides whether the fourth milestone keeps its
     * configured rewards.
     */
    private boolean isInEvent;

    public MissionScreenV2View(Group group, Adapter adapter) {
        this.adapter = adapter;
        this.group = group;
        scene2DCloner = new Scene2DCloner(true);
        // The top group is raised by the excess of the adjusted screen height over the base
        // height, so it stays at the top edge; a screen 100 units taller moves it up 100.
        progressBar_top = new ProgressBar((Image) group.findActor("activity_progress"));
        ((Group) group.findActor("top")).setY(Configuration.adjustScreenHeight - Constant.BASE_HEIGHT);
        // Exactly four milestone slots, bound to activity_reward1 through activity_reward4 and
        // indexed 0 to 3.
        topItem = new MissionScreenV2View.TopItem[4];
        for (int i = 0; i < 4; i++) {
            Group group1 = (Group) group.findActor("activity_reward" + (i + 1));
            topItem[i] = new MissionScreenV2View.TopItem(group1, i);
        }

        // The template is detached so it is never drawn and only serves as the source for cloned
        // rows.
        missionItemTemplate = (Group) group.findActor("missionItemGroup");
        missionItemTemplate.remove();

        animator = new MissionScreenV2View.Animator();
        content = new LayeredGroup();
        content.setTouchable(Touchable.enabled);
        // The scroll pane is inserted next to the placeholder and the placeholder is then removed,
        // so the pane takes its place in the draw order.
        missionPane = createScrollPane(content, ((Group) group.findActor("scroll_pane_placeholder")));
        group.findActor("scroll_pane_placeholder").remove();

        // With childrenOnly the bottom panel itself does not take touches; only its child actors
        // do.
        group.findActor("bottom").setTouchable(Touchable.childrenOnly);
        missionItems = new Array<>();

        isInEvent = false;
    }

    /**
     * The height gains the same screen excess used to raise the top group, so the list stretches
     * to fill the extra space on taller screens.
     */
    private ScrollPane createScrollPane(Group content, Group placeholder) {
        ScrollPane scrollPane = new ScrollPane(content);
        scrollPane.setBounds(placeholder.getX(), placeholder.getY(),
                placeholder.getWidth(), placeholder.getHeight() + Configuration.adjustScreenHeight - Constant.BASE_HEIGHT);
        placeholder.getParent().addActorAfter(placeholder, scrollPane);
        return scrollPane;
    }

    public void start() {
        presenter.start();
    }

    public void updateScreen() {
        adapter.updateScreen();
    }

    public void onScreenUpdated() {
        presenter.onScreenUpdated();
    }

    @Override
    public void onTopFlyAnimPlay(int missionIndex, int itemId, int flyCount) {
        // The fly starts from the centre of the milestone button, given in that button's own
        // coordinates together with the group they belong to.
        Group btnGroup = topItem[missionIndex].group;
        adapter.playItemFlyAnimation(itemId, flyCount, btnGroup.getWidth() / 2, btnGroup.getHeight() / 2, btnGroup);
    }

    @Override
    public void showRewardDialog(int index, int[] items, int[] nums) {
        adapter.showRewardDialog(items, nums);
    }

    @Override
    public void playTopItemClaimedAnim(int missionIndex, int animIndex) {
        // The slot is chosen by animIndex; slot 3 plays baokaida and others baokaixiao, both
        // without looping, and nothing plays if the slot has no mission_active_lightadd actor.
        BaseAnimation ani = (BaseAnimation) topItem[animIndex].group.findActor("mission_active_lightadd");
        if (ani != null) {
            if (animIndex == 3) {
                ani.setAnimation(0, "baokaida", false);
            } else {
                ani.setAnimation(0, "baokaixiao", false);
            }
        }
    }

    @Override
    public void jumpTo(int missionIndex) {
        adapter.missionJump(missionIndex);
    }

    @Override
    public void setPresenter(MissionScreenV2Contracts.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setTopProgressBar(int step) {
        // The step is mapped onto a bar of nine steps: step 3 gives 0.333, step 9 or more fills
        // it, a negative step empties it.
        progressBar_top.update(MathUtils.clamp(step / 9f, 0, 1));
    }

    @Override
    public void setProgressLabel(int step) {
        ((Label) group.findActor("mission_title_font")).setText("MISSION COMPLETE: " + step);
    }

    @Override
    public void setupTopItem(MissionScreenV2Contracts.TopItem[] topItems, boolean isInEvent) {
        // Stored before the loop because each setTopItemInfo call reads it; topItems needs at
        // least four entries.
        this.isInEvent = isInEvent;
        for (int i = 0; i < 4; i++) {
            topItem[i].setTopItemInfo(topItems[i], i);
        }
    }

    private void ensureGroupSize(int size) {
        // Grows by cloning the template or shrinks by detaching extra groups. With five rows and
        // size 3, groups 3 and 4 are removed from the stage and removeRange(3, 4), whose end is
        // inclusive, leaves three. Equal sizes take the first branch and do nothing.
        if (missionItems.size <= size) {
            for (int i = missionItems.size; i < size; ++i) {
                Group missionGroup = (Group) scene2DCloner.cloneActor(missionItemTemplate);
                missionItems.add(new MissionItem(missionGroup));
            }
        } else {
            for (int i = size; i < missionItems.size; ++i) {
                missionItems.get(i).group.remove();
            }
            missionItems.removeRange(size, missionItems.size - 1);
        }
    }

    @Override
    public void setMissionItems(Array<MissionScreenV2Contracts.MissionItem> items) {
        // A running animation is stopped first so rows snap to their old resting Y, then restarted
        // at the end over the new positions.
        boolean playing = animator.playing;
        if (playing) {
            animator.stop();
        }
        ensureGroupSize(items.size);

        animator.stop();
        // Rows stack downward from the top with a 5 unit gap. Example: three rows of height 100
        // give deltaY 105, totalHeight 315 and Y values 210, 105 and 0.
        float deltaY = missionItemTemplate.getHeight() + 5;
        float totalHeight = items.size * deltaY;
        float y = totalHeight;
        for (int i = 0; i < items.size; ++i) {
            MissionScreenV2Contracts.MissionItem item = items.get(i);
            MissionItem missionItem = missionItems.get(i);
            // Re-adding each reused group keeps it in content even after ensureGroupSize detached
            // or cloned groups.
            content.addActor(missionItem.group);
            y -= deltaY;
            missionItem.setItemInfo(item, i);
            missionItem.setY(y);
        }
        // The content height sets how far the pane can scroll.
        content.setSize(missionPane.getWidth(), totalHeight);
        if (playing) {
            animator.start(missionItems);
        }
    }

    public void act(float delta) {
        presenter.act(delta);
        animator.act(delta);
    }

    /**
     * Skips work when the displayed second has not changed, so a per-frame caller only rebuilds
     * the text once per second.
     */
    @Override
    public void setResetCountDown(long second) {
        if (second == currentDisplayTime) return;

        currentDisplayTime = second;
        ((Label) group.findActor("reset_count_down")).setText(TimeStringUtils.getTimeString(second, false));
    }

    @Override
    public void activate() {
        animator.start(missionItems);
    }

    @Override
    public void delayUpdate(float time) {
        // Refresh is deferred by an action on the root group instead of being called at once.
        group.addAction(Actions.delay(time, Actions.run(adapter::updateScreen)));
    }

    @Override
    public void setMissionClaimedNum(int num) {
        adapter.updateMissionRedDot(num);
    }

    public interface Adapter {

        void updateScreen();

        void playItemFlyAnimation(int itemId, int numToConsume, float startX, float startY, Group fromGroup);

        void showRewardDialog(int[] reward, int[] rewardNum);

        void missionJump(int tabIndex);

        void updateMissionRedDot(int num);

    }

    /**
     * One mission row bound to a cloned group; item and index are replaced on each setItemInfo, so
     * rows are reused as the list changes.
     */
    class MissionItem {
        private final Group progress;
        private final Image finished;
        private final ItemGroup mainGroup;
        private final ItemGroup bonusGroup;
        private final ItemGroup bonusGroup0;
        private final float initWidth;
        private final Actor progressBar;
        private final Group btnClaim;
        private final Group btnGo;
        private final Label progressFont;
        private final Group redDot;
        private final BaseAnimation claimAni;
        Group group;
        MissionScreenV2Contracts.MissionItem item;
        int index;
        private float finalY;

        public MissionItem(Group group) {
            this.group = group;
            group.setTouchable(Touchable.childrenOnly);

            // The row is centred horizontally on the adjusted screen width.
            this.group.setX(Configuration.adjustScreenWidth / 2f, Align.center);
            btnClaim = (Group) this.group.findActor("btn_claim");
            btnGo = (Group) this.group.findActor("btn_go");
            progress = (Group) this.group.findActor("progress_bar");
            finished = ((Image) this.group.findActor("finished"));
            progressBar = this.group.findActor("progress_green");
            progressFont = (Label) this.group.findActor("progress_font");
            mainGroup = new ItemGroup((Group) this.group.findActor("rewardGroup"));
            bonusGroup = new ItemGroup((Group) this.group.findActor("bonus"));
            bonusGroup0 = new ItemGroup((Group) this.group.findActor("bonus_0"));
            initWidth = progressBar.getWidth();

            group.findActor("btn_totel").setTouchable(Touchable.childrenOnly);

            setupClaimListener(btnClaim);
            setupGoListener(btnGo);
            redDot = (Group) group.findActor("red_dot");
            RedDotHelper.setupSmallRedDotAnimation(redDot);

            Actor arrowBack = redDot.findActor("red_dot_pic");
            arrowBack.setUserObject(8);
            Actor addAni = redDot.findActor("red_dot_picadd");
            if (addAni != null) {
                addAni.setUserObject(10);
                ((LayeredGroup) addAni.getParent()).refreshLayerIds();
            }
            // The claim animation is attached to the claim button's background; its user object
            // and the red dot ones are set before the owning LayeredGroup refreshes its layer ids.
            claimAni = ZGame.instance.addToAnimation(btnClaim.findActor("bg"),
                    new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/anniusg.json")), "claim", 1);
            if (claimAni != null) {
                claimAni.setUserObject(11);
                ((LayeredGroup) claimAni.getParent()).refreshLayerIds();
            }
        }

        private void setItemInfo(MissionScreenV2Contracts.MissionItem item, int index) {
            this.item = item;
            this.index = index;
            // Rewards are handed out from the end of item.rewards, and the caller's array is
            // shortened in place. Example [A,B,C]: main shows C, bonus shows B, bonus_0 shows A,
            // leaving [A]. With [A,B]: main shows B, bonus shows A, bonus_0 hidden. With [A]: only
            // main is shown. Bonus groups are hidden in state 2 but still consume rewards.
            setupItemTitle(item.bean.getDescription());
            Array<RewardBean> beans = item.rewards;

            int count = beans.size;

            ItemGroup mainGroup = this.mainGroup;
            setupItem(mainGroup, beans, true);

            if (count > 2) {
                setupItem(bonusGroup, beans, item.state != 2);
                setupItem(bonusGroup0, beans, item.state != 2);
            } else {
                setupItem(bonusGroup, beans.size == 0 ? null : beans, count == 2 && item.state != 2);
                setupItem(bonusGroup0, null, false);
            }
            setComponents(item.state, item.currentNum, item.completeNum);
        }

        private void setComponents(int state, int current, int complete) {
            // State 0 is claimable (claim button, red dot, border), 1 is in progress (go button),
            // 2 is finished (finished image, reward marks, progress bar hidden).
            btnClaim.setVisible(state == 0);
            btnGo.setVisible(state == 1);
            finished.setVisible(state == 2);

            redDot.setVisible(state == 0);

            Actor reward_get = mainGroup.group.findActor("reward_get");
            reward_get.setVisible(state == 2);

            mainGroup.group.findActor("reward_right").setVisible(state == 2);

            Actor claimableBorder = group.findActor("claimable_border");
            claimableBorder.setVisible(state == 0);

            // Example: current 3 of 5 fills 60% of the initial bar width; current 7 of 5 is
            // clamped to full while the label still reads "7 /5".
            float progress = MathUtils.clamp((float) current / complete, 0, 1);
            progressBar.setWidth(initWidth * progress);
            progressFont.setText(current + " /" + complete);
            this.progress.setVisible(state != 2);
        }

        private void setupClaimListener(Group btnClaim) {
            btnClaim.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // The listener is added once but reads index when clicked, so a reused row
                    // reports its current position.
                    presenter.onClaimedButtonClicked(index);
                }
            });
        }

        private void setupGoListener(Group btnGo) {
            btnGo.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    presenter.onGoButtonClicked(index);
                }
            });
        }

        private void setupItemTitle(String title) {
            Label label = (Label) group.findActor("item_title_font");

            // A fixed width with wrapping makes long titles break onto extra lines instead of
            // widening the row.
            label.setWidth(310);
            label.setWrap(true);
            label.setText(title);
        }

        // Shows the last reward of the list and consumes it, so the next group gets the previous one
        private void setupItem(ItemGroup itemGroup, Array<RewardBean> bonusReward, boolean visible) {
            // Visibility is set even when no rewards are passed, which is how unused bonus groups
            // get hidden.
            itemGroup.group.setVisible(visible);
            if (bonusReward == null) return;

            RewardBean rewardBean = bonusReward.peek();
            if (visible) {
                int cellId = rewardBean.getItemId();
                int num = rewardBean.getMinNum();
                ItemRegionUtils.setItemImage(itemGroup.icon, cellId, true);
                itemGroup.fontNumber.setText("" + ZGame.instance.formatString(num));
            }
            // A last remaining reward is never popped, so later groups can still show it and the
            // array is never emptied here.
            if (bonusReward.size != 1) bonusReward.pop();
        }

        public void setY(float y) {
            // finalY is the resting position the Animator offsets from and snaps back to.
            finalY = y;
            group.setY(y);
        }

        class ItemGroup {
            private final Group group;
            private final Image icon;
            private final Label fontNumber;

            public ItemGroup(Group group) {
                this.group = group;
                icon = (Image) group.findActor("reward_icon");
                fontNumber = (Label) group.findActor("reward_font");
            }
        }
    }

    /**
     * One milestone button at the top; it holds a one-slot and a two-slot reward layout and shows
     * whichever fits the reward count.
     */
    public class TopItem {
        private static final float SCALE_TOP_RESOURCE_WHEN_ONE_SIZE = 1.3f;
        private static final float SCALE_TOP_RESOURCE_WHEN_MORE_COUNT = 0.75f;
        private final Group group;
        private final RewardGroup singleRewardGroup;
        private final RewardGroup twinRewardGroup;

        private final Actor redDot;
        private final Actor missionActiveLight;
        private final Image missionActiveDone;
        private BaseAnimation missionActiveLightAni;
        private final int groupId;

        TopItem(Group group, int groupId) {
            this.group = group;
            this.groupId = groupId;

            redDot = group.findActor("red_dot");
            missionActiveLight = group.findActor("mission_active_light");
            missionActiveDone = (Image) group.findActor("mission_active_done");

            singleRewardGroup = new RewardGroup(((Group) group.findActor("btn_reward")), 1);
            twinRewardGroup = new RewardGroup(((Group) group.findActor("btn_reward_0")), 2);

            setupAnim();
            setupListener(group);
        }

        public void setTopItemInfo(MissionScreenV2Contracts.TopItem topItem, int i) {
            Array<RewardBean> rewardBeans = RewardsManager.getInstance().getRewardBean(topItem.rewardGroupId);

            // One reward uses the single layout, more use the twin layout, and zero hides both.
            int rewardCount = rewardBeans.size;
            ((Label) group.findActor("font_title")).setText(ZGame.instance.formatString(topItem.target));

            singleRewardGroup.setVisible(rewardCount == 1);
            twinRewardGroup.setVisible(rewardCount > 1);

            RewardGroup itemGroup = rewardCount == 1 ? singleRewardGroup : twinRewardGroup;
            itemGroup.setReward(rewardBeans);

            // Outside an event the fourth slot shows one small chest at scale 1.5 in the single
            // layout, replacing the configured rewards.
            if(!isInEvent && i == 3) {
                itemGroup = singleRewardGroup;
                twinRewardGroup.setVisible(false);
                singleRewardGroup.setVisible(true);
                itemGroup.icons[0].setDrawable(new TextureRegionDrawable(Assets.instance.ui.findRegion("prop_small_chest")));
                itemGroup.counts[0].setText("×1");
                itemGroup.icons[0].setScale(1.5f, 1.5f);
            }

            itemGroup.setClaimed(topItem.state == 2);

            setLightVisible(topItem.state == 1);
            setDoneVisible(topItem.state == 2);

            // The count label is hidden on claim only when exactly one reward was configured.
            if (rewardCount == 1) itemGroup.counts[0].setVisible(topItem.state != 2);

            // Only a claimable milestone (state 1) takes touches, so the click listener reaches
            // the presenter only in that state.
            this.group.setTouchable(topItem.state == 1 ? Touchable.enabled : Touchable.disabled);
        }

        private void setLightVisible(boolean state) {
            redDot.setVisible(state);
            missionActiveLight.setVisible(state);
            missionActiveLightAni.setVisible(state);
        }

        private void setDoneVisible(boolean state) {
            missionActiveDone.setVisible(state);
        }

        private void setupAnim() {
            BaseAnimation missionEffect = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/renwujiemian.json"));

            String aniName;
            float scale;
            // The last slot uses getda at scale 1; the other three use getxiao at scale 2.
            if (groupId + 1 == 4) {
                aniName = "getda";
                scale = 1f;
            } else {
                aniName = "getxiao";
                scale = 2f;
            }
            missionActiveLightAni = ZGame.instance.addToAnimation(missionActiveLight, missionEffect, aniName, 1, -1.5f, scale);
        }

        private void setupListener(Group topBtn) {
            topBtn.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    presenter.onTopButtonClicked(groupId);
                }
            });
        }

        /**
         * Fixed set of count icon and label pairs named icon_i and font_number_i; each icon's
         * layout scale is saved so it can be restored.
         */
        class RewardGroup {
            private final Group group;
            private final int count;
            private final Image[] icons;
            private final Label[] counts;
            private final float[] initIconScales;

            private final Actor missionClaimedMark;
            /**
             * grayBg starts as a new Image outside the group, so setClaimed can toggle it when the
             * layout lacks both backgrounds.
             */
            private Image grayBg=new Image(),Bg,claimBg;

            RewardGroup(Group group, int count) {
                this.group = group;
                this.count = count;
                icons = new Image[count];
                counts = new Label[count];

                initIconScales = new float[count];
                missionClaimedMark = group.findActor("mission_right");
                for (int i = 0; i < count; i++) {
                    icons[i] = (Image) group.findActor("icon_" + i);
                    counts[i] = (Label) group.findActor("font_number_" + i);
                    initIconScales[i] = icons[i].getScaleX();
                    if (group.findActor("btn_reward_bg_0") != null && group.findActor("btn_reward_bg") != null) {
                        grayBg = (Image) group.findActor("btn_reward_bg_0");
                        Bg = (Image) group.findActor("btn_reward_bg");
                    }
                    if (group.findActor("btn_claim_bg") != null) {
                        claimBg = (Image) group.findActor("btn_claim_bg");
                    }
                }
            }

            void setReward(Array<RewardBean> reward) {
                // Only as many rewards as there are slots are shown; three rewards in the twin
                // layout show the first two.
                final int length = Math.min(count, reward.size);
                for (int i = 0; i < length; i++) {
                    int cellId = reward.get(i).getItemId();
                    ItemRegionUtils.setItemImage(icons[i], cellId, false);
                    // Item ids 1, 2 and 22 get a fixed scale (1.3 when alone, 0.75 when sharing);
                    // other items go back to their layout scale, undoing any earlier override.
                    boolean virtual = cellId == 1 || cellId == 2 || cellId == 22;
                    if (virtual) {
                        if (length == 1) {
                            icons[i].setScale(SCALE_TOP_RESOURCE_WHEN_ONE_SIZE);
                        } else {
                            icons[i].setScale(SCALE_TOP_RESOURCE_WHEN_MORE_COUNT);
                        }
                    } else {
                        icons[i].setScale(initIconScales[i]);
                    }
                    counts[i].setText(ZGame.instance.formatString(reward.get(i).getMinNum()));
                }
            }

            void setVisible(boolean yes) {
                group.setVisible(yes);
            }

            void setClaimed(boolean claimed) {
                missionClaimedMark.setVisible(claimed);
                grayBg.setVisible(claimed);
                Bg.setVisible(!claimed);
                if (claimBg != null) claimBg.setVisible(claimed);
            }
        }
    }

    /**
     * Slide-in state for the row list; it keeps the array it was started with, which is the view's
     * own missionItems.
     */
    static class Animator {
        private boolean playing = false;
        private float time;
        private Array<MissionItem> items;
        private float duration;

        public void start(Array<MissionItem> target) {
            items = target;
            // The last row finishes at duration: four rows give 0.15 + 0.05 * 3 = 0.30 seconds.
            duration = SHOW_TIME + DELTA_TIME * (items.size - 1);
            playing = true;
            time = 0f;
        }

        public void stop() {
            if (!playing) return;
            for (MissionItem item : items) {
                item.group.setY(item.finalY);
            }
            playing = false;
        }

        public void act(float delta) {
            if (!playing) return;
            // Negative deltas are ignored; once time reaches duration every row snaps to its final
            // Y.
            time += Math.max(0, delta);
            if (time >= duration) {
                stop();
                return;
            }

            updatePositions();
        }

        private void updatePositions() {
            float offset = 0;
            for (int i = 0; i < items.size; ++i) {
                float t = MathUtils.clamp(time - DELTA_TIME * i, 0, SHOW_TIME);
                MissionItem item = items.get(i);
                // Offsets add up over rows, so each row sits below the ones above it. At time 0
                // rows sit 150, 300 and 450 low; at 0.15 row 0 is home and row 1, at t = 0.10, is
                // about 16.7 low.
                offset += (1 - Interpolation.pow2Out.apply(t / SHOW_TIME)) * BEGIN_OFFSET;
                item.group.setY(item.finalY - offset);
            }
        }
    }
}
