/*
 * Builds and runs the main hub screen. It puts the home, upgrade and market views side by side in
 * one horizontal paged scroll pane, with a bottom tab bar and a top resource bar kept in step with
 * the pane. Page numbers are mapped to scroll-pane indices by subtracting
 * CURRENT_PAGE_START_INDEX. When a page settles, the views that were left are told they exited and
 * popup sales are requested for the new page. On entry, a chain of dialogs is opened one at a
 * time, each starting the next from its close listener. Purchase, video and recharge callbacks are
 * forwarded to the loaded views.
 */
package com.brivolix.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntSet;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.PendingAction;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.dialogs.BuyEnergyDialog;
import com.brivolix.dialogs.DailyRewardDialog;
import com.brivolix.dialogs.ExitDialog;
import com.brivolix.dialogs.FacebookLikeDialog;
import com.brivolix.dialogs.MenuDialog;
import com.brivolix.dialogs.PopupSaleDialog;
import com.brivolix.dialogs.PropConvertDialog;
import com.brivolix.dialogs.ReleaseNotesDialog;
import com.brivolix.dialogs.ShopDialog;
import com.brivolix.dialogs.SpecialEventDialog;
import com.brivolix.dialogs.VipUpDialog;
import com.brivolix.home.HomeView;
import com.brivolix.home.MarketView;
import com.brivolix.home.SpecialEventListView;
import com.brivolix.home.UpgradeView;
import com.brivolix.home.widgets.TopResourceManager;
import com.brivolix.managers.ChestManager;
import com.brivolix.managers.CoinAdManager;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.DailyLevelManager;
import com.brivolix.managers.FacebookLikeManager;
import com.brivolix.managers.GuideManager;
import com.brivolix.managers.HelpShiftMessageManager;
import com.brivolix.managers.NotificationManager;
import com.brivolix.managers.PropConvertManager;
import com.brivolix.managers.ShowSaleManager;
import com.brivolix.managers.SoundManager;
import com.brivolix.managers.SpecialEventManager;
import com.brivolix.managers.VIPManager;
import com.brivolix.managers.popups.PopupManager;
import com.brivolix.mvps.popupSale.SequenceOpenDialogUtil;
import com.brivolix.utils.EnsurePackage;
import com.brivolix.utils.LayerUtils;
import com.brivolix.utils.PagedScrollPane;
import com.brivolix.utils.PurchaseFlowHelper;
import com.brivolix.utils.RedDotHelper;
import com.brivolix.utils.listeners.LClickListener;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;
import com.brivolix.widgets.ClipGroup;
import com.brivolix.widgets.home.HomeBottomBar;

import org.freyja.libgdx.cocostudio.ui.parser.group.CCScene;
import com.brivolix.utils.CocosUtil;

/**
 * Acts as the adapter for its own child views and for the purchase helper, so those views call
 * back into this screen for dialogs, purchases, delayed runnables and the full-screen click
 * receiver.
 */
public class HomeScreen extends BaseScreen implements HomeView.Adapter, PurchaseFlowHelper.Adapter, MarketView.Adapter, UpgradeView.Adapter, TopResourceManager.Adapter {

    /**
     * Logical page numbers start at 1 for the special event page; scroll-pane indices are derived
     * from them through pageToScrollPanePage.
     */
    public static final int TOTAL_PAGE = 5;
    private static final int PAGE_SPECIAL_EVENT = 1;
    public static final int PAGE_HOME = 2;
    public static final int PAGE_UPGRADE = 3;
    public static final int PAGE_MARKET=4;

    /**
     * Logical page number of the first page in the scroll pane, so home (2) maps to pane index 0,
     * upgrade (3) to 1 and market (4) to 2.
     */
    private static final int CURRENT_PAGE_START_INDEX = 2;
    /**
     * Number of pages in the pane when the event page is left out; updateBottomBar and createPages
     * both size against this count.
     */
    private static final int CURRENT_ENABLED_PAGES = 3;


    private Group specialEventGroup;
	private Group marketGroup;
    private Group homeGroup;
    private Group upgradeGroup;
    private Actor clanLayer;
    private Actor objectLayer;
    private Actor clickReceiver;
    private Group settingRedDot;

    private HomeView homeView;
    private UpgradeView upgradeView;
    private SpecialEventListView specialEventView;
    private MarketView marketView;
    private HomeBottomBar bottomBar;
    private PagedScrollPane scrollPane;
    private TextureRegionDrawable splitLine;
    private TopResourceManager topResourcesManager;

    /**
     * Logical page number (not the scroll-pane index) of the page the bottom bar and top bar
     * currently show.
     */
    private int currentPage;

    private final PurchaseFlowHelper purchaseFlowHelper;
    private final GuideManager guideManager;
    /**
     * Set to true in the constructor, so createPages leaves out the special event page and
     * specialEventView stays null.
     */
    private final boolean isUseNewEventStage;

    /**
     * Says which page the screen opens on and, optionally, where the upgrade or market view should
     * start; null sub-parameters leave those views at their defaults.
     */
    public static class InitParam {
        public final int page;
        public final UpgradeView.InitParam upgradeParam;
        public final MarketView.InitParam marketParam;

        InitParam(int page, UpgradeView.InitParam upgradeParam, MarketView.InitParam marketParam) {
            this.page = page;
            this.upgradeParam = upgradeParam;
            this.marketParam = marketParam;
        }

        public static InitParam home() {
            return new InitParam(PAGE_HOME, null, null);
        }

