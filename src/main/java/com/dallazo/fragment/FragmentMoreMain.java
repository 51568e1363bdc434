/*
 * Builds the "more" screen, a list of rows that each open an activity, swap a fragment into
 * mReplaceLayoutId through showFragment, or run an action such as opening the store page or
 * clearing the image cache. Login state comes from the GlobalDataManager singleton: initViews and
 * onResume fill in the subscriber name and avatar, and the rows and prompt change depending on
 * whether a subscriber is present. The sleep-timer label is shared with TimerCloseManger.
 * setListeners registers mOnTimerChange with it and onDestroy removes it again, while onResume
 * fills the label only when no timer is running.
 */
package com.dallazo.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belradex.recommendapp.RecommendAppsManager;
import com.dallazo.R;
import com.dallazo.activity.ActivityBingSns;
import com.dallazo.activity.ActivityHelp;
import com.dallazo.activity.ActivityLogout;
import com.dallazo.activity.ActivitySubscriber;
import com.dallazo.activity.ActivitySupport360;
import com.dallazo.activity.ActivityTimerClose;
import com.dallazo.app.MyApp;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.manager.TimerCloseManger;
import com.dallazo.util.ConstantsUtil;
import com.dallazo.util.MethodsUtil;
import com.dallazo.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 更多主页面
 * 
 */
public class FragmentMoreMain extends FragmentBase {

	private RelativeLayout rlAboat;
	private RelativeLayout rlRecommend;
	private ImageView ivSubscriberIcon;
	private RelativeLayout rlSubscriber;
	private RelativeLayout rlThanks;
	private View rlClearCache;
	private View rlRecommendApp;
	private View rlSupportUs;
	private View rlHelp;
	private View rlSetting;
	private View rlGiveMeMoney;
	private View rlSNS;
	private View rlComments;
	private ProgressDialog progressDialog;
	private TextView tvSubscriberInfo;
	private TextView tvLoginPrompt;
	private TextView tvTimer;
	private View rlTimerClose;
	private View rlTimerWakeup;
	

	@Override
	protected int getMainLayoutResId() {
		return R.layout.fragment_main_more;
	}

	@Override
	protected void initValues() {
		
	}

