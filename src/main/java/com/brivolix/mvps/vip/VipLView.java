/*
 * Drives the VIP screen built from a scene2d layout group: it looks up named actors, swaps several
 * placeholders for its own containers, and stretches or scales the layout to the adjusted screen
 * height. Clicks on the arrows, claim button, add-point button and purchase button go to the
 * presenter, while the presenter pushes state back through the View setters. The setters rebuild
 * the benefit list, the claim-reward row and the box-sale popup from cloned templates. Dialogs,
 * fly animations and screen refreshes go out through the Adapter. setPresenter must be called
 * before start, act, screenUpdated or any click, since each of these dereferences presenter.
 */
package com.brivolix.mvps.vip;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.gameGroup.GameBg;
import com.brivolix.gameGroup.ProgressBar;
import com.brivolix.utils.BigAvatarManager;
import com.brivolix.utils.ItemRegionUtils;
import com.brivolix.utils.LayeredGroup;
import com.brivolix.utils.NumberFormatUtils;
import com.brivolix.utils.RedDotHelper;
import com.brivolix.utils.Scene2DCloner;
import com.brivolix.utils.ScreenUtils;
import com.brivolix.utils.TimeStringUtils;
import com.brivolix.utils.listeners.LClickListener;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.ZGame;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.brivolix.utils.CocosUtil;

public class VipLView implements VipLContracts.View {
    private final Adapter adapter;
    private Group group;
    /**
     * The three templates are detached from the tree in the constructor but stay referenced as
     * clone sources for benefit rows and big and small reward items; their width, height and scale
     * also drive item layout.
     */
    private final Group templateBenefit;//说明
    private final Group templateBigItem;
    private final Group templateSmallIem;
    private final Group itemGroup;
    private final Group buttonUiGroup;
    private final VipCurItem vipCurItem;
    private final VipBoxItem vipBoxItem;
    private final VipClaimItem vipClaimItem;
    private final Group btnLeft;
    private final Group btnRight;
    private final Group dotLeft;
    private final Group dotRight;
    private final Label selectTitle;
    private final VipBenefitItemContainer vipBenefitItem;
    private final Scene2DCloner scene2DCloner;
    private final ScrollPane scrollPane;
    /**
     * Matches a brace-wrapped integer, optionally negative, such as "{12}" or "{-3}"; benefit rows
     * replace only the first match in their text.
     */
    Pattern pattern = Pattern.compile("\\{(\\-?\\d+)\\}");
    VipLContracts.Presenter presenter;

    public VipLView(Group group, Adapter adapter) {
        // Adds "HUANG" to the global libGDX Colors map, so "[HUANG]" markup resolves in any label
        // that uses color markup, not only on this screen.
        Colors.put("HUANG", Color.valueOf("#CC8804"));
        this.group = group;
        this.adapter = adapter;
        scene2DCloner = new Scene2DCloner(true);

        //先创建中间按钮的group
        itemGroup = new LayeredGroup();
        scrollPane = new ScrollPane(itemGroup);
        Group centergroup = (Group) group.findActor("vip_center_item");
        // The center panel is cloned, the clone is inserted into "center" at the original's z
        // index, and the original is removed, so the clone takes its place in draw order; later
        // lookups for the box and claim widgets go through this clone.
        buttonUiGroup = (Group) scene2DCloner.cloneActor(centergroup);
        ((Group) group.findActor("center")).addActorAt(centergroup.getZIndex(), buttonUiGroup);
        centergroup.remove();

        // Must run after buttonUiGroup is assigned, because it reads "center_bg" from the clone.
        layoutCenterPos();

        vipCurItem = new VipCurItem((Group) group.findActor("current_panel"));
        vipBoxItem = new VipBoxItem(buttonUiGroup);
        vipClaimItem = new VipClaimItem(buttonUiGroup);

        templateBenefit = (Group) group.findActor("benefit_item");
        templateBigItem = (Group) group.findActor("item_reward");
        templateSmallIem = (Group) group.findActor("item_sale");
        // The placeholder supplies the row height and x used by the benefit container; it is
        // removed from the tree below but its size is still read on every list rebuild.
        Actor benefitContainer = group.findActor("benefit_placeholder");
        vipBenefitItem = new VipBenefitItemContainer(itemGroup, benefitContainer);

        btnLeft = (Group) group.findActor("btn_left");
        btnRight = (Group) group.findActor("btn_right");
        dotLeft = (Group) group.findActor("dot_left");
        dotRight = (Group) group.findActor("dot_right");
        selectTitle = (Label) group.findActor("label_center_title");

        benefitContainer.remove();
        templateBenefit.remove();
        templateBigItem.remove();
        templateSmallIem.remove();

        // Needs vipClaimItem to exist, since it reaches into its claim dot.
        initDots();
        initScrollPanel();

        layoutBtnArrow();
        createBg();

        setupArrowListeners();
    }

