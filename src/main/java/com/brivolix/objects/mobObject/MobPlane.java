/*
 * Runs one enemy mob described by a MobBean. The constructor copies the bean's settings, picks a
 * death bullet and registers shoot, attack and optional position-change actions; callers add
 * appear and shake actions later. Each act call first waits out the appear delay. It then advances
 * the queued actions, the hit knockback, debuff animations, the appear-time shield, the optional
 * boss skill timeline and the pooled shield collider. Hits pass through enemyHit into bloodLoss,
 * and dead() plays effects, may fire a death shot, runs a prioritised chain of prop drops and
 * updates kill counters.
 */
package com.brivolix.objects.mobObject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.DelayedRemovalArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pools;
import com.brivolix.GameInfo;
import com.brivolix.action.AppearAction;
import com.brivolix.action.AttackAction;
import com.brivolix.action.BaseAction;
import com.brivolix.action.ChangeMoveAction;
import com.brivolix.action.ShakeAction;
import com.brivolix.action.ShootAction;
import com.brivolix.animations.MobBoomAnimation;
import com.brivolix.animations.MobFireAnimation;
import com.brivolix.animations.MobLightningAnimation;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.gameGroup.GamePanel;
import com.brivolix.managers.ABTestManager;
import com.brivolix.managers.SoundManager;
import com.brivolix.objects.Bullet;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.baseObject.BaseEnemyPlane;
import com.brivolix.objects.baseObject.BasePlane;
import com.brivolix.objects.baseObject.ExtraDropProp;
import com.brivolix.objects.baseObject.StrengthProp;
import com.brivolix.objects.boss.BossSkillManager;
import com.brivolix.objects.playerBullet.AreaBigBoomBullet;
import com.brivolix.screen.GameScreen;
import com.brivolix.unityUtils.ExtraDropBean;
import com.brivolix.unityUtils.mob.MobBean;
import com.brivolix.unityUtils.mob.MobBulletBean;
import com.brivolix.unityUtils.mob.MobDropBean;
import com.brivolix.unityUtils.mob.MobSelfBean;
import com.brivolix.utils.VibrateManager;
import com.brivolix.utils.zlibgdx.ZGame;

public class MobPlane extends BaseEnemyPlane {
    /**
     * Default knockback duration and length from the battle config; painAct puts enemyPainTime and
     * enemyPainLength back to these values after every knockback ends.
     */
    private static final float DEFAULT_ENEMY_PAIN_TIME = Assets.instance.gameConfig.getBattleConfig().getMobPainDuration();
    private static final float DEFAULT_ENEMY_PAIN_LENGTH = Assets.instance.gameConfig.getBattleConfig().getMobPainDistance();
    /**
     * Holds every per-frame behaviour of the mob; as a DelayedRemovalArray it lets actAction
     * remove finished actions inside the loop, because removals wait until end() is called.
     */
    private DelayedRemovalArray<BaseAction> baseActions = new DelayedRemovalArray<>();
    //appearInvincible代表在出现动画期间开启护盾，处于无敌状态
    protected boolean appearInvincible;
    /**
     * When set, the mob calls dead() in the frame its AppearAction reports finished, see
     * actAction.
     */
    private boolean afterAppearDead;
    /**
     * Starts in Begin, which isDelaying reports; setEnemyState resets stateTime only when the
     * state actually changes.
     */
    private EnemyState enemyState = EnemyState.Begin;
    private float basePositionX, basePositionY;
    /**
     * While paralysis is on, positionChanged keeps the mob's centre at paralysisX and paralysisY
     * whatever moves it.
     */
    private boolean paralysis = false;
    private float paralysisX = 0;
    private float paralysisY = 0;
    /**
     * Created in setShootAction even when the bean has no bullet data, because deadAction may fire
     * the death shot through it.
     */
    private EnemyGun gun;
    private boolean loopAppear;
    private final TextureAtlas.AtlasRegion shieldTexture = Assets.instance.game.findRegion("mob_shield");
    /**
     * Extra vertical shift added after centring the shield texture, so the shield is drawn with
     * its centre 64 units below the mob's centre.
     */
    private static final float  SHIELD_TEXTURE_OFFSET = -64.0f;
    private final Vector2 shieldTextureOffset;
    /**
     * Pooled collider that exists only while the mob is alive and shielded; actShieldCollide
     * creates and ends it.
     */
    private MobShield shieldCollide;
    private MobFireAnimation mobFireAnimation;
    private MobLightningAnimation mobLightningAnimation;
    private int skinId;
    /**
     * Seconds since the last change of enemyState.
     */
    private float stateTime = 0.0f;
    private final ExtraDropBean extraDropBean;
    /**
     * Suppresses only the death sound and vibration; the rest of dead() still runs.
     */
    private boolean silenceDead;
    /**
     * Death-bullet type chosen once per mob. 0 when the bean lists none, 6 fires even at close
     * range with a smaller scale, and any other positive value draws the warning icon.
     */
    protected int deadType;
    private AppearAction appearAction;

