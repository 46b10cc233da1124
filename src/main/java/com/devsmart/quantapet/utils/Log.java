/*
 * Static logging front that forwards every call to the one LogCallback held in mCallback, and
 * drops it when none is set. The levels map as follows: i to INFO, d to FINE, w to WARNING and e
 * to SEVERE. JavaLogger is a ready callback that writes to java.util.logging, using the tag as the
 * logger name.
 */
package com.devsmart.quantapet.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
	
	/**
	 * Shared by all callers. Assigning JavaLogger here routes output to java.util.logging.
	 */
	public static LogCallback mCallback; 
	
	public static void log(Level level, final String tag, final String msg) {
		if(mCallback != null) {
			mCallback.log(level, tag, msg);
		}
	}
	
	public static void log(Level level, final String tag, final String msg, Throwable ex) {
		if(mCallback != null) {
			mCallback.log(level, tag, msg, ex);
		}
	}
	
	public static void i(String tag, String msg) {
		log(Level.INFO, tag, msg);
	}
	
	public static void e(String tag, String msg, Throwable ex) {
		log(Level.SEVERE, tag, msg, ex);
	}
	
	public static void d(String tag, String msg) {
		log(Level.FINE, tag, msg);
	}
	
	public static void w(String tag, String msg) {
		log(Level.WARNING, tag, msg);
	}
	
	public static void e(String tag, String msg) {
		log(Level.SEVERE, tag, msg);
	}
	
	public static LogCallback JavaLogger = new LogCallback() {
		
		@Override
		public void log(Level level, final String tag, final String msg) {
			// With the default java.util.logging setup, FINE messages from d are below the INFO
			// threshold and are not printed.
			Logger log = Logger.getLogger(tag);
			log.log(level, msg);
		}

		@Override
		public void log(Level level, final String tag, final String msg,
				Throwable ex) {
			Logger log = Logger.getLogger(tag);
			log.log(level, msg, ex);
		}		
	};
	
	
}
