package com.brivolix.mvps.leveldaily;

import com.badlogic.gdx.utils.Array;
import com.brivolix.loader.beans.ShipBonusBean;
import com.brivolix.mvps.BaseContracts;

public interface LevelDailyContracts {
    /** Item states: playable, waiting for the daily reset, locked. */
    int STATE_AVAILABLE = 0;
    int STATE_RESET = 1;
    int STATE_LOCKED = 2;

    /** Button types: free play, ticket owned, ticket short (shows where to get it), disabled. */
    int BTN_FREE = 0;
    int BTN_TICKET = 1;
    int BTN_TICKET_SHORT = 2;
    int BTN_DISABLED = 3;

    interface Presenter extends BaseContracts.BasePresenter {
        void start();

        void onPageShown();

        void onScreenUpdate();

        void onItemClicked(int itemPosition);

        void onInfoBtnClicked(int itemPosition);
    }

    interface View extends BaseContracts.BaseView<Presenter> {
        /** planeType -1 hides the item. */
        void setItemState(int itemPosition, int planeType, String title, Array<ShipBonusBean> bonus, int state, int remainingLevelCount, long nextOpenTime);

        void setButtonState(int itemPosition, int ticket, int buttonType, int ownCount, int needCount, int playCost);

        /** level is the daily type whose prepare page opens. */
        void showDailyPrepareDialog(int level);

        void showItemObtainSourceInfoDialog(int itemId);

        void showBuffPlaneDialog(int level, String remainingTime);
    }
}
