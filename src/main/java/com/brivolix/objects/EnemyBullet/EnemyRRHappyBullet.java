/*
 * Enemy bullet that aims at the player's position on its first frame and carries a Spine animation
 * instead of its texture. The animation is sped up so its first clip takes OPEN_TIME seconds. Over
 * those seconds, the horizontal scale of the thin 140 by 12 collision box grows from zero. The
 * bullet also spins at an extra 360 degrees per second. initBullet clears the start flag, so a
 * reused instance aims again.
 */
package com.brivolix.objects.EnemyBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.objects.playerObject.PlayerPlane;
import com.brivolix.screen.GameScreen;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

public class EnemyRRHappyBullet extends EnemyBullet {

    private static final float OPEN_TIME = 2;
    private static final float OPEN_SCALE = 1f;

    private boolean start = false;
    private BaseAnimation baseAnimation;

    public EnemyRRHappyBullet(){
        baseAnimation = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/special2.json"));
        // Time scale is duration / 2, so the "animation" clip plays out in exactly OPEN_TIME
        // seconds.
        baseAnimation.setTimeScale(baseAnimation.getAnimationDuration("animation")/OPEN_TIME);
        noDrawTexture = true;
    }

    private void start(){
        // Aims at the player's current position rather than using the rotation passed to
        // initBullet.
        setRotation(getAimAngle());
        ZGame.instance.orderAnimtaionLoop(baseAnimation, "animation", "animation2");
    }

    @Override
    public void initBullet(float damage, float speed, float rotation) {
        super.initBullet(damage, speed, rotation);
        // Makes the next act aim again and restart the animations.
        start = false;
    }

    @Override
    public void initRegion(TextureRegion region, int skin) {
        boolean needSetPolygon = !region.equals(textureRegion);
        super.initRegion(region, skin);
        if (needSetPolygon){//未改变纹理则不需要重设碰撞框工段
            // The box spans 70 units either side of the origin horizontally and 6 units
            // vertically.
            polygon.setVertices(new float[]{getOriginX()-70, getOriginY()-6, getOriginX()-70, getOriginY()+6, getOriginX()+70, getOriginY()+6, getOriginX()+70, getOriginY()-6});
        }
    }

    @Override
    public void act(float delta) {
        if (!start){
            start = true;
            start();
        }
        baseAnimation.act(delta);
        super.act(delta);
        // This spin is added on top of any spin the skin gives in Bullet.act.
        addRotationOffset(delta * 360);
        if (time < OPEN_TIME){
            // At time 1 the x-scale is 0.5, so the box is 70 units wide instead of 140.
            polygon.setScale(time/OPEN_TIME * OPEN_SCALE, polygon.getScaleY());//set中自带设置属性dirty
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        baseAnimation.setPosition(getX(Align.center), getY(Align.center), Align.center);
        // The animation is drawn 90 degrees from the heading plus spin.
        baseAnimation.setRotation(rotation + rotationOffset - 90);
        baseAnimation.draw(batch, parentAlpha);
    }

    private float getAimAngle(){
        PlayerPlane player = GameScreen.getGamePanel().getPlayerPlane();
        float x = getX(Align.center);
        float y = getY(Align.center);
        float playerX = player.getX(Align.center);
        float playerY = player.getY(Align.center);
        // Converts atan2 to degrees, so a player straight above gives 90.
        return MathUtils.atan2(playerY-y, playerX-x) * MathUtils.radiansToDegrees;
    }
}
