/*
 * Builds the request URL for one page of joke items from a count, two optional create-time bounds
 * and URL-encoded device details. On the UI thread it parses a reply whose message field is
 * "success" into ModelGetJokeResponse for the listener. When saving is on, the raw reply goes to
 * the same cache file the base class reads back when local data is enabled.
 */
package com.belradex.joke;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.dallazo.util.FileUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetHesitateJokeTask extends HttpRequestBaseTask<ModelGetJokeResponse> {

	public HttpGetHesitateJokeTask(Context context) {
		super(context);
	}

	@Override
	protected String getUrl() {
		int count = 0;
		String max_create_time = null;
		String min_create_time = null;
		
		// doInBackground fills params from the execute arguments: params[0] must be an Integer,
		// since a null fails unboxing, and params[1] and params[2] must be Strings or null.
		count = (Integer) params[0];
		max_create_time = (String) params[1];
		min_create_time = (String) params[2];

		
		String device_type = DeviceInfoManager.getInstance(mContext).getPhoneType();
		try {
			// If encoding throws, the raw value stays in the URL.
			device_type = URLEncoder.encode(device_type, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String uuid = DeviceInfoManager.getInstance(mContext).getDeviceID(mContext);
		try {
			uuid = URLEncoder.encode(uuid, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		int os_api = Build.VERSION.SDK_INT;
		String os_version = Build.VERSION.RELEASE;
		try {
			os_version = URLEncoder.encode(os_version, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String url = "http://ib.snssdk.com/2/essay/ugc/hesitate/essay/?tag=joke&iid=YOUR_IID&device_id=YOUR_DEVICE_ID&ac=wifi&channel=xiaomi&app_name=joke_essay&version_code=230&device_platform=android&openudid=YOUR_OPENUDID&count="
				+ count +
				"&device_type="+device_type+
				"&uuid="+uuid+
				"&os_api="+os_api+
				"&os_version="+os_version;
	
		// Bounds are appended without encoding; with count 20, max null and min "500" the URL ends
		// "...&os_version=<encoded>&min_create_time=500".
		if (max_create_time != null) {
			url += "&max_create_time=" + max_create_time;
		}
		if (min_create_time != null) {
			url += "&min_create_time=" + min_create_time;
		}
		
		
		return url;
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		Gson gson = new Gson();
		ModelGetJokeResponse data = gson.fromJson(jsonObject.toString(), ModelGetJokeResponse.class);
		if (mListener != null) {
			mListener.responseSuccess(data);
		}
		
	}

	
	@Override
	protected void onPostExecute(Object result) {
		if (result instanceof Exception) {
			if (mListener != null) {
				mListener.responseFailure((Exception) result);
			}
		} else {
			try {
				JSONObject jsonObject = new JSONObject((String)result);
				// A missing message key throws JSONException and reaches responseFailure; any
				// other message value calls neither listener method.
				if (jsonObject.getString("message").equals("success")) {
					if (isNeedSaveData()) {
						// getUrl runs again here with the same params, so its hashCode names the
						// same file getHttpData checks.
						String url = getUrl();
						String path = mContext.getDir("httpData", Context.MODE_PRIVATE).getAbsolutePath() + "/" + url.hashCode() + ".txt";
						FileUtil.writeToFile(path, (String)result, false);
					}
					parseJson(jsonObject);
				} 
			} catch (JSONException e) {
				e.printStackTrace();
				if (mListener != null) {
					mListener.responseFailure(e);
				}
			}
		}
	}
	
	


}
