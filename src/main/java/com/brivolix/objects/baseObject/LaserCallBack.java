package com.brivolix.objects.baseObject;

import com.badlogic.gdx.utils.ObjectMap;
import com.brivolix.handle.CollideHandle;

/**
 * Told the result of one laser ray (GamePanel.launchLaser): the nearest object hit (null when
 * none), every object the ray crosses with its entry point, and the nearest hit point and its
 * distance from the start (the ray's end and full length when nothing is hit).
 */
public interface LaserCallBack {
	void callBack(BaseCollision target, ObjectMap<BaseCollision, CollideHandle.PointWithOffset> points,
				  float x, float y, float length);
}
