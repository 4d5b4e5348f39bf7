/*
 * Invisible collision shape for a MobPlane. start registers it with the game panel and snaps it to
 * the plane. After that, act keeps its rotation and centre matched to the plane each frame. end
 * removes it from the panel, and reset drops the plane reference when it goes back to a pool.
 */
package com.brivolix.objects.mobObject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.brivolix.assets.Assets;
import com.brivolix.assets.CollideAssets;
import com.brivolix.constants.Constant;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.screen.GameScreen;

/*
 * 怪物的护罩
 *
 * */
public class MobShield extends BaseCollision implements Pool.Poolable {
    private MobPlane plane;


    public MobShield() {
        // Logs each time a new instance is built, not each time one is reused.
        super(Assets.instance.game.findRegion("enemy1"),new Polygon(Constant.createMobShieldByUnity()), CollideAssets.enemyPlane);
        Gdx.app.log("MobShield","create");
        noDrawTexture = true;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Until start sets a plane, and again after reset, the shield stays where it was.
        if (plane != null){
            setRotation(plane.getRotation());
            setPosition(plane.getX(Align.center),plane.getY(Align.center),Align.center);
        }
    }

    public void end() {
        GameScreen.getGamePanel().removeObject(this);
    }

    @Override
    public void reset() {
        plane = null;
    }

    public void start(MobPlane p){
        alive = true;
        plane = p;

        GameScreen.getGamePanel().addMobShieldCollide(this);
        setRotation(plane.getRotation());
        setPosition(plane.getX(Align.center),plane.getY(Align.center),Align.center);
    }
}
