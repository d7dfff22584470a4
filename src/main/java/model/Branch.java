/*
 * Holds one branch row, with every field kept as text, including the id, the active flag and the
 * ordering value.
 */
package model;

/** A contact branch of the company. */
public class Branch {
    public String id;
    public String cityName;
    public String cityAreaName;
    public String address;
    public String stateName;
    public String contactNumber;
    public String emailId;
    public String isActive;
    public String status;
    public String orderBy;
    public String createDate;
    public String modifyDate;
}
