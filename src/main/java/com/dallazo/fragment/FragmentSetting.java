/*
 * Shows the playback, download and prompt preference switches and flips them when tapped. Every
 * switch follows the same flow. setValuesForViews reads its boolean key from PreferencesUtil and
 * shows switch_on or switch_off. Its click listener reads the key again, stores the opposite value
 * and swaps the icon, so the stored flag and the icon stay in step. The download location row is
 * the one control that doesn't toggle; it opens another fragment instead.
 */
package com.dallazo.fragment;

import android.view.View;
import android.widget.ImageView;

import com.dallazo.R;
import com.dallazo.util.PreferencesUtil;

public class FragmentSetting extends FragmentBase {

	/**
	 * Switch icons, each mirroring one key: wifiSetting, autoDelAfterListenOver, quickSpeed,
	 * pauseplay, goonplay, downloadBookCoverImageSetting and openGlodPrompt.
	 */
	private ImageView ivWifiDownload;
	private ImageView ivAutoDel;
	private ImageView ivQuickSpeed;
	private ImageView ivPausePlay;
	private ImageView ivGoonPlay;
	private View rlDownloadLocation;
	private ImageView ivDownloadCoverImage;
	private ImageView ivOpenGlodPrompt;

	@Override
	protected int getMainLayoutResId() {
		return R.layout.fragment_setting;
	}

	@Override
	protected void initValues() {

	}

	@Override
	protected void initViews() {
		ivWifiDownload = (ImageView) mLayout.findViewById(R.id.ivWifiDownload);
		ivAutoDel = (ImageView) mLayout.findViewById(R.id.ivAutoDel);
		ivQuickSpeed = (ImageView) mLayout.findViewById(R.id.ivQuickSpeed);
		ivPausePlay = (ImageView) mLayout.findViewById(R.id.ivPausePlay);
		ivGoonPlay = (ImageView) mLayout.findViewById(R.id.ivGoonPlay);
		ivDownloadCoverImage = (ImageView) mLayout.findViewById(R.id.ivDownloadCoverImage);
		ivOpenGlodPrompt = (ImageView) mLayout.findViewById(R.id.ivOpenGlodPrompt);
		rlDownloadLocation = mLayout.findViewById(R.id.rlDownloadLocation);
	}

