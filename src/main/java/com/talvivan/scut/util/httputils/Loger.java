/*
 * Forwards debug, info and error messages to android.util.Log only while the static istest flag is
 * true; otherwise each method does nothing.
 */
package com.talvivan.scut.util.httputils;

import android.util.Log;

public class Loger {
	
	static boolean istest = true;
	public static void d(String TAG,String msg){
		if(istest)  Log.d(TAG, msg);
	}
	
	public static void i(String TAG,String msg){
		if(istest)  Log.i(TAG, msg);
	}
	
	public static void e(String TAG,String msg){
		if(istest)  Log.e(TAG, msg);
	}
}
