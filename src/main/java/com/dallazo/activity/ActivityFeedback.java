/*
 * Feedback screen where the user types a message and an optional email. Send hides the keyboard,
 * checks that the message is not empty and submits both through AddFeedbackTask. A successful
 * response shows a toast.
 */
package com.dallazo.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.asynctask.AddFeedbackTask;
import com.dallazo.asynctask.OnRequestResponse;
import com.dallazo.util.MethodsUtil;

public class ActivityFeedback extends ActivityFrame{
	private Button btnSend;
	//输入框文本数据
	private EditText etMessage,etEmail;
	
	@Override
	protected void initVariable() {
		
	}
	
	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.activity_feedback);
		//查找view
		etMessage = (EditText) findViewById(R.id.etMessage);
		etEmail = (EditText) findViewById(R.id.etEmail);
		
		initTitle();
	}
	
	private void initTitle(){
		//设置标题
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//隐身输入法
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
				// Hides the soft keyboard attached to the message field's window before the
				// activity closes.
				imm.hideSoftInputFromWindow(etMessage.getWindowToken(),0);
				finish();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("意见反馈");
		// The title bar's btnPlayer button is reused as the send button; btnSend is only assigned
		// here, so initListeners needs initView to have run first.
		btnSend = (Button) findViewById(R.id.btnPlayer);
		btnSend.setBackgroundResource(R.drawable.send_btn_selector);
		
	}

	@Override
	protected void bindData() {
		
	}

	@Override
	protected void initListeners() {
		//发送按钮事件
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//隐身输入法
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
				imm.hideSoftInputFromWindow(etMessage.getWindowToken(),0);
				//启动反馈
				startFeedback();
				
			}
		});
	}

	private void startFeedback(){
		String message = etMessage.getText().toString();
		// An empty message stops here; the email may be empty and is sent as entered.
		if(TextUtils.isEmpty(message)){
			MethodsUtil.showToast("反馈信息不能为空");
		}else{
			String email = etEmail.getText().toString();
			request(message,email);
		}
	}
	
	private AddFeedbackTask mAddFeedbackTask;
	//添加邮件反馈
	private void request(String message,String email){
		// A task from an earlier send is cancelled before a new one is created, so only the latest
		// send reports back.
		if(mAddFeedbackTask != null){
			mAddFeedbackTask.cancel(true);
		}
		mAddFeedbackTask = new AddFeedbackTask(ActivityFeedback.this);
		mAddFeedbackTask.setRequestResponse(new OnRequestResponse<String>() {
			
			@Override
			public void responseSuccess(String subscriber) {
				MethodsUtil.showToast("反馈成功");
			}
			
			@Override
			public void responseFailure(Exception e) {
				
			}
		});
		
		// From API 11 on, plain execute runs tasks one at a time, so the thread pool executor is
		// named explicitly; older versions use execute.
		if (Build.VERSION.SDK_INT > 10) {
			mAddFeedbackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,message,email);
		}else{
			mAddFeedbackTask.execute(message,email);
		}
	}
	
}
