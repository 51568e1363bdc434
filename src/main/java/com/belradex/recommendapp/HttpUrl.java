/*
 * Gathers the server endpoints as string constants, each formed by appending a service path to one
 * private base. The paths fall into groups under the same context segment, such as audioBooks,
 * comment, subscriber, authentication, feedback, app, interest and audioRadio, and each names a
 * single operation. Request code reads a constant directly. Where HttpRequestBaseTask is used, the
 * string returned by getUrl also names the cache file through its hashCode. Constants with
 * identical text, such as GET_CHANNEL, RADIO_GET_RADIO_TYPE and RADIO_GET_REGIONS, therefore map
 * to one cache file when getUrl returns them unchanged.
 */
package com.belradex.recommendapp;

/**
 * Holds only static final strings and no mutable state, so it needs no instance, and its values
 * can be read from any thread, including the AsyncTask worker threads that issue requests.
 */
public class HttpUrl {
	/**
	 * Every endpoint begins with this base: plain http with an explicit port and a trailing slash,
	 * so each path below is appended without a leading separator. Because it is a compile-time
	 * constant, every concatenation below is a constant expression too. The compiler copies the
	 * resulting strings into the classes that reference them, so after changing the base those
	 * classes must be recompiled to pick up the new value.
	 */
	private static final String BASE_URL = "http://api.audiobooks.example:8080/";
	
	/**
	 * Each endpoint is BASE_URL, then the audible-book context segment, then
	 * service/<group>/<operation>. Some constants split the literal as audible-book plus
	 * /service/..., which yields exactly the same text as the single-literal form, so either style
	 * works when adding an endpoint. Query parameters are not part of these strings;
	 * HttpUtil2.ExecuteGet appends them after a question mark.
	 */
	public static final String GET_FRONT_PAGE = BASE_URL
			+ "audible-book/service/audioBooks/getFrontPage";
	/** 获取收听用户的听单列表 */
	public static final String GET_SUBSCRIPTION = BASE_URL
			+ "audible-book/service/audioBooks/getSubscription";
	
	/** 获取没有登录的游客听单列表 */
	public static final String GET_SUBSCRIPTION_NO_LOGIN = BASE_URL
			+ "audible-book/service/audioBooks/getSubscriptionNoLogin";
	/** 根据频道ID和子标签ID(可选)获取一批随机的书目 */
	public static final String GET_CHANNEL_RANDOM_BOOK = BASE_URL
			+ "audible-book/service/audioBooks/getChannelRandomBook";
	/** 根据频道ID获取所有的标签 */
	public static final String GET_CHANNEL_LABEL = BASE_URL
			+ "audible-book/service/audioBooks/getChannelLabels";
	/** 根据分页条件获取图书列表 */
	public static final String FIND_BOOK_BY_PAGE = BASE_URL
			+ "audible-book/service/audioBooks/findBooksByPage";
	/** 根据推荐标签分页获取图书列表 */
	public static final String GET_BOOK_BY_PAGE = BASE_URL
			+ "audible-book/service/audioBooks/getBooksByPage";
	/** 获取频道 */
	public static final String GET_CHANNEL = BASE_URL + "audible-book"
			+ "/service/audioBooks/getChannels";
	/** 获取收听关注的图书列表 */
	public static final String GET_FAVORITE_BOOKS_BY_PAGE = BASE_URL
			+ "audible-book/service/audioBooks/getFavoriteBooksByPage";
	/** 根据频道获取热门关键字 */
	public static final String GET_HOT_KEYWORD = BASE_URL
			+ "audible-book/service/audioBooks/getHotKeyword";
	/** 获取图书信息 */
	public static final String GET_BOOK = BASE_URL + "audible-book"
			+ "/service/audioBooks/getBook";
	/** 获取图书简略信息 */
	public static final String GET_BOOK_SIMPLE = BASE_URL + "audible-book"
			+ "/service/audioBooks/getBookSimple";
	/** 获取图书的短评列表 */
	public static final String GET_TOPCOMMENTS_BY_BOOK = BASE_URL
			+ "audible-book/service/comment/getTopCommentsByBook";
	/** 获取图书的评论列表 */
	public static final String GET_NEWCOMMENTS_BY_BOOK = BASE_URL
			+ "audible-book/service/comment/getNewCommentsByBook";
	/** 获取图书章节的短评列表 */
	public static final String GET_TOPCOMMENTS_BY_CHAPTER = BASE_URL
			+ "audible-book/service/comment/getTopCommentsByChapter";
	/** 获取图书章节的评论列表 */
	public static final String GET_NEWCOMMENTS_BY_CHAPTER = BASE_URL
			+ "audible-book/service/comment/getNewCommentsByChapter";
	/** 根据分页条件获取图书章节列表 */
	public static final String GET_CHAPTER_BY_PAGE = BASE_URL
			+ "audible-book/service/audioBooks/getBookChaptersByPage";
	/** 获取音频URL */
	public static final String GET_AUDIO_URL = BASE_URL
			+ "audible-book/service/audioBooks/getAudioURL";
	/** 猜你喜欢 */
	public static final String GUESS_U_LIKE = BASE_URL
			+ "audible-book/service/audioBooks/guessULike";
	/** 摇一摇 */
	public static final String GET_BOOK_BY_SHAKE = BASE_URL
			+ "audible-book/service/audioBooks/getBookByShake";
	/** 电台 */
	public static final String GET_RADIO_BY_PAGE = BASE_URL
			+ "audible-book/service/audioBooks/getRadioByPage";

