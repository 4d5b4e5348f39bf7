/*
 * A flamethrower gun that is open for 5 seconds and then closed for 15, using one
 * FlamethrowerBullet owned by the gun. Each checkShoot advances that cycle and moves the flame to
 * the owner, and passes to the base shooting logic only while open. shoot adds the flame to the
 * panel on its first call, then launches its polygon so each hit object runs doCollision with it.
 */
package com.brivolix.objects.playerObject;

import com.brivolix.managers.SoundManager;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.baseObject.BaseObject;
import com.brivolix.objects.baseObject.PolygonCallBack;
import com.brivolix.objects.playerBullet.FlamethrowerBullet;
import com.brivolix.screen.GameScreen;

public class PlayerFireGun extends PlayerGun {

	private float CLOSE_TIME=15;
	private float OPEN_TIME=5;
	private boolean open;
	private float stateTime=0;

	private boolean initBullet;

    PolygonCallBack callBack = new PolygonCallBack() {
		@Override
		public void callBack(BaseCollision t) {
            t.doCollision(flamethrowerBullet);
		}
	};
	
  FlamethrowerBullet flamethrowerBullet=new FlamethrowerBullet();
	
	public PlayerFireGun(BaseObject baseObject, int bulletID, float angle, float offsetX, float offsetY,float speedMultiple, float damageMultiple) {
		super(baseObject, bulletID, angle, offsetX, offsetY,speedMultiple,damageMultiple);
		flamethrowerBullet.initBullet(this.playerBulletBean.getDamage()*damageMultiple, 0, angle);
		// The cycle phase comes from the shared Weapon time, so guns created at different moments
		// stay in step. At time 23, 23%20 = 3 gives an open flame with 2 s left; at 12 the result
		// is closed with stateTime 7, so it opens 8 s later.
		stateTime=Weapon.getTime()%(CLOSE_TIME+OPEN_TIME);
		if(stateTime>OPEN_TIME){
			stateTime-=OPEN_TIME;
			open=false;
		}else{
			open=true;
			flamethrowerBullet.open();
		}
	}
	
	@Override
	public void checkShoot(float deltaTime,boolean fire) {
		actState(deltaTime);
        // The flame follows the owner even while closed; the offsets are percentages from the
        // owner's corner, not its centre.
        flamethrowerBullet.setPosition(baseObject.getX() + baseObject.getWidth() * offsetX / 100,
                                       baseObject.getY() + baseObject.getHeight() * offsetY / 100, 1);
		if(!open){
			return ;
		}
		super.checkShoot(deltaTime,fire);
	}

	@Override
	protected void shoot() {
		if(!initBullet){
            GameScreen.getGamePanel().addPlayerUnderBullet(flamethrowerBullet);
			initBullet = true;
		}
        GameScreen.getGamePanel().launchPolygon(callBack, flamethrowerBullet);
	}

	private void actState(float deltaTime) {
		stateTime+=deltaTime;
        // The firing sound is requested every frame while open, and the ignite sound only when the
        // flame reopens.
        if(open && soundInfo != null){
            SoundManager.getInstance().onPlane8Firing(soundInfo.level);
        }
		if(open&&stateTime>=OPEN_TIME){
			open=false;
			stateTime=0;
			flamethrowerBullet.close();
		}else if(!open&&stateTime>=CLOSE_TIME){
            if (soundInfo != null) {
                SoundManager.getInstance().onPlane8Ignite(soundInfo.level);
            }
			open=true;
			stateTime=0;
			flamethrowerBullet.open();
		}
	}
	
	@Override
	public void dispose(){
		super.dispose();
		// The flame is not pooled, so it must be removed from the panel here.
		flamethrowerBullet.removeBullet();
	}
}
