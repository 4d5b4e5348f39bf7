package com.brivolix.uiManager;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.managers.CoinAdManager;
import com.brivolix.utils.RedDotHelper;

/**
 * The red dot on a coin bar (coin_ad_red_dot) that tells the free coins video is waiting.
 */
public class CoinAdRedDotManager {
    private final Actor redDot;

    private CoinAdRedDotManager(Actor redDot) {
        this.redDot = redDot;
        RedDotHelper.setupRedDotAnimation(redDot);
        act();
    }

    public static CoinAdRedDotManager create(Group group) {
        return new CoinAdRedDotManager(group.findActor("coin_ad_red_dot"));
    }

    public void act() {
        redDot.setVisible(CoinAdManager.getInstance().shouldShowRedDot());
    }
}
