/*
 * Builds a fresh actor of the matching kind in create, then cloneActor copies the common
 * properties onto it; groups and scroll panes call cloneActor again for their children, so a whole
 * tree is copied depth first with child order kept. Drawables, styles, skeleton data and user
 * objects are shared by reference, and listeners and actions are not carried over. The layered
 * flag is fixed at construction and holds for every group in the tree.
 */
package com.brivolix.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skin;
import com.brivolix.utils.zlibgdx.BaseAnimation;

/**
 * Deep copies of actor trees built by the layout reader (groups, images, labels, buttons, text
 * fields, scroll panes) and of Spine animations. With layered set, groups are copied as
 * LayeredGroups, so a list of copies can draw layer by layer.
 */
public class Scene2DCloner {
    private final boolean layered;

    public Scene2DCloner(boolean layered) {
        this.layered = layered;
    }

    /**
     * The common properties are set here, after create, so each branch in create handles only its
     * type's own state; setColor copies the colour's components, so tinting the copy later leaves
     * the source unchanged.
     */
    public Actor cloneActor(Actor actor) {
        Actor copy = create(actor);
        copy.setName(actor.getName());
        copy.setBounds(actor.getX(), actor.getY(), actor.getWidth(), actor.getHeight());
        copy.setOrigin(actor.getOriginX(), actor.getOriginY());
        copy.setScale(actor.getScaleX(), actor.getScaleY());
        copy.setRotation(actor.getRotation());
        copy.setColor(actor.getColor());
        copy.setVisible(actor.isVisible());
        copy.setTouchable(actor.getTouchable());
        copy.setUserObject(actor.getUserObject());
        return copy;
    }

    private Actor create(Actor actor) {
        if (actor instanceof Image) {
            Image image = (Image) actor;
            Image copy = new Image(image.getDrawable());
            copy.setAlign(image.getAlign());
            return copy;
        }
        if (actor instanceof Label) {
            Label label = (Label) actor;
            Label copy = new Label(label.getText(), label.getStyle());
            copy.setAlignment(label.getLabelAlign(), label.getLineAlign());
            copy.setWrap(label.getWrap());
            copy.setFontScale(label.getFontScaleX(), label.getFontScaleY());
            return copy;
        }
        // TextButton and ImageButton are tested before Button because both extend it; with Button
        // tested first they would be copied as plain buttons and lose their label or image.
        if (actor instanceof TextButton) {
            TextButton button = (TextButton) actor;
            return checked(new TextButton(button.getText().toString(), button.getStyle()), button);
        }
        if (actor instanceof ImageButton) {
            return checked(new ImageButton(((ImageButton) actor).getStyle()), (Button) actor);
        }
        if (actor instanceof Button) {
            return checked(new Button(((Button) actor).getStyle()), (Button) actor);
        }
        if (actor instanceof TextField) {
            TextField field = (TextField) actor;
            return new TextField(field.getText(), field.getStyle());
        }
        // The pane's child goes through cloneActor, so a pane holding a group is copied with its
        // whole subtree, and a pane with no child stays empty.
        if (actor instanceof ScrollPane) {
            ScrollPane pane = (ScrollPane) actor;
            ScrollPane copy = new ScrollPane(pane.getActor() == null ? null : cloneActor(pane.getActor()), pane.getStyle());
            copy.setScrollingDisabled(pane.isScrollingDisabledX(), pane.isScrollingDisabledY());
            return copy;
        }
        // Only the skeleton data, the skin and the animation name and loop flag of track 0 reach
        // the copy; other tracks and the elapsed time on track 0 are not passed on.
        if (actor instanceof BaseAnimation) {
            BaseAnimation animation = (BaseAnimation) actor;
            BaseAnimation copy = new BaseAnimation(animation.getSkeleton().getData());
            Skin skin = animation.getSkeleton().getSkin();
            if (skin != null) copy.setSkin(skin);
            AnimationState.TrackEntry current = animation.getState().getCurrent(0);
            if (current != null) copy.setAnimation(0, current.getAnimation().getName(), current.getLoop());
            return copy;
        }
        // Only plain groups land here: WidgetGroup and Widget subclasses not matched above, such
        // as a Table, fall through to the exception. A LayeredGroup source gives a LayeredGroup
        // even when layered is false.
        if (actor instanceof Group && !(actor instanceof WidgetGroup) && !(actor instanceof Widget)) {
            Group group = (Group) actor;
            Group copy = layered || group instanceof LayeredGroup ? new LayeredGroup() : new Group();
            copy.setTransform(group.isTransform());
            for (Actor child : group.getChildren()) {
                copy.addActor(cloneActor(child));
            }
            return copy;
        }
        throw new IllegalArgumentException("Cannot clone " + actor.getClass().getName());
    }

    private static Button checked(Button copy, Button source) {
        copy.setChecked(source.isChecked());
        return copy;
    }
}
