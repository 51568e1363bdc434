/*
 * Sends HTTP GET and POST requests described by an HttpUtilModel and returns the response body as
 * a string decoded in the model's charset. The constructor copies the URL, charsets, content type,
 * headers and entity text from the model. On first use it also builds one pooled
 * DefaultHttpClient, stored in BookHttpGet.HttpClient and shared by every instance. ExecuteGet and
 * ExecutePost build a request, run it on that client, read the body through EncodeConvert and pass
 * the decoded size to TrafficStatistics. Failures during execution surface as an HttpUtilException
 * carrying the stack trace text.
 */
package com.dallazo.http;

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
	private String m_Url;
	private HttpResponse m_HttpResponse;
	private String m_ContentEncoded;
	private String m_ContentType;
	private String m_ParameterEncoded;
	private HashMap<String, String> m_HttpHead;
	private String m_EntityParameter;
	/**
	 * Static, so both timeouts are shared by all instances. They are taken from the first model
	 * constructed while either is still zero, and they matter only when the shared client is
	 * built.
	 */
	private static int m_TimeoutConnection;
	private static int m_TimeoutSocket;
	
	/**
	 * Optional; with the single-argument constructor it is null and traffic statistics are
	 * skipped.
	 */
	private Context m_Content;
	
	public HttpUtil2(HttpUtilModel p_HttpModel)
	{
		this(p_HttpModel, null);		
	}
	
	public HttpUtil2(HttpUtilModel p_HttpModel, Context p_Context)
	{
		m_HttpModel           = p_HttpModel;
		m_Url                 = m_HttpModel.getUrl();
		m_ParameterEncoded    = p_HttpModel.getParameterEncoded();
		m_ContentType         = p_HttpModel.getContentType();
		m_ContentEncoded      = p_HttpModel.getContentEncoded();
		m_Content             = p_Context;
		m_HttpHead            = p_HttpModel.getHttpHead();
		m_EntityParameter     = p_HttpModel.getEntityParameter();
		
		if(m_TimeoutConnection == 0 || m_TimeoutSocket ==0)
		{
			m_TimeoutConnection = p_HttpModel.getTimeoutConnection();
			m_TimeoutSocket = p_HttpModel.getTimeoutSocket();
		}
		
		// The client is built only once, so models passed to later constructors cannot change its
		// timeouts or pool limits.
		if(BookHttpGet.HttpClient == null)
		{
		    /** httpParams是针对整个连接池而言的参数 **/
		    BasicHttpParams _HttpParameters = new BasicHttpParams();
		    /** 设置超时时间。以毫秒计算 **/
		    HttpConnectionParams.setConnectionTimeout(_HttpParameters, m_TimeoutConnection);
		    HttpConnectionParams.setSoTimeout(_HttpParameters, m_TimeoutSocket);
		    /** 设置最大连接数**/
		    ConnManagerParams.setMaxTotalConnections(_HttpParameters,  100);
		    HttpProtocolParams.setVersion(_HttpParameters, HttpVersion.HTTP_1_1);
	    	// The pool allows at most 100 connections in total and 28 to any single host route.
	    	ConnManagerParams.setMaxConnectionsPerRoute(_HttpParameters, new  ConnPerRouteBean(28));
		    /** 初始化ClientConnectionManager **/
		    SchemeRegistry schemeRegistry = new SchemeRegistry();
		    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));		    
		    /** 添加对HTTPS的支持**/
		    HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;	
		    SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
		    socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
		    schemeRegistry.register(new Scheme("https", socketFactory, 443));
		    ClientConnectionManager cm = new  ThreadSafeClientConnManager(_HttpParameters, schemeRegistry);
		    /** 在后续的请求中就可以使用HttpClient对象的execute方法发送请求，该方法是一个block方法。 **/
		    BookHttpGet.HttpClient = new DefaultHttpClient(cm, _HttpParameters);
		}
	}
	
	public String ExecuteGet() throws HttpUtilException
	{		
		CheckDataIsNull(m_Url);
		
		// getParamsList yields null for an empty map, so the list is used only after the size
		// check below.
		List<NameValuePair> _ParameterList = getParamsList(m_HttpModel.getParameter());
        if(m_HttpModel.getParameter().size() > 0)
		{				              
			String _FormatParameter = URLEncodedUtils.format(_ParameterList, m_ParameterEncoded);			
			m_Url = (m_Url.indexOf("?") < 0) ? (m_Url += ("?" + _FormatParameter)) : (m_Url.substring(0, m_Url.indexOf("?") + 1) + _FormatParameter);		              
		}
        HttpGet _HttpGet = new HttpGet(m_Url);
        // Requests gzip, but the response is unwrapped below only when its Content-Encoding names
        // gzip, so an uncompressed reply is read directly.
        _HttpGet.addHeader("Accept-Encoding","gzip");
        // Model headers go through addHeader after Accept-Encoding, so a model header with that
        // name is sent alongside it rather than replacing it.
        Iterator<String> itr = m_HttpHead.keySet().iterator();
        while(itr.hasNext())
        {
        	String _Name = itr.next();
        	String value = m_HttpHead.get(_Name);
        	_HttpGet.addHeader(_Name, value);
        }
        String _Content = "";
        try {	        	       	
	        m_HttpResponse = BookHttpGet.HttpClient.execute(_HttpGet);
	        InputStream is = m_HttpResponse.getEntity().getContent();
	        if (m_HttpResponse.getEntity().getContentEncoding() != null && m_HttpResponse.getEntity().getContentEncoding().getValue().contains("gzip") )
	        {
	  	      is = new GZIPInputStream(is);  
	  	    }
	        _Content = EncodeConvert(is, m_ContentEncoded); 	       
            // Counts the bytes of the decoded string in the platform default charset, not the
            // bytes received on the wire; direction 1 is passed.
            TrafficStatistics((float)_Content.getBytes().length, 1);    
	        // Finishes the entity so that its connection can return to the shared pool.
	        m_HttpResponse.getEntity().consumeContent(); 
		} 
        catch (ClientProtocolException e)
        {
			ThrowException(e);
		} catch (IOException e) {
			ThrowException(e);
		} catch (Exception e) {			
			ThrowException(e);
		}	        	        
		// Reached only on success, since ThrowException always throws.
		return _Content;
	}
	
	/**
	 * Wraps any exception in an HttpUtilException whose message is the full stack trace text; it
	 * never returns normally.
	 */
	private void ThrowException(Exception p_Exception) throws HttpUtilException
	{		
		String ExceptionMsg = HttpUtilException.GetStackTrace(p_Exception);
		throw new HttpUtilException(ExceptionMsg);
	}
		
	/**
	 * Both entities are built before the try block, so an unsupported parameter charset escapes as
	 * UnsupportedEncodingException instead of HttpUtilException.
	 */
	public String ExecutePost() throws HttpUtilException, UnsupportedEncodingException
	{		
		List<NameValuePair> _ParameterList = getParamsList(m_HttpModel.getParameter());
        HttpPost _HttpPost = new HttpPost(m_Url);    
        if(_ParameterList != null && _ParameterList.size() > 0)
	    {
	    	UrlEncodedFormEntity p_StringEntity = new UrlEncodedFormEntity(_ParameterList,  m_ParameterEncoded);
	    	_HttpPost.setEntity(p_StringEntity);
	    }
        Iterator<String> itr = m_HttpHead.keySet().iterator();
        while(itr.hasNext())
        {
        	String _Name = itr.next();
        	String value = m_HttpHead.get(_Name);
        	_HttpPost.addHeader(_Name, value);
        }        
        // A non-empty entity parameter replaces any form entity set above, because setEntity keeps
        // only the last one. The content type is applied only when the model supplies one.
        if(m_EntityParameter != null && !m_EntityParameter.equals(""))
        {
	        StringEntity _StringEntity = new StringEntity(m_EntityParameter, m_ParameterEncoded);
	        if(m_ContentType != null && !m_ContentType.equals(""))
	    	    _StringEntity.setContentType(m_ContentType);
	        _HttpPost.setEntity(_StringEntity);
        }
        String _Content = "";
        try {	        			
	        // Unlike ExecuteGet, no Accept-Encoding header is added here and the body is decoded
	        // without unzipping.
	        m_HttpResponse = BookHttpGet.HttpClient.execute(_HttpPost);	            
	        InputStream is = m_HttpResponse.getEntity().getContent();	        	       
	        _Content = EncodeConvert(is, m_ContentEncoded);
	        TrafficStatistics((float)_Content.getBytes().length, 1);
		} catch (ClientProtocolException e){			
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
	 * Reads until read returns 0 or less. A read error or an unsupported
	 * charset is rethrown as an unchecked exception.
	 */
	private String EncodeConvert(InputStream p_Input, String p_Encoded)
    {
    	// The whole body is buffered before decoding, so a multi-byte character split across two
    	// 1024-byte reads still decodes correctly.
    	ByteArrayOutputStream _SwapStream = new ByteArrayOutputStream();
    	byte[] _Buff = new byte[1024];
    	int _RC = 0;
    	String _Content = "";
		try {
			while ((_RC = p_Input.read(_Buff, 0, _Buff.length)) > 0)
			{
				_SwapStream.write(_Buff, 0, _RC);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}			
    	byte[] _Byte = _SwapStream.toByteArray();
		try {
			_Content = new String(_Byte, p_Encoded);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
    	return _Content;
    }
	
	private void CheckDataIsNull(String _Data) throws HttpUtilException
	{
		// Rejects null, empty and whitespace-only values; for example "  " trims to length 0.
		if(_Data == null || _Data.trim().length() <= 0)
		{
			throw new HttpUtilException("数据不能为空！");			
		}
	}
	
	/**
	 * Returns null rather than an empty list for a null or empty map. Pair order follows HashMap
	 * iteration, not insertion order.
	 */
	private static List<NameValuePair> getParamsList(HashMap<String, String> p_ParamsMap)
    {
		List<NameValuePair> Params = null;
		if(p_ParamsMap == null || p_ParamsMap.size() == 0)		
			return Params;
		
		Params = new ArrayList<NameValuePair>();		
		Iterator<Map.Entry<String, String>> g = p_ParamsMap.entrySet().iterator();
		while(g.hasNext())
		{
			Map.Entry<String, String> oe = g.next();
			Params.add(new BasicNameValuePair(oe.getKey(), oe.getValue()));
		}
		return Params;
    }
	
	/**
	 * Exposes the parameters of the client that all instances share.
	 */
	public HttpParams GetHttpClientParams()
	{
		return BookHttpGet.HttpClient.getParams();
	}
	
	/**
	 * Builds a traffic record from the size, the network type, a fixed source label and the
	 * direction. It returns early without a Context, because GetNetType needs one.
	 */
	private void TrafficStatistics(float p_Length, int p_Direction)
    {
    	if(m_Content == null)
    		return;
    	NetTrafficStatisticsModel _Info = new NetTrafficStatisticsModel();
    	_Info.setTraffic(p_Length);
    	_Info.setNetType(GetNetType());
    	_Info.setSource("NetTrafficStatistics");
    	_Info.setDirection(p_Direction);
    }
    
    /**
     * No active or connected network maps to ThreeGeneration, as does mobile, and Wifi maps to
     * Wifi. Any other connected type, such as Ethernet, yields null.
     */
    private NetTrafficStatisticsModel.NetType GetNetType()
    {
    	ConnectivityManager _CM = (ConnectivityManager) m_Content.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo Info = _CM.getActiveNetworkInfo();
		NetTrafficStatisticsModel.NetType _NetType = null;
    	if(Info == null || !Info.isConnectedOrConnecting())
    	{
    		_NetType = NetTrafficStatisticsModel.NetType.ThreeGeneration;
    		return _NetType;
    	}    		
    	int netType = Info.getType();		
		if(netType == ConnectivityManager.TYPE_WIFI)
			_NetType = NetTrafficStatisticsModel.NetType.Wifi;
		else if(netType == ConnectivityManager.TYPE_MOBILE)
			_NetType = NetTrafficStatisticsModel.NetType.ThreeGeneration;
		return _NetType;
    }
}
