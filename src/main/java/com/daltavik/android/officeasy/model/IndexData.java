/*
 * Serializable bundle of home page content: banner pages, plugins, activities, information items
 * and recommended statuses, each list null until assigned.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 首页中需要使用的数据。
 */
public class IndexData implements Serializable {
    public ArrayList<ScrollPage> IndexBanners;              //首页的多个展示页面
    public ArrayList<OEPlugin> UserOEPlugins;               //首页的多个展示图标。
    public ArrayList<OEActivity> OEActivities;              //活动
    public ArrayList<OEInformation> OEInformations;         //信息
    public ArrayList<OERecommend> RecommendStatuses;        //推荐
}
