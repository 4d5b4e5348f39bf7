/*
 * Runs the player's plane actor: each frame, act advances the weapon with a firing decision, then
 * the max/level state timer, the per-type defense weapon and shadow manager, an optional pull
 * toward a restraint point, and the props shield countdown. doCollision ignores hits while a
 * shield or invincibility flag is set, but always lets strength props through. enemyHit records
 * and reports why the plane died, and dead plays particles before notifying the game panel.
 * Changes to level, type, skin and state all end in updateState, which rebuilds the weapon and
 * refreshes the screen's level display, so those fields must be set before it runs.
 */
package com.brivolix.objects.playerObject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;
import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.assets.CollideAssets;
import com.brivolix.assets.Configuration;
import com.brivolix.collisionUtils.CollideType;
import com.brivolix.constants.Constant;
import com.brivolix.gameGroup.GamePanel;
import com.brivolix.loader.beans.ShipBonusBean;
import com.brivolix.managers.ABTestManager;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.GuideManager;
import com.brivolix.managers.PlaneEvolveManager;
import com.brivolix.managers.SoundManager;
import com.brivolix.managers.VIPManager;
import com.brivolix.objects.Bullet;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.baseObject.BasePlane;
import com.brivolix.objects.baseObject.CollectProp;
import com.brivolix.objects.baseObject.StrengthProp;
import com.brivolix.objects.boss.BossPart;
import com.brivolix.objects.boss.BossPlane;
import com.brivolix.objects.mobObject.MobPlane;
import com.brivolix.objects.mobObject.MobStone;
import com.brivolix.screen.GameScreen;
import com.brivolix.utils.VibrateManager;
import com.brivolix.utils.zlibgdx.BaseParticleAnimation;

public class PlayerPlane extends BasePlane {
    /**
     * In max, updateState builds the weapon at level 99 and shows 99; actState turns max back into
     * level once propMaxDuration has passed.
     */
    public enum PlayerPlaneState {
        level,
        max,
    }

    public enum PlayerDroneState {
        none,
        drone,
    }

    /**
     * Base seconds of the props shield; getPropsShieldDuration adds VIP benefit 11 to it when that
     * benefit is not negative.
     */
    private static final float PROPS_SHIELD_TIME = 10.0F;

    /**
     * Codes passed to onEatProp to pick a sound; code 5 and any unknown code share the generic
     * prop sound.
     */
    public static final int PROP_TYPE_UP = 1;
    public static final int PROP_TYPE_MAX = 2;
    public static final int PROP_TYPE_COIN_BIG = 3;
    public static final int PROP_TYPE_COIN_SMALL = 4;
    public static final int PROP_TYPE_OTHER = 5;

    /** 当前等级。 */
    protected int level = 1;
    /** 当前飞机种类。 */
    protected int type = 1;
    /** 当前飞机皮肤 id。 */
    private int skinId;
    /** 当前飞机状态。 */
    protected PlayerPlaneState playerPlaneState;
    /** 单一状态时间，每次状态变化时，此时间会归零。用于将 max 变为 level。 */
    protected float planeStateTime = 0;
    /**
     * Assigned after initBeforeTypeChange runs, so that hook must use its argument instead; later
     * used for movable bounds, adding death actors and the screen's level display.
     */
    private GamePanel gamePanel;
    /** 无敌状态。 */
    private boolean shield = false;
    /** 护盾状态。 */
    protected boolean propsShield = false;
    /** 护盾状态时间。 */
    private float propsShieldTime;
    /** 回约位置。 */
    private Vector2 restrainP = new Vector2();
    /** 是否回约。 */
    private boolean isRestrain;

    /** 百分比进度容器。 */
    private final PlayerPlanePercentContainer percentContainer;
    /** 护盾。 */
    private PlayerPlanePercentContainer.Item propsShieldPercent;
    /** 护盾期间时间，可能会被 vip 改变。 */
    private final float propsShieldDuration;
    /** 飞机死亡原因。 */
    private int crashReason = 0;
    /** 武器。 */
    private Weapon weapon;
    /** 防御武器。 */
    private DefenseWeapen defenseWeapen;
    /** 玩家无人机状态。 */
    private PlayerDroneState playerDroneState;
    /**
     * For type 10, dead sets this once and rebuilds the state instead of dying, so the first fatal
     * hit only switches the weapon to sub-type 2 and a later one really kills; it also picks the
     * explosion particle.
     */
    protected boolean isTenPlaneSlough;
    /**
     * Fixed at construction as PROP_MAX_TIME plus VIP benefit 13 when that benefit is not
     * negative.
     */
    protected final float propMaxDuration;
    /** 禁止发射。 */
    private boolean evolveSkillPreventShoot;
    /** 结束阶段的无敌状态。 */
    private boolean endInvincible;
    /** 正常的无敌状态。 */
    private boolean normalInvincible;
    /**
     * Created lazily while type is 9 and disposed on the first frame after the type changes away.
     */
    private PlayerShadowManager playerShadowManager;

