/*
 * Runs one attack manoeuvre of a MobPlane, chosen by a numeric type when the object is built. Most
 * types queue scene2d action sequences on the plane: fly out, set BackUp, move back to the base
 * position, set StandBy. The track and wandering types instead set a flag, and act, called each
 * frame, then steers the plane directly. Types not listed in the switch queue nothing. info1 and
 * info2 default to -1, which trackAct and case 10 treat as "use the built-in value".
 */
package com.brivolix.objects.mobObject;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Pools;
import com.brivolix.animations.MobTailParticle;
import com.brivolix.constants.Constant;
import com.brivolix.objects.AllyPlane;
import com.brivolix.screen.GameScreen;
import com.brivolix.utils.FlyPathUtils;
import com.brivolix.utils.InterpolationZyb;

public class EnemyAttack {

	private boolean wandering; //是否是飞来飞去
	private boolean track; //是否是追踪
	private boolean continuousTrack; //是否是持续追踪
	private float time = 0;
	private float curAngle = 0;
	private float TRACK_TIME = 4;
	private float enemySpeed = 1;
	private float enemyRotation = 0;//指飞机朝向角度 zero为右
	private float[] wanderingPath;
	private float wanderingPathLength;

	/**
	 * The return-to-base move in every attack here uses this shared duration, so changing it
	 * affects all of them.
	 */
	public static float backTime = 0.9f;

	private MobPlane plane;
	private int type;

	/**
	 * Scales every speed here; the dive and spurt times are divided by it.
	 */
	private float multSpeed;
	private float info1;//新的攻击模式的额外参数
	private float info2;//新的攻击模式的额外参数

	public EnemyAttack(MobPlane plane, int type, float multSpeed){
		this.plane = plane;
		this.type = type;
		this.multSpeed = multSpeed;
		info1 = -1;
		info2 = -1;
		setAttackAction();
	}

	public EnemyAttack(MobPlane plane, int type, float multSpeed, float info1, float info2){
		this.plane = plane;
		this.type = type;
		this.multSpeed = multSpeed;
		this.info1 = info1;
		this.info2 = info2;
		setAttackAction();
	}

	public void setAttackAction(){
		// Resetting the timers lets the same instance start a new attack.
		time = 0;
		curAngle = 0;
		switch (type){
			case 1:
				diveAttack();
				break;
			case 3:
				spurtAttack(false);
				break;
			case 4:
				aimAttack(false, false);
				break;
			case 5:
				trackAttack(false);
				break;
			case 6:
				spurtAttack(true);
				break;
			case 7:
				aimAttack(true, false);
				break;
			case 8:
				trackAttack(true);
				break;
			case 9:
				wanderingAttack();
				Pools.obtain(MobTailParticle.class).setBasePlane(plane);
				break;
			case 10:
			    // Case 10 picks one pause in [info1, info2] only when both are non-negative, and
			    // otherwise uses 0; with 0.5 and 1.5, every track leg is followed by the same
			    // pause, somewhere between 0.5 and 1.5 seconds.
			    float t = 0;
			    if(info1 >= 0 && info2 >= 0){
			        t = MathUtils.random(info1, info2);
                }
				continuousTrackAttack(t);
				break;
			case 11:
				aimAttack(false, true);
				break;
		}
	}

	private void wanderingAttack(){
		plane.setEnemyState(MobPlane.EnemyState.Attack);
		float startX = plane.getX(Align.center);
		float startY = plane.getY(Align.center);

		// The loop runs for i = 2, 4, …, 18 and adds two control points each time, heading toward
		// x=720 on odd rows and x=0 on even rows, one row 200 units lower each time; the array is
		// only used for sizing and is then replaced by the spline.
		wanderingPath = new float[20];
		FloatArray array = new FloatArray();
		array.add(startX);
		array.add(startY);
		for (int i = 2; i < wanderingPath.length; i += 2) {
			if(i % 4 == 0){
				for (int j = 1; j <= 2; j ++){
					// dx and dy are recomputed from the point just added; with a start of
					// (360,1000) and i=2, this gives (675,825) and then (708.75,806.25).
					float y = startY - i / 2 * 200;
					float dx = (array.get(array.size - 2) - 0f)/8;
					float dy = y + (array.get(array.size - 1) - y)/8 * j;
					array.add(0f + dx * j);
					array.add(dy);
				}
			}else {
				for (int j = 1; j <= 2; j ++){
					float y = startY - i / 2 * 200;
					float dx = (array.get(array.size - 2) - 720f)/8;
					float dy = y + (array.get(array.size - 1) - y)/8 * j;
					array.add(720f + dx * j);
					array.add(dy);
				}
			}
		}
		wanderingPath = FlyPathUtils.cubicSplineInterpolation(array.toArray());
		wanderingPathLength = FlyPathUtils.getPathLength(wanderingPath);
		wandering = true;
	}

