/*
 * Covers the launcher's two start paths, chosen by the showNavi preference. The first run shows a
 * three-page guide and clears the flag. Later runs show only the splash and then open the main
 * tab. The main looper is advanced by fixed amounts so the delayed steps fire, and started
 * activities are read from the shadow's recorded intents.
 */
package com.dallazo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dallazo.R;
import com.dallazo.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivityLauncherTest {

    @Test
    public void firstRunShowsGuideWhoseLastPageOpensMainTab() {
        ActivityLauncher activity = Robolectric.buildActivity(ActivityLauncher.class).setup().get();
        // 4.1 s of looper time lets the launcher's delayed steps run. The guide is then showing
        // and nothing has been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpPager);
        assertNotNull(pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Read with a default of true, so reading false proves the launcher wrote the flag.
        assertFalse(PreferencesUtil.getInstance(activity).getBoolean("showNavi", true));

        // Jumps to the last page without animation, then idles so the pager lays it out.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The pager can hold neighbouring pages as children. Whichever child has a click listener
        // is clicked, and that click must start the main tab.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.hasOnClickListeners()) {
                page.performClick();
            }
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityMainTab.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterRunGoesFromSplashToMainTab() {
        // The guide was seen before, so this start takes the splash path.
        PreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).putBoolean("showNavi", false);
        ActivityLauncher activity = Robolectric.buildActivity(ActivityLauncher.class).setup().get();
        // 600 ms is enough for the splash path to start the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // No pager is inflated on the splash path.
        assertNull(activity.findViewById(R.id.vpPager));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityMainTab.class.getName(), next.getComponent().getClassName());
    }
}