    /**
     * Field order matters here: the skin is chosen before the type, and the type and level are set
     * without a refresh, so the single updateState inside setPlayerPlaneState builds the weapon
     * with the final skin, type and level.
     */
    public PlayerPlane(final GamePanel gamePanel, int type, int level, boolean isTenPlaneSlough, boolean isStartFast) {
        super(Assets.instance.game.findRegion("player" + type), new Polygon(Constant.createPlayerPolygonByUnity()), CollideAssets.playerPlane, 1f, 1);

        // Java runs a subclass override of this hook before the subclass's own field initializers,
        // so any subclass field it assigns may be overwritten afterwards.
        initBeforeTypeChange(gamePanel);
        this.isTenPlaneSlough = isTenPlaneSlough;
        this.gamePanel = gamePanel;
        // A test level, or trying this plane with a try skin other than -1, uses the try skin;
        // otherwise the saved skin for this type is used.
        if (GameInfo.levelType == GameInfo.LevelType.test || (GameInfo.tryPlaneId == type && GameInfo.trySkinId != -1)) {
            this.skinId = GameInfo.trySkinId;
        } else {
            this.skinId = Configuration.settingData.getCurPlaneSkin(type);
        }
        setTypeInternal(type, false);
        setLevel(level, false);
        Weapon.resetTime();
        // When Configuration.invincible is set, the collide type is replaced with CollideType(1,
        // 16).
        if (Configuration.invincible) {
            setCollideType(new CollideType(1, 16));
        }
        // playerPlaneState is still null here, so change is true and onStateChanged fires once
        // with level.
        setPlayerPlaneState(PlayerPlaneState.level, true);

        // 引导与手指引导都未完成时不开启护盾。
        if (!Configuration.settingData.isGuideFinished() && !GuideManager.getInstance().isFinishFinger()) {
            setShield(false);
        } else {
            setShield(true);
        }

        // Each branch ends with cancelShield, so the start shield lasts 2 s on a fast start, 1.95
        // + 1 + 1.5 = 4.45 s when startId is 1999, and 0.3 + 1 + 1.5 = 2.8 s otherwise.
        RunnableAction cancelShield = Actions.run(() -> setShield(false));
        if (isStartFast) {
            addAction(Actions.sequence(Actions.delay(2), cancelShield));
        } else {
            if (GameInfo.startId == 1999) {
                addAction(Actions.sequence(
                        Actions.delay(1.95f),
                        Actions.moveToAligned(360f, 220f, Align.center, 1f, Interpolation.pow2Out),
                        Actions.delay(1.5f),
                        cancelShield));
            } else {
                addAction(Actions.sequence(
                        Actions.delay(0.3f),
                        Actions.moveToAligned(360f, 220f, Align.center, 1f, Interpolation.pow2Out),
                        Actions.delay(1.5f),
                        cancelShield));
            }
        }

        // These run after updateState has already built the weapon; the two durations are final
        // and do not follow later VIP changes.
        percentContainer = new PlayerPlanePercentContainer(this);
        propsShieldDuration = getPropsShieldDuration();
        propMaxDuration = getPropMaxDuration();
    }

    /**
     * A negative benefit means no bonus; for example, a benefit of 0 gives exactly PROP_MAX_TIME.
     */
    private float getPropMaxDuration() {
        float plusTime = VIPManager.getInstance().getBenefitStatus(13);
        if (plusTime >= 0) {
            return Constant.PROP_MAX_TIME + plusTime;
        } else {
            return Constant.PROP_MAX_TIME;
        }
    }

    /**
     * For example, a benefit of 5 gives 10 + 5 = 15 seconds of shield.
     */
    private float getPropsShieldDuration() {
        float plusTime = VIPManager.getInstance().getBenefitStatus(11);
        if (plusTime >= 0) {
            return PROPS_SHIELD_TIME + plusTime;
        } else {
            return PROPS_SHIELD_TIME;
        }
    }

