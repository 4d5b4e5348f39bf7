package com.brivolix.widgets.upgrade;

import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.utils.ItemRegionUtils;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

/**
 * One button shown in up to three looks: the normal button with one cost, the big button with two
 * costs, and the disabled button that tells the stage to pass first ("label"). Clicks on any look
 * reach the listeners, so the caller can also explain the disabled one.
 */
public class StateButtonsGroup {

    /** What a button shows: its costs, whether it is usable and whether its light is on. */
    public static class ButtonState {
        public boolean enabled;
        public int[] itemIds = new int[0];
        public int[] counts = new int[0];
        public boolean lightEffect;
        public String requiredStage = "";
        /** The held count of the single cost item, shown as "held/needed"; -1 shows the cost only. */
        public int ownerCountWhenSingleProp = -1;
    }

    /** A button with cost slots ("cost_icon"/"cost_num", "cost_icon2"/"cost_num2") and a light. */
    public static class Button {
        protected final Group group;
        private final Array<Image> costIcons = new Array<>();
        private final Array<Label> costNums = new Array<>();
        private final BaseAnimation light;

        public Button(Group group) {
            this(group, "lan");
        }

        protected Button(Group group, String lightName) {
            this.group = group;
            group.setTouchable(Touchable.enabled);
            for (int i = 1; group.findActor(costName("cost_icon", i)) != null; i++) {
                costIcons.add(group.<Image>findActor(costName("cost_icon", i)));
                costNums.add(group.<Label>findActor(costName("cost_num", i)));
            }
            light = new BaseAnimation(Assets.instance.assetManager.get("animations/anniudaiji.json", SkeletonData.class));
            light.setTouchable(Touchable.disabled);
            light.setPosition(group.getWidth() / 2, group.getHeight() / 2);
            light.setAnimation(0, lightName, true);
            light.setVisible(false);
            group.addActor(light);
        }

        private static String costName(String base, int i) {
            return i == 1 ? base : base + i;
        }

        public void addListener(EventListener listener) {
            group.addListener(listener);
        }

        /** Shows the first costs in the slots; slots without a cost are hidden. */
        public void setState(boolean visible, int[] itemIds, int[] counts, boolean lightEffect) {
            group.setVisible(visible);
            light.setVisible(lightEffect);
            for (int i = 0; i < costIcons.size; i++) {
                boolean used = i < itemIds.length;
                costIcons.get(i).setVisible(used);
                costNums.get(i).setVisible(used);
                if (used) {
                    ItemRegionUtils.setItemImage(costIcons.get(i), itemIds[i], false);
                    costNums.get(i).setText(ZGame.instance.formatString(counts[i]));
                }
            }
        }

        void setCountText(String text) {
            costNums.first().setText(text);
        }
    }

    /** The button that leads to the evolve dialog: a "label" and the evolve light. */
    public static class EvolveButton extends Button {
        public EvolveButton(Group group) {
            super(group, "evolve");
        }

        public void setState(boolean visible, String text, boolean lightEffect) {
            setState(visible, new int[0], new int[0], lightEffect);
            ((Label) group.findActor("label")).setText(text);
        }
    }

    private static final int[] NO_ITEMS = new int[0];

    private final Button normal, big, disabled;
    private final boolean disabledShowsCost;

    public StateButtonsGroup(Group normal, Group big, Group disabled) {
        this(normal, big, disabled, false);
    }

    /** @param disabledShowsCost the disabled look also shows the costs */
    public StateButtonsGroup(Group normal, Group big, Group disabled, boolean disabledShowsCost) {
        this.normal = new Button(normal);
        this.big = big == null ? null : new Button(big);
        this.disabled = new Button(disabled);
        this.disabledShowsCost = disabledShowsCost;
    }

    public void addListener(EventListener listener) {
        normal.addListener(listener);
        if (big != null) big.addListener(listener);
        disabled.addListener(listener);
    }

    /** Shows the look the state asks for, or none when not visible. */
    public void setButtonState(ButtonState state, boolean visible) {
        boolean useBig = big != null && state.itemIds.length > 1;
        normal.setState(visible && state.enabled && !useBig, state.itemIds, state.counts, state.lightEffect);
        if (big != null) big.setState(visible && state.enabled && useBig, state.itemIds, state.counts, state.lightEffect);
        disabled.setState(visible && !state.enabled, disabledShowsCost ? state.itemIds : NO_ITEMS,
                state.counts, false);
        ((Label) disabled.group.findActor("label")).setText(state.requiredStage);
    }

    /** On the normal look, a single cost item the player collects shows as "held/needed". */
    public void setNorButtonCountProgress(ButtonState state, boolean visible) {
        if (visible && state.ownerCountWhenSingleProp >= 0 && state.itemIds.length == 1) {
            normal.setCountText(state.ownerCountWhenSingleProp + "/" + state.counts[0]);
        }
    }
}