	private void trackAttack(boolean hasPrepare){
		plane.setEnemyState(MobPlane.EnemyState.Attack);
		if(hasPrepare){
			// Steering starts only when the delayed action fires, 0.7 s after the pre-shield
			// opens.
			float prepareTime = 0.7f;
			plane.openPreShield(prepareTime);
			plane.addAction(Actions.delay(prepareTime, Actions.run(new Runnable() {
				@Override
				public void run() {
					track = true;
				}
			})));
		}else {
			track = true;
		}
	}

	protected void continuousTrackAttack(final float delay){
		plane.setEnemyState(MobPlane.EnemyState.Attack);
		continuousTrack = true;
		continuousTrackStep(delay);
	}

	private void continuousTrackStep(final float delay){
		//aim
		float startX = plane.getX(Align.center);
		float startY = plane.getY(Align.center);
		float endX = GameScreen.getGamePanel().getPlayerPlane().getX(Align.center);
		float endY = GameScreen.getGamePanel().getPlayerPlane().getY(Align.center);

		// The turn is measured relative to the current rotation and wrapped once into [-180,180],
		// so rotateBy takes the shorter direction.
		float angle = MathUtils.atan2(endY - startY, endX - startX) * MathUtils.radiansToDegrees - plane.getRotation();
		if(angle < -180){
			angle += 360;
		}else if(angle > 180){
			angle -= 360;
		}

		//距离
		float dx = startX - endX;
		float dy = startY - endY;
		float distance = (float)Math.sqrt(dx * dx + dy * dy);
		float s = 0.5f;
		float speed = multSpeed * Constant.ENEMY_BASE_SPEED * s;
		float time = distance / speed;

		//根据行为决定追踪的多远
		float ratio = 3.5f / multSpeed;
		ratio *= MathUtils.random(0.8f, 1.2f);

		if(time > ratio){
			endX = startX + (endX - startX) * ratio / time;
			endY = startY + (endY - startY) * ratio / time;
			time = ratio;
		}

		final float t = time;
		// Each leg queues the next one from inside its own sequence, so the aim-and-fly cycle
		// repeats with no end condition here.
		plane.addAction(Actions.sequence(
				Actions.rotateBy(angle, 0.3f),
				Actions.moveToAligned(endX, endY, Align.center, t),
				Actions.delay(delay),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						continuousTrackStep(delay);
					}
				})
		));
	}

	private void diveAttack(){
		plane.setEnemyState(MobPlane.EnemyState.Attack);
		float basePositionX = plane.getBasePositionX();
		float basePositionY = plane.getBasePositionY();
		float startX = plane.getX(Align.center);
		float startY = plane.getY(Align.center);
		float endX = GameScreen.getGamePanel().getPlayerPlane().getX(Align.center);
		float endY = GameScreen.getGamePanel().getPlayerPlane().getY(Align.center);
		float diffX = endX - startX;
		float diffY = startY - endY;
		// Worked example: startY 1100, endY 600 gives diffY 500 and factor 0.7, which the first
		// clamp cuts to 0.583 and the second to 0.167; with endY 200 the second clamp reaches 0.
		float factor = 350 / diffY;
		factor = MathUtils.clamp((startY - 600) / 600 * factor, 0.1f, factor);
		factor = MathUtils.clamp((1 - diffY / 700) * factor, 0, factor);
		// The dive always lasts this long, whatever the distance to the player.
		float time2modY = 600 / multSpeed / Constant.ENEMY_BASE_DIVE_SPEED;
		plane.addAction(Actions.sequence(
				Actions.parallel(
						Actions.moveBy(diffX, 0, time2modY, Interpolation.sine),
						Actions.moveBy(0 , - diffY, time2modY, InterpolationZyb.getDive(factor))
				),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						plane.setEnemyState(MobPlane.EnemyState.BackUp);
					}
				}),
				Actions.moveBy(basePositionX - endX, basePositionY - endY, backTime, Interpolation.sineOut),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						plane.setEnemyState(MobPlane.EnemyState.StandBy);
					}
				})
		));
	}

	private void spurtAttack(boolean hasPrepare){
		plane.setEnemyState(MobPlane.EnemyState.Attack);
		float basePositionX = plane.getBasePositionX();
		float basePositionY = plane.getBasePositionY();
		float startX = plane.getX(Align.center);
		float startY = plane.getY(Align.center);
		float diveDistance = plane.getScreenY() - 0;
		float time = diveDistance / multSpeed / Constant.ENEMY_BASE_DIVE_SPEED / 2;
		float restartY = 1500;
		float preShieldTime = 0.7f;
		if(hasPrepare) {
			plane.openPreShield(preShieldTime);
		}

		// The 0.7 s delay is queued whether or not hasPrepare opened the pre-shield.
		plane.addAction(Actions.sequence(
				Actions.delay(preShieldTime),
				Actions.moveBy(0, - diveDistance, time, Interpolation.sineIn),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						plane.setEnemyState(MobPlane.EnemyState.BackUp);
						// The dive is vertical, so x still equals startX, which is why the return
						// offset uses startX.
						plane.setY(restartY, Align.center);
					}
				}),
				Actions.moveBy(basePositionX - startX, basePositionY - restartY, backTime),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						plane.closeShield();
						plane.setEnemyState(MobPlane.EnemyState.StandBy);
					}
				})
		));
	}


	private void aimAttack(boolean hasPrepare, final boolean toAlly){
		plane.setEnemyState(MobPlane.EnemyState.Attack);
		float basePositionX = plane.getBasePositionX();
		float basePositionY = plane.getBasePositionY();
		float startX = plane.getX(Align.center);
		float startY = plane.getY(Align.center);
		float endX;
		float endY;
		if(toAlly){
			AllyPlane plane = GameScreen.getGamePanel().getFirstAlly();
			// With no ally to aim at, the plane goes straight back to StandBy and nothing is
			// queued.
			if(plane == null){
				this.plane.setEnemyState(MobPlane.EnemyState.StandBy);
				return;
			}else {
				endX = plane.getX(Align.center);
				endY = plane.getY(Align.center);
			}
		}else {
			endX = GameScreen.getGamePanel().getPlayerPlane().getX(Align.center);
			endY = GameScreen.getGamePanel().getPlayerPlane().getY(Align.center);
		}
		float realAngle = MathUtils.atan2(endY - startY, endX - startX) * MathUtils.radiansToDegrees;
		System.out.println(realAngle);
		float angle;
		// atan2 gives degrees in [-180,180], so only (90,180] is shifted: 135 becomes -225.
		if(realAngle > 90 && realAngle < 270){
			angle = realAngle - 360;
		}else {
			angle = realAngle;
		}
		float diveDistance = plane.getScreenY() - 0;
		float time = diveDistance / multSpeed / Constant.ENEMY_BASE_DIVE_SPEED / 2;
		float preShieldTime = 0.7f;
		float restartX = 360;
		float restartY = 1500;
		if(hasPrepare) {
			plane.openPreShield(preShieldTime);
		}
		plane.addAction(Actions.sequence(
				Actions.delay(preShieldTime),
				Actions.rotateTo(angle, 0.3f),
				Actions.moveBy(MathUtils.cosDeg(angle) * 1280, MathUtils.sinDeg(angle) * 1280, time, Interpolation.sineIn),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						plane.setEnemyState(MobPlane.EnemyState.BackUp);
						// The plane re-enters from the fixed point (360,1500), facing -90, and the
						// return offset is taken from there.
						plane.setPosition(restartX, restartY, Align.center);
						plane.setRotation(-90);
					}
				}),
				Actions.moveBy(basePositionX - restartX, basePositionY - restartY, backTime),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						plane.closeShield();
						plane.setEnemyState(MobPlane.EnemyState.StandBy);
					}
				})
		));
	}


	/**
	 * time keeps accumulating for every type, and track takes precedence over wandering.
	 */
	public void act(float delta){
		time += delta;
		if(track){
			trackAct(delta);
		}else if(wandering){
			wanderingAct();
		}
	}

	protected void wanderingAct(){

		float speed = Constant.ENEMY_BASE_SPEED / 1.4f * multSpeed;

		// The position comes from the total elapsed time along the path, not from adding up
		// per-frame steps.
		Vector2 v = FlyPathUtils.getTargetBySpeed(wanderingPath, wanderingPathLength,speed, time, false);
		plane.setX(v.x, Align.center);
		plane.setY(v.y, Align.center);

		// Once the plane leaves below the screen, wandering stops and it flies back to base.
		if(plane.offScreenToDown()){
			plane.setEnemyState(MobPlane.EnemyState.BackUp);
			wandering = false;
			plane.addAction(Actions.sequence(
					Actions.moveBy(plane.getBasePositionX() - plane.getX(Align.center), plane.getBasePositionY() - plane.getY(Align.center), backTime),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							plane.setEnemyState(MobPlane.EnemyState.StandBy);

						}
					})
			));

		}
	}

	protected void trackAct(float delta){
		// curAngle adds up the degrees turned so far; steering continues until that total passes
		// info1 (180 by default), and after that the plane flies straight until it leaves the
		// screen.
		float track_try_time = info1 >= 0 ? info1 : 180;
		if(curAngle <= track_try_time) {
			//aim
			float endX = GameScreen.getGamePanel().getPlayerPlane().getX(Align.center);
			float endY = GameScreen.getGamePanel().getPlayerPlane().getY(Align.center);
			float startX = plane.getX(Align.center);
			float startY = plane.getY(Align.center);

			float aimingAngle = MathUtils.atan2(endY - startY, endX - startX) * MathUtils.radiansToDegrees;
			if (aimingAngle < 0) {
				aimingAngle += 360;
			}
			float currentAngle = plane.getRotation();
			while (currentAngle > 360){
				currentAngle -= 360;
			}
			while (currentAngle < 0){
				currentAngle += 360;
			}
			// The target angle is moved to within 180 degrees of the current rotation, so the turn
			// takes the short side.
			if (aimingAngle - currentAngle >= 180) {
				aimingAngle -= 360;
			} else if(aimingAngle - currentAngle <= -180){
				aimingAngle += 360;
			}

			float ratio = info2 >= 0 ? info2 : 1;
			//每帧最大转角
			float maxTrackSpeed = 90 * delta * ratio;
			// The turn is proportional to the angle difference but capped at 90·delta·ratio; at
			// delta 1/60 and ratio 1, a 120° difference asks for 2° and is cut to 1.5°.
			float remap = MathUtils.clamp((aimingAngle - currentAngle) * delta * ratio, -maxTrackSpeed, maxTrackSpeed);

			curAngle += Math.abs(remap);
			plane.setRotation(currentAngle + remap);
		}else if(!plane.inScreen()){
			//从上面飞入
			plane.setPosition(360, 1500, Align.center);
			plane.setRotation(-90);
			plane.addAction(Actions.sequence(
					Actions.run(new Runnable() {
						@Override
						public void run() {
							plane.setEnemyState(MobPlane.EnemyState.BackUp);

						}
					}),

					Actions.moveBy(plane.getBasePositionX() - plane.getX(Align.center), plane.getBasePositionY() - plane.getY(Align.center), backTime),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							plane.closeShield();
							plane.setEnemyState(MobPlane.EnemyState.StandBy);

						}
					})
			));
			// Clearing track stops act from calling this method again, so the queued return
			// actions then move the plane.
			track = false;
		}

		// The plane moves forward along its rotation on every call, whether it is steering or not.
		plane.setPosition(plane.getX() + multSpeed * Constant.ENEMY_BASE_SPEED * enemySpeed * delta * MathUtils.cos(plane.getRotation() * MathUtils.degreesToRadians),
				plane.getY() + multSpeed * Constant.ENEMY_BASE_SPEED * enemySpeed * delta * MathUtils.sin(plane.getRotation() * MathUtils.degreesToRadians));
	}

	public int getType(){
		return type;
	}
}
