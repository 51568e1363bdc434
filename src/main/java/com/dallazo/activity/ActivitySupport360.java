/*
 * Shows the support page, with rows that open a ringtone screen, a recommended-apps list, the
 * market listing for rating the app, and a lottery entry. Each row's click is bound in
 * setListeners. setValuesForViews hides the recommended-apps row for one distribution channel and
 * for old Android versions.
 */
package com.dallazo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.belradex.recommendapp.RecommendAppsManager;
import com.dallazo.R;
import com.dallazo.app.MyApp;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.util.MethodsUtil;

/**
 * 支持我们 页面
 */
public class ActivitySupport360 extends ActivityFrame2 {

    //酷铃领取
    private View rlKuRing;
    //优秀app推荐
    private View rlApps;
    //好评
    private View rlGoodComments;
    //抽奖
    private View rlLottery;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.activity_support_360);
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void initViews() {
        rlKuRing = findViewById(R.id.rlKuRing);
        rlApps = findViewById(R.id.rlApps);
        rlGoodComments = findViewById(R.id.rlGoodComments);
        rlLottery = findViewById(R.id.rlLottery);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("支持我们");
        btnBack.setVisibility(View.VISIBLE);
        btnPlayer.setVisibility(View.VISIBLE);

        //对于某些渠道 不显示推荐APP
        if(GlobalDataManager.getInstance().getChannelId().equals("k-goapk")){
            rlApps.setVisibility(View.GONE);
        }

        //2.2 低版本不显示
        if(Build.VERSION.SDK_INT < 9){
            rlApps.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListeners() {
        //酷铃领取
        rlKuRing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivityFrame,ActivityKuRing.class));
            }
        });

        //应用推荐
        rlApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommendAppsManager.openRecommendActivity(mActivityFrame);
            }
        });

        //好评
        rlGoodComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The market URI is built from this app's own package name. If no installed
                    // app can handle it, startActivity throws, and the catch shows a toast instead
                    // of crashing.
                    intent.setData(Uri.parse("market://details?id=" + MyApp.mInstance.getApplicationInfo().packageName));
                    startActivity(intent);
                } catch (Exception e) {
                    MethodsUtil.showToast("没有找到对应的电子市场");
                }
            }
        });

        //抽奖
        rlLottery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void initOver() {

    }

}
