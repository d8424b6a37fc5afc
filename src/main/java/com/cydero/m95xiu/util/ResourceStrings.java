package com.cydero.m95xiu.util;

import android.content.Context;

public class ResourceStrings {

	/**
	 * @param mContext 上下文环境
	 * @param resID 资源ID
	 * */
	public static String getString(Context mContext, int resID){
		// Plain lookup of a string resource.
		return mContext.getResources().getString(resID);
	}
	
}
