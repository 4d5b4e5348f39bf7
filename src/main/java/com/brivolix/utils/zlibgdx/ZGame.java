package com.brivolix.utils.zlibgdx;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;

import java.util.Locale;

/**
 * The game base: keeps the running instance and the helpers the screens use to put Spine
 * animations and particles in place of, beside or behind layout actors. "align" is a libGDX
 * Align value: the point of the actor where the animation's root goes.
 */
public abstract class ZGame extends Game {
    public static ZGame instance;

    public ZGame() {
        instance = this;
    }

    /** Whole numbers with thousands separators, e.g. 12345 gives "12,345". */
    public String formatString(int value) {
        return String.format(Locale.US, "%,d", value);
    }

    /** Whole values as formatString(int), others with two decimals, e.g. 1.99 gives "1.99". */
    public String formatString(float value) {
        if (value == (int) value) return formatString((int) value);
        return String.format(Locale.US, "%,.2f", value);
    }

    public Image changeDrawable(Image image, TextureRegion region) {
        return changeDrawable(image, region, 1, true);
    }

    public Image changeDrawable(Image image, TextureRegion region, float scale) {
        return changeDrawable(image, region, scale, true);
    }

    /**
     * Shows the region in the image, sized to the region times scale. With keepCenter the image's
     * centre stays where it was, else its bottom-left corner.
     */
    public Image changeDrawable(Image image, TextureRegion region, float scale, boolean keepCenter) {
        float cx = image.getX(Align.center), cy = image.getY(Align.center);
        image.setDrawable(new TextureRegionDrawable(region));
        image.setSize(region.getRegionWidth() * scale, region.getRegionHeight() * scale);
        if (keepCenter) image.setPosition(cx, cy, Align.center);
        return image;
    }

    /** Puts the icon and the label's text side by side, a small gap apart, centred on the span they cover now. */
    public void alignCenter(Actor icon, Actor label) {
        float iconWidth = icon.getWidth() * icon.getScaleX() + 6;
        float labelWidth = label instanceof Label ? ((Label) label).getPrefWidth() : label.getWidth();
        float center = (Math.min(icon.getX(), label.getX())
                + Math.max(icon.getX() + iconWidth, label.getX() + label.getWidth())) / 2;
        icon.setX(center - (iconWidth + labelWidth) / 2);
        label.setWidth(labelWidth);
        label.setX(icon.getX() + iconWidth);
    }

    /** Draws the actor with additive blending, by moving it into a ZGroupAdd at its place. */
    public void changeToAddMode(Actor actor) {
        Group parent = actor.getParent();
        ZGroupAdd addGroup = new ZGroupAdd();
        addGroup.setTransform(false);
        parent.addActorAfter(actor, addGroup);
        addGroup.addActor(actor);
    }

    public BaseAnimation changeToAnimation(Actor actor, BaseAnimation ani, String name, int align) {
        return changeToAnimation(actor, ani, name, true, align, 0, 0);
    }

    public BaseAnimation changeToAnimation(Actor actor, BaseAnimation ani, String name, boolean loop, int align) {
        return changeToAnimation(actor, ani, name, loop, align, 0, 0);
    }

    public BaseAnimation changeToAnimation(Actor actor, BaseAnimation ani, String name, int align, float dx, float dy) {
        return changeToAnimation(actor, ani, name, true, align, dx, dy);
    }

    public BaseAnimation changeToAnimation(Actor actor, BaseAnimation ani, String name, boolean loop, float dx, float dy) {
        return changeToAnimation(actor, ani, name, loop, Align.center, dx, dy);
    }

    /**
     * Replaces the actor by the animation: same parent, draw order, name, visibility, touchable,
     * listeners, scale and rotation, its root at the actor's align point moved by (dx, dy).
     */
    public BaseAnimation changeToAnimation(Actor actor, BaseAnimation ani, String name, boolean loop, int align, float dx, float dy) {
        if (actor == null) return null;
        place(actor, ani, align, dx, dy);
        ani.setName(actor.getName());
        ani.setVisible(actor.isVisible());
        ani.setTouchable(actor.getTouchable());
        for (EventListener listener : actor.getListeners()) ani.addListener(listener);
        ani.setScale(actor.getScaleX(), actor.getScaleY());
        ani.setRotation(actor.getRotation());
        actor.getParent().addActorAfter(actor, ani);
        actor.remove();
        ani.setAnimation(0, name, loop);
        return ani;
    }

