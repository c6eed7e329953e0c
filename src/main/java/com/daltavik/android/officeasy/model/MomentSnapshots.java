/*
 * Serializable counts of statuses, friends and followers, along with a list of StatusLite entries.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我，获取汇总的数据的类
 */

public class MomentSnapshots implements Serializable {
    public int StatusesCount;
    public int FriendsCount;
    public int FollowerCount;
    public ArrayList<StatusLite> Statuses;
}
