package com.brivolix.animations;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.brivolix.objects.baseObject.BaseEnemyPlane;
import com.brivolix.objects.playerObject.PlayerPlane;
import com.brivolix.screen.GameScreen;

/**
 * Lightning jumping from one enemy to another. The bolt is drawn between their centres, stretched
 * from its length of 400. While the player plane is at max power it strikes in the upgraded colour
 * ("kaishi", else "kaishi2"); the caller plays the follow-up and removes it.
 */
public class LightningAnimation extends BasePoolAnimation {
    private static final float BOLT_LENGTH = 400f;

    private BaseEnemyPlane from, to;
    private boolean upgradeColor;

    public LightningAnimation() {
        super(skeletonData("dianliu"));
    }

    public void setEnemy(BaseEnemyPlane from, BaseEnemyPlane to) {
        this.from = from;
        this.to = to;
        PlayerPlane player = GameScreen.getGamePanel().getPlayerPlane();
        upgradeColor = player != null && player.getPlayerPlaneState() == PlayerPlane.PlayerPlaneState.max;
        place();
        setAnimation(0, upgradeColor ? "kaishi" : "kaishi2", false);
    }

    public boolean isUpgradeColor() {
        return upgradeColor;
    }

    private void place() {
        float x1 = from.getX(Align.center), y1 = from.getY(Align.center);
        float x2 = to.getX(Align.center), y2 = to.getY(Align.center);
        setPosition((x1 + x2) / 2, (y1 + y2) / 2);
        setRotation(MathUtils.atan2(y2 - y1, x2 - x1) * MathUtils.radiansToDegrees);
        setScaleX(Vector2.len(x2 - x1, y2 - y1) / BOLT_LENGTH);
    }

    @Override
    public void act(float delta) {
        if (from != null) {
            place();
        }
        super.act(delta);
    }

    @Override
    public void reset() {
        super.reset();
        from = null;
        to = null;
    }
}
