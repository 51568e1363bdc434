/*
 * Runs the radio playback screen. It builds a two-page pager, with controls on the first page and
 * the book overview on the second, and keeps the buttons and labels in step with the PlayerManager
 * singleton's state. It also offers like, share, comment, timer, mention and gift actions. The
 * init hooks share the views list and mGifts, so initValues must run before initViews, and
 * initViews before setValuesForViews and setListeners, which read the controls it looks up.
 * setListeners registers mListener and this activity with PlayerManager and TimerCloseManger, and
 * onDestroy removes both; sending a gift runs through createSelectGiftDialog, checkMyData,
 * confirmSendGift and doSendGift.
 */
package com.dallazo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.adapter.AtGiftPopupListAdapter;
import com.dallazo.app.MyApp;
import com.dallazo.asynctask.GetZhuBoSinaNickNameTask;
import com.dallazo.asynctask.HttpRequestBaseTask;
import com.dallazo.database.DatabaseLikeBook;
import com.dallazo.manager.FavoriteBooksManager;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.manager.NetworkManager;
import com.dallazo.manager.ShareManager;
import com.dallazo.manager.TimerCloseManger;
import com.dallazo.model.ModelAtGift;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelMyLovePopPerson;
import com.dallazo.model.ModelRadiolPlayBill;
import com.dallazo.player.PlayerManager;
import com.dallazo.util.BusinessUtil;
import com.dallazo.util.DialogUtil;
import com.dallazo.util.LogUtil;
import com.dallazo.util.MethodsUtil;
import com.dallazo.util.PreferencesUtil;
import com.belradex.joke.ViewPagerUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements OnTimerChange so the clock icon can be reset when the close countdown ends or the
 * chapter-end close fires.
 */
