package com.brivolix.objects.boss;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.brivolix.assets.Assets;
import com.brivolix.screen.GameScreen;
import com.brivolix.unityUtils.boss.BossBean;
import com.brivolix.unityUtils.boss.BossPartBean;
import com.brivolix.utils.zlibgdx.BaseAnimation;

/**
 * A boss drawn by its Spine skeleton (animations/boss_N, N = skin id + 1). Its hittable parts are
 * BossParts bound to the slots the bean names; the boss itself takes no collisions. A part's
 * launchers fire from the part's place and stop when the part is destroyed.
 */
public class AniBossPlane extends BossPlane {
    /** Tints of the bosses on the level map, by colour index. */
    public static final Color[] BOSS_COLORS = {Color.WHITE, new Color(1f, 0.45f, 0.45f, 1f), new Color(1f, 0.7f, 0.3f, 1f),
            new Color(1f, 0.95f, 0.4f, 1f), new Color(0.5f, 1f, 0.5f, 1f), new Color(0.45f, 0.9f, 1f, 1f),
            new Color(0.55f, 0.6f, 1f, 1f), new Color(0.85f, 0.5f, 1f, 1f)};
    private static final String IDLE_ANIMATION = "idle";
    private static final String SHOOT_ANIMATION = "shoot";
    private static final String DIE_ANIMATION = "die";
    private static final String LAUNCHER_BONE = "launcher";

    final BaseAnimation bossAnimation;
    private final Array<BossPart> parts = new Array<>();
    private final PieceManager pieceManager = new PieceManager();
    private final IntMap<BossNoGunAnimation> noGunAnimations = new IntMap<>();
    private final Array<BossNoGunAnimation> markers = new Array<>();

    public AniBossPlane(BossBean bossBean) {
        super(null, new Polygon(), bossBean);
        canTouch = false;
        noDrawTexture = true;
        bossAnimation = new BaseAnimation(Assets.instance.assetManager.get(getSkeletonPath(), SkeletonData.class));
        bossAnimation.setAnimation(0, getIdleAnimationName(), true);
        placeAnimation(0);
        BossPartBean[] beans = bossBean.getParts();
        if (beans != null) {
            for (int i = 0; i < beans.length; i++) {
                Slot slot = bossAnimation.getSkeleton().findSlot(beans[i].getSlotName());
                if (slot == null) {
                    Gdx.app.log("AniBossPlane", "no slot " + beans[i].getSlotName());
                    continue;
                }
                parts.add(new BossPart(this, slot, beans[i], i + 1, 1f, 1f));
            }
        }
        updatePartStates();
    }

    protected String getSkeletonPath() {
        return "animations/boss_" + (bossBean.getSkinId() + 1) + ".json";
    }

    public String getIdleAnimationName() {
        return IDLE_ANIMATION;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        placeAnimation(delta);
        updatePartStates();
        // A marker takes itself out of the map when its time is up, so a copy is walked.
        markers.clear();
        for (BossNoGunAnimation animation : noGunAnimations.values()) {
            markers.add(animation);
        }
        for (BossNoGunAnimation animation : markers) {
            animation.act(delta);
        }
    }

    private void placeAnimation(float delta) {
        bossAnimation.setPosition(getX(Align.center) + offsetX, getY(Align.center) + offsetY);
        bossAnimation.setRotation(rotation);
        bossAnimation.act(delta);
    }

    /** Moves each part to the state its parents and the phase give, with that state's skin. */
    private void updatePartStates() {
        for (BossPart part : parts) {
            int next = part.calculateNextState();
            if (next == part.getState()) {
                continue;
            }
            String skin = part.getSkinName(next);
            if (skin != null && !skin.isEmpty()) {
                Attachment attachment = bossAnimation.getSkeleton().getAttachment(part.getSlot().getData().getIndex(), skin);
                if (attachment != null) {
                    part.getSlot().setAttachment(attachment);
                }
            }
            part.setState(next);
        }
    }

    /** Plays atk_N once, then idles again; false when the skeleton has no such animation. */
    public boolean playAttackAnimation(int animationId) {
        String name = "atk_" + animationId;
        if (!bossAnimation.checkAnimation(name)) {
            return false;
        }
        bossAnimation.setAnimation(0, name, false);
        bossAnimation.addAnimation(0, getIdleAnimationName(), true, 0);
        return true;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        bossAnimation.setColor(getColor());
        bossAnimation.draw(batch, parentAlpha);
        for (BossNoGunAnimation animation : noGunAnimations.values()) {
            animation.draw(batch, parentAlpha);
        }
    }

