/*
 * Tests the sleep timer both by time and by chapter, with the shared player harness started before
 * and stopped after each test. The first test opens the timer from the radio player and adds a
 * one-minute custom time through a dialog. It starts that timer and lets simulated time run until
 * playback pauses, checking the countdown and the switch and clock icons on both screens. The
 * second plays a book and stops after a chosen chapter. It then checks that choosing a time clears
 * the chapter target, that the main switch stops the timer and that the exit-app switch flips a
 * stored preference.
 */
package com.dallazo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallazo.Hosted;
import com.dallazo.R;
import com.dallazo.adapter.TimerCloseChapterListAdapter;
import com.dallazo.adapter.TimerCloseTimeListAdapter;
import com.dallazo.app.MyApp;
import com.dallazo.manager.TimerCloseManger;
import com.dallazo.player.PlayerManager;
import com.dallazo.player.PlayerManager.PlayState;
import com.dallazo.player.PlayerManager.PlayType;
import com.dallazo.player.Playing;
import com.dallazo.util.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityTimerCloseTest {

    /**
     * Label text when no timer runs; the first test expects it again once the countdown reaches
     * zero.
     */
    private static final String PROMPT = "设置续听时间或章节数让我伴你入梦";

    @Before
    public void setUp() throws Exception {
        Playing.start();
    }

    @After
    public void tearDown() {
        Playing.stop();
    }

    @Test
    public void customTimeFromTheRadioPlayerCountsDownAndPausesAtZero() throws Exception {
        PlayerManager pm = Playing.play(2003, PlayType.RADIO, -1);
        ActivityController<ActivityRadioPlayer> radioScreen = Robolectric.buildActivity(ActivityRadioPlayer.class).setup();
        Activity radio = radioScreen.get();
        radio.findViewById(R.id.ivTimer).performClick();
        // The radio screen is paused while the timer screen is in front and resumed afterwards, so
        // its clock icon is refreshed through a normal resume.
        radioScreen.pause();
        Activity timer = Robolectric.buildActivity(ActivityTimerClose.class,
                shadowOf(radio).getNextStartedActivity()).setup().get();
        ListView times = list(timer, TimerCloseTimeListAdapter.class);
        // Eleven rows in the time list; item 0 opens the custom-time dialog used next.
        assertEquals(11, times.getAdapter().getCount());
        Hosted.shot(timer, "timer-close");

        shadowOf(times).performItemClick(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etTime)).setText("1");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Hosted.idle(100);
        assertTrue(PreferencesUtil.getInstance(MyApp.mInstance).getString("TIMER_CLOSE_TIME_ARRAY")
                .startsWith("1分钟,1;5分钟,5;"));
        // Clicking position 1 starts the timer and closes the timer screen, and the shared
        // TimerCloseManger singleton then reports it running.
        shadowOf(times).performItemClick(1);
        assertTrue(timer.isFinishing());
        assertTrue(TimerCloseManger.getInstance(MyApp.mInstance).isRunning());
        radioScreen.resume();

        Activity again = Robolectric.buildActivity(ActivityTimerClose.class).setup().get();
        // After 10 s of simulated time the label reads 00:49, and both the switch and the player's
        // clock icon show the running drawables.
        Hosted.idle(10000);
        assertEquals("00:49", text(again, R.id.tvTimer));
        assertEquals(R.drawable.switch_on, resId(again, R.id.ivTimerClose));
        assertEquals(R.drawable.player_icon_clock_enable, resId(radio, R.id.ivTimer));
        Hosted.shot(again, "timer-close-running");
        assertEquals(PlayState.PLAYING, pm.getState());
        // Another 51 s takes the total past the one minute, so the timer has fired: playback is
        // paused, the label falls back to PROMPT and the clock icon returns to its idle drawable.
        Hosted.idle(51000);
        assertEquals(PlayState.PAUSED, pm.getState());
        assertEquals(PROMPT, text(again, R.id.tvTimer));
        assertEquals(R.drawable.player_icon_clock, resId(radio, R.id.ivTimer));
    }

    @Test
    public void chosenChapterEndsPlaybackAndTheSwitchesTurnOff() {
        TimerCloseManger timer = TimerCloseManger.getInstance(MyApp.mInstance);
        // Book 1006 starting at chapter 1; its chapter list on the timer screen has 15 rows.
        PlayerManager pm = Playing.play(1006, PlayType.BOOK, 1);
        Activity screen = Robolectric.buildActivity(ActivityTimerClose.class).setup().get();
        screen.findViewById(R.id.tvChapter).performClick();
        ListView chapters = list(screen, TimerCloseChapterListAdapter.class);
        assertEquals(15, chapters.getAdapter().getCount());
        // Choosing row 1 ends, per the assertions, with playback on chapter 2 and the player IDLE
        // within 6.2 s of simulated time, and the chapter target cleared.
        shadowOf(chapters).performItemClick(1);
        Hosted.idle(6200);
        assertEquals(2, pm.getChapter().getNumber());
        assertEquals(PlayState.IDLE, pm.getState());
        assertNull(timer.getCloseChapter());

        // 按时间定时清掉要停的章节；总开关关掉计时；“到时退出”开关来回切换
        timer.setCloseBook(pm.getBook());
        // The chapter target is put back directly so the next step can show that picking a time
        // entry clears it.
        timer.setCloseChapter(pm.getChapter());
        // Each step builds a fresh screen because the previous one finishes after a time choice.
        screen = Robolectric.buildActivity(ActivityTimerClose.class).setup().get();
        shadowOf(list(screen, TimerCloseTimeListAdapter.class)).performItemClick(1);
        assertNull(timer.getCloseChapter());
        screen = Robolectric.buildActivity(ActivityTimerClose.class).setup().get();
        screen.findViewById(R.id.ivTimerClose).performClick();
        assertFalse(timer.isRunning());
        screen.findViewById(R.id.ivExitApp).performClick();
        assertTrue(PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("TIMER_CLOSE_EXIT_APP", false));
        assertEquals(R.drawable.switch_on, resId(screen, R.id.ivExitApp));
        screen.findViewById(R.id.ivExitApp).performClick();
        assertFalse(PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("TIMER_CLOSE_EXIT_APP", false));
    }

    /** 两页都有 id 为 listView 的列表，按适配器分 */
    private static ListView list(Activity timer, Class<?> adapter) {
        // The pager's children are its pages; null comes back when no page list has a matching
        // adapter, and callers then fail on the null.
        ViewPager pager = (ViewPager) timer.findViewById(R.id.vpPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.listView);
            if (adapter.isInstance(list.getAdapter())) {
                return list;
            }
        }
        return null;
    }

    private static int resId(Activity activity, int id) {
        // Robolectric records the resource id a drawable was created from, so icons are compared
        // by drawable id rather than by pixels.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
