package com.brivolix.gameGroup;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.brivolix.objects.Bullet;

/**
 * The layer of the bullets' lights: drawn as its own layer just above a bullet group, it draws the
 * light of every visible bullet in that group (and in its lane groups).
 */
public class BulletLightGroup extends Actor {
    private final Group bullets;

    public BulletLightGroup(Group bullets) {
        this.bullets = bullets;
        setTouchable(Touchable.disabled);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        drawLights(bullets, batch, parentAlpha * getColor().a);
    }

    private void drawLights(Group group, Batch batch, float parentAlpha) {
        for (Actor actor : group.getChildren()) {
            if (!actor.isVisible()) {
                continue;
            }
            if (actor instanceof Bullet) {
                ((Bullet) actor).lightDraw(batch, parentAlpha);
            } else if (actor instanceof Group) {
                drawLights((Group) actor, batch, parentAlpha);
            }
        }
    }
}
