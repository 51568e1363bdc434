/*
 * Tests that the entry rows in My Love, More and the support screen open the recommended-apps and
 * joke modules and log analytics events, and that the stopJoke online parameter hides the joke
 * row. setUp starts the test server and clears recorded analytics events, and tearDown removes the
 * parameter so it cannot hide the row in later tests. Each page is built fresh through page, and
 * started reads launches from the application's shadow, since they come from several different
 * activities.
 */
package com.dallazo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.belradex.joke.ActivityWord;
import com.belradex.recommendapp.ActivityRecommendApps;
import com.dallazo.Hosted;
import com.dallazo.R;
import com.dallazo.activity.ActivitySupport360;
import com.dallazo.activity.FragmentActivityMore;
import com.dallazo.activity.FragmentActivityMyLove;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** My Love、“更多”和“支持我们”里通往推荐应用、段子两个模块的入口 */
@RunWith(RobolectricTestRunner.class)
public class ModuleEntriesTest {

    @Before
    public void setUp() {
        Hosted.server();
        // Clearing the records makes the containsAll check below see only events from this test.
        MobclickAgent.RECORDS.clear();
    }

    @After
    public void tearDown() {
        MobclickAgent.CONFIG_PARAMS.remove("stopJoke");
    }

    private static View page(Class<? extends FragmentActivity> host, int containerId) {
        // Builds a host through the full lifecycle and waits so its fragment has been attached
        // before the container is queried.
        FragmentActivity activity = Robolectric.buildActivity(host).setup().get();
        Hosted.idle(300);
        return activity.getSupportFragmentManager().findFragmentById(containerId).getView();
    }

    private static String started() {
        // The application shadow collects starts from every activity in the test, so one helper
        // serves all three hosts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void myLoveMoreAndSupportRowsOpenRecommendedAppsAndJokes() {
        View love = page(FragmentActivityMyLove.class, R.id.fragmentMyLove);
        love.findViewById(R.id.rlJoke).performClick();
        assertEquals(ActivityWord.class.getName(), started());
        love.findViewById(R.id.rlRecommendApp).performClick();
        assertEquals(ActivityRecommendApps.class.getName(), started());
        page(FragmentActivityMore.class, R.id.fragmentMore).findViewById(R.id.rlRecommendApp).performClick();
        assertEquals(ActivityRecommendApps.class.getName(), started());
        Robolectric.buildActivity(ActivitySupport360.class).setup().get().findViewById(R.id.rlApps).performClick();
        assertEquals(ActivityRecommendApps.class.getName(), started());
        // Each entry must log its own event name, and the events recorded by the support screen
        // are not part of this check.
        assertTrue(MobclickAgent.RECORDS.containsAll(
                Arrays.asList("onEvent joke", "onEvent click_good_app_mylove", "onEvent click_good_app_more")));
    }

    @Test
    public void onlineParameterStopJokeHidesJokeRow() {
        assertEquals(View.VISIBLE, page(FragmentActivityMyLove.class, R.id.fragmentMyLove).findViewById(R.id.rlJoke).getVisibility());
        // The second page is built after the parameter is set, so only that fresh instance is
        // expected to hide the row.
        MobclickAgent.CONFIG_PARAMS.put("stopJoke", "true");
        assertEquals(View.GONE, page(FragmentActivityMyLove.class, R.id.fragmentMyLove).findViewById(R.id.rlJoke).getVisibility());
    }
}
