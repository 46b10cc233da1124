package com.cydazo.scoresamurai.android.api;

import android.content.Context;
import android.content.Intent;

import com.cydazo.scoresamurai.android.api.helper.ScoreSamuraiSetup;
import com.cydazo.scoresamurai.android.api.requests.IntentEnterScore;
import com.cydazo.scoresamurai.android.api.requests.IntentShowList;

/**
 * Static entry point. Every request goes through send, which checks for the app first.
 */
public final class ScoreSamurai {

	/**
	 * Private constructor to disable the creation of an instance of this class.
	 */
	private ScoreSamurai() {}
	
	/**
	 * Shows a list.
	 * @param hContext The context of the caller activity.
	 * @param sListId The list id.
	 * @return true if the list will be shown.
	 */
	public static boolean showList(Context hContext, String sListId) {
		// Delegates with empty strings for the omitted arguments, as the shorter overloads below
		// also do.
		return showList(hContext, sListId, "");
	}
	
	/**
	 * Shows a list.
	 * @param hContext The context of the caller activity.
	 * @param sListId The list id.
	 * @param sAdwhirlKey The AdWhirl key if advertisements should be shown.
	 * @return true if the list will be shown.
	 */
	public static boolean showList(Context hContext, String sListId, String sAdwhirlKey) {	   
		return showList(hContext, sListId, sAdwhirlKey, "");
	}
	
    /**
     * Shows a list.
     * @param hContext The context of the caller activity.
     * @param sListId The list id.
     * @param sAdwhirlKey The AdWhirl key if advertisements should be shown.
     * @param sBackgroundDrawable The background drawable to override the background artwork.
     * @return true if the list will be shown.
     */
    public static boolean showList(Context hContext, String sListId, String sAdwhirlKey, String sBackgroundDrawable) {
    	// The context goes both into the request data and into the intent itself.
    	return send(hContext, new IntentShowList(new IntentShowList.ShowListData(sListId, sAdwhirlKey, sBackgroundDrawable, hContext), hContext));
    }
	
    /**
     * Enters a new score.
     * @param hContext The context of the caller activity.
     * @param iScore The new score.
     * @return true if the new score will be processed.
     */
    public static boolean enterScore(Context hContext, int iScore, String sListId, String sEncryptionPassword) {
    	// Delegates with an empty string for the background drawable.
    	return enterScore(hContext, iScore, sListId, sEncryptionPassword, "");
    }
    
    /**
     * Enters a new score.
     * @param hContext The context of the caller activity.
     * @param iScore The new score.
     * @param sAdwhirlKey The AdWhirl key if advertisements should be shown.
     * @return true if the new score will be processed.
     */
    public static boolean enterScore(Context hContext, int iScore, String sListId, String sEncryptionPassword, String sAdwhirlKey) {
    	return enterScore(hContext, iScore, sListId, sEncryptionPassword, sAdwhirlKey, "");
    }
    
    /**
     * Enters a new score.
     * @param hContext The context of the caller activity.
     * @param iScore The new score.
     * @param sAdwhirlKey The AdWhirl key if advertisements should be shown.
     * @param sBackgroundDrawable The background drawable to override the background artwork.
     * @return true if the new score will be processed.
     */
    public static boolean enterScore(Context hContext, int iScore, String sListId, String sEncryptionPassword, String sAdwhirlKey, String sBackgroundDrawable) {
    	return send(hContext, new IntentEnterScore(new IntentEnterScore.EnterScoreData(sListId, iScore, sEncryptionPassword, sAdwhirlKey, sBackgroundDrawable, hContext), hContext));
    }
    
    /**
     * Checks whether Score Samurai is installed.
     * @param hContext The caller context.
     * @return true if Score Samurai is installed.
     */
    public static boolean isInstalled(Context hContext) {
    	// The app counts as installed when an activity of its package resolves ACTION_SHOW_LIST.
    	return ScoreSamuraiSetup.isInstalled(hContext);
    }
    
    /**
     * Installs Score Samurai.
     * @param hContext The context of the caller activity.
     */
    public static void install(Context hContext) {
    	ScoreSamuraiSetup.install(hContext);
    }
    
    /**
     * Sends the specified intent. Displays an install dialog if Score Samurai is missing.
     * @param hContext The context of the caller activity.
     * @param hIntent The intent.
     * @return true if the given intent will be processed.
     */
    private static boolean send(Context hContext, Intent hIntent) {
		// When the app is missing, the request is not kept. The install dialog shows, false is
		// returned, and the caller has to repeat the call after installing.
		if (!isInstalled(hContext)) {
			install(hContext);
			return false;
		}
    	
		hContext.startActivity(hIntent);
		
		return true;
    }
}

// EOF