    public int getSkinId() {
        return skinId;
    }

    public PlayerPlanePercentContainer getPercentContainer() {
        return percentContainer;
    }

    /**
     * While true, act passes fire as false to the weapon no matter what the game panel says.
     */
    public void setEvolveSkillPreventShoot(boolean evolveSkillPreventShoot) {
        this.evolveSkillPreventShoot = evolveSkillPreventShoot;
    }

    /**
     * The checks run in order: a shield blocks everything except strength props, collect props
     * included, while either invincibility flag still lets both prop kinds through; only what
     * passes reaches the base collision.
     */
    @Override
    public void doCollision(BaseCollision other) {
        if (isShieldProtected() && !(other instanceof StrengthProp)) {
            return;
        }
        if (endInvincible && !(other instanceof StrengthProp) && !(other instanceof CollectProp)) {
            return;
        }
        if (normalInvincible && !(other instanceof StrengthProp) && !(other instanceof CollectProp)) {
            return;
        }
        super.doCollision(other);
    }

    private boolean isShieldProtected() {
        return shield || propsShield;
    }

    /**
     * Only turning the shield on plays a sound; turning it off is silent.
     */
    public void setShield(boolean b) {
        shield = b;
        if (b) {
            SoundManager.getInstance().onPlayerPlaneEnableInitShield();
        }
    }

    /**
     * 吃道具，激活护盾。
     */
    public void startPropsShield() {
        propsShieldTime = 0;
        propsShield = true;
        SoundManager.getInstance().onPlayerPlaneEnableShield();
        if (propsShieldPercent == null) {
            propsShieldPercent = obtainPercentItem(Color.RED);
        }
    }

    public PlayerPlanePercentContainer.Item obtainPercentItem(Color color) {
        return percentContainer.create(color);
    }

    /**
     * The percent container is removed as well so its bars do not outlive the plane.
     */
    @Override
    protected void removeThis() {
        super.removeThis();
        percentContainer.remove();
    }

    /**
     * 玩家碰撞，判断是否死亡。
     */
    @Override
    protected boolean enemyHit(BaseCollision other) {
        boolean canHit = super.enemyHit(other);
        if (canHit && !alive) {
            // 玩家死亡。
            int reason;
            int skin = -1;
            if (other instanceof MobStone) {
                reason = DDNAManager.CRUSH_REASON_STONE_HIT;
            } else if (other instanceof MobPlane) {
                reason = DDNAManager.CRUSH_REASON_MOB_HIT;
            } else if (other instanceof BossPlane) {
                if (((BossPlane) other).getBossBean().isBoss()) {
                    reason = DDNAManager.CRUSH_REASON_BOSS_HIT;
                } else {
                    reason = DDNAManager.CRUSH_REASON_MINI_BOSS_HIT;
                }
            } else if (other instanceof BossPart) {
                if (((BossPart) other).getBoss().getBossBean().isBoss()) {
                    reason = DDNAManager.CRUSH_REASON_BOSS_HIT;
                } else {
                    reason = DDNAManager.CRUSH_REASON_MINI_BOSS_HIT;
                }
            } else if (other instanceof Bullet) {
                Bullet bullet = (Bullet) other;
                skin = bullet.getSkin();
                switch (bullet.getShooterType()) {
                    case Bullet.SHOOTER_TYPE_MOB:
                        reason = DDNAManager.CRUSH_REASON_MOB_BULLET_HIT;
                        break;
                    case Bullet.SHOOTER_TYPE_STONE:
                        reason = DDNAManager.CRUSH_REASON_STONE_BULLET_HIT;
                        break;
                    case Bullet.SHOOTER_TYPE_MINI_BOSS:
                        reason = DDNAManager.CRUSH_REASON_MINI_BOSS_BULLET_HIT;
                        break;
                    case Bullet.SHOOTER_TYPE_BOSS:
                        reason = DDNAManager.CRUSH_REASON_BOSS_BULLET_HIT;
                        break;
                    case Bullet.SHOOTER_TYPE_GLOBAL_MISSILE:
                        reason = DDNAManager.CRUSH_REASON_GLOBAL_MISSILE_HIT;
                        break;
                    default:
                        reason = DDNAManager.CRUSH_REASON_UNKNOWN;
                        break;
                }
            } else {
                reason = DDNAManager.CRUSH_REASON_UNKNOWN;
            }
            // Kept so getCrashReason can report the last fatal cause after the plane is gone.
            this.crashReason = reason;
            // 游戏结束埋点。
            float wavePanTime = GameScreen.getGamePanel().getCurrentWaveTime();
            int gameTime = (int) GameScreen.getGamePanel().getGameTime();
            DDNAManager.getInstance().onPlayerCrashed(GameInfo.startId, GameInfo.isFirstPlay, GameInfo.wave, gameTime, type, level, getCurrentMaxLevel(), reason, skin, (int) wavePanTime);
        }
        return canHit;
    }

