/*
 * Fires a laser in timed bursts: it stays open for openTime and then closed for closeTime, both
 * read from the bullet's extra string. The starting phase comes from Weapon.getTime(), so guns
 * built together share a phase. checkShoot passes shoot through only while open, so the parent
 * hides the beam during the closed phase.
 */
package com.brivolix.objects.playerObject;

import com.brivolix.objects.baseObject.BaseObject;

/**
 * 间隔一段时间发射激光的激光枪
 *
 */
public class PlayerOpenLaserGun extends PlayerLaserGun{
	private final float openTime;
	private final float closeTime;
	
	private float stateTime;
	private boolean open;

	public PlayerOpenLaserGun(BaseObject plane, int placement, float delay,
			float offsetX, float offsetY, float speedRate, float damageRate,
			int level, boolean through, boolean lighting) {
		super(plane, placement, delay, offsetX, offsetY, speedRate, damageRate,
				level, through, lighting);

		// Extra must hold "open;close", for example "1.5;2" gives 1.5 seconds open and 2 closed.
		// With fewer than two parts the array index throws.
		String[] param = playerBulletBean.getExtra().split("\\;");
		openTime = Float.parseFloat(param[0]);
		closeTime = Float.parseFloat(param[1]);

		// 设置激光的状态信息，激光是隔一段时间停一段时间的
		stateTime = Weapon.getTime() % (closeTime + openTime) ;
		// Example: time 10 with a 3.5 cycle gives 3.0, which is past 1.5, so the gun starts closed
		// with 1.5 elapsed and opens after 0.5.
		if(stateTime > openTime){ // 超出打开的时间范围
			stateTime -= openTime;
			open = false;
		}else{
			open = true;
		}
	}
	
	@Override
	public void checkShoot(float delta, boolean shoot) {
		actState(delta);
		
		super.checkShoot(delta, (open && shoot));
	}
	
	private void actState(float delta){
		stateTime += delta;
		
		// Each switch resets stateTime to zero, so any time beyond the phase end is dropped.
		if(open && stateTime >= openTime){
			open = false;
			stateTime = 0f;
		}else if(!open && stateTime >= closeTime){
			open = true;
			stateTime = 0f;
		}
	}

}
