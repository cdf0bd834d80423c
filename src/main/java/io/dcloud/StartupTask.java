/*
 * Runs an AppActivity's startup steps in a fixed order, from device paths and image loaders
 * through a statistics report and intent handling to a per-app log tag, then passes itself to a
 * Callback.
 */
package io.dcloud;

import android.os.Bundle;

import io.dcloud.common.adapter.util.DeviceInfo;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.util.ImageLoaderUtil;
import io.dcloud.feature.internal.splash.SplashHelper;

// Startup work for AppActivity; completion is handed to a Callback via runAfterInit.
class StartupTask implements Runnable {
    final AppActivity activity;
    final Bundle bundle;

    StartupTask(AppActivity activity, Bundle savedInstanceState) {
        this.activity = activity;
        this.bundle = savedInstanceState;
    }

    @Override
    public void run() {
        DeviceInfo.initPath(activity.that);
        // 初始化显示类
        ImageLoaderUtil.initImageLoader(activity.that);
        ImageLoaderUtil.initImageLoaderL(activity.that);

        StatisticsHelper.report(activity, null, "ba_pull", null);

        activity._handleIntent(activity.getIntent());
        // The tag and the log line below read appId only after the launch intent has been handled.
        activity.logTag = "Main_Path_" + activity.appId;
        SplashHelper.record("Main_App");
        Logger.d(activity.logTag, "onCreate appid=" + activity.appId);

        // The Callback receives this task, so it keeps the activity and saved bundle.
        activity.runAfterInit(new Callback(this));
    }
}
