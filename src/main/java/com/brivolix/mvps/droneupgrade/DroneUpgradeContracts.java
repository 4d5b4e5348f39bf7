/*
 * Declares the contract between the drone upgrade screen's presenter and view, and the state
 * objects passed between them. The view forwards clicks, video results and frame ticks to the
 * presenter. The presenter answers through the View's setters, dialogs and animations. Each state
 * class is a holder of public fields that the presenter fills. PanelState selects between the
 * unlock panel and the evolve panel, and each panel carries a ButtonState for its cost button.
 */
package com.brivolix.mvps.droneupgrade;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;
import com.brivolix.GameInfo;
import com.brivolix.PendingAction;
import com.brivolix.mvps.BaseContracts;

public interface DroneUpgradeContracts {

    interface Presenter extends BaseContracts.BasePresenter {
        void start(int drone);

        void onScreenUpdated();

        void onArrowClicked(boolean right);

        void onBottomPaneItemClicked(int droneIndex);

        /**
         * The only query on the presenter; every other Presenter method returns nothing.
         */
        int getCurrentDroneId();

        void onUnlockButtonClicked();

        void onSliderButtonClick();

        void onVideoButtonClicked();

        void handleVideoPendingAction(PendingAction pendingAction);

        void handleVideoSkippedAction(PendingAction pendingAction);

        void onNormalToEvolveDlgButtonClicked();

        void onEvolveButtonClicked();

        void onAddDronePiecesBtnClicked();

        void onTryClicked();

        void onSkillIconClicked(int clickedIconId);

        void act();
    }

    interface View extends BaseContracts.BaseView<Presenter> {
        void setPanelState(PanelState state);

        void setArrowState(boolean leftVisible, boolean rightVisible);

        void setTopDronesState(BottomPaneState leftDroneState, BottomPaneState rightDroneState);

        void setSlideButtonState(boolean isShow);

        void setBottomChooseState(boolean isOpen);

        void setBaseInfo(BaseInfo baseInfo);

        void setTopResourcesDisplay(IntSet resourceIds);

        void setBottomPaneState(Array<BottomPaneState> items);

        void showConfirmDialog(Runnable onConfirm);

        void showBuyPiecesDialog(int droneId, int selectId, int token);

        /**
         * One of two overloads: this one takes two arrays of drone ids and lacking counts, the
         * other a single item id and its lack.
         */
        void showBuyItemsDialog(int[] droneIds, int[] countLack);

        void showEvolveSkillDialog(int count, Runnable onConfirm);

        void updateScreen();

        void showUnlockAnimation(int planeId);

        void showBuyItemsDialog(int itemId, int itemLack);

        void showUpgradeAnimation();

        void gotoGameScreen(GameInfo.BattlePrepareInfo battleInitInfo);

        void updateDescriptionDlgState(boolean show, int iconIndex, String skillDescription, int level);

        void updateVideoButton(boolean reached, boolean ready);
    }

    /** The drone shown at the top: combat power is -1 when not owned. */
    class BaseInfo {
        public int droneId;
        public String name;
        public boolean owned;
        public int cp;
        public int droneType;
        public int currentEvolveLevel;
    }

    /** One drone of the bottom choice pane. */
    class BottomPaneState {
        public int droneId;
        public int evolveLevel;
        public int droneType;
        public int bgType;
        public boolean selected;
        public boolean darken;
        public boolean showRedDot;
    }

    /** A cost button: the items and counts it shows, whether it is enabled and lit. */
    class ButtonState {
        public boolean enabled;
        /**
         * Read together with itemCounts, one count per item id at the same index.
         */
        public int[] itemIds;
        public int[] itemCounts;
        public boolean showLightEffect;
    }

    /** Pieces needed: the drone's own, made up by the common pieces, plus the button's cost. */
    class BasePanelState {
        public int commonItemId;
        public int commonItemCount;
        public int specificItemId;
        public int specificItemCount;
        public int totalItemNeeded;
        public ButtonState buttonState;
    }

    /** Unlock with pieces, or for video drones by watching needVideoCount videos. */
    class UnlockPanelState extends BasePanelState {
        public boolean isVideoDrone;
        public int currentVideoCount;
        public int needVideoCount;
        public boolean videoReady;
    }

    /**
     * Adds no fields to BasePanelState; it only gives the upgrade panel a type of its own.
     */
    class UpgradePanelState extends BasePanelState {
    }

    /**
     * Does not extend BasePanelState, so it has no piece counts and carries its own ButtonState.
     */
    class EvolveDronePanelState {
        public int currentEvolveLevel;
        public int currentSubLevel;
        public int maxSubLevel;
        public int currentTotalPowerCount;
        public int maxTotalPowerCount;
        public boolean reachMaxEvolve;
        public boolean showEvolveBtnLight;
        public int piecesId;
        public String[] iconNames;
        public String[] iconBgNames;
        public ButtonState buttonState;
    }

    /** Unlock panel for drones not owned, evolve panel for owned ones. */
    class PanelState {
        public boolean isUnlock;
        public boolean isEvolve;
        public UnlockPanelState unlockPanelState;
        public UpgradePanelState upgradePanelState;
        public EvolveDronePanelState evolveDronePanelState;
    }
}
