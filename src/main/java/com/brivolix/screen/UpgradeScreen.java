/*
 * Builds and drives the upgrade screen, where the player picks a plane or a drone from horizontal
 * scroll lists, upgrades it through PlaneUpgradeObject and DroneUpgradeObject, and sees their prop
 * balances in a header table. init creates both upgrade objects and the lists, bottom bar and
 * header, then opens in plane or drone mode according to the static initState and initNum. Taps on
 * list items, bottom bar buttons and dialog callbacks change the selection or the mode and then
 * call update. update refreshes both objects, redraws the choose lists (red dots, tint, skin,
 * highlight and scroll position) and rebuilds the header for the props the current item needs.
 * dispose resets the static opening state so the next visit opens on planes.
 */
package com.brivolix.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.assets.SettingData;
import com.brivolix.constants.Constant;
import com.brivolix.dialogs.BaseDialog;
import com.brivolix.dialogs.BuyItemsDialog;
import com.brivolix.dialogs.ShopDialog;
import com.brivolix.dialogs.SkinDialog;
import com.brivolix.dialogs.SkinPiecesInfoDialog;
import com.brivolix.managers.GuideManager;
import com.brivolix.managers.SoundManager;
import com.brivolix.ui.DroneUpgradeObject;
import com.brivolix.ui.PlaneUpgradeObject;
import com.brivolix.utils.NumberFormatUtils;
import com.brivolix.utils.RedDotHelper;
import com.brivolix.utils.ScreenUtils;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

import java.util.HashSet;
import java.util.Set;

public class UpgradeScreen extends BaseScreen {
    /**
     * Opening mode read once by init and hidePlaneByInitState: 1 opens on planes, 2 opens on
     * drones, any other value falls back to planes; dispose resets it to 0.
     */
    public static int initState = 0;
    /**
     * One-based id to select on opening; init ignores it unless it lies within 1..PLANE_NUM or
     * 1..DRONE_NUM for the chosen mode.
     */
    public static int initNum = 0;
    /**
     * These ids index BottomBar.btns, so they must stay 0 and 1 while the array has two slots.
     */
    public static final int BOTTOM_BAR_PLANE = 0;
    public static final int BOTTOM_BAR_DRONE = 1;

    /**
     * The guide manager is taken from its singleton here because init, start, back and
     * onBottomBarClicked all report screen events to it.
     */
    public UpgradeScreen(GalaxyAttackGame g) {
        super(g);
        TAG = "upgrade";
        mGuideManager = GuideManager.getInstance();
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        // Only the plane object is advanced each frame here; the drone object gets no act call
        // from this screen.
        planeUpgradeObject.act(delta);
    }

    @Override
    protected void init() {
        super.init();

        // Both upgrade objects must exist before the choose lists and the first
        // updateUpgradeState, because update reads from both; childrenOnly lets their child
        // widgets take touches while the group itself does not.
        planeUpgradeObject = new PlaneUpgradeObject(this);
        planeUpgradeObject.getGroup().setTouchable(Touchable.childrenOnly);
        groups[CENTER].addActor(planeUpgradeObject.getGroup());
        droneUpgradeObject = new DroneUpgradeObject(this);
        droneUpgradeObject.getGroup().setTouchable(Touchable.childrenOnly);
        groups[CENTER].addActor(droneUpgradeObject.getGroup());

        // Order matters: the panes must exist before updateUpgradeState toggles their visibility,
        // and initTable must run before the first update, because updateTitle fills showNumTable.
        initPlaneChoose();
        initBottomBar();
        initDroneChoose();
        initTable();

        initAnimation();

        // upgradeState starts at none, so this first call always passes the early return in
        // updateUpgradeState and runs a full update.
        if (initState == 1) {
            updateUpgradeState(State.plane);
            if (initNum >= 1 && initNum <= Constant.PLANE_NUM) {
                planeUpgradeObject.setCurrentPlaneId(initNum);
            }
        } else if (initState == 2) {
            updateUpgradeState(State.drone);
            if (initNum >= 1 && initNum <= Constant.DRONE_NUM) {
                droneUpgradeObject.setCurrentDroneId(initNum);
            }
        } else {
            updateUpgradeState(State.plane);
        }
        SoundManager.getInstance().onMenuScreenInited();
    }

