package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brivolix.animations.BasePoolAnimation;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.CocosUtil;
import com.brivolix.utils.listeners.SoundButtonListener;

/**
 * After a victory: the coins the supply depot gained in the battle (from, to, of its limit, set
 * before opening). OK plays the closing animation, which closes the dialog.
 */
public class FinishSupplyDepotHintDialog extends BaseDialog {
    public static long fromCoin;
    public static long toCoin;
    public static long limit;

    public FinishSupplyDepotHintDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "finishSupplyDepotHintDialog";
        ((Label) group.findActor("added")).setText("+" + (toCoin - fromCoin));
        ((Label) group.findActor("coin")).setText(toCoin + "/" + limit);
        hideInfo();
    }

    /** The pig of the animated version comes with the ex package; loaded here when that is not. */
    @Override
    protected void syncLoad() {
        BasePoolAnimation.skeletonData("finish_pig_hint");
    }

    @Override
    public void show(Group parent) {
        super.show(parent);
        startAnimation();
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        CocosUtil.findActor(group, "btn_ok", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                closeAnimation();
            }
        });
    }

    protected void startAnimation() {
        showInfo();
    }

    protected void closeAnimation() {
        hideInfo();
        close();
    }

    protected void showInfo() {
        group.findActor("info").setVisible(true);
    }

    protected void hideInfo() {
        group.findActor("info").setVisible(false);
    }

    @Override
    public void onBack() {
        closeAnimation();
    }
}
