/*
 * Runs one play session as a scene2d Group. It stacks child layer groups to fix draw order and
 * registers every collidable in one shared DelayedRemovalArray, which CollideHandle scans. A state
 * machine in act() drives the session through start, gaming, showLogo and end, then success or
 * failure, with pause, guide and deadPause able to interrupt. Each frame act() scales delta by the
 * slow-motion ratio, advances children and managers, drops dead objects, checks collisions and
 * moves waves forward through CreateEnemyHandle. Player death goes through onPlayerDead, which
 * picks a revive path or end(false); end() runs once and routes to the finish dialog or another
 * screen by level type.
 */
package com.brivolix.gameGroup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.DelayedRemovalArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.GameInfo;
import com.brivolix.GameInfo.LevelType;
import com.brivolix.PendingAction;
import com.brivolix.UserEventTracker;
import com.brivolix.animations.GlobalMissileWarningLine;
import com.brivolix.animations.MobAppearAnimation;
import com.brivolix.animations.MobShootPrepareAnimation;
import com.brivolix.animations.PlaneEatMaxAnimation;
import com.brivolix.assets.Configuration;
import com.brivolix.collisionUtils.CollideType;
import com.brivolix.constants.Constant;
import com.brivolix.dialogs.AutoReviveDialog;
import com.brivolix.dialogs.FinishDialogV2;
import com.brivolix.dialogs.PauseDialog;
import com.brivolix.dialogs.SaveDialog;
import com.brivolix.game.EnemyEnterWarningManager;
import com.brivolix.game.EvolveSkillManager;
import com.brivolix.game.GameDroneManager;
import com.brivolix.game.SlowMotionManager;
import com.brivolix.handle.CollideHandle;
import com.brivolix.handle.CreateEnemyHandle;
import com.brivolix.handle.GlobalMissilesHandle;
import com.brivolix.handle.WaveDropHandle;
import com.brivolix.managers.ABTestManager;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.DroneEvolveManager;
import com.brivolix.managers.GuideManager;
import com.brivolix.managers.PlaneEvolveManager;
import com.brivolix.managers.SoundManager;
import com.brivolix.managers.VIPManager;
import com.brivolix.missionhints.MissionHintManager;
import com.brivolix.objects.AllyPlane;
import com.brivolix.objects.Bullet;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.baseObject.BasePlane;
import com.brivolix.objects.baseObject.CollectProp;
import com.brivolix.objects.baseObject.ExtraDropProp;
import com.brivolix.objects.baseObject.LaserCallBack;
import com.brivolix.objects.baseObject.PolygonCallBack;
import com.brivolix.objects.baseObject.StrengthProp;
import com.brivolix.objects.baseObject.StrengthProp.StrengthType;
import com.brivolix.objects.boss.AniBossPlane;
import com.brivolix.objects.boss.BossPart;
import com.brivolix.objects.boss.BossPlane;
import com.brivolix.objects.mobObject.MobPlane;
import com.brivolix.objects.mobObject.MobShield;
import com.brivolix.objects.playerObject.AniPlayerPlane;
import com.brivolix.objects.playerObject.PlayerDrone;
import com.brivolix.objects.playerObject.PlayerPlane;
import com.brivolix.objects.playerObject.PlayerPlane.PlayerPlaneState;
import com.brivolix.objects.playerObject.PlayerSkillBoomManager;
import com.brivolix.screen.GameScreen;
import com.brivolix.screen.HomeScreen;
import com.brivolix.screen.LevelScreenV2;
import com.brivolix.unityUtils.StageBean;
import com.brivolix.unityUtils.WaveDropBean;
import com.brivolix.utils.Log;
import com.brivolix.utils.WebTime;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.BaseParticleAnimation;
import com.brivolix.utils.zlibgdx.ZGroupAdd;
import com.brivolix.utils.zlibgdx.ZShaderMessage;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;

/**
 * Reads its level settings from static GameInfo fields (levelType, startId, wave, totalWave,
 * stageBean), so those must be set before construction. GameInfo.wave is read here but never
 * written by this class.
 */
public class GamePanel extends Group {

    /**
     * Flyaway delay in the end state for daily levels; act() also reuses it as the length of the
     * start state when startId is 1999.
     */
    private static final float DAILY_SUCCESS_FLYAWAY_WAIT_DURATION = 3.5f;
    /**
     * Time in the end state before end(true) is called on daily levels, 2.4 s after the flyaway.
     */
    private static final float DAILY_SUCCESS_TOTAL_WAIT_DURATION = 5.9f;
    /**
     * Flyaway delay in the end state for non-daily levels; the showLogo state also uses it as the
     * point where mStartNoShoot is lifted.
     */
    private static final float SUCCESS_FLYAWAY_WAIT_DURATION = 2.0f;
    /**
     * Time in the end state before end(true) on non-daily levels, 2.4 s after the flyaway at 2.0
     * s.
     */
    private static final float SUCCESS_TOTAL_WAIT_DURATION = 4.4f;
    private static final float FAILURE_TOTAL_WAIT_DURATION = 1.2f;
    /**
     * Item codes passed to DDNAManager.onGameItemUsed through logUserUseItem.
     */
    private static final int IN_GAME_ITEM_BOMB = 1;
    private static final int IN_GAME_ITEM_SHIELD = 2;
    /**
     * Delay before the wave banner for every wave after the first; act() also adds it to the enemy
     * warning offset.
     */
    private static final float WAVE_ANIMATION_START_TIME = 1.0f;

    private GameScreen screen;
    private Rectangle visibleBounds;
    private Rectangle movableBounds;
    private AniPlayerPlane playerPlane;
    private EvolveSkillManager evolveSkillManager;
    private GameDroneManager gameDroneManager;
    /**
     * Every collidable added through addObject lands here and is the list CollideHandle checks;
     * the delayed-removal array lets entries be removed while it is being iterated.
     */
    private DelayedRemovalArray<BaseCollision> objects;
    /**
     * Replaced with CreateEnemyHandle's arrays on each successful nextWavePrepare and stays null
     * until then, so readers such as hasBoss need a wave to have been prepared.
     */
    private Array<MobPlane> mobPlanes;
    /**
     * Same lifecycle as mobPlanes; removeObject also prunes it, and onBossDead shakes the screen
     * only once it is empty.
     */
    private Array<BossPlane> bossPlanes;
    private CollideHandle collideHandle;
    private CreateEnemyHandle createEnemyHandle;
    private EnemyEnterWarningManager enemyEnterWarningManager;
    private Group propGroup;
    private Group planeGroup;
    private Group playerBulletGroup;
    private Group playerBulletAddGroup;// 加法
    private Group playerBulletUnderGroup;
    private Group visualObjectUnderGroup;
    private Group bossGroup;
    private Group enemyBulletGroup;
    private Group animationGroup;
    private Group animationAddGroup;
    private Group globalMissileWarningLine;
    private Group mobGroup;
    private Group bulletHitGroup;
    private Group bulletParticleHitGroup;
    private Group bulletFireGroup;
    private Group underPlaneGroup;
    private Group uiGroup;
    private Group planeObjectGroup;
    private Group playerBulletBelowAddGroup;
    private Group mobShootPrepareGroup;
    private Group mobAppearAnimationGroup;
    private ZGroupAdd mobShieldGroup;

    /**
     * False until the first act(), which calls start() exactly once so the prop and missile
     * handles exist before any frame logic runs.
     */
    private boolean start;
    /**
     * Seconds of play, advanced only while the player plane is alive and the state is neither
     * success nor failure, so time spent dead is not counted.
     */
    private float gameTime;
    /**
     * Seconds spent in the current state, reset by setGamePanelState and increased at the end of
     * act(). Direct state writes in pause, resume and guide code leave it untouched, so timers
     * resume where they stopped.
     */
    private float stateTime;

    /**
     * Every death, including those later saved by a heart or VIP revive; getSaveDeadNum subtracts
     * those two counters.
     */
    private int deadNum = 0;
    private int propsReviveNum = 0;
    private int vipReviveNum = 0;
    private int killMob = 0;
    private int killBoss = 0;
    /**
     * Reset at each wave start and fed to WaveDropHandle.getDropItems, so drops depend only on
     * kills in the current wave.
     */
    private int waveKillMob = 0;
    private int waveMobs;

    /**
     * Fallback revive allowance used by canShowSaveDialog when the VIP manager grants no revives.
     */
    public static final int DEFALT_REVIVE_COUNT = 3;
    //当前波次开始游戏的壳的复活次数
    private int currentWaveStartReviveTime;
    /**
     * Value of gameTime when the current wave was prepared, giving per-wave durations for logging
     * and getCurrentWaveTime.
     */
    private float currentWaveStartTime;
    /**
     * Ensures showWaveStartAnimation fires only once per showLogo phase; nextWavePrepare's caller
     * clears it.
     */
    private boolean waveStartAnimationStarted;

    /**
     * Makes end() idempotent and lets pending death callbacks bail out once the session has ended.
     */
    private boolean endCalled;
    /**
     * Off-stage actor used only as a timer for death handling. act() ticks it before the pause
     * check and skips it only in the pause state, so its delays still run during guide and
     * deadPause.
     */
    private Actor deadDelayActor = new Actor();
    /**
     * Set once the plane flies away in the end state; it stops shooting and keeps flyAway from
     * being called every frame.
     */
    private boolean fliedAway;
    /**
     * Makes the guide notification for settled enemies fire only once per session.
     */
    private boolean haveShaken;

