package com.brivolix.objects.baseObject;

/**
 * Told of every object a launched polygon touches (GamePanel.launchPolygon).
 */
public interface PolygonCallBack {
	void callBack(BaseCollision baseCollision);
}
