/*
 * Sends HTTP GET and POST requests described by an HttpUtilModel and returns the response body as
 * a string decoded with the model's content charset. The constructor copies the URL, charsets,
 * headers, parameters and body text from the model. On first use it also builds one
 * DefaultHttpClient in the static BookHttpGet.HttpClient, which every instance then shares.
 * ExecuteGet and ExecutePost each build a request from the copied fields, run it on that shared
 * client, read the body through EncodeConvert and pass its byte count to TrafficStatistics. Any
 * failure during execution is rethrown as HttpUtilException carrying the stack trace text.
 */
package com.belradex.joke;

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

/**
 * 用来通信的类
 */
public class HttpUtil2 {

    /**
     * Holds the response of the most recent ExecuteGet or ExecutePost call on this instance; each
     * call overwrites it.
     */
    private HttpResponse m_HttpResponse;

    private HttpUtilModel m_HttpModel;
    private String m_Url;
    private String m_ParameterEncoded;
    // 设置PostData 数据源类型
    private String m_ContentType;
    private String m_ContentEncoded;

    private HashMap<String, String> m_HttpHead;
    private String m_EntityParameter;
    /**
     * Static, so shared by every instance: the first model whose timeouts are both non-zero fixes
     * them, and later models are ignored once both are set.
     */
    private static int m_TimeoutConnection = 0;
    private static int m_TimeoutSocket = 0;

    /**
     * 实例化
     *
     * @param p_HttpModel
     *            httpModel 数据模型
     */
    public HttpUtil2(HttpUtilModel p_HttpModel) {
        this(p_HttpModel, null);
    }

    /**
     * 实例化
     *
     * @param p_HttpModel
     *            httpModel 数据模型
     * @param p_Context
     *            上下文件对象
     */
    public HttpUtil2(HttpUtilModel p_HttpModel, Context p_Context) {
        m_HttpModel = p_HttpModel;
        m_Url = m_HttpModel.getUrl();
        m_ParameterEncoded = p_HttpModel.getParameterEncoded();
        m_ContentType = p_HttpModel.getContentType();
        m_ContentEncoded = p_HttpModel.getContentEncoded();
        m_Content = p_Context;

        m_HttpHead = p_HttpModel.getHttpHead();
        m_EntityParameter = p_HttpModel.getEntityParameter();
        // Both values are replaced whenever either is still zero, so a model with one zero timeout
        // leaves this check open for the next constructor call.
        if (0 == m_TimeoutConnection || 0 == m_TimeoutSocket) {
            m_TimeoutConnection = p_HttpModel.getTimeoutConnection();
            m_TimeoutSocket = p_HttpModel.getTimeoutSocket();
        }
        // The client is built only while the shared field is null, so timeouts and pool limits
        // from later instances never reach it.
        if (null == BookHttpGet.HttpClient) {
            HttpParams _HttpParameters = new BasicHttpParams();

            HttpConnectionParams.setConnectionTimeout(_HttpParameters,
                    m_TimeoutConnection);
            HttpConnectionParams.setSoTimeout(_HttpParameters, m_TimeoutSocket);
            // Pool limits: at most 100 open connections overall and 28 to any single route.
            ConnManagerParams.setMaxTotalConnections(_HttpParameters, 100);
            HttpProtocolParams.setVersion(_HttpParameters,
                    HttpVersion.HTTP_1_1);
            ConnManagerParams.setMaxConnectionsPerRoute(_HttpParameters,
                    new ConnPerRouteBean(28));
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            // Plain sockets on port 80 for http, and the library's SSL factory on port 443 for
            // https with browser-compatible hostname matching.
            schemeRegistry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
            schemeRegistry.register(new Scheme("https", sf, 443));
            ClientConnectionManager cm = new ThreadSafeClientConnManager(
                    _HttpParameters, schemeRegistry);
            BookHttpGet.HttpClient = new DefaultHttpClient(cm, _HttpParameters);

        }

    }

    /**
     * Http Get
     *
     * @return 返回Http的get 请求
     * @throws HttpUtilException
     */
    public String ExecuteGet() throws HttpUtilException {
        // Rejects a null or whitespace-only URL before any work by throwing HttpUtilException.
        CheckDataIsNull(m_Url);

        List<NameValuePair> _ParameterList = getParamsList(m_HttpModel
                .getParameter());

        if (m_HttpModel.getParameter().size() > 0) {
            String _FormatParameter = URLEncodedUtils.format(_ParameterList,
                    m_ParameterEncoded);
            m_Url = m_Url.indexOf("?") < 0 ? (m_Url + "?" + _FormatParameter)
                    : (m_Url.substring(0, m_Url.indexOf("?") + 1) + _FormatParameter);
        }

        HttpGet _HttpGet = new HttpGet(m_Url);
        // Requests gzip; the model's custom headers are added after this one.
        _HttpGet.addHeader("Accept-Encoding", "gzip");
        Iterator<String> itr = m_HttpHead.keySet().iterator();
        while (itr.hasNext()) {
            String _Name = itr.next();
            String value = m_HttpHead.get(_Name);
            _HttpGet.addHeader(_Name, value);
        }

        String _Content = "";
        try {
            m_HttpResponse = BookHttpGet.HttpClient.execute(_HttpGet);
            InputStream is = m_HttpResponse.getEntity().getContent();
            // Decompresses only when the response declares a Content-Encoding whose value contains
            // "gzip"; otherwise the raw stream is read.
            if (null != m_HttpResponse.getEntity().getContentEncoding()) {
                if (m_HttpResponse.getEntity().getContentEncoding().getValue()
                        .contains("gzip")) {
                    is = new GZIPInputStream(is);
                }
            }

            _Content = EncodeConvert(is, m_ContentEncoded);
            // Counts the byte length of the decoded string in the platform default charset, not
            // the bytes received on the wire, with direction 1.
            TrafficStatistics(_Content.getBytes().length, 1);

            // Releases the entity so the pooled connection can be reused by the shared client.
            m_HttpResponse.getEntity().consumeContent();

        } catch (ClientProtocolException e) {
            // ThrowException always throws, so the return below is reached only after a successful
            // read; a RuntimeException from EncodeConvert lands in the last catch.
            ThrowException(e);
        } catch (IOException e) {
            ThrowException(e);
        } catch (Exception e) {
            ThrowException(e);
        }
        return _Content;
    }