    /**
     * Position of the last boss killed, set by onBossDead, and the spawn point for boss-level
     * reward drops.
     */
    private final Vector2 mLastBossPosition = new Vector2();
    private int mDiamondObtainedCount;
    /**
     * Item id of a dropped skin piece, or -1 when none dropped.
     */
    private int mSkinPiecesIdObtained = -1;
    /**
     * Boost flags chosen before the level; entries are removed as they are spent (level props in
     * start(), heart on death).
     */
    private HashSet<PropState> propState;
    private WaveDropHandle waveDropHandle;
    private TouchPanel touchPanel;
    /**
     * Pending bonus id set by obtainBonus and consumed, then reset to -1, by the next
     * initPlaneBonusProp call.
     */
    private int propBonusId = -1;
    private GlobalMissilesHandle mGlobalMissilesHandle;
    private final GuideManager mGuideManager;
    /**
     * True from construction until the showLogo state has lasted 2 s; exposed through
     * isStartNoShoot.
     */
    private boolean mStartNoShoot;
    private SlowMotionManager slowMotionManager;

    // 关卡包不存在boss
    private boolean stageExistsBoss;
    /**
     * Allies gathered from every wave's CreateEnemyHandle.getAllyPlanes; any dead one counts as a
     * loss in isPlayerPlaneOrAllyPlaneAlive.
     */
    private Array<AllyPlane> allyPlanes;
    private GamePanelState gamePanelState;
    /**
     * State saved by pause, deadPause and enterGuideState and restored by resume, deadResume and
     * exitGuideState.
     */
    private GamePanelState oldGamePanelState;

    /**
     * Fields read by init() (screen, bounds, mGuideManager) are set first; slowMotionManager is
     * created after init(), so nothing in init() may touch slow motion.
     */
    public GamePanel(GameScreen screen) {
        this.screen = screen;
        endCalled = false;
        gameTime = 0;
        visibleBounds = new Rectangle();
        movableBounds = new Rectangle(0, 0, Constant.BASE_WIDTH, Constant.BASE_HEIGHT);
        mGuideManager = GuideManager.getInstance();

        init();
        mStartNoShoot = true;
        stageExistsBoss = false;
        allyPlanes = new Array<>();
        slowMotionManager = new SlowMotionManager(GameInfo.slowMotion);

        // Enemy-entry warnings are enabled only when the AB test allows them and the level is not
        // a daily one.
        enemyEnterWarningManager = new EnemyEnterWarningManager(this, ABTestManager.getInstance().shouldShowMobEnterWarning() && GameInfo.levelType != GameInfo.LevelType.daily);//AB测试 是否出现敌人警示
    }

    private void initEnemy() {
    }

    /**
     * Order matters: layers and the object list must exist before the plane adds itself,
     * evolveSkillManager must exist because initPlayerPlane notifies it, and initPlayerPlane
     * creates touchPanel, which setGamePanelState(start) then disables.
     */
    private void init() {
        initGamePanel();
        initEnemy();
        evolveSkillManager = new EvolveSkillManager(PlaneEvolveManager.getInstance(), this, screen.getAssetManager());
        gameDroneManager = new GameDroneManager(DroneEvolveManager.getInstance(), this, VIPManager.getInstance());
        initPlayerPlane(GameInfo.beginPlaneId, GameInfo.beginPlaneLevel, false);
        setGamePanelState(GamePanelState.start);
        initPropState();

    }


    /**
     * Landscape keeps the full base height and widens the visible width around the base area; for
     * example scale 0.5 gives width 2×BASE_WIDTH and x = -BASE_WIDTH/2. Portrait centres a
     * rectangle of adjustScreenHeight vertically.
     */
    public void updateBounds(boolean land, float scale) {//landscape 横着的 portrait 竖着的
        if (land) {
            float width = Constant.BASE_WIDTH / scale;
            float x = -(width - Constant.BASE_WIDTH) / 2;
            visibleBounds.set(x, 0, width, Constant.BASE_HEIGHT);//x,y 是相对于基准尺寸的位置，不是平台位置

        } else {
            float y = (Constant.BASE_HEIGHT - Configuration.adjustScreenHeight) / 2;//adjustScreenHeight调整了手机以外屏幕的高度
            visibleBounds.set(0, y, Constant.BASE_WIDTH, Configuration.adjustScreenHeight);
            // Movable bounds change only when the adjusted height exceeds BASE_HEIGHT by more than
            // 120, inset by 60 at top and bottom. With adjustScreenHeight = BASE_HEIGHT + 200, y =
            // -100 and the movable area starts at -40 with height BASE_HEIGHT + 80.
            if (Configuration.adjustScreenHeight - 120 > Constant.BASE_HEIGHT) {
                movableBounds.set(0, y + 60, Constant.BASE_WIDTH, Configuration.adjustScreenHeight - 120);
            }
        }
    }

    public Rectangle getVisibleBounds() {
        return visibleBounds;
    }

    public Rectangle getMovableBounds() {
        return movableBounds;
    }

    /**
     * Copies the pre-level boost flags from GameInfo into a set and tells the guide manager
     * whether at least one boost is active.
     */
    private void initPropState() {
        propState = new HashSet<PropState>();
        if (GameInfo.levelUp) {
            propState.add(PropState.levelUp);
        }
        if (GameInfo.levelMax) {
            propState.add(PropState.levelMax);
        }
        if (GameInfo.heart) {
            propState.add(PropState.heart);
        }
        if (GameInfo.bomb) {
            propState.add(PropState.bomb);
        }
        if (GameInfo.shield) {
            propState.add(PropState.shield);
        }
        mGuideManager.onUsedBoostProp(propState.size() > 0);
    }

    public boolean stageHasBoss() {
        return createEnemyHandle.isStageHasBoss();
    }

    /**
     * Builds the collision list, the enemy factory and all layer groups; stage-supplied HP values
     * override the ratio-based HP only when the new-stage AB test is on and the stage has them.
     */
    private void initGamePanel() {
        objects = new DelayedRemovalArray<BaseCollision>();
        collideHandle = new CollideHandle(objects);
        boolean isHighEndDevice = !GalaxyAttackGame.launcherListener.isLowEndDevices();
        createEnemyHandle = new CreateEnemyHandle(isHighEndDevice, getHpRatio());
        if (ABTestManager.getInstance().shouldLoadNewStage() && GameInfo.stageBean.getHps() != null) {
            createEnemyHandle.recalculateHP(GameInfo.stageBean.getHps());
        }
        mobAppearAnimationGroup = new ZGroupAdd();
        propGroup = new Group();
        enemyBulletGroup = new Group();// 敌人子弹
        planeGroup = new Group();
        underPlaneGroup = new Group();
        playerBulletGroup = new Group();// 主角普通子弹
        playerBulletAddGroup = new ZGroupAdd();//部分子弹使用加法
        visualObjectUnderGroup = new Group();// 主角子弹之下
        playerBulletUnderGroup = new Group();// 主角子弹层之下
        bossGroup = new Group();// boss层
        mobGroup = new Group();// 小怪那层
        mobShootPrepareGroup = new Group();
        mobShieldGroup = new ZGroupAdd();
        animationGroup = new Group();
        animationAddGroup = new ZGroupAdd();
        globalMissileWarningLine = new Group();
        uiGroup = new Group();
        BulletLightGroup enemyBulletLightGroup = new BulletLightGroup(enemyBulletGroup);
        BulletLightGroup playerBulletLightGroup = new BulletLightGroup(playerBulletGroup);
        bulletHitGroup =  new ZGroupAdd();
        bulletParticleHitGroup = new ZGroupAdd();
        playerBulletBelowAddGroup = new ZGroupAdd();
        bulletFireGroup = new ZGroupAdd();
        planeObjectGroup = new Group();

        // 子弹按序号 1~8 分层
        for (int a = 0; a < 8; a++) {
            // Lanes are named "1" to "8" so addPlayerBullet(bullet, lane) can look them up with
            // findActor; a lane outside that range finds no group.
            Group lane = new Group();
            lane.setTouchable(Touchable.disabled);
            lane.setName(a + 1 + "");
            playerBulletGroup.addActor(lane);
        }
        // addActor order is draw order: earlier groups render beneath later ones, so mob appear
        // effects are at the bottom and UI, then the touch panel added in initPlayerPlane, are on
        // top.
        addActor(mobAppearAnimationGroup);
        addActor(playerBulletUnderGroup);
        addActor(visualObjectUnderGroup);
        addActor(mobGroup);
        addActor(mobShootPrepareGroup);

        addActor(mobShieldGroup);
        addActor(bossGroup);
        addActor(playerBulletBelowAddGroup);
        addActor(playerBulletGroup);
        addActor(playerBulletAddGroup);
        // Each light group wraps its bullet group and is added right after it, so the lights draw
        // over those bullets.
        addActor(playerBulletLightGroup);
        addActor(bulletHitGroup);
        addActor(bulletParticleHitGroup);
        addActor(planeObjectGroup);
        addActor(bulletFireGroup);
        addActor(underPlaneGroup);
        addActor(planeGroup);
        addActor(enemyBulletGroup);
        addActor(enemyBulletLightGroup);
        addActor(propGroup);
        addActor(animationGroup);
        addActor(animationAddGroup);
        addActor(globalMissileWarningLine);
        addActor(uiGroup);

    }

