/*
 * Binds a scene2d group of four reward slots, found by the names "item_1" to "item_4", to a
 * presenter. The presenter pushes the button state, cooldown, remaining count, progress and item
 * count for each slot by its id, and each slot's watch button reports clicks back to the presenter
 * with that same id. Showing ads, flying items and refreshing the screen go through the Adapter,
 * while ad results and frame ticks go back to the presenter. setPresenter must run before start,
 * act, the ad callbacks or any click, since all of them use the presenter field.
 */
package com.brivolix.mvps.dailyads;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.brivolix.PendingAction;
import com.brivolix.utils.listeners.SoundButtonListener;

import java.text.NumberFormat;
import java.util.Locale;

public class DailyAdsRewardView implements DailyAdsRewardContracts.View {
    /**
     * Shared US-locale formatter, so counts get grouping separators, e.g. 12345 shows as "12,345".
     */
    private static final NumberFormat COUNT_FORMATTER = NumberFormat.getInstance(Locale.US);
    private static final String REMAINING_LABEL = "REMAINING TODAY: %d/%d";
    private static final String HINT = "Watch %d times to claim rewards.";
    private static final int ITEM_COUNT = 4;

    private final Group group;

    private Item[] items;
    private final Adapter adapter;

    private DailyAdsRewardContracts.Presenter presenter;

    DailyAdsRewardView(Group group, Adapter adapter) {
        this.group = group;
        this.adapter = adapter;

        createItems();
    }

    private void createItems() {
        // The array has one extra entry so slot ids 1 to 4 index it directly; index 0 stays null,
        // and ids outside 1 to 4 fail at the lookup.
        items = new Item[ITEM_COUNT + 1];
        for (int i = 1; i <= ITEM_COUNT; i++) {
            items[i] = new Item(i, (Group) group.findActor("item_" + i));
        }
    }

    public void start() {
        presenter.start();
    }

    @Override
    public void setButtonState(int id, boolean enabled) {
        items[id].setButtonState(enabled);
    }

    @Override
    public void setCD(int id, boolean visible, long ms) {
        items[id].setCD(visible, ms);
    }

    @Override
    public void setRemaining(int id, int remaining, int total) {
        items[id].setRemaining(remaining, total);
    }

    @Override
    public void setProgress(int id, boolean visible, int progress, int condition) {
        items[id].setProgress(visible, progress, condition);
    }

    @Override
    public void setCountLabel(int id, int count) {
        items[id].setCountLabel(count);
    }

    @Override
    public void showVideoAd(PendingAction pendingAction) {
        adapter.showVideoAd(pendingAction);
    }

    @Override
    public void showItemObtainAnimation(int id, int type, int amount) {
        // The centre of the slot's icon background, in its parent's coordinates, is where the fly
        // animation starts, and the actor itself is passed along as the start reference.
        Actor item = items[id].itemIconBg;
        adapter.showItemFlyAnimation(type, amount, item.getX(Align.center), item.getY(Align.center), item);
    }

    @Override
    public void updateScreen() {
        adapter.updateScreen();
    }

    @Override
    public void setPresenter(DailyAdsRewardContracts.Presenter presenter) {
        this.presenter = presenter;
    }

    public void onAdWatched(PendingAction pendingAction) {
        presenter.onAdWatched(pendingAction);
    }

    public void onAdSkipped(PendingAction pendingAction) {
        presenter.onAdSkipped(pendingAction);
    }

    /**
     * Holds the actors of one slot, looked up by name inside that slot's group once, at
     * construction.
     */
    private class Item {
        private final int id;
        private final Group group;

        private Actor normalButtonBg;
        private Actor disabledButtonBg;
        private Group watchButton;

        private Label cdLabel;
        private Label hintLabel;
        private Label countLabel;
        private Label remainingLabel;
        private Label progressLabel;

        private Actor progressBar;
        private Actor progressBg;
        private Actor itemIconBg;

        Item(int id, Group group) {
            this.id = id;
            this.group = group;

            setupButton();
            findActors();
        }

        private void findActors() {
            cdLabel = (Label) group.findActor("cd_time");
            hintLabel = (Label) group.findActor("hint");
            countLabel = (Label) group.findActor("item_count");
            remainingLabel = (Label) group.findActor("remaining");
            progressLabel = (Label) group.findActor("progress_font");

            progressBar = group.findActor("progress_green");
            progressBg = group.findActor("progress_empty");
            itemIconBg = group.findActor("item_icon_bg");
        }

        private void setupButton() {
            watchButton = (Group) group.findActor("btn_watch");
            // The listener captures this slot's id, so the presenter can tell which of the four
            // buttons was pressed.
            watchButton.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onButtonClicked(id);
                }
            });

            normalButtonBg = watchButton.findActor("btn_bg");
            disabledButtonBg = watchButton.findActor("dark_btn_bg");
        }

        /**
         * The visible background is swapped, and touch is also turned off so that a disabled
         * button cannot fire clicks.
         */
        void setButtonState(boolean enabled) {
            disabledButtonBg.setVisible(!enabled);
            normalButtonBg.setVisible(enabled);

            watchButton.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
        }

        /**
         * When hidden, the hint, bar and label keep their old text and scale; they are only
         * rewritten while visible.
         */
        void setProgress(boolean visible, int progress, int condition) {
            hintLabel.setVisible(visible);
            progressLabel.setVisible(visible);
            progressBar.setVisible(visible);
            progressBg.setVisible(visible);

            if (visible) {
                hintLabel.setText(String.format(Locale.US, HINT, condition));
                // The fill scale is the fraction done, e.g. progress 2 of condition 5 gives a
                // scale of 0.4.
                progressBar.setScaleX((float) progress / condition);
                progressLabel.setText(String.format(Locale.US, "%d/%d", progress, condition));
            }
        }

        void setCountLabel(int count) {
            countLabel.setText(COUNT_FORMATTER.format(count));
        }

        void setRemaining(int remaining, int total) {
            remainingLabel.setText(String.format(Locale.US, REMAINING_LABEL, remaining, total));
        }

        void setCD(boolean visible, long remainingMillis) {
            cdLabel.setVisible(visible);

            if (visible) {
                // Integer division drops the sub-second part, e.g. 3,725,900 ms gives 3725 s,
                // which is 1 h, 2 min, 5 s and shows as "01:02:05". Hours do not wrap, so 90,000 s
                // shows "25:00:00".
                long totalSeconds = remainingMillis / 1000;

                long second = totalSeconds % 60;
                long minute = totalSeconds / 60 % 60;
                long hour = totalSeconds / 3600;
                String timeText = String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
                cdLabel.setText(timeText);
            }
        }
    }

    public void act(float delta) {
        presenter.act(delta);
    }

    /**
     * Host-side services that the view cannot do itself: playing a video ad, the item fly effect
     * and a screen refresh.
     */
    public interface Adapter {
        void showVideoAd(PendingAction pendingAction);

        void showItemFlyAnimation(int type, int count, float x, float y, Actor start);

        void updateScreen();
    }
}
