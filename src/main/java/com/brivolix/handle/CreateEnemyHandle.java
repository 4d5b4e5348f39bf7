/*
 * Builds every wave's enemies for the current stage up front and then hands them out one wave at a
 * time. The constructor reads GameInfo.stageBean and creates one mob list and one boss list per
 * wave, indexed by wave number. nextWave advances GameInfo.wave, picks the matching lists, scales
 * their hp and decides the beg drop for that wave. During play, act drives a single shake of the
 * wave's mobs, checkWavePass reports when the wave is cleared, and createTemplateMob spawns extra
 * mobs copied from stage data. GameInfo.wave, GameInfo.totalWave and GameInfo.begDrop are shared
 * with the rest of the game.
 */
package com.brivolix.handle;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.brivolix.GameInfo;
import com.brivolix.assets.Configuration;
import com.brivolix.gameGroup.DebugGroup;
import com.brivolix.objects.AllyPlane;
import com.brivolix.objects.boss.AniBossPlane;
import com.brivolix.objects.boss.AniFreak1BossPlane;
import com.brivolix.objects.boss.BossPlane;
import com.brivolix.objects.mobObject.AniMobPlane;
import com.brivolix.objects.mobObject.MobPlane;
import com.brivolix.objects.mobObject.MobStone;
import com.brivolix.unityUtils.StageBean;
import com.brivolix.unityUtils.WaveBean;
import com.brivolix.unityUtils.boss.BossBean;
import com.brivolix.unityUtils.mob.MobBean;

public class CreateEnemyHandle {
    //评级等级限制
    private static int[][] loseCondition = new int[][]{
            {1, 2, 3},
            {2, 4, 6},
            {4, 6, 8},
            {7, 10, 13},
            {12, 15, 19},
            {16, 21, 26}};
    /**
     * loseCondition has one row per tier; its three columns are the last level's loss counts a beg
     * drop needs at waves 1, 3 and 5. Tier i here applies to levels below loseLimit[i], and levels
     * of 155 and up fall back to the last tier.
     */
    private static int[] loseLimit = new int[]{5, 15, 35, 65, 105, 155};
    /**
     * After nextWave these lists are the same objects as the entries stored in allMobPlanes and
     * allBossPlanes for that wave.
     */
    private Array<MobPlane> mobPlanes = new Array<>();
    private Array<BossPlane> bossPlanes = new Array<>();
    /**
     * Decides in checkWavePass whether only boss-flagged planes have to die.
     */
    private boolean currentWaveContainBosses = false; //当前波是否包含boss
    private StageBean stageBean;
    /**
     * Holds one entry per stage wave, in wave order, so get(GameInfo.wave) finds that wave's
     * planes.
     */
    private Array<Array<MobPlane>> allMobPlanes = new Array<>(); //所有波的小怪planes
    private Array<Array<BossPlane>> allBossPlanes = new Array<>(); //所有波的元件planes
    /**
     * Reset by each nextWave, so the shake runs at most once per wave.
     */
    private boolean shake; //当前是否抖动已经设置执行
    private WaveBean currentWaveBean; //当前波的波bean
    private final boolean useAniMob;
    private final float hpRatio; // hp factor of every wave while the stage gives no hp table
    private float[] hps; // the stage's hp factor per wave
    private final Array<AllyPlane> allyPlanes = new Array<>(); // the stage data holds no allies, so this stays empty

    public CreateEnemyHandle(boolean useAniMob, float hpRatio) {
        this.useAniMob = useAniMob;
        this.hpRatio = hpRatio;
        // All planes are built here, so GameInfo.stageBean must be set before construction.
        createAllEnemyUnity();
    }

    private void createAllEnemyUnity() {
        stageBean = GameInfo.stageBean;
        for (int i = 0; i < stageBean.getWaveBeans().length; i++) {
            createWaveUnity(stageBean.getWaveBeans()[i]);
        }
    }

    private void createWaveUnity(WaveBean wb) {
        // Both lists are added before the null check, so a null wave still gets an empty entry and
        // the list index keeps matching the wave index.
        Array<MobPlane> mobPlanesU = new Array<>();
        Array<BossPlane> bossPlanesU = new Array<>();
        allMobPlanes.add(mobPlanesU);
        allBossPlanes.add(bossPlanesU);

        if (wb == null) {
            return;
        }
        //创建小怪组
        if (wb.getMobBeans() != null) {
            for (int i = 0; i < wb.getMobBeans().length; i++) {
                MobBean mb = wb.getMobBeans()[i];
                MobPlane mobPlane = createEnemy(mb);
                mobPlane.setAfterAppearDead(mb.isAppearDead());
                mobPlane.setAppearInvincible(mb.isAppearInvincible());
                // Each mob starts horizontally centred and 10000 above the adjusted screen height;
                // the appear action then moves it along its path after its delay.
                mobPlane.setPosition(Configuration.adjustScreenWidth / 2.0f, Configuration.adjustScreenHeight + 10000.0f, 1);
                mobPlane.setAppearAction(mb.getDelay(), mb.getPosition(), mb.getSpeed(), mb.getCycleType());
                mobPlanesU.add(mobPlane);
            }
        }
        //创建元件组
        if (wb.getBossBeans() != null) {
            for (int i = 0; i < wb.getBossBeans().length; i++) {
                // Beans whose skinId plus one equals 21 get AniFreak1BossPlane; every other bean
                // becomes an AniBossPlane.
                if (wb.getBossBeans()[i].getSkinId() + 1 == 21) {
                    bossPlanesU.add(new AniFreak1BossPlane(wb.getBossBeans()[i]));
                } else {
                    bossPlanesU.add(new AniBossPlane(wb.getBossBeans()[i]));
                }
            }
        }
    }