    private final MobBean mobBean;
    private MobSelfBean mobSelfBean;
    private MobDropBean mobBoostBean;
    private MobBulletBean mobBulletBean;
    /**
     * Copied from the bean's interchange flag; when true a ChangeMoveAction is registered at
     * construction.
     */
    private boolean changePosition;
    private float deadBoomDamage;
    /**
     * Passed to ShootAction and read by act to pause the boss timeline during Begin, Attack and
     * BackUp.
     */
    private boolean pauseBulletWhileAttacking;
    /**
     * Fixed once per mob from the A/B test, so the red tint in toPain and its reset in painAct
     * always agree.
     */
    private final boolean paintRedWhenHit;
    private TextureAtlas.AtlasRegion frozenRegion;
    /**
     * Per-point timing arrays from the bean, handed unchanged to every AppearAction built in
     * setAppearAction.
     */
    private final float[] positionDelays;
    private final float[] positionSpeedModifies;
    private final float[] positionAccels;

    /**
     * Drawn centred over the mob while shouldWarningDeadBullet holds.
     */
    private final TextureAtlas.AtlasRegion warningTexture = Assets.instance.game.findRegion("mob_dead_bullet_warning");
    private final Vector2 warningTextureOffset;

    private BossSkillManager bossSkillManager;

    // 受击动效相关参数
    protected boolean pain; // 受击效果是否开启
    private float painTime; // 受击效果对应的时间（用来控制受击动效的播放时间）
    /**
     * Duration and peak offset of the running knockback; a bullet hit can replace them through
     * updateHitMove, and painAct restores the defaults afterwards.
     */
    private float enemyPainTime;
    private float enemyPainLength;

    /**
     * The order matters: mobBulletBean, mobSelfBean, changePosition and pauseBulletWhileAttacking
     * are all assigned before initAction reads them at the very end.
     */
    public MobPlane(MobBean mobBean) {
        super(Assets.instance.game.findRegion("enemy" + mobBean.getSkin()),
                new Polygon(Constant.createMobPolygonByUnity(mobBean.getSkin())),
                mobBean.getHp(), 1);
        skinId = mobBean.getSkin();
        this.shieldTextureOffset = new Vector2(-shieldTexture.getRegionWidth() / 2f, -shieldTexture.getRegionHeight() / 2f + SHIELD_TEXTURE_OFFSET);
        this.warningTextureOffset = new Vector2(-warningTexture.getRegionWidth() / 2f, -warningTexture.getRegionHeight() / 2f);
        extraDropBean = mobBean.getExtraDropBean();
        deadType = getRandomDeadBullet(mobBean.getDeadBullet());
        this.mobBean = mobBean;
        mobSelfBean = mobBean.getMobSelfBean();
        mobBoostBean = mobBean.getMobDropBean();
        mobBulletBean = mobBean.getMobBulletBean();
        changePosition = mobBean.isInterchange();
        deadBoomDamage=mobBean.getDeadBoomDamage();
        pauseBulletWhileAttacking= mobBean.isPauseBulletWhileAttacking();
        paintRedWhenHit = ABTestManager.getInstance().shouldMobPaintRedWhenHit();
        frozenRegion=Assets.instance.game.findRegion("mob_frozen_effect");
        positionDelays = mobBean.getPositionDelays();
        positionSpeedModifies = mobBean.getPositionSpeedModifies();
        positionAccels  = mobBean.getPositionAccels();
        // 受击动效数据初始化
        enemyPainTime = DEFAULT_ENEMY_PAIN_TIME;
        enemyPainLength = DEFAULT_ENEMY_PAIN_LENGTH;
        // Starting at minus the duration makes the knockback offset rise from 0 to its peak and
        // fall back again, see painAct.
        painTime = -enemyPainTime;
        // Only beans with a boss time axis get a skill manager; act and dead both check it for
        // null.
        if (mobBean.getBossTimeAxis() != null) {
            bossSkillManager = new BossSkillManager(this, mobBean.getBossTimeAxis());
        }
        initPlane();
        initAction();
    }

    /**
     * MathUtils.random(n) is inclusive, so random(length - 1) can pick every index with equal
     * chance. Example: {3, 6} yields 3 or 6 half the time each. An empty array gives 0, which
     * shouldWarningDeadBullet treats as no warning.
     */
    private int getRandomDeadBullet(int[] deadBullets) {
        if (deadBullets.length == 0) {
            return 0;
        } else {
            return deadBullets[MathUtils.random(deadBullets.length - 1)];
        }
    }

    public MobBean getBean() {
        return mobBean;
    }

    /**
     * Shooting is set up first so the gun exists before anything can use it; the position-change
     * action is added only when the interchange flag is set.
     */
    private void initAction() {
        setShootAction();
        setAttackAction();
        if(changePosition) {
            setChangeAction();
        }
    }

    private void initPlane() {
        setRotation(-90);
    }

