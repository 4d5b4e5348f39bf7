/*
 * Provides the collidable body and the drawing of a BossLaser beam. BossLaser sets its position
 * and rotation each frame; act only advances its two spine animations, the beam for the skill and
 * a white guide line. draw shows the guide line during the owner's warm-up and the beam once
 * damage is on. With reflection on, draw repeats the chosen animation along the segment that
 * getReflectedLine returns after a bounce off the left or right edge of the visible bounds.
 */
package com.brivolix.objects.boss;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.assets.Assets;
import com.brivolix.assets.CollideAssets;
import com.brivolix.assets.Configuration;
import com.brivolix.objects.Bullet;
import com.brivolix.screen.GameScreen;
import com.brivolix.utils.zlibgdx.BaseAnimation;

public class BossLaserBullet extends Bullet {

    BaseAnimation laser;
    BaseAnimation whiteLine;
    BossLaser bossLaser;
    private final boolean reflection;
    private final float laserWidth;
    /**
     * The animations are drawn at the bullet rotation minus this offset.
     */
    private static final float ANI_ANGLE_OFFSET = 90f;
    /**
     * How far behind the wall the reflected segment begins.
     */
    private static final float REFLECTION_RETREAT_DIST = 200;
    /**
     * Shared result of getReflectedLine; each call overwrites it, so callers must read it before
     * calling again.
     */
    private static final Vector3 tmp = new Vector3();

    public BossLaserBullet(BossLaser bossLaser, int skillId, boolean reflection, float laserWidth) {
        super(Assets.instance.game.findRegion("bullet1"), CollideAssets.playerLaser);
        this.bossLaser = bossLaser;
        // Each skill id picks a spine file and animation. 10007 and 10008 share a file with
        // different animations, as do 11001 to 11003, and any other id gets the default laser.
        switch (skillId) {
            case 10001:
                laser = new BaseAnimation(Assets.instance.assetManager.get("animations/boss13_laser.json", SkeletonData.class));
                laser.setAnimation(0, "animation", true);
                break;
            case 10002:
                laser = new BaseAnimation(Assets.instance.assetManager.get("animations/freak1_zd.json", SkeletonData.class));
                laser.setAnimation(0, "animation1", true);
                break;
            case 10003:
                laser = new BaseAnimation(Assets.instance.assetManager.get("animations/boss31_laser_1003.json", SkeletonData.class));
                laser.setAnimation(0, "jiguang", true);
                break;
            case 10004:
                laser = new BaseAnimation(Assets.instance.assetManager.get("animations/boss31_laser_1004.json", SkeletonData.class));
                laser.setAnimation(0, "animation", true);
                break;
            case 10005:
                laser = new BaseAnimation(Assets.instance.assetManager.get("animations/boss31_laser_10005.json", SkeletonData.class));
                laser.setAnimation(0, "animation", true);
                break;
            case 10006:
                laser = new BaseAnimation(Assets.instance.assetManager.get("animations/boss33_laser_10006.json", SkeletonData.class));
                laser.setAnimation(0, "animation", true);
                break;
            case 10007:
                laser = new BaseAnimation(Assets.instance.assetManager.get("animations/boss33_laser_10007.json", SkeletonData.class));
                laser.setAnimation(0, "animation", true);
                break;
            case 10008:
                laser = new BaseAnimation(Assets.instance.assetManager.get("animations/boss33_laser_10007.json", SkeletonData.class));
                laser.setAnimation(0, "animation2", true);
                break;
            case 10009:
                laser = new BaseAnimation(Assets.instance.assetManager.get("animations/boss34_laser_10009.json", SkeletonData.class));
                laser.setAnimation(0, "animation", true);
                break;
            case 11001:
                laser = new BaseAnimation(Assets.instance.assetManager.get("animations/freak32_jg.json", SkeletonData.class));
                laser.setAnimation(0, "animation", true);
                break;
            case 11002:
                laser = new BaseAnimation(Assets.instance.assetManager.get("animations/freak32_jg.json", SkeletonData.class));
                laser.setAnimation(0, "animation1", true);
                break;
            case 11003:
                laser = new BaseAnimation(Assets.instance.assetManager.get("animations/freak32_jg.json", SkeletonData.class));
                laser.setAnimation(0, "animation2", true);
                break;
            default:
                laser = new BaseAnimation(Assets.instance.assetManager.get("animations/laser1.json", SkeletonData.class));
                laser.setAnimation(0, "1", true);
        }
        // The guide line is the same for every skill.
        whiteLine = new BaseAnimation(Assets.instance.assetManager.get("animations/boss13_xian.json", SkeletonData.class));
        whiteLine.setAnimation(0, "animation", true);
        noDrawTexture = true;

        this.reflection = reflection;
        this.laserWidth = laserWidth;
    }

    @Override
    public void initBullet(float scale, float damageTime, float speed) {
        super.initBullet(scale, damageTime, speed);
        // A left origin makes rotation pivot the beam about its start point at the launcher.
        setOrigin(Align.left);
    }

