/*
 * Renders the player plane through Spine and particle animations layered around a PlaneAnimation
 * body. updateState recreates the body when the plane type changes. State callbacks add or drop
 * the wing, lightning and shield layers, and act advances each layer before draw stacks them. A
 * type 10 plane that is not sloughed runs a timed explosion sequence on death. That sequence fires
 * a big-boom bullet, shows an explosion, and respawns the plane with a brief shield. It does this
 * by chaining delayed actions that share the exploding, shooting and showExplodingAni flags.
 */
package com.brivolix.objects.playerObject;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Pools;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.animations.EvolveEffectAnimation;
import com.brivolix.animations.PlaneAnimation;
import com.brivolix.animations.PlaneEatMaxAnimation;
import com.brivolix.animations.PlaneEatPropParticle;
import com.brivolix.animations.PlaneObtainUpMaxAnimation;
import com.brivolix.assets.Assets;
import com.brivolix.assets.CollideAssets;
import com.brivolix.collisionUtils.CollideType;
import com.brivolix.gameGroup.GamePanel;
import com.brivolix.managers.SoundManager;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.baseObject.StrengthProp;
import com.brivolix.objects.playerBullet.PlayerBigBoomBullet;
import com.brivolix.screen.GameScreen;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.BaseParticleAnimation;

public class AniPlayerPlane extends PlayerPlane {

    /**
     * Maps the skin id to the skin name used for the type 10 boom bullet; other skin ids fall back
     * to "1".
     */
    private static final IntMap<String> PLANE10_PLAYER_BOOM_ANIMATION_SKIN = new IntMap<>();

    static {
        PLANE10_PLAYER_BOOM_ANIMATION_SKIN.put(1, "1");
        PLANE10_PLAYER_BOOM_ANIMATION_SKIN.put(2, "2");
    }

    /**
     * Minimum seconds between two common-prop particle effects.
     */
    private static final float EAT_PROP_EFFECT_CD = 0.1f;

    /**
     * Threshold on the smoothed horizontal velocity, in the units produced by actSpeed, used to
     * pick the turn animation.
     */
    private float TURN_SPEED = 300;

    PlaneAnimation animation;
    BaseParticleAnimation shadow;
    BaseAnimation wings;
    BaseAnimation lighting;
    BaseAnimation shieldAni;
    private final BaseAnimation propsShieldAni;

    /**
     * velX and velY hold a smoothed velocity estimate. lastX and lastY hold the previous frame's
     * position.
     */
    float velX, velY, lastX, lastY;
    /**
     * exploding and shooting cover the type 10 death sequence, and showExplodingAni controls
     * whether planeExplosion is drawn.
     */
    private boolean exploding, showExplodingAni, shooting;
    private final boolean shouldOverTurn;
    private float timeSinceLastEatPropEffect;
    private String evolveAnimationName;
    private EvolveEffectAnimation evolveEffectAnimation;
    private BaseAnimation planeExplosion;

    public AniPlayerPlane(GamePanel gamePanel, int type, int skinId, boolean skinUnlocked, boolean slough) {
        super(gamePanel, type, skinId, skinUnlocked, slough);
        shouldOverTurn = true;
        exploding = false;
        showExplodingAni = false;
        noDrawTexture = true;
        shooting = true;
        propsShieldAni = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/feichuanhudun.json"));
        // Starts at the cooldown so that the first common prop shows its particle at once.
        timeSinceLastEatPropEffect = EAT_PROP_EFFECT_CD;
        if (slough) {
            // Guarded because the body animation is only built in updateState.
            if (animation != null) animation.setToStandBy();
        }
    }

    @Override
    protected void initBeforeTypeChange(GamePanel gamePanel) {
        super.initBeforeTypeChange(gamePanel);
        // act and draw use this effect without a null check, and updateState hands it to each new
        // PlaneAnimation.
        evolveEffectAnimation = new EvolveEffectAnimation(gamePanel.getScreen().getAssetManager());
    }

