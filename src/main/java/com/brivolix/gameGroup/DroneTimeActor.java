package com.brivolix.gameGroup;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * The time display an animated drone may hold (AniPlayerDrone.setDroneTimeActor); the drone only
 * keeps it, so it adds nothing to a plain actor.
 */
public class DroneTimeActor extends Actor {
}
