/*
 * Requests a page of joke items through the recent endpoint with the same parameter layout as the
 * hot task: an Integer count plus optional max and min behot-time Strings. A "success" reply may
 * be written to the private httpData directory before being decoded by Gson into
 * ModelGetJokeResponse. Decode or key errors go to responseFailure.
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

//最新
public class HttpGetRecentJokeTask extends HttpRequestBaseTask<ModelGetJokeResponse> {

	public HttpGetRecentJokeTask(Context context) {
		super(context);
	}

	@Override
	protected String getUrl() {
		int count = 0;
		String max_behot_time = null;
		String min_behot_time = null;
		
		// A non-Integer first argument throws ClassCastException on the worker thread.
		count = (Integer) params[0];
		max_behot_time = (String) params[1];
		min_behot_time = (String) params[2];

		
		String device_type = DeviceInfoManager.getInstance(mContext).getPhoneType();
		try {
			device_type = URLEncoder.encode(device_type, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String uuid = DeviceInfoManager.getInstance(mContext).getDeviceID(mContext);
		// The device ID is encoded so reserved characters can't split the query.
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
		
		String url = "http://ib.snssdk.com/2/essay/v3/recent/?tag=joke&iid=YOUR_IID&device_id=YOUR_DEVICE_ID&ac=wifi&channel=xiaomi&app_name=joke_essay&version_code=230&device_platform=android&openudid=YOUR_OPENUDID&count="
				+ count +
				"&device_type="+device_type+
				"&uuid="+uuid+
				"&os_api="+os_api+
				"&os_version="+os_version;
	
		// Example: max "900" and min null append only "&max_behot_time=900".
		if (max_behot_time != null) {
			url += "&max_behot_time=" + max_behot_time;
		}
		if (min_behot_time != null) {
			url += "&min_behot_time=" + min_behot_time;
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
				// Overrides the base class's "result"/"SUCCEED" check, because this endpoint
				// reports status in the message field.
				if (jsonObject.getString("message").equals("success")) {
					if (isNeedSaveData()) {
						String url = getUrl();
						String path = mContext.getDir("httpData", Context.MODE_PRIVATE).getAbsolutePath() + "/" + url.hashCode() + ".txt";
						// Passing false to writeToFile is expected to replace any earlier copy of
						// the same URL's reply.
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
