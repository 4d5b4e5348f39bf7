package com.brivolix.galaxyAttack;

import com.brivolix.managers.DDNAManager;

/**
 * The analytics logger the Android launcher hands the game, started and stopped with the activity.
 */
public interface AndroidDDNAManager extends DDNAManager.Logger {
    void onActivityCreate();

    void onActivityDestroy();
}
