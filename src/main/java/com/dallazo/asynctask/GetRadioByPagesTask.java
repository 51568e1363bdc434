/*
 * Requests one page of radio entries for a channel and passes them to mListener as a list of
 * ModelBook. getUrl reads params in the order channelId (Long), pageIndex, pageSize (Integers) and
 * appends them after the base parameters.
 */
package com.dallazo.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallazo.model.ModelBook;
import com.dallazo.util.MethodsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据channelId获得电台信息
 */
public class GetRadioByPagesTask extends HttpRequestBaseTask<List<ModelBook>>{
	
	@Override
	protected String getUrl() {
		Long channelId = (Long)params[0];
		int pageIndex = (Integer)params[1];
		int pageSize = (Integer)params[2];
		StringBuilder requestUrl = new StringBuilder("http://api.audiobook.example:8080/audible-book/service/audioBooks/getRadioByPage");
		requestUrl.append(appendBaseParam());
		requestUrl.append("&channelId="+channelId);
		requestUrl.append("&pageIndex="+pageIndex);
		requestUrl.append("&pageSize="+pageSize);
		return requestUrl.toString();
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {	
		MethodsUtil.replaceSingleJSONObjectToJSONArray(jsonObject, "audioRadio");
		Type type = new TypeToken<List<ModelBook>>() {}.getType();
		Gson gson = new Gson();
		// getString throws JSONException if "audioRadio" is missing. Otherwise its text is read by
		// Gson as a list.
		List<ModelBook> books = gson.fromJson(jsonObject.getString("audioRadio"), type);
		if(mListener!=null){
			mListener.responseSuccess(books);
		}
	}
}
