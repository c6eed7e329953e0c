/*
 * Serializable detail of one activity: schedule, enrollment count and limit, category, location
 * and addresses, booking and collected flags, cover image and creator.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

/**
 * 具体的一个活动详情。
 */

public class OEActivity implements Serializable {

    public String Id;
    public String Title;        //标题
    public String Introduction; //简介
    /**
     * Times here are longs, while OEInformation keeps its CreatedAt as a double.
     */
    public long StartAt;
    public long EndAt;
    public String Tag;
    public int EnrollmentCount;
    public int EnrollmentLimits;
    public long CreatedAt;
    public String Category;
    public String Location;
    public String Address;
    public String Address1;
    public long SubmissionDeadline; // 报名截至时间
    public boolean AllowBook;   //是否支持预定
    public boolean IsCollected; //是否被收藏
    public Pictrue CoverImage;  //封面图标
    public AdiminUser Creator;
    /**
     * AdiminUser is a non-static inner class, so constructing one needs an enclosing OEActivity.
     */
    public class AdiminUser implements Serializable{
        public Pictrue Avatar;
        public String Id;
        public String UserName;
    }
}