    /**
     * Normal levels use 1.0 under the new-stage test and otherwise the level bean's ratio; boss
     * and daily levels use their own beans, and any other type falls through to 1.0.
     */
    private float getHpRatio() {
        switch (GameInfo.levelType) {
            case normal:
                if (ABTestManager.getInstance().shouldLoadNewStage()) {
                    return 1.0f;
                }
                return GameInfo.levelBean.getHpRatio();
            case boss:
                return GameInfo.bossBean.getHpRatio();
            case daily:
                return GameInfo.levelDailyBean.getHpRatio();
        }
        return 1.0f;
    }

    public void launchLaser(LaserCallBack callBack, float x, float y, float width, float height, CollideType collideType) {
        collideHandle.launchLaser(callBack, x, y, width, height, collideType);
    }

    public void launchPolygon(PolygonCallBack callBack, BaseCollision object) {
        collideHandle.launchPolygon(callBack, object);
    }

    public void addGlobalMissileWarningLine(GlobalMissileWarningLine globalMissileWarningLine) {
        this.globalMissileWarningLine.addActor(globalMissileWarningLine);
    }

    /**
     * Only stores the id; it takes effect on the next revive through initPlaneBonusProp.
     */
    public void obtainBonus(int propBonusId) {
        this.propBonusId = propBonusId;
    }

    /**
     * Builds a fresh player plane, carrying over the ten-plane flag and, if the old plane was in
     * max state, that state and its elapsed time. With no old plane continuousLiving is forced
     * off, so the position code never reads a null plane.
     */
    public void initPlayerPlane(int planeId, int planeLevel, boolean continuousLiving) {
        boolean tenPlaneSlough = false;
        if (playerPlane != null) {
            tenPlaneSlough = playerPlane.isTenPlaneSlough();
        }
        PlayerPlane oldPlane = playerPlane;
        if (playerPlane == null) {
            continuousLiving = false;
        }
        playerPlane = new AniPlayerPlane(this, planeId, planeLevel, tenPlaneSlough, continuousLiving);
        //  飞机已经替换完成，此时应该更新技能指向
        evolveSkillManager.onPlayerPlaneCreated(playerPlane, playerPlane.getType());
        if (oldPlane != null && oldPlane.getPlayerPlaneState() == PlayerPlaneState.max) {
            playerPlane.setPlayerPlaneState(PlayerPlaneState.max, true);
            playerPlane.setPlaneStateTime(oldPlane.getPlaneStateTime());
        }
        if (continuousLiving) {
            playerPlane.setPosition(oldPlane.getX(Align.center), oldPlane.getY(Align.center), Align.center);
        } else {
            // A fresh plane starts centred horizontally at x 360, 200 units below y = 0.
            playerPlane.setPosition(360.0f, -200, Align.center);
        }

        addPlayerPlane(playerPlane);
        addUiObject(playerPlane.getPercentContainer());
        // The touch panel is created once and added last, so it stays above every layer and
        // survives later revives.
        if (touchPanel == null) {
            touchPanel = new TouchPanel(this);
            addActor(touchPanel);
        }
    }


    /**
     * Only the heart boost has a screen indicator to show here.
     */
    public void show() {
        if (propState.contains(PropState.heart)) {
            screen.showHeartProp();
        }
    }

    public void slowActAction() {
        slowMotionManager.startSlowMotion();
    }

    /**
     * true starts a guide-configured slow motion; false tries to stop it, subject to the guide
     * check in removeSlowActAction.
     */
    public void slowActGuideAction(boolean isStart) {
        if (isStart) {
            slowMotionManager.setGuideSlowInfo();
            slowActAction();
        } else {
            removeSlowActAction();
        }
    }

    /**
     * While the guide uses slow motion, stop requests from bombs, shields, deaths or the end state
     * are ignored.
     */
    public void removeSlowActAction() {
        if (mGuideManager.isUseSlowAction()) {//引导暂时不需要恢复慢动作
            return;
        }

        slowMotionManager.stopSlowMotion();
    }

    /**
     * Runs on the first frame, not in the constructor. It creates the per-session missile and drop
     * handles and drops the LevelUp boost 100 units left of centre at the top edge; LevelMax
     * follows 0.5 s later, 100 units right.
     */
    private void start() {
        mGlobalMissilesHandle = new GlobalMissilesHandle(this);
        waveDropHandle = new WaveDropHandle();
        if (propState.contains(PropState.levelUp)) {
            StrengthProp prop = StrengthProp.getInstance(StrengthType.LevelUp);
            if (prop != null) {
                prop.setPosition(visibleBounds.x + visibleBounds.width / 2 - 100, visibleBounds.y + visibleBounds.height, Align.center);
                prop.needUAV();
                addProp(prop);
                // The flag is cleared only when a prop instance was obtained, so a missing prop
                // leaves it set.
                propState.remove(PropState.levelUp);
            }

        }
        if (propState.contains(PropState.levelMax)) {
            runDelay(0.5f, () -> {
                StrengthProp prop = StrengthProp.getInstance(StrengthType.LevelMax);
                if (prop != null) {
                    prop.setPosition(visibleBounds.x + visibleBounds.width / 2 + 100, visibleBounds.y + visibleBounds.height, Align.center);
                    prop.needUAV();
                    addProp(prop);
                    propState.remove(PropState.levelMax);
                }
            });
        }
    }

    private void notifyGuideManager() {
        if (GameInfo.startId == 1999) {
            mGuideManager.onGuideLevelStarted(screen);
        }
    }

    public float getGameSlowMulti() {
        return slowMotionManager.getSlowRatio();
    }

    /**
     * Per-frame driver. Delta is scaled by slow motion first. pause freezes everything, including
     * death timers; guide and deadPause freeze the game but let deadDelayActor run. Collisions are
     * checked only in gaming, showLogo and end.
     */
    @Override
    public void act(float delta) {
        if (!start) {
            start();
            start = true;
        }
        slowMotionManager.act(delta);
        float slowRatio = slowMotionManager.getSlowRatio();
        delta *= slowRatio;

        // 非暂停状态推进死亡计时器
        if (gamePanelState != GamePanelState.pause) {
            deadDelayActor.act(delta);
        }

        if (gamePanelState == GamePanelState.pause || gamePanelState == GamePanelState.guide || gamePanelState == GamePanelState.deadPause) {
            return;
        }
        super.act(delta);
        actGameTime(delta);
        evolveSkillManager.act(delta);
        gameDroneManager.act(delta);
        enemyEnterWarningManager.act(delta);
        collideHandle.removeUnaliveObjects();
        if (gamePanelState == GamePanelState.gaming || gamePanelState == GamePanelState.showLogo || gamePanelState == GamePanelState.end) {
            collideHandle.checkCollision();
        }

        switch (getGamePanelState()) {
            case gaming:
                mGlobalMissilesHandle.update(delta);
                // A wave counts as passed only if the handle reports it and the player and every
                // ally are alive; nextWavePrepare returning false means the level is over and the
                // state is already end.
                if (createEnemyHandle.checkWavePass() && isPlayerPlaneOrAllyPlaneAlive()) {
                    onWavePassed();
                    if (nextWavePrepare()) {
                        // The warning offset matches the banner timing in showLogo: wave 0 uses
                        // getActionFloat(), later waves add 1.0 s, for example 2.5 + 1.0 = 3.5 s.
                        float offset = ((GameInfo.wave == 0) ? 0 : WAVE_ANIMATION_START_TIME);
                        enemyEnterWarningManager.onNewWavePrepare(mobPlanes, offset + screen.getActionFloat());
                        setGamePanelState(GamePanelState.showLogo);
                        waveStartAnimationStarted = false;
                    }
                }
                createEnemyHandle.act(delta);
                if (createEnemyHandle.isShaking() && !haveShaken) {
                    haveShaken = true;
                    mGuideManager.onGamePanelAllEnemySettled(screen);
                }
                break;
            default:
                break;
        }

        // Reads the state again because the wave logic above may have just switched it to showLogo
        // or end.
        switch (getGamePanelState()) {
            case start:
                // The launcher moves for 1.8 s, or 3.5 s when startId is 1999, and then gaming
                // begins; a non-negative tryDrone forces that drone on the plane.
                final float SPEED_UP_TIME = (GameInfo.startId == 1999) ? DAILY_SUCCESS_FLYAWAY_WAIT_DURATION : 1.8f;
                screen.startMoveLauncher(true, GameInfo.startId == 1999);
                if (stateTime >= SPEED_UP_TIME) {
                    screen.startMoveLauncher(false, GameInfo.startId == 1999);
                    setGamePanelState(GamePanelState.gaming);
                    if (GameInfo.tryDrone >= 0) {
                        playerPlane.setForceDrone(GameInfo.tryDrone);
                    }
                    notifyGuideManagerEnteringGame();
                }
                break;
            case showLogo:
                if (stateTime >= SUCCESS_FLYAWAY_WAIT_DURATION) {//2秒
                    mStartNoShoot = false;
                }
                // Wave 0 shows its banner immediately; later waves wait 1.0 s. With
                // getActionFloat() = 2.0 on wave 3, the banner starts at 1.0 s and enemies are
                // added at 3.0 s.
                final float WAVE_ANIMATION_DELAY_TIME = (GameInfo.wave == 0) ? 0 : WAVE_ANIMATION_START_TIME;
                if (stateTime >= WAVE_ANIMATION_DELAY_TIME && !waveStartAnimationStarted) {
                    // start wave animations
                    waveStartAnimationStarted = true;
                    showWaveStartAnimation();
                }
                if (stateTime >= screen.getActionFloat() + WAVE_ANIMATION_DELAY_TIME) {
                    setGamePanelState(GamePanelState.gaming);
                    nextWaveBegin();
                }
                break;
            case end:
                // Non-daily: flyaway at 2.0 s, end(true) at 4.4 s; daily: 3.5 s and 5.9 s. Touch
                // is disabled at flyaway so the plane can't be dragged back.
                final float FLYAWAY_DURATION = (GameInfo.levelType != LevelType.daily) ? SUCCESS_FLYAWAY_WAIT_DURATION : DAILY_SUCCESS_FLYAWAY_WAIT_DURATION;
                final float TOTAL_SUCCESS_WAIT = (GameInfo.levelType == LevelType.daily) ? DAILY_SUCCESS_TOTAL_WAIT_DURATION : SUCCESS_TOTAL_WAIT_DURATION;
                if (stateTime >= FLYAWAY_DURATION && !fliedAway) {
                    fliedAway = true;
                    playerPlane.flyAway();
                    touchPanel.setTouchable(Touchable.disabled);
                }
                // handle everything in Dialogs
                if (stateTime >= TOTAL_SUCCESS_WAIT) {
                    end(true);
                }
                break;
            default:
                break;
        }
        // Runs after the checks, so a state entered this frame starts from the delta of this
        // frame.
        stateTime += delta;
    }

