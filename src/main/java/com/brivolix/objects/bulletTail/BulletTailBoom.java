package com.brivolix.objects.bulletTail;

import com.brivolix.assets.Assets;

/**
 * Trail of enemy area bombs.
 */
public class BulletTailBoom extends PictureTrail {

    public BulletTailBoom() {
        setRegion(Assets.instance.game.findRegion("tail_boom"));
    }
}
