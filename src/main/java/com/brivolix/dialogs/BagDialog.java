/*
 * Builds a scrolling grid of item tiles from a fixed list of item IDs. The constructor sets TAG
 * and calls init, which wraps a Table in a ScrollPane sized to panGroup. initItems then fills the
 * table with tiles, and initItem styles each one.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.zlibgdx.ZGame;

public class BagDialog extends BaseDialog {
    Table table;
    //需要放入背包的道具ID
    private static int[] showInBagItemId = {
            3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21
    };

    public BagDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "bagDialog";
        init();
    }

    private void init() {
        table = new Table();
        ScrollPane pane = new ScrollPane(table);
        Group group1 = group.findActor("panGroup");
        pane.setSize(group1.getWidth(), group1.getHeight());
        group1.addActor(pane);
        initItems();
    }

    private void initItems() {
        // Cell.pad and Table.pad take top, left, bottom, right, so the list gets 15 above and
        // below and tiles get 11 on each side.
        table.pad(15, 0, 15, 0);
        //先展示数量>0的道具
        for (int i=0; i<showInBagItemId.length; i++) {
            int num = Configuration.settingData.getProp(showInBagItemId[i]);
            if (num > 0) {
                // Starts a new row each time the cell count is a multiple of 4. After cells 0 to
                // 3, the size is 4 and a row begins, giving four tiles per row.
                if (table.getCells().size % 4 == 0) {
                    table.row();
                }
                String iconAddress;
                iconAddress = Assets.instance.itemBeans.get(showInBagItemId[i]).getIcon_address(true);
                Group item = parseScene("cocos/group/bagItem.json");
                initItem(item, iconAddress, num);
                table.add(item).pad(10, 11, 10, 11);
            }
        }

        //后展示数量=0的道具
        for (int i=0; i<showInBagItemId.length; i++) {
            int num = Configuration.settingData.getProp(showInBagItemId[i]);
            if (num == 0) {
                if (table.getCells().size % 4 == 0) {
                    table.row();
                }
                String iconAddress;
                iconAddress = Assets.instance.itemBeans.get(showInBagItemId[i]).getIcon_address(true);
                Group item = parseScene("cocos/group/bagItem.json");
                initItem(item, iconAddress, num);
                table.add(item).pad(10, 11, 10, 11);
            }
        }
    }

    private void initItem(Group group, String iconAddress, int num) {
        if (num > 0) {
            group.findActor("bg_wenhao").setVisible(false);
            ZGame.instance.changeDrawable(((Image)group.findActor("item_icon")), Assets.instance.ui.findRegion(iconAddress));
            // The label's preferred width is measured before and after setting the text so the
            // badge can grow by the change.
            float prefWidthBefore = ((Label) group.findActor("item_num")).getPrefWidth();
            ((Label) group.findActor("item_num")).setText(ZGame.instance.formatString(num));
            float prefWidthAfter = ((Label) group.findActor("item_num")).getPrefWidth();
            Actor numBg = group.findActor("num_bg");
            float width = group.findActor("num_bg").getWidth();
            // The badge widens by the growth and moves left by the same amount, keeping its right
            // edge fixed. For example, a width going from 20 to 44 gives 24, so a 60-wide badge
            // becomes 84 and shifts 24 left.
            float moveLength = prefWidthAfter - prefWidthBefore;
            numBg.setWidth(width + moveLength);
            group.findActor("num_bg").moveBy(-moveLength,0);
        } else {
            // For a zero count the icon and number are hidden, while bg_wenhao keeps its layout
            // visibility.
            group.findActor("num_bg").setVisible(false);
            group.findActor("item_icon").setVisible(false);
            group.findActor("item_num").setVisible(false);
        }
    }

    @Override
    public void show(Group group) {
        super.show(group);
    }

    @Override
    protected void initButtons() {
        super.initButtons();
    }
}
