/*
 * Shows a dialog that lists the ways to obtain one item, with one row per configured source, each
 * row holding an icon, a description and a go button. Callers set the static propId, listener and
 * showVip before the dialog is built, and the constructor copies them into instance fields. show()
 * picks a source type for the item, collects that type's beans in order, clones one row template
 * per bean that is not skipped, and resizes the background to fit the row count. A go click
 * notifies the listener and then routes by source id to a screen, market page or dialog. The
 * daily-ad source instead grants rewards at once or starts a rewarded video, whose callback is
 * matched through the stored pending action, while its row refreshes its button every frame.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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
import com.badlogic.gdx.utils.TimeUtils;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.GameInfo;
import com.brivolix.PendingAction;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.config.dailyads.DailyAdsItem;
import com.brivolix.constants.Constant;
import com.brivolix.loader.beans.ItemObtainSourceBean;
import com.brivolix.loader.beans.LevelBean;
import com.brivolix.loader.beans.LevelBossBean;
import com.brivolix.loader.beans.RewardBean;
import com.brivolix.managers.ABTestManager;
import com.brivolix.managers.DailyAdsRewardManager;
import com.brivolix.managers.RewardVideoManager;
import com.brivolix.managers.RewardsManager;
import com.brivolix.managers.SpecialEventManager;
import com.brivolix.managers.SupplyDepotManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.HomeScreen;
import com.brivolix.screen.LevelScreenV2;
import com.brivolix.screen.MissionScreenV2;
import com.brivolix.screen.SpecialEventScreen;
import com.brivolix.utils.ItemObtainer;
import com.brivolix.utils.ItemRegionUtils;
import com.brivolix.utils.LayeredGroup;
import com.brivolix.utils.Scene2DCloner;
import com.brivolix.utils.TimeStringUtils;
import com.brivolix.utils.WebTime;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.ZGame;
import com.brivolix.widgets.CommonButton;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.brivolix.utils.CocosUtil;

/**
 * item获取来源的弹窗
 */
public class ItemObtainSourceInfoDialog extends BaseDialog {
    /**
     * Number of rows the layout's default background height fits; layoutDialog leaves the height
     * unchanged when exactly this many rows are shown.
     */
    public static final int DEFAULT_ITEM_COUNT = 5;
    /**
     * Item type codes compared with each bean's getItemType() in getData; getType maps the prop id
     * to one of them.
     */
    private static final int TYPE_DRONE_PIECES = 2;
    private static final int TYPE_SKIN_PIECES = 3;
    private static final int TYPE_SPECIAL_EVENT_ITEMS = 5;
    private static final int TYPE_BEGINNER_SPECIAL_EVENT_ITEMS = 6;
    private static final int TYPE_PLANE_PIECES = 1;
    private static final int TYPE_DAILY_TICKETS = 4;
    private static final int TYPE_VIP_POINT = 7;
    /**
     * Vertical offset added to the glyph run's y when placing inline item icons in a row's text.
     */
    private static final float ICON_Y_MODIFICATION = -10;
    private static String VIP_ICON_NAME = "vip_obtain_center_icon";
    /**
     * Static inputs read by the constructor, so they must be set before the dialog is created.
     */
    public static int propId;
    public static boolean showVip = false;
    public static Listener listener = null;
    private final int mPropId;
    private final Listener mListener;
    private final boolean innerShowVip;
    /**
     * Spacing between consecutive rows, taken from the template's item and next_item positions;
     * its sign follows the direction the template stacks them.
     */
    private float yDist;
    private Group itemTemplate;
    private Group container;
    private Actor bgLeft;
    /**
     * Height of bg_left as laid out for DEFAULT_ITEM_COUNT rows, captured before any resize.
     */
    private float defaultHeight;
    private Array<Item> items;
    private int itemType;
    private final Scene2DCloner cloner;
    private final DailyAdsRewardManager dailyAdsRewardManager;
    /**
     * Action handed to the video ad for the daily-ad row; a later callback grants rewards only
     * when it carries this same object.
     */
    private PendingAction pendingVideoAdsAction;

