/*
 * Holds one business card: name, company, department, occupation, two phone numbers, email,
 * website and address, all as strings.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

/**
 * 名片
 */

public class UserCard implements Serializable {
    public String Id;
    public String Company;
    public String RealName;
    public String PhoneNumber1;
    public String PhoneNumber2;
    public String Department;
    public String Email;
    public String Occupation;
    public String Website;
    public String Address;


}