    @Override
    protected void dead() {
        if (!alive) {
            Gdx.app.log("MobPlane", "dead called while alive is false");
            return;
        }
        if(!silenceDead)
            playDeadSound();
        deadAnimation();
        super.dead();
        GameScreen.getGamePanel().killEnemy(false);
        deadAction();
        propDrop();

        if (bossSkillManager != null) {
            bossSkillManager.dispose();
        }
        addMobDeadCount();
    }

    /**
     * Tests the centre, not the bounds of the sprite: x must lie strictly inside the visible width
     * and y between 0 and 50 units past the top edge. Example: with bounds y = 0 and height 1280,
     * a centre at y = 1300 counts, while y = 1340 does not.
     */
    protected boolean strictlyInScreen() {
        float centerX = getX(1);
        float centerY = getY(1);
        Rectangle bounds = GameScreen.getGamePanel().getVisibleBounds();
        boolean inScreen = centerX > bounds.x && centerX < bounds.x + bounds.width &&
                centerY > 0 && centerY < bounds.y + bounds.height + 50;
        return inScreen;
    }

    /**
     * Deaths outside strictlyInScreen stay silent and do not vibrate.
     */
    protected void playDeadSound() {
        if(strictlyInScreen()) {
            SoundManager.getInstance().onMobDead(skinId);
            VibrateManager.getInstance().onMobDead();
        }
    }

    /**
     * Every death counts as a normal kill; skin 4 also counts as a bomb kill.
     */
    protected void addMobDeadCount() {
        Configuration.settingData.onNormalMobKilled();
        if (skinId == 4) {
            Configuration.settingData.onBombMobKilled();
        }
    }

    /**
     * Public wrapper around the protected, guarded death path.
     */
    public void goDie() {
        dead();
    }

    /**
     * Collect and extra drops always run first and independently of the rest. Then each branch is
     * tried in turn, and the first one that drops ends the chain. Wave-list props are placed
     * whenever the list is non-empty, but they stop the chain only when startId is 1999. The
     * bean's random strength drop runs only when no earlier branch fired.
     */
    private void propDrop() {
        dropCollect();
        dropExtra();
        if (dropWaveUp() && GameInfo.startId == 1999) {
            return;
        } else if (dropPlane()) {
            return;
        } else if (dropAdvertisePlane()) {
            return;
        } else if (begDrop()){
            return;
        } else if (dropDrone()){
            return;
        }else if(wave3CompleteDrop()){
            return;
        }else if (mobBoostBean == null) {
            return;
        }

        // percent is out of 100: MathUtils.random(100) returns an integer from 0 to 100, so
        // percent 30 lets 0..30 through, 31 of 101 outcomes.
        float percent = mobBoostBean.getPercent();
        if (MathUtils.random(100) > percent) {
            return;
        }

        // Weights for level-up, level-max and plane. The bean type sets them, type 1 keeps
        // level-up at 100, and any unlisted type drops nothing.
        float mobLevelUp = 100;
        float mobLevelMax = 0;
        float mobPlane = 0;
        switch (mobBoostBean.getType()) {
            case 1:
                break;
            case 2:
                mobLevelMax = 100;
                mobLevelUp = 0;
                break;
            case 3:
                mobLevelMax = 25;
                mobLevelUp = 75;
                break;
            case 4:
                mobPlane = 61;
                mobLevelUp = 39;
                break;
            case 12:
                mobPlane = 100;
                mobLevelUp = 0;
                break;
            default:
                return;
        }
        StrengthProp strengthProp = null;
        // A float in [0, total weight] picks the outcome by cumulative ranges. Example type 3:
        // below 75 tries a level-up, 75 up to 100 a level-max. Type 4: below 39 a level-up,
        // otherwise a plane.
        float rand = MathUtils.random(0, mobLevelUp + mobLevelMax + mobPlane);
        if (rand < mobLevelUp) {
            // Level-ups pass the new-stage gate and a cooldown; MobStone instances use the
            // cooldown check with argument 6 instead of the default one.
            if (shouldDropNormalUp()) {
                if(this instanceof MobStone){
                    if(GameInfo.checkDropUpCd(6)){
                        strengthProp=StrengthProp.getInstance(StrengthProp.StrengthType.LevelUp);
                    }
                }else {
                    if (GameInfo.checkDropUpCd())
                        strengthProp = StrengthProp.getInstance(StrengthProp.StrengthType.LevelUp);
                }
            }
        } else if (rand < mobLevelUp + mobLevelMax) {
            if(GameInfo.checkDropMaxCd())
                strengthProp = StrengthProp.getInstance(StrengthProp.StrengthType.LevelMax);
        } else if (rand < mobLevelUp + mobLevelMax + mobPlane && GameInfo.checkDropPlaneCd()) {
            //当前使用的是广告奖励飞机时，不掉落普通奖励飞机
            if (!isAdvertisingPlane()) {
                strengthProp = StrengthProp.getInstance(StrengthProp.StrengthType.Plane);
            }
        }

        // Any branch can leave strengthProp null because of a gate or cooldown; then nothing
        // spawns.
        if (strengthProp != null) {
            strengthProp.setPosition(getX(1), getY(1), 1);
            GameScreen.getGamePanel().addProp(strengthProp);
        }
    }

