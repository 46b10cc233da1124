/*
 * Builds an intent that carries a score for one list, plus a password, a key and a background
 * name, to the Score Samurai package, and reads that payload back on the receiving side. The
 * constructor stores an EnterScoreData under KEY_DATA and getData pulls it out again. Android
 * rebuilds the object through EnterScoreData.CREATOR, whose Parcel constructor reads the fields in
 * the exact order writeToParcel wrote them.
 */
package com.cydazo.scoresamurai.android.api.requests;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.cydazo.scoresamurai.android.api.helper.ScoreSamuraiAndroidConstants;

public final class IntentEnterScore extends BaseIntent {

    public IntentEnterScore(EnterScoreData hData, Context hContext) {
        super(ScoreSamuraiAndroidConstants.ACTION_ENTER_SCORE, hContext);

        putExtra(KEY_DATA, hData);
    }

    /**
     * Returns null when the intent has no extra under KEY_DATA.
     */
    public static EnterScoreData getData(Intent hIntent) {
        return hIntent.getParcelableExtra(KEY_DATA);
    }


    public static final class EnterScoreData extends BaseData implements Parcelable {

        private final String m_sListId;
        private final int m_iScore;
        private final String m_sEncryptionPassword;
        private final String m_sAdwhirlKey;
        private final String m_sBackgroundDrawable;


        /**
         * The list id and the password must be non-empty, or IllegalArgumentException is thrown. A
         * null key or background becomes an empty string, and the background is normalized, so
         * "Menu.PNG" is stored as "menu".
         */
        public EnterScoreData(String sListId, int iScore, String sEncryptionPassword, String sAdwhirlKey, String sBackgroundDrawable, Context hContext) {
            super(hContext);

            if (null == sListId || 0 >= sListId.length()) {
                throw new IllegalArgumentException("Invalid list id");
            }
            if (null == sEncryptionPassword || 0 >= sEncryptionPassword.length()) {
                throw new IllegalArgumentException("Invalid encryption password");
            }

            if (null == sAdwhirlKey) {
                sAdwhirlKey = "";
            }
            if (null == sBackgroundDrawable) {
                sBackgroundDrawable = "";
            }
            sBackgroundDrawable = normalizeDrawableString(sBackgroundDrawable);

            m_sListId = sListId;
            m_iScore = iScore;
            m_sEncryptionPassword = sEncryptionPassword;
            m_sAdwhirlKey = sAdwhirlKey;
            m_sBackgroundDrawable = sBackgroundDrawable;
        }


        public int describeContents() {
            return 0;
        }

        /**
         * The write order is sender, list id, score, password, key, background. The Parcel
         * constructor reads in the same order, so any change must be made in both places.
         */
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeString(m_sListId);
            dest.writeInt(m_iScore);
            dest.writeString(m_sEncryptionPassword);
            dest.writeString(m_sAdwhirlKey);
            dest.writeString(m_sBackgroundDrawable);
        }

        public String getListId() {
            return m_sListId;
        }

        public int getScore() {
            return m_iScore;
        }

        public String getEncryptionPassword() {
            return m_sEncryptionPassword;
        }

        public String getAdwhirlKey() {
            return m_sAdwhirlKey;
        }

        public String getBackgroundDrawable() {
            return m_sBackgroundDrawable;
        }

        /**
         * Android looks up this field by name to rebuild the object from a Parcel.
         */
        public static final Parcelable.Creator<EnterScoreData> CREATOR = new Parcelable.Creator<EnterScoreData>() {

            public EnterScoreData createFromParcel(Parcel in) {
                return new EnterScoreData(in);
            }

            public EnterScoreData[] newArray(int size) {
                return new EnterScoreData[size];
            }
        };

        /**
         * Skips the argument checks of the public constructor, so values come back exactly as they
         * were written.
         */
        protected EnterScoreData(Parcel in) {
            super(in);

            m_sListId = in.readString();
            m_iScore = in.readInt();
            m_sEncryptionPassword = in.readString();
            m_sAdwhirlKey = in.readString();
            m_sBackgroundDrawable = in.readString();
        }
    }
}
