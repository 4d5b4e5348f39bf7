/*
 * Manages a set of five defense bullets bound to a player plane. It refills them 6 seconds after
 * all of them are gone and lets one of them absorb an incoming hit. act alternates between
 * checking whether every bullet is dead and counting down the reload wait. Reloading pulls fresh
 * bullets from the pool and adds them to the game panel.
 */
package com.brivolix.objects.playerObject;

import com.badlogic.gdx.utils.Pools;
import com.brivolix.objects.playerBullet.DefenseBullet;
import com.brivolix.screen.GameScreen;

public class DefenseWeapen {

    private static final float RELOAD_WAIT_TIME = 6;

    /**
     * The array starts empty, so the constructor's first check treats every slot as dead and
     * starts a reload wait.
     */
    DefenseBullet[] defenseBullets = new DefenseBullet[5];
    PlayerPlane playerPlane;
    private boolean reloadWaiting = false;
    private float reloadWaitTime = 0;

    public DefenseWeapen(PlayerPlane playerPlane) {
        this.playerPlane = playerPlane;
        // As a result, the first volley appears only after RELOAD_WAIT_TIME seconds.
        checkReload();
    }

    public void act(float delta) {
        if (reloadWaiting) {
            reloadWaitTime -= delta;
            if (reloadWaitTime <= 0) {
                reloadWaiting = false;
                reloadBullet();
            }
        } else {
            // Runs every frame while not waiting, so the countdown starts on the first frame in
            // which no bullet is alive.
            checkReload();
        }
    }

    private void checkReload() {
        boolean allDead = true;
        // Null slots and dead bullets both count as dead.
        for (DefenseBullet defenseBullet : defenseBullets) {
            if (defenseBullet != null) {
                if (defenseBullet.alive) {
                    allDead = false;
                }
            }
        }

        if (allDead) {
            reloadWaiting = true;
            reloadWaitTime = RELOAD_WAIT_TIME;
        }
    }

    private void reloadBullet() {
        for (int i = 0; i < defenseBullets.length; i++) {
            // Every slot is overwritten with a fresh pooled bullet, and the third initBullet
            // argument steps 0, 72, 144, 216 and 288 across the five slots.
            defenseBullets[i] = Pools.obtain(DefenseBullet.class);
            defenseBullets[i].initBullet(4, playerPlane, i * 72);
            defenseBullets[i].setLevel(playerPlane.level);
            GameScreen.getGamePanel().addPlayerBullet(defenseBullets[i], 1);
        }
    }

    public void dispose() {
        for (int i = 0; i < defenseBullets.length; i++) {
            // Removes every non-null bullet, whether alive or not.
            if (defenseBullets[i] != null) {
                defenseBullets[i].removeBullet();
            }
        }
    }

    public boolean tryAbsorbBullet() {
        for (DefenseBullet defenseBullet : defenseBullets) {
            // At most one bullet absorbs per call: the first alive one not yet absorbed. The
            // method returns false when none qualifies.
            if (defenseBullet != null && defenseBullet.alive && !defenseBullet.isAbsorbed()) {
                defenseBullet.absorb();
                return true;
            }
        }

        return false;
    }

}
