/*
 * Builds and runs one HTTP request described by an HttpUtilModel using the Apache client. The
 * constructor copies the URL, encodings, content type, header map and entity text from the model
 * and builds a client with the timeouts. The parameter map and string entry are read later, at
 * execute time. ExecuteGet appends parameters to the URL as a query and unwraps gzip replies;
 * ExecutePost sends them as a form body. Both decode the body through EncodeConvert and turn any
 * failure into an HttpUtilException whose message is the stack trace.
 */
package i88.utility.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtil {

	/**
	 * Read only by GetNetType; null when the one-argument constructor is used.
	 */
	private Context m_Content;
	private HttpClient m_HttpClient;
	private String m_Url;
	private HttpResponse m_HttpResponse;
	private HashMap<String, String> m_HttpHead;
	private String m_EntityParameter;
	private String m_ParameterEncoded, m_ContentEncoded, m_ContentType;

	private HttpUtilModel m_HttpModel;

	/**
	 * Static, so shared by every HttpUtil: the first model sets them, later models are ignored
	 * unless one of the stored values is 0.
	 */
	private static int m_TimeoutConnection = 0;
	private static int m_TimeoutSocket = 0;

	public HttpUtil(HttpUtilModel p_HttpModel) {
		this(p_HttpModel, null);
	}

	public HttpUtil(HttpUtilModel p_HttpModel, Context p_Context) {
		m_HttpModel = p_HttpModel;

		m_Url = m_HttpModel.getUrl();
		m_ParameterEncoded = p_HttpModel.getParameterEncoded();
		m_ContentType = p_HttpModel.getContentType();
		m_ContentEncoded = p_HttpModel.getContentEncoded();
		m_Content = p_Context;
		m_HttpHead = p_HttpModel.getHttpHead();
		m_EntityParameter = p_HttpModel.getEntityParameter();

		// Example: the first model gives the defaults 40000 and 90000; a later model asking for
		// 5000 still gets 40000 because neither stored value is 0.
		if (m_TimeoutConnection == 0 || m_TimeoutSocket == 0){
			m_TimeoutConnection = p_HttpModel.getTimeoutConnection();
			m_TimeoutSocket = p_HttpModel.getTimeoutSocket();
		}
		
		HttpParams _HttpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(_HttpParameters,
				m_TimeoutConnection);
		HttpConnectionParams.setSoTimeout(_HttpParameters, m_TimeoutSocket);
		m_HttpClient = new DefaultHttpClient(_HttpParameters);
	}

	public String ExecuteGet() throws HttpUtilException {

		String _Content;

		// Only GET checks the URL; null, empty or blank throws before any network use.
		CheckDataIsNull(m_Url);

		// getParamsList returns null for an empty map, but the format call below runs only when
		// the map is non-empty.
		List<NameValuePair> _ParameterList = getParamsList(m_HttpModel
				.getParameter());
		if (m_HttpModel.getParameter().size() > 0) {
			String _FormatParameter = URLEncodedUtils.format(_ParameterList,
					m_ParameterEncoded);
			// A URL ending in /list becomes /list?a=1; one holding ?x=2 becomes ?x=2&a=1; one
			// ending in ? or & gets a=1 appended directly.
			m_Url = (m_Url.indexOf("?") < 0) ? (m_Url + "?" + _FormatParameter)
					: (m_Url.endsWith("?") || m_Url.endsWith("&") ? m_Url
							: m_Url + "&") + _FormatParameter;
		}

		HttpGet _HttpGet = new HttpGet(m_Url);
		// Gzip is requested, but the stream is unwrapped below only when the reply's
		// Content-Encoding says gzip, so plain replies still decode.
		_HttpGet.addHeader("Accept-Encoding", "gzip");

		// addHeader appends, so a model header named Accept-Encoding becomes a second header
		// rather than replacing the one above.
		Iterator<String> itr = m_HttpHead.keySet().iterator();
		while (itr.hasNext()) {
			String _Name = itr.next();
			String value = m_HttpHead.get(_Name);
			_HttpGet.addHeader(_Name, value);
		}

		_Content = "";

		try {
			m_HttpResponse = m_HttpClient.execute(_HttpGet);
			InputStream is = m_HttpResponse.getEntity().getContent();

			if (m_HttpResponse.getEntity().getContentEncoding() != null
					&& m_HttpResponse.getEntity().getContentEncoding()
							.getValue().contains("gzip")) {
				is = new GZIPInputStream(is);
			}
			// Decoded with the model's content encoding whatever charset the server declares.
			_Content = EncodeConvert(is, m_ContentEncoded);
			// The count comes from re-encoding the text with the platform default charset, so it
			// can differ from the bytes actually received, for example when compressed.
			TrafficStatistics(_Content.getBytes().length,
					NetTrafficStatisticsModel.DIRECTION_DOWN);

		} catch (ClientProtocolException e) {
			ThrowException(e);
		} catch (IOException e) {
			ThrowException(e);
		} catch (Exception e) {
			// Also catches the RuntimeException that EncodeConvert throws on read or charset
			// failure; ThrowException always throws, so the return below is reached only on
			// success.
			ThrowException(e);
		}

		return _Content;
	}

	/**
	 * The new exception gets the full stack trace as its message and no cause.
	 */
	private void ThrowException(Exception p_Exception)
			throws HttpUtilException {
		String ExceptionMsg = HttpUtilException.GetStackTrace(p_Exception);
		throw new HttpUtilException(ExceptionMsg);
	}

	/**
	 * Entities overwrite each other: form parameters, then a non-null string entry, then a
	 * non-empty entity parameter; the last one set is sent. Charset errors while building them
	 * escape as UnsupportedEncodingException before the try block.
	 */
	public String ExecutePost() throws HttpUtilException,
			UnsupportedEncodingException {
		String _Content;

		List<NameValuePair> _ParameterList = getParamsList(m_HttpModel
				.getParameter());

		HttpPost _HttpPost = new HttpPost(m_Url);
		// The null test is needed because getParamsList returns null for an empty map.
		if (_ParameterList != null && _ParameterList.size() > 0) {
			_HttpPost.setEntity(new UrlEncodedFormEntity(_ParameterList,
					m_ParameterEncoded));
		}

		if (m_HttpModel.getStringEntry() != null) {
			_HttpPost.setEntity(new StringEntity(m_HttpModel.getStringEntry(),
					m_ParameterEncoded));
		}

		Iterator<String> itr = m_HttpHead.keySet().iterator();
		while (itr.hasNext()) {
			String _Name = itr.next();
			String value = m_HttpHead.get(_Name);
			_HttpPost.addHeader(_Name, value);
		}

		// Only this body can carry an explicit content type; an empty string counts as unset for
		// both fields.
		if (m_EntityParameter != null && !m_EntityParameter.equals("")) {
			StringEntity _StringEntity = new StringEntity(m_EntityParameter,
					m_ParameterEncoded);
			if (m_ContentType != null && !m_ContentType.equals("")) {
				_StringEntity.setContentType(m_ContentType);
			}

			_HttpPost.setEntity(_StringEntity);
		}

		_Content = "";
		try {
			// No gzip is requested or unwrapped on POST, so the body is decoded as received.
			m_HttpResponse = m_HttpClient.execute(_HttpPost);
			InputStream is = m_HttpResponse.getEntity().getContent();

			_Content = EncodeConvert(is, m_ContentEncoded);
			TrafficStatistics(_Content.getBytes().length,
					NetTrafficStatisticsModel.DIRECTION_DOWN);
		} catch (ClientProtocolException e) {
			ThrowException(e);
		} catch (IOException e) {
			ThrowException(e);
		} catch (IllegalStateException e) {
			ThrowException(e);
		} catch (Exception e) {
			ThrowException(e);
		}

		return _Content;
	}

	/**
	 * Buffers the whole stream in memory. A read error or an unknown charset
	 * name is rethrown as an unchecked exception.
	 */
	private String EncodeConvert(InputStream p_Input, String p_Encoded) {

		String _Content;

		ByteArrayOutputStream _SwapStream = new ByteArrayOutputStream();

		byte[] _Buff = new byte[1024];

		int _rc = 0;

		try {
			while ((_rc = p_Input.read(_Buff, 0, 1024)) > 0) {
				_SwapStream.write(_Buff, 0, _rc);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		} // 将Input流中的数据写入ByteArrayOutputStream

		byte[] _Byte = _SwapStream.toByteArray();
		_Content = "";

		try {
			_Content = new String(_Byte, p_Encoded);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}

		return _Content;
	}

	/**
	 * Rejects null, empty and whitespace-only strings with one fixed message.
	 */
	private void CheckDataIsNull(String _Data) throws HttpUtilException {

		if (_Data == null || _Data.trim().length() <= 0) {
			throw new HttpUtilException("数据不能为空！");
		}
	}

	/**
	 * Returns null, not an empty list, for a null or empty map; the pairs follow HashMap iteration
	 * order, not insertion order.
	 */
	private static List<NameValuePair> getParamsList(
			HashMap<String, String> p_ParamsMap) {

		List _Params;
		if (p_ParamsMap == null || p_ParamsMap.size() == 0) {

			_Params = null;

		} else {

			_Params = new ArrayList();
			for (Map.Entry<String, String> map : p_ParamsMap.entrySet()) {
				_Params.add(new BasicNameValuePair(map.getKey(), map.getValue()));
			}
		}
		return _Params;
	}

	public HttpParams GetHttpClientParams() {
		return m_HttpClient.getParams();
	}

	private void TrafficStatistics(float p_Length, int p_Direction) {
	}

	/**
	 * Wifi maps to Wifi and mobile to ThreeGeneration; no active or connecting network also gives
	 * ThreeGeneration, while any other connected type returns null. Needs a non-null m_Content.
	 */
	private NetTrafficStatisticsModel.NetType GetNetType() {

		ConnectivityManager _CM = (ConnectivityManager) m_Content
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo Info = _CM.getActiveNetworkInfo();
		NetTrafficStatisticsModel.NetType _NetType = null;
		if (Info != null && Info.isConnectedOrConnecting()) {
			int netType = Info.getType();

			if (netType == ConnectivityManager.TYPE_WIFI) {
				_NetType = NetTrafficStatisticsModel.NetType.Wifi;

			} else if (netType == ConnectivityManager.TYPE_MOBILE) {
				_NetType = NetTrafficStatisticsModel.NetType.ThreeGeneration;
			}
		} else {
			_NetType = NetTrafficStatisticsModel.NetType.ThreeGeneration;
		}

		return _NetType;
	}
}
