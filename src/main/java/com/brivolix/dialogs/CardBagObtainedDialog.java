/*
 * Shows the rewards from opening card packs as a grid of item tiles that scale in one after
 * another, and offers buttons to open or buy more packs of the same type. The caller sets the
 * static results and cardType fields before showDialog; the constructor copies and clears them,
 * and show then builds the buttons, swaps in a layered container and lays out the tiles. Opening
 * or buying more hands new results to CardBagOpenDialog through its static fields and closes this
 * dialog. Closing flies each reward icon away, and a click or back press while tiles are still
 * animating only finishes those animations.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.assets.SettingData;
import com.brivolix.constants.Constant;
import com.brivolix.managers.PacksManager;
import com.brivolix.managers.RewardsManager;
import com.brivolix.managers.popups.PopupManager;
import com.brivolix.mvps.popupSale.SequenceOpenDialogUtil;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.ItemRegionUtils;
import com.brivolix.utils.LayeredGroup;
import com.brivolix.utils.NumberFormatUtils;
import com.brivolix.utils.RedDotHelper;
import com.brivolix.utils.Scene2DCloner;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.CocosUtil;

public class CardBagObtainedDialog extends BaseDialog {

    /**
     * Length of each tile's scale-in, and also the gap between successive tile start times.
     */
    private static final float ITEM_ANIMATION_DURATION = 0.2f;

    /**
     * Tiles per full row; a four-item result uses two per row, so it forms a 2x2 grid rather than
     * 3 + 1.
     */
    private static final int DEFAULT_ONE_LINE_ITEMS = 3;
    public static final int ONE_LINE_ITEMS_FOR_4_ITEMS = 2;

    private final PacksManager packsManager;
    private final SettingData settingData;
    private final Scene2DCloner scene2DCloner;

    /**
     * Handoff field read once by the constructor and then reset to -1, so it must be set right
     * before every showDialog call for this class.
     */
    public static int cardType = 1;
    private final int mCardBagType;
    public static Array<RewardsManager.Result> results;
    private Array<RewardsManager.Result> mResults;
    private Group container;
    private Group itemTemplate;
    private Group btnGroup;
    private Group btnDiamond_1;
    private Group btnOpen_1;
    private Group btnDiamond_10;
    private Group btnOpen_10;

    private Label consume_diamond_1;
    private Label consume_daimond_10;
    private Label consume_title_diamond_10;
    private Group openRedDot_1;
    private Group openRedDot_10;

    private Item[] items;
    private BaseDialog itemFlyDialog;

    public CardBagObtainedDialog(Group group, BaseScreen screen) {
        super(group, screen);

        packsManager = PacksManager.getInstance();
        settingData = Configuration.settingData;
        scene2DCloner = new Scene2DCloner(true);

        // Take the handed-off results and clear the static, so a later dialog cannot pick up the
        // same array.
        mResults = results;
        results = null;


        mCardBagType = cardType;
        cardType = -1;

        // Dims whatever is behind the dialog to 80% opacity.
        layer.setColor(0, 0, 0, 0.8f);
    }

    /**
     * Looks up the four buttons, their red dots and their cost labels by name; show calls this
     * after super.show.
     */
    private void initBtnGroups() {

        btnGroup = group.findActor("btn_group");
        btnOpen_1 = btnGroup.findActor("btn_open_1");
        btnOpen_10 = btnGroup.findActor("btn_open_10");
        btnDiamond_1 = btnGroup.findActor("btn_diamond_1");
        btnDiamond_10 = btnGroup.findActor("btn_diamond_10");
        openRedDot_1 = btnOpen_1.findActor("red_dot");
        openRedDot_10 = btnOpen_10.findActor("red_dot");

        consume_diamond_1 = btnDiamond_1.findActor("btn_count");
        consume_daimond_10 = btnDiamond_10.findActor("btn_count");
        consume_title_diamond_10 = btnDiamond_10.findActor("btn_title");

        RedDotHelper.setupRedDotAnimation(openRedDot_1);
        RedDotHelper.setupRedDotAnimation(openRedDot_10);

    }

    private void initBtnLiseners() {

        // The group's own bounds take no touches; only the buttons inside it respond.
        btnGroup.setTouchable(Touchable.childrenOnly);
        btnOpen_1.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // true selects the single-pack action and false the bulk one, in this listener and
                // the three below.
                onButtonOpenClicked(true);
            }
        });
        btnOpen_10.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onButtonOpenClicked(false);
            }
        });

        btnDiamond_1.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onButtonDiamondClicked(true);
            }
        });
        btnDiamond_10.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onButtonDiamondClicked(false);
            }
        });
        // A tap anywhere on the click receiver first finishes running tile animations and closes
        // only on a later tap.
        CocosUtil.findActor(group, "click_receiver", Touchable.enabled).addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onScreenClicked();
            }
        });

    }

    /**
     * Each open button replaces its diamond counterpart: with 5 packs owned, open-1 shows with red
     * dot 5 while the bulk slot shows the diamond buy button; with 0 packs both diamond buttons
     * show.
     */
    private void updateBtnsVisible() {
        int cartSpecType = mCardBagType;
        int cardCount = packsManager.getPackCount(cartSpecType);
        boolean show_btn_open_1 = cardCount >= 1 ? true : false;
        boolean show_btn_open_10 = cardCount >= 10 ? true : false;

        btnOpen_1.setVisible(show_btn_open_1);
        btnOpen_10.setVisible(show_btn_open_10);
        btnDiamond_1.setVisible(!show_btn_open_1);
        btnDiamond_10.setVisible(!show_btn_open_10);
        if (show_btn_open_1)
            RedDotHelper.setRedDotCount(openRedDot_1, cardCount);
        if (show_btn_open_10)
            RedDotHelper.setRedDotCount(openRedDot_10, cardCount);

        // Prices on the diamond buttons and the bulk count title are refreshed even when those
        // buttons are hidden.
        int costOne = packsManager.getPackItemById(cartSpecType).getPrice();
        int costTen = packsManager.getPackItemById(cartSpecType).getBulkPurchasePrice();
        String title = "x" + packsManager.getCardBulkCount();


        consume_diamond_1.setText(Integer.toString(costOne));
        consume_daimond_10.setText(Integer.toString(costTen));
        consume_title_diamond_10.setText(title);
    }

    /**
     * Opening uses owned packs; the next dialog is queued first, then close flies the current
     * rewards away before the screen refresh.
     */
    private void onButtonOpenClicked(boolean open_1) {
        int cardSpecType = mCardBagType;
        Array<RewardsManager.Result> results = open_1 ? packsManager.open(cardSpecType) : packsManager.bulkOpen(cardSpecType);
        showClaimDialog(cardSpecType, open_1, results);
        close();
        screen.update();
    }

    private void onButtonDiamondClicked(boolean diamond_1) {
        int cardSpecType = mCardBagType;
        // A null result means the purchase did not go through; the price of the attempted purchase
        // is passed on so the shortfall can be worked out.
        Array<RewardsManager.Result> results = diamond_1 ? packsManager.purchaseThenOpen(cardSpecType) : packsManager.bulkPurchaseThenOpen(cardSpecType);

        if (results != null) {
            showClaimDialog(cardSpecType, diamond_1, results);
            close();
            screen.update();
        } else {
            // Resource id 2, with the single or bulk price as the amount required.
            tryShowPopupDialogs(2, diamond_1 ? packsManager.getPackItemById(cardSpecType).getPrice() : packsManager.getPackItemById(cardSpecType).getBulkPurchasePrice());
        }
    }

    /**
     * items and mResults share indexes, so tile i flies result i from its icon's centre in the
     * parent's space; a found item-fly dialog is used in place of the screen's own fly effect.
     */
    private void showItemFlyAnimation() {
        for (int index = 0; index < items.length; ++index) {
            Item item = items[index];
            RewardsManager.Result result = mResults.get(index);
            Actor icon = item.getIcon();
            if (itemFlyDialog != null) {
                itemFlyDialog.itemFly(result.itemId, result.count, icon.getX(Align.center), icon.getY(Align.center), icon.getParent());
            } else {
                screen.itemFly(result.itemId, result.count, icon.getX(Align.center), icon.getY(Align.center), icon.getParent());
            }
        }
    }

    /**
     * If the manager returns popups for the missing resource, they are shown in sequence and the
     * buy dialog is considered only when it ends; with no popups the buy dialog opens at once.
     */
    private void tryShowPopupDialogs(int propsId, int propsCount) {
        PopupManager popupManager = PopupManager.getInstance();
        IntArray sortedPopups = popupManager.onInsufficientResources(propsId);
        Gdx.app.log("PopupManager", "Insufficient " + sortedPopups);
        if (sortedPopups.size > 0) {
            SequenceOpenDialogUtil sequenceOpenDialogUtil = new SequenceOpenDialogUtil(sortedPopups, screen, () -> {
                checkShowBuyItemDialog(propsId, propsCount);
            });
            sequenceOpenDialogUtil.showPopupDialog();
        } else {
            realShowBuyItemDialog(propsId, propsCount);
        }
    }

    /**
     * Re-reads the balance after the popups, so nothing opens if they already covered the cost.
     */
    private void checkShowBuyItemDialog(int propsId, int propsCount) {
        if (propsCount > Configuration.settingData.getProp(propsId)) {
            realShowBuyItemDialog(propsId, propsCount);
        }
    }

    /**
     * Asks only for the shortfall: a price of 300 with 120 held requests 180. The type is 2 for
     * resource 1 and 4 for any other resource.
     */
    private void realShowBuyItemDialog(int propsId, int propsCount) {
        BuyItemsDialog.type = propsId == 1 ? 2 : 4;
        BuyItemsDialog.propsId = propsId;
        BuyItemsDialog.propsCount = propsCount - Configuration.settingData.getProp(propsId);
        screen.showDialog("cocos/dialogs/buyItemsDialog.json", BuyItemsDialog.class);
    }

    /**
     * Passes bag type, single/bulk flag and results through CardBagOpenDialog's static fields,
     * which its constructor reads and clears.
     */
    private void showClaimDialog(int cardSpecType, boolean open_1, Array<RewardsManager.Result> results) {
        CardBagOpenDialog.cardBagType = cardSpecType;
        CardBagOpenDialog.isopenSingleCard = open_1;
        CardBagOpenDialog.results = results;
        screen.showDialog("cocos/dialogs/cardBagOpenSpine.json", CardBagOpenDialog.class);
    }

    @Override
    public void show(Group group) {
        super.show(group);
        initBtnGroups();
        initBtnLiseners();
        itemFlyDialog = findItemFlyDialog();

        Group container = this.group.findActor("item_container");
        // The template is detached and only cloned, one copy per tile.
        itemTemplate = container.findActor("item");
        itemTemplate.remove(); // item template not visible.

        this.container = new LayeredGroup();
        this.container.setBounds(container.getX(), container.getY(), container.getWidth(), container.getHeight());
        container.getParent().addActorAfter(container, this.container);
        container.remove(); // replace the placeholder container with the layered one.
        // Layout reads the new container's size, so it must run after the swap.
        setupItems();

        updateBtnsVisible();
    }

    @Override
    public void onBack() {
        // The first back press finishes running tile animations; a second one closes.
        if (trySkip()) return;
        super.onBack();
    }

    private void onScreenClicked() {
        if (trySkip()) return;
        close();
    }

    /**
     * Returns true if at least one tile was still animating; every animating tile is finished, not
     * just the first found.
     */
    private boolean trySkip() {
        boolean skipped = false;
        for (Item item : items) {
            if (item.isAnimating()) {
                item.skipAnimation();
                skipped = true;
            }
        }
        return skipped;
    }

    /**
     * Rows are size / perRow rounded up. For 10 results at 3 per row that is 4 rows, the last
     * holding 10 - 3*3 = 1 tile; 4 results give 2 rows of 2; 0 results give no rows and an empty
     * items array.
     */
    private void setupItems() {
        int size = mResults.size;
        items = new Item[size];

        final int OneLineItems = size == 4 ? ONE_LINE_ITEMS_FOR_4_ITEMS : DEFAULT_ONE_LINE_ITEMS;
        final int rows = (size / OneLineItems) + (size % OneLineItems == 0 ? 0 : 1);

        // A single row gets height 0; otherwise the rows share the container height evenly.
        float rowHeight = rows == 1 ? 0 : container.getHeight() / rows;
        for (int row = 0; row < rows; ++row) {
            final int rowItems = row < rows - 1 ? OneLineItems : size - OneLineItems * row;
            float columnWidth = container.getWidth() / rowItems;
            // Centres the template in each column: with width 600 and 3 tiles the columns are 200
            // wide, so a 150-wide template starts 25 in.
            float startX = (columnWidth - itemTemplate.getWidth()) / 2;
            // The first row is placed at the container's full height, and each later row rowHeight
            // lower.
            float y = container.getHeight() - row * rowHeight;
            for (int column = 0; column < rowItems; ++column) {
                Group itemGroup = (Group) scene2DCloner.cloneActor(itemTemplate);
                itemGroup.setPosition(startX + column * columnWidth, y);
                container.addActor(itemGroup);

                // Correct because every row before the last is full.
                int index = row * OneLineItems + column;
                items[index] = new Item(itemGroup, mResults.get(index).itemId, mResults.get(index).count);
                // Staggered start, so with 10 tiles the last one waits 9 * 0.2 = 1.8 s.
                items[index].startAnimation(ITEM_ANIMATION_DURATION * index);
            }
        }


        float shift = size == 10 ? 120 : 150;
        // move the items down, less for a ten-item bag

        container.setY(container.getY() - shift);

    }

    @Override
    public void close() {
        // The isClosed check limits the fly animation and screen refresh to the first close call.
        if (!isClosed()) {
            showItemFlyAnimation();
            screen.update();
        }
        super.close();
    }

    /**
     * One reward tile cloned from the template; its group's pending actions are the only record of
     * whether it is still animating.
     */
    private static class Item {

        private final Group group;
        private final Image icon;
        private final Label count;

        private final BaseAnimation baseAnimation;


        Item(Group group, int propId, int propCount) {
            this.group = group;
            icon = group.findActor("icon");
            count = group.findActor("count");
            ItemRegionUtils.setItemImage(icon, propId, true);
            count.setText(NumberFormatUtils.formatKMBNumberAboutLessThan99999(propCount));
            // When Configuration.poor is set the spine background effect is left out; otherwise it
            // is inserted just behind bg, centred on it, and kept hidden until the tile finishes
            // scaling in.
            if (!Configuration.poor) {
                Actor bg = group.findActor("bg");
                baseAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/item_bg_effect.json", SkeletonData.class));
                baseAnimation.setUserObject(1);
                bg.getParent().addActorBefore(bg, baseAnimation);
                baseAnimation.setPosition(bg.getX(Align.center), bg.getY(Align.center));
                baseAnimation.setVisible(false);
            } else {
                baseAnimation = null;
            }
            // Stays hidden until startAnimation's delay has run out.
            group.setVisible(false);
        }

        public void startAnimation(float delay) {
            // Starts at 1.5 scale and shrinks to 1 with pow2Out, then turns on the looping effect.
            group.setScale(1.5f);
            group.addAction(Actions.sequence(
                    Actions.delay(delay),
                    Actions.show(),
                    Actions.scaleTo(1f, 1f, ITEM_ANIMATION_DURATION, Interpolation.pow2Out),
                    Actions.run(() -> {
                        if (null != baseAnimation) {
                            baseAnimation.setVisible(true);
                            baseAnimation.setAnimation(0, "animation", true);
                        }
                    })
            ));
        }

        /**
         * Stays true until the whole sequence, including the final run action, has completed.
         */
        public boolean isAnimating() {
            return group.hasActions();
        }

        /**
         * Jumps straight to the state the sequence would have ended in: visible, scale 1 and
         * effect looping.
         */
        public void skipAnimation() {
            if (group.hasActions()) {
                group.clearActions();
                group.setVisible(true);
                if (baseAnimation != null) {
                    baseAnimation.setAnimation(0, "animation", true);
                    baseAnimation.setVisible(true);
                }
                group.setScale(1f);
            }
        }

        public Actor getIcon() {
            return icon;
        }

    }

    @Override
    public void showAnimation() {
        // No tween on show: the dialog appears at once with its origin at the base screen centre,
        // and input is resumed.
        group.setOrigin(Constant.BASE_WIDTH / 2, Constant.BASE_HEIGHT / 2);
        group.setVisible(true);
        layer.setVisible(true);

        GalaxyAttackGame.resumeInputProcessor();
    }

    @Override
    protected void hideAnimation() {
        // Closing is immediate as well: the dim layer and the dialog group are removed with no
        // animation.
        onDialogStartClosing();
        layer.remove();

        removeDialogGroup();
    }

    @Override
    public boolean isBigDialog() {
        return true;
    }

    @Override
    protected boolean shouldRescale() {
        return true;
    }

}
