package com.daltavik.android.officeasy.model;

import java.io.Serializable;

/**
 * 活动参与者的数据
 */

public class OEActivityParticipant implements Serializable{

    public String Id;//业务主键
    public String RealName;//参与者名称
    public String PhoneNumber;//参与者手机号码
    /**
     * Boxed, so Gender and Age can be null.
     */
    public Integer Gender;//参与者性别
    public Integer Age;//参与者年龄
    public String Company;//参与者所在公司
    public String Remark;//参与者备注
    public String OEActivityID;//OEActvity业务主键
    public float CreatedAt;//创建时间
}
