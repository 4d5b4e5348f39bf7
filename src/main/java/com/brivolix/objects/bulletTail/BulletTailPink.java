package com.brivolix.objects.bulletTail;

import com.brivolix.assets.Assets;

/**
 * Trail of pink player bullets (skin 18).
 */
public class BulletTailPink extends PictureTrail {

    public BulletTailPink() {
        setRegion(Assets.instance.game.findRegion("tail_pink"));
    }
}
