/*
 * Plays a Spine animation for a boss piece that turns, with a RotateType mode choosing how the
 * rotation moves each frame. prepareAngle moves the piece toward a fixed angle or starts tracking
 * the player. shootAngle swings it to a firing angle at a constant speed, or locks tracking into
 * aimShoot. In shooting or aimShoot, once time reaches 1 second since the last reset, angleBack
 * eases the piece back to baseAngle. Drawing multiplies the colour by the linked slot's colour and
 * is skipped for the first five act calls.
 */
package com.brivolix.objects.boss;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.brivolix.exception.ZybRuntimeException;
import com.brivolix.screen.GameScreen;
import com.brivolix.utils.zlibgdx.BaseAnimation;

public class BossPieceAnimation extends BaseAnimation {

    public static final float MAX_PREPARE_TIME = 1.5f; //最大准备时间，用于最快转动速度
    private int beginAct = 0;
    private final float defPreSpeed = 2.0f;
    private final float defBackSpeed = 20f;
    private float prepareSpeed = 5.0F;//转动速度
    private float baseAngle = 0.0f;//角度基础
    private float tarAngle = 0.0f;//当前目标角度
    private float tarAngleSpeed = 0;//射击时角速度

    private float time = 0.0f;//用于复位计时
    private RotateType rotateType = RotateType.shooting;//旋转类型，用于区分



    private Color baseColor = new Color(Color.WHITE);
    private Color tmpColor = new Color();
    private boolean drawUpper = true;
    private String name;
    private Slot slot;
    private Bone bone;
    float lastShootdelta = 0;

    public BossPieceAnimation(SkeletonData skeletonData, String name, boolean drawUpper, Slot slot, Bone bone) {
        super(skeletonData);
        this.drawUpper = drawUpper;
        this.name = name;
        this.slot = slot;
        this.bone = bone;
        // tarAngle starts at the current rotation, so the piece holds still until it is given a
        // command.
        tarAngle = getRotation() % 360;
        setAnimation(0, name + "_idle", false);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        setRotation(getRotation() % 360);

        // The stay and prepare modes ease toward tarAngle by the fraction delta * prepareSpeed
        // each frame, which gives a fast start and a slow finish.
        if (rotateType == RotateType.stay) {
            float prepareDis = delta * prepareSpeed;//角速度基础
            setRotation(MathUtils.lerpAngleDeg(getRotation(), tarAngle, prepareDis));
        } else if (rotateType == RotateType.prepare) {
            float prepareDis = delta * prepareSpeed;//角速度基础
            setRotation(MathUtils.lerpAngleDeg(getRotation(), tarAngle, prepareDis));
        } else if (rotateType == RotateType.shooting) {
            // Rotates at the fixed shot speed until within one step plus one degree of the target,
            // then snaps onto it. time is reset while moving, so the one-second return delay
            // counts from arrival.
            if (Math.abs(getRotation() - tarAngle) > Math.abs(tarAngleSpeed * delta) + 1) {
                rotateBy(tarAngleSpeed * delta);
                time = 0;
            } else {
                setRotation(tarAngle);

            }
        }  else if (rotateType == RotateType.aimingPrepare) {
            // The aim modes recompute the target from the player every frame. The aimShoot mode
            // uses factor 1, so it snaps directly onto the aim instead of easing.
            tarAngle = gameAngle2Angle(getAimAngle(getX(Align.center), getY(Align.center)));
            setRotation(MathUtils.lerpAngleDeg(getRotation(), tarAngle - baseRotation, delta * 6));
        } else if (rotateType == RotateType.aimedPrepare) {
            tarAngle = gameAngle2Angle(getAimAngle(getX(Align.center), getY(Align.center)));
            setRotation(MathUtils.lerpAngleDeg(getRotation(), tarAngle - baseRotation, delta * 6));
        } else if (rotateType == RotateType.aimShoot){
            tarAngle = gameAngle2Angle(getAimAngle(getX(Align.center), getY(Align.center)));
            setRotation(MathUtils.lerpAngleDeg(getRotation(), tarAngle - baseRotation, 1));
        }
        if(beginAct < 5) {
            beginAct++;
        }
        if (time >= 1&&(rotateType == RotateType.shooting || rotateType == RotateType.aimShoot)) {
            angleBack();//复位
        }


        time += delta;
        lastShootdelta += delta;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // tmpColor keeps baseColor unchanged, so the slot's tint and fade are applied fresh each
        // frame.
        if (slot != null) {
            tmpColor.set(baseColor);
            setColor(tmpColor.mul(slot.getColor()));
        }
        if(beginAct >= 5) {
            super.draw(batch, parentAlpha);
        }
    }

