/*
 * Drives a wave's global missiles. Each GlobalMissileBean gets a launcher that waits its start
 * time, then fires the missiles of its group in order, repeating the group, with a random pause
 * between missiles. Each fired missile goes to a pooled PendingMissileController. The controller
 * shows a warning line at the missile's x, waits a time based on missile speed, and then adds an
 * enemy bullet above the visible area. Everything advances only through update, which must be
 * called each frame with the elapsed time. nextWavePrepare stops and frees the current launchers,
 * and nextWaveBegin starts the next wave's.
 */
package com.brivolix.handle;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.brivolix.animations.GlobalMissileWarningLine;
import com.brivolix.assets.Assets;
import com.brivolix.gameGroup.GamePanel;
import com.brivolix.objects.EnemyBullet.EnemyBullet;
import com.brivolix.unityUtils.GlobalMissileBean;
import com.brivolix.unityUtils.MissileGroup;

import java.util.Iterator;

public class GlobalMissilesHandle {
    private final GamePanel mGamePanel;
    private final Pool<EnemyBullet> mBulletPool;
    private final Pool<GlobalMissileWarningLine> mWarningPool;

    private final Array<GlobalMissileLauncher> mLaunchers;

    private final Pool<PendingMissileController> mControllerPool;

    public GlobalMissilesHandle(GamePanel gamePanel) {
        mGamePanel = gamePanel;
        mBulletPool = Pools.get(EnemyBullet.class);
        mWarningPool = Pools.get(GlobalMissileWarningLine.class);
        // Unordered array with initial capacity 4. Launchers stay in it, finished or not, until
        // nextWavePrepare.
        mLaunchers = new Array<>(false, 4);
        // Controllers are recycled through this pool. Freeing one calls its reset, which removes
        // any warning line still shown.
        mControllerPool = new Pool<PendingMissileController>() {
            @Override
            protected PendingMissileController newObject() {
                return new PendingMissileController();
            }
        };
    }

    public void update(float offset) {
        for (GlobalMissileLauncher launcher : mLaunchers) {
            launcher.update(offset);
        }
    }

    /**
     * 停止发射所有导弹并清除数据
     */
    public void nextWavePrepare() {
        // stop returns every pending controller to the pool, so warnings of missiles not yet shot
        // disappear.
        for (GlobalMissileLauncher launcher : mLaunchers) {
            launcher.stop();
        }
        mLaunchers.clear();
    }

    /**
     * 下一波开始 开始发射导弹
     *
     * @param beans 导弹数据
     */
    public void nextWaveBegin(GlobalMissileBean[] beans) {
        // A wave without missile data leaves the handle idle.
        if (beans == null) {
            return;
        }
        for (GlobalMissileBean bean : beans) {
            GlobalMissileLauncher launcher = new GlobalMissileLauncher(bean);
            // start only arms the start delay; nothing fires before the next update.
            launcher.start();
            mLaunchers.add(launcher);
        }
    }

    /**
     * 导弹发射控制器 从导弹落点出现警告线 延迟一段时间后开始并完成发射子弹
     */
    class PendingMissileController implements Pool.Poolable {
        /**
         * With zero, the bullet is shot on the first update after the warning ends, as long as
         * that update's offset is positive.
         */
        private static final float SHOOT_WAITING_TIME = 0;
        private static final int STATE_WARNING = 0; //警告线状态
        private static final int STATE_WAITING = 1; //等待发射导弹状态
        private static final int STATE_FINISHED = 2; //已完成状态

        /**
         * Starts as finished so a newly created controller passes the check in start.
         */
        private int mState = STATE_FINISHED;
        private float mStateTime;
        private float mWarningTime;
        private MissileGroup.Missile mMissile;
        private GlobalMissileWarningLine mWarning;

        private void start(MissileGroup.Missile missile) {
            // A controller may only start again after it has finished or been reset by the pool.
            if (mState != STATE_FINISHED) {
                throw new IllegalStateException();
            }
            mWarning = mWarningPool.obtain();
            mWarning.resetAnimation();
            mState = STATE_WARNING;
            mGamePanel.addGlobalMissileWarningLine(mWarning);
            mWarning.setPosition(missile.getXPosition(), -mGamePanel.getY());

            // The timer restarts here. The warning time computed next shrinks with speed: speed
            // 600 gives 3 time units, speed 1800 gives 1.
            mStateTime = 0;
            // 警告时间随导弹速度缩短
            mWarningTime = 1800.0F / missile.getSpeed();
            mMissile = missile;
        }

        private void update(float offset) {
            // Time accumulates within a state and is reset at each transition.
            mStateTime += offset;
            switch (mState) {
                case STATE_WARNING:
                    // The comparison is strict, so the state changes on the first update whose
                    // accumulated time exceeds the warning time.
                    if (mStateTime > mWarningTime) {
                        mState = STATE_WAITING;
                        mWarning.remove();
                        mWarning = null;
                        mStateTime = 0;
                    }
                    break;
                case STATE_WAITING:
                    if (mStateTime > SHOOT_WAITING_TIME) {
                        mState = STATE_FINISHED;
                        mStateTime = 0;
                        // State is set to finished before shooting, so the launcher frees this
                        // controller in the same update loop.
                        shootBullet(mMissile);
                    }
                    break;
                case STATE_FINISHED:
                    break;
                default:
                    break;
            }
        }

