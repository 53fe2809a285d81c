/*
 * Describes one rest-hour entry: date, dayTime, weekDay, roomNO, docID, restDocName, workDocName,
 * status, an optional memo, docIDString and deptName. An entry can be parsed from a
 * comma-separated line, printed with toString, or carried in a Parcel. The two forms differ:
 * toString leaves out memo and deptID, while the Parcel carries all twelve fields. Getters and
 * setters give plain access to every field.
 */
package com.dradetor.mobile.register.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ClinichRestHourList implements Parcelable {
    /**
     * The string constructor never sets deptID, so it stays 0 unless setDeptID is called or the
     * value comes from a Parcel.
     */
    private String date, weekDay, restDocName, workDocName, status, docIDString, deptName, memo;
    private int roomNO, docID, dayTime, deptID;

    public ClinichRestHourList() {

    }

    /**
     * Takes ten fields, or eleven with the memo as field 8; the last two are the doctor ID and the
     * department name.
     */
    public ClinichRestHourList(String string) {
        String[] Filed = string.split(",");
        date = Filed[0];
        // dayTime, roomNO and docID must parse as integers, or a NumberFormatException is thrown.
        dayTime = Integer.parseInt(Filed[1]);
        weekDay = Filed[2];

        roomNO = Integer.parseInt(Filed[3]);
        docID = Integer.parseInt(Filed[4]);
        restDocName = Filed[5];
        workDocName = Filed[6];
        status = Filed[7];
        // Field 8 is the memo only when there are eleven fields; without it memo holds the literal
        // text "null", not a null reference.
        if (Filed.length == 11) {
            memo = Filed[8];
        } else {
            memo = "null";
        }
        // The last two fields are taken from the end of the array whatever its length. Example:
        // "d,1,w,3,7,a,b,s,X12,Dept" gives docIDString "X12", deptName "Dept" and memo "null". The
        // same line with a memo after "s" gives eleven fields, and index 8 becomes the memo. With
        // fewer than eight fields the parse throws. split drops trailing empty strings, so an
        // empty deptName at the end shortens the array.
        docIDString = Filed[Filed.length - 2];
        deptName = Filed[Filed.length - 1];
    }

    @Override
    public String toString() {
        // memo and deptID are left out, so this output has the ten fields the constructor reads
        // without a memo.
        return date +
                "," + dayTime +
                "," + weekDay +
                "," + roomNO +
                "," + docID +
                "," + restDocName +
                "," + workDocName +
                "," + status +
                "," + docIDString +
                "," + deptName;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.date);
        dest.writeInt(this.dayTime);
        dest.writeString(this.weekDay);
        dest.writeInt(this.roomNO);
        dest.writeInt(this.docID);
        dest.writeString(this.restDocName);
        dest.writeString(this.workDocName);
        dest.writeString(this.status);
        dest.writeString(this.docIDString);
        dest.writeInt(this.deptID);
        dest.writeString(this.deptName);
        dest.writeString(this.memo);
    }

    private ClinichRestHourList(Parcel in) {
        this.date = in.readString();
        this.dayTime = in.readInt();
        this.weekDay = in.readString();
        this.roomNO = in.readInt();
        this.docID = in.readInt();
        this.restDocName = in.readString();
        this.workDocName = in.readString();
        this.status = in.readString();
        this.docIDString = in.readString();
        this.deptID = in.readInt();
        this.deptName = in.readString();
        this.memo = in.readString();
    }

    /**
     * Android requires this static CREATOR field to rebuild entries from a Parcel.
     */
    public static final Creator<ClinichRestHourList> CREATOR = new Creator<ClinichRestHourList>() {
        @Override
        public ClinichRestHourList createFromParcel(Parcel source) {
            return new ClinichRestHourList(source);
        }

        @Override
        public ClinichRestHourList[] newArray(int size) {
            return new ClinichRestHourList[size];
        }
    };
    // ==================================================
    // Data access due to private fields
    // ==================================================

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getDayTime() {
        return dayTime;
    }

    public void setDayTime(int dayTime) {
        this.dayTime = dayTime;
    }

    public String getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }

    public int getRoomNO() {
        return roomNO;
    }

    public void setRoomNO(int roomNO) {
        this.roomNO = roomNO;
    }

    public int getDocID() {
        return docID;
    }

    public void setDocID(int docID) {
        this.docID = docID;
    }

    public String getRestDocName() {
        return restDocName;
    }
    public void setRestDocName(String restDocName) {
        this.restDocName = restDocName;
    }

    public String getWorkDocName() {
        return workDocName;
    }

    public void setWorkDocName(String workDocName) {
        this.workDocName = workDocName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setDocIDString(String docIDString) {
        this.docIDString = docIDString;
    }

    public String getDocIDString() {
        return docIDString;
    }

    public void setDeptID(int deptID) {
        this.deptID = deptID;
    }

    public int getDeptID() {
        return deptID;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }
}
