package com.brivolix.widgets.upgrade;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brivolix.utils.ItemRegionUtils;

/**
 * Progress toward an unlock paid with two items: the specific pieces count first ("bar_specific")
 * and the common pieces fill the rest ("bar_common", drawn right after). Both bars are laid out at
 * the full width. "progress_label" reads "have/need"; "specific_icon" and "common_icon" show the
 * items.
 */
public class TwoItemProgressBarGroup {
    private final Actor specificBar, commonBar;
    private final float fullWidth, startX;
    private final Label label;
    private final Image specificIcon, commonIcon;

    public TwoItemProgressBarGroup(Group group) {
        specificBar = group.findActor("bar_specific");
        commonBar = group.findActor("bar_common");
        fullWidth = specificBar.getWidth();
        startX = specificBar.getX();
        label = group.findActor("progress_label");
        specificIcon = group.findActor("specific_icon");
        commonIcon = group.findActor("common_icon");
    }

    public void setState(int commonItemId, int commonItemCount, int specificItemId, int specificItemCount, int totalNeeded) {
        int specific = Math.min(specificItemCount, totalNeeded);
        int common = Math.min(commonItemCount, totalNeeded - specific);
        float unit = totalNeeded <= 0 ? 0 : fullWidth / totalNeeded;
        specificBar.setWidth(unit * specific);
        specificBar.setVisible(specific > 0);
        commonBar.setX(startX + unit * specific);
        commonBar.setWidth(unit * common);
        commonBar.setVisible(common > 0);
        label.setText((specific + common) + "/" + totalNeeded);
        ItemRegionUtils.setItemImage(specificIcon, specificItemId, false);
        ItemRegionUtils.setItemImage(commonIcon, commonItemId, false);
    }
}
