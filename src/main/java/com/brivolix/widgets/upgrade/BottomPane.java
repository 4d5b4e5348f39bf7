package com.brivolix.widgets.upgrade;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

import java.util.ArrayList;
import java.util.List;

/**
 * The chooser at the bottom of the upgrade pages: a horizontal scroll pane, over the chooser's
 * "items_placeholder", with one item per plane, drone or skin (ids from 1). Items are parsed from
 * "cocos/group/newPreparePlaneItem.json" unless a subclass builds them otherwise. An optional
 * slide group lets the chooser fold down out of the way.
 */
public abstract class BottomPane<T extends BottomPane.Item> {
    private static final String ITEM_SCENE = "cocos/group/newPreparePlaneItem.json";

    public interface Adapter {
        Group parseScene(String path);
    }

    protected final Group group;
    protected final List<T> items = new ArrayList<>();
    private final Adapter adapter;
    private final ScrollPane scrollPane;
    private Actor openBg, closeBg;
    private float openY;

    public BottomPane(Group group, Adapter adapter, int count) {
        this.group = group;
        this.adapter = adapter;
        Actor placeholder = group.findActor("items_placeholder");
        Table table = new Table();
        for (int id = 1; id <= count; id++) {
            T item = createItemInternal(id);
            // the icon starts where the item asks for it
            item.icon.setPosition(item.iconPos.x, item.iconPos.y);
            items.add(item);
            table.add(item.group).size(item.group.getWidth(), item.group.getHeight());
        }
        scrollPane = new ScrollPane(table);
        scrollPane.setBounds(placeholder.getX(), placeholder.getY(), placeholder.getWidth(), placeholder.getHeight());
        scrollPane.setScrollingDisabled(false, true);
        scrollPane.setOverscroll(true, false);
        placeholder.getParent().addActorAfter(placeholder, scrollPane);
    }

    protected abstract T createItem(Group itemGroup, int id);

    protected T createItemInternal(int id) {
        return createItem(adapter.parseScene(ITEM_SCENE), id);
    }

    /** Scrolls the pane so that the item at index is in the middle. */
    public void scrollTo(int index) {
        Group itemGroup = items.get(index).group;
        scrollPane.validate();
        scrollPane.scrollTo(itemGroup.getX(), itemGroup.getY(), itemGroup.getWidth(), itemGroup.getHeight(), true, false);
    }

    /** Plays the unlock effect over the item at index, brought into view. */
    public void playUnlockAnimation(int index) {
        scrollTo(index);
        BaseAnimation animation = new BaseAnimation(Assets.instance.assetManager.get("animations/jiesuo2.json", SkeletonData.class));
        animation.setTouchable(Touchable.disabled);
        ZGame.instance.actAnimation(items.get(index).icon, animation, "animation", Align.center);
    }

    /**
     * Sets up folding: the named slide group holds the backgrounds shown with the chooser open and
     * closed. The chooser's current place is its open place.
     */
    public void createSliderGroup(String slideGroupName, String openBgName, String closeBgName) {
        Group slideGroup = group.findActor(slideGroupName);
        openBg = slideGroup.findActor(openBgName);
        closeBg = slideGroup.findActor(closeBgName);
        openY = group.getY();
    }

    /** @param progress 1 open, 0 folded down by the pane's height, between them on the way */
    public void setSliderButtonState(float progress) {
        group.setY(MathUtils.lerp(openY - scrollPane.getHeight(), openY, progress));
        openBg.getColor().a = progress;
        closeBg.getColor().a = 1 - progress;
        openBg.setVisible(progress > 0);
        closeBg.setVisible(progress < 1);
    }

    /**
     * An item of the chooser: "bg" takes the taps, "icon" shows the object, "red_dot", "in_use"
     * and the choice effect replacing "plane_item_choose" mark its state.
     */
    public static class Item {
        protected final Group group;
        protected final Actor bg;
        protected final Image icon;
        /** Where the icon is placed when the pane is built; by default its layout position. */
        protected final Vector2 iconPos = new Vector2();
        protected final Actor redDot;
        protected final Actor inUseIndicator;
        protected final ChosenIndicator chosenIndicator;
        protected final Color dark = new Color(0.3f, 0.3f, 0.3f, 1);

        protected Item(Group group) {
            this.group = group;
            group.setTouchable(Touchable.childrenOnly);
            bg = group.findActor("bg");
            bg.setTouchable(Touchable.enabled);
            icon = group.findActor("icon");
            icon.setTouchable(Touchable.disabled);
            iconPos.set(icon.getX(), icon.getY());
            redDot = group.findActor("red_dot");
            inUseIndicator = group.findActor("in_use");
            chosenIndicator = new ChosenIndicator();
            ZGame.instance.changeToAnimation(group.findActor("plane_item_choose"), chosenIndicator, "feijixuanze", Align.center);
            chosenIndicator.setTouchable(Touchable.disabled);
            chosenIndicator.setVisible(false);
        }

        protected void setDarken(boolean darken) {
            icon.setColor(darken ? dark : Color.WHITE);
        }
    }

    /** The choice effect: loops "feijixuanze"; a new choice first plays "fjxzqh" once. */
    public static class ChosenIndicator extends BaseAnimation {
        ChosenIndicator() {
            super(Assets.instance.assetManager.get("animations/feijixuanze.json", SkeletonData.class));
        }

        public void showSwitchAnimation() {
            setAnimation(0, "fjxzqh", false);
            addAnimation(0, "feijixuanze", true, 0);
        }
    }
}