    /**
     * True when the new-stage test group is off, the level type is not normal, or startId is 1999;
     * otherwise random level-up drops are held back.
     */
    private boolean shouldDropNormalUp(){
        //如果没有打开新手关则不需要卡位.
        return !ABTestManager.getInstance().shouldLoadNewStage()||GameInfo.levelType!=GameInfo.LevelType.normal ||GameInfo.startId==1999;
    }

    /**
     * Walks the panel's wave list from the last entry and fans the props left and right of the
     * centre. The offset is (i + 2) / 2 * 10, negative for even i: i = 0 gives -10, 1 gives +10, 2
     * gives -20, 3 gives +20. Entries that decode to no prop are skipped, yet the result still
     * reports whether the list had any entries.
     */
    private boolean dropWaveUp() {
        GamePanel game = GameScreen.getGamePanel();
        IntArray list = game.getWaveDropItems();
        if (list == null) {
            return false;
        }
        for (int i = list.size - 1; i >= 0; --i) {
            StrengthProp prop = getWaveDropProp(list.items[i]);
            if (prop == null) {
                continue;
            }
            int dis = (i + 2) / 2 * 10 * (i % 2 == 0 ? -1 : 1);
            prop.setPosition(getX(1) + dis, getY(1), 1);
            GameScreen.getGamePanel().addProp(prop);
        }
        return list.size > 0;
    }

    /**
     * Each item packs a type in the high 16 bits and a value in the low 16. Type 0 gives a
     * level-up, 1 a level-max, 2 the plane numbered by the value if it lies in 1..PLANE_NUM, 3 a
     * drone built from the value; any other type gives null. Example: (2 << 16) | 5 = 131077
     * decodes to plane 5.
     */
    private StrengthProp getWaveDropProp(int item) {
        int  upType= item >> 16;
        int upValue = item & 0xFFFF;
        StrengthProp prop = null;
        switch (upType) {
            case 3:
                prop = StrengthProp.getInstanceDrone(upValue);
                break;
            case 2:
                //检测是否为合法的飞机编号
                if (upValue >= 1 && upValue <= Constant.PLANE_NUM) {
                    prop = StrengthProp.getInstancePlane(upValue);
                }
                break;
            case 1:
                prop = StrengthProp.getInstance(StrengthProp.StrengthType.LevelMax);
                break;
            case 0:
                prop = StrengthProp.getInstance(StrengthProp.StrengthType.LevelUp);
        }
        return prop;
    }

    /**
     * 当前玩家使用的飞机是广告奖励飞机
     */
    private boolean isAdvertisingPlane(){
        // A zero or negative id means no advertised plane is set.
        int id= GameInfo.getAdvertisePlane();
        if(id<=0){
            return false;
        }
        return GameScreen.getGamePanel().getPlayerPlane().getType() == id;
    }

    /**
     * 判断广告奖励飞机掉落，分为两种情况
     * 1、玩家没有使用广告飞机：本波首个杀怪掉落广告飞机;
     * 2、广告飞机已获得：掉落一个进阶。
     */
    private boolean dropAdvertisePlane() {
        // On the first kill of a wave, the advertised plane drops only if the player is not
        // already flying it. Otherwise the advertisePlaneObtained flag is cleared here, so only
        // one death turns it into a level-max drop.
        if (GameScreen.getGamePanel().getWaveKillMob() == 1) {
            int adPlane = GameInfo.getAdvertisePlane();
            if (adPlane > 0 && GameScreen.getGamePanel().getPlayerPlane().getType() != adPlane) {
                StrengthProp prop = StrengthProp.getInstancePlane(adPlane);
                prop.setPosition(getX(1), getY(1), 1);
                prop.setAdvertisePlane(true);
                GameScreen.getGamePanel().addProp(prop);
                return true;
            }
        }
        //广告飞机已获得，掉落进阶
        if (GameInfo.advertisePlaneObtained) {
            GameInfo.advertisePlaneObtained = false;
            StrengthProp prop = StrengthProp.getInstance(StrengthProp.StrengthType.LevelMax);
            prop.setPosition(getX(1), getY(1), 1);
            GameScreen.getGamePanel().addProp(prop);
            return true;
        }
        return false;
    }
    //第三波全部击杀且玩家等级为1时掉落升级
    private boolean wave3CompleteDrop(){
        // Drops a level-up only on the kill that makes the wave's kill count equal its mob count,
        // and only while GameInfo.wave is 2 and the player's level is 1.
        GamePanel game = GameScreen.getGamePanel();
        if(GameInfo.wave!=2){
            return false;
        }
        if(game.getPlayerPlane().getLevel()!=1){
            return false;
        }
        if(game.getWaveKillMob()!=game.getCurrentWaveMobs()){
            return false;
        }
        StrengthProp strengthProp = StrengthProp.getInstance(StrengthProp.StrengthType.LevelUp);
        if (strengthProp != null) {
            strengthProp.setPosition(getX(1), getY(1), 1);
            GameScreen.getGamePanel().addProp(strengthProp);
        }
        return true;
    }

