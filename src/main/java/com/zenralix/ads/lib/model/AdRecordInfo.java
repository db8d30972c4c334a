/*
 * Carries an ad's record between Android components as a Parcelable of five strings, written and
 * read back in one fixed order.
 */
package com.zenralix.ads.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The record of an ad that a click carries to the store-forward screen.
 */
public class AdRecordInfo implements Parcelable {
    /**
     * No setters exist, so the only way shown here to fill these fields is reading a Parcel
     * through CREATOR.
     */
    private String psCid;
    private String appId;
    private String pageId;
    private String appIdPs;
    private String adSource;

    public static final Creator<AdRecordInfo> CREATOR = new Creator<AdRecordInfo>() {
        @Override
        public AdRecordInfo createFromParcel(Parcel in) {
            AdRecordInfo info = new AdRecordInfo();
            // The reads must follow the order writeToParcel writes, psCid first and adSource last;
            // swapping two lines would put one value into another field without any error.
            info.psCid = in.readString();
            info.appId = in.readString();
            info.pageId = in.readString();
            info.appIdPs = in.readString();
            info.adSource = in.readString();
            return info;
        }

        @Override
        public AdRecordInfo[] newArray(int size) {
            return new AdRecordInfo[size];
        }
    };

    public String getPsCid() {
        return psCid;
    }

    public String getAppId() {
        return appId;
    }

    public String getPageId() {
        return pageId;
    }

    public String getAppIdPs() {
        return appIdPs;
    }

    public String getAdSource() {
        return adSource;
    }

    @Override
    public int describeContents() {
        // 0 because none of the five fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(psCid);
        dest.writeString(appId);
        dest.writeString(pageId);
        dest.writeString(appIdPs);
        dest.writeString(adSource);
    }
}
