/*
 * Wraps a list of User in a field of the same name, starting as an empty ArrayList.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Users implements Serializable {
    public ArrayList<User> Users = new ArrayList<>();
}