    /**
     * Runs the type 10 exception first: the first death only flags the plane and rebuilds its
     * weapon as sub-type 2, then returns without the base death, sounds or particles.
     */
    @Override
    protected void dead() {
        if (type == 10 && !isTenPlaneSlough) {
            isTenPlaneSlough = true;
            updateState();
            return;
        }
        super.dead();
        SoundManager.getInstance().onPlayerDead();
        // The defense weapon exists only while type is 10, hence the null check.
        weapon.dispose(); // 随着玩家飞机的死亡，武器也会爆炸死亡。
        if (defenseWeapen != null) {
            defenseWeapen.dispose();
        }
        GameScreen.getGamePanel().addDeadNum();
        // Note: 播放动画！
        BaseParticleAnimation deathParticle = new BaseParticleAnimation("animations/particle/siwang", Assets.instance.game);
        BaseParticleAnimation exp = getPlaneExplosionAnimation();
        gamePanel.addActor(deathParticle);
        gamePanel.addActor(exp);
        deathParticle.setPosition(getX(Align.center), getY(Align.center));
        exp.setPosition(getX(Align.center), getY(Align.center));
        GameScreen.getGamePanel().onPlayerDeadBeforeAnimation();
        // 死亡动画走完以后，进入结束界面。
        deathParticle.addParticleListener(new BaseParticleAnimation.ParticleListener() {
            @Override
            public void finish() {
                GameScreen.getGamePanel().onPlayerDead();
            }
        });
        VibrateManager.getInstance().onPlayerDead();
    }

    /**
     * Skin 1 uses the plain name. For example, type 3 with skin 2 gives "pl3_skin2", and a
     * sloughed type 10 gives "pl10_1" for skin 1 or "pl10_skin2_2" for skin 2.
     */
    private BaseParticleAnimation getPlaneExplosionAnimation() {
        if (isTenPlaneSlough && type == 10) {
            return skinId == 1 ?
                new BaseParticleAnimation("animations/particle/pl10_1", Assets.instance.game) :
                new BaseParticleAnimation("animations/particle/pl10_skin" + skinId + "_2", Assets.instance.game);
        } else {
            return skinId == 1 ?
                new BaseParticleAnimation("animations/particle/pl" + type, Assets.instance.game) :
                new BaseParticleAnimation("animations/particle/pl" + type + "_skin" + skinId, Assets.instance.game);
        }
    }

    /**
     * Goes through dead, so the type 10 first-death exception still applies.
     */
    public void goDie() {
        dead();
    }

    /**
     * fire needs all four conditions: the panel allows shooting, the subclass isShooting hook
     * agrees, the start-no-shoot phase is over, and no evolve skill blocks it. weapon.act runs
     * every frame with that flag, and the other per-frame steps follow in a fixed order.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        boolean fire = GameScreen.getGamePanel().shouldShooting() && isShooting() && !GameScreen.getGamePanel().isStartNoShoot() && !evolveSkillPreventShoot;
        weapon.act(delta, fire);

        actState(delta);
        actSpecial(delta);
        restrainAct(delta);
        actPropsShield(delta);
    }

    /**
     * The shield ends only when elapsed time is strictly greater than the duration. With 10 s and
     * 9.5 s elapsed, the bar shows 0.5; past 10 s the item is disposed and nulled, so the next
     * pickup makes a new one.
     */
    private void actPropsShield(float delta) {
        if (propsShield) {
            propsShieldTime += delta;
            if (propsShieldTime > propsShieldDuration) {
                // 护盾结束。
                propsShield = false;
                propsShieldPercent.dispose();
                propsShieldPercent = null;
            } else {
                propsShieldPercent.setTime(propsShieldDuration - propsShieldTime);
            }
        }
    }

    public boolean isPropsShieldOperating() {
        return propsShield;
    }

