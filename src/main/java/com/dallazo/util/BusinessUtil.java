/*
 * Collects book-related actions: opening the share screen, posting integration events to the
 * server, checking and removing liked books, and rate-limiting Umeng online-config refreshes.
 * Liked books are kept in two places that the remove methods update together: the DatabaseLikeBook
 * table and the in-memory list held by GlobalDataManager, with FavoriteBooksManager then told to
 * sync the server. Only the remove methods need the database helper, so they are instance methods
 * reached through getInstance(); the rest are static. All of it uses MyApp.mInstance as the
 * application context, so that must be set before any call.
 */
package com.dallazo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.dallazo.activity.ActivityShare;
import com.dallazo.app.MyApp;
import com.dallazo.asynctask.IntegrationEventTask;
import com.dallazo.asynctask.OnRequestResponse;
import com.dallazo.database.DatabaseLikeBook;
import com.dallazo.manager.FavoriteBooksManager;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.manager.NetworkManager;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelChapter;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessUtil
{
  private static BusinessUtil mInstance;
  /**
   * Created once in the constructor and used only by removeLikeBook and removeLikeBooks.
   */
  private DatabaseLikeBook mDatabaseLikeBook;
  /**
   * These values are sent as the eventType field by uploadIntegrationEvent; PlayAudio is also
   * checked there to reset the stored play time after a successful upload.
   */
  public static String eventType_AppShare = "AppShare";
  public static String eventType_ContentShare = "ContentShare";
  public static String eventType_DownLoadApp = "DownLoadApp";
  public static String eventType_SNSBind = "SNSBind";
  public static String eventType_DEFAULT = "DEFAULT";
  public static String eventType_PlayAudio = "PlayAudio";
  public static String eventType_SendCoffee = "SendCoffee";
  public static String eventType_SendFlower = "SendFlower";
  public static String eventType_SendCar = "SendCar";

  /**
   * Creates the single instance on the first call and returns the same object afterwards; the
   * constructor opens the database helper, so the first call must come after MyApp.mInstance is
   * set.
   */
  public static BusinessUtil getInstance()
  {
    if (mInstance == null)
    {
      synchronized (BusinessUtil.class)
      {
        mInstance = new BusinessUtil();
      }
    }
    return mInstance;
  }

  private BusinessUtil()
  {
    this.mDatabaseLikeBook = new DatabaseLikeBook(MyApp.mInstance);
  }

  /**
   * The chapter extra is added only when a chapter is given, so the share screen must cope with a
   * book-only intent.
   */
  public static void shareBook(Activity activity, ModelBook book, ModelChapter chapter)
  {
	  Intent intent = new Intent();
	  intent.setClass(activity, ActivityShare.class);
	  intent.putExtra("book", book);
	  if (chapter != null) {
		  intent.putExtra("chapter", chapter);
	  }
	  activity.startActivity(intent);
  }
	
  /**
   * Builds a JSON body from the arguments plus the logged-in user's token and posts it on a
   * background task; with no subscriber or no token it returns before anything is sent.
   */
  public static void uploadIntegrationEvent(final String eventType, long bookId, int chapterId, String shareTarget, String downloadAppName, long listeningTime, String sns){
	  JSONObject jsonObject = new JSONObject();
	  String token;
	  try {
		  if (GlobalDataManager.getInstance().getSubscriberInfo() == null || (GlobalDataManager.getInstance().getSubscriberInfo().getToken() == null)) {
			  return;
		  }
		  token = GlobalDataManager.getInstance().getSubscriberInfo().getToken();
		  jsonObject.put("token", token);
		  jsonObject.put("appKey", "");
		  jsonObject.put("eventType", eventType);
		  jsonObject.put("bookId", bookId);
		  jsonObject.put("chapterId", chapterId);
		  jsonObject.put("shareTarget", shareTarget);
		  jsonObject.put("downloadAppName", downloadAppName);
		  jsonObject.put("listeningTime", listeningTime);
		  jsonObject.put("sns", sns);
		  IntegrationEventTask integrationEventTask = new IntegrationEventTask(MyApp.mInstance);
		  // On success the server's returned value is shown in a toast if the openGlodPrompt
		  // preference is on, and is stored as a string on the cached user data. Failures are
		  // ignored, so nothing is retried.
		  integrationEventTask.setRequestResponse(new OnRequestResponse<Long>() {
			  @Override
			  public void responseSuccess(Long t) {
				  boolean openGlodPrompt = PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("openGlodPrompt");
				  if (openGlodPrompt) {
					  MethodsUtil.showToast("你的金币最新金币为" + t);
				  }
				  if ((GlobalDataManager.getInstance().getMyData() != null)) {
					  GlobalDataManager.getInstance().getMyData().setIntegration(t+"");
				  }
				  // A PlayAudio upload resets the stored PlayTime counter to 0 only after the
				  // server accepts it, so listening time survives a failed upload.
				  if (eventType.equals(BusinessUtil.eventType_PlayAudio)) {
					  PreferencesUtil.getInstance(MyApp.mInstance).putInt("PlayTime", 0);
				  }
			  }
			  @Override
			  public void responseFailure(Exception exception) {}
		  });
		  // executeOnExecutor exists only from API 11, so older devices fall back to execute().
		  if (Build.VERSION.SDK_INT > 10)
			  integrationEventTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonObject.toString());
		  else
			  integrationEventTask.execute(jsonObject.toString());
	  } catch (JSONException e) {
		  e.printStackTrace();
	  }
  }
  
  /**
   * Linear scan of the in-memory liked list by id; the database is not consulted. For example,
   * with liked ids 3 and 7, a book with id 7 returns true and id 5 returns false.
   */
  public static boolean isLikeBook(ModelBook book) {
	  List<ModelBook> likeBookList = GlobalDataManager.getInstance().getLikeBookList();
	  boolean likeTag = false;
	  for (ModelBook temp : likeBookList) {
		  if (temp.getId() == book.getId()) {
			  likeTag = true; 
			  break;
		  }
	  }
	  return likeTag;
  }
  
  public synchronized void removeLikeBook(ModelBook book) {
	  // The database row is deleted even when the book is not in the in-memory list; the server
	  // call below happens only when a match is found there.
	  mDatabaseLikeBook.DeleteLikeBook(" And bookId=" + book.getId());
	  List<ModelBook> books = GlobalDataManager.getInstance().getLikeBookList();
	  for (ModelBook modelBook : books) {
		  if (modelBook.getId() == book.getId()) {
			  // Breaking right after the removal stops the for-each from stepping on past the
			  // changed list.
			  books.remove(modelBook);
			  FavoriteBooksManager.getInstance().removeFavoriteBookFromServer(book);
			  break;
		  }
	  }
  }
  
  /**
   * Each book is deleted from the database and from the in-memory list one at a time, then the
   * server is told about the whole list in one call, including books that had no in-memory match.
   */
  public synchronized void removeLikeBooks(List<ModelBook> books) {
	  for (ModelBook modelBook : books) {
		  mDatabaseLikeBook.DeleteLikeBook(" And bookId=" + modelBook.getId());
		  List<ModelBook> likeBooks = GlobalDataManager.getInstance().getLikeBookList();
		  for (ModelBook modelBook2 : likeBooks) {
			  if (modelBook.getId() == modelBook2.getId()) {
				  likeBooks.remove(modelBook2);
				  break;
			  }
		  }
	  }
	  FavoriteBooksManager.getInstance().removeFavoriteBookFromServer(books);
  }
  
  /**
   * On Wi-Fi the config is refreshed every call. On mobile data it is refreshed only if more than
   * 2 hours (7,200,000 ms) have passed since the last refresh, or the clock has gone backwards.
   * For example, last = 1,000,000 and now = 8,300,000 gives 7,300,000, so it refreshes. With no
   * network, nothing happens.
   */
  public static void updateUmengOnlineConfig(Context context) {
	  if (NetworkManager.checkNetworkWifi(context)) {
		  MobclickAgent.updateOnlineConfig(context);
		  PreferencesUtil.getInstance(context).putLong("lastCheckConfig", System.currentTimeMillis()); 
	  }else if (NetworkManager.checkNetworkMobile(context)) {
		  // The default of 0 makes the first check on mobile data always refresh.
		  long last = PreferencesUtil.getInstance(context).getLong("lastCheckConfig", 0);
		  long cur = System.currentTimeMillis();
		  if ((cur - last > 2 * 60 * 60 * 1000) || (cur < last)) {
			  MobclickAgent.updateOnlineConfig(context);
			  PreferencesUtil.getInstance(context).putLong("lastCheckConfig", System.currentTimeMillis());
		  }else {
			  LogUtil.writeLog("update", "not enough 6 hours");
		  }
	  }
  }
  public static void startHttp(Context ctx)
  {
  }
  public static void checkCpuType(){
  };
}
