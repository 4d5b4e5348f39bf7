package com.brivolix.specialevents;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brivolix.managers.SpecialEventManager;
import com.brivolix.utils.ItemRegionUtils;
import com.brivolix.utils.TimeStringUtils;
import com.brivolix.utils.listeners.SoundButtonListener;

/**
 * The home page's marker of the running special event: the collected items against the next
 * reward ("bar", "progress_label"), the item collected ("icon"), the reward ("reward_icon") and
 * the time left ("time"). Hidden while no event runs; a tap opens the event.
 */
public class SpecialEventProgressGroup {

    public interface Adapter {
        void gotoEventScreen(int eventId);
    }

    private final Group group;
    private final Image icon, rewardIcon;
    private final Actor bar;
    private final float barWidth;
    private final Label progressLabel, time;
    private int eventId = -1;

    public SpecialEventProgressGroup(Adapter adapter, Group group) {
        this.group = group;
        icon = group.findActor("icon");
        rewardIcon = group.findActor("reward_icon");
        bar = group.findActor("bar");
        barWidth = bar.getWidth();
        progressLabel = group.findActor("progress_label");
        time = group.findActor("time");
        // the time left ticks as the home page acts, as its other countdowns do
        time.addAction(Actions.forever(Actions.run(() -> time.setText(TimeStringUtils.getTimeString(
                Math.max(0, SpecialEventManager.getInstance().getEventLeftTime(eventId)), true)))));
        group.setTouchable(Touchable.enabled);
        group.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (eventId != -1) adapter.gotoEventScreen(eventId);
            }
        });
    }

    public void update() {
        SpecialEventManager manager = SpecialEventManager.getInstance();
        eventId = manager.getCurrentActiveEventId();
        group.setVisible(eventId != -1);
        if (eventId == -1) return;
        ItemRegionUtils.setItemImage(icon, manager.getEventCollectPropId(eventId), false);
        int collected = manager.getCollectedItemsCount(eventId);
        SpecialEventManager.RewardWithLoopCount reward = manager.getNewestReward(eventId);
        if (reward != null) {
            int needed = manager.getRewardNeededItems(reward.rewardBean, reward.loopCount);
            progressLabel.setText(Math.min(collected, needed) + "/" + needed);
            bar.setWidth(barWidth * MathUtils.clamp((float) collected / needed, 0, 1));
            bar.setVisible(collected > 0);
            ItemRegionUtils.setItemImage(rewardIcon, reward.rewardBean.getRewardItemId(), false);
        }
        // the manager counts the time left in seconds; an event with no end yet (a beginner event
        // before its last reward) shows no countdown
        time.setVisible(manager.getCurrentEventEndTime(eventId) >= 0);
    }

    public boolean isEventOpened() {
        return eventId != -1;
    }
}