    /**
     * Starts the small red-dot animation on three dot groups, then sets user objects 20 and 21 on
     * the claim dot's pictures and asks the parent LayeredGroup to refresh its layer ids; the
     * second picture is optional, the first is assumed present.
     */
    private void initDots() {
        RedDotHelper.setupSmallRedDotAnimation(dotLeft);
        RedDotHelper.setupSmallRedDotAnimation(dotRight);
        RedDotHelper.setupSmallRedDotAnimation(vipClaimItem.dotClaim);
        Actor dot1 = vipClaimItem.dotClaim.findActor("red_dot_pic");
        Actor dot2 = vipClaimItem.dotClaim.findActor("red_dot_picadd");
        dot1.setUserObject(20);
        if (dot2 != null) {
            dot2.setUserObject(21);
            ((LayeredGroup) dot2.getParent()).refreshLayerIds();
        }

    }

    /**
     * Moves both arrows down by half the extra screen height so they stay centred on the stretched
     * area; with 200 extra pixels each moves down 100.
     */
    private void layoutBtnArrow() {
        btnLeft.moveBy(0, -bgNeedsAddHeight() / 2f);
        btnRight.moveBy(0, -bgNeedsAddHeight() / 2f);
    }

    private void createBg() {
        GameBg gameBg = new GameBg(1, false);
        gameBg.setLauncherVisible(false);
        gameBg.setY(0);
        // Index 0 puts the background behind every other child of the root group.
        group.addActorAt(0, gameBg);
    }

    /**
     * Swaps the "benefit_container" placeholder for the scroll pane in the same parent slot and
     * copies its bounds onto both the pane and its content group.
     */
    private void initScrollPanel() {
        Actor actor = group.findActor("benefit_container");
        actor.getParent().addActorAfter(actor, scrollPane);
        actor.remove();

        itemGroup.setBounds(actor.getX(), actor.getY() - bgNeedsAddHeight(), actor.getWidth(), actor.getHeight());
        itemGroup.setOrigin(Align.top);
        scrollPane.setOrigin(Align.top);
        scrollPane.setFlickScrollTapSquareSize(20);
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setVisible(true);
        scrollPane.setOverscroll(false, true);
        scrollPane.setTouchable(Touchable.enabled);
        scrollPane.setPosition(actor.getX(), actor.getY() - bgNeedsAddHeight());
        // Short screen: with a base height of 1000 and an adjusted height of 800, rate is 0.8 and
        // needMove is (800-1000)*0.8/2 = -80, so the pane moves up 60 and its height shrinks to
        // 0.8 of the placeholder's.
        if (Configuration.adjustScreenHeight < Constant.BASE_HEIGHT) {
            float rate = Configuration.adjustScreenHeight / Constant.BASE_HEIGHT;
            float needMove = (Configuration.adjustScreenHeight - Constant.BASE_HEIGHT) * rate / 2;
            scrollPane.moveBy(0, -needMove - 20);
            scrollPane.setSize(actor.getWidth(), actor.getHeight() * rate);
        } else {
            // Tall screen: y was already lowered by the extra height, so growing the height by the
            // same amount keeps the top edge fixed and extends the list downward.
            scrollPane.setSize(actor.getWidth(), actor.getHeight() + bgNeedsAddHeight());
        }
    }