    @Override
    protected void dead() {
        boolean wasAlive = alive;
        super.dead();
        if (!wasAlive) {
            return;
        }
        for (BossPart part : parts) {
            if (part.alive) {
                part.goDie();
            }
        }
        noGunAnimations.clear();
        if (bossAnimation.checkAnimation(DIE_ANIMATION)) {
            // The wreck plays its death where the boss fell, then leaves.
            BaseAnimation wreck = new BaseAnimation(bossAnimation.getSkeleton().getData());
            wreck.setPosition(bossAnimation.getX(), bossAnimation.getY());
            wreck.setRotation(rotation);
            wreck.setAnimation(0, DIE_ANIMATION, false);
            wreck.addStateListener(new AnimationState.AnimationStateAdapter() {
                @Override
                public void complete(AnimationState.TrackEntry entry) {
                    wreck.remove();
                }
            });
            GameScreen.getGamePanel().addAnimation(wreck);
        }
    }

    @Override
    public void onPathFinished() {
        super.onPathFinished();
        if (!alive) {
            for (BossPart part : parts) {
                GameScreen.getGamePanel().removeObject(part);
            }
        }
    }

    @Override
    public void modifyHp(float hpFactor) {
        super.modifyHp(hpFactor);
        for (BossPart part : parts) {
            part.modifyHp(hpFactor);
            part.setMaxHp(part.getHitPoint());
        }
    }

    /** The part holding the 1-based launcher id, or null. */
    private BossPart getLauncherPart(int launcherId) {
        for (BossPart part : parts) {
            int[] launchers = part.getLaunchers();
            if (launchers != null) {
                for (int id : launchers) {
                    if (id == launcherId) return part;
                }
            }
        }
        return null;
    }

    /**
     * The launcher sits on its bone launcherN when the skeleton has one, else on the centre of the
     * part holding it, and aims along the boss.
     */
    @Override
    public float[] getLauncherById(int launcherId) {
        Bone bone = bossAnimation.getSkeleton().findBone(LAUNCHER_BONE + launcherId);
        if (bone != null) {
            return new float[]{bone.getWorldX() - getX(Align.center), bone.getWorldY() - getY(Align.center), rotation};
        }
        BossPart part = getLauncherPart(launcherId);
        if (part == null) {
            return super.getLauncherById(launcherId);
        }
        return new float[]{part.getX(Align.center) - getX(Align.center), part.getY(Align.center) - getY(Align.center), rotation};
    }

    /** A launcher bone gives its own angle; the launcher's turn is added. */
    @Override
    public float getLauncherAngle(int launcherId) {
        Bone bone = bossAnimation.getSkeleton().findBone(LAUNCHER_BONE + launcherId);
        if (bone == null) {
            return super.getLauncherAngle(launcherId);
        }
        return bone.getWorldRotationX() + skillManager.getLauncherTurn(launcherId);
    }

    /** A launcher with its own shot animation (shootN) plays it over the boss's animation. */
    @Override
    public void shootAni(int launcherId, boolean selfDestroy) {
        if (pieceManager.isLauncherBeanHasAnimation(launcherId - 1)) {
            bossAnimation.setAnimation(1, SHOOT_ANIMATION + launcherId, false);
        }
    }

    public void onPartDestroyed(BossPart part) {
        updatePartStates();
    }

    public boolean isPartAlive(int index) {
        return index >= 0 && index < parts.size && parts.get(index).alive;
    }

    public Array<BossPart> getParts() {
        return parts;
    }

    public BaseAnimation getBossAnimation() {
        return bossAnimation;
    }

    public PieceManager getPieceManager() {
        return pieceManager;
    }

    /** The start-point marker shown on a launcher, or null to take it away. */
    public void setNoGunAnimations(BossNoGunAnimation animation, int launcherId) {
        if (animation == null) {
            noGunAnimations.remove(launcherId);
        } else {
            noGunAnimations.put(launcherId, animation);
        }
    }

    /** The skill groups casting now, one line each. */
    public StringBuilder getSkillOverlapInfo() {
        return skillManager.getRunningInfo();
    }

    /**
     * The launchers of the boss: one is alive while the part holding it is (or the boss, for a
     * launcher no part holds), and it recoils when the skeleton has a shot animation for it.
     */
    public class PieceManager {
        public boolean getAlive(int launcherIndex) {
            BossPart part = getLauncherPart(launcherIndex + 1);
            return part == null ? alive : part.alive;
        }

        public boolean isLauncherBeanHasAnimation(int launcherIndex) {
            return bossAnimation.checkAnimation(SHOOT_ANIMATION + (launcherIndex + 1));
        }
    }
}
