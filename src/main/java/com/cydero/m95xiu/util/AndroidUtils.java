/*
 * Static helpers for an Android app: screen and device queries, network state, CPU and memory
 * counts read from system files, starting activities, services and APK installs, launcher
 * shortcuts, a repeating alarm broadcast, and toasts. Most showToast overloads end in
 * showToast(String, int) or showToast(int, int). Those check isPhiveRoomForeground, which asks
 * whether the helper held by LokApp is a PhiveRoomActivity on top of the running task. If it is,
 * the text goes to showRoomToast, which places the toast around that room's keyboard, tip bar or
 * first back interceptor. Otherwise a plain Toast on the application instance is shown. The
 * executor pools and the DisplayMetrics buffer are static state shared by every caller.
 */
package com.cydero.m95xiu.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cydero.m95xiu.PhiveRoomActivity;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.bean.AnchorBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Android系统相关工具方法集合类
 */
public class AndroidUtils {
	/**
	 * Pools are built when the class loads. The cached pool adds threads as work arrives, while
	 * the fixed pools run at most 4, 1 and 2 tasks at once, so work given to singleThreadPool runs
	 * one task at a time in submission order.
	 */
	public static ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
	public static ExecutorService fixedThreadPool4 = Executors.newFixedThreadPool(4);
	public static ExecutorService singleThreadPool = Executors.newFixedThreadPool(1);
	public static ExecutorService fixedThreadPool2 = Executors.newFixedThreadPool(2);
	
