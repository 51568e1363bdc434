/*
 * Holds app-wide state shared between screens and managers. This covers the favourite and history
 * book lists read from the local database, the registered fragments and activities, the WeChat API
 * handle, the saved province and city, and shared key strings. Building the single instance does
 * start-up work in order. It may restore the database on a first run, loads both book lists and
 * asks the server for favourites when the local list is empty. It then reads the channel id,
 * starts push, location and the headset receiver, and re-arms the wake-up alarm when that setting
 * is on. The getters hand out the stored list objects themselves, so other managers such as
 * FavoriteBooksManager change them in place.
 */
package com.dallazo.manager;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Button;

import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.dallazo.activity.ActivityFrame2;
import com.dallazo.app.MyApp;
import com.dallazo.asynctask.GetSubscriptionTask;
import com.dallazo.asynctask.OnRequestResponse;
import com.dallazo.database.DatabaseHistoryBook;
import com.dallazo.database.DatabaseLikeBook;
import com.dallazo.fragment.FragmentBase;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelBookUpdate;
import com.dallazo.model.ModelMyLovePopPerson;
import com.dallazo.model.SubscriberInfo;
import com.dallazo.receiver.HeadsetPlugReceiver;
import com.dallazo.receiver.MediaKeyEventReceiver;
import com.dallazo.util.MethodsUtil;
import com.dallazo.util.PreferencesUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class GlobalDataManager {

    /**
     * Shared string constants. Other code matches on these exact values, so changing a value,
     * unlike renaming a constant, changes what is stored or matched.
     */
    public final static String AUTO_DEL_AFTER_LISTEN_OVER = "autoDelAfterListenOver";
    public final static String OPEN_GLOD_PROMPT = "openGlodPrompt";
    public final static String DOWNLOAD_BOOK_COVER_IMAGE_SETTING = "downloadBookCoverImageSetting";
    public final static String DOWNLOAD_BROADCAST_RECEIVER = "com.dallazo.download";
    public final static String DOWNLOADED_ACTION = "downloadedAction";
    public final static String GO_ON_PLAY = "goonplay";
    public final static String PAUSE_PLAY = "pauseplay";
    public final static String DOWNLOAD_RECEIVER_ACTION_KEY = "downloadActionKey";
    public final static String WIFI_SETTING = "wifiSetting";
    public final static String QUICK_SPEED = "quickSpeed";

    /**
     * Unlike the ids below it, this field is not final and can be reassigned at run time.
     */
    public static String ADSAGE_PUBLISH_ID = "YOUR_ADSAGE_PUBLISH_ID";
    public final static String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public final static String QQ_KEY = "YOUR_QQ_KEY";
    public final static String WINXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    /**
     * Passed to PushManager.startWork in initPush.
     */
    public final static String BAIDU_PUSH_API_KEY = "YOUR_BAIDU_PUSH_API_KEY";

    public final static String TOKEN_KEY = "tokenKey";
    public final static String UID_KEY = "uidKey";
    public final static String NICK_NAME_KEY = "nickNameKey";
    public final static String USER_PROPERTY_KEY = "userPropertyKey";
    public final static String HEAD_ICON_IMAGE_URL = "headIconImageUrl";
    public final static String LOGIN_TYPE_KEY = "loginTypeKey";

    /**
     * CH_FRONTPAGE has the same value that GetFrontPageDataManager sends when requesting the
     * front-page channel list.
     */
    public final static String CH_FRONTPAGE = "CH_FRONTPAGE";
    public final static String CH_SOUND = "CH_SOUND";
    public final static String CH_COMMON = "CH_COMMON";

    private static GlobalDataManager mInstance;

    /**
     * Set to true by initVitamio during construction and read through isInitVitamioRet.
     */
    private boolean initVitamioRet;
    private String baiduUID;
    private String mChannelId;
    private String baiduAID;
    private HeadsetPlugReceiver headsetPlugReceiver;
    private DatabaseLikeBook mDatabaseLikeBook;
    private ModelMyLovePopPerson myData;
    private List<FragmentBase> mFragments;
    private List<ActivityFrame2> mActivitys;
    private SubscriberInfo subscriberInfo;
    /**
     * Replaced in init by the list read from the like-book table. FavoriteBooksManager then edits
     * that list in place.
     */
    private List<ModelBook> mLikeBookList = new ArrayList<ModelBook>();
    private List<ModelBook> mHistoryBookList = new ArrayList<ModelBook>();
    /**
     * Filled and used by other code; this class only hands the list out.
     */
    private List<Button> goPlayers = new ArrayList<Button>();
    private IWXAPI wxapi;
    private int lastPlayViewPosition;
    private ComponentName mediaKeyEventReceiver;
    private GetSubscriptionTask mGetSubscriptionTask;


    /**
     * Double-checked creation. The second null test inside the lock stops two threads that both
     * saw null from each running the heavy start-up work in the constructor.
     */
    public static GlobalDataManager getInstance() {
        if (mInstance == null) {
            synchronized (GlobalDataManager.class) {
                if (mInstance == null) {
                    mInstance = new GlobalDataManager();
                }
            }
        }
        return mInstance;
    }

    public enum PlayMode {
        on_line, off_line
    }

    private GlobalDataManager() {
        init();
    }

    private void init() {
        // The "showNavi" flag defaults to true, so until it is stored as false the database is
        // restored before any table below is read.
        boolean isFirst = PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("showNavi", true);
        if (isFirst) {
            MethodsUtil.restoreDatabase();
        }

        // The handle is registered once with the app id and kept for getWxapi.
        wxapi = WXAPIFactory.createWXAPI(MyApp.mInstance, WINXIN_APP_ID, false);
        wxapi.registerApp(WINXIN_APP_ID);
        mActivitys = new ArrayList<ActivityFrame2>();
        mFragments = new ArrayList<FragmentBase>();
        mDatabaseLikeBook = new DatabaseLikeBook(MyApp.mInstance);
        // Only an empty local table triggers a server download. The download's callback reaches
        // this class again through getInstance, so it relies on construction having finished
        // first.
        mLikeBookList = mDatabaseLikeBook.GetLikeBook("");
        if (mLikeBookList.size() == 0) {
            FavoriteBooksManager.getInstance().getFavoriteBooksFromServer();
        }
        // The helper is local because the history list is only read once here; later history
        // changes go through other code.
        DatabaseHistoryBook mDatabaseHistoryBook = new DatabaseHistoryBook(MyApp.mInstance);
        mHistoryBookList = mDatabaseHistoryBook.GetHistoryBook("");

        initChannelId();
        initQiYoo();
        initVitamio();
        initPush();
        startLocation();
        registerHeadsetPlugReceiver();
        registerSDCardMountedReceiver();

        // The alarm is re-armed only when the stored wake-up flag is true.
        boolean wakeupState = PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("WAKE_UP_STATE");
        if (wakeupState) {
            AlarmWakeupManager.getInstance().setAlarm();
        }
    }

    private void initPush() {
        // Starts push with the API key; the 0 argument is passed as is.
        PushManager.startWork(MyApp.mInstance, 0, BAIDU_PUSH_API_KEY);
    }

    /**
     * Radio streams play on Android's own MediaPlayer, which has nothing to load first, so the
     * radio engine is ready as soon as this runs.
     */
    private void initVitamio() {
        initVitamioRet = true;
    }

    public SubscriberInfo getSubscriberInfo() {
        return subscriberInfo;
    }

    public void setSubscriberInfo(SubscriberInfo mSubscriberInfo) {
        subscriberInfo = mSubscriberInfo;
    }

    public List<ModelBook> getLikeBookList() {
        return mLikeBookList;
    }

    /**
     * Replaces the list reference. FavoriteBooksManager fetches the list on every use, so it picks
     * up the new one.
     */
    public void setLikeBookList(List<ModelBook> mLikeBookList) {
        this.mLikeBookList = mLikeBookList;
    }

    public List<ModelBook> getHistoryBookList() {
        return mHistoryBookList;
    }

    public void setHistoryBookList(List<ModelBook> mHistoryBookList) {
        this.mHistoryBookList = mHistoryBookList;
    }

    /**
     * Asks the server for new-chapter counts and adds each to the matching favourite, then saves
     * that book's total to the table. Updates for books not in the list are ignored. Example: a
     * stored count of 2 and an update of 3 become 5. The arguments 1000 and 1 are passed to the
     * task unchanged.
     */
    public void getLikeBookUpdate() {
        mGetSubscriptionTask = new GetSubscriptionTask(MyApp.mInstance);
        mGetSubscriptionTask.setRequestResponse(new OnRequestResponse<List<ModelBookUpdate>>() {

            @Override
            public void responseSuccess(List<ModelBookUpdate> modelBookUpdates) {
                if (modelBookUpdates != null) {
                    for (ModelBookUpdate modelBookUpdate : modelBookUpdates) {
                        for (final ModelBook book : mLikeBookList) {
                            if (modelBookUpdate.getBookId() == book.getId()) {
                                book.setNewCount(modelBookUpdate.getNewCount() + book.getNewCount());
                                updateBookNewCount(book);
                                // Stops at the first book with the matching id, so a duplicated id
                                // in the list only receives the count once.
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void responseFailure(Exception e) {
            }
        });
        if (Build.VERSION.SDK_INT > 10) {
            mGetSubscriptionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1000, 1);
        } else {
            mGetSubscriptionTask.execute(1000, 1);
        }
    }

    /**
     * Writes only the newCount column of the row whose bookId matches the book.
     */
    public void updateBookNewCount(ModelBook book) {
        ContentValues values = new ContentValues();
        values.put("newCount", book.getNewCount());
        mDatabaseLikeBook.UpdateLikeBook("bookId=" + book.getId(), values);
    }

    public List<Button> getGoPlayers() {
        return goPlayers;
    }

    public String getBaiduUID() {
        return baiduUID;
    }

    public void setBaiduUID(String mBaiduUID) {
        baiduUID = mBaiduUID;
    }

    public String getBaiduAID() {
        return baiduAID;
    }

    public void setBaiduAID(String mBaiduAID) {
        baiduAID = mBaiduAID;
    }

    /**
     * Saves province and city to preferences when a location arrives. The getters below read those
     * saved values, not the live location, so they return whatever was last stored.
     */
    private void startLocation() {
        BaiDuLocationManager.getInstance().startGetLocation(new BaiDuLocationManager.OnBaiDuLocationListener() {

            @Override
            public void onSuccess(BDLocation loc) {
                // The city is saved only when a province is present. Each name loses one trailing
                // suffix character, so a five-character city name ending in "市" is saved as its
                // first four characters.
                if (loc.getProvince() != null) {
                    String currentProvince = loc.getProvince();
                    if (currentProvince != null && currentProvince.endsWith("省")) {
                        currentProvince = currentProvince.substring(0, currentProvince.length() - 1);
                    }
                    PreferencesUtil.getInstance(MyApp.mInstance).putString("Province", currentProvince);

                    String currentCity = loc.getCity();
                    if (currentCity != null && currentCity.endsWith("市")) {
                        currentCity = currentCity.substring(0, currentCity.length() - 1);
                    }
                    PreferencesUtil.getInstance(MyApp.mInstance).putString("City", currentCity);
                }
            }

        });
    }

    public String getCurrentProvince() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getString("Province");
    }

    public String getCurrentCity() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getString("City");
    }

    public String getChannelId() {
        return mChannelId;
    }

    public void setChannelId(String mChannelId) {
        this.mChannelId = mChannelId;
    }

    public List<FragmentBase> getFragments() {
        return mFragments;
    }

    public List<ActivityFrame2> getActivitys() {
        return mActivitys;
    }

    public int getLastPlayViewPosition() {
        return lastPlayViewPosition;
    }

    public void setLastPlayViewPosition(int lastPlayViewPosition) {
        this.lastPlayViewPosition = lastPlayViewPosition;
    }

    public IWXAPI getWxapi() {
        return wxapi;
    }

    public ModelMyLovePopPerson getMyData() {
        return myData;
    }

    public void setMyData(ModelMyLovePopPerson myData) {
        this.myData = myData;
    }

    public boolean isInitVitamioRet() {
        return initVitamioRet;
    }

    public void setInitVitamioRet(boolean initVitamioRet) {
        this.initVitamioRet = initVitamioRet;
    }

    /**
     * Each call creates and registers a new receiver and overwrites the field, so
     * unRegisterHeadsetPlugReceiver can only remove the one from the latest call.
     */
    public void registerHeadsetPlugReceiver() {
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        MyApp.mInstance.registerReceiver(headsetPlugReceiver, intentFilter);
    }

    public void registerSDCardMountedReceiver() {
    }


    public void unRegisterSDCardMountedReceiver() {
    }

    public void unRegisterHeadsetPlugReceiver() {
        // Needs a prior registerHeadsetPlugReceiver; Android throws IllegalArgumentException when
        // asked to unregister a receiver that is not registered.
        MyApp.mInstance.unregisterReceiver(headsetPlugReceiver);
    }

    public void registerMediaReceiver() {
        // Media buttons are routed to MediaKeyEventReceiver by component name. The name is kept so
        // unRegisterMediaReceiver removes the same component.
        mediaKeyEventReceiver = new ComponentName(MyApp.mInstance.getPackageName(),
                MediaKeyEventReceiver.class.getName());
        AudioManager audioManager = (AudioManager) MyApp.mInstance.getSystemService(Context.AUDIO_SERVICE);
        audioManager.registerMediaButtonEventReceiver(mediaKeyEventReceiver);
    }

    public void unRegisterMediaReceiver() {
        AudioManager audioManager = (AudioManager) MyApp.mInstance.getSystemService(Context.AUDIO_SERVICE);
        // mediaKeyEventReceiver stays null until registerMediaReceiver has run.
        audioManager.unregisterMediaButtonEventReceiver(mediaKeyEventReceiver);
    }

    private void initQiYoo() {
    }

    /**
     * Reads the UMENG_CHANNEL entry from the manifest meta-data. If the package lookup fails, the
     * stack trace is printed and the channel id stays null.
     */
    private void initChannelId() {
        try {
            ApplicationInfo appInfo = MyApp.mInstance.getPackageManager().getApplicationInfo(
                    MyApp.mInstance.getPackageName(), PackageManager.GET_META_DATA);
            mChannelId = appInfo.metaData.getString("UMENG_CHANNEL");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
