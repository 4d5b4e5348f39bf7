/*
 * Binds a prepared scene2d layout of the battle preparation screen to a presenter. The constructor
 * looks up named child actors and wraps them in widget helpers. The presenter then pushes state
 * through the setter methods, and user clicks flow back from the widgets through private handlers
 * to the presenter. Dialogs, entering the game and asset downloads are forwarded unchanged to the
 * Adapter supplied by the host. Reward items sit in a horizontal scroll area that grows by cloning
 * the first item, and the start button swaps its background and star-count layout by difficulty
 * and energy.
 */
package com.brivolix.mvps.preparev2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BooleanArray;
import com.badlogic.gdx.utils.IntArray;
import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.dialogs.BuyBoostsDialog;
import com.brivolix.dialogs.PreparePlaneDialog;
import com.brivolix.utils.ItemRegionUtils;
import com.brivolix.utils.NumberFormatUtils;
import com.brivolix.utils.Scene2DCloner;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.ZGame;
import com.brivolix.widgets.prepare.BoostsManager;
import com.brivolix.widgets.prepare.CountItem;
import com.brivolix.widgets.prepare.DifficultyButton;
import com.brivolix.widgets.prepare.PlaneItem;
import com.brivolix.widgets.prepare.RewardTitle;

public class PrepareV2View implements PrepareV2Contracts.View, BoostsManager.BoostItemClickListener {

    /**
     * Callbacks into the hosting screen for everything that leaves this view: dialogs, starting
     * the battle, asset downloads and notifications. The view calls these when the presenter asks
     * for them or, for onStartClicked, when the start button is pressed.
     */
    public interface Adapter {

        void showPlaneChooseDialog(int level, int[] belongTo, PreparePlaneDialog.PlaneListener listener, boolean[] availability, long[] remainingTimeSecs);

        void showUnlockDialog(String desc);

        void showStarRequiredDialog(int requiredStars, int currentStars);

        void showBuyEnergyDialog();

        void gotoGame(GameInfo.BattlePrepareInfo prepareInfo);

        void showBuyBoostsDialog(int boostId, BuyBoostsDialog.Listener listener);

        void onBombPropChosen();

        void ensureAssetsDownloaded(Runnable runnable);

        void onStartClicked();
    }

    private final Group group;
    private final Adapter adapter;
    /**
     * Passed inverted to BoostsManager; nothing else in this class reads it.
     */
    private final boolean poor;

    /* Components */
    private Label boostHint;
    private DifficultyButton[] difficultyButtons;
    private RewardTitle rewardTitle;
    private RewardItemsManager rewardItemManager;
    private Label title;
    private PlaneItem planeItem;
    private BoostsManager boostsManager;
    private StartButton startButton;

    /**
     * Stays null until setPresenter is called, yet every click handler and start, onScreenUpdated,
     * getCurrentLevel and getBestProp dereference it, so it must be set before any of these run.
     */
    private PrepareV2Contracts.Presenter presenter;

    PrepareV2View(Group group, Adapter adapter, boolean poor) {
        this.poor = poor;
        this.group = group;
        this.adapter = adapter;
        // Must run after the fields are assigned, because it reads this.group and passes poor to
        // BoostsManager.
        findActors();
    }

