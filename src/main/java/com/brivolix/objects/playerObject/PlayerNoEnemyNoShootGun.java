/*
 * Fires as a normal gun, but each shot is skipped unless findObject sees at least one live object
 * that player bullets can hit whose center lies inside the visible bounds. findObject scans every
 * panel object and stops at the first match.
 */
package com.brivolix.objects.playerObject;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.brivolix.assets.CollideAssets;
import com.brivolix.collisionUtils.CollideType;
import com.brivolix.gameGroup.GamePanel;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.baseObject.BaseObject;
import com.brivolix.screen.GameScreen;

/**
 * 没有敌机就不需要进行攻击了
 *
 */
public class PlayerNoEnemyNoShootGun extends PlayerGun {

	public PlayerNoEnemyNoShootGun(BaseObject plane, int placement, float delay,
			float offsetX, float offsetY, float speedRate, float damageRate) {
		super(plane, placement, delay, offsetX, offsetY, speedRate, damageRate);
	}

	@Override
	protected void shoot() {
		if(findObject()){
			super.shoot();
		}
	}
	
	private boolean findObject(){
		CollideType bulletType = CollideAssets.playerBullet;
		GamePanel gamePanel = GameScreen.getGamePanel();
		Rectangle panel = gamePanel.getVisibleBounds();
		for (BaseCollision target : gamePanel.getObjects()) {
			// Both bit masks must agree: the bullet fears the target's type, and the target's fear
			// includes the bullet type. A center lying exactly on the boundary counts as inside.
			if ((bulletType.getFear() & target.collideType.getType()) != 0 && (bulletType.getType() & target.collideType.getFear()) != 0 &&target.alive) {
				float x = target.getX(Align.center);
				float y = target.getY(Align.center);
				if (x > panel.x + panel.width || x < panel.x || y > panel.y
						+ panel.height || y < panel.y) { // 不在屏幕内，跳过
					continue;
				}
				
				return true;
			}
		}

		return false;
	}

}
