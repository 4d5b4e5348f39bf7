/*
 * Spawns enemy bullets for the plane it wraps, with a numbered firing pattern picking the bullet
 * texture, heading, count and any delayed follow-up shots. shoot and deadShoot both start each
 * bullet half the plane's width from its centre, in the direction the plane faces. Every pattern
 * ends in shootThisByPosition, which takes a pooled bullet, sets it up and hands it to the game
 * panel. The static shootSingleByPosition and shootThisByPosition read no EnemyGun state, so they
 * can fire from any point. Patterns 8 and 9 queue later shots as actions on the plane, so those
 * shots depend on the plane still acting.
 */
package com.brivolix.objects.mobObject;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.brivolix.assets.Assets;
import com.brivolix.constants.Constant;
import com.brivolix.objects.EnemyBullet.EnemyAOEBullet;
import com.brivolix.objects.EnemyBullet.EnemyAOEVerticalBullet;
import com.brivolix.objects.EnemyBullet.EnemyBullet;
import com.brivolix.objects.EnemyBullet.EnemyRRHappyBullet;
import com.brivolix.objects.EnemyBullet.EnemyRestrainBullet;
import com.brivolix.objects.EnemyBullet.EnemySpiltBullet;
import com.brivolix.objects.baseObject.BasePlane;
import com.brivolix.objects.playerObject.PlayerPlane;
import com.brivolix.screen.GameScreen;
import com.brivolix.unityUtils.boss.BulletEffects;

/**
 * 敌人的枪
 *
 * 按种类发射指定的子弹
 * 各种子弹的属性函数
 *
 */
public class EnemyGun {

    /**
     * The owning plane: its centre, rotation, width, shooter type and action queue feed every shot
     * this gun fires.
     */
    protected BasePlane plane;

    public EnemyGun(BasePlane plane){
        this.plane = plane;
    }


