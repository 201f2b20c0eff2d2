/*
 * A Parcelable description of one video: an int type code, a title, a URL and a thumbnail URL. It
 * can be passed through an Intent or Bundle.
 */
package com.zenvevik.homeworkgaozhong.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoItemInfo implements Parcelable {
    public int mType;
    public String mTitle;
    public String mUrl;
    public String mThumbUrl;

    public VideoItemInfo(int type, String title, String url, String thumbUrl) {
        mType = type;
        mTitle = title;
        mUrl = url;
        mThumbUrl = thumbUrl;
    }

    /**
     * Reads the int first and then the three strings, in the same order writeToParcel writes them.
     * The two must change together, or every later field shifts.
     */
    protected VideoItemInfo(Parcel in) {
        mType = in.readInt();
        mTitle = in.readString();
        mUrl = in.readString();
        mThumbUrl = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances from a Parcel.
     */
    public static final Creator<VideoItemInfo> CREATOR = new Creator<VideoItemInfo>() {
        @Override
        public VideoItemInfo createFromParcel(Parcel in) {
            return new VideoItemInfo(in);
        }

        @Override
        public VideoItemInfo[] newArray(int size) {
            return new VideoItemInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mType);
        parcel.writeString(mTitle);
        parcel.writeString(mUrl);
        parcel.writeString(mThumbUrl);
    }
}
