package com.brivolix.utils;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * A horizontal ScrollPane whose pages are the children of its content. When a drag or fling
 * ends it snaps so that one page is centred in the pane, and tells the adapter which page was
 * chosen and when the scroll has settled.
 */
public class PagedScrollPane extends ScrollPane {
    /** With easy switching, a drag this far moves to the next page. */
    private static final float EASY_SWITCH_DISTANCE = 30;

    public interface Adapter {
        /** The pane is moving to this page. */
        void onItemSelected(int index);

        /** Every frame, for each page: its centre's distance from the pane's centre. */
        void itemScrolled(int index, float centerDist);

        /** The pane has come to rest on this page. */
        void onScrollSettled(int index);
    }

    private final Group content;
    private final Adapter adapter;
    private boolean easySwitching;
    private boolean moving;
    private boolean settlePending;
    private int selected = -1;

    public PagedScrollPane(Group content, Adapter adapter) {
        super(content);
        this.content = content;
        this.adapter = adapter;
        setScrollingDisabled(false, true);
    }

    /**
     * With easy switching a short drag goes to the neighbouring page; without it the page
     * nearest to the centre is chosen.
     */
    public void setEasySwitching(boolean easySwitching) {
        this.easySwitching = easySwitching;
    }

    /** Scrolls smoothly until the page is centred. */
    public void scrollTo(int index) {
        setScrollX(getPageScrollX(index));
        select(index);
    }

    /** Centres the page at once. */
    public void forceScrollTo(int index) {
        setScrollX(getPageScrollX(index));
        updateVisualScroll();
        select(index);
    }

    private void select(int index) {
        settlePending = true;
        if (index != selected) {
            selected = index;
            adapter.onItemSelected(index);
        }
    }

    private float getPageScrollX(int index) {
        Actor page = content.getChildren().get(index);
        return MathUtils.clamp(page.getX() + page.getWidth() / 2 - getWidth() / 2, 0, getMaxX());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (isPanning() || isDragging() || isFlinging()) {
            moving = true;
        } else if (moving) {
            moving = false;
            scrollTo(choosePage());
        }

        SnapshotArray<Actor> pages = content.getChildren();
        float center = getVisualScrollX() + getWidth() / 2;
        for (int i = 0; i < pages.size; i++) {
            Actor page = pages.get(i);
            adapter.itemScrolled(i, page.getX() + page.getWidth() / 2 - center);
        }

        if (settlePending && !moving && getVisualScrollX() == getScrollX()) {
            settlePending = false;
            adapter.onScrollSettled(selected);
        }
    }

    private int choosePage() {
        int pageCount = content.getChildren().size;
        float scrollX = getScrollX();
        int nearest = 0;
        for (int i = 1; i < pageCount; i++) {
            if (Math.abs(getPageScrollX(i) - scrollX) < Math.abs(getPageScrollX(nearest) - scrollX)) {
                nearest = i;
            }
        }
        if (easySwitching && nearest == selected) {
            float moved = scrollX - getPageScrollX(selected);
            if (moved > EASY_SWITCH_DISTANCE && selected < pageCount - 1) {
                return selected + 1;
            }
            if (moved < -EASY_SWITCH_DISTANCE && selected > 0) {
                return selected - 1;
            }
        }
        return nearest;
    }
}
