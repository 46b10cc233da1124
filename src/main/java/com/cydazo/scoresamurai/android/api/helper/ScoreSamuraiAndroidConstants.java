/*
 * Holds the target package name and the intent action strings used to reach it, plus the switch
 * that gates L's verbose and info output.
 */
package com.cydazo.scoresamurai.android.api.helper;

public final class ScoreSamuraiAndroidConstants {

	// //////////////////
	// ///// APP /////
	// //////////////////

	public final static String		SCORE_SAMURAI_PACKAGE	= "com.cydazo.scoresamurai";

	// //////////////////
	// ///// INTENT /////
	// //////////////////

	public final static String		ACTION_SHOW_LIST		= "com.cydazo.scoresamurai.intent.action.SHOW_LIST";
	/**
	 * The action for score submission requests.
	 */
	public final static String		ACTION_ENTER_SCORE		= "com.cydazo.scoresamurai.intent.action.ENTER_SCORE";

	// ///////////////////
	// ///// LOG /////
	// ///////////////////

	public final static boolean		ENABLE_LOG_OUTPUT		= false;

}

// EOF
