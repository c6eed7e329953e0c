/*
 * The snake_case field names are kept because Gson writes field names as JSON keys, giving
 * avatar_url, nick_name, openid and unionid.
 */
package com.daltavik.android.officeasy.model;

/**
 * 小程序后端注册（mini/account/app_register）的请求体
 */
public class MiniProgramRegiserBody {
    private String avatar_url;  //头像地址
    private String nick_name;   //昵称
    private String openid;      //微信openId
    private String unionid;     //微信unionId

    public MiniProgramRegiserBody(String avatarUrl, String nickName, String openId, String unionId) {
        this.avatar_url = avatarUrl;
        this.nick_name = nickName;
        this.openid = openId;
        this.unionid = unionId;
    }
}