    /**
     * Bean types 5 to 11 map to plane numbers 4 to 10, the type minus 1. These drops skip the
     * percent roll and all cooldowns; other types return false so propDrop moves on.
     */
    private boolean dropPlane() {
        if (mobBoostBean == null) {
            return false;
        }
        StrengthProp strengthProp = null;
        boolean drop = false;
        switch (mobBoostBean.getType()) {
            case 5:
                strengthProp = StrengthProp.getInstancePlane(4);
                break;
            case 6:
                strengthProp = StrengthProp.getInstancePlane(5);
                break;
            case 7:
                strengthProp = StrengthProp.getInstancePlane(6);
                break;
            case 8:
                strengthProp = StrengthProp.getInstancePlane(7);
                break;
            case 9:
                strengthProp = StrengthProp.getInstancePlane(8);
                break;
            case 10:
                strengthProp = StrengthProp.getInstancePlane(9);
                break;
            case 11:
                strengthProp = StrengthProp.getInstancePlane(10);
                break;
        }
        if (strengthProp != null) {
            drop = true;
            strengthProp.setPosition(getX(1), getY(1), 1);
            GameScreen.getGamePanel().addProp(strengthProp);
        }
        return drop;
    }

    // 本波击杀数达到 begDrop 时，掉落强化道具
    private boolean begDrop() {
        // Fires only on the kill where the wave kill count equals begDrop exactly; a null prop
        // still returns true and ends the drop chain.
        if (GameScreen.getGamePanel().getWaveKillMob() == GameInfo.begDrop) {
            StrengthProp strengthProp = null;
            //50%加一级强化，50%加满
            if (MathUtils.random() < 0.5) {
                strengthProp = StrengthProp.getInstance(StrengthProp.StrengthType.LevelUp);
            } else {
                strengthProp = StrengthProp.getInstance(StrengthProp.StrengthType.LevelMax);
            }
            if (strengthProp != null) {
                strengthProp.setPosition(getX(1), getY(1), 1);
                GameScreen.getGamePanel().addProp(strengthProp);
            }
            return true;
        }
        return false;
    }

    private boolean dropDrone() {
        float rate = Assets.instance.gameConfig.getBattleConfig().getDroneDropRate();
        // MathUtils.random() returns a value in [0, 1), so a rate of 0.1 passes about one death in
        // ten. When the roll passes but the drone cooldown fails, the result is false and later
        // branches still run.
        if (MathUtils.random() <= rate && !GameInfo.noDroneDrop) {
            //检查无人机掉落的时间间隔
            if(!GameInfo.checkDropDroneCd()){
                return false;
            }
            StrengthProp prop = StrengthProp.getInstance(StrengthProp.StrengthType.Drone);
            if (prop != null) {
                prop.setPosition(getX(1), getY(1), 1);
                GameScreen.getGamePanel().addProp(prop);
            }
            return true;
        }
        return false;
    }

    private void dropExtra() {
        // Runs on every death, whatever the strength-drop chain decides.
        ExtraDropProp.dropProp(extraDropBean, getX(1), getY(1));
    }

    private  void dropCollect(){
        if(GameInfo.eventCollectPropId<0 || GameInfo.noCollectDrop){
            return;
        }
        // The chance is 15%, or 20% at difficulty 1 and 30% at difficulty 2. A negative
        // eventCollectPropId or noCollectDrop (the tutorial) turns collect drops off.
        float rate=0.15f;
        if(GameInfo.difficult==1) {
            rate=0.2f;
        } else if(GameInfo.difficult==2){
            rate=0.3f;
        }
        if(MathUtils.random()>=rate){
            return;
        }
        // The prop comes from the pool, is set up with the event's collect id and added at the
        // mob's centre.
        ExtraDropProp prop = Pools.obtain(ExtraDropProp.class);
        prop.init(GameInfo.eventCollectPropId, 1, 1);
        prop.setPosition(getX(1), getY(1), 1);
        GameScreen.getGamePanel().addExtraDropProp(prop);
    }

    private void deadAction() {
        // The distance test compares squares to avoid a square root, so the player must be at
        // least 200 units away. Example: dx 120 and dy 160 give 14400 + 25600 = 40000, exactly
        // 200² and the shot fires.
        float planeX = GameScreen.getGamePanel().getPlayerPlane().getX(1);
        float planeY = GameScreen.getGamePanel().getPlayerPlane().getY(1);
        //死亡射击：deadType 为 6 或与玩家距离足够远时才发射，贴脸击杀不发弹
        if (deadType == 6 || (planeY - getY(1)) * (planeY - getY(1)) + (planeX - getX(1)) * (planeX - getX(1)) >= 200.0f * 200.0f) {
            // Type 6 fires at scale 1.2; every other type, including 0, fires at scale 2.
            float deadShootScale = 2;
            if (deadType == 6) {
                deadShootScale = 1.2f;
            }
            gun.deadShoot(deadType, deadShootScale, -1.0f);
        }
        // Skin 4 also leaves an area explosion where it died.
        if (skinId == 4) {
            mobBoomDead();
        }
    }

