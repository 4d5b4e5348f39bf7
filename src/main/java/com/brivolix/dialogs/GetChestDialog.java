/*
 * The constructor moves onOpen into mOnOpen and clears the static, so the runnable belongs to this
 * dialog alone, then draws the icon for type. Open closes the dialog, runs the runnable, sets
 * SpinChestScreen to its chest page and ends the current screen in favour of it. OK only closes,
 * and the runnable is dropped.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.brivolix.managers.ChestManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.SpinChestScreen;
import com.brivolix.utils.CocosUtil;
import com.brivolix.utils.ItemRegionUtils;
import com.brivolix.utils.listeners.SoundButtonListener;

/**
 * Tells the player a free chest (of the type set before opening) was given. Open goes to the
 * chest page; OK closes.
 */
public class GetChestDialog extends BaseDialog {
    /**
     * Read only for the icon in the constructor, so it must be set before showDialog.
     */
    public static int type;
    /** Runs when the player goes to open the chest; read once. */
    public static Runnable onOpen;
    private final Runnable mOnOpen;

    public GetChestDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "getChestDialog";
        mOnOpen = onOpen;
        onOpen = null;
        ItemRegionUtils.setItemImage((Image) group.findActor("chest_icon"), ChestManager.getInstance().getChestPropId(type), true);
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        CocosUtil.findActor(group, "btn_open", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // The dialog closes and the runnable runs before the screen is left.
                close();
                if (mOnOpen != null) {
                    mOnOpen.run();
                }
                // The page must be set before screen.end, so the new screen opens on the chest
                // page.
                SpinChestScreen.page = SpinChestScreen.PAGE_CHEST;
                screen.end(SpinChestScreen.class);
            }
        });
        CocosUtil.findActor(group, "btn_ok", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                close();
            }
        });
    }
}
