/*
 * Shows a share screen for a book or chapter and sends a prefilled message to several social
 * platforms and to WeChat. initValues reads the book and chapter from the intent. initViews and
 * setValuesForViews build the screen and the default text. setListeners wires the taps. Platform
 * icons act as toggles whose state lives in both the view's selected flag and a string tag, and
 * selectSns keeps the two in sync. The share button gathers the toggled platforms, and each share
 * path appends a link built from the book id and chapter number.
 */
package com.dallazo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.manager.ShareManager;
import com.dallazo.manager.ShareManager.OnOauthListener;
import com.dallazo.manager.ShareManager.OnShareListener;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelChapter;
import com.dallazo.util.BusinessUtil;
import com.dallazo.util.ConstantsUtil;
import com.dallazo.util.MethodsUtil;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMInfoAgent;

import java.util.ArrayList;
import java.util.List;

public class ActivityShare extends ActivityFrame2 implements OnClickListener {

	private TextView ivWeixin;
	private TextView ivWeixinline;
	private Button btnShare;

	private TextView ivSinaBlog;
	private TextView ivRenren;
	private TextView ivDouban;
	private TextView ivQQzone;
	private TextView ivTencent;
	private EditText etShareMsg;
	private ImageView ivBookIcon;
	private ModelBook mBook;
	private ModelChapter mChapter;
	/**
	 * Base link for non-type-2 books; the share methods append "?bookId=..&chapterId=.." to it.
	 */
	private String url = "http://www.app.example/player/getBook.html";

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.activity_share);
	}

	@Override
	protected void initValues() {
		// The "book" extra must be present: later methods dereference mBook without a null check.
		mBook = (ModelBook) getIntent().getSerializableExtra("book");
		mChapter = (ModelChapter) getIntent().getSerializableExtra("chapter");
		// With no chapter passed, fall back to the book's first chapter if it has any; mChapter
		// may still stay null.
		if (mChapter == null) {
			if (mBook.getChapters() != null && mBook.getChapters().size() > 0) {
				mChapter = mBook.getChapters().get(0);
			}
		}
	}

	@Override
	protected void initViews() {
		btnShare = (Button) findViewById(R.id.btnShare);
		ivSinaBlog = (TextView) findViewById(R.id.ivSinaBlog);
		ivTencent = (TextView) findViewById(R.id.ivTencent);
		ivRenren = (TextView) findViewById(R.id.ivRenren);
		ivQQzone = (TextView) findViewById(R.id.ivQQzone);
		ivDouban = (TextView) findViewById(R.id.ivDouban);
		ivWeixin = (TextView) findViewById(R.id.ivWeixin);
		ivWeixinline = (TextView) findViewById(R.id.ivWeixinline);
		etShareMsg = (EditText) findViewById(R.id.etRecommendMsg);
		ivBookIcon = (ImageView) findViewById(R.id.ivBookIcon);
		// Runs after every platform view is looked up, because selectSns touches those views.
		initSelect();
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("分享");
		btnPlayer.setVisibility(View.GONE);
		btnShare = (Button) findViewById(R.id.btnShare);
		btnBack.setVisibility(View.VISIBLE);
		// 得到图片资源
		if (mBook.getCoverImage() != null) {
			// The cover is looked up in the image cache by the hash code of the cover string, the
			// same naming rule used by shareToSns and the WeChat shares.
			String path = ConstantsUtil.IMAGE_CACHE_DIR + mBook.getCoverImage().hashCode()
					+ ".jpg";
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			if (bitmap != null) {
				ivBookIcon.setImageBitmap(bitmap);
			} else {
				ivBookIcon.setImageResource(R.drawable.icon_logo);
			}
		} else {
			ivBookIcon.setImageResource(R.drawable.icon_logo);
		}

		StringBuilder title = new StringBuilder();// tilte拼成一个字符串
		title.append("我在听《");
		title.append(mBook.getName());
		// Only type-1 books add the chapter title, e.g. book "A" with chapter "B" gives "我在听《A -
		// B》，你也来听听吧！ 试听点这里 ".
		if (mChapter != null && mBook.getBookType() == 1) {
			title.append(" - ");
			title.append(mChapter.getTitle());
		}
		title.append("》，你也来听听吧！ 试听点这里 ");
		// The user may edit this text, and the share methods read it back from the field rather
		// than rebuilding it.
		etShareMsg.setText(title.toString());
	}

	@Override
	protected void setListeners() {
		// These five views are handled by this activity's onClick, which goes through OAuth before
		// toggling.
		ivSinaBlog.setOnClickListener(this);
		ivRenren.setOnClickListener(this);
		ivDouban.setOnClickListener(this);
		ivQQzone.setOnClickListener(this);
		ivTencent.setOnClickListener(this);

		ivWeixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 微信好友分享
				MobclickAgent.onEvent(ActivityShare.this, "sharebook", "微信好友");
				shareWeixin();
			}
		});
		ivWeixinline.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 微信朋友圈分享
				MobclickAgent.onEvent(ActivityShare.this, "sharebook", "微信朋友圈");
				shareWeixinTimeLine();
			}
		});
		btnShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Defaults to 1 when there is no chapter, matching the chapterId=1 used in the
				// share links.
				int chapterId = 1;
				if (mChapter != null) {
					chapterId = mChapter.getNumber();
				}
				// 其他平台分享
				List<SHARE_MEDIA> mediaList = new ArrayList<SHARE_MEDIA>();
				// 获取选择的分享媒体并上传事件分析
				if (ivSinaBlog.isSelected()) {
					MobclickAgent.onEvent(ActivityShare.this, "sharebook",
							SHARE_MEDIA.SINA.toString());
					mediaList.add(SHARE_MEDIA.SINA);
					BusinessUtil.uploadIntegrationEvent(
							BusinessUtil.eventType_ContentShare, mBook.getId(),
							chapterId, "SinaBlog", "", 0, "");
				} else {
					mediaList.remove(SHARE_MEDIA.SINA);
				}
				if (ivDouban.isSelected()) {
					MobclickAgent.onEvent(ActivityShare.this, "sharebook",
							SHARE_MEDIA.DOUBAN.toString());
					mediaList.add(SHARE_MEDIA.DOUBAN);
				} else {
					mediaList.remove(SHARE_MEDIA.DOUBAN);
				}
				
				// QZone is not added to mediaList; it is shared by its own call without an image.
				if (ivQQzone.isSelected()) {
					shareToQzone();
				}
				if (ivTencent.isSelected()) {
					MobclickAgent.onEvent(ActivityShare.this, "sharebook",
							SHARE_MEDIA.TENCENT.toString());
					mediaList.add(SHARE_MEDIA.TENCENT);
				} else {
					mediaList.remove(SHARE_MEDIA.TENCENT);
				}
				if (ivRenren.isSelected()) {
					MobclickAgent.onEvent(ActivityShare.this, "sharebook",
							SHARE_MEDIA.RENREN.toString());
					mediaList.add(SHARE_MEDIA.RENREN);
				} else {
					mediaList.remove(SHARE_MEDIA.RENREN);
				}
				// The warning appears only when nothing at all is selected. A lone QZone selection
				// skips it and sends no list share.
				if (mediaList.size() == 0 && !ivQQzone.isSelected()) {
					MethodsUtil.showToast("请选择分享的平台");
				} else {
					// The list size picks the varargs call that passes the same elements in order.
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
	 * Turns on each platform the user has already authorised; this relies on the views starting
	 * with tag "false", since selectSns flips the state.
	 */
	private void initSelect() {
		if (UMInfoAgent.isOauthed(this, SHARE_MEDIA.SINA)) {
			selectSns(SHARE_MEDIA.SINA);
		}
		if (UMInfoAgent.isOauthed(this, SHARE_MEDIA.TENCENT)) {
			selectSns(SHARE_MEDIA.TENCENT);
		}
		if (UMInfoAgent.isOauthed(this, SHARE_MEDIA.RENREN)) {
			selectSns(SHARE_MEDIA.RENREN);
		}
		if (UMInfoAgent.isOauthed(this, SHARE_MEDIA.DOUBAN)) {
			selectSns(SHARE_MEDIA.DOUBAN);
		}
		if (UMInfoAgent.isOauthed(this, SHARE_MEDIA.QZONE)) {
			selectSns(SHARE_MEDIA.QZONE);
		}

	}

	/**
	 * An authorised platform toggles at once. Otherwise an OAuth request is made and the toggle
	 * happens only in its success callback, so a failed or cancelled login leaves the icon
	 * unchanged.
	 */
	private void isOauth(final SHARE_MEDIA testMedia) {
		if (ShareManager.getInstance().isOauthed(this, testMedia)) {
			selectSns(testMedia);
		} else {
			ShareManager.getInstance().getOauth(this, testMedia,
					new OnOauthListener() {
						@Override
						public void oauthSuccess(SHARE_MEDIA testMedia) {
							selectSns(testMedia);
						}
					});
		}
	}

	/**
	 * Maps the platform to its icon, then flips the selection. Any tag other than "false" counts
	 * as selected and is switched off, and the tag is rewritten so the next call flips it back.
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
		String flag = (String) view.getTag();
		if (flag.equals("false")) {
			view.setSelected(true);
			view.setTag("true");
		} else {
			view.setSelected(false);
			view.setTag("false");
		}
	}

	private void shareToSns(SHARE_MEDIA... shareMedia) {
		// Shows the waiting dialog only when it is not already up, so a QZone share followed by a
		// list share in one tap uses a single dialog.
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			showProgressDialog(R.string.str_request_waiting, null);
		}
		String recommendMsg = etShareMsg.getText().toString();
		// Type-2 books link to the site root. Others link to the book page, e.g. book 42 with
		// chapter number 3 gives "...?bookId=42&chapterId=3".
		if (mBook.getBookType() == 2) {
			recommendMsg += ">>>http://www.app.example";
		} else {
			recommendMsg += ">>>" + url + "?bookId=" + mBook.getId();
			if (mChapter != null) {
				recommendMsg += "&chapterId=" + mChapter.getNumber();
			} else {
				recommendMsg += "&chapterId=1";
			}
		}
		recommendMsg += " (来自@示例应用)";
		String imagePath = "";
		// An empty or missing cover sends an empty image path.
		if (mBook.getCoverImage() != null && mBook.getCoverImage().length() != 0) {
			imagePath = ConstantsUtil.IMAGE_CACHE_DIR
					+ mBook.getCoverImage().hashCode() + ".jpg";
		}
		ShareManager.getInstance().shareToSns(this, recommendMsg, imagePath,
				new OnShareListener() {

					@Override
					public void shareSuccess() {
						MethodsUtil.showToast("分享成功");
						dismissProgressDialog();
						// Success closes the screen; failure keeps it open so the user can retry.
						ActivityShare.this.finish();

					}

					@Override
					public void shareFailed() {
						MethodsUtil.showToast("分享失败");
						dismissProgressDialog();

					}
				}, shareMedia);
	}

	/**
	 * Builds the same message text as shareToSns but sends no image and targets QZone alone. If
	 * another share also runs, whichever succeeds first closes the activity.
	 */
	private void shareToQzone() {
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			showProgressDialog(R.string.str_request_waiting, null);
		}
		String recommendMsg = etShareMsg.getText().toString();
		if (mBook.getBookType() == 2) {
			recommendMsg += ">>>http://www.app.example";
		} else {
			recommendMsg += ">>>" + url + "?bookId=" + mBook.getId();
			if (mChapter != null) {
				recommendMsg += "&chapterId=" + mChapter.getNumber();
			} else {
				recommendMsg += "&chapterId=1";
			}
		}
		recommendMsg += " (来自@示例应用)";
		ShareManager.getInstance().shareToSns(this, recommendMsg, "",
				new OnShareListener() {

					@Override
					public void shareSuccess() {
						MethodsUtil.showToast("分享成功");
						dismissProgressDialog();
						ActivityShare.this.finish();

					}

					@Override
					public void shareFailed() {
						MethodsUtil.showToast("分享失败");
						dismissProgressDialog();

					}
				}, SHARE_MEDIA.QZONE);
	}

	private void shareWeixin() {
		// Needs the WeChat client installed; otherwise the user only gets a toast and nothing is
		// sent or reported.
		if (!GlobalDataManager.getInstance().getWxapi().isWXAppInstalled()) {
			MethodsUtil.showToast("您还没有安装微信客户端");
		} else {
			WXMusicObject music = new WXMusicObject();
			int chapterId = 1;
			// The audio URL is attached only when a chapter exists. chapterId stays 1 otherwise
			// and is what gets reported below.
			if (mBook.getBookType() == 2) {
				music.musicUrl = "http://www.app.example";
			} else if (mChapter == null) {
				music.musicUrl = url + "?bookId=" + mBook.getId()
						+ "&chapterId=1";
			} else {
				chapterId = mChapter.getNumber();
				music.musicUrl = url + "?bookId=" + mBook.getId()
						+ "&chapterId=" + mChapter.getNumber();
				music.musicDataUrl = mChapter.getAudioURL();
			}

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = music;
			msg.title = etShareMsg.getText().toString();
			msg.description = "更多精彩点击进入...";
			// The thumbnail is the cached cover scaled down, with the small logo used when the
			// file can't be decoded. A book with no cover string sends no thumbnail.
			if (mBook.getCoverImage() != null && mBook.getCoverImage().length() != 0) {
				String path = ConstantsUtil.IMAGE_CACHE_DIR
						+ mBook.getCoverImage().hashCode() + ".jpg";
				msg.thumbData = getImage(path);
				if (msg.thumbData == null) {
					msg.thumbData = Util.bmpToByteArray(BitmapFactory
							.decodeResource(getResources(),
									R.drawable.icon_logo_small), true);
				}
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Each request gets a transaction id of "music" plus the current time in milliseconds.
			req.transaction = buildTransaction("music");
			req.message = msg;
			// Session scene sends to a chat; shareWeixinTimeLine differs mainly in using the
			// timeline scene.
			req.scene = SendMessageToWX.Req.WXSceneSession;
			GlobalDataManager.getInstance().getWxapi().sendReq(req);
			// 微信好友上传分析
			BusinessUtil.uploadIntegrationEvent(
					BusinessUtil.eventType_ContentShare, mBook.getId(),
					chapterId, "WeiXin", "", 0, "");
		}
	}

	/**
	 * Same flow as shareWeixin, but posts to the timeline and reports the event under a different
	 * label.
	 */
	private void shareWeixinTimeLine() {
		if (!GlobalDataManager.getInstance().getWxapi().isWXAppInstalled()) {
			MethodsUtil.showToast("您还没有安装微信客户端");
		} else {
			WXMusicObject music = new WXMusicObject();
			int chapterId = 1;
			if (mBook.getBookType() == 2) {
				music.musicUrl = "http://www.app.example";
			} else if (mChapter == null) {
				music.musicUrl = url + "?bookId=" + mBook.getId()
						+ "&chapterId=1";
			} else {
				chapterId = mChapter.getNumber();
				music.musicUrl = url + "?bookId=" + mBook.getId()
						+ "&chapterId=" + mChapter.getNumber();
				music.musicDataUrl = mChapter.getAudioURL();
			}

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = music;
			msg.title = etShareMsg.getText().toString();
			msg.description = "更多精彩点击进入...";
			if (mBook.getCoverImage() != null && mBook.getCoverImage().length() != 0) {
				String path = ConstantsUtil.IMAGE_CACHE_DIR
						+ mBook.getCoverImage().hashCode() + ".jpg";
				msg.thumbData = getImage(path);
				if (msg.thumbData == null) {
					Bitmap thumb = BitmapFactory.decodeResource(getResources(),
							R.drawable.icon_logo_small);
					msg.thumbData = Util.bmpToByteArray(thumb, true);
				}
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("music");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			GlobalDataManager.getInstance().getWxapi().sendReq(req);
			// 微信朋友圈上传分析
			BusinessUtil.uploadIntegrationEvent(
					BusinessUtil.eventType_ContentShare, mBook.getId(),
					chapterId, "WeixinTimeLine", "", 0, "");
		}
	}

	/**
	 * A null type yields just the millisecond count; otherwise the type is prefixed, e.g. "music"
	 * and 12345 give "music12345".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	public void onClick(View v) {
		// Only the five OAuth platforms reach here; the WeChat icons and the share button have
		// their own listeners.
		switch (v.getId()) {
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
		}
	}

	/**
	 * 获取图片
	 */
	private byte[] getImage(String path) {
		// Returns null for an empty path or a file that can't be decoded, which callers treat as
		// the signal to use the logo.
		byte[] datas = null;
		if (path != null && path.length() != 0) {
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			if (bitmap != null) {
				// Scaled to a fixed 100x100 without filtering, ignoring aspect ratio, to keep the
				// thumbnail small.
				bitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, false);
				datas = Util.bmpToByteArray(bitmap, true);
				// The scaled bitmap is recycled once its bytes are taken, since only the byte
				// array is kept.
				bitmap.recycle();
			}
		}
		return datas;
	}
}
