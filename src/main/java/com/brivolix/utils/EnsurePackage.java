package com.brivolix.utils;

import com.brivolix.assets.Assets;
import com.brivolix.dialogs.DownloadDialog;
import com.brivolix.download.PackageDownloadManager;
import com.brivolix.screen.BaseScreen;

/**
 * Runs an action that needs a downloadable asset package. When the package is loaded the action
 * runs at once; otherwise its download is started if it is not running, and the download dialog
 * follows it and runs the action once the package has been loaded.
 */
public class EnsurePackage {

    public static void call(Assets assets, BaseScreen screen, int packageIndex, Runnable action) {
        if (assets.isPackageLoaded(packageIndex)) {
            action.run();
            return;
        }
        PackageDownloadManager downloadManager = PackageDownloadManager.getInstance();
        // a failed download is started again, so the dialog does not only show the failure
        if (!downloadManager.isTaskStarted(packageIndex) || downloadManager.isTaskFailed(packageIndex)) {
            downloadManager.download(packageIndex);
        }
        DownloadDialog.taskId = packageIndex;
        DownloadDialog.onDownloaded = action;
        screen.showDialog("cocos/dialogs/downloadDialog.json", DownloadDialog.class);
    }
}