public class ActivityRadioPlayer extends ActivityFrame2 implements
		TimerCloseManger.OnTimerChange {

	/**
	 * ivBack and ivMenu come from the activity layout, while ivShare, ivComment, ivLove and
	 * ivTimer are found inside the first pager page; ivLove's tag holds 1 when the book is liked
	 * and 0 when not.
	 */
	private ImageView ivBack, ivShare, ivMenu, ivComment, ivLove, ivTimer;

	private ImageView ivZhibozhong;

	TextView tvTitle, tvPlayingNow;

	private ImageView ivOne, ivTwo, ivCoverSrc;// 切换的小点点
	private ViewPager vpPager;

	/**
	 * Pager pages in order: index 0 is the controls page, and index 1 must be a TextView, since
	 * setValuesForViews and setViewValueByPlayState both cast it to show the overview.
	 */
	List<View> views;

	/**
	 * While playing or paused only one of these is visible; during GETTING_DATA and PREPARING both
	 * are hidden and the loading image shows instead.
	 */
	private Button btnPlay;
	private Button btnPause;

	/**
	 * Holds an AnimationDrawable that initOver starts; it is visible while data is fetched or the
	 * player prepares.
	 */
	private ImageView progressBarLoading;

	/**
	 * A click opens ActivityAtZhuBo with a screenshot and the playing bill, if a Sina account is
	 * bound.
	 */
	private Button btnPlayNext;

	/**
	 * A click opens the gift picker at this button's screen position.
	 */
	private Button btnPlayPre;

	/**
	 * Shows buffering progress from mListener; initOver makes it visible only when the player is
	 * PREPARING.
	 */
	private TextView tvPrompt;

	@Override
	protected void initValues() {

		LogUtil.writeLog("test ", "ActivityRadioPlayer 1");
		// Must exist before initViews adds the two pages to it.
		views = new ArrayList<View>();

		mDatabaseLikeBook = new DatabaseLikeBook(this);

		// Gift catalogue for createSelectGiftDialog: each msg takes the radio name and then the
		// anchor name, each toast takes the anchor name, and gold is the price that checkMyData
		// tests against the user's coins.
		mGifts = new ArrayList<ModelAtGift>();

		ModelAtGift gift = new ModelAtGift();
		gift.setResId(R.drawable.radioplayer_icon_coffee);
		gift.setText("咖啡(10)");
		gift.setMsg("我正在使用#爱听360#收听%s, 请%s 喝杯卡布奇诺(分享自@爱听360)");
		gift.setMsgToast("你请%s 喝了杯卡布奇诺");
		gift.setGold(10);
		gift.setEvent(BusinessUtil.eventType_SendCoffee);
		mGifts.add(gift);

		ModelAtGift giftFlower = new ModelAtGift();
		giftFlower.setResId(R.drawable.radioplayer_icon_flower);
		giftFlower.setText("鲜花(15)");
		giftFlower.setMsg("我正在使用#爱听360#收听%s, 送%s 一束鲜花(分享自@爱听360)");
		giftFlower.setMsgToast("你给%s 送了一束鲜花");
		giftFlower.setGold(15);
		giftFlower.setEvent(BusinessUtil.eventType_SendFlower);
		mGifts.add(giftFlower);

		ModelAtGift giftCar = new ModelAtGift();
		giftCar.setResId(R.drawable.radioplayer_icon_car);
		giftCar.setText("跑车(500)");
		giftCar.setMsg("我正在使用#爱听360#收听%s, 送%s 一辆跑车(分享自@爱听360)");
		giftCar.setMsgToast("你送了%s 一辆跑车");
		giftCar.setEvent(BusinessUtil.eventType_SendCar);
		giftCar.setGold(500);
		mGifts.add(giftCar);

		LogUtil.writeLog("test ", "ActivityRadioPlayer 2");
	}

	@Override
	protected void initViews() {

		LogUtil.writeLog("test ", "ActivityRadioPlayer 3");
		tvPrompt = (TextView) findViewById(R.id.tvPrompt);

		vpPager = (ViewPager) findViewById(R.id.vpPager);
		ivOne = (ImageView) findViewById(R.id.ivOne);
		ivTwo = (ImageView) findViewById(R.id.ivTwo);

		btnPlay = (Button) findViewById(R.id.btnPlay);
		btnPause = (Button) findViewById(R.id.btnPause);

		ivMenu = (ImageView) findViewById(R.id.ivMenu);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		ivBack = (ImageView) findViewById(R.id.ivBack);

		progressBarLoading = (ImageView) findViewById(R.id.progressBarLoading);

		btnPlayNext = (Button) findViewById(R.id.btnPlayNext);
		btnPlayPre = (Button) findViewById(R.id.btnPlayPre);
		LogUtil.writeLog("test ", "ActivityRadioPlayer 4");
		// Inflated with no parent, because the pages are handed to ViewPagerUtil rather than
		// attached here.
		View playerA = LayoutInflater.from(this).inflate(
				R.layout.view_radio_player_1, null);
		LogUtil.writeLog("test ", "ActivityRadioPlayer 5");

		View playerB = LayoutInflater.from(this).inflate(
				R.layout.view_radio_player_2, null);
		LogUtil.writeLog("test ", "ActivityRadioPlayer 6");

		views.add(playerA);
		views.add(playerB);

		// These controls live in the first page, so they are looked up through that page after
		// inflation, not through the activity's findViewById.
		ivShare = (ImageView) views.get(0).findViewById(R.id.ivShare);// 分享控件
		ivComment = (ImageView) views.get(0).findViewById(R.id.ivComment);// 评论控件

		ivTimer = (ImageView) views.get(0).findViewById(R.id.ivTimer);// 定时器控件
		ivLove = (ImageView) views.get(0).findViewById(R.id.ivLove);// 喜欢this控件

		ivCoverSrc = (ImageView) views.get(0).findViewById(R.id.ivCoverSrc);
		ivZhibozhong = (ImageView) views.get(0).findViewById(R.id.ivZhibozhong);
		tvPlayingNow = (TextView) views.get(0).findViewById(R.id.tvPlayingNow);
		// Only page selection is handled: the dot for the current page gets point1 and the other
		// gets point2.
		mViewPagerUtil = new ViewPagerUtil(vpPager, views,
				new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageSelected(int position) {
						if (position == 0) {
							ivOne.setImageResource(R.drawable.point1);
							ivTwo.setImageResource(R.drawable.point2);
						} else {
							ivTwo.setImageResource(R.drawable.point1);
							ivOne.setImageResource(R.drawable.point2);
						}

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
		LogUtil.writeLog("test ", "ActivityRadioPlayer 7");
	}

	@Override
	protected void setValuesForViews() {
		LogUtil.writeLog("test ", "ActivityRadioPlayer 8");
		// The title comes from PlayerManager's current book; setViewValueByPlayState refreshes it
		// again whenever a book is present.
		tvTitle.setText(PlayerManager.getInstance().getBook().getName());

		// The tag set here is what likeBookSwitch reads to choose between removing and adding the
		// like.
		if (BusinessUtil.isLikeBook(PlayerManager.getInstance().getBook())) {
			ivLove.setTag(1);
			ivLove.setImageResource(R.drawable.player_icon_love_enable);
		} else {
			ivLove.setTag(0);
			ivLove.setImageResource(R.drawable.player_icon_love);
		}

		TextView tv = (TextView) views.get(1);
		tv.setText(PlayerManager.getInstance().getBook().getOverview());
		setViewValueByPlayState(PlayerManager.getInstance().getState());
		ivCoverSrc.setBackgroundResource(R.drawable.radio_pic);
		ivCoverSrc.setVisibility(View.VISIBLE);

		views.get(0).setBackgroundResource(R.drawable.radio_bg);

		ivZhibozhong.setVisibility(View.VISIBLE);
		btnPlayNext.setBackgroundResource(R.drawable.btn_radioplayer_at_selector);
		btnPlayPre
				.setBackgroundResource(R.drawable.btn_radioplayer_present_selector);

		// The clock counts as active when a countdown is running or when a close chapter is
		// chosen; for example, no countdown but a chosen close chapter still shows the enabled
		// icon.
		if (TimerCloseManger.getInstance(mActivityFrame).isRunning()
				|| TimerCloseManger.getInstance(mActivityFrame)
						.getCloseChapter() != null) {
			ivTimer.setImageResource(R.drawable.player_icon_clock_enable);
		} else {
			ivTimer.setImageResource(R.drawable.player_icon_clock);
		}
		LogUtil.writeLog("test ", "ActivityRadioPlayer 9");
	}

	@Override
	protected void setAdapters() {

	}

	@Override
	protected void setListeners() {
		// Both handlers flip the buttons at once instead of waiting for mListener's next state
		// callback.
		btnPause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PlayerManager.getInstance().pause();
				btnPause.setVisibility(View.GONE);
				btnPlay.setVisibility(View.VISIBLE);
			}
		});

		btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				PlayerManager.getInstance().goOnPlay();
				btnPause.setVisibility(View.VISIBLE);
				btnPlay.setVisibility(View.GONE);
			}
		});
		ivMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivityFrame,
						ActivityRadioPlayBill.class));

			}
		});
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BusinessUtil.shareBook(mActivityFrame, PlayerManager
						.getInstance().getBook(), PlayerManager.getInstance()
						.getChapter());
			}
		});
		ivComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no network the exception screen opens instead of the comments screen.
				if (NetworkManager.getInstance(mActivityFrame).networkState == NetworkManager.NetworkState.NULL) {
					Intent intent = new Intent(mActivityFrame,
							ActivityNetworkException.class);

					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(mActivityFrame, ActivityComments.class);
					intent.putExtra("book", PlayerManager.getInstance()
							.getBook());
					startActivity(intent);
				}
			}
		});
		ivLove.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				likeBookSwitch();
			}
		});

		btnPlayNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Needs a playing bill with a non-empty vuid; otherwise a no-anchor-info toast is
				// shown and nothing else happens.
				if (PlayerManager.getInstance().getPlayingBill() == null
						|| PlayerManager.getInstance().getPlayingBill()
								.getVuid() == null
						|| PlayerManager.getInstance().getPlayingBill()
								.getVuid().length() == 0) {
					MethodsUtil.showToast("没有主播信息");
					return;
				}
				// Only a Sina-authorised user goes on; others get the binding dialog. The
				// screenshot is taken here, before the next activity covers this one.
				if (ShareManager.getInstance().isOauthed(mActivityFrame,
						SHARE_MEDIA.SINA)) {
					Intent intent = new Intent(mActivityFrame,
							ActivityAtZhuBo.class);

					intent.putExtra("bitmap",
							MethodsUtil.getImage(getScreen()));
					intent.putExtra("playBill", PlayerManager.getInstance()
							.getPlayingBill());
					startActivity(intent);
				} else {
					showBingSinaDialog();
				}
			}
		});

		btnPlayPre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PlayerManager.getInstance().getPlayingBill() == null
						|| PlayerManager.getInstance().getPlayingBill()
								.getVuid() == null
						|| PlayerManager.getInstance().getPlayingBill()
								.getVuid().length() == 0) {
					MethodsUtil.showToast("没有主播信息");
					return;
				}
				if (ShareManager.getInstance().isOauthed(mActivityFrame,
						SHARE_MEDIA.SINA)) {
					// The button's top-left screen coordinates become the dialog's starting
					// position.
					int[] location = new int[2];
					btnPlayPre.getLocationOnScreen(location);

					createSelectGiftDialog(mActivityFrame, location[0],
							location[1]);
				} else {
					showBingSinaDialog();
				}
			}
		});

		ivTimer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(mActivityFrame,
						ActivityTimerClose.class));
			}
		});
		// Both registrations are undone in onDestroy, so the singletons stop calling back into
		// this activity once it is destroyed.
		PlayerManager.getInstance().getListeners().add(mListener);
		TimerCloseManger.getInstance(mActivityFrame).getOnTimerChanges()
				.add(this);
	}

	/**
	 * Confirm opens ActivityBingSns; the cancel handler does nothing.
	 */
	private void showBingSinaDialog() {
		DialogUtil.showTwoButtonDialog(mActivityFrame, "提示",
				"你还没有绑定新浪微博,是否马上去绑定?", "确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(mActivityFrame,
								ActivityBingSns.class));
					}
				}, "取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}, true);
	}

	/**
	 * Toggles the like in three places at once: the local database, GlobalDataManager's list and
	 * the server. With tag 1 it deletes the database row for this bookId, drops the first list
	 * entry with the same id and asks the server to remove it; with tag 0 it puts the book at the
	 * front of the list, inserts it into the database and adds it on the server.
	 */
	private void likeBookSwitch() {
		// The unboxing needs the tag that setValuesForViews sets.
		int tag = (Integer) ivLove.getTag();
		if (tag != 0) {
			ivLove.setImageResource(R.drawable.player_icon_love);
			ivLove.setTag(0);
			// The argument is a condition fragment starting with And, for example " And bookId=42"
			// for book 42.
			mDatabaseLikeBook.DeleteLikeBook(" And bookId="
					+ PlayerManager.getInstance().getBook().getId());
			Iterator<ModelBook> iter = GlobalDataManager.getInstance()
					.getLikeBookList().iterator();
			while (iter.hasNext()) {
				ModelBook book = iter.next();
				if (book.getId() == PlayerManager.getInstance().getBook()
						.getId()) {
					iter.remove();
					break;
				}
			}
			FavoriteBooksManager.getInstance().removeFavoriteBookFromServer(
					PlayerManager.getInstance().getBook());
		} else {
			ivLove.setImageResource(R.drawable.player_icon_love_enable);
			ivLove.setTag(1);
			GlobalDataManager.getInstance().getLikeBookList()
					.add(0, PlayerManager.getInstance().getBook());
			mDatabaseLikeBook.InsertLikeBook(PlayerManager.getInstance()
					.getBook());
			FavoriteBooksManager.getInstance().addFavoriteBookToServer(
					PlayerManager.getInstance().getBook());

		}
	}

	/**
	 * Passes player state to setViewValueByPlayState and buffering progress to tvPrompt; the other
	 * callbacks are ignored.
	 */
	PlayerManager.OnPlayStateListener mListener = new PlayerManager.OnPlayStateListener() {

		@Override
		public void playStateChanged(PlayerManager.PlayState state) {
			setViewValueByPlayState(state);
		}

		@Override
		public void onInfo(int what, int extra) {

		}

		@Override
		public void onBufferingUpdate(int per) {
			// The percent is kept in a field and printed together with the speed field.
			percent = per;
			tvPrompt.setText("正在缓冲 " + percent + "%, " + speed + "KB/s");
		}

		@Override
		public void playProgressChanged(long curPos, long duration) {
		}

		@Override
		public void bookCoverChanged() {

		}
	};
	/**
	 * Kept so getZhuBoNickName can cancel an earlier lookup before starting a new one.
	 */
	private GetZhuBoSinaNickNameTask mGetZhuBoSinaNickNameTask;
	private int percent;
	private int speed;
	private ViewPagerUtil mViewPagerUtil;
	private DatabaseLikeBook mDatabaseLikeBook;
	private List<ModelAtGift> mGifts;

	/**
	 * Maps each player state to control visibility and the now-playing text. PLAYING shows pause
	 * and the bill's broadcast name, or an empty name when there is no bill. PAUSED shows play and
	 * leaves the text alone. GETTING_DATA and PREPARING hide both buttons behind the loading
	 * image, and IDLE shows the finished text without touching play or pause.
	 */
	private void setViewValueByPlayState(PlayerManager.PlayState state) {
		if (state == PlayerManager.PlayState.PLAYING) {
			btnPlayNext.setVisibility(View.VISIBLE);
			btnPlayPre.setVisibility(View.VISIBLE);

			btnPlay.setVisibility(View.GONE);
			btnPause.setVisibility(View.VISIBLE);
			progressBarLoading.setVisibility(View.GONE);
			String billName = "";
			if (PlayerManager.getInstance().getPlayingBill() != null) {
				billName = PlayerManager.getInstance().getPlayingBill()
						.getBroadcastName();
			}
			tvPlayingNow.setText("正在播放:" + billName);
		} else if (state == PlayerManager.PlayState.PAUSED) {
			btnPlay.setVisibility(View.VISIBLE);
			btnPause.setVisibility(View.GONE);
			progressBarLoading.setVisibility(View.GONE);
		} else if (state == PlayerManager.PlayState.GETTING_DATA) {
			btnPlayNext.setVisibility(View.VISIBLE);
			btnPlayPre.setVisibility(View.VISIBLE);

			tvPlayingNow.setText("正在获取数据");
			progressBarLoading.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the buttons' layout space while the loading image is shown.
			btnPlay.setVisibility(View.INVISIBLE);
			btnPause.setVisibility(View.INVISIBLE);
		} else if (state == PlayerManager.PlayState.PREPARING) {
			tvPlayingNow.setText("正在准备");
			progressBarLoading.setVisibility(View.VISIBLE);
			btnPlay.setVisibility(View.INVISIBLE);
			btnPause.setVisibility(View.INVISIBLE);
		} else if (state == PlayerManager.PlayState.IDLE) {
			tvPlayingNow.setText("播放完毕");
			btnPlayNext.setVisibility(View.VISIBLE);
			btnPlayPre.setVisibility(View.VISIBLE);
		}
		// Runs for every state, and does nothing when no book is loaded.
		ModelBook book = PlayerManager.getInstance().getBook();
		if (book != null) {
			tvTitle.setText(book.getName());
			TextView tv = (TextView) views.get(1);
			tv.setText(book.getOverview());
		}
	}

	@Override
	protected void initOver() {
		// Starts the loading image's animation 100 ms later; the cast needs its drawable to be an
		// AnimationDrawable or null.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				AnimationDrawable drawable = ((AnimationDrawable) progressBarLoading
						.getDrawable());
				if (drawable != null) {
					drawable.start();
				}
			}
		}, 100);
		// Checked only here; nothing else in this class shows or hides the prompt later.
		if (PlayerManager.getInstance().getState() == PlayerManager.PlayState.PREPARING) {
			tvPrompt.setVisibility(View.VISIBLE);
		} else {
			tvPrompt.setVisibility(View.GONE);
		}

	}

	@Override
	protected void setMyContentView() {
		LogUtil.writeLog("test ", "ActivityRadioPlayer 9");
		setContentView(R.layout.activity_radio_player);
		LogUtil.writeLog("test ", "ActivityRadioPlayer 10");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PlayerManager.getInstance().getListeners().remove(mListener);
		TimerCloseManger.getInstance(mActivityFrame).getOnTimerChanges()
				.remove(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reading the book, like and timer state again on each resume picks up changes made on
		// other screens, such as ActivityTimerClose, while this one was hidden.
		setValuesForViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes the anchor's Sina nickname each time the screen becomes visible, so mentions
		// and gifts can use it.
		getZhuBoNickName();

	}

	@Override
	protected boolean pleaseFinish() {
		LogUtil.writeLog("test ", "21");
		// With no book loaded it shows a not-playing toast and returns true without asking the
		// base class; otherwise the base class decides.
		if (PlayerManager.getInstance().getBook() == null) {
			MethodsUtil.showToast("没有在播放");
			LogUtil.writeLog("test ", "22");
			return true;
		}
		LogUtil.writeLog("test ", "23");
		return super.pleaseFinish();
	}

	/**
	 * Builds the gift picker as a dialog placed at the given screen point, then moved up by its
	 * own height once laid out so it sits above the button. Returns null and shows nothing when
	 * the activity is missing or finishing. Example: a button at y=1200 with a view 300 pixels
	 * tall ends at y=900.
	 */
	public Dialog createSelectGiftDialog(final Activity activity,
			final int popUpView_x, final int popUpView_y) {
		if (activity == null || activity.isFinishing()) {
			return null;
		}
		final Dialog dialog = new Dialog(activity, R.style.dialog);

		// 获取Dialog布局对象
		final View view = activity.getLayoutInflater().inflate(
				R.layout.view_at_zhu_bo_gift_pop, null);
		ImageView ivClose = (ImageView) view.findViewById(R.id.ivClose);
		final Dialog dialogHolder = dialog;
		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogHolder.dismiss();
			}
		});
		GridView gridView = (GridView) view.findViewById(R.id.gridView);
		AtGiftPopupListAdapter typeAdapter = new AtGiftPopupListAdapter(
				mGifts, activity);
		gridView.setAdapter(typeAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int arg2,
					long arg3) {

				// The picker closes before the coin check, so a failed check leaves only its
				// toast.
				dialogHolder.dismiss();

				// arg2 is the tapped position, which indexes mGifts because the adapter was built
				// from the same list.
				if (checkMyData(mGifts.get(arg2))) {
					confirmSendGift(mGifts.get(arg2));
				}
			}
		});

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.addContentView(view, params);
		final Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// With LEFT|TOP gravity, x and y are offsets from the top-left corner, the same frame
		// getLocationOnScreen reports in.
		lp.gravity = Gravity.LEFT | Gravity.TOP; // 以左上角定位对话框
		lp.x = popUpView_x;
		lp.y = popUpView_y;
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		// 布局完成后按对话框高度上移,使其显示在按钮上方
		view.postDelayed(new Runnable() {

			@Override
			public void run() {
				// If the view has not been measured yet its height is 0, and the dialog stays at
				// the button's top edge.
				int height = view.getHeight();
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.y = popUpView_y - height; // 修改y
				dialogHolder.getWindow().setAttributes(lp);
			}
		}, 100);

		return dialog;
	}

	/**
	 * Returns true only when the user's data is loaded and its integration count covers the gift's
	 * gold. Example: a balance of 12 allows coffee (10) but rejects flowers (15) and the car (500)
	 * with a not-enough-coins toast; missing data gives a try-later toast.
	 */
	private boolean checkMyData(ModelAtGift gift) {
		ModelMyLovePopPerson data = GlobalDataManager.getInstance()
				.getMyData();
		if (GlobalDataManager.getInstance().getMyData() == null) {
			MethodsUtil.showToast("未获取到您的金币信息,请稍后再试");
		} else {
			// The integration value is a string parsed as a decimal integer.
			int integration = Integer.valueOf(data.getIntegration());
			if (integration < gift.getGold()) {
				MethodsUtil.showToast("您的金币不足,请获取到足够金币再试");
			} else {
				return true;
			}
		}

		return false;
	}

	/**
	 * Posts the gift message to Sina only, with the radio name in the first %s and the anchor's
	 * vname in the second, and the gift icon as image. On success a toast names the anchor;
	 * failure shows nothing.
	 */
	private void doSendGift(final ModelAtGift gift) {
		final ModelRadiolPlayBill bill = PlayerManager.getInstance()
				.getPlayingBill();
		String radioName = PlayerManager.getInstance().getBook().getName();
		ShareManager.getInstance().shareToSns(mActivityFrame,
				String.format(gift.getMsg(), radioName, bill.getVname()),
				gift.getResId(), new ShareManager.OnShareListener() {

					@Override
					public void shareSuccess() {
						MethodsUtil
								.showToast(String.format(gift.getMsgToast(),
										bill.getVname()));

					}

					@Override
					public void shareFailed() {

					}
				}, new SHARE_MEDIA[] { SHARE_MEDIA.SINA });
	}

	/**
	 * On confirm it starts the share and then uploads the gift's integration event, without
	 * waiting for the share result; cancel does nothing.
	 */
	private void confirmSendGift(final ModelAtGift gift) {
		DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "此操作会花费您"
				+ gift.getGold() + "金币,是否继续?", "确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				doSendGift(gift);
				BusinessUtil.uploadIntegrationEvent(gift.getEvent(), 0L, 0,
						"", "", 0L, "");

			}
		}, "取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}, true);

	}

	/**
	 * Captures the window by drawing the root view into its drawing cache, then makes a bitmap
	 * from it at the same width and height to pass to ActivityAtZhuBo.
	 */
	private Bitmap getScreen() {
		View view = vpPager.getRootView();

		view.setDrawingCacheEnabled(true);

		view.buildDrawingCache();

		Bitmap bitmap = view.getDrawingCache();

		int desWidth = bitmap.getWidth();

		int desHeight = bitmap.getHeight();

		Bitmap scBitmap = Bitmap.createScaledBitmap(bitmap, desWidth, desHeight,
				false);
		return scBitmap;

	}

	/**
	 * 获取主播的新浪昵称
	 * 
	 */
	private void getZhuBoNickName() {
		// Needs a stored Sina access token and a playing bill with a non-empty vuid; otherwise it
		// returns without a lookup.
		String access_token = PreferencesUtil.getInstance(MyApp.mInstance)
				.getString(SHARE_MEDIA.SINA + "_access_token");
		if (access_token == null || access_token.length() == 0
				|| PlayerManager.getInstance().getPlayingBill() == null
				|| PlayerManager.getInstance().getPlayingBill().getVuid() == null
				|| PlayerManager.getInstance().getPlayingBill().getVuid()
						.length() == 0) {
			return;
		}
		// Any earlier lookup is cancelled, so this activity has at most one running.
		if (mGetZhuBoSinaNickNameTask != null) {
			mGetZhuBoSinaNickNameTask.cancel(true);
		}
		// The vuid is captured so a late response is used only if the playing bill still has that
		// vuid; if the bill has changed, the old answer is dropped.
		final String vuid = PlayerManager.getInstance().getPlayingBill()
				.getVuid();
		mGetZhuBoSinaNickNameTask = new GetZhuBoSinaNickNameTask();
		mGetZhuBoSinaNickNameTask
				.setListener(new HttpRequestBaseTask.OnHttpRequestListener<String>() {

					@Override
					public void responseSuccess(String response) {
						if (response != null && response.length() > 0
								&& PlayerManager.getInstance().getPlayingBill() != null
								&& PlayerManager.getInstance().getPlayingBill()
										.getVuid() != null
								&& PlayerManager.getInstance().getPlayingBill()
										.getVuid().equals(vuid)) {
							// Stores the nickname on the bill, where doSendGift reads it through
							// getVname.
							PlayerManager.getInstance().getPlayingBill()
									.setVname(response);
						}
					}

					@Override
					public void responseFailure(Exception exception) {

					}
				});
		mGetZhuBoSinaNickNameTask.executeOnExecutor(vuid);
	}

	@Override
	public void onTimerChange(long time) {
		// Only the end of the countdown resets the icon; ticks with time left change nothing.
		if (time <= 0) {
			ivTimer.setImageResource(R.drawable.player_icon_clock);
		}
	}

	@Override
	public void onCloseChapterPlayOver() {
		// The chapter-end close has fired, so the clock goes back to its inactive icon.
		ivTimer.setImageResource(R.drawable.player_icon_clock);
	}
}
