/*
 * Builds and drives the home screen from a prebuilt scene2d group tree: the constructor finds
 * named actors, shifts the top and center layers for the actual screen height, wraps buttons in
 * Item helpers, and loads the background and event decorations. The owner calls update() to
 * refresh red dots, the spin type, the plane animation and the plane-based background, and calls
 * act(delta) every frame for timers, the sale icon and popup buttons. Popup buttons and the sale
 * button share itemArray, popupItemsMap and alivePopupIds; these are cleared and rebuilt together
 * whenever the available popups or the sale visibility change, then placed in two columns by
 * LayoutItemsManager. dispose() releases the textures this class creates.
 */
package com.brivolix.home;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.config.popup.PopupItem;
import com.brivolix.constants.Constant;
import com.brivolix.dialogs.PopupSaleDialog;
import com.brivolix.dialogs.SaleDialog;
import com.brivolix.dialogs.SupplyDepotDialog;
import com.brivolix.loader.beans.SpecialEventBean;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.GuideManager;
import com.brivolix.managers.SaleManager;
import com.brivolix.managers.ShowSaleManager;
import com.brivolix.managers.SpecialEventManager;
import com.brivolix.managers.SpinManager;
import com.brivolix.managers.SupplyDepotManager;
import com.brivolix.managers.VIPManager;
import com.brivolix.managers.popups.PopupManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.HomeScreen;
import com.brivolix.screen.LevelScreenV2;
import com.brivolix.screen.MissionScreenV2;
import com.brivolix.screen.SpecialEventScreen;
import com.brivolix.screen.SpinChestScreen;
import com.brivolix.screen.StageScreen;
import com.brivolix.screen.VipScreen;
import com.brivolix.specialevents.SpecialEventProgressGroup;
import com.brivolix.utils.Scene2DCloner;
import com.brivolix.utils.listeners.LClickListener;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;
import com.brivolix.widgets.DynamicLoadedAnimation;

import java.util.Locale;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import com.brivolix.utils.CocosUtil;

/**
 * Also serves as the SpecialEventProgressGroup adapter, receiving gotoEventScreen callbacks from
 * the event progress bar.
 */
public class HomeView implements SpecialEventProgressGroup.Adapter {
    /**
     * Sort keys for the side buttons; LayoutItemsManager sorts ascending, so the sale button comes
     * first, then popups whose animation name lacks "_in", then those that contain it.
     */
    private static final int PRIORITY_SPECIAL_SALE = 1;
    private static final int PRIORITY_HOLIDAY_NO_PLANE = 2;
    private static final int PRIORITY_HOLIDAY_PLANE = 3;

    private final Group group;
    private final BaseScreen screen;
    private final Adapter adapter;
    private final GuideManager guideManager;
    private final AssetManager assetManager;
    private final PlaneAniManager planeAniManager;
    private final PopupManager popupManager;
    private final SpecialEventProgressGroup eventProgressGroup;

    private final Group btnQuestGroup;
    /**
     * Base Y that updateEventProgressGroup offsets from on every update, so repeated calls never
     * accumulate.
     */
    private final float btnQuestGroupInitY;
    private final Group questRedDot;

    private final Group btnSpinGroup;
    private final SpinItem spinItem;
    /**
     * Y read from a placeholder actor that is removed right after; used as the row for spin, quest
     * and VIP buttons when no event is open.
     */
    private final float normalItemY;
    /**
     * Design-space Y of the event color bar; setupEventColorBg adds the top layer's shift to it.
     */
    private final float eventBgY;
    private final float btnSpinGroupInitY;

    private final Group btnVipGroup;
    private final Actor btnVipRedDot;
    private final float btnVipGroupInity;

    private final SupplyDepotItem supplyDepotItem;
    private final SaleItem saleItem;
    private final Group btnPlay;
    private final Actor btnPvp;
    private final ShowSaleManager showSaleManager;
    private final SupplyDepotManager supplyDepotManager;
    private final SaleManager saleManager;
    private final Scene2DCloner scene2DCloner;
    private final Group templateHolidayItem;
    private final Group itemContainer;
    private final LayoutItemsManager layoutItemsManager;
    /**
     * Buttons currently laid out, in layout order; may also hold saleItem.
     */
    private final Array<Item> itemArray;
    /**
     * Popup id to its cloned button, used by actPopupStates to push timers.
     */
    private final IntMap<Item> popupItemsMap;
    /**
     * Ids that currently have a button; compared with the manager's list to decide on a rebuild.
     */
    private final IntSet alivePopupIds;
    private final Group playRedDot;
    private final DDNAManager ddnaManager;
    private BaseAnimation bgAnimation;
    /**
     * Starts at 0, so updateBgByPlaneId loads once for any nonzero plane id and afterwards only
     * when the id changes.
     */
    private int prePlaneId;
    private Texture bgTexture;
    private Texture eventTexture;
    /**
     * Cleared once a fixed background (low-spec or event) is loaded, so plane changes stop
     * replacing it.
     */
    private boolean shouldUpdateBg = true;
    private BaseAnimation fingerAnimation;


    private int spinType;
    /**
     * -1 means no sale icon; actSales only reacts when the manager's type differs from this.
     */
    private int specialSaleType = -1;
    /**
     * Last sale visibility seen by updatePopupItems; a difference forces a rebuild so the sale
     * button joins or leaves the layout.
     */
    private boolean saleItemVisible;

