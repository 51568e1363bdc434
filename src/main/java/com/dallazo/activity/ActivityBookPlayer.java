/*
 * Shows the now-playing screen for an audiobook, reading everything from the PlayerManager
 * singleton. The ActivityFrame2 hooks look up the views, fill them in, and attach listeners.
 * mListener keeps the screen current while it is registered, from setListeners until onDestroy, as
 * it receives progress, state and cover updates. Tapping the lower area pauses playback and shows
 * the llGoPlay panel, and tapping that panel resumes playback and hides it again. The seek bar and
 * the pointer label above it both work on a 0–100 percentage of the total duration.
 */
package com.dallazo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.manager.TimerCloseManger;
import com.dallazo.model.ModelBook;
import com.dallazo.player.PlayerManager;
import com.dallazo.util.BitmapUtil;
import com.dallazo.util.LogUtil;
import com.dallazo.util.MethodsUtil;
import com.dallazo.util.StringUtil;

/**
 * 书本播放器界面
 */

public class ActivityBookPlayer extends ActivityFrame2 implements TimerCloseManger.OnTimerChange, View.OnTouchListener {

	private ImageView ivMenu;
	private TextView tvTitle;
	private ImageView ivBack;
	private SeekBar sbPlayProgress;
	private TextView tvPlayProgress;
	private TextView tvDurationTime;
	private TextView tvPointer;
	private TextView tvAuthor;
	private TextView tvPlayingNow;
	private ImageView ivCoverSrc;
	private View llBelow;

	/**
	 * Built in initValues and fed every touch on llBelow through onTouch.
	 */
	private GestureDetector gestureDetector;

