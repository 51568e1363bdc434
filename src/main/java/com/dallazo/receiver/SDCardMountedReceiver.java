/*
 * Shows a toast when external storage is mounted. It shows a different toast, saying some features
 * are temporarily unavailable, when storage is unmounted, removed or badly removed.
 */
package com.dallazo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dallazo.util.MethodsUtil;

public class SDCardMountedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
            MethodsUtil.showToast("爱听360:SD卡被插入");
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)|| intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED) || intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
            // The three removal actions share one message, and any other action shows nothing.
            MethodsUtil.showToast("爱听360:SD卡被拔出,部分功能暂时无法使用");
        }

    }

}
