/*
 * Asks the server whether the installed app version is the latest one, building the request URL in
 * getUrl and passing the boolean isLatest from the reply to mListener.
 */
package com.dallazo.asynctask;

import android.content.pm.PackageManager;

import com.dallazo.app.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateTask extends HttpRequestBaseTask<Boolean> {
    @Override
    protected String getUrl() {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("http://api.audiobook.example:8080/audible-book/service/app/checkUpdate");
        sBuilder.append(appendBaseParam());
        // Stays 0 if the package lookup fails, so the server is then asked about version 0.
        int verCode = 0;
        try {
            verCode = MyApp.mInstance.getPackageManager().getPackageInfo(MyApp.mInstance.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sBuilder.append("&appName=爱听360&osType=ANDROID&verNum=" + verCode);
        return sBuilder.toString();
    }

    @Override
    protected void parseJson(JSONObject obj) throws JSONException {
        // A missing isLatest key throws JSONException, and no success is reported.
        boolean isLatest = obj.getBoolean("isLatest");
        if (mListener != null) {
            mListener.responseSuccess(isLatest);
        }
    }

}