    /**
     * Returns false as soon as any ally is dead, or if the player plane is missing or dead; with
     * no allies only the player counts. It gates wave passing and locks boss HP.
     */
    private boolean isPlayerPlaneOrAllyPlaneAlive() {
        for (AllyPlane allyPlane : allyPlanes) {
            if (!allyPlane.alive) {
                return false;
            }
        }
        if (playerPlane == null || !playerPlane.alive) {
            return false;
        }
        return true;
    }

    /**
     * Daily levels skip the wave banner; the stage intro shows only on wave 0 of non-test levels
     * other than startId 1999, and the boss warning plays whenever a real boss is in the prepared
     * wave.
     */
    protected void showWaveStartAnimation() {
        if (GameInfo.levelType != LevelType.daily) {
            screen.nextWaveAction();
        }

        if (GameInfo.wave == 0 && GameInfo.startId != 1999 && GameInfo.levelType != LevelType.test) {
            screen.newStageAction();
        }
        if (hasBoss()) {
            SoundManager.getInstance().onEnterBossWave();
            screen.warningAction();
        }
    }

    /**
     * Logging and the daily-obtain counter are skipped when GameInfo.wave is -1.
     */
    private void onWavePassed() {
        DDNALogWavePassed();
        flurryLogWavePassed();
        if (GameInfo.wave != -1) {
            Configuration.settingData.addTodayGameObtain(31);
        }
    }

    public float getCurrentWaveTime() {
        return gameTime - currentWaveStartTime;
    }

    /**
     * Durations are truncated to whole seconds; revives this wave are the difference from the
     * snapshot, for example 3 total minus 1 at wave start gives 2.
     */
    private void DDNALogWavePassed() {
        if (GameInfo.wave == -1) {
            return;
        }
        int waveTotalTime = (int) (gameTime - currentWaveStartTime);
        int waveRevivedTime = GameInfo.reviveTimes - currentWaveStartReviveTime;
        PlayerPlane playerPlane = getPlayerPlane();
        int currentPlaneLevel = playerPlane.getLevel();
        int currentPlaneType = playerPlane.getType();
        int equippedSkinId = playerPlane.getSkinId();
        DDNAManager.getInstance().onWavePassed(GameInfo.startId, GameInfo.isFirstPlay, GameInfo.wave, (int) gameTime,
                waveTotalTime, waveRevivedTime, currentPlaneLevel, currentPlaneType, equippedSkinId, getWaveName());
    }

    /**
     * Returns an empty name when the stage has no wave ids or too few for the current wave index.
     */
    private String getWaveName() {
        String[] waveNames = GameInfo.stageBean.getWaveIds();
        if (waveNames != null && waveNames.length > GameInfo.wave) {
            return waveNames[GameInfo.wave];
        }
        return "";
    }

    /**
     * Only normal levels report; the event id is "StageInfo_" plus startId with WavePassed set to
     * the wave index.
     */
    private void flurryLogWavePassed() {
        if (GameInfo.levelType != LevelType.normal) {
            return;
        }

        String eventID = "StageInfo_" + GameInfo.startId;
        String paramName = "WavePassed";
        String paramValue = Integer.toString(GameInfo.wave);

        Map<String, String> params = Collections.singletonMap(paramName, paramValue);

        UserEventTracker userEventTracker = GalaxyAttackGame.launcherListener.getUserEventTracker();
        userEventTracker.logEvent(eventID, params);
    }

    /**
     * Same event id as flurryLogWavePassed but keyed WaveFailed; called from end(false).
     */
    private void logWaveFailed() {
        if (GameInfo.levelType != LevelType.normal) {
            return;
        }

        String eventID = "StageInfo_" + GameInfo.startId;
        String paramName = "WaveFailed";
        String paramValue = Integer.toString(GameInfo.wave);

        Map<String, String> params = Collections.singletonMap(paramName, paramValue);

        UserEventTracker userEventTracker = GalaxyAttackGame.launcherListener.getUserEventTracker();
        userEventTracker.logEvent(eventID, params);
    }

    private void notifyGuideManagerEnteringGame() {
        boolean escapeFromGuide = GameInfo.startId == 1999;
        mGuideManager.onGamePanelEnterGamingState(screen, escapeFromGuide);
    }

    /**
     * The on-screen timer label is rewritten only when a whole second boundary is crossed: 4.9 +
     * 0.2 moves floor from 4 to 5 and shows 5 seconds. The label must exist on the screen under
     * that name.
     */
    private void actGameTime(float delta) {
        if (gamePanelState == GamePanelState.success || gamePanelState == GamePanelState.failure) {
            return;
        }
        if (playerPlane == null || !playerPlane.alive) {
            return;
        }
        int originGameTime = MathUtils.floor(gameTime);
        int currentGameTime = MathUtils.floor(gameTime + delta);
        if (currentGameTime - originGameTime > 0) {
            Label label = (Label) screen.findActor("gaming_time_font");
            label.setText(WebTime.secondToString(currentGameTime));
        }
        gameTime += delta;
    }

    /**
     * Refuses when the session is ending or ended, already paused or interrupted, a launcher
     * action is pending, or a dialog is open. Otherwise it saves the current state and shows the
     * pause dialog.
     */
    public boolean pause() {
        Gdx.app.log("GamePanel", "pause state " + gamePanelState.toString() + " pending: " + GalaxyAttackGame.launcherListener.getPendingAction() + " top " + (screen.getTopDialog() == null ? "null" : screen.getTopDialog().getClass().getSimpleName()));

        if (gamePanelState == GamePanelState.guide) {
            //因为某些原因在引导界面点击返回
            if (guideThrowable == null) {
                Gdx.app.log("GamePanel", "guide " + GuideManager.getInstance().getCurrentGuideName());
            } else {
                Gdx.app.log("GamePanel", "guide " + GuideManager.getInstance().getCurrentGuideName(), guideThrowable);
            }
        }
        if (gamePanelState == GamePanelState.end ||
                gamePanelState == GamePanelState.success ||
                gamePanelState == GamePanelState.failure ||
                gamePanelState == GamePanelState.pause ||
                gamePanelState == GamePanelState.guide ||
                gamePanelState == GamePanelState.deadPause) {
            return false;
        }
        if (GalaxyAttackGame.launcherListener.getPendingAction() != PendingAction.none) {
            return false;
        }
        if (screen.getTopDialog() != null) {
            return false;
        }
        // 设置此项状态以阻止其他dialog出现
        oldGamePanelState = gamePanelState;
        gamePanelState = GamePanelState.pause;
        // 背景暂停音效暂停
        screen.pauseBg();
        SoundManager.getInstance().onGamePaused();
        // 显示dialog以抉择
        screen.showDialog("cocos/dialogs/pauseDialog.json", PauseDialog.class);
        return true;
    }

