/*
 * Serializable message counts (total, system and status), plus a status icon.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

/**
 * 消息的摘要，只从服务器端获取数据。
 */

public class MessageSummary implements Serializable {
    public int TotalMsg;
    public int SystemMsg;
    public int StatusMsg;
    public Pictrue StatusIcon;
}
