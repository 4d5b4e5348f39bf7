/*
 * Declares the achievement page's presenter and view and the row data passed between them. The
 * presenter builds Item rows and hands them to the view through setItems. The view sends clicks
 * back as row indexes, so an index always refers to the list it last received.
 */
package com.brivolix.mvps.achievementscreenv2;

import com.badlogic.gdx.utils.Array;
import com.brivolix.loader.beans.AchievementBean;
import com.brivolix.mvps.BaseContracts;

public interface AchievementScreenV2Contracts {
    /**
     * The values double as sort keys: the presenter orders rows by ascending state, so claimable
     * rows come first and claimed rows come last.
     */
    int STATE_CLAIMABLE = 0;
    int STATE_IN_PROGRESS = 1;
    int STATE_CLAIMED = 2;

    interface Presenter extends BaseContracts.BasePresenter {
        void start();

        void onScreenUpdated();

        void onClaimClicked(int index);

        void onGoClicked(int index);
    }

    interface View extends BaseContracts.BaseView<Presenter> {
        void setItems(Array<Item> items);

        void showItemFly(int index, int itemId, int itemCount);

        void jumpTo(int achievementId, int target);

        void setUnclaimedCount(int count);

        void updateScreen();
    }

    /** One achievement row: the achievement's current level and how far it is. */
    class Item {
        public int id;
        public int level;
        public AchievementBean bean;
        public int state;
        public int progress;
        public int target;
    }
}
