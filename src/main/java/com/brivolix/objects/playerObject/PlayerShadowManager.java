/*
 * Adds a new PlayerShadowPlane for the given player plane to the game panel once every LOOP_TIME
 * seconds, counted through act calls.
 */
package com.brivolix.objects.playerObject;

import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.brivolix.screen.GameScreen;

public class PlayerShadowManager {
    private DelayAction delayAction;
    private float LOOP_TIME = 20;
    /**
     * Starting one second short of the loop makes the first shadow appear about one second after
     * creation, then one every 20 seconds after that.
     */
    private float time = LOOP_TIME - 1;
    private PlayerPlane playerPlane;

    public PlayerShadowManager(PlayerPlane playerPlane){
        this.playerPlane = playerPlane;
    }

    public void act(float delta){
        time += delta;
        if (time > LOOP_TIME) {
            time = 0;
            addShadow();
        }
    }

    private void addShadow(){
        PlayerShadowPlane playerShadowPlane = new PlayerShadowPlane(playerPlane);
        GameScreen.getGamePanel().addPlayerPlane(playerShadowPlane);
    }

    public void dispose(){

    }
}
