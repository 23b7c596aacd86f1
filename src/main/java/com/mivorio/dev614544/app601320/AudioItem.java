/*
 * Parcelable with no fields: writeToParcel writes nothing and CREATOR builds a fresh instance
 * without reading the parcel, so a parcel round trip yields an equal empty object.
 */
package com.mivorio.dev614544.app601320;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable {

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {

        public final AudioItem createFromParcel(Parcel in) {
            return new AudioItem((byte) 0);
        }

        public final AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    AudioItem(byte b) {
        this();
    }

    private AudioItem() {}

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel out, int flags) {

    }
}
