/*
 * A Parcelable pair of title and thumbnail URL, so an offline video entry can be passed through an
 * Intent or Bundle.
 */
package com.zenvevik.homeworkgaozhong.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OfflineVideoItemInfo implements Parcelable {
    public String mTitle;
    public String mThumbUrl;

    public OfflineVideoItemInfo(String title, String thumbUrl) {
        mTitle = title;
        mThumbUrl = thumbUrl;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. If either side is swapped, the
     * URL ends up in the title.
     */
    private OfflineVideoItemInfo(Parcel in) {
        mTitle = in.readString();
        mThumbUrl = in.readString();
    }

    public static final Creator<OfflineVideoItemInfo> CREATOR = new Creator<OfflineVideoItemInfo>() {
        @Override
        public OfflineVideoItemInfo createFromParcel(Parcel in) {
            return new OfflineVideoItemInfo(in);
        }

        @Override
        public OfflineVideoItemInfo[] newArray(int size) {
            return new OfflineVideoItemInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mTitle);
        parcel.writeString(mThumbUrl);
    }
}
