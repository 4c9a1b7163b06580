/*
 * Plain data holder for a parent's front page: the parent and student, the last recitation, the
 * teacher, two ranks and a scored flag. It has no logic, and each getter returns whatever its
 * setter last stored.
 */
package com.cytatec.helloword.entity.response;

import com.cytatec.helloword.entity.ReciteBean;
import com.cytatec.helloword.entity.StudentBean;
import com.cytatec.helloword.entity.UserBean;

public class ParentFrontPage {

	private UserBean parent;
	private StudentBean student;
	private ReciteBean lastRecite;
	private UserBean teacher;
	/**
	 * Both ranks default to 0 until set, so 0 cannot be told apart from a rank that was never
	 * filled in.
	 */
	private int rankOfToday;
	private int rankHistory;
	/**
	 * Unset until setScored is called, so it reads false by default.
	 */
	private boolean scored;
	public UserBean getParent() {
		return parent;
	}
	public void setParent(UserBean parent) {
		this.parent = parent;
	}
	
	public ReciteBean getLastRecite() {
		return lastRecite;
	}
	public void setLastRecite(ReciteBean lastRecite) {
		this.lastRecite = lastRecite;
	}
	public UserBean getTeacher() {
		return teacher;
	}
	public void setTeacher(UserBean teacher) {
		this.teacher = teacher;
	}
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
	public boolean getScored() {
		return scored;
	}
	public void setScored(boolean scored) {
		this.scored = scored;
	}
	
}
