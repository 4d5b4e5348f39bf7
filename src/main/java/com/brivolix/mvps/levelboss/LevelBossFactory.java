/*
 * Builds a boss-level view and wires a new presenter to it.
 */
package com.brivolix.mvps.levelboss;

import com.badlogic.gdx.scenes.scene2d.Group;

public class LevelBossFactory {
    public LevelBossView createView(Group group, LevelBossView.Adapter adapter) {
        LevelBossView view = new LevelBossView(group, adapter);
        LevelBossPresenter presenter = new LevelBossPresenter(view);
        // Hands the presenter to the view; the factory keeps no reference to it.
        presenter.setupDependency();
        return view;
    }
}