    public void setEvolveAnimation(String evolveAnimationName) {
        this.evolveAnimationName = evolveAnimationName;
        // The name is also stored so that bodies rebuilt later in updateState or on respawn keep
        // the same evolve animation.
        animation.setEvolveAnimation(evolveAnimationName);
    }

    @Override
    protected void updateState() {
        super.updateState();

        // Only types up to 10 get a PlaneAnimation here. The body is rebuilt whenever its type no
        // longer matches, and for type 10 the slough flag is taken from isTenPlaneSlough.
        if (type <= 10) {
            if (animation == null || animation.getType() != type) {
                boolean slough = false;
                if (type == 10) {
                    slough = isTenPlaneSlough;
                }
                animation = new PlaneAnimation(this, slough, evolveAnimationName, evolveEffectAnimation);
            }
        }
    }

    @Override
    protected void showFlyAwaySpeedUpAnimation() {
        animation.showFlyawayAnimation();
    }

    @Override
    protected void actState(float delta) {
        super.actState(delta);

        if (playerPlaneState == PlayerPlaneState.max) {
            // During the last 2 seconds of the max state the wings switch to "chibang2", for
            // example from stateTime 8 on when propMaxDuration is 10. The name check keeps the
            // loop from being restarted every frame.
            if (planeStateTime >= propMaxDuration - 2) {
                if (wings != null) {
                    if (!wings.currentAni().getName().equals("chibang2")) {
                        wings.setAnimation(0, "chibang2", true);
                    }
                }
            }
        }
    }

    @Override
    public void onStateChanged(PlayerPlaneState playerPlaneState) {
        super.onStateChanged(playerPlaneState);
        // Wings and lightning are created lazily on entering max and dropped on any other state;
        // act and draw skip them while null.
        if (playerPlaneState == PlayerPlaneState.max) {
            if (wings == null) {
                wings = new BaseAnimation(Assets.instance.assetManager.get("animations/csxt_chibang.json", SkeletonData.class));
                wings.setAnimation(0, "chibang", true);
            }
            if (lighting == null) {
                lighting = new BaseAnimation(Assets.instance.assetManager.get("animations/csxt_shandian.json", SkeletonData.class));
                lighting.setAnimation(0, "shandian", true);
            }
        } else {
            wings = null;
            lighting = null;
        }
    }

    @Override
    public void onEatProp(int propExtendId) {
        super.onEatProp(propExtendId);
        // Prop id 2 always starts the max animation and leaves the cooldown untouched. Other ids
        // spawn a particle only if at least 0.1 seconds have passed since the last one.
        if (propExtendId == 2) {
            GameScreen.getGamePanel().startEatMaxAnimation(Pools.obtain(PlaneEatMaxAnimation.class));
        } else if (timeSinceLastEatPropEffect >= EAT_PROP_EFFECT_CD) {
            // add particle effect when get common props.
            GameScreen.getGamePanel().addAnimation(Pools.obtain(PlaneEatPropParticle.class));
            timeSinceLastEatPropEffect = 0f;
        }
        // Ids 1 and 2 also show the obtain animation 130 units above the plane centre, in its max
        // form for id 2.
        if (propExtendId == 2 || propExtendId == 1) {
            // add anim obtainUp and obtain max
            PlaneObtainUpMaxAnimation obtainAnim = Pools.obtain(PlaneObtainUpMaxAnimation.class);
            obtainAnim.start(propExtendId == 2);
            obtainAnim.setPosition(getX(Align.center), getY(Align.center) + 130);
            GameScreen.getGamePanel().addAnimation(obtainAnim);
        }
    }

    @Override
    public void setShield(boolean shield) {
        super.setShield(shield);
        // The shield animation is built once per shield period and discarded when the shield ends.
        if (shield) {
            if (shieldAni == null) {
                shieldAni = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/feiji_hudun.json"));
                shieldAni.setAnimation(0, "animation", true);
            }
        } else {
            shieldAni = null;
        }
    }

