/*
 * A player laser drawn entirely from animations: a Spine beam (laser), a tip effect (fire) and a
 * spark particle effect. act() only advances these three and does not call super.act. draw() puts
 * the beam at the bullet's position and the tip and sparks at its far end, width units along the
 * rotation. It then clips the beam to that length through the skeleton's clip slot. Removal goes
 * straight to the game panel, and showLaserHit adds a small hit animation at the collision point
 * for skins 6 and 7 only.
 */
package com.brivolix.objects.playerBullet;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Pools;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.ClippingAttachment;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.animations.ThroughLaserHitAnimation;
import com.brivolix.assets.Assets;
import com.brivolix.assets.CollideAssets;
import com.brivolix.assets.Configuration;
import com.brivolix.handle.CollideHandle;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.screen.GameScreen;
import com.brivolix.utils.IntObjPair;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.BaseParticleAnimation;

public class LaserBullet extends PlayerBullet {
    /**
     * Both constructors set showThroughMobHit when the skin appears in this list.
     */
    private static final int[] SHOW_THROUGH_MOB_HIT_ANIMATION_SKIN = {6, 7};

    /**
     * Laser shapes of plane skin 2, each mapped to the laser it is drawn like and its skin name:
     * 209 is laser 9 in skin "2".
     */
    public static final IntMap<IntObjPair<String>> LASER_ANIMATION_SKIN_MAP = new IntMap<>();

    static {
        // This fills keys 206, 207, 209, 211 and 212; other laser numbers have no entry.
        for (int laser : new int[]{6, 7, 9, 11, 12}) {
            LASER_ANIMATION_SKIN_MAP.put(200 + laser, new IntObjPair<>(laser, "2"));
        }
    }

    BaseAnimation laser;

    BaseAnimation fire;

    BaseParticleAnimation sparks;

    private boolean filpX = false;

    /**
     * The clip rectangle spans x from -200 to 200 and y from -60 up to a top edge. draw() rewrites
     * that top edge in indices 3 and 5 every frame, reusing this same array.
     */
    private float[] clippingVertices = {
            -200, -60,
            -200, 0,
            200, 0,
            200, -60
    };
    private int skin;
    private boolean showThroughMobHit;


    public LaserBullet(int skin, String animation) {
        super();
        this.skin = skin;
        setCollideType(CollideAssets.playerLaser);

        // The skeleton data must already be loaded under animations/laser<skin>.json. If the
        // requested animation is missing from it, animation "1" is used.
        laser = new BaseAnimation(Assets.instance.assetManager.get("animations/laser" + skin + ".json", SkeletonData.class));
        if (laser.checkAnimation(animation)) {
            laser.setAnimation(0, animation, true);
        } else {
            laser.setAnimation(0, "1", true);
        }

        // Skins 1 and 4 use laser_hit with its skins 5 and 7, and skins 6 and 7 use it with skin
        // 9. Every other skin uses jiguanggj with its default skin.
        switch (skin) {
            case 1:
                fire = new BaseAnimation(Assets.instance.assetManager.get("animations/laser_hit.json", SkeletonData.class));
                fire.setSkin("5");
                break;
            case 4:
                fire = new BaseAnimation(Assets.instance.assetManager.get("animations/laser_hit.json", SkeletonData.class));
                fire.setSkin("7");
                break;
            case 6:
            case 7:
                fire = new BaseAnimation(Assets.instance.assetManager.get("animations/laser_hit.json", SkeletonData.class));
                fire.setSkin("9");
                break;
            default:
                fire = new BaseAnimation(Assets.instance.assetManager.get("animations/jiguanggj.json", SkeletonData.class));
                break;
        }
        fire.setAnimation(0, "animation", true);

        sparks = new BaseParticleAnimation("animations/particle/jiguanggongjilizi", Assets.instance.game);


        noDrawTexture = true;
        showThroughMobHit = false;
        for (int i : SHOW_THROUGH_MOB_HIT_ANIMATION_SKIN) {
            if (i == skin) {
                showThroughMobHit = true;
            }
        }
    }

    /**
     * A laser drawn with the given beam and tip animations instead of the skin's own ones.
     */
    public LaserBullet(int skin, String animation, BaseAnimation laser, BaseAnimation fire) {
        super();
        this.skin = skin;
        setCollideType(CollideAssets.playerLaser);
        this.laser = laser;
        this.fire = fire;
        sparks = new BaseParticleAnimation("animations/particle/jiguanggongjilizi", Assets.instance.game);
        noDrawTexture = true;
        for (int i : SHOW_THROUGH_MOB_HIT_ANIMATION_SKIN) {
            // This is the same skin check as the first constructor, written as an OR so any match
            // sets the flag.
            showThroughMobHit |= i == skin;
        }
    }