	/**
	 * onFling returns true, so a fling over the lower area counts as handled; the other gestures
	 * keep SimpleOnGestureListener's default false results.
	 */
	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			float x = e2.getX() - e1.getX();
			float y = e2.getY() - e1.getY();
			MethodsUtil.showToast("x=" + x);
			return true;
		}
	};

	@Override
	protected void initValues() {
		gestureDetector = new GestureDetector(mActivityFrame, onGestureListener);
	}

	@Override
	protected void initViews() {
		ivMenu = (ImageView) findViewById(R.id.ivMenu);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		sbPlayProgress = (SeekBar) findViewById(R.id.sbPlayProgress);
		tvPlayProgress = (TextView) findViewById(R.id.tvPlayProgress);
		tvDurationTime = (TextView) findViewById(R.id.tvDurationTime);
		tvPointer = (TextView) findViewById(R.id.tvPointer);
		tvAuthor = (TextView) findViewById(R.id.tvAuthor);
		tvPlayingNow = (TextView) findViewById(R.id.tvPlayingNow);
		ivCoverSrc = (ImageView) findViewById(R.id.ivCoverSrc);
		llBelow = findViewById(R.id.llBelow);
		// The focus request is posted to the view's queue instead of being made at once, so it
		// runs after the current setup work has finished.
		llBelow.post(new Runnable() {
			@Override
			public void run() {
				llBelow.setFocusable(true);
				llBelow.setFocusableInTouchMode(true);
				llBelow.requestFocus();
			}
		});
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText(PlayerManager.getInstance().getBook().getName());
		tvAuthor.setText(PlayerManager.getInstance().getBook().getAuthor());
		tvAuthor.setVisibility(View.VISIBLE);
		Bitmap bitmap = PlayerManager.getInstance().getBookCoverDrawable();
		if (bitmap != null) {
			ivCoverSrc.setImageBitmap(BitmapUtil.toRoundBitmap(bitmap));
			ivCoverSrc.setVisibility(View.VISIBLE);
		}
		setViewValueByPlayState(PlayerManager.getInstance().getState());
	}

	@Override
	protected void setListeners() {
		// Pausing and showing llGoPlay go together; llGoPlay's own click listener reverses both
		// and gives focus back to llBelow.
		llBelow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayerManager.getInstance().pause();
				findViewById(R.id.llGoPlay).setVisibility(View.VISIBLE);
				findViewById(R.id.llGoPlay).setFocusable(true);
				findViewById(R.id.llGoPlay).setFocusableInTouchMode(true);
				findViewById(R.id.llGoPlay).requestFocus();
			}
		});
		llBelow.setOnTouchListener(this);
		// 拖动结束时跳到所选的百分比
		sbPlayProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// playProgressChanged keeps the bar at a 0–100 percentage, so the value passed
				// here is a percentage, not a time position.
				PlayerManager.getInstance().seekProgress(seekBar.getProgress());
			}
		});
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 打开播放器的章节列表
		ivMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivityFrame, ActivityBookChapterListForPlayer.class));
			}
		});

		findViewById(R.id.llGoPlay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayerManager.getInstance().goOnPlay();
				findViewById(R.id.llGoPlay).setVisibility(View.GONE);
				llBelow.setFocusable(true);
				llBelow.setFocusableInTouchMode(true);
				llBelow.requestFocus();
			}
		});
		// This registration is undone in onDestroy; otherwise the singleton would keep calling
		// into views of a destroyed activity.
		PlayerManager.getInstance().getListeners().add(mListener);
	}

	/**
	 * 更新指示器位置
	 */
	private void updatePosition() {
		// Centres the pointer over the thumb and clamps it inside the bar: with width 400 and
		// pointer width 60, progress 50 gives 200 - 30 = 170, progress 95 gives 380 > 340 so 340,
		// and progress 0 gives -30, clamped to 0.
		int left = sbPlayProgress.getProgress() * (sbPlayProgress.getWidth())
				/ 100;
		int tvPointerW = tvPointer.getWidth();
		if (left > (sbPlayProgress.getWidth() - tvPointerW)) {
			left = sbPlayProgress.getWidth() - tvPointerW;
		} else {
			left = left - tvPointerW / 2;
		}
		if (left < 0) {
			left = 0;
		}
		// setX exists only from API 11, so older versions place the pointer through a left margin
		// in new RelativeLayout params.
		if (Build.VERSION.SDK_INT < 11) {
			RelativeLayout.LayoutParams params;
			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = left;
			params.bottomMargin = 10;
			params.addRule(RelativeLayout.ABOVE, R.id.sbPlayProgress);
			tvPointer.setLayoutParams(params);
		} else {
			tvPointer.setX(left);
		}
	}

	/**
	 * 根据播放状态设置显示的状态
	 * 
	 * @param playState
	 *            当前播放状态
	 */
	private void setViewValueByPlayState(PlayerManager.PlayState playState) {
		// PAUSED leaves the previous text unchanged. The title and author are refreshed below only
		// when a book is loaded.
		if (playState == PlayerManager.PlayState.PLAYING) {
			tvPlayingNow.setText("正在播放:"
					+ PlayerManager.getInstance().getChapter().getTitle());
		} else if (playState == PlayerManager.PlayState.PAUSED) {

		} else if (playState == PlayerManager.PlayState.GETTING_DATA) {
			tvPlayingNow.setText("正在获取数据");
		} else if (playState == PlayerManager.PlayState.PREPARING) {
			tvPlayingNow.setText("正在准备");
		} else if (playState == PlayerManager.PlayState.IDLE) {
			tvPlayingNow.setText("播放完毕");
		}
		ModelBook book = PlayerManager.getInstance().getBook();
		if (book != null) {
			tvTitle.setText(book.getName());
			tvAuthor.setText(book.getAuthor());
		}
	}

	/**
	 * Called by PlayerManager; the onBufferingUpdate and onInfo events are ignored.
	 */
	PlayerManager.OnPlayStateListener mListener = new PlayerManager.OnPlayStateListener() {
		@Override
		public void playProgressChanged(long curPos, long pos) {
			tvPlayProgress.setText(StringUtil.formatSongTime(curPos));
			tvDurationTime.setText(StringUtil.formatSongTime(pos));
			// pos is the total duration, and the zero check avoids dividing by zero before it is
			// known. Example: curPos 30000 and pos 120000 give 100*30000/120000 = 25. The product
			// is computed in long before the cast.
			if (pos != 0)
				sbPlayProgress.setProgress((int) ((100 * curPos) / pos));
			// Runs even when pos is 0, so the pointer follows whatever progress the bar already
			// shows.
			updatePosition();
		}

		@Override
		public void playStateChanged(PlayerManager.PlayState playState) {
			setViewValueByPlayState(playState);
		}

		@Override
		public void onBufferingUpdate(int percent) {
		}

		@Override
		public void onInfo(int what, int extra) {
		}

		@Override
		public void bookCoverChanged() {
			Bitmap bitmap = PlayerManager.getInstance().getBookCoverDrawable();
			if (bitmap != null) {
				ivCoverSrc.setImageBitmap(BitmapUtil.toRoundBitmap(bitmap));
				ivCoverSrc.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void setAdapters() {
	}

	@Override
	protected void initOver() {
	}

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.activity_book_player);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removal happens after super.onDestroy. Both manager lists hold this activity's
		// callbacks.
		PlayerManager.getInstance().getListeners().remove(mListener);
		TimerCloseManger.getInstance(mActivityFrame).getOnTimerChanges()
				.remove(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the title, author, cover and status each time the screen returns to the
		// foreground, for example after the chapter list.
		setValuesForViews();
	}

	@Override
	protected boolean pleaseFinish() {
		LogUtil.writeLog("test ", "11");
		// With no book loaded, this shows a toast and returns true without asking the base class;
		// otherwise the base class decides.
		if (PlayerManager.getInstance().getBook() == null) {
			MethodsUtil.showToast("没有在播放");
			LogUtil.writeLog("test ", "12");
			return true;
		} else {
			LogUtil.writeLog("test ", "13");
			return super.pleaseFinish();
		}
	}

	@Override
	public void onTimerChange(long timer) {
	}

	@Override
	public void onCloseChapterPlayOver() {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning the detector's result means that an event it reports as handled, such as a
		// fling, does not reach llBelow's click handling.
		return gestureDetector.onTouchEvent(event);
	}
}
