/*
 * Offers a trial battle. The static planeId, skinId and returnType are copied into instance fields
 * when the dialog is built. The Try button packs them into a BattlePrepareInfo for level 0, closes
 * the dialog and calls screen.end with GameScreen. TryPlaneDialogV2 replaces the copied values
 * after this constructor.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.GameScreen;
import com.brivolix.utils.CocosUtil;
import com.brivolix.utils.listeners.SoundButtonListener;

/**
 * Offers a trial battle with a plane not owned yet, in the skin set before opening. Try starts
 * the trial level; the battle returns to where returnType says.
 */
public class TryPlaneDialog extends BaseDialog {
    public static int planeId;
    public static int skinId;
    public static int returnType;

    /**
     * Copied at construction, so changing the statics later does not affect an open dialog.
     */
    protected int mPlaneId = planeId;
    protected int mSkinId = skinId;
    protected int mReturnType = returnType;

    public TryPlaneDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "tryPlaneDialog";
        // Only the exact class sets the name here, because a subclass sets it itself after
        // replacing mPlaneId.
        if (getClass() == TryPlaneDialog.class) {
            ((Label) group.findActor("plane_name")).setText(Assets.instance.spaceshipUnlockBeans.get(mPlaneId).getName());
        }
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        CocosUtil.findActor(group, "btn_try", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                startTry();
            }
        });
    }

    /** Level 0 is the trial level. */
    protected void startTry() {
        GameInfo.BattlePrepareInfo prepareInfo = new GameInfo.BattlePrepareInfo(0);
        prepareInfo.beginPlaneId = mPlaneId;
        prepareInfo.tryPlaneId = mPlaneId;
        prepareInfo.trySkinId = mSkinId;
        prepareInfo.returnType = mReturnType;
        // The setup is handed over through the static GameScreen.battleInfo, set before screen.end
        // switches screens.
        GameScreen.battleInfo = prepareInfo;
        close();
        screen.end(GameScreen.class);
    }
}
