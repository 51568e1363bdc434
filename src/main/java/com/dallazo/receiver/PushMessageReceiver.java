/*
 * Handles broadcasts from the Baidu push service. A RECEIVE broadcast carries a JSON reply, and
 * the appid and user_id from its response_params are stored in GlobalDataManager. A notification
 * click either plays the pushed book or opens ActivityMainTab with the updateBook flag, depending
 * on the messageType extra. MESSAGE broadcasts are received and ignored.
 */
package com.dallazo.receiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.dallazo.activity.ActivityMainTab;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.model.ModelBook;
import com.dallazo.player.PlayerManager;
import com.dallazo.util.MethodsUtil;

import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {

    public static final String TAG = PushMessageReceiver.class.getSimpleName();
    AlertDialog.Builder builder;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        Log.d(TAG, ">>> Receive intent: \r\n" + intent);

        if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {
        } else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
            String method = intent.getStringExtra("method");
            int error = intent.getIntExtra("error_msg", 0);
            // The content bytes are decoded with the platform default charset and parsed as JSON.
            // Parse exceptions are caught and ignored, so a reply without response_params stores
            // nothing.
            String content = new String(intent.getByteArrayExtra("content"));
            try {

                JSONObject jo = new JSONObject(content);
                JSONObject jres = jo.getJSONObject("response_params");
                GlobalDataManager.getInstance().setBaiduAID(jres.getString("appid"));
                GlobalDataManager.getInstance().setBaiduUID(jres.getString("user_id"));
            } catch (Exception e) {
            }

        } else if (intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")) {

            Bundle bundle = intent.getExtras();
            // messageType "book" starts the play service and then playback, "update" opens
            // ActivityMainTab with updateBook set, and other or missing types are ignored.
            String messageType = bundle.getString("messageType");
            if (messageType != null && messageType.equals("book")) {
                MethodsUtil.startPlayService();

                startPlay(bundle, context.getApplicationContext());


            } else if (messageType != null && messageType.equals("update")) {
                final Intent intentDownload = new Intent(context, ActivityMainTab.class);
                intentDownload.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentDownload.putExtra("updateBook", true);
                intentDownload.putExtra("timeStamp", System.currentTimeMillis());
                context.startActivity(intentDownload);

            }

        }
    }


    /**
     * Builds a ModelBook from the pushed string extras and plays it after a delay. bookId and
     * chapterNum must be numeric, and mediaType must be present.
     */
    private void startPlay(Bundle bundle, final Context context) {



        final String bookId = bundle.getString("bookId");
        final String chapterNum = bundle.getString("chapterNum");
        String mediaType = bundle.getString("mediaType");
        String bookName = bundle.getString("bookName");
        String author = bundle.getString("bookAuthor");
        String image = bundle.getString("bookCoverImage");

        // mediaType "live" maps to RADIO, "video" maps to VIDEO, and anything else stays BOOK.
        PlayerManager.PlayType playTypeTemp = PlayerManager.PlayType.BOOK;
        if (mediaType.equals("live"))
            playTypeTemp = PlayerManager.PlayType.RADIO;
        else if (mediaType.equals("video"))
            playTypeTemp = PlayerManager.PlayType.VIDEO;
        final PlayerManager.PlayType playType = playTypeTemp;

        final ModelBook book = new ModelBook();
        book.setId(Long.valueOf(bookId));
        book.setAuthor(author);
        book.setName(bookName);
        book.setCoverImage(image);


        // Playback and the activity launch run together 500 ms later on the receiving thread's
        // looper. The parsed chapterNum is passed as startPlay's third argument, where
        // AlarmReceiver passes -1.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                PlayerManager.getInstance().startPlay(book, playType, Integer.valueOf(chapterNum));

                Intent intent = new Intent(context, ActivityMainTab.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("gotoPlayer", true);
                intent.putExtra("timeStamp", System.currentTimeMillis());
                context.startActivity(intent);

            }
        }, 500);
    }


}
