package com.brivolix.managers;

import com.badlogic.gdx.utils.IntSet;
import com.brivolix.assets.Configuration;

/**
 * Decides when a sale is offered: sales start on entering the menu, after the daily reward and
 * after a level, and the menu icon shows the first running sale until the player has looked at it.
 */
public class ShowSaleManager {
    public static final String[] TITLE = {"STARTER PACK", "SPECIAL OFFER", "SUPER OFFER", "MEGA OFFER", "PLANE OFFER",
            "DRONE OFFER", "WEEKEND SALE", "HOLIDAY SALE", "VIP OFFER", "LIMITED OFFER"};

    private static ShowSaleManager instance;
    private final SaleManager saleManager;

    private ShowSaleManager(SaleManager saleManager) {
        this.saleManager = saleManager;
    }

    public static ShowSaleManager getInstance() {
        if (instance == null) {
            instance = new ShowSaleManager(SaleManager.getInstance());
        }
        return instance;
    }

    private static UserData data() {
        return Configuration.settingData.getShowSaleManagerUserData();
    }

    /** Starts every sale that may start; returns the first type started, or -1. */
    private int startSales() {
        int started = -1;
        for (int type = 0; type < TITLE.length; type++) {
            if (saleManager.tryStartSale(type)) {
                data().visited.remove(type);
                if (started == -1) started = type;
            }
        }
        return started;
    }

    public void onMenuScreenInited() {
        startSales();
    }

    /** The sale to show after the daily reward: one that started now, or -1. */
    public int onDailyRewardClaimed() {
        return startSales();
    }

    /**
     * The sale to show after a level: one that started now, or after a defeat a running sale the
     * player has not looked at; -1 for none.
     */
    public int onLevelFinished(boolean victory, int stageId) {
        int started = startSales();
        if (started != -1 || victory) return started;
        int type = getMenuScreenSaleIconType();
        return type != -1 && !haveSaleVisited(type) ? type : -1;
    }

    /** The first running sale type, or -1. */
    public int getMenuScreenSaleIconType() {
        for (int type = 0; type < TITLE.length; type++) {
            if (saleManager.isSaleRunning(type)) return type;
        }
        return -1;
    }

    public boolean haveSaleVisited(int type) {
        return data().visited.contains(type);
    }

    public void onUserClickedMenuScreenSale(int type) {
        data().visited.add(type);
    }

    public static class UserData {
        /** Sale types looked at since they started. */
        public IntSet visited = new IntSet();
    }
}
