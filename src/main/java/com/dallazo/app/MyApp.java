/*
 * Application entry point: on creation it installs a process-wide crash handler, publishes itself
 * as the static mInstance, and passes itself to MobclickAgent.onError.
 */
package com.dallazo.app;

import android.app.Application;

import com.dallazo.util.LogUtil;
import com.dallazo.util.MethodsUtil;
import com.umeng.analytics.MobclickAgent;

public class MyApp extends Application {

    public static MyApp mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        catchException();
        mInstance = this;
        MobclickAgent.onError(mInstance);
    }

    private void catchException() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // Any uncaught exception on any thread is logged with its stack trace under the
                // crash tag, and then the app exits.
                LogUtil.writeLog("crash", "crash:" + MethodsUtil.getStackTrace(ex));
                MethodsUtil.exitApp();

            }
        });
    }

}
