/*
 * Builds HTTP requests to the audiobook service's REST endpoints and returns each raw response
 * body as a String for callers to parse. Every method follows the same path: start from a fixed
 * endpoint URL, append the shared query prefix from appendBaseParam, add the method's own
 * parameters, then hand the URL to requestHttpGet, or a JSON body to requestHttpPost. Both request
 * helpers check the shared NetworkManager state first. When the device is offline and the instance
 * is not marked as background, they open the network-error screen and return an empty string
 * instead of sending anything. Login state held in GlobalDataManager decides whether a token is
 * sent and, for favorites and subscriptions, which endpoint variant is used.
 */
package com.dallazo.business;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dallazo.activity.ActivityNetworkException;
import com.dallazo.app.MyApp;
import com.dallazo.http.HttpUtil2;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.manager.NetworkManager;
import com.dallazo.model.SubscriberInfo;
import com.dallazo.util.DeviceInfoManager;
import com.dallazo.util.LogUtil;
import com.dallazo.util.PreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import i88.utility.http.HttpUtilException;
import i88.utility.http.HttpUtilModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IBook by turning each call into one blocking HTTP request, so callers should keep
 * these methods off the UI thread. The class keeps no response state between calls, and every
 * method builds a new URL from scratch.
 */
public class BookImp implements IBook {

	/**
	 * Query key for the application identifier; appendBaseParam always pairs it with the literal
	 * audibleBook, and addComments writes the same pair into its JSON body.
	 */
	private static final String APP_KEY  = "appKey";
	/**
	 * Query key under which appendBaseParam sends the logged-in subscriber's token.
	 */
	private static final String TOKEN = "token";
	/**
	 * Used for DeviceInfoManager lookups, analytics events and getMyApp. The network check and
	 * package lookups use the global MyApp.mInstance instead.
	 */
	private Context mContext;
	/**
	 * When true, the request helpers skip the offline check, so no error screen is shown and the
	 * request is sent even while the network state is NULL.
	 */
	private boolean isBackgroundRequest = false;
	
	/**
	 * Foreground instance: an offline network state makes every request open the network-error
	 * screen and return an empty string.
	 */
	public BookImp(Context context) {
		super();
		this.mContext = context;
	}
	
