/*
 * Data holder for a student's front page: the student, the teacher, and today's and historical
 * rank. Fields are read and written only through plain accessors, and unset ranks read as 0.
 */
package com.cytatec.helloword.entity.response;

import com.cytatec.helloword.entity.StudentBean;
import com.cytatec.helloword.entity.UserBean;

public class StudentFrontPage {
	private StudentBean student;
	private int rankOfToday;
	private int rankHistory;
	private UserBean teacher;

	public StudentBean getStudent() {
		return student;
	}

	public void setStudent(StudentBean student) {
		this.student = student;
	}

	public int getRankOfToday() {
		return rankOfToday;
	}

	public void setRankOfToday(int rankOfToday) {
		this.rankOfToday = rankOfToday;
	}

	public int getRankHistory() {
		return rankHistory;
	}

	public void setRankHistory(int rankHistory) {
		this.rankHistory = rankHistory;
	}

	public UserBean getTeacher() {
		return teacher;
	}

	public void setTeacher(UserBean teacher) {
		this.teacher = teacher;
	}

}
