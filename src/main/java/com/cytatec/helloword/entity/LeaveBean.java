/*
 * Serializable holder of a start and an end date, with getters only.
 */
package com.cytatec.helloword.entity;

import java.io.Serializable;
import java.util.Date;

public class LeaveBean implements Serializable {

	private Date startDate;
	private Date endDate;

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

}
