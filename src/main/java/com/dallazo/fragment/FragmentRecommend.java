/*
 * Lets the user recommend the app through several social platforms, or through WeChat chat or
 * timeline, using the message typed into an edit box. Views are looked up after the activity is
 * created, and each platform's selected state is pre-set from its stored authorization. Tapping a
 * platform either toggles its selection or first asks for authorization. The share button gathers
 * the selected platforms into one shared call, with QZone sent by a separate call. Both calls use
 * one progress dialog, and whichever callback runs first dismisses it.
 */
package com.dallazo.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.manager.ShareManager;
import com.dallazo.manager.ShareManager.OnOauthListener;
import com.dallazo.manager.ShareManager.OnShareListener;
import com.dallazo.util.BusinessUtil;
import com.dallazo.util.MethodsUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMInfoAgent;

import java.util.ArrayList;
import java.util.List;

public class FragmentRecommend extends Fragment implements OnClickListener {
	/**
	 * Root of the inflated layout; every view lookup in this class goes through it, so it must be
	 * set before initView runs.
	 */
	private LinearLayout mLayout;
	/**
	 * Shared by every share path; it is null whenever no dialog is up, which the share methods
	 * check before showing a new one.
	 */
	private ProgressDialog mProgressDialog;
	private TextView ivSinaBlog, ivRenren, ivTencent, ivDouban, ivQQzone,ivWeixin,ivWeixinline;
	private Button btnShare;
	private EditText etRecommendMsg;
	private Activity mActivity;

	/**
	 * Does nothing if the host activity is finishing, so no dialog is shown on a closing window;
	 * it overwrites the field without dismissing any earlier dialog.
	 */
	public void showProgressDialog(int pMessageResID,
			OnCancelListener pListener) {
		if (!mActivity.isFinishing()) {
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage(mActivity.getText(pMessageResID));
			mProgressDialog.setOnCancelListener(pListener);
			mProgressDialog.show();
		}

	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Clearing the field lets the next share call see that no dialog is up and show a
			// fresh one.
			mProgressDialog = null;
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here because every later step, from view setup to sharing and analytics, uses
		// this activity as its context.
		mActivity = getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the returned layout is not attached until the fragment
		// manager adds it.
		mLayout = (LinearLayout) inflater.inflate(R.layout.fragment_recommend,
				null);

		return mLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views must be found before listeners are attached, because initListener dereferences
		// every field that initView fills.
		initView();
		initListener();
	}

	private void initView() {
		initTitle();
		ivSinaBlog = (TextView) mLayout.findViewById(R.id.ivSinaBlog);
		ivTencent = (TextView) mLayout.findViewById(R.id.ivTencent);
		ivRenren = (TextView) mLayout.findViewById(R.id.ivRenren);
		ivQQzone = (TextView) mLayout.findViewById(R.id.ivQQzone);
		ivDouban = (TextView) mLayout.findViewById(R.id.ivDouban);
		ivWeixin = (TextView) mLayout.findViewById(R.id.ivWeixin);
		ivWeixinline = (TextView) mLayout.findViewById(R.id.ivWeixinline);
		etRecommendMsg = (EditText) mLayout.findViewById(R.id.etRecommendMsg);
		// Runs last because selectSns needs all platform views to be looked up already.
		initSelect();
	}

	private void initTitle() {

		TextView tvTitle = (TextView) mLayout.findViewById(R.id.tvTitle);
		tvTitle.setText("推荐爱听360");
		Button btnBack = (Button) mLayout.findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		btnShare = (Button) mLayout.findViewById(R.id.btnShare);
	}

	/**
	 * For each platform that already holds authorization, toggles its view through selectSns so
	 * stored logins show up as selected when the screen opens; QZone is included, but the WeChat
	 * views are not.
	 */
	private void initSelect() {

		if (UMInfoAgent.isOauthed(mActivity, SHARE_MEDIA.SINA)) {
			selectSns(SHARE_MEDIA.SINA);
		}
		if (UMInfoAgent.isOauthed(mActivity, SHARE_MEDIA.TENCENT)) {
			selectSns(SHARE_MEDIA.TENCENT);
		}

		if (UMInfoAgent.isOauthed(mActivity, SHARE_MEDIA.RENREN)) {
			selectSns(SHARE_MEDIA.RENREN);
		}

		if (UMInfoAgent.isOauthed(mActivity, SHARE_MEDIA.DOUBAN)) {
			selectSns(SHARE_MEDIA.DOUBAN);
		}

		if (UMInfoAgent.isOauthed(mActivity, SHARE_MEDIA.QZONE)) {
			selectSns(SHARE_MEDIA.QZONE);
		}
	}

