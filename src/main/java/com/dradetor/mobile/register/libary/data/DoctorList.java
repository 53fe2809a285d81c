/*
 * Plain holder for a doctor's name, dID, department name, int title and department ID, all set by
 * the constructor and changeable through setters. Unlike the other records in this package, it is
 * not Parcelable.
 */
package com.dradetor.mobile.register.libary.data;

public class DoctorList {
    private String name;
    private String dID;
    private String department;
    /**
     * title is package-private, so other classes in this package can read and write it without the
     * accessors.
     */
    int title;
    private  int deptID;

    public  int getTitle() {
        return title;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public DoctorList(String n, String id, String dept, int title,int deptID) {
        this.name = n;
        this.dID = id;
        this.department = dept;
        this.title = title;
        // deptID is assigned through its setter, while the other fields are assigned directly.
        setDeptID(deptID);
    }

    public void setName(String d){
        this.name = d;
    }

    public String getName(){
        return this.name;
    }

    public void setdID(String id){
        this.dID = id;
    }

    public String getdID(){

        return this.dID;
    }

    public void setDepartment(String d) {
        this.department = d;
    }

    public String getDepartment() {
        return this.department;
    }

    public void setDeptID(int deptID) {
        this.deptID = deptID;
    }

    public int getDeptID() {
        return this.deptID;
    }
}
