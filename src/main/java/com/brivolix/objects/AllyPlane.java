package com.brivolix.objects;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brivolix.collisionUtils.CollideType;
import com.brivolix.objects.baseObject.BasePlane;
import com.brivolix.screen.GameScreen;

/**
 * A friendly plane the player guards: enemies and their bullets hurt it like the player, some mobs
 * dive at it, and the battle is lost when it dies.
 */
public class AllyPlane extends BasePlane {

	public AllyPlane(TextureRegion textureRegion, float hitPoint) {
		// Hit by enemy planes and bullets like the player, but it picks up no props.
		super(textureRegion, new CollideType(1, 4 | 8), hitPoint, 1);
	}

	@Override
	protected void dead() {
		super.dead();
		GameScreen.getGamePanel().onAllyDead();
	}
}
