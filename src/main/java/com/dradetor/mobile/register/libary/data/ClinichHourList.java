/*
 * Mutable record of one clinic slot: department number, docID, weekDay, dayTime, roomNO and
 * docName, each set and read through plain accessors. It can be carried in a Parcel. writeToParcel
 * and the private Parcel constructor use the same field order, and toString joins the same fields
 * with commas in that order.
 */
package com.dradetor.mobile.register.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ClinichHourList implements Parcelable {
    private int deptNo;
    private String docID;
    private int weekDay;
    private int dayTime;
    private int roomNO;
    private String docName;

    /**
     * The strings are not escaped, so a comma inside docID or docName adds an extra field, and a
     * null string prints as "null".
     */
    @Override
    public String toString() {
        return deptNo +","+docID + "," + weekDay + "," + dayTime + "," +
                roomNO + "," + docName;
    }

    public ClinichHourList(){
    }

    public void setDeptNo(int d){
        this.deptNo = d;
    }

    public int getDeptNo(){
        return this.deptNo;
    }

    public void setDocID(String s){
        this.docID = s;
    }

    public String getDocID(){
        return this.docID;
    }

    public void setWeekDay(int w){
        this.weekDay = w;
    }

    public int getWeekDay(){
        return this.weekDay;
    }

    public void setDayTime(int t){
        this.dayTime = t;
    }

    public int getDayTime(){
        return this.dayTime;
    }

    public void setRoomNO(int r) {
        this.roomNO = r;
    }

    public int getRoomNO(){
        return this.roomNO;
    }

    public void setDocName(String s){
        this.docName = s;
    }

    public String getDocName(){
        return this.docName;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(deptNo);
        dest.writeString(docID);
        dest.writeInt(weekDay);
        dest.writeInt(dayTime);
        dest.writeInt(roomNO);
        dest.writeString(docName);
    }

    private ClinichHourList(Parcel in){
        this.deptNo = in.readInt();
        this.docID = in.readString();
        this.weekDay =in.readInt();
        this.dayTime = in.readInt();
        this.roomNO = in.readInt();
        this.docName = in.readString();
    }
    /**
     * Android requires this static CREATOR field to unparcel the class.
     */
    public static final Creator<ClinichHourList> CREATOR = new Creator<ClinichHourList>() {
        @Override
        public ClinichHourList createFromParcel(Parcel source) {
            return new ClinichHourList(source);
        }

        @Override
        public ClinichHourList[] newArray(int size) {
            return new ClinichHourList[size];
        }
    };

}
