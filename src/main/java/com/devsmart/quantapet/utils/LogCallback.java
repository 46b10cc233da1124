/*
 * Receives forwarded log calls, both with and without a throwable.
 */
package com.devsmart.quantapet.utils;

import java.util.logging.Level;

public interface LogCallback {
	public void log(Level level, String tag, String msg);
	public void log(Level level, String tag, String msg, Throwable ex);
}