    public HomeView(Group group, BaseScreen screen, Adapter adapter, AssetManager assetManager, PopupManager popupManager) {
        this.group = group;
        this.screen = screen;
        this.adapter = adapter;
        guideManager = GuideManager.getInstance();
        this.assetManager = assetManager;
        // Created before addStarsAnimation because both insert directly after "bg": the plane
        // placeholder goes in first, then the stars are inserted ahead of it, so the plane draws
        // above the stars.
        planeAniManager = createPlaneAniManager(group, assetManager);
        this.popupManager = popupManager;
        addStarsAnimation();
        eventProgressGroup = new SpecialEventProgressGroup(this, 
                (Group) group.findActor("event_progress_group"));
        // Top is shifted by the full extra height and center by half of it; with 120 extra units,
        // top moves up 120 and center 60.
        CocosUtil.findActor(group, "top", Touchable.childrenOnly).setY(Configuration.adjustScreenHeight - Constant.BASE_HEIGHT);
        CocosUtil.findActor(group, "center", Touchable.childrenOnly).setY((Configuration.adjustScreenHeight - Constant.BASE_HEIGHT) / 2);
        Group actor = group.findActor("bottom");
        actor.setTouchable(Touchable.childrenOnly);

        btnQuestGroup = (Group) group.findActor("btn_quest_group");
        btnQuestGroupInitY = btnQuestGroup.getY();
        questRedDot = (Group) btnQuestGroup.findActor("red_dot");

        btnSpinGroup = (Group) group.findActor("btn_spin_group");
        spinItem = new SpinItem(btnSpinGroup);

        // The placeholder exists only to supply a Y and is detached immediately.
        Actor nooarmalItem = group.findActor("normal_top_item_pos");
        normalItemY = nooarmalItem.getY();
        nooarmalItem.remove();
        eventBgY = group.findActor("event_color_bound").getY();

        // Must be read before createSupplyDepotItem below, because initDepotGroupPos clamps
        // against it.
        btnSpinGroupInitY = btnSpinGroup.getY();

        btnVipGroup = (Group) group.findActor("btn_vip_group");
        btnVipRedDot = btnVipGroup.findActor("red_dot");
        btnVipGroupInity = btnVipGroup.getY();


        // Besides wrapping the buttons, this may move the depot, its tip group and the special
        // sale group down to keep them below the spin button.
        supplyDepotItem = createSupplyDepotItem((Group) group.findActor("btn_supply_depot_group"),
                (Group) group.findActor("supply_depot_tip_group"));

        saleItem = createSaleItem((Group) group.findActor("btn_special_sale_group"));
        // Hidden, with the tracking flag matching, so no rebuild happens until actSales first
        // shows a sale.
        saleItem.setVisible(false);
        saleItemVisible=false;
        btnPlay=(Group) CocosUtil.findActor(group, "btn_play", Touchable.enabled);
        btnPvp=CocosUtil.findActor(group, "btn_pvp", Touchable.enabled);

        showSaleManager = ShowSaleManager.getInstance();
        supplyDepotManager = SupplyDepotManager.getInstance();
        saleManager = SaleManager.getInstance();
        supplyDepotItem.setUnlockLevel(supplyDepotManager.getUnlockLevel());
        scene2DCloner = new Scene2DCloner(false);
        // Template for popup buttons; it is cloned per popup and detached below so only the clones
        // appear.
        templateHolidayItem = (Group) group.findActor("btn_holiday_sale_group");
        itemContainer = (Group) group.findActor("center");
        // Spacing is measured from the actors' current positions, so this must run after
        // initDepotGroupPos moved them and before the template is removed.
        layoutItemsManager = new LayoutItemsManager(
                group.findActor("btn_supply_depot_group"),
                group.findActor("btn_special_sale_group"),
                group.findActor("btn_holiday_sale_group"),
                group.findActor("btn_spin_group"),
                btnPvp.getY(Align.center));

        itemArray = new Array<>();
        popupItemsMap = new IntMap<>();
        alivePopupIds = new IntSet();

        templateHolidayItem.remove();
        //游戏创建首页的时候直接判断所有按钮创建 update的时候动态处理需要刷新的按钮
        createPopupItems(null);
        playRedDot = (Group) group.findActor("play_red_dot");
        setupBg(group);
        setupEventColorBg(group);

        ddnaManager = DDNAManager.getInstance();
        addListeners();
        setupDecoration();
        // Called at the end so the guide finger, if needed, is present from the first frame.
        onHomeViewActive();
    }

    /**
     * Adds the looping finger over the play button once while the guide wants it and removes it
     * when the guide no longer does; repeated calls do not stack animations.
     */
    public void onHomeViewActive() {
        if (guideManager.shouldShowForeverFinger()) {
            if (fingerAnimation == null) {
                fingerAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/dj.json", SkeletonData.class));
                ((Group) group.findActor("bottom")).addActor(fingerAnimation);
                fingerAnimation.setTouchable(Touchable.disabled);
                // Centered on btnPlay's center, using the bottom layer's coordinates that both
                // share.
                fingerAnimation.setPosition(btnPlay.getX(Align.center), btnPlay.getY(Align.center), Align.center);
                fingerAnimation.setAnimation(0, "animation", true);
            }
        } else {
            if (fingerAnimation != null) {
                fingerAnimation.remove();
                fingerAnimation = null;
            }
        }
    }

    /**
     * The color bar stays hidden unless not low-spec, an event has reached its date, the external
     * assets are loaded and the skin's image exists; the eventTexture null check keeps it loaded
     * only once.
     */
    private void setupEventColorBg(Group group) {
        Image eventBound = group.findActor("event_color_bound");
        eventBound.setVisible(false);
        if (Configuration.poor) {
            return;
        }
        SpecialEventBean eventBean = SpecialEventManager.getInstance().getTimeReachedDateEventBean();
        if (eventBean != null && eventTexture == null && Assets.instance.isExAssetsLoaded()) {
            int skin = eventBean.getSkin();
            FileHandle path = Assets.instance.getAssetPackagePath(0);
            FileHandle fileHandle = path.child("raw/special_events/special_event_home_color_bar_"+skin+".webp");
            if(fileHandle.exists()){
                eventTexture = new Texture(fileHandle);
                eventBound.setDrawable(new TextureRegionDrawable(new TextureRegion(eventTexture)));
                // Adds the top layer's vertical shift so the bar follows the top layer even though
                // the image may sit elsewhere.
                eventBound.setY(eventBgY + group.findActor("top").getY());
                eventBound.setVisible(true);
            }
        }
    }

    /**
     * 展示礼包弹窗 需要手动设置购买的id和展示类型
     * @param saleId 购买的礼包ID
     */
    public void showPopupDialogStand(int saleId) {
        //分别设置当前需要买的礼包ID
        PopupSaleDialog.saleId=saleId;
        //设置第二类型的
        PopupSaleDialog.showType=2;
        // The id and show type are handed over through PopupSaleDialog's static fields, which is
        // why they are assigned just before this call.
        screen.showDialog("cocos/dialogs/popupSaleDialog.json", PopupSaleDialog.class);
    }