    private void findActors() {
        difficultyButtons = new DifficultyButton[3];
        final String[] buttonNames = {"normal_btn", "hard_btn", "crazy_btn"};
        // The three difficulty buttons are found by fixed names, so indexes 0, 1 and 2 become the
        // level passed to the presenter and later index setDifficultyButton and the start button
        // backgrounds.
        for (int i = 0; i < 3; i++) {
            Group group = this.group.findActor(buttonNames[i]);
            // A per-iteration copy is needed because the lambda may only capture effectively final
            // locals, and i changes on each pass.
            final int level = i;
            difficultyButtons[i] = new DifficultyButton(group, i, () -> {
                onDifficultyButtonClicked(level);
            });
        }
        rewardTitle = new RewardTitle(this.group.findActor("reward_title"));
        rewardItemManager = new RewardItemsManager(this.group.findActor("reward_items"));
        title = this.group.findActor("title_font_add");
        planeItem = new PlaneItem(this.group.findActor("plane_item"), this::onChangePlaneClicked);

        // Six boost slots named item_1 to item_6 are collected in order, so slot index 0 maps to
        // item_1; getBestProp relies on this range of 0 to 5.
        final Group[] boostsGroup = new Group[6];
        Group boostsContainer = this.group.findActor("boost_items");
        for (int i = 0; i < boostsGroup.length; i++) {
            boostsGroup[i] = boostsContainer.findActor("item_" + (i + 1));
        }
        // The container itself ignores touches while its slot children still receive them.
        boostsContainer.setTouchable(Touchable.childrenOnly);
        boostsManager = new BoostsManager(boostsGroup, !poor, this);
        startButton = new StartButton(this.group.findActor("btn_start"), this::onStartClicked);
        boostHint = this.group.findActor("boost_hint");
    }

    private void onChangePlaneClicked() {
        presenter.onChangePlaneClicked();
    }

    /**
     * The adapter hears of the click before the presenter handles it, so any host reaction runs
     * ahead of whatever the presenter triggers.
     */
    private void onStartClicked() {
        adapter.onStartClicked();
        presenter.onStartClicked();
    }

    private void onDifficultyButtonClicked(int level) {
        presenter.onDifficultyButtonClicked(level);
    }

    @Override
    public void setBoostHint(String hint) {
        boostHint.setText(hint);
    }

    @Override
    public void setDifficultyButton(int level, boolean locked, boolean checked) {
        difficultyButtons[level].setState(locked, checked);
    }

    @Override
    public void setPageDifficulty(int difficulty) {
        rewardTitle.setDifficulty(difficulty);
    }

    @Override
    public void setRewardItems(int[] itemIds, int[] itemCounts, boolean[] claimed) {
        rewardItemManager.setReward(itemIds, itemCounts, claimed);
    }

    @Override
    public void setTitle(String title) {
        this.title.setText(title);
    }

    @Override
    public void setPlane(int plane, int level) {
        planeItem.setPlane(plane, level);
    }

    @Override
    public void setBoostItems(int[] ids) {
        boostsManager.setItems(ids);
    }

    @Override
    public void setBoostTimedState(boolean[] counting, long[] leftTimeMillis) {
        boostsManager.setTimedState(counting, leftTimeMillis);
    }

    @Override
    public void setBoostState(int[] counts, boolean[] hasCount, boolean[] selected, boolean[] locked, boolean[] timeLimited) {
        boostsManager.setStates(counts, hasCount, selected, locked, timeLimited);
    }

    @Override
    public void setStartButton(int difficulty, boolean canStart, boolean noEnergy,
                               int starCount, int energyCount) {
        startButton.setState(difficulty, canStart, noEnergy, starCount, energyCount);
    }

    @Override
    public void showBuyBoostsDialog(int index, BuyBoostsDialog.Listener listener) {
        adapter.showBuyBoostsDialog(index, listener);
    }

    @Override
    public void gotoGame(GameInfo.BattlePrepareInfo prepareInfo) {
        adapter.gotoGame(prepareInfo);
    }

    @Override
    public void showPlaneChooseDialog(int current, int[] owned, PreparePlaneDialog.PlaneListener listener, boolean[] availableState, long[] leftTimeState) {
        adapter.showPlaneChooseDialog(current, owned, listener, availableState, leftTimeState);
    }

    @Override
    public void showBuyEnergyDialog() {
        adapter.showBuyEnergyDialog();
    }

    @Override
    public void showUnlockDialog(String unlockDesc) {
        adapter.showUnlockDialog(unlockDesc);
    }

    @Override
    public void showStarRequiredDialog(int requiredStars, int currentStars) {
        adapter.showStarRequiredDialog(requiredStars, currentStars);
    }

    @Override
    public void onBombPropChosen() {
        adapter.onBombPropChosen();
    }

