// Stand-in for the WeChat SDK's OAuth plug-in: there is no WeChat on this host, so its receiver has nothing of its own to do.
package com.tencent.mm.sdk.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MMPluginOAuth {

	public static class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
}
