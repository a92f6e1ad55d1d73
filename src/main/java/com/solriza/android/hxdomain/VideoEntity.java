/*
 * Holds a video's ID, title, duration, size and file path as public mutable fields with no
 * behavior.
 */
package com.solriza.android.hxdomain;

/**
 * 视频实体类
 */
public class VideoEntity {

    public int ID;          //ID
    public String title;    //视频名
    public int duration;    //时长
    public int size;        //文件大小
    public String filePath;        //文件地址

}
