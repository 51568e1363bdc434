/*
 * Counts down a sleep timer one second at a time and, when it expires, pauses playback and can
 * exit the app. startTimer loads the millisecond budget and posts timeRunnable. Each tick
 * subtracts a second and reports the remaining time to every registered OnTimerChange; once the
 * budget goes negative, the tick messages mHandler so that stopPlay runs. Both the runnable and
 * the handler run on the looper of the thread that created the singleton.
 */
package com.dallazo.manager;

import android.content.Context;
import android.os.Handler;

import com.dallazo.activity.ActivityMainTab;
import com.dallazo.app.MyApp;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelChapter;
import com.dallazo.player.PlayerManager;
import com.dallazo.util.MethodsUtil;
import com.dallazo.util.PreferencesUtil;

import java.util.HashSet;
import java.util.Set;

public class TimerCloseManger {
	private int minuteValue = 0;
	private long millisecond = 0l;
	private int delay = 1000;
	private boolean isRunning = false;
	private Context mContext;
	private ModelBook mCloseBook;
	private ModelChapter mCloseChapter;
	
	/**
	 * Callers add and remove listeners through getOnTimerChanges, which returns this live set; a
	 * listener added twice is held only once.
	 */
	private Set<OnTimerChange> mOnTimerChanges;
	
	public Set<OnTimerChange> getOnTimerChanges() {
		return mOnTimerChanges;
	}
	
	public interface OnTimerChange
	{
		public void onTimerChange(long millisecond);
		//播放完毕最后一章后调用
		public void onCloseChapterPlayOver();
	}
	
	private static TimerCloseManger instance;
	
	private TimerCloseManger(Context context) {
		this.mContext = context;
		this.mOnTimerChanges = new HashSet<OnTimerChange>();
	}
	
	public static TimerCloseManger getInstance(Context context) {
		if (instance == null) {
			instance = new TimerCloseManger(context);
		}
		return instance;
	}
	
	/**
	 * 开始计时 
	 * @param minute 	分钟
	 */
	public boolean startTimer(int minute) {
		// Asking again for the same length while running is refused, so the countdown is not
		// reset. A different length restarts from the full new value.
		if (isRunning && minuteValue == minute) {
			return false;
		}
		else {
			minuteValue = minute;
			// For 30 minutes this is 1,800,000 ms. The first tick runs at once and leaves
			// 1,799,000; the 1,801st tick reaches -1000 and ends the timer, so the last value
			// listeners see is -1000.
			millisecond = minute * 60 * 1000;
			mHandler.removeCallbacks(timeRunnable);
			mHandler.postDelayed(timeRunnable, 0);
			isRunning = true;
			return true;
		}
	}
	
	/**
	 * 关闭计时
	 */
	public void closeTimer() {
		// Removing the runnable stops the ticks, and listeners get no final call.
		mHandler.removeCallbacks(timeRunnable);
		isRunning = false;
		minuteValue = 0;
	}
	
	
	
	/**
	 * Built without a looper argument, so it binds to the creating thread's looper; any message it
	 * receives ends the timer.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			stopPlay();
		};
	};
	
	/**
	 * 停止播放，按设置退出app
	 */
	private void stopPlay() {
		isRunning = false;
		minuteValue = 0;
		
		//播放器停止播放
		PlayerManager.getInstance().pause();
		
		//退出app
		boolean ret = PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("TIMER_CLOSE_EXIT_APP", false);
		// The app exits only when the preference is on and the main tab activity still exists;
		// otherwise playback just pauses.
		if (ret&&ActivityMainTab.mInstance != null) {
			ActivityMainTab.mInstance.finish();
			//完全退出app
			MethodsUtil.exitApp();
		}
	}
	
	Runnable timeRunnable = new Runnable() {
		
		@Override
		public void run() {
			millisecond -= delay;
			// A budget of 0 minutes drops straight to -1000 on the first tick and stops at once.
			if (millisecond >= 0) {
				mHandler.postDelayed(timeRunnable, delay);
			}
			else {
				//计时结束，停止播放
				mHandler.sendEmptyMessage(0);
			}
			
			for (OnTimerChange change : mOnTimerChanges) {
				if (change != null) {
					change.onTimerChange(millisecond);
				}
			}
		}
	};
	
	public boolean isRunning() {
		return isRunning;
	}
	
	public int getMinuteValue() {
		return minuteValue;
	}

	public ModelBook getCloseBook() {
		return mCloseBook;
	}

	public void setCloseBook(ModelBook closeBook) {
		mCloseBook = closeBook;
	}

	public ModelChapter getCloseChapter() {
		return mCloseChapter;
	}

	public void setCloseChapter(ModelChapter closeChapter) {
		mCloseChapter = closeChapter;
	}
	
	
}
