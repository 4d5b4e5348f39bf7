package com.brivolix.animations;

import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.objects.mobObject.MobPlane;
import com.brivolix.screen.GameScreen;

/**
 * Charge before a mob shoots. It plays "animation" once on the mob; the mob takes it off with
 * remove() once isFinished(), or when the mob itself goes.
 */
public class MobShootPrepareAnimation extends BasePoolAnimation {
    private MobPlane mob;
    private boolean finished;

    private final AnimationState.AnimationStateAdapter finishListener = new AnimationState.AnimationStateAdapter() {
        @Override
        public void complete(AnimationState.TrackEntry entry) {
            finished = true;
        }
    };

    public MobShootPrepareAnimation() {
        this(skeletonData("xg_zbcd"));
    }

    protected MobShootPrepareAnimation(SkeletonData skeletonData) {
        super(skeletonData);
    }

    public void start(MobPlane mob) {
        this.mob = mob;
        finished = false;
        setPosition(mob.getX(Align.center), mob.getY(Align.center));
        setAnimation(0, "animation", false).setListener(finishListener);
        GameScreen.getGamePanel().addMobShootPrepareAnimation(this);
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void act(float delta) {
        // Followed by hand: the mob, not its death, decides when this goes.
        if (mob != null) {
            setPosition(mob.getX(Align.center), mob.getY(Align.center));
        }
        super.act(delta);
    }

    @Override
    public void reset() {
        super.reset();
        mob = null;
        finished = false;
    }
}
