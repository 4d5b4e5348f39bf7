/*
 * Builds and runs the set of guns that one player plane fires. The constructor derives a skin and
 * ship-bonus damage factor and looks up the plane's weapon bean by a packed key. init then folds
 * in upgrade power, evolve and VIP multipliers. It creates one gun per bean slot, choosing the gun
 * class from that slot's bullet_type, sorts the guns, and passes any type 99 slot's data to the
 * white-hole gun. act advances a static clock shared by every Weapon and calls checkShoot on each
 * gun in sorted order. resetTime restarts that clock and marks the weapon as new until the next
 * act.
 */
package com.brivolix.objects.playerObject;

import com.badlogic.gdx.utils.Array;
import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.loader.beans.PlayerWeaponBean;
import com.brivolix.loader.beans.ShipBonusBean;
import com.brivolix.loader.beans.SpaceshipUpgradeBean;
import com.brivolix.managers.PlaneEvolveManager;
import com.brivolix.managers.VIPManager;
import com.brivolix.objects.baseObject.BaseObject;

import java.util.Comparator;
import java.util.Iterator;

public class Weapon {

    /**
     * Value of time before the latest act call, so time minus lastTime is the last frame's delta.
     */
    private static float lastTime;
    /**
     * True after resetTime (and initially) until the first act call.
     */
    private static boolean newWeapon = true;
    /**
     * Sum of every delta passed to act since the last resetTime.
     */
    private static float time;

    /**
     * Held in the order set by the sort in init, which is also the order act fires them.
     */
    private Array<PlayerGun> guns = new Array<PlayerGun>();
    BaseObject baseObject;
    protected int planeId;
    protected int level;
    /**
     * Starts as the skin factor and then also absorbs the ship dps bonus; init multiplies damage
     * by it.
     */
    protected float dmgMulBySkin; //飞机皮肤带的强度加成
    protected int skinId;
    private int subType;
    private PlayerWeaponBean playerWeaponBean;

    /**
     * dmgMulBySkin and playerWeaponBean must both be set before init runs, since init reads both.
     */
    public Weapon(BaseObject baseObject, int planeId, int level, int subType ,int skinId) {
        this.baseObject = baseObject;
        this.planeId = planeId;
        this.level = level;
        this.skinId = skinId;

        // Skin key example: planeId 3, skinId 2 gives type 1032, and with skin level 4 the key is
        // 103204.
        if (skinId != 1) {
            //皮肤id默认是1
            int type = planeId * 10 + 1000 + skinId;
            int key = type * 100 + Configuration.settingData.getPlaneSkinLevel(planeId, skinId);
            dmgMulBySkin = Assets.instance.skinUpgradeBeans.get(key).getStronger();
        } else {
            // The default skin gives a neutral factor before any ship bonus is added.
            dmgMulBySkin = 1.0f;
        }

        //飞机dps加成，只取第一条匹配的记录
        if (GameInfo.shipBonus != null) {
            // dpsUp is a percentage, so 20 adds 0.2 to the factor.
            Iterator iterator = GameInfo.shipBonus.iterator();
            while (iterator.hasNext()) {
                ShipBonusBean shipBonusBean = (ShipBonusBean) iterator.next();
                if (shipBonusBean.getPlaneId() == planeId) {
                    dmgMulBySkin += shipBonusBean.getDpsUp() / 100f;
                    break;
                }
            }
        }

        // Packs subType, planeId, skinId and level, e.g. subType 1, planeId 3, skinId 2, level 5
        // gives 103205; the fields stay separate only while level is under 100, skinId under 10
        // and planeId under 100.
        int key = ((subType * 100 + planeId) * 10 + this.skinId) * 100 + level;
        playerWeaponBean = Assets.instance.playerWeaponBeans.get(key);
        init();
    }