	/**
	 * 检测sdcard是否可用
	 * 
	 * @return true为可用，否则为不可用
	 */
	public static boolean isExternalStorageMounted() {
		// Only the MEDIA_MOUNTED state counts as usable, so a read-only mount reports false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	


	/**
	 * 检测网络是否可用
	 * 
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network and gives false; otherwise the
		// active network's isAvailable flag decides.
		return info == null ? false : info.isAvailable();
	}

	/**
	 * 获取屏幕像素密度
	 * 
	 * @return
	 */
	public static float getScreenDensity(Context context) {
		// Scale factor from dp to px, for example 2.0 where 1dp is 2px; dpToPx and pxToDp both
		// divide or multiply by it.
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * 获取屏幕高
	 * 
	 * @return
	 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 获取屏幕宽
	 * 
	 * @return
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}
	
	public static String getDeviceModel(){
		return android.os.Build.MODEL;
	}
	
	/**
	 * Shared buffer that getDisplayWidth and getDisplayHeight each refill from the activity's
	 * default display before reading one field from it.
	 */
	private static DisplayMetrics displayMetrics  = new DisplayMetrics();
	public static int getDisplayWidth(Activity activity){
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}
	public static int getDisplayHeight(Activity activity){
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.heightPixels;
	}
	
	/**
	 * 通过读取/sys/devices/system/cpu/下的文件，获取CPU的真实个数
	 */
	public static int getCpuCount(){
		// Starts at 1, so if listing the directory fails and the exception is caught, the method
		// still reports one CPU.
		int count = 1;
		try {
			class CpuFileFilter implements FileFilter {
				@Override
				public boolean accept(File pathname) {
					// Pattern.matches must match the whole name, so only cpu followed by exactly
					// one digit counts and entries such as cpufreq or cpuidle are left out.
					return Pattern.matches("cpu[0-9]", pathname.getName());
				}
			}
			File dir = new File("/sys/devices/system/cpu/");              
			File[] files = dir.listFiles(new CpuFileFilter()); 
			count = files.length;	        
		}
		catch (Exception e) {
			e.printStackTrace();
		} 
		return count;
	}

	/**
	 * 通过读取/proc/MEMINFO的内存大小 单位MB
	 */
	public static int getTotalMemoryMb(){
	 	// Stays 0 when the file can't be read or its first line holds no digits.
	 	int totalMemMb = 0;
	    //系统内存信息文件
	 	File file = new File("/proc/meminfo");
	    String str;
	    FileInputStream localFileReader = null;
	    BufferedReader localBufferedReader = null;
	    try {
	        localFileReader = new FileInputStream(file);  
	        localBufferedReader = new BufferedReader(new InputStreamReader(localFileReader));  
	        str = localBufferedReader.readLine();//读取meminfo第一行，系统总内存大小  
	        StringBuilder builder = new StringBuilder();
	        // Keeps only the digit characters of the first line, so "MemTotal: 2048000 kB" gives
	        // 2048000, and 2048000 / 1024 = 2000 MB by integer division.
	        for (char c : str.toCharArray()) {
	        	if (c >= '0' && c <= '9') {
	        		builder.append(c);
	        	}
			}
	        try {
	        	// A digit string too long for an int throws NumberFormatException, which is caught
	        	// here and leaves the result at 0.
	        	totalMemMb = Integer.parseInt(builder.toString()) / 1024;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
	    } 
	    catch (Exception e){  
	        e.printStackTrace();  
	    }
	    finally {
	    	// Closing the BufferedReader also closes the InputStreamReader and FileInputStream it
	    	// wraps.
	    	if (localBufferedReader != null) {
	    		try {
	    			localBufferedReader.close();
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		}
	    		if (localFileReader != null) {
	    			try {
	    				localFileReader.close();
	    			} catch (IOException e) {
	    				e.printStackTrace();
	    			}
	    		}
	    	}
	    }  
	    return totalMemMb;
	}
	
	/** 
	 * 获得设备硬件唯一标识
	 * 如果没有imei，就获取mac地址做唯一标识
	 * 
	 */
	public static String getDeviceId4(Context context) {
		String deviceId = "";

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
		// A null, blank or "0" id falls back to the Wi-Fi MAC with its colons stripped and the
		// prefix MAC added; with no connection info or no MAC, the fixed text NO IMEI No MAC is
		// returned instead.
		if (deviceId == null || deviceId.trim().equals("0") || deviceId.trim().equals("")) {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info == null || info.getMacAddress() == null) {
				deviceId = "NO IMEI No MAC";
			} else {
				// The MAC address is known to be non-null here.
				deviceId = "MAC" + info.getMacAddress().replaceAll(":", "");
			}
		}
		return deviceId;
	}
	
	public static void showToast(Context context, String text, int duration) {
		// Null or empty text shows nothing; otherwise showToast(String, int) chooses between the
		// room toast and a plain one.
		if (!TextUtils.isEmpty(text)) {
			showToast(text, duration);
		}
	}
	
	public static void showToast(Context context, String text) {
		if (!TextUtils.isEmpty(text)) {
			showToast(text, Toast.LENGTH_SHORT);
		}
	}
	
	public static void showToast(String text, int duration) {
		if (!TextUtils.isEmpty(text)) {
			// On the room path the duration is not passed on, because showRoomToast always uses
			// Toast.LENGTH_SHORT.
			if (isPhiveRoomForeground()) {
				showRoomToast((PhiveRoomActivity) LokApp.getInstance().getPhiveHelper(), text);
			} else {
				Toast.makeText(LokApp.getInstance(), text, duration).show();
			}
		}
	}
	
	/**
	 * text is a string resource id and gets no empty check; on the room path it is resolved to a
	 * String inside showToast(PhiveRoomActivity, int).
	 */
	public static void showToast(int text, int duration) {
		if (isPhiveRoomForeground()) {
			showToast((PhiveRoomActivity) LokApp.getInstance().getPhiveHelper(), text);
		} else {
			Toast.makeText(LokApp.getInstance(), text, duration).show();
		}
	}
	
	public static void showToast(String text) {
		showToast(text, Toast.LENGTH_SHORT);
	}
	
	public static void showToast(int resId) {
		// getString throws Resources.NotFoundException for an unknown id before anything is shown.
		showToast(LokApp.getInstance().getResources().getString(resId), Toast.LENGTH_SHORT);
	}
	
	public static void showToast(PhiveRoomActivity context, int resId) {
		showRoomToast(context, LokApp.getInstance().getResources().getString(resId));
	}
	
	private static boolean isPhiveRoomForeground() {
		// True only when the helper is a PhiveRoomActivity, the process is not at background
		// importance, and that activity is the top activity of the most recent task.
		return LokApp.getInstance().getPhiveHelper() != null
				&& LokApp.getInstance().getPhiveHelper() instanceof PhiveRoomActivity
				&& !AndroidUtils.isAppInBackground(LokApp.getInstance())
				&& AndroidUtils.isActivityTopmost(LokApp.getInstance(), PhiveRoomActivity.class.getName());
	}
	
	public static void showRoomToast(PhiveRoomActivity context, String text) {
		// If the text is empty, or the context, video panel, tip bar or surface view is missing,
		// nothing is shown at all.
		if (!TextUtils.isEmpty(text) && context != null
				&& context.getVideoPanel() != null
				&& context.getTipBar() != null
				&& context.getVideoPanel().getSurfaceView() != null) {
			Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
			// Placement is chosen in order: if the keyboard is up, the toast is centred above it;
			// otherwise it sits above the first back interceptor whose layer type is 1; otherwise
			// it sits above the tip bar, or 40dp up when the tip bar is hidden.
			if (context.isKeyboardShown()) {
				if (context.getTipBar() != null && context.getTipBar().getContainer() != null) {
					ViewGroup view = context.getTipBar().getContainer();
					// 获取可见区域高度
					Rect r = new Rect();
				    context.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
				    int statusBarHeight = r.top;
				    int contentViewTop = statusBarHeight; 
				    int availableHeight = r.bottom - contentViewTop;
					
					// Worked example: a visible frame with top 50 and bottom 1000 gives 950; with
					// the container at y 700 and a 400px keyboard, (950 - 700 + 400) / 2 = 325,
					// and the negative offset moves the centred toast up 325px.
					float offset = (availableHeight - view.getY() + context.getKeyboardHeight()) / 2;
					toast.setGravity(Gravity.CENTER, 0, - Float.valueOf(offset).intValue());
				}
			} else if (context.getBackInterceptors().size() > 0
					&& context.getBackInterceptors().getFirst() != null 
					&& context.getBackInterceptors().getFirst().getLayerType() == 1) {
				ViewGroup view = context.getBackInterceptors().getFirst().getContainer();
				if (view != null) {
					// With BOTTOM gravity the y offset is measured up from the bottom, so a 300px
					// container at density 2 gives 300 + 20 = 320px.
					toast.setGravity(Gravity.BOTTOM, 0, view.getHeight() + dpToPx(10));
				}
			} else if (context.getTipBar() != null) {
				if (!(context.getTipBar() == null || !context.getTipBar().isShown() || context.getTipBar().getContainer() == null)) {
					// The height of the content view's first child minus the tip bar container's y
					// is the distance from the tip bar's top to the bottom of the content, for
					// example 1800 - 1500 = 300px before the 10dp gap is added.
					float offset = ((ViewGroup)context.findViewById(android.R.id.content)).getChildAt(0).getHeight() - context.getTipBar().getContainer().getY();
					toast.setGravity(Gravity.BOTTOM, 0, Float.valueOf(offset).intValue() + dpToPx(10));
				} else {
					toast.setGravity(Gravity.BOTTOM, 0, dpToPx(40));
				}
			}
			toast.show();
		}
	}
	
	public static void showToast(Context context, int text, int duration) {
		showToast(text, duration);
	}
	
	public static void showToast(Context context, int text) {
		showToast(text, Toast.LENGTH_SHORT);
	}
	
	public static void showToastLong(Context context, int text) {
		showToast(text, Toast.LENGTH_LONG);
	}

	public static void startActivityWithExtras(Context context, Class<?> cls, Bundle extras) {
		Intent intent = new Intent(context, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		context.startActivity(intent);
	}
	
	public static void startServiceWithExtras(Context context, Class<?> cls, Bundle extras){
		Intent intent = new Intent(context, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		context.startService(intent);
	}
	
	public static void installApk(Context context, File file){
		Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context; the package-archive
        // MIME type routes the file to the system installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
	}
	
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		// Only the active network is checked, so a Wi-Fi link that is not the active network
		// returns false.
		if(wifi != null && wifi.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}
	
	public static int dpToPx(float dp) {
	    // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel, for
	    // example 3dp at density 1.5 gives 4.5 + 0.5 = 5.
	    return (int) (dp * getScreenDensity(LokApp.getInstance()) + 0.5f);
	}
	
	public static int roundedProduct(float operand1, float operand2) {
		// Same rounding, for example 2.3 * 1.5 = 3.45, and 3.45 + 0.5 = 3.95 truncates to 3.
		return (int) (operand1 * operand2 + 0.5f);
	}
	
	public static int pxToDp(float px) {
        // For example 45px at density 2 gives 22.5 + 0.5 = 23dp.
        return (int) (px / getScreenDensity(LokApp.getInstance()) + 0.5f);
    }
	
	public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
	    // NameNotFoundException is passed on to the caller rather than handled here.
	    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	    return packageInfo.versionCode;
	}
	
	public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
	    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	    return packageInfo.versionName;
	}
	
	/**
	 * 创建主播快捷方式图标
	 * 
	 * @param bitmap 图片
	 */
	public static void createShortcut(Activity context, Bitmap bitmap,
			AnchorBean mAnthorInfo) {
		AppLog.verbose("ffff", "shortCut cursor-->" + hasShortcut(context, mAnthorInfo.anr_nick_name));
		// A shortcut with the same title already in the launcher's favorites leads only to a
		// toast; the duplicate extra set to false also asks the launcher not to add a second one.
		if (!hasShortcut(context, mAnthorInfo.anr_nick_name)) {

			Intent shortCut = new Intent();
			shortCut.putExtra("duplicate", false);
			shortCut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			// 设置图标
			shortCut.putExtra("android.intent.extra.shortcut.ICON", bitmap);
			// 设置名称
			shortCut.putExtra("android.intent.extra.shortcut.NAME",
					mAnthorInfo.anr_nick_name);

			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(new ComponentName(context.getPackageName(),
					context.getLocalClassName()));

			// The anchor's json_Obj travels in the shortcut's launch intent under anchor_msg, so
			// the activity started from the shortcut can read which anchor it belongs to.
			intent.putExtra("anchor_msg", mAnthorInfo.json_Obj);
			// 设置Intent
			shortCut.putExtra("android.intent.extra.shortcut.INTENT", intent);
			// 发送广播
			context.sendBroadcast(shortCut);
			AndroidUtils.showToast(context, "主播快捷方式创建成功");
		} else {
			AndroidUtils.showToast(context, "该主播快捷方式已经存在");
		}

	}

	public static boolean hasShortcut(Context context, String shortCutName) {
		String url;
		int systemversion = Build.VERSION.SDK_INT;
		// The launcher settings provider authority differs below SDK 8; the answer depends on that
		// provider being present, and a null cursor gives false.
		if (systemversion < 8) {
			url = "content://com.android.launcher.settings/favorites";
		} else {
			url = "content://com.android.launcher2.settings/favorites";
		}
		Uri CONTENT_URI = Uri.parse(url);
		Cursor cursor = context.getContentResolver().query(CONTENT_URI,
				new String[] { "title", "iconResource" }, "title=?",
				new String[] { shortCutName }, null);
		AppLog.verbose("ffff", "shortCut cursor-->" + cursor);
		boolean isInstallShortcut = false;
		if (cursor != null && cursor.getCount() > 0) {
			isInstallShortcut = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return isInstallShortcut;
	}
	
	public static List<String> getInstalledPackageNames(){
		PackageManager pm = LokApp.getInstance().getPackageManager();
		List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
		List<String> apps = new ArrayList<String>();
		for(PackageInfo info : packageInfos){
			apps.add(info.packageName);
		}
		return apps;
	}
	
	public static void scheduleRepeatingCheck(Context context){
		Intent intent = new Intent();
		intent.setAction("com.android.luoko.check.receiver.action");
		intent.setPackage(context.getPackageName());
		// Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call, so
		// AlarmManager replaces the earlier alarm instead of adding a second one.
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// The first broadcast fires now and then repeats every 20 * 1000 = 20000 ms of elapsed
		// time; ELAPSED_REALTIME is not a wakeup type, so it does not wake a sleeping device.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
				20 * 1000, pIntent);
	}
	
	public static boolean isPackageInstalled(String pckName){
		// Builds the full package-name list on every call and then searches it linearly.
		return getInstalledPackageNames().contains(pckName);
	}
	
	public static int getStatusBarHeight(Activity context) {
        Rect frame = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the window's visible frame equals the status bar height when the window lies
        // below a visible status bar.
        int statusBar = frame.top;
        return statusBar;
    }
	
	public static boolean isArchiveValid(Context context, String archiveFilePath) {
		try {
			PackageManager pm = context.getPackageManager();
			Log.e("archiveFilePath", archiveFilePath);
			PackageInfo packageInfo = pm.getPackageArchiveInfo(archiveFilePath,
					PackageManager.GET_ACTIVITIES);
			// getPackageArchiveInfo returns null for a file it can't parse as a package, giving
			// false; any exception thrown also ends in false.
			if (packageInfo != null) {
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}
	
	/**
	 * 判断应用程序处于前台还是后台
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAppInBackground(Context context) {
		// Defaults to false, so if no process name matches the package, the app counts as
		// foreground.
		boolean isInBackground = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
			if (processInfo.processName.equals(context.getPackageName())) {
				// Only IMPORTANCE_BACKGROUND counts as background; every other importance level,
				// such as visible or service, counts as foreground.
				if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					AppLog.info("后台", processInfo.processName);
					isInBackground = true;
				} else {
					AppLog.info("前台", processInfo.processName);
					isInBackground = false;
				}
				break;
			}
		}
		return isInBackground;
	}
	
	/**
	 * 处于最前端一直可见
	 *
	 * @param context
	 * @param className 你的activity全包名 *.class的getName()
	 * @return
	 */
	public static boolean isActivityTopmost(Context context, String className) {
		if (context == null || TextUtils.isEmpty(className))
			return false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks only for the most recent task and compares its top activity's full class name with
		// className.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (list != null && list.size() > 0) {
			if (className.equals((list.get(0).topActivity.getClassName())))
				return true;
		}
		return false;
	}
}
