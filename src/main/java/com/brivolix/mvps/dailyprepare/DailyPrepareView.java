/*
 * Binds named actors from a prebuilt scene2d Group to the widgets of a daily-level preparation
 * screen, and forwards user input to a presenter that pushes state back through the View contract
 * setters. Dialogs and game launch are handed to the Adapter given at construction. The presenter
 * is null until setPresenter is called, and every click handler, as well as start and
 * onScreenUpdated, reads it at call time, so it must be set first. The nested StartButton,
 * LevelScroller and NoPlaneHint each wrap one sub-group of the scene.
 */
package com.brivolix.mvps.dailyprepare;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.dialogs.BuyBoostsDialog;
import com.brivolix.dialogs.PreparePlaneDialog;
import com.brivolix.managers.SoundManager;
import com.brivolix.utils.PagedScrollPane;
import com.brivolix.utils.listeners.LClickListener;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.ZGame;
import com.brivolix.widgets.prepare.BoostsManager;
import com.brivolix.widgets.prepare.PlaneItem;

import java.util.Iterator;
import java.util.List;

public class DailyPrepareView implements DailyPrepareContracts.View, BoostsManager.BoostItemClickListener {
    private final Group group;
    private final Adapter adapter;
    private final BoostsManager boostsManager;
    private final Image rewardTitle;
    private final Image rewardIcon;
    private final PlaneItem planeItem;
    private final StartButton btnStart;
    private final Label title;
    private final LevelScroller levelScroller;
    private final Label boostHint;
    private final NoPlaneHint noPlaneHint;
    /**
     * Null until setPresenter. Lambdas and listeners read it when they fire, not when they are
     * created, so it may be set after construction.
     */
    private DailyPrepareContracts.Presenter presenter;
    /**
     * Passed negated to the BoostsManager constructor. Nothing else here reads it.
     */
    private final boolean poor;

    /**
     * Two entries, one per boost slot built in createBoostsManager. The same array is passed on
     * every setBoostState call, so it must never be modified.
     */
    private static final boolean[] ALL_FALSE_UNLIMITED = new boolean[]{false, false};

    /**
     * poor is assigned before createBoostsManager because that method reads it. Every findActor
     * name must exist in the group: findActor returns null otherwise, and the wrapper constructors
     * would dereference it.
     */
    DailyPrepareView(Group group, Adapter adapter, boolean poor) {
        this.poor = poor;
        this.group = group;
        this.adapter = adapter;
        this.boostsManager = createBoostsManager();
        rewardTitle = group.findActor("reward_title");
        rewardIcon = group.findActor("reward_icon");
        planeItem = new PlaneItem(group.findActor("plane_item"), () -> presenter.onChangePlaneClicked());
        btnStart = new StartButton(group.findActor("btn_start"));
        title = group.findActor("title_font_add");
        // The "normal_btn" group is the template for each level card. LevelScroller detaches it
        // from the scene and only clones it.
        levelScroller = new LevelScroller(group.findActor("scroller_placeholder"),
                group.findActor("normal_btn"), group.findActor("left_arrow"), group.findActor("right_arrow"));
        boostHint = group.findActor("boost_hint");
        noPlaneHint = new NoPlaneHint(group.findActor("no_plane_hint"));
    }

    private BoostsManager createBoostsManager() {
        Group boostGroup = group.findActor("boost_items");
        // The order in this array decides the boost index: item_1 is index 0 and item_2 is index
        // 1.
        Group item1 = boostGroup.findActor("item_1");
        Group item2 = boostGroup.findActor("item_2");
        return new BoostsManager(new Group[]{item1, item2}, !poor, this);
    }

    @Override
    public void setBoostItems(int[] items) {
        boostsManager.setItems(items);
    }

    @Override
    public void setBoostState(int[] count, boolean[] enable, boolean[] selected, boolean[] hasPlane) {
        // The presenter's arrays are passed straight through, with a fixed all-false unlimited
        // array inserted.
        boostsManager.setStates(count, enable, selected, ALL_FALSE_UNLIMITED, hasPlane);
    }

    @Override
    public void setPageDifficulty(int difficulty) {
        String key;
        // Difficulty 1 maps to the hard title, 2 to crazy, and any other value, 0 included, to
        // normal.
        switch (difficulty) {
            case 1:
                key = "prepare_dialog_v2_hard_reward";
                break;
            case 2:
                key = "prepare_dialog_v2_crazy_reward";
                break;
            default:
                key = "prepare_dialog_v2_normal_reward";
                break;
        }

        TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion(key);
        rewardTitle.setDrawable(new TextureRegionDrawable(region));
    }