    private void init() {
        // Every branch below assigns planePower, so -1 never reaches the key.
        int planePower = -1;

        // Get the atk power
        int pPlayerLevel = Configuration.settingData.getPlaneBulletLevel(planeId);
        // A trial plane uses the trial power when one was set (not -1).
        if (GameInfo.tryPlaneId == planeId && GameInfo.tryPower != -1) {//试用其他飞行器
            planePower = GameInfo.tryPower;
        } else if (GameInfo.getAdvertisePlane() == planeId) {
            if (!Configuration.settingData.checkPlaneOwned(planeId)) {
                // An advertised plane the player doesn't own uses the most advanced power rather
                // than its own saved level.
                planePower = GameInfo.currentMostAdvancedPower;
            } else planePower = pPlayerLevel;
        } else {
            planePower = pPlayerLevel;
        }
        // Upgrade key example: planeId 3 at power 7 gives 3207.
        int a = planeId * 1000 + 200 + planePower;
        SpaceshipUpgradeBean upgradeBean = Assets.instance.spaceshipUpgradeBeans.get(a);
        float planeStronger = PlaneEvolveManager.getInstance().getPowerModifier(planeId);
        // A negative evolve modifier means none applies, so the upgrade bean's strength is used
        // instead.
        if (planeStronger < 0) {
            planeStronger = upgradeBean.getStronger();
        }
        //VIP属性
        float powerMultiplier = VIPManager.getInstance().getDamageMultiplier();
        // Example: strength 1.5, skin factor 1.2 and VIP 1.1 give about 1.98, which scales every
        // slot's damage multiplier.
        float damageUP = planeStronger * dmgMulBySkin * powerMultiplier;

        System.out.println("damageUP----------->" + damageUP);
        System.out.println("type+level+subType:  " + planeId + ' ' + level + ' ' + subType);

        int[] soundIds = playerWeaponBean.getSoundIds();
        PlayerWhiteHoleGun whiteHoleGun = null;
        // Index of the type 99 slot, or -1 when absent; if several slots have type 99, the last
        // one is kept.
        int missileIndex = -1;
        // The slot count comes from speed_multiple, so the attack id, angle, location and damage
        // arrays need at least that many entries.
        for (int i = 0; i < playerWeaponBean.getSpeed_multiple().length; i++) {
            PlayerGun gun = null;
            // Each gun gets angle plus 90; location packs offsetX in its hundreds and offsetY in
            // its last two digits, so with integer values 2530 gives 25 and 30.
            if (Assets.instance.playerBulletBeans.get(playerWeaponBean.getAttack_id_group()[i]).getBullet_type() == 6) {
                gun = new PlayerLaserGun(baseObject, playerWeaponBean.getAttack_id_group()[i], playerWeaponBean.getAngle()[i] + 90,
                        playerWeaponBean.getLocation()[i] / 100, playerWeaponBean.getLocation()[i] % 100, playerWeaponBean.getSpeed_multiple()[i], playerWeaponBean.getDmg_multiple()[i] * damageUP, level, false, false);
            } else if (Assets.instance.playerBulletBeans.get(playerWeaponBean.getAttack_id_group()[i]).getBullet_type() == 27) {
                gun = new PlayerOpenLaserGun(baseObject, playerWeaponBean.getAttack_id_group()[i],
                        playerWeaponBean.getAngle()[i] + 90, playerWeaponBean.getLocation()[i] / 100, playerWeaponBean.getLocation()[i] % 100, playerWeaponBean.getSpeed_multiple()[i], playerWeaponBean.getDmg_multiple()[i] * damageUP, level, false, false);
            } else if (Assets.instance.playerBulletBeans.get(playerWeaponBean.getAttack_id_group()[i]).getBullet_type() == 9) {
                gun = new PlayerNoEnemyNoShootGun(baseObject, playerWeaponBean.getAttack_id_group()[i], playerWeaponBean.getAngle()[i] + 90,
                        playerWeaponBean.getLocation()[i] / 100, playerWeaponBean.getLocation()[i] % 100, playerWeaponBean.getSpeed_multiple()[i], playerWeaponBean.getDmg_multiple()[i] * damageUP);
            } else if (Assets.instance.playerBulletBeans.get(playerWeaponBean.getAttack_id_group()[i]).getBullet_type() == 14) {
                gun = new PlayerFireGun(baseObject, playerWeaponBean.getAttack_id_group()[i],
                        playerWeaponBean.getAngle()[i] + 90, playerWeaponBean.getLocation()[i] / 100, playerWeaponBean.getLocation()[i] % 100, playerWeaponBean.getSpeed_multiple()[i], playerWeaponBean.getDmg_multiple()[i] * damageUP);
            } else if (Assets.instance.playerBulletBeans.get(playerWeaponBean.getAttack_id_group()[i]).getBullet_type() == 16) {
                // Same class as type 6 but with the first flag set; type 17 sets the second flag
                // instead.
                gun = new PlayerLaserGun(baseObject, playerWeaponBean.getAttack_id_group()[i],
                        playerWeaponBean.getAngle()[i] + 90, playerWeaponBean.getLocation()[i] / 100, playerWeaponBean.getLocation()[i] % 100, playerWeaponBean.getSpeed_multiple()[i], playerWeaponBean.getDmg_multiple()[i] * damageUP, level, true, false);
            } else if (Assets.instance.playerBulletBeans.get(playerWeaponBean.getAttack_id_group()[i]).getBullet_type() == 17) {
                gun = new PlayerLaserGun(baseObject, playerWeaponBean.getAttack_id_group()[i],
                        playerWeaponBean.getAngle()[i] + 90, playerWeaponBean.getLocation()[i] / 100, playerWeaponBean.getLocation()[i] % 100, playerWeaponBean.getSpeed_multiple()[i], playerWeaponBean.getDmg_multiple()[i] * damageUP, level, false, true);
            } else if (Assets.instance.playerBulletBeans.get(playerWeaponBean.getAttack_id_group()[i]).getBullet_type() == 19) {
                gun = new PlayerSwitchGun(baseObject, playerWeaponBean.getAttack_id_group()[i],
                        playerWeaponBean.getAngle()[i] + 90, playerWeaponBean.getLocation()[i] / 100, playerWeaponBean.getLocation()[i] % 100, playerWeaponBean.getSpeed_multiple()[i], playerWeaponBean.getDmg_multiple()[i] * damageUP);
            } else if (Assets.instance.playerBulletBeans.get(playerWeaponBean.getAttack_id_group()[i]).getBullet_type() == 21) {
                gun = new PlayerLightGun(baseObject, playerWeaponBean.getAttack_id_group()[i],
                        playerWeaponBean.getAngle()[i] + 90, playerWeaponBean.getLocation()[i] / 100, playerWeaponBean.getLocation()[i] % 100, playerWeaponBean.getSpeed_multiple()[i], playerWeaponBean.getDmg_multiple()[i] * damageUP);
            } else if (Assets.instance.playerBulletBeans.get(playerWeaponBean.getAttack_id_group()[i]).getBullet_type() == 22) {
                gun = new PlayerBlackHoleGun(baseObject, playerWeaponBean.getAttack_id_group()[i],
                        playerWeaponBean.getAngle()[i] + 90, playerWeaponBean.getLocation()[i] / 100, playerWeaponBean.getLocation()[i] % 100, playerWeaponBean.getSpeed_multiple()[i], playerWeaponBean.getDmg_multiple()[i] * damageUP, level);
            } else if (Assets.instance.playerBulletBeans.get(playerWeaponBean.getAttack_id_group()[i]).getBullet_type() == 23) { //白洞枪
                whiteHoleGun = new PlayerWhiteHoleGun(baseObject, playerWeaponBean.getAttack_id_group()[i],
                        playerWeaponBean.getAngle()[i] + 90, playerWeaponBean.getLocation()[i] / 100, playerWeaponBean.getLocation()[i] % 100, playerWeaponBean.getSpeed_multiple()[i], playerWeaponBean.getDmg_multiple()[i] * damageUP, level);
                // Kept separately so it can receive the missile data after the loop, and also
                // added to guns like the rest.
                gun = whiteHoleGun;
            }else if (Assets.instance.playerBulletBeans.get(playerWeaponBean.getAttack_id_group()[i]).getBullet_type() == 24){
                gun = new SpecialLaserGun(baseObject, playerWeaponBean.getAttack_id_group()[i],
                        playerWeaponBean.getAngle()[i] + 90, playerWeaponBean.getLocation()[i] / 100, playerWeaponBean.getLocation()[i] % 100, playerWeaponBean.getSpeed_multiple()[i], playerWeaponBean.getDmg_multiple()[i] * damageUP, level, true, false);

            } else if(Assets.instance.playerBulletBeans.get(playerWeaponBean.getAttack_id_group()[i]).getBullet_type() == 25){  //耙泙枪
                gun = new PlayerRakeGun(baseObject, playerWeaponBean.getAttack_id_group()[i],
                        playerWeaponBean.getAngle()[i] + 90, playerWeaponBean.getLocation()[i] / 100, playerWeaponBean.getLocation()[i] % 100, playerWeaponBean.getSpeed_multiple()[i], playerWeaponBean.getDmg_multiple()[i] * damageUP);
            }else if(Assets.instance.playerBulletBeans.get(playerWeaponBean.getAttack_id_group()[i]).getBullet_type() == 30){  //追踪激光枪 30
                gun = new PlayerTrackingLaserGun(baseObject, playerWeaponBean.getAttack_id_group()[i],
                        playerWeaponBean.getAngle()[i] + 90, playerWeaponBean.getLocation()[i] / 100, playerWeaponBean.getLocation()[i] % 100, playerWeaponBean.getSpeed_multiple()[i], playerWeaponBean.getDmg_multiple()[i] * damageUP);
            }else if(Assets.instance.playerBulletBeans.get(playerWeaponBean.getAttack_id_group()[i]).getBullet_type() == 32){  //旋风枪 32
                gun = new PlayerCycloneGun(baseObject, playerWeaponBean.getAttack_id_group()[i],
                        playerWeaponBean.getAngle()[i] + 90, playerWeaponBean.getLocation()[i] / 100, playerWeaponBean.getLocation()[i] % 100, playerWeaponBean.getSpeed_multiple()[i], playerWeaponBean.getDmg_multiple()[i] * damageUP, level);
            }else if(Assets.instance.playerBulletBeans.get(playerWeaponBean.getAttack_id_group()[i]).getBullet_type() == 34){  //路径枪 34
                gun = new PlayerPathGun(baseObject, playerWeaponBean.getAttack_id_group()[i],
                        playerWeaponBean.getAngle()[i] + 90, playerWeaponBean.getLocation()[i] / 100, playerWeaponBean.getLocation()[i] % 100, playerWeaponBean.getSpeed_multiple()[i], playerWeaponBean.getDmg_multiple()[i] * damageUP);
            }else if(Assets.instance.playerBulletBeans.get(playerWeaponBean.getAttack_id_group()[i]).getBullet_type() == 35) {  //站立蓄力枪
                gun = new PlayerStandChargeGun(baseObject, playerWeaponBean.getAttack_id_group()[i],
                        playerWeaponBean.getAngle()[i] + 90, playerWeaponBean.getLocation()[i] / 100, playerWeaponBean.getLocation()[i] % 100, playerWeaponBean.getSpeed_multiple()[i], playerWeaponBean.getDmg_multiple()[i] * damageUP);
            }else if(Assets.instance.playerBulletBeans.get(playerWeaponBean.getAttack_id_group()[i]).getBullet_type() == 36) {  //火龙枪
                gun = new PlayerFireDragonGun(baseObject, playerWeaponBean.getAttack_id_group()[i],
                        playerWeaponBean.getAngle()[i] + 90, playerWeaponBean.getLocation()[i] / 100, playerWeaponBean.getLocation()[i] % 100, playerWeaponBean.getSpeed_multiple()[i], playerWeaponBean.getDmg_multiple()[i] * damageUP);
            }else if (Assets.instance.playerBulletBeans.get(playerWeaponBean.getAttack_id_group()[i]).getBullet_type() == 37){
                gun = new PlayerFixYLaserGun(baseObject, playerWeaponBean.getAttack_id_group()[i],
                        playerWeaponBean.getAngle()[i] + 90, playerWeaponBean.getLocation()[i] / 100, playerWeaponBean.getLocation()[i] % 100, playerWeaponBean.getSpeed_multiple()[i], playerWeaponBean.getDmg_multiple()[i] * damageUP, level, false, true);
            }else if (Assets.instance.playerBulletBeans.get(playerWeaponBean.getAttack_id_group()[i]).getBullet_type() == 38){
                gun = new PlayerFixYDecorationGun(baseObject, playerWeaponBean.getAttack_id_group()[i],
                        playerWeaponBean.getAngle()[i] + 90, playerWeaponBean.getLocation()[i] / 100, playerWeaponBean.getLocation()[i] % 100, playerWeaponBean.getSpeed_multiple()[i], playerWeaponBean.getDmg_multiple()[i] * damageUP);
            }else if (Assets.instance.playerBulletBeans.get(playerWeaponBean.getAttack_id_group()[i]).getBullet_type() == 39){
                gun = new PlayerFrozenGun(baseObject, playerWeaponBean.getAttack_id_group()[i],
                        playerWeaponBean.getAngle()[i] + 90, playerWeaponBean.getLocation()[i] / 100, playerWeaponBean.getLocation()[i] % 100, playerWeaponBean.getSpeed_multiple()[i], playerWeaponBean.getDmg_multiple()[i] * damageUP);
            }else if (Assets.instance.playerBulletBeans.get(playerWeaponBean.getAttack_id_group()[i]).getBullet_type() == 99){
                // No gun is created here, so this slot is not added to guns; its data only reaches
                // the white-hole gun.
                missileIndex = i;
            }else {
                // Any bullet type not matched above gets a plain PlayerGun.
                gun = new PlayerGun(baseObject, playerWeaponBean.getAttack_id_group()[i], playerWeaponBean.getAngle()[i] + 90,
                        playerWeaponBean.getLocation()[i] / 100, playerWeaponBean.getLocation()[i] % 100, playerWeaponBean.getSpeed_multiple()[i], playerWeaponBean.getDmg_multiple()[i] * damageUP);
            }
            if (gun != null){
                guns.add(gun);
                // Sound ids are optional and may be shorter than the slot list; they are 1-based,
                // so 0 or less means no sound and 3 maps to 2.
                if (soundIds != null && soundIds.length > i) {
                    int soundId = soundIds[i];
                    if (soundId > 0) gun.setSoundGun(planeId, level, soundId - 1);
                }
            }
        }
        // Guns nearer the vertical middle (offsetY 50) come first, e.g. offsetY 50 sorts before 40
        // because the 10 unit gap weighs 2000. At equal distance the gun whose angle is farther
        // from 90 comes first, e.g. 120 before 90 gives -15.
        guns.sort(new Comparator<PlayerGun>() {
            @Override
            public int compare(PlayerGun o1, PlayerGun o2) {
                return ((int) Math.abs(o1.offsetY - 50) - (int) Math.abs(o2.offsetY - 50)) * 200
                        + ((int) Math.abs(o2.angle - 90) - (int) Math.abs(o1.angle - 90)) / 2;
            }
        });
        // Missile data is attached only when the weapon has both a white-hole gun and a type 99
        // slot.
        if(whiteHoleGun!=null&&missileIndex!=-1){
            whiteHoleGun.setMissileInfo(playerWeaponBean.getAttack_id_group()[missileIndex], playerWeaponBean.getSpeed_multiple()[missileIndex], playerWeaponBean.getDmg_multiple()[missileIndex] * damageUP);
        }
    }

    public void act(float delta, boolean able) {
        // Because the clock is static, each Weapon's act call advances it.
        lastTime = time;
        time += delta;

        // noShoot overrides able for every gun, but each gun is still called so it can react to
        // not firing.
        for (PlayerGun gun : guns)
            gun.checkShoot(delta, able && !Configuration.noShoot);
        // Cleared after the first act, so isNewWeapon is true only before any gun has been updated
        // since the reset.
        newWeapon = false;
    }

    public void dispose() {
        for (PlayerGun gun : guns) {
            gun.dispose();
        }
    }

    public static float getTime() {
        return time;
    }

    public static float getLastTime() {
        return lastTime;
    }

    public static boolean isNewWeapon() {
        return newWeapon;
    }

    /**
     * Restarts the shared clock and marks the next act as the first one.
     */
    public static void resetTime() {
        time = 0f;
        lastTime = 0f;
        newWeapon = true;
    }
}
