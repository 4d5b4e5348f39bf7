/*
 * Keeps a fixed pool of two text labels that sit at the player plane's top-right corner. Each
 * label shows either a clamped percentage or a countdown in seconds. A caller takes a slot with
 * create, which colours and shows the first free Item. It then updates the Item through setPercent
 * or setTime and hands it back with Item.dispose, which hides the label and frees the slot. The
 * group moves to the plane's corner on every act, so the labels follow it.
 */
package com.brivolix.objects.playerObject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.StringBuilder;
import com.brivolix.assets.Assets;

public class PlayerPlanePercentContainer extends Group {

    /**
     * Vertical gap in pixels between stacked slots: slot 0 sits at y 0 and slot 1 at y -64.
     */
    private static final int ITEM_OFFSET = 64;
    private static final int MAX_ITEM = 2;
    private final PlayerPlane playerPlane;
    private final BitmapFont loadFont;
    private final Item[] items;

    public PlayerPlanePercentContainer(PlayerPlane playerPlane){
        this.playerPlane = playerPlane;
        loadFont = Assets.instance.fontMap.get("loadFont");
        items = new Item[MAX_ITEM];
        for (int i = 0; i < MAX_ITEM; i++){
            items[i] = new Item(i);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        setPosition(playerPlane.getX(Align.topRight), playerPlane.getY(Align.topRight));
    }

    /**
     * Throws when both slots are taken; otherwise the returned Item is already visible and
     * coloured.
     */
    public Item create(Color color){
        int emptyIndex = findEmptySlot();
        items[emptyIndex].init(color);
        return items[emptyIndex];
    }

    /**
     * Scans in index order, so slot 0 is reused before slot 1 whenever it is free.
     */
    private int findEmptySlot(){
        for (int i = 0; i < items.length; i++){
            if (!items[i].using) {
                return i;
            }
        }
        throw new GdxRuntimeException("all percent items are being used");
    }

    public class Item{
        /**
         * 槽位索引
         */
        private final int index;
        private int percent;
        private final StringBuilder sb;
        /**
         * Each Item owns its own style object, so a colour set for one slot is not shared with the
         * other.
         */
        private final Label.LabelStyle labelStyle;
        private final Label label;
        private boolean using;

        private Item(int index) {
            this.index = index;
            this.percent = 100;
            sb = new StringBuilder(5);
            labelStyle = new Label.LabelStyle(loadFont, Color.WHITE);
            label = new Label("100%", labelStyle);
            label.setFontScale(0.7f);
            addActor(label);
            label.setY(-index * ITEM_OFFSET);

            this.using = false;
            label.setVisible(false);
        }

        public void setPercent(int percent) {
            // Out-of-range values are clamped, so 130 shows "100%" and -5 shows "0%". An unchanged
            // value returns early and skips rebuilding the text.
            percent = MathUtils.clamp(percent, 0, 100);
            if (percent == this.percent) {
                return;
            }
            this.percent = percent;
            // The builder is cleared and reused, so no new String is built on each update.
            sb.setLength(0);
            sb.append(percent);
            sb.append('%');
            label.setText(sb);
        }

        /**
         * Shows the whole seconds left, rounded up: 4.2 shows "5s".
         */
        public void setTime(float time) {
            // The next setPercent must rebuild its text.
            this.percent = -1;
            sb.setLength(0);
            sb.append(MathUtils.ceil(time));
            sb.append('s');
            label.setText(sb);
        }

        private void init(Color color){
            // Guards against taking a slot twice; create only reaches here with a slot that
            // findEmptySlot reported as free.
            if (using) {
                throw new GdxRuntimeException("init a using item");
            }
            this.using = true;
            label.setVisible(true);
            labelStyle.fontColor = color;
        }

        public void dispose(){
            label.setVisible(false);
            using = false;
        }
    }
}
