/*
 * Reports one prop conversion. The constructor takes listener and convertResult from the statics
 * and clears both; message is read but left set. It then fills in the message, the taken item and
 * the given item. OK closes, and close runs the listener only on the first close.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brivolix.managers.PropConvertManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.CocosUtil;
import com.brivolix.utils.ItemRegionUtils;
import com.brivolix.utils.listeners.SoundButtonListener;

/**
 * Tells the player how a prop was converted: the message, what was taken and what was given.
 * The statics are read once when it opens; the listener runs when it closes.
 */
public class PropConvertDialog extends BaseDialog {
    public interface Listener {
        void onClose();
    }

    public static PropConvertManager.ConvertResult convertResult;
    public static String message;
    public static Listener listener;
    private final Listener mListener;

    public PropConvertDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "propConvertDialog";
        mListener = listener;
        listener = null;
        // A result must be set before every opening, since it is cleared here.
        PropConvertManager.ConvertResult result = convertResult;
        convertResult = null;

        ((Label) group.findActor("message")).setText(message);
        Group from = group.findActor("from_item");
        // Nothing was taken (a compensation): only the given item shows.
        from.setVisible(result.fromCount > 0);
        // The taken item's icon and count are filled even when that slot is hidden.
        ItemRegionUtils.setItemImage((Image) from.findActor("icon"), result.fromItemId, true);
        ((Label) from.findActor("count")).setText("" + result.fromCount);
        Group to = group.findActor("to_item");
        ItemRegionUtils.setItemImage((Image) to.findActor("icon"), result.toItemId, true);
        ((Label) to.findActor("count")).setText("" + result.toCount);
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

    @Override
    public void close() {
        // first is read before super.close, so a repeated close doesn't run the listener again.
        boolean first = !isClosed();
        super.close();
        if (first && mListener != null) {
            mListener.onClose();
        }
    }
}