    public ItemObtainSourceInfoDialog(Group group, BaseScreen screen) {
        super(group, screen);
        mPropId = propId;
        mListener = listener;
        innerShowVip = showVip;
        // Because showVip and listener are reset here, the next dialog gets them only if its
        // caller sets them again; propId is not reset.
        showVip = false;
        listener = null;
        cloner = new Scene2DCloner(true);
        dailyAdsRewardManager = DailyAdsRewardManager.getInstance();
    }

    @Override
    public void show(Group group) {
        super.show(group);

        // 获取解析数据
        itemType = getType(mPropId);
        // Beans come back filtered to this type and ordered by their order value, which is also
        // the value passed to Listener.onGoClicked.
        Array<ItemObtainSourceBean> beans = getData(itemType);

        // 用模板替换容器，并取出item模板
        {
            // The layout's container is only a placeholder: a LayeredGroup with the same bounds
            // takes its place in the parent's draw order, and its item and next_item children
            // serve as the row template and the spacing probe.
            Group cTemplate = this.group.findActor("container");
            bgLeft = this.group.findActor("bg_left");
            defaultHeight = bgLeft.getHeight();
            container = new LayeredGroup();
            container.setBounds(cTemplate.getX(), cTemplate.getY(), cTemplate.getWidth(), cTemplate.getHeight());
            cTemplate.getParent().addActorAfter(cTemplate, container);
            cTemplate.remove();

            itemTemplate = (Group) cTemplate.findActor("item");
            Actor nextItem = cTemplate.findActor("next_item");
            // Example: item at y 300 and next_item at y 200 give yDist -100, so row n sits at 300
            // - 100 n.
            yDist = nextItem.getY() - itemTemplate.getY();
            // Both are detached so that only cloned rows appear in the new container.
            nextItem.remove();
            itemTemplate.remove();
        }

        initCenterIcon();
        items = initItems(beans);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Only ads rows override act, so this loop updates their button state each frame; the
        // other rows do nothing.
        for (Item item : items) {
            item.act();
        }
    }

    private void initCenterIcon() {
        Image icon = group.findActor("item_icon");
        ItemRegionUtils.setItemImage(icon, mPropId, true);
    }

    private int getType(int propId) {
        // The VIP point id is tested first, so it gets the VIP type even if one of the category
        // tests below would also match it.
        if (propId == 60001) {
            return TYPE_VIP_POINT;
        } else if (Constant.isPlanePiecesItem(propId)) {
            return TYPE_PLANE_PIECES;
        } else if (Constant.isDronePiecesItem(propId)) {
            return TYPE_DRONE_PIECES;
        } else if (Constant.isSkinPiecesItem(propId)) {
            return TYPE_SKIN_PIECES;
        } else if (Constant.isDailyTicket(propId)) {
            return TYPE_DAILY_TICKETS;
        } else if (Constant.isEventCollectItem(propId)) {
            // Event collect items are split by the type of their special event: event type 2
            // yields the beginner-event list, and any other type yields the regular event list.
            int eventId = SpecialEventManager.getInstance().getEventIdFromPropId(propId);
            // 类型2为新手活动
            if (Assets.instance.specialEventBeans.get(Integer.valueOf(eventId)).getType() == 2) {
                return TYPE_BEGINNER_SPECIAL_EVENT_ITEMS;
            } else {
                return TYPE_SPECIAL_EVENT_ITEMS;
            }
        } else {
            // Ids that match no category fall back to the daily-ticket source list.
            return TYPE_DAILY_TICKETS;
        }
    }

    private Array<ItemObtainSourceBean> getData(int type) {
        Array<ItemObtainSourceBean> beans = new Array<ItemObtainSourceBean>();
        // Scans every loaded source bean; when no bean has this type, the result is empty and the
        // dialog shows no rows.
        for (ItemObtainSourceBean bean : Assets.instance.itemObtainSourceBeans.values()) {
            if (bean.getItemType() == type) {
                beans.add(bean);
            }
        }

        // 按order排序
        beans.sort((o1, o2) -> {
            // Ascending by order, compared by subtraction.
            return o1.getOrder() - o2.getOrder();
        });

        return beans;
    }