    /**
     * Same guards as pause() but shows no dialog; background music is paused only on daily levels,
     * while game sounds are paused on every level.
     */
    public boolean deadPause() {
        if (gamePanelState == GamePanelState.end ||
                gamePanelState == GamePanelState.success ||
                gamePanelState == GamePanelState.failure ||
                gamePanelState == GamePanelState.pause ||
                gamePanelState == GamePanelState.guide ||
                gamePanelState == GamePanelState.deadPause) {
            return false;
        }
        if (GalaxyAttackGame.launcherListener.getPendingAction() != PendingAction.none) {
            return false;
        }
        if (screen.getTopDialog() != null) {
            return false;
        }
        // 设置此项状态以阻止其他dialog出现
        oldGamePanelState = gamePanelState;
        gamePanelState = GamePanelState.deadPause;
        // 背景暂停音效暂停
        if (GameInfo.levelType == LevelType.daily) {
            screen.pauseBg();
        }
        SoundManager.getInstance().onGamePaused();
        return true;
    }

    /**
     * Only leaves deadPause; resumes background music on every level, even those where deadPause
     * did not pause it.
     */
    public boolean deadResume() {
        if (gamePanelState != GamePanelState.deadPause) {
            return false;
        }
        gamePanelState = oldGamePanelState;
        SoundManager.getInstance().onGameResumed();
        // 背景恢复音效播放
        screen.resumeBg();
        return true;
    }

    public boolean resume() {
        if (gamePanelState != GamePanelState.pause) {
            return false;
        }
        // 回复状态
        gamePanelState = oldGamePanelState;
        SoundManager.getInstance().onGameResumed();
        // 背景恢复音效播放
        screen.resumeBg();
        return true;
    }

    /**
     * Fetches the next wave from CreateEnemyHandle and snapshots the per-wave counters. On normal
     * levels other than startId 1999, each boss's skin id plus one is recorded as seen. When no
     * wave is left it drops boss rewards, makes the player invincible and enters end.
     */
    private boolean nextWavePrepare() {
        //初始化对象同时显示波次文本
        mGlobalMissilesHandle.nextWavePrepare();
        boolean b = createEnemyHandle.nextWave();
        screen.resetHpBar();
        if (b) {
            Log.log("GamePanel", "next Wave " + GameInfo.wave + "!!!");
            mobPlanes = createEnemyHandle.getMobPlanes();
            bossPlanes = createEnemyHandle.getBossPlanes();
            currentWaveStartReviveTime = GameInfo.reviveTimes;
            currentWaveStartTime = gameTime;
            waveKillMob = 0;
            waveMobs = mobPlanes.size;

            if (GameInfo.startId != 1999 && GameInfo.levelType == LevelType.normal) {
                for (BossPlane boss : bossPlanes) {
                    Configuration.settingData.appearBoss(boss.getBossBean().getSkinId() + 1);
                }
            }
            return true;
        } else {
            //过关
            dropBossRewards();
            playerPlane.setEndInvincible(true);
            setGamePanelState(GamePanelState.end);
            return false;
        }
    }

    /**
     * Reward rolls happen once at level clear; every diamond and the optional skin piece spawn at
     * the last boss's death position.
     */
    private void dropBossRewards() {
        mDiamondObtainedCount = getDiamondObtainedCount();
        mSkinPiecesIdObtained = obtainSkinPieces();
        for (int i = 0; i < mDiamondObtainedCount; i++) {
            ExtraDropProp extraDropProp = Pools.obtain(ExtraDropProp.class);
            extraDropProp.init(2, 0, 0);
            extraDropProp.setPosition(mLastBossPosition.x, mLastBossPosition.y, Align.center);
            addExtraDropProp(extraDropProp);
        }
        if (mSkinPiecesIdObtained != -1) {
            ExtraDropProp extraDropProp = Pools.obtain(ExtraDropProp.class);
            extraDropProp.init(mSkinPiecesIdObtained, 0, 0);
            extraDropProp.setPosition(mLastBossPosition.x, mLastBossPosition.y, Align.center);
            addExtraDropProp(extraDropProp);
        }
    }

    /**
     * Only boss levels with a positive skin item id and fewer recorded drops than the limit roll;
     * the piece drops when a uniform [0,1) roll is below the bean's probability.
     */
    private int obtainSkinPieces() {
        if (GameInfo.levelType != LevelType.boss) {
            return -1;
        }
        if (GameInfo.bossBean.getSkinItemId() <= 0) {
            return -1;
        }
        if (Configuration.settingData.getBossSkinPiecesDrop(GameInfo.startId) >= GameInfo.bossBean.getSkinLimit()) {
            return -1;
        }
        float x = MathUtils.random();
        if (x < GameInfo.bossBean.getSkinPro()) {
            return GameInfo.bossBean.getSkinItemId();
        } else {
            return -1;
        }
    }

    /**
     * Each probability entry rolls separately, and the total is capped by what remains under the
     * drop limit. With rolls {0.5, 0.5, 0.2} giving 2 hits, limit 5 and 4 already dropped, the
     * result is min(1, 2) = 1; an exceeded limit clamps to 0.
     */
    private int getDiamondObtainedCount() {
        if (GameInfo.levelType != LevelType.boss) {
            return 0;
        }
        float[] diamondPro = GameInfo.bossBean.getCrystal_pro();
        int obtainDiamondCount = 0;
        for (float pro : diamondPro) {
            if (MathUtils.random() < pro) {
                obtainDiamondCount++;
            }
        }
        return Math.min(Math.max(GameInfo.bossBean.getCrystal_limit() - Configuration.settingData.getBossDiamondDrop(GameInfo.startId), 0), obtainDiamondCount);
    }

    public IntArray getWaveDropItems() {
        return waveDropHandle.getDropItems(waveKillMob);
    }

    /**
     * Requires nextWavePrepare to have filled mobPlanes and bossPlanes. It starts the wave's
     * missiles and drops, then adds allies, mobs and bosses with their HP bars; boss music is
     * scheduled only when a boss whose bean is a real boss appears.
     */
    private void nextWaveBegin() {
        mGlobalMissilesHandle.nextWaveBegin(GameInfo.stageBean.getWaveBeans()[GameInfo.wave].getGlobalMissileBeans());
        //waveDrop
        waveDropNextWaveBegin();

        Array<AllyPlane> allyPlanes = createEnemyHandle.getAllyPlanes();
        this.allyPlanes.addAll(allyPlanes);
        for (AllyPlane allyPlane : allyPlanes) {
            addAllyPlane(allyPlane);
            Group miniHpBarGroup = screen.parseScene("cocos/group/miniHpBarGroup.json");
            screen.addMiniHpBar(new AllyHpBar(miniHpBarGroup, allyPlane));
        }

        for (MobPlane mobPlane : mobPlanes) {
            addMobPlane(mobPlane);
        }
        boolean hasBossBean = false;
        for (BossPlane bossPlane : bossPlanes) {
            addBoss(bossPlane);

            Group hpBarGroup = screen.parseScene("cocos/group/hpBarGroup.json");
            if (bossPlane.getBossBean().isBoss()) {
                screen.addHpBarTable(new HpBar(hpBarGroup, bossPlane));
                screen.delayShowHpBarTable();
                hasBossBean = true;
            }

            if (bossPlane instanceof AniBossPlane) {
                AniBossPlane aniBossPlane = (AniBossPlane) bossPlane;
                // Parts are walked from last to first so part 0 comes last; it gets a main mini
                // bar only when it has no HP of its own and at least one mini bar already exists.
                for (int i = aniBossPlane.getParts().size - 1; i >= 0; i--) {
                    BossPart bossPart = aniBossPlane.getParts().get(i);
                    if (bossPart.isHasHp()) {
                        Group miniHpBarGroup = screen.parseScene("cocos/group/miniHpBarGroup.json");
                        screen.addMiniHpBar(new MiniHpBar(miniHpBarGroup, bossPart));
                    } else {
                        if (i == 0) {
                            if (screen.countMiniHpBar() > 0) {
                                Group miniHpBarGroup = screen.parseScene("cocos/group/miniHpBarGroup.json");
                                screen.addMiniHpBar(new MiniMainHpBar(miniHpBarGroup, bossPart));
                            }
                        }
                    }
                }
                screen.delayShowHpBarGroup();
            }
        }
        if (hasBossBean) {//只有Boss出现了，才延迟播放BossBGM。
            screen.delayNotifySoundManagerPlayBossMusic();
        }
    }

    /**
     * A per-stage waveDrops row is a flat list of triples, so {5,1,10,7,2,3} becomes two
     * WaveDropBeans and leftover entries past the last full triple are ignored. Without a row for
     * this wave it falls back to the wave bean's drops.
     */
    private void waveDropNextWaveBegin() {
        StageBean stageBean = GameInfo.stageBean;
        int[][] waveDrops = stageBean.getWaveDrops();

        if (waveDrops != null && waveDrops.length > GameInfo.wave) {
            int[] waveDropsNext = waveDrops[GameInfo.wave];
            if (waveDropsNext != null) {
                WaveDropBean[] waveDropBeans = new WaveDropBean[waveDropsNext.length / 3];
                for (int i = 0; i < waveDropBeans.length; i++) {
                    waveDropBeans[i] = new WaveDropBean(
                            waveDropsNext[i * 3],
                            waveDropsNext[i * 3 + 1],
                            waveDropsNext[i * 3 + 2]);
                }
                waveDropHandle.nextWaveBegin(waveDropBeans);
                return;
            }
        }
        waveDropHandle.nextWaveBegin(stageBean.getWaveBeans()[GameInfo.wave].getWaveDropBeans());//  从stage中的waveDrop中读取
    }

