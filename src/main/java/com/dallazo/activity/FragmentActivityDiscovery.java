/*
 * Hosts the discovery screen: onCreate builds a full-screen popup holding a label grid and puts
 * FragmentDiscoveryMain in the fragmentSearch container. Fragments call
 * showChannelLabelPopupWindow with a label list and a callback. The grid adapter reports the
 * picked label through callBack, and the popup reports its visibility through windowState. The
 * back key closes the popup first and then works on the fragment back stack, and a handler
 * re-posts a runnable every 5 seconds until onDestroy clears it.
 */
package com.dallazo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.dallazo.R;
import com.dallazo.fragment.FragmentDiscoveryMain;
import com.dallazo.model.ModelChannelLabel;
import com.dallazo.util.MethodsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 发现
 */
public class FragmentActivityDiscovery extends FragmentActivity {
	// 栏目的Gridview
	private GridView gvChannelLabel;
	/**
	 * Set in onCreate to the newest instance, giving other classes static access to
	 * showChannelLabelPopupWindow and dismissChannelPopupWinow.
	 */
	public static FragmentActivityDiscovery instance = null;

	// 标签筛选pop_up_window
	private PopupWindow mChannelLabelPopupWindow;

	// 回调
	private IChannelLabelCallback mIChannelLabelCallback;

	private FragmentManager mFragmentManager;

	private Handler mHandler;

	/**
	 * 标签筛选回调接口
	 */
	public interface IChannelLabelCallback {
		public void callBack(ModelChannelLabel mModelChannelLabel);

		public void windowState(int state); // 0 消失 1显示
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		instance = this;
		this.mFragmentManager = getSupportFragmentManager();
		setContentView(R.layout.fragment_acitivity_search);
		initChannelLabelPopup();
		showMain(new FragmentDiscoveryMain());
		// The runnable reposts itself, so it runs every 5000 ms from the first run on; it is
		// removed in onDestroy.
		mHandler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				getCurrentFocus();
				mHandler.postDelayed(this, 5000);
			}
		};
		mHandler.postDelayed(runnable, 5000);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// A null token removes every pending callback and message, which stops the self-reposting
		// runnable so it no longer runs after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 初始化栏目选择Pup_up_Window
	 */
	private void initChannelLabelPopup() {
		final View popupView = LayoutInflater.from(this).inflate(
				R.layout.channel_label_pop_up_layout, null);

		gvChannelLabel = (GridView) popupView.findViewById(R.id.gvChannelLabel);

		// Both dimensions are MATCH_PARENT, so the root view covers the area below the anchor, and
		// taps that reach the root view's click listener dismiss the popup.
		this.mChannelLabelPopupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		popupView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissChannelPopupWinow();
			}
		});
	}

	private void showMain(Fragment fragment) {
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		Bundle bundle = new Bundle();
		// The fragment receives its own container id under "layoutId"; commitAllowingStateLoss
		// lets the replace run even after state is saved, but such a transaction is not restored.
		bundle.putInt("layoutId", R.id.fragmentSearch);
		fragment.setArguments(bundle);
		ft.replace(R.id.fragmentSearch, fragment);
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open label popup. With an empty fragment back stack it calls
		// MethodsUtil.showExitConfirmDialog instead of finishing; otherwise it pops the top
		// fragment.
		if (mChannelLabelPopupWindow.isShowing()) {
			dismissChannelPopupWinow();
		} else if (mFragmentManager.getBackStackEntryCount()==0) {
			MethodsUtil.showExitConfirmDialog(this);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 弹出栏目Pop_window
	 * 
	 * @param lstChannelLabel
	 */
	public void showChannelLabelPopupWindow(
			List<ModelChannelLabel> lstChannelLabel, IChannelLabelCallback callBackFuc) {
		// Acts as a toggle: a call while the popup is open only dismisses it and ignores the new
		// list and callback.
		if (mChannelLabelPopupWindow.isShowing()) {
			dismissChannelPopupWinow();
		} else {
			// Stored before showing, so dismissChannelPopupWinow reports to the callback that
			// belongs to the popup on screen.
			this.mIChannelLabelCallback = callBackFuc;
			// 补齐空标签，使每行4个
			int s = lstChannelLabel.size() % 4;
			switch (s) {
			case 1:
				lstChannelLabel.add(new ModelChannelLabel());
				lstChannelLabel.add(new ModelChannelLabel());
				lstChannelLabel.add(new ModelChannelLabel());
				break;
			case 2:
				lstChannelLabel.add(new ModelChannelLabel());
				lstChannelLabel.add(new ModelChannelLabel());
				break;
			case 3:
				lstChannelLabel.add(new ModelChannelLabel());
				break;
			default:
				break;
			}
			mChannelLabelPopupWindow.showAsDropDown(
					findViewById(R.id.tvTitle), 0, 0);
			gvChannelLabel.setAdapter(new ChannelLabelAdapter(lstChannelLabel));
			mIChannelLabelCallback.windowState(1);
		}
	}
	
	//取消栏目筛选框
	public void dismissChannelPopupWinow() {
		// Does nothing while the popup is closed, so windowState(0) is sent once per display.
		if (mChannelLabelPopupWindow.isShowing()) {
			mChannelLabelPopupWindow.dismiss();
			this.mIChannelLabelCallback.windowState(0);
		}
	}

	// 栏目适配器
	private class ChannelLabelAdapter extends BaseAdapter {
		private List<ModelChannelLabel> itemList;

		public ChannelLabelAdapter(List<ModelChannelLabel> lstChannenLabel) {
			this.itemList = lstChannenLabel;
		}

		public int getCount() {
			return itemList.size();
		}

		public Object getItem(int position) {
			return itemList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			public Button button;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse the button stored in the ViewHolder tag instead of searching the
			// view again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
						FragmentActivityDiscovery.this).inflate(
						R.layout.channel_label_item, null);
				holder.button = (Button) convertView
						.findViewById(R.id.btnChannelLabel);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ModelChannelLabel label = itemList.get(position);
			// Labels with id -1 keep their button unselected and only close the popup; their text
			// is not set here.
			if (label.getId() == -1L) {
				holder.button.setSelected(false);
				holder.button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissChannelPopupWinow();
					}
				});
				
			} else {
				holder.button.setText(itemList.get(position).getName());
				//设置标签的选中标志
				if (label.isTag()) {
					holder.button.setSelected(true);
				} else {
					holder.button.setSelected(false);
				}
				holder.button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Marks every item whose id equals the clicked label's and clears the
						// rest, so the selection shown next time follows ids, not positions.
						for (ModelChannelLabel temp : itemList) {
							if (temp.getId() != label.getId()) {
								temp.setTag(false);
							} else {
								temp.setTag(true);
							}
						}
						// Dismissing first means the callback gets windowState(0) before callBack
						// with the chosen label.
						dismissChannelPopupWinow();
						if (mIChannelLabelCallback != null) {
							mIChannelLabelCallback.callBack(label);
						}
					}
				});
			}
			return convertView;
		}
	}
}
