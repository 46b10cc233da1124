/*
 * Connects the shared logging facade in com.devsmart.quantapet.utils.Log to Android's logger. The
 * static block runs once, when this class is first used, and installs a callback. That callback
 * maps WARNING to warn, SEVERE to error, and other levels to debug, or to info when a Throwable is
 * given. It then forwards each message to every listener in mLogCallbackListener, and the static
 * methods log under LOGTAG.
 */
package devsmart2.quantapet;

import com.devsmart.quantapet.utils.LogCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class Log {
	
	public static final String LOGTAG = "QuantaPet";
	
	/**
	 * Listeners are called in list order, each one after the Android log call for the same
	 * message.
	 */
	public static final List<LogCallback> mLogCallbackListener = new ArrayList<LogCallback>();
	
	static {
		com.devsmart.quantapet.utils.Log.mCallback = new LogCallback() {
			
			@Override
			public void log(Level l, String tag, String msg) {
				if(l == Level.WARNING) {
					android.util.Log.w(tag, msg);
				} else if(l == Level.SEVERE) {
					android.util.Log.e(tag, msg);
				} else {
					android.util.Log.d(tag, msg);
				}
				for(LogCallback callback : mLogCallbackListener) {
					callback.log(l, tag, msg);
				}
			}
			
			@Override
			public void log(Level l, String tag, String msg, Throwable ex) {
				if(l == Level.WARNING) {
					android.util.Log.w(tag, msg, ex);
				} else if(l == Level.SEVERE) {
					android.util.Log.e(tag, msg, ex);
				} else {
					android.util.Log.i(tag, msg, ex);
				}
				
				for(LogCallback callback : mLogCallbackListener) {
					callback.log(l, tag, msg, ex);
				}
			}
		};
	}
	
	public static void v(String msg) {
		com.devsmart.quantapet.utils.Log.d(LOGTAG, msg);
	}
	
	public static void e(String msg) {
		com.devsmart.quantapet.utils.Log.e(LOGTAG, msg);
	}
	
	public static void e(String msg, Throwable ex) {
		com.devsmart.quantapet.utils.Log.e(LOGTAG, msg, ex);
	}
	
	public static void i(String msg) {
		com.devsmart.quantapet.utils.Log.i(LOGTAG, msg);
	}
}
