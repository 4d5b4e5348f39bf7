/*
 * A post-claim reward screen that shows up to five chest results: the caller fills the static
 * results and type, and each new dialog copies them into its own fields and then clears the
 * statics. On show, the dialog builds one Item per slot, fades the filled slots in after a short
 * delay, and reveals a claim button that closes the dialog. Subclasses can change the chest
 * animation, item type, fade time and button delay through the protected hooks.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.loader.beans.ItemBean;
import com.brivolix.managers.ChestManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.ZGame;

public class ChestClaimedDialog extends BaseDialog {
    private static final float SHOW_DELAY = 0.3F;
    private static final float CLAIM_DELAY = 3.0F;
    public static final int ITEM_COUNT = 5;

    public static ChestManager.Result[] results = null;
    public static int type;

    /**
     * Field initializers run after the super constructor returns but before the rest of this
     * constructor, so these copies take the static values before they are reset.
     */
    protected ChestManager.Result[] claimResults = results;
    protected int chestType = type;
    protected Item[] items;

    public ChestClaimedDialog(Group group, BaseScreen screen) {
        super(group, screen);
        results = null;
        type = -1; // reset
    }


    /**
     * Centres the background vertically in the 1280-unit layout: with adjustScreenHeight 1400, y =
     * (1280 - 1400) / 2 = -60, so the extra 120 units are split evenly above and below.
     */
    private void adjustBackground() {
        Actor bg = group.findActor("bg");
        bg.setHeight(Configuration.adjustScreenHeight);
        float bgy = (1280.0F - Configuration.adjustScreenHeight)/2;
        bg.setY(bgy);
    }

    @Override
    public void show(Group group) {
        super.show(group);

        // initItems must run before delayShowItems, because the delayed runnable walks the items
        // array that initItems fills.
        createChestAnimation();

        initItems();

        delayShowItems();

        delayShowClaimButton();

        adjustBackground();
    }

    @Override
    public void showAnimation() {
        // Sets the origin to the centre but runs no scale or fade, so the dialog appears at once
        // and input is resumed straight away.
        group.setOrigin(Constant.BASE_WIDTH / 2, Constant.BASE_HEIGHT / 2);

        group.setVisible(true);
        layer.setVisible(true);
        GalaxyAttackGame.resumeInputProcessor();
    }

    private void delayShowClaimButton() {
        Actor actor = group.findActor("btn_claim");
        // Starts fully transparent and hidden, then after getClaimDelay (3 s by default) is shown
        // and fades to opaque over 1 s, so the player cannot close before the rewards appear.
        actor.setTouchable(Touchable.enabled);
        actor.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });
        actor.setVisible(false);
        actor.setColor(1, 1, 1, 0);
        actor.addAction(Actions.sequence(
                Actions.delay(getClaimDelay()),
                Actions.show(),
                Actions.alpha(1, 1)
        ));
    }

    private void initItems() {
        items = new Item[ITEM_COUNT];
        for (int i = 0; i < ITEM_COUNT; ++i) {
            Group itemGroup = (Group) group.findActor("item_" + (i + 1));
            // Slots past the end of claimResults get a null result. For example, with 3 results,
            // item_4 and item_5 are built empty and stay hidden.
            ChestManager.Result result = claimResults.length <= i ? null : claimResults[i];
            Item item = createItem(itemGroup, result);
            items[i] = item;
        }
    }

    protected void delayShowItems() {
        group.addAction(Actions.delay(SHOW_DELAY, Actions.run(() -> {
            for (Item item : items) {
                item.show();
            }
        })));
    }

    protected Item createItem(Group group, ChestManager.Result result) {
        return new Item(group, result);
    }

    protected void createChestAnimation() {}

    protected float showItemDuration() {
        return 1;
    }

    protected float getClaimDelay() {
        return CLAIM_DELAY;
    }

    protected class Item {
        private final Group group;
        private final ChestManager.Result result;
        private Actor itemBg;
        private Actor itemBgRare;

        Item(Group group, ChestManager.Result result) {
            this.group = group;
            this.result = result;

            if (result != null) {
                itemBg = group.findActor("item_bg");
                // Exactly one of the two backgrounds is visible: rarity 0 or below uses item_bg,
                // and rarity 1 or above uses item_bg_rare.
                itemBg.setVisible(result.rarity < 1);

                itemBgRare = group.findActor("item_bg_rare");
                itemBgRare.setVisible(result.rarity >= 1);

                Image icon = (Image) group.findActor("item_icon");
                ItemBean itemBean = Assets.instance.itemBeans.get(result.itemId);
                String iconAddress = itemBean.getIcon_address(true);
                TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion(iconAddress);
                ZGame.instance.changeDrawable(icon, region);

                Label countLabel = (Label) group.findActor("item_count");
                countLabel.setText(Integer.toString(result.itemCount));
            }

            // Every slot starts hidden, filled or not; show() later reveals only the ones with a
            // result.
            this.group.setVisible(false);
        }

        public void hideBackground() {
            // The backgrounds are looked up only for non-null results, so empty slots leave these
            // fields null.
            if(itemBgRare != null) itemBgRare.setVisible(false);
            if(itemBg != null) itemBg.setVisible(false);
        }

        public void show() {
            // Empty slots return early, so they never become visible.
            if (result == null) return;

            group.setColor(1, 1, 1, 0);
            group.setVisible(true);
            group.addAction(Actions.alpha(1, showItemDuration()));
        }

        public void setPosition(float x, float y) {
            group.setPosition(x, y);
        }
    }

    @Override
    public boolean isBigDialog() {
        return true;
    }
}
