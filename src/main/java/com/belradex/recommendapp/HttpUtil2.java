/*
 * Sends HTTP GET and POST requests described by an HttpUtilModel and returns each response body as
 * a string decoded in the model's content charset. The constructor copies the model's URL,
 * headers, charsets and body into fields, and the first instance builds the pooled HttpClient kept
 * in BookHttpGet.HttpClient, which every later instance reuses. ExecuteGet and ExecutePost build
 * the request from those fields, run it on the shared client and read the body through
 * EncodeConvert. Every checked or runtime failure during execution reaches the caller as an
 * HttpUtilException.
 */
package com.belradex.recommendapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import i88.utility.http.HttpUtilException;
import i88.utility.http.HttpUtilModel;
import i88.utility.http.NetTrafficStatisticsModel;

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

import javax.net.ssl.HostnameVerifier;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpUtil2 {

	private HttpUtilModel m_HttpModel;

	/**
	 * Holds the response of the most recent ExecuteGet or ExecutePost call on this instance.
	 */
	private HttpResponse m_HttpResponse;

	/**
	 * ExecuteGet rewrites this with its query string, so repeated calls on one instance see the
	 * modified URL.
	 */
	private String m_Url;

	private HashMap<String, String> m_HttpHead;

	private String m_ParameterEncoded;

	private String m_ContentEncoded;

	private String m_EntityParameter;

	private Context m_Content;

    private String m_ContentType;

	/**
	 * These timeouts are static and are taken from the model only while either one is still zero,
	 * so the first model with non-zero values fixes them for all later instances.
	 */
	private static int m_TimeoutConnection = 0;

	private static int m_TimeoutSocket = 0;

	public HttpUtil2(HttpUtilModel p_HttpModel) {
		// Passes a null Context, so GetNetType cannot be used on instances made this way.
		this(p_HttpModel, null);
	}

	public HttpUtil2(HttpUtilModel p_HttpModel, Context p_Context) {

		this.m_HttpModel = p_HttpModel;
		this.m_Url = this.m_HttpModel.getUrl();
		this.m_ParameterEncoded = p_HttpModel.getParameterEncoded();
        this.m_ContentType = p_HttpModel.getContentType();
		this.m_ContentEncoded = p_HttpModel.getContentEncoded();
		this.m_Content = p_Context;
		this.m_HttpHead = p_HttpModel.getHttpHead();
		this.m_EntityParameter = p_HttpModel.getEntityParameter();

		if (m_TimeoutConnection == 0 || m_TimeoutSocket == 0) {
			m_TimeoutConnection = p_HttpModel.getTimeoutConnection();
			m_TimeoutSocket = p_HttpModel.getTimeoutSocket();
		}

		// The client is built once and shared; its timeouts and pool limits come from whichever
		// instance runs this first, and later models do not change them.
		if (BookHttpGet.HttpClient == null) {
			// 默认HttpClient
			HttpParams _HttpParameters = new BasicHttpParams();
			// 设置连接超时
			HttpConnectionParams.setConnectionTimeout(_HttpParameters,
					m_TimeoutConnection);
			// 设置 socket 超时
			HttpConnectionParams.setSoTimeout(_HttpParameters, m_TimeoutSocket);

			// 设置整个连接池最大连接数
			ConnManagerParams.setMaxTotalConnections(_HttpParameters, 100);
			// The pool allows 100 connections in total and 28 per route, set just around this
			// line.
			HttpProtocolParams.setVersion(_HttpParameters, HttpVersion.HTTP_1_1);

			// 设置每个路由最大连接数
			ConnManagerParams
					.setMaxConnectionsPerRoute(_HttpParameters,
							new ConnPerRouteBean(28));

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			// The HTTPS scheme on port 443 uses the platform SSL factory with the
			// browser-compatible hostname verifier; plain HTTP uses port 80.
			HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
			SSLSocketFactory sslFactory = SSLSocketFactory
					.getSocketFactory();
			sslFactory.setHostnameVerifier((X509HostnameVerifier)hostnameVerifier);
			schemeRegistry.register(new Scheme(
					"https", sslFactory, 443));
			ClientConnectionManager cm = new ThreadSafeClientConnManager(
					_HttpParameters, schemeRegistry);
			BookHttpGet.HttpClient = new DefaultHttpClient(cm, _HttpParameters);
		}
	}

	/**
	 * 使用Get请求并返回请求结果
	 * 
	 * @return
	 * @throws HttpUtilException
	 */
	public String ExecuteGet() throws HttpUtilException {
		// 检查数据
		CheckDataIsNull(m_Url);
		// 把定义的参数列表转换成泛型格式
		List<NameValuePair> _ParameterList = getParamsList(this.m_HttpModel
				.getParameter());
		// 如果参数列表不为空时设置到Url上
		if (this.m_HttpModel.getParameter().size() > 0) {
			// Parameters are URL-encoded in m_ParameterEncoded; getParamsList returned a non-null
			// list here because the map size was checked just above.
			String _FormatParameter = URLEncodedUtils.format(_ParameterList,
					this.m_ParameterEncoded);
			if (this.m_Url.indexOf("?") < 0) {
				m_Url = this.m_Url + "?" + _FormatParameter;
			} else {
				m_Url = this.m_Url.substring(0, this.m_Url.indexOf("?") + 1)
						+ _FormatParameter;
			}
		}
		// 设置httpGet对象
		HttpGet _HttpGet = new HttpGet(this.m_Url);
		// Gzip is requested here, and the body is unwrapped below only when the response's
		// Content-Encoding header contains "gzip".
		_HttpGet.addHeader("Accept-Encoding", "gzip");

		// 如果自定义的头不为空时设置到httpGet中
		Iterator<String> itr = this.m_HttpHead.keySet().iterator();
		while (itr.hasNext()) {
			String _Name = itr.next();
			String value = this.m_HttpHead.get(_Name);
			_HttpGet.addHeader(_Name, value);
		}

		String _Content = "";
		try {
			this.m_HttpResponse = BookHttpGet.HttpClient.execute(_HttpGet);
			InputStream is = this.m_HttpResponse.getEntity().getContent();
			if (this.m_HttpResponse.getEntity().getContentEncoding() != null
					&& this.m_HttpResponse.getEntity().getContentEncoding().getValue().contains("gzip")) {
				is = new GZIPInputStream(is);
			}
			// EncodeConvert wraps read and charset errors in RuntimeException, which the generic
			// catch below turns into HttpUtilException.
			_Content = EncodeConvert(is, m_ContentEncoded);
			// The count is the length of the decoded text re-encoded in the platform default
			// charset, not the raw number of bytes received; 1 marks the received direction.
			TrafficStatistics(_Content.getBytes().length, 1);
			// 释放连接供下一次使用
			this.m_HttpResponse.getEntity().consumeContent();
		} catch (ClientProtocolException e) {
			ThrowException(e);
		} catch (IOException e) {
			ThrowException(e);
		} catch (Exception e) {
			ThrowException(e);
		}

		return _Content;
	}

	/**
	 * 抛出自定义异常
	 * 
	 * @param p_Exception
	 * @throws HttpUtilException
	 */
	private void ThrowException(Exception p_Exception) throws HttpUtilException {
		// The new exception carries the full stack trace text of the cause as its message rather
		// than the cause object.
		String ExceptionMsg = HttpUtilException.GetStackTrace(p_Exception);
		throw new HttpUtilException(ExceptionMsg);
	}

	/**
	 * 使用Post请求并返回请求结果 <br>
	 * Post在存在UTF-8中文字符Url时，请使用java.net.URLEncoder.encode((中文,"utf-8")<br>
	 * 转换编码
	 * 
	 * @return
	 * @throws HttpUtilException 
	 * @throws UnsupportedEncodingException 
	 */
	public String ExecutePost() throws HttpUtilException, UnsupportedEncodingException {
		// 把定义的参数列表转换成泛型格式
		List<NameValuePair> _ParameterList = getParamsList(this.m_HttpModel
				.getParameter());
		// Unlike ExecuteGet, the URL is not checked for emptiness and no gzip header or decoding
		// is applied.
		HttpPost _HttpPost = new HttpPost(this.m_Url);
		if (_ParameterList != null && _ParameterList.size() > 0) {
			// The form entity uses the same charset as the URL parameters of a GET.
			_HttpPost.setEntity(new UrlEncodedFormEntity(_ParameterList,
					this.m_ParameterEncoded));
		}

		// 如果自定义的头不为空时设置到httpPost中
		Iterator<String> itr = this.m_HttpHead.keySet().iterator();
		while (itr.hasNext()) {
			String _Name = itr.next();
			String value = this.m_HttpHead.get(_Name);
			_HttpPost.addHeader(_Name, value);
		}

		// 如果不为空时设置参数
		if (this.m_EntityParameter != null && !this.m_EntityParameter.equals("")) {
			// A non-empty entity parameter replaces any form entity set above, so form parameters
			// and a raw body are never sent together.
			StringEntity _StringEntity = new StringEntity(
                    this.m_EntityParameter, this.m_ParameterEncoded);
            // The content type is set only when the model gives a non-empty one; otherwise
            // StringEntity keeps its own default.
            if (this.m_ContentType != null && !this.m_ContentType.equals("")) {
                _StringEntity.setContentType(this.m_ContentType);
            }
			_HttpPost.setEntity(_StringEntity);
		}
		String _Content = "";
		try {
			this.m_HttpResponse = BookHttpGet.HttpClient.execute(_HttpPost);
			InputStream is = this.m_HttpResponse.getEntity().getContent();
			_Content = this.EncodeConvert(is, this.m_ContentEncoded);
			TrafficStatistics(_Content.getBytes().length, 1);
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
	 * 将流转换成字符串
	 * 
	 * @param p_Input
	 * @return
	 */
	private String EncodeConvert(InputStream p_Input, String p_Encoded) {
		ByteArrayOutputStream _SwapStream = new ByteArrayOutputStream();
		byte[] _Buff = new byte[1024]; // buff用于存放循环读取的临时数据
		String _Content = "";
		// 读取输入流到输出流
		try {
			// Reads 1024-byte chunks until read returns -1 at end of stream (or 0), collecting
			// everything in memory before decoding.
			while (true) {
				int _RC = p_Input.read(_Buff, 0, 1024);
				if (_RC <= 0)
					break;
				_SwapStream.write(_Buff, 0, _RC);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		byte[] _Byte = _SwapStream.toByteArray();
		// 按指定编码把数据转换成字符串
		try {
			// Decoding the whole byte array at once keeps multi-byte characters split across chunk
			// boundaries intact.
			_Content = new String(_Byte, p_Encoded);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return _Content;
	}

	/**
	 * 验证参数是否为空
	 * 
	 * @param _Data
	 * @throws HttpUtilException
	 */
	private void CheckDataIsNull(String _Data) throws HttpUtilException {
		// Rejects null as well as strings made only of whitespace, such as "  ".
		if (_Data == null || _Data.trim().length() <= 0) {
			throw new HttpUtilException("数据不能为空！");
		}
	}

	/**
	 * 把HashMap<String,String>类型转换成List<NameValuePair>
	 * 
	 * @param p_ParamsMap
	 * @return
	 */
	private static List<NameValuePair> getParamsList(
			HashMap<String, String> p_ParamsMap) {
		// Returns null instead of an empty list for a null or empty map, so callers must check
		// before using the result.
		List<NameValuePair> _Params = null;
		if (p_ParamsMap != null && p_ParamsMap.size() != 0) {
			_Params = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> map : p_ParamsMap.entrySet()) {
				_Params.add(new BasicNameValuePair(map.getKey(), map.getValue()));
			}
		}
		return _Params;
	}

	/**
	 * Returns the parameters of the shared client, so changes through this object affect every
	 * instance.
	 */
	public HttpParams GetHttpClientParams() {
		return BookHttpGet.HttpClient.getParams();
	}

	/**
	 * 流量统计，当前为空实现
	 * 
	 * @param p_Length
	 *            发送或接收的字符串长度
	 * @param p_Direction
	 *            0=发送 1=接受
	 */
	private void TrafficStatistics(float p_Length, int p_Direction) {
	}

	/**
	 * Needs the Context passed to the two-argument constructor to reach the connectivity service.
	 */
	private NetTrafficStatisticsModel.NetType GetNetType() {
		ConnectivityManager _CM = (ConnectivityManager) this.m_Content
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo Info = _CM.getActiveNetworkInfo();
		NetTrafficStatisticsModel.NetType _NetType = null;
		if (Info != null && Info.isConnectedOrConnecting()) {
			int netType = Info.getType();
			// Wi-Fi maps to Wifi and mobile data to ThreeGeneration; any other connected type
			// leaves the result null.
			if (netType == ConnectivityManager.TYPE_WIFI) {
				_NetType = NetTrafficStatisticsModel.NetType.Wifi;
			} else if (netType == ConnectivityManager.TYPE_MOBILE) {
				_NetType = NetTrafficStatisticsModel.NetType.ThreeGeneration;
			}
		} else {
			// With no active or connecting network the result is ThreeGeneration rather than null.
			_NetType = NetTrafficStatisticsModel.NetType.ThreeGeneration;
		}
		return _NetType;
	}

}
