/*
 * Shows and edits the wake-up alarm settings held in PreferencesUtil: an on/off switch, the alarm
 * time, the weekdays it repeats on and the chosen book. setValuesForViews reads each stored value
 * into its view, and each click listener writes the new value back under the same key before
 * updating the view. Weekdays are stored as a comma-separated string of indices 0 to 6.
 * showSelectWeekdayDialog parses that string into mCheckedDays, lets the user toggle days and
 * saves it again, and setWeedayView turns it into display text.
 */
package com.dallazo.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dallazo.R;
import com.dallazo.adapter.SelectWeekdayListAdapter;
import com.dallazo.app.MyApp;
import com.dallazo.manager.AlarmWakeupManager;
import com.dallazo.util.PreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FragmentSetWakeupTimer extends FragmentBase {

	private ImageView ivTimerClose;
	private View setTime;
	private TextView tvTime;
	private View setWeekday;
	private TextView tvWeekDay;
	private View setBook;
	private TextView tvBookName;

	/**
	 * 星期的列表
	 */
	private List<String> mWeekdays;
	/**
	 * 选中的日期的集合
	 */
	private List<String> mCheckedDays;

	@Override
	protected int getMainLayoutResId() {
		return R.layout.fragment_set_wakeup_timer;
	}

	@Override
	protected void initValues() {
		// Order matters here. Position i in this list is the index saved in WAKE_UP_WEEKDAY, and
		// it must stay aligned with tempWeekday.
		mWeekdays = new ArrayList<String>();
		mWeekdays.add("星期一");
		mWeekdays.add("星期二");
		mWeekdays.add("星期三");
		mWeekdays.add("星期四");
		mWeekdays.add("星期五");
		mWeekdays.add("星期六");
		mWeekdays.add("星期日");
		mCheckedDays = new ArrayList<String>();
	}

	@Override
	protected void initViews() {
		setTime = mLayout.findViewById(R.id.setTime);
		ivTimerClose = (ImageView) mLayout.findViewById(R.id.ivTimerClose);
		tvTime = (TextView) mLayout.findViewById(R.id.tvTime);
		setWeekday = mLayout.findViewById(R.id.setWeekday);
		tvWeekDay = (TextView) mLayout.findViewById(R.id.tvWeekDay);
		setBook = mLayout.findViewById(R.id.setBook);
		tvBookName = (TextView) mLayout.findViewById(R.id.tvBookName);
	}

	@Override
	protected void setValuesForViews() {
		this.tvTitle.setText("设置起床闹钟");
		this.btnBack.setVisibility(View.VISIBLE);
		this.btnPlayer.setVisibility(View.VISIBLE);
		this.btnSearch.setVisibility(View.GONE);

		// A missing key falls back to the switch being off and to 07:30. The time picker opens
		// with the same defaults, so both show the same time before anything is saved.
		boolean state = PreferencesUtil.getInstance(mActivity).getBoolean("WAKE_UP_STATE", false);
		if (state) {
			this.ivTimerClose.setImageResource(R.drawable.switch_on);
		} else {
			this.ivTimerClose.setImageResource(R.drawable.switch_off);
		}
		int hour = PreferencesUtil.getInstance(mActivity).getInt("WAKE_UP_HOUR", 7);
		int minute = PreferencesUtil.getInstance(mActivity).getInt("WAKE_UP_MINUTE", 30);
		// %02d pads each part, so hour 7 and minute 5 show as 07:05.
		this.tvTime.setText(String.format("%02d:%02d", hour, minute));
		setWeedayView();
		String bookName = PreferencesUtil.getInstance(MyApp.mInstance).getString("WAKE_UP_BOOK_NAME", "未设置");
		this.tvBookName.setText(bookName);
	}

	@Override
	protected void setListeners() {

		setTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				int hour = PreferencesUtil.getInstance(mActivity).getInt("WAKE_UP_HOUR", 7);
				int minute = PreferencesUtil.getInstance(mActivity).getInt("WAKE_UP_MINUTE", 30);
				// The picker opens at the stored time in 24-hour mode, set by the last argument
				// true. On confirm it saves the hour and minute and redraws the label with the
				// same padding.
				TimePickerDialog dialog = new TimePickerDialog(mActivity, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						PreferencesUtil.getInstance(mActivity).putInt("WAKE_UP_HOUR", hourOfDay);
						PreferencesUtil.getInstance(mActivity).putInt("WAKE_UP_MINUTE", minute);
						tvTime.setText(String.format("%02d:%02d", hourOfDay, minute));
					}
				}, hour, minute, true);
				dialog.show();
			}
		});

		ivTimerClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the stored flag. Turning off saves false, shows the off icon and cancels
				// the alarm. Turning on saves true and schedules it through AlarmWakeupManager.
				// Each path logs an analytics event.
				boolean state = PreferencesUtil.getInstance(mActivity).getBoolean("WAKE_UP_STATE");
				if (state) {
					PreferencesUtil.getInstance(mActivity).putBoolean("WAKE_UP_STATE", false);
					ivTimerClose.setImageResource(R.drawable.switch_off);
					AlarmWakeupManager.getInstance().cancelAlarm();
					MobclickAgent.onEvent(mActivity, "closeAlarm");
				} else {
					PreferencesUtil.getInstance(mActivity).putBoolean("WAKE_UP_STATE", true);
					ivTimerClose.setImageResource(R.drawable.switch_on);
					AlarmWakeupManager.getInstance().setAlarm();
					MobclickAgent.onEvent(mActivity, "openAlarm");
				}
			}
		});

		setWeekday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectWeekdayDialog();
			}
		});

		setBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The book list replaces this page in mReplaceLayoutId and is given tvBookName.
				showFragment(mReplaceLayoutId, new FragmentSelectWakeupBookList(tvBookName));
			}
		});
	}

	@Override
	protected void setAdapters() {

	}

	@Override
	protected void initOver() {

	}

	/**
	 * 显示选择星期的Dialog
	 */
	private void showSelectWeekdayDialog() {
		// Reloading from preferences drops toggles made in a dialog that was cancelled. Empty
		// pieces are skipped, so an empty stored string leaves no day checked.
		mCheckedDays.clear();
		String str = PreferencesUtil.getInstance(mActivity).getString("WAKE_UP_WEEKDAY", "0,1,2,3,4");
		if (str.length() != 0) {
			String strWeekday[] = str.split(",");
			for (String string : strWeekday) {
				if (string.length() > 0) {
					mCheckedDays.add(string);
				}
			}
		}
		final Dialog dialog = new Dialog(mActivity, R.style.dialog_1);
		dialog.setTitle(null);
		View view = LayoutInflater.from(mActivity).inflate(R.layout.view_wakeup_select_weeday, null);
		dialog.addContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		ListView list = (ListView) view.findViewById(R.id.listView);
		// mCheckedDays is passed to the adapter and edited in place below. notifyDataSetChanged
		// then redraws the rows after each toggle.
		final SelectWeekdayListAdapter mAdapter = new SelectWeekdayListAdapter(mWeekdays, mActivity, mCheckedDays);
		list.setAdapter(mAdapter);
		dialog.setCanceledOnTouchOutside(false);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are kept as strings to match the saved indices. With a String
				// argument, remove(Object) removes by value, not by index.
				if (mCheckedDays.contains("" + position)) {
					mCheckedDays.remove("" + position);
				} else {
					mCheckedDays.add("" + position);
				}
				mAdapter.notifyDataSetChanged();
			}
		});
		Button btOk = (Button) view.findViewById(R.id.ivOk);
		btOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String s = "";
				// Walking 0 to 6 writes the days in week order, whatever order they were toggled
				// in. For example, {"4","0","2"} builds ",0,2,4", and cutting the leading comma
				// gives "0,2,4". With nothing checked, the empty string is saved.
				for (int i = 0; i < 7; i++) {
					if (mCheckedDays.contains("" + i)) {
						s += "," + i;
					}
				}
				if (s.length() > 0) {
					s = s.substring(1);
				}
				PreferencesUtil.getInstance(mActivity).putString("WAKE_UP_WEEKDAY", s);
				setWeedayView();
				dialog.dismiss();
			}
		});
		Button btCancel = (Button) view.findViewById(R.id.ivCancel);
		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog; nothing is saved.
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Short day characters, indexed by the stored weekday numbers in the same order as mWeekdays.
	 */
	private final static String tempWeekday[] = { "一", "二", "三", "四", "五", "六", "日" };

	/**
	 * 设置星期的TextView
	 */
	private void setWeedayView() {
		// Each stored index is looked up in tempWeekday and appended after a full-width comma. The
		// first comma is then cut and the prefix added, so "0,2,4" becomes 星期一，三，五. An empty
		// stored string shows 无 instead.
		String str = PreferencesUtil.getInstance(mActivity).getString("WAKE_UP_WEEKDAY", "0,1,2,3,4");
		if (str.length() != 0) {
			String strWeekday[] = str.split(",");
			str = "";
			for (String string : strWeekday) {
				if (string.length() > 0) {
					str = str + "，" + tempWeekday[Integer.valueOf(string)];
				}
			}
			str = str.substring(1);
			str = "星期" + str;
			this.tvWeekDay.setText(str);
		} else {
			this.tvWeekDay.setText("无");
		}
	}
}
