/*
 * Serializable list of activity comments; each comment is created with its id and takes defaults
 * for the rest.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 活动的评论集合
 */

public class OEActivityComments implements Serializable{

    public ArrayList<OEActivityComment> OEActivityComments = new ArrayList<OEActivityComment>();

    public class OEActivityComment implements Serializable{
        public OEActivityComment(String commentID) {
            this.Id = commentID;
        }
        //其中只实现了部分内容，content，id，createdAt，user
        public String Content = "";
        public String Id;
        /**
         * CreatedAt is 0 until set.
         */
        public double CreatedAt = 0;
        /**
         * Each comment starts with its own new User, so User is not null until replaced.
         */
        public User User = new User();
    }
}