    private void actSpecial(float delta) {
        actDefenseWeapon(delta);
        actPlayerShadowManager(delta);
    }

    /**
     * Reconciled each frame from the current type, so a type change creates or disposes the
     * defense weapon on the next act instead of at the change itself.
     */
    private void actDefenseWeapon(float delta) {
        if (type == 10 && defenseWeapen == null) {
            defenseWeapen = new DefenseWeapen(this);
        } else if (type != 10 && defenseWeapen != null) {
            defenseWeapen.dispose();
            defenseWeapen = null;
        }

        if (defenseWeapen != null) {
            defenseWeapen.act(delta);
        }
    }

    private void actPlayerShadowManager(float delta) {
        if (type == 9 && playerShadowManager == null) {
            playerShadowManager = new PlayerShadowManager(this);
        } else if (type != 9 && playerShadowManager != null) {
            playerShadowManager.dispose();
            playerShadowManager = null;
        }

        if (playerShadowManager != null) {
            playerShadowManager.act(delta);
        }
    }

    /**
     * The timer runs in every state, but only max reverts; setPlayerPlaneState resets it to zero,
     * and the refresh rebuilds the weapon at the normal level.
     */
    protected void actState(float delta) {
        planeStateTime += delta;
        if (playerPlaneState == PlayerPlaneState.max && planeStateTime >= propMaxDuration) {
            setPlayerPlaneState(PlayerPlaneState.level, true);
        }
    }

    public void addPlayerDrone(int droneLevel) {
        GameScreen.getGamePanel().getGameDroneManager().onDroneObtained(droneLevel);
    }

    /**
     * Clamps the step so the plane's centre stays inside the movable bounds; with bounds x 0 and
     * width 720, a centre at 700 and deltaX 50 becomes 20.
     */
    public void movePlaneBy(float deltaX, float deltaY) {
        Rectangle mb = gamePanel.getMovableBounds();
        deltaX = MathUtils.clamp(deltaX, mb.x - getX(Align.center), mb.x + mb.width - getX(Align.center));
        deltaY = MathUtils.clamp(deltaY, mb.y - getY(Align.center), mb.y + mb.height - getY(Align.center));
        moveBy(deltaX, deltaY);
    }

    /**
     * Moves 5 × delta of the remaining gap each frame, so at delta 1/60 about 1/12 of the gap
     * closes. The flag is cleared at once, so planeRestrain must be called every frame to keep
     * pulling.
     */
    private void restrainAct(float delta) {
        if (isRestrain) {
            moveBy((restrainP.x - getX(Align.center)) * delta * 5, (restrainP.y - getY(Align.center)) * delta * 5);
            isRestrain = false;
        }
    }

    /**
     * 限制飞机的坐标。
     *
     * @param x 目标x。
     * @param y 目标y。
     */
    public void planeRestrain(float x, float y) {
        isRestrain = true;
        restrainP.set(x, y);
    }

    /**
     * 返回 true 表示等级提升。
     */
    public boolean levelUp() {
        int oldLevel = level;
        level++;
        level = MathUtils.clamp(level, 1, Constant.PLANE_MAX_LEVEL);
        updateState();
        int newLevel = level;
        DDNAManager.getInstance().onPlayerLevelUp(GameInfo.startId, GameInfo.isFirstPlay, GameInfo.wave, (int) GameScreen.getGamePanel().getGameTime(), level, getCurrentMaxLevel());
        return newLevel > oldLevel;
    }

    /**
     * 升级不埋点。
     */
    public void levelUPNoDna() {
        level++;
        level = MathUtils.clamp(level, 1, Constant.PLANE_MAX_LEVEL);
        updateState();
    }

    /**
     * Never goes below 1, and the weapon is always rebuilt even when the level did not change.
     */
    public void levelDown() {
        level--;
        level = MathUtils.clamp(level, 1, Constant.PLANE_MAX_LEVEL);
        updateState();
    }

    /**
     * Without a refresh the level is only kept to 1..PLANE_MAX_LEVEL; the lower getCurrentMaxLevel
     * cap is applied at the next updateState.
     */
    public void setLevel(int lv, boolean refreshState) {
        level = lv;
        level = MathUtils.clamp(level, 1, Constant.PLANE_MAX_LEVEL);
        if (refreshState) {
            updateState();
        }
    }

