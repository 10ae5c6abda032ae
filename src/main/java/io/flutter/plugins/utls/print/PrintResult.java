/*
 * Carries the outcome of a print job, a success flag with optional data and error text, and can be
 * passed between components as a Parcelable.
 */
package io.flutter.plugins.utls.print;

import android.os.Parcel;
import android.os.Parcelable;

public class PrintResult implements Parcelable {
    public boolean result;
    public String data;
    public String error;

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order is flag byte, data, error; the Parcel constructor reads them back in that same
        // order.
        parcel.writeByte((byte) (result ? 1:0));
        parcel.writeString(data);
        parcel.writeString(error);
    }

    protected PrintResult(Parcel in) {
        result = in.readByte() != 0;
        data = in.readString();
        error = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PrintResult> CREATOR = new Creator<PrintResult>() {
        @Override
        public PrintResult createFromParcel(Parcel in) {
            return new PrintResult(in);
        }

        @Override
        public PrintResult[] newArray(int size) {
            return new PrintResult[size];
        }
    };

    /**
     * Fields start as false and null until they are set.
     */
    public PrintResult() {

    }
}
