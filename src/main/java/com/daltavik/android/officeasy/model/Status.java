/*
 * A post with its likes and comments; SourceSatus is another Status, so entries can nest until one
 * holds null.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Status implements Serializable {
    public StatusLite SelfStatus;
    public ArrayList<User> Likes;
    public ArrayList<Comment> Contents;
    public Status SourceSatus;
}
