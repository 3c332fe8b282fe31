package com.sj33333.partybuild.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One area of /Api/Area. level "3", "4" and "5" are district, town and village; pid is the id of
 * the area above. Parcelable so a list of villages can go to SearchVillageActivity.
 */
public class LocationBean implements Parcelable {

    public String id;
    public String pid;
    public String level;
    public String area_name;
    public String area_code;

    public LocationBean() {
    }

    protected LocationBean(Parcel in) {
        id = in.readString();
        pid = in.readString();
        level = in.readString();
        area_name = in.readString();
        area_code = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(pid);
        dest.writeString(level);
        dest.writeString(area_name);
        dest.writeString(area_code);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocationBean> CREATOR = new Creator<LocationBean>() {
        @Override
        public LocationBean createFromParcel(Parcel in) {
            return new LocationBean(in);
        }

        @Override
        public LocationBean[] newArray(int size) {
            return new LocationBean[size];
        }
    };
}
