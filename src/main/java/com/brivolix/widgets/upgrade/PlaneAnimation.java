package com.brivolix.widgets.upgrade;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.constants.Constant;
import com.brivolix.managers.SoundManager;
import com.brivolix.utils.zlibgdx.BaseAnimation;

/**
 * The plane on show on the plane and skin pages: the skeleton "animations/plane<id>.json" in the
 * skin of the skin id. An evolved plane loops its evolve animation instead of "idle" when its
 * skeleton has one. In the old layout the plane is raised by its offset of Constant.planesOffsetY.
 */
public class PlaneAnimation extends UpgradeObjectAnimation {
    private final boolean alternativeLayout;
    private int planeId = -1, skinId = -1;

    public PlaneAnimation(Group group, SoundManager soundManager, boolean alternativeLayout) {
        super(group, soundManager, 1);
        this.alternativeLayout = alternativeLayout;
    }

    /**
     * A new plane or skin plays "transform", unless darkened, when it idles. The same plane and
     * skin only takes the darkening; a new idle animation starts after the next transform.
     */
    public void setPlaneId(int planeId, int skinId, boolean darken, String evolveAniName) {
        boolean changed = this.planeId != planeId || this.skinId != skinId;
        if (this.planeId != planeId) {
            BaseAnimation plane = new BaseAnimation(Assets.instance.assetManager.get("animations/plane" + planeId + ".json", SkeletonData.class));
            if (!alternativeLayout) plane.addDrawOffset(0, Constant.planesOffsetY[planeId - 1]);
            setAnimation(plane);
        }
        this.planeId = planeId;
        this.skinId = skinId;
        if (animation.getSkeleton().getData().findSkin(String.valueOf(skinId)) != null) {
            animation.setSkin(String.valueOf(skinId));
        }
        idleName = evolveAniName != null && animation.checkAnimation(evolveAniName) ? evolveAniName : "idle";
        if (changed) {
            if (darken) showIdleAnimation();
            else showTransformAnimation();
        }
        setDarken(darken);
    }

    /** Plays the evolve animation once, when the skeleton has it, before idling again. */
    public void showTransformEvolveAnimation(String aniName) {
        if (aniName == null || !animation.checkAnimation(aniName)) {
            showTransformAnimation();
            return;
        }
        animation.setAnimation(0, aniName, false);
        animation.addAnimation(0, idleName, true, 0);
        soundManager.onUpgradeScreenPlaneTransform();
    }
}
