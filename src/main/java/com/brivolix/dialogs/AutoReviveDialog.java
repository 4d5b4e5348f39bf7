package com.brivolix.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brivolix.screen.BaseScreen;

/**
 * The VIP free revive: counts down and then revives through the runnable set before opening.
 * Back does not cut the count short.
 */
public class AutoReviveDialog extends BaseDialog {
    private static final float COUNT_DOWN = 3;
    public static Runnable onCountDownFinished;

    private final Runnable mOnCountDownFinished;
    private final Label countTime;
    private float time;
    private boolean finished;

    public AutoReviveDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "autoReviveDialog";
        mOnCountDownFinished = onCountDownFinished;
        onCountDownFinished = null;
        countTime = group.findActor("countTime");
        countTime.setText("" + (int) COUNT_DOWN);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (finished) {
            return;
        }
        time += delta;
        countTime.setText("" + MathUtils.ceil(Math.max(0, COUNT_DOWN - time)));
        if (time >= COUNT_DOWN) {
            finished = true;
            // Closed on the next frame, outside the screen's loop over its dialogs.
            Gdx.app.postRunnable(() -> {
                close();
                mOnCountDownFinished.run();
            });
        }
    }

    @Override
    public void onBack() {
    }
}
