/*
 * One message tied to a status by StatusID, with an int ActionType, a double CreatedAt, an icon
 * Pictrue and a User.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

public class StatusMessage implements Serializable {
    public String Id;
    public int ActionType ;
    public String Content ;
    public double CreatedAt ;
    public String StatusContent ;
    public String StatusID ;
    public String Title ;
    public Pictrue Icon;
    public User User;
}
