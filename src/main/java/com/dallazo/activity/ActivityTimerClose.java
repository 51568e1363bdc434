/*
 * Lets the user set a sleep timer for playback, either a duration from a list or a chapter of the
 * book now playing, and shows the timer's state. Durations are held in mTimes as "label,minutes"
 * strings; index 0 is a fixed entry for adding a custom time, and the rest are saved by
 * saveTimeArray as one semicolon-joined preference string. Picking a duration starts the shared
 * TimerCloseManger timer and clears any chapter target; picking a chapter stops the timer and
 * records the current book and chapter instead. The activity adds itself to the manager's listener
 * list in setListeners and removes itself in onDestroy, and onResume redraws the switch from the
 * manager's state.
 */
package com.dallazo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.adapter.TimerCloseChapterListAdapter;
import com.dallazo.adapter.TimerCloseTimeListAdapter;
import com.dallazo.manager.TimerCloseManger;
import com.dallazo.model.ModelChapter;
import com.dallazo.player.PlayerManager;
import com.dallazo.util.DialogUtil;
import com.dallazo.util.MethodsUtil;
import com.dallazo.util.PreferencesUtil;
import com.dallazo.util.StringUtil;
import com.belradex.joke.ViewPagerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *设置定时关闭界面
 *
 */
public class ActivityTimerClose extends ActivityFrame2 implements TimerCloseManger.OnTimerChange {

	private ImageView ivTimerClose;
	private TextView tvTimer, tvTime, tvChapter;
	private ViewPager vpPager;
	private ImageView ivIndicator;
	private ImageView ivExitApp;
	private List<View> mViews;

	private ListView mListTime;
	/**
	 * Index into mTimes of the chosen duration; -1 means none is chosen, and startTimer then does
	 * nothing.
	 */
	private int mCurrentTimeIndex = -1;
	private List<String> mTimes;
	private TimerCloseTimeListAdapter mTimeListAdapter;