    @Override
    public void act(float deltaTime) {
        // With no super call, the bullet never moves itself; only the animations advance.
        laser.act(deltaTime);
        whiteLine.act(deltaTime);
    }


    @Override
    public void draw(Batch batch, float alpha) {
        super.draw(batch, alpha);
        Rectangle bounds = GameScreen.getGamePanel().getVisibleBounds();
        // Warm-up shows the white line and damage shows the beam. Each is drawn again on the
        // reflected segment when reflection is on.
        if (bossLaser.checkDamage()) {
            laser.setPosition(x, y);
            laser.setRotation(getRotation() - ANI_ANGLE_OFFSET);
            laser.draw(batch, alpha);
            if (reflection) {
                Vector3 toDrawLine = getReflectedLine(bounds, x, y, getRotation());
                if (toDrawLine != null) {
                    laser.setPosition(toDrawLine.x, toDrawLine.y);
                    laser.setRotation(toDrawLine.z - ANI_ANGLE_OFFSET);
                    laser.draw(batch, alpha);
                }
            }
        } else {
            whiteLine.setPosition(x, y);
            // The guide line gets an extra 180 degrees, so it is turned to face the other way from
            // the beam animation.
            whiteLine.setRotation(getRotation() - 180 - ANI_ANGLE_OFFSET);
            whiteLine.draw(batch, alpha);
            if (reflection) {
                Vector3 toDrawLine = getReflectedLine(bounds, x, y, getRotation());
                if (toDrawLine != null) {
                    whiteLine.setPosition(toDrawLine.x, toDrawLine.y);
                    whiteLine.setRotation(toDrawLine.z - 180 - ANI_ANGLE_OFFSET);
                    whiteLine.draw(batch, alpha);
                }
            }
        }
        // A ShapeRenderer cannot draw inside an active batch. The batch is ended, a debug
        // rectangle of laserWidth is drawn along the 1500-unit line using the batch's matrices,
        // and the batch is begun again.
        if (Configuration.objectDebug) {
            batch.end();
            ShapeRenderer renderer = GalaxyAttackGame.getShaperRender();
            renderer.begin();
            renderer.setProjectionMatrix(batch.getProjectionMatrix());  //设定坐标系
            renderer.setTransformMatrix(batch.getTransformMatrix());    //设定坐标系
            renderer.rectLine(getX(), getY(), getX() + MathUtils.cosDeg(rotation) * 1500, getY() + MathUtils.sinDeg(rotation) * 1500, laserWidth, Color.GREEN, Color.GREEN);
            renderer.end();
            batch.begin();
        }
    }

    /**
     * 返回在左右边界镜面反射后的直线。无反射时返回null，有反射时返回vector3，ｘ，ｙ表示反射后直线的起点（从边界沿反射方向后退一段距离），ｚ表示反射后的方向
     */
    public static Vector3 getReflectedLine(Rectangle bounds, float x, float y, float rotation) {
        // A start point outside the visible bounds gives no reflection.
        if (!bounds.contains(x, y))
            return null;
        // Folds any rotation into [0, 360): -30 becomes 330.
        float angle = (rotation % 360 + 360) % 360;
        float wallX;
        // A beam facing right (below 90, or from 270 up) aims at the right edge; any other angle
        // aims at the left edge.
        if (0 <= angle && angle < 90 || angle >= 270) {
            wallX = bounds.x + bounds.width;
        } else {
            wallX = bounds.x;
        }
        // Finds where the line meets that edge. With bounds x 0 and width 480, a start of (240,
        // 100) and rotation 30, wallX is 480 and wallY is 240 * tan 30 + 100, about 238.6.
        double wallY = (wallX - x) * Math.tan(rotation / 180f * Math.PI) + y;
        // A hit on or beyond the top or bottom edge gives no reflection.
        if (!(wallY <= bounds.y) && !(wallY >= bounds.y + bounds.height)) {
            // Mirrors the angle about the vertical: 30 becomes 150 and 330 becomes 210.
            float reflectedAngle = ((180 - angle) % 360 + 360) % 360;
            // The segment starts 200 units back along the reflected direction, past the wall. In
            // the example, 480 - cos 150 * 200 is about 653.2 and 238.6 - sin 150 * 200 is 138.6,
            // so the segment enters the area at the wall.
            float startX = wallX - MathUtils.cosDeg(reflectedAngle) * REFLECTION_RETREAT_DIST;
            double startY = wallY - MathUtils.sinDeg(reflectedAngle) * REFLECTION_RETREAT_DIST;
            tmp.set(startX, (float) startY, reflectedAngle);
            return tmp;
        }
        return null;
    }

    @Override
    public void removeBullet() {
        // Removal goes through the panel, the same call BossLaser.stopLaser makes.
        GameScreen.getGamePanel().removeObject(this);
    }
}
