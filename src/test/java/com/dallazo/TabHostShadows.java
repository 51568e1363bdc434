/*
 * Replaces Robolectric's recording shadows for the tab host classes with empty ones, so the real
 * TabHost code runs, and drives the tab pages from the LocalActivityManager shadow. Manager keeps
 * one ActivityController per tab id. It is created on the first startActivity for that id and
 * reused afterwards. mCurrent is the page started last, mResumed is the page that is actually
 * resumed, and mGroupResumed follows the host's own lifecycle. Host lifecycle calls
 * (dispatchResume, dispatchPause) and tab switches (startActivity) all pass through resumeCurrent
 * and pauseResumed, so at most one tab page is ever resumed at a time.
 */
package com.dallazo;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * 宿主的部分：页签宿主。Robolectric 自带的 TabHost、TabSpec、TabActivity、ActivityGroup 影子只记录页签，
 * 不启动页签的页面。这里换成不带方法的影子，让它们的真实代码运行；LocalActivityManager 用
 * Robolectric 的 ActivityController 启动页签的页面（每个 id 一次），把它的窗口交给 TabHost 放进页签内容里，
 * 并像 Android 一样把宿主的 pause/resume 传给当前页签，切换页签时 pause 离开的、resume 显示的。
 * 在 robolectric.properties 的 shadows= 里登记。
 */
public final class TabHostShadows {

    private TabHostShadows() {
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    @Implements(ActivityGroup.class)
    public static class Group extends ShadowActivity {
    }

    @Implements(TabActivity.class)
    public static class Tabs extends Group {
    }

    @Implements(LocalActivityManager.class)
    public static class Manager {
        /**
         * Keyed by tab id and never emptied, so going back to a tab returns the same page instance
         * with its state intact.
         */
        private final Map<String, ActivityController<? extends Activity>> mControllers =
                new HashMap<String, ActivityController<? extends Activity>>();
        private ActivityController<? extends Activity> mCurrent;
        // 当前处于 resumed 的页签页面；页签宿主 resumed 时它就是当前页签
        private ActivityController<? extends Activity> mResumed;
        private boolean mGroupResumed;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            ActivityController<? extends Activity> controller = mControllers.get(id);
            if (controller == null) {
                // Only the component's class name is read. An intent with no component fails here
                // with a NullPointerException, and a class that is not an Activity fails in
                // asSubclass.
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                // 不调用 visible()：页签页面的窗口不单独加到 WindowManager，而是由 TabHost 放进 tabcontent
                controller = Robolectric.buildActivity(cls, intent).create().start().postCreate(null);
                mControllers.put(id, controller);
            }
            // Set on every call, including for an existing controller, so switching back to an
            // earlier tab takes the same path as the first visit.
            mCurrent = controller;
            // 切换页签：宿主 resumed 时，离开的页签 pause，显示的页签 resume
            if (mGroupResumed) {
                resumeCurrent();
            }
            // The real TabHost places this page window's content into its tab area, which is why
            // the page is never made visible on its own.
            return controller.get().getWindow();
        }

        /** ActivityGroup.onResume 调用。 */
        @Implementation
        protected void dispatchResume() {
            mGroupResumed = true;
            resumeCurrent();
        }

        /** ActivityGroup.onPause 调用。 */
        @Implementation
        protected void dispatchPause(boolean finishing) {
            mGroupResumed = false;
            pauseResumed();
        }

        private void resumeCurrent() {
            // Compared by identity, so resuming the page that is already resumed does nothing.
            // Example: tab 0 is resumed and tab 2 is started, so tab 0 is paused and then tab 2 is
            // resumed.
            if (mResumed != mCurrent) {
                pauseResumed();
                mResumed = mCurrent.resume();
            }
        }

        /**
         * Clearing mResumed after the pause lets the next resumeCurrent resume even the same page
         * again.
         */
        private void pauseResumed() {
            if (mResumed != null) {
                mResumed.pause();
                mResumed = null;
            }
        }

        @Implementation
        protected Activity getCurrentActivity() {
            // Null until the first startActivity call.
            return mCurrent == null ? null : mCurrent.get();
        }

        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<? extends Activity> controller = mControllers.get(id);
            return controller == null ? null : controller.get();
        }
    }
}
