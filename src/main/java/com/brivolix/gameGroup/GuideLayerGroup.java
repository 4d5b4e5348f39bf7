package com.brivolix.gameGroup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.screen.BaseScreen;

/**
 * A guide focus over the whole screen: a dark layer with a round hole over the target and a finger
 * pointing at it. Touches inside the hole reach what lies below, touches elsewhere are swallowed.
 * Without the layer (showNoLayer) only the finger shows and no touch is taken. A focus on an
 * actor follows it while it moves.
 */
public class GuideLayerGroup extends Group {
    private static final float LAYER_ALPHA = 0.7f;
    private static Texture hole, white;

    protected final Vector2 center = new Vector2();
    protected final float radius;
    protected boolean layer = true;
    protected final Group pointer = new Group();
    protected final Image finger;
    private Actor target;
    private float dx, dy;

    public GuideLayerGroup(float x, float y, float radius) {
        center.set(x, y);
        this.radius = radius;
        setSize(Configuration.adjustScreenWidth, Configuration.adjustScreenHeight);
        finger = new Image(Assets.instance.ui.findRegion("guide_finger"));
        finger.setTouchable(Touchable.disabled);
        finger.setPosition(radius * 0.5f, -radius * 0.5f - finger.getHeight());
        finger.addAction(Actions.forever(Actions.sequence(Actions.moveBy(12, -12, 0.4f), Actions.moveBy(-12, 12, 0.4f))));
        pointer.addActor(finger);
        pointer.setTouchable(Touchable.disabled);
        addActor(pointer);
        pointer.setPosition(x, y);
    }

    public static GuideLayerGroup show(BaseScreen screen, Actor actor, float radius) {
        return show(screen, actor, radius, 0, 0);
    }

    /** Focuses the centre of the actor moved by (dx, dy). */
    public static GuideLayerGroup show(BaseScreen screen, Actor actor, float radius, float dx, float dy) {
        GuideLayerGroup group = new GuideLayerGroup(0, 0, radius);
        group.follow(actor, dx, dy);
        return show(screen, group);
    }

    public static GuideLayerGroup showNoLayer(BaseScreen screen, Actor actor, float radius) {
        return showNoLayer(screen, actor, radius, 0, 0);
    }

    public static GuideLayerGroup showNoLayer(BaseScreen screen, Actor actor, float radius, float dx, float dy) {
        GuideLayerGroup group = show(screen, actor, radius, dx, dy);
        group.layer = false;
        group.setTouchable(Touchable.disabled);
        return group;
    }

    /** Puts the focus on top of the screen, over its dialogs. */
    public static <T extends GuideLayerGroup> T show(BaseScreen screen, T group) {
        screen.getStage().addActor(group);
        return group;
    }

    protected void follow(Actor actor, float dx, float dy) {
        target = actor;
        this.dx = dx;
        this.dy = dy;
        updateCenter();
    }

    private void updateCenter() {
        // A target taken off the stage (a prop eaten) leaves the focus where it was.
        if (target != null && target.getStage() != null) {
            target.localToStageCoordinates(center.set(target.getWidth() / 2, target.getHeight() / 2));
            center.add(dx, dy);
            pointer.setPosition(center.x, center.y);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        updateCenter();
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        if (touchable && getTouchable() == Touchable.disabled || !isVisible() || !layer) {
            return null;
        }
        return center.dst(x, y) <= radius ? null : this;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (layer) {
            createTextures();
            batch.setColor(0, 0, 0, LAYER_ALPHA * getColor().a * parentAlpha);
            float w = getWidth(), h = getHeight(), d = radius * 2;
            float x0 = center.x - radius, y0 = center.y - radius;
            batch.draw(white, 0, 0, w, Math.max(0, y0));
            batch.draw(white, 0, y0 + d, w, Math.max(0, h - y0 - d));
            batch.draw(white, 0, y0, Math.max(0, x0), d);
            batch.draw(white, x0 + d, y0, Math.max(0, w - x0 - d), d);
            batch.draw(hole, x0, y0, d, d);
            batch.setColor(Color.WHITE);
        }
        super.draw(batch, parentAlpha);
    }

    /** A white pixel and a white square with a clear round hole, tinted dark when drawn. */
    private static void createTextures() {
        if (hole != null) {
            return;
        }
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        white = new Texture(pixmap);
        pixmap.dispose();
        pixmap = new Pixmap(128, 128, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        pixmap.setBlending(Pixmap.Blending.None);
        pixmap.setColor(1, 1, 1, 0);
        pixmap.fillCircle(64, 64, 64);
        hole = new Texture(pixmap);
        hole.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        pixmap.dispose();
    }
}
