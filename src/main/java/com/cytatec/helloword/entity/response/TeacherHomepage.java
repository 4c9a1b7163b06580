/*
 * Response holder of a teacher's user record and a list of ScoreBean entries, with getters only.
 */
package com.cytatec.helloword.entity.response;

import com.cytatec.helloword.entity.ScoreBean;
import com.cytatec.helloword.entity.UserBean;

import java.util.List;

public class TeacherHomepage {

	private UserBean teacher;
	private List<ScoreBean> score;

	public UserBean getTeacher() {
		return teacher;
	}

	public List<ScoreBean> getScore() {
		return score;
	}

}