    @Override
    public void setRewardType(int rewardType, int level) {
        String key;
        // Uses the bigUI atlas, not ui. Example: type 2 at level 4 gives "_2_1" and at level 5
        // gives "_2_2". Type 3 has no level suffix. Type 1 at level 3 gives suffix 2, so
        // "level_daily_plane_reward_1_2".
        if (rewardType == 2) {
            key = level < 5 ? "level_daily_plane_reward_2_1" : "level_daily_plane_reward_2_2";
        } else if (rewardType == 3) {
            key = "level_daily_plane_reward_" + rewardType;
        } else {
            // other reward types pick one of three icons by level
            int typeSuffix = level < 3 ? 1 : (level < 6 ? 2 : 3);
            key = "level_daily_plane_reward_" + rewardType + "_" + typeSuffix;
        }

        TextureAtlas.AtlasRegion region = Assets.instance.bigUI.findRegion(key);
        // When no region matches the key, the previous icon stays in place.
        if (region != null) {
            ZGame.instance.changeDrawable(rewardIcon, region);
            // The origin is recentred after the drawable changes, so any scaling or rotation
            // pivots on the icon's middle.
            rewardIcon.setOrigin(Align.center);
        }
    }

    @Override
    public void setTitle(String s) {
        title.setText(s);
    }

    @Override
    public void setPlane(int planeId, int level) {
        planeItem.setPlane(planeId, level);
    }

    @Override
    public void setStartButton(int energyRequired, boolean enable, int energy) {
        btnStart.setState(energyRequired, enable, energy);
    }

    @Override
    public void setStartButtonShowGetNow(boolean show) {
        // show=true hides the energy group and shows the get-now content in its place. The two are
        // always opposite.
        btnStart.setShowGetShow(show);
    }

    @Override
    public void showBuyBoostsDialog(int boostIndex, BuyBoostsDialog.Listener listener) {
        adapter.showBuyBoostsDialog(boostIndex, listener);
    }

    @Override
    public void gotoGame(GameInfo.BattlePrepareInfo prepareInfo) {
        adapter.gotoGame(prepareInfo);
    }

    @Override
    public void showPlaneChooseDialog(int planeId, int[] planes, PreparePlaneDialog.PlaneListener listener, boolean[] hasPlanes, long[] leftSeconds) {
        adapter.showPlaneChooseDialog(planeId, planes, listener, hasPlanes, leftSeconds);
    }

    @Override
    public void showBuyEnergyDialog() {
        adapter.showBuyEnergyDialog();
    }

    @Override
    public void showUnlockDialog(String unlockInfo) {
        adapter.showUnlockDialog(unlockInfo);
    }

    @Override
    public void setLevelInfo(List<DailyPrepareContracts.LevelData> data, boolean extraPage) {
        // Only the first call has any effect; LevelScroller ignores later ones.
        levelScroller.setLevelItems(data, extraPage);
    }

    @Override
    public void setSelectedLevel(int level, boolean scroll) {
        levelScroller.setSelectedLevel(level, scroll);
    }

    @Override
    public void setBoostHint(String hint) {
        boostHint.setText(hint);
    }

    @Override
    public void setNoPlaneHint(boolean visible, int[] unlockedPlanes) {
        // The boost hint and the no-plane hint are always shown opposite to each other.
        boostHint.setVisible(!visible);
        noPlaneHint.getGroup().setVisible(visible);
        noPlaneHint.setPlaneIds(unlockedPlanes);
    }

    @Override
    public void showBuyPlaneBoostsDialog(int planeId, int count) {
        adapter.showBuyPlaneBoostsDialog(planeId, count);
    }

    @Override
    public void setBoostTimedState(boolean[] free, long[] reset) {
        boostsManager.setTimedState(free, reset);
    }

    @Override
    public void setPresenter(DailyPrepareContracts.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onBoostItemClicked(int item) {
        presenter.onBoostClicked(item);
    }

    /**
     * These three public methods are entry points outside the View contract. start and
     * onScreenUpdated need the presenter to be set already.
     */
    public void start(int mode) {
        presenter.start(mode);
    }

    public void onScreenUpdated() {
        presenter.onScreenUpdated();
    }

    public void act() {
        boostsManager.act();
    }

    /**
     * Wraps the start button group. The background colour follows the energy tier, and a click
     * always goes to presenter.onStartClicked, whether or not the button looks disabled.
     */
    class StartButton {
        private final Group group;
        private final Image startBg;
        private final Label energyCount;
        private final Actor startGroup;
        private final Actor getNow;
        private Drawable[] btnNormalBg;
        private Drawable[] btnLockedBg;

        StartButton(Group group) {
            this.group = group;
            startBg = group.findActor("start_bg");
            energyCount = group.findActor("energy_count");
            startGroup = group.findActor("start_group");
            getNow = group.findActor("get_now");
            group.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onStartClicked();
                }
            });

