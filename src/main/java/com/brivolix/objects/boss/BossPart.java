/*
 * Turns one Spine slot of a boss skeleton into a hit zone that can collide, take damage and change
 * state. A state from calculateNextState is applied through setState. setState rebuilds the
 * collision polygon from the slot's attachment and, on breaking, spawns particle and Spine effects
 * at named bones. Each act keeps the polygon on the slot's bone and tints the slot red for a
 * moment after a hit. Damage either drains the part's own hit points or goes to the boss. When the
 * part's own hit points run out, dead() reports it to the boss and, if no broken skin is
 * configured, hides the slot.
 */
package com.brivolix.objects.boss;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.brivolix.animations.BossDamagedParticleAnimation;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.exception.ZybRuntimeException;
import com.brivolix.managers.SupplyDepotManager;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.baseObject.BasePlane;
import com.brivolix.screen.GameScreen;
import com.brivolix.unityUtils.boss.BossPartBean;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.BaseParticleAnimation;

public class BossPart extends BasePlane {
    /**
     * Length of the red hit flash in seconds; at 60 frames per second 0.05 s covers about three
     * frames.
     */
    private float HIT_TIME = 0.05f;
    private float hitTime = 0;

    static final int STATE_UNINITED = 0;
    static final int STATE_INVINCIBLE = 1;
    static final int STATE_NORMAL = 2;
    static final int STATE_BROKEN = 3;

    private AniBossPlane boss;
    private Slot slot;
    private Attachment attachment;
    /**
     * Starts as STATE_UNINITED, so the first setState call with any real state never hits the
     * early return and always builds the polygon.
     */
    private int state_real;
    /**
     * Scratch vector reused by the per-frame position maths to avoid allocating.
     */
    private Vector2 v = new Vector2();
    private boolean hasHp;
    private final BossPartBean bean;
    /**
     * Region scales passed through to the polygon lookup so loaded vertices match how the region
     * is scaled.
     */
    private final float regionScaleX;
    private final float regionScaleY;
    private boolean temporalHiding;

    public BossPart(
            AniBossPlane boss, Slot slot, BossPartBean bean,
            int partCode, float regionScaleX, float regionScaleY) {
        // The polygon starts empty and only gets vertices once setState runs setupCollidePolygon.
        super(null, new Polygon(), boss.collideType, bean.getHp(), partCode);
        noDrawTexture = true;
        entity = false;

        this.boss = boss;
        this.slot = slot;
        this.bean = bean;
        state_real = STATE_UNINITED;
        hasHp = bean.hasHp();
        this.regionScaleX = regionScaleX;
        this.regionScaleY = regionScaleY;
        temporalHiding = false;
        // Must run after slot is assigned, because it copies the slot's colour.
        initColor();
    }

    /**
     * For a region attachment the vertices come from a named polygon for the current state, or
     * from a width-by-height rectangle when the lookup returns null. For a mesh attachment the
     * part has zero size and a hull-sized array that actPathMesh fills in world terms. With no
     * attachment it logs and returns before actPath, so a part whose attachment field is still
     * null stays without a usable polygon. Any other attachment type throws.
     */
    private void setupCollidePolygon() {
        Attachment attachment = slot.getAttachment();
        if (null == attachment) {
            Gdx.app.log("BossPart", "slot is null: " + bean.getSlotName());
            return;
        } else if (attachment instanceof RegionAttachment) {
            this.attachment = attachment;
            RegionAttachment regionAttachment = (RegionAttachment) attachment;
            setWidth(regionAttachment.getWidth());
            setHeight(regionAttachment.getHeight());
            setOrigin(Align.center);

            // 获取相应状态下的碰撞多边形名称。
            String tmpState = null;
            switch (state_real){
                case STATE_INVINCIBLE:
                    tmpState =  bean.getInvincibleCollideName();
                    break;
                case STATE_NORMAL:
                    tmpState =  bean.getNormalCollideName();
                    break;
                case STATE_BROKEN:
                    tmpState =  bean.getBrokenCollideName();
                    break;
            }

            // With no collide name for the state, the attachment's own name is used as the polygon
            // key.
            if(tmpState == null ||tmpState.isEmpty()) {
                tmpState = this.attachment.getName();
            }
            // The skin id is passed one higher than the boss bean stores it.
            float[] vec = Constant.createBossPolygonByUnity(
                    boss.getBossBean().getSkinId() + 1,
                    tmpState
            , regionScaleX, regionScaleY);
            if(vec == null){
                polygon.setVertices(new float[]{0, 0, getWidth(), 0, getWidth(), getHeight(), 0, getHeight()});
            }else{
                polygon.setVertices(vec);
            }

        } else if (attachment instanceof MeshAttachment) {
            this.attachment = attachment;
            MeshAttachment meshAttachment = (MeshAttachment) attachment;

            setWidth(0);
            setHeight(0);
            setOrigin(Align.center);

            float[] vec = new float[meshAttachment.getHullLength()];
            polygon.setVertices(vec);
        } else {
            throw new ZybRuntimeException("slot attachment need RegionAttachment or MeshAttachment, now is:" + attachment.getClass());
        }

        // Places the new polygon on the bone straight away, without waiting for the next act.
        actPath(0);
    }