	private ListView mListChapter;
	/**
	 * Index into mChapters of the clicked chapter, -1 until one is clicked.
	 */
	private int mCurrentChapterIndex = -1;
	private List<ModelChapter> mChapters;
	private TimerCloseChapterListAdapter mChapterListAdapter;
	private ViewPagerUtil mPagerUtil;
	/**
	 * Page of vpPager now shown, 0 for durations and 1 for chapters, kept current by
	 * onPageSelected.
	 */
	private int currIndex;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.activity_timer_close);
	}

	@Override
	protected void initValues() {
		mViews = new ArrayList<View>();
		mTimes = new ArrayList<String>();
		// Slot 0 is a placeholder that opens the custom-time dialog; saveTimeArray skips it, so it
		// is never stored.
		mTimes.add(new String("添加自定义时间,0"));
		String timeStr = PreferencesUtil.getInstance(mActivityFrame).getString(
				"TIMER_CLOSE_TIME_ARRAY", "");
		// An empty saved string seeds the defaults and writes them back; this also happens after
		// every user entry has been deleted, because saveTimeArray then stores "".
		if (timeStr.length() == 0) {
			mTimes.add(new String("5分钟,5"));
			mTimes.add(new String("10分钟,10"));
			mTimes.add(new String("15分钟,15"));
			mTimes.add(new String("30分钟,30"));
			mTimes.add(new String("45分钟,45"));
			mTimes.add(new String("1小时,60"));
			mTimes.add(new String("1小时15分钟,75"));
			mTimes.add(new String("1小时30分钟,90"));
			mTimes.add(new String("1小时45分钟,105"));
			mTimes.add(new String("2小时,120"));
			saveTimeArray();
		} else {
			// Entries are stored joined by ";", so "A,5;B,10" becomes two entries after the
			// placeholder.
			String[] tempStrs = timeStr.split(";");
			for (int i = 0; i < tempStrs.length; i++) {
				mTimes.add(tempStrs[i]);
			}
		}

		mTimeListAdapter = new TimerCloseTimeListAdapter(mTimes, mActivityFrame,
				null);

		mChapters = new ArrayList<ModelChapter>();
		// Chapters are offered only while a non-radio book is playing and has a chapter list;
		// otherwise the list stays empty and its empty view is shown.
		if (PlayerManager.getInstance().getState() == PlayerManager.PlayState.PLAYING
				&& PlayerManager.getInstance().getPlayType() != PlayerManager.PlayType.RADIO
				&& PlayerManager.getInstance().getBook().getChapters() != null) {
			mChapters.addAll(PlayerManager.getInstance().getBook()
					.getChapters());
		}
		// The manager's current close chapter is passed so the adapter can mark it as selected.
		mChapterListAdapter = new TimerCloseChapterListAdapter(
				mChapters,
				mActivityFrame,
				TimerCloseManger.getInstance(this)
						.getCloseChapter());
	}

	@Override
	protected void initViews() {
		ivTimerClose = (ImageView) findViewById(R.id.ivTimerClose);
		tvTimer = (TextView) findViewById(R.id.tvTimer);
		vpPager = (ViewPager) findViewById(R.id.vpPager);
		ivIndicator = (ImageView) findViewById(R.id.ivIndicator);
		tvTime = (TextView) findViewById(R.id.tvTime);
		ivExitApp = (ImageView) findViewById(R.id.ivExitApp);
		tvChapter = (TextView) findViewById(R.id.tvChapter);
		View view;
		// Both pages inflate the same layout; only the chapter page gets an empty-view prompt.
		view = LayoutInflater.from(this).inflate(R.layout.view_timer_close_list, null);
		mListTime = (ListView) view.findViewById(R.id.listView);
		mViews.add(view);

		view = LayoutInflater.from(this).inflate(R.layout.view_timer_close_list, null);
		mListChapter = (ListView) view.findViewById(R.id.listView);
		mListChapter.setEmptyView(view.findViewById(R.id.tvPrompt));
		mViews.add(view);

	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText("设置定时关闭");
		btnPlayer.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);
		// The indicator is half the screen wide because there are two pages.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				MethodsUtil.getScreenWidth(mActivityFrame) / 2,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ivIndicator.setLayoutParams(params);
		boolean exitApp = PreferencesUtil.getInstance(mActivityFrame)
				.getBoolean("TIMER_CLOSE_EXIT_APP", false);
		if (exitApp) {
			ivExitApp.setImageResource(R.drawable.switch_on);
		}else {
			ivExitApp.setImageResource(R.drawable.switch_off);
		}
	}

	@Override
	protected void setListeners() {
		mPagerUtil = new ViewPagerUtil(vpPager, mViews,
				new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						currIndex = position;
					}

					@Override
					public void onPageScrolled(int position,
											   float positionOffset, int positionOffsetPixels) {
						// Moves the indicator with the swipe by half a screen per page plus half
						// the drag offset; with a width of 1080, page 0 dragged 540 px gives a
						// margin of 270, halfway to page 1's 540.
						int margin = MethodsUtil
								.getScreenWidth(mActivityFrame)
								* position
								/ 2 + (positionOffsetPixels / 2);
						// View.setX needs API 11, so older devices shift the left margin instead.
						if (Build.VERSION.SDK_INT < 11) {
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivIndicator
									.getLayoutParams();
							params.setMargins(margin, 0, 0, 0);
							ivIndicator.setLayoutParams(params);
						} else {
							ivIndicator.setX(margin);
						}

					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

		mListTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Row 0 is the custom-time entry and starts no timer.
				if (position == 0) {
					showTimeInputDialog();
				} else {
					mTimeListAdapter.setSelectedTime(mTimes.get(position));
					mTimeListAdapter.notifyDataSetChanged();
					mCurrentTimeIndex = position;
					startTimer();
					// A duration timer replaces any chapter target, so the book and chapter are
					// cleared before the screen closes.
					TimerCloseManger.getInstance(mActivityFrame)
							.setCloseBook(null);
					TimerCloseManger.getInstance(mActivityFrame)
							.setCloseChapter(null);
					finish();
				}
			}
		});
		mListTime.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   final int position, long id) {
				// Row 0 cannot be deleted; returning false leaves the long press unconsumed.
				if (position > 0) {
					DialogUtil.showTwoButtonDialog(mActivityFrame,
							"提示", "确认删除此项吗?", "确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									// Removes the row at the long-pressed position, then stores
									// the shortened list.
									mTimes.remove(position);
									mTimeListAdapter
											.notifyDataSetChanged();
									saveTimeArray();
								}
							}, "取消", null, true);
					return true;
				} else {
					return false;
				}
			}
		});

		mListChapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
				mChapterListAdapter.setSelectedChapter(mChapters
						.get(position));
				mChapterListAdapter.notifyDataSetChanged();
				mCurrentChapterIndex = position;
				// Stops any running duration timer first, then records the playing book and the
				// chosen chapter as the close target, so only one mode is active.
				if (mCurrentChapterIndex != -1) {
					closeTimer();
					TimerCloseManger.getInstance(mActivityFrame)
							.setCloseBook(
									PlayerManager.getInstance()
											.getBook());
					TimerCloseManger.getInstance(mActivityFrame)
							.setCloseChapter(
									mChapters.get(mCurrentChapterIndex));
				}
				finish();
			}
		});
		tvTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A header tap switches pages only when that page is not already shown.
				if (currIndex != 0) {
					vpPager.setCurrentItem(0);
				}
			}
		});
		tvChapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currIndex != 1) {
					vpPager.setCurrentItem(1);
				}
			}
		});
		ivTimerClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turns off both modes at once: the duration timer stops and the chapter target is
				// cleared.
				ivTimerClose.setImageResource(R.drawable.switch_off);
				closeTimer();
				TimerCloseManger.getInstance(mActivityFrame).setCloseBook(
						null);
				TimerCloseManger.getInstance(mActivityFrame)
						.setCloseChapter(null);
				tvTimer.setText("设置续听时间或章节数让我伴你入梦");
			}
		});
		ivExitApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the stored exit-app flag and shows the new value on the switch image.
				boolean exit = PreferencesUtil.getInstance(mActivityFrame)
						.getBoolean("TIMER_CLOSE_EXIT_APP", false);
				if (exit) {
					exit = false;
				}else {
					exit = true;
				}
				PreferencesUtil.getInstance(mActivityFrame)
				.putBoolean("TIMER_CLOSE_EXIT_APP", exit);
				if (exit) {
					ivExitApp.setImageResource(R.drawable.switch_on);
				}else {
					ivExitApp.setImageResource(R.drawable.switch_off);
				}
			}
		});
		// Registers for onTimerChange and onCloseChapterPlayOver; onDestroy removes the
		// registration so the manager stops calling back into this activity once it is destroyed.
		TimerCloseManger.getInstance(mActivityFrame).getOnTimerChanges()
				.add(this);
	}

	private void closeTimer() {
		TimerCloseManger.getInstance(mActivityFrame).closeTimer();
	}

	@Override
	protected void setAdapters() {
		mListTime.setAdapter(mTimeListAdapter);
		mListChapter.setAdapter(mChapterListAdapter);
	}

	@Override
	protected void initOver() {
	}

	private void startTimer() {
		if (mCurrentTimeIndex != -1) {
			// Minutes are the part after the comma, so "1小时30分钟,90" gives 90.
			int minuteValue = Integer.valueOf(mTimes.get(mCurrentTimeIndex)
					.split(",")[1]);
			TimerCloseManger.getInstance(mActivityFrame).startTimer(
					minuteValue);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A running timer only turns the switch on here; the remaining-time text arrives through
		// onTimerChange.
		if (TimerCloseManger.getInstance(mActivityFrame).isRunning()) {
			ivTimerClose.setTag("1");
			ivTimerClose.setImageResource(R.drawable.switch_on);
		}else if (TimerCloseManger.getInstance(mActivityFrame).getCloseChapter() != null) {
			ivTimerClose.setTag("1");
			ivTimerClose.setImageResource(R.drawable.switch_on);
			tvTimer.setVisibility(View.VISIBLE);
			tvTimer.setText(TimerCloseManger.getInstance(mActivityFrame).getCloseBook().getName() + ","
					+ TimerCloseManger.getInstance(mActivityFrame).getCloseChapter().getTitle());
		}else {
			ivTimerClose.setTag("0");
			ivTimerClose.setImageResource(R.drawable.switch_off);
			tvTimer.setText("设置续听时间或章节数让我伴你入梦");
		}
	}

	@Override
	protected void onDestroy() {
		TimerCloseManger.getInstance(mActivityFrame).getOnTimerChanges()
				.remove(this);
		super.onDestroy();
	}

	// 定时关闭计时变化情况的接口方法
	@Override
	public void onTimerChange(long leftTime) {
		// Zero or less remaining time means the timer has ended, so the prompt and the off switch
		// are restored.
		if (leftTime <= 0) {
			tvTimer.setText("设置续听时间或章节数让我伴你入梦");
			ivTimerClose.setImageResource(R.drawable.switch_off);
		} else {
			tvTimer.setText(StringUtil.formatSongTime(leftTime));
		}
	}

	@Override
	public void onCloseChapterPlayOver() {
		tvTimer.setText("设置续听时间或章节数让我伴你入梦");
		ivTimerClose.setImageResource(R.drawable.switch_off);
	}

	/**
	 * Joins entries 1 to n with ";" and no trailing separator, so [placeholder, A, B] is saved as
	 * "A;B", and a list holding only the placeholder is saved as "".
	 */
	private void saveTimeArray() {
		String timeStr = "";
		String addStr = "";
		for (int i = 1; i < mTimes.size(); i++) {
			if (i == 1) {
				timeStr = timeStr + mTimes.get(i);
			} else {
				addStr = ";" + mTimes.get(i);
				timeStr = timeStr + addStr;
			}
		}
		PreferencesUtil.getInstance(mActivityFrame).putString(
				"TIMER_CLOSE_TIME_ARRAY", timeStr);
	}

	private void showTimeInputDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("添加自定义时间");
		View view = LayoutInflater.from(this).inflate(
				R.layout.view_self_input_time, null);
		dialog.setView(view);
		final EditText editText = (EditText) view.findViewById(R.id.etTime);
		DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String timeStr = editText.getText().toString();
				try {
					// Non-numeric input throws NumberFormatException, which is caught below and
					// ignored; values of zero or less are ignored as well.
					int minutes = Integer.valueOf(timeStr);
					if (minutes > 0) {
						boolean flag = false;
						// A duration whose minute part is already listed is not added twice; slot
						// 0 is checked too, and its minute part is "0".
						for (String string : mTimes) {
							if (string.split(",")[1].equals("" + minutes)) {
								flag = true;
								break;
							}
						}
						if (!flag) {
							// New entries go in at index 1, right after the placeholder, so they
							// appear at the top.
							mTimes.add(1, "" + minutes + "分钟," + minutes);
							mTimeListAdapter.notifyDataSetChanged();
							saveTimeArray();
						}
					}
				} catch (Exception e) {
				}
			}
		};
		dialog.setPositiveButton("确定", l);
		dialog.setNegativeButton("取消", null);
		dialog.show();
	}

}