	@Override
	protected void initViews() {
		tvTimer = (TextView) mLayout.findViewById(R.id.tvTimer);
		rlTimerClose = mLayout.findViewById(R.id.rlTimerClose);
		rlComments = mLayout.findViewById(R.id.rlComments);
		rlSNS = mLayout.findViewById(R.id.rlSNS);
		tvTimer = (TextView) mLayout.findViewById(R.id.tvTimer);
		tvLoginPrompt = (TextView) mLayout.findViewById(R.id.tvLoginPrompt);
		rlRecommend = (RelativeLayout) mLayout.findViewById(R.id.rlRecommend);
		
		rlThanks = (RelativeLayout) mLayout.findViewById(R.id.rlThanks);
		
		rlAboat = (RelativeLayout) mLayout.findViewById(R.id.rlAboat);
		rlSubscriber = (RelativeLayout) mLayout.findViewById(R.id.rlSubscriber);
		tvSubscriberInfo = (TextView) mLayout.findViewById(R.id.tvSubscriberInfo);
		ivSubscriberIcon = (ImageView) mLayout.findViewById(R.id.ivSubscriberIcon);
		
		rlTimerWakeup = mLayout.findViewById(R.id.rlTimerWakeup);
		
		rlRecommendApp = mLayout.findViewById(R.id.rlRecommendApp);
		rlSupportUs = mLayout.findViewById(R.id.rlSupportUs);
		rlHelp = mLayout.findViewById(R.id.rlHelp);
		rlSetting = mLayout.findViewById(R.id.rlSetting);
		rlGiveMeMoney = mLayout.findViewById(R.id.rlGiveMeMoney);
		rlClearCache = mLayout.findViewById(R.id.rlClearCache);
		// Name and avatar are filled here only when a subscriber is already present; onResume
		// checks again on every resume, so a login or logout made in another activity still shows
		// up.
		if(GlobalDataManager.getInstance().getSubscriberInfo()!=null){
			tvSubscriberInfo.setText(GlobalDataManager.getInstance().getSubscriberInfo().getName());
			showSubscirberImage();
		}
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText(R.string.str_more);
		// equals is called on the channel id itself, so this assumes the channel id is non-null;
		// for that one channel the recommend-app row is hidden.
		if(GlobalDataManager.getInstance().getChannelId().equals("k-goapk")){
			rlRecommendApp.setVisibility(View.GONE);
		}
		if(GlobalDataManager.getInstance().getSubscriberInfo() == null ){
			tvLoginPrompt.setVisibility(View.VISIBLE);
		}else{
			tvLoginPrompt.setVisibility(View.GONE);
		}
		
		btnSearch.setVisibility(View.VISIBLE);
		
		// This check is separate from the channel check above, so either condition alone hides the
		// recommend-app row.
		if(Build.VERSION.SDK_INT<9)
			rlRecommendApp.setVisibility(View.GONE);
		
	}

	
	@Override
	protected void setListeners() {
		rlRecommend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showRecommendFragment();
			}
		});
		
		rlAboat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAboatFragment();
			}
		});
		rlSubscriber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login state is read at click time rather than cached, so the row opens the login
				// activity or the logout activity according to the current state.
				if(GlobalDataManager.getInstance().getSubscriberInfo() == null){
					Intent intent = new Intent(mActivity, ActivitySubscriber.class);
					mActivity.startActivity(intent);
				}else{
					//如果已经登录过了就跳转到退出页面
					Intent intent = new Intent(mActivity, ActivityLogout.class);
					mActivity.startActivity(intent);
				}
			}
		});
		rlThanks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showThanksFragment();
			}
		});
		rlHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(mActivity, ActivityHelp.class));
			}
		});
		rlSNS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(mActivity, ActivityBingSns.class));
			}
		});
		rlComments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id="+ MyApp.mInstance.getApplicationInfo().packageName));
					startActivity(intent);
				} catch (Exception e){
					MethodsUtil.showToast("没有找到对应的电子市场");
				}
			}
		});
		rlTimerWakeup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Like the other fragment rows, each click builds a new fragment instance and
				// shows it in the container given by mReplaceLayoutId.
				showFragment(mReplaceLayoutId, new FragmentSetWakeupTimer());
			}
		});
		rlRecommendApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The analytics event is sent before the recommend activity opens, so it is
				// counted even if opening fails.
				MobclickAgent.onEvent(mActivity, "click_good_app_more");
				RecommendAppsManager.openRecommendActivity(mActivity);
			}
		});
		rlSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFragment(mReplaceLayoutId, new FragmentSetting());
			}
		});
		rlGiveMeMoney.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFragment(mReplaceLayoutId, new FragmentSupport360());
			}
		});
		rlTimerClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mActivity.startActivity(new Intent(mActivity, ActivityTimerClose.class));
			}
		});
		rlClearCache.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clearCache();
			}
		});
		rlSupportUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(mActivity, ActivitySupport360.class));
			}
		});
		// The listener stays in the manager's collection until onDestroy removes it; without that
		// removal the manager would keep calling into a destroyed fragment's views.
		TimerCloseManger.getInstance(mActivity).getOnTimerChanges().add(mOnTimerChange);
	}

	@Override
	protected void setAdapters() {
	}
	
	@Override
	protected void initOver() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Both branches check tvSubscriberInfo for null, so nothing is touched before initViews
		// has bound the views. When logged in, the name's click listener is cleared so tapping the
		// name no longer opens login.
		if(tvSubscriberInfo!=null&&GlobalDataManager.getInstance().getSubscriberInfo()!=null){
			tvSubscriberInfo.setText(GlobalDataManager.getInstance().getSubscriberInfo().getName());
			showSubscirberImage();
			tvLoginPrompt.setVisibility(View.GONE);
			tvSubscriberInfo.setOnClickListener(null);
		}else if(tvSubscriberInfo!=null){
			// Logged out: the placeholder text and icon replace any previous avatar, and the name
			// becomes a shortcut to the login activity.
			tvSubscriberInfo.setText("未登录");
			ivSubscriberIcon.setImageResource(R.drawable.icon_tp_x);
			tvLoginPrompt.setVisibility(View.VISIBLE);
			tvSubscriberInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(mActivity, ActivitySubscriber.class));
				}
			});
		}
		// This only runs while the timer is stopped; while it runs, mOnTimerChange writes the
		// countdown. With a stop chapter set, book "A" and chapter "B" display as "A,B"; otherwise
		// the default prompt is shown.
		if(!TimerCloseManger.getInstance(mActivity).isRunning()){
			if(TimerCloseManger.getInstance(mActivity).getCloseChapter()!=null){
				tvTimer.setVisibility(View.VISIBLE);
				tvTimer.setText(TimerCloseManger.getInstance(mActivity).getCloseBook().getName() + "," + 
								TimerCloseManger.getInstance(mActivity).getCloseChapter().getTitle());
			}else{
				tvTimer.setText("设置续听时间或章节数让我伴你入梦");
			}
		}
	}
	
	/**
	 * A time of zero or less means no countdown, so the prompt text comes back; a positive time is
	 * formatted by StringUtil.formatSongTime.
	 */
	private TimerCloseManger.OnTimerChange mOnTimerChange = new TimerCloseManger.OnTimerChange() {
		
		@Override
		public void onTimerChange(long time) {
			if(time<=0){
				tvTimer.setText("设置续听时间或章节数让我伴你入梦");
			}else{
				tvTimer.setText(StringUtil.formatSongTime(time));
			}
		}

		@Override
		public void onCloseChapterPlayOver() {
			tvTimer.setText("设置续听时间或章节数让我伴你入梦");
		}
	};

	private void showSubscirberImage() {
		// The avatar is looked up by file name only: the image URL's hashCode plus ".jpg" inside
		// IMAGE_CACHE_DIR. A URL hashing to -42 maps to IMAGE_CACHE_DIR + "-42.jpg". Nothing is
		// downloaded here, so if the file is absent the icon keeps whatever image it already had.
		if(GlobalDataManager.getInstance().getSubscriberInfo()!=null&&GlobalDataManager.getInstance().getSubscriberInfo().getImageUrl()!=null){
			String path = ConstantsUtil.IMAGE_CACHE_DIR + GlobalDataManager.getInstance().getSubscriberInfo().getImageUrl().hashCode() + ".jpg";
			File picFile = new File(path);
			if(picFile.exists()){
				ivSubscriberIcon.setImageBitmap(BitmapFactory.decodeFile(path));
			}
		}
	}

	private void showRecommendFragment() {
		FragmentRecommend recommendFragment = new FragmentRecommend();
		showFragment(mReplaceLayoutId, recommendFragment);
	}
	
	private void showAboatFragment() {
		// Only the about row logs an analytics event before showing its fragment.
		MobclickAgent.onEvent(mActivity, "about");
		FragmentAboat aboatFragment = new FragmentAboat();
		showFragment(mReplaceLayoutId, aboatFragment);
	}
	
	private void showThanksFragment() {
		FragmentThanks thanksFragment = new FragmentThanks();
		showFragment(mReplaceLayoutId, thanksFragment);
	}

	@Override
	public void onDestroy() {
		// The timer listener is unregistered before the base class runs its own teardown.
		TimerCloseManger.getInstance(mActivity).getOnTimerChanges().remove(mOnTimerChange);
		super.onDestroy();
	}
	
	
	private void checkUpdate() {
	}
	
	private void showUpdateDialog(){
		final Dialog dialog = new Dialog(mActivity, R.style.dialog_1);
		View view = LayoutInflater.from(mActivity).inflate(R.layout.umeng_update_dialog_1, null);
		dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		((TextView)view.findViewById(R.id.tvTitle)).setText("检查更新和好评");
		((TextView)view.findViewById(R.id.umeng_update_content)).setText("你还没有安装安卓市场，使用安卓市场进行智能升级可节省流量。"+"\n\n"+
				"安卓市场是最大的安卓应用商店，提供海量软件游戏资源，包罗万象应有尽有。");

		Button umeng_update_id_ok_1 = (Button)view.findViewById(R.id.umeng_update_id_ok_1);
		Button umeng_update_id_ok= (Button)view.findViewById(R.id.umeng_update_id_ok);
		umeng_update_id_ok.setVisibility(View.GONE);
		umeng_update_id_ok_1.setText("立即安装");
		
		Button umeng_update_id_cancel = (Button)view.findViewById(R.id.umeng_update_id_cancel);
		umeng_update_id_cancel.setText("其他市场");
		umeng_update_id_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mActivity, "otherMarket");
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id="	+ MyApp.mInstance.getApplicationInfo().packageName));
					startActivity(intent);
				} catch (Exception e){
					MethodsUtil.showToast("没有找到对应的电子市场");
				}
				dialog.dismiss();
			}
		});
		umeng_update_id_ok_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	
	/**
	 * 清理缓存
	 */
	private void clearCache(){
		// The dialog is made non-cancelable so it stays up until the worker thread finishes
		// deleting.
		progressDialog = new ProgressDialog(mActivity);
		progressDialog.setMessage("正在清理,请稍候...");
		progressDialog.show();
		progressDialog.setCancelable(false);
		Thread thread = new Thread(){
			@Override
			public void run() {
				File file = new File(ConstantsUtil.IMAGE_CACHE_DIR);
				// listFiles returns null when the directory is missing or is not a directory; the
				// check then skips deletion entirely.
				File[] files = file.listFiles();
				if(files!=null){
					for(File f:files){
						// The ".nomedia" marker is kept so the folder stays hidden from media
						// scanning. File.delete results are ignored, and a non-empty subdirectory
						// is left in place because delete does not recurse.
						if(!f.getName().equals(".nomedia"))
							f.delete();
					}
				}
				progressDialog.dismiss();
				// The toast is posted to mHandler rather than shown from the worker thread, and
				// postAtFrontOfQueue puts it ahead of other pending messages.
				mHandler.postAtFrontOfQueue(new Runnable() {
					@Override
					public void run() {
						MethodsUtil.showToast("缓存清理完毕");
					}
				});				
			}
		};
		thread.start();
	}
}