    private void actSpeed(float delta) {
        // Each call moves the velocity halfway toward the frame displacement times 60, independent
        // of delta. For example, with lastX 100, x 105 and velX 0, the target is 300 and velX
        // becomes 150.
        velX = velX + ((x - lastX) * 60 - velX) / 2;
        velY = velY + ((y - lastY) * 60 - velY) / 2;
        lastX = x;
        lastY = y;
    }

    private void updateAni() {
        // Only type 1 with skin 1 turns. A velX exactly equal to plus or minus TURN_SPEED matches
        // no branch, so the current pose stays.
        if (getType() == 1 && getSkinId() == 1) {
            if (velX > TURN_SPEED) {
                animation.right();
            } else if (velX < TURN_SPEED && velX > -TURN_SPEED) {
                animation.back();
            } else if (velX < -TURN_SPEED) {
                animation.left();
            }
        }
    }

    @Override
    protected boolean isShooting() {
        return shooting;
    }

    @Override
    protected void dead() {
        // The death sequence uses B as the boom duration and E as the explosion duration. The
        // bullet fires and the explosion shows at B-0.2. The finish sound plays at B+E-2, clamped
        // to 0. The plane respawns at B+E-1 and the explosion is hidden at B+E. super.dead still
        // runs afterwards in every case.
        if (type == 10 && !isTenPlaneSlough) {
            animation.setAnimation(0, "boom", false);
            SoundManager.getInstance().onPlane10FirstBoom();
            // This collide type stays in place until the respawn restores
            // CollideAssets.playerPlane.
            setCollideType(new CollideType(1, 16));
            PlayerBigBoomBullet bullet = Pools.obtain(PlayerBigBoomBullet.class);
            bullet.setSkin(PLANE10_PLAYER_BOOM_ANIMATION_SKIN.get(getSkinId(), "1"));
            shooting = false;
            exploding = true;
            addAction(Actions.delay(animation.getAnimationDuration("boom") - 0.2f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    bullet.initBullet(1, 0, 0);
                    bullet.setPosition(getX(Align.center), getY(Align.center), Align.center);
                    // The explosion is normally created already below, because its duration is
                    // needed when scheduling; this check covers it being null when the action
                    // runs.
                    if (planeExplosion == null) {
                        planeExplosion = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/boom_10.json"));
                    }
                    planeExplosion.setAnimation(0, "animation", false);
                    planeExplosion.setSkin(Integer.toString(getSkinId()));
                    showExplodingAni = true;
                    SoundManager.getInstance().onPlane10StartReform();
                    GameScreen.getGamePanel().addEnemyBullet(bullet);
                }
            })));

            if (planeExplosion == null) {
                planeExplosion = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/boom_10.json"));
            }
            // With B = 1.5 and E = 2, aniDuration is 3.5, so the sound plays at 1.5, the respawn
            // happens at 2.5 and the explosion hides at 3.5.
            final float aniDuration = animation.getAnimationDuration("boom") + planeExplosion.getAnimationDuration("animation");
            addAction(Actions.delay(Math.max(aniDuration - 2, 0), Actions.run(() -> SoundManager.getInstance().onPlane10FinishReform())));

            addAction(Actions.delay(aniDuration - 1, Actions.run(new Runnable() {
                @Override
                public void run() {
                    shooting = true;
                    exploding = false;
                    // The respawned body is always built as sloughed, and the 2 second shield runs
                    // after it.
                    animation = new PlaneAnimation(AniPlayerPlane.this, true, evolveAnimationName, evolveEffectAnimation);
                    setCollideType(CollideAssets.playerPlane);
                    setShield(true);
                    addAction(Actions.delay(2, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            setShield(false);
                        }
                    })));
                }
            })));

            addAction(Actions.delay(aniDuration, Actions.run(() -> showExplodingAni = false)));
        }
        super.dead();
    }

    @Override
    public boolean touchAnother(final BaseCollision collision) {
        // While exploding, plane-type strength props are not collected.
        if (collision instanceof StrengthProp && exploding) {
            if (((StrengthProp) collision).strengthType == StrengthProp.StrengthType.Plane) {
                return false;
            }
        }
        return super.touchAnother(collision);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        timeSinceLastEatPropEffect += delta;
        // animation and evolveEffectAnimation are used without null checks, so updateState and
        // initBeforeTypeChange must have run first.
        animation.act(delta);
        actSpeed(delta);
        updateAni();
        evolveEffectAnimation.act(delta);
        if (planeExplosion != null) planeExplosion.act(delta);
        if (wings != null) wings.act(delta);
        if (lighting != null) lighting.act(delta);
        if (shieldAni != null) shieldAni.act(delta);
        actShadow(delta);
        actPropsShieldAni(delta);
    }

    @Override
    public void startPropsShield() {
        super.startPropsShield();
        propsShieldAni.setAnimation(0, "animation", true);
    }

    private void actPropsShieldAni(float delta) {
        propsShieldAni.act(delta);
    }

    private void actShadow(float delta) {
        // A shadow exists only while the type is 9. It is created or dropped on the frame the type
        // changes and first acted on the next frame.
        if (type == 9 && this.shadow == null) {
            this.shadow = createShadowParticle();
        } else if (type != 9 && this.shadow != null) {
            this.shadow = null;
        } else if (shadow != null) {
            shadow.act(delta);
        }
    }

    private BaseParticleAnimation createShadowParticle() {
        // Skin 2 uses its own particle asset.
        return getSkinId() == 2 ? new BaseParticleAnimation("animations/particle/canying_1", Assets.instance.game, true)
                : new BaseParticleAnimation("animations/particle/canying", Assets.instance.game, true);
    }

    /**
     * Layers are drawn bottom to top: shadow, wings, body, lightning, a shield, explosion and
     * evolve effect, with the superclass drawing last.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (shadow != null) {
            shadow.setPosition(getX(Align.center), getY(Align.center) - 13);
            shadow.draw(batch, parentAlpha);
        }
        if (wings != null) {
            wings.setPosition(getX(Align.center), getY(Align.center));
            wings.draw(batch, parentAlpha);
        }
        // The body is hidden while the collide type is the invincible type 9 instance, compared by
        // reference.
        if (collideType != CollideAssets.playerPlane9Invincible) {
            animation.draw(batch, parentAlpha);
        }
        if (lighting != null) {
            lighting.setPosition(getX(Align.center), getY(Align.center));
            lighting.draw(batch, parentAlpha);
        }
        // The props shield takes precedence over the normal shield, so only one shield layer is
        // drawn.
        if (propsShield) {
            propsShieldAni.setPosition(getX(Align.center), getY(Align.center));
            propsShieldAni.draw(batch, parentAlpha);
        } else if(shieldAni != null) {
            shieldAni.setPosition(getX(Align.center), getY(Align.center));
            shieldAni.draw(batch, parentAlpha);
        }
        if (showExplodingAni) {
            // showExplodingAni only becomes true after planeExplosion is created, so it is
            // non-null here.
            planeExplosion.setPosition(getX(Align.center), getY(Align.center));
            planeExplosion.draw(batch, parentAlpha);
        }
        evolveEffectAnimation.setPosition(getX(Align.center), getY(Align.center));
        evolveEffectAnimation.draw(batch, parentAlpha);

        super.draw(batch, parentAlpha);
    }

    public boolean isExploding() {
        return exploding;
    }

    public void onEvolveBackToNormal() {
        // The particle is only added while the plane is alive.
        if (alive) {
            GameScreen.getGamePanel().addAnimation(Pools.obtain(PlaneEatPropParticle.class));
        }
    }
}
