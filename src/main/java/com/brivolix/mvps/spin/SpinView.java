/*
 * Binds the spin screen's scene2d actors to the presenter: it looks up the wheel area, the three
 * spin buttons and the cooldown label by name, forwards button clicks, frame ticks and ad
 * callbacks to the presenter, and renders what the presenter asks for. The wheel is a
 * SpinGroupManager created on the first setSpinType call, and its spin-finished callback is routed
 * back to the presenter. Effects that reach outside this group, such as item fly animations,
 * sound, the coin purchase dialog and screen refresh, go to the Listener supplied by the owner.
 */
package com.brivolix.mvps.spin;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.brivolix.PendingAction;
import com.brivolix.ui.SpinGroupManager;
import com.brivolix.utils.WebTime;
import com.brivolix.utils.listeners.SoundButtonListener;

import java.util.Locale;
import com.brivolix.utils.CocosUtil;

public class SpinView implements SpinContracts.View, SpinGroupManager.Listener {

    public interface Listener {
        void playItemFlyAnimation(int id, int itemCount, float x, float y, Actor to);

        void reserveItemCountForItemFlyAnimation(int currentPropId, int amount);

        void playSpinSE();

        void showBuyCoinsDialog(int propId, int amount);

        void updateScreen();
    }

    /**
     * Set by the presenter's setupDependency; every click, tick and callback dereferences it, so
     * it must be set before the screen is used.
     */
    private SpinContracts.Presenter presenter;

    private final Group group;
    private final Group spinPart;
    private final Actor btnAd;
    private final Actor btnFree;
    private final Group btnCoin;
    private final Label btnCoinCount;
    private final Label freeSpinCDLabel;
    private final Listener listener;

    /**
     * Null until setSpinType runs, which is why act() checks it; setItems, startSpin and
     * showItemGet need it already built.
     */
    private SpinGroupManager spinManager;

    private int spinType;
    /**
     * Last cooldown value rendered; -1 initially so the first setSpinCD call formats the label.
     */
    private int freeSpinCD;

    private static final String FREE_SPIN_CD_HINT = "NEXT FREE SPIN IN %s";

    SpinView(Group group, Listener listener) {
        this.group = group;
        this.listener = listener;
        spinPart = group.findActor("spin_part");
        btnAd = CocosUtil.findActor(group, "btn_spin_ad", Touchable.enabled);
        btnFree = CocosUtil.findActor(group, "btn_spin_free", Touchable.enabled);
        btnCoin = CocosUtil.findActor(group, "btn_spin_coin", Touchable.enabled);
        // The coin button's child named btn_label must be a Label or this cast fails during
        // construction.
        btnCoinCount = (Label) btnCoin.findActor("btn_label");
        freeSpinCDLabel = group.findActor("free_spin_cd");

        // The group itself ignores touches while its children, such as the buttons, still receive
        // them.
        this.group.setTouchable(Touchable.childrenOnly);
        spinType = -1;

        setupListeners();
        freeSpinCD = -1;
    }

    private void setupListeners() {
        // The two arrays pair each button with its type by position; the per-iteration final copy
        // lets each listener report its own type.
        Actor[] actors = {btnAd, btnFree, btnCoin};
        final int[] actorTypes = {SpinContracts.BTN_AD, SpinContracts.BTN_FREE, SpinContracts.BTN_COIN};
        for (int i = 0; i < actors.length; i++) {
            final int type = actorTypes[i];
            actors[i].addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onBtnClicked(type);
                }
            });
        }
    }

    @Override
    public void setButtonsEnabled(boolean enabled) {
        btnCoin.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
        btnAd.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
        btnFree.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
    }

    @Override
    public void setItems(int[] itemIds, int[] itemCounts) {
        spinManager.createItems(itemIds, itemCounts);
    }

    @Override
    public void startSpin(int target) {
        spinManager.spinTo(target);
        listener.playSpinSE();
    }

    @Override
    public void setBtnType(int btnType) {
        // Exactly one button is visible for AD, FREE or COIN; any other value, including BTN_PROP,
        // hides all three.
        btnAd.setVisible(btnType == SpinContracts.BTN_AD);
        btnFree.setVisible(btnType == SpinContracts.BTN_FREE);
        btnCoin.setVisible(btnType == SpinContracts.BTN_COIN);
    }

    @Override
    public void setSpinType(int spinType) {
        // The spin type is fixed after the first call: repeating the same type does nothing and a
        // different type throws IllegalStateException. Type 4 passes 2 as the wheel's count, every
        // other type passes 1.
        if (this.spinType != -1) {
            if (this.spinType != spinType) {
                throw new IllegalStateException();
            }
        } else {
            this.spinType = spinType;
            int spinCount = this.spinType == 4 ? 2 : 1;
            spinManager = new SpinGroupManager(spinPart, spinCount, this);
        }
    }

    @Override
    public void setPresenter(SpinContracts.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showItemGet(int target, int itemId, int itemCount) {
        // Passes the target icon's center, in its parent's coordinates, together with that parent
        // to the listener's fly animation.
        Actor icon = spinManager.getItemIcon(target);
        float x = icon.getX(Align.center);
        float y = icon.getY(Align.center);
        listener.playItemFlyAnimation(itemId, itemCount, x, y, icon.getParent());
    }

    @Override
    public void update() {
        listener.updateScreen();
    }

    @Override
    public void showBuyCoinsDialog(int propId, int amount) {
        listener.showBuyCoinsDialog(propId, amount);
    }

    @Override
    public void setSpinCD(boolean visible, int freeSpinCD) {
        freeSpinCDLabel.setVisible(visible);
        // Visibility is applied on every call, but the text is reformatted only when the count
        // changes, e.g. calls with 13, 13, 12 format twice.
        if (this.freeSpinCD != freeSpinCD) {
            this.freeSpinCD = freeSpinCD;
            String string = String.format(Locale.US,
                    FREE_SPIN_CD_HINT,
                    WebTime.secondToString(freeSpinCD));
            freeSpinCDLabel.setText(string);
        }
    }

    @Override
    public void addItemGetAnimationPendingCount(int itemId, int itemCount) {
        listener.reserveItemCountForItemFlyAnimation(itemId, itemCount);
    }

    @Override
    public void setSpinCoinCount(int coinCount) {
        btnCoinCount.setText(Integer.toString(coinCount));
    }

    public void act(float delta) {
        // The wheel is advanced only once it exists, while the presenter is ticked on every call.
        if (spinManager != null) {
            spinManager.act(delta);
        }
        presenter.act(delta);
    }

    @Override
    public void onSpinFinished() {
        presenter.onSpinFinished();
    }

    public void start() {
        presenter.start();
    }

    public void onVideoAdFinished(PendingAction action) {
        // Ad callbacks for other pending actions are ignored; the presenter further ignores them
        // unless it is waiting for an ad.
        if (action == PendingAction.spin) {
            presenter.onAdFinished();
        }
    }

    public void onVideoAdSkipped(PendingAction action) {
        if (action == PendingAction.spin) {
            presenter.onAdSkipped();
        }
    }

    public boolean shouldKeepFocusOnSpin() {
        return presenter.shouldKeepFocusOnSpin();
    }
}
