/*
 * Account screen that shows the current subscriber's name and cached avatar and offers logout and
 * nickname change. initView binds the views and fills them from the shared subscriber held by
 * GlobalDataManager. initListeners needs the button fields that initView assigns. Logout wipes the
 * stored login preferences, clears the shared subscriber, tells each registered fragment, uploads
 * favorites and closes the screen. A nickname change sends the trimmed name through
 * ModifyNickNameTask, and on success updates the label, the shared subscriber and the stored
 * nickname together.
 */
package com.dallazo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.asynctask.ModifyNickNameTask;
import com.dallazo.asynctask.OnRequestResponse;
import com.dallazo.fragment.FragmentBase;
import com.dallazo.manager.FavoriteBooksManager;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.util.ConstantsUtil;
import com.dallazo.util.MethodsUtil;
import com.dallazo.util.PreferencesUtil;
import com.dallazo.util.UtilDialog;

import java.io.File;

public class ActivityLogout extends ActivityFrame {
	private TextView tvSubscriberName;
	private ImageView ivIconSubscriber;

	private Button btnLogout;
	private Button btnChangeName;
	private ModifyNickNameTask mModifyNickNameTask;

	protected void initView() {
		super.initView();
		setContentView(R.layout.activity_logout);
		initTitle();

		tvSubscriberName = (TextView) findViewById(R.id.tvSubscriberName);
		// The screen expects a logged-in subscriber, since getSubscriberInfo() is dereferenced
		// here without a null check.
		tvSubscriberName.setText(GlobalDataManager.getInstance().getSubscriberInfo().getName());
		ivIconSubscriber = (ImageView) findViewById(R.id.ivIconSubscriber);
		btnLogout = (Button) findViewById(R.id.btnLogout);
		btnChangeName = (Button) findViewById(R.id.btnChangeName);
		showSubscirberImage();
	}

	private void initTitle() {
		Button btnPlayer = (Button) findViewById(R.id.btnPlayer);
		btnPlayer.setVisibility(View.INVISIBLE);

		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityLogout.this.finish();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("账号信息");
	}

	private void showSubscirberImage() {
		if (GlobalDataManager.getInstance().getSubscriberInfo() != null
				&& GlobalDataManager.getInstance().getSubscriberInfo().getImageUrl() != null) {
			// The cache file name is the image URL's hashCode plus ".jpg", so it must match
			// whatever wrote the cache. hashCode can be negative, so a hash of -42 gives
			// "-42.jpg".
			String path = ConstantsUtil.IMAGE_CACHE_DIR + GlobalDataManager.getInstance().getSubscriberInfo().getImageUrl().hashCode() + ".jpg";
			
			File picFile = new File(path);
			// Nothing is downloaded here, so if the file is absent the ImageView keeps its layout
			// default.
			if (picFile.exists()) {
				ivIconSubscriber.setImageBitmap(BitmapFactory.decodeFile(path));
			}
		}
	}

	@Override
	protected void initVariable() {

	}

	@Override
	protected void initListeners() {
		btnLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// logout runs only from the positive button, and the negative button just
				// dismisses.
				UtilDialog.showConfirmDialog(ActivityLogout.this, "提示", "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						logout();
					}
				}, "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}, "您是否确定退出登录？");
			}
		});
		
		btnChangeName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityLogout.this);
				builder.setMessage("请输入昵称");
				
				final EditText input = new EditText(ActivityLogout.this);
				input.setId(1);
				builder.setView(input);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Trimming turns whitespace-only input into an empty string, which
						// changeName rejects with a toast.
						changeName(input.getText().toString().trim());
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.show();
			}
		});
		
	}

	private void logout() {
		// The five login keys are removed before the subscriber is set to null, so no stored
		// session or in-memory subscriber survives.
		PreferencesUtil.getInstance(this).remove("tokenKey");
		PreferencesUtil.getInstance(this).remove("uidKey");
		PreferencesUtil.getInstance(this).remove("userPropertyKey");
		PreferencesUtil.getInstance(this).remove("nickNameKey");
		PreferencesUtil.getInstance(this).remove("loginTypeKey");
		GlobalDataManager.getInstance().setSubscriberInfo(null);
		
		//退出成功后通知更新
		for (FragmentBase fragmentBase: GlobalDataManager.getInstance().getFragments()) {
			fragmentBase.logoutSuccess();
		}
		FavoriteBooksManager.getInstance().uploadFavoriteBooksToServer();
		this.finish();
	}
	
	private void changeName(final String nickName) {
		if (TextUtils.isEmpty(nickName)){
			MethodsUtil.showToast("昵称不能为空");
			return;
		}
		
		// Any earlier request is cancelled so only the latest nickname is applied. A cancelled
		// AsyncTask skips onPostExecute.
		if (mModifyNickNameTask != null) {
			mModifyNickNameTask.cancel(true);
		}
		mModifyNickNameTask = new ModifyNickNameTask(ActivityLogout.this);
		mModifyNickNameTask.setRequestResponse(new OnRequestResponse<String>() {
			@Override
			public void responseSuccess(String subscriber) {
				// If the user logged out while the request ran, the result is ignored instead of
				// touching a null subscriber.
				if (GlobalDataManager.getInstance().getSubscriberInfo() == null) {
					return;
				}
				// The locally submitted nickName is used, and the response string is not read.
				tvSubscriberName.setText(nickName);
				GlobalDataManager.getInstance().getSubscriberInfo().setName(nickName);
				PreferencesUtil.getInstance(ActivityLogout.this).putString("nickNameKey", nickName);
			}

			@Override
			public void responseFailure(Exception exception) {
			}
		});
		// From API 11 on, plain execute runs tasks one at a time on a serial executor, so the
		// thread pool is chosen to run this request in parallel. On older versions execute already
		// uses a pool.
		if (Build.VERSION.SDK_INT > 10) {
			mModifyNickNameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, nickName);
		} else {
			mModifyNickNameTask.execute(nickName);
		}
	}

	@Override
	protected void bindData() {

	}

}
