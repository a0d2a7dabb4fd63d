/*
 * Plain data holder for one recorded video's id, file path, title, size and duration.
 */
package com.easemob.hx.domain;

public class VideoEntity {
	//录制的视频的id
	public int ID;
	//视频的文件路径
	public String filePath;
	public String title;
	//文件的size
	public int size;
	public int duration;
}