	@Override
	protected void setValuesForViews() {
		this.tvTitle.setText("详细设置");
		/**
		 * wifi设置
		 */
		boolean wifi = PreferencesUtil.getInstance(mActivity).getBoolean("wifiSetting", false);
		// A missing key reads as false, so this switch starts off.
		if (wifi) {
			this.ivWifiDownload.setImageResource(R.drawable.switch_on);
		} else {
			this.ivWifiDownload.setImageResource(R.drawable.switch_off);
		}
		/**
		 * 自动删除已听完的节目
		 */
		boolean autoDel = PreferencesUtil.getInstance(mActivity).getBoolean("autoDelAfterListenOver", false);
		if (autoDel) {
			this.ivAutoDel.setImageResource(R.drawable.switch_on);
		} else {
			this.ivAutoDel.setImageResource(R.drawable.switch_off);
		}
		// quickSpeed follows the same pattern and also defaults to false.
		boolean quickSpeed = PreferencesUtil.getInstance(mActivity).getBoolean("quickSpeed", false);
		if (quickSpeed) {
			this.ivQuickSpeed.setImageResource(R.drawable.switch_on);
		} else {
			this.ivQuickSpeed.setImageResource(R.drawable.switch_off);
		}
		/**
		 * 继续播放开关
		 */
		boolean goonPlay = PreferencesUtil.getInstance(mActivity).getBoolean("goonplay", false);
		if (goonPlay) {
			this.ivGoonPlay.setImageResource(R.drawable.switch_on);
		} else {
			this.ivGoonPlay.setImageResource(R.drawable.switch_off);
		}

		/**
		 * 暂停播放开关
		 */
		boolean pausePlay = PreferencesUtil.getInstance(mActivity).getBoolean("pauseplay", false);
		if (pausePlay) {
			this.ivPausePlay.setImageResource(R.drawable.switch_on);
		} else {
			this.ivPausePlay.setImageResource(R.drawable.switch_off);
		}

		/**
		 * 下载书籍封面图
		 */
		boolean downloadBookCoverImage = PreferencesUtil.getInstance(mActivity).getBoolean("downloadBookCoverImageSetting");
		if (downloadBookCoverImage) {
			this.ivDownloadCoverImage.setImageResource(R.drawable.switch_on);
		} else {
			this.ivDownloadCoverImage.setImageResource(R.drawable.switch_off);
		}
		/**
		 * 开启金币提示
		 */
		boolean openGlodPrompt = PreferencesUtil.getInstance(mActivity).getBoolean("openGlodPrompt");
		if (openGlodPrompt) {
			this.ivOpenGlodPrompt.setImageResource(R.drawable.switch_on);
		} else {
			this.ivOpenGlodPrompt.setImageResource(R.drawable.switch_off);
		}

		// On this page, search is hidden and back is shown.
		btnSearch.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListeners() {
		ivWifiDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener re-reads the stored flag instead of caching it in a field, so the
				// toggle always starts from what is saved. A stored true becomes false with the
				// off icon; anything else becomes true with the on icon.
				boolean wifi = PreferencesUtil.getInstance(mActivity).getBoolean("wifiSetting");
				if (wifi) {
					PreferencesUtil.getInstance(mActivity).putBoolean("wifiSetting", false);
					ivWifiDownload.setImageResource(R.drawable.switch_off);
				} else {
					PreferencesUtil.getInstance(mActivity).putBoolean("wifiSetting", true);
					ivWifiDownload.setImageResource(R.drawable.switch_on);
				}
			}
		});

		ivAutoDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same read, flip, save and swap-icon sequence, keyed by autoDelAfterListenOver
				// with a false default.
				boolean autoDel = PreferencesUtil.getInstance(mActivity).getBoolean("autoDelAfterListenOver", false);
				if (autoDel) {
					PreferencesUtil.getInstance(mActivity).putBoolean("autoDelAfterListenOver", false);
					ivAutoDel.setImageResource(R.drawable.switch_off);
				} else {
					PreferencesUtil.getInstance(mActivity).putBoolean("autoDelAfterListenOver", true);
					ivAutoDel.setImageResource(R.drawable.switch_on);
				}
			}
		});

		ivQuickSpeed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// quickSpeed toggles the same way, defaulting to false.
				boolean quickSpeed = PreferencesUtil.getInstance(mActivity).getBoolean("quickSpeed", false);
				if (quickSpeed) {
					PreferencesUtil.getInstance(mActivity).putBoolean("quickSpeed", false);
					ivQuickSpeed.setImageResource(R.drawable.switch_off);
				} else {
					PreferencesUtil.getInstance(mActivity).putBoolean("quickSpeed", true);
					ivQuickSpeed.setImageResource(R.drawable.switch_on);
				}
			}
		});

		ivGoonPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The local is named autoDel, but it reads and writes the goonplay key.
				boolean autoDel = PreferencesUtil.getInstance(mActivity).getBoolean("goonplay", false);
				if (autoDel) {
					PreferencesUtil.getInstance(mActivity).putBoolean("goonplay", false);
					ivGoonPlay.setImageResource(R.drawable.switch_off);
				} else {
					PreferencesUtil.getInstance(mActivity).putBoolean("goonplay", true);
					ivGoonPlay.setImageResource(R.drawable.switch_on);
				}
			}
		});
		/**
		 * 暂停播放开关
		 */
		ivPausePlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pauseplay toggles the same way, defaulting to false.
				boolean pausePlay = PreferencesUtil.getInstance(mActivity).getBoolean("pauseplay", false);
				if (pausePlay) {
					PreferencesUtil.getInstance(mActivity).putBoolean("pauseplay", false);
					ivPausePlay.setImageResource(R.drawable.switch_off);
				} else {
					PreferencesUtil.getInstance(mActivity).putBoolean("pauseplay", true);
					ivPausePlay.setImageResource(R.drawable.switch_on);
				}
			}
		});

		/**
		 * 下载书籍封面图
		 */
		ivDownloadCoverImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read without a default, like in setValuesForViews, so both places see the same
				// value for a missing key.
				boolean downloadBookCoverImage = PreferencesUtil.getInstance(mActivity).getBoolean("downloadBookCoverImageSetting");
				if (downloadBookCoverImage) {
					PreferencesUtil.getInstance(mActivity).putBoolean("downloadBookCoverImageSetting", false);
					ivDownloadCoverImage.setImageResource(R.drawable.switch_off);
				} else {
					PreferencesUtil.getInstance(mActivity).putBoolean("downloadBookCoverImageSetting", true);
					ivDownloadCoverImage.setImageResource(R.drawable.switch_on);
				}
			}
		});
		/**
		 * 开启金币提示
		 */
		ivOpenGlodPrompt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// openGlodPrompt is also read without a default, matching the initial read above.
				boolean openGlodPrompt = PreferencesUtil.getInstance(mActivity).getBoolean("openGlodPrompt");
				if (openGlodPrompt) {
					PreferencesUtil.getInstance(mActivity).putBoolean("openGlodPrompt", false);
					ivOpenGlodPrompt.setImageResource(R.drawable.switch_off);
				} else {
					PreferencesUtil.getInstance(mActivity).putBoolean("openGlodPrompt", true);
					ivOpenGlodPrompt.setImageResource(R.drawable.switch_on);
				}
			}
		});

		rlDownloadLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// FragmentSetDownloadLocation replaces this page in mReplaceLayoutId.
				showFragment(mReplaceLayoutId, new FragmentSetDownloadLocation());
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
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
