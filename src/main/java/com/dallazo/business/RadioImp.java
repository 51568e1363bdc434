/*
 * Implements IRadio by building GET URLs against a fixed radio service and returning the response
 * body text. Each public method starts from an endpoint and appends the shared query from
 * appendBaseParam: app key, app version, encoded subscriber token and market channel. It then adds
 * its own parameters and hands the URL to requestHttpGet. That method either runs the request
 * through HttpUtil2 or, when the device is offline and the instance is not flagged as background,
 * opens the network-error screen and returns an empty string.
 */
package com.dallazo.business;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dallazo.activity.ActivityNetworkException;
import com.dallazo.app.MyApp;
import com.dallazo.http.HttpUtil2;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.manager.NetworkManager;
import com.dallazo.util.LogUtil;

import i88.utility.http.HttpUtilException;
import i88.utility.http.HttpUtilModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RadioImp implements IRadio {

    private static final String APP_KEY = "appKey";
    private static final String TOKEN = "token";
    private Context mContext;
    /**
     * When true, requests are sent even while NetworkManager reports no network, and no error
     * screen appears; it is set only through the two-argument constructor.
     */
    private boolean isBackgroundRequest = false;


    public RadioImp(Context context) {
        mContext = context;
    }

    public RadioImp(Context context, boolean isBackgroundRequest) {
        mContext = context;
        this.isBackgroundRequest = isBackgroundRequest;
    }


    /**
     * The result begins with ?, so callers append it straight after a bare endpoint path and then
     * add their own &-prefixed parameters.
     */
    protected StringBuilder appendBaseParam() {

        // 添加appKey参数
        StringBuilder requestUrl = new StringBuilder();
        requestUrl.append("?");
        requestUrl.append(APP_KEY);
        requestUrl.append("=audibleBook");

        try {
            // If the package lookup fails, ver is left out and the query stays well formed.
            String ver = MyApp.mInstance.getPackageManager().getPackageInfo(MyApp.mInstance.getPackageName(), 0).versionName;
            requestUrl.append("&ver=" + ver);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        // 添加token参数
        if ((getMyApp() != null) && (GlobalDataManager.getInstance().getSubscriberInfo() != null)) {

            requestUrl.append("&");
            requestUrl.append(TOKEN);
            requestUrl.append("=");
            try {
                // URL-encoding stops characters such as + or & in the token from breaking the
                // query; if encoding fails, the raw token is appended.
                requestUrl.append(URLEncoder.encode(GlobalDataManager.getInstance().getSubscriberInfo().getToken(),
                        "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                requestUrl.append(GlobalDataManager.getInstance().getSubscriberInfo().getToken());
                e.printStackTrace();
            }
        }

        if (GlobalDataManager.getInstance().getChannelId() != null) {
            requestUrl.append("&market=" + GlobalDataManager.getInstance().getChannelId());
        }
        return requestUrl;
    }


    private String requestHttpGet(String url) throws HttpUtilException {
        String fResult;
        // Offline foreground calls never touch the network. The error activity is started with
        // FLAG_ACTIVITY_NEW_TASK because the start comes from the application context, and callers
        // must cope with the empty result.
        if (!isBackgroundRequest && NetworkManager.getInstance(MyApp.mInstance).networkState == NetworkManager.NetworkState.NULL) {

            Intent intent = new Intent(MyApp.mInstance, ActivityNetworkException.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApp.mInstance.startActivity(intent);
            fResult = "";
        } else {
            // token不写入日志
            LogUtil.writeLog("http", "request url=" + url.replaceAll("token=[^&]*", "token=***"));
            HttpUtilModel model = new HttpUtilModel(url);
            // Asks the server for a JSON body; the reply is returned unchanged.
            model.getHttpHead().put("Accept", "application/json");
            HttpUtil2 _httpUtil = new HttpUtil2(model);
            fResult = _httpUtil.ExecuteGet();

            LogUtil.writeLog("http", "request result=" + fResult);
        }

        return fResult;
    }


    private MyApp getMyApp() {
        return (MyApp) mContext.getApplicationContext();
    }

    @Override
    public String getRegions(String region, String type) throws HttpUtilException {
        StringBuilder requestUrl = new StringBuilder("http://api.radio.example:8080/audible-book/service/audioBooks/getChannels");
        requestUrl.append(appendBaseParam());
        if (!TextUtils.isEmpty(region)) {
            requestUrl.append("&region=");
            requestUrl.append(region);
        }

        // alias is always appended, and a null type becomes the literal text null, whereas region
        // is added only when non-empty.
        requestUrl.append("&alias=");
        requestUrl.append(type);

        return requestHttpGet(requestUrl.toString());
    }

    @Override
    public String getRadioTypes() throws HttpUtilException {
        StringBuilder requestUrl = new StringBuilder("http://api.radio.example:8080/audible-book/service/audioBooks/getChannels");
        requestUrl.append(appendBaseParam());

        return requestHttpGet(requestUrl.toString());
    }

    @Override
    public String getChannelsByType(String id) throws HttpUtilException {
        StringBuilder requestUrl = new StringBuilder("http://api.radio.example:8080/audible-book/service/audioRadio/getChannelsByType");
        requestUrl.append(appendBaseParam());
        requestUrl.append("&channelTypeId=");
        requestUrl.append(id);

        return requestHttpGet(requestUrl.toString());
    }

    @Override
    public String getRadioPlayBill(String radioId) throws HttpUtilException {
        StringBuilder requestUrl = new StringBuilder("http://api.radio.example:8080/audible-book/service/audioBooks/getRadioPlayMenu");
        requestUrl.append(appendBaseParam());
        requestUrl.append("&bookId=");
        requestUrl.append(radioId);

        return requestHttpGet(requestUrl.toString());
    }


}
