/*
 * Wraps a social SDK controller to share text and an image to one or more platforms, bind platform
 * accounts through OAuth, and turn a new binding into an app login. Each shareToSns overload turns
 * its image source into bytes and ends in the byte-array version, which posts to all given
 * platforms in one call and reports back through OnShareListener. After verifying a platform,
 * getOauth posts a promotional share and starts a third-party login through LoginManager when no
 * one is logged in. It then saves the platform's access token to preferences.
 */
package com.dallazo.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.dallazo.R;
import com.dallazo.app.MyApp;
import com.dallazo.util.BusinessUtil;
import com.dallazo.util.MethodsUtil;
import com.dallazo.util.PreferencesUtil;
import com.tencent.mm.sdk.platformtools.Util;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

/**
 * 分享管理
 */
public class ShareManager {

	private static ShareManager mInstance;
	/**
	 * Shared by every call: getOauth replaces its config and getThirdPartySubscriberInfo replaces
	 * the whole controller, so later calls use whichever object was set last.
	 */
	private UMSocialService controller;
	/**
	 * Descriptor passed to the service factory both at construction and when the controller is
	 * rebuilt.
	 */
	final String descript = "Android";

	private ShareManager() {
		controller = UMServiceFactory.getUMSocialService(descript, RequestType.SOCIAL);
	}

	public static ShareManager getInstance() {
		if (mInstance == null) {
			synchronized (ShareManager.class) {
				mInstance = new ShareManager();
			}
		}
		return mInstance;
	}
	/**
	 * 分享
	 * @param activity
	 * @param msg
	 * @param imagePath 图片path
	 * @param shareListener ShareManager.OnShareListener
	 * @param shareMedia
	 */
	public void shareToSns(Activity activity, String msg, String imagePath ,OnShareListener shareListener, SHARE_MEDIA... shareMedia)
	{
		// A null or empty path, or a file that fails to decode, yields null image bytes rather
		// than an error.
		shareToSns(activity, msg, getImage(imagePath), shareListener,shareMedia);
	}