    /**
     * 下一波开始
     */
    public boolean nextWave() {
        // The counter advances first, so the index used below is the new wave. A call after the
        // last wave empties the current lists and returns false.
        GameInfo.wave++;
        // mobPlanes still refers to the previous wave's stored list, so clear() empties that
        // stored entry as well.
        mobPlanes.clear();
        bossPlanes.clear();
        shake = false;
        currentWaveBean = null;
        if (GameInfo.wave >= GameInfo.totalWave) {
            return false;
        }
        // Runs only for a wave inside the stage and sees the new wave number.
        checkBegDrop();
        currentWaveBean = stageBean.getWaveBeans()[GameInfo.wave];
        currentWaveContainBosses = isWaveContainBosses(currentWaveBean);
        shake = false;
        mobPlanes = allMobPlanes.get(GameInfo.wave);
        bossPlanes = allBossPlanes.get(GameInfo.wave);
        // The hp factor is applied when the wave begins, not when the planes are built, so
        // recalculateHP must be called before a wave starts to affect it.
        for (MobPlane mobPlane : mobPlanes) mobPlane.modifyHp(getWaveHpFactor());
        for (BossPlane bossPlane : bossPlanes) bossPlane.modifyHp(getWaveHpFactor());
        return true;
    }

    /**
     * 检查是否包含Boss
     */
    private boolean isWaveContainBosses(WaveBean wb) {
        // A null wave, or one without boss beans, has no boss. Components whose bean is not
        // flagged as boss do not count.
        if (wb == null || wb.getBossBeans() == null) {
            return false;
        }
        BossBean[] bossBeans = wb.getBossBeans();
        for (BossBean bb : bossBeans) {
            if (bb.isBoss()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查是否有乞讨掉落
     */
    private void checkBegDrop() {
        // Only start ids from 1000 to 2000 inclusive take part, and a level the settings already
        // mark as passed never gets a beg drop.
        if (GameInfo.startId < 1000 || GameInfo.startId > 2000) {
            return;
        }
        if (Configuration.settingData.checkPass(GameInfo.startId)) {
            return;
        }
        // Example: startId 1012 gives level 12. The first limit above 12 is 15 at index 1, so the
        // thresholds are {2, 4, 6}.
        int level = GameInfo.startId % 1000;

        //取第一个大于关卡号的限制，超出全部限制时取最后一个
        int lose = loseLimit.length - 1;
        for (int i = 0; i < loseLimit.length; i++) {
            if (level < loseLimit[i]) {
                lose = i;
                break;
            }
        }
        // Publishes the chosen tier to DebugGroup.
        DebugGroup.loseCondition = loseCondition[lose];
        DebugGroup.loseLimit = loseLimit[lose];

        // Uses the one-based wave number. Waves 1, 3 and 5 compare the last level's loss count
        // with columns 0, 1 and 2. When the count reaches the threshold, begDrop gets a random
        // integer from 1 to 15 inclusive. When it falls short, begDrop keeps its previous value,
        // and every other wave sets it to -1.
        switch (GameInfo.wave + 1) {
            case 1:
                if (Configuration.settingData.getLastLevelLoseNum() >= loseCondition[lose][0])
                    GameInfo.begDrop = MathUtils.random(1, 15);
                break;
            case 3:
                if (Configuration.settingData.getLastLevelLoseNum() >= loseCondition[lose][1])
                    GameInfo.begDrop = MathUtils.random(1, 15);
                break;
            case 5:
                if (Configuration.settingData.getLastLevelLoseNum() >= loseCondition[lose][2])
                    GameInfo.begDrop = MathUtils.random(1, 15);
                break;
            default:
                GameInfo.begDrop = -1;
                break;
        }
    }

    /** The stage's hp table replaces the single factor. */
    public void recalculateHP(float[] hps) {
        // The table is indexed by wave; waves past its end get a factor of 1.
        this.hps = hps;
    }

    private float getWaveHpFactor() {
        // Example: hps {1.2, 1.5} gives 1.5 on wave 1 and 1 on wave 3. With no table, every wave
        // uses hpRatio.
        return hps == null ? hpRatio : (GameInfo.wave < hps.length ? hps[GameInfo.wave] : 1f);
    }

    /**
     * A mob summoned by a boss: the stage's first mob of that skin is the template, flying its path
     * shape from (x, y). Null when the stage has no such mob.
     */
    public MobPlane createTemplateMob(int templateId, float x, float y) {
        // Scans the waves in order and uses the first mob bean whose skin equals templateId.
        for (WaveBean wb : stageBean.getWaveBeans()) {
            if (wb == null || wb.getMobBeans() == null) continue;
            for (MobBean mb : wb.getMobBeans()) {
                if (mb.getSkin() != templateId) continue;
                MobPlane mobPlane = createEnemy(mb);
                mobPlane.setAfterAppearDead(mb.isAppearDead());
                mobPlane.setAppearInvincible(mb.isAppearInvincible());
                // The path is cloned, so shifting it leaves the bean's own array untouched. Every
                // x,y pair moves by the offset from the path's first point to (x, y). Example:
                // path {100, 200, 300, 400} with x 50 and y 60 becomes {50, 60, 250, 260}. A
                // trailing unpaired value is not moved.
                float[] path = mb.getPosition().clone();
                for (int i = 0; i + 1 < path.length; i += 2) {
                    path[i] += x - mb.getPosition()[0];
                    path[i + 1] += y - mb.getPosition()[1];
                }
                mobPlane.setPosition(x, y, 1);
                // A delay of zero makes the summoned mob start its path at once.
                mobPlane.setAppearAction(0, path, mb.getSpeed(), mb.getCycleType());
                // Uses the factor of whichever wave is current at the time of the call.
                mobPlane.modifyHp(getWaveHpFactor());
                return mobPlane;
            }
        }
        return null;
    }

    public Array<AllyPlane> getAllyPlanes() {
        return allyPlanes;
    }

    public boolean isStageHasBoss() {
        for (WaveBean wb : stageBean.getWaveBeans()) {
            if (isWaveContainBosses(wb)) return true;
        }
        return false;
    }

    public Array<MobPlane> getMobPlanes() {
        return mobPlanes;
    }

    public Array<BossPlane> getBossPlanes() {
        return bossPlanes;
    }

    //创建敌人
    private MobPlane createEnemy(MobBean mobBean) {
        MobPlane mobPlane;
        // Skins 15 to 20 inclusive become MobStone regardless of useAniMob.
        if (mobBean.getSkin() >= 15 && mobBean.getSkin() <= 20) {
            mobPlane = new MobStone(mobBean);
        } else {
            mobPlane = useAniMob ? new AniMobPlane(mobBean) : new MobPlane(mobBean);
        }
        return mobPlane;
    }

    /**
     * Must be called every frame so the shake starts as soon as the wave's mobs have arrived.
     */
    public void act(float delta) {
        checkShake();
    }

    /**
     * 判断当前波是否通过
     */
    public boolean checkWavePass() {
        //包含boss时，只判断boss是否存活
        if (currentWaveContainBosses) {
            // Only boss-flagged planes must die here; mobs and non-boss components may still be
            // alive.
            for (BossPlane bossPlane : bossPlanes) {
                if (bossPlane.getBossBean().isBoss() && bossPlane.alive) {
                    return false;
                }
            }
            return true;
        }
        //不包含boss时，判断是否全部死亡
        for (MobPlane mobPlane : mobPlanes) {
            if (mobPlane.alive) {
                return false;
            }
        }
        // A wave with no planes at all passes at once.
        for (BossPlane bossPlane : bossPlanes) {
            if (bossPlane.alive) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查小怪是否全部出现，然后开始震动攻击，只执行一次
     */
    private void checkShake() {
        if (shake) {
            return;
        }
        // A mob still in Begin or Appear is still flying in; dead mobs and loop-appearing mobs are
        // ignored. With no mobs, the shake is set on the first call.
        boolean noFlyMob = true;
        for (MobPlane mobPlane : mobPlanes) {
            if (mobPlane.alive && !mobPlane.isLoopAppear()) {
                if (mobPlane.getEnemyState() == MobPlane.EnemyState.Appear ||
                        mobPlane.getEnemyState() == MobPlane.EnemyState.Begin) {
                    noFlyMob = false;
                    break;
                }
            }
        }
        if (noFlyMob) {
            setShake();
        }
    }

    /**
     * 设置小怪抖动
     */
    private void setShake() {
        shake = true;
        for (MobPlane mobPlane : mobPlanes) {
            if (mobPlane.alive && !mobPlane.isLoopAppear()) {
                // Every living non-loop mob gets the same shake time, location and speed from the
                // current wave bean.
                mobPlane.setShakeAction(
                        currentWaveBean.getShakeTime(),
                        currentWaveBean.getShakeLocation(),
                        currentWaveBean.getShakeSpeed()
                );
            }
        }
    }

    /**
     * 返回是否tremble状态
     */
    public boolean isShaking() {
        return shake;
    }
}
