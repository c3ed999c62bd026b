/*
 * Carries one media file path between screens as a Parcelable whose parcel holds only that path
 * string.
 */
package com.valnerio.helpdesk.widget.media.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选中的媒体文件（图片或视频），由选择界面以 "select_result" 列表返回
 */
public class Media implements Parcelable {

    public String path;

    public Media(String path) {
        this.path = path;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, so the two must change together.
     */
    protected Media(Parcel in) {
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
