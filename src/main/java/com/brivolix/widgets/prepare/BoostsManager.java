package com.brivolix.widgets.prepare;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.utils.ItemRegionUtils;
import com.brivolix.utils.TimeStringUtils;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

/**
 * The boost slots of a prepare dialog. Each slot group holds an "icon", a "count" label, an "add"
 * mark shown when none is held, a "selected" mark, a "lock", an "unlimited" mark and a
 * "time_group" with a "time" label for a boost that is free until a time. With effects the
 * selected mark is replaced by its Spine effect.
 */
public class BoostsManager {
    private static final Color LOCKED_COLOR = new Color(0.4f, 0.4f, 0.4f, 1);

    public interface BoostItemClickListener {
        void onBoostItemClicked(int index);
    }

    private final Group[] groups;
    private final Actor[] selectedMarks;
    private final boolean[] counting;
    private final long[] endTimes;

    public BoostsManager(Group[] groups, boolean effects, BoostItemClickListener listener) {
        this.groups = groups;
        selectedMarks = new Actor[groups.length];
        counting = new boolean[groups.length];
        endTimes = new long[groups.length];
        for (int i = 0; i < groups.length; i++) {
            final int index = i;
            Group group = groups[i];
            group.setTouchable(Touchable.enabled);
            group.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    listener.onBoostItemClicked(index);
                }
            });
            selectedMarks[i] = group.findActor("selected");
            if (effects) {
                BaseAnimation effect = new BaseAnimation(Assets.instance.assetManager.get("animations/daojuxuanze.json", SkeletonData.class));
                selectedMarks[i] = ZGame.instance.changeToAnimation(selectedMarks[i], effect, "animation", Align.center);
            }
            selectedMarks[i].setTouchable(Touchable.disabled);
            group.findActor("time_group").setVisible(false);
        }
    }

    public void setItems(int[] ids) {
        for (int i = 0; i < groups.length; i++) {
            ItemRegionUtils.setItemImage((Image) groups[i].findActor("icon"), ids[i], true);
        }
    }

    /**
     * @param hasCount    the count shows; otherwise the add mark invites a purchase
     * @param timeLimited the boost is free for now: the unlimited mark replaces count and add mark
     */
    public void setStates(int[] counts, boolean[] hasCount, boolean[] selected, boolean[] locked, boolean[] timeLimited) {
        for (int i = 0; i < groups.length; i++) {
            Group group = groups[i];
            Label count = group.findActor("count");
            count.setText(Integer.toString(counts[i]));
            count.setVisible(hasCount[i] && !timeLimited[i]);
            group.findActor("add").setVisible(!hasCount[i] && !timeLimited[i] && !locked[i]);
            group.findActor("unlimited").setVisible(timeLimited[i]);
            group.findActor("lock").setVisible(locked[i]);
            group.findActor("icon").setColor(locked[i] ? LOCKED_COLOR : Color.WHITE);
            selectedMarks[i].setVisible(selected[i]);
        }
    }

    /**
     * @param counting the slot's boost is free until its end time
     * @param endTimes the end times, in milliseconds of the clock
     */
    public void setTimedState(boolean[] counting, long[] endTimes) {
        for (int i = 0; i < groups.length; i++) {
            this.counting[i] = counting[i];
            this.endTimes[i] = endTimes[i];
        }
        act();
    }

    /** Counts the free times down; a slot's timer hides when its time is over. */
    public void act() {
        long now = TimeUtils.millis();
        for (int i = 0; i < groups.length; i++) {
            Group timeGroup = groups[i].findActor("time_group");
            boolean running = counting[i] && endTimes[i] > now;
            timeGroup.setVisible(running);
            if (running) {
                ((Label) timeGroup.findActor("time")).setText(TimeStringUtils.getTimeString((endTimes[i] - now) / 1000));
            }
        }
    }

    public Actor getPropActor(int index) {
        return groups[index];
    }
}