    private void addAllyPlane(AllyPlane allyPlane) {
        addObject(planeGroup, allyPlane);
    }


    /**
     * Runs once per session. On success it adds daily-obtain credit for normal levels by startId
     * range: 1000 to 1999 give 1, other ids below 3000 give 2, 3000 to 3999 give 3. Boss levels
     * record the difficulty instead.
     */
    public void end(boolean success) {
        if (endCalled) {
            return;
        }
        endCalled = true;

        UserEventTracker userEventTracker = GalaxyAttackGame.launcherListener.getUserEventTracker();
        if (success) {
            userEventTracker.logUserAction("StageClear", Integer.toString(GameInfo.startId));
        } else {
            userEventTracker.logUserAction("StageFailed", Integer.toString(GameInfo.startId));
            logWaveFailed();
        }

        if (success) {
            setGamePanelState(GamePanelState.success);
            if (GameInfo.levelType == LevelType.normal) {
                if (GameInfo.startId >= 1000 && GameInfo.startId < 2000) {
                    Configuration.settingData.addTodayGameObtain(1);
                } else if (GameInfo.startId < 3000) {
                    Configuration.settingData.addTodayGameObtain(2);
                } else if (GameInfo.startId < 4000) {
                    Configuration.settingData.addTodayGameObtain(3);
                }
            } else if (GameInfo.levelType == LevelType.boss) {
                Configuration.settingData.onBossLevelFinished(GameInfo.difficult);
            }
        } else {
            setGamePanelState(GamePanelState.failure);
        }
        // startId 1999 is marked passed and jumps to the level screen for 1001 whether it
        // succeeded or failed.
        if (GameInfo.startId == 1999) {
            Configuration.settingData.passLevel(GameInfo.startId, false, false);

            LevelScreenV2.param = new LevelScreenV2.Param(1001, true);
            screen.end(LevelScreenV2.class);
        } else if (GameInfo.levelType == LevelType.normal) {
            SoundManager.getInstance().onGameFinished(success);
            screen.showDialog("cocos/dialogs/finishDialogV2.json", FinishDialogV2.class);
            screen.hideGameFinishAnimation();
        } else if (GameInfo.levelType == LevelType.boss) {
            SoundManager.getInstance().onGameFinished(success);
            screen.showDialog("cocos/dialogs/finishDialogV2.json", FinishDialogV2.class);//boss也是同一个Dialog
            screen.hideGameFinishAnimation();
        } else if (GameInfo.levelType == LevelType.test) {
            // Test levels return to the previous screen; when that is the home screen it opens the
            // upgrade view for the plane, or for the drone when tryDrone is set.
            Class lastScreen = ((GalaxyAttackGame) GalaxyAttackGame.instance).getLastScreen();
            if (HomeScreen.class.isAssignableFrom(lastScreen)) {
                if (GameInfo.tryDrone < 0) {
                    HomeScreen.initParam = HomeScreen.InitParam.upgrade(0, playerPlane.getType());
                } else {
                    HomeScreen.initParam = HomeScreen.InitParam.upgrade(1, GameInfo.tryDrone);
                }
            }
            screen.end(lastScreen);
        } else if (GameInfo.levelType == LevelType.daily) {
            // 展示结算窗口
            screen.showDialog("cocos/dialogs/finishDialogV2.json", FinishDialogV2.class);
            screen.hideGameFinishAnimation();
            screen.pauseBg();
        }
    }

    /**
     * The old plane's stats are read before initPlayerPlane replaces it. The revive count is
     * bumped, any pending bonus is applied, and a daily deadPause is lifted.
     */
    public void revive(int reviveType, boolean reviveKeepPosition) {
        PlayerPlane playerPlane = getPlayerPlane();
        int crashReason = playerPlane.getCrashReason();
        int type = playerPlane.getType();
        int level = playerPlane.getLevel();
        int exp = playerPlane.getCurrentMaxLevel();

        GameInfo.reviveTimes += 1;
        initPlayerPlane(type, level, reviveKeepPosition);
        initPlaneBonusProp();
        int levelTime = (int) gameTime;
        DDNAManager.getInstance().onPlayerRevived(GameInfo.startId, GameInfo.isFirstPlay, GameInfo.wave, levelTime,
                type, level, exp, crashReason, reviveType);
        if (gamePanelState == GamePanelState.deadPause) {
            deadResume();
        }
    }

    /**
     * The id is cleared before use so it applies once. 3 maps to bomb, 4 to shield, 6 to LevelUp
     * and 7 to LevelMax; other ids do nothing. Each effect runs 0.5 s later on this group's
     * actions.
     */
    public void initPlaneBonusProp() {
        int propBonusId = this.propBonusId;
        this.propBonusId = -1;

        if (propBonusId == -1) {
            return;
        }
        StrengthType strengthType = null;
        PropState propState = null;
        switch (propBonusId) {
            case 3:
                propState = PropState.bomb;
                break;
            case 4:
                propState = PropState.shield;
                break;
            case 6:
                strengthType = StrengthType.LevelUp;
                break;
            case 7:
                strengthType = StrengthType.LevelMax;
                break;
        }

        if (strengthType == StrengthType.LevelUp || strengthType == StrengthType.LevelMax) {
            final StrengthProp strengthProp = StrengthProp.getInstance(strengthType);
            // playerPlane is read when the delay fires, so the prop hits whichever plane is
            // current then.
            runDelay(0.5f, () -> strengthProp.doCollisionNoRecord(playerPlane));
        } else if (propState == PropState.bomb) {
            runDelay(0.5f, this::useBonusBomb);
        } else if (propState == PropState.shield) {
            runDelay(0.5f, this::useBonusShield);
        }
    }

    /**
     * Also stops slow motion, subject to the guide check in removeSlowActAction.
     */
    private void useBonusBomb() {
        Log.log("PropButtonGroup", "boom in " + 1 + "s");
        PlayerSkillBoomManager.boom();
        removeSlowActAction();
    }

    private void useBonusShield() {
        Log.log("PropButtonGroup", "shield keep open in " + 10 + "s");
        getPlayerPlane().startPropsShield();
        removeSlowActAction();
    }

    // may be not at the top of collision stack
    public void removeObject(BaseCollision collision) {
        collision.alive = false;
        objects.removeValue(collision, true);
        collision.remove();
        if (collision instanceof Pool.Poolable) {
            Pools.free(collision);
        }
        if (collision instanceof MobPlane) {
            mobPlanes.removeValue((MobPlane) collision, true);
        }
        if (collision instanceof BossPlane) {
            bossPlanes.removeValue((BossPlane) collision, true);
        }
    }

    // safe if called when collision stack is iterated
    public void removeNextFrame(BaseCollision collision) {
        collision.alive = false;
    }

    public void addPlayerPlane(BasePlane plane) {
        addObject(planeGroup, plane);
    }

    public void addPlayerPlane(PlayerDrone playerDrone) {
        addObject(planeGroup, playerDrone);
    }

    public void addPlayerDrone(NewDroneObject playerDrone) {
        addObject(planeGroup, playerDrone);
    }

    public void addOtherPlayerObjects(BaseCollision collision) {
        addObject(planeGroup, collision);
    }

    /**
     * Records the drop time per prop type in GameInfo before adding the prop; only the LevelUp
     * drop with startId 1999 can trigger the guide.
     */
    public void addProp(StrengthProp prop) {
        switch (prop.strengthType) {
            case Drone: {
                GameInfo.setDroneTime(gameTime);
                break;
            }
            case Plane: {
                GameInfo.setPlaneTime(gameTime);
                break;
            }
            case LevelUp: {
                GameInfo.setUpTime(gameTime);
                break;
            }
            case LevelMax: {
                GameInfo.setMaxTime(gameTime);
                break;
            }
        }
        addObject(propGroup, prop);
        checkShowPropsDroppedDialog(prop, prop.strengthType);
    }

    private void checkShowPropsDroppedDialog(Actor dropProp, StrengthType type) {
        if (type == StrengthType.LevelUp && GameInfo.startId == 1999) {
            mGuideManager.checkShowPropsDroppedGuide(screen, dropProp, type);
        }
    }

    public void addCollectProp(CollectProp collectProp) {
        addObject(propGroup, collectProp);
    }

    public void addExtraDropProp(ExtraDropProp prop) {
        addObject(propGroup, prop);
    }

    public void addEnemyBullet(Bullet enemyBullet) {
        addObject(enemyBulletGroup, enemyBullet);
    }

    /**
     * The listed skin ids go to the additive layer; every other skin goes to the normal bullet
     * group.
     */
    public void addPlayerBullet(Bullet bullet) {
        if(bullet.getSkin() != 28 && bullet.getSkin() != 29 && bullet.getSkin() != 30 && bullet.getSkin() != 31 && bullet.getSkin() != 1){//这几种子弹皮肤使用加法层
            addObject(playerBulletGroup, bullet);
        }else {
            addObject(playerBulletAddGroup, bullet);
        }
    }

    public void addPlayerBulletBelowAddObject(Actor actor){
        playerBulletBelowAddGroup.addActor(actor);
    }

