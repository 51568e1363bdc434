/*
 * Parses the recommended-app response. It records a cache file name in preferences and reads the
 * appInfo field into a list of ModelApp with Gson. It then removes this app's own package from the
 * list and passes the list to the listener. getCacheData reads the file at the recorded name and
 * parses it the same way, returning null when no name is recorded or the JSON is invalid.
 */
package com.belradex.recommendapp;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallazo.util.FileUtil;
import com.dallazo.util.PreferencesUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 请求推荐应用列表的数据
 */
public class HttpGetRecommendAppList extends HttpRequestBaseTask<List<ModelApp>>{

	public HttpGetRecommendAppList(Context mContext) {
		super(mContext);
	}

	@Override
	protected String getUrl() {
		String   _url = "http://api.audiobooks.example:8080/audible-book/service/app/getRecommendAppListByPage?pageIndex=1&pageSize=100";
		return _url;
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		
		String   _fileDir = mContext.getDir("httpData", Context.MODE_PRIVATE).getAbsolutePath();
		// The name is derived from the URL's hashCode, so the same URL always maps to the same
		// file.
		String   _fileName = _fileDir+"/"+getUrl().hashCode()+".txt";//缓存文件名字
		
		PreferencesUtil.getInstance( mContext ).putString( "RECOMMEND_APP_CACHE_FILE_NAME", _fileName );
		
		MethodsUtil.replaceSingleJSONObjectToJSONArray(jsonObject, "appInfo");
		Type _type = new TypeToken<List<ModelApp>>() {
		}.getType();

		Gson _gson = new Gson();
		List<ModelApp> _appList = _gson.fromJson( jsonObject.getString("appInfo"), _type);
		if ( _appList != null )
		{
			// 从列表中去掉本应用自身
			for ( ModelApp _a : _appList )
			{
				if ( _a.getPackageName().equals( mContext.getApplicationInfo().packageName  ) )
				{
					_appList.remove( _a );
					break;
				}
			}
		}
		if ( mListener != null )
		{
			mListener.responseSuccess( _appList );
		}
	}
	
	public static List<ModelApp> getCacheData(Context context){
		String   _fileName = PreferencesUtil.getInstance( context ).getString( "RECOMMEND_APP_CACHE_FILE_NAME", "" );//缓存文件名字
		// An empty preference means no cache name was ever recorded.
		if(_fileName.length()<=0){
			return null;
		}
		String _data = FileUtil.readFile( _fileName );
		try {
			JSONObject jsonObject = new JSONObject(_data);
			MethodsUtil.replaceSingleJSONObjectToJSONArray(jsonObject, "appInfo");
			Type _type = new TypeToken<List<ModelApp>>() {
			}.getType();

			Gson _gson = new Gson();
			List<ModelApp> _appList = _gson.fromJson( jsonObject.getString("appInfo"), _type);
			
			return _appList;
		} catch (JSONException e) {
			// A JSON error is logged and the method returns null.
			e.printStackTrace();
		}
		
		return null;
		
	}
	

}
