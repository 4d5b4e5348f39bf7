/*
 * Builds the VIP page from a parsed scene group, hands it to a view made by VipLFactory with this
 * screen as its adapter, and drives that view every frame with the delta time. The view calls back
 * through the adapter to fly items, open the shop or buy a level's pack. updateScreen sends its
 * refresh through this screen's update, which refreshes the base screen and then the view through
 * screenUpdated.
 */
package com.brivolix.screen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.config.vip.VIPLevelItem;
import com.brivolix.dialogs.ShopDialog;
import com.brivolix.managers.VIPManager;
import com.brivolix.mvps.vip.VipLFactory;
import com.brivolix.mvps.vip.VipLView;

/**
 * The VIP page (mvps/vip), reached from the home page. Back returns home.
 */
public class VipScreen extends BaseScreen implements VipLView.Adapter {
    private VipLView view;

    public VipScreen(GalaxyAttackGame game) {
        super(game);
        TAG = "vip";
    }

    @Override
    protected void init() {
        super.init();
        Group vipGroup = parseScene("cocos/group/vipGroup.json");
        groups[CENTER].addActor(vipGroup);
        view = new VipLFactory().create(vipGroup, this);
        view.start();
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        view.act(delta);
    }

    @Override
    public void update() {
        super.update();
        // view is set only in init; the check keeps an update before init from failing.
        if (view != null) {
            view.screenUpdated();
        }
    }

    @Override
    public void dispose() {
        view.dispose();
        super.dispose();
    }

    @Override
    protected boolean back() {
        if (super.back()) {
            HomeScreen.initParam = HomeScreen.InitParam.home();
            end(HomeScreen.class);
            return true;
        }
        return false;
    }

    @Override
    public void showItemFlyAnimation(int propId, int amount, float x, float y, Actor parent) {
        getTopResourceDisplayManager().reserveItemCountForUpdater(propId, amount);
        itemFly(propId, amount, x, y, parent);
    }

    /** VIP points come with every purchase: the shop opens. */
    @Override
    public void showVipObtainPathDialog() {
        // initType is a static field, so it is set before showDialog creates the dialog.
        ShopDialog.initType = 1;
        showDialog("cocos/dialogs/shopDialog.json", ShopDialog.class);
    }

    /** Buys the chosen level's VIP pack through the store. */
    @Override
    public void showVipSaleDialog(int selVipLevel) {
        VIPLevelItem item = VIPManager.getInstance().getItemAtVipLevel(selVipLevel);
        // An unknown level gives null, and then nothing is bought.
        if (item != null) {
            GalaxyAttackGame.buy(item.getSkuId());
        }
    }

    @Override
    public void updateScreen() {
        update();
    }
}