    /**
     * The lane is ignored for the additive skins; other bullets go into lane group "1" to "8".
     */
    public void addPlayerBullet(Bullet bullet, int lane) {
        if(bullet.getSkin() != 28 && bullet.getSkin() != 29 && bullet.getSkin() != 30 && bullet.getSkin() !=31 && bullet.getSkin() != 1){
            Group playerBulletGroup = (Group) this.playerBulletGroup.findActor(lane + "");
            addObject(playerBulletGroup, bullet);
        }else {
            addObject(playerBulletAddGroup, bullet);
        }

    }

    public void addPlayerUnderBullet(Bullet bullet) {
        addObject(playerBulletUnderGroup, bullet);
    }


    public void addVisualUnderObject(Actor actor) {
        visualObjectUnderGroup.addActor(actor);
    }



    public void addAnimation(BaseAnimation animation) {
        animationGroup.addActor(animation);
    }

    public void startEatMaxAnimation(PlaneEatMaxAnimation animation) {
        animationGroup.addActor(animation);
    }
    public void addUiObject(Actor actor) {
        uiGroup.addActor(actor);
    }

    public void addAnimationAdd(BaseAnimation animation) {
        animationAddGroup.addActor(animation);

    }

    public void addHitAnimation(BaseAnimation animation) {
        bulletHitGroup.addActor(animation);

    }

    public void addHitParticleAnimation(BaseParticleAnimation particleAnimation) {
        bulletParticleHitGroup.addActor(particleAnimation);
    }

    public void addUnderActor(Actor underActor) {
        underPlaneGroup.addActor(underActor);
    }

    public void addFireAnimation(BaseAnimation animation) {
        bulletFireGroup.addActor(animation);
    }

    public void addAnimation(BaseParticleAnimation particleAnimation) {
        animationGroup.addActor(particleAnimation);
    }

    public void addMobPlane(BasePlane mobPlane) {
        addObject(mobGroup, mobPlane);
    }

    public void addMobShieldCollide(MobShield mobShield) {
        addObject(mobGroup, mobShield);
    }

    /**
     * Boss parts are registered as separate collidables so each can be hit on its own.
     */
    public void addBoss(BossPlane bossPlane) {
        addObject(bossGroup, bossPlane);
        if (bossPlane instanceof AniBossPlane) {
            for (BossPart bossPart : ((AniBossPlane) bossPlane).getParts()) {
                addObject(bossGroup, bossPart);
            }
        }
    }

    /**
     * Every collidable passes through here: it joins the collision list and is made untouchable so
     * it never takes input from the touch panel beneath the UI.
     */
    private void addObject(Group group, BaseCollision object) {
        objects.add(object);
        group.addActor(object);
        object.setTouchable(Touchable.disabled);
    }

    public PlayerPlane getPlayerPlane() {
        return playerPlane;
    }

    public DelayedRemovalArray<BaseCollision> getObjects() {
        return objects;
    }

    public HashSet<PropState> getPropState() {
        return propState;
    }

    public GameScreen getScreen() {
        return screen;
    }

    public static enum PropState {
        levelUp,
        levelMax,
        heart,
        bomb,
        shield
    }

    /**
     * start, showLogo and gaming run the game; end is the clear animation; success and failure are
     * terminal; pause, guide and deadPause freeze it.
     */
    public enum GamePanelState {
        start, gaming, showLogo, pause, end, success, failure, guide, deadPause
    }

    /**
     * Setting the current state again is a no-op, so stateTime is not reset. Only start, gaming
     * and showLogo change touch input; entering end stops slow motion and shows the finish
     * animation after 3.5 s on daily levels, 2.0 s otherwise.
     */
    public void setGamePanelState(GamePanelState gamePanelState) {
        if (this.gamePanelState == gamePanelState) {
            return;
        }
        this.gamePanelState = gamePanelState;
        stateTime = 0;
        if (gamePanelState == GamePanelState.start) {
            touchPanel.setTouchable(Touchable.disabled);
        }
        if (gamePanelState == GamePanelState.gaming) {
            touchPanel.setTouchable(Touchable.enabled);
        }
        if (gamePanelState == GamePanelState.showLogo) {
            touchPanel.setTouchable(Touchable.enabled);
        }
        if (gamePanelState == GamePanelState.end) {
            // show finish animation
            removeSlowActAction();
            final float DAILY_DELAY_TIME = 3.5F;
            final float DEFAULT_DELAY_TIME = 2.0F;
            float delay = (GameInfo.levelType == LevelType.daily) ? DAILY_DELAY_TIME : DEFAULT_DELAY_TIME;
            screen.showGameFinishAnimation(GameInfo.difficult, delay);
        }
    }

    /**
     * True only if a prepared boss's bean marks it as a real boss; bossPlanes must already be set.
     */
    public boolean hasBoss() {
        for (BossPlane bossPlane : bossPlanes) {
            if (bossPlane.getBossBean().isBoss()) {
                return true;
            }
        }
        return false;
    }

    public void killEnemy(boolean isBoss) {
        if (isBoss) {
            killBoss++;
        } else {
            killMob++;
            waveKillMob++;
        }
    }

    public float getGameTime() {
        return gameTime;
    }

    public int getDeadNum() {
        return deadNum;
    }

    /**
     * Deaths not covered by a heart or VIP revive: 3 deaths with 1 heart and 1 VIP revive give 1.
     */
    public int getSaveDeadNum() {
        return getDeadNum() - propsReviveNum - vipReviveNum;
    }

    public void addDeadNum() {
        deadNum++;
    }

    public void addNonSaveReviveNum() {
        propsReviveNum++;
    }

    public void addVIPSaveNum() {
        vipReviveNum++;
    }

    public int getKillMob() {
        return killMob;
    }

    public int getKillBoss() {
        return killBoss;
    }

    public int getWaveKillMob() {
        return waveKillMob;
    }

    public int getCurrentWaveMobs() {
        return waveMobs;
    }

    public GamePanelState getGamePanelState() {
        return gamePanelState;
    }

    public CollideHandle getCollideHandle() {
        return collideHandle;
    }

    /**
     * Picks uniformly by index, so the current wave must hold at least one mob.
     */
    public MobPlane getRandomMobPlane() {
        return mobPlanes.get(MathUtils.random(mobPlanes.size - 1));
    }

    public TouchPanel getTouchPanel() {
        return touchPanel;
    }

    /**
     * 玩家死亡
     */
    public void onPlayerDead() {
        evolveSkillManager.onPlayerDead();
        gameDroneManager.onPlayerDead();

        final float DELAY_DURATION = (GameInfo.startId == 1999) ? 0.0F : 1.2f;
        ///  每日关卡死亡就暂停游戏
        float deadPauseTime = (GameInfo.levelType == LevelType.daily) ? 0 : DELAY_DURATION;
        if (GameInfo.levelType == LevelType.daily) {
            deadPause();
        }
        deadDelayActor.addAction(delay(deadPauseTime, run(() -> {
            if (endCalled) {
                return;
            }

            if (GameInfo.levelType == LevelType.test) {
                end(false);
            } else if (getPropState().contains(PropState.heart)) {
                //    有心
                getPropState().remove(PropState.heart);
                addNonSaveReviveNum();
                float delayTime = screen.moveHeartPropTo(playerPlane.getX(Align.center), playerPlane.getY(Align.center));
                deadDelayActor.addAction(delay(delayTime, run(() -> {
                    revive(4, false);
                })));
            } else if (Configuration.revive || GameInfo.startId == 1999) { // 新手关卡中复活用的是强制复活
                //   原地复活
                revive(5, true);
            } else {
                // 复活弹窗
                if (canVipRevive()) {
                    AutoReviveDialog.onCountDownFinished = () -> {
                        addVIPSaveNum();
                        revive(8, false);
                    };
                    getScreen().showDialog("cocos/dialogs/autoReviveDialog.json", AutoReviveDialog.class);
                } else if (canShowSaveDialog()) {
                    // The blue dialog appears while under 70% through the level and on the first
                    // or no saved death. Wave index 5 of 10 gives 6/10 = 0.6, so blue; index 6
                    // gives 0.7, so red.
                    if ((GameInfo.wave + 1f) / GameInfo.totalWave < 0.7F && GameScreen.getGamePanel().getSaveDeadNum() <= 1) {
                        getScreen().showDialog("cocos/dialogs/saveDialogBlue.json", SaveDialog.class);
                    } else {
                        getScreen().showDialog("cocos/dialogs/saveDialogRed.json", SaveDialog.class);
                    }
                } else {
                    end(false);
                }
            }
        })));
    }

    // 弹出可关闭dialog复活
    private boolean canVipRevive() {
        int waveCount = GameInfo.wave;
        float waveLimit = VIPManager.getInstance().getBenefitStatus(7);
        boolean isFree = vipReviveNum > 0;
        return !isFree && waveCount < waveLimit;
    }