    @Override
    public void ensureAssetsDownloaded(Runnable runnable) {
        adapter.ensureAssetsDownloaded(runnable);
    }

    @Override
    public void setPresenter(PrepareV2Contracts.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 点击单个道具
     *
     * @param index 道具位置
     */
    @Override
    public void onBoostItemClicked(int index) {
        presenter.onBoostClicked(index);
    }

    public void start(GameInfo.BattlePrepareInfo prepareInfo) {
        presenter.start(prepareInfo);
    }

    public void onScreenUpdated() {
        presenter.onScreenUpdated();
    }

    /**
     * Returns the actor of boost slot index 3, which is item_4.
     */
    public Actor getProp4Actor() {
        return boostsManager.getPropActor(3);
    }

    /**
     * Looks the plane item up by name again rather than through planeItem, returning the raw scene
     * actor.
     */
    public Actor getPlaneItemGroup() {
        return group.findActor("plane_item");
    }

    public int getCurrentLevel() {
        return presenter.getCurrentLevel();
    }

    /**
     * Forwards a frame update to BoostsManager only; no other widget here is ticked.
     */
    public void act() {
        boostsManager.act();
    }

    public Actor getBestProp() {
        // Only indexes 0 to 5 match the six boost slots; any other value from the presenter, such
        // as a negative one, yields null instead of an actor.
        int bestPropIndex = presenter.getBestPropIndex();
        if (bestPropIndex >= 0 && bestPropIndex <= 5) {
            return boostsManager.getPropActor(bestPropIndex);
        }
        return null;
    }

    /**
     * Places reward items in a horizontal ScrollPane sized to the reward_items group. The authored
     * items item1 and item2 are moved into the scroll content, their x distance becomes the
     * spacing for all items, and extra items are cloned from the first when more rewards arrive.
     */
    static class RewardItemsManager {

        private final Group group;
        private final Group widget;
        private final ScrollPane scrollPane;
        private final Scene2DCloner scene2dCloner;
        private final Array<RewardItem> items;
        private final float distX;

        RewardItemsManager(Group group) {
            this.group = group;
            this.widget = new Group();
            this.scrollPane = new ScrollPane(widget);
            group.addActor(scrollPane);
            scrollPane.setSize(group.getWidth(), group.getHeight());
            // Only the height is fixed here; the content width is set on each setReward call from
            // the number of rewards.
            widget.setHeight(scrollPane.getHeight());

            this.scene2dCloner = new Scene2DCloner(false);
            this.items = new Array<>(2);
            RewardItem item1 = new RewardItem(group.<Group>findActor("item1"));
            RewardItem item2 = new RewardItem(group.<Group>findActor("item2"));
            widget.addActor(item1.group);
            widget.addActor(item2.group);
            items.add(item1, item2);
            // Spacing between consecutive items, measured from the authored layout before any
            // repositioning; items at x 0 and 120 give distX 120.
            distX = items.get(1).group.getX() - items.get(0).group.getX();
        }

        /**
         * Reused buffers, so setReward does not allocate new arrays on each call.
         */
        private final IntArray tmpItemIds = new IntArray();
        private final IntArray tmpItemCounts = new IntArray();
        private final BooleanArray tmpClaimed = new BooleanArray();

        public void setReward(int[] itemIds, int[] itemCounts, boolean[] claimedArray) {
            tmpItemIds.clear();
            tmpItemCounts.clear();
            tmpClaimed.clear();
            // A null id array is treated as no rewards. The count and claimed arrays are read only
            // when ids are given and are indexed in parallel with them, so they must be at least
            // as long.
            if (itemIds != null) {
                tmpItemIds.addAll(itemIds);
                tmpItemCounts.addAll(itemCounts);
                tmpClaimed.addAll(claimedArray);
            }
            // Hides every pooled item first, so items beyond the new reward count stay hidden; the
            // pool never shrinks.
            for (RewardItem item : items) {
                item.group.setVisible(false);
            }
            // Grows the pool by cloning the first item and adding the copy next to it in the
            // scroll content, so each reward index has an item.
            if (items.size < tmpItemIds.size) {
                Group first = items.first().group;
                for (int i = items.size; i < tmpItemIds.size; i++) {
                    Group cloned = (Group) scene2dCloner.cloneActor(first);
                    RewardItem item = new RewardItem(cloned);
                    first.getParent().addActor(cloned);
                    items.add(item);
                }
            }

            // Width from the left edge of the first item to the right edge of the last; width 100,
            // distX 120 and 2 rewards give 220.
            float contentWidth = items.first().group.getWidth() + (tmpItemIds.size - 1) * distX;
            float actorWidth = scrollPane.getWidth();
            float initX = 0;
            // Narrow content is centred: with a 400 wide pane and 220 of content, initX is 90, so
            // items sit at 90 and 210 and the content widget takes the pane width. Wider content
            // makes the widget as wide as the content so it can scroll.
            if (contentWidth < actorWidth) {
                Gdx.app.log("PrepareV2View", "less width " + contentWidth);
                initX = (actorWidth - contentWidth) / 2;
                widget.setWidth(scrollPane.getWidth());
            } else {
                Gdx.app.log("PrepareV2View", "more width");
                widget.setWidth(contentWidth);
            }
            // Lets the pane pick up the new content width before the items are positioned.
            scrollPane.invalidate();
            for (int i = 0; i < tmpItemIds.size; i++) {
                RewardItem item = items.get(i);
                item.group.setVisible(true);
                item.setItem(tmpItemIds.get(i), tmpItemCounts.get(i));
                item.setClaimed(tmpClaimed.get(i));
                // Items are placed at regular distX steps from initX, replacing their authored
                // positions.
                item.group.setX(i * distX + initX);
            }
        }

    }

    /**
     * A reward slot backed by a layout group with claimed_mark, icon and count children; CountItem
     * reaches the icon and label through the two overridden getters.
     */
    static class RewardItem extends CountItem {

        private final Group group;
        private final Group claimedMark;
        private final Image icon;
        private final Label count;

        RewardItem(Group group) {
            this.group = group;
            claimedMark = group.findActor("claimed_mark");
            icon = group.findActor("icon");
            count = group.findActor("count");
        }

        @Override
        public void setItem(int itemId, int itemCount) {
            ItemRegionUtils.setItemImage(getItemIcon(), itemId, true);
            // Counts of 100000 and more go through formatKMBNumberShorterWithFloatPoint, smaller
            // ones through the game's formatString; 250000 takes the first path and 99999 the
            // second.
            if (itemCount >= 100000) {
                getCountLabel().setText(NumberFormatUtils.formatKMBNumberShorterWithFloatPoint(itemCount));
            } else {
                getCountLabel().setText(ZGame.instance.formatString(itemCount));
            }
        }

        /**
         * A claimed reward shows its mark and has its icon tinted gray; unclaimed ones reset the
         * tint to white, so a reused item does not keep an earlier state.
         */
        public void setClaimed(boolean claimed) {
            claimedMark.setVisible(claimed);
            icon.setColor(claimed ? Color.GRAY : Color.WHITE);
        }

        @Override
        protected Label getCountLabel() {
            return count;
        }

        @Override
        protected Image getItemIcon() {
            return icon;
        }
    }

    /**
     * Start button whose background and contents change with difficulty and energy. Its
     * replacement backgrounds are built once at construction, and the original x positions of the
     * star-count row are saved so later shifts start from them rather than adding onto earlier
     * ones.
     */
    static class StartButton {
        private final Group group;
        private final Image bg;
        private final Actor startGroup;
        private final Actor starGroup;
        private final Label energyCount;
        private final Label starCount;
        private Drawable[] btnNormalBg;
        private Drawable[] btnLockedBg;
        private Drawable btnNotAvailableBg;
        /**
         * Not a 3D point: x, y and z hold the original x coordinates of the require label, the
         * star count label and the star icon.
         */
        Vector3 positions = new Vector3();

        StartButton(Group group, Runnable onClick) {
            this.group = group;
            bg = group.findActor("start_bg");
            startGroup = group.findActor("start_group");
            starGroup = group.findActor("star_group");
            energyCount = group.findActor("energy_count");
            starCount = group.findActor("star_count");
            group.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onClick.run();
                }
            });
            createDrawables(bg.getDrawable());
        }

        /**
         * Builds a drawable from a named region of the UI atlas. When the scene's current
         * background is a nine-patch, the same left, right, top and bottom insets are reused so
         * the new background stretches like the old one.
         */
        private static Drawable createDrawable(String key, Drawable oldDrawable) {
            TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion(key);
            if (oldDrawable instanceof NinePatchDrawable) {
                NinePatchDrawable ninePatchDrawable = (NinePatchDrawable) oldDrawable;
                NinePatch ninePatch = ninePatchDrawable.getPatch();
                return new NinePatchDrawable(new NinePatch(region, (int) ninePatch.getLeftWidth(), (int) ninePatch.getRightWidth(), (int) ninePatch.getTopHeight(), (int) ninePatch.getBottomHeight()));
            } else {
                return new TextureRegionDrawable(region);
            }
        }

        private void createDrawables(Drawable oldDrawable) {
            btnNormalBg = new Drawable[3];
            btnNormalBg[0] = createDrawable("btn_big_green", oldDrawable);
            btnNormalBg[1] = createDrawable("btn_big_blue", oldDrawable);
            btnNormalBg[2] = createDrawable("btn_big_purple", oldDrawable);
            // All three locked entries use the same region but are separate instances, and the
            // not-available background reuses entry 0.
            btnLockedBg = new Drawable[3];
            btnLockedBg[0] = createDrawable("btn_big_disabled", oldDrawable);
            btnLockedBg[1] = createDrawable("btn_big_disabled", oldDrawable);
            btnLockedBg[2] = createDrawable("btn_big_disabled", oldDrawable);
            btnNotAvailableBg = btnLockedBg[0];

            // Captured once, so resetCountIconPos always offsets from the authored layout.
            positions.x = group.findActor("require").getX();
            positions.y = starCount.getX();
            positions.z = group.findActor("star_icon").getX();
        }

        /**
         * difficulty indexes three-entry arrays, so it must be 0 to 2, and it is used only when
         * energy is available.
         */
        public void setState(int difficulty, boolean canStart, boolean noEnergy, int starCountValue, int energyCountValue) {
            energyCount.setText(Integer.toString(energyCountValue));
            starCount.setText(Integer.toString(starCountValue));
            // Without energy the star group replaces the start group, and the button takes the
            // not-available background whatever canStart says.
            starGroup.setVisible(noEnergy);
            startGroup.setVisible(!noEnergy);
            if (noEnergy) {
                bg.setDrawable(btnNotAvailableBg);
                this.resetCountIconPos(
                        group.findActor("require"),
                        starCount,
                        group.findActor("star_icon"),
                        starCountValue
                );
            } else {
                if (canStart) {
                    bg.setDrawable(btnNormalBg[difficulty]);
                } else {
                    bg.setDrawable(btnLockedBg[difficulty]);
                }
            }
        }

        public void resetCountIconPos(Label required, Label count, Image icon, int countInt) {
            float deltaLeftWidth = 0f;
            float deltaRightWidth = 0f;
            // Fewer digits move the require label right and the count and icon left by fixed
            // amounts. A count of 5 gives shifts of 23 and 21, a count of 42 gives 12 and 10, and
            // 100 or more leaves all three at their saved positions.
            if (countInt < 10) {
                deltaLeftWidth = 23f;
                deltaRightWidth = 21f;
            } else if (countInt < 100) {
                deltaLeftWidth = 12f;
                deltaRightWidth = 10f;
            }
            required.setX(positions.x + deltaLeftWidth);
            count.setX(positions.y - deltaLeftWidth);
            icon.setX(positions.z - deltaRightWidth);
        }
    }
}
