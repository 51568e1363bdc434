/*
 * Drives the radio player screen end to end under Robolectric, with setUp starting and tearDown
 * stopping the shared Playing harness so each test starts from a known player. The test starts
 * station 2002 and waits for its programme list. It builds the player activity and works out from
 * the wall clock which programme should be current. It then checks pause and play, the
 * programme-list screen, the like toggle, and the share, comment and timer launches, capturing
 * screens with Hosted.shot along the way.
 */
package com.dallazo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallazo.Hosted;
import com.dallazo.R;
import com.dallazo.app.MyApp;
import com.dallazo.database.DatabaseLikeBook;
import com.dallazo.model.ModelRadiolPlayBill;
import com.dallazo.player.PlayerManager;
import com.dallazo.player.PlayerManager.PlayState;
import com.dallazo.player.PlayerManager.PlayType;
import com.dallazo.player.Playing;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityRadioPlayerTest {

    @Before
    public void setUp() throws Exception {
        Playing.start();
    }

    @After
    public void tearDown() {
        Playing.stop();
    }

    @Test
    public void showsTheCurrentProgrammePausesAndPlaysAndOpensItsScreens() throws Exception {
        final PlayerManager pm = Playing.play(2002, PlayType.RADIO, -1);
        // The player screen reads the playing bill, so the test waits for it first; otherwise the
        // title and now-playing text would be checked before any data exists.
        Hosted.await(() -> pm.getPlayingBill() != null);
        Activity player = Robolectric.buildActivity(ActivityRadioPlayer.class).setup().get();
        Hosted.idle(200);
        assertEquals("都市音乐台", text(player, R.id.tvTitle));
        // 当前节目：开始时间不晚于现在的最后一档
        Calendar now = Calendar.getInstance();
        // Time of day as minutes since midnight, e.g. 14:35 gives 14*60+35 = 875.
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int playing = 0;
        // Keeps the last bill whose "HH:mm" start is not after now, which assumes bills come in
        // start order: with starts 00:00, 08:00, 12:00 and 18:00 at 14:35, index 2 wins; if every
        // bill starts later, playing stays 0.
        for (int i = 0; i < pm.getPlayBills().size(); i++) {
            String[] hm = pm.getPlayBills().get(i).getPlayTime().split(":");
            if (Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]) <= minutes) {
                playing = i;
            }
        }
        ModelRadiolPlayBill bill = pm.getPlayBills().get(playing);
        assertEquals("正在播放:" + bill.getBroadcastName(), text(player, R.id.tvPlayingNow));
        Hosted.shot(player, "radio-player");

        // Pause and play are separate buttons that swap visibility, so after each click the other
        // one must be shown.
        player.findViewById(R.id.btnPause).performClick();
        assertEquals(PlayState.PAUSED, pm.getState());
        assertTrue(player.findViewById(R.id.btnPlay).isShown());
        player.findViewById(R.id.btnPlay).performClick();
        Hosted.idle(200);
        assertEquals(PlayState.PLAYING, pm.getState());
        assertTrue(player.findViewById(R.id.btnPause).isShown());

        player.findViewById(R.id.ivMenu).performClick();
        // The menu click only records a start intent; the test builds the programme-list activity
        // from that intent itself.
        Activity bills = Robolectric.buildActivity(ActivityRadioPlayBill.class, next(player)).setup().get();
        Hosted.idle(100);
        ListView list = (ListView) bills.findViewById(R.id.listView);
        assertEquals(4, list.getAdapter().getCount());
        // A fresh row for the current programme must show the playing marker, tying the list
        // highlight to the same clock rule as above.
        View row = list.getAdapter().getView(playing, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivPlaying).getVisibility());
        Hosted.shot(bills, "radio-play-bill");

        // Liking toggles: the first click stores one liked-book row for id 2002 and the second
        // removes it again.
        player.findViewById(R.id.ivLove).performClick();
        assertEquals(1, new DatabaseLikeBook(MyApp.mInstance).GetLikeBook(" AND bookId=2002").size());
        player.findViewById(R.id.ivLove).performClick();
        assertEquals(0, new DatabaseLikeBook(MyApp.mInstance).GetLikeBook(" AND bookId=2002").size());
        player.findViewById(R.id.ivShare).performClick();
        assertEquals(ActivityShare.class.getName(), next(player).getComponent().getClassName());
        player.findViewById(R.id.ivComment).performClick();
        assertEquals(ActivityComments.class.getName(), next(player).getComponent().getClassName());
        player.findViewById(R.id.ivTimer).performClick();
        assertEquals(ActivityTimerClose.class.getName(), next(player).getComponent().getClassName());
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so each launch check
     * sees only the intent from the click just before it.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
