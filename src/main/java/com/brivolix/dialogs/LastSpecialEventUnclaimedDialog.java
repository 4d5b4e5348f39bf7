/*
 * Lets the player collect, in one step, the rewards a finished special event left unclaimed. The
 * constructor moves the static listener into its own field, clears the static and reads the reward
 * map from the event manager. The claim button and back both run claim. Claim adds each reward to
 * the saved props, tells the manager they were claimed, saves and closes. It then opens the
 * item-obtained dialog with the same ids and counts and hands the listener on as that dialog's
 * close callback.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.IntIntMap;
import com.brivolix.assets.Configuration;
import com.brivolix.managers.SpecialEventManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.CocosUtil;
import com.brivolix.utils.listeners.SoundButtonListener;

/**
 * The rewards the last event earned but the player did not claim. Claim gives them (once), shows
 * them and then runs the listener set before opening.
 */
public class LastSpecialEventUnclaimedDialog extends BaseDialog {
    public interface Listener {
        void onClose();
    }

    public static Listener listener;
    private final Listener mListener;
    private final IntIntMap rewards;

    public LastSpecialEventUnclaimedDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "lastSpecialEventUnclaimedDialog";
        mListener = listener;
        listener = null;
        rewards = SpecialEventManager.getInstance().getLastEventUnclaimedRewards();
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        CocosUtil.findActor(group, "btn_claim", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                claim();
            }
        });
    }

    private void claim() {
        // Once the dialog is closed, a second tap or back does nothing, so the props are added
        // only once per dialog.
        if (isClosed()) {
            return;
        }
        // Both arrays are sized by the map's entry count and filled in the map's iteration order,
        // so ids[i] and counts[i] stay paired; e.g. entries 5→2 and 9→1 give ids [5, 9] and counts
        // [2, 1] in that order.
        int[] ids = new int[rewards.size];
        int[] counts = new int[rewards.size];
        int i = 0;
        for (IntIntMap.Entry entry : rewards) {
            ids[i] = entry.key;
            counts[i++] = entry.value;
            Configuration.settingData.addProp(entry.key, entry.value);
        }
        SpecialEventManager.getInstance().onLastEventRewardClaimed();
        Configuration.saveData();
        close();
        // The item dialog's statics and close listener are set before it is shown.
        ItemObtainedDialog.itemIds = ids;
        ItemObtainedDialog.itemCounts = counts;
        if (mListener != null) {
            ItemObtainedDialog.onCloseListener = mListener::onClose;
        }
        screen.showDialog("cocos/dialogs/itemObtainedDialog.json", ItemObtainedDialog.class);
    }

    @Override
    public void onBack() {
        claim();
    }
}