    private Array<Item> initItems(Array<ItemObtainSourceBean> beans) {
        Array<Item> result = new Array<Item>();
        for (int i = 0; i < beans.size; i++) {
            final ItemObtainSourceBean bean = beans.get(i);

            int sourceId = bean.getSourceId();
            // Skipping happens before cloning, so a hidden source creates no actor and takes no
            // row slot.
            if (shouldSkip(mPropId, sourceId)) {
                continue;
            }

            // Each row is cloned from the detached template; the template itself is never added to
            // the container.
            Group group = (Group) cloner.cloneActor(itemTemplate);
            result.add(createItem(mPropId, group, bean));
            container.addActor(group);

            // The row position uses the count of rows added, so skipped sources leave no gap, and
            // layoutDialog is sized for the shown rows only.
            group.setY(itemTemplate.getY() + yDist * (result.size - 1));
        }

        layoutDialog(result.size);

        return result;
    }

    private Item createItem(int itemId, Group group, ItemObtainSourceBean bean) {
        int sourceId = bean.getSourceId();
        // Source 112 is the daily-ad row. Its ads id comes from the same config map that
        // getDailyAdsItem reads, and shouldSkip has already dropped this source when that lookup
        // finds no item.
        if (sourceId == 112) {
            AdsItem adsItem = new AdsItem(group);
            adsItem.init(itemId, bean, Assets.instance.gameConfig.getDailyAdsConfig().getItemObtainIds().get(itemId, -1));
            return adsItem;
        } else {
            Item item = new Item(group);
            item.init(mPropId, bean);
            return item;
        }
    }

    private boolean shouldSkip(int itemId, int sourceId) {
        // Source 111 is shown only once the supply depot is unlocked.
        if (sourceId == 111) {
            if(!SupplyDepotManager.getInstance().isUnlocked()) {
                return true;
            }
        }
        // Source 112 needs both the ad-rewards A/B flag and a daily-ads entry mapped to this item;
        // without either one, the row is left out.
        if (sourceId == 112) {
            if (!ABTestManager.getInstance().shouldShowNewAdRewards153()) {
                return true;
            }
            DailyAdsItem adsItem = getDailyAdsItem();
            if (adsItem == null) {
                return true;
            }
        }
        return false;
    }

    private void layoutDialog(int itemCount) {
        // Each row above or below DEFAULT_ITEM_COUNT changes the background height by yDist.
        // Example with yDist -100: 3 rows give h = (3 - 5) * -100 = 200, so the height shrinks by
        // 200; 7 rows give h = -200, so it grows by 200.
        float h = (itemCount - DEFAULT_ITEM_COUNT) * yDist;
        // The center is read before resizing and restored afterwards, so the background changes
        // evenly at top and bottom.
        float y = bgLeft.getY(Align.center);
        bgLeft.setHeight(defaultHeight - h);
        bgLeft.setY(y, Align.center);

        // The content group is then pinned to the new top edge so that it moves with the resized
        // background.
        Actor content = group.findActor("dialog_content");
        float y2 = bgLeft.getY(Align.top);
        content.setY(y2, Align.top);
    }

    @Override
    public void onBack() {
        // The listener hears onClose only while the dialog is still open, so it is not notified
        // for a dialog that has already closed.
        if (!isClosed() && mListener != null) mListener.onClose();
        super.onBack();
    }