    /**
     * Daily levels allow one saved death. Elsewhere the allowance is the VIP revive count or 3;
     * because && binds tighter, the second clause adds one extra death only on the final wave of a
     * normal level with a boss and no VIP bonus.
     */
    protected boolean canShowSaveDialog() {
        if (GameInfo.levelType == LevelType.daily) {
            return GameScreen.getGamePanel().getSaveDeadNum() <= 1;
        } else {
            int vipReviveBonus = 0;
            int vipRevivesAllowed = VIPManager.getInstance().getReviveCount();
            if (vipRevivesAllowed > 0) {
                vipReviveBonus = vipRevivesAllowed;
            } else {
                vipRevivesAllowed = DEFALT_REVIVE_COUNT;
            }

            return
                // no vip, or has not used vip dead popup
                    GameScreen.getGamePanel().getSaveDeadNum() <= vipRevivesAllowed

                            // or has just used vip dead popup, and this is the final death
                            // which should always show dialog
                            || GameScreen.getGamePanel().getSaveDeadNum() == vipRevivesAllowed + 1
                            &&
                            hasBoss() && GameInfo.wave == GameInfo.totalWave - 1
                            && GameInfo.levelType == LevelType.normal
                            && vipReviveBonus == 0;
        }
    }

    /**
     * Only a real death records the drop position; the shake happens only if no bosses remain in
     * bossPlanes at call time.
     */
    public void onBossDead(boolean dead, float x, float y) {
        if (!dead) {
            return;
        }

        mLastBossPosition.set(x, y);
        if (bossPlanes.size == 0) {
            screen.startShake();
        }
    }

    public int getDiamondObtained() {
        return mDiamondObtainedCount;
    }

    public int getSkinPiecesIdObtained() {
        return mSkinPiecesIdObtained;
    }

    /**
     * Restores the saved state directly, so stateTime continues where it left off.
     */
    public boolean exitGuideState() {
        if (gamePanelState != GamePanelState.guide) {
            return false;
        }
        gamePanelState = oldGamePanelState;
        return true;
    }
    /**
     * Stack captured when the guide state is entered, logged by pause() if a pause is requested
     * during the guide.
     */
    private Throwable guideThrowable;

    /**
     * Same guards as pause(); it also cancels the touch panel's focus so an ongoing drag stops
     * before the guide takes over.
     */
    public boolean enterGuideState() {
        if (gamePanelState == GamePanelState.end ||
                gamePanelState == GamePanelState.success ||
                gamePanelState == GamePanelState.failure ||
                gamePanelState == GamePanelState.pause ||
                gamePanelState == GamePanelState.guide ||
                gamePanelState == GamePanelState.deadPause) {
            return false;
        }
        if (GalaxyAttackGame.launcherListener.getPendingAction() != PendingAction.none) {
            return false;
        }
        if (screen.getTopDialog() != null) {
            return false;
        }

        getStage().cancelTouchFocus(touchPanel.actor);
        oldGamePanelState = gamePanelState;
        gamePanelState = GamePanelState.guide;
        guideThrowable = new Throwable();
        return true;
    }

    public void setLauncherVisible(boolean visible) {
        screen.setLauncherVisible(visible);
    }

    public void onNavigateToMenu() {
        if (GameInfo.startId == 1999) {
            Configuration.settingData.passLevel(GameInfo.startId, false, false);
        }
        MissionHintManager.getInstance().onGameFinished(false);
        mGuideManager.onExitGameScreen(screen);
    }

    /**
     * 玩家死亡动画结束前调用该回调
     */
    public void onPlayerDeadBeforeAnimation() {
        removeSlowActAction();
    }

    public void addMobShield(Actor actor) {
        mobShieldGroup.addActor(actor);
    }

    /**
     * The action runs on this group, so it is scaled by slow motion and frozen while super.act is
     * skipped in pause, guide and deadPause.
     */
    public Action runDelay(float duration, Runnable runnable) {//延迟动作都绑定在GamePanel上
        DelayAction delayAction = delay(duration, run(runnable));
        addAction(delayAction);
        return delayAction;
    }

    public void addMobAppearAnimation(MobAppearAnimation mobAppearAnimation) {
        mobAppearAnimationGroup.addActor(mobAppearAnimation);
    }

    public void screenStarted() {
        notifyGuideManager();
        mGuideManager.onGameScreenStarted();
    }

    public boolean shouldShowPropsButton() {
        return mGuideManager.shouldShowPropsButton();
    }

    public boolean isStartNoShoot() {
        return mStartNoShoot;
    }

    public boolean isBossHpLocked() {
        return !isPlayerPlaneOrAllyPlaneAlive();
    }

    public boolean shouldShowSlowAction() {
        return gamePanelState != GamePanelState.end;
    }

    /**
     * In end the plane keeps firing until it flies away; gaming and showLogo always fire; every
     * other state stops fire.
     */
    public boolean shouldShooting() {
        if (gamePanelState == GamePanelState.end) {
            return !fliedAway;
        }
        if (gamePanelState == GamePanelState.gaming || gamePanelState == GamePanelState.showLogo) {
            return true;
        }
        return false;
    }

    public void onUserUseBomb() {
        logUserUseItem(IN_GAME_ITEM_BOMB);
    }

    public void onUserUseShield() {
        logUserUseItem(IN_GAME_ITEM_SHIELD);
    }

    /**
     * Logs the item code with the current level id, first-play flag and wave index.
     */
    private void logUserUseItem(int inGameItemShield) {
        DDNAManager.getInstance().onGameItemUsed(GameInfo.startId, GameInfo.isFirstPlay, GameInfo.wave, inGameItemShield);
    }

    public boolean containsBombProps() {
        return propState.contains(PropState.bomb);
    }

    // 删除屏幕上原有的怪和各层物体
    public void onScreenOut() {
        if (mobPlanes != null) {
            for (MobPlane boss : mobPlanes) {
                boss.remove();
            }
            mobPlanes.clear();
        }
        if (bossPlanes != null) {
            for (BossPlane boss : bossPlanes) {
                boss.remove();
            }
            bossPlanes.clear();
        }
        propGroup.clearChildren();
        enemyBulletGroup.clearChildren();
        bulletHitGroup.clearChildren();
        bulletFireGroup.clearChildren();
        planeGroup.clearChildren();
        playerBulletGroup.clearChildren();
        playerBulletAddGroup.clearChildren();
        playerBulletUnderGroup.clearChildren();
        animationGroup.clearChildren();
        animationAddGroup.clearChildren();
        globalMissileWarningLine.clearChildren();
    }

    /**
     * Ally death fails the level after 1 s, cancelling any drag first; the delay runs on this
     * group's actions.
     */
    public void onAllyDead() {
        addAction(Actions.delay(1.0F, Actions.run(() -> {
            getStage().cancelTouchFocus(touchPanel.actor);
            end(false);
        })));
    }

    public AllyPlane getFirstAlly() {
        if (allyPlanes.size <= 0) {
            return null;
        }
        return allyPlanes.get(0);
    }

    public SlowMotionManager getSlowMotionManager() {
        return slowMotionManager;
    }

    public void addBossObject(BaseCollision object) {
        addObject(bossGroup, object);
    }

    /**
     * Spawns a mob from a template at the given point; a null template result adds nothing.
     */
    public void SpawnBossMob(int templateId, float x, float y) {
        MobPlane mobPlane = createEnemyHandle.createTemplateMob(templateId, x, y);
        if (mobPlane == null) {
            return;
        }
        addMobPlane(mobPlane);
    }

    /**
     * Returns the skill overlap info of the first animated real boss, or null when no wave is
     * prepared or none matches.
     */
    public StringBuilder getBossOverlapInfo() {
        if (bossPlanes == null) {
            return null;
        }
        for (BossPlane bossPlane : bossPlanes) {
            if (bossPlane instanceof AniBossPlane && bossPlane.getBossBean().isBoss()) {
                return ((AniBossPlane) bossPlane).getSkillOverlapInfo();
            }
        }
        return null;
    }

    public void addMobShootPrepareAnimation(MobShootPrepareAnimation animation) {
        mobShootPrepareGroup.addActor(animation);
    }

    public void addPlayerObject(BaseCollision object) {
        addObject(planeObjectGroup, object);
    }

    public void onPlayerTypeChanged(int type) {
        evolveSkillManager.onCurrentPlaneChanged(type);
    }

    public EvolveSkillManager getEvolveSkillManager() {
        return evolveSkillManager;
    }

    public GameDroneManager getGameDroneManager() {
        return gameDroneManager;
    }

    public void addVisualObject(Actor actor) {
        animationGroup.addActor(actor);
    }


    public void onPauseDialogShow() {
        mGuideManager.onPauseDialogShow();
    }

    public void onNavigateToResume() {
        mGuideManager.onPauseDialogToResume();
    }

    public int getVIPReviveNum() {
        return vipReviveNum;
    }

    /**
     * Runs the exit bookkeeping, then goes home if the guide has unlocked it, opening the drone
     * upgrade view for drone test levels, or else to the current level screen with its dialog
     * shown.
     */
    public void navigateToMenu() {
        onNavigateToMenu();//设置一些任务数据
        if (GuideManager.getInstance().unlockHomeScreen()) {
            if (GameInfo.levelType == LevelType.test && GameInfo.tryDrone >= 0) {
                HomeScreen.initParam = HomeScreen.InitParam.upgrade(1, GameInfo.tryDrone);
                screen.end(HomeScreen.class);
            } else {
                screen.end(HomeScreen.class);
            }
        } else {
            LevelScreenV2.param = LevelScreenV2.Param.current();
            LevelScreenV2.param.showDialog = true;
            screen.end(LevelScreenV2.class);
        }
    }

    public void onUserClickedMissileProp() {
    }

    public void sendMessage(ZShaderMessage message) {

    }

}
