/*
 * Places a level layout inside a ScrollPane sized to the layout's width and to the height between
 * the screen's level_pan actor and the top of the screen. On creation, stage and boss subclasses
 * scroll to the bottom. Then, if LevelScreenNew's static state matches this difficulty, they
 * centre the pane on the current level; stage groups can also schedule showStaticLevel after a
 * one-second delay.
 */
package com.brivolix.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.brivolix.PendingAction;
import com.brivolix.assets.Configuration;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.LevelScreenNew;

public class LevelBaseGroupNew extends Group {
	protected Group mouldGroup;
	protected BaseScreen screen;
	protected ScrollPane pane;
	protected int difficulty = 1;

	/**
	 * 构造函数
	 * 
	 * @param mouldGroup
	 *            放入滚动面板的关卡Group
	 */
	public LevelBaseGroupNew(BaseScreen screen, Group mouldGroup, int diff) {
		this.mouldGroup = mouldGroup;
		this.difficulty = diff;
		this.screen = screen;
		init();
	}

	protected void init() {
		Table table = new Table();
		table.add(mouldGroup);
		pane = new ScrollPane(table);
		pane.setSize(mouldGroup.getWidth(), calculateHeight());

		addActor(pane);
		initStartSlide();
	}

	private Vector2 tmpCalculateHeight = new Vector2();

	private float calculateHeight() {
		tmpCalculateHeight.set(0, 0);
		// Requires the screen to contain an actor named level_pan; the reused vector avoids
		// allocating on each call.
		screen.findActor("level_pan").localToStageCoordinates(tmpCalculateHeight);
		return Configuration.adjustScreenHeight - tmpCalculateHeight.y;
	}

	/**
	 * 在最开始的时候，要看有过关卡，自动滑到最新处
	 */
	private void initStartSlide() {
		if (this instanceof LevelStageGroupNew) {
			// validate lays out the pane so getMaxY is correct. scrollY counts from the top, so
			// maxY shows the bottom, and updateVisualScroll applies it without animating.
			pane.validate();
			pane.setScrollY(pane.getMaxY());
			pane.updateVisualScroll();
			if (LevelScreenNew.state == LevelScreenNew.State.normal && LevelScreenNew.difficulty == difficulty) {
				float y = mouldGroup.findActor("stage" + LevelScreenNew.level).getY(Align.center)
						+ mouldGroup.findActor("stage" + LevelScreenNew.level).getParent().getY();
				// Level y is measured upward while scrollY is measured from the top. With maxY
				// 1000, a level centre at y 800 and a pane height of 400, scrollY becomes 1000 -
				// 600 = 400; negative results are raised to 0.
				float height = pane.getMaxY() - (y - pane.getHeight() / 2f);
				pane.setScrollY(Math.max(height, 0));
			}
			if (LevelScreenNew.openPrepareDialog && LevelScreenNew.difficulty == difficulty) {
				// Runs through the pane's actions, so it fires only once the pane is acting on a
				// stage.
				pane.addAction(Actions.delay(1f, Actions.run(new Runnable() {
					@Override
					public void run() {
						showStaticLevel();
					}
				})));
			}

		} else if (this instanceof LevelBossGroupNew) {
			pane.validate();
			pane.setScrollY(pane.getMaxY());
			pane.updateVisualScroll();
			if (LevelScreenNew.state == LevelScreenNew.State.boss && LevelScreenNew.difficulty == difficulty) {
				float y = mouldGroup.findActor("boss" + LevelScreenNew.level).getY(Align.center)
						+ mouldGroup.findActor("boss" + LevelScreenNew.level).getParent().getY();
				float height = pane.getMaxY() - (y - pane.getHeight() / 2f);
				pane.setScrollY(Math.max(height, 0));
			}
		}
	}

	public ScrollPane getPane() {
		return pane;
	}

	/**
	 * Hook for subclasses; does nothing here.
	 */
	protected void showStaticLevel() {
	}

	/**
	 * @param action
	 */
	public void handleVideoPendingAction(PendingAction action) {

	}
}
