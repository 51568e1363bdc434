/*
 * Extends MMPluginOAuth.Receiver and reports an app-download integration event through
 * BusinessUtil when the type extra equals eventType_DownLoadApp.
 */
package com.dallazo.receiver;

import android.content.Context;
import android.content.Intent;

import com.dallazo.util.BusinessUtil;
import com.dallazo.util.LogUtil;
import com.tencent.mm.sdk.plugin.MMPluginOAuth;

public class UploadIntegrationEventReceiver extends MMPluginOAuth.Receiver {

    public void onReceive(Context context, Intent intent) {
        // super.onReceive runs before the type check, so the parent handles every broadcast,
        // including ones this class ignores.
        super.onReceive(context, intent);

        String type = intent.getStringExtra("type");
        if (type != null && type.equals(BusinessUtil.eventType_DownLoadApp)){

            String ext = intent.getStringExtra("ext");

            LogUtil.writeLog("uploadIntegrationEvent eventType_DownLoadApp "+ext);

            // Only the ext extra is forwarded, and the remaining arguments are fixed zeros and
            // empty strings.
            BusinessUtil.uploadIntegrationEvent(BusinessUtil.eventType_DownLoadApp,0L,0,"",ext, 0L, "");
        }

    }

}
