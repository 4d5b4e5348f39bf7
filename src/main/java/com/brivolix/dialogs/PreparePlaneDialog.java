/*
 * Lists planes as a scrolling row of cards and passes on the player's pick. The plane ids,
 * usability, remaining seconds, listener and highlighted plane are taken from statics, which are
 * then reset. Each plane gets a card built from a layout file, added to a table inside a scroll
 * pane that is laid over the plane_container actor. A card tap either hands the id to the
 * listener, opens the boost purchase for an unusable plane, or updates every open PrepareDialog.
 * Cards are kept by plane id so the guide's target card can be found.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.IntMap;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.managers.GuideManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.TimeStringUtils;
import com.brivolix.utils.listeners.LClickListener;

/**
 * Chooses the plane for a battle from a row of cards (cocos/group/preparePlaneItem.json).
 * The prepare views give the planes, which are usable and how long timed ones last, and a
 * listener that gets the choice. Opened by the first prepare dialog (only initChooseItem set),
 * it offers every plane: plane 1, owned planes and planes with a trial prop are usable, another
 * opens the prop's purchase, and the choice goes to that prepare dialog.
 */
public class PreparePlaneDialog extends BaseDialog {
    public interface PlaneListener {
        void onPlaneChosen(int planeId);
    }

    /**
     * Restored to 1 after each opening.
     */
    public static int initChooseItem = 1;
    public static int[] planeIds;
    public static boolean[] availability;
    public static long[] remainingTimeSecs;
    public static PlaneListener listener;

    /**
     * Field initializers run before the constructor body, so chosen and mListener capture the
     * statics before they are reset below.
     */
    private final int chosen = initChooseItem;
    private final PlaneListener mListener = listener;
    private final IntMap<Group> cards = new IntMap<>();

    public PreparePlaneDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "preparePlaneDialog";
        int[] ids = planeIds;
        boolean[] usable = availability;
        long[] seconds = remainingTimeSecs;
        planeIds = null;
        availability = null;
        remainingTimeSecs = null;
        listener = null;
        initChooseItem = 1;
        // With no ids from a caller, planes 1 to Constant.PLANE_NUM are listed; a plane is usable
        // if it is plane 1, is owned, or has a count above 0 of the prop that the prop array maps
        // to by plane id.
        if (ids == null) {
            ids = new int[Constant.PLANE_NUM];
            usable = new boolean[Constant.PLANE_NUM];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = i + 1;
                usable[i] = ids[i] == 1 || Configuration.settingData.checkPlaneOwned(ids[i])
                        || Configuration.settingData.getProp(Constant.preparePlaneDialogPropArray[ids[i]]) > 0;
            }
        }

        Table table = new Table();
        for (int i = 0; i < ids.length; i++) {
            // With no remaining times each card gets 0, which hides its time label.
            table.add(createCard(ids[i], usable[i], seconds == null ? 0 : seconds[i])).pad(5);
        }
        Actor placeholder = group.findActor("plane_container");
        ScrollPane pane = new ScrollPane(table);
        pane.setBounds(placeholder.getX(), placeholder.getY(), placeholder.getWidth(), placeholder.getHeight());
        // The pane goes right after the placeholder among its parent's children and copies its
        // bounds; the placeholder itself is left in place.
        placeholder.getParent().addActorAfter(placeholder, pane);
    }

    private Group createCard(int planeId, boolean usable, long secondsLeft) {
        Group card = parseScene("cocos/group/preparePlaneItem.json");
        // Every child is made untouchable first; then only bgGroup is re-enabled and given the
        // click listener.
        for (Actor child : card.getChildren()) {
            child.setTouchable(Touchable.disabled);
        }
        ((Image) card.findActor("plane_item_icon")).setDrawable(new TextureRegionDrawable(Assets.instance.bigUI.findRegion("prepare_plane" + planeId)));
        card.findActor("plane_item_choose").setVisible(planeId == chosen);
        // prop_max shows on planes that aren't usable.
        card.findActor("prop_max").setVisible(!usable);
        Label time = card.findActor("prop_font");
        time.setVisible(secondsLeft > 0);
        time.setText(TimeStringUtils.getTimeString(secondsLeft));
        Actor bg = card.findActor("bgGroup");
        bg.setTouchable(Touchable.enabled);
        bg.addListener(new LClickListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                onCardClicked(planeId, usable);
            }
        });
        cards.put(planeId, card);
        return card;
    }

    private void onCardClicked(int planeId, boolean usable) {
        // With a listener the choice is passed on even for an unusable plane; usability only
        // matters when there is no listener.
        if (mListener != null) {
            GuideManager.getInstance().onPreparePlaneItemClicked();
            close();
            mListener.onPlaneChosen(planeId);
            return;
        }
        if (!usable) {
            // The plane's prop is offered in the buy items dialog as a boost, priced from the coin
            // price table indexed by that prop id.
            int propId = Constant.preparePlaneDialogPropArray[planeId];
            BuyItemsDialog.type = BuyItemsDialog.TYPE_BUY_BOOSTS;
            BuyItemsDialog.propsId = propId;
            BuyItemsDialog.boostPrice = Constant.PREPARE_PROPS_PRICE_COIN[propId];
            screen.showDialog("cocos/dialogs/buyItemsDialog.json", BuyItemsDialog.class);
            return;
        }
        GuideManager.getInstance().onPreparePlaneItemClicked();
        close();
        // Each open PrepareDialog gets the chosen plane, and then the screen is refreshed.
        for (BaseDialog dialog : screen.getDialogs()) {
            if (dialog instanceof PrepareDialog) {
                ((PrepareDialog) dialog).updatePropGroup6(planeId);
            }
        }
        screen.update();
    }

    @Override
    public void show(Group parent) {
        super.show(parent);
        GuideManager.getInstance().onPlaneChooseDialogShow();
    }

    /** The card of the plane the plane-choose guide points at. */
    public Actor getTargetPlaneCard() {
        // Returns null when the guide's target plane has no card.
        Group card = cards.get(GuideManager.getInstance().targetPlaneId());
        return card == null ? null : card.findActor("bgGroup");
    }
}
