/*
 * Carries the outcome of a print call, a success flag plus data and error text, across Android
 * Parcels. writeToParcel and the parcel constructor must keep the same field order, and result
 * travels as a single byte, where any nonzero value reads back as true.
 */
package com.drasaren.bluetooth_print.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class PrintResult implements Parcelable {
    public boolean result;
    public String data;
    public String error;

    public PrintResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.result ? 1 : 0));
        dest.writeString(this.data);
        dest.writeString(this.error);
    }

    protected PrintResult(Parcel in) {
        this.result = in.readByte() != 0;
        this.data = in.readString();
        this.error = in.readString();
    }

    public static final Creator<PrintResult> CREATOR = new Creator<PrintResult>() {
        @Override
        public PrintResult createFromParcel(Parcel source) {
            return new PrintResult(source);
        }

        @Override
        public PrintResult[] newArray(int size) {
            return new PrintResult[size];
        }
    };
}
