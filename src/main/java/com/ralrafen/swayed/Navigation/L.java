package com.ralrafen.swayed.Navigation;

import android.util.Log;

public class L {
	
	 /** Tag name */
	 private static final String TAG = "MapNavigation";
	 /** If this flag is true, at the time of debug build 
	     logs will be shown otherwise not. Default value is true */	  
	 private static final boolean debug = true;
	 /**
     * Log.i(). If needed we can implement our own.
     */
	 public static void i(String msg) {
		 i(TAG, msg);
	 }
	/**
     * Log.i() by tag. If needed we can implement our own.
     */
	 public static void i(String tag, String msg) {
		 log(tag, msg, Log.INFO);
	 }
	/**
     * Log.e(). If needed we can implement our own.
     */
	 public static void e(String msg) {
		 e(TAG, msg);
	 }
	/**
     * Log.e() by tag. If needed we can implement our own.
     */
	 public static void e(String tag, String msg) {
		 log(tag, msg, Log.ERROR);
	 }
	/**
     * Log.d(). If needed we can implement our own.
     */
	 public static void d(String msg) {
		 d(TAG, msg);
	 }
	/**
     * Log.d() by tag. If needed we can implement our own.
     */
	 public static void d(String tag,String msg) {
		 log(tag, msg, Log.DEBUG);
	 }
	/**
     * Log.v(). If needed we can implement our own.
     */
	 public static void v(String msg) {
		 v(TAG, msg);
	 }
	/**
     * Log.v() by tag. If needed we can implement our own.
     */
	 public static void v(String tag ,String msg) {
		 log(tag, msg, Log.VERBOSE);
	 }
	
	/**
     * Log.w(). If needed we can implement our own.
     */	 
	 public static void w(String msg) {
		 w(TAG, msg);
	 }
	/**
     * Log.w() by tag. If needed we can implement our own.
     */
	 public static void w(String tag ,String msg) {
		 log(tag, msg, Log.WARN);
	 }
		/**
	     * Log.wtf(). If needed we can implement our own.
	     */
	 public static void wtf(String msg) {
		 wtf(TAG, msg);
	 }
	/**
     * Log.wtf() by tag. If needed we can implement our own.
     */
	 public static void wtf(String tag ,String msg) {
		 log(tag, msg, Log.ASSERT);
	 }	 
	/**
     * Log.* If needed we can implement our own.
     */
	 public static void log(String tag ,String msg, int level) {
		 switch (level) {
		 	case Log.INFO:			 
			 if (true && debug) {
				 Log.i(tag, msg);
			 }
			 break;
		 	case Log.ERROR:
			  //show error log always as we are not expecting any error log in release build
			  Log.e(tag, msg);
			  break;
		 	case Log.DEBUG:
			 if (true && debug) {
				 Log.d(tag, msg);
			 }
			 break;
        	case Log.VERBOSE:
			 if (true && debug) {
				 Log.v(tag, msg);
			 }
			 break;			
        	case Log.WARN:
			 if (true && debug) {
				 Log.w(tag, msg);
			 }
			 break;
        	case Log.ASSERT:
			 if (true && debug) {
				 Log.wtf(tag, msg);
			 }
			 break;
		 }
	 }

}
