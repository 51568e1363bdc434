/*
 * Builds an about screen on top of FragmentBase's setup hooks. It shows the app version and the
 * channel read from the manifest metadata, opens the feedback screen and the update log, and lets
 * the user follow a fixed account on the SINA or TENCENT platform through the social SDK. A follow
 * click first checks whether that platform is already authorized. If it is, follow runs at once;
 * otherwise doOauthVerifyFollow runs authorization with the follow attached. The FeedbackAgent
 * created in initValues is kept in a field so the feedback click can reuse it.
 */
package com.dallazo.fragment;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.activity.ActivityUpdateLog;
import com.dallazo.app.MyApp;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

public class FragmentAboat extends FragmentBase {
	private TextView tvVersionName;
	
	private RelativeLayout rlTeam;
	private RelativeLayout rlFeedback;
	private View rlUpdateLog;
	
	private ImageView ivSina;
	private ImageView ivWeixin;
	private ImageView ivTencentBlog;
	
	/**
	 * Created in initValues, which FragmentBase runs before setListeners, so it is ready when the
	 * feedback row is clicked.
	 */
	private FeedbackAgent agent;

	@Override
	protected void initValues() {
		agent = new FeedbackAgent(mActivity);
	}

	@Override
	protected void initViews() {
		tvVersionName = (TextView)mLayout.findViewById(R.id.tvVersionName);
		try {
			String versionName = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
			// GET_META_DATA is needed so that metaData is filled in; without it the channel lookup
			// has no bundle to read.
			ApplicationInfo appInfo = mActivity.getPackageManager().getApplicationInfo(MyApp.mInstance.getApplicationInfo().packageName, PackageManager.GET_META_DATA);
			String channel = appInfo.metaData.getString("UMENG_CHANNEL");
			// For a versionName of 1.2 and a channel of abc the label reads v1.2,abc; if either
			// package lookup throws, the label keeps its layout text.
			tvVersionName.setText("v" + versionName + "," + channel);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		rlTeam = (RelativeLayout)mLayout.findViewById(R.id.rlTeam);
		rlFeedback = (RelativeLayout)mLayout.findViewById(R.id.rlFeedback);
		rlUpdateLog = mLayout.findViewById(R.id.rlUpdateLog);
		
		ivSina = (ImageView)mLayout.findViewById(R.id.ivSina);
		ivWeixin = (ImageView)mLayout.findViewById(R.id.ivWeixin);
		ivTencentBlog = (ImageView)mLayout.findViewById(R.id.ivTencentBlog);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("关于");
		btnBack.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListeners() {
		rlFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				agent.startFeedbackActivity();
			}
		});
		ivSina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An already authorized platform follows directly; otherwise authorization runs
				// first with the same account, so one click covers both cases.
				if(UMInfoAgent.isOauthed(mActivity, SHARE_MEDIA.SINA)){
					follow(SHARE_MEDIA.SINA, "1000000000");
				}else{
					doOauthVerifyFollow(SHARE_MEDIA.SINA, "1000000000");
				}
			}
		});
		ivTencentBlog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(UMInfoAgent.isOauthed(mActivity, SHARE_MEDIA.TENCENT)){
					follow(SHARE_MEDIA.TENCENT, "example_account");
				}else{
					doOauthVerifyFollow(SHARE_MEDIA.TENCENT, "example_account");
				}
			}
		});
		ivWeixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		rlUpdateLog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(mActivity, ActivityUpdateLog.class));
			}
		});
	}

	@Override
	protected void setAdapters() {
		
	}

	@Override
	protected void initOver() {
		
	}

	@Override
	protected int getMainLayoutResId() {
		return R.layout.fragment_aboat;
	}
	
	/**
	 * Follows uid on the given platform through the SOCIAL service from the factory; the
	 * listener's callbacks do nothing, so the result is not shown to the user.
	 */
	private void follow(SHARE_MEDIA testMedia, String uid) {
		final UMSocialService controller = UMServiceFactory.getUMSocialService("Android", RequestType.SOCIAL);
		controller.follow(mActivity, testMedia, new SocializeListeners.MulStatusListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onComplete(MultiStatus status, int errorcode, SocializeEntity extra) {
			}
		}, uid);
	}
	
	private void doOauthVerifyFollow(SHARE_MEDIA testMedia, String uid) {
		final UMSocialService controller = UMServiceFactory.getUMSocialService("Android", RequestType.SOCIAL);
		SocializeConfig config = new SocializeConfig();
		// The config carries the account to follow and its listener; setConfig comes before
		// doOauthVerify so the authorization uses this config.
		config.addFollow(testMedia, uid);
		config.setOauthDialogFollowListener(new SocializeListeners.MulStatusListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(MultiStatus status, int errorcode, SocializeEntity extra) {
			}
		});
		controller.setConfig(config);
		controller.doOauthVerify(mActivity, testMedia, new SocializeListeners.OauthCallbackListener() {
			
			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				
			}
			
			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				
			}
		});
	}
}
