/*
 * Checks the "you last listened to" banner on the My Love and Today Recommend activities, which is
 * built from playback history and resumes with the last play type. Each step starts a playback
 * through Playing or PlayerManager, then listenAndStop plays for about 1.4 s and releases the
 * player so that the history entry is written. tab then builds the activity and asserts that
 * llPlayRecord is shown. Tapping btnPlay must restart the same book, station or file with its
 * original type, BOOK, RADIO, DOWNLOAD_BOOK or LOCAL_MUSIC_FILE. All steps share the PlayerManager
 * singleton, so a release must come before each new tab is built.
 */
package com.dallazo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.dallazo.Hosted;
import com.dallazo.R;
import com.dallazo.activity.ActivityBookPlayer;
import com.dallazo.activity.ActivityRadioPlayer;
import com.dallazo.activity.FragmentActivityMyLove;
import com.dallazo.activity.FragmentActivityTodayRecommend;
import com.dallazo.app.MyApp;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelChapter;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** My Love 和今日推荐上的“您上次收听到…”：来自播放历史，按上次的播放类型续播。 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResumeBannerTest {

    /**
     * The same singleton instance that the activities under test use, so its state can be asserted
     * after their buttons are tapped.
     */
    private PlayerManager mPlayer;

    @Before
    public void setUp() throws Exception {
        // Playing is started before the player is fetched and stopped in tearDown, framing every
        // test.
        Playing.start();
        mPlayer = PlayerManager.getInstance();
    }

    @After
    public void tearDown() {
        Playing.stop();
    }

    @Test
    public void myLoveResumesTheLastBookAndTodayTheLastStation() throws Exception {
        // Book 1003, chapter 2; the chapter number is asserted again after the resume.
        Playing.play(1003, PlayType.BOOK, 2);
        listenAndStop();
        Activity love = tab(FragmentActivityMyLove.class, 0);
        // The banner joins book name, chapter title and the saved position as mm:ss: "水浒传" + "水浒传
        // 第2集" + "00:01", where the 1400 ms of listening shows as 00:01.
        assertEquals("您上次收听到:水浒传水浒传 第2集00:01", text(love, R.id.tvText));
        Hosted.shot(love, "resume-my-love");
        love.findViewById(R.id.btnPlay).performClick();
        assertEquals(ActivityBookPlayer.class.getName(), shadowOf(love).getNextStartedActivity().getComponent().getClassName());
        Hosted.idle(300);
        assertEquals(2, mPlayer.getChapter().getNumber());
        // A position of at least 1000 ms shows that playback resumed from the saved point instead
        // of from zero.
        assertTrue(mPlayer.getState() == PlayState.PLAYING && mPlayer.getPlayer().getCurrentPosition() >= 1000);

        // Today Recommend is tab position 1, and a station is resumed from it instead of a book.
        Playing.play(2002, PlayType.RADIO, -1);
        listenAndStop();
        Activity today = tab(FragmentActivityTodayRecommend.class, 1);
        // For a radio station the banner shows only the station name, with no chapter or position.
        assertEquals("您上次收听到:都市音乐台", text(today, R.id.tvText));
        Hosted.shot(today, "resume-today");
        today.findViewById(R.id.btnPlay).performClick();
        assertEquals(ActivityRadioPlayer.class.getName(), shadowOf(today).getNextStartedActivity().getComponent().getClassName());
        // A station goes through PREPARING before PLAYING, so the test waits for that state and
        // then idles before checking it.
        Hosted.await(() -> mPlayer.getState() == PlayState.PREPARING);
        Hosted.idle(200);
        assertEquals(2002, mPlayer.getBook().getId());
        assertEquals(PlayState.PLAYING, mPlayer.getState());
    }

    @Test
    public void downloadedBookAndLocalFileResumeAsTheirTypeAndTheBannerHides() throws Exception {
        ModelBook book = new ModelBook();
        book.setId(1003);
        book.setName("水浒传");
        // Same book id as the streamed book, but started as a downloaded file, so the history
        // entry must keep DOWNLOAD_BOOK.
        mPlayer.startPlayDownloadFile(book, chapter("水浒传 第3集", "http://files.example/files/audio/1003/3.wav"), 0);
        listenAndStop();
        Activity love = tab(FragmentActivityMyLove.class, 0);
        assertEquals("您上次收听到:水浒传水浒传 第3集00:01", text(love, R.id.tvText));
        love.findViewById(R.id.btnPlay).performClick();
        // Resuming keeps DOWNLOAD_BOOK even though a BOOK entry with id 1003 was played earlier.
        assertEquals(PlayType.DOWNLOAD_BOOK, mPlayer.getPlayType());
        assertEquals("水浒传 第3集", mPlayer.getChapter().getTitle());

        // 本地目录里的两个音频文件，像本地文件页那样按目录建一本书来播
        File folder = new File(MyApp.mInstance.getFilesDir(), "音乐");
        folder.mkdirs();
        List<ModelChapter> files = new ArrayList<ModelChapter>();
        for (String name : new String[] { "a.mp3", "b.mp3" }) {
            new File(folder, name).createNewFile();
            files.add(chapter(name, new File(folder, name).getAbsolutePath()));
        }
        ModelBook local = new ModelBook();
        // The folder path's hash serves as the book id, and the book holds every file in the
        // folder, so a resume can rebuild the two-chapter book checked below.
        local.setId(folder.getAbsolutePath().hashCode());
        local.setChapters(files);
        mPlayer.startPlay(local, files.get(1), PlayType.LOCAL_MUSIC_FILE, 0);
        listenAndStop();
        love = tab(FragmentActivityMyLove.class, 0);
        // A local file has no book name, so the banner is just the file title "b.mp3" followed by
        // "00:01".
        assertEquals("您上次收听到:b.mp300:01", text(love, R.id.tvText));
        love.findViewById(R.id.btnPlay).performClick();
        Hosted.idle(300);
        assertEquals(PlayType.LOCAL_MUSIC_FILE, mPlayer.getPlayType());
        assertEquals("b.mp3", mPlayer.getChapter().getTitle());
        assertEquals(2, mPlayer.getBook().getChapters().size());
        // After 30 s of idling, the test expects the banner to be hidden again.
        Hosted.idle(30000);
        assertFalse(love.findViewById(R.id.llPlayRecord).isShown());
    }

    /**
     * Only a title and an audio location are filled in; the tests need nothing else from a
     * chapter.
     */
    private static ModelChapter chapter(String title, String url) {
        ModelChapter chapter = new ModelChapter();
        chapter.setTitle(title);
        chapter.setAudioURL(url);
        return chapter;
    }

    /** 听到 1 秒多后停下（退出时也一样先存历史再放掉播放器）。 */
    private void listenAndStop() {
        Hosted.idle(1400);
        mPlayer.releasePlayer();
    }

    private static Activity tab(Class<? extends Activity> tab, int position) {
        // The position is set before the activity is built, so it is already in place when setup()
        // runs the activity's lifecycle.
        GlobalDataManager.getInstance().setLastPlayViewPosition(position);
        Activity activity = Robolectric.buildActivity(tab).setup().get();
        Hosted.idle(300);
        // The banner must be shown on every call, so callers only check its text and button.
        assertTrue(activity.findViewById(R.id.llPlayRecord).isShown());
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