    /**
     * Wraps any exception as an HttpUtilException whose message is the formatted stack trace of
     * the original.
     */
    private void ThrowException(Exception p_Exception)
            throws HttpUtilException {
        String ExceptionMsg = HttpUtilException.GetStackTrace(p_Exception);
        throw new HttpUtilException(ExceptionMsg);
    }

    /**
     * HttpPost
     *
     * @return 返回Http的Post 请求
     * @throws HttpUtilException
     *             ,UnsupportedEncodingException
     */
    public String ExecutePost() throws HttpUtilException,
            UnsupportedEncodingException {

        List<NameValuePair> _ParameterList = getParamsList(m_HttpModel
                .getParameter());

        HttpPost _HttpPost = new HttpPost(m_Url);

        // getParamsList returns null for a null or empty map, hence the null check; the form body
        // is encoded with m_ParameterEncoded.
        if (_ParameterList != null && _ParameterList.size() > 0) {
            _HttpPost.setEntity(new UrlEncodedFormEntity(_ParameterList,
                    m_ParameterEncoded));
        }
        Iterator<String> itr = m_HttpHead.keySet().iterator();
        while (itr.hasNext()) {
            String _Name = itr.next();
            String value = m_HttpHead.get(_Name);
            _HttpPost.addHeader(_Name, value);
        }
        // A non-empty entity string replaces any form body set above, since setEntity keeps only
        // the last entity; its content type is set only when m_ContentType is non-empty.
        if (m_EntityParameter != null && !m_EntityParameter.equals("")) {
            StringEntity _StringEntity = new StringEntity(m_EntityParameter,
                    m_ParameterEncoded);
            if (m_ContentType != null && !m_ContentType.equals("")) {
                _StringEntity.setContentType(m_ContentType);
            }
            _HttpPost.setEntity(_StringEntity);
        }
        String _Content = "";
        try {
            m_HttpResponse = BookHttpGet.HttpClient.execute(_HttpPost);
            // Unlike ExecuteGet, no Accept-Encoding header is sent and the stream is decoded
            // without decompression.
            InputStream is = m_HttpResponse.getEntity().getContent();
            _Content = EncodeConvert(is, m_ContentEncoded);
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
     * Reads until read() returns zero or less. A read error or an unsupported charset
     * name is rethrown as an unchecked exception.
     */
    private String EncodeConvert(InputStream p_Input, String p_Encoded) {

        // Copies the whole stream into memory in 1024-byte chunks, then decodes it once with
        // p_Encoded, so a multi-byte character split across two chunks is still decoded correctly.
        ByteArrayOutputStream _SwapStream = new ByteArrayOutputStream();
        byte[] _Buff = new byte[1024];
        int _RC = 0;
        String _Content = "";
        try {
            while ((_RC = p_Input.read(_Buff, 0, _Buff.length)) > 0) {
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

    private void CheckDataIsNull(String _Data) throws HttpUtilException {
        // Whitespace-only text counts as empty, e.g. "  " is rejected just like null.
        if (_Data == null || (_Data.trim()).length() <= 0) {
            throw new HttpUtilException("数据不能为空！");
        }

    }

    /**
     * 把 请求的参数 转为 httpPost以 键值对 集合
     *
     * @param p_ParamsMap
     * @return
     */
    private static List<NameValuePair> getParamsList(
            HashMap<String, String> p_ParamsMap) {
        // Returns null, not an empty list, for a null or empty map; each entry becomes one
        // name/value pair in the map's iteration order.
        List<NameValuePair> params = null;
        if (null != p_ParamsMap && 0 != p_ParamsMap.size()) {
            params = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> map : p_ParamsMap.entrySet()) {
                params.add(new BasicNameValuePair(map.getKey(), map.getValue()));
            }
        }

        return params;
    }

    /**
     * Exposes the shared client's parameters, so changes made through them affect every instance.
     */
    public HttpParams GetHttpClientParams() {
        return BookHttpGet.HttpClient.getParams();
    }

    /**
     * 流量统计
     *
     * @param p_Length
     *            流量
     * @param p_Direction
     *            流动产生的方向
     */
    private void TrafficStatistics(float p_Length, int p_Direction) {
    }

    /**
     * Maps the active network to a traffic type: Wi-Fi gives Wifi, mobile gives ThreeGeneration,
     * any other connected type gives null, and no active or connecting network gives
     * ThreeGeneration.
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

    /**
     * Context used by GetNetType; only the two-argument constructor sets it, so it is null after
     * the one-argument constructor.
     */
    private Context m_Content;
}
