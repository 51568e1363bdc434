/*
 * Shows the bind state of four social networks and toggles it on tap. A bound network has its
 * authorization deleted, and an unbound one starts authorization. Each label keeps its state as a
 * "true"/"false" string in its view tag, and selectSns flips that tag, the selected state and the
 * text. initOver calls initSelect, which flips each network that is already authorized, so the
 * labels match the current state.
 */
package com.dallazo.activity;

import android.view.View;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.manager.ShareManager;
import com.dallazo.util.MethodsUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * 此界面还有一个功能就是解除绑定（注销授权）
 */
public class ActivityBingSns extends ActivityFrame2 implements View.OnClickListener {
    private TextView tvDoubanBing;
    private TextView tvQQBing;
    private TextView tvSinaBing;
    private TextView tvRenrenBing;

    @Override protected void setMyContentView() {
        setContentView(R.layout.activity_bing_sns);
    }

    @Override protected void initValues() {
    }

    @Override protected void initViews() {
        tvDoubanBing = (TextView) findViewById(R.id.tvDoubanBing);
        tvQQBing = (TextView) findViewById(R.id.tvQQBing);
        tvSinaBing = (TextView) findViewById(R.id.tvSinaBing);
        tvRenrenBing = (TextView) findViewById(R.id.tvRenrenBing);
    }

    @Override protected void setValuesForViews() {
        btnBack.setVisibility(View.VISIBLE);
        tvTitle.setText("绑定社区");
    }

    @Override protected void setListeners() {
        tvDoubanBing.setOnClickListener(this);
        tvQQBing.setOnClickListener(this);
        tvRenrenBing.setOnClickListener(this);
        tvSinaBing.setOnClickListener(this);
    }

    @Override protected void setAdapters() {
    }

    @Override protected void initOver() {
        initSelect();
    }

    /**
     * selectSns toggles rather than sets, so this shows bound only for a view whose tag is "false"
     * when it runs. Calling it twice would flip a label back.
     */
    private void initSelect() {
        // 开始的选择就是当前的状态的选择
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
    }

    /**
     * Chooses by current authorization: revoke if authorized, otherwise authorize. The label flips
     * only on a 200 result or an authorization success, so a failed or cancelled attempt leaves it
     * unchanged.
     */
    private void isOauth(final SHARE_MEDIA testMedia) {
        if (ShareManager.getInstance().isOauthed(mActivityFrame, testMedia)) {
            ShareManager.getInstance().deleteOauth(mActivityFrame, testMedia, new SocializeListeners.SocializeClientListener() {

                @Override public void onStart() {
                }

                @Override public void onComplete(int arg0, SocializeEntity arg1) {
                    if (arg0 == 200) { // 注销成功
                        selectSns(testMedia);
                    } else {
                        MethodsUtil.showToast("解除绑定失败");
                    }
                    // Dismissed on both results, so the dialog shown just below never stays up
                    // after the callback.
                    dismissProgressDialog();
                }
            });
            showProgressDialog("正在解除绑定", null);
        } else {
            // Only a success callback is given, so a failed authorization leaves the label
            // unchanged and shows no message.
            ShareManager.getInstance().getOauth(this, testMedia, new ShareManager.OnOauthListener() {
                @Override public void oauthSuccess(SHARE_MEDIA testMedia) {
                    selectSns(testMedia);
                }
            });
        }
    }

    /**
     * Maps each of the four media to its label view.
     */
    private void selectSns(SHARE_MEDIA shareMedia) {
        TextView view = null;
        switch (shareMedia) {
            case SINA:
                view = tvSinaBing;
                break;
            case TENCENT:
                view = tvQQBing;
                break;
            case RENREN:
                view = tvRenrenBing;
                break;
            case DOUBAN:
                view = tvDoubanBing;
                break;
        }
        // The tag must be a String. Any value other than "false" counts as bound, so the else
        // branch also normalises such a tag to "false".
        if (((String) view.getTag()).equals("false")) { // 设置为选中状态
            view.setSelected(true);
            view.setTag("true");
            view.setText("已绑定");
        } else { // 设置为未选中状态
            view.setSelected(false);
            view.setTag("false");
            view.setText("未绑定");
        }
    }

    /**
     * Routes each label's view id to its network, and all four go through isOauth.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvQQBing:
                isOauth(SHARE_MEDIA.TENCENT);
                break;
            case R.id.tvSinaBing:
                isOauth(SHARE_MEDIA.SINA);
                break;
            case R.id.tvRenrenBing:
                isOauth(SHARE_MEDIA.RENREN);
                break;
            case R.id.tvDoubanBing:
                isOauth(SHARE_MEDIA.DOUBAN);
                break;
        }
    }

}
