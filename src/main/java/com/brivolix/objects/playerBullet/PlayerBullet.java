/*
 * Standard player shot with a unit bullet polygon. On a hit, unless Configuration.poor is set, it
 * spawns a pooled hit animation (ShieldHit for MobShield, MobHit otherwise) near the bullet's
 * front edge, then lets Bullet.doCollision apply the hit. initRegion computes that front offset
 * from the polygon, and updateHitName picks a colour skin from the bullet's skin number plus one
 * of three random variants. The bullet also carries burning, frozen and stand-still flags with
 * durations, which reset restores to the Constant defaults.
 */
package com.brivolix.objects.playerBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.brivolix.animations.qianghoubeiji.MobHit;
import com.brivolix.animations.qianghoubeiji.ShieldHit;
import com.brivolix.assets.Assets;
import com.brivolix.assets.CollideAssets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.objects.Bullet;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.mobObject.MobShield;
import com.brivolix.screen.GameScreen;

public class PlayerBullet extends Bullet {


    //debuff相关属性
    protected boolean burning;//燃烧状态
    /**
     * The debuff flags are set through the setters below and are read by other code.
     */
    protected boolean frozen;//冰冻状态
    protected boolean standStill;//停滞状态


    protected float burningTime;
    protected float frozenTime;
    protected float standStillTime;


    /**
     * Distance from the bullet's centre to where hit effects appear, computed in initRegion.
     */
    private float offLen;

    public PlayerBullet() {
        super(Assets.instance.game.findRegion("bullet1"), new Polygon(Constant.createBulletPolygonByUnity(1)), CollideAssets.playerBullet);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    //从对象池取出对应的打击效果
    protected MobHit getMobHit(BaseCollision baseCollision) {
        if (baseCollision instanceof MobShield) {
            return Pools.obtain(ShieldHit.class);
        } else {
            return Pools.obtain(MobHit.class);
        }
    }

    @Override
    public void initRegion(TextureRegion tr, int skin) {
        super.initRegion(tr, skin);
        // Starts at -Float.MAX_VALUE so the first x vertex always replaces it.
        float maxX = -Float.MAX_VALUE;
        for (int i = 0; i < polygon.getVertices().length; i++) {
            // Vertices are interleaved x,y, so even indices are x values. E.g. a largest x of 40
            // and a width of 60 give offLen = 40 - 30 + 5 = 15.
            if (i % 2 != 1) {
                maxX = Math.max(maxX, polygon.getVertices()[i]);
            }
        }
        //子弹出现的偏移位置
        offLen = maxX - this.getWidth() / 2f + 5;
    }

    //碰撞加打击效果
    @Override
    public void doCollision(BaseCollision baseCollision) {
        //如果是低配模式,则不显示子弹碰撞效果
        if (!Configuration.poor) {
            // cos and sin below need radians.
            float rotate = this.getRotation() * MathUtils.degreesToRadians;
            MobHit mobHit = getMobHit(baseCollision);
            // Shield hits keep their default skin and rotation; other hits get a colour skin and a
            // random spin.
            if (!(baseCollision instanceof MobShield)) {
                mobHit.setSkin(updateHitName());
                mobHit.setRotation(MathUtils.random(360f));
            }
            mobHit.setAnimation(0, "animation", false);
            // Starts at the bullet's centre; moveBy then pushes it offLen along the flight
            // direction, with -5..5 integer jitter on each axis.
            mobHit.setPosition(this.getX(Align.center), this.getY(Align.center));
            // E.g. at rotation 90° with offLen 15 the effect moves by (0±5, 15±5).
            mobHit.moveBy(offLen * MathUtils.cos(rotate) + MathUtils.random(-5, 5), offLen * MathUtils.sin(rotate) + MathUtils.random(-5, 5));
            GameScreen.getGamePanel().addHitAnimation(mobHit);
        }
        //发生碰撞后，需要执行一些碰撞事件
        super.doCollision(baseCollision);
    }

    //根据子弹皮肤选择打击效果皮肤
    protected String updateHitName() {
        String name;
        //改变为随机效果
        float random = MathUtils.random();
        // Three roughly equal bands choose the suffix "", "1" or "2".
        if (random > 0.6666F) {
            name = "";
        } else if (random > 0.3333f) {
            name = "1";
        } else {
            name = "2";
        }
        //判断子弹皮肤来更新打击源皮肤
        switch (skin) {
            // Maps skin ids to a colour prefix; any unlisted id falls back to yellow. E.g. skin 38
            // with a random value of 0.5 yields "green1".
            case 1:
            case 4:
            case 5:
            case 18:
            case 19:
            case 27:
            case 31:
            case 1007:
                return "blue" + name;
            case 2:
            case 3:
            case 8:
            case 16:
            case 17:
            case 20:
            case 21:
            case 23:
            case 24:
            case 25:
            case 28:
            case 29:
                return "purple" + name;
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 30:
            case 32:
            case 10054:
            case 34:
            case 35:
            case 36:
            case 37:
            case 1005:
            case 1006:
                return "yellow" + name;
            case 38:
            case 40:
                return "green" + name;
            default:
                return "yellow" + name;
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Clears all debuffs and restores default durations, so a reused bullet starts without
        // any.
        burning = false;
        frozen = false;
        standStill = false;
        burningTime = Constant.DEBUFF_BURN_TIME;
        frozenTime = Constant.DEBUFF_FROZEN_TIME;
        standStillTime = Constant.DEBUFF_STANDSTILL_TIME;
    }


    public boolean isBurning() {
        return burning;
    }

    public void setBurning(boolean burning) {
        this.burning = burning;
    }

    /**
     * The two-argument setters also override the duration; the one-argument forms keep the current
     * duration.
     */
    public void setBurning(boolean burning, float time) {
        this.burning = burning;
        this.burningTime = time;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public void setFrozen(boolean frozen, float time) {
        this.frozen = frozen;
        this.frozenTime = time;
    }

    public boolean isStandStill() {
        return standStill;
    }

    public void setStandStill(boolean standStill) {
        this.standStill = standStill;
    }

    public void setStandStill(boolean standStill, float time) {
        this.standStill = standStill;
        this.standStillTime = time;
    }

    public float getBurningTime() {
        return burningTime;
    }

    public float getFrozenTime() {
        return frozenTime;
    }

    public float getStandStillTime() {
        return standStillTime;
    }
}