        public static InitParam upgrade() {
            return new InitParam(PAGE_UPGRADE, null, null);
        }

        public static InitParam upgrade(int page, int index) {
            return new InitParam(PAGE_UPGRADE, new UpgradeView.InitParam(page, index), null);
        }

        public static InitParam specialEvent() {
            return new InitParam(PAGE_SPECIAL_EVENT, null, null);
        }

        public static InitParam upgrade(int page, int index, int skinId) {
            return new InitParam(PAGE_UPGRADE, new UpgradeView.InitParam(page, index, skinId), null);
        }

        public static InitParam market() {
            return new InitParam(PAGE_MARKET,null,null);
        }

        public static InitParam market(int page) {
            return new InitParam(PAGE_MARKET,null,new MarketView.InitParam(page));
        }
        public static InitParam market(int page,int extra) {
            return new InitParam(PAGE_MARKET,null,new MarketView.InitParam(page,extra));
        }
    }

    /**
     * Set by a caller before the screen is built; the constructor consumes it once and clears it,
     * so a later HomeScreen with no new value opens on home.
     */
    public static InitParam initParam;

    private InitParam mInitParam;

    /**
     * One-shot flag set by setHomeInvokeDialog; the next time the home page settles it reruns the
     * entry popups and the dialog chain, then resets.
     */
    private boolean homeSettledInvokeDialog = false;

    public HomeScreen(final GalaxyAttackGame game) {
        super(game);
        TAG = "home";
        purchaseFlowHelper = new PurchaseFlowHelper(this);
        // Reads the shared static and resets it straight away so the value applies to this
        // instance only.
        mInitParam = initParam != null ? initParam : InitParam.home();
        initParam = null;
        guideManager = GuideManager.getInstance();
        isUseNewEventStage=true;
    }

