/*
 * Shows the login screen and signs the user in, either by email and password or by handing one of
 * four social platforms to ShareManager.getOauth. An email login checks that both fields are
 * filled, then runs an AuthenticationByemailTask in the background. On success, the returned
 * subscriber is stored in GlobalDataManager and its token, uid, property, name, platform and
 * avatar URL are written to preferences. Every fragment registered with GlobalDataManager is then
 * notified, local favorites are uploaded, and the screen closes. A result from another activity
 * that carries both an email and a password starts the same login automatically.
 */
package com.dallazo.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.asynctask.AuthenticationByemailTask;
import com.dallazo.asynctask.OnRequestResponse;
import com.dallazo.fragment.FragmentBase;
import com.dallazo.manager.FavoriteBooksManager;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.manager.ShareManager;
import com.dallazo.model.ModelSubscriber;
import com.dallazo.model.SubscriberInfo;
import com.dallazo.util.MethodsUtil;
import com.dallazo.util.PreferencesUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 用户登录界面
 */
public class ActivitySubscriber extends ActivityFrame2 {

    //QQ登录
    private TextView ivQQLogin;
    //sina微博登录
    private TextView ivSinaBlogLogin;
    //人人网登录
    private TextView ivRenrenLogin;
    //豆瓣登录
    private TextView ivDoubanLogin;

    //邮箱
    private EditText etEmail;
    //密码
    private EditText etPassword;

    //登录按钮
    private Button btnLogin;

    /*数据相关*/
    //email用户登录任务
    private AuthenticationByemailTask mAuthenticationByemailTask;

    /**
     * Kept so scroll() can move the form to its bottom when a text field is tapped.
     */
    private ScrollView scroll;