    String getSkinName(int state) {
        switch (state) {
            case STATE_INVINCIBLE:
                return bean.getInvincibleSkin();

            case STATE_NORMAL:
                return bean.getNormalSkin();

            case STATE_BROKEN:
                return bean.getBrokenSkin();

            default:
                throw new AssertionError();
        }
    }

    /**
     * Setting the same state again does nothing, so effects are not spawned twice. The polygon is
     * rebuilt before the break effects run.
     */
    void setState(int state) {
        if (state_real == state) {
            return;
        }

        state_real = state;
        setupCollidePolygon();
        setupDamagedEffect();
        setupBrokenAnimation();
    }

    /**
     * Runs only for STATE_BROKEN and not when Configuration.poor is set. The bean string has the
     * form "animationName;boneName". The skeleton data must already be loaded in the asset
     * manager. The effect is placed at the bone's world position and removes itself when its
     * single play completes.
     */
    private void setupBrokenAnimation() {
        if(Configuration.poor ) return;
        if (state_real != BossPart.STATE_BROKEN) {
            return;
        }

        String brokenPath = bean.getBrokenAnimation();
        if (brokenPath == null || brokenPath.isEmpty()) {
            return;
        }

        // A string without ';' has no second element, so arr[1] throws.
        String arr[] = brokenPath.split(";");
        String brokenAnimationName = arr[0];
        String attachBoneName = arr[1];
        Bone bone = boss.bossAnimation.getSkeleton().findBone(attachBoneName);
        if (bone != null) {
            BaseAnimation ani = new BaseAnimation(Assets.instance.assetManager.get("animations/" + brokenAnimationName + ".json", SkeletonData.class));
            ani.setPosition(bone.getWorldX(), bone.getWorldY());
            ani.setAnimation(0, "animation", false);
            ani.addStateListener(new AnimationState.AnimationStateAdapter() {

                @Override
                public void complete(AnimationState.TrackEntry entry) {
                    ani.remove();
                }
            });
            GameScreen.getGamePanel().addAnimation(ani);
        }
    }

    /**
     * Same rules as setupBrokenAnimation: broken state only, skipped when Configuration.poor is
     * set, and a "particleName;boneName" string. The particle receives the bone, boss and slot as
     * well as its start point.
     */
    private void setupDamagedEffect() {
        if(Configuration.poor ) return;
        if (state_real != BossPart.STATE_BROKEN) {
            return;
        }

        String path = bean.getDamagedParticle();
        if (path == null || path.isEmpty()) {
            return;
        }

        String arr[] = path.split(";");
        String particleName = arr[0];
        String attachBoneName = arr[1];
        Bone bone = boss.bossAnimation.getSkeleton().findBone(attachBoneName);
        if (bone != null) {
            BossDamagedParticleAnimation ani = new BossDamagedParticleAnimation("animations/particle/" + particleName, Assets.instance.game, bone, boss, slot);
            GameScreen.getGamePanel().addAnimation(ani);
        }

    }

