package com.brivolix.objects.playerBullet;

import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.brivolix.screen.GameScreen;

/**
 * Bullet that splits after maxTime seconds into a fan of normal bullets, SPREAD degrees apart,
 * each with half its damage. The number is given in its extra (3 when none).
 */
public class PlayerSplitBullet extends PlayerBullet {
    private static final float SPREAD = 20f;

    private float maxTime = Float.MAX_VALUE;
    private float time;
    private int count = 3;

    public void setMaxTime(float maxTime) {
        this.maxTime = maxTime;
    }

    public void initExtra(String extra) {
        try {
            int value = Integer.parseInt(extra.trim());
            if (value > 0) {
                count = value;
            }
        } catch (NumberFormatException | NullPointerException e) {
            // keeps 3
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        time += delta;
        if (alive && time >= maxTime) {
            split();
            removeBullet();
        }
    }

    private void split() {
        // The fan is centred on the heading: 3 bullets fly at -20, 0 and 20 degrees from it.
        float first = getRotation() - SPREAD * (count - 1) / 2f;
        for (int i = 0; i < count; i++) {
            PlayerBullet bullet = Pools.obtain(PlayerBullet.class);
            bullet.initRegion(textureRegion, skin);
            bullet.setPosition(getX(Align.center), getY(Align.center), Align.center);
            bullet.initBullet(damage / 2, speed, first + SPREAD * i);
            GameScreen.getGamePanel().addPlayerBullet(bullet, 3);
        }
    }

    @Override
    public void reset() {
        super.reset();
        maxTime = Float.MAX_VALUE;
        time = 0;
        count = 3;
    }
}
