/*
 * Requests a channel tree by id, and optionally by alias, and delivers it as one ModelChannel.
 * getUrl reads both values from the params stored by the base doInBackground. parseJson first
 * turns every nested "channel" entry into an array, then lets Gson map the whole tree.
 */
package com.dallazo.asynctask;

import com.google.gson.Gson;
import com.dallazo.model.ModelChannel;
import com.dallazo.util.MethodsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewGetChannelTask extends HttpRequestBaseTask<ModelChannel>
{

    /*
     * params: channelId (Long), alias (String, optional)
     */
    @Override
    protected String getUrl()
    {
        // Both positions must exist in params, because params[1] is read every time; a null there
        // leaves the alias out.
        Long channelId = (Long)params[0];
        String alias = (String)params[1];
        StringBuilder requestUrl = new StringBuilder();
        requestUrl.append("http://api.audiobook.example:8080/audible-book/service/audioBooks/getChannels");
        // appendBaseParam starts with "?", so the URL reads like
        // ".../getChannels?appKey=audibleBook&ver=...&channelId=5".
        requestUrl.append(appendBaseParam());
        requestUrl.append("&channelId=");
        requestUrl.append(channelId);
        if (alias != null)
        {
            requestUrl.append("&alias=");
            try
            {
                // Encoded so that spaces or "&" in the alias cannot break the query.
                requestUrl.append(URLEncoder.encode(alias, "UTF-8"));
            }
            catch (UnsupportedEncodingException e)
            {
                requestUrl.append(alias);
                e.printStackTrace();
            }
        }
        return requestUrl.toString();
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException
    {
        // getJSONObject returns the object held inside jsonObject, so the in-place changes appear
        // when getString("channel") serializes it next. The top "channel" stays an object because
        // it maps to a single ModelChannel.
        replaceAllChannelToJsonArray(jsonObject.getJSONObject("channel"));
        Gson gson = new Gson();
        ModelChannel modelChannel = gson.fromJson(jsonObject.getString("channel"), ModelChannel.class);
        mListener.responseSuccess(modelChannel);
    }

    /**
     * Recursively turns every single "channel" object into an array so Gson can parse the tree.
     */
    private void replaceAllChannelToJsonArray(JSONObject jsonObject)
    {
        MethodsUtil.replaceSingleJSONObjectToJSONArray(jsonObject, "channel");
        try
        {
            JSONArray channelJsonArray = jsonObject.getJSONArray("channel");
            for (int i = 0; i < channelJsonArray.length(); i++)
            {
                replaceAllChannelToJsonArray(channelJsonArray.getJSONObject(i));
            }
        }
        catch (JSONException e)
        {
            // A node without a "channel" key makes getJSONArray throw, and this catch ends the
            // recursion at that node.
            e.printStackTrace();
        }
    }
}
