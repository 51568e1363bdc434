/*
 * Reacts to three kinds of broadcast to drive the wake-up playback feature. After boot it re-arms
 * the alarm through AlarmWakeupManager. When the user unlocks the device it re-arms the alarm only
 * if the feature is on and the alarm is not already running. Any other broadcast is treated as the
 * alarm firing, and it must pass these checks in order, all read through PreferencesUtil: the
 * enabled flag, a saved book id, a WIFI connection, today's weekday, and the exact hour and
 * minute. Only then does it start the play service and, half a second later, call startPlay.
 */
package com.dallazo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dallazo.activity.ActivityMainTab;
import com.dallazo.manager.AlarmWakeupManager;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.manager.NetworkManager;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelChapter;
import com.dallazo.player.PlayerManager;
import com.dallazo.util.LogUtil;
import com.dallazo.util.MethodsUtil;
import com.dallazo.util.PreferencesUtil;

import java.util.Calendar;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // After a reboot the alarm is set again without checking WAKE_UP_STATE.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

            AlarmWakeupManager.getInstance().setAlarm();
        } else if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {


            boolean state = PreferencesUtil.getInstance(context).getBoolean(
                    "WAKE_UP_STATE");
            if (state) {
                // setAlarm is called only when no alarm is running, so repeated unlocks do not
                // call it again while one is active.
                if (!AlarmWakeupManager.getInstance().alarmIsRunning()) {
                    AlarmWakeupManager.getInstance().setAlarm();
                    LogUtil.writeLog("fkfkfkfk setalarm");
                } else {
                    LogUtil.writeLog("fkfkfkfk alarm isrunning");
                }
            }

        } else {


            // Every other action, including the alarm's own broadcast, reaches this branch, and
            // nothing plays unless WAKE_UP_STATE is true.
            boolean state = PreferencesUtil.getInstance(context.getApplicationContext()).getBoolean(
                    "WAKE_UP_STATE");
            if (state) {

                final Long bookId = PreferencesUtil.getInstance(context.getApplicationContext()).getLong(
                        "WAKE_UP_BOOK_ID", -1L);
                // -1 is the preference default and means no book was saved for waking up.
                if (bookId != -1) {

                    // Playback is skipped unless the current network state is WIFI, and this
                    // broadcast is not retried.
                    if (NetworkManager.getInstance(context.getApplicationContext()).networkState == NetworkManager.NetworkState.WIFI) {

                        // The default "0,1,2,3,4" is Monday to Friday in the 0-based numbering
                        // below, and an empty saved string skips playback.
                        String weekdays = PreferencesUtil.getInstance(context.getApplicationContext()).getString(
                                "WAKE_UP_WEEKDAY", "0,1,2,3,4");
                        if (weekdays.length() != 0) {

                            // Monday = 0 ... Sunday = 6
                            int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                            // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Subtracting 2 gives
                            // Monday=0 through Saturday=5 and Sunday=-1, which is mapped to 6; for
                            // example, Wednesday 4 becomes 2.
                            day -= 2;
                            if (day == -1)
                                day = 6;

                            // This is a plain substring search, so day 2 matches "0,2,4" at index
                            // 2, and a day absent from the list returns without playing.
                            int pos = weekdays.indexOf("" + day);
                            if (pos < 0) {
                                return;
                            }

                            int hour = PreferencesUtil.getInstance(context.getApplicationContext()).getInt(
                                    "WAKE_UP_HOUR", 7);
                            int minute = PreferencesUtil.getInstance(context.getApplicationContext()).getInt(
                                    "WAKE_UP_MINUTE", 30);
                            int hourNow = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                            int minuteNow = Calendar.getInstance().get(Calendar.MINUTE);

                            // The current hour and minute must match exactly, so with the defaults
                            // 7 and 30 only a broadcast arriving between 07:30:00 and 07:30:59
                            // starts playback.
                            if (hour == hourNow && minute == minuteNow) {

                                MethodsUtil.startPlayService();
                                // The Handler binds to the looper of the thread running onReceive,
                                // so startPlay runs 500 ms after startPlayService is called and
                                // uses the application context captured here.
                                Handler hander = new Handler();
                                hander.postDelayed(new Runnable() {
                                    public void run() {

                                        startPlay(context.getApplicationContext(), bookId);

                                    }
                                }, 500);
                            }

                        }

                    }

                }
            }
        }

    }

    /**
     * Rebuilds a ModelBook from the WAKE_UP_BOOK_* preferences and dispatches on its type. Type 2
     * plays as RADIO, type 1 plays as BOOK and resumes from history when it can, type 3 only opens
     * ActivityMainTab with the book attached, and any other type does nothing.
     */
    private void startPlay(Context context, long bookId) {
        String image = PreferencesUtil.getInstance(context).getString(
                "WAKE_UP_BOOK_COVER_IMAGE");
        String bookName = PreferencesUtil.getInstance(context).getString(
                "WAKE_UP_BOOK_NAME");
        int type = PreferencesUtil.getInstance(context).getInt(
                "WAKE_UP_BOOK_TYPE");
        String overView = PreferencesUtil.getInstance(context).getString(
                "WAKE_UP_BOOK_OVER_VIEW");
        String author = PreferencesUtil.getInstance(context).getString(
                "WAKE_UP_BOOK_AHTUOR");

        ModelBook book = new ModelBook();
        book.setId(bookId);
        book.setAuthor(author);
        book.setName(bookName);
        book.setCoverImage(image);
        book.setOverview(overView);
        book.setBookType(type);

        if (type == 2) {
            PlayerManager.getInstance().startPlay(book, PlayerManager.PlayType.RADIO, -1);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
            // non-activity context. A fresh timeStamp goes with gotoPlayer, so each launch carries
            // a distinct value.
            Intent intent = new Intent(context, ActivityMainTab.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("gotoPlayer", true);
            intent.putExtra("timeStamp", System.currentTimeMillis());
            context.startActivity(intent);

        } else if (type == 1) {

            int lastChapterId = -1;
            long dur = -1;
            String lastPlayChapterTitle = "";
            String lastPlayUrl = "";
            // Looks up the same book id in the history list to get the last chapter, position,
            // title and URL, and the first match wins.
            List<ModelBook> books = GlobalDataManager.getInstance().getHistoryBookList();
            for (ModelBook temp : books) {
                if (temp.getId() == bookId) {
                    lastChapterId = temp.getLastPlayChapterNum();
                    dur = temp.getLastPlayPos();
                    lastPlayChapterTitle = temp.getLastPlayChapterTitle();
                    lastPlayUrl = temp.getLastPlayChapterUrl();
                    break;
                }
            }

            // Resumes only when both a chapter number and a position above 0 were found. Otherwise
            // it calls startPlay with -1 and no chapter.
            if (lastChapterId != -1 && dur > 0) {
                final ModelChapter historyChapter = new ModelChapter();
                historyChapter.setAudioURL(lastPlayUrl);
                historyChapter.setTitle(lastPlayChapterTitle);
                historyChapter.setNumber(lastChapterId);
                PlayerManager.getInstance().startPlay(book, historyChapter, PlayerManager.PlayType.BOOK, dur);
            } else {
                PlayerManager.getInstance().startPlay(book, PlayerManager.PlayType.BOOK, -1);
            }

            Intent intent = new Intent(context, ActivityMainTab.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("gotoPlayer", true);
            intent.putExtra("timeStamp", System.currentTimeMillis());
            context.startActivity(intent);

        } else if (type == 3) {

            // Type 3 calls no PlayerManager method here, and the book travels in the intent with
            // alramPlayDownloadBook set for ActivityMainTab to handle.
            final Intent intent = new Intent(context, ActivityMainTab.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("gotoPlayer", true);
            intent.putExtra("alramPlayDownloadBook", true);
            intent.putExtra("book", book);
            long mi = System.currentTimeMillis();
            intent.putExtra("timeStamp", mi);
            context.startActivity(intent);
        }


    }
}