    private void onGoClicked(ItemObtainSourceBean bean) {
        // The listener is told first, with the bean's order, even when the source id matches no
        // case below and nothing else happens.
        if (mListener != null) mListener.onGoClicked(bean.getOrder());
        int sourceId = bean.getSourceId();
        switch (sourceId) {
            case 103:
                gotoNormalLevel();
                break;
            case 101:
                gotoBossLevel();
                break;
            case 107:
                gotoEventShop();
                break;
            case 108:
                gotoShop();
                break;
            case 111:
                showSupplyDepotDialog();
                break;
            case 106: {
                // Source 106 leads to the chest page or to the ads challenge page, depending on
                // the market A/B flag.
                if (ABTestManager.getInstance().newMarketLogic()) {
                    gotoChest();
                } else {
                    gotoAdsChallenge();
                }
                break;
            }
            case 105:
                gotoPackagePage();
                break;
            case 102:
                gotoSupplyShop();
                break;
            case 104:
                gotoChest();
                break;
            case 109:
                gotoMission();
                break;
            case 110:
                gotoAdsChallenge();
                break;
            case 112:
                onDailyAdClicked();
                break;
        }
    }

    private void onDailyAdClicked() {
        DailyAdsItem dailyAdsItem = getDailyAdsItem();
        // Reads the ads entry again instead of using the row's copy; a missing entry, or one that
        // cannot be watched now, makes the click do nothing.
        if (dailyAdsItem == null) return;

        if (!dailyAdsRewardManager.isWatchable(dailyAdsItem)) {
            return;
        }

        // The pending action is fetched before the free check but kept only when a video actually
        // starts; a free claim grants rewards at once without it.
        PendingAction pendingAction = dailyAdsRewardManager.getVideoAdPendingAction(dailyAdsItem.getId());
        if (dailyAdsRewardManager.isFree(dailyAdsItem)) {
            // 免费的情况直接发奖
            giveOutRewardAdItems();
        } else if (GalaxyAttackGame.showVideoAds(pendingAction)) {
            // 等广告成功获取奖励
            pendingVideoAdsAction = pendingAction;
        }
    }

    @Override
    public void handleVideoPendingAction(PendingAction pendingAction) {
        super.handleVideoPendingAction(pendingAction);

        // Compared by reference, so callbacks for videos started elsewhere get only the base
        // handling and grant no ad rewards here; the field is cleared either way.
        if (pendingVideoAdsAction == pendingAction) {
            giveOutRewardAdItems();
        }

        pendingVideoAdsAction = null;
    }

    @Override
    public void handleVideoSkippedAction(PendingAction pendingAction) {
        super.handleVideoSkippedAction(pendingAction);
        // A skipped video clears the pending action, so a later completion callback carrying it
        // grants nothing.
        pendingVideoAdsAction = null;
    }

    private void giveOutRewardAdItems() {
        DailyAdsItem dailyAdsItem = getDailyAdsItem();
        if (dailyAdsItem == null) return;

        // When the manager returns null, nothing is granted or shown; otherwise each result is
        // added to the player's items in order.
        Array<DailyAdsRewardManager.Result> results = dailyAdsRewardManager.onAdWatched(dailyAdsItem);
        if (results != null) {
            // The two arrays stay index-aligned, since itemIds[i] and itemCounts[i] come from the
            // same result. The summary dialog is queued with Gdx.app.postRunnable, so it opens
            // from the render loop after every result has been granted.
            int[] itemIds = new int[results.size];
            int[] itemCounts = new int[results.size];
            for (int i = 0; i < results.size; i++) {
                DailyAdsRewardManager.Result result = results.get(i);
                // obtain items
                int itemId = result.itemId;
                int itemNum = result.itemNum;
                ItemObtainer.obtainItem(itemId, itemNum, Configuration.settingData);
                itemIds[i] = itemId;
                itemCounts[i] = itemNum;
            }

            // show dialog
            Gdx.app.postRunnable(() -> showItemObtainedDialog(itemIds, itemCounts));
        }
    }

    private void showItemObtainedDialog(int[] itemIds, int[] itemCounts) {
        // ItemObtainedDialog takes its contents from these statics, so they are set before
        // showDialog.
        ItemObtainedDialog.itemIds = itemIds;
        ItemObtainedDialog.itemCounts = itemCounts;
        screen.showDialog("cocos/dialogs/itemObtainedDialog.json", ItemObtainedDialog.class);
    }

