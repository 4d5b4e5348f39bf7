/*
 * Runs a two-phase skill companion for the player plane. In the follow phase it stays centred on
 * the player, shows a pink countdown percentage and keeps the player on an invincible collision
 * type. After FOLLOW_TIME it plays a burst animation, fires one area shield bullet and switches to
 * shoot, where its own Weapon fires for LIFE_TIME seconds. The player's original collision type
 * comes back INVINCIBLE_DELAY_TIME into the shoot phase, or on dispose, which also frees the
 * percent slot and the weapon.
 */
package com.brivolix.objects.playerObject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.assets.CollideAssets;
import com.brivolix.collisionUtils.CollideType;
import com.brivolix.managers.SoundManager;
import com.brivolix.objects.baseObject.BasePlane;
import com.brivolix.objects.playerBullet.AreaShieldBullet;
import com.brivolix.screen.GameScreen;
import com.brivolix.utils.zlibgdx.BaseAnimation;

public class PlayerShadowPlane extends BasePlane {
    PlayerPlanePercentContainer.Item percentItem;

    public static final float FOLLOW_TIME = 3;
    private static final float INVINCIBLE_DELAY_TIME = 0.5f;
    private static final float LIFE_TIME = 3;

    enum ShadowState{
        follow,shoot
    }
    private Weapon weapon;
    private ShadowState shadowState = ShadowState.follow;
    private float time = 0;
    /**
     * Plays "animation2" once and then loops "animation"; it is drawn in place of the plane
     * texture, which noDrawTexture suppresses.
     */
    BaseAnimation animation = new BaseAnimation(Assets.instance.assetManager.get("animations/liuguang.json", SkeletonData.class));
    PlayerPlane playerPlane;
    private CollideType lastType;
    private boolean resetPlayerPlaneCollideType;

    public PlayerShadowPlane(PlayerPlane playerPlane) {
        super(Assets.instance.game.findRegion("player9"), CollideAssets.playerDrone, 1, 1);
        animation.setAnimation(0, "animation2", false);
        animation.addAnimation(0, "animation", true, 0);
        noDrawTexture = true;
        this.playerPlane = playerPlane;
        // Saved before the switch to the invincible type so that both the shoot phase and dispose
        // can put it back.
        lastType = playerPlane.collideType;
        playerPlane.collideType = CollideAssets.playerPlane9Invincible;
        resetPlayerPlaneCollideType = false;
    }

    /**
     * 发射一个范围护盾子弹
     * */
    private void shootAreaShieldBullet() {
        AreaShieldBullet areaShieldBullet = Pools.obtain(AreaShieldBullet.class);
        areaShieldBullet.setPosition(playerPlane.getX(Align.center), playerPlane.getY(Align.center), Align.center);
        areaShieldBullet.initBullet();
        GameScreen.getGamePanel().addPlayerBullet(areaShieldBullet);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        time += delta;
        if (animation != null) {
            animation.act(delta);
        }

        updateState(delta);
    }

    private void updateState(float delta) {
        if (shadowState == ShadowState.follow && time > FOLLOW_TIME) {
            float dur = animation.getAnimationDuration("animation3");
            Gdx.app.log("PlayerShadowPlane", " " + dur);
            animation.setAnimation(0, "animation3", false);
            animation.addAnimation(0, "animation", true, 0);
            shadowState = ShadowState.shoot;
            shootAreaShieldBullet();
            SoundManager.getInstance().onPlane9ShadowCreated(playerPlane.level);
            // Restarting time at zero makes the shoot-phase timers below count from the moment of
            // the switch.
            time = 0;
            // The countdown slot is handed back as soon as following ends.
            if (percentItem != null) {
                percentItem.dispose();
                percentItem = null;
            }
        } else if (shadowState == ShadowState.shoot && time > LIFE_TIME || playerPlane.getType() != 9) { //技能时长结束或主角不是9号机
            // Reached when the shoot phase passes LIFE_TIME. By operator precedence it is also
            // reached in either phase whenever the player's type is no longer 9, unless the follow
            // timer ran out in this same frame.
            GameScreen.getGamePanel().removeObject(this);
            dispose();
        } else if (shadowState == ShadowState.shoot) { //技能释放阶段
            // Half a second into shooting, the player leaves the invincible type; the flag makes
            // the restore happen only once.
            if (time > INVINCIBLE_DELAY_TIME && !resetPlayerPlaneCollideType) {
                resetPlayerPlaneCollideType = true;
                playerPlane.collideType = lastType;
            }
            // The weapon is built lazily on the first shoot frame, so it takes the player's level
            // and state at that moment.
            if (weapon == null) {
                initWeapon();
            }
            weapon.act(delta, true);
        } else if (shadowState == ShadowState.follow) {
            if (percentItem == null) {
                percentItem = playerPlane.obtainPercentItem(Color.PINK);
            }
            // Counts down from 100: at time 1.5 of 3 it shows 50.
            percentItem.setPercent((int)((1f - time / FOLLOW_TIME) * 100f));
        }
    }

    private void initWeapon() {
        if (playerPlane.getPlayerPlaneState() == PlayerPlane.PlayerPlaneState.max) {
            weapon = new Weapon(this, playerPlane.getType(), 99, 1, playerPlane.getSkinId());
        } else {
            weapon = new Weapon(this, playerPlane.getType(), playerPlane.getLevel(), 1, playerPlane.getSkinId());
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The shadow snaps to the player's centre only while following; once shooting it stays
        // where the switch happened.
        if (shadowState == ShadowState.follow) {
            setPosition(playerPlane.getX(Align.center), playerPlane.getY(Align.center), Align.center);
        }
        super.draw(batch, parentAlpha);
        if (animation != null) {
            animation.setPosition(getX(Align.center), getY(Align.center), Align.center);
            animation.draw(batch, parentAlpha);
        }
    }

    public ShadowState getShadowState() {
        return shadowState;
    }

    public void dispose() {
        if (percentItem != null) {
            percentItem.dispose();
        }
        playerPlane.collideType = lastType;
        if (weapon != null) {
            weapon.dispose();
        }
    }
}
