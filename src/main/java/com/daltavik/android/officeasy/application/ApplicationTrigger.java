/*
 * Seven static flags, each false at start; nothing in this class sets or resets them, so every
 * reader and writer shares one copy per process.
 */
package com.daltavik.android.officeasy.application;

/**
 * 跨页面的刷新标记：一个页面改了数据就置为true，显示该数据的页面在onResume中读到后刷新并复位。
 */
public class ApplicationTrigger {
    public static boolean IsNeedRefreshDiscoveryList = false;   //发现列表
    public static boolean IsNeedRefreshHomeActionBar = false;   //首页顶部栏
    public static boolean IsNeedRefreshMe = false;              //我的页面
    public static boolean IsNeedRefreshMeTimeline = false;      //我的动态
    public static boolean IsNeedRefreshActivities = false;      //活动列表
    public static boolean IsNeedRefreshHistoryInvoice = false;  //开票历史
    public static boolean IsNeedRefreshBusinessCard = false;    //名片
}