    private DailyAdsItem getDailyAdsItem() {
        // A missing map entry yields -1, and any negative id means the item has no daily-ad
        // source.
        int adsId = Assets.instance.gameConfig.getDailyAdsConfig().getItemObtainIds().get(mPropId, -1);
        if (adsId < 0) return null;

        DailyAdsItem adsItem = dailyAdsRewardManager.getDailyAdsItem(adsId);
        return adsItem;
    }

    private void showSupplyDepotDialog() {
        // Closes this dialog before opening the supply depot dialog so that it does not stay open
        // underneath.
        close();
        screen.showDialog("cocos/dialogs/supplyDepotDialog.json", SupplyDepotDialog.class);
    }

    private void gotoMission() {
        // When already on the mission screen, the click does nothing and the dialog stays open.
        if(screen instanceof MissionScreenV2) return;
        screen.end(MissionScreenV2.class);
    }

    private void gotoShop() {
        close();
        // Sets the shop's static start type before the shop dialog is shown.
        ShopDialog.initType = 1;
        screen.showDialog("cocos/dialogs/shopDialog.json", ShopDialog.class);
    }

    private void gotoEventShop() {
        // Acts only on the special event screen; on any other screen the click does nothing and
        // the dialog stays open.
        if (screen instanceof SpecialEventScreen) {
            SpecialEventScreen sc = (SpecialEventScreen) screen;
            sc.gotoShopWithDefaultId();
            close();
        }
    }

    private void gotoAdsChallenge() {
        gotoHomeScreenPage(2, 0);
    }

    private void gotoPackagePage() {
        gotoHomeScreenPage(3, mPropId);
    }


    private void gotoSupplyShop() {
        gotoHomeScreenPage(1, 0);
    }

    private void gotoChest() {
        gotoHomeScreenPage(0, 0);
    }

    /**
     * Market page indexes used here: 0 is the chest, 1 the supply shop, 2 the ads challenge, and 3
     * the package page, which also receives the item id.
     */
    private void gotoHomeScreenPage(int page, int propId) {
        // On the home screen the market page switches in place; from any other screen the target
        // is stored in HomeScreen.initParam and the screen ends into HomeScreen.
        if (screen instanceof HomeScreen) {
            HomeScreen sc = (HomeScreen) screen;
            sc.switchToMarketPage(page, propId);
            close();
        } else {
            HomeScreen.initParam = HomeScreen.InitParam.market(page, propId);
            screen.end(HomeScreen.class);
        }
    }

