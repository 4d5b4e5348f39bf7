package com.brivolix.unityUtils;

/**
 * Missiles fired one after another, a random interval between intervalBegin and intervalEnd apart.
 */
public class MissileGroup {
    private float intervalBegin;
    private float intervalEnd;
    private Missile[] missiles;

    public float getIntervalBegin() {
        return intervalBegin;
    }

    public float getIntervalEnd() {
        return intervalEnd;
    }

    public Missile[] getMissiles() {
        return missiles;
    }

    /**
     * A missile falls straight down at xPosition.
     */
    public static class Missile {
        private float xPosition;
        private float speed;

        public float getXPosition() {
            return xPosition;
        }

        public float getSpeed() {
            return speed;
        }
    }
}
