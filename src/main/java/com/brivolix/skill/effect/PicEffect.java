package com.brivolix.skill.effect;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.brivolix.objects.baseObject.BaseObject;

/**
 * A picture effect; subclasses animate it with actions in start and tell when it has finished.
 * It is placed by its lower left corner.
 */
public abstract class PicEffect extends BaseObject implements Effect {

    public PicEffect(Texture texture) {
        super(new TextureRegion(texture));
    }

    /** Starts over: running actions are dropped and the picture is shown whole. */
    @Override
    public void start() {
        clearActions();
        getColor().a = 1f;
    }

    @Override
    public void setPos(float x, float y) {
        setPosition(x, y);
    }

    @Override
    public Actor getActor() {
        return this;
    }
}
