/*
 * Shows the items one shop entry grants, as an icon and a count in the scene's slots item1, item2
 * and so on, and closes when the layer is tapped. The entry is chosen through the static
 * shopBeanId before the dialog is constructed.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.brivolix.assets.Assets;
import com.brivolix.loader.beans.ItemBean;
import com.brivolix.loader.beans.ShopBean;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.zlibgdx.ZGame;

public class ShopInfoDialog extends BaseDialog {
    /**
     * Read once in the constructor, so it must be set before the dialog is created.
     */
    public static int shopBeanId;
    private final int mShopBeanId;
    private final ShopBean mShopBean;

    public ShopInfoDialog(Group root, BaseScreen baseScreen) {
        super(root, baseScreen);
        mShopBeanId = shopBeanId;
        mShopBean = Assets.instance.shopBeans.get(mShopBeanId);
    }

    @Override
    public void show(Group root) {
        super.show(root);
        // init runs after super.show, once the scene's item slots exist.
        init();
        setLayerListener();
    }

    private void setLayerListener() {
        // The layer is made touchable, so a tap on it closes the dialog.
        layer.setTouchable(Touchable.enabled);
        layer.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                close();
            }
        });
    }

    protected void init() {
        int[] ids = mShopBean.getItem_id();
        int[] nums = mShopBean.getItem_num();
        // ids and nums are parallel arrays; entry i fills slot item(i+1), so the scene needs as
        // many slots as the entry has items.
        for (int i = 0; i < ids.length; ++i) {
            int id = ids[i];
            int num = nums[i];
            ItemBean itemBean = Assets.instance.itemBeans.get(id);
            String path = itemBean.getIcon_address(true);

            Group item = (Group)group.findActor("item" + (i + 1));
            ZGame.instance.changeDrawable(
                    (Image)item.findActor("item_icon"),
                    Assets.instance.ui.findRegion(path)
            );

            Label itemCount = (Label)item.findActor("item_count");
            boolean needUnlock = false;
            // Ids from 10000 to 20000 inclusive show an unlock badge instead of a count; for
            // example, id 10005 hides the count, while id 5 with num 3 shows "3".
            if (id >= 10000 && id <= 20000) {
                needUnlock = true;
            } else {
                itemCount.setText("" + num);
            }

            itemCount.setVisible(!needUnlock);
            item.findActor("item_count_bg").setVisible(!needUnlock);
            item.findActor("item_count_unlock").setVisible(needUnlock);
            item.findActor("item_count_unlock_bg").setVisible(needUnlock);
        }
    }
}
