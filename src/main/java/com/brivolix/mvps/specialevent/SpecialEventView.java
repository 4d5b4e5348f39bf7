/*
 * Shows a special event's reward track: a vertical, scrollable belt of reward items beside a
 * progress bar, with an indicator marking how many collect items the player holds, plus shop,
 * video-ad and item-source buttons. A presenter set through setPresenter pushes data in (reward
 * beans, per-reward state arrays, fallback flags, the collect count) and receives clicks back,
 * while the Adapter supplies textures and opens dialogs, ads and the shop.
 * EndlessScrollableContent lays out the one-off rewards and then, if there are loop beans, a
 * section that repeats endlessly. On each draw it fills pooled NormalItem and SpecialItem groups
 * for whatever overlaps the visible area, and relies on HeightConverter to map counts to heights
 * and back. The owning screen must call render every frame; while a count increase animates, the
 * view stores incoming counts and states, blocks clicks, and applies them when the animation ends.
 */
package com.brivolix.mvps.specialevent;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.Cullable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BooleanArray;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.PendingAction;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.dialogs.LastSpecialEventUnclaimedDialog;
import com.brivolix.dialogs.PropConvertDialog;
import com.brivolix.gameGroup.GameBg;
import com.brivolix.loader.beans.SpecialEventRewardBean;
import com.brivolix.utils.CenterLayouter;
import com.brivolix.utils.IntObjPair;
import com.brivolix.utils.ItemRegionUtils;
import com.brivolix.utils.NumberFormatUtils;
import com.brivolix.utils.RedDotHelper;
import com.brivolix.utils.Scene2DCloner;
import com.brivolix.utils.TimeStringUtils;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

import java.util.Iterator;
import java.util.List;

public class SpecialEventView implements SpecialEventContracts.View {
    /**
     * Shop, video and reward clicks are ignored unless state is STATE_NORMAL; STATE_ANIMATING
     * lasts from showPlaneFlyAnimation until stopAnimation.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_ANIMATING = 1;

    /**
     * Extra height left above the last one-off item when there is no loop section.
     */
    private static final float TOP_PADDING = 100;

    /**
     * Horizontal offsets added to the shop button's original center x when the video button takes
     * its place: the first while progress is shown, the second while a countdown is shown.
     */
    private static final float VIDEO_BUTTON_ADD_POS_PROGRESS = -15;
    private static final float VIDEO_BUTTON_ADD_POS_X_COUNT_DOWN = -40;
    /**
     * Added to half the indicator's height to give the lowest center y that ProgressIndicator.setY
     * allows.
     */
    private static final float PROGRESS_INDICATOR_HEIGHT_EXTRA = 58;
    /**
     * Seconds the count-increase animation takes to go from the start height to the end height.
     */
    private static final float ANIMATION_DURATION = 0.7f;

    private final Group group;
    private final Adapter adapter;
    private final Drawables drawables;

    private final Scene2DCloner scene2DCloner;
    /**
     * The templates are removed from the stage in the constructor and only cloned, so they never
     * render themselves.
     */
    private final Group normalTemplate;
    private final Group specialTemplate;
    private final Group progressIndicator;
    private final VideoItem videoItem;
    /**
     * Wraps the layout's banner group in place; render uses it to show the next locked special
     * reward lying above the visible area.
     */
    private final SpecialItem bannerItem;

    private EndlessScrollableContent content;
    private ScrollPane pane;
    /**
     * Vertical gaps measured from the layout in calculateDistances: between two normal items, and
     * between a normal item and a special item.
     */
    private float normalItemDist;
    private float normalSpecialItemDist;

    private SpecialEventContracts.Presenter presenter;

    /**
     * Either STATE_NORMAL or STATE_ANIMATING.
     */
    private int state;
    private final AnimateData animateData = new AnimateData();

    /**
     * Built from the normal beans only and keyed by reward id; cloneDummyStateForAnimation looks
     * beans up here.
     */
    private IntMap<SpecialEventRewardBean> rewardBeansMap;
    /**
     * Latest per-reward state arrays from the presenter, keyed by reward id and indexed by loop
     * count, holding 0 claimed, 1 claimable or 2 locked as in Item's constants.
     */
    private IntMap<IntArray> rewardStates;
    /**
     * Starts at -1, so a first call with any other count passes the duplicate check in
     * setCollectItemCount.
     */
    private int collectItemCount = -1;
    private int collectItemId;
    /**
     * Scratch output that render passes to getNextInvisibleLockedReward on every frame.
     */
    private final TopItem tmpTopItem;

    /**
     * Scratch vector reused to return item fly positions.
     */
    private final Vector2 tmpPos;
    private Group shopButton, shopRedDot;
    private boolean isShopButtonVisible;
    /**
     * Center x of the shop button as laid out; the video button moves relative to it when the shop
     * is hidden.
     */
    private final float initShopButtonPos;

    /**
     * The order matters: scene2DCloner and the templates must be assigned before createScrollPane,
     * because EndlessScrollableContent clones items from them at once, and calculateDistances
     * reads the templates' positions, which removing them from the stage leaves intact.
     * initShopButtonPos is read last because setupShopButton is what finds the shop button.
     */
    SpecialEventView(Group group, Adapter adapter) {
        this.group = group;
        this.adapter = adapter;

        // One set of drawables is shared by every pooled item.
        drawables = new Drawables(adapter.getTextureAtlas());
        tmpPos = new Vector2();

        createBg();
        scene2DCloner = new Scene2DCloner(false);
        normalTemplate = (Group) group.findActor("normal_item_template");
        specialTemplate = (Group) group.findActor("special_item_template");
        progressIndicator = (Group) group.findActor("progress_indicator");
        videoItem = new VideoItem((Group)group.findActor("video_button_group"));
        // Detached here; the indicator is re-added as a child of the scrolling content, and the
        // templates stay off stage.
        progressIndicator.remove();
        normalTemplate.remove();
        specialTemplate.remove();

        // Constructed with banner true, which skips moving its small reward group and tolerates a
        // missing claim button.
        bannerItem = new SpecialItem((Group)group.findActor("banner"), true);

        state = STATE_NORMAL;
        tmpTopItem = new TopItem();
        calculateDistances();
        createScrollPane();
        layout();
        setupShopButton();
        setupItemSourceButton();

        initShopButtonPos = shopButton.getX(Align.center);
    }

