/*
 * Keeps the signed-in subscriber for the app and turns a third-party social account into a server
 * login. loginByThirdParty takes the platform, user id, name and avatar URL from the account and
 * runs an authentication task. On a good reply, loginSuccess stores the subscriber in
 * GlobalDataManager, saves its fields to preferences and notifies the registered fragments and
 * activities; a failed reply reaches only the activities. isLogin just tests whether
 * GlobalDataManager holds a subscriber.
 */
package com.dallazo.manager;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import com.dallazo.activity.ActivityFrame2;
import com.dallazo.app.MyApp;
import com.dallazo.asynctask.AuthenticationByThirdTask;
import com.dallazo.asynctask.AuthenticationByemailTask;
import com.dallazo.asynctask.OnRequestResponse;
import com.dallazo.fragment.FragmentBase;
import com.dallazo.model.ModelSubscriber;
import com.dallazo.model.SubscriberInfo;
import com.dallazo.util.PreferencesUtil;
import com.umeng.socialize.bean.SnsAccount;

public class LoginManager {
	private static LoginManager mInstance;
	private AuthenticationByThirdTask mAuthenticationByThirdTask;
	private AuthenticationByemailTask mAuthenticationByemailTask;
	
	/**
	 * Created lazily under the class lock and checked twice, so calls after creation skip the
	 * lock.
	 */
	public static LoginManager getInstance() {
		if (mInstance == null) {
			synchronized (LoginManager.class) {
				if (mInstance == null) {
					mInstance = new LoginManager();
				}
			}
		}
		return mInstance;
	}
	/**
	 * 是否已经登录
	 */
	public boolean isLogin() {
		// Logged in means a subscriber object is set; loginSuccess sets it before notifying
		// anyone, so listeners already see true here.
		return GlobalDataManager.getInstance().getSubscriberInfo() != null;
	}
	
	/**
	 * 第三方登录
	 * @param activity 当前activity
	 * @param account 第三方平台账号
	 */
	public void loginByThirdParty(final Activity activity,SnsAccount account) {

		// Upper-cased once, then used both as the task's first parameter and as the platform
		// stamped on the returned subscriber.
		final String tdAuthType = account.getPlatform().toUpperCase();
		final String tdUid = account.getUsid();
		final String tdScreenName = account.getUserName();
		final String tdImageUrl = account.getAccount_icon_url();

		// Cancelling the earlier task means only the newest login attempt reaches the callbacks
		// below.
		if (mAuthenticationByThirdTask != null) {
			mAuthenticationByThirdTask.cancel(true);
		}
		mAuthenticationByThirdTask = new AuthenticationByThirdTask(activity);
		mAuthenticationByThirdTask.setRequestResponse(new OnRequestResponse<ModelSubscriber>() {
			
			@Override
			public void responseSuccess(ModelSubscriber response) {
				// A reply can arrive without an exception yet carry server error info; that case
				// is handled the same way as a request failure.
				if (response.getErrorInfo() == null) {
					SubscriberInfo info = (SubscriberInfo) response.getSubscriber();
					// Platform and avatar come from the social account, not the server reply, so
					// they are set on the info before it is stored.
					info.setPlatform(tdAuthType);
					info.setImageUrl(tdImageUrl);
					
					loginSuccess(info);
					
				}else{
					for(ActivityFrame2 activityFrame2 : GlobalDataManager.getInstance().getActivitys())
					{
						activityFrame2.loginFailed();
					}
				}
			}
			
			@Override
			public void responseFailure(Exception e) {
				for(ActivityFrame2 activityFrame2 : GlobalDataManager.getInstance().getActivitys())
				{
					activityFrame2.loginFailed();
				}
			}
		});
		
		// Asks the async image loader for the avatar with no callback, before the login reply
		// arrives.
		AsyncImageLoadManager.getAsyncImageLoader().loadDrawable(tdImageUrl ,null);
		// From API 11, AsyncTask.execute runs tasks one after another, so the thread pool is named
		// explicitly to let this login run beside other tasks. Older releases use plain execute.
		// Parameters are passed as auth type, uid and screen name.
		if (Build.VERSION.SDK_INT > 10) {
			mAuthenticationByThirdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tdAuthType ,tdUid ,tdScreenName);
		} else {
			mAuthenticationByThirdTask.execute(tdAuthType ,tdUid ,tdScreenName);
		}
	}
	
	/**
	 * 登录后的处理
	 */
	private void loginSuccess(SubscriberInfo info)
	{
		// Stored globally first so that isLogin is already true when any listener below runs.
		GlobalDataManager.getInstance().setSubscriberInfo(info);
		// Token, uid, user property, nickname, platform and avatar URL are each persisted under
		// their own fixed key.
		PreferencesUtil.getInstance(MyApp.mInstance).putString("tokenKey", info.getToken());
		PreferencesUtil.getInstance(MyApp.mInstance).putString("uidKey", info.getUid());
		PreferencesUtil.getInstance(MyApp.mInstance).putString("userPropertyKey", info.getUserProperty());
		PreferencesUtil.getInstance(MyApp.mInstance).putString("nickNameKey", info.getName());
		PreferencesUtil.getInstance(MyApp.mInstance).putString("loginTypeKey", info.getPlatform());
		PreferencesUtil.getInstance(MyApp.mInstance).putString("headIconImageUrl", info.getImageUrl());
		
		// Fragments are told before activities; the favorites upload starts only after both have
		// been notified.
		for(FragmentBase fragment : GlobalDataManager.getInstance().getFragments())
		{
			fragment.loginSuccess();
		}
		for(ActivityFrame2 activityFrame2 : GlobalDataManager.getInstance().getActivitys())
		{
			activityFrame2.loginSuccess();
		}
		//	登录成功后上传本地收藏
		FavoriteBooksManager.getInstance().uploadFavoriteBooksToServer();
	}
	
}
