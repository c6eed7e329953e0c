/*
 * Serializable pairing of one CommentLite, StatusComment, with a list of further CommentLite
 * entries.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的消息中的评论
 */

public class Comment implements Serializable {
    public CommentLite StatusComment;       //回复的评论
    public ArrayList<CommentLite> Replys;   //被回复评论
}
