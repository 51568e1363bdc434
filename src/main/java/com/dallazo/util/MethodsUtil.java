/*
 * Static app-wide helpers that use MyApp.mInstance as their context. They cover toasts, folder
 * creation, player navigation, full app exit, device checks, image and JSON helpers, and restoring
 * a backed-up database on first run. Exit is ordered: the play record is saved, then the player is
 * released, the service stopped, the tracked activities finished and the process killed. The image
 * helpers rely on the ImageView tag holding the expected URL, so late async loads do not overwrite
 * a view that now shows something else.
 */
package com.dallazo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.dallazo.R;
import com.dallazo.activity.ActivityBookPlayer;
import com.dallazo.activity.ActivityFrame2;
import com.dallazo.activity.ActivityMainTab;
import com.dallazo.activity.ActivityRadioPlayer;
import com.dallazo.app.MyApp;
import com.dallazo.manager.AsyncImageLoadManager;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.model.ModelBook;
import com.dallazo.player.PlayService;
import com.dallazo.player.PlayerManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局通用方法，上下文使用 MyApp.mInstance。
 * 不能在静态初始化中使用 ConstantsUtil：ConstantsUtil 的静态块会调用这里的 createDir/showLongToast。
 */
public class MethodsUtil
{
	public static void showToast(String msg)
	{
		// Uses the application context so toasts work without an Activity, but they must still be
		// called from a thread with a Looper.
		Toast.makeText(MyApp.mInstance, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(int resId)
	{
		Toast.makeText(MyApp.mInstance, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(String msg)
	{
		Toast.makeText(MyApp.mInstance, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 文件夹不存在时创建（包括上级文件夹）
	 */
	public static void createDir(String path)
	{
		File dir = new File(path);
		if (!dir.exists()) {
			// Creates missing parents too; the mkdirs result is ignored, so failure is silent.
			dir.mkdirs();
		}
	}

	public static boolean isSdCardExist()
	{
		return ConstantsUtil.isSDCradExist();
	}

	public static void startPlayService()
	{
		MyApp.mInstance.startService(new Intent(MyApp.mInstance, PlayService.class));
	}

	/**
	 * 打开播放界面：电台用电台播放界面，其他用听书播放界面
	 */
	public static void gotoPlayer(Context context)
	{
		// Defaults to the book player; only the RADIO play type switches to the radio player.
		Intent intent = new Intent(context, ActivityBookPlayer.class);
		if (PlayerManager.getInstance().getPlayType() == PlayerManager.PlayType.RADIO) {
			intent = new Intent(context, ActivityRadioPlayer.class);
		}
		context.startActivity(intent);
	}

	/**
	 * 完全退出应用：保存收听记录，释放播放器，停止播放服务，关闭所有页面，结束进程
	 */
	public static void exitApp()
	{
		// Saved before releasePlayer so the record is taken while the player still holds its
		// state.
		PlayerManager.getInstance().saveLastPlayRecordBeforeExitApp();
		PlayerManager.getInstance().releasePlayer();
		MyApp.mInstance.stopService(new Intent(MyApp.mInstance, PlayService.class));
		// Only activities registered in GlobalDataManager are finished here.
		for (ActivityFrame2 activity : GlobalDataManager.getInstance().getActivitys()) {
			activity.finish();
		}
		// Killing the process ends everything at once, so any later step in this method would
		// never run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 退出确认，确定后退出应用
	 */
	public static void showExitConfirmDialog(Activity activity)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle("提示");
		dialog.setMessage("确定要退出吗？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The main tab is finished on its own before exitApp, because exitApp finishes
				// only the tracked list.
				if (ActivityMainTab.mInstance != null) {
					ActivityMainTab.mInstance.finish();
				}
				exitApp();
			}
		});
		dialog.setNegativeButton("取消", null);
		dialog.show();
	}

	public static String getStackTrace(Throwable throwable)
	{
		StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * 是否魅族SmartBar设备（魅族系统的Build才有hasSmartBar方法）
	 */
	public static boolean hasSmartBar()
	{
		try {
			// Reflection, because only some vendor builds add this method; any exception, such as
			// a missing method or a non-Boolean result, falls through to false.
			Method method = Build.class.getMethod("hasSmartBar");
			return ((Boolean) method.invoke(null)).booleanValue();
		} catch (Exception e) {
		}
		return false;
	}

	public static boolean checkAppInstalled(Context context, String packageName)
	{
		try {
			// Throws NameNotFoundException when the package is absent, which is the not-installed
			// signal.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static int getScreenWidth(Activity activity)
	{
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static void hideKeybord(Activity activity)
	{
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the decor view's window token so the keyboard hides whichever view has focus.
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	/**
	 * 图片转为PNG字节，用于Intent传递
	 */
	public static byte[] getImage(Bitmap bitmap)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * 弹出该Tab页中所有的Fragment，回到Tab的第一页
	 */
	public static void popActivityAllFragment(FragmentActivity activity)
	{
		FragmentManager fm = activity.getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			// Popping the first entry inclusive clears the whole stack; with 3 entries, all 3 are
			// removed.
			fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	/**
	 * 服务器在列表只有一项时返回的是对象而不是数组，这里把 obj[key] 换成只有这一项的数组。
	 * key不存在或已经是数组时不变。
	 */
	public static void replaceSingleJSONObjectToJSONArray(JSONObject obj, String key)
	{
		// opt returns null for a missing key, which fails instanceof and leaves obj unchanged.
		Object value = obj.opt(key);
		if (value instanceof JSONObject) {
			JSONArray array = new JSONArray();
			// Example: {"list":{"a":1}} becomes {"list":[{"a":1}]}, so parsers can always read an
			// array.
			array.put(value);
			try {
				obj.put(key, array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 首次运行时，若备份文件夹中有数据库而应用还没有数据库，就把它复制回来
	 */
	public static void restoreDatabase()
	{
		String dbName = MyApp.mInstance.getString(R.string.DatabaseName);
		File backup = new File(ConstantsUtil.DATABASE_BACKUP_DIR + dbName);
		File db = MyApp.mInstance.getDatabasePath(dbName);
		// Never overwrites an existing database; it restores only when a backup exists and the app
		// has none.
		if (!backup.exists() || db.exists()) {
			return;
		}
		// The databases folder may not exist on first run, and FileOutputStream would fail without
		// it.
		db.getParentFile().mkdirs();
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(backup);
			out = new FileOutputStream(db);
			byte[] buf = new byte[1024];
			int length;
			while ((length = in.read(buf)) != -1) {
				out.write(buf, 0, length);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置书籍封面：先显示加载图，封面下载完成后若该ImageView还属于这本书（tag为封面地址）再显示封面
	 */
	public static void setBookCoverView(ModelBook book, final ImageView imageView)
	{
		final String url = book.getCoverImage();
		// The tag is set before loading so the callback can check that the view still belongs to
		// this URL, for example when list rows are reused.
		imageView.setTag(url);
		Bitmap bitmap = AsyncImageLoadManager.getAsyncImageLoader().loadDrawable(url, new AsyncImageLoadManager.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
				if (imageUrl.equals(imageView.getTag())) {
					imageView.setImageBitmap(imageDrawable);
				}
			}
		});
		// A cached bitmap comes back at once; otherwise the placeholder shows until the callback
		// fires.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.icon_loading);
		}
	}

	/**
	 * 按图片地址设置图片，height大于0时按该高度等比缩放。调用者先把地址设为ImageView的tag。
	 */
	public static void setImageViewImage(String url, final ImageView imageView, final int height)
	{
		Bitmap bitmap = AsyncImageLoadManager.getAsyncImageLoader().loadDrawable(url, new AsyncImageLoadManager.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
				// Relies on the caller having set the tag; a stale or unset tag drops the loaded
				// image.
				if (imageUrl.equals(imageView.getTag())) {
					imageView.setImageBitmap(scaleToHeight(imageDrawable, height));
				}
			}
		});
		// No placeholder is set on a cache miss, so the view keeps its previous image until the
		// load finishes.
		if (bitmap != null) {
			imageView.setImageBitmap(scaleToHeight(bitmap, height));
		}
	}

	private static Bitmap scaleToHeight(Bitmap bitmap, int height)
	{
		if (height <= 0) {
			return bitmap;
		}
		// Width is multiplied before dividing to limit integer truncation: 400x300 at height 150
		// gives 400*150/300 = 200.
		int width = bitmap.getWidth() * height / bitmap.getHeight();
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