    /**
     * 飞机发射子弹
     * @param style 子弹的种类
     * @param speedRate 子弹速度的比例
     * @param info 子弹的信息，该信息具体代表什么有具体的子弹类而定
     */
    public void shoot(int style,float speedRate,float info){
        // Start point is half the plane's width from its centre along its rotation. A plane 100
        // wide at rotation 0 gives (50, 0); at rotation 90 it gives about (0, 50).
        float offsetX = plane.getWidth() / 2f * MathUtils.cosDeg(plane.getRotation());
        float offsetY = plane.getWidth() / 2f * MathUtils.sinDeg(plane.getRotation());
        // A style with no matching case fires nothing.
        switch (style) {
            case 1:
                //前方直行的小子弹
                shootSingle(10093 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , Float.MAX_VALUE,-90 ,offsetX,offsetY,  EnemyBullet.State.none);
                break;
            case 2:
                //指向玩家的子弹
                shootSingle(105 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , Float.MAX_VALUE,getAimAngle(), offsetX,offsetY,  EnemyBullet.State.none);
                break;
            case 3:
                //跟踪子弹
                shootSingle(108 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , Float.MAX_VALUE,getAimAngle(), offsetX,offsetY,  EnemyBullet.State.track);
                break;
            case 4:
                //五个方向的子弹
                shootSingle(103 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , Float.MAX_VALUE,50 , offsetX,offsetY,  EnemyBullet.State.none);
                shootSingle(103 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , Float.MAX_VALUE,130 ,offsetX,offsetY,  EnemyBullet.State.none);
                shootSingle(103 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , Float.MAX_VALUE,210 ,offsetX,offsetY,  EnemyBullet.State.none);
                shootSingle(103 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , Float.MAX_VALUE,270 ,offsetX,offsetY,  EnemyBullet.State.none);
                shootSingle(103 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , Float.MAX_VALUE,-30 ,offsetX,offsetY,  EnemyBullet.State.none);
                break;
            case 5:
                //向下的双连发
                shootSingle(103 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , Float.MAX_VALUE,-80 , offsetX,offsetY,  EnemyBullet.State.none);
                shootSingle(103 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , Float.MAX_VALUE,-100 , offsetX,offsetY,  EnemyBullet.State.none);
                break;
            case 6:
                //随机方向发射爆米花
                shootSingle(MathUtils.random(110,111) , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , Float.MAX_VALUE,MathUtils.random(360) , offsetX,offsetY,  EnemyBullet.State.none);
                shootSingle(MathUtils.random(110,111) , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , Float.MAX_VALUE,MathUtils.random(360) , offsetX,offsetY,  EnemyBullet.State.none);
                shootSingle(MathUtils.random(110,111) , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , Float.MAX_VALUE,MathUtils.random(360) , offsetX,offsetY,  EnemyBullet.State.none);
                break;
            case 7:
                // shootThisSingle fires at angle 0 and has already added the bullet to the game
                // panel when setInfo passes the extra value to the pooled subclass.
                shootThisSingle(Pools.obtain(EnemyAOEVerticalBullet.class),103 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , offsetX,offsetY).setInfo(info);
                break;
            case 8:
                shootThisSingle(Pools.obtain(EnemyAOEBullet.class),103 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , offsetX,offsetY).setInfo(info);
                // The follow-up shots run as delayed actions on the plane, 0.2 s and 0.4 s later.
                // Each re-reads the plane's centre when it runs but reuses the offset taken now,
                // so the shots follow the plane's movement and keep the original facing.
                plane.addAction(Actions.delay(0.2f,Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        shootThisSingle(Pools.obtain(EnemyAOEBullet.class),103 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , offsetX,offsetY).setInfo(info);
                    }
                })));
                plane.addAction(Actions.delay(0.4f,Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        shootThisSingle(Pools.obtain(EnemyAOEBullet.class),103 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , offsetX,offsetY).setInfo(info);
                    }
                })));
                break;
            case 9:
                shootThisSingle(Pools.obtain(EnemyRRHappyBullet.class),102 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , offsetX,offsetY).setInfo(info);
                // Three shots at 0, 0.4 and 0.8 seconds, following the same delayed-action rule as
                // pattern 8.
                plane.addAction(Actions.delay(0.4f,Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        shootThisSingle(Pools.obtain(EnemyRRHappyBullet.class),102 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , offsetX,offsetY).setInfo(info);
                    }
                })));
                plane.addAction(Actions.delay(0.8f,Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        shootThisSingle(Pools.obtain(EnemyRRHappyBullet.class),102 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , offsetX,offsetY).setInfo(info);
                    }
                })));
                break;
            case 10:
                shootThisSingle(Pools.obtain(EnemySpiltBullet.class),109 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , offsetX,offsetY).setInfo(info);
                break;
            case 11:
                shootThisSingle(Pools.obtain(EnemyRestrainBullet.class), 102, Constant.ENEMY_BASE_BULLET_SPEED *speedRate, offsetX,offsetY).setInfo(info);
                break;
        }
    }

    /**
     * Uses the same pattern table as shoot, with two differences: pattern 1 uses texture style
     * 103, and pattern 3's tracking bullet is slower.
     */
    public void deadShoot(int style,float speedRate,float info){
        float offsetX = plane.getWidth() / 2f * MathUtils.cosDeg(plane.getRotation());
        float offsetY = plane.getWidth() / 2f * MathUtils.sinDeg(plane.getRotation());
        switch (style) {
            case 1:
                //前方直行的小子弹
                shootSingle(103 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , Float.MAX_VALUE,-90 ,offsetX,offsetY,  EnemyBullet.State.none);
                break;
            case 2:
                //指向玩家的子弹
                shootSingle(105 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , Float.MAX_VALUE, getAimAngle(),offsetX,offsetY,  EnemyBullet.State.none);
                break;
            case 3:
                //跟踪子弹
                shootSingle(108 , (Constant.ENEMY_BASE_BULLET_SPEED *speedRate  / 3f) * 2f, Float.MAX_VALUE, getAimAngle(),offsetX,offsetY, EnemyBullet.State.track);
                break;
            case 4:
                //五个方向的子弹
                shootSingle(103 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , Float.MAX_VALUE,50 ,offsetX,offsetY,  EnemyBullet.State.none);
                shootSingle(103 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , Float.MAX_VALUE,130 ,offsetX,offsetY,  EnemyBullet.State.none);
                shootSingle(103 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , Float.MAX_VALUE,210 ,offsetX,offsetY,  EnemyBullet.State.none);
                shootSingle(103 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , Float.MAX_VALUE,270 ,offsetX,offsetY,  EnemyBullet.State.none);
                shootSingle(103 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , Float.MAX_VALUE,-30 ,offsetX,offsetY,  EnemyBullet.State.none);
                break;
            case 5:
                //向下的双连发
                shootSingle(103 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , Float.MAX_VALUE,-80 ,offsetX,offsetY,  EnemyBullet.State.none);
                shootSingle(103 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , Float.MAX_VALUE,-100 ,offsetX,offsetY,  EnemyBullet.State.none);
                break;
            case 6:
                //随机方向发射爆米花
                shootSingle(MathUtils.random(110,111) , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , Float.MAX_VALUE,MathUtils.random(360) ,offsetX,offsetY,  EnemyBullet.State.none);
                shootSingle(MathUtils.random(110,111) , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , Float.MAX_VALUE,MathUtils.random(360) ,offsetX,offsetY,  EnemyBullet.State.none);
                shootSingle(MathUtils.random(110,111) , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , Float.MAX_VALUE,MathUtils.random(360) ,offsetX,offsetY,  EnemyBullet.State.none);
                break;
            case 7:
                shootThisSingle(Pools.obtain(EnemyAOEVerticalBullet.class),103 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , offsetX,offsetY).setInfo(info);
                break;
            case 8:
                shootThisSingle(Pools.obtain(EnemyAOEBullet.class),103 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , offsetX,offsetY).setInfo(info);
                plane.addAction(Actions.delay(0.2f,Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        shootThisSingle(Pools.obtain(EnemyAOEBullet.class),103 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , offsetX,offsetY).setInfo(info);
                    }
                })));
                plane.addAction(Actions.delay(0.4f,Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        shootThisSingle(Pools.obtain(EnemyAOEBullet.class),103 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , offsetX,offsetY).setInfo(info);
                    }
                })));
                break;
            case 9:
                shootThisSingle(Pools.obtain(EnemyRRHappyBullet.class),102 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , offsetX,offsetY).setInfo(info);
                plane.addAction(Actions.delay(0.4f,Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        shootThisSingle(Pools.obtain(EnemyRRHappyBullet.class),102 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , offsetX,offsetY).setInfo(info);
                    }
                })));
                plane.addAction(Actions.delay(0.8f,Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        shootThisSingle(Pools.obtain(EnemyRRHappyBullet.class),102 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , offsetX,offsetY).setInfo(info);
                    }
                })));
                break;
            case 10:
                shootThisSingle(Pools.obtain(EnemySpiltBullet.class),109 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , offsetX,offsetY).setInfo(info);
                break;
            case 11:
                shootThisSingle(Pools.obtain(EnemyRestrainBullet.class),102 , Constant.ENEMY_BASE_BULLET_SPEED *speedRate , offsetX,offsetY).setInfo(info);
                break;
        }
    }

    /**
     * Short form for plain shots: no acceleration, no turning, tracking range 25, adjust time 0
     * and no effects.
     */
    protected void shootSingle(int style, float speed, float range, float angle, float x, float y, EnemyBullet.State state){
        shootSingle(style,speed,0,0,0,range,angle,x,y,state,25,0,null);
    }
    protected void shootSingle(int style, float speed, float acceleration,float rotateSpeed ,float rotateSpeedAcceleration,float range, float angle, float x, float y, EnemyBullet.State state,float trackRange,float adjustTime,BulletEffects effects){
        // Turns the offset into a world position by adding the plane's centre, and takes the
        // shooter type from the plane.
        shootSingleByPosition(style,speed,acceleration,rotateSpeed,rotateSpeedAcceleration,range,angle,plane.getX(Align.center) + x, plane.getY(Align.center) + y,state,trackRange,adjustTime,plane.getShooterType(),effects);
    }
    /**
     * Static, so a bullet can be fired from any world point without an EnemyGun. A fresh
     * EnemyBullet is taken from the libGDX pool for each call.
     */
    public static void shootSingleByPosition(int style, float speed, float acceleration,float rotateSpeed,float rotateSpeedAcceleration ,float range, float angle, float x, float y, EnemyBullet.State state,float trackRange,float adjustTime,int shooterType ,BulletEffects effects){
        EnemyBullet bullet = Pools.obtain(EnemyBullet.class);
        bullet.setShooterType(shooterType);
        shootThisByPosition(bullet,style,speed,acceleration,rotateSpeed,rotateSpeedAcceleration,range,angle,x,y,state,trackRange,adjustTime,effects);
    }


    /**
     * Shared by the pattern cases that bring their own pooled bullet subclass. It fires at angle 0
     * with unlimited range and returns the bullet so the caller can call setInfo on it.
     */
    protected EnemyBullet shootThisSingle(EnemyBullet bullet,int style, float speed, float x, float y){
        x = plane.getX(Align.center) + x;
        y = plane.getY(Align.center) + y;
        bullet.setShooterType(plane.getShooterType());
        shootThisByPosition(bullet,style,speed,0,0,0,Float.MAX_VALUE,0,x,y, EnemyBullet.State.none,25,0,null );
        return bullet;
    }

    /**
     * Setup runs in a fixed order: speed and angle, texture region "bullet" plus style, centred
     * position, enemy motion parameters, then effects. The bullet is added to the game panel only
     * after it is fully set up. Centring with Align.center uses the bullet's width and height at
     * that step.
     */
    public static void shootThisByPosition(EnemyBullet bullet,int style, float bulletSpeed, float bulletAcceleration,float rotateSpeed,float rotateSpeedAcceleration,float range, float angle, float x, float y, EnemyBullet.State state,float trackRange,float adjustTime,BulletEffects effects){
        bullet.initBullet(1, bulletSpeed,angle);
        bullet.initRegion(Assets.instance.game.findRegion("bullet" + style),style);
        bullet.setPosition(x,y,Align.center);
        bullet.initEnemyBullet(bulletAcceleration,rotateSpeed,rotateSpeedAcceleration,range,state,trackRange,adjustTime);
        bullet.initBulletEffects(effects);
        GameScreen.getGamePanel().addEnemyBullet(bullet);
    }

    /**
     * Angle in degrees from this plane's centre to the player's centre. A plane at (100, 300) with
     * the player at (100, 100) gives atan2(-200, 0), which is -90.
     */
    private float getAimAngle(){
        PlayerPlane playerPlane = GameScreen.getGamePanel().getPlayerPlane();
        float x = plane.getX(Align.center);
        float y = plane.getY(Align.center);
        float x2 = playerPlane.getX(Align.center);
        float y2 = playerPlane.getY(Align.center);
        float angle = MathUtils.atan2(y2 - y, x2 - x);
        return angle * MathUtils.radDeg;
    }

    public void distory(){};

}
