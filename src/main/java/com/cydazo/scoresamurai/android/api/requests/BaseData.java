/*
 * Holds the sending app's package name and writes it to, or reads it from, a Parcel as the first
 * field of each request payload. Subclasses call super.writeToParcel and super(Parcel) first, so
 * this string always leads the stream. A helper also turns a drawable file name into a bare
 * lowercase resource name.
 */
package com.cydazo.scoresamurai.android.api.requests;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class BaseData implements Parcelable {

    private final String m_sSender;

    // ========================================================================
	//
    // H E L P E R   S I G N A T U R E S
    //
    // ========================================================================

    public BaseData(String sKey, Context hContext) {
        // Only the package name is kept from the Context, so the object holds no reference to the
        // Context itself.
        m_sSender = hContext.getPackageName();
    }

    public BaseData(Context hContext) {
        m_sSender = hContext.getPackageName();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_sSender);
    }

    public String getSender() {
        return m_sSender;
    }

    /**
     * Lowercases with a fixed locale, then strips the first matching extension, checking .9.png
     * before .png: "Back.9.PNG" becomes "back", not "back.9". A null argument throws, so callers
     * turn null into an empty string first.
     */
    protected static String normalizeDrawableString(String sDrawable) {
        String s = sDrawable.toLowerCase(Locale.ENGLISH);
        return s.endsWith(".9.png") ? s.replace(".9.png", "") : s.endsWith(".png") ? s.replace(".png", "") : s.endsWith(".jpg") ? s.replace(".jpg",
                "") : s.endsWith(".jpeg") ? s.replace(".jpeg", "") : s.endsWith(".gif") ? s.replace(".gif", "") : s;
    }

    // ========================================================================
	//
    // S U P P O R T   C L A S S E S
    //
    // ========================================================================

    public static final Parcelable.Creator<BaseData> CREATOR = new Parcelable.Creator<BaseData>() {
        public BaseData createFromParcel(final Parcel in) {
            return new BaseData(in);
        }

        public BaseData[] newArray(final int size) {
            return new BaseData[size];
        }
    };

    protected BaseData(Parcel in) {
        m_sSender = in.readString();
    }
}
