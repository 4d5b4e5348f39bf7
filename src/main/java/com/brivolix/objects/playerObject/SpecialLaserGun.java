/*
 * Keeps one persistent laser bullet in step with its owner plane and deals the laser's damage line
 * by line. The constructor builds a single SpecialLaserBullet whose tier string comes from the
 * weapon level. checkShoot adds that bullet to the game panel the first time firing is allowed,
 * then positions, rotates and stretches it while firing is allowed and hides it otherwise. shoot
 * casts a ray along each pair of neighbouring bones in every bone group; callBack gathers the
 * objects each ray touches into targetObjects, which is then filtered and damaged once per group.
 */
package com.brivolix.objects.playerObject;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.ObjectSet;
import com.esotericsoftware.spine.Bone;
import com.brivolix.assets.CollideAssets;
import com.brivolix.managers.SoundManager;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.baseObject.BaseObject;
import com.brivolix.objects.baseObject.BasePlane;
import com.brivolix.objects.baseObject.LaserCallBack;
import com.brivolix.objects.playerBullet.SpecialLaserBullet;
import com.brivolix.screen.GameScreen;

import java.util.Iterator;

public class SpecialLaserGun extends PlayerGun{

    /**
     * Set on the first allowed checkShoot so the bullet is added to the panel only once, however
     * often firing toggles.
     */
    private boolean initLaser = false;

    /**
     * Hits for the bone group being processed; filled by callBack and cleared at the start of each
     * group, and as a set it counts a plane crossed by several segments of one line only once.
     */
    private ObjectSet<BaseCollision> targetObjects = new ObjectSet<>();

    private SpecialLaserBullet laserBullet;

    public SpecialLaserGun(BaseObject baseObject, int bullet_id, float angle, float offsetX, float offsetY, float speed_multiple, float dmg_multiple, int level, boolean company, boolean whiteHole) {
        super(baseObject, bullet_id, angle, offsetX, offsetY, speed_multiple, dmg_multiple);
        // Damage and speed are the bullet bean's values scaled by this gun's multipliers.
        laserBullet = new SpecialLaserBullet(playerBulletBean.getShape(), levelToLaserLevel(level));
        laserBullet.initBullet(playerBulletBean.getDamage() * dmg_multiple,playerBulletBean.getSpeed() * speed_multiple,angle);
    }

    /**
     * Maps the weapon level to a tier string in steps of three, e.g. level 5 gives "2", 99 gives
     * "max", and 13 and above (other than 99), 0 or negatives fall through to "5".
     */
    private String levelToLaserLevel(int level){
        switch (level) {
            case 99:
                return "max";
            case 1:
            case 2:
            case 3:
                return "1";
            case 4:
            case 5:
            case 6:
                return "2";
            case 7:
            case 8:
            case 9:
                return "3";
            case 10:
            case 11:
            case 12:
                return "4";
            default:
                return "5";
        }
    }

    @Override
    public void checkShoot(float delta, boolean able) {
        // The base checks run first, then the laser is kept in sync with the owner.
        super.checkShoot(delta,able);

        if (able) {

            if (!initLaser){
                GameScreen.getGamePanel().addPlayerBullet(laserBullet);
                initLaser = true;
            }

            if (soundInfo != null) {
                SoundManager.getInstance().onPlaneShoot(soundInfo.planeId, soundInfo.level, soundInfo.soundType);
            }


            laserBullet.setVisible(true);
            // Offsets are percentages of the owner's size, e.g. x 100, width 80, offsetX 50 gives
            // 140.
            float x = baseObject.getX() + baseObject.getWidth() * offsetX / 100;
            float y = baseObject.getY() + baseObject.getHeight() * offsetY / 100;
            laserBullet.setPosition(x,y);
            laserBullet.setRotation(angle);

            Rectangle bounds = GameScreen.getGamePanel().getVisibleBounds();
            // Width plus height is at least the diagonal, so from any point inside the visible
            // area the beam reaches past every edge, e.g. 720 by 1280 gives 2000 against a
            // diagonal of about 1469.
            laserBullet.setWidth(bounds.width + bounds.height); //激光长度是由屏幕尺寸决定的

        }else {
            // Hidden only; the bullet stays in the panel and initLaser stays set.
            laserBullet.setVisible(false);
        }

    }

    @Override
    protected void shoot() {

        Bone[][] bonesArrays = laserBullet.getBones();

        //每组骨骼连成一根激光
        for (int i = 0;i<bonesArrays.length;i++){
            Bone[] array = bonesArrays[i];

            //先清空击中记录
            targetObjects.clear();


            //沿相邻骨骼逐段发射，找到所有的可击中对象
            for (int j = 0;j<array.length - 1 ;j++){
                // A group of n bones yields n minus 1 segments, so a group with fewer than two
                // bones casts nothing and damages nothing.
                Bone bone = array[j];
                float startX = bone.getWorldX();
                float startY = bone.getWorldY();
                Bone bone1 = array[j + 1];
                float endX = bone1.getWorldX();
                float endY = bone1.getWorldY();

                // Hits come back through callBack; the damage loop below relies on them already
                // being in targetObjects.
                GameScreen.getGamePanel().launchLaser(callBack,startX,startY,endX,endY, CollideAssets.playerBullet);
            }

            //以组号 i 统一处理击中后的伤害
            laserBullet.startApplyingLineDamage(i);
            Iterator<BaseCollision> iterator = targetObjects.iterator();
            while (iterator.hasNext()) {
                BaseCollision e = iterator.next();

                // Objects killed earlier in this pass, or before it, take no further hits.
                if (!e.alive)
                    continue;

                if (!(e instanceof BasePlane)) { //只处理飞机目标
                    continue;
                }

                // Collision is applied in both directions: the bullet side first, then the
                // target's own reaction.
                laserBullet.doCollision(e);
                e.doCollision(laserBullet);
            }
            // Closes the per-group damage bracket opened before the loop.
            laserBullet.stopApplyingLineDamage();

        }

    }
    @Override
    public void dispose(){
        super.dispose();
        // The bullet was added to the panel outside the base class, so it is removed here after
        // the base cleanup.
        laserBullet.removeBullet();
    }

    /**
     * Adds every key of the hit map and ignores the collision, hit point and fraction; a null map
     * adds nothing.
     */
    private LaserCallBack callBack = (collision, objectMap, pointX, pointY, fraction) -> {
        if (objectMap != null) {
            Iterator iterator = objectMap.keys().iterator();
            while (iterator.hasNext()) {
                BaseCollision baseCollision = (BaseCollision) iterator.next();
                targetObjects.add(baseCollision);
            }
        }
    };

}
