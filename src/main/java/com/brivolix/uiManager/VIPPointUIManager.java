package com.brivolix.uiManager;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * The VIP points a purchase brings, shown beside its price (vip group: vip_bg, vip_icon,
 * vip_point): 100 points per currency unit, rounded, as VIPManager.onPurchaseMade adds them.
 */
public class VIPPointUIManager {
    private static final float PADDING = 16;

    private final Label point;
    private final Actor bg;

    public VIPPointUIManager(Group group) {
        point = group.findActor("vip_point");
        bg = group.findActor("vip_bg");
    }

    public void setGroupInfo(String price) {
        setGroupInfo(Double.parseDouble(price));
    }

    public void setGroupInfo(double price) {
        point.setText("+" + Math.round(price * 100));
        // The background grows with the text.
        bg.setWidth(point.getX() + point.getPrefWidth() + PADDING - bg.getX());
    }
}