	private void initListener() {
		ivSinaBlog.setOnClickListener(this);

		ivRenren.setOnClickListener(this);
		ivDouban.setOnClickListener(this);
		ivQQzone.setOnClickListener(this);
		ivTencent.setOnClickListener(this);
		
		ivWeixin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logs an analytics event under the shareapp key before the share, so taps are
				// counted even when WeChat is not installed.
				MobclickAgent.onEvent(mActivity, "shareapp", "微信好友");
				shareWeixin();
			}
		});
		ivWeixinline.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mActivity, "shareapp", "微信朋友圈");
				shareWeixinTimeLine();
			}
		});
		
		btnShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Built fresh on each tap, in the fixed order Sina, Douban, Tencent, Renren; QZone
				// is kept out of this list and handled after it.
				List<SHARE_MEDIA> mediaList = new ArrayList<SHARE_MEDIA>();
				if (ivSinaBlog.isSelected()) {
					MobclickAgent.onEvent(mActivity, "shareapp", SHARE_MEDIA.SINA.toString());
					mediaList.add(SHARE_MEDIA.SINA);
				} else {
					mediaList.remove(SHARE_MEDIA.SINA);
				}
				if (ivDouban.isSelected()) {
					MobclickAgent.onEvent(mActivity, "shareapp", SHARE_MEDIA.DOUBAN.toString());
					mediaList.add(SHARE_MEDIA.DOUBAN);
				} else {
					mediaList.remove(SHARE_MEDIA.DOUBAN);
				}
				if (ivTencent.isSelected()) {
					MobclickAgent.onEvent(mActivity, "shareapp", SHARE_MEDIA.TENCENT.toString());
					mediaList.add(SHARE_MEDIA.TENCENT);
				} else {
					mediaList.remove(SHARE_MEDIA.TENCENT);
				}
				if (ivRenren.isSelected()) {
					MobclickAgent.onEvent(mActivity, "shareapp", SHARE_MEDIA.RENREN.toString());
					mediaList.add(SHARE_MEDIA.RENREN);
				} else {
					mediaList.remove(SHARE_MEDIA.RENREN);
				}

				// The warning shows only when nothing at all is chosen; QZone alone counts as a
				// choice even though the list is empty.
				if (mediaList.size() == 0 && !ivQQzone.isSelected()) {
					MethodsUtil.showToast("请选择分享的平台");
				} else {
					// The list size picks the matching fixed-arity call. For example, with Sina
					// and Tencent selected the list is [SINA, TENCENT], so shareToSns(SINA,
					// TENCENT) runs.
					if (mediaList.size() == 1) {
						shareToSns(mediaList.get(0));
					}
					if (mediaList.size() == 2) {
						shareToSns(mediaList.get(0), mediaList.get(1));
					}
					if (mediaList.size() == 3) {
						shareToSns(mediaList.get(0), mediaList.get(1),
								mediaList.get(2));
					}
					if (mediaList.size() == 4) {
						shareToSns(mediaList.get(0), mediaList.get(1),
								mediaList.get(2), mediaList.get(3));
					}
					if (mediaList.size() == 5) {
						shareToSns(mediaList.get(0), mediaList.get(1),
								mediaList.get(2), mediaList.get(3),
								mediaList.get(4));
					}

				}
				// Runs after the list share, so with both kinds selected two share requests are in
				// flight behind the single dialog.
				if (ivQQzone.isSelected()) {
					shareToQzone();
				}
			}
		});
	}

	/**
	 * An already-authorized platform is toggled at once; otherwise selection waits for the
	 * authorization callback, so a failed or cancelled login leaves the view unchanged.
	 */
	private void isOauth(SHARE_MEDIA testMedia) {
		if (ShareManager.getInstance().isOauthed(mActivity, testMedia)) {
			selectSns(testMedia);
		} else {
			ShareManager.getInstance().getOauth(mActivity, testMedia,
					new OnOauthListener() {

						@Override
						public void oauthSuccess(SHARE_MEDIA testMedia) {
							selectSns(testMedia);
						}
					});
		}
	}

	/**
	 * Toggles the view mapped to the platform, using the view's tag string ("true" or "false") as
	 * the selection flag alongside its selected state.
	 */
	private void selectSns(SHARE_MEDIA shareMedia) {
		View view = null;
		switch (shareMedia) {
		case SINA:
			view = ivSinaBlog;
			break;
		case TENCENT:
			view = ivTencent;
			break;
		case RENREN:
			view = ivRenren;
			break;
		case DOUBAN:
			view = ivDouban;
			break;
		case QZONE:
			view = ivQQzone;
			break;
		default:
			break;
		}
		// The comparison goes through the tag rather than isSelected, so the tag and the selected
		// state must stay in step; a tap on a selected platform deselects it.
		if ((((String)view.getTag())).equals("false")) {
			view.setSelected(true);
			view.setTag("true");
		} else {
			view.setSelected(false);
			view.setTag("false");
		}
	}

	/**
	 * Takes any number of platforms and passes them as one request with the edited text and the
	 * app logo.
	 */
	private void shareToSns(final SHARE_MEDIA... shareMedia) {
		// Only shows a dialog if none is showing, so a following shareToQzone call reuses this one
		// instead of stacking another.
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			showProgressDialog(R.string.str_request_waiting, null);
		}
		String string = etRecommendMsg.getText().toString();
		ShareManager.getInstance().shareToSns(mActivity, string,
				R.drawable.icon_logo, new OnShareListener() {

					@Override
					public void shareSuccess() {
						MethodsUtil.showToast("分享成功");
						dismissProgressDialog();
					}

					@Override
					public void shareFailed() {
						MethodsUtil.showToast("分享失败");
						dismissProgressDialog();
					}
				}, shareMedia);
	}

	/**
	 * Follows the same dialog rule as shareToSns, but sends only to QZone and passes an empty
	 * string where shareToSns passes the logo resource.
	 */
	private void shareToQzone() {
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			showProgressDialog(R.string.str_request_waiting, null);
		}

		String string = etRecommendMsg.getText().toString();

		ShareManager.getInstance().shareToSns(mActivity, string, "",
				new OnShareListener() {

					@Override
					public void shareSuccess() {
						MethodsUtil.showToast("分享成功");
						dismissProgressDialog();
					}

					@Override
					public void shareFailed() {
						MethodsUtil.showToast("分享失败");
						dismissProgressDialog();
					}
				}, SHARE_MEDIA.QZONE);
	}

	private void shareWeixinTimeLine() {
		// Builds its own API handle for this request, while shareWeixin uses the shared handle
		// from GlobalDataManager.
		IWXAPI api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WECHAT_APP_ID");
		if (!api.isWXAppInstalled()) {
			MethodsUtil.showToast("您还没有安装微信客户端");
		} else {

			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.share_code_image);
			Bitmap thumbBmp = bmp;
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://www.share-app.example";
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = webpage;

			// The whole decoded share image is used as the thumbnail with no scaling.
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

			msg.title = "爱听360";
			msg.description = etRecommendMsg.getText().toString();

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;

			// The timeline scene posts to the user's feed, in contrast with the chat scene used by
			// shareWeixin.
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);

			// Records the share with the business backend right after the request is handed to
			// WeChat, before any result from WeChat comes back.
			BusinessUtil.uploadIntegrationEvent(BusinessUtil.eventType_AppShare, 0, 0,
					"WeiXinTimeLine", "", 0, "");
		}
	}

	private void shareWeixin() {
		if (!GlobalDataManager.getInstance().getWxapi().isWXAppInstalled()) {
			MethodsUtil.showToast("您还没有安装微信客户端");
		} else {

			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.share_code_image);
			Bitmap thumbBmp = bmp;
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://www.share-app.example";
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = webpage;

			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

			msg.title = "爱听360";
			msg.description =  etRecommendMsg.getText().toString();

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// The session scene sends to a chosen chat; apart from this scene and the API handle,
			// the message matches the timeline share.
			req.scene = SendMessageToWX.Req.WXSceneSession;
			GlobalDataManager.getInstance().getWxapi().sendReq(req);

			// Tagged with a different label than the timeline share, so the two routes are counted
			// apart.
			BusinessUtil.uploadIntegrationEvent(BusinessUtil.eventType_AppShare, 0, 0,
					"WeiXin", "", 0, "");
		}
	}

	/**
	 * Adds the current time in milliseconds to the type, so the value differs between calls made
	 * at different times. For example, "webpage" at 12345 ms gives "webpage12345", and a null type
	 * gives "12345".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	public void onClick(View view) {
		// Routes each platform tap through isOauth, so selection only changes once authorization
		// exists; the WeChat views have their own listeners and are not handled here.
		switch (view.getId()) {
		case R.id.ivRenren:
			isOauth(SHARE_MEDIA.RENREN);
			break;
		case R.id.ivDouban:
			isOauth(SHARE_MEDIA.DOUBAN);
			break;
		case R.id.ivTencent:
			isOauth(SHARE_MEDIA.TENCENT);
			break;
		case R.id.ivSinaBlog:
			isOauth(SHARE_MEDIA.SINA);
			break;
		case R.id.ivQQzone:
			isOauth(SHARE_MEDIA.QZONE);
			break;
		default:
			break;
		}
	}
}
