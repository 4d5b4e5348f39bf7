/*
 * Builds a scrolling shop from the configured shop entries and sends purchase results back to the
 * entries shown on screen. The entries are grouped into four titled sections. Each update rebuilds
 * the whole content table, then applies any pending scroll request left in the static initType.
 * show must run before update or moveToPosition, because both use the pane that show creates.
 * Every built entry is kept in shopItemMap under its shop id, which is how per-frame animation and
 * purchase callbacks reach it.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.PendingAction;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.loader.beans.ShopBean;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.listeners.LClickListener;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;
import com.brivolix.utils.CocosUtil;

public class ShopDialog extends BaseDialog {
    /**
     * Section to scroll to on the next update, given as a section title number (1 CRYSTAL, 2 GOLD,
     * 3 BOOST); 0 means none, and it is reset to 0 once applied.
     */
    public static int initType = 0;
    public final static int INIT_TYPE_DIAMOND = 1;
    public final static int INIT_TYPE_COIN = 2;
    public final static int INIT_TYPE_OTHERS = 3;
    /** One-shot: runs when the next opened shop dialog closes. It is cleared when read. */
    public static Runnable onClose;
    private final Runnable mOnClose;

    ScrollPane pane;
    Table tableTotal = new Table();
    /**
     * Keyed by shop bean id; a later put for the same id replaces the earlier entry.
     */
    ArrayMap<Integer, BaseItem> shopItemMap = new ArrayMap<Integer, BaseItem>();
    public ShopDialog(Group root, BaseScreen baseScreen) {
        super(root, baseScreen);
        TAG = "shopDialog";
        // Takes the pending static callback and clears it, so it belongs to this instance only and
        // a later dialog will not run it again.
        mOnClose = onClose;
        onClose = null;
    }

    @Override
    public void close() {
        // Read before super.close() changes the state, so the callback runs only on the first
        // close even if close is called again.
        boolean first = !isClosed();
        super.close();
        if (first && mOnClose != null) {
            mOnClose.run();
        }
    }
    @Override
    public void show(Group root) {
        super.show(root);
        group.findActor("shop_bg").setHeight(Configuration.adjustScreenHeight);
        // Centres the background in the 1280-high design space; for example, an adjusted height of
        // 1180 gives y = (1280 - 1180) / 2 = 50.
        group.findActor("shop_bg").setY((1280 - Configuration.adjustScreenHeight) / 2.f);

        pane = new ScrollPane(tableTotal);
        // The pane height follows the top bar's position: 1215 plus that actor's y.
        pane.setSize(720, 1215 + screen.findActor("top").getY());
        pane.setY((1280 - Configuration.adjustScreenHeight) / 2.f);
        group.addActor(pane);
    }
    @Override
    public void update() {
        super.update();
        // The table is rebuilt first because the scroll offset is computed from the rebuilt
        // table's height and title positions.
        initTotalTable();
        initTablePosition();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        for(BaseItem item : shopItemMap.values()) {
            item.act(delta);
        }
    }

    private void initTablePosition() {
        // validate lays the table out, so its height and the title positions are current before
        // the scroll is computed.
        pane.validate();
        if (initType != 0) {
            // scrollY counts down from the table top, while actor y counts up, so height minus the
            // title's top edge is its distance from the top; for example, height 3000 and title
            // top 2400 give scrollY 600.
            pane.setScrollY(tableTotal.getHeight() - group.findActor("small_title" + initType).getY(Align.top));
            // Applies the scroll at once instead of letting the visual position catch up.
            pane.updateVisualScroll();
            initType = 0;
        }
    }

    /**
     * Same scroll as initTablePosition for any section 1 to 4, without touching initType; the
     * named title exists only after an update has built the table.
     */
    public void moveToPosition(int position) {
        pane.validate();
        pane.setScrollY(tableTotal.getHeight() - group.findActor("small_title" + position).getY(Align.top));
        pane.updateVisualScroll();
    }

    private void initTotalTable() {
        // Clears the cells and actors of the previous build, so repeated updates do not stack
        // sections.
        tableTotal.reset();

        Group shopTitle = parseScene("cocos/group/shopTitleGroup.json");
        tableTotal.add(shopTitle).pad(15, 0, 0, 0);
        tableTotal.row();

        initPartTable(1);

        initPartTable(2);

        initPartTable(3);

        initPartTable(4);
    }

    private void initPartTable(int type) {
        Group smallTitle = createSmallTitle(type);
        smallTitle.setName("small_title" + type);

        if (type == 1) {
            tableTotal.add(smallTitle).pad(5, 0, 15, 0);
        } else {
            tableTotal.add(smallTitle).pad(5, 0, 15, 0);
        }
        tableTotal.row();

        Array<ShopBean> shopBeans = new Array<>();
        Table tablePart = new Table();
        tableTotal.add(tablePart);
        // Shop ids are type * 100 + index, starting at index 1 and read until the first missing
        // id; section 2 reads 201, 202, … and stops at the first gap.
        for (int i = 1;Assets.instance.shopBeans.containsKey(type * 100 + i); ++i) {
            shopBeans.add(Assets.instance.shopBeans.get(type * 100 + i));
        }

        int n = 0;
        for(int i = 0; i < shopBeans.size; ++i) {
            ShopBean shopBean = shopBeans.get(i);
            if (shouldShopBeanHidden(shopBean)) {
                continue;
            }

            // An entry that grants more than one item is a package and takes a full row; single
            // items are placed three per row.
            boolean isPackage = shopBean.getItem_id().length > 1;
            Group item = isPackage ? parseScene("cocos/group/shopPackageGroup.json") : parseScene("cocos/group/shopItemGroup.json");
            item.setOrigin(Align.center);
            initItem(item, shopBean, isPackage);

            tablePart.add(item).pad(5,0,5,0);
            if (isPackage) {
                tablePart.row();
                // Restarting the count after a package makes the following single items fill a
                // fresh row of three.
                n = 0;
            } else {
                // n counts single items in the current row; at n = 0, 1, 2 the third item (n % 3
                // == 2) ends the row.
                if (n % 3 == 2) {
                    tablePart.row();
                }
                ++n;
            }
        }
        // Ends the row holding tablePart, so the next section title goes below it.
        tableTotal.row();
    }

    private boolean shouldShopBeanHidden(ShopBean shopBean) {
        // One-time entries disappear once the saved settings record their purchase; repeatable
        // entries are never hidden.
        return shopBean.isOneTime() && Configuration.settingData.isShopItemPurchased(shopBean.getId());
    }

    private void initItem(Group shopItem, ShopBean shopBean, boolean isPackage) {
        BaseItem baseItem = isPackage ? new PackageItem(shopItem, shopBean, this) : new ShopItem(shopItem, shopBean, this);
        shopItemMap.put(shopBean.getId(), baseItem);
    }

    private Group createSmallTitle(int which) {
        Group smallTitle = parseScene("cocos/group/shopSmallTitleGroup.json");
        // A type outside 1 to 4 leaves the title label empty.
        String str = "";
        switch (which) {
            case 1:
                str = "CRYSTAL";
                break;
            case 2:
                str = "GOLD";
                break;
            case 3:
                str = "BOOST";
                break;
            case 4:
                str = "PACKAGE";
                break;
        }
        ((Label)smallTitle.findActor("small_title_font")).setText(str);
        return smallTitle;
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        // The coin and diamond counters jump to the GOLD and CRYSTAL sections with the same scroll
        // formula, but without updateVisualScroll, so the visual position follows through the
        // pane's own scrolling.
        CocosUtil.findActor(group, "coin", Touchable.enabled).addListener(new LClickListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();

                pane.setScrollY(tableTotal.getHeight() - group.findActor("small_title2").getY(Align.top));
            }
        });
        CocosUtil.findActor(group, "diamond", Touchable.enabled).addListener(new LClickListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();

                pane.setScrollY(tableTotal.getHeight() - group.findActor("small_title1").getY(Align.top));
            }
        });
        { // 特效
            ((Group) group.findActor("coin")).findActor("coin_bg").setVisible(false);
            ((Group) group.findActor("coin")).findActor("coin_bg_small").setVisible(true);
            ((Group) group.findActor("coin")).findActor("coin_add").setVisible(false);
            ((Group) group.findActor("diamond")).findActor("diamond_bg").setVisible(false);
            ((Group) group.findActor("diamond")).findActor("diamond_bg_small").setVisible(true);
            ((Group) group.findActor("diamond")).findActor("diamond_add").setVisible(false);

            // Done after both counters switch to their small backgrounds and hide their add
            // buttons.
            group.findActor("coin").moveBy(40, 0);
            // 动画特效
            ZGame.instance.addToAnimation(((Group)group.findActor("coin")).findActor("coin_icon"),
                    new BaseAnimation(Assets.instance.assetManager.get("animations/djxzjinbi.json", SkeletonData.class)), "animation", 1);
            // The asset manager must already hold both skeletons, or get fails.
            ZGame.instance.addToAnimation(((Group)group.findActor("diamond")).findActor("diamond_icon"),
                    new BaseAnimation(Assets.instance.assetManager.get("animations/djxzzuanshi.json", SkeletonData.class)), "animation", 1);
        }
    }

    @Override
    protected void layout() {
        super.layout();
    }

    @Override
    public boolean isBigDialog() {
        return true;
    }

    @Override
    public void handleVideoPendingAction(PendingAction pendingAction) {
        super.handleVideoPendingAction(pendingAction);

        switch (pendingAction) {
            case shop201:
                // A rewarded-video result for shop201 is passed to entry 201 with true; recharge
                // results pass false.
                shopItemMap.get(201).tradeSuccess(true);
                break;
        }
    }

    @Override
    public void handleRechargePendingAction(int itemId) {
        super.handleRechargePendingAction(itemId);

        // Ids this dialog never built give null and are ignored.
        BaseItem item = shopItemMap.get(itemId);
        if (item != null) {
            item.tradeSuccess(false);
        }
    }
}
