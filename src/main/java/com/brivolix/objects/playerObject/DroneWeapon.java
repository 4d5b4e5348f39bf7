/*
 * Builds and drives the guns of one drone from a per-type upgrade record. The constructor picks
 * the record keyed by type times 100 plus a level: the maximum upgrade level when this type is the
 * one being tried, otherwise the saved level. init then turns each index of that record's parallel
 * arrays into a gun whose class depends on the bullet type of that index's attack id. act passes
 * each frame's fire flag to every gun, and dispose releases them.
 */
package com.brivolix.objects.playerObject;

import com.badlogic.gdx.utils.Array;
import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.loader.beans.DroneUpgradeBean;
import com.brivolix.objects.baseObject.BaseObject;

public class DroneWeapon {
    
    private static final int[] DEFAULT_GUNS={0};

    private BaseObject baseObject;
    private int type;
    private boolean left;
    private Array<PlayerGun> guns = new Array();
    private DroneUpgradeBean droneWeaponBean;
    /**
     * Factor applied to every gun's damage; it is still 1 when the constructor runs init, so it
     * changes nothing there.
     */
    float updateDamage=1;
    
    public DroneWeapon(BaseObject baseObject, int type, boolean left) {
        this.baseObject = baseObject;
        this.type = type;
        this.left = left;
        if(GameInfo.tryDrone == type){
        	int max = Assets.instance.droneUnlockBeans.get(type).getUpgradeMax();
        	// The key packs type and level: type 3 at level 5 reads record 305, so a level of 100
        	// or more would read another type's record.
        	this.droneWeaponBean=Assets.instance.droneUpgradeBeans.get(type*100 +max);
        }else{
        	int level = Configuration.settingData.getDroneLevel(type);
        	this.droneWeaponBean=Assets.instance.droneUpgradeBeans.get(type*100 +level);
        }
        init();
    }

    private void init(){
        int index=0;
        PlayerGun gun;
        int length = droneWeaponBean.getLocation().length;
        for (index = 0; index < length; index++) {
            // The left drone mirrors the angle around 90: an entry angle of 10 gives 100 on the
            // left and 80 on the right.
            float angle=left?droneWeaponBean.getAngle()[index]+90:90-droneWeaponBean.getAngle()[index];
            if (Assets.instance.playerBulletBeans.get(droneWeaponBean.getAttack_id_group()[index]).getBullet_type() == 6) {
                // offsetX comes from the location divided by 100 and offsetY from its remainder.
                // Bullet types 6 and 27 get a damage multiple of 1 and ignore the record's
                // dmg_multiple; only types 14, 16 and 17 read it.
                gun = new PlayerLaserGun(baseObject, droneWeaponBean.getAttack_id_group()[index], angle, droneWeaponBean.getLocation()[index] / 100, droneWeaponBean.getLocation()[index] % 100, droneWeaponBean.getSpeed_multiple()[index], 1.0f * updateDamage, 1, false, false);
            } else if (Assets.instance.playerBulletBeans.get(droneWeaponBean.getAttack_id_group()[index]).getBullet_type() == 27) {
                gun = new PlayerOpenLaserGun(baseObject, droneWeaponBean.getAttack_id_group()[index], angle, droneWeaponBean.getLocation()[index] / 100, droneWeaponBean.getLocation()[index] % 100, droneWeaponBean.getSpeed_multiple()[index], 1.0f * updateDamage, 1, false, false);
            } else if (Assets.instance.playerBulletBeans.get(droneWeaponBean.getAttack_id_group()[index]).getBullet_type() == 9) {
                gun = new PlayerNoEnemyNoShootGun(baseObject, droneWeaponBean.getAttack_id_group()[index], angle, droneWeaponBean.getLocation()[index] / 100, droneWeaponBean.getLocation()[index] % 100, droneWeaponBean.getSpeed_multiple()[index], 1.0f * updateDamage);
            } else if (Assets.instance.playerBulletBeans.get(droneWeaponBean.getAttack_id_group()[index]).getBullet_type() == 14) {
                gun = new PlayerFireGun(baseObject, droneWeaponBean.getAttack_id_group()[index], angle, droneWeaponBean.getLocation()[index] / 100, droneWeaponBean.getLocation()[index] % 100, droneWeaponBean.getSpeed_multiple()[index], droneWeaponBean.getDmg_multiple()[index] * updateDamage);
            } else if (Assets.instance.playerBulletBeans.get(droneWeaponBean.getAttack_id_group()[index]).getBullet_type() == 16) {
                gun = new PlayerLaserGun(baseObject, droneWeaponBean.getAttack_id_group()[index], angle, droneWeaponBean.getLocation()[index] / 100, droneWeaponBean.getLocation()[index] % 100, droneWeaponBean.getSpeed_multiple()[index], droneWeaponBean.getDmg_multiple()[index] * updateDamage, 1, true, false);
            } else if (Assets.instance.playerBulletBeans.get(droneWeaponBean.getAttack_id_group()[index]).getBullet_type() == 17) {
                // Type 17 skips the left/right mirror and always adds 90 to the entry angle.
                gun = new PlayerLaserGun(baseObject, droneWeaponBean.getAttack_id_group()[index], droneWeaponBean.getAngle()[index] + 90, droneWeaponBean.getLocation()[index] / 100, droneWeaponBean.getLocation()[index] % 100, droneWeaponBean.getSpeed_multiple()[index], droneWeaponBean.getDmg_multiple()[index] * updateDamage, 1, false, true);
            } else if (Assets.instance.playerBulletBeans.get(droneWeaponBean.getAttack_id_group()[index]).getBullet_type() == 21) {
                gun = new PlayerLightGun(baseObject, droneWeaponBean.getAttack_id_group()[index], angle, droneWeaponBean.getLocation()[index] / 100, droneWeaponBean.getLocation()[index] % 100, droneWeaponBean.getSpeed_multiple()[index], 1.0f * updateDamage);
            } else {
                // Any bullet type not matched above gets a plain PlayerGun with damage multiple 1.
                gun = new PlayerGun(baseObject, droneWeaponBean.getAttack_id_group()[index], angle, droneWeaponBean.getLocation()[index] / 100, droneWeaponBean.getLocation()[index] % 100, droneWeaponBean.getSpeed_multiple()[index], 1.0f * updateDamage);
            }
            guns.add(gun);
        }
        // Only the left drone attaches sound, so a left and right pair of the same type plays a
        // single set. Type 2 gives sound id type+1000 to every gun; other types give it only to
        // the gun that getSoundGun picks.
        if (left) {
            int level = droneWeaponBean.getLevel();
            if (type != 2) {
                int index2=getSoundGun(type,level);
                guns.get(index2).setSoundGun(type+1000,level, 0);
            } else {
                for (PlayerGun gun2 : guns) {
                    gun2.setSoundGun(type+1000,level, 0);
                }
            }
        }
    }
    
    /**
     * Every gun is called each frame; Configuration.noShoot only masks the fire flag.
     */
    public void act(float deltaTime,boolean fire) {
        for (PlayerGun gun : guns) {
            gun.checkShoot(deltaTime,fire && !Configuration.noShoot);
        }
    }
    
    public void dispose(){
        for (PlayerGun gun : guns) {
            gun.dispose();
        }
    }
    
    /**
     * Ignores both arguments and returns 0, so the sound goes to the first gun.
     */
    public int getSoundGun(int i,int j){
		return 0;
    }
}
