/*
 * Checks the book player screen while a book plays through the Playing helper: what it shows,
 * pausing and seeking, the toast shown on close when nothing is loaded, and the chapter list
 * opened from the player. setUp and tearDown wrap every test in Playing.start and Playing.stop.
 * Each test that plays calls Playing.play(book id, type, chapter) first and keeps the returned
 * PlayerManager to check the playback state.
 */
package com.dallazo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallazo.Hosted;
import com.dallazo.R;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityBookPlayerTest {

    @Before
    public void setUp() throws Exception {
        Playing.start();
    }

    @After
    public void tearDown() {
        Playing.stop();
    }

    @Test
    public void showsTheBookWithProgressAndPausesAndGoesOn() throws Exception {
        PlayerManager pm = Playing.play(1003, PlayType.BOOK, 1);
        Activity player = Robolectric.buildActivity(ActivityBookPlayer.class).setup().get();
        // After 1.5 s of a 3 s chapter, the progress reads 00:01 and the bar is near the middle.
        // Timing is not exact, so the check accepts any value from 30 to 80.
        Hosted.idle(1500);
        assertEquals("水浒传", text(player, R.id.tvTitle));
        assertEquals("李明", text(player, R.id.tvAuthor));
        assertEquals("正在播放:水浒传 第1集", text(player, R.id.tvPlayingNow));
        assertEquals("00:01", text(player, R.id.tvPlayProgress));
        assertEquals("00:03", text(player, R.id.tvDurationTime));
        int progress = ((SeekBar) player.findViewById(R.id.sbPlayProgress)).getProgress();
        assertTrue(progress > 30 && progress < 80);
        // The pointer label follows the thumb, so a positive x shows it was positioned after
        // layout.
        assertTrue(player.findViewById(R.id.tvPointer).getX() > 0);
        Hosted.shot(player, "book-player");

        // Tapping the lower area pauses at once and shows the resume control.
        player.findViewById(R.id.llBelow).performClick();
        assertEquals(PlayState.PAUSED, pm.getState());
        assertTrue(player.findViewById(R.id.llGoPlay).isShown());
        Hosted.idle(100);
        Hosted.shot(player, "book-player-paused");
        // 进度条拖到 75% 松手：从 3 秒里的 2.25 秒接着播
        SeekBar bar = (SeekBar) player.findViewById(R.id.sbPlayProgress);
        // The 75% point of the track between the paddings. For example, width 500 with 20 padding
        // on each side gives 20 + 0.75 × 460 = 365.
        float x = bar.getPaddingLeft() + 0.75f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        // A down and an up event at the same spot, 100 ms apart, work as a tap that moves the
        // thumb and ends the drag, so the player seeks on release.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        player.findViewById(R.id.llGoPlay).performClick();
        assertEquals(PlayState.PLAYING, pm.getState());
        Hosted.idle(100);
        // 2.25 s shows as 00:02, and 100 ms more of playback keeps the bar at 75 or above.
        assertEquals("00:02", text(player, R.id.tvPlayProgress));
        assertTrue(bar.getProgress() >= 75);
        assertTrue(!player.findViewById(R.id.llGoPlay).isShown());
    }

    @Test
    public void withNothingLoadedItClosesWithItsToast() {
        // Only create() is run, because the page finishes during onCreate when nothing is playing.
        Activity player = Robolectric.buildActivity(ActivityBookPlayer.class).create().get();
        assertTrue(player.isFinishing());
        assertEquals("没有在播放", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chapterListFromThePlayerListsTheChaptersAndPlaysTheOneTapped() throws Exception {
        // Book 1005, starting at chapter 3.
        PlayerManager pm = Playing.play(1005, PlayType.BOOK, 3);
        Activity player = Robolectric.buildActivity(ActivityBookPlayer.class).setup().get();
        player.findViewById(R.id.ivMenu).performClick();
        Intent next = shadowOf(player).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(ActivityBookChapterListForPlayer.class, next).setup().get();
        Hosted.idle(100);
        ListView listView = (ListView) list.findViewById(R.id.listView);
        assertEquals(12, listView.getAdapter().getCount());
        assertEquals("聊斋志异", text(list, R.id.tvTitle));
        Hosted.shot(list, "chapter-list");

        // Positions start at zero, so item 6 is chapter 7. The idle lets the player switch and
        // start playing.
        shadowOf(listView).performItemClick(6);
        Hosted.idle(300);
        assertEquals(7, pm.getChapter().getNumber());
        assertEquals(PlayState.PLAYING, pm.getState());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