    /**
     * Slot colour captured at construction. actHitAni writes it back every frame once the flash
     * ends.
     */
    private Color baseColor;

    private void initColor() {
        baseColor = new Color();
        baseColor.set(slot.getColor());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        actPath(delta);
        actHitAni(delta);
    }


    /**
     * Only region and mesh attachments are stored by setupCollidePolygon, so the cast in the else
     * branch holds.
     */
    private void actPath(float delta) {
        if (null == attachment) {
            return;
        }

        if (attachment instanceof RegionAttachment) {
            actPathRegion((RegionAttachment) attachment, delta);
        } else {
            actPathMesh((MeshAttachment) attachment, delta);
        }
    }

    /**
     * The part's position is the bone origin. The hull vertices are computed in world space, then
     * shifted by that position so the polygon holds offsets from the actor.
     */
    private void actPathMesh(MeshAttachment attachment, float delta) {
        // 坐标
        v.set(0, 0);
        v = slot.getBone().localToWorld(v);

        setPosition(v.x, v.y);
        float[] vec = polygon.getVertices();

        // 调整多边形数组大小
        if (attachment.getHullLength() != vec.length) {
            vec = new float[attachment.getHullLength()];
        }

        attachment.computeWorldVertices(slot, 0, attachment.getHullLength(), vec, 0, 2);

        // 换算相对坐标
        for (int i = 0; i < vec.length; i += 2) {
            vec[i] -= getX();
            vec[i + 1] -= getY();
        }
        polygon.setVertices(vec);
    }

    /**
     * The region's local offset is carried through the bone to give a world centre and a rotation.
     * The world scale is then copied from the bone times the attachment scale.
     */
    private void actPathRegion(RegionAttachment attachment, float delta) {
        v.set(attachment.getX(), attachment.getY());
        v = slot.getBone().localToWorld(v);
        setPosition(v.x, v.y, Align.center);
        setRotation(slot.getBone().localToWorldRotation(attachment.getRotation()));

        // Multiplies scaleX by scaleY up the whole bone chain to find the sign. Example: one
        // ancestor with scaleX -1 and all other scales 1 gives -1, so the else branch negates Y. A
        // product of exactly 0 also takes the else branch.
        Bone tmpBone = slot.getBone();
        float scaleMuti = 1;
        while(tmpBone != null) {
            scaleMuti *= (tmpBone.getScaleX() * tmpBone.getScaleY());
            tmpBone = tmpBone.getParent();
        }
        if(scaleMuti > 0) {
            setScaleX(slot.getBone().getWorldScaleX() * attachment.getScaleX());
            setScaleY(slot.getBone().getWorldScaleY() * attachment.getScaleY());
        }else {
            setScaleX(slot.getBone().getWorldScaleX() * attachment.getScaleX());
            setScaleY(-slot.getBone().getWorldScaleY() * attachment.getScaleY());
        }
    }


    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    /**
     * Nothing happens while the whole boss is invincible. An invincible part passes damage to the
     * boss only when its bean allows it. Otherwise the hit flash starts, and the damage either
     * goes to the part's own hit points or to the boss when the part has none.
     */
    @Override
    public void bloodLoss(float num) {
        if(boss.isInvincibleState()){
            return;
        }

        if (state_real == STATE_INVINCIBLE) {
            if (bean.isDamageBossWhenInvincibleCollide()) {
                hitTime = HIT_TIME;
                boss.bloodLoss(num);
            }
        } else {
            hitTime = HIT_TIME;
            if (hasHp) {
                if (alive) {
                    // Dealt damage is counted only while the part is still alive, not for hits
                    // after death.
                    SupplyDepotManager.getInstance().onDealDamage(num);
                }
                super.bloodLoss(num);
            } else {
                boss.bloodLoss(num);
            }
        }
    }

    public boolean isInvincible() {
        return state_real == STATE_INVINCIBLE;
    }

    public void goDie() {
        dead();
    }

