/*
 * Fires a targeted bomb that detonates into an area-damage bullet. It reuses the targeting
 * movement of its parent with a 30-degree angle limit and pow2Out easing, and draws only a looping
 * Spine animation rotated to match its heading. When boom runs, a pooled AreaBoomBullet is spawned
 * at this bullet's centre, inheriting the shooter type and, if set, the info1 lifetime.
 */
package com.brivolix.objects.EnemyBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Pools;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.managers.SoundManager;
import com.brivolix.objects.bulletTail.BulletTailBoom;
import com.brivolix.screen.GameScreen;
import com.brivolix.utils.zlibgdx.BaseAnimation;

//点炸弹 扩散范围伤害
public class EnemyAOEBullet extends EnemyTargetBullet {

    BaseAnimation baseAnimation = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/special3.json"));

    public EnemyAOEBullet() {
        super();
        angleLimit = 30f;
        noDrawTexture = true;
        baseAnimation.setAnimation(0, "animation", true);
    }

    protected void initTail(int id, TextureRegion textureRegion) {
        super.initTail(id, textureRegion);
        // The tail is swapped for a pooled BulletTailBoom after the parent sets up its own.
        tail = Pools.obtain(BulletTailBoom.class);
    }

    protected void boom() {
        super.boom();

        AreaBoomBullet areaBoomBullet = Pools.obtain(AreaBoomBullet.class);
        SoundManager.getInstance().onEnemyAOEBulletBoom();
        areaBoomBullet.initBullet(1,0,0);
        areaBoomBullet.setShooterType(getShooterType());
        // info1 is -1 when no value was given, and then the area keeps its own default lifetime.
        // setLIFE_TIME is called after initBullet so the value is not reset.
        if (info1 != -1) {
            areaBoomBullet.setLIFE_TIME(info1);
        }
        areaBoomBullet.setPosition(getX(1),getY(1),1);
        GameScreen.getGamePanel().addEnemyBullet(areaBoomBullet);
    }

    @Override
    protected Interpolation checkInterPolation() {
        return Interpolation.pow2Out;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        baseAnimation.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        baseAnimation.setPosition(getX(1),getY(1),1);
        // The plus 90 turns the animation, which is drawn upright, to line up with the bullet's
        // heading.
        baseAnimation.setRotation(getRotation() + 90);
        baseAnimation.draw(batch,parentAlpha);
    }

}