    /**
     * Order matters: the bottom bar must exist before setCurrentPage uses it, the pages and scroll
     * pane must exist before the first scroll, and the dialog checks need currentPage already set.
     */
    @Override
    public void show() {
        super.show();
        DailyLevelManager.getInstance().tryRefresh();
        // Both locked layers start hidden and hide again on any tap; onBottomBarClicked shows them
        // for five seconds.
        clanLayer = CocosUtil.findActor(scene, "clan_locked_layer", Touchable.enabled);
        clanLayer.setVisible(false);
        clanLayer.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                clanLayer.setVisible(false);
            }
        });
        objectLayer = CocosUtil.findActor(scene, "objects_locked_layer", Touchable.enabled);
        objectLayer.setVisible(false);
        objectLayer.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                objectLayer.setVisible(false);
            }
        });
        topResourcesManager = new TopResourceManager((Group) scene.findActor("top_bar"), this);
        splitLine = new TextureRegionDrawable(Assets.instance.ui.findRegion("home_screen_split_line"));
        createBottomBar();
        createPages();
        // upgrade view may be not loaded at first launch.
        if (mInitParam.page == PAGE_UPGRADE && upgradeView == null) {
            mInitParam = InitParam.home();
        }
        // The page fallback above runs before this call, so a request for the upgrade page while
        // its assets are not loaded opens home instead of the empty placeholder.
        createFullScreenClickReceiver();
        // Jumps straight to the starting page with no bar animation; scroll is true because the
        // pane has not moved yet.
        setCurrentPage(mInitParam.page, false, true);
        notifyPopupHomeScreenEntered();
        checkDialogs();
    }

    /**
     * Entry popups are reported only when the screen actually opens on home; other start pages
     * skip this until setHomeInvokeDialog asks for it later.
     */
    private void notifyPopupHomeScreenEntered() {
        if (currentPage == HomeScreen.PAGE_HOME) {
            PopupManager.getInstance().onHomeScreenStarted();
        }
    }

    /**
     * The red dot group found here is read every frame by actRedDots, so init must have run before
     * the first render.
     */
    private void setupRedDots() {
        Group setting = (Group) scene.findActor("setting_red_dot");
        RedDotHelper.setupSmallRedDotAnimation(setting);
        settingRedDot = setting;
    }

    @Override
    protected void start() {
        super.start();
        // Guides for the home screen start only when home is the visible page.
        if (currentPage == PAGE_HOME) {
            guideManager.onEnterHomeScreen(this, true);
        }
    }

    private void checkDialogs() {
        // The whole dialog chain is skipped while a guide is pending or when another page is
        // showing.
        if (!guideManager.anyPendingGuideInHomeScreen() && currentPage == PAGE_HOME) {
            showReleaseDialog();
            showFacebookLikeDialog();
        }
    }

    private void showFacebookLikeDialog() {
        if (currentPage != PAGE_HOME) {
            Gdx.app.log("FacebookLikeManager", "not home page");
            return;
        }

        // No like dialog right after loading; that case is left to the loading-only special event
        // dialog at the end of the chain.
        Class last = game.getLastScreen();
        if (last == LoadScreen.class) {
            Gdx.app.log("FacebookLikeManager", "from Load screen");
            return;
        }

        boolean shouldShow = FacebookLikeManager.getInstance().shouldShowFacebookDialog();
        if (!shouldShow) return;

        boolean available = GalaxyAttackGame.launcherListener.isNetworkAvailable();
        if (!available) {
            Gdx.app.log("FacebookLikeManager", "network not available");
            return;
        }
        showDialog("cocos/dialogs/facebookLikeDialog.json", FacebookLikeDialog.class);
    }

    /**
     * First link of the entry chain: release notes, chip, crystal and pack conversion, daily
     * reward, popup sales, VIP upgrade, then the special event dialog. Each step either opens its
     * dialog and sets the next step as its listener, or calls the next step directly when there is
     * nothing to show.
     */
    private void showReleaseDialog() {
        boolean shouldShow = ReleaseNotesDialog.shouldShow();
        if (shouldShow) {
            ReleaseNotesDialog.listener = this::showChipConvertedDialog;
            showDialog("cocos/dialogs/releaseNotesDialog.json", ReleaseNotesDialog.class);
        } else {
            showChipConvertedDialog();
        }
    }

    private void showChipConvertedDialog() {
        // A null result means there is nothing to report, and the chain moves straight on to the
        // crystal step.
        PropConvertManager.ConvertResult r = PropConvertManager.getInstance().getChipResult();
        if (r != null) {
            // The dialog reads its data from static fields, so they are set just before each
            // showDialog; the three conversion steps reuse the same dialog layout with a different
            // message and listener.
            PropConvertDialog.convertResult = r;
            PropConvertDialog.message = "Dear Captain\n" +
                    "In this new version, chips are promoted to ship pieces, below is the record of your resource conversion.";
            PropConvertDialog.listener = this::showDiamondConvertedDialog;
            showDialog("cocos/dialogs/chipConvertedDialog.json", PropConvertDialog.class);
        } else {
            showDiamondConvertedDialog();
        }
    }

    private void showDiamondConvertedDialog() {
        PropConvertManager.ConvertResult r = PropConvertManager.getInstance().getDiamondResult();
        if (r != null) {
            PropConvertDialog.convertResult = r;
            PropConvertDialog.message = "Dear Captain\n" +
                    "The value of the crystals is now 1/10 of the original. Therefore, we " +
                    "have made the number of crystals you have ten times the original in this version.";
            PropConvertDialog.listener = this::showPackConvertedDialog;
            showDialog("cocos/dialogs/chipConvertedDialog.json", PropConvertDialog.class);
        } else {
            showPackConvertedDialog();
        }
    }

    private void showPackConvertedDialog() {
        PropConvertManager.ConvertResult r = PropConvertManager.getInstance().getPackResult();
        if (r != null) {
            PropConvertDialog.convertResult = r;
            PropConvertDialog.message = "Dear Captain\n" +
                    "We have added a first pass bonus in the new version. Since you " +
                    "have already passed these levels before, this is a compensation reward for you.";
            PropConvertDialog.listener = this::showNewVersionDialog;
            showDialog("cocos/dialogs/chipConvertedDialog.json", PropConvertDialog.class);
        } else {
            showNewVersionDialog();
        }
    }

    /**
     * Only forwards to the daily reward step.
     */
    private void showNewVersionDialog() {
        showDailyRewardDialog();
    }

    private void showDailyRewardDialog() {
        // The daily reward flag is also what lights the settings red dot in actRedDots.
        if (Configuration.settingData.isDailyReward()) {
            // The close button is hidden here, so the chain continues through the dialog's
            // listener.
            DailyRewardDialog.showClose = false;
            DailyRewardDialog.listener = this::showPopupDialogs;
            showDialog("cocos/dialogs/dailyRewardDialog.json", DailyRewardDialog.class);
        } else {
            showPopupDialogs();
        }
    }

    private void showPopupDialogs() {
        IntArray requests = PopupManager.getInstance().onHomeScreenShowDialog();
        Gdx.app.log("PopupManager", "enter HomeScreen " + requests);
        // The VIP step is passed as the listener so it runs after the popup sequence ends.
        showPopupDlg(requests, this::showVipUpDialog);
    }

    private void showVipUpDialog() {
        if (VIPManager.getInstance().shouldShowVIPUpgradeInfo() > 0) {
            VipUpDialog.vipLevel = VIPManager.getInstance().getVIPLevel();
            // No follow-up is registered here, so the special event step is reached only when
            // there is no VIP upgrade to show.
            VipUpDialog.listener = null;
            showDialog("cocos/dialogs/vipUpDialog.json", VipUpDialog.class);
        } else {
            showSpecialEventDialog();
        }
    }

    private void showSpecialEventDialog() {
        // Shown only on the first arrival from the loading screen, never on returns from other
        // screens.
        if (SpecialEventDialog.shouldShow() && game.getLastScreen() == LoadScreen.class) {
            showDialog("cocos/dialogs/specialEventDialog.json", SpecialEventDialog.class);
        }
    }

    @Override
    protected void fadeIn() {
        // Screens other than the loading screen get the normal fade; coming from loading, the
        // loading layout is rebuilt on top and opened like a gate.
        if (game.getLastScreen() != LoadScreen.class) {
            super.fadeIn();
            return;
        }
        SoundManager.getInstance().playLoadingCompletedSE();

        Group open = CCScene.parse(GalaxyAttackGame.getLoadCocoStudioUIEditor(), "cocos/load.json");
        LoadScreen.fitScreen(open);

        Label percentLabel = open.findActor("percent");
        // The copy is shown at its finished state (100% and a full-height bar) so the jump from
        // the real loading screen is not visible.
        percentLabel.setText("100%");
        Actor loadBar = open.findActor("bar");
        loadBar.setHeight(LoadScreen.baseHeight);

        Actor layer = LayerUtils.createLayer(0.4f);
        stage.addActor(layer);
        stage.addActor(open);
        open.setOrigin(Align.center);
        // Fade-in time covers the whole sequence: 1.15 s delay plus 0.5 s gate move, and the outer
        // group's 1.4 s delay plus 0.5 s scale, about 1.9 s.
        inTime = 2.1f;

        // Removes the three key actors named load_key1 to load_key3 before the lock animation
        // plays.
        for (int i = 1; i <= 3; i++) {
            Actor key = open.findActor("load_key" + i);
            key.remove();
        }

        BaseAnimation animation1 = new BaseAnimation(Assets.instance.assetManager.get("animations/lock_1.json", SkeletonData.class));
        BaseAnimation animation2 = new BaseAnimation(Assets.instance.assetManager.get("animations/lock_yan.json", SkeletonData.class));
        Group gateLock = open.findActor("gate_lock");
        Actor actor = gateLock.findActor("gate_lock");
        // The smoke animation is added under the lock actor (z index 0) and the lock itself is
        // switched to its own animation.
        Actor yan = ZGame.instance.addToAnimation(actor, animation2, "animation2", 1, 0f, 20f);
        yan.setZIndex(0);
        ZGame.instance.changeToAnimation(actor, animation1, "animation2", 1, 0f, 16f);

        // After 1.15 s the upper gate parts move up 900, the lower gate down 900, the add-on lock
        // down 1800 and the logo fades, all over 0.5 s.
        open.findActor("gate_up").addAction(Actions.sequence(Actions.delay(1.15f), Actions.moveBy(0, 900, 0.5f)));
        open.findActor("gate_lock").addAction(Actions.sequence(Actions.delay(1.15f), Actions.moveBy(0, 900, 0.5f)));
        open.findActor("gate_lockadd").addAction(Actions.sequence(Actions.delay(1.15f), Actions.moveBy(0, -1800, 0.5f)));
        open.findActor("logo").addAction(Actions.sequence(Actions.delay(1.15f), Actions.alpha(0f, 0.5f)));
        open.findActor("gate_down").addAction(Actions.sequence(Actions.delay(1.15f), Actions.moveBy(0, -900, 0.5f)));
        // The copied loading layout scales up and is then hidden rather than removed, while the
        // dimming layer fades out and removes itself.
        open.addAction(Actions.sequence(Actions.delay(1.4f), Actions.scaleTo(1.5f, 1.3f, 0.5f, Interpolation.sineIn), Actions.visible(false)));
        layer.addAction(Actions.sequence(Actions.delay(1.4f), Actions.alpha(0f, 0.5f), Actions.removeActor()));
    }

    @Override
    protected void init() {
        super.init();
        ShowSaleManager.getInstance().onMenuScreenInited();
        SoundManager.getInstance().onMenuScreenInited();
        // Red dots are set up here and not in show, since the settings dot is needed by every
        // render call.
        setupRedDots();
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        // Replaces the default top bar listeners with ones that open this screen's shop and energy
        // dialogs.
        setupTopResourceListener();

        Actor setting = CocosUtil.findActor(scene, "btn_setting", Touchable.enabled);
        setting.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showDialog("cocos/dialogs/menuDialog.json", MenuDialog.class);
            }
        });
    }

    /**
     * Covers the whole content area and stays hidden until a guide asks for full-screen taps
     * through startFullScreenClickReceiver.
     */
    private void createFullScreenClickReceiver() {
        clickReceiver = new Actor();
        clickReceiver.setBounds(0, 0, Configuration.adjustScreenWidth, Configuration.adjustScreenHeight);
        Group content = scene.findActor("content");
        content.addActor(clickReceiver);

        clickReceiver.setVisible(false);
    }

    /**
     * Keeps currentPage, the top bar and the bottom bar in step; scroll is false when the pane
     * itself reported the change, since it is already moving there.
     */
    private void setCurrentPage(int page, boolean animation, boolean scroll) {
        currentPage = page;
        topResourcesManager.setCurrentPage(currentPage);
        bottomBar.setIndex(page, animation);
        if (scroll) {
            int sp = pageToScrollPanePage(page);
            scrollPane.forceScrollTo(sp);
        }
    }

    protected void createBottomBar() {
        Group bottomBarGroup = (Group) scene.findActor("bottom_bar");
        // Tab clicks arrive with logical page numbers, not scroll-pane indices.
        bottomBar = new HomeBottomBar(bottomBarGroup, this::onBottomBarClicked);
        updateBottomBarRedDots();
        updateBottomBarPlaneIcon();
        if(isUseNewEventStage){
            updateBottomBarEventIcon();
        }

    }

    /**
     * With the new event stage the event tab shows a locked book icon instead of opening a page.
     */
    private void updateBottomBarEventIcon(){
        Image eventIcon = (Image) getEventActor();
        TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion("home_screen_bottom_bar_icon_book_lock");
        ZGame.instance.changeDrawable(eventIcon, region);
    }

    /**
     * Routes a tab click by logical page: upgrade first makes sure its asset package is loaded,
     * pages from home upward scroll the pane, index 1 shows the objects locked layer and anything
     * below 1 the clan locked layer.
     */
    protected void onBottomBarClicked(int index) {
        // When the upgrade assets are missing, EnsurePackage is asked to load them and
        // refreshUpgradeView builds the real view afterwards; the method returns so the pane does
        // not scroll to the empty placeholder.
        if (index == PAGE_UPGRADE && upgradeView == null) {
            guideManager.onUserClickUpgrade();
            EnsurePackage.call(Assets.instance, this, 0, this::refreshUpgradeView);
            return;
        } else if (index == PAGE_UPGRADE) {
            guideManager.onUserClickUpgrade();
        }  if (index == PAGE_HOME) {
            guideManager.onUserClickHome();
        }
        if (index >= PAGE_HOME) {
            // For example, market (4) becomes pane index 2.
            int sp = pageToScrollPanePage(index);
            scrollPane.scrollTo(sp);
        } else if (index < PAGE_SPECIAL_EVENT) {
            clanLayer.setVisible(true);
            // Clearing old actions first restarts the five-second auto-hide on repeated clicks.
            clanLayer.clearActions();
            clanLayer.addAction(Actions.delay(5, Actions.hide()));
        } else {
            objectLayer.setVisible(true);
            objectLayer.clearActions();
            objectLayer.addAction(Actions.delay(5, Actions.hide()));
        }
    }

    /**
     * Replaces the empty placeholder made by createUpgradeView with the parsed upgrade layout
     * inside the same clip group, then scrolls to it.
     */
    private void refreshUpgradeView() {
        Group parent = upgradeGroup.getParent();
        if (upgradeGroup != null) {
            upgradeGroup.remove();
        }

        upgradeGroup = parseScene("cocos/group/newUpgrade.json");
        // Built with no start parameter, so an upgrade target from InitParam does not apply to
        // views loaded later.
        upgradeView = new UpgradeView(upgradeGroup, this, this, null);
        parent.addActor(upgradeGroup);
        scrollPane.scrollTo(pageToScrollPanePage(PAGE_UPGRADE));
    }

    private void createSpecialEventView() {
        specialEventGroup = parseScene("cocos/group/specialEventListView.json");
        specialEventView = new SpecialEventListView(specialEventGroup, this,
                SpecialEventManager.getInstance(), guideManager);
        specialEventView.update();
    }

    private void createHomeView() {
        homeGroup = parseScene("cocos/group/homeView.json");
        homeView = new HomeView(homeGroup, this, this, assetManager, PopupManager.getInstance());
        homeView.update();
    }

    /**
     * Without the extra assets the page is an empty screen-sized group and upgradeView stays null;
     * the rest of the class checks upgradeView for null for this reason.
     */
    private void createUpgradeView() {
        if (!Assets.instance.isExAssetsLoaded()) {
            upgradeGroup = new Group();
            upgradeGroup.setSize(Configuration.adjustScreenWidth, Configuration.adjustScreenHeight);
            return;
        }

        upgradeGroup = parseScene("cocos/group/newUpgrade.json");
        upgradeView = new UpgradeView(upgradeGroup, this, this, mInitParam.upgradeParam);
    }

    private void createMarketView() {
        marketGroup = parseScene("cocos/group/marketView.json");
        marketView = new MarketView(marketGroup, this, this, mInitParam.marketParam);
    }

    /**
     * Lays the pages side by side in one container with a split line gap between them and wraps
     * each in a screen-sized clip group.
     */
    private void createPages() {
        createHomeView();
        createUpgradeView();
        createMarketView();

        ContainerGroup container = new ContainerGroup();
        // For example, a 720-wide screen, a 4-wide split line and 3 pages give 3 × 720 + 2 × 4 =
        // 2168 for the container width.
        int totalPages = isUseNewEventStage ? CURRENT_ENABLED_PAGES : CURRENT_ENABLED_PAGES + 1;
        container.setSize((Configuration.adjustScreenWidth * (totalPages)) + splitLine.getMinWidth() * (totalPages - 1), Configuration.adjustScreenHeight);

        Group[] pages;
        if(!isUseNewEventStage){
            createSpecialEventView();
            pages= new Group[]{specialEventGroup, homeGroup, upgradeGroup,marketGroup};
        }else {
            pages = new Group[]{homeGroup, upgradeGroup,marketGroup};
        }
        for (int i = 0; i < pages.length; i++) {
            ClipGroup clipGroup = new ClipGroup();
            clipGroup.addActor(pages[i]);
            // With the same numbers the clip groups start at x = 0, 724 and 1448.
            clipGroup.setX((Configuration.adjustScreenWidth + splitLine.getMinWidth()) * i);
            clipGroup.setSize(Configuration.adjustScreenWidth, Configuration.adjustScreenHeight);
            container.addActor(clipGroup);
        }

        Group pageContainer = (Group) scene.findActor("page_container");
        pageContainer.setTouchable(Touchable.childrenOnly);
        // The pane reports scroll-pane indices, which are turned back into logical pages before
        // use.
        scrollPane = new PagedScrollPane(container, new PagedScrollPane.Adapter() {
            @Override
            public void onItemSelected(int index) {
                int currentPage = scrollPanePageToPage(index);
                // Selection may fire before the scroll ends; the bars update here with animation,
                // while page entry work waits for onScrollSettled.
                setCurrentPage(currentPage, true, false);
            }

            @Override
            public void itemScrolled(int index, float per) {

            }

            @Override
            public void onScrollSettled(int index) {
                onPageSettled(scrollPanePageToPage(index));
            }
        });

        // A 50-unit tap square lets small finger moves still count as taps on the page content.
        scrollPane.setFlickScrollTapSquareSize(50);
        scrollPane.setSize(Configuration.adjustScreenWidth, Configuration.adjustScreenHeight);
        scrollPane.setOverscroll(true, false);
        scrollPane.setEasySwitching(true);
        scrollPane.setFlingTime(0.15f);

        pageContainer.addActor(scrollPane);

        // vertical split lines between pages, moved along with the scroll position
        Group splitGroup = new TrackScrollGroup(scrollPane);
        for (int i = 0; i < pages.length - 1; i++) {
            Image image = new Image(splitLine);
            image.setSize(splitLine.getMinWidth(), Configuration.adjustScreenHeight);
            // Each line sits in the gap after page i: with 720 and 4 the lines land at x = 720 and
            // 1444, matching the clip group layout.
            image.setX(i * splitLine.getMinWidth() + (i + 1) * Configuration.adjustScreenWidth);
            splitGroup.addActor(image);
        }
        pageContainer.addActor(splitGroup);
        // Validating now lays out the pane before the first forceScrollTo in show.
        scrollPane.validate();
    }

    /**
     * Runs once per settled scroll: leaving upgrade or market tells those views they exited, then
     * the arrived page gets its entry handling.
     */
    private void onPageSettled(int index) {
        if (index != PAGE_UPGRADE) {
            notifyUpgradeViewExited();
        }

        if (index != PAGE_MARKET) {
            notifyMarketViewExited();
        }

        switch (index) {
            case PAGE_SPECIAL_EVENT:
                break;
            case PAGE_HOME:
                onHomePageSettled();
                break;
            case PAGE_UPGRADE:
                onUpgradePageSettled();
                break;
            case PAGE_MARKET:
                onMarketPageSettled();
                break;
        }
    }

    private void notifyMarketViewExited() {
        marketView.onExited();
    }

    private void onHomePageSettled() {
        if (homeView != null) {
            homeView.onHomeViewActive();
        }

        // Lets another screen or dialog ask for the full entry sequence to run the next time home
        // settles.
        if (homeSettledInvokeDialog) {
            homeSettledInvokeDialog = false;
            notifyPopupHomeScreenEntered();
            checkDialogs();
        }

        // check whether to show popUp sale
        IntArray cannotShow = PopupManager.getInstance().onHomePageSettled();
        Gdx.app.log("PopupManager", "home page settled " + cannotShow);
        showPopupDlg(cannotShow, null);
    }

    private void onMarketPageSettled() {
        IntArray cannotShow = PopupManager.getInstance().onEnterMarket();
        Gdx.app.log("PopupManager", "enter market " + cannotShow);
        showPopupDlg(cannotShow, null);
    }

    private void onUpgradePageSettled() {
        // The guide is told first, and a pending guide then stops popup sales from covering it.
        GuideManager.instance.onSwitchedToPlaneUprade();
        //检测是否有引导 有引导的话就不去打开popupSale
        if(!guideManager.anyPendingGuideInHomeScreen()){
            IntArray cannotShow = PopupManager.getInstance().onEnterUpgrade();
            Gdx.app.log("PopupManager", "enter upgrade " + cannotShow);
            showPopupDlg(cannotShow, null);
        }
    }

    private void notifyUpgradeViewExited() {
        if(upgradeView!=null) {
            upgradeView.onUpgradePageExited();
        }
    }

    /**
     * Per-frame work: tab highlight follows the pane, flick scrolling is gated, guides are told
     * about settled pages and red dots and views advance.
     */
    @Override
    public void render(float dt) {
        super.render(dt);

        updateBottomBar();
        actFlickScroll();
        actGuides();
        actRedDots();
        // marketView and homeView are not null-checked here because createPages always builds them
        // before the first render.
        marketView.act(dt);
        homeView.act(dt);
        if (upgradeView != null) {
            upgradeView.act(dt);
        }
        if (!isUseNewEventStage) {
            specialEventView.act();
        }
        bottomBar.act();
    }

    private void actRedDots() {
        // The settings dot shows when a daily reward is waiting or a help message is unread.
        boolean showSettingRedDot = Configuration.settingData.isDailyReward()
                || HelpShiftMessageManager.getInstance().anyMessageUnread();
        settingRedDot.setVisible(showSettingRedDot);
    }

    private void actGuides() {
        // Equal real and visual scroll positions mean the pane has stopped animating, so the guide
        // only sees a page once it is fully in view.
        if (currentPage == PAGE_UPGRADE && scrollPane.getScrollX() == scrollPane.getVisualScrollX()) {
            guideManager.upgradePageIsSettled();
        }
        if (currentPage == PAGE_SPECIAL_EVENT && scrollPane.getScrollX() == scrollPane.getVisualScrollX()) {
            guideManager.eventPageSettled();
        }
    }

    /**
     * Swipe paging is off while upgradeView is null, so the user cannot drag onto the empty
     * placeholder; otherwise the guide manager decides.
     */
    private void actFlickScroll() {
        if (upgradeView == null) {
            scrollPane.setFlickScroll(false);
            return;
        }

        boolean allowed = guideManager.shouldHomeScreenScroll();
        scrollPane.setFlickScroll(allowed);
    }

    @Override
    public void dispose() {
        super.dispose();
        if (homeView != null) {
            homeView.dispose();
        }

        if (upgradeView != null) {
            upgradeView.dispose();
        }

        if (specialEventView != null) {
            specialEventView.dispose();
        }

		if(marketView != null) {
            marketView.dispose();
        }

    }

    /**
     * Refreshes every view that exists; each one is null-checked because the upgrade and event
     * views may never have been built.
     */
    @Override
    public void update() {
        super.update();

        if (marketView != null) {
            marketView.update();
        }

        if (homeView != null) {
            homeView.update();
        }

        if (upgradeView != null) {
            upgradeView.update();
        }

        if (specialEventView != null) {
            specialEventView.update();
        }

        if (topResourcesManager != null) {
            topResourcesManager.update();
        }

        updateBottomBarPlaneIcon();
        updateRedDots();
    }

    protected void updateBottomBarPlaneIcon() {
        if (bottomBar != null) {
            int type = Configuration.settingData.getLastUsedPlaneId();
            bottomBar.setPlaneIcon(type);
        }
    }

    private void updateRedDots() {
        if (bottomBar != null) {
            updateBottomBarRedDots();
        }
    }

    private void updateBottomBarRedDots() {
        // The upgrade tab dot shows when at least one plane or drone upgrade is counted.
        boolean anyPlaneCouldUp = Configuration.settingData.getPlaneAndDroneUpgradesCount() > 0;
        bottomBar.setRedDotVisible(PAGE_UPGRADE, anyPlaneCouldUp);

        // The market tab dot shows when any chest exists or the coin ad wants attention.
        boolean chestIcon =
                ChestManager.getInstance().hasAnyChest()
                || CoinAdManager.getInstance().shouldShowRedDot();
        bottomBar.setRedDotVisible(PAGE_MARKET, chestIcon);
    }

    /**
     * Maps the visual scroll position onto logical page numbers for the tab highlight.
     */
    protected void updateBottomBar() {
        float x = scrollPane.getVisualScrollX();
        // x = 0 gives 2 (home), half of maxX gives 0.5 × 2 + 2 = 3 (upgrade), and maxX gives 4
        // (market); values in between slide the highlight between tabs.
        float ratio = x / scrollPane.getMaxX() * (CURRENT_ENABLED_PAGES - 1) + CURRENT_PAGE_START_INDEX;
        bottomBar.setSelectedBgRatio(ratio);
    }

    /**
     * Views are told first and the purchase helper last, so the helper sees state the views have
     * already updated.
     */
    @Override
    public void handleRechargePendingAction(int id, IntIntMap values) {
        super.handleRechargePendingAction(id, values);

        marketView.handleRechargePendingAction(id, values);
        if (upgradeView != null) {
            upgradeView.handleRechargePendingAction(id);
        }
        purchaseFlowHelper.onPendingActionHandled();
    }

    @Override
    public void onPurchaseSuccess() {
        super.onPurchaseSuccess();
        purchaseFlowHelper.onPurchaseSucceed();
    }

    @Override
    public void onPurchaseFailed(String errorMsg) {
        super.onPurchaseFailed(errorMsg);
        purchaseFlowHelper.onPurchaseFailed(errorMsg);
    }

    @Override
    public void handleVideoSkippedAction(PendingAction action) {
        super.handleVideoSkippedAction(action);
        marketView.handleVideoSkippedAction(action);
        if (upgradeView != null) {
            upgradeView.handleVideoSkippedAction(action);
        }
        // no need for update specialEventView
    }

    @Override
    public void handleVideoPendingAction(PendingAction action) {
        super.handleVideoPendingAction(action);
        marketView.handleVideoPendingAction(action);
        if (upgradeView != null) {
            upgradeView.handleVideoPendingAction(action);
        }
        // no need for update specialEventView
    }

    /**
     * Each top bar actor has its listeners cleared first, so only the handler added here runs; a
     * missing actor is simply skipped.
     */
    private void setupTopResourceListener() {
        Actor coin = findActor("coin", Touchable.enabled);
        if (coin != null) {
            coin.clearListeners();
            coin.addListener(new SoundButtonListener(((Group) coin).findActor("coin_add")) {
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    DDNAManager.getInstance().onUserClickMenuCoin();

                    // initType picks the shop tab: 2 from the coin button, 1 from the diamond
                    // button.
                    ShopDialog.initType = 2;
                    // Closing the shop reruns the home settle handling so popups can appear again.
                    ShopDialog.onClose = () -> onShopDialogClose();
                    showDialog("cocos/dialogs/shopDialog.json", ShopDialog.class);
                }
            });
        }

        Actor diamond = findActor("diamond", Touchable.enabled);
        if (diamond != null) {
            diamond.clearListeners();
            diamond.addListener(new SoundButtonListener(((Group) diamond).findActor("diamond_add")) {
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    DDNAManager.getInstance().onUserClickMenuDiamond();

                    ShopDialog.initType = 1;
                    ShopDialog.onClose = () -> onShopDialogClose();
                    showDialog("cocos/dialogs/shopDialog.json", ShopDialog.class);
                }
            });
        }

        Actor energy = findActor("energy", Touchable.enabled);
        if (energy != null) {
            energy.clearListeners();
            Actor add = ((Group) energy).findActor("energy_add");
            energy.addListener(new SoundButtonListener(add) {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    DDNAManager.getInstance().onUserClickMenuEnergy();
                    showDialog("cocos/dialogs/buyEnergyDialog.json", BuyEnergyDialog.class);
                }
            });
        }
    }

    /**
     * Only on home, since the other pages ask for their own popups when they settle.
     */
    private void onShopDialogClose() {
        if (currentPage == PAGE_HOME) {
            // may invoke pop-up request
            onHomePageSettled();
        }
    }

    @Override
    public void postDelayed(Runnable runnable, float delay) {
        // The delay is carried by an action through ZGame with the scene as its actor.
        ZGame.instance.runDelayByAction(runnable, delay, scene);
    }

    @Override
    public void startPurchase(int id) {
        purchaseFlowHelper.startPurchase(id);
    }

    /* UpgradeView.Adapter */
    @Override
    public void setUpgradeTopResourcesDisplay(IntSet items) {
        topResourcesManager.setUpgradeScreenResources(items);
    }

    /**
     * Actor lookups used by the guide system to point at controls; the upgrade ones return null
     * while that view is not loaded.
     */
    public Actor getAttackActor() {
        return homeView.getAttackActor();
    }

    public Actor getUpgradeActor() {
        return bottomBar.getIconActor(PAGE_UPGRADE);
    }

    public Actor getHomeActor() {
        return bottomBar.getIconActor(PAGE_HOME);
    }

    public Actor getEventActor() {
        return bottomBar.getIconActor(PAGE_SPECIAL_EVENT);
    }

    public Actor getSwitchToDroneButton() {
        if (upgradeView == null) return null;
        return upgradeView.gotoSwitchToDroneActor();
    }

    public Actor getSupplyDepotIconActor() {
        return homeView.getSupplyDepotIconActor();
    }

    public void showSupplyDepotDialog() {
        homeView.showSupplyDepotDialog();
    }

    public void disableEventScroll() {
        specialEventView.disableScroll();
    }

    public void focusOnDailyEvent() {
        specialEventView.focusOnDailyEvent();
    }

    public Actor getEventDailyPlayButton() {
        return specialEventView.getDailyPlayButton();
    }

    /**
     * Listeners build up across repeated starts until stopFullScreenClickReceiver clears them all.
     */
    @Override
    public void startFullScreenClickReceiver(LClickListener listener) {
        clickReceiver.setVisible(true);
        clickReceiver.addListener(listener);
    }

    @Override
    public void stopFullScreenClickReceiver() {
        clickReceiver.clearListeners();
        clickReceiver.setVisible(false);
    }

    @Override
    public void showPopupDlg(IntArray cannotShowDistribute, PopupSaleDialog.Listener listener) {
        // A new sequencer is made per call, so each batch of popups runs on its own.
        SequenceOpenDialogUtil common = new SequenceOpenDialogUtil(cannotShowDistribute, this, listener);
        common.showPopupDialog();
    }

    public Actor getUnlockDroneButton() {
        if (upgradeView != null) {
            return upgradeView.getDroneUnlockButton();
        }
        return null;
    }

    public Actor getUpgradePlaneButton() {
        if (upgradeView != null) {
            return upgradeView.getUpradePlaneButton();
        }
        return null;
    }

    public void setHomeInvokeDialog() {
        homeSettledInvokeDialog = true;
    }

    /**
     * Always returns false; when super.back() returns true, home opens the exit dialog, upgrade
     * first gets its own onBack, and any other page scrolls back to home.
     */
    @Override
    protected boolean back() {
        if (super.back()) {
            if (currentPage == PAGE_HOME) {
                showExitDialog();
            } else {
                if (currentPage == PAGE_UPGRADE && upgradeView != null) {
                    upgradeView.onBack();
                }
                int index = pageToScrollPanePage(PAGE_HOME);
                scrollPane.scrollTo(index);
            }
        }

        return false;
    }

    /**
     * Game data is saved before the exit dialog opens.
     */
    private void showExitDialog() {
        Configuration.saveData();
        NotificationManager.getInstance().onExitDialogShow();
        showDialog("cocos/dialogs/exitDialog.json", ExitDialog.class);
    }

    /**
     * Scrolls the pane to the market and opens the given market tab with item id 0.
     */
    public void switchToMarketPage(int page){
        int index = pageToScrollPanePage(PAGE_MARKET);
        scrollPane.scrollTo(index);
        marketView.switchToPage(page,0);
    }

    public void switchToMarketPage(int page,int itemId){
        int index = pageToScrollPanePage(PAGE_MARKET);
        scrollPane.scrollTo(index);
        marketView.switchToPage(page,itemId);
    }

    /**
     * Logical page to scroll-pane index, for example home 2 becomes 0; scrollPanePageToPage is its
     * inverse.
     */
    private int pageToScrollPanePage(int index) {
        return index - CURRENT_PAGE_START_INDEX;
    }

    private int scrollPanePageToPage(int index) {
        return index + CURRENT_PAGE_START_INDEX;
    }

    /**
     * currently one page width is the same as screen width, so a fixed width group is enough.
     */
    static class ContainerGroup extends Group {

        /**
         * Reused on every call, so the area passed up is this group's own rectangle and not the
         * caller's.
         */
        private final Rectangle modifiedCullingArea = new Rectangle();

        /**
         * Moves the left edge in by 0.5 and the right edge in by 0.5 (width minus 1), so a
         * neighbouring page that only touches the visible area's edge is culled. For example, x =
         * 724 and width 720 become 724.5 and 719.
         */
        @Override
        public void setCullingArea(Rectangle cullingArea) {
            modifiedCullingArea.set(cullingArea);
            modifiedCullingArea.x += 0.5f;
            modifiedCullingArea.width -= 1f;

            super.setCullingArea(modifiedCullingArea);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
        }
    }

    /**
     * Keeps the split lines aligned with the pages, since they sit outside the scroll pane and
     * would otherwise stay still.
     */
    static class TrackScrollGroup extends Group {
        private final ScrollPane scrollPane;

        TrackScrollGroup(ScrollPane scrollPane) {
            this.scrollPane = scrollPane;
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // Reads the visual scroll on each draw, so the lines follow fling and settle
            // animations frame by frame.
            float offset = -scrollPane.getVisualScrollX();
            this.setX(offset);
            super.draw(batch, parentAlpha);
        }
    }
}
