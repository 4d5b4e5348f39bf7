package com.brivolix.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.dialogs.ShopDialog;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.listeners.SoundButtonListener;

/** Fits layouts made for BASE_WIDTH x BASE_HEIGHT to the adjusted screen height. */
public class ScreenUtils {
    private static final float BUTTON_TEXT_PADDING = 30;

    /** The coin and diamond displays under root open the shop on its coin or diamond section. */
    public static void setupCoinAndDiamond(Group root, final BaseScreen screen) {
        setupShopButton(root, "coin", 2, screen);
        setupShopButton(root, "diamond", 1, screen);
    }

    private static void setupShopButton(Group root, String name, final int shopSection, final BaseScreen screen) {
        Actor display = root.findActor(name);
        if (display == null) return;
        Actor add = display instanceof Group ? ((Group) display).findActor(name + "_add") : null;
        display.addListener(new SoundButtonListener(add) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                ShopDialog.initType = shopSection;
                screen.showDialog("cocos/dialogs/shopDialog.json", ShopDialog.class);
            }
        });
    }

    /**
     * On screens lower than BASE_HEIGHT the group is shrunk to the screen height, around the
     * design centre, or around the top centre when aroundCenter is false.
     */
    public static void scaleCenterGroup(Group group, boolean aroundCenter) {
        if (Configuration.adjustScreenHeight >= Constant.BASE_HEIGHT) return;
        group.setTransform(true);
        group.setOrigin(Constant.BASE_WIDTH / 2f - group.getX(),
                (aroundCenter ? Constant.BASE_HEIGHT / 2f : Constant.BASE_HEIGHT) - group.getY());
        group.setScale(Configuration.adjustScreenHeight / Constant.BASE_HEIGHT);
    }

    /** The children in the group's upper half follow the screen top: they move by half the extra height. */
    public static void layoutUpgradeObjectGroup(Group group) {
        moveHalf(group, true);
    }

    /** The children in the group's lower half follow the screen bottom: they move by half the extra height. */
    public static void layoutUpgradeScreenCenterGroupToBottom(Group group) {
        moveHalf(group, false);
    }

    private static void moveHalf(Group group, boolean upper) {
        float extra = (Configuration.adjustScreenHeight - Constant.BASE_HEIGHT) / 2;
        float middle = (group.getHeight() > 0 ? group.getHeight() : Constant.BASE_HEIGHT) / 2;
        for (Actor child : group.getChildren()) {
            boolean inUpper = child.getY() + child.getHeight() / 2 >= middle;
            if (inUpper == upper) child.moveBy(0, upper ? extra : -extra);
        }
    }

    /**
     * For each named box under group, the named buttons in it get their label's text shrunk to
     * fit the button, whatever the language's text length.
     */
    public static void layoutUpgradeScreenBoxOrBtn(Group group, String[] boxNames, String[] btnNames) {
        for (String boxName : boxNames) {
            Actor box = group.findActor(boxName);
            if (!(box instanceof Group)) continue;
            for (String btnName : btnNames) {
                Actor btn = ((Group) box).findActor(btnName);
                if (btn instanceof Group) fitLabels((Group) btn, btn.getWidth() - BUTTON_TEXT_PADDING);
            }
        }
    }

    private static void fitLabels(Group btn, float width) {
        for (Actor child : btn.getChildren()) {
            if (child instanceof Group) fitLabels((Group) child, width);
            if (!(child instanceof Label) || width <= 0) continue;
            Label label = (Label) child;
            float shrink = width / label.getPrefWidth();
            if (shrink < 1) label.setFontScale(label.getFontScaleX() * shrink, label.getFontScaleY() * shrink);
        }
    }

    /** The pane fills the chooser group and scrolls horizontally only. */
    public static void adjustUpgradeScrollPane(Group chooser, ScrollPane pane) {
        pane.setSize(chooser.getWidth(), chooser.getHeight());
        pane.setScrollingDisabled(false, true);
        pane.setOverscroll(true, false);
    }
}
