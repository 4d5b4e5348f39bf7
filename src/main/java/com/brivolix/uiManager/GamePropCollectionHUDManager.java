/*
 * Shows a HUD counter for one prop type, fed by the per-battle pickup counts in
 * GameInfo.collectedItems. Each frame, act compares that count with the pickups already counted
 * and calls increaseProp once per new one. For the collection prop, the label shows current/needed
 * for the reward round that init reads from settings and reward beans. When the round fills, the
 * label blinks and the surplus carries into the next rounds.
 */
package com.brivolix.uiManager;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.GameInfo;
import com.brivolix.utils.ItemRegionUtils;

/**
 * 关卡收集界面管理
 * Counts one collected prop of the battle (GameInfo.collectedItems): the weekly collection prop 23
 * as progress of its collect round, any other prop as the number picked up in this battle.
 */
public class GamePropCollectionHUDManager {

    public static final int COLLECT_PROP_ID = 23;   // 关卡收集的道具id

    private static final float INITIAL_WIDTH = 37;  // label宽度的差值边距
    // 数值文本label
    private final Label label;

    // 背景
    private final Actor bg;

    // 当前收集的道具数量
    private int currentProps;

    // 当前活动的轮次，从0开始计数
    private int currentRound;

    // 当前轮次需要的奖励总数
    private int currentTotal;

    // 是否正在切换到下一轮次
    private boolean advancingRound;

    // 用于构建显示文本的buffer
    private final StringBuilder stringBuilder;

    /**
     * Root group that setVisible toggles; the icon, label and background are looked up inside it.
     */
    private final Group group;
    private final Image icon;
    /**
     * Prop whose pickup count act reads; defaults to the collection prop.
     */
    private int propId = COLLECT_PROP_ID;
    /**
     * Pickups already passed to increaseProp, so each pickup is counted once.
     */
    private int counted;

    public GamePropCollectionHUDManager(Group stage) {
        group = stage;
        icon = stage.findActor("game_collection_icon");
        label = stage.findActor("game_collection_count");
        bg = stage.findActor("game_collection_bg");
        advancingRound = false;
        stringBuilder = new StringBuilder();
    }

    public void init(){
        currentRound = Configuration.settingData.getCollectRounds();
        currentProps = Configuration.settingData.getProp(COLLECT_PROP_ID);
        currentTotal = Assets.instance.collectRewardBeans.get(currentRound).getPiece_need();
        setLabelText(currentProps, currentTotal);
    }

    // 增加道具，当前轮次收集完毕时闪烁后切换到下一轮次
    public void increaseProp(){
        if (!advancingRound) {
            // 没有正在切换的轮次
            currentProps++;
            setLabelText(currentProps, currentTotal);

            if (currentTotal > 0 && currentProps >= currentTotal) {
                // 当前轮次结束
                advancingRound = true;
                // Two show/hide cycles of 0.5 s each blink the label for 2 s before the round
                // advances.
                SequenceAction action = Actions.sequence(
                        Actions.repeat(2, Actions.sequence(
                                Actions.visible(true),
                                Actions.delay(0.5f),
                                Actions.visible(false),
                                Actions.delay(0.5f)
                        )),
                        Actions.run(() -> {
                            advanceRound();
                        })
                );
                label.addAction(action);
            }
        } else {
            // Pickups during the blink are counted silently, and advanceRound folds them into the
            // surplus.
            currentProps++;
        }
    }

    private void advanceRound() {
        // Carries the surplus across rounds: with 23 props and 10 needed, 23 becomes 13 and then
        // 3, shown as 3/10. On the last round the total stays the same, so the surplus keeps
        // wrapping within it.
        while (currentProps >= currentTotal){
            currentProps = currentProps - currentTotal;
            if (currentRound < Assets.instance.collectRewardBeans.size - 1) {
                currentRound ++;
                currentTotal = Assets.instance.collectRewardBeans.get(currentRound).getPiece_need();
            }
        }
        setLabelText(currentProps, currentTotal);
        advancingRound = false;
        // The blink sequence ends hidden, so the label is shown again here.
        label.setVisible(true);
    }

    // 设置label的显示文本
    private void setLabelText(int currentProps, int currentTotal) {
        makeLabelString(currentProps, currentTotal);

        label.setText(stringBuilder);
        // The background grows with the text, keeping a fixed 37-unit margin.
        bg.setWidth(label.getPrefWidth() + INITIAL_WIDTH);
    }

    // 生成用于显示的文本
    private void makeLabelString(int currentProps, int currentTotal) {
        stringBuilder.setLength(0);
        stringBuilder.append(currentProps);
        // A total of zero or less shows just the count, e.g. 7 instead of 7/10.
        if (currentTotal > 0) {
            stringBuilder.append('/');
            stringBuilder.append(currentTotal);
        }
    }

    public void setVisible(boolean visible) {
        group.setVisible(visible);
    }

    public void setPropId(int propId) {
        this.propId = propId;
        ItemRegionUtils.setItemImage(icon, propId, false);
        // Switching to the collection prop reloads its round state; other props only change the
        // icon and keep the current numbers.
        if (propId == COLLECT_PROP_ID) {
            init();
        } else {
            setLabelText(currentProps, currentTotal);
        }
    }

    // Counts the pickups made since the last frame.
    public void act(float dt) {
        int collected = GameInfo.collectedItems.get(propId, 0);
        // Catches up on several pickups in one frame, with one increaseProp call each.
        while (counted < collected) {
            counted++;
            increaseProp();
        }
    }
}