    /** Adds the animation over the actor as addToAnimation does, keeping what it plays. */
    public BaseAnimation addToAnimation(Actor actor, BaseAnimation ani, int align) {
        return addToAnimation(actor, ani, null, true, align, 0, 0);
    }

    public BaseAnimation addToAnimation(Actor actor, BaseAnimation ani, String name, int align) {
        return addToAnimation(actor, ani, name, true, align, 0, 0);
    }

    public BaseAnimation addToAnimation(Actor actor, BaseAnimation ani, String name, int align, float dx, float dy) {
        return addToAnimation(actor, ani, name, true, align, dx, dy);
    }

    public BaseAnimation addToAnimation(Actor actor, BaseAnimation ani, String name, boolean loop, float dx, float dy) {
        return addToAnimation(actor, ani, name, loop, Align.center, dx, dy);
    }

    /**
     * Adds the animation over the actor, in the actor's parent, at its align point plus (dx, dy).
     * It is named after the actor with "add" appended. A null name keeps what the animation plays.
     */
    public BaseAnimation addToAnimation(Actor actor, BaseAnimation ani, String name, boolean loop, int align, float dx, float dy) {
        if (actor == null) return null;
        place(actor, ani, align, dx, dy);
        if (actor.getName() != null) ani.setName(actor.getName() + "add");
        actor.getParent().addActorAfter(actor, ani);
        if (name != null) ani.setAnimation(0, name, loop);
        return ani;
    }

    public BaseAnimation actAnimation(Actor actor, BaseAnimation ani, String name, int align) {
        return actAnimation(actor, ani, name, align, 0, 0);
    }

    /** Plays the animation once over the actor, then removes it. */
    public BaseAnimation actAnimation(Actor actor, BaseAnimation ani, String name, int align, float dx, float dy) {
        if (actor == null) return null;
        place(actor, ani, align, dx, dy);
        actor.getParent().addActorAfter(actor, ani);
        playOnce(ani, name);
        return ani;
    }

    /** Plays the animation once behind the actor, then removes it. */
    public BaseAnimation actAnimationBefore(Actor actor, BaseAnimation ani, String name, int align) {
        if (actor == null) return null;
        place(actor, ani, align, 0, 0);
        actor.getParent().addActorBefore(actor, ani);
        playOnce(ani, name);
        return ani;
    }

    /** Adds the particle over the actor, at its align point. */
    public <T extends Actor> T addToParticle(Actor actor, T particle, int align) {
        place(actor, particle, align, 0, 0);
        actor.getParent().addActorAfter(actor, particle);
        return particle;
    }

    /** Adds the particle behind the actor, at its align point plus (dx, dy). */
    public <T extends Actor> T addToParticleBefore(Actor actor, T particle, int align, float dx, float dy) {
        place(actor, particle, align, dx, dy);
        actor.getParent().addActorBefore(actor, particle);
        return particle;
    }

    /** Plays the names one after the other; with loop the last one repeats. */
    public void orderAnimtaion(BaseAnimation ani, boolean loop, String[] names) {
        ani.setAnimation(0, names[0], loop && names.length == 1);
        for (int i = 1; i < names.length; i++) {
            ani.addAnimation(0, names[i], loop && i == names.length - 1, 0);
        }
    }

    /** Plays first once, then repeats loopName. */
    public void orderAnimtaionLoop(BaseAnimation ani, String first, String loopName) {
        ani.setAnimation(0, first, false);
        ani.addAnimation(0, loopName, true, 0);
    }

    /** Runs the runnable after delay seconds, through an action on the actor. */
    public void runDelayByAction(Runnable runnable, float delay, Actor actor) {
        actor.addAction(Actions.delay(delay, Actions.run(runnable)));
    }

    private void place(Actor actor, Actor target, int align, float dx, float dy) {
        target.setPosition(actor.getX(align) + dx, actor.getY(align) + dy);
    }

    private void playOnce(final BaseAnimation ani, String name) {
        // The listener sits on the track entry, so clearStateListener on the animation keeps it.
        ani.setAnimation(0, name, false).setListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                ani.remove();
            }
        });
    }
}