            // New backgrounds are built from the current start_bg drawable, so they keep its
            // nine-patch insets when it is a nine-patch.
            createDrawables(startBg.getDrawable());
        }

        private void createDrawables(Drawable startDrawable) {
            // Both arrays are indexed by energyRequired, so only 0, 1 or 2 are valid; any other
            // value throws ArrayIndexOutOfBoundsException in setState. The three locked entries
            // use the same region but are separate drawables.
            btnNormalBg = new Drawable[3];
            btnNormalBg[0] = createDrawable("btn_big_green", startDrawable);
            btnNormalBg[1] = createDrawable("btn_big_blue", startDrawable);
            btnNormalBg[2] = createDrawable("btn_big_purple", startDrawable);
            btnLockedBg = new Drawable[3];
            btnLockedBg[0] = createDrawable("btn_big_disabled", startDrawable);
            btnLockedBg[1] = createDrawable("btn_big_disabled", startDrawable);
            btnLockedBg[2] = createDrawable("btn_big_disabled", startDrawable);
        }

        public void setState(int energyRequired, boolean enable, int energy) {
            if (enable) {
                startBg.setDrawable(btnNormalBg[energyRequired]);
            } else {
                startBg.setDrawable(btnLockedBg[energyRequired]);
            }
            // The label shows the energy argument, not energyRequired.
            energyCount.setText(Integer.toString(energy));
        }

        public void setShowGetShow(boolean show) {
            getNow.setVisible(show);
            startGroup.setVisible(!show);
        }

    }

    /**
     * Copies the left, right, top and bottom insets of a nine-patch origin onto the new region,
     * truncated to int, so swapped backgrounds stretch the same way. Any other origin gets a plain
     * region drawable.
     */
    private static Drawable createDrawable(String fileName, Drawable origin) {
        TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion(fileName);
        if (origin instanceof NinePatchDrawable) {
            NinePatch ninePatch = ((NinePatchDrawable) origin).getPatch();
            return new NinePatchDrawable(new NinePatch(region,
                    (int) ninePatch.getLeftWidth(),
                    (int) ninePatch.getRightWidth(),
                    (int) ninePatch.getTopHeight(),
                    (int) ninePatch.getBottomHeight()));
        } else {
            return new TextureRegionDrawable(region);
        }
    }

    /**
     * A paged horizontal scroller with one card per level. It replaces a placeholder actor on the
     * first setLevelItems, tracks the selected level, and scales cards by their distance from the
     * centre.
     */
    private class LevelScroller implements PagedScrollPane.Adapter {
        private final Actor leftArrow;
        private final Actor rightArrow;
        private final Group template;
        private final Actor placeholder;
        private PagedScrollPane scroller;
        private Group content;
        private Array<Item> items;
        private int selected;
        private int maxLevel;
        private boolean setup;

        public LevelScroller(Actor placeholder, Group template, Actor leftArrow, Actor rightArrow) {
            // The template is taken out of the scene so it is never drawn; Items clone its
            // children.
            template.remove();
            this.leftArrow = leftArrow;
            this.rightArrow = rightArrow;
            this.template = template;
            this.placeholder = placeholder;
            setup = false;
        }

        public void setLevelItems(List<DailyPrepareContracts.LevelData> infos, boolean extraPage) {
            // One-time setup guard. Later calls cannot rebuild or change the list of levels.
            if (setup) {
                return;
            }

            setup = true;

            // Each cell is one third of the placeholder width, so three cells fit in view.
            float w = placeholder.getWidth() / 3.f;
            float h = placeholder.getHeight();
            content = new Group();
            int count = infos.size();
            // Cells start at x = w, so a blank cell always comes first. Example: 5 levels with
            // extraPage false gives width 6w, with items filling w to 6w. With extraPage true the
            // width is 7w, which adds one blank cell at the end.
            int padCount = count + (extraPage ? 2 : 1);
            content.setWidth(padCount * w);
            items = new Array<>(count);

            float x = w;

            for (int i = 0; i < count; ++i) {
                DailyPrepareContracts.LevelData info = infos.get(i);
                Item item = new Item(info, i);

                Group padItem = new Group();
                padItem.setBounds(x, 0, w, h);
                padItem.addActor(item.group);
                item.group.setPosition(w / 2, h / 2, Align.center);

                x += w;

                content.addActor(padItem);
                items.add(item);
            }

            scroller = new PagedScrollPane(content, this);
            scroller.setBounds(placeholder.getX(), placeholder.getY(), placeholder.getWidth(), placeholder.getHeight());
            // The scroller takes the placeholder's bounds and its place in the parent's draw
            // order. It is validated right away so its layout exists before any forced scroll.
            placeholder.getParent().addActorAfter(placeholder, scroller);
            placeholder.remove();
            scroller.validate();

            leftArrow.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onLeftClicked();
                }
            });

            rightArrow.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onRightClicked();
                }
            });

            // The arrows are made touchable only after setup, when a scroller exists for their
            // clicks.
            leftArrow.setTouchable(Touchable.enabled);
            rightArrow.setTouchable(Touchable.enabled);

            // Example: 5 levels gives maxLevel 4 with extraPage true and 3 without. The right
            // arrow stops there.
            maxLevel = extraPage ? infos.size() - 1 : infos.size() - 2;
        }

        private void onLeftClicked() {
            // selected changes only in setSelectedLevel, so each arrow click moves one step from
            // the level last set there.
            if (selected > 0) {
                scroller.scrollTo(selected - 1);
            }
        }

        private void onRightClicked() {
            if (selected < maxLevel) {
                scroller.scrollTo(selected + 1);
            }
        }

        @Override
        public void onItemSelected(int index) {
            // Indexes outside the items, such as the blank padding cells, are ignored.
            if (index >= 0 && index < items.size) {
                presenter.onLevelChanged(index);
            }
        }

        @Override
        public void onScrollSettled(int index) {

        }

        @Override
        public void itemScrolled(int index, float centerDist) {
            if (index >= 0 && index < items.size) {
                items.get(index).setCenterDist(centerDist);
            }
        }

        /**
         * Needs setLevelItems to have run first; otherwise items and scroller are null.
         * forceScrollTo is used only when the caller asks for it.
         */
        public void setSelectedLevel(int level, boolean scroll) {
            selected = level;

            for (Item item : items) {
                item.setSelected(level == item.index);
            }

            if (scroll) {
                scroller.forceScrollTo(level);
            }

            // The arrows hide at the ends of the range 0..maxLevel.
            leftArrow.setVisible(level > 0);
            rightArrow.setVisible(level < maxLevel);
        }

        class Item {
            private final Group group;
            private final Image selectedBg;
            private final Image unselectedBg;
            private final Image lockedBg;
            private final Image icon;
            private final Label name;
            private final Image locked;
            private final int index;
            private final DailyPrepareContracts.LevelData levelData;
            private float baseScale;
            private boolean touched;

            /**
             * Clones each template child into a new group, so every level has its own actors while
             * sharing drawables. The order in which they are added sets the draw order:
             * backgrounds, then icon, then name, with the lock on top.
             */
            Item(DailyPrepareContracts.LevelData levelData, int index) {
                this.index = index;
                this.baseScale = 1;

                group = new Group();
                group.setSize(template.getWidth(), template.getHeight());
                group.setOrigin(Align.center);

                selectedBg = cloneImage(template.findActor("selected_bg"));
                unselectedBg = cloneImage(template.findActor("unselected_bg"));
                lockedBg = cloneImage(template.findActor("locked_bg"));
                group.addActor(selectedBg);
                group.addActor(unselectedBg);
                group.addActor(lockedBg);

                icon = cloneImage(template.findActor("icon"));
                group.addActor(icon);

                name = cloneLabel(template.findActor("text"));
                group.addActor(name);

                locked = cloneImage(template.findActor("lock"));
                group.addActor(locked);

                this.levelData = levelData;
                setupIcon();
                name.setText(levelData.name);
                locked.setVisible(levelData.locked);

                group.addListener(new Listener());
            }

            private void onClicked() {
                // Tapping a locked card reports it to the presenter and does not scroll. Tapping
                // an unlocked card scrolls the pane to it.
                if (levelData.locked) {
                    presenter.onLockedLevelClicked(index);
                } else {
                    levelScroller.scroller.scrollTo(index);
                }
            }

            public void setSelected(boolean selected) {
                selectedBg.setVisible(selected);
                // Only one background is visible at a time, and selected takes priority over
                // locked.
                unselectedBg.setVisible(!selected && !levelData.locked);
                lockedBg.setVisible(!selected && levelData.locked);
            }

            private void setupIcon() {
                // Locked levels get a gray tint. iconType 1 is silver, 2 is gold, and anything
                // else is bronze.
                this.icon.setColor(levelData.locked ? Color.GRAY : Color.WHITE);
                String path;
                switch (levelData.iconType) {
                    case 1:
                        path = "prepare_dialog_v2_silver";
                        break;
                    case 2:
                        path = "prepare_dialog_v2_gold";
                        break;
                    default:
                        path = "prepare_dialog_v2_bronze";
                        break;
                }

                TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion(path);
                icon.setDrawable(new TextureRegionDrawable(region));
            }

            private Label cloneLabel(Label oldLabel) {
                // Copies text, style, position, alignment, scale, font scale and size. Colour and
                // listeners are not copied.
                Label label = new Label(oldLabel.getText(), oldLabel.getStyle());
                label.setPosition(oldLabel.getX(), oldLabel.getY());
                label.setAlignment(oldLabel.getLabelAlign(), oldLabel.getLineAlign());
                label.setScale(oldLabel.getScaleX(), oldLabel.getScaleY());
                label.setFontScale(oldLabel.getFontScaleX(), oldLabel.getFontScaleY());
                label.setSize(oldLabel.getWidth(), oldLabel.getHeight());
                return label;
            }

            /**
             * The new image shares the template's drawable. Colour is not copied, which is why
             * setupIcon sets it.
             */
            private Image cloneImage(Image old) {
                Image img = new Image();
                img.setPosition(old.getX(), old.getY());
                img.setScale(old.getScaleX(), old.getScaleY());
                img.setSize(old.getWidth(), old.getHeight());
                img.setDrawable(old.getDrawable());
                return img;
            }

            private void setTouched(boolean touched) {
                this.touched = touched;
                updateScale();
            }

            private void updateScale() {
                // The press effect multiplies the distance scale. Example: baseScale 0.9 while
                // touched gives 0.855.
                group.setScale(baseScale * (touched ? 0.95f : 1));
            }

            public void setCenterDist(float centerDist) {
                // The distance is clamped to a magnitude of 100. Example: -40 becomes 40, so t =
                // 0.6 and the scale is 0.8 + 0.2 × 0.6 = 0.92. Any distance of 100 or more gives
                // 0.8, and 0 gives 1.
                centerDist = Math.min(Math.abs(centerDist), 100);
                baseScale = MathUtils.lerp(0.8f, 1f, (100 - centerDist) / 100);
                updateScale();
            }

            class Listener extends LClickListener {
                @Override
                protected void touched(InputEvent event) {
                    // The button sound plays on touch-down rather than on click, together with the
                    // shrink.
                    super.touched(event);
                    SoundManager.getInstance().onButtonTouched();
                    setTouched(true);
                }

                @Override
                public void release(Event event) {
                    // Releasing clears the shrink whether or not a click follows.
                    super.release(event);

                    setTouched(false);
                }

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onClicked();
                }
            }
        }
    }

    /**
     * Shows up to three plane icons from actors named plane1 to plane3.
     */
    static class NoPlaneHint {
        private final Group group;
        private final Image[] planeIcons;

        NoPlaneHint(Group group) {
            this.group = group;
            planeIcons = new Image[3];
            for (int i = 0; i < planeIcons.length; ++i) {
                planeIcons[i] = this.group.findActor("plane" + (i + 1));
            }
        }

        public void setPlaneIds(int[] ids) {
            for (int i = 0; i < planeIcons.length; ++i) {
                // Example: with two ids, icons 1 and 2 get the "player" + id region and icon 3 is
                // hidden. Ids past the third are ignored.
                if (ids.length > i) {
                    TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion("player" + ids[i]);
                    ZGame.instance.changeDrawable(planeIcons[i], region);
                    planeIcons[i].setVisible(true);
                } else {
                    planeIcons[i].setVisible(false);
                }
            }
        }

        public Group getGroup() {
            return group;
        }
    }

    /**
     * Everything the view cannot do itself, such as opening dialogs and starting the game, goes
     * through this interface. The View methods pass their arguments on unchanged.
     */
    public interface Adapter {
        void showBuyBoostsDialog(int boostIndex, BuyBoostsDialog.Listener listener);

        void showBuyEnergyDialog();

        void gotoGame(GameInfo.BattlePrepareInfo prepareInfo);

        void showPlaneChooseDialog(int planeId, int[] planeList, PreparePlaneDialog.PlaneListener listener, boolean[] enableList, long[] leftSeconds);

        void showUnlockDialog(String s);

        void showBuyPlaneBoostsDialog(int planeId, int boostIndex);
    }
}
