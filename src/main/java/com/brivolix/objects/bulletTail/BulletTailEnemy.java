package com.brivolix.objects.bulletTail;

import com.brivolix.assets.Assets;

/**
 * Trail of enemy bullets of skin 101.
 */
public class BulletTailEnemy extends PictureTrail {

    public BulletTailEnemy() {
        setRegion(Assets.instance.game.findRegion("tail_enemy"));
    }
}
