/*
 * Invoice record that Android components pass through a Parcel. The protected constructor reads
 * the fields back in exactly the order writeToParcel writes them, and CREATOR hands that
 * constructor to the framework when it unparcels.
 */
package com.daltavik.android.officeasy.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * [发票查询]中使用的发票类
 */
public class Invoice implements Parcelable {

    public int TypeId;              //发票的类型
    public String Title;            //发票的抬头
    public String TaxPayerID;       //纳税人编号
    public String Name;             //客户名称
    /**
     * Amounts are floats, so a value such as 0.1 is held only approximately.
     */
    public float PostalFee;         //邮费
    public boolean NeedToPaid;
    public  String Content;         //发票的内容
    public float TotalAmount;       //被开发票的总额
    public String Email;            //接收的邮箱
    public String Recipient;        //接收人名字
    public String PhoneNumber;      //接收人电话
    public String Address;          //接收人地址
    public String WayBillNum;       //接收发票的物流编号
    public int StatusId;            //发票状态的ID
    public ArrayList<Payment> Payments;  //对应的账单
    public String Note;             //发票注解
    public double ApplicationTime;   //开发票的时间
    public String Id;



    /**
     * A Parcel carries no field names, so the read order must match writeToParcel exactly;
     * swapping two string reads, such as Title and TaxPayerID, would silently exchange their
     * values.
     */
    protected Invoice(Parcel in) {
        TypeId = in.readInt();
        Title = in.readString();
        TaxPayerID = in.readString();
        Name = in.readString();
        PostalFee = in.readFloat();
        // Booleans travel as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        NeedToPaid = in.readByte() != 0;
        Content = in.readString();
        TotalAmount = in.readFloat();
        Email = in.readString();
        Recipient = in.readString();
        PhoneNumber = in.readString();
        Address = in.readString();
        WayBillNum = in.readString();
        StatusId = in.readInt();
        // Rebuilds each entry with Payment's CREATOR; a null list written by writeTypedList comes
        // back as null.
        Payments = in.createTypedArrayList(Payment.CREATOR);
        Note = in.readString();
        ApplicationTime = in.readDouble();
        Id = in.readString();
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(TypeId);
        dest.writeString(Title);
        dest.writeString(TaxPayerID);
        dest.writeString(Name);
        dest.writeFloat(PostalFee);
        dest.writeByte((byte) (NeedToPaid ? 1 : 0));
        dest.writeString(Content);
        dest.writeFloat(TotalAmount);
        dest.writeString(Email);
        dest.writeString(Recipient);
        dest.writeString(PhoneNumber);
        dest.writeString(Address);
        dest.writeString(WayBillNum);
        dest.writeInt(StatusId);
        dest.writeTypedList(Payments);
        dest.writeString(Note);
        dest.writeDouble(ApplicationTime);
        dest.writeString(Id);
    }

    @Override
    public int describeContents() {
        // 0 says the parcel holds no file descriptors.
        return 0;
    }

    /**
     * The framework finds this object through the public static field named CREATOR.
     */
    public static final Creator<Invoice> CREATOR = new Creator<Invoice>() {
        @Override
        public Invoice createFromParcel(Parcel in) {
            return new Invoice(in);
        }

        @Override
        public Invoice[] newArray(int size) {
            return new Invoice[size];
        }
    };
}
