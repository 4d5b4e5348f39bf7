package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.brivolix.gameGroup.GuideLayerGroup;
import com.brivolix.screen.BaseScreen;

/**
 * A guide message that takes no taps: they reach what the guide points at, and the guide closes
 * it when the player has done so.
 */
public class NoHitGuideDialog extends GuideDialog {
    public NoHitGuideDialog(Group group, BaseScreen screen) {
        super(group, screen);
    }

    @Override
    public void show(Group parent) {
        super.show(parent);
        layer.setTouchable(Touchable.disabled);
        group.setTouchable(Touchable.disabled);
    }

    /** The guide layer's hole shows through: this dialog drops its own dim and the mask goes on top. */
    public void copyGuideLayerMask(GuideLayerGroup mask) {
        layer.setVisible(false);
        mask.toFront();
    }

    @Override
    protected void onTap() {
    }

    @Override
    public void onBack() {
    }
}
