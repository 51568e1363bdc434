/*
 * Runs as a single JUnit test that walks the app screen by screen. After launching
 * ActivityLauncher, it keeps taking from the shadow the next Activity the current one started and
 * builds it with that Intent. The walk ends when the current Activity starts nothing more. The
 * guide branch runs only if the splash leaves a ViewPager with id vpPager on screen. The shot
 * counter numbers screenshots in the order they were taken.
 */
package com.dallazo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dallazo.activity.ActivityLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 启动入口（宿主的部分）：像点桌面图标那样启动 ActivityLauncher，跑过闪屏，
 * 跟随每个被启动的界面，打印界面链并把每屏截图写到 target/screens/。
 * 运行：mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Running count of screenshots, so the file names sort in the order they were taken.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        Hosted.server();
        Hosted.media();
        Activity activity = Robolectric.buildActivity(ActivityLauncher.class).setup().get();
        System.out.println("启动: " + activity.getClass().getName());
        screen(activity, "splash");
        // Five seconds of looper time let the splash's delayed work run.
        idle(5000);
        ViewPager guide = (ViewPager) activity.findViewById(R.id.vpPager);
        // A null here means no guide pager is shown, and the walk goes straight to the started
        // Activities.
        if (guide != null) {
            // 首次运行：引导页，翻到最后一页并点击
            for (int i = 0; i < guide.getAdapter().getCount(); i++) {
                // Passing false skips the smooth scroll, so each page is current at once.
                guide.setCurrentItem(i, false);
                idle(100);
                screen(activity, "guide" + (i + 1));
            }
            for (int i = 0; i < guide.getChildCount(); i++) {
                View page = guide.getChildAt(i);
                // Only the first page child with a click listener is clicked, as the one that
                // leaves the guide.
                if (page.hasOnClickListeners()) {
                    page.performClick();
                    break;
                }
            }
        }
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            // asSubclass throws ClassCastException if the started component is not an Activity.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, next).setup().get();
            System.out.println("  -> " + cls.getName());
            // Ten rounds of waiting for the AsyncTask pool and then 300 ms of idle give chained
            // loads a chance, since one round's results may start tasks the next round waits for.
            for (int i = 0; i < 10; i++) {
                // 等后台请求和图片回来，再推进主线程
                Hosted.settle();
                idle(300);
            }
            screen(activity, cls.getSimpleName());
        }
    }

    private void idle(long ms) {
        Hosted.idle(ms);
    }

    private void screen(Activity activity, String name) throws Exception {
        // Names are zero-padded; for example, the first guide page after the splash is saved as
        // 02-guide1.
        System.out.println("  截图 " + Hosted.shot(activity, String.format("%02d-%s", ++shot, name)));
    }
}
