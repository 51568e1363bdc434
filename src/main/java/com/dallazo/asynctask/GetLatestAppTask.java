/*
 * Builds the getLatestApp request URL from the base parameters plus a fixed app name and OS type.
 * parseJson reads the "appInfo" object as text, maps it with Gson into a ModelGetLatestApp and
 * passes it to mListener if one is set.
 */
package com.dallazo.asynctask;

import com.google.gson.Gson;
import com.dallazo.model.ModelGetLatestApp;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLatestAppTask extends HttpRequestBaseTask<ModelGetLatestApp> {
	@Override
	protected String getUrl() {
		StringBuilder requestUrl = new StringBuilder("http://api.audiobook.example:8080/audible-book/service/app/getLatestApp");
		requestUrl.append(appendBaseParam());
		requestUrl.append("&appName=爱听360");
		requestUrl.append("&osType=ANDROID");
		return requestUrl.toString();
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		Gson gson = new Gson();
		ModelGetLatestApp app = gson.fromJson(
				jsonObject.getString("appInfo"), ModelGetLatestApp.class);
		if (mListener != null) {
			mListener.responseSuccess(app);
		}
	}
}
