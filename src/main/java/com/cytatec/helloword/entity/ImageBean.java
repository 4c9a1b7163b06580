/*
 * Holds an image id, a scaled and an original URL, and a float ratio; only the scaled URL is
 * altered when read.
 */
package com.cytatec.helloword.entity;

import java.io.Serializable;

public class ImageBean implements Serializable {

	private int imageId;

	private String scaleImageUrl;
	private float ratio;

	private String originImageUrl;

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getScaleImageUrl() {
		// 去掉地址中的反斜杠
		scaleImageUrl=scaleImageUrl.replaceAll("\\\\", "");
		return scaleImageUrl;
	}

	public void setScaleImageUrl(String scaleImageUrl) {
		this.scaleImageUrl = scaleImageUrl;
	}

	public float getRatio() {
		return ratio;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	public String getOriginImageUrl() {
		return originImageUrl;
	}

	public void setOriginImageUrl(String originImageUrl) {
		this.originImageUrl = originImageUrl;
	}

}
