/*
 * Mutable settings for one HttpUtil request: URL, parameters, headers, charsets, optional raw
 * bodies and timeouts. The constructor sets both charsets to UTF-8, and the timeouts default to
 * 40000 and 90000 ms. HttpUtil copies most fields when it is constructed, so later setter calls on
 * those fields don't reach an existing HttpUtil. It reads the parameter map and string entry on
 * each execute call, though, so changes to those do apply.
 */
package i88.utility.http;

import java.util.HashMap;

public class HttpUtilModel {
	/**
	 * Charset names handed to Java and the Apache encoders; any custom value must be a name Java
	 * recognises or decoding throws.
	 */
	public static final String UTF_8 = "UTF-8";
	public static final String UTF_16 = "UTF-16";
	public static final String GB2312 = "GB2312";
	public static final String US_ASCII = "US-ASCII";
	public static final String ISO_8859_1 = "ISO-8859-1";
	public static final String ASCII = "ASCII";

	private String m_Url;
	private HttpMethod m_HttpMethod;
	/**
	 * Both maps start empty rather than null; ExecuteGet checks the parameter map's size and both
	 * execute methods iterate the header map, so setting either to null makes them throw
	 * NullPointerException.
	 */
	private HashMap<String, String> m_Parameter = new HashMap<java.lang.String, java.lang.String>();
	private HashMap<String, String> m_HttpHead = new HashMap<String, String>();
	private String m_ParameterEncoded, m_ContentEncoded, m_ContentType;
	/**
	 * The only body that can carry its own content type; when non-empty it replaces both form
	 * parameters and the string entry on POST.
	 */
	private String m_EntityParameter;
	/**
	 * Milliseconds; HttpUtil stores these in shared static fields, so only the first model usually
	 * takes effect.
	 */
	private int m_TimeoutConnection = 40000;
	private int m_TimeoutSocket = 90000;
	/**
	 * Raw POST body encoded with the parameter charset; it replaces form parameters but not a
	 * non-empty entity parameter.
	 */
	private String mStringEntry;
	
	public HttpUtilModel(String p_Url) {
		this.setUrl(p_Url);
		m_ParameterEncoded = UTF_8;
		m_ContentEncoded = UTF_8;
	}

	public String getUrl() {
		return m_Url;
	}

	public void setUrl(String p_Url) {
		m_Url = p_Url;
	}

	public HttpMethod getHttpMethod() {
		return m_HttpMethod;
	}

	public void setHttpMethod(HttpMethod p_HttpMethod) {
		m_HttpMethod = p_HttpMethod;
	}

	public HashMap<String, String> getParameter() {
		return m_Parameter;
	}

	public void setParameter(HashMap<String, String> p_Parameter) {
		m_Parameter = p_Parameter;
	}

	public String getParameterEncoded() {
		return m_ParameterEncoded;
	}

	public void setParameterEncoded(String p_ParameterEncoded) {
		m_ParameterEncoded = p_ParameterEncoded;
	}

	public String getContentType() {
		return m_ContentType;
	}

	public void setContentType(String p_ContentType) {
		m_ContentType = p_ContentType;
	}

	public String getContentEncoded() {
		return m_ContentEncoded;
	}

	public void setContentEncoded(String p_ContentEncoded) {
		m_ContentEncoded = p_ContentEncoded;
	}

	public HashMap<String, String> getHttpHead() {
		return m_HttpHead;
	}

	public void setHttpHead(HashMap<String, String> p_HttpHead) {
		m_HttpHead = p_HttpHead;
	}

	public String getEntityParameter() {
		return m_EntityParameter;
	}

	public void setEntityParameter(String p_EntityParameter) {
		m_EntityParameter = p_EntityParameter;
	}

	public int getTimeoutConnection() {
		return m_TimeoutConnection;
	}

	public void setTimeoutConnection(int p_TimeoutConnection) {
		m_TimeoutConnection = p_TimeoutConnection;
	}

	public int getTimeoutSocket() {
		return m_TimeoutSocket;
	}

	public void setTimeoutSocket(int p_TimeoutSocket) {
		m_TimeoutSocket = p_TimeoutSocket;
	}

	public String getStringEntry() {
		return mStringEntry;
	}

	public void setStringEntry(String mStringEntry) {
		this.mStringEntry = mStringEntry;
	}

	public enum HttpMethod {
		Get, Post
	}

}
