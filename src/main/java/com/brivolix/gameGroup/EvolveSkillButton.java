package com.brivolix.gameGroup;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.brivolix.game.EvolveSkillManager;
import com.brivolix.utils.listeners.SoundButtonListener;

/**
 * The evolve skill button of the battle HUD: shown while the plane has a skill, its bar fills as
 * the skill charges, "ready" lights when it can be used, and a tap triggers it.
 */
public class EvolveSkillButton {
    private final EvolveSkillManager manager;
    private final Group button;
    private final ProgressBar charge;
    private final Actor ready;

    public EvolveSkillButton(final EvolveSkillManager manager, Group button) {
        this.manager = manager;
        this.button = button;
        charge = new ProgressBar((Image) button.findActor("charge"));
        ready = button.findActor("ready");
        button.setTouchable(Touchable.enabled);
        button.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                manager.trigger();
            }
        });
        act(0);
    }

    public void act(float dt) {
        button.setVisible(manager.hasSkill());
        charge.update(manager.getChargeRatio());
        ready.setVisible(manager.isReady());
    }
}