    @Override
    protected void initButtons() {
        // Looked up with Touchable.enabled; when the layout has no close button, no listener is
        // attached.
        Actor closeButton = CocosUtil.findActor(group, "btn_close", Touchable.enabled);
        if (closeButton != null) {
            closeButton.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The listener hears onClose before the dialog closes.
                    if (mListener != null) mListener.onClose();
                    close();
                }
            });
        }
    }

    private void gotoBossLevel() {
        // The chosen level is passed through the static LevelScreenV2.param, which is set before
        // the screen ends into LevelScreenV2.
        int originLevelId = findBossLevel();
        LevelScreenV2.param = new LevelScreenV2.Param(originLevelId, true);
        screen.end(LevelScreenV2.class);
    }

    private int findBossLevel() {
        // Default used when no boss level is unlocked: the level for index 1 of difficulty 1.
        int prvBest = Configuration.settingData.difToLevelId(1, 1, GameInfo.LevelType.boss);
        Array<LevelBossBean> bossBeans = Assets.instance.levelBossBeans.values().toArray();
        // Beans are indexed by id so that each unlocked level's extra rewards can be looked up
        // directly.
        IntMap<LevelBossBean> beanMap = new IntMap<LevelBossBean>();
        for (LevelBossBean bean : bossBeans) {
            beanMap.put(bean.getId(), bean);
        }

        // Walks difficulties 1 to 3 and, within each, levels 1 to BOSS_NUM[difficulty - 1]. The
        // first unlocked level that holds an unclaimed extra reward equal to mPropId wins;
        // otherwise the result is the last unlocked level visited.
        for (int i = 1; i <= 3; i++) {
            for (int j = 1; j <= Constant.BOSS_NUM[i - 1]; j++) {
                int levelId = Configuration.settingData.difToLevelId(j, i, GameInfo.LevelType.boss);
                if (Configuration.settingData.checkUnlock(levelId)) {
                    int[] extraRewards = beanMap.get(levelId).getExtraItemIds();
                    for (int k = 0; k < extraRewards.length; k++) {
                        // k is the extra-reward slot; a slot counts only when its item matches and
                        // that slot has not been claimed on this level.
                        boolean hasRewardAndNotClaimed = (extraRewards[k] == mPropId) && !Configuration.settingData.getLevelExtraRewardClaimed(levelId, k);
                        if (hasRewardAndNotClaimed) {
                            return levelId;
                        }
                    }
                    // Example: if levels 1 to 4 of difficulty 1 are unlocked and none of them
                    // carries the item unclaimed, the result is level 4 of difficulty 1.
                    prvBest = levelId;
                }
            }
        }

        return prvBest;
    }

    private void gotoNormalLevel() {
        int levelId = findLevel();
        LevelScreenV2.param = new LevelScreenV2.Param(levelId, true);
        screen.end(LevelScreenV2.class);
    }

    private int findLevel() {
        int prvBest = Configuration.settingData.difToLevelId(1, 1, GameInfo.LevelType.normal);
        Array<LevelBean> levelBeans = Assets.instance.levelBeans.values().toArray();
        IntMap<LevelBean> beanMap = new IntMap<LevelBean>();
        for (LevelBean bean : levelBeans) {
            beanMap.put(bean.getId(), bean);
        }

        // Same walk and rules as findBossLevel, over normal levels bounded by LEVEL_NUM.
        for (int i = 1; i <= 3; i++) {
            for (int j = 1; j <= Constant.LEVEL_NUM[i - 1]; j++) {
                int levelId = Configuration.settingData.difToLevelId(j, i, GameInfo.LevelType.normal);
                if (Configuration.settingData.checkUnlock(levelId)) {
                    int[] extraRewards = beanMap.get(levelId).getExtraItemIds();
                    for (int k = 0; k < extraRewards.length; k++) {
                        boolean hasRewardAndNotClaimed = (extraRewards[k] == mPropId) && !Configuration.settingData.getLevelExtraRewardClaimed(levelId, k);
                        if (hasRewardAndNotClaimed) {
                            return levelId;
                        }
                    }
                    prvBest = levelId;
                }
            }
        }

        return prvBest;
    }

    @Override
    protected boolean shouldRescale() {
        return true;
    }

    /**
     * Callback for the code that opened the dialog. onGoClicked receives the chosen source's order
     * value, and onClose fires when the close button or back dismisses the dialog.
     */
    public interface Listener {
        void onGoClicked(int order);

        void onClose();
    }

    /**
     * One source row: it wires up the cloned row's text, icon and go button, and renders the
     * source description with inline item icons.
     */
    class Item {
        protected final Group group;
        protected final Label text;
        protected final Group btnGo;
        protected final CommonButton button;
        protected final Image icon;
        protected final Label btnLabel;
        protected final Actor btnLoad;

        Item(Group group) {
            this.group = group;
            text = group.findActor("text");
            icon = group.findActor("icon");
            btnGo = CocosUtil.findActor(group, "btn_go", Touchable.enabled);
            btnLabel = btnGo.findActor("label");
            btnLoad = btnGo.findActor("ad_load");
            // repeat(-1) loops forever, so the load spinner turns 360 degrees every 2 seconds
            // whether or not it is visible.
            btnLoad.addAction(Actions.repeat(-1, Actions.rotateBy(360, 2)));
            // The button switches between its bg and bg_disabled children for the enabled and
            // disabled states.
            button = new CommonButton(btnGo).twoState("bg", "bg_disabled");
        }

        public void init(int itemId, final ItemObtainSourceBean bean) {
            String content = bean.getDescription();

            setupIcon(itemId, bean);
            setupText(content, itemId);

            // A plain row is always enabled with the spinner hidden; only AdsItem changes these
            // afterwards.
            button.getController(CommonButton.TwoStateController.class).setEnabled(true);
            btnLoad.setVisible(false);
            btnGo.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onGoClicked(bean);
                }
            });
        }

        // 将文本中的 \I{id} 替换为空格，并在对应位置放置物品图标（id为-1时使用当前物品）
        protected void setupText(String content, int itemId) {
            // Tokens are found one at a time, and each is replaced by six spaces before the next
            // search, so every recorded index points into the final text. Example: in "Get \I{5}
            // and \I{-1}" the first index is 4, and after the swap the second token starts at 15
            // instead of 14.
            IntArray matchIndices = new IntArray();
            IntArray matchIds = new IntArray();
            while (true) {
                Pattern pattern = Pattern.compile("\\\\[Ii]\\{(\\-?\\d+)\\}");
                Matcher matcher = pattern.matcher(content);
                if (matcher.find()) {
                    int index = matcher.start();
                    int matchId = Integer.parseInt(matcher.group(1));
                    matchIndices.add(index);
                    matchIds.add(matchId);
                    content = matcher.replaceFirst("      ");
                } else {
                    break;
                }
            }
            text.setText(content);
            text.validate();

            Group parent = text.getParent();
            for (int i = 0; i < matchIndices.size; i++) {
                int index = matchIndices.get(i);
                GlyphLayout.GlyphRun fristRun = text.getGlyphLayout().runs.first();
                float width = 0;
                float[] xArgs = fristRun.xAdvances.items;
                // Positions are measured within the first glyph run only; an index past its
                // advances puts the icon at the end of that run.
                if (index >= fristRun.xAdvances.size) {
                    width = fristRun.width;
                } else {
                    // Summing xAdvances[0..index] gives the x offset of the glyph at index,
                    // because libGDX stores the run's starting offset in entry 0 and each glyph's
                    // advance after it; this is the left edge of the six spaces.
                    for (int j = 0; j <= index; j++) {
                        width += xArgs[j];
                    }
                }

                // Converts the offset to the parent's coordinates: label x, plus run x, plus the
                // measured width.
                float x = text.getX() + fristRun.x + width;
                int iconId = matchIds.get(i);
                // -1 in the token stands for the row's own item.
                if (iconId == -1) iconId = itemId;

                TextureRegion region = ItemRegionUtils.getItemRegion(iconId, false);
                Image image = new Image(new TextureRegionDrawable(region));
                image.setPosition(x, text.getY() + fristRun.y + ICON_Y_MODIFICATION);
                image.setUserObject(6);
                // The icon is added to the label's parent, next to the text, not inside the label.
                parent.addActor(image);
            }
        }

        protected void setupIcon(int itemId, ItemObtainSourceBean bean) {
            String name = bean.getIcon();
            TextureAtlas.AtlasRegion region;
            if (bean.getSourceId() == 107) {
                // Event-shop rows append itemId % 40000 to the icon name, so item 40012 looks up
                // the name followed by "12". When no such region exists, a fixed event-shop icon
                // is used.
                region = Assets.instance.ui.findRegion(name + itemId % 40000);
                if (region == null) {
                    region = Assets.instance.ui.findRegion("pieces_obtain_info_icon_eventshop_1");
                }
            } else {
                region = Assets.instance.ui.findRegion(name);
            }

            // When no region is found, the icon keeps whatever the template showed.
            if (region != null) {
                ZGame.instance.changeDrawable(icon, region);
            }
        }

        /**
         * Per-frame hook called from the dialog's act; plain rows have nothing to refresh.
         */
        public void act() {

        }
    }

    /**
     * 替换广告观看的item更新方式
     */
    class AdsItem extends Item {
        private final DailyAdsRewardManager dailyAdsRewardManager = DailyAdsRewardManager.getInstance();
        private final RewardsManager rewardsManager = RewardsManager.getInstance();
        /**
         * Both are set by the three-argument init and read by act on every frame.
         */
        private int dailyAdsId;
        private DailyAdsItem dailyAdsItem;

        AdsItem(Group group) {
            super(group);
        }

        @Override
        public void init(int itemId, ItemObtainSourceBean bean) {
            // Blocks the inherited init, which would set the icon from the bean and enable the
            // button; an ads row needs the ads id instead.
            throw new UnsupportedOperationException("use the three argument init");
        }

        @Override
        public void act() {
            RewardVideoManager videoManager = RewardVideoManager.getInstance();
            boolean adsReady = videoManager.isVideoAdReady();

            int watchedCount = dailyAdsRewardManager.getTodayWatchedCount(dailyAdsId);
            int dailyTimes = dailyAdsItem.getDailyTimes();
            long watchedTime = dailyAdsRewardManager.getLastWatchTimes(dailyAdsId);

            // Once the daily limit is reached, the button is disabled and the label counts down
            // the seconds until the next daily reset.
            if (watchedCount >= dailyTimes) {
                button.getController(CommonButton.TwoStateController.class).setEnabled(false);
                btnLoad.setVisible(false);
                btnLabel.setVisible(true);
                long seconds = WebTime.getTimeUntilNextDailyReward() / 1000L;
                btnLabel.setText(TimeStringUtils.getTimeString(seconds, false));
            } else {
                // Remaining cooldown in whole seconds, truncated. Example: a last watch at 10,000
                // ms, a cooldown of 60,000 ms and a current time of 40,000 ms give 30, so the row
                // shows 30 seconds. With less than a second left, the result is 0 and the row
                // counts as ready.
                long seconds = (watchedTime + dailyAdsItem.getWatchCD() - TimeUtils.millis()) / 1000L;
                boolean inCD = seconds > 0;
                boolean free = dailyAdsRewardManager.isFree(dailyAdsItem);
                button.getController(CommonButton.TwoStateController.class).setEnabled(!inCD);
                // The spinner replaces the label only when the claim needs a video, no video is
                // loaded and no cooldown is running; the button stays enabled while loading.
                boolean loading = !free && !adsReady && !inCD;
                btnLoad.setVisible(loading);
                btnLabel.setVisible(!loading);
                if (inCD) {
                    btnLabel.setText(TimeStringUtils.getTimeString(seconds, false));
                } else {
                    btnLabel.setText("CLAIM");
                }
            }
        }

        public void init(int itemId, ItemObtainSourceBean bean, int adsId) {
            dailyAdsId = adsId;
            dailyAdsItem = dailyAdsRewardManager.getDailyAdsItem(adsId);
            // The row icon shows the item itself at 0.7 scale instead of the bean's source icon.
            ItemRegionUtils.setItemImage(icon, itemId, true);
            icon.setScale(0.7f);
            String content = bean.getDescription();
            DailyAdsItem item = dailyAdsRewardManager.getDailyAdsItem(adsId);
            // The description's format argument is the minimum count of the first reward bean in
            // the ad's reward group, or 0 when there is none. Example: "Watch for %d \I{-1}" with
            // a minimum of 5 becomes "Watch for 5" followed by the item's icon.
            Array<RewardBean> rBeans = rewardsManager.getRewardBean(item.getRewardGroupId());
            int num = 0;
            if (rBeans != null && rBeans.size > 0) {
                num = rBeans.first().getMinNum();
            }

            // 需要加上配表数目
            setupText(String.format(Locale.US, content, num), itemId);

            // The enabled state and the spinner are left to act(), which runs every frame.
            btnGo.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onGoClicked(bean);
                }
            });
        }
    }
}
