package com.cydero.m95xiu.util;

import android.content.Context;
import android.content.DialogInterface;

import com.cydero.m95xiu.View.LoadingDialog;

/**
 * 全局进度 Dialog
 */
public class ProgressDialogHelper {
	/**
	 * Holds at most one dialog; showing a new one first dismisses the previous one.
	 */
	public static LoadingDialog progressDialog;
	
	/**
	 * 显示进度 Dialog
	 * 
	 * @param context	上下文对象
	 * @param title		标题
	 * @param message	提示信息
	 * @param cancelable	是否可以取消
	 * @param listener	取消进度的监听器
	 */
	public static void showProgressDialog(Context context, String title, String message, boolean cancelable, DialogInterface.OnCancelListener listener) {
		dismissProgressDialog();
		progressDialog = new LoadingDialog(context);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelable);
		progressDialog.setOnCancelListener(listener);
		progressDialog.show();
	}
	
	/**
	 * 关闭当前显示的进度 Dialog
	 */
	public static void dismissProgressDialog() {
		if(progressDialog != null && progressDialog.isShowing()) {
			try {
				// Dismissing after the owning activity is gone can throw; the reference is cleared
				// anyway.
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 如果 Activity 已被销毁时，需要捕获这异常
			}
		}
		progressDialog = null;
	}
}