    /**
     * Replaces the layout's fixed coin and diamond widgets with an empty table at the same parent
     * and vertical centre; updateTitle then rebuilds named coin, diamond, quan and xinpian groups
     * inside it, which is what later findActor calls locate.
     */
    private void initTable() {
        showNumTable = new Table();
        findActor("coin").getParent().addActor(showNumTable);
        showNumTable.setY(findActor("coin").getY(Align.center));
        findActor("coin").remove();
        findActor("diamond").remove();
    }

    protected void initAnimation() {

    }

    @Override
    protected void fadeIn() {
        super.fadeIn();
        Group bg = (Group) findActor("bg");
        // Scales the background around (400, 890) by screenScale, so that point stays fixed while
        // the rest grows by 32 percent.
        bg.setOrigin(400, 890);
        inTime = 0.3f;
        bg.setScale(screenScale);

        // When the screen opens on drones, the plane icon stays hidden during the fade; start
        // makes it visible again.
        hidePlaneByInitState();
    }

    protected void hidePlaneByInitState() {
        if (initState == 2) {
            findActor("plane_icon").setVisible(false);
        }
    }

    /**
     * Moves plane_icon from the layout into the plane upgrade group without a visible jump: its
     * centre goes to stage coordinates, it is reparented, then the point is converted into the new
     * group's local space.
     */
    @Override
    protected void start() {
        super.start();
        Actor planeIcon = findActor("plane_icon");
        planeIcon.setVisible(true);
        Vector2 pos = new Vector2();
        pos.set(planeIcon.getX(Align.center), planeIcon.getY(Align.center));
        planeIcon.getParent().localToStageCoordinates(pos);
        planeIcon.remove();
        planeUpgradeObject.getGroup().addActor(planeIcon);
        // Z index 0 draws the icon behind every other child of the plane upgrade group.
        planeIcon.setZIndex(0);
        planeUpgradeObject.getGroup().stageToLocalCoordinates(pos);
        planeIcon.setPosition(pos.x, pos.y, Align.center);
        // Multiplies the existing scale, so an icon at 1.0 becomes 1.32.
        planeIcon.setScale(screenScale * planeIcon.getScaleX(), screenScale * planeIcon.getScaleY());
        if (planeIcon instanceof BaseAnimation) {
            BaseAnimation baseAnimation = (BaseAnimation) planeIcon;
            int selectID = planeUpgradeObject.getCurrentPlaneId();
            // Plane ids are one-based, hence the minus one; the extra draw offset grows with the
            // scale, e.g. an offset of 50 gives 50 * 0.32 = 16 units.
            baseAnimation.addDrawOffset(0, Constant.planesOffsetY[selectID - 1] * (screenScale - 1));
        }

        mGuideManager.onEnterUpgradeScreen(this);
    }

    /**
     * Always returns 0. The bottom bar highlight is set before the early return, so a repeat call
     * for the current mode still refreshes the buttons but skips the visibility swap and update.
     */
    protected float updateUpgradeState(UpgradeScreen.State state) {
        // update button effects
        if (state == UpgradeScreen.State.plane) {
            bottomBar.setSelected(BOTTOM_BAR_PLANE);
        } else {
            bottomBar.setSelected(BOTTOM_BAR_DRONE);
        }

        if (state == upgradeState) return 0;
        upgradeState = state;

        // 切换升级状态
        if (state == UpgradeScreen.State.plane) {
            planeUpgradeObject.getGroup().setVisible(true);
            planePane.setVisible(true);
            droneUpgradeObject.getGroup().setVisible(false);
            dronePane.setVisible(false);
            planeUpgradeObject.activate();

            update();
        } else if (state == UpgradeScreen.State.drone) {
            planeUpgradeObject.getGroup().setVisible(false);
            planePane.setVisible(false);
            droneUpgradeObject.getGroup().setVisible(true);
            dronePane.setVisible(true);
            // Leaving plane mode deactivates the plane object; no activate or deactivate call is
            // made on the drone object here.
            planeUpgradeObject.deactivate();

            update();
        }
        return 0;
    }

