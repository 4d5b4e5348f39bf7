package com.brivolix.mvps.popupSale;

import com.badlogic.gdx.utils.IntArray;
import com.brivolix.dialogs.PopupSaleDialog;
import com.brivolix.screen.BaseScreen;

/**
 * Opens the pop-up sales of the given ids one after another, each when the one before closes;
 * the listener (may be null) runs once after the last, or at once when there are none.
 */
public class SequenceOpenDialogUtil {
    private final IntArray ids;
    private final BaseScreen screen;
    private final PopupSaleDialog.Listener listener;
    private int next;

    public SequenceOpenDialogUtil(IntArray ids, BaseScreen screen, PopupSaleDialog.Listener listener) {
        this.ids = new IntArray(ids);
        this.screen = screen;
        this.listener = listener;
    }

    public void showPopupDialog() {
        if (next >= ids.size) {
            if (listener != null) {
                listener.onClose();
            }
            return;
        }
        PopupSaleDialog.saleId = ids.get(next++);
        PopupSaleDialog.showType = 1;
        PopupSaleDialog.listener = this::showPopupDialog;
        if (screen.showDialog("cocos/dialogs/popupSaleDialog.json", PopupSaleDialog.class) == null) {
            // The dialog could not open: go on with the rest.
            PopupSaleDialog.listener = null;
            showPopupDialog();
        }
    }
}
