/*
 * Holds one registration slot: time, room, doctor, no, status, title, doctorIDString, deptNO and
 * doctorName. toString writes these as
 * doctor,no,room,time,title,status,doctorIDString,deptNO,doctorName, and pares reads the same nine
 * fields back. The Parcel uses that same order as well. The two six-argument constructors differ
 * only in whether the doctor is given as an int or as an ID string.
 */
package com.dradetor.mobile.register.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

public class RegisterItem implements Parcelable {
	private int time;
	private int room;
	private int doctor;
	private int no;
	private int status;
	private int title;
	private String doctorIDString;
    private int deptNO;
	private String doctorName;

	public int getDeptNO() {
		return deptNO;
	}

	public void setDeptNO(int deptNO) {
		this.deptNO = deptNO;
	}

	public String getDoctorIDString() {
		return doctorIDString;
	}

	public void setDoctorIDString(String doctorIDString) {
		this.doctorIDString = doctorIDString;
	}
	/**
	 * Sets only these six fields, so doctorIDString and doctorName stay null and deptNO stays 0.
	 */
	public RegisterItem(int time,int room,int doctor,
			int no,int status,int title){
		this.time = time;
		this.room = room;
		this.doctor = doctor;
		this.no = no;
		this.status = status;
		this.title = title;
	}



	/**
	 * Leaves the int doctor at 0, and deptNO and doctorName at their defaults.
	 */
	public RegisterItem(int time,int room,String doctorIDString,
						int no,int status,int title){
		this.time = time;
		this.room = room;
		this.doctorIDString = doctorIDString;
		this.no = no;
		this.status = status;
		this.title = title;
	}
	public RegisterItem(){
		
	}
	
	public void setTime(int time){
		this.time = time;
	}
	
	public int getTime(){
		return this.time ;
	}
	
	public void setRoom(int room){
		this.room = room;
	}
	
	public int getRoom(){
		return this.room;
	}
	public void setDoctor(int doctor){
		this.doctor = doctor;
	}
	
	public int getDoctor(){
		return this.doctor;
	}
	
	public void setNo(int no){
		this.no = no;
	}
	
	public int getNo(){
		return this.no;
	}
	
	public void setStatus(int status){
		this.status = status;
	}
	
	public int getStatus(){
		return this.status;
	}
	
	public void setTitle(int title){
		this.title = title;
	}
	
	public int getTitle(){
		return this.title;
	}
	
	/**
	 * Returns 1 only when the first item's room is lower than the second's, and 0 in every other
	 * case, whether the rooms are equal or the first is higher. It does not use this object, and a
	 * non-RegisterItem argument throws ClassCastException.
	 */
	public int compare(Object first, Object second) {
		RegisterItem item0 = (RegisterItem) first;  
		RegisterItem item1 = (RegisterItem) second;
		if(item0.room < item1.room){
			return 1;
		}
		return 0;		
	}	
	@Override
	public String toString(){
		return doctor+","+no+","+room+","+time+","
		+title+","+status+","+doctorIDString+","+deptNO+","+doctorName;		
	}
	/**
	 * Ignores this and returns a new item. It needs nine fields, with indexes 0 to 5 and 7 holding
	 * integers. Example: "12,5,3,1,0,2,D01,4,Lin" gives doctor 12, no 5, room 3, time 1, title 0,
	 * status 2, ID "D01" and deptNO 4. A null name printed by toString comes back as the text
	 * "null". An empty last field is dropped by split, so reading Filed[8] then throws.
	 */
	public RegisterItem pares(String str){
		RegisterItem item = new RegisterItem();
		String [] Filed = str.split(",");
		item.doctor = (Integer.parseInt(Filed[0]));
		item.no = (Integer.parseInt(Filed[1]));
		item.room = (Integer.parseInt(Filed[2]));
		item.time = (Integer.parseInt(Filed[3]));
        item.title = (Integer.parseInt(Filed[4]));
        item.status = (Integer.parseInt(Filed[5]));
        item.doctorIDString = (Filed[6]);
		item.deptNO = (Integer.parseInt(Filed[7]));
        item.doctorName = (Filed[8]);
		return item;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.doctor);
		dest.writeInt(this.no);
		dest.writeInt(this.room);
		dest.writeInt(this.time);
		dest.writeInt(this.title);
		dest.writeInt(this.status);
		dest.writeString(this.doctorIDString);
		dest.writeInt(this.deptNO);
		dest.writeString(this.doctorName);
	}
	private RegisterItem(Parcel in){
		this.doctor = in.readInt();
		this.no = in.readInt();
		this.room = in.readInt();
		this.time = in.readInt();
		this.title = in.readInt();
		this.status = in.readInt();
		this.doctorIDString = in.readString();
		this.deptNO = in.readInt();
		this.doctorName = in.readString();
	}
	/**
	 * Android finds this static field by the name CREATOR to unparcel items.
	 */
	public static final Creator<RegisterItem> CREATOR = new Creator<RegisterItem>() {
		@Override
		public RegisterItem createFromParcel(Parcel source) {
			return new RegisterItem(source);
		}
		@Override
		public RegisterItem[] newArray(int size) {
			return new RegisterItem[size];
		}
	};
	// ==================================================
	// Data access due to private fields
	// ==================================================

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

}
