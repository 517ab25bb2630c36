/*
 * Plain data holder for one user record, with bean accessors and a no-argument constructor so the
 * Firebase database can map a users node onto it and back.
 */
package com.talnotec.bcc;

public class UserModel {
    private String email;
    private String fullName;
    /**
     * This is the same field as users/<uid>/status elsewhere, where 1 marks an active subscription
     * and 0 an ended one. As a primitive, it stays 0 when a mapped record has no status.
     */
    private int status;
    private String androidID;

    private String country;
    @Override
    public String toString() {
        return "UserModel{" +
                "email='" + email + '\'' +
                ", fullName='" + fullName + '\'' +
                ", status=" + status +
                ", androidID='" + androidID + '\'' +
                ", country='" + country + '\'' +
                '}';
    }

    /**
     * Needed by Firebase database reads that build this class through getValue.
     */
    public UserModel() {
    }

    public UserModel(String email, String fullName, int status, String androidID, String country) {
        this.email = email;
        this.fullName = fullName;
        this.status = status;
        this.androidID = androidID;
        this.country = country;
    }

    public String getAndroidID() {
        return androidID;
    }

    public String getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }

    public String getFullName() {
        return fullName;
    }

    public int getStatus() {
        return status;
    }


    public void setAndroidID(String androidID) {
        this.androidID = androidID;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
