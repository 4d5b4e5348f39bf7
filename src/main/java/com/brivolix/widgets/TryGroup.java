package com.brivolix.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.utils.TimeStringUtils;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

/**
 * The try button of a locked plane, the cooldown group shown while the next try waits ("time"
 * label), and optionally the extra group that tells how many try items are held ("count") and
 * how long a timed try item lasts ("time"), with a light on the button while one is held.
 */
public class TryGroup {
    private final Actor btn;
    private final Group cdGroup;
    private final Label cdTime;
    private final Group extraGroup;
    private BaseAnimation light;
    private boolean btnVisible, lightOn;

    public TryGroup(Actor btn, Group cdGroup) {
        this(btn, cdGroup, null);
    }

    public TryGroup(Actor btn, Group cdGroup, Group extraGroup) {
        this.btn = btn;
        this.cdGroup = cdGroup;
        this.extraGroup = extraGroup;
        cdTime = cdGroup.findActor("time");
        btn.setTouchable(Touchable.enabled);
        if (extraGroup != null) {
            light = new BaseAnimation(Assets.instance.assetManager.get("animations/anniudaiji.json", SkeletonData.class));
            ZGame.instance.addToAnimation(btn, light, "lan", Align.center);
            light.setTouchable(Touchable.disabled);
            light.setVisible(false);
            extraGroup.setVisible(false);
        }
    }

    public void addBtnListener(EventListener listener) {
        btn.addListener(listener);
    }

    /**
     * @param btnVisible  the try button shows
     * @param cdVisible   the cooldown group shows
     * @param cdLeftMillis time left until the next try, shown in the cooldown group
     */
    public void setTryState(boolean btnVisible, boolean cdVisible, long cdLeftMillis) {
        this.btnVisible = btnVisible;
        btn.setVisible(btnVisible);
        cdGroup.setVisible(cdVisible);
        if (cdVisible) cdTime.setText(TimeStringUtils.getTimeString(Math.max(0, cdLeftMillis) / 1000));
        updateLight();
    }

    /**
     * @param lightEffect a timed try item is held: the button glows and its time left shows
     * @param leftSeconds time left of the timed item
     * @param count       try items held
     */
    public void setExtraInfo(boolean visible, boolean lightEffect, long leftSeconds, int count) {
        extraGroup.setVisible(visible);
        ((Label) extraGroup.findActor("count")).setText("x" + count);
        Label time = extraGroup.findActor("time");
        time.setVisible(lightEffect);
        time.setText(TimeStringUtils.getTimeString(leftSeconds));
        lightOn = visible && lightEffect;
        updateLight();
    }

    private void updateLight() {
        if (light != null) light.setVisible(btnVisible && lightOn);
    }
}
