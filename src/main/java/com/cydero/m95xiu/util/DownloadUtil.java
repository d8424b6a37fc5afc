/*
 * Maps APK names to files in the game directory, checks whether those files exist, and broadcasts
 * DownloadBean updates. getApkPath refuses any name whose canonical path leaves that directory, so
 * isApkDownloaded, which calls it outside its try, passes that IllegalArgumentException on.
 */
package com.cydero.m95xiu.util;

import android.content.Context;
import android.content.Intent;

import com.cydero.m95xiu.db.bean.DownloadBean;

import java.io.File;
import java.io.IOException;

public class DownloadUtil {
	
	/**
	 * 发送下载信息更新的广播
	 */
	public static void sendDownloadBroadcast(Context context, DownloadBean info) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.95xiu.download");
		intent.putExtra("bean", info);
		context.sendBroadcast(intent);
	}
	
	/**
	 * 判断是否下载了指定的apk
	 * 
	 * @param apkName apk文件名
	 */
	public static boolean isApkDownloaded(String apkName) {
		String apkPath = getApkPath(apkName);
		boolean isDownload = false;
		try {
			isDownload = new File(apkPath).exists();
		}catch (final Exception e) {
			e.printStackTrace();
		}
		return isDownload;
	}
	
	/**
	 * 根据 apk 文件名，获取游戏文件路径
	 * 
	 * @param apkName apk文件名
	 * @return SD 卡类游戏文件路径
	 */
	public static String getApkPath(String apkName) {
		String apkPath = AppConstants.GAME_DIR_PATH + "/" + apkName + ".apk";
		if (!isInsideGameDir(apkPath)) {
			throw new IllegalArgumentException("Invalid apk name: " + apkName);
		}
		return apkPath;
	}

	private static boolean isInsideGameDir(String path) {
		try {
			String basePath = new File(AppConstants.GAME_DIR_PATH).getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			// The added separator means a name such as ../../x, which resolves above the
			// directory, is rejected, and so is a sibling such as game2; an IOException while
			// resolving paths also rejects the name.
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
