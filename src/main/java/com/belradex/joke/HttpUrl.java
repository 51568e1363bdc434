/*
 * Central table of endpoint addresses for the audio book service, each formed by concatenating
 * BASE_URL with a service path. All fields are compile-time constants, so their values are inlined
 * into calling classes, and changing BASE_URL or a path requires recompiling every user. Paths
 * group by service segment: audioBooks, app, interest, subscriber, comment, authentication,
 * feedback and audioRadio. RADIO_GET_RADIO_TYPE and RADIO_GET_REGIONS reuse GET_CHANNEL's
 * getChannels path, so all three reach one endpoint.
 */
package com.belradex.joke;

public class HttpUrl {

	/**
	 * The trailing slash is why every path below starts without one; base plus path gives a single
	 * separator.
	 */
	private static final String BASE_URL = "http://api.audiobooks.example:8080/";
	
	/**
	 * Like every constant here, this is fixed when the class is compiled and never reflects a
	 * runtime change.
	 */
	public static final String GET_BOOK_SIMPLE = BASE_URL + "audible-book/service/audioBooks/getBookSimple";
	
	/**
	 * 获取书籍列表
	 */
	public static final String GET_FRONT_PAGE = BASE_URL + "audible-book/service/audioBooks/getFrontPage";
	
	/**
	 * 获取频道
	 */
	public static final String GET_CHANNEL = BASE_URL + "audible-book/service/audioBooks/getChannels";
	
	/**
	 * 查询分页频道内容
	 */
	public static final String GET_BOOK_BY_PAGE = BASE_URL + "audible-book/service/audioBooks/getBooksByPage";
	
	/**
	 * Both this and CHECK_UPDATE live under the app segment but name different operations.
	 */
	public static final String GET_LATEST_APP = BASE_URL + "audible-book/service/app/getLatestApp";
	
	/**
	 * 获取频道随机书籍
	 */
	public static final String GET_CHANNEL_RANDOM_BOOK = BASE_URL + "audible-book/service/audioBooks/getChannelRandomBook";
	
	public static final String GET_CHANNEL_LABEL = BASE_URL + "audible-book/service/audioBooks/getChannelLabels";
	
	/**
	 * Chapters are fetched page by page, in parallel with GET_BOOK_BY_PAGE for books.
	 */
	public static final String GET_CHAPTER_BY_PAGE = BASE_URL + "audible-book/service/audioBooks/getBookChaptersByPage";
	
	/**
	 * The only interest-segment reader; ADD_SUBSCRIBER_INTEREST writes to the same segment.
	 */
	public static final String GET_DEFAULT_INTERESTS = BASE_URL + "audible-book/service/interest/getDefaultInterests";
	

	public static final String CHECK_UPDATE = BASE_URL + "audible-book/service/app/checkUpdate";
	
	public static final String GET_HOT_KEYWORD = BASE_URL + "audible-book/service/audioBooks/getHotKeyword";
	
    /**
     * The find and get page variants are separate paths on the audioBooks segment.
     */
    public static final String FIND_BOOK_BY_PAGE = BASE_URL + "audible-book/service/audioBooks/findBooksByPage";
    
    public static final String GET_BOOK = BASE_URL + "audible-book/service/audioBooks/getBook";
    
    public static final String GET_AUDIO_URL =  BASE_URL + "audible-book/service/audioBooks/getAudioURL";
    
    public static final String COLLECT_CHAPTER_PLAY_COUNT = BASE_URL + "audible-book/service/audioBooks/collectChapterPlayCount";
    
    /**
     * GET_INTEGRATION and INTEGRATION_EVENT share the subscriber segment with registration and
     * nickname changes.
     */
    public static final String GET_INTEGRATION =  BASE_URL + "audible-book/service/subscriber/getIntegration";
    
    public static final String MODIFY_NICK_NAME =  BASE_URL + "audible-book/service/subscriber/modifyNickName";
    
    public static final String INTEGRATION_EVENT =  BASE_URL + "audible-book/service/subscriber/integrationEvent";

    /**
     * The four comment readers split by scope, book or chapter, and by order, top or new.
     */
    public static final String GET_TOPCOMMENTS_BY_BOOK =  BASE_URL + "audible-book/service/comment/getTopCommentsByBook";

