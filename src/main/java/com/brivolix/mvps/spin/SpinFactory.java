/*
 * Builds a spin view over the given scene2d group and wires a presenter to it with the singleton
 * DDNA, spin and reward video managers; the factory keeps no reference to the presenter, so the
 * view holds it.
 */
package com.brivolix.mvps.spin;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.RewardVideoManager;
import com.brivolix.managers.SpinManager;

public class SpinFactory {

    public SpinView create(Group group, SpinView.Listener listener) {
        SpinView view = new SpinView(group, listener);

        new SpinPresenter(view,
                DDNAManager.getInstance(),
                SpinManager.getInstance(),
                RewardVideoManager.getInstance())
                .setupDependency();
        return view;
    }
}