        /**
         * 发射导弹子弹
         *
         * @param missile 导弹数据
         */
        private void shootBullet(MissileGroup.Missile missile) {
            EnemyBullet b = mBulletPool.obtain();
            // The bullet takes the missile's speed and a fixed direction of -90.
            b.initBullet(1, missile.getSpeed(), -90);
            b.setShooterType(5);
            b.initRegion(Assets.instance.game.findRegion("bullet20000"), 20000);
            Rectangle view = mGamePanel.getVisibleBounds();
            // 子弹从可见区域上边界外100处出现
            float offsetReal = view.y + view.height + 100;
            b.setPosition(missile.getXPosition(), offsetReal, Align.center);
            //发射子弹
            b.initEnemyBullet(0, 0, 0, Float.MAX_VALUE, EnemyBullet.State.none,
                    0, 0);
            mGamePanel.addEnemyBullet(b);
        }

        private boolean isFinished() {
            return mState == STATE_FINISHED;
        }

        @Override
        public void reset() {
            // Removes a warning line still on screen when the controller is freed before its
            // warning ends.
            if (mWarning != null) {
                mWarning.remove();
                mWarning = null;
            }
            mMissile = null;
            mState = STATE_FINISHED;
        }
    }

    /**
     * 导弹发射器 每个控制一组导弹
     */
    private class GlobalMissileLauncher {
        private static final int STATE_NOT_STARTED = 0;
        private static final int STATE_START_DELAY = 1;
        private static final int STATE_FIRING = 2;
        private static final int STATE_WAITING_FIRE = 3;
        private static final int STATE_FINISHED = 4;

        private final GlobalMissileBean mBean;
        private int mState;
        private float mStartDelay;
        private float mNextMissileTime;
        private float mNextMissileInterval;
        private int mMissileId;
        private int mRepeatTimes;
        private final Array<PendingMissileController> mControllers;
        private final MissileGroup.Missile[] mMissiles;

        GlobalMissileLauncher(GlobalMissileBean bean) {
            mBean = bean;
            // The missile array is read once here; startFiring checks the group again for
            // emptiness.
            mMissiles = mBean.getMissileGroup().getMissiles();
            mControllers = new Array<>(false, 8);
            mState = STATE_NOT_STARTED;
        }

        private void stop() {
            for (PendingMissileController controller : mControllers) {
                mControllerPool.free(controller);
            }
            mControllers.clear();
            mState = STATE_FINISHED;
        }

        private void start() {
            mStartDelay = 0;
            mState = STATE_START_DELAY;
        }

        private void update(float offset) {
            // 更新已有控制器 发射导弹
            Iterator<PendingMissileController> iterator = mControllers.iterator();
            // Existing controllers advance before the launcher state. A controller added by
            // nextMissile in this call therefore first moves on the next update.
            while (iterator.hasNext()) {
                PendingMissileController controller = iterator.next();
                controller.update(offset);
                if (controller.isFinished()) {
                    mControllerPool.free(controller);
                    // The libGDX Array iterator supports remove, so finished controllers are
                    // dropped while iterating.
                    iterator.remove();
                }
            }
            // 发射器状态更新
            switch (mState) {
                case STATE_NOT_STARTED:
                    break;
                case STATE_START_DELAY:
                    mStartDelay += offset;
                    // A start time of zero or less fires the first missile on the first update.
                    if (mStartDelay >= mBean.getStartTime()) {
                        startFiring();
                    }
                    break;
                case STATE_FIRING:
                    mNextMissileTime += offset;
                    // At most one missile fires per update. Time beyond the interval is dropped,
                    // because nextMissile resets the counter to 0.
                    if (mNextMissileTime >= mNextMissileInterval) {
                        nextMissile();
                    }
                    break;
                case STATE_WAITING_FIRE:
                    // Finishes only after every pending warning has shot its bullet.
                    if (mControllers.size == 0) {
                        mState = STATE_FINISHED;
                    }
                    break;
                case STATE_FINISHED:
                    break;
                default:
                    break;
            }
        }

        /**
         * 开始发射
         */
        private void startFiring() {
            if (mBean.getMissileGroup().getMissiles().length == 0) {
                mState = STATE_FINISHED;
                return;
            }
            mState = STATE_FIRING;
            // Set to -1 so the call to nextMissile below moves to index 0 and fires the first
            // missile immediately.
            mMissileId = -1;
            mRepeatTimes = 0;
            nextMissile();
        }

        /**
         * 发射新导弹
         */
        private void nextMissile() {
            // Example: 3 missiles with loopCount 2 fire indices 0, 1, 2, 0, 1, 2. The seventh call
            // reaches index 3 with mRepeatTimes 2 and stops. A loopCount of 0 or 1 fires the group
            // once.
            mMissileId++;
            if (mMissileId >= mMissiles.length) {
                mRepeatTimes++;
                if (mRepeatTimes >= mBean.getLoopCount()) {
                    mState = STATE_WAITING_FIRE;
                    return;
                } else {
                    mMissileId = 0;
                }
            }
            shootBullet(mMissiles[mMissileId]);

            mNextMissileTime = 0;
            // A new random float between the group's interval bounds is drawn for each missile.
            mNextMissileInterval = MathUtils.random(mBean.getMissileGroup().getIntervalBegin(),
                    mBean.getMissileGroup().getIntervalEnd());
        }

        /**
         * 发射子弹
         *
         * @param missile 导弹数据
         */
        private void shootBullet(MissileGroup.Missile missile) {
            // Pooled controllers come back reset to finished and fresh ones start that way, so
            // start accepts them.
            PendingMissileController controller = mControllerPool.obtain();
            controller.start(missile);
            mControllers.add(controller);
        }
    }
}
