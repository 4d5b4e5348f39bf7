/*
 * Shows one of three difficulty labels (normal, hard, crazy) with its background, and lets left
 * and right arrows step between them. The label and background arrays are indexed 0 to 2 by
 * difficulty minus one. Each arrow array holds an enabled actor at 0 and a disabled one at 1, and
 * updateArrows swaps which of each pair is shown. Arrow taps call setDifficulty with animation and
 * then notify the Callback; direct calls to setDifficulty never notify. mCurrentDifficulty is read
 * by every transition to choose the slide direction and the outgoing actors.
 */
package com.brivolix.ui;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.visible;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.utils.Align;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.CocosUtil;

public class LevelDifficultyChooseNew {
	/**
	 * Receives the new difficulty, 1 to 3, only after an arrow tap has changed it.
	 */
	public interface Callback {
		void onDifficultyChange(int newKey);
	}

	private static final int DIFFICULTY_NORMAL = 1;
	private static final int DIFFICULTY_HARD = 2;
	private static final int DIFFICULTY_CRAZY = 3;
	private static final float TRANSITION_DURATION = 0.25f;
	/**
	 * Horizontal distance from the group's centre at which text starts sliding in or finishes
	 * sliding out.
	 */
	private static final float TRANSITION_X_OFFSET = 150.0f;
	private final Actor[] mBackgrounds;
	private final Actor[] mTexts;
	private final Actor[] mLeftArrows;
	private final Actor[] mRightArrows;
	private final Callback mCallback;
	private int mCurrentDifficulty;
	private final Group mGroup;

	public LevelDifficultyChooseNew(Group group, Callback callback) {
		super();
		mBackgrounds = new Actor[]{
				group.findActor("normal_background"),
				group.findActor("hard_background"),
				group.findActor("crazy_background"),
		};
		mTexts = new Actor[]{
				group.findActor("normal_text"),
				group.findActor("hard_text"),
				group.findActor("crazy_text"),
		};
		// Index 0 is the tappable arrow, made touchable on lookup, and index 1 its disabled image;
		// setArrowEnabled relies on this order.
		mLeftArrows = new Actor[]{
				CocosUtil.findActor(group, "left_enabled", Touchable.enabled),
				group.findActor("left_disabled")
		};
		mRightArrows = new Actor[]{
				CocosUtil.findActor(group, "right_enabled", Touchable.enabled),
				group.findActor("right_disabled")
		};
		mCallback = callback;
		// -1 matches no difficulty, so the first setDifficulty call never returns early and lays
		// out every actor.
		mCurrentDifficulty = -1;
		mGroup = group;
		// Not animated because there is no earlier difficulty to slide from. It runs before the
		// listeners exist, so no callback fires.
		setDifficulty(DIFFICULTY_NORMAL, false);
		initListeners();
	}

	public void setVisible(boolean visible) {
		mGroup.setVisible(visible);
	}

	private void initListeners() {
		mLeftArrows[0].addListener(new SoundButtonListener() {
			@Override
			public void touchUpEffect() {
				super.touchUpEffect();
				// Candidates outside 1 to 3 are dropped, so a tap at either end changes nothing
				// and fires no callback.
				int difficulty = mCurrentDifficulty - 1;
				if (difficulty > 0) {
					setDifficulty(difficulty, true);
					mCallback.onDifficultyChange(difficulty);
				}
			}
		});
		mRightArrows[0].addListener(new SoundButtonListener() {
			@Override
			public void touchUpEffect() {
				super.touchUpEffect();
				int difficulty = mCurrentDifficulty + 1;
				if (difficulty < 4) {
					setDifficulty(difficulty, true);
					mCallback.onDifficultyChange(difficulty);
				}
			}
		});
	}

	/**
	 * Cancels running fades and slides, so a tap during a transition cannot leave a pending
	 * visible action that flips an actor after the new state is set.
	 */
	private void clearActions() {
		for (Actor text : mTexts) {
			text.clearActions();
		}
		for (Actor background : mBackgrounds) {
			background.clearActions();
		}
	}

