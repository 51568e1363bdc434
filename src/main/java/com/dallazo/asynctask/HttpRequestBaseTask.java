/*
 * Base for tasks that run one GET request against a JSON service and report through an
 * OnHttpRequestListener. Subclasses supply getUrl, usually built with appendBaseParam, and
 * parseJson, which is the only place where success is delivered. The base handles the network
 * check, logging, the result check and an optional file cache. doInBackground stores the execution
 * params before it calls getUrl, so getUrl can read them. The three flags must be set before
 * execution: useLocalData reads a cached reply, needSaveData writes one after success, and
 * backgroundRequest suppresses the no-network screen.
 */
package com.dallazo.asynctask;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.dallazo.activity.ActivityNetworkException;
import com.dallazo.app.MyApp;
import com.dallazo.http.HttpUtil2;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.manager.NetworkManager;
import com.dallazo.util.FileUtil;
import com.dallazo.util.LogUtil;
import com.dallazo.util.MethodsUtil;

import i88.utility.http.HttpUtilException;
import i88.utility.http.HttpUtilModel;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpRequestBaseTask<T> extends AsyncTask<Object, Object, Object>
{
    private static final String APP_KEY = "appKey";
    private static final String TOKEN = "token";
    private static final String VER = "ver";

    protected boolean isBackgroundRequest;
    protected boolean isNeedSaveData;
    /**
     * Null until doInBackground runs; subclasses read their call arguments from here in getUrl.
     */
    protected Object[] params;
    protected boolean isUseLocalData;
    protected OnHttpRequestListener<T> mListener;

    @Override
    protected void onPostExecute(Object result)
    {
        // doInBackground returns an HttpUtilException instead of throwing it, and it arrives here
        // as the result.
        if (result instanceof Exception)
        {
            if (mListener != null)
                mListener.responseFailure((Exception)result);
        }
        else
        {
            try
            {
                // A "" result, which is returned when there is no network, fails to parse here and
                // reaches the listener as a JSONException.
                JSONObject jsonObject = new JSONObject((String)result);
                String resultStr = jsonObject.getString("result");
                if (resultStr.equals("SUCCEED"))
                {
                    // The cache file is named by the hash of the full URL, which includes the
                    // version and token from appendBaseParam, so a changed token or version uses a
                    // different file. Only replies whose result is "SUCCEED" are saved.
                    if (isNeedSaveData())
                    {
                        String url = getUrl();
                        String path = MyApp.mInstance.getDir("httpData", Context.MODE_PRIVATE).getAbsolutePath() + "/" + url.hashCode() + ".txt";
                        FileUtil.writeToFile(path, (String)result, false);
                    }
                    parseJson(jsonObject);
                }
                else
                {
                    // A failed reply must carry an "error" object; if it is missing, getJSONObject
                    // throws and the catch below reports that instead.
                    String error = jsonObject.getJSONObject("error").toString();
                    MethodsUtil.showToast(error);
                    if (mListener != null)
                        mListener.responseFailure(new Exception(error));
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                if (mListener != null)
                    mListener.responseFailure(e);
            }
        }
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        this.params = params;
        String url = getUrl();
        Object ret = "";
        try
        {
            ret = getHttpData(url);
            LogUtil.writeLog("new http ", "url=" + maskToken(url) + "\nret=" + ret);
        }
        catch (HttpUtilException e)
        {
            ret = e;
            LogUtil.writeLog("new http ", "url=" + maskToken(url) + "\nret=" + ((Exception)ret).getLocalizedMessage());
        }
        return ret;
    }

    /**
     * Hides token values in a url before it is logged.
     */
    protected static String maskToken(String url)
    {
        if (url == null)
        {
            return null;
        }
        // Matches any "token=" up to the next "&", so "a?token=abc&ver=1" becomes
        // "a?token=***&ver=1", and "access_token=xyz" becomes "access_token=***" as well.
        return url.replaceAll("token=[^&]*", "token=***");
    }

    protected String getHttpData(String url) throws HttpUtilException
    {
        // A cache hit returns the stored text without checking the network.
        if (isUseLocalData())
        {
            String path = MyApp.mInstance.getDir("httpData", Context.MODE_PRIVATE).getAbsolutePath() + "/" + url.hashCode() + ".txt";
            File file = new File(path);
            if (file.exists())
            {
                return FileUtil.readFile(path);
            }
        }
        String ret = "";
        // With no network, no request is made and "" is returned rather than an exception.
        if (NetworkManager.getInstance(MyApp.mInstance).networkState == NetworkManager.NetworkState.NULL)
        {
            if (isBackgroundRequest())
            {
                // background requests do not show the network error screen
            }
            else
            {
                Intent intent = new Intent(MyApp.mInstance, ActivityNetworkException.class);
                // The flag is required because the application object, not an Activity, starts the
                // screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApp.mInstance.startActivity(intent);
            }
        }
        else
        {
            HttpUtilModel model = new HttpUtilModel(url);
            model.getHttpHead().put("Accept", "application/json");
            HttpUtil2 _httpUtil = new HttpUtil2(model);
            ret = _httpUtil.ExecuteGet();
        }
        return ret;
    }

    protected abstract String getUrl();

    protected abstract void parseJson(JSONObject jsonObject) throws JSONException;

    /**
     * Builds a query string that starts with "?", for example
     * "?appKey=audibleBook&ver=2.1&token=t%2B1&market=c5". Callers append it right after the path
     * and add their own parameters with "&". ver is left out if the package lookup fails, token is
     * added only when subscriber info is present, and market only when a channel id is set.
     */
    protected StringBuilder appendBaseParam()
    {
        StringBuilder requestUrl = new StringBuilder();
        requestUrl.append("?");
        requestUrl.append(APP_KEY);
        requestUrl.append("=");
        requestUrl.append("audibleBook");
        try
        {
            String versionName = MyApp.mInstance.getPackageManager().getPackageInfo(MyApp.mInstance.getPackageName(), 0).versionName;
            requestUrl.append("&" + VER + "=" + versionName);
        }
        catch (PackageManager.NameNotFoundException e1)
        {
            e1.printStackTrace();
        }
        if (GlobalDataManager.getInstance().getSubscriberInfo() != null)
        {
            requestUrl.append("&");
            requestUrl.append(TOKEN);
            requestUrl.append("=");
            try
            {
                requestUrl.append(URLEncoder.encode(GlobalDataManager.getInstance().getSubscriberInfo().getToken(), "UTF-8"));
            }
            catch (UnsupportedEncodingException e)
            {
                // Falls back to the raw token; Java platforms must support UTF-8, so this branch
                // is not expected to run.
                requestUrl.append(GlobalDataManager.getInstance().getSubscriberInfo().getToken());
                e.printStackTrace();
            }
        }
        if (GlobalDataManager.getInstance().getChannelId() != null)
        {
            requestUrl.append("&market=" + GlobalDataManager.getInstance().getChannelId());
        }
        return requestUrl;
    }

    public void executeOnExecutor(Object... params)
    {
        // From API 11 on, execute runs tasks one after another on a serial executor, so the thread
        // pool is named here to let requests run in parallel.
        if (Build.VERSION.SDK_INT > 10)
        {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
        else
        {
            execute(params);
        }
    }

    public boolean isBackgroundRequest()
    {
        return isBackgroundRequest;
    }

    public void setBackgroundRequest(boolean isBackgroundRequest)
    {
        this.isBackgroundRequest = isBackgroundRequest;
    }

    public boolean isNeedSaveData()
    {
        return isNeedSaveData;
    }

    public void setNeedSaveData(boolean isNeedSaveData)
    {
        this.isNeedSaveData = isNeedSaveData;
    }

    public boolean isUseLocalData()
    {
        return isUseLocalData;
    }

    public void setUseLocalData(boolean isUseLocalData)
    {
        this.isUseLocalData = isUseLocalData;
    }

    /**
     * Success comes only from a subclass's parseJson. Failures come from the base, either as the
     * caught exception or as an Exception whose message is the server's error object.
     */
    public interface OnHttpRequestListener<T>
    {
        public void responseSuccess(T data);

        public void responseFailure(Exception e);
    }

    public OnHttpRequestListener<T> getListener()
    {
        return mListener;
    }

    public void setListener(OnHttpRequestListener<T> mListener)
    {
        this.mListener = mListener;
    }
}
