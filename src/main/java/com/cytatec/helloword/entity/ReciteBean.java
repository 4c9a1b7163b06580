package com.cytatec.helloword.entity;

import java.util.Date;

/**
 * The last check shown on the parent front page.
 */
public class ReciteBean {

	private Date date;
	private float accuracy;

	public Date getDate() {
		return date;
	}

	public float getAccuracy() {
		return accuracy;
	}

}
