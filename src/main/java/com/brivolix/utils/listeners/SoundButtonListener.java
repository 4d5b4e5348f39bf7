package com.brivolix.utils.listeners;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.brivolix.managers.SoundManager;

/** A ButtonListener that plays the button sound when the button is clicked. */
public class SoundButtonListener extends ButtonListener {

    public SoundButtonListener() {
    }

    public SoundButtonListener(Actor effectActor) {
        super(effectActor);
    }

    @Override
    public void touchUpEffect() {
        super.touchUpEffect();
        SoundManager.getInstance().onButtonTouched();
    }
}
