package com.dallazo;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * 宿主的部分：页签宿主。Robolectric 自带的 TabHost、TabSpec、TabActivity、ActivityGroup 影子只记录页签，
 * 不启动页签的页面。这里换成不带方法的影子，让它们的真实代码运行；LocalActivityManager 用
 * Robolectric 的 ActivityController 启动页签的页面（每个 id 一次），把它的窗口交给 TabHost 放进页签内容里。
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
        private final Map<String, Activity> mActivities = new HashMap<String, Activity>();
        private Activity mCurrent;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            Activity activity = mActivities.get(id);
            if (activity == null) {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                // 不调用 visible()：页签页面的窗口不单独加到 WindowManager，而是由 TabHost 放进 tabcontent
                activity = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume().get();
                mActivities.put(id, activity);
            }
            mCurrent = activity;
            return activity.getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return mCurrent;
        }

        @Implementation
        protected Activity getActivity(String id) {
            return mActivities.get(id);
        }
    }
}
