/*
 * Displays one item, chosen by the static itemId set before opening: its icon, its name from the
 * item beans and the count the player holds from the saved settings. OK closes it. itemId is not
 * reset, so the next opening reuses it unless a caller sets it.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.CocosUtil;
import com.brivolix.utils.ItemRegionUtils;
import com.brivolix.utils.listeners.SoundButtonListener;

/**
 * Shows a skin piece (set before opening): its icon, name and how many the player holds.
 */
public class SkinPiecesInfoDialog extends BaseDialog {
    public static int itemId;

    public SkinPiecesInfoDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "skinPiecesInfoDialog";
        // All three views are filled once at construction, so the count shown doesn't change while
        // the dialog stays open.
        ItemRegionUtils.setItemImage((Image) group.findActor("icon"), itemId, true);
        ((Label) group.findActor("name")).setText(Assets.instance.itemBeans.get(itemId).getName());
        ((Label) group.findActor("count")).setText("x" + Configuration.settingData.getProp(itemId));
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        CocosUtil.findActor(group, "btn_ok", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                close();
            }
        });
    }
}