    /**
     * alive is read before super.dead() so that a repeat call on a part already dead returns
     * early. damage() runs only for parts with their own hit points at zero or below, so goDie on
     * a healthy or HP-less part skips the destruction effects.
     */
    @Override
    protected void dead() {
        boolean wasAlive = alive;

        super.dead();

        if (!wasAlive) {
            return;
        }

        if (hasHp && hitPoint <= 0) {
            damage();
        }
    }

    /**
     * The boss is always told first. When a broken skin is configured the skin change is left to
     * handle the visuals. Otherwise a region slot is made transparent, gets its particle effects
     * and hides linked slots.
     */
    private void damage() {
        boss.onPartDestroyed(this);

        if (null != bean.getBrokenSkin()) {
            return;
        }

        if(slot.getAttachment() != null &&  slot.getAttachment() instanceof RegionAttachment){
            slot.getColor().a = 0;
            if (attachment instanceof RegionAttachment) {
                showAni(slot, (RegionAttachment) attachment);
            }
            specialHide(slot);
        }
    }

    Vector2 vv = new Vector2();
    /**
     * Only for boss skin id 12: the region's world point gets a particle effect chosen by
     * comparing the region's name with fixed strings.
     */
    private void showAni(Slot slot, RegionAttachment attachment){
        int skinId = boss.getBossBean().getSkinId();

        if(skinId == 12) {
                vv.set(attachment.getX(), attachment.getY());
                vv = slot.getBone().localToWorld(vv);
                Gdx.app.log("BossPart", attachment.getRegion().toString());
                if (attachment.getRegion().toString().equals("boss_13a/jiao3")) {
                    BaseParticleAnimation effect = new BaseParticleAnimation("animations/particle/jiao_lizi", Assets.instance.bossPiece, false);
                    effect.setPosition(vv.x, vv.y);
                    GameScreen.getGamePanel().addAnimation(effect);
                }

                if (attachment.getRegion().toString().equals("boss_13a/wei")) {
                    BaseParticleAnimation effect = new BaseParticleAnimation("animations/particle/tuiz_lizi", Assets.instance.bossPiece, false);

                    effect.setPosition(vv.x, vv.y);
                    GameScreen.getGamePanel().addAnimation(effect);
                }

                if (attachment.getRegion().toString().equals("boss_13a/kong")) {
                    BaseParticleAnimation effect = new BaseParticleAnimation("animations/particle/bi_lizi", Assets.instance.bossPiece, false);

                    effect.setPosition(vv.x, vv.y);
                    GameScreen.getGamePanel().addAnimation(effect);
                }

        }
    }

    /**
     * Only for boss skin id 12: breaking one of two named slots also makes the attachments of two
     * sibling slots fully transparent. A region attachment is recoloured, not the slot, so the
     * change stays with the attachment.
     */
    private void specialHide(Slot slot) {
        int skinId = boss.getBossBean().getSkinId();

        if(skinId == 12) {
            if(slot.toString().equals("jiao3")) {

                // findSlot may return null if the skeleton lacks the name, and the following
                // getAttachment would then throw.
                Slot slotJiao2 = boss.bossAnimation.getSkeleton().findSlot("jiao2");
                Attachment jiao2 = slotJiao2.getAttachment();
                Slot slotJiao4 = boss.bossAnimation.getSkeleton().findSlot("jiao4");
                Attachment jiao4 = slotJiao4.getAttachment();


                if(jiao2 instanceof RegionAttachment) {
                    RegionAttachment attachment2 = (RegionAttachment)jiao2;
                    attachment2.getColor().set(1,1,1,0);
                }
                if(jiao4 instanceof RegionAttachment) {
                    RegionAttachment attachment2 = (RegionAttachment)jiao4;
                    attachment2.getColor().set(1,1,1,0);
                }

            }else if(slot.toString().equals("jiao7")) {

                Slot slotJiao5 = boss.bossAnimation.getSkeleton().findSlot("jiao5");
                Attachment jiao5 = slotJiao5.getAttachment();
                Slot slotJiao8 = boss.bossAnimation.getSkeleton().findSlot("jiao8");
                Attachment jiao8 = slotJiao8.getAttachment();


                if(jiao5 instanceof RegionAttachment) {
                    RegionAttachment attachment5 = (RegionAttachment)jiao5;
                    attachment5.getColor().set(1,1,1,0);
                }
                if(jiao8 instanceof RegionAttachment) {
                    RegionAttachment attachment8 = (RegionAttachment)jiao8;
                    attachment8.getColor().set(1,1,1,0);
                }
            }
        }
    }

