/*
 * Lays out achievement rows in a scroll pane that takes the place of a placeholder actor. Rows are
 * cloned from a template once and reused: setItems grows the pool as needed, detaches every row,
 * and re-adds the first items.size of them, stacked from the top. Each row's buttons report their
 * pool index, which matches the presenter's list because row i always shows item i. Other calls
 * relay to the adapter, which owns the screen-wide effects.
 */
package com.brivolix.mvps.achievementscreenv2;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.brivolix.utils.CocosUtil;
import com.brivolix.utils.ItemRegionUtils;
import com.brivolix.utils.Scene2DCloner;
import com.brivolix.utils.listeners.SoundButtonListener;

/**
 * The achievement page of the mission screen: rows cloned from "achievement_item_template" in a
 * scroll pane at "scroll_pane_placeholder".
 */
public class AchievementScreenV2View implements AchievementScreenV2Contracts.View {
    private final Adapter adapter;
    private final Group template;
    private final Group content = new Group();
    private final ScrollPane pane;
    private final Scene2DCloner cloner = new Scene2DCloner(true);
    private final Array<Group> rows = new Array<>();
    private final float progressWidth;
    private AchievementScreenV2Contracts.Presenter presenter;

    AchievementScreenV2View(Group group, Adapter adapter) {
        this.adapter = adapter;
        // The template is detached so it never draws. The width of its green bar is the
        // full-progress width that every row scales from.
        template = group.findActor("achievement_item_template");
        template.remove();
        progressWidth = template.findActor("progress_green").getWidth();
        Actor placeholder = group.findActor("scroll_pane_placeholder");
        pane = new ScrollPane(content);
        // The pane takes the placeholder's bounds and its draw order, then the placeholder is
        // removed.
        pane.setBounds(placeholder.getX(), placeholder.getY(), placeholder.getWidth(), placeholder.getHeight());
        placeholder.getParent().addActorAfter(placeholder, pane);
        placeholder.remove();
    }

    @Override
    public void setPresenter(AchievementScreenV2Contracts.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setItems(Array<AchievementScreenV2Contracts.Item> items) {
        // Rows are only added here. With a shorter list, spare rows stay pooled and simply aren't
        // re-added.
        while (rows.size < items.size) {
            rows.add(createRow(rows.size));
        }
        content.clearChildren();
        // Each row step is the template height plus a 5-unit gap: four items with height 100 make
        // the content 420 high.
        float height = template.getHeight() + 5;
        content.setSize(pane.getWidth(), items.size * height);
        for (int i = 0; i < items.size; i++) {
            Group row = rows.get(i);
            AchievementScreenV2Contracts.Item item = items.get(i);
            ((Label) row.findActor("item_title_font")).setText(item.bean.getName().toUpperCase());
            ((Label) row.findActor("item_description_font")).setText(
                    item.bean.getDescription().replace("{0}", Integer.toString(item.bean.getTarget_num())));
            ItemRegionUtils.setItemImage((Image) row.findActor("reward_icon"), item.bean.getItem_id(), false);
            ((Label) row.findActor("reward_font")).setText("x" + item.bean.getItem_num());
            ((Label) row.findActor("progress_font")).setText(item.progress + "/" + item.target);
            // Float width times progress, divided by target: 3 of 10 on a 200-wide bar gives 60,
            // with no integer truncation.
            row.findActor("progress_green").setWidth(progressWidth * item.progress / item.target);
            row.findActor("btn_claim").setVisible(item.state == AchievementScreenV2Contracts.STATE_CLAIMABLE);
            row.findActor("claimable_border").setVisible(item.state == AchievementScreenV2Contracts.STATE_CLAIMABLE);
            row.findActor("btn_go").setVisible(item.state == AchievementScreenV2Contracts.STATE_IN_PROGRESS);
            row.findActor("finished").setVisible(item.state == AchievementScreenV2Contracts.STATE_CLAIMED);
            // Scene2D y grows upward, so row 0 goes at the top. With height 420 and step 105, row
            // 0 sits at 315 and row 3 at 0.
            row.setY(content.getHeight() - (i + 1) * height);
            content.addActor(row);
        }
    }

    private Group createRow(final int index) {
        Group row = (Group) cloner.cloneActor(template);
        // childrenOnly lets the buttons take touches while the row body itself ignores them.
        row.setTouchable(Touchable.childrenOnly);
        CocosUtil.findActor(row, "btn_claim", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A click that ends a drag of the pane is ignored, so scrolling can't claim by
                // accident.
                if (!pane.isPanning()) presenter.onClaimClicked(index);
            }
        });
        CocosUtil.findActor(row, "btn_go", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!pane.isPanning()) presenter.onGoClicked(index);
            }
        });
        return row;
    }

    @Override
    public void showItemFly(int index, int itemId, int itemCount) {
        Actor icon = rows.get(index).findActor("reward_icon");
        // The icon centre is in its parent's coordinates, so the parent is passed along for the
        // adapter to convert.
        adapter.playItemFlyAnimation(itemId, itemCount, icon.getX(Align.center), icon.getY(Align.center), icon.getParent());
    }

    @Override
    public void jumpTo(int achievementId, int target) {
        adapter.achievementJump(achievementId, target);
    }

    @Override
    public void setUnclaimedCount(int count) {
        adapter.updateAchievementRedDot(count);
    }

    @Override
    public void updateScreen() {
        adapter.updateScreen();
    }

    /**
     * Lets the owning screen ask for a rebuild after data changes elsewhere.
     */
    public void onScreenUpdated() {
        presenter.onScreenUpdated();
    }

    /** The page is shown: it starts at the top of the list. */
    public void activate() {
        // updateVisualScroll makes the shown scroll jump to the top at once instead of easing
        // there.
        pane.setScrollY(0);
        pane.updateVisualScroll();
    }

    /** Nothing on this page runs over time; the pane acts with the stage. */
    public void act(float delta) {
    }

    public interface Adapter {
        void updateScreen();

        void playItemFlyAnimation(int itemId, int amount, float x, float y, Group target);

        void achievementJump(int achievementId, int target);

        void updateAchievementRedDot(int amount);
    }
}
