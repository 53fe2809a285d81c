/*
 * Holds one registration record: year, month, day and week, plus sVIST, sDept and sRMNO as ints,
 * and a department name, sDOCT and two doctor names as strings. The fields are public as well as
 * having getters and setters, so callers may change them without the accessors. toString and the
 * Parcel form both use the same order, seven ints followed by four strings. The Parcel constructor
 * is public, and getCreator returns the shared CREATOR.
 */
package com.dradetor.mobile.register.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ClinichRegisterItem implements Parcelable {
    public  int sYear;
    public   int sMonth;
    public   int sDay;
    public   int sWeek;
    public   int sVIST;
    public   int sDept;
    public   int sRMNO;

    /**
     * docName is declared before the other strings but is written and read last, after sDOCTNAME,
     * in both toString and the Parcel.
     */
    public String docName;
    public String sDEPTNAME;
    public String sDOCT;
    public String sDOCTNAME;

    public int getsYear() {
        return sYear;
    }

    public void setsYear(int sYear) {
        this.sYear = sYear;
    }

    public int getsMonth() {
        return sMonth;
    }

    public void setsMonth(int sMonth) {
        this.sMonth = sMonth;
    }

    public int getsDay() {
        return sDay;
    }

    public void setsDay(int sDay) {
        this.sDay = sDay;
    }

    public int getsWeek() {
        return sWeek;
    }

    public void setsWeek(int sWeek) {
        this.sWeek = sWeek;
    }

    public int getsVIST() {
        return sVIST;
    }

    public void setsVIST(int sVIST) {
        this.sVIST = sVIST;
    }

    public int getsDept() {
        return sDept;
    }

    public void setsDept(int sDept) {
        this.sDept = sDept;
    }

    public int getsRMNO() {
        return sRMNO;
    }

    public void setsRMNO(int sRMNO) {
        this.sRMNO = sRMNO;
    }

    public String getsDEPTNAME() {
        return sDEPTNAME;
    }

    public void setsDEPTNAME(String sDEPTNAME) {
        this.sDEPTNAME = sDEPTNAME;
    }

    public String getsDOCT() {
        return sDOCT;
    }

    public void setsDOCT(String sDOCT) {
        this.sDOCT = sDOCT;
    }

    public String getsDOCTNAME() {
        return sDOCTNAME;
    }

    public void setsDOCTNAME(String sDOCTNAME) {
        this.sDOCTNAME = sDOCTNAME;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    /**
     * Returns the same static instance Android looks up by the field name CREATOR.
     */
    public static Creator<ClinichRegisterItem> getCreator() {
        return CREATOR;
    }

    public ClinichRegisterItem() {
    }
    /**
     * Joins all eleven fields with commas and no escaping, so a comma inside any of the four
     * string fields adds an extra field.
     */
    @Override
    public String toString() {
        return sYear + "," +sMonth + "," +sDay + "," +sWeek + "," +sVIST + "," +sDept + "," +sRMNO + "," +
                sDEPTNAME + "," +sDOCT + "," +sDOCTNAME + "," +docName;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sYear);
        dest.writeInt(sMonth);
        dest.writeInt(sDay);
        dest.writeInt(sWeek);
        dest.writeInt(sVIST);
        dest.writeInt(sDept);
        dest.writeInt(sRMNO);
        dest.writeString(sDEPTNAME);
        dest.writeString(sDOCT);
        dest.writeString(sDOCTNAME);
        dest.writeString(docName);
    }
    /**
     * This constructor is public, so code can call it directly with a Parcel positioned at the
     * start of a record written by writeToParcel.
     */
    public ClinichRegisterItem(Parcel in){
        this.sYear = in.readInt();
        this.sMonth = in.readInt();
        this.sDay = in.readInt();
        this.sWeek = in.readInt();
        this.sVIST = in.readInt();
        this.sDept = in.readInt();
        this.sRMNO = in.readInt();
        this.sDEPTNAME = in.readString();
        this.sDOCT = in.readString();
        this.sDOCTNAME = in.readString();
        this.docName = in.readString();
    }
    /**
     * Unparcels through the public constructor above.
     */
    public static final Creator<ClinichRegisterItem> CREATOR = new Creator<ClinichRegisterItem>() {
        @Override
        public ClinichRegisterItem createFromParcel(Parcel source) {
            return new ClinichRegisterItem(source);
        }

        @Override
        public ClinichRegisterItem[] newArray(int size) {
            return new ClinichRegisterItem[size];
        }
    };
}