    /**
     * Ignored while shooting or aimShoot. Speed is 2 divided by the prepare time, capped at 1.5 s:
     * 0.5 s gives 4, and 3 s gives about 1.33. Type 0 sets a fixed target; types 1 and 2 track the
     * player. Any other type changes only the speed and timer.
     */
    public void prepareAngle(float tarAngle, float prepareTime, int type) {
        if (rotateType == RotateType.shooting || rotateType == RotateType.aimShoot){
            return;
        }
        if (prepareTime <= 0.0f) throw new ZybRuntimeException("prepareTime can not < 0");
        prepareSpeed = defPreSpeed / Math.min(MAX_PREPARE_TIME, prepareTime);
        time = 0;
        if(type == 0) {
            this.tarAngle = tarAngle % 360;
            rotateType = RotateType.prepare;
        }else if (type == 1) {
            rotateType = RotateType.aimedPrepare;
        }else if(type ==  2) {
            rotateType = RotateType.aimingPrepare;
        }
    }

    public void angleBack() {
        prepareSpeed = defBackSpeed;
        this.tarAngle = baseAngle % 360;
        rotateType = RotateType.stay;
        time = 0;
    }

    /**
     * A tracking piece moves into aimShoot and returns without a fixed target. Otherwise the angle
     * gap is wrapped into [-180, 180) and spread evenly over shootTime. Example: rotation 10 and
     * target 350 give dis -20, so with shootTime 0.5 the speed is -40 degrees per second.
     */
    public void shootAngle(float tarAngle, float shootTime) {

        time = 0;
        if (rotateType == RotateType.aimingPrepare){
            rotateType = RotateType.aimShoot;
        }
        if (rotateType == RotateType.aimShoot) { //旋转模式为追踪不进入下面
            return;
        }
        rotateType = RotateType.shooting;

        float dis = tarAngle - getRotation();
        dis = ((dis + 180) % 360 + 360) % 360 - 180;//射击角度差

        tarAngleSpeed = dis / (1.0F * shootTime); //角速度
        this.tarAngle = (getRotation() + dis) % 360;
    }

    /**
     * The shoot animation restarts at most once every 0.05 s. time is reset on every call, which
     * holds off the return to baseAngle.
     */
    public void shootAni() {
        if (lastShootdelta > 0.05f) {
            setAnimation(0, name + "_shoot", false);
            lastShootdelta = 0;
        }
        time = 0;
    }

    private float getAimAngle(float startX, float startY) {
        float x = GameScreen.getGamePanel().getPlayerPlane().getX(Align.center);
        float y = GameScreen.getGamePanel().getPlayerPlane().getY(Align.center);
        float dis = y - startY;
        float disX = x - startX;
        return MathUtils.atan2(dis, disX) * MathUtils.radDeg; //不需要进行姿态转换
    }

    public boolean isDrawUpper() {
        return drawUpper;
    }

    public Bone getBone() {
        return bone;
    }

    public void setBaseColor(Color color) {
        baseColor.set(color);
    }

    /**
     * Adds a 90-degree offset to the atan2 angle from getAimAngle to turn it into this actor's
     * rotation frame.
     */
    private float gameAngle2Angle(float angle){
        return angle + 90;
    }

    public enum RotateType {
        stay,
        shooting,
        prepare,
        aimingPrepare,
        aimedPrepare,
        aimShoot
    }
}
