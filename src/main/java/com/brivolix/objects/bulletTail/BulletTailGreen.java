package com.brivolix.objects.bulletTail;

import com.brivolix.assets.Assets;

/**
 * Trail of green player bullets (skin 6).
 */
public class BulletTailGreen extends PictureTrail {

    public BulletTailGreen() {
        setRegion(Assets.instance.game.findRegion("tail_green"));
    }
}