    public static final String GET_NEWCOMMENTS_BY_BOOK =  BASE_URL + "audible-book/service/comment/getNewCommentsByBook";

    public static final String GET_TOPCOMMENTS_BY_CHAPTER =  BASE_URL + "audible-book/service/comment/getTopCommentsByChapter";

    public static final String GET_NEWCOMMENTS_BY_CHAPTER =  BASE_URL + "audible-book/service/comment/getNewCommentsByChapter";
    
    public static final String TOP_THE_COMMENTS =  BASE_URL + "audible-book/service/comment/topTheComment";
    
    /**
     * Email and third-party sign-in use separate paths under the authentication segment.
     */
    public static final String AUTHENTICATION_BY_EMAIL =  BASE_URL + "audible-book/service/authentication/byEmail";
    
    public static final String AUTHENTICATION_BY_THIRDPARTY =  BASE_URL + "audible-book/service/authentication/byThirdParty";
    
    public static final String REGISTER =  BASE_URL + "audible-book/service/subscriber/register";
    
    public static final String GET_FAVORITE_BOOKS_BY_PAGE =  BASE_URL + "audible-book/service/audioBooks/getFavoriteBooksByPage";
    
    /**
     * Each Tp constant mirrors a non-Tp favourite operation with its own path.
     */
    public static final String GET_TP_FAVORITE_BOOKS_BY_PAGE =  BASE_URL + "audible-book/service/audioBooks/getTpFavoriteBooksByPage";
    
    public static final String ADD_COMMENTS = BASE_URL + "audible-book/service/comment/addComment";
    
    public static final String ADD_FAVORITE_BOOK =  BASE_URL + "audible-book/service/audioBooks/addFavoriteBook";
    /**
     * The only constant on the feedback segment.
     */
    public static final String ADD_FEEDBACK =  BASE_URL + "audible-book/service/feedback/addFeedback";
    
    public static final String REMOVE_FAVORITE_BOOK =  BASE_URL + "audible-book/service/audioBooks/removeFavoriteBook";
    
    public static final String ADD_TP_FAVORITE_BOOK =  BASE_URL + "audible-book/service/audioBooks/addTpFavoriteBook";
    /**
     * This path uses the shortened rm form, unlike REMOVE_FAVORITE_BOOK's full remove.
     */
    public static final String REMOVE_TP_FAVORITE_BOOK =  BASE_URL + "audible-book/service/audioBooks/rmTpFavoriteBook";
    public static final String FIND_PASSWORD =  BASE_URL + "audible-book/service/subscriber/findPassword";
    public static final String ADD_SUBSCRIBER_INTEREST =  BASE_URL + "audible-book/service/interest/addSubscriberInterest";
    public static final String GET_BOOK_BY_SHAKE = BASE_URL + "audible-book/service/audioBooks/getBookByShake";
    
    public static final String GET_SUBSCRIPTION = BASE_URL + "audible-book/service/audioBooks/getSubscription";
    
    /**
     * The NoLogin path is distinct from GET_SUBSCRIPTION, so callers choose it according to login
     * state.
     */
    public static final String GET_SUBSCRIPTION_NO_LOGIN = BASE_URL + "audible-book/service/audioBooks/getSubscriptionNoLogin";
    
    
    
  //根据渠道类型获取渠道
  	public static final String RADIO_GET_CHANNEL_BY_TYPE = BASE_URL + "audible-book/service/audioRadio/getChannelsByType";

  //获取电台类型
  	public static final String RADIO_GET_RADIO_TYPE = BASE_URL + "audible-book/service/audioBooks/getChannels";

  //获取区域
  	public static final String RADIO_GET_REGIONS = BASE_URL + "audible-book/service/audioBooks/getChannels";
  	
  //获取电台节目单
  	public static final String RADIO_GET_RADIO_PLAY_BILL = BASE_URL + "audible-book/service/audioBooks/getRadioPlayMenu";
  
  //分页获取电台
  	public static final String GET_RADIO_BY_PAGE = BASE_URL + "audible-book/service/audioBooks/getRadioByPage";
    
}