	/**
	 * 分享
	 * @param activity
	 * @param msg
	 * @param bitmap
	 */
	public void shareToSns(Activity activity, String msg, Bitmap bitmap ,OnShareListener shareListener, SHARE_MEDIA... shareMedia)
	{
		// The caller's bitmap is recycled once converted and must not be drawn again after this
		// call.
		shareToSns(activity, msg, getImage(bitmap), shareListener,shareMedia);
	}
	/**
	 * 分享资源图片
	 */
	public void shareToSns(Activity activity, String msg, int logoId,OnShareListener shareListener, SHARE_MEDIA... shareMedia) {
		// The decoded resource bitmap is recycled here as soon as its bytes are taken.
		Bitmap logobmp = BitmapFactory.decodeResource(MyApp.mInstance.getResources(), logoId);
		byte[] logobit = Util.bmpToByteArray(logobmp, true);
		logobmp.recycle();
		
		shareToSns(activity, msg, logobit , shareListener,shareMedia);
	}
	/**
	 * 
	 * @param activity
	 * @param msg
	 * @param image 
	 * @param shareListener ShareManager.OnShareListener
	 */
	public void shareToSns(Activity activity, String msg,byte[] image,final OnShareListener shareListener, final SHARE_MEDIA... shareMedia) {
		// Each share, whatever its outcome, first logs an analytics event named comment.
		MobclickAgent.onEvent(MyApp.mInstance, "comment");
		UMShareMsg share = new UMShareMsg();
		share.text = msg;
		share.imageData = image;
		
		controller.postShareMulti(activity, share ,new SocializeListeners.MulStatusListener() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onComplete(MultiStatus multiStatus, int st, SocializeEntity entity) {
				// Only status 200 counts as success; any other code calls shareFailed. A null
				// listener is allowed in both cases.
				if (st == 200) {
					if (shareListener != null) {
						shareListener.shareSuccess();
					}
					// One integration event is uploaded per requested platform, so sharing to two
					// platforms sends two events.
					int length = shareMedia.length;
					for (int i = 0; i < length; i++) {
						BusinessUtil.uploadIntegrationEvent(BusinessUtil.eventType_AppShare, 0L, 0, shareMedia[i].toString(), "", 0L, "");
					}
				} else {
					if (shareListener != null) {
						shareListener.shareFailed();
					}
				}
			}
		},shareMedia);
	}
	
	/**
	 * 获取图片byte
	 */
	private byte[] getImage(String imagePath) {
		byte[] image = null;
		if (imagePath != null && imagePath.length() != 0) {
			Bitmap cover = BitmapFactory.decodeFile(imagePath);
			if (cover != null) {
				image = Util.bmpToByteArray(cover, true);
				cover.recycle();
			}
		}
		return image;
	}
	
	/**
	 * 获取图片byte
	 */
	private byte[] getImage(Bitmap bitmap) {
		byte[] image;
		if (bitmap == null) {
			image = null;
		} else {
			image = Util.bmpToByteArray(bitmap, true);
			bitmap.recycle();
		}
		return image;
	}
	
	/**
	 * 获取授权
	 * @param activity
	 * @param testMedia 要授权的平台 
	 * @param listener 授权回调
	 */
	public void getOauth(final Activity activity, final SHARE_MEDIA testMedia ,final OnOauthListener listener) {
		// A fresh config replaces any earlier one on the shared controller. Tencent gets its own
		// follow account; every other platform gets the Sina one.
		SocializeConfig config = new SocializeConfig();
		if (testMedia ==  SHARE_MEDIA.TENCENT) {
			config.addFollow(SHARE_MEDIA.TENCENT, "demo_account");
		} else {
			config.addFollow(SHARE_MEDIA.SINA, "1000000000");
		}
		controller.setConfig(config);
		controller.doOauthVerify(activity, testMedia, new SocializeListeners.OauthCallbackListener() {

			@Override
			public void onError(SocializeException e,SHARE_MEDIA platform) {
				MethodsUtil.showToast("授权失败");
			}

			@Override
			public void onComplete(Bundle value,final SHARE_MEDIA platform) {
				// A result bundle with no uid is treated as a failed authorization even though the
				// SDK reported completion.
				if (value == null || TextUtils.isEmpty(value.getString("uid"))) {
					MethodsUtil.showToast("授权失败");
				} else {
					MethodsUtil.showToast("授权成功");
					if (listener != null) {
						listener.oauthSuccess(testMedia);
					}
					BusinessUtil.uploadIntegrationEvent(BusinessUtil.eventType_SNSBind, 0L, 0, "", "", 0L, testMedia.toString());
					// This follow-up share passes no listener, so its outcome is not reported
					// anywhere.
					ShareManager.getInstance().shareToSns(activity, "刚下载的#悦声盒#有点意思，是个很有用的手机随身听，内容太丰富了，劲爆段子，评书，有声小说，治愈系美文，想听啥都有，赶紧来试试吧。悦声盒下载: http://www.yueshenghe.example（分享自@悦声盒）", R.drawable.icon_logo, null, testMedia);
					// Login is tried only when no subscriber is stored, so binding a platform
					// while logged in just links the account.
					if(!LoginManager.getInstance().isLogin())
					{
						getThirdPartySubscriberInfo(activity ,testMedia.toString());
					}
					// Runs whatever the login state, alongside the user-info request above; the
					// two callbacks can finish in either order.
					getAccToken(activity, testMedia);
				}
			}

		});

	}
	
	private void getThirdPartySubscriberInfo(final Activity activity ,final String platform)
	{
		// A new service is taken from the factory before the user info is read.
		controller = UMServiceFactory.getUMSocialService(descript, RequestType.SOCIAL);
		controller.getUserInfo(activity,new SocializeListeners.FetchUserListener() {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onComplete(int status, SocializeUser user) {
				if (status == 200) {
					if (user.accounts != null) {
						for(SnsAccount account : user.accounts)
						{
							// Compares the account's platform with the platform's string form and
							// logs in with the first match only. No match means no login and no
							// error.
							if (account.getPlatform().equals(platform)) {
								LoginManager.getInstance().loginByThirdParty(activity ,account);
								break;
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * 取消授权
	 * @param activity
	 * @param testMedia 要授权的平台 
	 * @param listener 取消授权回调
	 */
	public void deleteOauth(final Activity activity, final SHARE_MEDIA testMedia ,SocializeListeners.SocializeClientListener listener) {
		controller.deleteOauth(activity, testMedia,listener);
	}
	
	/**
	 * 是否已授权
	 */
	public boolean isOauthed(Activity activity, final SHARE_MEDIA testMedia){
		// The answer comes straight from the SDK's stored authorization, not from the controller.
		return UMInfoAgent.isOauthed(activity, testMedia);
	}
	
	public interface OnOauthListener
	{
		public void oauthSuccess(SHARE_MEDIA testMedia);
	}
	public interface OnShareListener{
		public void shareSuccess();
		public void shareFailed();
	}
	
	private void getAccToken(Activity activity, final SHARE_MEDIA testMedia) {
		controller.getPlatformInfo(activity, testMedia, new SocializeListeners.PlatformInfoListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {
				// The token is stored under the platform's string form followed by _access_token.
				// A value that is not a String is caught and only printed.
				if (status == 200 && info != null) {
					try {
						String access_token = (String) info.get("access_token");
						PreferencesUtil.getInstance(MyApp.mInstance).putString(testMedia.toString()+"_access_token", access_token);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}
		});
	}
	
}
