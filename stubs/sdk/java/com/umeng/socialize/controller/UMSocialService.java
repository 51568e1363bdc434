// Stand-in for the Umeng social SDK's service: sign-in and share answer as the service would for one local account
// (system properties sns.uid, sns.name, sns.icon, sns.token). Results reach the listeners on the main thread.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
	private static final int ST_SUCCESSED = 200;
	private static final int ST_NO_OAUTH = -101;

	private static final String UID = System.getProperty("sns.uid", "1000001");
	private static final String NAME = System.getProperty("sns.name", "本机用户");
	private static final String ICON = System.getProperty("sns.icon", "http://files.example/files/avatar/local.png");
	private static final String TOKEN = System.getProperty("sns.token", "local-access-token");

	private Handler mHandler = new Handler(Looper.getMainLooper());

	UMSocialService() {
	}

	/** The config only holds follows, which the stand-in does not keep. */
	public void setConfig(SocializeConfig config) {
	}

	/** The local account signs in to the platform. */
	public void doOauthVerify(final Context context, final SHARE_MEDIA platform, final SocializeListeners.OauthCallbackListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				UMInfoAgent.getPreferences(context).edit().putBoolean(platform.toString(), true).commit();
				Bundle value = new Bundle();
				value.putString("uid", UID);
				value.putString("access_token", TOKEN);
				listener.onComplete(value, platform);
			}
		});
	}

	public void deleteOauth(final Context context, final SHARE_MEDIA platform, final SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				UMInfoAgent.getPreferences(context).edit().remove(platform.toString()).commit();
				listener.onComplete(ST_SUCCESSED, new SocializeEntity());
			}
		});
	}

	/** The user holds one account per platform signed in to. */
	public void getUserInfo(final Context context, final SocializeListeners.FetchUserListener listener) {
		listener.onStart();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				SocializeUser user = new SocializeUser();
				user.accounts = new ArrayList<SnsAccount>();
				for (SHARE_MEDIA platform : SHARE_MEDIA.values()) {
					if (UMInfoAgent.isOauthed(context, platform)) {
						user.accounts.add(new SnsAccount(platform.toString(), UID, NAME, ICON));
					}
				}
				listener.onComplete(ST_SUCCESSED, user);
			}
		});
	}

	public void getPlatformInfo(final Context context, final SHARE_MEDIA platform, final SocializeListeners.PlatformInfoListener listener) {
		listener.onStart();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!UMInfoAgent.isOauthed(context, platform)) {
					listener.onComplete(ST_NO_OAUTH, null);
					return;
				}
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("uid", UID);
				info.put("screen_name", NAME);
				info.put("profile_image_url", ICON);
				info.put("access_token", TOKEN);
				listener.onComplete(ST_SUCCESSED, info);
			}
		});
	}

	/**
	 * The activity, message and platforms are ignored in this stub, and every share reports status
	 * 200. The SDK instead posts to each platform and reports how each one went.
	 */
	public void postShareMulti(Activity activity, UMShareMsg msg, SocializeListeners.MulStatusListener listener, SHARE_MEDIA... platforms) {
		answer(listener);
	}

	public void follow(Context context, SHARE_MEDIA platform, SocializeListeners.MulStatusListener listener, String... uids) {
		answer(listener);
	}

	private void answer(final SocializeListeners.MulStatusListener listener) {
		listener.onStart();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(new MultiStatus(), ST_SUCCESSED, new SocializeEntity());
			}
		});
	}
}
