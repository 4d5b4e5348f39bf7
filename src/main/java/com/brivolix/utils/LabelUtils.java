package com.brivolix.utils;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brivolix.utils.zlibgdx.Label4;

public class LabelUtils {

    /**
     * Puts a Label4 in the place of a label of a layout: same text, style, bounds, look and place
     * among its siblings. Returns the new label.
     */
    public static Label4 replaceLabel(Label label) {
        Label4 result = new Label4(label.getText(), label.getStyle());
        result.setName(label.getName());
        result.setUserObject(label.getUserObject());
        result.setBounds(label.getX(), label.getY(), label.getWidth(), label.getHeight());
        result.setOrigin(label.getOriginX(), label.getOriginY());
        result.setScale(label.getScaleX(), label.getScaleY());
        result.setRotation(label.getRotation());
        result.setColor(label.getColor());
        result.setVisible(label.isVisible());
        result.setTouchable(label.getTouchable());
        result.setFontScale(label.getFontScaleX(), label.getFontScaleY());
        result.setAlignment(label.getLabelAlign(), label.getLineAlign());
        result.setWrap(label.getWrap());

        Group parent = label.getParent();
        if (parent != null) {
            parent.addActorAfter(label, result);
            label.remove();
        }
        return result;
    }
}
