/*
 * A drone that flies beside the player plane and fires its DroneWeapon. It starts at the plane's x
 * and y -OFFSET_X, then each act step eases it toward a point OFFSET_X to the plane's left or
 * right. end() stops the following, flies it upward and removes it from the panel, and remove()
 * disposes the guns. time accumulates each frame unless noTimeLimit froze it.
 */
package com.brivolix.objects.playerObject;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.brivolix.assets.Assets;
import com.brivolix.assets.CollideAssets;
import com.brivolix.constants.Constant;
import com.brivolix.gameGroup.GamePanel;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.screen.GameScreen;

public class PlayerDrone extends BaseCollision{

	private float BEGIN_TIME=0.2f;
	private float END_TIME=1f;
	private float OFFSET_X=120;
	private Vector2 targetPosition=new Vector2();
	protected boolean begin = true;
	private boolean end;
	private boolean left;
	private DroneWeapon droneWeapon;
	private int type;
	private float time;
	private boolean noTimeLimit;
	private PlayerPlane playerPlane;
	
	public PlayerDrone(PlayerPlane playerPlane,int type,boolean left) {
		super(Assets.instance.game.findRegion("drone" + type),
				Constant.createPolygon(Assets.instance.game.findRegion("drone" + type).getRegionWidth(),
						Assets.instance.game.findRegion("drone" + type).getRegionHeight(),1),
				CollideAssets.playerDrone);
		this.playerPlane=playerPlane;
		this.left=left;
		this.type=type;
		this.droneWeapon = new DroneWeapon(this, type,left);
		setPosition(playerPlane.getX(1), -OFFSET_X, 1);
		// begin is cleared at once, so the weapon is driven from the first act call.
		begin = false;
		time = 0;
	}

	@Override
	public void act(float deltaTime) {
		super.act(deltaTime);
		// After end() the follow stops so it does not fight the upward moveBy action.
		if (!end) {
			if(left)
				targetPosition.set(playerPlane.getX(1) -OFFSET_X,  playerPlane.getY(1));
			else
				targetPosition.set(playerPlane.getX(1) +OFFSET_X,  playerPlane.getY(1));
			float x=getX(1);
			float y=getY(1);
			// Each frame covers deltaTime/BEGIN_TIME of the remaining gap: at deltaTime 0.0167
			// that is about 8% per frame.
			float offsetX = (targetPosition.x - x)*deltaTime/BEGIN_TIME;
			float offsetY =(targetPosition.y - y)*deltaTime/BEGIN_TIME;
			setPosition(x +offsetX, y+offsetY, 1);
		}
		if (!begin ) {
				// Guns fire only in the showLogo or gaming states, and never after end().
				boolean fire = GameScreen.getGamePanel().getGamePanelState() == GamePanel.GamePanelState.showLogo
						|| GameScreen.getGamePanel().getGamePanelState() == GamePanel.GamePanelState.gaming;
				droneWeapon.act(deltaTime,fire&&!end);
		}
		if(!noTimeLimit)
			time+=deltaTime;
	}
	
	public float getTime(){
		return time;
	}

	public void end(){
		end=true;
		this.addAction(
				Actions.sequence(
						Actions.moveBy(0, 1500, END_TIME, Interpolation.swingIn),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								GameScreen.getGamePanel().removeObject(PlayerDrone.this);
							}
						})
						
				)
		);
	}
	
	public boolean isLeft() {
		return left;
	}
	
	@Override
	public boolean remove(){
		// Guns are disposed before the actor leaves the stage.
		droneWeapon.dispose();
		return super.remove();
	}

	public int getType() {
		return type;
	}

	/**
	 * Resets time and stops it from growing in act.
	 */
	public void noTimeLimit() {
		noTimeLimit=true;
		time=0;
	}
	
	public void reStart() {
		time=0;
	}
	
}
