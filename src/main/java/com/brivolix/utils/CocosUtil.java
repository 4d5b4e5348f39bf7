package com.brivolix.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.IntIntMap;
import com.brivolix.dialogs.BaseDialog;
import com.brivolix.screen.BaseScreen;

import java.util.Stack;

/**
 * Base of the screens: holds the scene read from the layout file, its "top", "center" and
 * "bottom" groups, the actor lookups and the purchase callbacks.
 */
public abstract class CocosUtil {
    protected static final String[] GROUP_NAME = {"top", "center", "bottom"};
    protected static final int TOP = 0, CENTER = 1;

    protected Group scene;
    protected Group[] groups = new Group[GROUP_NAME.length];
    private boolean rechargePendingActionHandled;

    /** Finds the named actor under the group and gives it that touchable; null if there is none. */
    public static <T extends Actor> T findActor(Group group, String name, Touchable touchable) {
        T actor = group.findActor(name);
        if (actor != null) actor.setTouchable(touchable);
        return actor;
    }

    public <T extends Actor> T findActor(String name) {
        return scene.findActor(name);
    }

    public <T extends Actor> T findActor(String name, Touchable touchable) {
        return findActor(scene, name, touchable);
    }

    public Group getScene() {
        return scene;
    }

    public abstract Group parseScene(String path);

    public abstract void update();

    public abstract void handleRechargePendingAction(int pendingAction);

    /**
     * A purchase was granted: the open dialogs get it with the granted items, then the screen's
     * own handler (which passes the id to the dialogs). Whoever handles it marks it, so later
     * handlers can skip it.
     */
    public void handleRechargePendingAction(int pendingAction, IntIntMap gainMap) {
        rechargePendingActionHandled = false;
        for (BaseDialog dialog : dialogs()) {
            dialog.handleRechargePendingAction(pendingAction, gainMap);
        }
        handleRechargePendingAction(pendingAction);
    }

    /** A copy of the open dialogs, as a dialog may close while it handles a callback. */
    private BaseDialog[] dialogs() {
        Stack<BaseDialog> dialogs = ((BaseScreen) this).getDialogs();
        return dialogs.toArray(new BaseDialog[0]);
    }

    public boolean isRechargePendingActionHandled() {
        return rechargePendingActionHandled;
    }

    public void setRechargePendingActionHandled() {
        rechargePendingActionHandled = true;
    }

    /** The store finished a purchase: the open dialogs are told, and the displays refreshed. */
    public void onPurchaseSuccess() {
        for (BaseDialog dialog : dialogs()) {
            dialog.onPurchaseSuccess();
        }
        update();
    }

    public void onPurchaseFailed(String reason) {
        Log.log("CocosUtil", "purchase failed " + reason);
        for (BaseDialog dialog : dialogs()) {
            dialog.onPurchaseFailed(reason);
        }
    }

    /** New atlases reached the layout reader: the displays are refreshed. */
    public void onBaseAtlasChanged() {
        update();
    }
}
