/*
 * Checks PlayerManager during book and radio playback. Each test gets a new PlayService from
 * Playing.start, and Playing.stop tears it down. Playing.play already asserts PLAYING, so each
 * test starts mid-playback and moves time forward with Hosted.idle to reach ticks, chapter ends
 * and errors. breakStream registers a ShadowMediaPlayer MediaInfo that makes one chapter's data
 * source fail. notifications and playCount read platform and database state to confirm side
 * effects.
 */
package com.dallazo.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;

import com.dallazo.Hosted;
import com.dallazo.app.MyApp;
import com.dallazo.database.DatabaseChapterPlayCount;
import com.dallazo.database.DatabaseHistoryBook;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelChapterPlayCount;
import com.dallazo.player.PlayerManager.PlayState;
import com.dallazo.player.PlayerManager.PlayType;
import com.dallazo.util.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {

    @Before
    public void setUp() throws Exception {
        Playing.start();
    }

    @After
    public void tearDown() {
        Playing.stop();
    }

    @Test
    public void chapterPlaysIsRecordedEveryTickAndCompletionPlaysTheNext() {
        // Read before playing, so the check below is relative: starting chapter 2 must add exactly
        // one play.
        int before = playCount(1003, 2);
        PlayerManager pm = Playing.play(1003, PlayType.BOOK, 2);
        assertEquals(PlayState.PLAYING, pm.getState());
        assertEquals("水浒传 第2集", pm.getChapter().getTitle());
        assertEquals(before + 1, playCount(1003, 2));
        // Starting playback stores the last book id and play type in preferences.
        assertEquals(1003L, PreferencesUtil.getInstance(MyApp.mInstance).getLong("lastPlayBookId", 0L));
        assertEquals("BOOK", PreferencesUtil.getInstance(MyApp.mInstance).getString("lastPlayType"));

        // After 1500 ms of playing, a history row for book 1003 must record chapter 2 and a
        // position of at least 1000 ms. The book must also be first in the in-memory history list.
        Hosted.idle(1500);
        ModelBook history = new DatabaseHistoryBook(MyApp.mInstance).GetHistoryBook(" AND bookId=1003").get(0);
        assertEquals(2, history.getLastPlayChapterNum());
        assertTrue(history.getLastPlayPos() >= 1000);
        assertEquals(1003, GlobalDataManager.getInstance().getHistoryBookList().get(0).getId());

        // A further 2000 ms brings chapter 2 to its end, and the next chapter must already be
        // playing.
        Hosted.idle(2000);
        assertEquals(3, pm.getChapter().getNumber());
        assertEquals(PlayState.PLAYING, pm.getState());
    }

    @Test
    public void errorSkipsToTheNextChapterAndTheLastChapterEndsPlayback() {
        // Chapter 11 fails at 500 ms, so after 800 ms playback must have moved on to chapter 12
        // instead of stopping.
        breakStream("1005/11");
        PlayerManager pm = Playing.play(1005, PlayType.BOOK, 11);
        Hosted.idle(800);
        assertEquals(12, pm.getChapter().getNumber());
        assertEquals(PlayState.PLAYING, pm.getState());
        // When chapter 12 ends, no further chapter starts. The player goes IDLE, shows a toast and
        // leaves no active notification.
        Hosted.idle(3000);
        assertEquals(PlayState.IDLE, pm.getState());
        assertEquals("已经是最后一章了", ShadowToast.getTextOfLatestToast());
        assertEquals(0, notifications());
    }

    @Test
    public void radioStationPlaysItsStreamOnMediaPlayerWithItsPlayBill() {
        // Radio depends on the engine flag in GlobalDataManager being true; the next test shows
        // the refusal when it is false.
        assertTrue(GlobalDataManager.getInstance().isInitVitamioRet());
        // Radio is started with chapter number -1. It still gets a chapter whose audio address is
        // the station's stream, and it plays on a BookPlayer.
        PlayerManager pm = Playing.play(2002, PlayType.RADIO, -1);
        assertTrue(pm.getPlayer() instanceof BookPlayer);
        assertEquals("http://files.example/files/audio/2002/1.wav", pm.getChapter().getAudioURL());
        // The wait's result is not asserted; the bill count and the single notification below are
        // what the test checks.
        Hosted.await(() -> pm.getPlayingBill() != null);
        assertEquals(4, pm.getPlayBills().size());
        assertEquals(1, notifications());
        // 直播流放完重新打开同一台
        Hosted.idle(3200);
        assertEquals(PlayState.PLAYING, pm.getState());
        assertEquals(2002, pm.getBook().getId());
    }

    @Test
    public void radioIsRefusedWhileItsEngineIsNotReadyAndAFailedStreamStops() {
        // With the flag false, startPlay still resolves a chapter but creates no player and shows
        // the refusal toast.
        GlobalDataManager.getInstance().setInitVitamioRet(false);
        PlayerManager pm = PlayerManager.getInstance();
        ModelBook station = new ModelBook();
        station.setId(2001);
        pm.startPlay(station, PlayType.RADIO, -1);
        Hosted.await(() -> pm.getChapter() != null);
        assertNull(pm.getPlayer());
        assertEquals("电台播放引擎没有加载成功，请稍后再试", ShadowToast.getTextOfLatestToast());

        GlobalDataManager.getInstance().setInitVitamioRet(true);
        // With the engine available, the station's stream fails at 500 ms. Playing.play first sees
        // PLAYING, then after 800 ms the player must be IDLE, with a failure toast and no
        // notification. Radio stops here instead of moving to another chapter.
        breakStream("2001/1");
        Playing.play(2001, PlayType.RADIO, -1);
        Hosted.idle(800);
        assertEquals(PlayState.IDLE, pm.getState());
        assertEquals("播放失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(0, notifications());
    }

    /** 这一集的音频播到 0.5 秒时出错 */
    private static void breakStream(String audio) {
        // A MediaInfo of 3000 ms duration with a 100 ms preparation delay. The error fires 500 ms
        // into playback and is keyed to that chapter's data source.
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(3000, 100);
        broken.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://files.example/files/audio/" + audio + ".wav"), broken);
    }

    private static int notifications() {
        return ((NotificationManager) MyApp.mInstance.getSystemService(Context.NOTIFICATION_SERVICE))
                .getActiveNotifications().length;
    }

    private static int playCount(long bookId, int number) {
        List<ModelChapterPlayCount> rows = new DatabaseChapterPlayCount(MyApp.mInstance)
                .GetChapterPlayCount(" AND bookId=" + bookId + " AND number=" + number);
        // A chapter with no row yet counts as 0 plays.
        return rows.isEmpty() ? 0 : rows.get(0).getCount();
    }
}
