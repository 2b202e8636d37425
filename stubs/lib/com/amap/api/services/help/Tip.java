// Stand-in for the AMap SDK (search): one input suggestion from Inputtips.
package com.amap.api.services.help;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only the name, district and address are kept and parcelled here; the SDK's Tip also carries a
 * poi id, a point and area and type codes.
 */
public class Tip implements Parcelable {
    private final String name;
    private final String district;
    private final String address;

    public Tip(String name, String district, String address) {
        this.name = name;
        this.district = district;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(district);
        dest.writeString(address);
    }

    public static final Creator<Tip> CREATOR = new Creator<Tip>() {
        @Override
        public Tip createFromParcel(Parcel source) {
            return new Tip(source.readString(), source.readString(), source.readString());
        }

        @Override
        public Tip[] newArray(int size) {
            return new Tip[size];
        }
    };
}
