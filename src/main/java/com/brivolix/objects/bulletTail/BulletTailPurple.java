package com.brivolix.objects.bulletTail;

import com.brivolix.assets.Assets;

/**
 * Trail of purple player bullets (skin 12).
 */
public class BulletTailPurple extends PictureTrail {

    public BulletTailPurple() {
        setRegion(Assets.instance.game.findRegion("tail_purple"));
    }
}