    /**
     * 飞船飞离屏幕的动画。
     */
    public void flyAway() {
        addAction(Actions.sequence(
                Actions.moveToAligned(Constant.BASE_WIDTH / 2f, Constant.BASE_HEIGHT / 2f - 100, Align.center, 0.8f, Interpolation.fade),
                Actions.run(this::showFlyAwaySpeedUpAnimation),
                Actions.run(() -> SoundManager.getInstance().onPlayerPlaneOut()),
                Actions.delay(0.4f),
                Actions.moveBy(0, -200, 0.4f, Interpolation.pow3Out),
                Actions.delay(0.1f),
                Actions.moveBy(0, 2200f, 0.4f, Interpolation.pow3In)));
    }

    /** 子类实现此方法。 */
    protected void showFlyAwaySpeedUpAnimation() {
    }

    /**
     * 更新飞机状态。
     */
    protected void updateState() {
        if (weapon != null) {
            weapon.dispose();
        }
        int maxLevel = getCurrentMaxLevel();
        level = Math.min(level, maxLevel);
        if (getPlayerPlaneState() == PlayerPlaneState.max) {
            weapon = new Weapon(this, type, 99, getWeaponSubType(), skinId);
        } else {
            weapon = new Weapon(this, type, level, getWeaponSubType(), skinId);
        }
        textureRegion = Assets.instance.game.findRegion("player" + type);
        if (getPlayerPlaneState() == PlayerPlaneState.max) {
            gamePanel.getScreen().updatePlaneLevel(99, maxLevel);
        } else {
            gamePanel.getScreen().updatePlaneLevel(level, maxLevel);
        }
    }

    /**
     * r starts at the skin's stronger value, or 1 for skin 1, and gains dpsUp/100 from the first
     * matching ship bonus. It is then scaled by the evolve modifier, or by the upgrade bean when
     * that modifier is negative. For example, type 3 with skin 2 at level 4 looks up ((30 + 1000 +
     * 2) × 100) + 4 = 103204; with r 1, dpsUp 20 and a modifier of 1.5, the result is 1.2 × 1.5 =
     * 1.8.
     */
    public float getDamageMultiplier() {
        float r;
        if (skinId != 1) {
            int skinLv = Configuration.settingData.getPlaneSkinLevel(type, skinId);
            int upgradeId = ((type * 10 + 1000 + skinId) * 100) + skinLv;
            r = Assets.instance.skinUpgradeBeans.get(upgradeId).getStronger();
        } else {
            r = 1f;
        }
        if (GameInfo.shipBonus != null) {
            for (ShipBonusBean bean : GameInfo.shipBonus) {
                if (bean.getPlaneId() == type) {
                    r += bean.getDpsUp() / 100f;
                    break;
                }
            }
        }

        float r2 = PlaneEvolveManager.getInstance().getPowerModifier(type);
        if (r2 < 0) {
            int power = Configuration.settingData.getPlaneBulletLevel(type);
            if (GameInfo.tryPlaneId == type && GameInfo.tryPower != -1) {
                power = GameInfo.tryPower;
            } else if (GameInfo.getAdvertisePlane() == type && !Configuration.settingData.checkPlaneOwned(type)) {
                power = GameInfo.currentMostAdvancedPower;
            }
            // The power is overridden by a try power first, then by the advertised-plane power
            // when the plane is not owned; for example, type 3 at power 5 looks up 3205.
            int upgradeId = (type * 1000 + 200) + power;
            r2 = Assets.instance.spaceshipUpgradeBeans.get(upgradeId).getStronger();
        }
        r *= r2;
        return r;
    }