    /**
     * 死亡时在敌机位置产生范围爆炸子弹
     */
    private void mobBoomDead() {
        // The explosion carries the bean's deadBoomDamage and this mob's shooter type, and enters
        // the panel as an enemy bullet centred on the mob.
        AreaBigBoomBullet mobBoomBullet = Pools.obtain(AreaBigBoomBullet.class);
        mobBoomBullet.setShooterType(getShooterType());
        mobBoomBullet.initBullet(deadBoomDamage, 0, 0);
        mobBoomBullet.setPosition(getX(1), getY(1), 1);
        GameScreen.getGamePanel().addEnemyBullet(mobBoomBullet);
    }

    protected void deadAnimation() {
        // Poor-quality mode skips the boom animation; otherwise a pooled one joins the particle
        // layer on this mob.
        if (Configuration.poor) {
            return;
        }
        MobBoomAnimation ani = Pools.obtain(MobBoomAnimation.class);
        ZGame.instance.addToParticle(this, ani, 1);
    }

    private void hitAction(BaseCollision collision) {
        // Area explosions never provoke a counter-attack. For self type 2, any other hit makes the
        // attack action run with the bean's speed multiplier.
        if (collision instanceof AreaBigBoomBullet) {
            return;
        }
        if (mobSelfBean != null) {
            if (mobSelfBean.getType() == 2) {
                getAttackAction().attack(1, mobSelfBean.getSpeedMult(), -1, -1);
            }
        }
    }

    @Override
    public void doCollision(BaseCollision collision) {
        super.doCollision(collision);
    }

    @Override
    public void bloodLoss(float hitPoint) {
        super.bloodLoss(hitPoint);
        // Only positive damage starts the knockback colouring; zero or negative hits leave the
        // sprite as it is.
        if (hitPoint > 0) {
            toPain();
        }
    }

    protected void toPain() {
        pain = true;
        // Tints red only for the A/B group that asks for it; painAct sets the colour back to white
        // when the knockback ends.
        if(paintRedWhenHit) {
            setColor(1, 0.2f, 0.2f, getColor().a);
        }
    }

    @Override
    protected boolean enemyHit(BaseCollision collision) {
        // Only planes and bullets count as hits; anything else returns false. The pain check runs
        // before bloodLoss sets pain, so the first bullet can still set new knockback values.
        // Later bullets leave the running motion alone.
        boolean hit = false;
        if (collision instanceof BasePlane) {
            BasePlane plane = (BasePlane) collision;
            hitAction(collision);
            bloodLoss(plane.damage);
            hit = true;
        }else if (collision instanceof Bullet) {
            Bullet bullet = (Bullet) collision;
            hitAction(collision);
            if (!pain && bullet.isCanPain()) {
                updateHitMove(bullet.getPainTime(), bullet.getPainDis());
            }
            bloodLoss(bullet.damage);
            hit = true;
        }
        return hit;
    }

    private void updateHitMove(float time, float dis) {
        //更新缓动表现效果参数
        painTime = -time;
        enemyPainTime = time;
        enemyPainLength = dis;
    }

    public boolean isDelaying(){
        return enemyState == EnemyState.Begin;
    }

    @Override
    public void act(float delta) {
        // While the appear action is still in its start delay nothing runs, not even super.act.
        if(appearAction!=null&&appearAction.isDelaying(delta)){
            //处于延迟状态中
            return;
        }
        super.act(delta);

        stateTime += delta;

        // frozenRate slows every action except appear and shake, see actAction.
        actAction(delta, frozenRate);

        if (pain) {
            painAct(delta);
        }

        actDebuffAni();
        actMobState();
        if (bossSkillManager != null) {
            // With pauseBulletWhileAttacking the boss timeline stops in Begin, Attack and BackUp;
            // otherwise it advances every frame.
            if (pauseBulletWhileAttacking) {
                if (getEnemyState() != EnemyState.Begin && getEnemyState() != EnemyState.Attack && getEnemyState() != EnemyState.BackUp) {
                    bossSkillManager.act(delta);
                }
            } else {
                bossSkillManager.act(delta);
            }
        }
        actShieldCollide();
    }

    private void actShieldCollide() {
        // Keeps the pooled collider in step with the shield: it is ended and dropped when the mob
        // dies or loses the shield, and obtained on the first shielded frame.
        if (!alive || !isShield()) {
            if (shieldCollide != null) {
                shieldCollide.end();
                shieldCollide = null;
            }
            return;
        }
        if (shieldCollide == null) {
            shieldCollide = Pools.obtain(MobShield.class);
            shieldCollide.start(this);
        }
    }

