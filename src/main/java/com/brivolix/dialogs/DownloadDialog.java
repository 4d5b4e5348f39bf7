/*
 * Shows a blocking progress dialog for one package download task, then loads the downloaded assets
 * and closes. The task id and completion callback arrive through static fields that the
 * constructor copies and resets. Each act call drives a small state machine: INIT picks
 * DOWNLOADING or FAILED, and DOWNLOADING mirrors progress and on completion hands off to
 * ASSET_LOADING. A reported failure waits a second in FAKE_DOWNLOADING before FAILED is shown, and
 * CLOSING stops all updates. Tap and back can close the dialog only after 0.3 seconds and only in
 * DOWNLOADING or FAILED.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.brivolix.assets.Assets;
import com.brivolix.download.PackageDownloadManager;
import com.brivolix.managers.GuideManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.listeners.SoundButtonListener;

import java.util.Locale;
import com.brivolix.utils.CocosUtil;

public class DownloadDialog extends BaseDialog {
    /**
     * One-shot inputs for the next dialog; the constructor copies them and resets them to -1 and
     * null.
     */
    public static int taskId = -1;
    public static Runnable onDownloaded;

    private static final int STATE_INIT = 0;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_FAKE_DOWNLOADING = 2;
    private static final int STATE_FAILED = 3;
    private static final int STATE_ASSET_LOADING = 4;
    private static final int STATE_CLOSING = 5;
    /**
     * Seconds between steps of the three-dot loading animation.
     */
    private static final float DOT_SHOW_DURATION = 0.5f;

    private final int mTaskId;
    private final Runnable downloadedCallback;
    private final PackageDownloadManager packageDownloadManager;

    private float barFullWidth;
    private Label progressText;
    private Actor bar;
    private Actor failedGroup;
    private Actor downloadingText;
    private Group downloadingGroup;
    private Actor[] loadingDot;
    private Actor btnClose;
    /**
     * Next step of the dot cycle: values 1 to 3 reveal that dot, and 0 hides all three.
     */
    private int curDot = 1;
    private float duration = 0f;

    private boolean loading;


    /**
     * Becomes true once 0.3 seconds have passed; until then back and close taps are ignored and a
     * completed download is not loaded.
     */
    private boolean started;
    private float time;
    /**
     * Seconds left before a reported failure is shown; set to 1 on entering FAKE_DOWNLOADING.
     */
    private float fakeLoadingTime;
    private int state;

    public DownloadDialog (Group layer, BaseScreen screen) {
        super(layer, screen);

        this.group.findActor("download_bg").setTouchable(Touchable.enabled);

        mTaskId = DownloadDialog.taskId;
        this.downloadedCallback = onDownloaded;

        DownloadDialog.taskId = -1;
        DownloadDialog.onDownloaded = null;

        loading = false;

        packageDownloadManager = PackageDownloadManager.getInstance();

        started = false;
        time = 0f;

        onceFailed = false;
        state = STATE_INIT;
        downloadingGroup = layer.findActor("downloading");
        // Sized 4 so the dots can be indexed by their names dot1 to dot3; slot 0 stays null.
        loadingDot = new Actor[4];
        for (int i = 1; i <= 3; i++){
            loadingDot[i] = ((Group)downloadingGroup.findActor("loading")).findActor("dot" + i);
            loadingDot[i].setVisible(false);
        }

    }

    @Override
    public void show (Group showLayer) {
        super.show(showLayer);

        bar = group.findActor("bar");
        // The full bar width is captured once so setProgress can scale it.
        barFullWidth = bar.getWidth();
        progressText = group.findActor("progress_text");
        failedGroup = group.findActor("failed");
        downloadingText = group.findActor("loading");
        btnClose = group.findActor("btn_close");

        // The close button stays hidden until the task is seen as failed.
        btnClose.setVisible(false);
    }

    @Override
    protected void initButtons() {
        // super.initButtons is not called, so only the two listeners below are attached, and each
        // closes only when isBackEnabled allows it.
        CocosUtil.findActor(group, "btn_close", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (isBackEnabled()) {
                    close();
                }
            }
        });

        layer.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (isBackEnabled()) {
                    close();
                }
            }
        });
    }

    private void setDialogFailed (boolean failed) {
        failedGroup.setVisible(failed);
        downloadingText.setVisible(!failed);
        downloadingGroup.setVisible(!failed);
    }

    private boolean isBackEnabled () {
        // Returns false for the first 0.3 seconds and in INIT, FAKE_DOWNLOADING, ASSET_LOADING and
        // CLOSING, which leaves only DOWNLOADING and FAILED open to closing.
        if (!started) return false;
        if (state == STATE_ASSET_LOADING
                ||state == STATE_FAKE_DOWNLOADING
                || state == STATE_INIT|| state == STATE_CLOSING) {

            return false;
        }

        return true;
    }

    @Override
    public void onBack () {
        if (isBackEnabled()) {
            // Only back presses report a cancel to the guide manager; button and layer taps close
            // without it.
            GuideManager.instance.onCancelDownload();
            close();
        }
    }

    @Override
    public void close () {
        // Closing mid-load is treated as an error; the paths that leave ASSET_LOADING set CLOSING
        // first.
        if (state == STATE_ASSET_LOADING) {
            throw new AssertionError("move state from asset loading to closing");
        }

        state = STATE_CLOSING;
        super.close();
    }

    private void tryClose () {
        state = STATE_CLOSING;
        // close runs later through postRunnable, outside this act call; meanwhile the CLOSING
        // state matches no case of the switch in act.
        Gdx.app.postRunnable(this::close);
    }


    @Override
    public void act (float delta) {
        super.act(delta);
        time += delta;

        if (time >= 0.3f) {
            started = true;
        }

        // A task that is not started closes the dialog in any state, even before the 0.3 second
        // delay.
        if (!packageDownloadManager.isTaskStarted(mTaskId)) {
            Gdx.app.log("DownloadDialog", "not started");
            tryClose();
            return;
        }

        switch (state) {
            case STATE_INIT:
                updateInit();
                break;
            case STATE_DOWNLOADING:
                updateDownloading();
                updateDot(delta);
                break;
            case STATE_FAKE_DOWNLOADING:
                updateFakeDownloading(delta);
                updateDot(delta);
                break;
            case STATE_FAILED:
                updateFailed();
                break;
            case STATE_ASSET_LOADING:
                updateAssetLoading();
                break;
        }
    }

    private void updateDot(float dt){
        // With 0.5 second steps starting at curDot 1, dot1 appears at 0.5 s, dot2 at 1.0 s and
        // dot3 at 1.5 s, all three hide at 2.0 s, and the cycle repeats; resetting duration to 0
        // drops any time past the threshold.
        duration+=dt;
        if(duration >= DOT_SHOW_DURATION) {
            duration = 0;
            switch(curDot){
                case 0:
                    for(int i = 1; i <= 3; ++i) {
                        loadingDot[i].setVisible(false);
                    }
                    break;
                case 1:
                case 2:
                case 3:
                    loadingDot[curDot].setVisible(true);
                    break;
            }
            curDot = (curDot+1)%4;
        }
    }

    private void updateAssetLoading () {
        // AssetManager.update(16) loads for up to about 16 ms and returns true once every queued
        // asset is loaded; until then the bar is held at 99.
        if (Assets.instance.assetManager.update(16)) {
            setProgress(100);

            Gdx.app.log("DownloadDialog", "loaded");
            Assets.instance.onExAssetsMaybeLoaded();
            state = STATE_CLOSING;
            tryClose();
            // The callback runs only if the package registered as loaded; it is posted after the
            // close, so it runs after the dialog has closed.
            if (downloadedCallback != null && Assets.instance.isPackageLoaded(mTaskId)) {
                Gdx.app.postRunnable(downloadedCallback);
            }

        } else {
            setProgress(99);
        }
    }

    private void updateFailed () {
        setProgress(0);
        // FAILED is left as soon as the manager stops reporting the task as failed, and the
        // failure panel is hidden again.
        if (!packageDownloadManager.isTaskFailed(mTaskId)) {
            setDialogFailed(false);
            state = STATE_DOWNLOADING;
        }
    }

    private void updateFakeDownloading (float delta) {
        // Negative deltas are ignored; if the failure clears within the one-second grace,
        // downloading resumes without the failure panel ever showing.
        fakeLoadingTime -= Math.max(0, delta);
        if (!packageDownloadManager.isTaskFailed(mTaskId)) {
            setDialogFailed(false);
            state = STATE_DOWNLOADING;
        }
        else if (fakeLoadingTime < 0) {
            setDialogFailed(true);
            onceFailed = true;
            btnClose.setVisible(true);
            state = STATE_FAILED;
        }
    }

    private void updateDownloading () {
        // After switching to FAKE_DOWNLOADING, this call still updates progress and checks
        // completion for the current frame.
        if (packageDownloadManager.isTaskFailed(mTaskId)) {
            fakeLoadingTime = 1f;
            state = STATE_FAKE_DOWNLOADING;
        }
        // 根据下载进度更新UI状态
        setProgress(packageDownloadManager.getProgress(mTaskId));
        if(packageDownloadManager.isTaskCompleted(mTaskId)){
            // A completed task is loaded only once started, so a download that finishes in the
            // first 0.3 s waits until then; if the load cannot start, the dialog closes.
            if (!isClosed() && started) {
                if (!Assets.instance.tryLoadPackage(mTaskId)) {
                    Gdx.app.log("DownloadDialog", "completed but can't load");
                    tryClose();

                } else {
                    loading = true;
                    state = STATE_ASSET_LOADING;
                }
            }
        }
    }

    private boolean onceFailed;
    protected void updateInit() {
        if (packageDownloadManager.isTaskFailed(mTaskId)) {
            setDialogFailed(true);
            onceFailed = true;
            btnClose.setVisible(true);
            state = STATE_FAILED;
        } else {
            setDialogFailed(false);
            state = STATE_DOWNLOADING;
        }
    }

    private void setProgress (int progress) {
        // For example, 7 shows as 07% and 100 as 100%; the width is multiplied before dividing, so
        // with a 400 px bar, progress 37 gives 148.
        progressText.setText(String.format(Locale.US, "%02d%%", progress));
        bar.setWidth(barFullWidth * progress / 100);
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
