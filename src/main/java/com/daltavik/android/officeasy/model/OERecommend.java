/*
 * Holds one post as public fields: photos, creator, counters, liked and commented flags, text and
 * two int codes, matching StatusLite field for field.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;

public class OERecommend implements Serializable {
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