    private void setupItemSourceButton() {
        Group itemSourceButton = (Group) group.findActor("get_item_button");
        // This listener does not check state, so item-source clicks reach the presenter even
        // during the animation.
        itemSourceButton.addListener(new SoundButtonListener(){

            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onItemSourceButtonClicked();
            }
        });
    }

    private void setupShopButton() {
        shopButton = (Group) group.findActor("shop_button");
        shopButton.setTouchable(Touchable.enabled);
        Actor aniActor = shopButton.findActor("icon");
        BaseAnimation ba = new BaseAnimation(adapter.getAnimationSkeletonData());
        ZGame.instance.changeToAnimation(aniActor, ba, "3", 1);
        ba.setScale(0.4f);

        shopButton.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (state != STATE_NORMAL) {
                    return;
                }

                presenter.onShopClicked();
            }
        });
        shopRedDot = (Group) group.findActor("shop_red_dot");
        RedDotHelper.setupSmallRedDotAnimation(shopRedDot);
    }

    private void createBg() {
        // Inserted at index 0 of the bottom group so the background draws behind the rest of that
        // group.
        GameBg bg = new GameBg(1, false);
        bg.setLauncherVisible(false);
        bg.setY(0);
        Group g = (Group) group.findActor("bottom");
        g.addActorAt(0, bg);
    }

    private void layout() {
        Actor top = group.findActor("top");
        // Raises the top group by the extra height of the adjusted screen over the base layout
        // height, so it stays at the screen top on taller screens; createScrollPane stretches the
        // pane by the same amount.
        top.setY(Configuration.adjustScreenHeight - Constant.BASE_HEIGHT);
    }

    private void calculateDistances() {
        Actor prevNormalItem = group.findActor("prev_normal_item_dist");
        prevNormalItem.remove();
        // The marker sits where the previous normal item would be, so its y plus the template
        // height is that item's top. For example, marker y 100, template y 300 and height 150 give
        // a gap of 50.
        normalItemDist = normalTemplate.getY() - prevNormalItem.getY() - normalTemplate.getHeight();
        // Gap from the top of a normal item to the bottom of a special item, read the same way
        // from the two templates.
        normalSpecialItemDist = specialTemplate.getY() - normalTemplate.getY() - normalTemplate.getHeight();
    }

    private void createScrollPane() {
        content = new EndlessScrollableContent(progressIndicator);
        pane = new ScrollPane(content);
        Actor placeHolder = group.findActor("scroll_pane_placeholder");
        // Placed right after the placeholder in its parent so the pane takes the placeholder's
        // drawing order, then sized to the placeholder plus the extra screen height used in
        // layout().
        placeHolder.getParent().addActorAfter(placeHolder, pane);
        pane.setPosition(placeHolder.getX(), placeHolder.getY());
        pane.setWidth(placeHolder.getWidth());
        pane.setHeight(placeHolder.getHeight() + Configuration.adjustScreenHeight - Constant.BASE_HEIGHT);
    }

    @Override
    public boolean showVideoAds(PendingAction action) {
        return adapter.showVideoAds(action);
    }

    @Override
    public void setVideoButtonState(boolean review) {
        videoItem.setVideoButtonState(review);
    }

    @Override
    public void setVideoRedDotVisible(boolean visible) {
        videoItem.setVideoRedDotVisible(visible);
    }

    @Override
    public void setVideoProgressLabel(int current, int target, long timeLeft) {
        videoItem.setVideoProgressLabel(current, target, timeLeft);
    }

    @Override
    public void setShopRedDotVisible(boolean visible) {
        shopRedDot.setVisible(visible);
    }

    @Override
    public void setCollectItemId(int id) {
        collectItemId = id;
        // The content shows this id as the collect icon on every item and on the indicator;
        // collectItemId is also kept for the banner in render.
        content.setCollectItemId(id);
        videoItem.setCollectItemId(id);
    }

    @Override
    public void setCollectItemCount(int count) {
        // Repeated counts are ignored. While animating, the count is only stored; stopAnimation
        // applies it and refocuses, so a count arriving mid-animation is not lost.
        if (this.collectItemCount == count) {
            return;
        }
        collectItemCount = count;
        if (state != STATE_NORMAL) {
            return;
        }
        content.setCollectItemCount(count);
        // Centers the pane on the height that matches the new count.
        focusPaneAt(content.getHeightAtCount(count));
    }

    @Override
    public void setRewardItems(List<SpecialEventRewardBean> normalTypes, List<SpecialEventRewardBean> loopTypes) {
        this.rewardBeansMap = createRewardBeansMap(normalTypes);
        content.setBeans(normalTypes, loopTypes);
        // setBeans changes the content height, so the pane lays itself out again.
        pane.validate();
    }

    private IntMap<SpecialEventRewardBean> createRewardBeansMap(List<SpecialEventRewardBean> normalTypes) {
        IntMap<SpecialEventRewardBean> result = new IntMap<>();
        for (SpecialEventRewardBean normalType: normalTypes) {
            result.put(normalType.getId(), normalType);
        }
        return result;
    }

    @Override
    public void setFallbackRewards(IntMap<BooleanArray> fallbacks) {
        content.setFallbackItems(fallbacks);
    }

    @Override
    public void showItemObtainSourceDialog(int itemId) {
        adapter.showItemObtainSourceDialog(itemId);
    }

    @Override
    public void setPlaneIcon(int index) {
        content.progressIndicator.setPlaneIcon(index);
    }


    @Override
    public void setShopButtonVisibility(boolean visible) {
        // The red dot follows the button's visibility; isShopButtonVisible decides whether
        // VideoItem moves the video button into the shop's spot.
        shopRedDot.setVisible(visible);
        shopButton.setVisible(visible);
        isShopButtonVisible = visible;
    }

    @Override
    public void showLastEventConvertDialog(int itemId, int itemCount, PropConvertDialog.Listener propConvertListener) {
        adapter.showLastEventConvertDialog(itemId, itemCount, propConvertListener);
    }

    @Override
    public void showLastEventUnclaimedRewardDialog(LastSpecialEventUnclaimedDialog.Listener listener) {
        adapter.showLastEventUnclaimedRewardDialog(listener);
    }

    @Override
    public void showItemObtainedDialog(int[] itemIds, int[] itemCounts) {
        adapter.showItemObtainedDialog(itemIds, itemCounts);
    }

    @Override
    public void showEventFinishedDialog() {
        adapter.showEventFinishedDialog();
    }

    @Override
    public void setRewardsInfo(IntMap<IntArray> states) {
        // Stored even while animating, when the content shows dummy states instead; stopAnimation
        // applies the stored states.
        this.rewardStates = states;
        if (state == STATE_NORMAL) {
            resetRewardItemsState();
        }
    }

    protected void resetRewardItemsState() {
        content.setStates(rewardStates);
    }

    // Copies the reward states, turning claimable rewards reached during the animation back into locked ones
    private IntMap<IntArray> cloneDummyStateForAnimation(int beginCount, int endCount, Array<IntObjPair<SpecialEventRewardBean>> changedItems) {
        // Index j of each state array is a loop count, and the collect count needed at that index
        // is itemCnt plus j times loopStep. Example: itemCnt 10, loopStep 5, begin 12, end 22:
        // indexes 1 (needs 15) and 2 (needs 20) are changed if claimable, while index 0 (10) and
        // index 3 (25) keep their state.
        IntMap<IntArray> cloned = new IntMap<>();
        // The list belongs to animateData and is refilled each time an animation starts.
        changedItems.clear();
        for (IntMap.Entry<IntArray> entry : rewardStates) {
            int rewardId = entry.key;
            int[] items = entry.value.items;
            int size = entry.value.size;
            SpecialEventRewardBean bean = rewardBeansMap.get(rewardId);

            IntArray newStates = new IntArray(size);
            for (int j = 0; j < size; j++) {
                int loopCount = j * bean.getLoopStep() + bean.getItemCnt();
                int state = items[j];
                if (loopCount > beginCount && loopCount <= endCount && state == 1) {
                    newStates.add(2);
                    changedItems.add(new IntObjPair<>(j, bean));
                } else {
                    newStates.add(state);
                }
            }
            cloned.put(rewardId, newStates);
        }
        return cloned;
    }

    @Override
    public void showPlaneFlyAnimation(int beginCount, int endCount) {
        // No animation when the count did not grow; the pane just centers on the end count.
        if (beginCount >= endCount) {
            focusPaneAt(content.getHeightAtCount(endCount));
            return;
        }
        // Flick scrolling is turned off so dragging does not move the pane while focusPaneAt
        // drives it each frame.
        state = STATE_ANIMATING;
        pane.setFlickScroll(false);

        animateData.time = 0;
        // Content y values from HeightConverter; updateAnimation interpolates between them.
        animateData.start = content.getHeightAtCount(beginCount);
        animateData.end = content.getHeightAtCount(endCount);
        animateData.dummyState = cloneDummyStateForAnimation(beginCount, endCount, animateData.stateModifiedItems);
        content.setStates(animateData.dummyState);

        // The indicator animation stays hidden until stopAnimation shows it again.
        content.hideIndicatorAnimation();
    }

    /**
     * ScrollPane measures scrollY down from the top while content y grows upward, so scrollY =
     * maxY - (height - paneHeight / 2) puts the given height at the pane's vertical center.
     * Example: maxY 5000, pane height 800 and height 1400 give scrollY 4000. updateVisualScroll
     * jumps there without the pane's smoothing.
     */
    private void focusPaneAt(float height) {
        pane.setScrollY(pane.getMaxY() - (height - pane.getHeight() / 2));
        pane.updateVisualScroll();
    }

    /**
     * While animating, time advances (negative deltas are ignored) and either steps the animation
     * or finishes it; the finishing frame returns early, so it skips the banner update and
     * presenter.act.
     */
    public void render(float delta) {
        if (state == STATE_ANIMATING) {
            animateData.time += Math.max(0, delta);
            if (animateData.time >= ANIMATION_DURATION) {
                stopAnimation();
                return;
            } else {
                updateAnimation();
            }
        }

        // The banner shows the first locked special reward above the visible area, with its
        // reward, collect count and level, and is hidden when there is none.
        boolean hasVisibleItem = content.getNextInvisibleLockedReward(tmpTopItem);
        if (hasVisibleItem) {
            bannerItem.setBaseInfo(tmpTopItem.bean, tmpTopItem.loopCount, tmpTopItem.fallback, collectItemId, tmpTopItem.level);
            bannerItem.setState(Item.REWARD_LOCKED);
        }
        bannerItem.group.setVisible(hasVisibleItem);
        presenter.act();
    }

    /**
     * Maps elapsed time to a height with pow2Out easing, then derives the shown count from that
     * height. Example: at 0.35 s progress is 0.5, which eases to 0.75, so a start of 1000 and an
     * end of 1800 give height 1600; the count shown is HeightConverter's count at 1600.
     */
    protected void updateAnimation() {
        float progress = animateData.time / ANIMATION_DURATION;
        progress = Interpolation.pow2Out.apply(progress);
        float height = MathUtils.lerp(animateData.start, animateData.end, progress);
        int currentCount = content.getCountAtHeight(height);
        content.setCollectItemCount(currentCount);
        focusPaneAt(height);
        updateAnimationDummyState(currentCount);
    }

    /**
     * Restores the real states and the last stored count, which may have changed during the
     * animation, then re-enables flick scrolling and the indicator animation before clicks are
     * accepted again.
     */
    protected void stopAnimation() {
        resetRewardItemsState();
        content.setCollectItemCount(collectItemCount);
        focusPaneAt(content.getHeightAtCount(collectItemCount));
        pane.setFlickScroll(true);
        content.showIndicatorAnimation();
        state = STATE_NORMAL;
    }

    /**
     * The parameter receives the current animated count. Each recorded entry whose needed count
     * (itemCnt plus loopStep times the stored index) has been reached turns claimable in the dummy
     * state and is dropped from the list, so rewards light up one by one as the count passes them.
     */
    protected void updateAnimationDummyState(int height) {
        Iterator<IntObjPair<SpecialEventRewardBean>> iter = animateData.stateModifiedItems.iterator();
        while (iter.hasNext()) {
            IntObjPair<SpecialEventRewardBean> pair = iter.next();
            // num holds the state-array index and str the bean, as stored by
            // cloneDummyStateForAnimation.
            SpecialEventRewardBean bean = pair.str;
            int loopCount = pair.num;
            if (bean.getItemCnt() + bean.getLoopStep() * loopCount <= height) {
                animateData.dummyState.get(bean.getId()).set(loopCount, 1);
                iter.remove();
            }
        }
    }

    @Override
    public void gotoShop(int shopId) {
        adapter.gotoShop(shopId);
    }

    @Override
    public void updateScreen() {
        adapter.updateScreen();
    }

    public void onScreenExited() {
        presenter.onScreenExited();
    }

    @Override
    public void showItemFlyAnimation(int item_id, int item_count, int reward_id, int loop_count) {
        // The position is in the content's own coordinates, and the content actor itself is passed
        // to the adapter along with it.
        content.getItemFlyActorPosition(reward_id, loop_count, tmpPos);
        adapter.showItemFlyAnimation(item_id, item_count, tmpPos.x, tmpPos.y, content);
    }

    @Override
    public void setPresenter(SpecialEventContracts.Presenter presenter) {
        this.presenter = presenter;
    }

    public void start(int event_level) {
        presenter.start(event_level);
    }

    public void onScreenUpdated() {
        presenter.onScreenUpdated();
    }

    public void onVideoAdWatched(PendingAction pendingAction) {
        presenter.onVideoAdWatched(pendingAction);
    }

    public void onVideoAdSkipped(PendingAction pendingAction) {
        presenter.onVideoAdSkipped(pendingAction);
    }

    public void onScreenStarted() {
        presenter.onScreenStarted();
    }

    // Swaps the drawable, resizing the image while keeping the given aligned point in place
    static void changeDrawable(Image image, Drawable drawable, int align) {
        // Example: with Align.right the right edge stays put while the width follows the new
        // drawable's min width. setOrigin makes later scaling and rotation pivot on the same
        // point.
        float x = image.getX(align);
        float y = image.getY(align);
        image.setDrawable(drawable);
        image.setSize(drawable.getMinWidth(), drawable.getMinHeight());
        image.setPosition(x, y, align);
        image.setOrigin(align);
    }

    /**
     * Wraps the video-ad button group: the progress or countdown label, the ad animation, the red
     * dot and, when the shop is hidden, the button's horizontal position.
     */
    private class VideoItem{
        private Group videoGp;
        private final CenterLayouter centerLayouter;
        private final Label labelProgress;
        /**
         * Tracks which animation baseAnimation plays: true for "animation", false for "load"; it
         * starts true to match initVideoAniAndRedState.
         */
        private boolean innerVideoAniState;
        private BaseAnimation baseAnimation;
        private Group videoRedDot;

        public VideoItem(Group videoGp) {
            this.videoGp = videoGp;
            labelProgress = (Label) videoGp.findActor("label_progress");
            centerLayouter = new CenterLayouter(labelProgress, this.videoGp.findActor("label_get"), this.videoGp.findActor("icon_prop"));
            initListener();
            initVideoAniAndRedState();
        }
        private void initVideoAniAndRedState() {
            innerVideoAniState = true;

            Actor aniActor = videoGp.findActor("icon_ani");
            baseAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/ad.json", SkeletonData.class));
            ZGame.instance.changeToAnimation(aniActor, baseAnimation, "animation", 1);
        }

        private void initListener() {
            videoGp.setTouchable(Touchable.enabled);
            videoGp.addListener(new SoundButtonListener(){

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (state != SpecialEventView.STATE_NORMAL) {
                        return;
                    }
                    presenter.onVideoButtonClicked();
                }
            });

            videoRedDot = (Group) videoGp.findActor("video_redot");
            RedDotHelper.setupSmallRedDotAnimation(videoRedDot);
        }

        private void setCollectItemId(int id) {
            Image icon = (Image) videoGp.findActor("icon_prop");

            // Shows the collect item's icon on the video button.
            ItemRegionUtils.setItemImage(icon, id, false);
        }

        private void setVideoButtonState(boolean review) {
            // Switches only on change, so repeated calls do not restart the looping animation.
            if (innerVideoAniState != review) {
                innerVideoAniState = review;
                baseAnimation.setAnimation(0, review ? "animation" : "load", true);
            }
        }

        void setVideoRedDotVisible(boolean visible) {
            videoRedDot.setVisible(visible);
        }

        void setVideoProgressLabel(int current, int target, long timeLeft) {
            boolean review;
            // Below the target the label reads, for example, (2/5); once the target is reached it
            // shows the time left instead and the button uses the countdown offset.
            if (current < target) {
                centerLayouter.setLabelText("(" + current + "/" + target + ")");
                review = true;
            } else {
                centerLayouter.setLabelText("(" + TimeStringUtils.getTimeShortString(timeLeft,true,true) + ")");
                review = false;
            }
            updateVideoButtonPos(review);
        }

        private void updateVideoButtonPos(boolean review) {
            // Moves the button only while the shop is hidden, to the shop button's original center
            // x plus the matching offset.
            if (!isShopButtonVisible) {
                if (review) {
                    videoGp.setX(initShopButtonPos + VIDEO_BUTTON_ADD_POS_PROGRESS, Align.center);
                } else {
                    videoGp.setX(initShopButtonPos + VIDEO_BUTTON_ADD_POS_X_COUNT_DOWN, Align.center);
                }
            }
        }
    }

    /**
     * State of the running count animation: elapsed time, start and end heights, the dummy state
     * arrays shown instead of the real ones, and the (index, bean) entries still waiting to turn
     * claimable.
     */
    static class AnimateData {
        public float time;
        public float start;
        public float end;
        public IntMap<IntArray> dummyState;
        public Array<IntObjPair<SpecialEventRewardBean>> stateModifiedItems = new Array<IntObjPair<SpecialEventRewardBean>>();
    }

    /**
     * Builds one drawable per atlas region once; every item shares them when refreshState swaps
     * its look.
     */
    static class Drawables {
        public final Drawable normalRewardClaimableArrow;
        public final Drawable normalRewardClaimedArrow;
        public final Drawable normalRewardLockedArrow;
        public final Drawable normalRewardClaimableLine;
        public final Drawable normalRewardClaimedLine;
        public final Drawable normalRewardLockedLine;
        public final Drawable normalRewardBgClaimable;
        public final Drawable normalRewardBgClaimed;
        public final Drawable normalRewardBgLocked;
        public final Drawable specialRewardBgLocked;
        public final Drawable specialRewardLineClaimable;
        public final Drawable specialRewardLineClaimed;
        public final Drawable specialRewardLineLocked;
        public final Drawable beltKnotNormal;
        public final Drawable beltKnotClaimable;
        public final Drawable beltKnotSpecial;

        Drawables(TextureAtlas atlas) {
            normalRewardClaimableArrow = new TextureRegionDrawable(atlas.findRegion("special_event_normal_reward_claimable_arrow"));
            normalRewardClaimedArrow = new TextureRegionDrawable(atlas.findRegion("special_event_normal_reward_claimed_arrow"));
            normalRewardLockedArrow = new TextureRegionDrawable(atlas.findRegion("special_event_normal_reward_locked_arrow"));
            normalRewardClaimableLine = new TextureRegionDrawable(atlas.findRegion("special_event_normal_reward_claimable_line"));
            normalRewardClaimedLine = new TextureRegionDrawable(atlas.findRegion("special_event_normal_reward_claimed_line"));
            normalRewardLockedLine = new TextureRegionDrawable(atlas.findRegion("special_event_normal_reward_locked_line"));

            normalRewardBgClaimable = new TextureRegionDrawable(atlas.findRegion("special_event_reward_bg_claimable"));
            normalRewardBgClaimed = new TextureRegionDrawable(atlas.findRegion("special_event_reward_bg_claimed"));
            normalRewardBgLocked = new TextureRegionDrawable(atlas.findRegion("special_event_reward_bg_locked"));
            specialRewardBgLocked = new TextureRegionDrawable(atlas.findRegion("special_event_special_reward_bg_locked"));

            specialRewardLineClaimable = new TextureRegionDrawable(atlas.findRegion("special_event_special_reward_line_claimable"));
            specialRewardLineClaimed = new TextureRegionDrawable(atlas.findRegion("special_event_special_reward_line_claimed"));
            specialRewardLineLocked = new TextureRegionDrawable(atlas.findRegion("special_event_special_reward_line_locked"));
            beltKnotNormal = new TextureRegionDrawable(atlas.findRegion("special_event_belt_knot_normal"));
            beltKnotClaimable = new TextureRegionDrawable(atlas.findRegion("special_event_belt_knot_claimable"));
            beltKnotSpecial = new TextureRegionDrawable(atlas.findRegion("special_event_belt_knot_special"));
        }
    }

    /**
     * One-off rewards stack upward from FIRST_ITEM_Y; when loop beans exist, one cycle of them
     * follows and repeats with period oneLoopHeight up to ENDLESS_HEIGHT. setBeans precomputes
     * item y values and HeightConverter steps, draw fills pooled groups for the items that overlap
     * the culling area the ScrollPane sets, and the count drives the bar height and the indicator
     * position.
     */
    class EndlessScrollableContent extends Group {
        private static final float FIRST_ITEM_Y = 120;
        private static final float ENDLESS_HEIGHT = 999999;
        private final HeightConverter heightConverter;
        private final ProgressIndicator progressIndicator;

        /**
         * Bottom y of each normal item in content coordinates, and of each loop item relative to
         * loopStartY for cycle 0.
         */
        private final FloatArray normalItemsY;
        private final FloatArray loopItemsY;
        /**
         * Item pools; draw resets the used counters so the same groups are reused for whichever
         * rewards are visible.
         */
        private final Array<NormalItem> normalItemCaches;
        private final Array<SpecialItem> specialItemCaches;
        private int currentUsedNormalItem;
        private int currentUsedSpecialItem;
        private final ProgressBar progressBar;

        private List<SpecialEventRewardBean> normalBeans;
        private List<SpecialEventRewardBean> loopBeans;
        private int count;
        private IntMap<IntArray> states;
        private int collectItemId;
        private IntMap<BooleanArray> fallbackItems;

        private final float normalItemKnotY;
        private final float specialItemKnotY;
        private final float normalItemHeight;
        private final float specialItemHeight;

        /**
         * tmpY and tmpHeight are scratch values for setBeans. loopStartY is where cycle 0 of the
         * loop section begins, and oneLoopHeight is one cycle's height including its trailing gap.
         */
        private float tmpY, tmpHeight;
        private float loopStartY;
        private float oneLoopHeight;

        EndlessScrollableContent(Group indicatorGroup) {
            heightConverter = new HeightConverter();
            progressIndicator = new ProgressIndicator(indicatorGroup);
            normalItemsY = new FloatArray();
            loopItemsY = new FloatArray();
            normalItemCaches = new Array<NormalItem>();
            specialItemCaches = new Array<SpecialItem>();
            currentUsedNormalItem = 0;
            currentUsedSpecialItem = 0;

            progressBar = new ProgressBar(adapter.getTextureAtlas());
            addActor(progressBar);
            // The bar sits at x 196 in content coordinates, and its fill starts at 200 until the
            // first count arrives.
            progressBar.setPosition(196, 0);
            progressBar.setBarHeight(200);

            addActor(progressIndicator.getGroup());
            // Prewarms the pools with 7 normal and 3 special items; the first of each is also
            // measured for the item height and knot y that every layout step uses.
            for (int i = 0; i < 7; i++) {
                getNormalItem();
            }
            for (int i = 0; i < 3; i++) {
                getSpecialItem();
            }
            normalItemHeight = normalItemCaches.first().getGroup().getHeight();
            specialItemHeight = specialItemCaches.first().getGroup().getHeight();
            normalItemKnotY = normalItemCaches.first().getKnotY();
            specialItemKnotY = specialItemCaches.first().getKnotY();
        }

        public void setCollectItemId(int collectItemId) {
            this.collectItemId = collectItemId;
            progressIndicator.setCollectItemId(collectItemId);
        }

        public void setFallbackItems(IntMap<BooleanArray> fallbackItems) {
            this.fallbackItems = fallbackItems;
        }

        public void setStates(IntMap<IntArray> states) {
            this.states = states;
        }

        /**
         * Each item's y is the running tmpY, and its HeightConverter step pairs the y of its knot
         * with the count it needs, so the bar top reaches a knot exactly at that count. Example:
         * FIRST_ITEM_Y 120 and a knot y of 40 put the first step at height 160.
         */
        public void setBeans(List<SpecialEventRewardBean> normalBeans, List<SpecialEventRewardBean> loopBeans) {
            this.normalBeans = normalBeans;
            this.loopBeans = loopBeans;
            normalItemsY.clear();
            loopItemsY.clear();
            heightConverter.clear();
            tmpY = FIRST_ITEM_Y;
            for (int i = 0; i < normalBeans.size(); i++) {
                SpecialEventRewardBean currentBean = normalBeans.get(i);

                normalItemsY.add(tmpY);
                tmpHeight = getItemHeight(currentBean.getShowType());
                heightConverter.addNormalStep(tmpY + getKnotHeight(currentBean.getShowType()), currentBean.getItemCnt());

                tmpY += tmpHeight;
                // The wider gap follows a special item, precedes a next normal bean whose show type
                // is nonzero, and precedes the first loop bean when it is special; every other gap is
                // normalItemDist.
                if (currentBean.getShowType() != 0) {
                    tmpY += normalSpecialItemDist;
                } else if (i + 1 < normalBeans.size() && normalBeans.get(i + 1).getShowType() != 0) {
                    tmpY += normalSpecialItemDist;
                } else if (i + 1 >= normalBeans.size() && !loopBeans.isEmpty() && loopBeans.get(0).getShowType() != 0) {
                    tmpY += normalSpecialItemDist;
                } else {
                    tmpY += normalItemDist;
                }
            }
            // The loop section begins after the last normal item and its gap.
            loopStartY = tmpY;

            // Without loop beans, the content ends TOP_PADDING above that point.
            if (loopBeans.isEmpty()) {
                setAllHeight(tmpY + TOP_PADDING);
                return;
            }

            // A fixed, very large height gives the scroll pane room for the repeating section.
            setAllHeight(ENDLESS_HEIGHT);
            // loop item positions are relative to loopStartY
            tmpY = 0;
            for (int i = 0; i < loopBeans.size(); i++) {
                SpecialEventRewardBean currentBean = loopBeans.get(i);
                // afterBean wraps to the first loop bean, so the gap after a cycle's last item
                // matches the start of the next cycle.
                SpecialEventRewardBean afterBean = i + 1 < loopBeans.size() ? loopBeans.get(i + 1) : loopBeans.get(0);
                loopItemsY.add(tmpY);
                tmpHeight = getItemHeight(currentBean.getShowType());
                // Cycle-0 steps use itemCnt plus one loopStep, matching state index 1 for loop
                // beans; later cycles are derived inside HeightConverter.
                heightConverter.addLoopStep(tmpY + loopStartY + getKnotHeight(currentBean.getShowType()), currentBean.getItemCnt() + currentBean.getLoopStep());
                tmpY += tmpHeight;
                if (currentBean.getShowType() != 0) {
                    tmpY += normalSpecialItemDist;
                } else if (afterBean.getShowType() != 0) {
                    tmpY += normalSpecialItemDist;
                } else {
                    tmpY += normalItemDist;
                }
            }
            oneLoopHeight = tmpY;
        }

        /**
         * The bar's actor height follows the content so ProgressBar can cap its fill at it.
         */
        private void setAllHeight(float height) {
            setHeight(height);
            progressBar.setHeight(height);
        }

        /**
         * super.draw renders the children as the previous call placed them; the code below then
         * hides every pooled item and repositions the ones overlapping the current culling area,
         * so the new placement shows on the next frame. The culling area's y is the bottom of the
         * visible window in content coordinates.
         */
        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);

            Rectangle cullingArea = getCullingArea();
            // The bar gets the same area to limit its tiling.
            progressBar.setCullingArea(cullingArea);

            float minY = cullingArea.y;
            float maxY = cullingArea.y + cullingArea.getHeight();

            currentUsedNormalItem = 0;
            currentUsedSpecialItem = 0;
            for (NormalItem item : normalItemCaches) {
                item.getGroup().setVisible(false);
            }
            for (SpecialItem item : specialItemCaches) {
                item.getGroup().setVisible(false);
            }
            // The one-off part is scanned only when the window's bottom is below loopStartY, and
            // the loop part only when its top is above it; both run when the window straddles that
            // boundary.
            if (minY < loopStartY) {
                drawNonLoopPart(minY, maxY);
            }
            if (maxY > loopStartY && !loopBeans.isEmpty()) {
                drawLoopPart(minY, maxY);
            }
        }

        /**
         * Skips items lying wholly below or above the window; visible ones get level i + 1 and
         * loop count 0.
         */
        private void drawNonLoopPart(float minY, float maxY) {
            float[] yList = normalItemsY.items;
            for (int i = 0; i < normalItemsY.size; i++) {
                float y = yList[i];
                SpecialEventRewardBean bean = normalBeans.get(i);
                if (y + getItemHeight(bean.getShowType()) <= minY || y >= maxY) {
                    continue;
                }
                drawItem(bean, 0, y, i + 1);
            }
        }

        /**
         * Takes the next pooled item of the bean's type and reads the fallback flag and state at
         * this loop count; past the end of either array the flag is false and the state defaults
         * to 2 (locked). setBaseInfo and setState skip work when nothing changed, which matters
         * because this runs for each visible item on every frame.
         */
        private void drawItem(SpecialEventRewardBean bean, int loopCount, float y, int position) {
            Item item;
            if (bean.getShowType() == 0) {
                item = getNormalItem();
            } else {
                item = getSpecialItem();
            }

            BooleanArray fallbackArray = fallbackItems.get(bean.getId());
            boolean fallback = fallbackArray.size > loopCount && fallbackArray.get(loopCount);

            IntArray stateArray = states.get(bean.getId());
            int state = stateArray.size > loopCount ? stateArray.get(loopCount) : 2;

            item.setBaseInfo(bean, loopCount, fallback, collectItemId, position);
            item.setState(state);
            item.getGroup().setVisible(true);
            item.getGroup().setY(y);
        }

        /**
         * Grows the pool on demand; new groups go just before the indicator group so the indicator
         * stays drawn over every item.
         */
        private NormalItem getNormalItem() {
            while (currentUsedNormalItem >= normalItemCaches.size) {
                NormalItem item = new NormalItem();
                normalItemCaches.add(item);
                addActorBefore(progressIndicator.getGroup(), item.getGroup());
            }
            return normalItemCaches.get(currentUsedNormalItem++);
        }

        private SpecialItem getSpecialItem() {
            while (currentUsedSpecialItem >= specialItemCaches.size) {
                SpecialItem item = new SpecialItem();
                specialItemCaches.add(item);
                addActorBefore(progressIndicator.getGroup(), item.getGroup());
            }
            return specialItemCaches.get(currentUsedSpecialItem++);
        }

        /**
         * Starts at the cycle holding the window's bottom and draws cycles until one starts above
         * the window top. Example: loopStartY 1000, oneLoopHeight 600, window 2000 to 2800: the
         * start cycle is floor(1000 / 600) = 1, cycles 1 and 2 are drawn, and cycle 3 starts at
         * 1800, which is not below 1800, so drawing stops.
         */
        private void drawLoopPart(float minY, float maxY) {
            float loopMaxY = maxY - loopStartY;
            int loopCount = Math.max(0, ((int) Math.floor((minY - loopStartY) / oneLoopHeight)));
            while (loopCount * oneLoopHeight < loopMaxY) {
                drawOneCycle(loopCount, minY, maxY);
                loopCount++;
            }
        }

        /**
         * Cycle loopCount (counted from 0) places item i at its cycle-0 y plus loopCount periods
         * and uses state index loopCount + 1. Levels continue after the one-off items: with 5
         * normal and 3 loop beans, cycle 0 item 0 is level 6 and cycle 1 item 2 is level 5 + 1 + 3
         * + 2 = 11.
         */
        private void drawOneCycle(int loopCount, float minY, float maxY) {
            float[] yList = loopItemsY.items;
            int fixPositionDueToLoop = normalItemsY.size + 1 + loopItemsY.size * loopCount;
            for (int i = 0; i < loopItemsY.size; i++) {
                float y = yList[i] + loopCount * oneLoopHeight + loopStartY;
                SpecialEventRewardBean bean = loopBeans.get(i);
                if (y + getItemHeight(bean.getShowType()) <= minY || y >= maxY) {
                    continue;
                }
                drawItem(bean, loopCount + 1, y, fixPositionDueToLoop + i);
            }
        }

        private float getItemHeight(int showType) {
            return showType == 0 ? normalItemHeight : specialItemHeight;
        }

        private float getKnotHeight(int showType) {
            return showType == 0 ? normalItemKnotY : specialItemKnotY;
        }

        /**
         * Sets the fill height from the count via HeightConverter and moves the indicator's center
         * to that height, subject to the indicator's minimum.
         */
        public void setCollectItemCount(int count) {
            this.count = count;
            float barHeight = heightConverter.countToHeight(count);
            progressBar.setBarHeight(barHeight);
            progressIndicator.setY(barHeight);
            progressIndicator.setCollectItemCount(count);
        }

        public float getHeightAtCount(int count) {
            return heightConverter.countToHeight(count);
        }

        public int getCountAtHeight(float height) {
            return heightConverter.heightToCount(height);
        }

        public void hideIndicatorAnimation() {
            progressIndicator.hideAnimation();
        }

        public void showIndicatorAnimation() {
            progressIndicator.showAnimation();
        }

        /**
         * Reads the reward icon's center from the first pooled item of that type, converts it to
         * the item group's coordinates and shifts it by the group's x. The y stays relative to the
         * item's bottom; getItemFlyActorPosition adds the item's y.
         */
        private void getItemFlyActorPositionRelativeToItemGroup(int type, Vector2 out) {
            Item item = (Item) (type == 0 ? normalItemCaches : specialItemCaches).first();
            Actor aimActor = item.getItemActor();
            out.set(aimActor.getWidth() / 2, aimActor.getHeight() / 2);
            aimActor.localToAscendantCoordinates(item.getGroup(), out);
            out.add(item.getGroup().getX(), 0);
        }

        /**
         * Loop count 0 searches the one-off beans; any other loop count searches the loop beans
         * and uses cycle loopCount - 1. The first bean with a matching id wins, and when no bean
         * matches, out is left untouched.
         */
        public void getItemFlyActorPosition(int reward_id, int loopCount, Vector2 out) {
            if (loopCount == 0) {
                List<SpecialEventRewardBean> beans = normalBeans;
                for (int i = 0; i < beans.size(); i++) {
                    SpecialEventRewardBean bean = beans.get(i);
                    if (bean.getId() != reward_id) {
                        continue;
                    }
                    getItemFlyActorPositionRelativeToItemGroup(bean.getShowType(), out);
                    out.y += normalItemsY.get(i);
                    break;
                }
            } else {
                List<SpecialEventRewardBean> beans = loopBeans;
                for (int i = 0; i < beans.size(); i++) {
                    SpecialEventRewardBean bean = beans.get(i);
                    if (bean.getId() != reward_id) {
                        continue;
                    }
                    getItemFlyActorPositionRelativeToItemGroup(bean.getShowType(), out);
                    out.y += loopItemsY.get(i) + loopStartY + oneLoopHeight * (loopCount - 1);
                    break;
                }
            }
        }

        // Finds the first locked special reward lying above the visible area
        public boolean getNextInvisibleLockedReward(TopItem out) {
            // Returns false until states arrive. An item counts when it is special, its state is
            // locked (2, also the default for an index past the array) and its bottom y lies above
            // the window top.
            if (states == null) {
                return false;
            }

            Rectangle area = getCullingArea();
            int loopCount, i;
            if (area.y < loopStartY) {
                for (i = 0; i < normalItemsY.size; i++) {
                    SpecialEventRewardBean bean = normalBeans.get(i);
                    if (bean.getShowType() == 0) {
                        continue;
                    }

                    IntArray states = this.states.get(bean.getId());
                    int state = states.size > 0 ? states.get(0) : 2;
                    if (state == 2 && normalItemsY.items[i] > area.y + area.height) {
                        out.bean = bean;
                        out.loopCount = 0;

                        BooleanArray fallbacks = fallbackItems.get(bean.getId());
                        out.fallback = fallbacks.size > 0 && fallbacks.get(0);

                        out.level = i + 1;
                        return true;
                    }
                }
            }

            // The loop scan starts at the cycle holding the window's bottom and moves up one cycle
            // at a time; nextLoopCount is the state index of cycle loopCount.
            loopCount = Math.max(0, ((int) Math.floor((area.y - loopStartY) / oneLoopHeight)));
            if (loopItemsY.size == 0) {
                return false;
            }
            // Without a special loop bean, the endless scan below would never find a match, so it
            // returns false first. With one, the scan ends because cycles lie ever higher and
            // indexes past a state array default to locked.
            boolean hasSpecialLoopBean = false;
            for (SpecialEventRewardBean loopBean : loopBeans) {
                if (loopBean.getShowType() != 0) {
                    hasSpecialLoopBean = true;
                    break;
                }
            }
            if (!hasSpecialLoopBean) {
                return false;
            }

            while (true) {
                int nextLoopCount = loopCount + 1;
                for (i = 0; i < loopItemsY.size; i++) {
                    SpecialEventRewardBean bean = loopBeans.get(i);
                    if (bean.getShowType() == 0) {
                        continue;
                    }

                    IntArray states = this.states.get(bean.getId());
                    int state = states.size > nextLoopCount ? states.get(nextLoopCount) : 2;
                    // Skips entries that are not locked and items whose bottom is not above the
                    // window top; the level uses the same numbering as drawOneCycle.
                    if (state != 2 || loopItemsY.items[i] + loopCount * oneLoopHeight + loopStartY <= area.y + area.height) {
                        continue;
                    }
                    out.bean = bean;
                    out.loopCount = nextLoopCount;
                    out.level = normalItemsY.size + 1 + loopItemsY.size * loopCount + i;

                    BooleanArray fallbacks = fallbackItems.get(bean.getId());
                    out.fallback = fallbacks.size > nextLoopCount && fallbacks.get(nextLoopCount);

                    return true;
                }
                loopCount = nextLoopCount;
            }
        }

    }

    // Maps collected item counts to content heights and back, interpolating between reward steps
    private static class HeightConverter {

        /**
         * Parallel arrays of steps in setBeans order: the count a reward needs and the y of its
         * knot. Each lookup stops at the first larger value, so both are expected to rise along
         * each array.
         */
        private final IntArray normalPartCount;
        private final FloatArray normalPartHeight;
        private final IntArray loopPartCount;
        private final FloatArray loopPartHeight;

        public HeightConverter() {
            normalPartCount = new IntArray();
            normalPartHeight = new FloatArray();
            loopPartCount = new IntArray();
            loopPartHeight = new FloatArray();
        }

        public void addNormalStep(float height, int itemCnt) {
            normalPartCount.add(itemCnt);
            normalPartHeight.add(height);
        }

        public void addLoopStep(float height, int itemCnt) {
            loopPartCount.add(itemCnt);
            loopPartHeight.add(height);
        }

        public void clear() {
            normalPartCount.clear();
            normalPartHeight.clear();
            loopPartCount.clear();
            loopPartHeight.clear();
        }

        private static int last(IntArray array) {
            return array.get(array.size - 1);
        }

        private static float last(FloatArray array) {
            return array.get(array.size - 1);
        }

        /**
         * Finds the first one-off step above the height and interpolates linearly between it and
         * the previous step, starting from (0, 0). Example: steps (200, 10) and (400, 30): height
         * 300 gives 10 + round(20 * 0.5) = 20, and height 100 gives 5.
         */
        public int heightToCount(float height) {
            int count;

            float lastHeight = 0;
            float realHeight = 0;
            int lastCount = 0;
            int realCount = -1;
            float[] heights = normalPartHeight.items;
            for (int i = 0; i < normalPartHeight.size; i++) {
                if (height < heights[i]) {
                    realCount = normalPartCount.items[i];
                    realHeight = heights[i];
                    break;
                }

                lastCount = normalPartCount.items[i];
                lastHeight = heights[i];
            }

            if (realCount >= 0) {
                count = Math.round((realCount - lastCount) * MathUtils.clamp((height - lastHeight) / (realHeight - lastHeight), 0, 1));
            } else if (loopPartCount.size > 0) {
                float loopEndHeight = last(loopPartHeight);
                int loopEndCount = last(loopPartCount);
                float oneCycleHeight = loopEndHeight - lastHeight;
                int oneCycleCount = loopEndCount - lastCount;
                int loopCount = (int) Math.floor((height - lastHeight) / oneCycleHeight);
                if (loopCount > 0) {
                    lastHeight = (loopCount - 1) * oneCycleHeight + loopEndHeight;
                    lastCount = (loopCount - 1) * oneCycleCount + loopEndCount;
                }

                heights = loopPartHeight.items;
                int[] counts = loopPartCount.items;
                for (int i = 0; i < loopPartHeight.size; i++) {
                    float stepHeight = heights[i] + loopCount * oneCycleHeight;
                    int stepCount = counts[i] + oneCycleCount * loopCount;
                    if (height < stepHeight) {
                        realHeight = stepHeight;
                        realCount = stepCount;
                        break;
                    }

                    lastCount = stepCount;
                    lastHeight = stepHeight;
                }

                count = Math.round((realCount - lastCount) * MathUtils.clamp((height - lastHeight) / (realHeight - lastHeight), 0, 1));
            } else if (lastCount == 0) {
                return 0;
            } else {
                // Above the last one-off step with no loop, the count is extrapolated over one
                // more span as tall as the last step's rise, adding at most lastCount. Example:
                // steps (200, 10) and (400, 30), height 500: t = 100 / 200 = 0.5, so the result is
                // 30 + round(30 * 0.5) = 45.
                float prevHeight = this.normalPartHeight.size <= 1 ? 0 : this.normalPartHeight.get(this.normalPartHeight.size - 2);
                count = MathUtils.round(lastCount * MathUtils.clamp((height - lastHeight) / (lastHeight + lastHeight - prevHeight - lastHeight), 0, 1));
            }

            return lastCount + count;
        }

        /**
         * Inverse of heightToCount with the same branches, interpolating height between steps by
         * count. With the steps from those examples, count 20 gives 300; count 65 gives 750 ((65 -
         * 30) / 20 = 1 period by integer division); and count 45 with no loop gives 400 + 0.5 *
         * 200 = 500.
         */
        public float countToHeight(int count) {
            float height;

            float lastHeight = 0;
            float realHeight = 0;
            int lastCount = 0;
            int realCount = -1;

            int[] counts = normalPartCount.items;
            for (int i = 0; i < normalPartCount.size; i++) {
                if (count < counts[i]) {
                    realCount = counts[i];
                    realHeight = normalPartHeight.get(i);
                    break;
                }
                lastHeight = normalPartHeight.get(i);
                lastCount = counts[i];
            }

            if (realCount >= 0) {
                height = MathUtils.lerp(lastHeight, realHeight, MathUtils.clamp((float) (count - lastCount) / (realCount - lastCount), 0, 1));
            } else if (loopPartCount.size > 0) {
                int loopEndCount = last(loopPartCount);
                int oneCycleCount = loopEndCount - lastCount;
                float oneCycleHeight = last(loopPartHeight) - lastHeight;
                int loopCount = (count - lastCount) / oneCycleCount;
                if (loopCount > 0) {
                    lastHeight = (loopCount - 1) * oneCycleHeight + last(loopPartHeight);
                    lastCount = oneCycleCount * (loopCount - 1) + loopEndCount;
                }

                counts = loopPartCount.items;
                for (int i = 0; i < loopPartCount.size; i++) {
                    int stepCount = counts[i] + oneCycleCount * loopCount;
                    float stepHeight = loopPartHeight.items[i] + loopCount * oneCycleHeight;

                    if (count < stepCount) {
                        realCount = stepCount;
                        realHeight = stepHeight;
                        break;
                    }
                    lastCount = stepCount;
                    lastHeight = stepHeight;
                }

                height = MathUtils.lerp(lastHeight, realHeight, MathUtils.clamp((float) (count - lastCount) / (realCount - lastCount), 0, 1));
            } else {
                if (lastCount == 0) {
                    height = 0;
                } else {
                    float progress = (float) (count - lastCount) / lastCount;
                    float prevHeight = this.normalPartHeight.size <= 1 ? 0 : this.normalPartHeight.get(this.normalPartHeight.size - 2);
                    height = MathUtils.lerp(lastHeight, lastHeight - prevHeight + lastHeight, MathUtils.clamp(progress, 0, 1));
                }
            }

            return height;
        }

    }

    /**
     * One pooled normal reward row cloned from normalTemplate: belt knot, line and arrow, the
     * reward icon and count, the collect count it needs, a level label and a claim button.
     * refreshState swaps drawables and visibility by state.
     */
    class NormalItem extends Item {
        private final Group group;
        private final Image knot;
        private final Image line;
        private final Image arrow;
        private final Image rewardBg;
        private final Actor claimedMark;
        private final Image claimedShield;
        private final Image claimedBg;
        private final Group btnClaim;
        private final Image collectIcon;
        private final Label collectCountLabel;
        private final Image rewardIcon;
        private final Label rewardCountLabel;
        private final float initCollectIconX;
        private final float initCollectCountLabelWidth;
        private final float rewardIconInitScale;
        private BaseAnimation claimableAni;
        private final Group timedItemGroup;
        private final Label timedItemDuration;
        private final Label levelLabel;

        NormalItem() {
            group = (Group) scene2DCloner.cloneActor(normalTemplate);
            knot = (Image) group.findActor("knot");
            line = (Image) group.findActor("line");
            arrow = (Image) group.findActor("arrow");
            rewardBg = (Image) group.findActor("item_bg");
            claimedMark = group.findActor("item_claimed");
            claimedShield = (Image) group.findActor("item_bg_claimed");
            claimedBg = (Image) group.findActor("item_claim_bg");
            btnClaim = (Group) group.findActor("btn_claim");
            collectIcon = (Image) group.findActor("icon");
            collectCountLabel = (Label) group.findActor("count");
            rewardIcon = (Image) group.findActor("item_icon");
            rewardCountLabel = (Label) group.findActor("item_count");
            Actor rewardGroup = group.findActor("reward_group");
            // Tapping anywhere in the reward group counts as a claim click, like the claim button.
            addListener(rewardGroup);
            initCollectIconX = collectIcon.getX(Align.center);
            initCollectCountLabelWidth = collectCountLabel.getPrefWidth();
            // Base scale that setReward uses as is for ordinary rewards and multiplies for piece
            // and booster rewards.
            rewardIconInitScale = rewardIcon.getScaleX();
            timedItemGroup = (Group) group.findActor("timed_item_group");
            timedItemDuration = (Label) group.findActor("timed_item_duration");
            levelLabel = (Label) group.findActor("level");
            createClaimableAni();
            setupClaimButton(btnClaim);
        }

        private void createClaimableAni() {
            // The claimable animation is created only outside the poor configuration, so
            // refreshState checks it for null.
            if (!Configuration.poor) {
                claimableAni = new BaseAnimation(Assets.instance.assetManager.get("animations/huodongkuang.json", SkeletonData.class));
                ZGame.instance.addToAnimation(rewardBg, claimableAni, "2", 1);
                claimableAni.setScale(50f / 60);
            }
        }

        @Override
        public Group getGroup() {
            return group;
        }

        @Override
        protected void refreshState() {
            // Claimable shows the claim button and the animation; claimed hides the level, collect
            // count, icon and knot and shows the claimed mark, shield and background.
            if (claimableAni != null) {
                claimableAni.setVisible(state == REWARD_CLAIMABLE);
            }
            btnClaim.setVisible(state == REWARD_CLAIMABLE);
            levelLabel.setVisible(state != REWARD_CLAIMED);
            collectCountLabel.setVisible(state != REWARD_CLAIMED);
            collectIcon.setVisible(state != REWARD_CLAIMED);
            claimedMark.setVisible(state == REWARD_CLAIMED);
            claimedShield.setVisible(state == REWARD_CLAIMED);
            claimedBg.setVisible(state == REWARD_CLAIMED);
            updateRewardCountState(timedItem, state, rewardCountLabel, timedItemGroup);
            knot.setVisible(state != REWARD_CLAIMED);
            if (state != REWARD_CLAIMED) {
                Drawable knotDrawable = state == REWARD_CLAIMABLE ? drawables.beltKnotClaimable : drawables.beltKnotNormal;
                // The knot is kept centered, and the line and arrow right-aligned, while
                // changeDrawable resizes them.
                changeDrawable(knot, knotDrawable, Align.center);
            }

            switch (state) {
                case REWARD_CLAIMABLE:
                    changeDrawable(line, drawables.normalRewardClaimableLine, Align.right);
                    changeDrawable(arrow, drawables.normalRewardClaimableArrow, Align.right);
                    changeDrawable(rewardBg, drawables.normalRewardBgClaimable, Align.center);
                    break;

                case REWARD_LOCKED:
                    changeDrawable(line, drawables.normalRewardLockedLine, Align.right);
                    changeDrawable(arrow, drawables.normalRewardLockedArrow, Align.right);
                    changeDrawable(rewardBg, drawables.normalRewardBgLocked, Align.center);
                    break;

                case REWARD_CLAIMED:
                    changeDrawable(line, drawables.normalRewardClaimedLine, Align.right);
                    changeDrawable(arrow, drawables.normalRewardClaimedArrow, Align.right);
                    changeDrawable(rewardBg, drawables.normalRewardBgClaimed, Align.center);
                    break;

            }
        }

        @Override
        protected void refreshBaseInfo() {
            setReward(rewardIcon, rewardCountLabel, timedItemGroup, timedItemDuration);
            setCollectItem(collectIcon, collectCountLabel, initCollectIconX, initCollectCountLabelWidth);
            levelLabel.setText(Integer.toString(level));
            // Levels of two or more digits shrink the label to 0.94.
            levelLabel.setFontScale(level >= 10 ? 0.94f : 1f);
        }

        @Override
        protected float getRewardIconInitScale() {
            return rewardIconInitScale;
        }

        @Override
        public Actor getItemActor() {
            return rewardIcon;
        }

        public float getKnotY() {
            // Knot center y in item coordinates; added to the item's y, it gives the item's
            // HeightConverter step.
            return knot.getY(Align.center);
        }

        @Override
        protected float getRewardCoinDiamondScale() {
            return 0.7f;
        }
    }

    /**
     * A special reward row. The same class wraps pooled clones of specialTemplate and, with banner
     * true, the layout's banner group in place. It adds three window backgrounds shown by state
     * and a small reward group that moves by state outside the banner.
     */
    class SpecialItem extends Item {
        private final Group group;
        private final Image knot;
        private final Image arrow;
        private final Image rewardBg;
        private final Actor claimedMark;
        private final Image claimedShield;
        private final Image claimedBg;
        private final Group btnClaim;
        private final Image collectIcon;
        private final Label collectCountLabel;
        private final Label rewardCountLabel;
        private final Image rewardItemIcon;
        private final Group timedItemGroup;
        private final Label timedItemDuration;
        private final Image claimedWindowBg;
        private final Image claimableWindowBg;
        private final Image lockedWindowBg;
        private final Label levelLabel;
        private final float rewardGroupCenterY;
        private final Actor smallRewardGroup;
        private final float smallRewardGroupInitY;
        private final float initCollectIconX;
        private final float initCollectCountLabelWidth;
        private final float rewardIconInitScale;
        private BaseAnimation claimableAni;
        private final boolean banner;

        SpecialItem() {
            this((Group) scene2DCloner.cloneActor(specialTemplate), false);
        }

        SpecialItem(Group container, boolean banner) {
            this.banner = banner;
            group = container;
            knot = (Image) group.findActor("knot");
            arrow = (Image) group.findActor("arrow");
            rewardBg = (Image) group.findActor("item_bg");
            claimedMark = group.findActor("item_claimed");
            claimedShield = (Image) group.findActor("item_bg_claimed");
            claimedBg = (Image) group.findActor("item_claim_bg");
            btnClaim = (Group) group.findActor("btn_claim");
            collectIcon = (Image) group.findActor("icon");
            collectCountLabel = (Label) group.findActor("count");
            rewardCountLabel = (Label) group.findActor("item_count");
            rewardItemIcon = (Image) group.findActor("item_icon");
            timedItemGroup = (Group) group.findActor("timed_item_group");
            timedItemDuration = (Label) timedItemGroup.findActor("timed_item_duration");
            claimedWindowBg = (Image) group.findActor("claimed_window_bg");
            claimableWindowBg = (Image) group.findActor("claimable_window_bg");
            lockedWindowBg = (Image) group.findActor("locked_window_bg");
            levelLabel = (Label) group.findActor("level");
            Actor rewardGroup = group.findActor("reward_group");
            addListener(rewardGroup);
            rewardGroupCenterY = rewardGroup.getHeight() / 2;
            smallRewardGroup = group.findActor("small_reward_group");
            smallRewardGroupInitY = smallRewardGroup.getY(Align.center);
            // btnClaim may be absent from the group, so it is null-checked here and in
            // refreshState.
            if (btnClaim != null) {
                setupClaimButton(btnClaim);
            }
            initCollectIconX = collectIcon.getX(Align.center);
            initCollectCountLabelWidth = collectCountLabel.getPrefWidth();
            rewardIconInitScale = rewardItemIcon.getScaleX();
            createClaimableAni();
        }

        private void createClaimableAni() {
            if (!Configuration.poor) {
                claimableAni = new BaseAnimation(Assets.instance.assetManager.get("animations/huodongkuang.json", SkeletonData.class));
                ZGame.instance.addToAnimation(rewardBg, claimableAni, "2", 1);
                claimableAni.setScale(1);
            }
        }

        @Override
        public Group getGroup() {
            return group;
        }

        @Override
        protected void refreshState() {
            if (claimableAni != null) {
                claimableAni.setVisible(state == REWARD_CLAIMABLE);
            }
            levelLabel.setVisible(state != REWARD_CLAIMED);
            collectIcon.setVisible(state != REWARD_CLAIMED);
            if (btnClaim != null) {
                btnClaim.setVisible(state == REWARD_CLAIMABLE);
            }
            if (!banner) {
                // Outside the banner, the small reward group sits at its layout y while claimable
                // and at half the reward group's height otherwise.
                smallRewardGroup.setY(state == REWARD_CLAIMABLE ? smallRewardGroupInitY : rewardGroupCenterY, Align.center);
            }
            collectCountLabel.setVisible(state != REWARD_CLAIMED);
            claimedMark.setVisible(state == REWARD_CLAIMED);
            claimedShield.setVisible(state == REWARD_CLAIMED);
            claimedBg.setVisible(state == REWARD_CLAIMED);
            updateRewardCountState(timedItem, state, rewardCountLabel, timedItemGroup);
            knot.setVisible(state != REWARD_CLAIMED);
            if (state != REWARD_CLAIMED) {
                Drawable knotDrawable = state == REWARD_CLAIMABLE ? drawables.beltKnotClaimable : drawables.beltKnotSpecial;
                changeDrawable(knot, knotDrawable, Align.center);
            }
            lockedWindowBg.setVisible(state == REWARD_LOCKED);
            claimableWindowBg.setVisible(state == REWARD_CLAIMABLE);
            claimedWindowBg.setVisible(state == REWARD_CLAIMED);

            switch (state) {
                case REWARD_CLAIMABLE:
                    changeDrawable(arrow, drawables.specialRewardLineClaimable, Align.right);
                    // The claimable and claimed backgrounds reuse the normal item drawables; only
                    // the locked state has its own.
                    changeDrawable(rewardBg, drawables.normalRewardBgClaimable, Align.center);
                    break;

                case REWARD_LOCKED:
                    changeDrawable(arrow, drawables.specialRewardLineLocked, Align.right);
                    changeDrawable(rewardBg, drawables.specialRewardBgLocked, Align.center);
                    break;

                case REWARD_CLAIMED:
                    changeDrawable(arrow, drawables.specialRewardLineClaimed, Align.right);
                    changeDrawable(rewardBg, drawables.normalRewardBgClaimed, Align.center);
                    break;

            }
        }

        @Override
        protected void refreshBaseInfo() {
            setReward(rewardItemIcon, rewardCountLabel, timedItemGroup, timedItemDuration);
            setCollectItem(collectIcon, collectCountLabel, initCollectIconX, initCollectCountLabelWidth);
            levelLabel.setText(Integer.toString(level));
            levelLabel.setFontScale(level >= 10 ? 0.94f : 1f);
        }

        @Override
        protected float getRewardIconInitScale() {
            return rewardIconInitScale;
        }

        @Override
        public Actor getItemActor() {
            return rewardItemIcon;
        }

        public float getKnotY() {
            return knot.getY(Align.center);
        }

        @Override
        protected float getRewardCoinDiamondScale() {
            return 0.95f;
        }
    }

    /**
     * Moves along the bar with the count and shows the count, the collect item icon and a plane
     * icon chosen by index.
     */
    static class ProgressIndicator {

        private final Group group;
        private final Label countLabel;
        private final Image countIcon;
        private final Image planeIcon;
        private BaseAnimation indicatorAnimation;

        ProgressIndicator(Group group) {
            this.group = group;
            countLabel = (Label) group.findActor("collect_count");
            countIcon = (Image) group.findActor("collect_icon");
            planeIcon = (Image)group.findActor("plane_icon");
        }

        public void setPlaneIcon(int index) {
            // Looks up the region "player" plus the index in the ui atlas; index 3, for example,
            // gives "player3".
            TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion("player" + index);
            ZGame.instance.changeDrawable(planeIcon, region);
        }

        public void setCollectItemId(int id) {
            ItemRegionUtils.setItemImage(countIcon, id, false);
        }

        public void setCollectItemCount(int count) {
            // Counts above 99999 shrink the label to 0.85; this method does not set the scale
            // back.
            if (count > 99999) {
                countLabel.setFontScale(0.85f);
            }
            countLabel.setText(ZGame.instance.formatString(count));
        }

        private void createAnimation() {
            if (Configuration.poor) {
                return;
            }
            indicatorAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/special_event_plane.json", SkeletonData.class));
            indicatorAnimation.setAnimation(0, "1", true);
            group.addActorAt(0, indicatorAnimation);
            indicatorAnimation.setPosition(group.getWidth() / 2, group.getHeight() / 2);
        }

        public Group getGroup() {
            return group;
        }

        public void setY(float y) {
            // The group's center follows the fill height but never drops below half the group's
            // height plus 58; for example, a height of 80 keeps the center at 98 or more.
            group.setY(Math.max(group.getHeight() / 2 + PROGRESS_INDICATOR_HEIGHT_EXTRA, y), Align.center);
        }

        public void hideAnimation() {
            if (indicatorAnimation != null) {
                indicatorAnimation.setVisible(false);
            }
        }

        public void showAnimation() {
            if (indicatorAnimation != null) {
                indicatorAnimation.setVisible(true);
            }
        }
    }

    /**
     * Base for pooled reward rows. setBaseInfo and setState store what is shown and call the
     * subclass refresh hooks only when something changed. The listeners read rewardBean and
     * loopCount at click time, so a reused item reports what it currently shows.
     */
    abstract class Item {
        /**
         * These values match the presenter's state arrays: 0 claimed, 1 claimable, 2 locked.
         */
        protected static final int REWARD_CLAIMABLE = 1;
        protected static final int REWARD_LOCKED = 2;
        protected static final int REWARD_CLAIMED = 0;
        public int collectItemId;
        public boolean fallbackReward;
        protected int level;
        public int loopCount;
        public SpecialEventRewardBean rewardBean;
        /**
         * -1 matches none of the three states, so the first setState with any of them refreshes.
         */
        public int state = -1;
        protected boolean timedItem;

        public abstract Group getGroup();

        protected abstract void refreshState();

        protected abstract void refreshBaseInfo();

        protected abstract float getRewardIconInitScale();

        public abstract Actor getItemActor();

        public void setState(int state) {
            if (this.state == state) {
                return;
            }
            this.state = state;
            refreshState();
        }

        protected void setupClaimButton(Group g) {
            addListener(g);
            if (!Configuration.poor) {
                BaseAnimation ba = new BaseAnimation(Assets.instance.assetManager.get("animations/huodongkuang.json", SkeletonData.class));
                ZGame.instance.changeToAnimation(g.findActor("btn_bg"), ba, "anniu", 1);
                // Outside the poor configuration, the button background is replaced by an
                // animation and its text label is removed.
                g.findActor("btn_label").remove();
            }
        }

        public void setBaseInfo(SpecialEventRewardBean bean, int loopCount, boolean fallbackReward, int collectItemId, int level) {
            // The bean is compared by reference.
            if (rewardBean == bean && this.loopCount == loopCount && this.fallbackReward == fallbackReward && this.collectItemId == collectItemId && this.level == level) {
                return;
            }
            this.rewardBean = bean;
            this.loopCount = loopCount;
            this.fallbackReward = fallbackReward;
            this.collectItemId = collectItemId;
            this.level = level;
            refreshBaseInfo();
        }

        protected void setCollectItem(Image collectIcon, Label collectCountLabel, float initCollectIconX, float initCollectCountLabelWidth) {
            ItemRegionUtils.setItemImage(collectIcon, collectItemId, false);
            // Needed count at this loop count, itemCnt plus loopStep times loopCount; for example,
            // itemCnt 10, loopStep 5 and loop count 2 give 20.
            collectCountLabel.setText(ZGame.instance.formatString(rewardBean.getItemCnt() + rewardBean.getLoopStep() * loopCount));

            collectCountLabel.setFontScale(getRealScale(collectCountLabel.getText().length()));
        }

        protected void setReward(Image rewardIcon, Label rewardCountLabel, Group timedItemGroup, Label timedItemDuration) {
            // A fallback reward swaps both the item id and, below, the count.
            int rewardId = fallbackReward ? rewardBean.getFallbackRewardId() : rewardBean.getRewardItemId();
            ItemRegionUtils.setItemImage(rewardIcon, rewardId, true);

            // Icon scale depends on the kind of reward; ids 2, 1 and 22 use the subclass's
            // getRewardCoinDiamondScale.
            if (Constant.isDailyTicket(rewardId)) {
                rewardIcon.setScale(getTicketScale());
            } else if (Constant.isPieceItem(rewardId)) {
                rewardIcon.setScale(getRewardIconInitScale() * 0.8f);
            } else if (rewardId == 2 || rewardId == 1 || rewardId == 22) {
                rewardIcon.setScale(getRewardCoinDiamondScale());
            } else if (Constant.isPropBoosterUpMax(rewardId) || Constant.isPropBoosterNoUpMax(rewardId)) {
                rewardIcon.setScale(getRewardIconInitScale() * 0.9f);
            } else {
                rewardIcon.setScale(getRewardIconInitScale());
            }
            int rewardCount = fallbackReward ? rewardBean.getFallbackRewardCnt() : rewardBean.getRewardCnt();

            // The assignment records whether the reward is timed; a timed reward shows its count
            // as minutes in the timed group instead of in the count label.
            if (timedItem = Constant.isTimedItem(rewardId)) {
                timedItemDuration.setText(rewardCount + "m");
            } else {
                rewardCountLabel.setText(NumberFormatUtils.formatKMBNumberShorterWithFloatPoint(rewardCount));
            }
            updateRewardCountState(timedItem, state, rewardCountLabel, timedItemGroup);
        }

        protected void updateRewardCountState(boolean timedItem, int state, Label rewardCountLabel, Group timedItemGroup) {
            // State 0 is REWARD_CLAIMED; the timed group hides once claimed, and the count label
            // stays hidden for timed rewards in every state.
            boolean haveBeenClaimed = state == 0;
            rewardCountLabel.setVisible(!timedItem);
            timedItemGroup.setVisible(!haveBeenClaimed && timedItem);
        }

        protected void addListener(Actor g) {
            g.addListener(new SoundButtonListener(){

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Clicks are ignored while the outer view animates.
                    if (SpecialEventView.this.state != SpecialEventView.STATE_NORMAL) {
                        return;
                    }
                    presenter.onClaimClicked(rewardBean.getId(), loopCount);
                }
            });
        }

        /**
         * Maps text length to font scale: 7 or more characters give 0.55, 6 give 0.65, 4 or 5 give
         * 0.8, and shorter text keeps 1.
         */
        private float getRealScale(int totalLength) {
            if (totalLength >= 7) {
                return 0.55f;
            } else if (totalLength >= 6) {
                return 0.65f;
            } else if (totalLength >= 4) {
                return 0.8f;
            } else {
                return 1f;
            }
        }

        protected abstract float getRewardCoinDiamondScale();

        protected float getTicketScale() {
            return 1.3f;
        }
    }


    /**
     * Result of getNextInvisibleLockedReward for the banner: the bean, its state-array loop count,
     * its fallback flag and its level.
     */
    private static class TopItem {
        public SpecialEventRewardBean bean;
        public int loopCount;
        public boolean fallback;
        public int level;
    }
    /**
     * Services the owning screen supplies: the texture atlas, the shop icon skeleton, video ads,
     * dialogs, the shop and the item fly animation.
     */
    public interface Adapter {
        TextureAtlas getTextureAtlas();

        boolean showVideoAds(PendingAction pendingAction);

        void showItemObtainSourceDialog(int itemId);

        SkeletonData getAnimationSkeletonData();

        void gotoShop(int shopId);

        void updateScreen();

        void showLastEventConvertDialog(int rewardPropId, int convertPropCount, PropConvertDialog.Listener propConvertListener);

        void showLastEventUnclaimedRewardDialog(LastSpecialEventUnclaimedDialog.Listener listener);

        void showItemFlyAnimation(int finalRewardItem, int finalRewardCount, float globalX, float globalY, Actor fallbackActor);

        void showEventFinishedDialog();

        void showItemObtainedDialog(int[] itemIds, int[] itemCounts);
    }

    /**
     * Draws by tiling, first an empty track over the visible range plus OVER_DRAW_RANGE on each
     * side, then the fill from the same start up to the fill height, cutting the last tile to fit.
     * Only the culling area copied in setCullingArea limits the drawing, not the actor's bounds.
     */
    static class ProgressBar extends Actor implements Cullable {

        private static final float OVER_DRAW_RANGE = 200;
        private static final float MIN_PROGRESS_HEIGHT = 10;
        private final TextureRegion bg;
        private final TextureRegion bar;
        private final TextureRegion ownedBar;

        private Rectangle cullingArea;
        private IntArray steps;
        private FloatArray yPositions;
        private float barHeight;

        ProgressBar(TextureAtlas textures) {
            bg = textures.findRegion("special_event_progress_empty");
            bar = textures.findRegion("special_event_progress");
            // A separate copy of the region, so the last tile can be shortened without changing
            // bar.
            ownedBar = new TextureRegion(bar);
            this.cullingArea = new Rectangle();
            steps = new IntArray();
            yPositions = new FloatArray();
            barHeight = 0;
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);

            float x = getX();
            // Tiling starts OVER_DRAW_RANGE below the window, snapped down to a multiple of the
            // tile height so tiles line up while scrolling. Example: tile height 64 and window
            // bottom 1000 give floor(800 / 64) = 12, so tiling starts at 768.
            float startY = (float) (Math.floor((cullingArea.y - OVER_DRAW_RANGE) / bg.getRegionHeight()) * bg.getRegionHeight());
            float currentY = startY;
            batch.setColor(1, 1, 1, parentAlpha);
            float startX = x - bg.getRegionWidth() / 2f;
            float date = cullingArea.y + OVER_DRAW_RANGE + cullingArea.height;
            while (currentY < date) {
                batch.draw(bg, startX, currentY);
                currentY += bg.getRegionHeight();
            }

            startX = x - bar.getRegionWidth() / 2f;
            // The fill ends at barHeight, kept between 10 and the actor height plus
            // OVER_DRAW_RANGE, and no higher than the drawn window range.
            float barMaxY = Math.max(MIN_PROGRESS_HEIGHT, Math.min(barHeight, getHeight() + OVER_DRAW_RANGE));
            date = Math.min(cullingArea.height + cullingArea.y + OVER_DRAW_RANGE, barMaxY);
            currentY = startY;
            while (currentY < date) {
                float remaining = date - currentY;
                if (remaining > bar.getRegionHeight()) {
                    batch.draw(bar, startX, currentY);
                    currentY += bar.getRegionHeight();
                } else {
                    // Raising regionY by everything except remaining leaves the copy with the
                    // bottom remaining pixels of the bar image, so the last tile ends exactly at
                    // the fill height; it is set from bar each time, so the change does not
                    // accumulate.
                    ownedBar.setRegionY((int) (bar.getRegionY() + bar.getRegionHeight() - remaining));
                    batch.draw(ownedBar, startX, currentY);
                    break;
                }
            }
        }

        public void setBarHeight(float barHeight) {
            this.barHeight = barHeight;
        }

        @Override
        public void setCullingArea(Rectangle cullingArea) {
            // Copies the values into this bar's own rectangle instead of keeping the caller's.
            this.cullingArea.set(cullingArea);
        }
    }
}
