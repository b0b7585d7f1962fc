/*
 * Holds one knowledge point video's url and description; being Serializable, it can be passed as
 * an extra.
 */
package com.valtetro.goodstudent.primary.bean;

import java.io.Serializable;

/**
 * 知识点视频（wevideo/get/byknowledgecode）。url 为空表示没有视频
 */
public class VideoEntity implements Serializable {
	private String url;
	private String videoDesc;

	public String getUrl() {
		return url;
	}

	public String getVideoDesc() {
		return videoDesc;
	}
}
