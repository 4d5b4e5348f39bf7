/*
 * A laser bullet that looks up Spine skeleton bones by name and groups them into chains: two
 * chains normally, three for the "max" type. getBones exposes the chains so other code can work
 * with the segments of each one. startApplyingLineDamage scales the stored base damage by a
 * per-chain multiplier, and stopApplyingLineDamage restores it. The debug draw renders each chain
 * as green lines.
 */
package com.brivolix.objects.playerBullet;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.esotericsoftware.spine.Bone;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.screen.GameScreen;

public class SpecialLaserBullet extends LaserBullet {
    private static final String[][] NORMAL_BONE_NAMES = new String[][]{
            {"bone11", "bone50", "bone52", "bone46"}, {"bone11", "bone49", "bone53", "bone46"}};
    private static final String[][] MAX_BONE_NAMES = new String[][]{
            {"bone11", "bone50", "bone52", "bone46"}, {"bone11", "bone49", "bone53", "bone46"}, {"bone11", "bone46"}};

    /**
     * The multiplier is indexed by chain position; the third chain, which only the "max" type has,
     * deals half damage.
     */
    private static final float[] DAMAGE_MULTIPLIER = {1, 1, 0.5f};
    private Bone[][] bones;
    private float originDamage;

    public SpecialLaserBullet(int id, String type) {
        super(id, type);

        String[][] boneNames;
        if (type.equals("max"))
            boneNames = MAX_BONE_NAMES;
        else
            boneNames = NORMAL_BONE_NAMES;

        bones = new Bone[boneNames.length][];
        for (int i = 0; i < boneNames.length; i++) {
            String[] ab = boneNames[i];
            bones[i] = new Bone[ab.length];
            for (int j = 0; j < ab.length; j++) {
                String b = ab[j];
                bones[i][j] = getLaser().getSkeleton().findBone(b);
            }
        }
    }

    @Override
    public void initBullet(float damageD, float speedD, float angleD) {
        super.initBullet(damageD, speedD, angleD);
        // Keeping the unscaled damage means repeated start/stop calls always scale from the base
        // value and never compound.
        this.originDamage = damageD;
    }

    @Override
    protected void debugDraw(Batch batch) {
        // The sprite batch is ended before the shape renderer begins and restarted afterwards, so
        // the two never draw at the same time.
        batch.end();

        ShapeRenderer shapeRenderer = GalaxyAttackGame.getShaperRender();
        shapeRenderer.begin();

        // Bone world positions are shifted by the game panel's position to line up with the batch
        // projection.
        final float offsetX = GameScreen.getGamePanel().getX();
        final float offsetY = GameScreen.getGamePanel().getY();

        shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
        for (Bone[] ab : bones) {
            for (int i = 0; i < ab.length - 1; i++) {
                // Each consecutive pair of bones forms one segment, so a four-bone chain draws
                // three lines.
                shapeRenderer.rectLine(ab[i].getWorldX() + offsetX, ab[i].getWorldY() + offsetY, ab[i + 1].getWorldX() + offsetX, ab[i + 1].getWorldY() + offsetY, 0.1f, Color.GREEN, Color.GREEN);
            }
        }
        shapeRenderer.end();

        batch.begin();
    }

    public Bone[][] getBones() {
        return bones;
    }

    public void startApplyingLineDamage(int index) {
        damage = originDamage * DAMAGE_MULTIPLIER[index];
    }

    public void stopApplyingLineDamage() {
        damage = originDamage;
    }
}