	public void setDifficulty(int difficulty, boolean animate) {
		if (difficulty == mCurrentDifficulty) {
			return;
		}
		updateArrows(difficulty);
		clearActions();
		if (animate) {
			// right is true when stepping up. For example, going from 1 to 2 slides the old text
			// out to -150 and brings the new text in from +150.
			boolean right = mCurrentDifficulty < difficulty;
			for (int i = 0; i < mTexts.length; i++) {
				if (i == (mCurrentDifficulty - 1)) {
					animateText(mTexts[i], right, false);
					animateBackground(mBackgrounds[i], false);
				} else if (i == (difficulty - 1)) {
					animateText(mTexts[i], right, true);
					animateBackground(mBackgrounds[i], true);
				} else {
					// The difficulty not involved in this transition is hidden at once.
					mTexts[i].setVisible(false);
					mBackgrounds[i].setVisible(false);
				}
			}
		} else {
			for (int i = 0; i < mTexts.length; i++) {
				setupBackground(mBackgrounds[i], i == (difficulty - 1));
				setupText(mTexts[i], i == (difficulty - 1));
			}
		}
		// Stored only after the loop, because the loop needs the old value to find the outgoing
		// actors.
		mCurrentDifficulty = difficulty;
	}

	/**
	 * Undoes what animateText changes (centre x 0, full alpha), so a label cut off mid-slide
	 * reappears in place.
	 */
	private void setupText(Actor text, boolean visible) {
		text.setVisible(visible);
		text.setX(0.0f, Align.center);
		Color color = text.getColor();
		text.setColor(color.r, color.g, color.b, 1.0f);
	}

	private void setupBackground(Actor background, boolean visible) {
		Color color = background.getColor();
		background.setColor(color.r, color.g, color.b, 1.0f);
		background.setVisible(visible);
	}

	/**
	 * Starts from the opposite alpha so the fade always spans the full range. The actor is hidden
	 * only once its fade-out ends.
	 */
	private void animateBackground(Actor background, boolean fadeIn) {
		background.setVisible(true);
		Color color = background.getColor();
		background.setColor(color.r, color.g, color.b, fadeIn ? 0.0f : 1.0f);
		background.addAction(
				sequence(
						alpha(fadeIn ? 1.0f : 0.0f, TRANSITION_DURATION),
						visible(fadeIn)
				)
		);
	}

	/**
	 * Alpha changes in half the slide time, so outgoing text is gone, or incoming text solid,
	 * halfway through the pow2Out move. The trailing visible action then hides outgoing text.
	 */
	private void animateText(Actor text, boolean right, boolean fadeIn) {
		text.setVisible(true);
		float startX = fadeIn ? (right ? TRANSITION_X_OFFSET : -TRANSITION_X_OFFSET) : 0;
		float endX = fadeIn ? 0.0f : (right ? -TRANSITION_X_OFFSET : TRANSITION_X_OFFSET);
		text.setX(startX, Align.center);
		Color color = text.getColor();
		text.setColor(color.r, color.g, color.b, fadeIn ? 0.0f : 1.0f);
		MoveToAction moveAction = moveTo(endX, 0.0f, TRANSITION_DURATION, Interpolation.pow2Out);
		// Centre alignment makes moveTo target the text's centre, matching the setX call above
		// that uses Align.center.
		moveAction.setAlignment(Align.center);
		text.addAction(
				sequence(
						parallel(
								alpha(fadeIn ? 1.0f : 0.0f, TRANSITION_DURATION / 2),
								moveAction
						),
						visible(fadeIn)
				)
		);
	}

	/**
	 * Values outside 1 to 3 match no case and leave both arrows as they were.
	 */
	private void updateArrows(int difficulty) {
		switch (difficulty) {
			case DIFFICULTY_NORMAL:
				setArrowEnabled(mLeftArrows, false);
				setArrowEnabled(mRightArrows, true);
				break;
			case DIFFICULTY_HARD:
				setArrowEnabled(mLeftArrows, true);
				setArrowEnabled(mRightArrows, true);
				break;
			case DIFFICULTY_CRAZY:
				setArrowEnabled(mLeftArrows, true);
				setArrowEnabled(mRightArrows, false);
				break;
		}
	}

	private void setArrowEnabled(Actor[] arrows, boolean enabled) {
		arrows[0].setVisible(enabled);
		arrows[1].setVisible(!enabled);
	}
}
