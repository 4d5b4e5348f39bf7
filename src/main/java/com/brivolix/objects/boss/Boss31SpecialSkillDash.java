/*
 * Runs a boss dash skill as a state machine advanced by update. The first tick records the boss
 * centre, adds one no-move count and starts the down animation. Each time the down animation ends,
 * the boss snaps to the player's x at its starting height and plays the up animation. Each
 * finished up animation counts a dash; the boss then either jumps to y 1600 over the player for
 * another down pass, or returns to the recorded centre for the return animation. When that ends,
 * the no-move count is released and isFinished becomes true.
 */
package com.brivolix.objects.boss;

import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.brivolix.screen.GameScreen;
import com.brivolix.unityUtils.boss.BossSkillGroup;

public class Boss31SpecialSkillDash implements BossSkillManager.SpecialSkill {
	public static final String MOVING_DOWN_ANI = "atk_6a";
	private static final String MOVING_UP_ANI = "atk_6b";
	private static final String RETURNING_ANI = "atk_6c";
	private static final int STATE_INITED = 0;
	private static final int STATE_MOVING_DOWN = 1;
	private static final int STATE_MOVING_UP = 2;
	private static final int STATE_RETURNING = 3;
	private static final int STATE_FINISHED = 4;
	private final AniBossPlane aniBossPlane;
	private float startX;
	private float startY;
	private int totalDashCount;
	private int dashCount;
	private int state;

	public Boss31SpecialSkillDash(AniBossPlane aniBossPlane, BossSkillGroup skillGroup) {
		this.aniBossPlane = aniBossPlane;
		// The float multiplier is truncated, so 3.7 gives three dashes.
		totalDashCount = (int) skillGroup.getRecoilMult();
		state = STATE_INITED;
		dashCount = 0;
	}

	/**
	 * This returns false once the named animation completes or another one has replaced it on
	 * track 0.
	 */
	private boolean isPlayingAnimation(String animationName) {
		AnimationState.TrackEntry currentAnimation = aniBossPlane.getBossAnimation().getState().getCurrent(0);
		if (currentAnimation == null) return false;
		if (null == currentAnimation.getAnimation()) return false;
		if (!currentAnimation.getAnimation().getName().equals(animationName)) return false;
		return !currentAnimation.isComplete();
	}

	@Override
	public void update(float delta) {
		switch (state) {
			case STATE_INITED:
				updateInit();
				break;
			case STATE_MOVING_DOWN:
				updateMovingDown();
				break;
			case STATE_MOVING_UP:
				updateMovingUp();
				break;
			case STATE_RETURNING:
				updateReturning();
				break;
			default:
				break;
		}
	}

	private void updateReturning() {
		if (isPlayingAnimation(RETURNING_ANI)) return;
		// This releases the single count added in updateInit.
		aniBossPlane.addNoMove(-1);
		state = STATE_FINISHED;
	}

	private void updateMovingUp() {
		if (isPlayingAnimation(MOVING_UP_ANI)) return;
		dashCount++;
		// With totalDashCount 2, the sequence is down, up (count 1), down, up (count 2), then
		// return.
		if (dashCount == totalDashCount) {
			state = STATE_RETURNING;
			aniBossPlane.setX(startX, Align.center);
			aniBossPlane.setY(startY, Align.center);
			aniBossPlane.getBossAnimation().setAnimation(0, RETURNING_ANI, false);
			// A mix duration of zero cuts to the new animation with no blending from the previous
			// pose.
			aniBossPlane.getBossAnimation().getState().getCurrent(0).setMixDuration(0);
		} else {
			trackPlayerHorizontal();
			state = STATE_MOVING_DOWN;
			// Unlike the centre-aligned calls elsewhere, this setY call passes no alignment.
			aniBossPlane.setY(1600f);
			aniBossPlane.getBossAnimation().setAnimation(0, MOVING_DOWN_ANI, false);
			aniBossPlane.getBossAnimation().getState().getCurrent(0).setMixDuration(0);
		}
	}

	private void updateMovingDown() {
		if (isPlayingAnimation(MOVING_DOWN_ANI)) return;
		state = STATE_MOVING_UP;
		trackPlayerHorizontal();
		aniBossPlane.setY(startY, Align.center);
		aniBossPlane.getBossAnimation().setAnimation(0, MOVING_UP_ANI, false);
		aniBossPlane.getBossAnimation().getState().getCurrent(0).setMixDuration(0);
	}

	/**
	 * Only x follows the player; y is left as set by the caller.
	 */
	private void trackPlayerHorizontal() {
		float playerX = GameScreen.getGamePanel().getPlayerPlane().getX(Align.center);
		aniBossPlane.setX(playerX, Align.center);
	}

	private void updateInit() {
		state = STATE_MOVING_DOWN;
		aniBossPlane.addNoMove(1);
		startX = aniBossPlane.getX(Align.center);
		startY = aniBossPlane.getY(Align.center);
		aniBossPlane.getBossAnimation().setAnimation(0, MOVING_DOWN_ANI, false);
	}

	@Override
	public boolean isFinished() {
		return state == STATE_FINISHED;
	}
}
