/*
 * Dialog that adds nothing to BaseDialog except setting its TAG to dailyTasksDialog.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.screen.BaseScreen;

public class DailyTasksDialog extends BaseDialog {

	public DailyTasksDialog(Group group, BaseScreen screen) {
		super(group, screen);
		TAG = "dailyTasksDialog";
	}

}