    /**
     * Returns 2 only for type 10 after it has sloughed; every other case uses 1.
     */
    private int getWeaponSubType() {
        if (type == 10) {
            if (isTenPlaneSlough) {
                return 2;
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }

    /**
     * The cap is chosen in order: saved, then test level, then try plane, then an unowned
     * advertised plane, with later matches winning. The level cap returned is the rounded stronger
     * value of that upgrade bean, so 7.6 becomes 8.
     */
    public int getCurrentMaxLevel() {
        int levelMax = Configuration.settingData.getPlaneLevelMax(type);
        if (GameInfo.levelType == GameInfo.LevelType.test) {
            levelMax = Assets.instance.spaceshipUnlockBeans.get(type).getType1max();
        }
        if (GameInfo.tryPlaneId == type && GameInfo.tryLevelMax != -1) {
            levelMax = GameInfo.tryLevelMax;
        } else if (GameInfo.getAdvertisePlane() == type && !Configuration.settingData.checkPlaneOwned(type)) {
            levelMax = GameInfo.currentMostAdvancedLevelMax;
        }
        int upgradeId = Configuration.changeToUpgradeId(type, 1, levelMax);
        float strong = Assets.instance.spaceshipUpgradeBeans.get(upgradeId).getStronger();
        return MathUtils.round(strong);
    }

    public PlayerPlaneState getPlayerPlaneState() {
        return playerPlaneState;
    }

    /**
     * The timer resets even when the state does not change, so taking max again restarts its full
     * duration; onStateChanged fires only on a real change and after the refresh.
     */
    public void setPlayerPlaneState(PlayerPlaneState ppState, boolean refreshState) {
        boolean change = (playerPlaneState != ppState);
        this.playerPlaneState = ppState;
        planeStateTime = 0;
        if (refreshState) {
            updateState();
        }
        if (change) {
            onStateChanged(ppState);
        }
    }

    /**
     * Empty hook for subclasses, called only when the state actually changes.
     */
    public void onStateChanged(PlayerPlaneState ppState) {
    }

    public float getPlaneStateTime() {
        return planeStateTime;
    }

    public void setPlaneStateTime(float planeStateTime) {
        this.planeStateTime = planeStateTime;
    }

    /**
     * Only plays the sound for the prop; it does not apply the prop's effect.
     */
    public void onEatProp(int propType) {
        SoundManager instance = SoundManager.getInstance();
        switch (propType) {
            case PROP_TYPE_UP:
                instance.onPlayerPlaneObtainPowerUp();
                break;
            case PROP_TYPE_MAX:
                instance.onPlayerPlaneObtainLevelMax();
                break;
            case PROP_TYPE_COIN_BIG:
                instance.onCoinGetInGame(true);
                break;
            case PROP_TYPE_COIN_SMALL:
                instance.onCoinGetInGame(false);
                break;
            case PROP_TYPE_OTHER:
            default:
                instance.onPlayerPlaneObtainProp();
                break;
        }
    }

    public int getType() {
        return type;
    }

    /**
     * 变身时飞机子类需要初始化的地方。
     */
    protected void initBeforeTypeChange(GamePanel gameGroup) {
    }

    /**
     * Only a real type change resets the weapon timer and clears the new type's drop count; the
     * refresh is controlled by its own flag either way.
     */
    private void setTypeInternal(int type, boolean refresh) {
        if (this.type != type) {
            Weapon.resetTime();
            this.type = type;
            GameInfo.clearPlaneDropNum(type);
        }
        if (refresh) {
            updateState();
        }
    }

    protected boolean isShooting() {
        return true;
    }

    /**
     * 获得飞机道具。
     */
    public void onObtainPlaneProp(int type) {
        setType(type, true);
        if (ABTestManager.getInstance().shouldPlayerLevelUpWhenObtainingPlaneProp()) {
            levelUp();
        }
    }

    /**
     * The skin is chosen before setTypeInternal so the refreshed weapon uses the new type's skin;
     * unlike the constructor, the test level is not checked here. The panel is notified after the
     * type is in place.
     */
    public void setType(int type, boolean refreshState) {
        if (GameInfo.tryPlaneId == type && GameInfo.trySkinId != -1) {
            skinId = GameInfo.trySkinId;
        } else {
            skinId = Configuration.settingData.getCurPlaneSkin(type);
        }
        setTypeInternal(type, refreshState);
        GameScreen.getGamePanel().onPlayerTypeChanged(type);
    }

    public int getLevel() {
        return level;
    }

    /**
     * 强制获得无人机（突破最大限制）。
     */
    public void setForceDrone(int droneLevel) {
        addPlayerDrone(droneLevel);
        GameScreen.getGamePanel().getGameDroneManager().setDroneNoTimeLimit();
    }

    public boolean isTenPlaneSlough() {
        return isTenPlaneSlough;
    }

    /** 设置结束阶段的无敌状态。 */
    public void setEndInvincible(boolean enableInvincible) {
        this.endInvincible = enableInvincible;
    }

    public void setNormalInvincible(boolean enableInvincible) {
        this.normalInvincible = enableInvincible;
    }

    public DefenseWeapen getDefenseWeapen() {
        return defenseWeapen;
    }

    public int getCrashReason() {
        return crashReason;
    }
}