    /**
     * Fills BuyItemsDialog's static fields and opens it for the shortfall of one prop. Ids 1, 2,
     * 20 and 21 each pick a dialog type; ids in the skin piece range open the info dialog instead
     * and return; any other id does nothing.
     */
    public void showBuyItemsDialog(int itemId, int targetNum) {
        switch (itemId) {
            case 1:
                BuyItemsDialog.type = 2;
                break;
            case 2:
                BuyItemsDialog.type = 4;
                break;
            case 20:
                BuyItemsDialog.type = 5;
                break;
            case 21:
                BuyItemsDialog.type = 6;
                // For id 21 the dialog also gets a return target built from the current mode and
                // selected id, using the same 1 for plane and 2 for drone codes that init reads
                // from initState.
                if (upgradeState == State.drone) {
                    BuyItemsDialog.chipReturnScreen = new SpinChestScreen.ReturnUpgradeScreen(2, droneUpgradeObject.getCurrentDroneId());
                } else {
                    BuyItemsDialog.chipReturnScreen = new SpinChestScreen.ReturnUpgradeScreen(1, planeUpgradeObject.getCurrentPlaneId());
                }
                break;
            default: {
                if(isSkinPieces(itemId)){
                    SkinPiecesInfoDialog.itemId = itemId;
                    showDialog("cocos/dialogs/skinPiecesInfoDialog.json", SkinPiecesInfoDialog.class);
                }
                return;
            }
        }

        BuyItemsDialog.propsId = itemId;
        // Count to buy is the target minus what is owned, e.g. a target of 500 with 320 owned asks
        // for 180.
        BuyItemsDialog.propsCount = targetNum - Configuration.settingData.getProp(itemId);
        showDialog("cocos/dialogs/buyItemsDialog.json", BuyItemsDialog.class);
    }

    public void showSkinDialog() {
        showDialog("cocos/dialogs/skinDialog.json", SkinDialog.class);
    }

    /**
     * A true flag forces drone mode, which runs update only if the mode actually changes; false
     * just refreshes the current mode.
     */
    public void onSkinDialogClosed(boolean needUpdateUpgradeScreen) {
        if (needUpdateUpgradeScreen) {
            updateUpgradeState(UpgradeScreen.State.drone);
        }else{
            update();
        }
    }

    enum State {
        none, plane, drone
    }

    /**
     * Starts at none so that the first updateUpgradeState call always applies its mode.
     */
    State upgradeState = State.none;
    ScrollPane planePane;
    ScrollPane dronePane;

    PlaneUpgradeObject planeUpgradeObject;
    DroneUpgradeObject droneUpgradeObject;

    /**
     * Factor applied to the background in fadeIn and to the reparented plane icon in start; also
     * exposed through getScreenScale.
     */
    protected float screenScale = 1.32f;

    /**
     * Builds one item per plane id from 1 to PLANE_NUM, named "plane" + id, because
     * updateChooseGroup and updateChooseGroupRedDots find items by those names.
     */
    protected void initPlaneChoose() {
        Table planeChooseTable = new Table();
        planeChooseTable.setName("planeChooseTable");
        Group planeChoose = (Group) findActor("plane_choose");
        planePane = new ScrollPane(planeChooseTable);
        ScreenUtils.adjustUpgradeScrollPane(planeChoose, planePane);
        planeChoose.addActor(planePane);
        // Shifts the group by half the difference from a 1280 design height, e.g. an adjusted
        // height of 1440 moves it down by 80.
        findActor("plane_choose").setY(findActor("plane_choose").getY() + (1280f - Configuration.adjustScreenHeight) / 2);

        for (int i = 1; i <= Constant.PLANE_NUM; i++) {
            Group g = createTableChildren();
            g.setName("plane" + i);
            GalaxyAttackGame.instance.changeDrawable((Image) g.findActor("plane_item_icon"), Assets.instance.bigUI.findRegion("prepare_plane" + i));
            // setScale does not change the size the Table lays out, so the cell below is given the
            // scaled size explicitly; the negative side padding makes neighbouring cells overlap
            // by 80 units.
            g.setScale(0.68f);
            initPlaneListener(i, g);
            planeChooseTable.add(g).pad(0, -40, 0, -40).width(g.getWidth() * 0.68f).height(g.getHeight() * 0.68f);
        }
    }

