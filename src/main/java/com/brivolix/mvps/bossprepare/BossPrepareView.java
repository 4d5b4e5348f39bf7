/*
 * Binds a scene2d widget tree for the boss preparation dialog, found by actor name, to the view
 * contract that a presenter drives. The constructor caches drawables, wraps each of the three
 * difficulty rows (index 0 normal, 1 hard, 2 crazy) in helper objects, finds the stars, title and
 * reward actors, starts the red dot animations and attaches click listeners. Clicks and the start,
 * act and video ad callbacks go to the presenter, which pushes state back through the setters.
 * Dialogs, ads, screen changes and item fly animations go out through the Adapter. setPresenter
 * must be called before start, act or any click, since each of those dereferences the presenter.
 */
package com.brivolix.mvps.bossprepare;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.GameInfo;
import com.brivolix.PendingAction;
import com.brivolix.assets.Assets;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.RedDotHelper;
import com.brivolix.utils.WebTime;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.ZGame;

import java.util.Locale;
import com.brivolix.utils.CocosUtil;

public class BossPrepareView implements BossPrepareContracts.View {
    private final Group group;
    private final int bossId;
    private final Adapter adapter;

    /**
     * Indexed by difficulty like buttonManagers and diamondsLayouters, so one difficultyIndex from
     * the presenter selects the matching row in every array.
     */
    private SkinPiecesManager [] skinPiecesManagers;
    private Group normalRedDot;
    private Group claimRedDot;
    private static final String[] STAR_NAMES = new String[]{"star_1", "star_2", "star_3"};
    private TextureRegionDrawable rewardDiamondDrawable;
    private TextureRegionDrawable rewardDiamondGrayDrawable;
    private ButtonManager[] buttonManagers;
    private TextureRegionDrawable btnBgDrawable;
    private TextureRegionDrawable btnGrayBgDrawable;
    private DiamondsLayouter[] diamondsLayouters;
    private Actor[] stars;
    private Label titleLabel;
    private Label allClearRewardCount;
    private Image allClearRewardIcon;
    private Group claimRewardBtn;
    private Image claimRewardBtnBg;
    private Actor claimArrowShort;
    private Actor claimArrowLong;
    /**
     * Centre x of the start label when no energy cost is shown; it is static so the nested static
     * ButtonManager can read it.
     */
    private static final float START_LABEL_NON_ENERGY_X = 79;

    private BossPrepareContracts.Presenter presenter;

    /**
     * Order matters: prefetchAssets must run before createDiamondLayouters and
     * createButtonManagers, which read the cached drawables, and the button managers and claim
     * button must exist before setupListeners attaches listeners to them.
     */
    BossPrepareView(Group group, int bossId, Adapter adapter) {
        this.group = group;
        this.bossId = bossId;
        this.adapter = adapter;

        prefetchAssets();
        createDiamondLayouters();
        createButtonManagers();
        createSkinPiecesManagers();
        findStars();
        findTitle();
        findAllClearRewards();
        findClaimRewardBtn();
        setupRedDots();
        setupListeners();
    }

    private void createSkinPiecesManagers() {
        skinPiecesManagers = new SkinPiecesManager[3];
        skinPiecesManagers[0] = new SkinPiecesManager((Group) group.findActor("normal_skin_pieces"), (Label) group.findActor("normal_skin_pieces_count"));
        skinPiecesManagers[1] = new SkinPiecesManager((Group) group.findActor("hard_skin_pieces"), (Label) group.findActor("hard_skin_pieces_count"));
        skinPiecesManagers[2] = new SkinPiecesManager((Group) group.findActor("crazy_skin_pieces"), (Label) group.findActor("crazy_skin_pieces_count"));
    }

    private void setupRedDots() {
        normalRedDot = (Group) group.findActor("normal_red_dot");
        claimRedDot = (Group) group.findActor("claim_red_dot");
        // Both dots animate from construction onward; after that they are only shown or hidden, by
        // setNormalRedDotVisible and setClaimRewardBtnVisibility.
        RedDotHelper.setupSmallRedDotAnimation(normalRedDot);
        RedDotHelper.setupSmallRedDotAnimation(claimRedDot);
    }