    //更新出场无敌状态
    private void actMobState() {
        // The shield is held open through Begin and Appear. The first frame in any other state
        // closes it and clears appearInvincible, so later frames skip this check.
        if(appearInvincible){
            if(getEnemyState()==EnemyState.Begin||getEnemyState()==EnemyState.Appear){
                if(!isShield()){
                    openShield();
                }
            }else{
                if(isShield()){
                    closeShield();
                }
                appearInvincible=false;
            }
        }
    }

    private void actDebuffAni() {
        if (!alive) {
            return;
        }
        // Each animation is taken from the pool when its debuff appears and ended when the debuff
        // goes, so there is at most one fire and one lightning animation per mob.
        if (debuff.containsKey(BaseEnemyPlane.Debuff.burning)) {
            if (mobFireAnimation == null) {
                mobFireAnimation = Pools.obtain(MobFireAnimation.class);
                mobFireAnimation.setBaseObject(this);
            }
        } else {
            if (mobFireAnimation != null) {
                mobFireAnimation.end();
                mobFireAnimation = null;
            }
        }
        if (debuff.containsKey(BaseEnemyPlane.Debuff.standStill)) {
            if (mobLightningAnimation == null) {
                mobLightningAnimation = Pools.obtain(MobLightningAnimation.class);
                mobLightningAnimation.setBaseObject(this);
            }
        } else {
            if (mobLightningAnimation != null) {
                mobLightningAnimation.end();
                mobLightningAnimation = null;
            }
        }
    }

    /**
     * painTime climbs from -T, so p = |painTime| falls to 0 and rises again, and the offset L - L
     * / T * p goes 0, L, 0 over 2T. Example T = 0.2, L = 10: offset 5 after 0.1 s, 10 after 0.2 s,
     * 5 after 0.3 s, then a reset once p exceeds 0.2.
     */
    protected void painAct(float delta) {
        painTime += delta;
        float p = Math.abs(painTime);
        if (p > enemyPainTime) {
            //缓动结束，重设受到子弹击中后整机应该产生的状态
            painTime = -DEFAULT_ENEMY_PAIN_TIME;
            enemyPainTime = DEFAULT_ENEMY_PAIN_TIME;
            enemyPainLength = DEFAULT_ENEMY_PAIN_LENGTH;
            if(paintRedWhenHit) {
                setColor(1, 1, 1, getColor().a);
            }
            pain = false;
            setOffset(0, 0); //恢复整机的偏移量
        } else {
            //缓动中
            //y偏移量随时间线性地从最大偏移量变化
            setOffset(0, (enemyPainLength - enemyPainLength / enemyPainTime * p));
        }
    }

    protected void actAction(float delta, float frozenRate) {
        // begin and end hold back removals until the loop is done. A finished AppearAction kills
        // the mob at once when afterAppearDead is set; appear and shake run at real speed, and all
        // other actions run at delta times frozenRate.
        baseActions.begin();
        for (BaseAction baseAction : baseActions) {
            if (baseAction.checkEnd()) {
                baseActions.removeValue(baseAction, true);
                if(baseAction instanceof  AppearAction&&afterAppearDead){
                    dead();
                }
            } else {
                if (baseAction instanceof AppearAction || baseAction instanceof ShakeAction) {
                    baseAction.act(delta);
                }else {
                    baseAction.act(delta * frozenRate);
                }
            }
        }
        baseActions.end();
    }

    /**
     * Scales current hp and makes it the new maximum; 200 hp with factor 1.5 becomes 300 current
     * and maximum.
     */
    public void modifyHp(float hpFactor) {
        hitPoint *= hpFactor;
        setMaxHp(hitPoint);
    }

    public void setAfterAppearDead(boolean msg){
        afterAppearDead=msg;
    }

    public void setAppearInvincible(boolean msg){
        appearInvincible=msg;
    }

    /**
     * Replaces the appearAction reference that act, getDelay, getSpeed and getPath read; an
     * earlier appear action stays in the list.
     */
    public void setAppearAction(float delay, float[] path, float speed, int mode) {
        appearAction=new AppearAction(this, delay, path, speed, mode,positionDelays,positionSpeedModifies,positionAccels);
        baseActions.add(appearAction);
    }

    public void setShakeAction(float time, float[] path, float dif) {
        baseActions.add(new ShakeAction(this, time, path, dif));
    }

    public void setShootAction() {
        gun = new EnemyGun(this);
        if(mobBulletBean != null) {
            baseActions.add(new ShootAction(this, mobBulletBean,pauseBulletWhileAttacking));
        }
    }

    public void setAttackAction() {
        if(mobSelfBean != null) {
            baseActions.add(new AttackAction(this, mobSelfBean));
        }
    }

    public void setChangeAction() {
        baseActions.add(new ChangeMoveAction(this));
    }

    /**
     * Returns the first AttackAction still in the list, or null when none was registered or it has
     * already been removed as finished.
     */
    public AttackAction getAttackAction() {
        for(BaseAction action : baseActions) {
            if(action instanceof AttackAction) {
                return (AttackAction) action;
            }
        }
        return null;
    }

