/*
 * Collects an email address and asks FindPasswordTask to send a password reminder, then shows a
 * toast and closes the screen once the task reports success. Both the keyboard's editor action and
 * the send button lead into startFindPassword, which rejects an empty field before request builds
 * a new task. Only the newest task is kept in mFindPasswordTask, and any earlier one is cancelled
 * first. The listeners depend on etEmail and btnSend, which are assigned in initView and
 * initTitle.
 */
package com.dallazo.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.asynctask.FindPasswordTask;
import com.dallazo.asynctask.OnRequestResponse;
import com.dallazo.util.MethodsUtil;

public class ActivityForgetPassword extends ActivityFrame {
	private EditText etEmail;
	private Button btnSend;
	private FindPasswordTask mFindPasswordTask;

	@Override
	protected void initView() {
		super.initView();

		setContentView(R.layout.activity_forget_password);

		initTitle();
		etEmail = (EditText) findViewById(R.id.etEmail);
		etEmail.requestFocus();
	}

	private void initTitle() {
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
				finish();
			}
		});
		// 发送按钮
				btnSend = (Button) findViewById(R.id.btnPlayer);
				btnSend.setBackgroundResource(R.drawable.send_btn_selector);
		
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("忘记密码");
	}

	@Override
	protected void initListeners() {
		etEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// This fires for any editor action id, so Done, Go or Enter on the field all start
				// the request.
				startFindPassword();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs after the request is started.
				return false;
			}
		});

		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
				startFindPassword();
			}
		});
	}

	@Override
	protected void initVariable() {
	}

	@Override
	protected void bindData() {
	}

	private void startFindPassword() {
		String email = etEmail.getText().toString();
		// TextUtils.isEmpty is true only for null or zero length, so input made only of spaces
		// still goes on to request.
		if (TextUtils.isEmpty(email)) {
			MethodsUtil.showToast("邮箱不能为空");
			return;
		} else {
			request(email);
		}

	}

	private void request(String email) {
		// Any earlier task is asked to stop, interrupting it if it is running, before the field is
		// replaced, so repeated taps do not pile up lookups.
		if (mFindPasswordTask != null) {
			mFindPasswordTask.cancel(true);
		}

		mFindPasswordTask = new FindPasswordTask(this);
		mFindPasswordTask.setRequestResponse(new OnRequestResponse<String>() {
			@Override
			public void responseSuccess(String result) {
				MethodsUtil.showToast("密码已经发送到您的邮箱");
				finish();
			}

			// On failure the screen stays open so the user can try again.
			@Override
			public void responseFailure(Exception e) {
			}
		});

		// From API 11, AsyncTask.execute runs tasks one at a time on a single background thread,
		// so the thread-pool executor is chosen explicitly there; on API 10 and below, execute
		// already uses a pool.
		if (Build.VERSION.SDK_INT > 10) {
			mFindPasswordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, email);
		} else {
			mFindPasswordTask.execute(email);
		}
	}

}
