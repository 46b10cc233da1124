/*
 * Builds an intent asking the Score Samurai package to show one list, carrying the list id, a key
 * and a background name, and reads that payload back. ShowListData is stored under KEY_DATA and
 * written to a Parcel after the base sender field. It is rebuilt through its CREATOR in the same
 * field order.
 */
package com.cydazo.scoresamurai.android.api.requests;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.cydazo.scoresamurai.android.api.helper.ScoreSamuraiAndroidConstants;

public final class IntentShowList extends BaseIntent {

    public IntentShowList(ShowListData hData, Context hContext) {
        super(ScoreSamuraiAndroidConstants.ACTION_SHOW_LIST, hContext);

        putExtra(KEY_DATA, hData);
    }

    /**
     * Returns null if the intent carries no extra under KEY_DATA.
     */
    public static ShowListData getData(Intent hIntent) {
        return hIntent.getParcelableExtra(KEY_DATA);
    }


    public static final class ShowListData extends BaseData implements Parcelable {

        private final String m_sListId;
        private final String m_sAdwhirlKey;
        private final String m_sBackgroundDrawable;

        /**
         * A null or empty list id throws IllegalArgumentException. A null key or background
         * becomes an empty string before the background is normalized, so null ends up stored as
         * "".
         */
        public ShowListData(String sListId, String sAdwhirlKey, String sBackgroundDrawable, Context hContext) {
            super(hContext);

            if (null == sListId || 0 >= sListId.length()) {
                throw new IllegalArgumentException("Invalid list id");
            }

            if (null == sAdwhirlKey) {
                sAdwhirlKey = "";
            }
            if (null == sBackgroundDrawable) {
                sBackgroundDrawable = "";
            }
            sBackgroundDrawable = normalizeDrawableString(sBackgroundDrawable);

            m_sListId = sListId;
            m_sAdwhirlKey = sAdwhirlKey;
            m_sBackgroundDrawable = sBackgroundDrawable;
        }


        /**
         * The order is sender, list id, key, background, matching the private Parcel constructor.
         * describeContents is inherited from BaseData and returns 0.
         */
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeString(m_sListId);
            dest.writeString(m_sAdwhirlKey);
            dest.writeString(m_sBackgroundDrawable);
        }

        public String getListId() {
            return m_sListId;
        }

        public String getBackgroundDrawable() {
            return m_sBackgroundDrawable;
        }

        public String getAdwhirlKey() {
            return m_sAdwhirlKey;
        }

        public static final Parcelable.Creator<ShowListData> CREATOR = new Parcelable.Creator<ShowListData>() {

            public ShowListData createFromParcel(Parcel in) {
                return new ShowListData(in);
            }

            public ShowListData[] newArray(int size) {
                return new ShowListData[size];
            }
        };


        private ShowListData(Parcel in) {
            super(in);

            m_sListId = in.readString();
            m_sAdwhirlKey = in.readString();
            m_sBackgroundDrawable = in.readString();
        }
    }
}