    private void setupListeners() {
        // The hint button is looked up through CocosUtil with Touchable.enabled, and its click is
        // handled entirely on the host side through the adapter rather than by the presenter.
        CocosUtil.findActor(group, "hint_btn", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                adapter.showTipDialog();
            }
        });

        for (int i = 0; i < 3; ++i) {
            // A final copy per iteration lets each anonymous listener capture its own index, so
            // the normal, hard and crazy buttons report 0, 1 and 2.
            final int difficulty = i;
            buttonManagers[difficulty].root.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onBossButtonClicked(difficulty);
                }
            });
        }

        claimRewardBtn.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onClaimButtonClicked();
            }
        });
    }

    private void findTitle() {
        titleLabel = group.findActor("title_font_add");
    }

    private void findAllClearRewards() {
        allClearRewardIcon = group.findActor("claim_reward_icon");
        allClearRewardCount = group.findActor("claim_reward_count");
    }

    private void findClaimRewardBtn() {
        claimRewardBtn = group.findActor("claim_btn");
        // The background is looked up inside the claim button, not the whole dialog;
        // setClaimRewardBtnEnabled swaps only this image's drawable.
        claimRewardBtnBg = claimRewardBtn.findActor("btn_bg");
        claimArrowShort = group.findActor("claim_short_arrow");
        claimArrowLong = group.findActor("claim_long_arrow");
    }

    private void createButtonManagers() {
        buttonManagers = new ButtonManager[3];
        // These locals read the drawables cached by prefetchAssets, so that method has to have run
        // first.
        Drawable btnBgDrawable = this.btnBgDrawable;
        Drawable btnGrayBgDrawable = this.btnGrayBgDrawable;

        buttonManagers[0] = new ButtonManager((Group) group.findActor("normal_btn"), btnBgDrawable, btnGrayBgDrawable);
        buttonManagers[1] = new ButtonManager((Group) group.findActor("hard_btn"), btnBgDrawable, btnGrayBgDrawable);
        buttonManagers[2] = new ButtonManager((Group) group.findActor("crazy_btn"), btnBgDrawable, btnGrayBgDrawable);
    }

    private void findStars() {
        stars = new Actor[STAR_NAMES.length];
        for (int i = 0; i < STAR_NAMES.length; ++i) {
            stars[i] = group.findActor(STAR_NAMES[i]);
        }
    }

    private void prefetchAssets() {
        // Regular and gray versions are built once here and shared by every diamond and button, so
        // that enabling or disabling something only swaps a reference.
        rewardDiamondDrawable = new TextureRegionDrawable(Assets.instance.ui.findRegion("boss_prepare_dialog_reward_diamond"));
        rewardDiamondGrayDrawable = new TextureRegionDrawable(Assets.instance.ui.findRegion("boss_prepare_dialog_reward_diamond_gray"));
        btnBgDrawable = new TextureRegionDrawable(Assets.instance.ui.findRegion("boss_prepare_dialog_btn"));
        btnGrayBgDrawable = new TextureRegionDrawable(Assets.instance.ui.findRegion("boss_prepare_dialog_btn_gray"));
    }

    private void createDiamondLayouters() {
        diamondsLayouters = new DiamondsLayouter[3];
        // The rows are filled from crazy down to normal, but each index still matches its
        // difficulty.
        diamondsLayouters[2] = new DiamondsLayouter((Group) group.findActor("crazy_reward_group"), "crazy_diamond", rewardDiamondDrawable, rewardDiamondGrayDrawable);
        diamondsLayouters[1] = new DiamondsLayouter((Group) group.findActor("hard_reward_group"), "hard_diamond", rewardDiamondDrawable, rewardDiamondGrayDrawable);
        diamondsLayouters[0] = new DiamondsLayouter((Group) group.findActor("normal_reward_group"), "normal_diamond", rewardDiamondDrawable, rewardDiamondGrayDrawable);
    }

    @Override
    public void setStars(int starsCount) {
        // Shows the first starsCount stars in name order: 2 shows star_1 and star_2 and hides
        // star_3; 0 or less hides all; 3 or more shows all.
        for (int i = 0; i < stars.length; ++i) {
            stars[i].setVisible(i < starsCount);
        }
    }

    @Override
    public void setAllClearReward(boolean allClear, int itemId, int itemCount) {
        // When allClear is false, both actors are hidden and their icon and text are left as they
        // were.
        allClearRewardCount.setVisible(allClear);
        allClearRewardIcon.setVisible(allClear);
        if (allClear) {
            String path = Assets.instance.itemBeans.get(itemId).getIcon_address(true);
            Drawable drawable = new TextureRegionDrawable(Assets.instance.ui.findRegion(path));
            // The centre is taken before resizing so the new icon stays centred on the same point.
            // For example, at x 100 with width 40 the centre is 120; a 60-wide drawable then lands
            // at x 90.
            final float cx = allClearRewardIcon.getX(Align.center);
            final float cy = allClearRewardIcon.getY(Align.center);
            allClearRewardIcon.setDrawable(drawable);
            allClearRewardIcon.setSize(drawable.getMinWidth(), drawable.getMinHeight());
            allClearRewardIcon.setPosition(cx, cy, Align.center);
            // The "%,d" pattern with Locale.US groups thousands with commas, so 12345 becomes
            // "×12,345". The text is then applied through BaseScreen.formatString along with the
            // item id.
            String text = "×" + String.format(Locale.US,"%,d", itemCount);
            BaseScreen.formatString(allClearRewardCount, itemId, text);
        }
    }

    @Override
    public void setClaimRewardBtnVisibility(boolean visible) {
        // The short arrow, red dot and button share one visibility and the long arrow always takes
        // the opposite.
        claimRewardBtn.setVisible(visible);
        claimArrowShort.setVisible(visible);
        claimArrowLong.setVisible(!visible);
        claimRedDot.setVisible(visible);
    }

    @Override
    public void setClaimRewardBtnEnabled(boolean enabled) {
        // Only the background changes. The listener stays attached, so the presenter receives
        // clicks even while the button looks disabled.
        claimRewardBtnBg.setDrawable(enabled ? btnBgDrawable : btnGrayBgDrawable);
    }

    @Override
    public void setDiamondsCount(int difficultyIndex, int maxDiamondsCount, int earnedDiamondsCount) {
        // difficultyIndex must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
        diamondsLayouters[difficultyIndex].setDiamonds(maxDiamondsCount, earnedDiamondsCount);
    }

    @Override
    public void setButtonState(int difficultyIndex, boolean ad, boolean enable, int cd, boolean energy, int energyCount) {
        // setAdShowing runs before setEnergy, but both end in updateEnergy, which combines the two
        // stored flags. The final energy visibility is therefore the same in either order.
        buttonManagers[difficultyIndex].setAdShowing(ad);
        buttonManagers[difficultyIndex].setEnabled(enable);
        // cd is a count of seconds turned into text by WebTime.secondToString. The label is
        // updated even while ad mode hides it.
        String cdString = WebTime.secondToString(cd);
        buttonManagers[difficultyIndex].setCd(cdString);
        buttonManagers[difficultyIndex].setEnergy(energy, energyCount);
    }

    @Override
    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    @Override
    public void gotoGame(GameInfo.BattlePrepareInfo battlePrepareInfo) {
        adapter.gotoGame(battlePrepareInfo);
    }

    @Override
    public boolean showVideoAd(PendingAction pendingAction) {
        return adapter.showVideoAd(pendingAction);
    }

    @Override
    public void showVideoAdNotReadyToast() {
        GalaxyAttackGame.showVideoAdNotReadyToast();
    }

    @Override
    public void showAllClearRewardObtainedAnimation(int itemId, int count) {
        // The centre is in the coordinates of the icon's parent, which is passed alongside so the
        // adapter can place the animation relative to it.
        final float CX = allClearRewardIcon.getX(Align.center);
        final float CY = allClearRewardIcon.getY(Align.center);
        adapter.playItemFlyAnimation(itemId, count, CX, CY, allClearRewardIcon.getParent());
    }

    @Override
    public void update() {
        adapter.updateScreen();
    }

    @Override
    public void showPassPreviousModeFirst() {
        GalaxyAttackGame.launcherListener.showToastMessage("Please pass previous mode first");
    }

    @Override
    public void addItemGetAnimationPendingCount(int itemId, int itemCount) {
        // Reserves an item count with the adapter ahead of a fly animation, without playing
        // anything yet.
        adapter.reserveItemFlyAnimationCount(itemId, itemCount);
    }

    @Override
    public void showBuyEnergyDialog() {
        adapter.showBuyEnergyDialog();
    }

    @Override
    public void setNormalRedDotVisible(boolean visible) {
        normalRedDot.setVisible(visible);
    }

    @Override
    public void setSkinPiecesInfo(int difficultyIndex, boolean unlock, int itemId, int amount, int totalCount) {
        skinPiecesManagers[difficultyIndex].setState(unlock, itemId, amount, totalCount);
    }

    @Override
    public void setPresenter(BossPrepareContracts.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Passes the boss id fixed at construction, so one view instance always serves a single boss.
     */
    public void start() {
        presenter.start(bossId);
    }

    public void onVideoAdWatched() {
        presenter.onVideoAdWatched();
    }

    public void onVideoAdSkipped() {
        presenter.onVideoAdSkipped();
    }

    /**
     * Forwards the frame delta so the presenter can advance time-based state such as cooldowns.
     */
    public void act(float delta) {
        presenter.act(delta);
    }

    /**
     * Host-side operations the view cannot perform itself: dialogs, ads, leaving for the game, and
     * screen-level animations and refreshes.
     */
    public interface Adapter {
        void showTipDialog();

        void gotoGame(GameInfo.BattlePrepareInfo info);

        boolean showVideoAd(PendingAction pendingAction);

        void playItemFlyAnimation(int itemId, int count, float screenX, float screenY, Actor parent);

        void updateScreen();

        void reserveItemFlyAnimationCount(int itemId, int count);

        void showBuyEnergyDialog();
    }

    /**
     * Shows one difficulty's skin-piece reward as an item icon plus an "amount/total" or "MAX"
     * label, or hides both while it is locked.
     */
    private static class SkinPiecesManager {
        private final Group group;
        private final Label label;
        private final Image itemIcon;

        SkinPiecesManager(Group group, Label label) {
            this.group = group;
            this.label = label;
            itemIcon = group.findActor("item_icon");
        }

        public void setState(boolean unlock, int itemId, int amount, int totalCount) {
            group.setVisible(unlock);
            label.setVisible(unlock);
            // Returning here skips the icon lookup, so itemId is not read for a locked row.
            if (!unlock) {
                return;
            }

            String path = Assets.instance.itemBeans.get(itemId).getIcon_address(true);
            TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion(path);
            ZGame.instance.changeDrawable(itemIcon, region);
            // amount 5 with totalCount 10 shows "5/10"; 10 or more shows "MAX".
            if (amount >= totalCount) {
                label.setText("MAX");
            } else {
                label.setText(Integer.toString(amount) + "/" + totalCount);
            }
        }
    }

    /**
     * Spreads a row of diamond images evenly across its group's width, coloured for the earned
     * ones and gray for the rest, using the layout's template diamond as the first image.
     */
    private static class DiamondsLayouter {
        private final Group group;
        private final Image templateDiamond;
        private final Drawable diamondDrawable;
        private final Drawable diamondGrayDrawable;
        private final Array<Image> diamonds;

        DiamondsLayouter(Group group, String templateDiamondName, Drawable diamondDrawable, Drawable diamondGrayDrawable) {
            this.group = group;
            templateDiamond = this.group.findActor(templateDiamondName);
            this.diamondDrawable = diamondDrawable;
            this.diamondGrayDrawable = diamondGrayDrawable;
            // The template is element 0 of the pool. The pool grows on demand and never shrinks;
            // images beyond the current need are hidden, not removed.
            diamonds = new Array<Image>(10);
            diamonds.add(templateDiamond);
        }

        private void ensureDiamonds(int requiredDiamondsCount) {
            if (diamonds.size >= requiredDiamondsCount) {
                return;
            }

            // New images copy the template's size and position and are added to the group; their
            // drawable and x are set afterwards in setDiamonds.
            for (int i = diamonds.size; i < requiredDiamondsCount; ++i) {
                Image diamond = new Image();
                diamond.setSize(templateDiamond.getWidth(), templateDiamond.getHeight());
                diamond.setPosition(templateDiamond.getX(), templateDiamond.getY());
                group.addActor(diamond);
                diamonds.add(diamond);
            }
        }

        public void setDiamonds(int requiredDiamondsCount, int earnedDiamondsCount) {
            ensureDiamonds(requiredDiamondsCount);
            // Spacing puts the first centre at 0 and the last at the group width. For width 200
            // and 5 diamonds, deltaX is 50, giving centres 0, 50, 100, 150 and 200. With one
            // diamond the float division gives infinity, but only the first image is placed, at 0.
            float deltaX = group.getWidth() / (requiredDiamondsCount - 1);
            float x = 0;
            for (int i = 0, size = diamonds.size; i < size; ++i) {
                Image diamond = diamonds.get(i);
                if (i < requiredDiamondsCount) {
                    diamond.setX(x, Align.center);
                    x += deltaX;
                    // With 2 earned out of 5, the first two use the coloured drawable and the
                    // other three use the gray one.
                    diamond.setDrawable(i < earnedDiamondsCount ? diamondDrawable : diamondGrayDrawable);
                    diamond.setVisible(true);
                } else {
                    // Pool images beyond the required count stay in the group but are hidden,
                    // ready for a later call that needs more.
                    diamond.setVisible(false);
                }
            }
        }
    }

    /**
     * Drives one difficulty button in one of two modes. Ad mode shows the ad icon, "attack now"
     * and the cooldown. Otherwise it shows the start label, with an optional energy icon and
     * count.
     */
    private static class ButtonManager {
        private static final String BTN_BG_NAME = "btn_bg";
        private static final String BTN_AD_ICON_NAME = "btn_ad_icon";
        private static final String BTN_LABEL_CD_NAME = "btn_label_cd";
        private static final String BTN_ATTACK_NOW_NAME = "btn_attack_now";
        private static final String BTN_LABEL_START_NAME = "btn_label_start";
        private static final String BTN_LABEL_ENERGY_COUNT = "btn_energy_count";
        private static final String BTN_ENERGY_ICON = "btn_energy_icon";

        private final Group root;
        private final Image bg;
        private final Actor adIcon;
        private final Label cdLabel;
        private final Actor attackNowLabel;
        private final Actor btnStartLabel;
        private final Label energyCountLabel;
        private final Actor energyIcon;
        private final Drawable enableBg;
        private final Drawable disableBg;
        /**
         * Both flags are stored so updateEnergy can combine them whichever setter ran last.
         */
        private boolean adShowing;
        private boolean energyEnabled;
        private final float btnStartEnergyX;

        ButtonManager(Group root, Drawable enableBg, Drawable disableBg) {
            this.root = root;
            bg = root.findActor(BTN_BG_NAME);
            adIcon = root.findActor(BTN_AD_ICON_NAME);
            cdLabel = root.findActor(BTN_LABEL_CD_NAME);
            attackNowLabel = root.findActor(BTN_ATTACK_NOW_NAME);
            btnStartLabel = root.findActor(BTN_LABEL_START_NAME);
            energyCountLabel = root.findActor(BTN_LABEL_ENERGY_COUNT);
            energyIcon = root.findActor(BTN_ENERGY_ICON);

            this.enableBg = enableBg;
            this.disableBg = disableBg;
            // The start label's layout position is saved once. setEnergy moves the label back here
            // when energy is shown and to START_LABEL_NON_ENERGY_X otherwise.
            btnStartEnergyX = btnStartLabel.getX(Align.center);
        }

        public void setEnabled(boolean enabled) {
            bg.setDrawable(enabled ? enableBg : disableBg);
        }

        public void setCd(String time) {
            cdLabel.setText(time);
        }

        public void setAdShowing(boolean showAd) {
            adShowing = showAd;
            adIcon.setVisible(showAd);
            attackNowLabel.setVisible(showAd);
            cdLabel.setVisible(showAd);
            btnStartLabel.setVisible(!showAd);
            updateEnergy();
        }

        public void setEnergy(boolean energyEnabled, int count) {
            this.energyEnabled = energyEnabled;
            // The count text is set even when the energy row is hidden, so it is already current
            // if ad mode is switched off later.
            energyCountLabel.setText(Integer.toString(count));
            btnStartLabel.setX(energyEnabled ? btnStartEnergyX : START_LABEL_NON_ENERGY_X, Align.center);
            updateEnergy();
        }

        private void updateEnergy() {
            // Energy is shown only outside ad mode and only when an energy cost applies; ad mode
            // hides it regardless of energyEnabled.
            boolean show = !adShowing && energyEnabled;
            energyCountLabel.setVisible(show);
            energyIcon.setVisible(show);
        }
    }
}
