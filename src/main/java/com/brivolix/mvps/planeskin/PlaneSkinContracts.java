/*
 * Defines the two sides of the plane skin screen: the presenter takes taps and lifecycle calls,
 * and the view takes state holders and show requests. The nested classes are plain holders with
 * public fields. The presenter fills them and hands the same objects to the view on every refresh.
 * start must run before the other presenter calls, because it fixes the plane whose skins are
 * listed.
 */
package com.brivolix.mvps.planeskin;

import com.brivolix.GameInfo;
import com.brivolix.mvps.BaseContracts;

public interface PlaneSkinContracts {

    interface Presenter extends BaseContracts.BasePresenter {
        void act();

        /**
         * A true value moves one skin back and false moves one skin forward; at either end of the
         * list the call changes nothing.
         */
        void onArrowClicked(boolean left);

        /**
         * id is a position in the bottom pane, not a skin id.
         */
        void onBottomPaneClicked(int id);

        void onPlaneClicked();

        void onScreenUpdated();

        void onTryClicked();

        void onUnlockClicked();

        void onUpgradeClicked();

        /**
         * Takes a skin id rather than a pane position; an id that is not listed is ignored.
         */
        void selectSkinId(int id);

        void start(int planeId);
    }

    interface View extends BaseContracts.BaseView<Presenter> {
        void setBaseInfo(BaseInfo baseInfo);

        void setPanelState(PanelState panelState);

        void setBottomPaneState(BottomPaneState[] bottomPaneState);

        /**
         * Called with the number of listed skins before the first setBottomPaneState, whose array
         * has that length.
         */
        void setBottomPaneCount(int count);

        void setArrowState(boolean leftEnabled, boolean rightEnabled);

        void setSkinPiecesInfo(boolean enabled, int skinPiecesItemId, int skinPiecesCount);

        void setTryState(boolean handheld, boolean enabled, long timeDiff);

        void showUpgradeAnimation();

        void showUnlockAnimation(int planeUnlockTotalCount);

        void showBuyItemsDialog(int itemId, int lackCount);

        void gotoGameScreen(GameInfo.BattlePrepareInfo info);

        void showBuyItemsDialog(int[] itemIdsArray, int[] lackCountsArray);

        /**
         * The runnable holds the unlock work, so nothing is spent until the view runs it.
         */
        void showConfirmDialog(Runnable showTryDialogRunnable);

        void updateScreen();

        void showCurrentSkinChangedAnimation();

        void backToPlaneView();

        void showTryDialog(int planeId, int skinId, int cdMinutes);
    }

    /** The plane and skin shown at the top; owned is whether the skin is owned. */
    class BaseInfo {
        public int planeId;
        public int skinId;
        public boolean owned;
        public String name;
        public String skinName;
    }

    /** One skin of the bottom pane. */
    class BottomPaneState {
        public int planeId;
        public int skinId;
        public boolean selected;
        /**
         * Set for a skin that is not owned; showStars is always its inverse.
         */
        public boolean darken;
        public boolean inUse;
        public boolean showStars;
        public int level;
    }

    /** The unlock panel for a skin not owned, else the upgrade panel. */
    class PanelState {
        public boolean isUnlock;
        public UnlockPanelState unlockPanelState;
        public UpgradePanelState upgradePanelState;
    }

    /** Unlock with itemNeeded pieces of itemId. */
    class UnlockPanelState {
        public int itemId;
        public int itemWeHave;
        public int itemNeeded;
        /**
         * True when itemWeHave is at least itemNeeded.
         */
        public boolean showLightEffect;
    }

    /** A skin level upgrade: its cost (itemId x itemCount) and the skin pieces it also needs. */
    class UpgradePanelState {
        public int level;
        public int cp;
        public boolean max;
        /**
         * Set when the skin has no upgrade bean for either its level or the next; max is set
         * whenever the next one is missing.
         */
        public boolean noUpgrade;
        public String powerString;
        public int itemId;
        public int itemCount;
        public boolean lightEffect;
        public int skinPieceItemId;
        public int skinPiecesWeHave;
        public int skinPiecesNeeded;
    }
}
