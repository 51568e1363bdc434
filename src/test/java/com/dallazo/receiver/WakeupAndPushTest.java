/*
 * Covers the timed wake-up and push messages, using the shared Playing setup with the network
 * forced to WIFI. The first test sets a wake-up through the More screen and checks that each
 * choice is stored in PreferencesUtil. It then fires the scheduled alarm and a boot broadcast. The
 * second test writes the same preferences directly and calls AlarmReceiver.onReceive, to see which
 * cases start playback or the main tab. The third covers push registration, location-based radio
 * regions, and push clicks that play a book or refresh favorites. playedAndOpened and newCount
 * read back the player and the liked list that these paths change.
 */
package com.dallazo.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dallazo.Hosted;
import com.dallazo.R;
import com.dallazo.activity.ActivityMainTab;
import com.dallazo.activity.FragmentActivityMore;
import com.dallazo.activity.FragmentActivityRadio;
import com.dallazo.database.DatabaseLikeBook;
import com.dallazo.manager.FavoriteBooksManager;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.manager.NetworkManager;
import com.dallazo.model.ModelBook;
import com.dallazo.player.PlayerManager;
import com.dallazo.player.Playing;
import com.dallazo.util.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WakeupAndPushTest {

    private Application mApp;
    private PreferencesUtil mPrefs;

    @Before
    public void setUp() throws Exception {
        Playing.start();
        mApp = RuntimeEnvironment.getApplication();
        mPrefs = PreferencesUtil.getInstance(mApp);
        // WIFI is set on the shared NetworkManager, because the alarm does nothing on MOBILE
        // (checked in the second test).
        NetworkManager.getInstance(mApp).networkState = NetworkManager.NetworkState.WIFI;
    }

    @After
    public void tearDown() {
        // settle runs before stop, so work started by the test finishes before the player and
        // service are torn down.
        Hosted.settle();
        Playing.stop();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
    }

    private static int today() {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting 2 gives Monday 0 through
        // Saturday 5 and Sunday -1, which is then mapped to 6.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 2;
        return day == -1 ? 6 : day;
    }

    /**
     * In these tests type 1 is a book, type 2 a station, and wake-up type 3 a downloaded book.
     */
    private static ModelBook book(long id, String name, int type) {
        ModelBook book = new ModelBook();
        book.setId(id);
        book.setName(name);
        book.setBookType(type);
        return book;
    }

    private static int newCount(long bookId) {
        for (ModelBook b : GlobalDataManager.getInstance().getLikeBookList()) {
            if (b.getId() == bookId) {
                return b.getNewCount();
            }
        }
        // -1 means the book is not in the liked list, so it cannot be mistaken for a count of 0.
        return -1;
    }

    /** 播放器拿到了这本书，应用被带到主页签并要打开播放页 */
    private Intent playedAndOpened(final long bookId) {
        final PlayerManager pm = PlayerManager.getInstance();
        // Wait until the player holds this book. The next activity started on the application must
        // be ActivityMainTab, with gotoPlayer set.
        assertTrue(Hosted.await(() -> pm.getBook() != null && pm.getBook().getId() == bookId));
        Intent main = shadowOf(mApp).getNextStartedActivity();
        assertEquals(ActivityMainTab.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("gotoPlayer", false));
        return main;
    }

    @Test
    public void wakeupSettingsAreStoredAndAtTheMinuteTheLikedBookPlaysAndBootRearms() throws Exception {
        GlobalDataManager.getInstance();
        // The startup load settles first, so the two inserts below come after whatever that load
        // does to the liked list.
        Hosted.settle();
        GlobalDataManager.getInstance().getLikeBookList().add(0, book(1011, "格林童话", 1));
        // Both go in at index 0, so the station ends up ahead of the book.
        GlobalDataManager.getInstance().getLikeBookList().add(0, book(2003, "交通广播", 2));
        FragmentActivityMore more = Robolectric.buildActivity(FragmentActivityMore.class).setup().get();
        Hosted.idle(200);
        more.findViewById(R.id.rlTimerWakeup).performClick();
        Hosted.idle(200);
        Fragment wakeup = more.getSupportFragmentManager().findFragmentById(R.id.fragmentMore);

        // Turning the switch on must store the state and schedule an alarm at once.
        wakeup.getView().findViewById(R.id.ivTimerClose).performClick();
        assertTrue(mPrefs.getBoolean("WAKE_UP_STATE"));
        assertNotNull(alarms().peekNextScheduledAlarm());

        Calendar now = Calendar.getInstance();
        wakeup.getView().findViewById(R.id.setTime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Picking the current hour and minute means the alarm fires in the same minute, which the
        // receiver requires.
        picker.updateTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(now.get(Calendar.MINUTE), mPrefs.getInt("WAKE_UP_MINUTE", -1));

        wakeup.getView().findViewById(R.id.setWeekday).performClick();
        Dialog days = ShadowDialog.getLatestDialog();
        ListView list = (ListView) days.findViewById(R.id.listView);
        for (int i = 0; i < 7; i++) {
            // Index i is clicked when exactly one of "i is 0..4" and "i is today" holds. On
            // Wednesday (2) that clicks 0, 1, 3 and 4; on Saturday (5) it clicks 0 through 5. With
            // each click toggling a day, a Monday-to-Friday selection becomes today alone, as the
            // stored value confirms.
            if ((i <= 4) != (i == today())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        Hosted.idle(100);
        Hosted.shot(days.getWindow().getDecorView(), "wakeup-weekdays");
        // 以 wrap_content 加进对话框：宽度由 minWidth 撑住，星期的名字放得下
        assertTrue(((View) list.getParent()).getWidth() >= 280 * mApp.getResources().getDisplayMetrics().density);
        days.findViewById(R.id.ivOk).performClick();
        assertEquals("" + today(), mPrefs.getString("WAKE_UP_WEEKDAY"));

        wakeup.getView().findViewById(R.id.setBook).performClick();
        Hosted.idle(300);
        Fragment select = more.getSupportFragmentManager().findFragmentById(R.id.fragmentMore);
        Hosted.shot(more, "wakeup-select-book");
        // 第一页是喜欢的书（第二页是电台）
        ViewGroup pager = (ViewGroup) select.getView().findViewById(R.id.vpPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView liked = (ListView) pager.getChildAt(i).findViewById(R.id.lvBook);
            if (liked != null && ((ModelBook) liked.getAdapter().getItem(0)).getBookType() == 1) {
                liked.performItemClick(liked.getAdapter().getView(0, null, liked), 0, 0);
            }
        }
        Hosted.idle(300);
        assertEquals(1011L, mPrefs.getLong("WAKE_UP_BOOK_ID", -1L));
        assertEquals("格林童话", ((TextView) wakeup.getView().findViewById(R.id.tvBookName)).getText().toString());
        Hosted.shot(more, "wakeup-set");

        // Sends the scheduled PendingIntent as the alarm would; the book chosen above must then
        // play and open the main tab.
        alarms().peekNextScheduledAlarm().operation.send();
        Hosted.idle(600);
        playedAndOpened(1011);

        // With all alarms cleared, a boot-completed broadcast must schedule the wake-up again.
        ShadowAlarmManager.reset();
        new AlarmReceiver().onReceive(mApp, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void alarmPlaysAStationOrHandsADownloadedBookToTheMainTabOnlyAtItsMinuteOnWifi() {
        Calendar now = Calendar.getInstance();
        mPrefs.putBoolean("WAKE_UP_STATE", true);
        mPrefs.putInt("WAKE_UP_HOUR", now.get(Calendar.HOUR_OF_DAY));
        mPrefs.putInt("WAKE_UP_MINUTE", now.get(Calendar.MINUTE));
        mPrefs.putString("WAKE_UP_WEEKDAY", "" + today());
        mPrefs.putLong("WAKE_UP_BOOK_ID", 2003L);
        mPrefs.putInt("WAKE_UP_BOOK_TYPE", 2);
        // An intent without an action goes to the alarm path, not the boot path.
        new AlarmReceiver().onReceive(mApp, new Intent());
        Hosted.idle(600);
        playedAndOpened(2003);
        // Wake-up type 2 must start the id as a station.
        assertEquals(PlayerManager.PlayType.RADIO, PlayerManager.getInstance().getPlayType());

        mPrefs.putLong("WAKE_UP_BOOK_ID", 1001L);
        mPrefs.putInt("WAKE_UP_BOOK_TYPE", 3);
        // Type 3 starts no playback here. It hands the book to ActivityMainTab through the
        // alramPlayDownloadBook flag and a serialized book extra.
        new AlarmReceiver().onReceive(mApp, new Intent());
        Hosted.idle(600);
        Intent main = shadowOf(mApp).getNextStartedActivity();
        assertTrue(main.getBooleanExtra("alramPlayDownloadBook", false));
        assertEquals(1001L, ((ModelBook) main.getSerializableExtra("book")).getId());

        // One minute off, and 59 wraps to 0, so the alarm sees a different minute and starts
        // nothing.
        mPrefs.putInt("WAKE_UP_MINUTE", (now.get(Calendar.MINUTE) + 1) % 60);
        new AlarmReceiver().onReceive(mApp, new Intent());
        Hosted.idle(600);
        assertNull(shadowOf(mApp).getNextStartedActivity());
        mPrefs.putInt("WAKE_UP_MINUTE", now.get(Calendar.MINUTE));
        // Back at the right minute but on MOBILE, nothing starts either.
        NetworkManager.getInstance(mApp).networkState = NetworkManager.NetworkState.MOBILE;
        new AlarmReceiver().onReceive(mApp, new Intent());
        Hosted.idle(600);
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void pushRegistersAndItsMessagesPlayOrRefreshAndLocationReachesTheRadioList() throws Exception {
        GlobalDataManager.getInstance();
        Hosted.idle(100);
        // Initializing GlobalDataManager must have logged under PushManager and stored a province
        // and city.
        assertFalse(ShadowLog.getLogsForTag("PushManager").isEmpty());
        assertEquals("广东", mPrefs.getString("Province"));
        assertEquals("广州", mPrefs.getString("City"));
        FragmentActivityRadio radio = Robolectric.buildActivity(FragmentActivityRadio.class).setup().get();
        Hosted.idle(200);
        radio.findViewById(R.id.tvChina).performClick();
        final ListView china = (ListView) radio.findViewById(R.id.lvRadioChina);
        // The China tab's region list must hold four entries, led by a local entry whose name is
        // checked below.
        assertTrue(Hosted.await(() -> china.getCount() == 4));
        assertEquals("本地台", ((com.dallazo.model.ModelRadioRegions) china.getAdapter().getItem(0)).getName());
        Hosted.shot(radio, "radio-local");

        PushMessageReceiver push = new PushMessageReceiver();
        // A bind message carries JSON bytes in "content". The appid and user_id from
        // response_params are stored as the AID and UID.
        push.onReceive(mApp, new Intent("com.baidu.android.pushservice.action.RECEIVE").putExtra("method", "bind")
                .putExtra("content", "{\"response_params\":{\"appid\":\"8801\",\"user_id\":\"u-42\"}}".getBytes("UTF-8")));
        assertEquals("8801", GlobalDataManager.getInstance().getBaiduAID());
        assertEquals("u-42", GlobalDataManager.getInstance().getBaiduUID());

        // Every extra in a book click is a string, including the id and the chapter number. The
        // click must play book 1012 at chapter 2.
        Intent click = new Intent("com.baidu.android.pushservice.action.notification.CLICK").putExtra("messageType", "book")
                .putExtra("bookId", "1012").putExtra("chapterNum", "2").putExtra("mediaType", "audio")
                .putExtra("bookName", "安徒生童话");
        push.onReceive(mApp, click);
        Hosted.idle(600);
        playedAndOpened(1012);
        assertTrue(Hosted.await(() -> PlayerManager.getInstance().getChapter() != null
                && PlayerManager.getInstance().getChapter().getNumber() == 2));

        // An update click starts ActivityMainTab with updateBook set; that same intent is
        // delivered again below.
        push.onReceive(mApp, new Intent("com.baidu.android.pushservice.action.notification.CLICK").putExtra("messageType", "update"));
        Intent update = shadowOf(mApp).getNextStartedActivity();
        assertEquals(ActivityMainTab.class.getName(), update.getComponent().getClassName());
        assertTrue(update.getBooleanExtra("updateBook", false));

        // 主页签收到它：按上次的时间查收藏的新集数（My Love 的红点就看它）
        ModelBook liked = book(1013, "儒林外史", 1);
        GlobalDataManager.getInstance().getLikeBookList().add(liked);
        // The book goes into the in-memory list, the local table and the server, so all three
        // agree.
        new DatabaseLikeBook(mApp).InsertLikeBook(liked);
        FavoriteBooksManager.getInstance().addFavoriteBookToServer(liked);
        mPrefs.putBoolean("FIRST_MY_LOVE", false);
        mPrefs.putBoolean("showWelcomeDialog", true);
        NetworkManager.getInstance(mApp).networkState = NetworkManager.NetworkState.MOBILE;
        ActivityController<ActivityMainTab> main = Robolectric.buildActivity(ActivityMainTab.class).setup();
        Hosted.settle();
        // Right after the main tab starts, the new count is 0. It must become 12 only once the
        // update intent arrives with an earlier lastDate.
        assertEquals(0, newCount(1013));
        mPrefs.putString("lastDate", "2014-01-01T00:00:00.000+0800");
        main.newIntent(update);
        assertTrue(Hosted.await(() -> newCount(1013) == 12));
        // The server favorite added above is removed, so it does not carry over into other tests.
        FavoriteBooksManager.getInstance().removeFavoriteBookFromServer(liked);
    }
}