    @Override
    protected void positionChanged() {
        // When paralysed, x and y are rewritten so the centre stays on the paralysis point before
        // the base update runs.
        if (paralysis) {
            x = paralysisX - getWidth() / 2;
            y = paralysisY - getHeight() / 2;
        }
        super.positionChanged();
    }

    public void setParalysis(boolean enable, float x, float y) {
        paralysis = enable;
        paralysisX = x;
        paralysisY = y;
        // Called at once so the pin applies without waiting for the next move; disabling it leaves
        // the mob where it is.
        positionChanged();
    }

    public float getParalysisX() {
        return paralysisX;
    }

    public float getParalysisY() {
        return paralysisY;
    }

    public EnemyGun getGun() {
        return gun;
    }

    public float getBasePositionX() {
        return basePositionX;
    }

    public void setBasePositionX(float basePositionX) {
        this.basePositionX = basePositionX;
    }

    public float getBasePositionY() {
        return basePositionY;
    }

    public void setBasePositionY(float basePositionY) {
        this.basePositionY = basePositionY;
    }

    public EnemyState getEnemyState() {
        return enemyState;
    }

    public float getStateTime() {
        return stateTime;
    }

    public void setLoopAppear(boolean loopAppear) {
        this.loopAppear = loopAppear;
    }

    public boolean isLoopAppear() {
        return loopAppear;
    }

    public boolean isChangePosition() {
        return changePosition;
    }

    public void setEnemyState(EnemyState enemyState) {
        // Setting the same state again is ignored, so stateTime keeps counting.
        if (this.enemyState == enemyState) {
            return;
        }
        this.enemyState = enemyState;
        this.stateTime = 0.0f;
    }

    public void showShootAnimation() {
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Overlays go on top of the sprite in the order shield, death warning, frozen effect, each
        // centred on the mob; the shield and warning use the mob's colour times parentAlpha.
        super.draw(batch, parentAlpha);
        if (noDrawTexture) {
            return;
        }
        float x = getX(1);
        float y = getY(1);
        if (isShield()|| isPreShield()) {
            Color c = getColor();
            batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
            batch.draw(shieldTexture, x + shieldTextureOffset.x, y + shieldTextureOffset.y);
        }
        if(shouldWarningDeadBullet()){
            Color c = getColor();
            batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
            batch.draw(warningTexture, x + warningTextureOffset.x, y + warningTextureOffset.y);
        }
        drawFrozenEffect(batch,x,y);
    }

    protected void drawFrozenEffect(Batch batch,float x,float y){
        if(!debuff.containsKey(BaseEnemyPlane.Debuff.frozen)){
            return;
        }
        // The frozen effect sets the batch colour to opaque white and is drawn only while the
        // frozen debuff is present.
        batch.setColor(1, 1, 1, 1);
        batch.draw(frozenRegion,x-frozenRegion.getRegionWidth()/2f,y-frozenRegion.getRegionHeight()/2f);
    }

    @Override
    public int getShooterType() {
        return 1;
    }

    protected boolean shouldWarningDeadBullet() {
        // Only positive types other than 6 show the warning.
        return deadType > 0 && deadType != 6;
    }

    // 按第2、4个字符及大写字母的位置把 id 切分成各段信息
    public static String parseId(String id, InformationFrom from) {
        // A boundary stores the current segment before the character is appended, so the boundary
        // character starts the next segment; a capital at index 2 or 4 splits only once. Example:
        // "12345Ab" gives "12", "34", "5", "Ab", so skin is "12", bullet is "Ab", and unfilled
        // slots such as attack stay null.
        String[] strings = new String[6];
        char[] chars = id.toCharArray();
        int index = 0;
        String temString = "";
        for (int i = 0; i < chars.length; i++) {
            if (i == 2 || i == 4) {
                strings[index] = temString;
                index++;
                temString = "";
            } else if (chars[i] >= 'A' && chars[i] <= 'Z') {
                strings[index] = temString;
                index++;
                temString = "";
            }
            temString += chars[i];
        }
        strings[index] = temString;
        switch (from) {
            case skin:
                return strings[0];
            case hp:
                return strings[1];
            case dead:
                return strings[2];
            case bullet:
                return strings[3];
            case attack:
                return strings[4];
            case drop:
                return strings[5];
        }
        return "";
    }

    public enum InformationFrom {
        skin, hp, dead, bullet, attack, drop,
    }

    public void setSilenceDead(boolean disable) {
        silenceDead = disable;
    }

    public float getDelay() {
        // getDelay, getSpeed and getPath read the AppearAction set last by setAppearAction.
        return appearAction.getDelay();
    }

    public float getSpeed() {
        return appearAction.getSpeed();
    }

    public float[] getPath() {
        return appearAction.getPath();
    }

    /**
     * Begin is the pre-appear state that isDelaying reports; Begin and Appear also keep the appear
     * shield open.
     */
    public enum EnemyState {
        Begin, Appear, StandBy, Attack, BackUp,
    }
}