    private void initBottomBar() {
        Group bottomBarGroup = (Group) findActor("bottom_bar");
        bottomBarGroup.setY(bottomBarGroup.getY() + (1280f - Configuration.adjustScreenHeight) / 2);
        bottomBar = new BottomBar(bottomBarGroup);
    }

    /**
     * Tapping a plane item selects it and refreshes the screen, unless the release ends a drag of
     * the list.
     */
    private void initPlaneListener(final int id, Group g) {
        g.findActor("bgGroup").addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                if (planePane.isPanning()) return;
                planeUpgradeObject.setCurrentPlaneId(id);
                update();
            }
        });
    }

    /**
     * The drone pane is added to the same plane_choose group as the plane pane, so both lists
     * share one spot and updateUpgradeState shows only one of them at a time.
     */
    protected void initDroneChoose() {
        Table droneChooseTable = new Table();
        droneChooseTable.setName("droneChooseTable");
        dronePane = new ScrollPane(droneChooseTable);

        Group planeChooseGroup = (Group) findActor("plane_choose");
        ScreenUtils.adjustUpgradeScrollPane(planeChooseGroup, dronePane);
        planeChooseGroup.addActor(dronePane);
        for (int i = 1; i <= Constant.DRONE_NUM; i++) {
            Group g = createTableChildren();
            g.setName("drone" + i);
            Image image = GalaxyAttackGame.instance.changeDrawable((Image) g.findActor("plane_item_icon"), Assets.instance.bigUI.findRegion("drone_part" + i));
            image.setOrigin(Align.center);
            // Only the drone icon is enlarged, by 1.38 inside its item, before the whole item is
            // scaled by 0.68 like the plane items.
            image.setScale(1.38f);
            g.findActor("prop_num").setVisible(false);
            g.setScale(0.68f);
            initDroneListener(i, g);
            droneChooseTable.add(g).pad(0, -40, 0, -40).width(g.getWidth() * 0.68f).height(g.getHeight() * 0.68f);
        }
    }

    /**
     * Same rule as the plane listener: a release that ends a drag of the drone list does not
     * change the selected drone.
     */
    private void initDroneListener(final int id, Group g) {
        g.findActor("bgGroup").addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                if (dronePane.isPanning()) return;
                droneUpgradeObject.setCurrentDroneId(id);
                update();
            }
        });
    }

    /**
     * Two-button switch between plane and drone mode; each button shows either its normal or its
     * selected background and forwards clicks to onBottomBarClicked.
     */
    private class BottomBar {
        private class Btn {
            private final int id;
            private final Group group;
            private final Actor bg;
            private final Actor bgSelected;

            Btn(int id, Group group) {
                this.id = id;
                this.group = group;
                bg = this.group.findActor("btn_bg");
                bgSelected = this.group.findActor("btn_bg_selected");

                // The click passes the button's own id, which matches BOTTOM_BAR_PLANE or
                // BOTTOM_BAR_DRONE as set in the BottomBar constructor.
                this.group.addListener(new SoundButtonListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        onBottomBarClicked(Btn.this.id);
                    }
                });
            }

            public void setSelected(boolean b) {
                bg.setVisible(!b);
                bgSelected.setVisible(b);
            }
        }

        private Btn[] btns;

        BottomBar(Group group) {
            btns = new Btn[2];
            btns[BOTTOM_BAR_PLANE] = new Btn(BOTTOM_BAR_PLANE, (Group) group.findActor("btn_plane"));
            btns[BOTTOM_BAR_DRONE] = new Btn(BOTTOM_BAR_DRONE, (Group) group.findActor("btn_drone"));
        }

        /**
         * Exactly one button, the one whose index equals selectId, shows its selected background;
         * an id outside 0..1 leaves both unselected.
         */
        public void setSelected(int selectId) {
            for (int i = 0; i < btns.length; i++) {
                btns[i].setSelected(selectId == i);
            }
        }

        public Actor getBtnGroup(int id) {
            return btns[id].group;
        }
    }

    private BottomBar bottomBar;

    /**
     * Loads one choose item and disables touch on all its direct children except bgGroup, so the
     * selection listeners attached to bgGroup are the ones that get taps.
     */
    private Group createTableChildren() {
        Group g = parseScene("cocos/group/preparePlaneItem.json");
        g.findActor("prop_num").setVisible(false);
        for (Actor acotr : g.getChildren()) {
            acotr.setTouchable(Touchable.disabled);
        }
        g.findActor("bgGroup").setTouchable(Touchable.enabled);
        RedDotHelper.setupSmallRedDotAnimation((Group) g.findActor("red_dot"));
        return g;
    }

    /**
     * Refreshes both upgrade objects, each told whether it is the active mode, then the choose
     * lists and the header, and finally the base screen.
     */
    @Override
    public void update() {
        planeUpgradeObject.updateStar();
        planeUpgradeObject.upgradeSceneItem(upgradeState == State.plane);
        planeUpgradeObject.updateFont();

        droneUpgradeObject.updateStar();
        droneUpgradeObject.upgradeSceneItem(upgradeState == State.drone);
        droneUpgradeObject.updateFont();

        updateChooseGroup();
        updateTitle();

        super.update();
    }

    /**
     * Like update, but the two updateFont calls run after time seconds through an action on the
     * scene, while stars, items, lists and header refresh at once.
     */
    public void delayUpdateFont(float time) {
        planeUpgradeObject.updateStar();
        planeUpgradeObject.upgradeSceneItem(upgradeState == State.plane);

        droneUpgradeObject.updateStar();
        droneUpgradeObject.upgradeSceneItem(upgradeState == State.drone);

        ZGame.instance.runDelayByAction(new Runnable() {
            @Override
            public void run() {
                planeUpgradeObject.updateFont();
                droneUpgradeObject.updateFont();
            }
        }, time, scene);
        updateChooseGroup();
        updateTitle();

        super.update();
    }

    /**
     * Rebuilds the header from scratch on every call and fills each label from the current prop
     * counts.
     */
    protected void updateTitle() {
        showNumTable.clearChildren();

        // Uses the current item's needed prop ids when that set is non-empty; otherwise, including
        // in mode none, it falls back to ids 1 and 2, shown as coin and diamond.
        Set<Integer> needProps = new HashSet<Integer>();
        if (upgradeState == State.plane && planeUpgradeObject.getCurrentNeedPropIds().size() > 0) {
            needProps = planeUpgradeObject.getCurrentNeedPropIds();
        } else if (upgradeState == State.drone && droneUpgradeObject.getCurrentNeedPropIds().size() > 0) {
            needProps = droneUpgradeObject.getCurrentNeedPropIds();
        } else {
            needProps.add(1);
            needProps.add(2);
        }

        // Cells are added in the fixed order xinpian, quan, coin, diamond, whatever order the set
        // holds them in.
        if (needProps.contains(21)) {
            Group xinpian = parseScene("cocos/group/xinpian.json");
            xinpian.setName("xinpian");
            showNumTable.add(xinpian).pad(0, 5, 0, 5);
        }
        if (needProps.contains(20)) {
            Group quan = parseScene("cocos/group/quan.json");
            quan.setName("quan");
            showNumTable.add(quan).pad(0, 5, 0, 5);
            quan.setTouchable(Touchable.enabled);
            quan.addListener(new SoundButtonListener(quan.findActor("quan_add")) {
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    ShopDialog.initType = 3;
                    showDialog("cocos/dialogs/shopDialog.json", ShopDialog.class);
                }
            });
        }
        if (needProps.contains(1)) {
            Group coin = parseScene("cocos/group/coin.json");
            coin.setName("coin");
            showNumTable.add(coin).pad(0, 5, 0, 5);
            coin.setTouchable(Touchable.enabled);
            coin.addListener(new SoundButtonListener(coin.findActor("coin_add")) {
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    ShopDialog.initType = 2;
                    showDialog("cocos/dialogs/shopDialog.json", ShopDialog.class);
                }
            });
        }
        if (needProps.contains(2)) {
            Group diamond = parseScene("cocos/group/diamond.json");
            diamond.setName("diamond");
            showNumTable.add(diamond).pad(0, 5, 0, 5);
            diamond.setTouchable(Touchable.enabled);
            diamond.addListener(new SoundButtonListener(diamond.findActor("diamond_add")) {
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    ShopDialog.initType = 1;
                    showDialog("cocos/dialogs/shopDialog.json", ShopDialog.class);
                }
            });
        }
        // Places the table half its preferred width plus 5 in from adjustScreenWidth, e.g. a width
        // of 720 and a preferred width of 300 give X = 565.
        showNumTable.setX(Configuration.adjustScreenWidth - showNumTable.getPrefWidth() / 2 - 5);
        // Each label is set only if its group was added above, since clearChildren removed the
        // groups from the previous call.
        if (findActor("quan") != null) {
            String quansNum = NumberFormatUtils.formatKMBNumber(Configuration.settingData.getProp(20));
            ((Label) ((Group) findActor("quan")).findActor("quan_font")).setText(quansNum);
        }
        if (findActor("xinpian") != null) {
            String xinpianNum = NumberFormatUtils.formatKMBNumber(Configuration.settingData.getProp(21));
            ((Label) ((Group) findActor("xinpian")).findActor("xinpian_font")).setText(xinpianNum);
        }
        if (findActor("coin") != null) {
            String coinNum = NumberFormatUtils.formatKMBNumber(Configuration.settingData.getProp(1));
            ((Label) ((Group) findActor("coin")).findActor("coin_font")).setText(coinNum);
        }

        if (findActor("diamond") != null) {
            String diamondNum = NumberFormatUtils.formatKMBNumber(Configuration.settingData.getProp(2));
            ((Label) ((Group) findActor("diamond")).findActor("diamond_font")).setText(diamondNum);
        }
    }

    Table showNumTable;

    /**
     * Red dots are refreshed first, then each visible list is scrolled to its selected item,
     * tinted by ownership and given a highlight on the selected entry.
     */
    private void updateChooseGroup() {
        updateChooseGroupRedDots();

        if (planePane != null) {
            // validate lays out the pane first, so getMaxX reflects the current table width before
            // it is used.
            planePane.validate();
            // Spreads the scroll range evenly over the ids, e.g. with 5 planes and a maxX of 800,
            // plane 3 scrolls to 800 / 4 * 2 = 400.
            planePane.setScrollX(planePane.getMaxX() / (Constant.PLANE_NUM - 1) * (planeUpgradeObject.getCurrentPlaneId() - 1));
            for (int i = 1; i <= Constant.PLANE_NUM; i++) {
                Group g = (Group) ((Group) planePane.getActor()).findActor("plane" + i);
                final Actor chooseEffect = g.findActor("plane_item_choose");
                Image image = (Image)g.findActor("plane_item_icon");
                // Owned planes keep full colour; others are multiplied by the 0.3 grey tint.
                if (Configuration.settingData.checkPlaneOwned(i)) {
                    image.setColor(Color.WHITE);
                } else {
                    image.setColor(SCROLL_PLANE_DARKEN_COLOR);
                }

                // Skin 1 uses the base region; any other skin adds a suffix, e.g. plane 3 with
                // skin 2 uses "prepare_plane3_2".
                int skinIndex = Configuration.settingData.getCurPlaneSkin(i);
                TextureAtlas.AtlasRegion atlasRegion = skinIndex == 1?
                        Assets.instance.bigUI.findRegion("prepare_plane" + i):
                        Assets.instance.bigUI.findRegion("prepare_plane" + i + "_" + skinIndex);
                GalaxyAttackGame.instance.changeDrawable(image, atlasRegion);

                if (chooseEffect != null) {
                    if (i == planeUpgradeObject.getCurrentPlaneId()) {
                        chooseEffect.setVisible(true);
                        // The selected item plays "fjxzqh" once; on its completion the listener
                        // starts "feijixuanze" looping and then clears the listeners.
                        if (chooseEffect instanceof BaseAnimation) {
                            ((BaseAnimation) chooseEffect).setAnimation(0, "fjxzqh", false);
                            ((BaseAnimation) chooseEffect).addStateListener(new AnimationState.AnimationStateAdapter() {
                                @Override
                                public void complete(AnimationState.TrackEntry entry) {
                                    super.complete(entry);
                                    ((BaseAnimation) chooseEffect).setAnimation(0, "feijixuanze", true);
                                    ((BaseAnimation) chooseEffect).clearStateListener();
                                }
                            });
                        }
                    } else {
                        chooseEffect.setVisible(false);
                    }
                }
            }
        }

        // Drone items follow the same rules as planes except that the icon drawable is not
        // replaced by a skin.
        if (dronePane != null) {
            dronePane.validate();
            dronePane.setScrollX(dronePane.getMaxX() / (Constant.DRONE_NUM - 1) * (droneUpgradeObject.getCurrentDroneId() - 1));
            for (int i = 1; i <= Constant.DRONE_NUM; i++) {
                Group g = (Group) ((Group) dronePane.getActor()).findActor("drone" + i);
                final Actor chooseEffect = g.findActor("plane_item_choose");
                if (Configuration.settingData.checkDroneOwned(i)) {
                    g.findActor("plane_item_icon").setColor(Color.WHITE);
                } else {
                    g.findActor("plane_item_icon").setColor(SCROLL_PLANE_DARKEN_COLOR);
                }

                if (chooseEffect != null) {
                    if (i == droneUpgradeObject.getCurrentDroneId()) {
                        chooseEffect.setVisible(true);
                        if (chooseEffect instanceof BaseAnimation) {
                            ((BaseAnimation) chooseEffect).setAnimation(0, "fjxzqh", false);
                            ((BaseAnimation) chooseEffect).addStateListener(new AnimationState.AnimationStateAdapter() {
                                @Override
                                public void complete(AnimationState.TrackEntry entry) {
                                    super.complete(entry);
                                    ((BaseAnimation) chooseEffect).setAnimation(0, "feijixuanze", true);
                                    ((BaseAnimation) chooseEffect).clearStateListener();
                                }
                            });
                        }
                    } else {
                        chooseEffect.setVisible(false);
                    }
                }
            }
        }
    }

    /**
     * Each item's red dot mirrors the upgradable check from SettingData for that one-based id; a
     * null pane skips its list.
     */
    private void updateChooseGroupRedDots() {
        SettingData settingData = Configuration.settingData;
        if (planePane != null) {
            for (int i = 1; i <= Constant.PLANE_NUM; i++) {
                Group g = (Group) ((Group) planePane.getActor()).findActor("plane" + i);
                g.findActor("red_dot").setVisible(settingData.planeUpgradable(i));
            }
        }

        if (dronePane != null) {
            for (int i = 1; i <= Constant.DRONE_NUM; i++) {
                Group g = (Group) ((Group) dronePane.getActor()).findActor("drone" + i);
                g.findActor("red_dot").setVisible(settingData.droneUpgradable(i));
            }
        }
    }

    /**
     * The back button is optional in the layout; both upgrade objects always wire their own
     * buttons.
     */
    @Override
    protected void initButtons() {
        Actor btnBack = findActor("btn_back", Touchable.enabled);
        if (btnBack != null) {
            btnBack.addListener(new SoundButtonListener() {
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    back();
                }
            });
        }

        planeUpgradeObject.initButton();
        droneUpgradeObject.initButton();
    }

    /**
     * Both colours are the same 0.3 grey with full alpha; as a tint it multiplies the image's RGB
     * to 30 percent.
     */
    public static final Color PLANE_DARKEN_COLOR = new Color(0.3f, 0.3f, 0.3f, 1);
    public static final Color SCROLL_PLANE_DARKEN_COLOR = new Color(0.3f, 0.3f, 0.3f, 1);

    public float getScreenScale() {
        return screenScale;
    }

    /**
     * Leaves only when the base screen's back returns true; the guide is told first, then the
     * screen ends into MenuScreen.
     */
    @Override
    protected boolean back() {
        if (super.back()) {
            mGuideManager.onExitUpgradeScreen(this);
            end(MenuScreen.class);
            return true;
        }
        return false;
    }

    /**
     * Resetting the statics makes the next opening default to plane mode unless a caller sets them
     * again.
     */
    @Override
    public void dispose() {
        super.dispose();
        initState = 0;
        initNum = 0;
    }

    /**
     * Checks the props in order and opens a dialog for the first listed kind whose balance is
     * below its target, then stops, so at most one dialog opens; targetNums must be at least as
     * long as props.
     */
    public void showBuyItemsDialog(int[] props, int[] targetNums) {
        for (int i = 0; i < props.length; i++) {
            int prop = props[i];
            if (prop == 1 || prop == 2 || prop == 21 || prop == 20
                || isSkinPieces(prop)) {
                // 显示购买道具界面
                if (Configuration.settingData.getProp(prop) < targetNums[i]) {
                    showBuyItemsDialog(prop, targetNums[i]);
                    break;
                }
            }
        }
    }

    /**
     * Static, so it reads the last used plane id straight from the saved settings without needing
     * a screen instance.
     */
    public static int getSmoothTarget() {
        return Configuration.settingData.getLastUsedPlaneId();
    }

    public Actor getSwitchToDroneButton() {
        return bottomBar.getBtnGroup(BOTTOM_BAR_DRONE);
    }

    public ScrollPane getPlanePane() {
        return planePane;
    }

    public ScrollPane getDronePane() {
        return dronePane;
    }

    public PlaneUpgradeObject getPlaneUpgradeObject() {
        return planeUpgradeObject;
    }

    public DroneUpgradeObject getDroneUpgradeObject() {
        return droneUpgradeObject;
    }

    private final GuideManager mGuideManager;

    /**
     * When the plane object accepts the action, every open dialog gets it before the plane object
     * does; otherwise the base screen handles it.
     */
    @Override
    public void handleRechargePendingAction(int pendingRechargeAction) {

        if (planeUpgradeObject.canHandlePendingRechargeAction(pendingRechargeAction)) {
            for (BaseDialog dialog : dialogs) {
                dialog.handleRechargePendingAction(pendingRechargeAction);
            }
            planeUpgradeObject.handlePendingRechargeAction(pendingRechargeAction);
        } else {
            super.handleRechargePendingAction(pendingRechargeAction);
        }
    }

    /**
     * Switching to drones also tells the guide; any id other than the two bottom bar ids is
     * ignored.
     */
    public void onBottomBarClicked(int btnId) {
        switch (btnId) {
            case BOTTOM_BAR_PLANE: {
                updateUpgradeState(State.plane);
            }
            break;
            case BOTTOM_BAR_DRONE: {
                updateUpgradeState(State.drone);
                mGuideManager.onSwitchedToDroneUpgrade();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Bounds are inclusive, so ids 26 through 75 count, fifty ids in all.
     */
    private boolean isSkinPieces(int prop){
        return prop >= 26 && prop <= 75;
    }
}