    /**
     * While hitTime is positive, the slot is painted solid light red every frame and hitTime
     * counts down. After that the slot colour is reset to baseColor every frame, overwriting any
     * other change to the slot colour.
     */
    private void actHitAni(float delta) {
        if(hitTime > 0){
            hitTime -= delta;
            slot.getColor().set(1f, 0.2f,0.2f,1f);
        }else{
            slot.getColor().set(baseColor);
        }
    }

    public Slot getSlot() {
        return slot;
    }

    /**
     * Changes the alpha that actHitAni writes back, which is the way to fade the slot over time.
     */
    public void setBaseColorAlpha(float alpha) {
        baseColor.set(baseColor.r, baseColor.g, baseColor.b, alpha);
    }

    public Color getBaseColor() {
        return baseColor;
    }

    public boolean isHasHp() {
        return hasHp;
    }

    public AniBossPlane getBoss() {
        return boss;
    }

    /**
     * The checks run in order: a dead part is broken; a part with any living parent part is
     * invincible; a part is also invincible in any listed boss phase; otherwise it is normal.
     * Parent codes are 1-based, so parentParts {3} checks boss.isPartAlive(2).
     */
    public int calculateNextState() {
        if (!alive) {
            return STATE_BROKEN;
        }

        int partCodes[] = bean.getParentParts();
        for (int partCode : partCodes) {
            if (boss.isPartAlive(partCode - 1)) {
                return STATE_INVINCIBLE;
            }
        }

        partCodes = bean.getInvinciblePhases();
        int phaseCode = boss.getPhase();
        for (int partCode : partCodes) {
            if (partCode == phaseCode) {
                return STATE_INVINCIBLE;
            }
        }

        return STATE_NORMAL;
    }

    @Override
    public boolean touchAnother(BaseCollision collision) {
        // collide types 2 and 64 pass through an invincible part unless it allows invincible collisions
        if ((collision.getCollideType().getType() == 2 ||
                collision.getCollideType().getType() == 64) &&
                state_real == STATE_INVINCIBLE && !bean.isInvincibleCollide()){
            return false;
        }else{
            return super.touchAnother(collision);
        }
    }

    public int getState() {
        return state_real;
    }

    public int[] getLaunchers() {
        return bean.getLaunchers();
    }

    /**
     * The hp bar shows only in the normal state and while the part is not temporarily hidden.
     */
    public boolean shouldShowHpBar() {
        return !temporalHiding && state_real == STATE_NORMAL;
    }

    /**
     * Hiding also turns off touch through canTouch, so a hidden part takes no collisions.
     */
    public void setTemporalHiding(boolean value) {
        temporalHiding = value;
        canTouch =!temporalHiding;
    }

    // 取得血条位置
    public Vector2 getHpBarPosition(Vector2 v1) {
        // 骨骼名称
        String boneName = bean.getHpBarBone();
        Bone bone = null;
        if (null != boneName && !boneName.isEmpty()) {
            bone = boss.bossAnimation.getSkeleton().findBone(boneName);
        }

        if (null == bone) {
            v1.set(getX(Align.center), getY(Align.center) + 40);
            return v1;
        } else {
            v1.set(bone.getWorldX(), bone.getWorldY());
            return v1;
        }
    }

    public float getHpBarScale() {
        return bean.getHpBarScale();
    }

    /**
     * Scales the current hit points, not the maximum. Example: 200 with percent 0.5 becomes 100.
     */
    public void modifyHp(float percent) {
        hitPoint *= percent;
    }

    public BossPartBean getBean(){
        return bean;
    }
}