    final String descript = "Android";

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.activity_subscriber);
    }

    @Override
    protected void initValues() {
    }

    @Override
    protected void initViews() {
        ivQQLogin = (TextView) findViewById(R.id.ivQQLogin);
        ivSinaBlogLogin = (TextView) findViewById(R.id.ivSinaBlogLogin);
        ivRenrenLogin = (TextView) findViewById(R.id.ivRenrenLogin);
        ivDoubanLogin = (TextView) findViewById(R.id.ivDoubanLogin);

        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);

        btnLogin = (Button) findViewById(R.id.btnLogin);

        scroll = (ScrollView) findViewById(R.id.scroll);
    }

    @Override
    protected void setValuesForViews() {
        //显示返回按钮
        btnBack.setVisibility(View.VISIBLE);
        tvTitle.setText("登录");
    }

    @Override
    protected void setListeners() {
        ivQQLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //QQ登录
                ShareManager.getInstance().getOauth(mActivityFrame, SHARE_MEDIA.TENCENT, null);
            }
        });
        ivSinaBlogLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //sina微博登录
                ShareManager.getInstance().getOauth(mActivityFrame, SHARE_MEDIA.SINA, null);
            }
        });
        ivRenrenLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //renren登录
                ShareManager.getInstance().getOauth(mActivityFrame, SHARE_MEDIA.RENREN, null);
            }
        });
        ivDoubanLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Douban登录
                ShareManager.getInstance().getOauth(mActivityFrame, SHARE_MEDIA.DOUBAN, null);
            }
        });

        //忘记密码
        findViewById(R.id.tvForgetPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivityFrame, ActivityForgetPassword.class));
            }
        });

        //开始登录
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏键盘
                MethodsUtil.hideKeybord(mActivityFrame);
                startLogin();
            }
        });

        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //隐藏键盘
                MethodsUtil.hideKeybord(mActivityFrame);
                startLogin();
                return false;
            }
        });


        etPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scroll();
            }
        });

        etEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scroll();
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
     * Called when either text field is tapped.
     */
    private void scroll() {
        final LinearLayout inner = (LinearLayout) findViewById(R.id.inner);
        // The scroll is posted to mHandler with a 100 ms delay, so the heights are read in a later
        // message rather than inside the click.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The offset is how far the content is taller than the viewport, so scrolling
                // there shows the bottom of the form; for example, content of 1200 px in an 800 px
                // ScrollView gives 400.
                int offset = inner.getMeasuredHeight() - scroll.getHeight();
                scroll.scrollTo(0, offset);
            }
        }, 100);
    }

    /*开始登录服务器*/
    private void startLogin() {
        // Only the email is final, because the success callback reads it as a fallback name.
        final String email = etEmail.getText().toString();
        String password = etPassword.getText().toString();
        // Each check stops at the first empty field and shows a toast; no request is sent until
        // both fields have text.
        if (TextUtils.isEmpty(email)) {
            MethodsUtil.showToast("邮箱不能为空");
        } else if (TextUtils.isEmpty(password)) {
            MethodsUtil.showToast("密码不能为空");
        } else {
            loginByEmail(email, password);
        }
    }

    /*处理用户登录请求以及网络访问*/
    private void loginByEmail(final String email, String password) {
        // Any earlier task is asked to cancel, with thread interruption, before the field is
        // replaced by a new task.
        if (mAuthenticationByemailTask != null) {
            mAuthenticationByemailTask.cancel(true);
        }
        mAuthenticationByemailTask = new AuthenticationByemailTask(this);
        mAuthenticationByemailTask.setRequestResponse(new OnRequestResponse<ModelSubscriber>() {
            @Override
            public void responseSuccess(ModelSubscriber work) {
                // When error info is present, this callback does nothing, so no message is shown;
                // only a thrown failure reaches loginFailed().
                if (work.getErrorInfo() == null) {//登录成功
                    SubscriberInfo info = (SubscriberInfo) work.getSubscriber();
                    // The name the server returned is kept if it is non-empty; otherwise the email
                    // the user typed becomes the display name.
                    if (!TextUtils.isEmpty(info.getName())) {
                        info.setName(info.getName());
                    } else {
                        info.setName(email);
                    }
                    // The fixed platform value is what loginSuccess later stores under
                    // "loginTypeKey".
                    info.setPlatform("ITING360");
                    loginSuccess(info);
                }
            }

            @Override
            public void responseFailure(Exception e) {//登录失败
                loginFailed();
            }
        });
        // From API 11 on, execute() runs tasks one at a time, so the thread pool executor is named
        // explicitly to let this request run in parallel; older versions use plain execute().
        if (Build.VERSION.SDK_INT > 10) {
            mAuthenticationByemailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
                    , email, password);
        } else {
            mAuthenticationByemailTask.execute(email, password);
        }
    }

    /*登录成功后所需要做的工作*/
    private void loginSuccess(SubscriberInfo info) {
        //刷新数据
        GlobalDataManager.getInstance().setSubscriberInfo(info);
        //存储token
        PreferencesUtil.getInstance(this).putString("tokenKey", info.getToken());
        //存储uid
        PreferencesUtil.getInstance(this).putString("uidKey", info.getUid());
        //存储用户propery
        PreferencesUtil.getInstance(this).putString("userPropertyKey", info.getUserProperty());
        //存储用户名
        PreferencesUtil.getInstance(this).putString("nickNameKey", info.getName());
        //存储用户登录类型
        PreferencesUtil.getInstance(this).putString("loginTypeKey", info.getPlatform());
        //存储用户头像URL
        PreferencesUtil.getInstance(this).putString("headIconImageUrl", info.getImageUrl());
        //通知所有已经开启的页面登录成功了
        for (FragmentBase fragmentBase : GlobalDataManager.getInstance().getFragments()) {
            // This runs only after the global state and the preferences are updated, so notified
            // fragments can read the new session. Favorites are uploaded once the token has been
            // stored, and finish() comes last.
            fragmentBase.loginSuccess();
        }
        //上传所有的本地收藏记录
        FavoriteBooksManager.getInstance().uploadFavoriteBooksToServer();
        //完成登录变量操作，退出此界面
        finish();
    }

    /**
     * 根据返回的邮箱和密码自动登录
     *
     * @param data email password
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned result whose "email" and "password" extras are both present starts a login
        // from them, whatever the request or result code.
        if (data != null) {
            // Both extras must be non-empty; if either is missing, nothing happens.
            final String email = data.getStringExtra("email");
            final String password = data.getStringExtra("password");
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
                loginByEmail(email, password);//自动根据邮箱和密码登录
            }
            // The call to super is reached only when data is non-null.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void loginSuccess() {
        // This is the public callback, separate from the private loginSuccess(SubscriberInfo): it
        // only shows a toast and closes the screen, with no data stored.
        MethodsUtil.showToast("登录成功");
        finish();
    }

    @Override
    public void loginFailed() {
        // Only a toast is shown; the screen stays open with the fields unchanged, so the user can
        // retry.
        MethodsUtil.showToast("登录失败");
    }

    @Override
    public void logoutSuccess() {
        super.logoutSuccess();
    }
}
