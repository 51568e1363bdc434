/*
 * Requests one page of a channel's audio front page and turns the reply into a list of
 * ModelFrontPage. getUrl builds the request from three positional params, and parseJson reads the
 * "frontPage" field of the returned object and hands the list to mListener.
 */
package com.dallazo.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallazo.model.ModelFrontPage;
import com.dallazo.util.MethodsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取音频首页数据
 *
 */
public class NewGetFrontPageTask extends HttpRequestBaseTask<List<ModelFrontPage>> {
    @Override
    protected String getUrl() {
        // params must hold a Long channel id, then an Integer page size and an Integer page index;
        // any other boxed type fails the cast. For channelId 3, pageSize 20 and pageIndex 1, the
        // URL ends with &channelId=3&pageSize=20&pageIndex=1 after appendBaseParam's text.
        long channelId = (long)(params[0]);
        int pageSize = (int)params[1];
        int pageIndex = (int)params[2];
        StringBuilder requestUrl = new StringBuilder("http://api.audiobook.example:8080/audible-book/service/audioBooks/getFrontPage");
        requestUrl.append(appendBaseParam());
        requestUrl.append("&channelId=");
        requestUrl.append(channelId);
        requestUrl.append("&pageSize=");
        requestUrl.append(pageSize);
        requestUrl.append("&pageIndex=");
        requestUrl.append(pageIndex);
        return  requestUrl.toString();
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        // This runs on jsonObject before getString reads "frontPage", so any change it makes to
        // that field is what Gson parses.
        MethodsUtil.replaceSingleJSONObjectToJSONArray(jsonObject,"frontPage");
        Gson gson = new Gson();
        Type listType =new TypeToken<List<ModelFrontPage>>(){}.getType();
        List<ModelFrontPage> frontPageList = gson.fromJson(jsonObject.getString("frontPage"), listType);
        // With no listener set, the parsed list is dropped.
        if (mListener != null) mListener.responseSuccess(frontPageList);
    }
}
