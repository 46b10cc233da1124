package com.cydazo.scoresamurai.android.api.requests;

import android.content.Context;
import android.content.Intent;

import com.cydazo.scoresamurai.android.api.helper.ScoreSamuraiAndroidConstants;

public abstract class BaseIntent extends Intent {

    /**
     * Extra key under which each subclass stores its data; getData reads the same key back.
     */
    protected static final String KEY_DATA = "KEY_DATA";


    // ========================================================================
	//
    // H E L P E R   S I G N A T U R E S
    //
    // ========================================================================

    /**
     * Addressed to the Score Samurai package only, so no other app receives the request data.
     */
    protected BaseIntent(String sAction, Context hContext) {
        super(sAction);
        setPackage(ScoreSamuraiAndroidConstants.SCORE_SAMURAI_PACKAGE);
    }
}
