/*
 * Declares the presenter and the view of the plane upgrade screen. The presenter takes taps,
 * lifecycle calls (start, act, onScreenUpdated, onExited) and a recharge sku id, and it answers
 * getCurrentPlaneId. The view takes state holders, flags and requests for dialogs or animations;
 * several of these carry a Runnable or a listener that holds the follow-up step. The nested
 * classes are public-field holders. PanelState carries all three panel states together, and its
 * two flags pick the one shown.
 */
package com.brivolix.mvps.planeupgrade;

import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntSet;
import com.brivolix.GameInfo;
import com.brivolix.dialogs.PopupSaleDialog;
import com.brivolix.mvps.BaseContracts;
import com.brivolix.widgets.upgrade.StateButtonsGroup;

public interface PlaneUpgradeContracts {

    interface Presenter extends BaseContracts.BasePresenter {
        void onBottomPlaneClicked(int index);

        void onArrowClicked(boolean isLeftArrow);

        void onUnlockPanelItemUnlockButtonClicked();

        void onUnlockPanelPurchaseButtonClicked();

        void onUpgradeButtonClicked();

        void onToEvolveDialogButtonClicked();

        void onSkinButtonClicked();

        void onTryButtonClicked();

        void onSliderButtonClick();

        void start(int planeId);

        void onScreenUpdated();

        /**
         * Takes the sku id of a completed recharge.
         */
        void handleRechargePendingAction(int skuId);

        int getCurrentPlaneId();

        void act();

        void onExited();

        void onEvolveBuyButtonClicked();

        void onSkillIconClicked(int index);
    }

    interface View extends BaseContracts.BaseView<Presenter> {
        void setBaseInfo(BaseInfo context);

        void setCurrentArrowState(boolean showLeft, boolean showRight);

        void setSlideButtonState(boolean open);

        /**
         * Takes two BottomPaneState holders, the same type as each entry given to
         * setPlanePaneState.
         */
        void setTopPlanesState(BottomPaneState left, BottomPaneState right);

        void setBottomChooseState(boolean open);

        void setPanelState(PanelState state);

        void setTopResourcesDisplay(IntSet resources);

        void setTryState(boolean visible, boolean buttonGreen, long cdEndTime);

        void setTryGroupExtra(boolean visible, boolean lightEffect, long expireTime, int level);

        void showSkinView(int planeId);

        void setPlanePaneState(BottomPaneState[] states);

        void updateDescriptionDlgState(boolean open, int index, String des, int level);

        void updateScreen();

        /**
         * The callback holds the confirmed action and runs only if the view calls it.
         */
        void showConfirmDialog(Runnable callback);

        void showPlaneUnlockedAnimation(int index);

        void startPurchaseFlow(int productId);

        void showUpgradeAnimation(int currentUpgradeLevel, String skinName);

        void showBuyItemsDialog(int itemId, int count);

        void showEvolveSkillDialog(int evolveLevel, Runnable callback);

        void gotoGameScreen(GameInfo.BattlePrepareInfo info);

        void showTipDialog(String tipStringKey);

        /**
         * Parallel arrays: itemId[i] goes with count[i].
         */
        void showBuyItemsDialog(int[] itemId, int[] count);

        void onShipUpgradeClicked();

        void showTryDialog(int planeId, int skinId, int maxSkillEvolve);

        /**
         * Unlike showTryDialog, this form takes no skin id and adds an isFree flag.
         */
        void showTryDialogV2(int planeId,boolean isFree);

        /**
         * Takes the same argument types as the constructor of SequenceOpenDialogUtil: an IntArray
         * and a PopupSaleDialog.Listener.
         */
        void showPopupSequenceDialog(IntArray conditionSequence, PopupSaleDialog.Listener listener);
    }

    /** The plane shown at the top: id, skin, ownership, name, combat power (-1 when not owned). */
    class BaseInfo {
        public int planeId;
        public int skinId;
        public boolean owned;
        public String name;
        public int cp;
        public int starCount;
        public int evolveLevel;
        public String evolveAniName;
    }

    /** One plane of the bottom (or top) choice pane. */
    class BottomPaneState {
        public int planeId;
        public int skinId;
        public boolean selected;
        public boolean showRedDot;
        public boolean darken;
    }

    /** Which panel shows (unlock when not owned, evolve once evolved, else upgrade) and its state. */
    class PanelState {
        /**
         * When both flags are false, the upgrade panel is the one meant.
         */
        public boolean isUnlock;
        public boolean isEvolve;
        public boolean skinVisible;
        public UnlockPanelState unlockPanelState;
        public UpgradePanelState upgradePanelState;
        public EvolvePanelState evolvePanelState;
    }

    /** Unlock with the common and the plane's own pieces, or buy for usdPrice. */
    class UnlockPanelState {
        public int commonItemId;
        public int commonItemCount;
        public int specificItemId;
        public int specificItemCount;
        public int totalItemNeeded;
        public float usdPrice;
        public StateButtonsGroup.ButtonState itemUnlockBtnState;
    }

    /**
     * Holds levelLimit and power, each beside its maximum, with the pieces item id and the upgrade
     * button state.
     */
    class UpgradePanelState {
        public int levelLimit;
        public int maxLevelLimit;
        public int power;
        public int maxPower;
        public boolean nextUpgradeLevelLimit;
        public int piecesId;
        public boolean showEvolveLight;
        public StateButtonsGroup.ButtonState upgradeButtonState;
    }

    /**
     * Holds the evolve level, the sub-level and the total power, each beside its maximum;
     * reachMaxEvolve marks the top.
     */
    class EvolvePanelState {
        public int currentEvolveLevel;
        public int maxEvolveLevel;
        public int currentSubLevel;
        public int maxSubLevel;
        public int currentTotalPowerCount;
        public int maxTotalPowerCount;
        public boolean reachMaxEvolve;
        public boolean showEvolveBtnLight;
        public int piecesId;
        public String[] iconNames;
        public String[] iconBgNames;
        public StateButtonsGroup.ButtonState evolveButtonState;
    }
}
