package com.brivolix.skill.effect;

import com.badlogic.gdx.scenes.scene2d.Actor;

/** A visual of an evolve skill: started, placed, and finished when it has played out. */
public interface Effect {
    void start();

    boolean finished();

    /** Places the effect's anchor at (x, y). */
    void setPos(float x, float y);

    Actor getActor();
}