    @Override
    public void initBullet(float damage, float rotation, float speed) {
        super.initBullet(damage, rotation, speed);
        // A left origin makes rotation pivot on the beam's start, which is how draw() treats x and
        // y, with the end at width along the rotation.
        setOrigin(Align.left);
    }

    @Override
    public void act(float delta) {
        // The flip is applied before the skeleton advances, so setFilpX shows up in this frame's
        // pose.
        laser.getSkeleton().setFlipX(filpX);
        laser.act(delta);
        fire.act(delta);
        sparks.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        laser.setPosition(x, y);
        // This is the tip position. For example, width 300 at rotation 90 gives (x, y + 300), the
        // top of a vertical beam.
        fire.setPosition(x + width * MathUtils.cosDeg(rotation), y + width * MathUtils.sinDeg(rotation));
        sparks.setPosition(x + width * MathUtils.cosDeg(rotation), y + width * MathUtils.sinDeg(rotation));
        // With the -90 turn, a bullet rotation of 90 leaves all three animations at rotation 0.
        laser.setRotation(rotation - 90);
        fire.setRotation(rotation - 90);
        sparks.setRotation(rotation - 90);
        super.draw(batch, parentAlpha);

        // clip the laser to the bullet's current length
        Slot slot = laser.getSkeleton().findSlot("clip");
        // The clip slot must hold a ClippingAttachment, or this cast throws.
        ClippingAttachment cilp = (ClippingAttachment) slot.getAttachment();
        float offsetY = slot.getBone().getY();
        float[] clippingVertices = getClippingVertices();
        // Indices 3 and 5 are the y values of the second and third vertices, which form the top
        // edge. Subtracting the clip bone's y puts that edge at width from the skeleton's origin;
        // for example, width 500 with bone y 40 gives 460.
        clippingVertices[3] = width - offsetY;
        clippingVertices[5] = width - offsetY;

        cilp.setVertices(clippingVertices);
        // The length is 8 floats: four x,y pairs.
        cilp.setWorldVerticesLength(8);

        laser.draw(batch, parentAlpha);
        fire.draw(batch, parentAlpha);
        sparks.draw(batch, parentAlpha);

        if (Configuration.objectDebug) {
            debugDraw(batch);
        }
    }

    protected void debugDraw(Batch batch) {

        //结束掉批处理
        batch.end();
        // The sprite batch is ended before the shape renderer begins and restarted afterwards,
        // because the two cannot draw at the same time.
        ShapeRenderer shaperRender = GalaxyAttackGame.getShaperRender();

        shaperRender.begin();

        shaperRender.setProjectionMatrix(batch.getProjectionMatrix());
        shaperRender.setTransformMatrix(batch.getTransformMatrix());

        // This draws a 1000-unit green line from the bullet's position along its rotation, tracing
        // the beam's direction.
        shaperRender.rectLine(getX(),getY(),getX()+ 1000*MathUtils.cosDeg(rotation),getY() + 1000*MathUtils.sinDeg(rotation),0.1f, Color.GREEN, Color.GREEN);

        shaperRender.end();
        batch.begin();
    }


    @Override
    public void removeBullet() {
        // This bypasses super.removeBullet() and takes the laser straight off the game panel.
        GameScreen.getGamePanel().removeObject(this);
    }

    @Override
    public void doCollision(BaseCollision enemyPlane) {
    }

    public float[] getClippingVertices() {
        return clippingVertices;
    }

    public BaseAnimation getLaser() {
        return laser;
    }

    public void setFilpX(boolean filpX) {
        this.filpX = filpX;
    }

    @Override
    public int getSkin() {
        return skin;
    }

    /**
     * A pooled hit animation plays once at half scale at the collision point. Skins other than 6
     * and 7 show nothing.
     */
    public void showLaserHit(BaseCollision baseCollision, CollideHandle.PointWithOffset collisionPolygon) {
        if (showThroughMobHit) {
            ThroughLaserHitAnimation animation = Pools.obtain(ThroughLaserHitAnimation.class);
            animation.setSkin("9");
            animation.setScale(0.5f);
            animation.setAnimation(0, "animation", false);
            animation.setPosition(collisionPolygon.x, collisionPolygon.y);
            GameScreen.getGamePanel().addHitAnimation(animation);
        }
    }
}