	// =====================广播=========================================
	/** 获取指定电台的播放单包含正在播放的节目 */
	public static final String RADIO_GET_RADIO_PLAY_BILL = BASE_URL
			+ "audible-book/service/audioBooks/getRadioPlayMenu";
	/** 获取电台 */
	public static final String RADIO_GET_CHANNEL_BY_TYPE = BASE_URL
			+ "audible-book/service/audioRadio/getChannelsByType";
	/** 获取电台类型 */
	public static final String RADIO_GET_RADIO_TYPE = BASE_URL
			+ "audible-book/service/audioBooks/getChannels";
	/** 获取地区地址 */
	public static final String RADIO_GET_REGIONS = BASE_URL
			+ "audible-book/service/audioBooks/getChannels";

	// ======================== 用户相关 ========================
	/** 注册 */
	public static final String REGISTER = BASE_URL
			+ "audible-book/service/subscriber/register";
	/** 根据邮件地址认证用户 */
	public static final String AUTHENTICATION_BY_EMAIL = BASE_URL
			+ "audible-book/service/authentication/byEmail";
	/** 根据第三方认证用户 */
	public static final String AUTHENTICATION_BY_THIRDPARTY = BASE_URL
			+ "audible-book/service/authentication/byThirdParty";
	/** 找回密码 */
	public static final String FIND_PASSWORD = BASE_URL
			+ "audible-book/service/subscriber/findPassword";
	/** 修改昵称 */
	public static final String MODIFY_NICK_NAME = BASE_URL
			+ "audible-book/service/subscriber/modifyNickName";
	/** 获取积分 */
	public static final String GET_INTEGRATION = BASE_URL
			+ "audible-book/service/subscriber/getIntegration";
	/** 积分事件 */
	public static final String INTEGRATION_EVENT = BASE_URL
			+ "audible-book/service/subscriber/integrationEvent";
	/** 收藏图书 */
	public static final String ADD_FAVORITE_BOOK = BASE_URL
			+ "audible-book/service/audioBooks/addFavoriteBook";
	/** 移除收藏 */
	public static final String REMOVE_FAVORITE_BOOK = BASE_URL + "audible-book"
			+ "/service/audioBooks/removeFavoriteBook";
	/** 添加第三方收藏 */
	public static final String ADD_TP_FAVORITE_BOOK = BASE_URL + "audible-book"
			+ "/service/audioBooks/addTpFavoriteBook";
	/** 删除第三方收藏 */
	public static final String REMOVE_TP_FAVORITE_BOOK = BASE_URL
			+ "audible-book/service/audioBooks/rmTpFavoriteBook";
	/**
	 * 反馈举报
	 */
	public static final String ADD_FEEDBACK = BASE_URL
			+ "audible-book/service/feedback/addFeedback";
	/**
	 * 提交评论
	 */
	public static final String ADD_COMMENTS = BASE_URL
			+ "audible-book/service/comment/addComment";
	/**
	 * 收集用户播放信息
	 */
	public static final String COLLECT_CHAPTER_PLAY_COUNT = BASE_URL
			+ "audible-book/service/audioBooks/collectChapterPlayCount";
	/**
	 * 检查APP版本
	 */
	public static final String CHECK_UPDATE = BASE_URL
			+ "audible-book/service/app/checkUpdate";

	/**
	 * 软件更新信息
	 */
	public static final String GET_LATEST_APP = BASE_URL
			+ "audible-book/service/app/getLatestApp";
	/**
	 * 更新用户兴趣
	 */
	public static final String ADD_SUBSCRIBER_INTEREST = BASE_URL
			+ "audible-book/service/interest/addSubscriberInterest";
	/**
	 * 获取默认兴趣列表
	 */
	public static final String GET_DEFAULT_INTERESTS = BASE_URL
			+ "audible-book/service/interest/getDefaultInterests";
	/**
	 * 对某个回复点赞或踩
	 */
	public static final String TOP_THE_COMMENTS = BASE_URL
			+ "audible-book/service/comment/topTheComment";
}
