/*
 * Lets the user write a comment on a book or chapter, send it to the server, and then optionally
 * post it to chosen social networks. Intent extras supply the book and chapter. Each platform icon
 * starts selected if that network is already authorized, and clicking it toggles the selection,
 * authorizing first when needed. Once the comment task reports success, startShare reads the share
 * toggle and the icon selections, posts Qzone on its own and the other networks in one call, and
 * the screen finishes with RESULT_OK. The tags and selected flags on the views are the state
 * shared between the click handlers and the share step.
 */
package com.dallazo.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.asynctask.AddCommentTask;
import com.dallazo.asynctask.OnRequestResponse;
import com.dallazo.manager.ShareManager;
import com.dallazo.manager.ShareManager.OnOauthListener;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelChapter;
import com.dallazo.util.ConstantsUtil;
import com.dallazo.util.MethodsUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMInfoAgent;

import java.util.ArrayList;
import java.util.List;

public class ActivityPublishComment extends ActivityFrame2 {

	private TextView tvShare;
	private EditText etComment;
	private Button btnCancel;
	private Button btnShare;
	private ImageView ivSina;
	private ImageView ivKongJian;
	private ImageView ivDouban;
	private ImageView ivRenren;
	private ImageView ivTencent;
	private ModelBook mBook;
	private ModelChapter mChapter;
	/**
	 * Chapter number sent with the comment. It stays -1 when no chapter extra was passed, even if
	 * mChapter later falls back to the first chapter.
	 */
	private int chanpterId = -1;
	private AddCommentTask mAddCommentTask;
	/**
	 * Base link for the shared text; the book id, and the chapter number when there is one, are
	 * appended as query parameters.
	 */
	private String url = "http://www.listen.example/player/getBook.html";

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.activity_publish_comment);
	}

	@Override
	protected void initValues() {
		mBook = (ModelBook) getIntent().getSerializableExtra("book");
		mChapter = (ModelChapter) getIntent().getSerializableExtra("chapter");
		// Without a chapter extra, mChapter falls back to the book's first chapter so the share
		// text can still name one. A null or empty chapter list leaves mChapter null.
		if (mChapter != null) {
			chanpterId = mChapter.getNumber();
		} else {
			if (mBook.getChapters() != null) {
				if (mBook.getChapters().size() > 0) {
					mChapter = mBook.getChapters().get(0);
				}
			}
		}

	}

	@Override
	protected void initViews() {
		tvShare = (TextView) findViewById(R.id.tvShare);
		etComment = (EditText) findViewById(R.id.etComment);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnShare = (Button) findViewById(R.id.btnShare);
		ivSina = (ImageView) findViewById(R.id.ivSina);
		ivKongJian = (ImageView) findViewById(R.id.ivKongJian);
		ivDouban = (ImageView) findViewById(R.id.ivQq);
		ivRenren = (ImageView) findViewById(R.id.ivRenren);
		ivTencent = (ImageView) findViewById(R.id.ivTencent);
		// Runs after the icons are looked up, so their selection can be preset for networks that
		// are already authorized.
		initSelect();
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("评论");
		btnPlayer.setVisibility(View.INVISIBLE);
		btnBack.setVisibility(View.VISIBLE);
		// Tag "1" means sharing is on and "0" means off. Sharing starts on, and startShare reads
		// this tag.
		tvShare.setTag("1");
	}

	@Override
	protected void setListeners() {
		tvShare.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the share flag and swaps the icon drawable to match the new state.
				if (tvShare.getTag().equals("0")) {
					tvShare.setTag("1");
					Drawable drawable = getResources().getDrawable(R.drawable.comment_sharebtn1);
					tvShare.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				}
				else {
					tvShare.setTag("0");
					Drawable drawable = getResources().getDrawable(R.drawable.comment_sharebtn2);
					tvShare.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				}
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnShare.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input is rejected before any request is made.
				if (etComment.getText().toString().trim().length() == 0) {
					MethodsUtil.showToast("请输入内容");
					return;
				}
				sendCommentd(etComment.getText().toString().trim());
			}
		});
		ivKongJian.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isOauth(SHARE_MEDIA.QZONE);
			}
		});
		ivRenren.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isOauth(SHARE_MEDIA.RENREN);
			}
		});
		ivTencent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isOauth(SHARE_MEDIA.TENCENT);
			}
		});
		ivSina.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isOauth(SHARE_MEDIA.SINA);
			}
		});
		ivDouban.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isOauth(SHARE_MEDIA.DOUBAN);
			}
		});
	}

	@Override
	protected void setAdapters() {
		
	}

	@Override
	protected void initOver() {
		
	}
	
	private void sendCommentd(String content) {
		if (!TextUtils.isEmpty(content)) {
			// Cancels any earlier request so that only the latest one's success handler shares and
			// finishes the screen.
			if (mAddCommentTask != null) {
				mAddCommentTask.cancel(true);
			}
			mAddCommentTask = new AddCommentTask(this);
			mAddCommentTask.setRequestResponse(new OnRequestResponse<String>() {

				@Override
				public void responseSuccess(String comments) {
					MethodsUtil.showToast("评论成功");
					// Sharing runs before finish(), while the selected icons and the typed comment
					// can still be read.
					startShare();
					setResult(Activity.RESULT_OK);
					finish();
				}

				// On failure nothing happens, so the screen stays open with the text intact and
				// the user can send again.
				@Override
				public void responseFailure(Exception e) {

				}
			});
			
			// From API 11, plain execute() runs tasks one at a time, so the thread pool executor
			// is used to avoid queuing behind other tasks. The arguments are the book id, the
			// chapter number and the trimmed text.
			if (Build.VERSION.SDK_INT > 10) {
				mAddCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 
						mBook.getId(), chanpterId, content);
			}
			else {
				mAddCommentTask.execute(mBook.getId(), chanpterId, content);
			}
		}
	}

	/**
	 * Each call toggles the icon, so an authorized network's icon ends up selected only if its tag
	 * was "false" beforehand.
	 */
	private void initSelect() {
		if (UMInfoAgent.isOauthed(mActivityFrame, SHARE_MEDIA.SINA)) {
			selectSns(SHARE_MEDIA.SINA);
		}
		if (UMInfoAgent.isOauthed(mActivityFrame, SHARE_MEDIA.TENCENT)) {
			selectSns(SHARE_MEDIA.TENCENT);
		}
		if (UMInfoAgent.isOauthed(mActivityFrame, SHARE_MEDIA.RENREN)) {
			selectSns(SHARE_MEDIA.RENREN);
		}
		if (UMInfoAgent.isOauthed(mActivityFrame, SHARE_MEDIA.DOUBAN)) {
			selectSns(SHARE_MEDIA.DOUBAN);
		}
		if (UMInfoAgent.isOauthed(mActivityFrame, SHARE_MEDIA.QZONE)) {
			selectSns(SHARE_MEDIA.QZONE);
		}
	}

	private void selectSns(SHARE_MEDIA type) {
		View view = null;
		switch (type) {
		case SINA:
			view = ivSina;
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
			view = ivKongJian;
			break;

		default:
			break;
		}
		// The tag mirrors the selected state as "true" or "false". Any tag other than "false" is
		// treated as selected and gets cleared.
		if (((String)(view.getTag())).equals("false")) {
			view.setSelected(true);
			view.setTag("true");
		} else {
			view.setSelected(false);
			view.setTag("false");
		}
	}

	/**
	 * If the network is already authorized, the icon toggles at once. Otherwise authorization is
	 * requested, and the icon toggles only in the success callback.
	 */
	private void isOauth(final SHARE_MEDIA testMedia) {
		if (ShareManager.getInstance().isOauthed(mActivityFrame, testMedia)) {
			selectSns(testMedia);
		} else {
			ShareManager.getInstance().getOauth(mActivityFrame, testMedia,
					new OnOauthListener() {

						@Override
						public void oauthSuccess(SHARE_MEDIA testMedia) {
							selectSns(testMedia);
						}
					});
		}
	}
	
	private void startShare() {
		// With sharing switched off, every network is skipped, Qzone included.
		if (tvShare.getTag().equals("0")) {
			return;
		}
		List<SHARE_MEDIA> mediaList = new ArrayList<SHARE_MEDIA>();
		if (ivSina.isSelected()) {
			MobclickAgent.onEvent(mActivityFrame, "sharebook", SHARE_MEDIA.SINA.toString());
			mediaList.add(SHARE_MEDIA.SINA);
		}
		else {
			mediaList.remove(SHARE_MEDIA.SINA);
		}
		if (ivDouban.isSelected()) {
			MobclickAgent.onEvent(mActivityFrame, "sharebook", SHARE_MEDIA.DOUBAN.toString());
			mediaList.add(SHARE_MEDIA.DOUBAN);
		}
		else {
			mediaList.remove(SHARE_MEDIA.DOUBAN);
		}
		// Qzone is posted by itself through shareToQzone, with no cover image, and never joins
		// mediaList.
		if (ivKongJian.isSelected()) {
			shareToQzone();
		}
		if (ivTencent.isSelected()) {
			MobclickAgent.onEvent(mActivityFrame, "sharebook", SHARE_MEDIA.TENCENT.toString());
			mediaList.add(SHARE_MEDIA.TENCENT);
		}
		else {
			mediaList.remove(SHARE_MEDIA.TENCENT);
		}
		if (ivRenren.isSelected()) {
			MobclickAgent.onEvent(mActivityFrame, "sharebook", SHARE_MEDIA.RENREN.toString());
			mediaList.add(SHARE_MEDIA.RENREN);
		}
		else {
			mediaList.remove(SHARE_MEDIA.RENREN);
		}
		// Spreads the list into the varargs call according to its size. For example, Sina and
		// Renren selected gives shareToSns(SINA, RENREN). An empty list shares nothing.
		if (mediaList.size() == 1) {
			shareToSns(mediaList.get(0));
		}
		if (mediaList.size() == 2) {
			shareToSns(mediaList.get(0), mediaList.get(1));
		}
		if (mediaList.size() == 3) {
			shareToSns(mediaList.get(0), mediaList.get(1), mediaList.get(2));
		}
		if (mediaList.size() == 4) {
			shareToSns(mediaList.get(0), mediaList.get(1), 
					mediaList.get(2), mediaList.get(3));
		}
		if (mediaList.size() == 5) {
			shareToSns(mediaList.get(0), mediaList.get(1), 
					mediaList.get(2), mediaList.get(3), mediaList.get(4));
		}
	}
	/**
	 * Builds the same text as shareToSns: the comment, a fixed phrase, the book name, the chapter
	 * title when known, then the link with bookId and, if there is a chapter, chapterId. For
	 * example, book id 12 and chapter number 3 end the link with ?bookId=12&chapterId=3.
	 */
	private void shareToQzone() {
		String shareText = "";
		if(mChapter != null){
			shareText = etComment.getText()
					.toString()
					+ " 我正在使用#爱听360#收听"
					+ mBook.getName()
					+ ","
					+ mChapter.getTitle()
					+ ">>>" + url + "?bookId=" + mBook.getId();

			shareText = shareText + "&chapterId=" + mChapter.getNumber();
		}
		else{
			shareText = etComment.getText()
					.toString()
					+ " 我正在使用#爱听360#收听"
					+ mBook.getName()
					+ ">>>" + url + "?bookId=" + mBook.getId();
		}
		shareText = shareText + " (来自@爱听360)";
		// Passes an empty image path and Qzone as the only target.
		ShareManager.getInstance().shareToSns(mActivityFrame, shareText, "", null, new SHARE_MEDIA[]{SHARE_MEDIA.QZONE});
	}

	private void shareToSns(SHARE_MEDIA... shareMedia) {
		String shareText = "";
		if(mChapter != null){
			shareText = etComment.getText()
					.toString()
					+ " 我正在使用#爱听360#收听"
					+ mBook.getName()
					+ ","
					+ mChapter.getTitle()
					+ ">>>" + url + "?bookId=" + mBook.getId();

			shareText = shareText + "&chapterId=" + mChapter.getNumber();
		}
		else{
			shareText = etComment.getText()
					.toString()
					+ " 我正在使用#爱听360#收听"
					+ mBook.getName()
					+ ">>>" + url + "?bookId=" + mBook.getId();
		}
		shareText = shareText + " (来自@爱听360)";
		// The cover path is the image cache directory plus the cover string's hashCode and ".jpg".
		// An empty cover string leaves the path as an empty string.
		String coverImagePath = "";
		if (mBook.getCoverImage().length() != 0) {
			coverImagePath = ConstantsUtil.IMAGE_CACHE_DIR + mBook.getCoverImage().hashCode() + ".jpg";
		}
		ShareManager.getInstance().shareToSns(mActivityFrame, shareText, coverImagePath, null, 
				shareMedia);
	}

}