    private void setupArrowListeners() {
        btnLeft.setTouchable(Touchable.enabled);
        btnRight.setTouchable(Touchable.enabled);
        btnLeft.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // true means the left arrow, false the right one.
                presenter.onBtnArrowClicked(true);
            }
        });
        btnRight.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onBtnArrowClicked(false);
            }
        });
    }

    /**
     * On short screens both panel backgrounds are widened by base/adjusted height before the
     * panels are scaled to fit; on tall screens only the center background grows downward by the
     * extra height, keeping its top edge.
     */
    private void layoutCenterPos() {
        Group upPanel = (Group) this.group.findActor("current_panel");
        Image curBg = (Image) upPanel.findActor("cur_bg");
        Image centerBg = (Image) buttonUiGroup.findActor("center_bg");
        if (Configuration.adjustScreenHeight < Constant.BASE_HEIGHT) {
            float rate = Constant.BASE_HEIGHT / Configuration.adjustScreenHeight;
            curBg.setScaleX(rate);
            centerBg.setScaleX(rate);
            ScreenUtils.scaleCenterGroup(upPanel, false);
            ScreenUtils.scaleCenterGroup(buttonUiGroup, false);
        } else {
            centerBg.setY(centerBg.getY() - bgNeedsAddHeight());
            centerBg.setHeight(centerBg.getHeight() + bgNeedsAddHeight());
        }
    }

    /**
     * Extra height above the base height, clamped at 0, so every tall-screen adjustment is a no-op
     * on short screens; an adjusted height 150 above base gives 150.
     */
    private float bgNeedsAddHeight() {
        return Math.max(Configuration.adjustScreenHeight - Constant.BASE_HEIGHT, 0);
    }

    @Override
    public void setPresenter(VipLContracts.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setTopInfo(VipLContracts.BaseVipInfo info) {
        vipCurItem.setTopInfo(info);
    }

    @Override
    public void setArrowState(boolean arrowLeft, boolean arrowRight, boolean dotLeft, boolean dotRight) {
        btnLeft.setVisible(arrowLeft);
        btnRight.setVisible(arrowRight);
        this.dotLeft.setVisible(dotLeft);
        this.dotRight.setVisible(dotRight);
    }

    @Override
    public void setSelectInfo(Array<VipLContracts.BenefitVipInfo> benefitInfos, int selVipLevel) {
        // Renders as "VIP3 REWARD" with no space, unlike the box title.
        selectTitle.setText("VIP" + selVipLevel + " REWARD");
        vipBenefitItem.setBenefitInfos(benefitInfos, selVipLevel);
    }

    @Override
    public void setVipBoxInfos(int[] rewards, int[] rewardAmount, String priceStr, boolean showBuy, boolean isOpen, int selVipLevel) {
        vipBoxItem.labelPrice.setText(priceStr);
        vipBoxItem.openedTitle.setText("VIP " + selVipLevel);

        vipBoxItem.setRewardInfos(rewards, rewardAmount);
        vipBoxItem.setOpenState(isOpen, showBuy, selVipLevel);

        vipBoxItem.initBoxState(selVipLevel);
    }

    @Override
    public void setRewardInfos(int[] items, int[] ammounts, int state, boolean needDisable) {
        vipClaimItem.dotClaim.setVisible(state == 1);
        vipClaimItem.btnClaim.setVisible(state == 1);
        vipClaimItem.btnDisable.setVisible(state == 2 && needDisable);

        vipClaimItem.setRewardInfos(items, ammounts, state == 2);
    }

    @Override
    public void showVipSaleDialog(int selVipLevel) {
        adapter.showVipSaleDialog(selVipLevel);
    }

    @Override
    public void showVipObtainPathDialog() {
        adapter.showVipObtainPathDialog();
    }

    @Override
    public void updateScreen() {
        adapter.updateScreen();
    }

    /**
     * These public methods are called by the screen's owner and only forward to the presenter.
     */
    public void screenUpdated() {
        presenter.onScreenUpdated();
    }

    public void start() {
        presenter.start();
    }

    /**
     * delta is not passed on; the presenter's act takes no time argument.
     */
    public void act(float delta) {
        presenter.act();
    }

    /**
     * Releases only the avatar textures held by the current-level panel.
     */
    public void dispose() {
        vipCurItem.disPose();
    }

    @Override
    public void setCountDown(long countDown) {
        vipClaimItem.labelCountDown.setText(TimeStringUtils.getTimeString(countDown));
    }

    @Override
    public void showItemFlyAnimation(int[] props, int[] amount) {

        // only the displayed reward items can be used as fly origins
        for (int i = 0; i < props.length && i < vipClaimItem.itemArray.size; i++) {
            Actor icon = vipClaimItem.itemArray.get(i).icon;
            adapter.showItemFlyAnimation(props[i], amount[i], icon.getX(Align.center), icon.getY(Align.center), icon.getParent());
        }
    }

    public interface Adapter {
        void showItemFlyAnimation(int propId, int amount, float x, float y, Actor parent);

        void showVipObtainPathDialog();

        void showVipSaleDialog(int selVipLevel);

        void updateScreen();
    }

    /**
     * Loads big VIP icons from the internal "image/single/vipimg" folder; setState picks
     * "vip_icon_<level>" and activates the manager to show it.
     */
    private class VipAvatarManager extends BigAvatarManager {

        public VipAvatarManager(Image image) {
            super(image, Gdx.files.internal("image/single/vipimg"));
            image.setTouchable(Touchable.enabled);
        }


        @Override
        protected void setPicOrigin() {
            image.setOrigin(Align.center);
        }

        public void setState(int level) {
            setTextureName("vip_icon_" + level, false);
            activate();
        }
    }

    private class VipCurItem {
        private final Label labelVipLevel;
        private final Label labelProgress;
        private final ProgressBar progressBarTop;
        private final VipAvatarManager vipAvatarManager;
        private final Actor btnAddPoint;
        private final Actor maxIcon;
        /**
         * -1 forces the first setTopInfo to set the level label and icon.
         */
        private int innerVipLevel;


        public VipCurItem(Group group) {
            Image vipbg = (Image) group.findActor("cur_icon");
            vipAvatarManager = new VipAvatarManager(vipbg);
            labelVipLevel = (Label) group.findActor("cur_level");
            maxIcon = group.findActor("cur_max");
            labelProgress = (Label) group.findActor("pro_text");
            progressBarTop = new ProgressBar((Image) group.findActor("pro_active_icon"));
            btnAddPoint = CocosUtil.findActor(group, "btn_add_vip_point", Touchable.enabled);
            innerVipLevel = -1;
            setupListeners();
        }


        private void setupListeners() {
            btnAddPoint.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    showVipObtainPathDialog();
                }
            });

        }

        private void setTopInfo(VipLContracts.BaseVipInfo info) {
            int level = info.level;
            // The level text and icon are reloaded only when the level changes; progress is
            // refreshed on every call.
            if (innerVipLevel != level) {
                innerVipLevel = level;
                labelVipLevel.setText("VIP " + level);
                vipAvatarManager.setState(level);
            }
            labelProgress.setText(info.curPoint + "/" + info.nextPoint);
            // 30 of 120 points fills the bar to 0.25; 150 of 120 is clamped to 1.
            progressBarTop.update(MathUtils.clamp(((float) info.curPoint) / info.nextPoint, 0, 1));
            // Only exact equality of current and next points swaps the progress text for the max
            // icon.
            labelProgress.setVisible(info.curPoint != info.nextPoint);
            maxIcon.setVisible(info.curPoint == info.nextPoint);
        }

        private void disPose() {
            vipAvatarManager.dispose();
        }
    }

    /**
     * Keeps a pool of benefit rows reused across calls: rows are stacked downward from y 0 as they
     * are added, then finish shifts them all up into the content group's positive space.
     */
    private class VipBenefitItemContainer {
        private final Actor itemRefer;
        private final float itemX;
        private Group content;
        private Array<VipBenefitItem> array;
        private int innerVipLevel;
        private float takenHeight;
        /**
         * Space kept above the first row and below the last row when sizing the content.
         */
        private final float TOP_PADDING = 10;//传进去计算高度的时候加上去
        private final float BOTTOM_PADDING = 20;//传进去计算高度的时候加上去
        private final float SUB_DIS = 0;

        public VipBenefitItemContainer(Group content, Actor itemRefer) {
            takenHeight = 0;
            this.content = content;
            this.itemRefer = itemRefer;
            this.itemX = itemRefer.getX();
            this.innerVipLevel = -1;
            array = new Array<>();
        }

        public void setBenefitInfos(Array<VipLContracts.BenefitVipInfo> array, int selVipLevel) {
            // The scroll position resets only when the selected level changes, so refreshing the
            // same level keeps the user's scroll.
            if (innerVipLevel != selVipLevel) {
                innerVipLevel = selVipLevel;
                scrollPane.setScrollY(0);
            }
            clear();
            for (int i = 0; i < array.size; i++) {
                VipLContracts.BenefitVipInfo vipInfo = array.get(i);
                VipBenefitItem item;
                // Existing pooled rows are reused in order; a new row is cloned only when the list
                // is longer than the pool.
                if (i < this.array.size) {
                    item = this.array.get(i);
                } else {
                    item = new VipBenefitItem((Group) scene2DCloner.cloneActor(templateBenefit));
                    this.array.add(item);
                }
                addItemToGroup(item);
                item.setItemState(vipInfo.iconName, vipInfo.showArrow, vipInfo.mark, vipInfo.changeValue, vipInfo.showNewFlag);
            }
            // Surplus pooled rows are dropped; Array.removeRange takes an inclusive end, so a pool
            // of 5 cut to 3 removes indices 3 to 4.
            if (array.size < this.array.size) {
                for (int i = array.size; i < this.array.size; i++) {
                    this.array.get(i).itemGroup.remove();
                }
                this.array.removeRange(array.size, this.array.size - 1);
            }
            // The scroll pane's height is the viewport used to top-align a short list.
            finish(scrollPane.getHeight());
            scrollPane.invalidate();

        }

        private void clear() {
            takenHeight = 0;
            content.clearChildren();
        }

        /**
         * Increments before placing, so with 100-high rows the first sits at -100, the second at
         * -200, the third at -300.
         */
        private void addItemToGroup(VipBenefitItem item) {
            content.addActor(item.itemGroup);
            takenHeight += itemRefer.getHeight() + SUB_DIS;
            item.itemGroup.setY(-takenHeight);
        }

        /**
         * With three 100-high rows and a 500-high view, emptyAll is 500-300-30 = 170, content
         * height is 330 and every row moves up by 170+300+20 = 490, landing at 390, 290 and 190,
         * which leaves 10 above the first row. A list taller than the view gets emptyAll 0.
         */
        private void finish(float viewHeight) {
            float emptyAll = Math.max(0, viewHeight - takenHeight - TOP_PADDING - BOTTOM_PADDING);
            content.setHeight(takenHeight + TOP_PADDING + BOTTOM_PADDING - SUB_DIS);
            for (Actor actor : content.getChildren()) {
                actor.setY(actor.getY() + emptyAll + takenHeight + BOTTOM_PADDING);
            }
        }


    }

    private class VipBenefitItem {
        private Group itemGroup;
        private Image icon;
        private Image arrow;
        private Label info;
        private Actor flagNew;

        public VipBenefitItem(Group itemGroup) {
            this.itemGroup = itemGroup;
            this.icon = (Image) itemGroup.findActor("item_icon");
            this.arrow = (Image) itemGroup.findActor("item_arrow");
            this.info = (Label) itemGroup.findActor("item_label_info");
            this.flagNew = itemGroup.findActor("item_new");
            icon.setOrigin(Align.center);
        }


        /**
         * The first "{n}" in the row text becomes the symbol argument wrapped in [YELLOW]…[]
         * markup, whether or not the arrow is shown; for example "Bonus {0}" with "+5%" gives
         * "Bonus [YELLOW]+5%[]". As with Matcher.replaceFirst, "$" or "\" in the symbol are read
         * as replacement syntax.
         */
        private void setItemState(String icon, boolean hasArrow, String changeInfo, String symbol, boolean hasNew) {
            String str = changeInfo;
            Matcher matcher = pattern.matcher(str);
            if (matcher.find()) {
                if (hasArrow) {
                    str = matcher.replaceFirst("[YELLOW]" + symbol + "[]");
                } else {
                    str = matcher.replaceFirst("[YELLOW]" + symbol + "[]");
                }
            }
            createIcon(icon);
            arrow.setVisible(hasArrow);
            flagNew.setVisible(hasNew);
            info.setText(str);
        }

        /**
         * A numeric name is treated as an item id; any other name, or a parse failure, is looked
         * up in the ui atlas. When neither lookup finds a region the icon keeps its previous
         * drawable, which on a reused row is the old icon.
         */
        private void createIcon(String iconName) {
            TextureRegion findRegion = null;
            try {
                int i = Integer.parseInt(iconName);
                findRegion = ItemRegionUtils.getItemRegion(i, true);
            } catch (Exception e) {
                findRegion = Assets.instance.ui.findRegion(iconName);
            }
            if (findRegion != null) {
                ZGame.instance.changeDrawable(icon, findRegion, getScaleIconValue(iconName));
            }
        }


        /**
         * The "spin" and "sword" substring checks come before the numeric checks; non-numeric
         * names that match neither, and ids not listed, keep scale 1.
         */
        private float getScaleIconValue(String iconName) {
            if (iconName.contains("spin")) {
                return 0.75f;
            }
            if (iconName.contains("sword")) {
                return 1.1f;
            }
            try {
                int i = Integer.parseInt(iconName);
                if (i == 1 || i == 2) {
                    return 0.55f;
                }
                if (i == 22) {
                    return 0.55f;
                }
                if (Constant.isDailyTicket(i)) {
                    return 0.8f;
                }
                if (i == 3 || i == 6 || i == 7) {
                    return 0.55f;
                }
                if (i == 82 || i == 4 || i == 5) {
                    return 0.6f;
                }
                if (i == 93) {
                    return 0.45f;
                }

            } catch (Exception exception) {
            }

            return 1f;
        }


    }

    /**
     * Wraps a clone of the big or small reward template; only big items toggle the collected
     * overlay and check mark.
     */
    private class VipRewardPropItem {
        private final Group group;
        private final Image icon;
        private final Label count;
        private final Image bg;
        private final Actor grayBg;//只有大的才用
        private final Image finishiIcon;
        private final boolean big;
        /**
         * Caches the shown prop id so the icon texture is swapped only when the id changes; -1
         * makes the first setState load it.
         */
        private int innerPropid;

        public VipRewardPropItem(boolean big) {
            Group item = (Group) scene2DCloner.cloneActor(big ? templateBigItem : templateSmallIem);
            this.big = big;
            this.group = item;

            this.icon = (Image) this.group.findActor("reward_icon");
            this.count = (Label) this.group.findActor("reward_font");
            this.bg = (Image) this.group.findActor("reward_bg");

            grayBg = this.group.findActor("reward_get");
            finishiIcon = (Image) this.group.findActor("reward_right");
            innerPropid = -1;
        }


        private void setState(int propId, int count, boolean finish) {
            if (innerPropid != propId) {
                innerPropid = propId;
                TextureRegion itemRegion = ItemRegionUtils.getItemRegion(propId, true);
                ZGame.instance.changeDrawable(icon, itemRegion, getIconScale(propId), true);
            }
            this.count.setText("" + NumberFormatUtils.formatKMBNumber(count));
            if (this.big) {
                grayBg.setVisible(finish);
                finishiIcon.setVisible(finish);
            }
        }

        /**
         * Big items scale only prop 22; small items scale card bags and chests, and card bags are
         * checked first.
         */
        private float getIconScale(int propId) {
            if (big) {
                if (propId == 22) {
                    return 1.05f;
                }
            } else {
                if (Constant.isCardBagItem(propId)) {
                    return 1.15f;
                } else if (Constant.isChestItem(propId)) {
                    return 1.3f;
                }
            }
            return 1f;
        }
    }

    private class VipClaimItem {
        private final Actor btnClaim;
        private final Actor btnDisable;
        private final Label labelCountDown;
        private final Image claimPanelBg;
        private final Group dotClaim;
        private final Array<VipRewardPropItem> itemArray;
        private final Group claimGroupContainer;
        /**
         * Caps how many claim rewards are displayed; extra entries in the input arrays are
         * ignored.
         */
        private final int MAX_SHOW_COUNT = 4;//最多展示4个
        private final float initItemY;

        public VipClaimItem(Group buttonUiGroup) {
            this.btnClaim = buttonUiGroup.findActor("btn_claim");
            this.btnDisable = buttonUiGroup.findActor("btn_count_down");
            this.labelCountDown = (Label) buttonUiGroup.findActor("label_count_down");
            this.claimPanelBg = (Image) buttonUiGroup.findActor("reward_panel_bg");

            this.dotClaim = (Group) buttonUiGroup.findActor("dot_claim");
            claimGroupContainer = new LayeredGroup();
            Group actor = (Group) buttonUiGroup.findActor("reward_container");

            claimGroupContainer.setOrigin(Align.center);
            claimGroupContainer.setBounds(actor.getX(), actor.getY(), actor.getWidth(), actor.getHeight());
            // The LayeredGroup takes the placeholder's z index and bounds, so the "node_reward" y
            // read from the removed placeholder is valid in the new container's local space.
            actor.getParent().addActorAt(actor.getZIndex(), claimGroupContainer);
            actor.remove();
            initItemY = actor.findActor("node_reward").getY();
            btnClaim.setTouchable(Touchable.enabled);
            itemArray = new Array<>();
            btnClaim.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onBtnClaimClicked();
                }
            });

        }

        public void setRewardInfos(int[] items, int[] ammounts, boolean isFinish) {
            // Unlike the benefit list, claim items are not pooled: each call clones fresh items
            // and discards the old ones.
            itemArray.clear();
            claimGroupContainer.clearChildren();
            int minCount = Math.min(MAX_SHOW_COUNT,items.length);
            for (int i = 0; i < minCount; i++) {
                VipRewardPropItem vipRewardPropItem = new VipRewardPropItem(true);
                vipRewardPropItem.setState(items[i], ammounts[i], isFinish);
                itemArray.add(vipRewardPropItem);
                claimGroupContainer.addActor(vipRewardPropItem.group);
            }
            layoutItems(itemArray, minCount);
        }

        /**
         * Spreads items with equal gaps at both ends and between them: a 600-wide container with
         * three 120-wide items gives a gap of (600-360)/4 = 60 and left edges at 60, 240 and 420,
         * each vertically centred on initItemY.
         */
        private void layoutItems(Array<VipRewardPropItem> array, int length) {
            float eachLength = templateBigItem.getWidth() * templateBigItem.getScaleX();

            float sub = (claimGroupContainer.getWidth() - length * eachLength) / (length + 1);
            float height = claimGroupContainer.getHeight();
            float itemHeight = templateBigItem.getHeight();
            float itemScaleY = templateBigItem.getScaleY();
            for (int i = 0; i < length; i++) {
                VipRewardPropItem vipRewardPropItem = array.get(i);
                vipRewardPropItem.group.setX((i + 1) * sub + i * eachLength);
                vipRewardPropItem.group.setY(initItemY, Align.center);
            }

        }

    }

    private class VipBoxItem {
        private final Image boxIcon;
        private final Image boxRewardBg;
        private final Label labelPrice;
        private final Actor btnPurchase;
        private final Array<VipRewardPropItem> itemArray;
        private final Group boxRewardContainer;
        private final Label openedTitle;
        private final float firstItemPos;
        private final float initY;
        private final int MAX_SHOW_SALE_ITEM_COUNT = 7;
        private final float ITEM_INTERVAL = 10;//物品之间的间隔
        /**
         * true means the reward popup is hidden: the popup and its items are shown only while this
         * flag is false.
         */
        private boolean canShowRewardsInfo;
        private int boxInnerVipLevel;
        private int vipLevel;

        public VipBoxItem(Group vipCenterItem) {
            this.boxIcon = (Image) CocosUtil.findActor(vipCenterItem, "box_icon", Touchable.enabled);
            this.boxRewardBg = (Image) CocosUtil.findActor(vipCenterItem, "box_tip_bg", Touchable.enabled);
            this.labelPrice = (Label) vipCenterItem.findActor("label_price");
            this.openedTitle = (Label) vipCenterItem.findActor("box_opened");
            this.btnPurchase = CocosUtil.findActor(vipCenterItem, "btn_purchase", Touchable.enabled);
            itemArray = new Array<>();
            boxRewardContainer = new LayeredGroup();
            Group container = (Group) vipCenterItem.findActor("box_container");
            container.getParent().addActorAt(container.getZIndex(), boxRewardContainer);
            boxRewardContainer.setBounds(container.getX(), container.getY(), container.getWidth(), container.getHeight());
            boxRewardContainer.setOrigin(Align.left);
            boxRewardContainer.setTouchable(Touchable.disabled);
            container.remove();
            // Both values come from the "node_start1" marker in the placeholder's local space,
            // which the new container copies by taking its bounds.
            firstItemPos = container.findActor("node_start1").getX();
            initY = container.findActor("node_start1").getY();
            // This legend-chest drawable is replaced by the opened or closed box texture on the
            // first setOpenState.
            TextureAtlas.AtlasRegion atlasRegion2 = Assets.instance.bigUI.findRegion("chest_group_legend_chest");
            ZGame.instance.changeDrawable(boxIcon, atlasRegion2);
            initBoxClickListener();
            // Runs before any reward items exist, so it only hides the popup background and sets
            // the flag.
            initBoxState(-1);
        }

        private void showBoxRewardItems() {
            // Flips the flag and shows or hides the background and every current item together.
            canShowRewardsInfo = !canShowRewardsInfo;
            boxRewardBg.setVisible(!canShowRewardsInfo);
            for (VipRewardPropItem item : itemArray) {
                item.group.setVisible(!canShowRewardsInfo);
            }
        }

        private void initBoxClickListener() {
            boxIcon.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    showBoxRewardItems();
                }
            });

            btnPurchase.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Uses the level stored by the last setOpenState, so the purchase dialog
                    // matches the selected level.
                    showVipSaleDialog(vipLevel);
                }
            });

            // The popup background is touchable too, so tapping it toggles the popup closed again.
            boxRewardBg.addListener(new LClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    showBoxRewardItems();
                }
            });
        }

        private void initBoxState(int selVipLevel) {
            boxInnerVipLevel = selVipLevel;
            canShowRewardsInfo = true;
            boxRewardBg.setVisible(false);
            for (VipRewardPropItem item : itemArray) {
                item.group.setVisible(false);
            }
        }

        public void setRewardInfos(int[] rewards, int[] rewardAmount) {
            // At most seven items are shown; the background is sized for that count before the
            // items are rebuilt.
            int minCount = Math.min(rewards.length, MAX_SHOW_SALE_ITEM_COUNT);
            initBgLength(minCount);
            this.itemArray.clear();
            this.boxRewardContainer.clearChildren();
            for (int i = 0; i < minCount; i++) {
                VipRewardPropItem item = new VipRewardPropItem(false);
                itemArray.add(item);
                boxRewardContainer.addActor(item.group);
                item.setState(rewards[i], rewardAmount[i], false);
            }
            layoutSaleItems();
        }

        /**
         * Assuming firstItemPos 60, 100-wide unscaled items and count 3, the width is 60 + 2*110 +
         * 60 + 10 = 350, which holds a margin of firstItemPos on each side of the item centres.
         */
        private void initBgLength(int count) {
            float groupWidth = firstItemPos + (count - 1) * (templateSmallIem.getWidth() * templateSmallIem.getScaleX() + ITEM_INTERVAL) + firstItemPos + ITEM_INTERVAL;
            boxRewardBg.setWidth(groupWidth);
            boxRewardContainer.setWidth(groupWidth);
        }

        /**
         * Places item centres, not left edges: with firstItemPos 60 and 100-wide items, centres
         * fall at 60, 170 and 280.
         */
        private void layoutSaleItems() {
            float eachWidth = templateSmallIem.getWidth() * templateSmallIem.getScaleX();
            for (int i = 0; i < itemArray.size; i++) {
                VipRewardPropItem item = itemArray.get(i);
                item.group.setY(initY, Align.center);
                item.group.setX(firstItemPos + i * (eachWidth + ITEM_INTERVAL), Align.center);
            }
        }

        public void setOpenState(boolean isOpen, boolean showBuy, int selVipLevel) {
            // An opened box ignores taps, so its reward popup can no longer be toggled from the
            // icon.
            if (isOpen) {
                boxIcon.setTouchable(Touchable.disabled);
            } else {
                boxIcon.setTouchable(Touchable.enabled);
            }
            vipLevel = selVipLevel;
            btnPurchase.setVisible(showBuy);
            TextureAtlas.AtlasRegion atlasRegion = isOpen ? Assets.instance.ui.findRegion("vip_box_opened") : Assets.instance.ui.findRegion("vip_box_close");
            ZGame.instance.changeDrawable(boxIcon, atlasRegion);

        }
    }

}
