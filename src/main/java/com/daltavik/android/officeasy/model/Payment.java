/*
 * Holds one payment as a Parcelable: writeToParcel flattens its four fields and CREATOR rebuilds
 * them through the protected constructor.
 */
package com.daltavik.android.officeasy.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Payment implements Parcelable {
    public String Name;
    public double PayAt;
    public float TotalAmount;
    public String Id;

    /**
     * Must read in the same order writeToParcel writes, or values land in the wrong fields.
     */
    protected Payment(Parcel in) {
        Name = in.readString();
        PayAt = in.readDouble();
        TotalAmount = in.readFloat();
        Id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Name);
        dest.writeDouble(PayAt);
        dest.writeFloat(TotalAmount);
        dest.writeString(Id);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds a Payment from a
     * Parcel.
     */
    public static final Creator<Payment> CREATOR = new Creator<Payment>() {
        @Override
        public Payment createFromParcel(Parcel in) {
            return new Payment(in);
        }

        @Override
        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };
}
