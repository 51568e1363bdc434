/*
 * Looks up a display name for each comma-separated uid in the first parameter by calling the Weibo
 * users/show endpoint with the stored SINA access token, and joins the names as "@name" entries.
 * It replaces the base doInBackground and onPostExecute, so the base result check, caching and
 * parseJson path are not used. Names collect in a field during the background pass and are
 * delivered once on the UI thread. The listener must be set before execution, because it is called
 * without a null check.
 */
package com.dallazo.asynctask;

import com.dallazo.app.MyApp;
import com.dallazo.util.LogUtil;
import com.dallazo.util.PreferencesUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import i88.utility.http.HttpUtilException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetZhuBoSinaNickNameTask extends HttpRequestBaseTask<String>
{
    private String screen_name = "";

    @Override
    protected String getUrl()
    {
        return "";
    };

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException
    {
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        this.params = params;
        String[] vusidV = ((String)this.params[0]).split(",");
        String access_token = PreferencesUtil.getInstance(MyApp.mInstance).getString(SHARE_MEDIA.SINA+"_access_token");
        String ret = "";
        for (String vurl : vusidV)
        {
            String url = "https://api.weibo.com/2/users/show.json?access_token=" + access_token + "&uid=" + vurl;
            try
            {
                // getHttpData still applies the cache and network rules; with no network it
                // returns "", the JSON parse below fails, and that uid is skipped.
                ret = getHttpData(url);
                JSONObject jsonObject = new JSONObject(ret);
                // Each success appends a leading comma, so uids "1,2" resolving to A and B build
                // ",@A,@B". A uid whose request or parse fails is skipped and the loop goes on to
                // the next one.
                screen_name += ",@" + jsonObject.getString("screen_name");
            }
            catch (HttpUtilException e)
            {
                LogUtil.writeLog("new http ", "url=" + maskToken(url) + "\nret=" + e.getLocalizedMessage());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result)
    {
        if (screen_name.length() > 0)
        {
            // Drops the first comma, so ",@A,@B" becomes "@A,@B". An empty field means every
            // lookup failed, and that is reported as a failure with a null exception.
            screen_name = screen_name.substring(1);
            mListener.responseSuccess(screen_name);
        }
        else
        {
            mListener.responseFailure(null);
        }
    }
}
