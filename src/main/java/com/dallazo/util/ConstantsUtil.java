/*
 * Works out where the app keeps its files on external storage, then builds and creates those
 * directories when the class is first used. The static block calls checkSDCard first, because
 * every path is built from sdcardRootPath. Each directory is named root + "/" + package name +
 * "/<Folder>/". The download directory's root comes from the DOWNLOAD_BOOK_ROOT_PATH preference
 * and falls back to the storage root. resetDownloadBookPath rebuilds that one path after
 * downloadBookRootPath changes. Loading the class needs MyApp.mInstance and PreferencesUtil to be
 * usable.
 */
package com.dallazo.util;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.WindowManager;

import com.dallazo.app.MyApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class ConstantsUtil
{
	  public static final boolean DEBUG_MODE = false;
	  /**
	   * Starts as the standard external storage directory; checkSDCard may replace it with a mount
	   * point read from vold.fstab.
	   */
	  public static String sdcardRootPath=Environment.getExternalStorageDirectory().getAbsolutePath();
	  public static boolean isSDCradExist=false;
	  /**
	   * Holds the preference value or the storage root; callers that change it must then call
	   * resetDownloadBookPath for DOWNLOAD_BOOK_DIR to follow.
	   */
	  public static String downloadBookRootPath="";
	  public static final String WWW_ITING360_COM = "http://www.audiobooks.example";
	  public static final String HIAPK_USER_ID = "YOUR_HIAPK_USER_ID";
	  public static final String HIAPK_CHANNEL_ID = "YOUR_HIAPK_CHANNEL_ID";
	  public static final int HTTP_REQUEST_COUNT = 20;
	  public static final String SINA_WEI_BO_NAME = "示例听书";
	  /**
	   * Extensions are upper-case and separated by semicolons.
	   */
	  public static String musicExt = "MP3;AAC;WAV;WMA;CDA;FLAC;M4A;MID;MKA;MP2;MPA;MPC;APE;OFR;OGG;RA;WV;TTA;AC3;DTS";
	  public static String LOG_DIR;
	  public static String IMAGE_CACHE_DIR;
	  public static String DATABASE_BACKUP_DIR;
	  public static String DOWNLOAD_BOOK_DIR_OLD;
	  public static String DOWNLOAD_BOOK_DIR;
	  static
	  {
		  checkSDCard();
		  // For example, with root /storage/emulated/0 and package com.example.app this gives
		  // /storage/emulated/0/com.example.app/Logs/. The trailing slash matters, because file
		  // names such as .nomedia are appended directly.
		  LOG_DIR = new StringBuilder(String.valueOf(sdcardRootPath)).append("/").append(MyApp.mInstance.getApplicationInfo().packageName).append("/Logs/").toString();
		  IMAGE_CACHE_DIR = new StringBuilder(String.valueOf(sdcardRootPath)).append("/").append(MyApp.mInstance.getApplicationInfo().packageName).append("/Images/").toString();
		  DATABASE_BACKUP_DIR = new StringBuilder(String.valueOf(sdcardRootPath)).append("/").append(MyApp.mInstance.getApplicationInfo().packageName).append("/Database/").toString();
		  // This path always uses the storage root, while DOWNLOAD_BOOK_DIR below uses the chosen
		  // root, so the two differ only when the preference is set.
		  DOWNLOAD_BOOK_DIR_OLD = new StringBuilder(String.valueOf(sdcardRootPath)).append("/").append(MyApp.mInstance.getApplicationInfo().packageName).append("/DownloadBook/").toString();
		  downloadBookRootPath = PreferencesUtil.getInstance(MyApp.mInstance).getString("DOWNLOAD_BOOK_ROOT_PATH", "");
		  if (downloadBookRootPath.length() == 0) {
			  downloadBookRootPath = sdcardRootPath;
		  }
		  DOWNLOAD_BOOK_DIR = new StringBuilder(String.valueOf(downloadBookRootPath)).append("/").append(MyApp.mInstance.getApplicationInfo().packageName).append("/DownloadBook/").toString();
		  MethodsUtil.createDir(LOG_DIR);
		  MethodsUtil.createDir(IMAGE_CACHE_DIR);
		  // 在图片缓存文件夹下放置一个nomedia的文件，这样图片文件就不会被系统的多媒体检索而显示在图库中。
		  File noMediaFile = new File(new StringBuilder(String.valueOf(IMAGE_CACHE_DIR)).append(".nomedia").toString());
		  try {
			  // createNewFile just returns false if the file already exists, so repeated class
			  // loads are harmless.
			  noMediaFile.createNewFile();
		  } catch (IOException e) {
			  e.printStackTrace();
		  }
		  MethodsUtil.createDir(DATABASE_BACKUP_DIR);
		  MethodsUtil.createDir(DOWNLOAD_BOOK_DIR);
	  }
  /**
   * If external storage is mounted, the flag is set at once. Otherwise the lines of
   * /system/etc/vold.fstab that start with dev_mount are read. Tabs become spaces, and the third
   * field is tried as the mount point. For example, "dev_mount sdcard /mnt/sdcard auto" yields
   * /mnt/sdcard. The first candidate with free space above 0 is accepted and the method returns.
   * If none qualifies, sdcardRootPath keeps the last candidate tried and a warning toast is shown.
   */
  private static void checkSDCard()
  {
	  if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
		  isSDCradExist=true;//SD卡存在，不需要进一步判断
		  sdcardRootPath=Environment.getExternalStorageDirectory().getAbsolutePath();
	  }
	  else {
		  File vold_fastb = new File(Environment.getRootDirectory().getAbsoluteFile() + File.separator + "etc"
				  + File.separator + "vold.fstab");
          try {
        	  BufferedReader br = new BufferedReader(new FileReader(vold_fastb));
        	  String tmp;
        	  while ((tmp = br.readLine()) != null) {
        		  if (tmp.startsWith("dev_mount")) {
        			  String strs[] = tmp.replaceAll("\t", " ").split(" ");
        			  if (strs.length > 2) {
						sdcardRootPath = strs[2];
						if (getAvailableStorage(sdcardRootPath)>0){
							//SD卡可用空间大于0，说明SD卡可用
							isSDCradExist=true;
							return;
						}
					}
        		  }
        	  }
        	  br.close();
          } catch (FileNotFoundException e) {
        	  e.printStackTrace();
          } catch (IOException e) {
        	  e.printStackTrace();
          }
          
          // Any exception from the toast is caught and printed, so the static initializer still
          // finishes and the class still loads.
          try {
			MethodsUtil.showLongToast("检测到sdcard不正常,部分功能无法正常使用");
		} catch (Exception e) {
			e.printStackTrace();
		}
	  }
  }
  
  /**
   * Free bytes = available blocks × block size. The 1L forces long arithmetic: 600,000 blocks ×
   * 4,096 bytes is 2,457,600,000, more than int can hold. Any failure, such as a bad path, returns
   * 0, which checkSDCard treats as unusable.
   */
  public static long getAvailableStorage(String pPath) {
	  long availableStorage = 0;
	  try {
		  StatFs stat = new StatFs(pPath);
		  availableStorage = 1L * stat.getAvailableBlocks() * stat.getBlockSize();
		  Log.i("devtag", "getAvailableStorage:" + availableStorage);
	  } catch (Exception e) {
	  }
	  return availableStorage;
  }
  
  /**
   * The dialog is built on the application context rather than an activity, so its window is given
   * the system-alert type to be shown at all. That type requires the SYSTEM_ALERT_WINDOW
   * permission.
   */
  public static void showDialog(String context)
  {
	  AlertDialog.Builder dialog = new AlertDialog.Builder(MyApp.mInstance);
	  dialog.setTitle("提示");
	  dialog.setMessage(context);
	  AlertDialog _dialog = dialog.create();
	  _dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	  _dialog.show();
  }

  public static boolean isSDCradExist()
  {
    return isSDCradExist;
  }
  
  public static String getSDCardRootPath(){
	  return sdcardRootPath;
  }
  
  /**
   * Only recomputes and creates the directory from the current downloadBookRootPath; it does not
   * save the preference.
   */
  public static void resetDownloadBookPath() {
	  DOWNLOAD_BOOK_DIR = new StringBuilder(String.valueOf(downloadBookRootPath)).append("/").append(MyApp.mInstance.getApplicationInfo().packageName).append("/DownloadBook/").toString();
	  MethodsUtil.createDir(DOWNLOAD_BOOK_DIR);
  }
}