    /**
     * Rebuilds every popup button from scratch: clears the old ones, clones the template per id,
     * wires its click to that id, sets its icon, then appends the sale button if visible and lays
     * everything out.
     */
    private void createPopupItems(IntArray alivePopupIds) {
        clearItems();
        if (alivePopupIds == null) {
            alivePopupIds = popupManager.getCurrentAvailablePopups();
        }
        Gdx.app.log("PopupManager", "create home button "+alivePopupIds);
        for (int i = 0; i < alivePopupIds.size; i++) {
            int id = alivePopupIds.get(i);
            PopupItem popupItem = popupManager.getItemById(id);
            // For example an animation name "x_in" gives priority 3, any other name 2.
            int priority = popupItem.getAni_name().contains("_in") ? PRIORITY_HOLIDAY_PLANE : PRIORITY_HOLIDAY_NO_PLANE;
            final Item item = new Item((Group) scene2DCloner.cloneActor(templateHolidayItem), priority);
            item.getClickReceiver().addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    showPopupDialogStand(id);
                }
            });

            // Uses the third background entry as the icon, so the popup's background array needs
            // at least three entries; an unknown region falls back to a generic sale image.
            TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion(popupItem.getBackgrounds()[2]);
            if (region==null){
                region=Assets.instance.ui.findRegion("general_sale_content_4");
            }
            ZGame.instance.changeDrawable(item.getIcon(), region);
            item.setRedDotVisible(false);
            // The parameter shadows the field of the same name, so "this." is required to record
            // the id in the field.
            this.alivePopupIds.add(id);
            itemArray.add(item);
            popupItemsMap.put(id, item);
        }
        // clearItems detached the sale group too; when hidden it stays detached, and a later
        // visibility change triggers a rebuild that reattaches it.
        if(saleItem.isVisible()){
            itemArray.add(saleItem);
        }
        for (Item item : itemArray) {
            // Inserting at index 0 puts each button behind the container's existing children.
            itemContainer.addActorAt(0,item.group);
        }

        resetPopupPosition();
    }

    /**
     * Rebuilds when sale visibility changed or the id set differs; for example alive {5, 7}
     * against current [5, 9] fails on 9 and rebuilds, while equal sizes with every id present
     * skips it. Returns whether a rebuild happened.
     */
    private boolean updatePopupItems() {
        boolean needRecreate = false;
        if(saleItemVisible!=saleItem.isVisible()){
            saleItemVisible=saleItem.isVisible();
            needRecreate = true;
        }
        IntArray currentAvailablePopups = popupManager.getCurrentAvailablePopups();
        if (alivePopupIds.size==currentAvailablePopups.size) {
            for (int i = 0; i < currentAvailablePopups.size; i++) {
                if (!alivePopupIds.contains(currentAvailablePopups.get(i))) {
                    needRecreate = true;
                    break;
                }
            }
        } else {
            needRecreate = true;
        }
        if (needRecreate) {
            createPopupItems(currentAvailablePopups);
        }
        return needRecreate;
    }

    /**
     * Detaches every laid-out group and empties all three collections so they stay in step.
     */
    private void clearItems() {
        for (Item item : itemArray) {
            item.group.remove();
        }
        alivePopupIds.clear();
        popupItemsMap.clear();
        itemArray.clear();
    }

    /**
     * Adds the event's play-button decoration and home flow animation when not low-spec, an event
     * has reached its date and the external package is loaded; each file is optional.
     */
    private void setupDecoration() {
        if (Configuration.poor) {
            return;
        }
        SpecialEventBean timeReachedDateEventBean = SpecialEventManager.getInstance().getTimeReachedDateEventBean();
        if (timeReachedDateEventBean == null) {
            return;
        }
        int skin = timeReachedDateEventBean.getSkin();
        if (Assets.instance.isExAssetsLoaded()) {
            FileHandle assetPackagePath = Assets.instance.getAssetPackagePath(0);
            FileHandle fileHandle = assetPackagePath.child("standalone_animations/special_events/special_event_start_btn_decoration_" + skin + ".skel");
            if (fileHandle.exists()) {
                DynamicLoadedAnimation animation = new DynamicLoadedAnimation(assetManager,fileHandle.path());
                btnPlay.addActor(animation);
                // For skin 7 the decoration goes to child index 0 so it draws beneath the play
                // button's other children.
                if (skin == 7) {
                    animation.setZIndex(0);
                }
                animation.setPosition(btnPlay.getWidth() / 2, btnPlay.getHeight() / 2);
                animation.setAnimation("animation", true);
            }
            FileHandle animationPath = assetPackagePath.child("standalone_animations/special_events/special_event_home_flow_" + skin + ".skel");
            if (animationPath.exists()) {
                DynamicLoadedAnimation animation = new DynamicLoadedAnimation(assetManager,animationPath.path());
                Actor bgActor = group.findActor("bg");
                animation.setPosition(group.getWidth() / 2, group.getHeight() / 2);
                // Inserted right after "bg" so it draws above the background but under everything
                // added later.
                group.addActorAfter(bgActor, animation);
                animation.setAnimation("animation2", true);
            }
        }
    }


    /**
     * Chooses the background in order: low-spec image; event image from internal files; event
     * image from the external package; otherwise the image for the last used plane. The first two
     * cases stop plane-based updates.
     */
    protected void setupBg(Group group) {
        Image image = group.findActor("bg");
        image.setSize(Configuration.adjustScreenWidth,Configuration.adjustScreenHeight);
        // Fill scaling covers the resized screen-sized image, cropping rather than leaving bars.
        image.setScaling(Scaling.fill);// 会进行拉伸,所以设置fill
        if (Configuration.poor) {
            bgTexture = new Texture(Gdx.files.internal("image/single/menu_new_bg_small.webp"));
            shouldUpdateBg =false;
        } else {
            SpecialEventBean eventBean = SpecialEventManager.getInstance().getTimeReachedDateEventBean();
            if (eventBean != null) {
                int skin = eventBean.getSkin();
                FileHandle path = Gdx.files.internal("image/single/special_event_home_bg_"+skin+".webp");
                if(path.exists()){
                    bgTexture = new Texture(path);
                    shouldUpdateBg =false;
                }
                if (bgTexture==null&&Assets.instance.isExAssetsLoaded()){
                    FileHandle path1 = Assets.instance.getAssetPackagePath(0);
                    FileHandle fileHandle = path1.child("raw/special_events/special_event_home_bg_"+skin+".webp");
                    if(fileHandle.exists()){
                        bgTexture = new Texture(fileHandle);
                        shouldUpdateBg =false;
                    }
                }
            }
            if (bgTexture==null){
                //确保一开始是显示正确的背景
                shouldUpdateBg = true;
                updateBgByPlaneId();
            }
        }
        image.setDrawable(new TextureRegionDrawable(new TextureRegion(bgTexture)));
    }

    /**
     * Called from the constructor, so it uses only its parameters; low-spec mode gets a no-op
     * manager.
     */
    protected PlaneAniManager createPlaneAniManager(Group group, AssetManager assetManager) {
        if (Configuration.poor) {
            return new DummyPlaneAniManager();
        } else {
            return new RealPlaneAniManager(assetManager, createPlaneAniPlaceholder(group));
        }
    }

    private void addStarsAnimation() {
        if (Configuration.poor) {
            return;
        }
        // Inserted directly after "bg", so it draws above the background and below the plane
        // placeholder added earlier.
        DynamicLoadedAnimation animation = new DynamicLoadedAnimation(assetManager,"standalone_animations/home/liuxing.skel");
        animation.setAnimation("animation", true);
        animation.setPosition(Configuration.adjustScreenWidth / 2, Configuration.adjustScreenHeight / 2);
        Actor bgActor = group.findActor("bg");
        bgActor.getParent().addActorAfter(bgActor, animation);
    }

    /**
     * Empty holder centered on the screen and directly after "bg"; the plane animation manager
     * adds its animation here.
     */
    private Group createPlaneAniPlaceholder(Group group) {
        Actor bgActor = group.findActor("bg");
        Group result = new Group();
        bgActor.getParent().addActorAfter(bgActor, result);
        result.setPosition(Configuration.adjustScreenWidth / 2, Configuration.adjustScreenHeight / 2);
        return result;
    }

    private SaleItem createSaleItem(Group actor) {
        return new SaleItem(actor);
    }

    /**
     * Repositions the groups first, then picks the static item for low-spec mode or the animated
     * one otherwise.
     */
    private SupplyDepotItem createSupplyDepotItem(Group depotGp, Group actor) {
        initDepotGroupPos(depotGp,actor);
        return Configuration.poor
                ? new SupplyDepotItem(depotGp, actor)
                : new AniSupplyDepotItem(depotGp, actor);
    }

    /**
     * Clamps the depot so its shifted center does not rise above the spin button's shifted Y; e.g.
     * depot center 900 with 100 extra height gives baseY 950, spin Y 800 gives highY 900, so the
     * depot center becomes 850 and the tip and sale groups also move down 50.
     */
    private void initDepotGroupPos(Group depotGp, Group actor) {
        Actor specialSaleGp = group.findActor("btn_special_sale_group");
        float depotY = depotGp.getY(Align.center);
        float tipY = actor.getY();
        float saleY = specialSaleGp.getY();
        // Center-layer children move by half the extra height, top-layer children by all of it,
        // hence the different shifts.
        float baseY = depotY + (Configuration.adjustScreenHeight - Constant.BASE_HEIGHT) / 2;
        float highY = btnSpinGroupInitY + (Configuration.adjustScreenHeight - Constant.BASE_HEIGHT);
        //如果超过顶部 降到顶部
        if (baseY>highY){
            float limmitY = highY - (Configuration.adjustScreenHeight - Constant.BASE_HEIGHT) / 2;
            //不能超过抽奖按钮高度
            depotGp.setY(limmitY,Align.center);
            actor.setY(tipY + (depotGp.getY(Align.center)-depotY));
            specialSaleGp.setY(saleY + (depotGp.getY(Align.center)-depotY));
        }

    }

    private void addListeners() {
        saleItem.getClickReceiver().addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The sale type is recorded with the sale and analytics managers and passed to
                // SaleDialog through static fields before the dialog is shown.
                showSaleManager.onUserClickedMenuScreenSale(specialSaleType);
                ddnaManager.onUserClickSaleButton(specialSaleType);
                SaleDialog.SALE_TYPE = specialSaleType;
                SaleDialog.userInvoke=true;
                screen.showDialog("cocos/dialogs/saleDialog.json", SaleDialog.class);
            }
        });

        spinItem.getClickReceiver().addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                screen.end(SpinChestScreen.class);
            }
        });

        supplyDepotItem.getClickReceiver().addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onSupplyDepotClicked();
            }
        });

        btnPlay.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // During the guide the play button targets the first normal or first boss level
                // instead of the current one.
                if (guideManager.shouldFocusOnFirstLevel()) {
                    int levelId = Configuration.settingData.difToLevelId(1, 1, GameInfo.LevelType.normal);
                    LevelScreenV2.param = new LevelScreenV2.Param(levelId, false);
                } else if (guideManager.shouldFocusOnFirstBossLevel()) {
                    int levelId = Configuration.settingData.difToLevelId(1, 1, GameInfo.LevelType.boss);
                    LevelScreenV2.param = new LevelScreenV2.Param(levelId, false);
                } else {
                    LevelScreenV2.param = LevelScreenV2.Param.current();
                }

                // LevelScreenV2.param is assigned before leaving so the stage flow starts from the
                // chosen level.
                screen.end(StageScreen.class);
            }
        });

        btnPvp.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GalaxyAttackGame.launcherListener.showToastMessage("Coming soon");
            }
        });

        // Group set touchable so taps on any child reach this listener.
        btnQuestGroup.setTouchable(Touchable.enabled);
        btnQuestGroup.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ddnaManager.onUserClickMissionButton();
                screen.end(MissionScreenV2.class);
            }
        });

        btnVipGroup.setTouchable(Touchable.enabled);
        btnVipGroup.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                screen.end(VipScreen.class);
            }
        });
    }

    /**
     * Refreshes state that changes between visits rather than per frame; the play red dot is
     * always hidden here.
     */
    public void update() {
        updateSpinButton();
        updateSupplyDepot();
        updateQuest();
        updateVip();
        updateEventProgressGroup();
        playRedDot.setVisible(false);
        // The plane manager returns early for an unchanged id, so calling this on every update is
        // cheap.
        planeAniManager.setPlaneId(Configuration.settingData.getLastUsedPlaneId());
        updateBgByPlaneId();
    }

    /**
     * Reloads only when the plane id changed and the background is plane-based; the old texture is
     * disposed first. Ids above 3 use the external package if loaded, otherwise the image for
     * plane 1, e.g. id 5 without the package loads "image/single/menu_bg_plane1.webp". prePlaneId
     * keeps the original id.
     */
    private void updateBgByPlaneId(){
        int lastUsedPlaneId = Configuration.settingData.getLastUsedPlaneId();
        if(lastUsedPlaneId!=prePlaneId&&shouldUpdateBg){
            if (bgTexture!=null){
                bgTexture.dispose();
            }
            prePlaneId = lastUsedPlaneId;
            String bg;
            if (lastUsedPlaneId>3&& Assets.instance.isPackageLoaded(0)){
                bg = "menu_bg_plane"+lastUsedPlaneId+".webp";
                bgTexture = new Texture(Assets.instance.getAssetPackagePath(0).child("raw/homescreen_bg/").child(bg));
            }else {
                if (lastUsedPlaneId>3){
                    lastUsedPlaneId =1;
                }
                bg = "image/single/menu_bg_plane"+lastUsedPlaneId+".webp";
                bgTexture = new Texture(Gdx.files.internal(bg));
            }
            ((Image)group.findActor("bg")).setDrawable(new TextureRegionDrawable(new TextureRegion(bgTexture)));
        }
    }
    private void updateVip() {
        int rewardCount = VIPManager.getInstance().getTotalRewardCount();
        // Red dot shows while any VIP reward is unclaimed.
        btnVipRedDot.setVisible(rewardCount > 0);
    }

    /**
     * With an event open the spin, quest and VIP groups keep their design Y; otherwise all three
     * move by the same offset, e.g. spin at 1000 and normalItemY 1100 moves each up 100.
     */
    protected void updateEventProgressGroup() {
        eventProgressGroup.update();

        float offsetY = eventProgressGroup.isEventOpened() ? 0 : (normalItemY - btnSpinGroupInitY);
        btnSpinGroup.setY(btnSpinGroupInitY + offsetY);
        btnQuestGroup.setY(btnQuestGroupInitY + offsetY);
        btnVipGroup.setY(btnVipGroupInity + offsetY);
    }

    private void updateQuest() {
        questRedDot.setVisible(Configuration.settingData.getUnclaimedMissionsCount() > 0);
    }

    protected void updateSupplyDepot() {
        SupplyDepotManager supplyDepotManager = this.supplyDepotManager;
        supplyDepotItem.setIsLocked(!supplyDepotManager.isUnlocked());
        supplyDepotItem.setIsFull(supplyDepotManager.isFull());

        // Marked visited right after the animation so it plays once per batch of new coins.
        if (supplyDepotManager.hasNewCoins()) {
            supplyDepotItem.showNewCoinsAnimation();
            supplyDepotManager.markNewCoinVisited();
        }
    }

    private void updateSpinButton() {
        // Stored because actSpinCd queries the free-spin state for this type every frame.
        spinType = SpinManager.getInstance().getBigSpinType();
        spinItem.setSpinType(spinType);
    }

    /**
     * Per-frame work; popup timers are pushed after updatePopupItems may have rebuilt the buttons,
     * and the plane manager polls its pending load.
     */
    public void act(float delta) {
        actSpinCd();
        actSales();
        actSupplyDepotTip();
        actPopupStates();
        planeAniManager.act();
    }

    private void resetPopupPosition() {
        layoutItemsManager.updateItemsPosition(itemArray);
    }

    /**
     * Rebuilds if needed, then converts each popup's remaining milliseconds to whole seconds;
     * 90500 ms gives 90, shown as "01:30", and a negative value hides the label.
     */
    private void actPopupStates() {
        updatePopupItems();
        IntSet.IntSetIterator iterator = alivePopupIds.iterator();
        while (iterator.hasNext) {
            int id = iterator.next();
            long second = popupManager.getLeftTime(id) / 1000;
            Item item = popupItemsMap.get(id);
            if (item != null) {
                item.setTime((int) second, second >= 0);
            }
        }
    }

    /**
     * Shows the full tip only while the screen is in its start state, and marks it displayed so it
     * appears once.
     */
    private void actSupplyDepotTip() {
        if (screen.getState() != BaseScreen.ScreenState.start) {
            return;
        }

        if (supplyDepotManager.shouldDisplayFullTip()) {
            supplyDepotItem.showFullTip();
            supplyDepotManager.markFullTipDisplayed();
        }
    }

    /**
     * Visibility and icon change only when the manager's type differs from the last one; -1 hides
     * the button, any other type shows it.
     */
    private void actSales() {
        int saleType = showSaleManager.getMenuScreenSaleIconType();
        if (saleType != specialSaleType) {
            specialSaleType = saleType;
            if (specialSaleType == -1) {
                saleItem.setVisible(false);
            } else {
                saleItem.setVisible(true);
                saleItem.setSaleType(specialSaleType);
            }
        }

        if (specialSaleType != -1) {
            // Red dot marks a sale the user has not opened; the timer uses the same type because
            // saleType now equals specialSaleType.
            saleItem.setRedDotVisible(!showSaleManager.haveSaleVisited(specialSaleType));
            final int second = (int) (saleManager.getRemainingMillisecond(saleType) / 1000);
            saleItem.setTime(second, true);
        }
    }

    /**
     * Fade time and hold time for the supply depot tips, shared by showFullTip and showLockedTip.
     */
    private static final float SUPPLY_DEPOT_TIPS_SHOW_ANIMATION_DURATION = 0.5f;
    private static final float SUPPLY_DEPOT_TIPS_WAIT_DURATION = 2;
    /**
     * While a free spin is ready the red dot shows and the timer is hidden; otherwise the
     * remaining cooldown is truncated to whole seconds.
     */
    private void actSpinCd() {
        SpinManager spinManager = SpinManager.getInstance();

        final boolean isAtFreeCD = spinManager.isFreeSpinAvailable(spinType);
        spinItem.setRedDotVisible(isAtFreeCD);

        if (isAtFreeCD) {
            spinItem.setTime(0, false);
        } else {
            float remainFreeCD = spinManager.getFreeSpinRemainCD(spinType);
            spinItem.setTime((int) remainFreeCD, true);
        }
    }

    private void onSupplyDepotClicked() {
        // The guide is told of every click, locked or not.
        guideManager.onUserClickedSupplyDepotButton();
        if (supplyDepotManager.isUnlocked()) {
            ddnaManager.onUserClickSupplyDepot();
            showSupplyDepotDialog();
        } else {
            showLockedTip();
        }
    }

    /**
     * Shows the locked tip and a full-screen receiver; both are removed after the hold time or by
     * any tap, whichever comes first.
     */
    private void showLockedTip() {
        supplyDepotItem.setLockedTipVisible(true);
        adapter.startFullScreenClickReceiver(new LClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onFullScreenClickReceiverClicked();
            }
        });

        Group supplyDepotGroup = supplyDepotItem.getGroup();
        // Clears a pending hide from an earlier click so the tip always stays the full hold time.
        supplyDepotGroup.clearActions();
        supplyDepotGroup.addAction(sequence(
                delay(SUPPLY_DEPOT_TIPS_WAIT_DURATION),
                run(() -> {
                    adapter.stopFullScreenClickReceiver();
                    supplyDepotItem.setLockedTipVisible(false);
                })
        ));
    }

    public void showSupplyDepotDialog() {
        screen.showDialog("cocos/dialogs/supplyDepotDialog.json", SupplyDepotDialog.class);
    }

    /**
     * A tap anywhere cancels the delayed hide and hides the tip immediately.
     */
    public void onFullScreenClickReceiverClicked() {
        supplyDepotItem.getGroup().clearActions();
        adapter.stopFullScreenClickReceiver();
        supplyDepotItem.setLockedTipVisible(false);
    }

    public Actor getAttackActor() {
        return btnPlay;
    }

    public Actor getSupplyDepotIconActor() {
        // The whole depot group acts as the click target.
        return supplyDepotItem.getClickReceiver();
    }

    /**
     * Opens the event screen for the given id, telling it to return to the home view afterwards.
     */
    @Override
    public void gotoEventScreen(int eventId) {
        SpecialEventScreen.eventId=eventId;
        SpecialEventScreen.returnScreen = new SpecialEventScreen.ReturnHome(HomeScreen.InitParam.home());
        screen.end(SpecialEventScreen.class);
    }

    /**
     * Pulses from scale 1 to 1.1 and back, one second each way, repeating forever (count -1).
     */
    private static void addItemScaleAnimation(Actor actor) {
        actor.addAction(Actions.repeat(-1, Actions.sequence(
                Actions.scaleTo(1.1f, 1.1f, 1, Interpolation.smooth),
                Actions.scaleTo(1, 1, 1, Interpolation.smooth))));
    }

    /**
     * Supply depot button with its full badge, lock icon and the locked and full tips, which live
     * in a separate tip group.
     */
    private static class SupplyDepotItem {
        private final Actor icon;
        private final Actor fullIndicator;
        private final Actor lockedIcon;
        private final Group lockedTip;
        private final Group group;
        private final Actor fullTip;

        SupplyDepotItem(Group group, Group tipGroup) {
            this.fullIndicator = group.findActor("full");
            fullTip=tipGroup.findActor("full_tip");
            lockedTip=(Group) tipGroup.findActor("locked_tip");
            this.lockedIcon = group.findActor("lock");
            this.icon = CocosUtil.findActor(group, "icon", Touchable.enabled);
            this.group = group;
            addFullAnimation();
            addItemScaleAnimation(icon);
        }

        private void addFullAnimation() {
            // One shake lasts 0.5 s (0.05 + four 0.1 steps + 0.05), then pauses 3 s before
            // repeating.
            fullIndicator.addAction(repeat(-1, Actions.sequence(
                    rotateTo(10, 0.05f, Interpolation.pow2Out),
                    rotateTo(-10, 0.1f, Interpolation.pow2Out),
                    rotateTo(5, 0.1f, Interpolation.pow2Out),
                    rotateTo(-5, 0.1f, Interpolation.pow2Out),
                    rotateTo(2, 0.1f, Interpolation.pow2Out),
                    rotateTo(0, 0.05f, Interpolation.pow2Out),
                    delay(3))
            ));
        }

        public void setIsLocked(boolean isLocked) {
            lockedIcon.setVisible(isLocked);
        }

        public void setIsFull(boolean isFull) {
            fullIndicator.setVisible(isFull);
        }

        /**
         * Runs from alpha 0: fade in 0.5 s, hold 2 s, fade out 0.5 s, then hide, 3 s in total;
         * earlier actions are cleared so the tip restarts cleanly.
         */
        public void showFullTip() {
            fullTip.setVisible(true);
            fullTip.clearActions();
            fullTip.addAction(sequence(
                    alpha(0),
                    alpha(1, SUPPLY_DEPOT_TIPS_SHOW_ANIMATION_DURATION),
                    delay(SUPPLY_DEPOT_TIPS_WAIT_DURATION),
                    alpha(0, SUPPLY_DEPOT_TIPS_SHOW_ANIMATION_DURATION),
                    Actions.hide()
            ));
        }

        public Actor getClickReceiver() {
            return group;
        }

        public void setUnlockLevel(int unlockLevel) {
            Label label = lockedTip.findActor("supply_depot_locked_tip_font");
            label.setText("UNLOCK AT STAGE " + unlockLevel);
        }

        public void setLockedTipVisible(boolean isVisible) {
            lockedTip.setVisible(isVisible);
        }

        public Group getGroup() {
            return group;
        }

        /**
         * No effect here; AniSupplyDepotItem overrides it to play its coin animation.
         */
        public void showNewCoinsAnimation() {
        }
    }

    /**
     * Spin button; it keeps the default priority 0 because it is not passed to the layout.
     */
    static class SpinItem extends Item {

        SpinItem(Group group) {
            super(group);
        }

        /**
         * Type 0 shows the normal spin icon and type 1 the super spin icon; other values leave the
         * icon unchanged.
         */
        void setSpinType(int type) {
            switch (type) {
                case 0:
                    ZGame.instance.changeDrawable(this.getIcon(), Assets.instance.ui.findRegion("home_view_spin_icon"));
                    break;
                case 1:
                    ZGame.instance.changeDrawable(this.getIcon(), Assets.instance.ui.findRegion("home_view_super_spin_icon"));
                    break;
            }
        }
    }

    /**
     * The drawables are built when the item is created, so the UI atlas must already be loaded.
     */
    static class SaleItem extends Item {
        private final TextureRegionDrawable specialSaleDrawable = new TextureRegionDrawable(Assets.instance.ui.findRegion("home_view_special_sale"));
        private final TextureRegionDrawable starterPackDrawable = new TextureRegionDrawable(Assets.instance.ui.findRegion("home_view_starter_pack"));

        SaleItem(Group group) {
            super(group, PRIORITY_SPECIAL_SALE);
        }

        /**
         * Type 1 shows the special sale image and every other type the starter pack; the icon is
         * resized to the new image while its center is kept fixed.
         */
        public void setSaleType(int type) {
            Image icon = getIcon();
            TextureRegionDrawable drawable = (type == 1) ? specialSaleDrawable : starterPackDrawable;
            icon.setDrawable(drawable);
            float oldCenterX = icon.getX(Align.center);
            float oldCenterY = icon.getY(Align.center);
            icon.setSize(drawable.getMinWidth(), drawable.getMinHeight());
            icon.setOrigin(Align.center);
            icon.setPosition(oldCenterX, oldCenterY, Align.center);
        }
    }

    /**
     * Wraps a button group with children named "icon", "red_dot", "time_label" and an optional
     * "ani_placeholder"; only the icon receives touches.
     */
    static class Item {
        private static final int ONE_MINUTE_DURATION = 60;
        private static final int ONE_HOUR_DURATION = 60 * 60;
        private static final int ONE_DAY_DURATION = 60 * 60 * 24;

        private final Group group;
        private final Image icon;
        private final Group redDot;
        private final Label timeText;
        private BaseAnimation borderAnimation;
        /**
         * Last shown seconds; -1 ensures the first visible setTime always formats text.
         */
        private int time = -1;
        private int priority;

        Item(Group group) {
            this.group = group;
            icon = group.findActor("icon");
            redDot = group.findActor("red_dot");
            timeText = group.findActor("time_label");
            group.setTouchable(Touchable.childrenOnly);
            icon.setTouchable(Touchable.enabled);
            addAnimation(group.findActor("ani_placeholder"));
        }

        Item(Group group, int priority) {
            this(group);
            this.priority = priority;
        }

        /**
         * Adds the pulse and a looping border animation after the placeholder, skipped when there
         * is no placeholder or in low-spec mode.
         */
        public void addAnimation(Actor placeholder) {
            if (placeholder == null) {
                return;
            }

            if (Configuration.poor) {
                return;
            }

            addItemScaleAnimation(icon);
            borderAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/jinbidui.json", SkeletonData.class));
            borderAnimation.setPosition(placeholder.getX(), placeholder.getY());
            placeholder.getParent().addActorAfter(placeholder, borderAnimation);
            borderAnimation.setAnimation(0, "animation", true);
        }

        public Image getIcon() {
            return icon;
        }

        public Actor getClickReceiver() {
            return group;
        }

        /**
         * Reformats only when a visible value changes. 93784 s gives "1D2H", 3725 s gives "1H2M",
         * and 75 s gives "01:15".
         */
        public void setTime(int sec, boolean show) {
            timeText.setVisible(show);
            if (show) {
                if (sec == time) {
                    return;
                }

                time = sec;
                if (sec >= ONE_DAY_DURATION) {
                    int day = sec / ONE_DAY_DURATION;
                    int hour = (sec % ONE_DAY_DURATION) / ONE_HOUR_DURATION;
                    timeText.setText(String.format(Locale.US, "%dD%dH", day, hour));
                } else if (sec >= ONE_HOUR_DURATION) {
                    int hour = sec / ONE_HOUR_DURATION;
                    int minute = (sec % ONE_HOUR_DURATION) / ONE_MINUTE_DURATION;
                    timeText.setText(String.format(Locale.US, "%dH%dM", hour, minute));
                } else {
                    int minute = sec / ONE_MINUTE_DURATION;
                    int second = sec % ONE_MINUTE_DURATION;
                    timeText.setText(String.format(Locale.US, "%02d:%02d", minute, second));
                }
            }
        }

        /**
         * Guarded because the red dot child is optional in the group.
         */
        public void setRedDotVisible(boolean visible) {
            if (redDot != null) {
                redDot.setVisible(visible);
            }
        }

        public void setVisible(boolean visible) {
            group.setVisible(visible);
        }

        /**
         * Positions by the group's center rather than its corner.
         */
        public void setY(float y) {
            group.setY(y, Align.center);
        }

        public float getY() {
            return group.getY(Align.center);
        }

        public boolean isVisible() {
            return group.isVisible();
        }

    }

    /**
     * Places side buttons in two columns below the depot: the left at the depot's X, the right one
     * template-spacing further over, with a fixed vertical step.
     */
    private static class LayoutItemsManager {
        private final int DEFAULT_LEFT = 4;
        private final int DEFAULT_RIGHT = 5;
        private final int REAL_LEFT_COUNT;
        private final int REAL_RIGHT_COUNT;
        private final float depotY;
        private final float depotX;
        private final float distanceY;
        private final float distanceX;
        private final float itemHeight;
        private final Actor spinGp;
        private final float pvpBottomY;

        public LayoutItemsManager(Actor depotActor,Actor saleActor, Actor holidayActor, Actor spinActor,float pvpBottomY) {
            this.depotY = depotActor.getY(Align.center);
            this.depotX = depotActor.getX(Align.center);
            // Horizontal step is the holiday template's offset from the depot; vertical step is
            // the depot-to-sale distance.
            this.distanceX = holidayActor.getX(Align.center)-depotActor.getX(Align.center);
            this.distanceY = depotActor.getY(Align.center)-saleActor.getY(Align.center);
            this.itemHeight = depotActor.getHeight();
            this.spinGp = spinActor;
            this.pvpBottomY = pvpBottomY;
            //判断最底下按钮位置超出pvp按钮
            if (depotY+itemHeight/2+(Configuration.adjustScreenHeight - Constant.BASE_HEIGHT)/2-4*distanceY<pvpBottomY){
                REAL_LEFT_COUNT=3;
                REAL_RIGHT_COUNT=4;
            }else {
                REAL_LEFT_COUNT=DEFAULT_LEFT;
                REAL_RIGHT_COUNT=DEFAULT_RIGHT;
            }
        }

        /**
         * Sorts by priority, fills the left column first, then the right, and hides anything past
         * the capacity. If the spin group's shifted Y lies below the depot's top edge, the right
         * column loses a slot and starts one step lower.
         */
        private void updateItemsPosition(Array<Item> aliveItems) {
            sortPopupAndSaleItem(aliveItems);
            float spinBottomY = spinGp.getY()+(Configuration.adjustScreenHeight - Constant.BASE_HEIGHT)/2;
            int leftCount = REAL_LEFT_COUNT;
            int rightCount = REAL_RIGHT_COUNT;
            if (spinBottomY<depotY+itemHeight/2){
                rightCount--;
            }
            Gdx.app.log("home button", "count_"+leftCount+"======"+rightCount);
            int maxShowCount = Math.min(aliveItems.size, leftCount + rightCount);

            for (int i = 0; i < aliveItems.size; i++) {
                Item item = aliveItems.get(i);
                float x = depotX;
                if (i >= leftCount) {
                    x += distanceX;
                }
                item.group.setX(x, Align.center);
                float y = depotY;
                // With 4 left and 5 right slots, items 0–3 sit one to four steps below the depot,
                // item 4 sits level with the depot in the right column, items 5–8 below it, and
                // item 9 onward is hidden.
                if (i >= maxShowCount) {
                    item.group.setVisible(false);
                } else {
                    if (i < leftCount) {
                        y = depotY - distanceY * (i + 1);
                        item.group.setY(y, Align.center);
                    }
                    else{
                        if (spinBottomY<depotY+itemHeight/2){
                            y = depotY-distanceY*(i-leftCount+1);
                        }else {
                            y = depotY - distanceY * (i - leftCount);
                        }
                        item.group.setY(y, Align.center);
                    }
                }

            }
        }

        /**
         * 按优先级升序排序
         */
        private void sortPopupAndSaleItem(Array<Item> aliveItems) {
            // Ascending priority puts the sale button (1) before popups without a plane (2) and
            // with a plane (3).
            aliveItems.sort((o1, o2) -> o1.priority - o2.priority);
        }
    }

    /**
     * Loads the plane animation asynchronously: setPlaneId unloads the previous asset and queues
     * the new one, and act polls each frame to build the animation once the asset is loaded.
     */
    private static class RealPlaneAniManager implements PlaneAniManager {
        private final AssetManager assetManager;
        private final Group parent;
        private BaseAnimation baseAnimation=null;
        private int planeId;
        private String currentPlaneAniName;

        public RealPlaneAniManager(AssetManager assetManager, Group parent) {
            this.parent = parent;
            this.assetManager = assetManager;
            planeId = -1;
            currentPlaneAniName = null;
        }

        @Override
        public void setPlaneId(int planeId) {
            // Same id returns early, so the animation is not reloaded.
            if (this.planeId == planeId) {
                return;
            }
            if (currentPlaneAniName != null) {
                assetManager.unload(currentPlaneAniName);
            }
            if(baseAnimation!=null){
                baseAnimation.remove();
                baseAnimation = null;
            }
            // Ids above 3 need external package 0; without it the id is reset to -1 so a later
            // call with the same id retries.
            if (planeId>3&& !Assets.instance.isPackageLoaded(0)){
                //代表下载未完成没有资源,等待下载完成 重新进入首页刷新
                currentPlaneAniName = null;
                this.planeId = -1;
                return;
            }
            this.planeId = planeId;
            currentPlaneAniName = getPlaneAniName(planeId);
            assetManager.load(currentPlaneAniName, SkeletonData.class);
        }

        @Override
        public void act() {
            // Builds the animation only once per load, when a name is pending and none exists yet;
            // act does not drive loading itself, it only checks isLoaded.
            if (currentPlaneAniName != null
                    &&baseAnimation==null
                    && assetManager.isLoaded(currentPlaneAniName)) {
                SkeletonData data = assetManager.get(currentPlaneAniName, SkeletonData.class);
                baseAnimation = new BaseAnimation(data);
                baseAnimation.setAnimation(0,"show",true);
                parent.addActor(baseAnimation);
            }
        }

        /**
         * Ids up to 3 map to internal paths; higher ids resolve inside the external package.
         */
        private String getPlaneAniName(int planeId) {
            String aniName;
            if (planeId<=3){
                aniName="standalone_animations/home_planes/"+ planeId+".skel";
            }else {
                FileHandle assetPackagePath = Assets.instance.getAssetPackagePath(0);
                FileHandle fileHandle = assetPackagePath.child("standalone_animations/home_planes/" + planeId+".skel");
                aniName = fileHandle.path();
            }
            return aniName;
        }
    }

    /**
     * Animated depot button that replaces the icon actor with a glowing animation and adds a
     * border animation.
     */
    private static class AniSupplyDepotItem extends SupplyDepotItem {
        private BaseAnimation borderAnimation;
        private final BaseAnimation animation;

        AniSupplyDepotItem(Group group, Group tipGroup) {
            super(group, tipGroup);

            Actor iconActor = group.findActor("icon");
            animation = new BaseAnimation(Assets.instance.assetManager.get("animations/glow_pig.json", SkeletonData.class));
            ZGame.instance.changeToAnimation(iconActor, animation, "animation", Align.center);
            addItemScaleAnimation(animation);
            addBorderAnimation(group.findActor("ani_placeholder"));
        }

        private void addBorderAnimation(Actor placeholder) {
            borderAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/jinbidui.json", SkeletonData.class));
            borderAnimation.setPosition(placeholder.getX(), placeholder.getY());
            placeholder.getParent().addActorAfter(placeholder, borderAnimation);
            borderAnimation.setAnimation(0, "animation", true);
        }

        @Override
        public void showNewCoinsAnimation() {
            super.showNewCoinsAnimation();
            // Plays the coin animation once, then queues the idle loop to follow with no delay.
            animation.setAnimation(0, "animation3", false);
            animation.addAnimation(0, "animation", true, 0);
        }
    }

    /**
     * Used in low-spec mode so update and act can call the plane manager unconditionally.
     */
    private static class DummyPlaneAniManager implements PlaneAniManager {
        @Override
        public void setPlaneId(int planeId) {

        }

        @Override
        public void act() {

        }
    }

    public interface PlaneAniManager {
        void setPlaneId(int planeId);

        void act();
    }

    /**
     * Supplied by the owner to show and remove a full-screen click receiver while the locked tip
     * is visible.
     */
    public interface Adapter {
        void startFullScreenClickReceiver(LClickListener listener);

        void stopFullScreenClickReceiver();
    }

    /**
     * Clears the image drawables before disposing their textures so nothing keeps drawing a
     * released texture.
     */
    public void dispose() {
        Image bgImage = group.findActor("bg");
        bgImage.setDrawable(null);
        Image colorBgImage = group.findActor("event_color_bound");
        colorBgImage.setDrawable(null);
        if (bgTexture!=null){
            bgTexture.dispose();
        }
        if (eventTexture!=null){
            eventTexture.dispose();
        }
    }
}
