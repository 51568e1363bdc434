/*
 * Lets implicit Service intents through Robolectric's ContextImpl shadow when the running
 * application targets an SDK below 21, and keeps the stock check at 21 and above.
 */
package com.dallazo;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * 宿主的一份：Android 只对 targetSdkVersion >= 21 的应用拒绝隐式的 Service Intent，Robolectric 总是拒绝。
 * 本应用 target 17（RecommendAppsManager 用 action 启动 MyDownloadService）：按平台的规矩放行。
 * 由 robolectric.properties 的 shadows= 登记。
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowOldTargetContext extends ShadowContextImpl {

    @Override
    protected void validateServiceIntent(Intent service) {
        // The target is read on every call, so whatever the test application's manifest declares
        // decides which path each service start takes.
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
            super.validateServiceIntent(service);
        }
    }
}
