package com.brivolix.objects.EnemyBullet;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.brivolix.objects.playerObject.PlayerPlane;
import com.brivolix.screen.GameScreen;

/**
 * Bullet aimed at the player that bursts after info seconds (1 when no info is set) into
 * SPLIT_COUNT bullets flying out all around, at its own speed.
 */
public class EnemySpiltBullet extends EnemyBullet {
    private static final int SPLIT_COUNT = 8;
    private static final int SPLIT_SKIN = 103;

    private boolean aimed;

    @Override
    public void initBullet(float damage, float speed, float rotation) {
        super.initBullet(damage, speed, rotation);
        aimed = false;
        armSplit();
    }

    private void armSplit() {
        splitedBulletData.enabled = true;
        splitedBulletData.count = SPLIT_COUNT;
        // Evenly all around: 0 to 315 in steps of 45 from the heading.
        splitedBulletData.fromAngle = 0;
        splitedBulletData.toAngle = 360f - 360f / SPLIT_COUNT;
        splitedBulletData.speed = speed;
        splitedBulletData.skinId = SPLIT_SKIN;
    }

    /**
     * The gun sets the info on every shot, after the bullet's flight settings.
     */
    @Override
    public void setInfo(float info1) {
        super.setInfo(info1);
        duration = info1 > 0 ? info1 : 1;
    }

    @Override
    public void act(float delta) {
        // Aims on the first act, because the position is set after initBullet.
        if (!aimed) {
            aimed = true;
            PlayerPlane player = GameScreen.getGamePanel().getPlayerPlane();
            setRotation(MathUtils.atan2(player.getY(Align.center) - getY(Align.center),
                    player.getX(Align.center) - getX(Align.center)) * MathUtils.radiansToDegrees);
        }
        super.act(delta);
    }
}
