/*
 * Runs the finish dialog's animations as a state machine driven by act. The sequence is a 1.1
 * second wait for the banner, staggered rolling of each table item, then a one second count-up
 * that fills the collection progress and fires reward flights. start must be called to leave the
 * idle state. setProps23Count must be called before rolling ends, since the count-up reads its
 * counts and starting round from it. All visual work goes through the Adapter, so the manager
 * holds only timing and counters.
 */
package com.brivolix.ui;

import com.badlogic.gdx.math.MathUtils;
import com.brivolix.assets.Assets;
import com.brivolix.loader.beans.CollectRewardBean;

public class FinishDialogAnimationManager {
    private static final float TEXT_ROLLING_TIME = 1.0f;

    private static final float BANNER_ANIMATION_DURATION = 1.1f;
    private static final float ROLLING_DELTA_TIME = 0.3f;
    private static final float PROGRESS_INCREASING_DURATION = 1.0f;

    /**
     * Callbacks the dialog implements; table items receive percents from 0 to 1, and
     * setupCollectRewards is called whenever the animated round changes.
     */
    public interface Adapter {
        int getTableItemCount();

        void updateTableItem(int position, float percent);

        void setupCollectRewards(CollectRewardBean newCollectRewardBean);

        void updateProgress(float percent);

        void setupCollectItemCount(int currentCount, CollectRewardBean collectRewardBean);

        void showRewardFly();

        void showCollectRewardItemFly(CollectRewardBean currentAnimatingRoundBean);
    }

    private static final int STATE_INITED = -1;
    private static final int STATE_WAITING_BANNER = 0;
    private static final int STATE_TEXT_ROLLING = 1;
    private static final int STATE_PROGRESS_INCREASING = 2;
    private static final int STATE_FINISHED = 3;

    private int animateState;
    private float currentAnimateStateTime;
    private int fromProps23Count;
    private int toProps23Count;
    private int fromRound;

    private Adapter adapter;

    private int currentAnimatingRound;
    private CollectRewardBean currentAnimatingRoundBean;
    /**
     * Pieces already used by finished rounds, counted from zero, so intCount minus this value is
     * the count shown for the current round.
     */
    private int currentAnimatingRoundStartProps;

    public FinishDialogAnimationManager(Adapter adapter) {
        this.adapter = adapter;
        animateState = STATE_INITED;
        currentAnimateStateTime = 0;
    }

    public void start() {
        animateState = STATE_WAITING_BANNER;
        currentAnimateStateTime = 0;
        for (int i = 0; i < adapter.getTableItemCount(); i++) {
            adapter.updateTableItem(i, 0);
        }
    }

    public void setProps23Count(int fromCount, int fromRound, int winLevelCount) {
        this.fromProps23Count = fromCount;
        this.toProps23Count = fromCount + winLevelCount;
        this.fromRound = fromRound;
    }

    public void act(float delta) {
        switch (animateState) {
            case STATE_WAITING_BANNER:
                updateWaitingBanner(delta);
                break;
            case STATE_TEXT_ROLLING:
                updateRollingText(delta);
                break;
            case STATE_PROGRESS_INCREASING:
                updateProgressIncreasing(delta);
                break;
            case STATE_FINISHED:
            default:
                break;
        }
    }

    private void updateProgressIncreasing(float delta) {
        currentAnimateStateTime += delta;
        // a reaches 1 at the end of the duration, so the final frame shows exactly toProps23Count
        // before finishing.
        float a = MathUtils.clamp(currentAnimateStateTime / PROGRESS_INCREASING_DURATION, 0, 1);
        float currentCount = MathUtils.lerp(fromProps23Count, toProps23Count, a);
        // Going from 3 to 7 with piece_need 5 fires one fly at 5, then shows 2 and a fill of 0.4
        // if the next round also needs 5. getPiece_need must be positive, because zero keeps the
        // loop below running forever.
        int intCount = MathUtils.floor(currentCount);
        // Every round the count has passed completes within this frame. On the last bean the round
        // stays and its start keeps advancing, so the fly repeats every getPiece_need pieces.
        while (intCount - currentAnimatingRoundStartProps >= currentAnimatingRoundBean.getPiece_need()) {
            currentAnimatingRoundStartProps += currentAnimatingRoundBean.getPiece_need();
            adapter.showCollectRewardItemFly(currentAnimatingRoundBean);
            if (currentAnimatingRound + 1 < Assets.instance.collectRewardBeans.size) {
                currentAnimatingRound++;
                currentAnimatingRoundBean = Assets.instance.collectRewardBeans.get(currentAnimatingRound);
                adapter.setupCollectRewards(currentAnimatingRoundBean);
            }
        }
        adapter.setupCollectItemCount(intCount - currentAnimatingRoundStartProps, currentAnimatingRoundBean);
        float f = (currentCount - currentAnimatingRoundStartProps) / currentAnimatingRoundBean.getPiece_need();
        adapter.updateProgress(f);
        if (currentAnimateStateTime >= PROGRESS_INCREASING_DURATION) {
            adapter.showRewardFly();
            currentAnimateStateTime = 0;
            animateState = STATE_FINISHED;
        }
    }

    private void updateRollingText(float delta) {
        currentAnimateStateTime += delta;
        float tmpAnimateTime = currentAnimateStateTime;
        // Item i starts 0.3 seconds after the previous item and rolls over 1 second; after the
        // loop, tmpAnimateTime equals the elapsed time minus 0.3 per item.
        for (int i = 0; i < adapter.getTableItemCount(); i++) {
            float a = MathUtils.clamp(tmpAnimateTime / TEXT_ROLLING_TIME, 0, 1);
            adapter.updateTableItem(i, a);
            tmpAnimateTime -= ROLLING_DELTA_TIME;
        }
        // The stage ends once elapsed time reaches 1 plus 0.3 times one more than the item count:
        // with three items that is 2.2 seconds, while the last item finishes at 1.6.
        if (tmpAnimateTime - ROLLING_DELTA_TIME >= TEXT_ROLLING_TIME) {
            // 滚动完毕
            startAnimatingProgress();
        }
    }

    private void startAnimatingProgress() {
        currentAnimateStateTime = 0;
        animateState = STATE_PROGRESS_INCREASING;
        currentAnimatingRoundStartProps = 0;

        currentAnimatingRound = fromRound;
        // fromRound must be a valid index into collectRewardBeans.
        currentAnimatingRoundBean = Assets.instance.collectRewardBeans.get(currentAnimatingRound);
        adapter.setupCollectRewards(currentAnimatingRoundBean);
    }

    protected void updateWaitingBanner(float delta) {
        currentAnimateStateTime += delta;
        // Resetting to zero drops any overshoot, so rolling always starts from its first frame.
        if (currentAnimateStateTime >= BANNER_ANIMATION_DURATION) {
            animateState = STATE_TEXT_ROLLING;
            currentAnimateStateTime = 0;
        }
    }
}
