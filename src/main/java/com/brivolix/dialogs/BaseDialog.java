package com.brivolix.dialogs;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.IntIntMap;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.PendingAction;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.managers.SoundManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.LayerUtils;
import com.brivolix.utils.TopResourceDisplayManager;
import com.brivolix.utils.listeners.SoundButtonListener;

import java.util.Stack;

/**
 * A dialog over a screen: the group parsed from its layout, shown above a dim layer in the
 * screen's "dialogs" group. Input pauses while it opens and closes.
 */
public class BaseDialog {
    protected String TAG = "";
    protected Group group;
    protected BaseScreen screen;
    protected Actor layer;
    private boolean closed;
    private boolean removed;
    private boolean disposed;
    private float scale = 1;
    private TopResourceDisplayManager topResourceDisplayManager;

    public BaseDialog(Group group, BaseScreen screen) {
        this.group = group;
        this.screen = screen;
        layer = LayerUtils.createLayer(0.7f);
    }

    /**
     * Adds the layer and the group to parent, lays them out, wires the buttons and plays the
     * opening animation, which resumes input when it ends.
     */
    public void show(Group parent) {
        GalaxyAttackGame.pauseInputProcessor();
        syncLoad();
        // The layer covers the whole stage, whatever offset parent has.
        Vector2 origin = parent.stageToLocalCoordinates(new Vector2(0, 0));
        layer.setBounds(origin.x, origin.y, screen.getStage().getWidth(), screen.getStage().getHeight());
        parent.addActor(layer);
        parent.addActor(group);
        group.setTouchable(Touchable.childrenOnly);
        layout();
        initADDActor();
        initButtons();
        showAnimation();
        playDialogOpenSE();
    }

    /** Loads what the dialog needs before it shows. */
    protected void syncLoad() {
    }

    /**
     * Short screens scale the dialogs that ask for it, around the centre of the base size.
     */
    protected void layout() {
        if (shouldRescale() && Configuration.adjustScreenHeight < Constant.BASE_HEIGHT) {
            scale = Configuration.adjustScreenHeight / Constant.BASE_HEIGHT;
        }
        group.setOrigin(Constant.BASE_WIDTH / 2, Constant.BASE_HEIGHT / 2);
        group.setScale(scale);
        if (scale != 1) {
            group.setTransform(true);
        }
    }

    /** Puts the actors that draw additively into add mode. */
    protected void initADDActor() {
    }

    protected boolean shouldRescale() {
        return false;
    }

    /** A big dialog covers the screen and shows its own coins and diamonds. */
    protected boolean isBigDialog() {
        return false;
    }

    /** btn_close closes the dialog when the layout has one. */
    protected void initButtons() {
        Actor btnClose = group.findActor("btn_close");
        if (btnClose != null) {
            btnClose.setTouchable(Touchable.enabled);
            btnClose.addListener(new SoundButtonListener() {
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    close();
                }
            });
        }
    }

    public void showAnimation() {
        group.setTransform(true);
        group.setScale(scale * 0.8f);
        // The layer fades in to the opacity it was given.
        float alpha = layer.getColor().a;
        layer.getColor().a = 0;
        layer.addAction(Actions.alpha(alpha, 0.2f));
        group.addAction(Actions.sequence(
                Actions.scaleTo(scale, scale, 0.2f, Interpolation.swingOut),
                Actions.run(GalaxyAttackGame::resumeInputProcessor)));
    }

    protected void hideAnimation() {
        onDialogStartClosing();
        GalaxyAttackGame.pauseInputProcessor();
        layer.addAction(Actions.fadeOut(0.15f));
        group.addAction(Actions.sequence(
                Actions.parallel(Actions.scaleTo(scale * 0.8f, scale * 0.8f, 0.15f), Actions.fadeOut(0.15f)),
                Actions.run(() -> {
                    GalaxyAttackGame.resumeInputProcessor();
                    removeDialogGroup();
                })));
    }

    protected void playDialogOpenSE() {
        SoundManager.getInstance().onDialogOpened();
    }

    protected void playDialogCloseSE() {
        SoundManager.getInstance().onDialogClosed();
    }

    /** Closes once; later calls do nothing. */
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        onDialogStartClosing();
        playDialogCloseSE();
        hideAnimation();
    }

    public boolean isClosed() {
        return closed;
    }

    /** Takes the dialog off the screen's stack, so the one below is on top at once. */
    protected void onDialogStartClosing() {
        if (removed) {
            return;
        }
        removed = true;
        screen.removeDialog(this);
    }

    protected void removeDialogGroup() {
        layer.remove();
        group.remove();
        freeResources();
    }

    public void onBack() {
        close();
    }

    /** Refreshes the dialog's own coin and diamond display, when it has one. */
    public void update() {
        if (topResourceDisplayManager != null || isBigDialog()) {
            getTopResourceDisplayManager().update(Configuration.settingData.getProp(1), Configuration.settingData.getProp(2));
        }
    }

    public void act(float delta) {
        if (topResourceDisplayManager != null) {
            topResourceDisplayManager.act(delta);
        }
    }

    public TopResourceDisplayManager getTopResourceDisplayManager() {
        if (topResourceDisplayManager == null) {
            topResourceDisplayManager = TopResourceDisplayManager.create(group);
        }
        return topResourceDisplayManager;
    }

    /** Flies items to this dialog's own display instead of the screen's. */
    public void itemFly(int type, int amount, float x, float y, Actor target) {
        screen.itemFly(type, amount, x, y, target, getTopResourceDisplayManager().newUpdater(type));
    }

    /**
     * The topmost open big dialog below this one, whose display takes the flying items, or null
     * when they fly to the screen.
     */
    protected BaseDialog findItemFlyDialog() {
        Stack<BaseDialog> dialogs = screen.getDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            BaseDialog dialog = dialogs.get(i);
            if (dialog != this && !dialog.isClosed() && dialog.isBigDialog()) {
                return dialog;
            }
        }
        return null;
    }

    public Group parseScene(String json) {
        return screen.parseScene(json);
    }

    public void handleVideoPendingAction(PendingAction pendingAction) {
    }

    public void handleVideoSkippedAction(PendingAction pendingAction) {
    }

    public void handleRechargePendingAction(int pendingAction) {
    }

    /** A recharge with the items it granted; the screen passes the plain id on afterwards. */
    public void handleRechargePendingAction(int productId, IntIntMap grantedItems) {
    }

    public void onPurchaseSuccess() {
    }

    public void onPurchaseFailed(String reason) {
    }

    public void dispose() {
        freeResources();
    }

    private void freeResources() {
        if (!disposed) {
            disposed = true;
            disposeResources();
        }
    }

    /** Frees what the dialog loaded; runs once, on removal or when the screen disposes. */
    protected void disposeResources() {
    }
}
