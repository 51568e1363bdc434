/*
 * Holds the process-wide list of recommended apps and the static helpers used to act on them.
 * requestRecommendApps fetches the list over HTTP, drops apps whose download count is "0", and
 * then stores and reports the result. The static methods check whether a package is installed,
 * open it, start the download service, or open the recommend screen. checkGotoRecommendActivity
 * shows that screen once, using cached data, and records that it has done so in preferences.
 */
package com.belradex.recommendapp;

import android.content.Context;
import android.content.Intent;

import com.dallazo.util.PreferencesUtil;

import java.io.Serializable;
import java.util.List;

public class RecommendAppsManager {

    public final static String DOWNLOAD_APK_DIR = ConstantsUtil.DOWNLOAD_APK_DIR;

    public final static String RECOMMEND_APP_CACHE_FILE_NAME = "RECOMMEND_APP_CACHE_FILE_NAME";

    private List<ModelApp> mRecommendApps;

    private static RecommendAppsManager mInstance;
    private Context mContext;

    static {
        // Runs when the class is loaded, so the download directory is created before any method
        // here is used.
        MethodsUtil.createDir(DOWNLOAD_APK_DIR);
    }

    private RecommendAppsManager(Context context) {
        mContext = context;

    }

    /**
     * The context from the first call is kept for the singleton's lifetime; contexts passed on
     * later calls are ignored.
     */
    public static RecommendAppsManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (RecommendAppsManager.class) {
                if (mInstance == null) {
                    mInstance = new RecommendAppsManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * On success this mutates the list it was handed, removing apps whose download count is
     * exactly "0"; a null count keeps the app. The i-- re-checks the index after each removal,
     * because the next element shifts into it. For counts ["0","0","5"], i=0 removes the first, i
     * goes back to 0 and removes the second, and only the "5" app remains.
     */
    public void requestRecommendApps(final OnGetListener listener) {
        HttpGetRecommendAppList task = new HttpGetRecommendAppList(mContext);
        task.setNeedSaveData(true);
        task.setListener(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelApp>>() {
            @Override public void responseSuccess(List<ModelApp> data) {
                final List<ModelApp> temp = data;
                for (int i = 0; i < temp.size(); i++) {
                    if (temp.get(i).getDownloadCount() != null && temp.get(i).getDownloadCount().equals("0")) {
                        temp.remove(i);
                        i--;
                    }
                }
                mRecommendApps = temp;
                if (listener != null)
                    listener.onSuccess(temp);
            }

            @Override public void responseFailure(Exception error) {
                if (listener != null)
                    listener.onFailed();
            }
        });
        task.executeOnExecutor();
    }

    public List<ModelApp> getRecommendApps() {
        return mRecommendApps;
    }

    public void setRecommendApps(List<ModelApp> apps) {
        mRecommendApps = apps;
    }

    /**
     * Returns true only for a non-null, non-empty download URL, after starting the service. A
     * false result tells the caller to try another route.
     */
    public static boolean startDownloadApk(Context context, ModelApp app) {
        boolean isSuccess = false;
        if (app.getDownloadUrl() != null && app.getDownloadUrl().length() != 0) {
            isSuccess = true;
            startMyDownloadService(context, app);
        }
        return isSuccess;
    }

    public static void openRecommendActivity(Context context) {
        context.startActivity(new Intent(context, ActivityRecommendApps.class));
    }

    /**
     * 检查是否需要先进入推荐安装界面，只会进入一次（当前并不判断版本号）
     */
    public static void checkGotoRecommendActivity(Context context) {
        // The flag is written only after the activity has started with cached data. With no cache
        // it stays false, and the check runs again on the next call.
        if (!PreferencesUtil.getInstance(context).getBoolean("checkGotoRecommendActivityDone", false)) {
            List<ModelApp> mTempItems = HttpGetRecommendAppList.getCacheData(context);
            if (mTempItems != null) {
                Intent intent = new Intent(context, ActivityRecommendApps.class);
                intent.putExtra(ActivityRecommendApps.APPS, (Serializable) mTempItems);
                intent.putExtra(ActivityRecommendApps.USE_CACHE_DATA, true);
                context.startActivity(intent);
                PreferencesUtil.getInstance(context).putBoolean("checkGotoRecommendActivityDone", true);
            }

        }
    }

    /**
     * 检查包是否安装
     */

    public static boolean checkAppInstalled(Context context, String pkgName) {
        // An installed package without a launchable activity also returns null here, so it is
        // reported as not installed.
        Intent mainIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (mainIntent == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 打开App
     */
    public static void openApp(Context context, String packagename) {
        Intent mainIntent = context.getPackageManager().getLaunchIntentForPackage(packagename);
        if (mainIntent == null)
            return;
        // NEW_TASK lets this start from a non-Activity context, such as the adapter's context.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainIntent);
    }

    public static void startMyDownloadService(Context context, ModelApp app) {
        // The service is reached by an implicit action built from the app's own package name; the
        // ModelApp travels as the "app" extra.
        String action = context.getPackageName() + ".recommendapp.MyDownloadService";
        Intent intent = new Intent(action);
        intent.putExtra("app", app);
        context.startService(intent);
    }

    public interface OnGetListener {

        public abstract void onSuccess(List<ModelApp> items);

        public abstract void onFailed();
    }
}
