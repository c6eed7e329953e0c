package com.daltavik.android.officeasy.model;

import java.io.Serializable;

/**
 * 评论的简单类
 *
 */

public class CommentLite implements Serializable {
    public String Id;
    public String Content;
    public User User;
    /**
     * CreatedAt is a double in seconds, as in the other models that carry a creation time.
     */
    public double CreatedAt;
    public String ReplyCommentor;   //被评论人
}
