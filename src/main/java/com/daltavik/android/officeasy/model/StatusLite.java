/*
 * Holds one post's own data and serves as the SelfStatus of a Status; Timeline lists it, and its
 * fields match OERecommend one for one.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;

public class StatusLite implements Serializable {
    public ArrayList<Pictrue> Photos;
    public User Creator;
    public String Id;
    public int CommentCount;
    public int LikeCount;
    public double CreatedAt;
    public boolean IsComment;
    public boolean IsLiked;
    public String Content;
    public int Feature;
    public int Privacy;
}
