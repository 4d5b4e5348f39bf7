package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.screen.BaseScreen;

/**
 * The trial of TryPlaneDialog with the plane's current skin; a trial opened from the upgrade view
 * returns there.
 */
public class TryPlaneDialogV2 extends TryPlaneDialog {
    public static int planeId;
    public static boolean upgradeTry;

    public TryPlaneDialogV2(Group group, BaseScreen screen) {
        super(group, screen);
        mPlaneId = planeId;
        mSkinId = Configuration.settingData.getCurPlaneSkin(planeId);
        mReturnType = upgradeTry ? GameInfo.RETURN_UPGRADE : GameInfo.RETURN_TYPE_NONE;
        ((Label) group.findActor("plane_name")).setText(Assets.instance.spaceshipUnlockBeans.get(mPlaneId).getName());
    }
}
