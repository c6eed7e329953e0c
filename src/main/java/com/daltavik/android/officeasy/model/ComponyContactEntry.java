/*
 * Serializable contact for a company member, filled entirely by its constructor from six strings.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

/**
 * 被公司关联的企业成员
 */

public class ComponyContactEntry implements Serializable {
    public String userID;           //用户的userID
    public String name;             //用户的名字
    public String nickName;         //用户的昵称
    public String mobile;           //手机号
    public String iconURL;          //该企业成员的图标
    public String remark;           //备注
    /**
     * pinyin has no accessor and the constructor leaves it null.
     */
    private String pinyin;

    /**
     * Stores each argument as given; note that mobile is the fourth argument and iconURL the
     * fifth, so their order matters to callers.
     */
    public ComponyContactEntry(String userID, String name, String nickName, String mobile, String iconURL,
            String remark) {
        this.userID = userID;
        this.name = name;
        this.nickName = nickName;
        this.iconURL = iconURL;
        this.mobile = mobile;
        this.remark = remark;
    }
}
