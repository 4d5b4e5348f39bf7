package com.brivolix.widgets.home;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.brivolix.assets.Assets;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.ZGame;

/**
 * The home screen's bottom bar: one item per page ("item_0" to "item_4", each with an "icon"
 * image and a "red_dot"), and a "selected_bg" that follows the page scroll. The icon of the
 * current page grows; with animation it grows over a few frames.
 */
public class HomeBottomBar {
    private static final int ITEM_COUNT = 5;
    private static final int PAGE_UPGRADE = 3;
    private static final float SELECTED_SCALE = 1.2f;
    private static final float SCALE_SPEED = 10;

    public interface Listener {
        void onItemClicked(int index);
    }

    private final Group[] items = new Group[ITEM_COUNT];
    private final Image[] icons = new Image[ITEM_COUNT];
    private final Actor selectedBg;
    private int index = -1;

    public HomeBottomBar(Group group, Listener listener) {
        group.setTouchable(Touchable.childrenOnly);
        selectedBg = group.findActor("selected_bg");
        selectedBg.setTouchable(Touchable.disabled);
        for (int i = 0; i < ITEM_COUNT; i++) {
            final int itemIndex = i;
            items[i] = group.findActor("item_" + i);
            items[i].setTouchable(Touchable.enabled);
            icons[i] = items[i].findActor("icon");
            icons[i].setOrigin(Align.center);
            items[i].addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    listener.onItemClicked(itemIndex);
                }
            });
        }
    }

    /** Makes the item the current one; without animation its icon takes its size at once. */
    public void setIndex(int index, boolean animation) {
        this.index = index;
        if (!animation) {
            for (int i = 0; i < ITEM_COUNT; i++) icons[i].setScale(targetScale(i));
        }
    }

    private float targetScale(int i) {
        return i == index ? SELECTED_SCALE : 1;
    }

    /** Moves the icons' sizes toward their targets. */
    public void act() {
        float step = Math.min(1, Gdx.graphics.getDeltaTime() * SCALE_SPEED);
        for (int i = 0; i < ITEM_COUNT; i++) {
            float scale = icons[i].getScaleX();
            float target = targetScale(i);
            scale = Math.abs(target - scale) < 0.005f ? target : scale + (target - scale) * step;
            icons[i].setScale(scale);
        }
    }

    /** Places the selected background by a fractional item index, e.g. 2.5 halfway between items 2 and 3. */
    public void setSelectedBgRatio(float ratio) {
        ratio = MathUtils.clamp(ratio, 0, ITEM_COUNT - 1);
        int from = Math.min((int) ratio, ITEM_COUNT - 2);
        float x = MathUtils.lerp(items[from].getX(Align.center), items[from + 1].getX(Align.center), ratio - from);
        selectedBg.setX(x, Align.center);
    }

    public void setPlaneIcon(int planeId) {
        ZGame.instance.changeDrawable(icons[PAGE_UPGRADE], Assets.instance.ui.findRegion("home_screen_bottom_bar_icon_plane" + planeId));
        icons[PAGE_UPGRADE].setOrigin(Align.center);
    }

    public void setRedDotVisible(int index, boolean visible) {
        items[index].findActor("red_dot").setVisible(visible);
    }

    public Actor getIconActor(int index) {
        return icons[index];
    }
}
