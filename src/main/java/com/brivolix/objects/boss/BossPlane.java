package com.brivolix.objects.boss;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.utils.Align;
import com.brivolix.gameGroup.GamePanel;
import com.brivolix.managers.SoundManager;
import com.brivolix.objects.Bullet;
import com.brivolix.objects.baseObject.BaseEnemyPlane;
import com.brivolix.screen.GameScreen;
import com.brivolix.unityUtils.boss.BossBean;

/**
 * A boss or boss-like element of a wave. It moves along its path (BossMove), casts the skill groups
 * of its time axis (BossSkillManager), drops props (BossDropManager) and goes through its phases:
 * when its hit points fall to a phase ratio the next phase starts and it glides onto that phase's
 * path. It cannot be hurt while off screen, while gliding to a new phase path, or while the player
 * is down.
 */
public abstract class BossPlane extends BaseEnemyPlane {
    private static final float PHASE_MOVE_TIME = 1f;
    private static final float RECOIL_DISTANCE = 6f;
    private static final float RECOIL_BACK_SPEED = 8f;
    final BossBean bossBean;
    protected final BossMove bossMove;
    protected final BossSkillManager skillManager;
    private final BossDropManager dropManager;
    /** 1 in the first phase. */
    private int phase = 1;
    private float recoilMult = 1;
    private float recoilX, recoilY;
    private boolean noRotation;
    private int noMove;

    public BossPlane(TextureRegion textureRegion, Polygon polygon, BossBean bossBean) {
        super(textureRegion, polygon, bossBean.getHp(), 1);
        this.bossBean = bossBean;
        int[] path = bossBean.getPosition();
        if (path != null && path.length >= 2) {
            setPosition(path[0], path[1], Align.center);
        }
        bossMove = new BossMove(this);
        skillManager = new BossSkillManager(this, bossBean.getTimeAxis());
        dropManager = new BossDropManager(bossBean.getDropBeans(), this);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!alive) {
            return;
        }
        if (noMove <= 0) {
            bossMove.actPosition(delta);
        }
        if (!noRotation) {
            bossMove.actRotation(delta);
        }
        bossMove.actSkillAction(delta);
        skillManager.act(delta);
        dropManager.update(delta);
        float back = Math.max(0, 1 - RECOIL_BACK_SPEED * delta);
        recoilX *= back;
        recoilY *= back;
        setOffset(recoilX, recoilY);
    }

    @Override
    public void bloodLoss(float hitPoint) {
        if (GameScreen.getGamePanel().isBossHpLocked() || isInvincibleState()) {
            return;
        }
        super.bloodLoss(hitPoint);
        checkPhase();
    }

    private void checkPhase() {
        float[] phaseHps = bossBean.getPhaseHps();
        while (alive && phaseHps != null && phase - 1 < phaseHps.length && hitPoint <= maxHp * phaseHps[phase - 1]) {
            phase++;
            SoundManager.getInstance().onBossTransform();
            int[][] paths = bossBean.getPhasePositions();
            if (paths != null && phase - 2 < paths.length && paths[phase - 2] != null && paths[phase - 2].length >= 2) {
                bossMove.setToNewPath(paths[phase - 2], bossBean.getMoveType(), PHASE_MOVE_TIME);
            }
        }
    }

    public boolean isInvincibleState() {
        return bossMove.isPhaseMoving() || !inScreen();
    }

    @Override
    protected void dead() {
        if (!alive) {
            return;
        }
        super.dead();
        skillManager.dispose();
        GamePanel panel = GameScreen.getGamePanel();
        panel.removeObject(this);
        panel.killEnemy(bossBean.isBoss());
        panel.onBossDead(true, getX(Align.center), getY(Align.center));
        SoundManager.getInstance().onBossDead();
    }

    /** A path walked once takes an element out of the battle; a boss stays on its last point. */
    public void onPathFinished() {
        if (alive && !bossBean.isBoss()) {
            alive = false;
            skillManager.dispose();
            GameScreen.getGamePanel().removeObject(this);
        }
    }

    /** Scales the hit points and makes them the new maximum. */
    public void modifyHp(float hpFactor) {
        hitPoint *= hpFactor;
        setMaxHp(hitPoint);
    }

    public void setRecoilMult(float recoilMult) {
        this.recoilMult = recoilMult;
    }

    /** Pushes the drawn boss a little along the direction, springing back over a few frames. */
    public void bossRecoil(float directionX, float directionY) {
        recoilX += directionX * recoilMult * RECOIL_DISTANCE;
        recoilY += directionY * recoilMult * RECOIL_DISTANCE;
    }

    /** The launcher fired: the boss shows the shot on it. */
    public abstract void shootAni(int launcherId, boolean selfDestroy);

    /** The launcher's gun angle: the boss's heading plus the launcher's turn. */
    @Override
    public float getLauncherAngle(int launcherId) {
        return rotation + skillManager.getLauncherTurn(launcherId);
    }

    @Override
    public int getShooterType() {
        return bossBean.isBoss() ? Bullet.SHOOTER_TYPE_BOSS : Bullet.SHOOTER_TYPE_MINI_BOSS;
    }

    public BossBean getBossBean() {
        return bossBean;
    }

    public BossMove getBossMove() {
        return bossMove;
    }

    public BossSkillManager getSkillManager() {
        return skillManager;
    }

    public int getPhase() {
        return phase;
    }

    public void setNoRotation(boolean noRotation) {
        this.noRotation = noRotation;
    }

    /** Counts holds on the path movement; each hold (+1) must be released (-1). */
    public void addNoMove(int count) {
        noMove += count;
    }
}