	/**
	 * Pass true for work that runs without a visible screen, so that an offline state does not pop
	 * up the error activity.
	 */
	public BookImp(Context context, boolean isBackgroundRequest) {
		super();
		this.mContext = context;
		this.isBackgroundRequest = isBackgroundRequest;
	}
	
	
	/**
	 * method
	 * getChannels
	 * @docType
	 * get list of channels of audiobooks
	 * 
	 * @param channelId
	 * @param alias
	 * 
	 * @see IBook#getChannels(long, String)
	 */
	@Override
	public String getChannels(long channelId, String alias) throws HttpUtilException{	
    	// Each endpoint string carries no query of its own, which is why appendBaseParam can open
    	// the query with a question mark.
    	StringBuilder ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/audioBooks/getChannels");
    	// Must come straight after the endpoint, because the base parameters begin with '?' and
    	// every later parameter begins with '&'.
    	ms.append(appendBaseParam());
    	
    	ms.append("&channelId=");
    	ms.append(channelId);
    	
    	// alias is optional: when it is null, the alias key is left out entirely rather than sent
    	// empty.
    	if (alias != null) {
    		ms.append("&alias=");
			try {
				// Encoding turns a space into '+' and escapes characters such as '&' or '=' that
				// would otherwise split the query.
				ms.append(URLEncoder.encode(alias, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// Falls back to the raw alias. Every Java runtime must support UTF-8, so this
				// branch is not expected to run.
				ms.append(alias);
				e.printStackTrace();
			}
		}
    	
    	return requestHttpGet(ms.toString());
	}
	
	/**
	 * method
	 * getBooks
	 * 
	 * @docType
	 * byPage get the list of audiobooks by pagination
	 * 
	 * @param channelId channelId
	 * @param pageSize pageSize
	 * @param pageIndex pageIndex
	 * @see IBook#getBooksByPage(long, int, int)
	 */
	@Override
	public String getBooksByPage(long channelId, int pageSize, int pageIndex) throws HttpUtilException{
		// pageIndex and pageSize are passed through unchecked; any range or base for pageIndex is
		// decided by the server.
		StringBuilder ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/audioBooks/getBooksByPage");
    	ms.append(appendBaseParam());
    	
    	ms.append("&channelId=");
    	ms.append(channelId);
    	
    	ms.append("&pageSize=");
    	ms.append(pageSize);
    	
    	ms.append("&pageIndex=");
    	ms.append(pageIndex);
    	
    	return requestHttpGet(ms.toString());
	}
	
	/**
	 * method
	 * getBook
	 * 
	 * @param bookId 
	 * @see IBook#getBook(long)
	 */
	@Override
	public String getBook(long bookId) throws HttpUtilException {
		// The bookId is joined through string concatenation, so a value of 42 becomes &bookId=42.
		StringBuilder ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/audioBooks/getBookSimple");
    	ms.append(appendBaseParam());
    	
    	ms.append("&bookId=" + bookId);
    	
    	
    	return requestHttpGet(ms.toString());
	}
	
	/**
	 * method
	 * getAudioURL
	 * 
	 * @docType get audioURL
	 * 
	 * @param bookId bookId
	 * @param chapterId chapterId
	 * @see IBook#getAudioURL(long, long)
	 */
	@Override
	public String getAudioURL(long bookId, long chapterId) throws HttpUtilException {
		// Takes both ids, since the audio URL is looked up per chapter of a book.
		StringBuilder ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/audioBooks/getAudioURL");
    	ms.append(appendBaseParam());
    	
    	ms.append("&bookId=");
    	ms.append(bookId);
    	
    	ms.append("&chapterId=");
    	ms.append(chapterId);
    	
    	return requestHttpGet(ms.toString());
	}
	
	
	/**
	 * method
	 * getRandomBook
	 * getChannelRandomBook
	 * 
	 * @docType getchannelrandombook
	 * 
	 * @param channelId
	 * @see IBook#getRandomBook(long)
	 */
	@Override
	public String getRandomBook(long channelId) throws HttpUtilException {
		// Only the channel is sent; picking the random book happens on the server.
		StringBuilder ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/audioBooks/getChannelRandomBook");
    	ms.append(appendBaseParam());
    	
    	ms.append("&channelId=");
    	ms.append(channelId);
    	
    	return requestHttpGet(ms.toString());
	}
	
	/**
	 * method
	 * getChapterByPage
	 * 
	 * @param bookId bookId
	 * @param pageSize pageSize
	 * @param pageIndex pageIndex
	 * @see IBook#getChapterByPage(long, int, int)
	 */
	@Override
	public String getChapterByPage(long bookId, int pageSize, int pageIndex) throws HttpUtilException {
		// Same paging parameters as getBooksByPage, but keyed by bookId.
		StringBuilder ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/audioBooks/getBookChaptersByPage");
    	ms.append(appendBaseParam());
    	
    	ms.append("&bookId=");
    	ms.append(bookId);
    	
    	ms.append("&pageSize=");
    	ms.append(pageSize);
    	
    	ms.append("&pageIndex=");
    	ms.append(pageIndex);
    	
    	return requestHttpGet(ms.toString());
	}
	
    /**
     * appendBaseParam
     * 
	 * appKey and app version, the token if the user is logged in, and the market channel if known
	 */
    protected StringBuilder appendBaseParam() {
    	// Builds a new builder on each call, so nothing carries over between requests.
    	StringBuilder str = new StringBuilder();
    	
    	// The leading '?' makes this method's output the start of the query string, so it must be
    	// appended before any other parameter.
    	str.append("?");
    	str.append(APP_KEY);
    	// For example, the query begins ?appKey=audibleBook&ver= followed by the installed
    	// versionName.
    	str.append("=" + "audibleBook");
    	
    	try {
			// Reads the versionName of this app's own installed package.
			String ver = MyApp.mInstance.getPackageManager().getPackageInfo(MyApp.mInstance.getPackageName(), 0).versionName;
			str.append("&ver=" + ver);
		} catch (PackageManager.NameNotFoundException e1) {
			// If the package lookup fails, the ver parameter is left out and the rest of the
			// prefix is still built.
			e1.printStackTrace();
		}
    	
		// A token is sent only while GlobalDataManager holds subscriber info, meaning someone is
		// logged in. Without it, the request goes out without a token.
		if (getMyApp() != null
				&& GlobalDataManager.getInstance().getSubscriberInfo() != null) {
			
			str.append("&");
			str.append(TOKEN);
			str.append("=");
			try {
				// Encoding keeps characters in the token from breaking the query. A null token
				// would make URLEncoder.encode throw a NullPointerException.
				str.append(URLEncoder.encode(GlobalDataManager.getInstance()
						.getSubscriberInfo().getToken(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				str.append(GlobalDataManager.getInstance()
						.getSubscriberInfo().getToken());
				e.printStackTrace();
			}
		}
		// The market parameter is added only when a channel id is known. It is appended as is,
		// without URL encoding.
		if (GlobalDataManager.getInstance().getChannelId() != null){
			str.append("&market="+GlobalDataManager.getInstance().getChannelId());
		}
		// Returned as a StringBuilder, and callers append it to their own builder as a
		// CharSequence.
		return str;
    }
    
    /**
     * Casts the application context to MyApp. A ClassCastException is thrown if the application
     * object is some other class.
     */
    private MyApp getMyApp() {
		return ((MyApp)mContext.getApplicationContext());
	}
	/**
     * 
     * requestHttpGet
     * Http get
     * @Title: requestHttpGet
     * @Description: Http get
     * @param url
     * @throws HttpUtilException
     */
    private String requestHttpGet(String url) throws HttpUtilException {
		// Starts empty, so the offline path returns an empty string rather than null.
		String reponse = "";
		// Only foreground instances are blocked when the network state is NULL. Background
		// instances always try the request.
		if (!isBackgroundRequest && NetworkManager.getInstance(MyApp.mInstance).networkState == NetworkManager.NetworkState.NULL ) {
			Intent intent = new Intent(MyApp.mInstance,ActivityNetworkException.class);
			// Needed because the activity is started from the application context rather than from
			// an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        MyApp.mInstance.startActivity(intent);
			// Callers get an empty string here and nothing is sent. The caller is not told that
			// the request was skipped.
			return reponse;
		}else {
			// the query string carries the token and passwords, so it is not logged
			int queryStart = url.indexOf('?');
			// For example, a URL with a query logs only the part before '?'.
			LogUtil.writeLog("http", "request url=" + (queryStart == -1 ? url : url.substring(0, queryStart)));
			HttpUtilModel buyModel = new HttpUtilModel(url);
			// Asks the server for JSON, which is what callers parse from the returned string.
			buyModel.getHttpHead().put("Accept", "application/json");
			HttpUtil2 httpUtil = new HttpUtil2(buyModel);

			// Blocks until the response arrives. An HttpUtilException from the transfer is passed
			// on to the caller.
			reponse = httpUtil.ExecuteGet();
			// Logs only the length of the response, treating a null response as length 0, so
			// response bodies are never written to the log.
			LogUtil.writeLog("http", "request result length=" + (reponse == null ? 0 : reponse.length()));
		}
		
		return reponse;
	}
	/**
	 * 
	 * requestHttpPost
	 * Http post
	 * @Title: requestHttpPost
	 * @Description: Http post
	 * @param url
	 * @param postDataStr
	 * @throws HttpUtilException
	 */
	private String requestHttpPost(String url, String postDataStr)
			throws HttpUtilException {
		// Empty default, returned both on the offline path and when ExecutePost throws
		// UnsupportedEncodingException.
		String response = "";
		// Same offline rule as requestHttpGet: only foreground instances stop and show the error
		// screen.
		if (!isBackgroundRequest && NetworkManager.getInstance(MyApp.mInstance).networkState == NetworkManager.NetworkState.NULL ) {
			Intent intent = new Intent(MyApp.mInstance,ActivityNetworkException.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        MyApp.mInstance.startActivity(intent);
			return response;
		}else {
			HttpUtilModel httpUtilModel = new HttpUtilModel(url);

			// Marks the body as JSON. Callers must pass a JSON string, such as the one built by
			// addComments.
			httpUtilModel.getHttpHead().put("content-type", "application/json");
			// The body travels as the request entity, not in the URL, and no base query parameters
			// are added to POST requests.
			httpUtilModel.setEntityParameter(postDataStr);

			HttpUtil2 httpUtil = new HttpUtil2(httpUtilModel);
			try {
				// An UnsupportedEncodingException is printed and swallowed, leaving response as
				// the empty string. Other HttpUtilExceptions reach the caller.
				response = httpUtil.ExecutePost();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return response;
	}
	/**
	 * method
	 * searchBook
	 * findBooksByPage
	 * @docType
	 *  byPage search audiobooks by keyword with pagination
	 * @param keyWord
	 * @param pageSize
	 * @param pageIndex
	 * @param type
	 * @see IBook#findBooksByPage(String, int, int, String)
	 */
	@Override
	public String findBooksByPage(String keyWord, int pageSize, int pageIndex,
			String type) throws HttpUtilException {
		StringBuilder ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/audioBooks/findBooksByPage");
    	ms.append(appendBaseParam());
    	
    	ms.append("&keyword=");
    	try {
    		// A null keyWord makes URLEncoder.encode throw a NullPointerException. If encoding
    		// fails, keyword is sent with an empty value.
    		ms.append(URLEncoder.encode(keyWord, "UTF-8"));
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    	}
    	ms.append("&pageSize=");
    	ms.append(pageSize);
    	
    	ms.append("&pageIndex=");
    	ms.append(pageIndex);
    	
    	ms.append("&type=");
    	// type is appended without encoding, so it should hold only characters that are valid in a
    	// query.
    	ms.append(type);
    	
    	return requestHttpGet(ms.toString());
	}
	/**
	 * method
	 * getBookByShake
	 * @see IBook#getBookByShake()
	 */
	@Override
	public String getBookByShake() throws HttpUtilException {
		// Sends only the base parameters; the server chooses the book.
		StringBuilder ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/audioBooks/getBookByShake");
    	ms.append(appendBaseParam());
    	
    	return requestHttpGet(ms.toString());
	}
	/**
	 * method
	 * getHotKeyword
	 * @see IBook#getHotKeyword()
	 */
	@Override
	public String getHotKeyword() throws HttpUtilException {
		StringBuilder ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/audioBooks/getHotKeyword");
    	ms.append(appendBaseParam());
    	ms.append("&count=");
    	// Fixed request size of 20 keywords; callers cannot change it.
    	ms.append(20);
    	return requestHttpGet(ms.toString());
	}
	
	/**
	 * method
	 * authenticationByThirdParty
	 * 
	 * @param tdtdAuthType tdtdAuthType
	 * @param tdUid tdUid
	 * @param tdScreenName tdScreenName
	 * @see IBook#authenticationByThirdParty(String, String, String)
	 */
	@Override
	public String authenticationByThirdParty(String tdtdAuthType,
			String tdUid, String tdScreenName) throws HttpUtilException {
		StringBuilder ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/authentication/byThirdParty");
    	ms.append(appendBaseParam());
    	
    	ms.append("&tdAuthType=");
    	// The auth type and uid are appended raw. The space replacement at the end only converts
    	// spaces in them; other special characters are not escaped.
    	ms.append(tdtdAuthType);
    	ms.append("&tdUid=");
    	ms.append(tdUid);
    	ms.append("&screenName=");
    	try {
    		// Encoded text already has its spaces as '+', so the final replace does not touch the
    		// screen name.
    		ms.append(URLEncoder.encode(tdScreenName, "UTF-8"));
    	} catch (UnsupportedEncodingException e) {
    		ms.append(tdScreenName);
    		e.printStackTrace();
    	}
    	
    	ms.append("&clientId=");
		try {
			// The device id identifies this client to the server. The same lookup and fallback is
			// repeated in every method that sends clientId or cid.
			String temp = DeviceInfoManager.getInstance(mContext).getDeviceID();
			if (temp==null||temp.length()==0) {
				// Records an analytics event with the phone type, so missing device ids can be
				// counted before the fixed literal is sent.
				MobclickAgent.onEvent(mContext, "deviceIdNull", DeviceInfoManager.getInstance(mContext).getPhoneType());
				ms.append("11111111111111");
			}else {
				ms.append(URLEncoder.encode(temp, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
    	ms.append("&clientType=");
    	ms.append("MOBILE");
    	
    	ms.append("&clientDesc=");
    	ms.append("Android");
    	// Only spaces that survived unencoded get replaced, for example a raw tdUid such as "a b"
    	// becomes a%20b.
    	return requestHttpGet(ms.toString().replace(" ", "%20"));
	}
	/**
	 * method
	 * authenticationByEmail
	 * @docType
	 * LogIn
	 * 
	 * @param email
	 * @param password
	 * @see IBook#authenticationByEmail(String, String)
	 */
	@Override
	public String authenticationByEmail(String email, String password) throws HttpUtilException {
		
		StringBuilder ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/authentication/byEmail");
    	ms.append(appendBaseParam());
    	
    	// An email that fails to encode is sent with an empty value rather than being left out, so
    	// the key is still present.
    	ms.append("&email=");
    	try {
			ms.append(URLEncoder.encode(email, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	ms.append("&password=");
    	try {
    		// A null password throws a NullPointerException from URLEncoder.encode before any
    		// request is made.
    		ms.append(URLEncoder.encode(password, "UTF-8"));
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    	}
    	
    	// clientId uses the same device-id lookup, analytics event and fixed fallback as
    	// authenticationByThirdParty.
    	ms.append("&clientId=");
		try {
			
			String temp = DeviceInfoManager.getInstance(mContext).getDeviceID();
			if (temp==null||temp.length()==0) {
				MobclickAgent.onEvent(mContext, "deviceIdNull", DeviceInfoManager.getInstance(mContext).getPhoneType());
				ms.append("11111111111111");
			}else {
				ms.append(URLEncoder.encode(temp, "UTF-8"));
			}
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		ms.append("&clientType=");
    	ms.append("MOBILE");
    	
    	ms.append("&clientDesc=");
    	ms.append("Android");
    	
    	// The response is returned unparsed; any token in it is not stored here.
    	return requestHttpGet(ms.toString());
	}
	
	/**
	 * method
	 * registerByemail
	 * 
	 * @param email
	 * @param password
	 * @see IBook#registerByemail(String, String)
	 */
	@Override
	public String registerByemail(String email, String password) throws HttpUtilException {
		// Sends no clientId, unlike the login methods. Only the base parameters, email and
		// password are sent.
		StringBuilder ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/subscriber/register");
    	ms.append(appendBaseParam());
    	
    	ms.append("&email=");
    	try {
			ms.append(URLEncoder.encode(email, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	ms.append("&password=");
    	try {
    		ms.append(URLEncoder.encode(password, "UTF-8"));
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    	}
    	
    	return requestHttpGet(ms.toString());
	}
	/**
	 * method
	 * getNewCommentsByBook
	 * @docType 
	 * get the latest comment list of the specified audiobook, or of one chapter when number is not -1, by pagination
	 * 
	 * @param bookId bookId
	 * @param number number
	 * @param pageSize pageSize
	 * @param pageIndex pageIndex
	 * @see IBook#getNewCommentsByBook(long, int, int, int)
	 */
	@Override
	public String getNewCommentsByBook(long bookId, int number, int pageSize,
			int pageIndex) throws HttpUtilException {
		// -1 for number is the rule for "whole book". Any other value, including 0, selects a
		// chapter.
		StringBuilder ms;
		// For example, number = -1 calls getNewCommentsByBook without a number, while number = 3
		// calls getNewCommentsByChapter with &number=3.
		if (number == -1) {
			ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/comment/getNewCommentsByBook");
		}else {
			ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/comment/getNewCommentsByChapter");
		}
    	ms.append(appendBaseParam());
    	
    	ms.append("&audioBookId=");
    	ms.append(bookId);
    	// The same test as above keeps the number parameter in step with the endpoint choice.
    	if (number!=-1) {
    		ms.append("&number=");
    		ms.append(number);
		}
    	
    	ms.append("&pageSize=");
    	ms.append(pageSize);
    	
    	ms.append("&pageIndex=");
    	ms.append(pageIndex);
    	
    	return requestHttpGet(ms.toString());
	}
	
	/**
	 * method
	 * getTopCommentsByBook
	 * 
	 * @param bookId bookId
	 * @param number number
	 * @param pageSize pageSize
	 * @param pageIndex pageIndex
	 * @see IBook#getTopCommentsByBook(long, int, int, int)
	 */
	@Override
	public String getTopCommentsByBook(long bookId, int number, int pageSize,
			int pageIndex) throws HttpUtilException {
		StringBuilder ms;
		// Same -1 rule as getNewCommentsByBook, choosing between the book and chapter ranking
		// endpoints.
		if (number == -1) {
			ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/comment/getTopCommentsByBook");
		}else {
			ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/comment/getTopCommentsByChapter");
		}
    	ms.append(appendBaseParam());
    	
    	ms.append("&audioBookId=");
    	ms.append(bookId);
    	// number is sent only together with the chapter endpoint chosen above.
    	if (number != -1) {
    		ms.append("&number=");
    		ms.append(number);
    	}
    	
    	ms.append("&pageSize=");
    	ms.append(pageSize);
    	
    	ms.append("&pageIndex=");
    	ms.append(pageIndex);
    	
    	return requestHttpGet(ms.toString());
	}
	
	/**
	 * method
	 * addComments
	 * 
	 * @param bookId bookId
	 * @param number number
	 * @param comments comments
	 * @see IBook#addComments(long, int, String)
	 */
	@Override
	public String addComments(long bookId, int number, String comments)
			throws HttpUtilException {
		// Builds a JSON body, since this call is a POST and does not use appendBaseParam. That is
		// why appKey and token are written into the body.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("appKey", "audibleBook");
			jsonObj.put("content", comments);
			
			jsonObj.put("audioBookId", bookId);
			// number is always included, even when it is -1.
			jsonObj.put("number", number);
			if (GlobalDataManager.getInstance().getSubscriberInfo() != null) {
				// The token key appears only while someone is logged in. Otherwise the comment is
				// posted without one.
				jsonObj.put("token", GlobalDataManager.getInstance().getSubscriberInfo().getToken());
			}
			// Location is sent only when both province and city are known. They are joined with no
			// separator.
			if (GlobalDataManager.getInstance().getCurrentProvince() != null && GlobalDataManager.getInstance().getCurrentCity() != null ) {
				jsonObj.put("location", GlobalDataManager.getInstance().getCurrentProvince()+GlobalDataManager.getInstance().getCurrentCity());
			}
		} catch (JSONException e1) {
			// If a put fails, the exception is printed and the body is sent with whatever keys
			// were added before the failure.
			e1.printStackTrace();
		}
		// The response comes back through requestHttpPost, which returns an empty string on the
		// offline path.
		return requestHttpPost("http://api.audiobooks.example:8080/audible-book/service/comment/addComment", jsonObj.toString());
	}
	
	
	
	
	/**
	 * method
	 * topTheComments
	 * 
	 * @param commentId
	 * @see IBook#topTheComments(long)
	 */
	@Override
	public String topTheComments(long commentId) throws HttpUtilException {
		StringBuilder ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/comment/topTheComment");
    	ms.append(appendBaseParam());
    	
    	ms.append("&commentId=");
    	// Identified only by the comment id plus the base parameters, including the token when
    	// logged in.
    	ms.append(commentId);
    	
    	return requestHttpGet(ms.toString());
	}
	
	/**
	 * method
	 * findPassword
	 * 
	 * @param email
	 * @see IBook#findPassword(String)
	 */
	@Override
	public String findPassword(String email) throws HttpUtilException {
		StringBuilder ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/subscriber/findPassword");
    	ms.append(appendBaseParam());
    	
    	ms.append("&email=");
    	// A null email skips encoding, which would otherwise throw.
    	if (email != null) {
    		try {
    			ms.append(URLEncoder.encode(email, "UTF-8"));
    		} catch (UnsupportedEncodingException e) {
    			ms.append(email);
    			e.printStackTrace();
    		}
    	} else {
    		// StringBuilder writes a null String as the text null, so this sends email=null.
    		ms.append(email);
    	}
    	return requestHttpGet(ms.toString());
	}
	
	/**
	 * method
	 * addFeedback
	 * 
	 * @param message
	 * @param email
	 * @see IBook#addFeedback(String, String)
	 */
	@Override
	public String addFeedback(String message, String email) throws HttpUtilException {
		StringBuilder ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/feedback/addFeedback");
    	ms.append(appendBaseParam());
    	
		// Read once into a local variable, so both the check and the name come from the same
		// object.
		SubscriberInfo subscriberInfo = GlobalDataManager.getInstance()
				.getSubscriberInfo();
		if (subscriberInfo != null) {
			ms.append("&subscriberName=");
			try {
				// A null name makes URLEncoder.encode throw a NullPointerException even when the
				// subscriber exists.
				ms.append(URLEncoder.encode(subscriberInfo.getName(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				ms.append(subscriberInfo.getName());
				e.printStackTrace();
			}
		}
    	ms.append("&message=");
    	try {
			// message is required: a null value makes URLEncoder.encode throw before any request
			// is made.
			ms.append(URLEncoder.encode(message, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			ms.append(message);
			e.printStackTrace();
		}
    	
    	// TextUtils.isEmpty treats both null and "" as absent, so contact is sent only for a real
    	// value.
    	if (!TextUtils.isEmpty(email)) {
    		ms.append("&contact=");
    		try {
    			ms.append(URLEncoder.encode(email, "UTF-8"));
    		} catch (UnsupportedEncodingException e) {
    			ms.append(email);
    			e.printStackTrace();
    		}
		}
    	
    	return requestHttpGet(ms.toString());
	}
	
	/**
	 * @param bookIdList
	 * @throws HttpUtilException 
	 */
	@Override
	public String addFavoriteBook(List<Long> bookIdList) throws HttpUtilException{
		// Logged-in users use the account endpoint. Otherwise the Tp endpoint is used, and it also
		// gets lastDate.
		if (GlobalDataManager.getInstance().getSubscriberInfo() != null) {
			StringBuilder ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/audioBooks/addFavoriteBook");
			ms.append(appendBaseParam());
			
			// Each id becomes its own repeated parameter: [5, 9] gives &bookId=5&bookId=9. A null
			// list throws a NullPointerException and an empty list sends no bookId.
			for (Long bookId : bookIdList) {
				ms.append("&bookId=" + bookId);
			}
			
			// These values are concatenated directly, so a null from GlobalDataManager is sent as
			// the text null.
			ms.append("&baiduUID=" + GlobalDataManager.getInstance().getBaiduUID());
			ms.append("&baiduAID=" + GlobalDataManager.getInstance().getBaiduAID());
			
			// cid carries the device id, with the same analytics event and fixed fallback as the
			// login methods.
			ms.append("&cid=");
			try {
				String temp = DeviceInfoManager.getInstance(mContext).getDeviceID();
				if (temp==null||temp.length()==0) {
					MobclickAgent.onEvent(mContext, "deviceIdNull", DeviceInfoManager.getInstance(mContext).getPhoneType());
					ms.append("11111111111111");
				}else {
					ms.append(URLEncoder.encode(temp, "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return requestHttpGet(ms.toString());
		}else {
			StringBuilder ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/audioBooks/addTpFavoriteBook");
			ms.append(appendBaseParam());
			
			for (Long bookId : bookIdList) {
				ms.append("&bookId=" + bookId);
			}
			
			ms.append("&baiduUID=" + GlobalDataManager.getInstance().getBaiduUID());
			ms.append("&baiduAID=" + GlobalDataManager.getInstance().getBaiduAID());
			
			ms.append("&cid=");
			try {
				String temp = DeviceInfoManager.getInstance(mContext).getDeviceID();
				if (temp==null||temp.length()==0) {
					MobclickAgent.onEvent(mContext, "deviceIdNull", DeviceInfoManager.getInstance(mContext).getPhoneType());
					ms.append("11111111111111");
				}else {
					ms.append(URLEncoder.encode(temp, "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// lastDate is read from saved preferences and sent only when it is non-null and
			// non-empty.
			String lastDataStr = PreferencesUtil.getInstance(getMyApp()).getString("lastDate");
			if (lastDataStr != null && lastDataStr.length() != 0) {
				ms.append("&lastDate=");
				try {
					ms.append(URLEncoder.encode(lastDataStr, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			return requestHttpGet(ms.toString());
		}
		
	}
	
	@Override
	public String addFavoriteBook(long bookId) throws HttpUtilException{
		// Wraps the single id so both overloads share one code path and choose the endpoint the
		// same way.
		List<Long> bookIdList = new ArrayList<Long>();
		bookIdList.add(bookId);
		return addFavoriteBook(bookIdList);
	}
	
	/**
	 * removeFavoriteBook
	 * @param bookIdList
	 * @throws HttpUtilException 
	 */
	@Override
	public String removeFavoriteBook(List<Long> bookIdList) throws HttpUtilException {
		// Mirrors addFavoriteBook: account endpoint when logged in, otherwise rmTpFavoriteBook
		// with lastDate added.
		if (GlobalDataManager.getInstance().getSubscriberInfo() != null) {
			StringBuilder ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/audioBooks/removeFavoriteBook");
			ms.append(appendBaseParam());
			
			// Repeated bookId parameters, one per id in list order.
			for (Long bookId : bookIdList) {
				ms.append("&bookId=" + bookId);
			}
			
			ms.append("&baiduUID=" + GlobalDataManager.getInstance().getBaiduUID());
			ms.append("&baiduAID=" + GlobalDataManager.getInstance().getBaiduAID());

			ms.append("&cid=");
			try {
				String temp = DeviceInfoManager.getInstance(mContext).getDeviceID();
				if (temp==null||temp.length()==0) {
					MobclickAgent.onEvent(mContext, "deviceIdNull", DeviceInfoManager.getInstance(mContext).getPhoneType());
					ms.append("11111111111111");
				}else {
					ms.append(URLEncoder.encode(temp, "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			return requestHttpGet(ms.toString());
		}else {
			StringBuilder ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/audioBooks/rmTpFavoriteBook");
			ms.append(appendBaseParam());
			
			for (Long bookId : bookIdList) {
				ms.append("&bookId=" + bookId);
			}
			
			ms.append("&baiduUID=" + GlobalDataManager.getInstance().getBaiduUID());
			ms.append("&baiduAID=" + GlobalDataManager.getInstance().getBaiduAID());

			ms.append("&cid=");
			try {
				String temp = DeviceInfoManager.getInstance(mContext).getDeviceID();
				if (temp==null||temp.length()==0) {
					MobclickAgent.onEvent(mContext, "deviceIdNull", DeviceInfoManager.getInstance(mContext).getPhoneType());
					ms.append("11111111111111");
				}else {
					ms.append(URLEncoder.encode(temp, "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// Only the not-logged-in branch sends lastDate, the same as in addFavoriteBook.
			String lastDataStr = PreferencesUtil.getInstance(getMyApp()).getString("lastDate");
			if (lastDataStr != null && lastDataStr.length() != 0) {
				ms.append("&lastDate=");
				try {
					ms.append(URLEncoder.encode(lastDataStr, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			return requestHttpGet(ms.toString());
		}
		
	}

	@Override
	public String removeFavoriteBook(long bookId) throws HttpUtilException {
		// Wraps the id into a one-element list and goes through the list overload.
		List<Long> bookIdList = new ArrayList<Long>();
		bookIdList.add(bookId);
		return removeFavoriteBook(bookIdList);
	}
	/**
	 * method
	 * collectChapterPlayCount
	 * @param bookId
	 * @param number
	 * @param playCount
	 * @see IBook#collectChapterPlayCount(long, int, int)
	 */
	@Override
	public String collectChapterPlayCount(long bookId, int number,
			int playCount) throws HttpUtilException {
		StringBuilder ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/audioBooks/collectChapterPlayCount");
    	ms.append(appendBaseParam());
    	
    	// bookId, number and playCount are all sent raw as numbers; the server decides what to do
    	// with the count.
    	ms.append("&bookId=");
    	ms.append(bookId);
    	
    	ms.append("&number=");
    	ms.append(number);
    	
    	ms.append("&playCount=");
    	ms.append(playCount);
    	
    	return requestHttpGet(ms.toString());
	}
	
	/**
	 * modify nickName
	 * @param nickName
	 * @see IBook#modifyNickName(String)
	 */
	@Override
	public String modifyNickName(String nickName) throws HttpUtilException {
		StringBuilder ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/subscriber/modifyNickName");
    	ms.append(appendBaseParam());
    	
    	ms.append("&nickName=");
    	try {
			// A null nickName makes URLEncoder.encode throw a NullPointerException before any
			// request is made.
			ms.append(URLEncoder.encode(nickName, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			ms.append(nickName);
			e.printStackTrace();
		}
    	
    	return requestHttpGet(ms.toString());
	}
	
	/**
	 * getDefaultInterests
	 */
	@Override
	public String getDefaultInterests() throws HttpUtilException{
		// Sends only the base parameters, so the token decides whether it applies to a logged-in
		// user.
		StringBuilder ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/interest/getDefaultInterests");
    	ms.append(appendBaseParam());
    	
		return requestHttpGet(ms.toString());
	}
	
	/**
	 * @throws HttpUtilException 
	 * @docType add interestId
	 * @param interestId
	 * @see IBook#addSubscriberInterest(int...)
	 */
	@Override
	public String addSubscriberInterest(int... interestId) throws HttpUtilException {
		StringBuilder ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/interest/addSubscriberInterest");
    	ms.append(appendBaseParam());
    	// Each argument becomes a repeated interestId parameter; calling with no arguments sends
    	// none.
    	for (int i = 0; i < interestId.length; i++) {
    		ms.append("&interestId=");
    		ms.append(interestId[i]);
		}
    	return requestHttpGet(ms.toString());
	}
	
	/**
	 * getChannelLabel
	 * @param channelId
	 * @throws HttpUtilException
	 */
	@Override
	public String getChannelLabel(long channelId) throws HttpUtilException{
		// The parameter is named channelId, like the other channel calls.
		StringBuilder ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/audioBooks/getChannelLabels");
    	ms.append(appendBaseParam());
    	ms.append("&channelId=");
    	ms.append(channelId);
		return requestHttpGet(ms.toString());
	}
	
	
	@Override
	/**
	 * @param channelId
	 * @param pageSize
	 * @param pageIndex
	 * @param labelIdList
	 * @param sort
	 * @throws HttpUtilException
	 */
	public String getBooksByPage(long channelId, int pageSize, int pageIndex,
			List<Long> labelIdList, String sort) throws HttpUtilException {
		StringBuilder ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/audioBooks/getBooksByPage");
    	ms.append(appendBaseParam());
    	
    	ms.append("&channelId=");
    	ms.append(channelId);
    	
    	ms.append("&pageSize=");
    	ms.append(pageSize);
    	
    	ms.append("&pageIndex=");
    	ms.append(pageIndex);
    	
    	// The sort key is sent as bookSort only when it is non-empty, and is appended without
    	// encoding.
    	if (sort != null && sort.length() != 0) {
    		ms.append("&bookSort=");
			ms.append(sort);
		}
    	
    	// A null labelIdList sends no labels, unlike guessULike, which needs a list.
    	if (labelIdList != null) {
			for (int i = 0; i < labelIdList.size(); i++) {
				// Ids equal to 0 are skipped: [0, 4, 7] gives &labelId=4&labelId=7. A null element
				// throws a NullPointerException when it is unboxed for the comparison.
				if (labelIdList.get(i) != 0) {
					ms.append("&labelId=");
					ms.append(labelIdList.get(i));
				}
			}
		}
    	return requestHttpGet(ms.toString());
	}
	@Override
	public String guessULike(List<Integer> interestIdList, int pageSize, int pageIndex) throws HttpUtilException {
		// Sends interest ids under the labelId key, so they share the parameter name used for
		// labels in getBooksByPage.
		StringBuilder ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/audioBooks/guessULike");
    	ms.append(appendBaseParam());
    	
    	ms.append("&pageSize=");
    	ms.append(pageSize);
    	
    	ms.append("&pageIndex=");
    	ms.append(pageIndex);
    	
    	// interestIdList must not be null; its size is read directly. Every element is sent,
    	// including zeros.
    	for (int i = 0; i < interestIdList.size(); i++) {
    		ms.append("&labelId=");
    		ms.append(interestIdList.get(i));
		}
    	return requestHttpGet(ms.toString());
	}
	
	/**
	 * @param channelId
	 * @param pageSize 
	 * @param pageIndex
	 * @throws HttpUtilException
	 */
	@Override
	public String getFrontPage(long channelId, int pageSize, int pageIndex) throws HttpUtilException{
		// Same channel and paging parameters as getBooksByPage, sent to the front-page endpoint.
		StringBuilder ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/audioBooks/getFrontPage");
    	ms.append(appendBaseParam());
    	
    	ms.append("&channelId=");
    	ms.append(channelId);
    	
    	ms.append("&pageSize=");
    	ms.append(pageSize);
    	
    	ms.append("&pageIndex=");
    	ms.append(pageIndex);
		return requestHttpGet(ms.toString());
	}
	
	/**
	 * @param pageIndex
	 * @param pageSize
	 * @throws HttpUtilException
	 */
	@Override
	public String getMyLoveData(int pageIndex, int pageSize) throws HttpUtilException {
		// The arguments arrive as (pageIndex, pageSize) but are appended by name, so their order
		// in the query does not matter.
		StringBuilder ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/subscriber/getIntegration");
    	ms.append(appendBaseParam());
    	
    	ms.append("&pageSize=");
    	ms.append(pageSize);
    	
    	ms.append("&pageIndex=");
    	ms.append(pageIndex);
		return requestHttpGet(ms.toString());
	}
	
	@Override
	public String getSubscription(int pageIndex, int pageSize) throws HttpUtilException {
		// Logged-in users get getSubscription. Others get getSubscriptionNoLogin, which also sends
		// the device id as cid.
		if (GlobalDataManager.getInstance().getSubscriberInfo() != null) {
			StringBuilder ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/audioBooks/getSubscription");
			ms.append(appendBaseParam());

			ms.append("&pageSize=");
			ms.append(pageSize);

			ms.append("&pageIndex=");
			ms.append(pageIndex);

			// lastDate is optional in both branches and is sent only when a non-empty value is
			// saved in preferences.
			String lastDataStr = PreferencesUtil.getInstance(getMyApp()).getString("lastDate");
			if (lastDataStr != null && lastDataStr.length() != 0) {
				ms.append("&lastDate=");
				try {
					ms.append(URLEncoder.encode(lastDataStr, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			return requestHttpGet(ms.toString());
		}else {
			StringBuilder ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/audioBooks/getSubscriptionNoLogin");
			ms.append(appendBaseParam());

			ms.append("&pageSize=");
			ms.append(pageSize);

			ms.append("&pageIndex=");
			ms.append(pageIndex);
			
			// Without a token, cid is the only value here that tells the server which device is
			// asking.
			ms.append("&cid=");
			try {
				String temp = DeviceInfoManager.getInstance(mContext).getDeviceID();
				if (temp==null||temp.length()==0) {
					MobclickAgent.onEvent(mContext, "deviceIdNull", DeviceInfoManager.getInstance(mContext).getPhoneType());
					ms.append("11111111111111");
				}else {
					ms.append(URLEncoder.encode(temp, "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			String lastDataStr = PreferencesUtil.getInstance(getMyApp()).getString("lastDate");
			if (lastDataStr != null && lastDataStr.length() != 0) {
				ms.append("&lastDate=");
				try {
					ms.append(URLEncoder.encode(lastDataStr, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			return requestHttpGet(ms.toString());
		}
		
	}

	@Override
	public String IntegrationEvent(String postData) throws HttpUtilException {
		// postData is sent as the JSON body as given. No base parameters or token are added, so
		// the caller must include any that are needed.
		return requestHttpPost("http://api.audiobooks.example:8080/audible-book/service/subscriber/integrationEvent", postData);
	}

	@Override
	public String getFavoriteBook(int index, int pageSize) throws HttpUtilException {
		// Logged in means account favorites; otherwise the Tp endpoint, which is keyed by the
		// device cid.
		if (GlobalDataManager.getInstance().getSubscriberInfo() != null) {
			StringBuilder ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/audioBooks/getFavoriteBooksByPage");
			ms.append(appendBaseParam());

			ms.append("&pageSize=" + pageSize);
			// index is sent as pageIndex, the same paging key the other methods use.
			ms.append("&pageIndex=" + index);

			return requestHttpGet(ms.toString());
		}else {
			StringBuilder ms = new StringBuilder("http://api.audiobooks.example:8080/audible-book/service/audioBooks/getTpFavoriteBooksByPage");
			ms.append(appendBaseParam());

			ms.append("&pageSize=" + pageSize);
			ms.append("&pageIndex=" + index);
			
			// Unlike the Tp add and remove calls, this listing sends no lastDate, only cid.
			ms.append("&cid=");
			try {
				String temp = DeviceInfoManager.getInstance(mContext).getDeviceID();
				if (temp==null||temp.length()==0) {
					MobclickAgent.onEvent(mContext, "deviceIdNull", DeviceInfoManager.getInstance(mContext).getPhoneType());
					ms.append("11111111111111");
				}else {
					ms.append(URLEncoder.encode(temp, "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return requestHttpGet(ms.toString());
		}

	}
	
}
