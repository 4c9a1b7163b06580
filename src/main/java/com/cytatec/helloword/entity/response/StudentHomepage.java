/*
 * Data holder for a student's home page, linking the student with a teacher, a parent and a list
 * of recite history entries. Accessors store and return references unchanged; the list is not
 * copied, and an unset list reads null rather than empty.
 */
package com.cytatec.helloword.entity.response;

import com.cytatec.helloword.entity.ReciteHistoryBean;
import com.cytatec.helloword.entity.StudentBean;
import com.cytatec.helloword.entity.UserBean;

import java.util.List;

public class StudentHomepage {
	private StudentBean student;
	private UserBean teacher;
	private UserBean parent;

	private List<ReciteHistoryBean> reciteHistoryList;

	public StudentBean getStudent() {
		return student;
	}

	public void setStudent(StudentBean student) {
		this.student = student;
	}

	public UserBean getTeacher() {
		return teacher;
	}

	public void setTeacher(UserBean teacher) {
		this.teacher = teacher;
	}

	public UserBean getParent() {
		return parent;
	}

	public void setParent(UserBean parent) {
		this.parent = parent;
	}

	public List<ReciteHistoryBean> getReciteHistoryList() {
		return reciteHistoryList;
	}

	public void setReciteHistoryList(List<ReciteHistoryBean> reciteHistoryList) {
		this.reciteHistoryList = reciteHistoryList;
	}

}
