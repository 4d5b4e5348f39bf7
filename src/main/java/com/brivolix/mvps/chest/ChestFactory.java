/*
 * Connects a chest view to a new presenter backed by the shared chest manager and global setting
 * data, then returns the view.
 */
package com.brivolix.mvps.chest;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.assets.Configuration;
import com.brivolix.managers.ChestManager;

public class ChestFactory {
  public ChestView createView(Group group, ChestView.Adapter adapter) {
    ChestView chestView =  new ChestView(group, adapter);
    ChestPresenter presenter = new ChestPresenter(chestView,
        ChestManager.getInstance(),
        Configuration.settingData);
    // This must run before any click, because the view's listeners call the presenter that this
    // step gives them.
    presenter.setupDependency();

    return chestView;
  }
}
