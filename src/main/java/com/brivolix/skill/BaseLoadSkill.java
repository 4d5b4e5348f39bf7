package com.brivolix.skill;

import com.brivolix.game.EvolveSkillManager;

/**
 * An evolve skill whose art is loaded on demand: start asks for the assets, act waits until they
 * are loaded, then onLoaded sets the skill up and realAct runs it. stop gives the assets back.
 */
public abstract class BaseLoadSkill implements EvolveSkillManager.Skill {
    private boolean requested;
    private boolean running;

    protected abstract boolean checkLoaded();

    protected abstract void load();

    protected abstract void dispose();

    protected abstract void onLoaded();

    /** Runs the loaded skill; true when it has finished. */
    protected abstract boolean realAct(float delta);

    @Override
    public void start() {
        running = false;
        if (!requested) {
            requested = true;
            load();
        }
        if (checkLoaded()) {
            running = true;
            onLoaded();
        }
    }

    @Override
    public boolean act(float delta) {
        if (!requested) {
            return true;
        }
        if (!running) {
            if (checkLoaded()) {
                running = true;
                onLoaded();
            }
            return false;
        }
        return realAct(delta);
    }

    @Override
    public void stop() {
        running = false;
        if (requested) {
            requested = false;
            dispose();
        }
    }
}
