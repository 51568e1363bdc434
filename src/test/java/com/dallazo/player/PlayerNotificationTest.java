/*
 * Checks the foreground notification that PlayService shows while a book plays. The expanded
 * RemoteViews are inflated, and their buttons are clicked to move PlayerManager through pause,
 * play, next, previous and close. Notification id 1 is used throughout: the service's last
 * foreground id is asserted to be 1, and both views are fetched from NotificationManager by that
 * id. RemoteViews.apply builds a new view tree each time, so expanded() is called again after
 * every click to get the notification as it is currently posted.
 */
package com.dallazo.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dallazo.Hosted;
import com.dallazo.R;
import com.dallazo.app.MyApp;
import com.dallazo.player.PlayerManager.PlayState;
import com.dallazo.player.PlayerManager.PlayType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerNotificationTest {

    @Before
    public void setUp() throws Exception {
        Playing.start();
    }

    @After
    public void tearDown() {
        Playing.stop();
    }

    @Test
    public void notificationShowsWhilePlayingAndItsButtonsControlPlayback() throws Exception {
        PlayerManager pm = Playing.play(1003, PlayType.BOOK, 1);
        assertEquals(1, shadowOf(Playing.service()).getLastForegroundNotificationId());
        View big = expanded();
        // The text is a label followed by the book name and then the chapter title, with no
        // separator between the name and the title.
        assertEquals("正在播放:水浒传水浒传 第1集", ((TextView) big.findViewById(R.id.text)).getText().toString());
        // While playing, only the pause button is shown; after a pause the play button is clicked,
        // so the posted views must have swapped.
        assertEquals(View.VISIBLE, big.findViewById(R.id.btnPause).getVisibility());
        assertEquals(View.GONE, big.findViewById(R.id.btnPlay).getVisibility());
        Hosted.shot(laidOut(big), "notification");
        Notification n = shadowOf(notificationManager()).getNotification(1);
        // The collapsed contentView is inflated too, but only for its screenshot.
        Hosted.shot(laidOut(n.contentView.apply(MyApp.mInstance, null)), "notification-small");

        big.findViewById(R.id.btnPause).performClick();
        Hosted.idle(100);
        assertEquals(PlayState.PAUSED, pm.getState());
        expanded().findViewById(R.id.btnPlay).performClick();
        Hosted.idle(100);
        assertEquals(PlayState.PLAYING, pm.getState());
        expanded().findViewById(R.id.btnPlayNext).performClick();
        // Changing chapter gets 300 ms, three times the idle used for pause and play.
        Hosted.idle(300);
        assertEquals(2, pm.getChapter().getNumber());
        expanded().findViewById(R.id.btnPlayPre).performClick();
        Hosted.idle(300);
        assertEquals(1, pm.getChapter().getNumber());
        assertEquals(PlayState.PLAYING, pm.getState());

        expanded().findViewById(R.id.btnClose).performClick();
        Hosted.idle(100);
        // Close must stop playback and also remove the notification, leaving no active
        // notifications.
        assertEquals(PlayState.IDLE, pm.getState());
        assertEquals(0, notificationManager().getActiveNotifications().length);
    }

    /** 通知栏给通知的宽度 */
    private static View laidOut(View view) {
        // The width is exactly 480 px and the height unspecified, so the view takes its natural
        // height. It is then laid out at the measured size so the screenshot has content.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    private static View expanded() {
        Notification n = shadowOf(notificationManager()).getNotification(1);
        return n.bigContentView.apply(MyApp.mInstance, null);
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) MyApp.mInstance.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
