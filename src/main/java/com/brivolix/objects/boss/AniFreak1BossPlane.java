package com.brivolix.objects.boss;

import com.brivolix.unityUtils.boss.BossBean;

/**
 * The freak boss of skin 20: the same boss rules, played from the freak1 skeleton, whose resting
 * animation is "animation".
 */
public class AniFreak1BossPlane extends AniBossPlane {

    public AniFreak1BossPlane(BossBean bossBean) {
        super(bossBean);
    }

    @Override
    protected String getSkeletonPath() {
        return "animations/freak1.json";
    }

    @Override
    public String getIdleAnimationName() {
        return "animation";
    }
}
